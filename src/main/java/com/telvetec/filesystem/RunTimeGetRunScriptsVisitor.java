/*
 * Uses AgentLogVisitor with exit logging only. An array result is expanded element by element by
 * Arrays.deepToString in the helper's logExit.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the scripts RunTime.getRunScripts returns.
 */
class RunTimeGetRunScriptsVisitor extends AgentLogVisitor {

    RunTimeGetRunScriptsVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.getRunScripts", false, true);
    }
}
