/*
 * Uses AgentLogVisitor with exit logging only. A returned list that is not an array is printed
 * through String.valueOf under RunTime.evalArgsStart.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the list RunTime.evalArgsStart returns.
 */
class RunTimeEvalArgsStartVisitor extends AgentLogVisitor {

    RunTimeEvalArgsStartVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "RunTime.evalArgsStart", false, true);
    }
}
