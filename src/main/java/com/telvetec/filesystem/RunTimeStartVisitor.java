/*
 * Uses AgentLogVisitor with entry logging only, so the arguments are logged under RunTime.start
 * before the body runs.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the arguments of RunTime.start on entry.
 */
class RunTimeStartVisitor extends AgentLogVisitor {

    RunTimeStartVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.start", true, false);
    }
}
