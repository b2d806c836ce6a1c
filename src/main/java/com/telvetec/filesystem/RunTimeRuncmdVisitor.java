/*
 * Uses AgentLogVisitor with entry logging only. The String[] argument is printed element by
 * element by deepToString.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the command of RunTime.runcmd(String[]) on entry.
 */
class RunTimeRuncmdVisitor extends AgentLogVisitor {

    RunTimeRuncmdVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.runcmd", true, false);
    }
}
