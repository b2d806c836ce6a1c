/*
 * Uses AgentLogVisitor with entry logging off and exit logging on, so each value getcwd returns is
 * logged under PosixModule.getcwd.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the directory that Jython's getcwd returns.
 */
class JythonPosixGetcwdVisitor extends AgentLogVisitor {

    JythonPosixGetcwdVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "PosixModule.getcwd", false, true);
    }
}
