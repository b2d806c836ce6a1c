/*
 * Redirects FileUtils.readFileToByteArray(File) calls inside the visited method to the helper of
 * that name. The helper returns VFS bytes or reads the disk.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * In JythonSupport.interpreterExecCode, a compiled script's bytes come from the VFS when it holds
 * them.
 */
class JythonSupportExecCodeVisitor extends CallRedirectVisitor {

    JythonSupportExecCodeVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, runtimeRoot, "org/apache/commons/io/FileUtils", "readFileToByteArray(Ljava/io/File;)[B");
    }
}
