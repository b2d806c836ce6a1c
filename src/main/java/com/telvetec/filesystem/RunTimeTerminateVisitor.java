/*
 * Uses AgentLogVisitor with entry logging only. A record on exit could not be written once the
 * body has ended the JVM.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs level, message and args of RunTime.terminate on entry, before it calls System.exit.
 */
class RunTimeTerminateVisitor extends AgentLogVisitor {

    RunTimeTerminateVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.terminate", true, false);
    }
}
