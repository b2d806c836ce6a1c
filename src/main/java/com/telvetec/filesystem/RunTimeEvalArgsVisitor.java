/*
 * Uses AgentLogVisitor with entry logging only. All arguments are boxed into one array and logged
 * under RunTime.evalArgs.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the arguments of RunTime.evalArgs on entry.
 */
class RunTimeEvalArgsVisitor extends AgentLogVisitor {

    RunTimeEvalArgsVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.evalArgs", true, false);
    }
}
