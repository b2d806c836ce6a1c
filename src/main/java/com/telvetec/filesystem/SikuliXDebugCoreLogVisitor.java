/*
 * Uses AgentLogVisitor with exit logging only, so each returned message is logged under the label
 * Debug.log.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the message that Debug's core log returns.
 */
class SikuliXDebugCoreLogVisitor extends AgentLogVisitor {

    SikuliXDebugCoreLogVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "Debug.log", false, true);
    }
}
