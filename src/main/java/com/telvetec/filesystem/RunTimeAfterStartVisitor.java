/*
 * Uses AgentLogVisitor with entry logging only, under the label RunTime.afterStart, and leaves the
 * body and its return untouched.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the arguments of RunTime.afterStart on entry.
 */
class RunTimeAfterStartVisitor extends AgentLogVisitor {

    RunTimeAfterStartVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.afterStart", true, false);
    }
}
