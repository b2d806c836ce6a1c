/*
 * Redirects PythonInterpreter.execfile(String) calls in the visited method to the helper execfile,
 * which receives the interpreter as its first argument.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * In JythonSupport.interpreterExecFile, a script in the VFS runs from its bytes, not from disk.
 */
class JythonSupportExecFileVisitor extends CallRedirectVisitor {

    JythonSupportExecFileVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, runtimeRoot, "org/python/util/PythonInterpreter", "execfile(Ljava/lang/String;)V");
    }
}
