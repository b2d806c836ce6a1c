/*
 * Uses AgentLogVisitor with entry logging only, so the arguments of each call are logged under
 * ProcessRunner.run.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the command of ProcessRunner.run(List) on entry.
 */
class ProcessRunnerListVisitor extends AgentLogVisitor {

    ProcessRunnerListVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "ProcessRunner.run", true, false);
    }
}
