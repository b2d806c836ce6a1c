/*
 * Uses AgentLogVisitor with entry logging only. An args array among the arguments is expanded by
 * deepToString under RunTime.startLog.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs level, message and args of RunTime.startLog on entry.
 */
class RunTimeStartLogVisitor extends AgentLogVisitor {

    RunTimeStartLogVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.startLog", true, false);
    }
}
