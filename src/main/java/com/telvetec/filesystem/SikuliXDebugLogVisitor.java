/*
 * Uses AgentLogVisitor with entry logging only. The given label is appended to "Debug.", so one
 * class serves all three methods.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs message and args of Debug.log, logx or error, as label tells, on entry.
 */
class SikuliXDebugLogVisitor extends AgentLogVisitor {

    SikuliXDebugLogVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot, String label) {
        super(mv, access, name, desc, "Debug." + label, true, false);
    }
}
