/*
 * Passes the four File method signatures to CallRedirectVisitor. That visitor turns each matching
 * call that is not INVOKESPECIAL into a static helper call, with the File first and the runtime
 * root last.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Turns java.io.File exists(), isFile(), isDirectory() and listFiles() calls into helper calls that
 * answer from the VFS for paths in it and call the real method otherwise.
 */
class SikuliXFileCheckMethodVisitor extends CallRedirectVisitor {

    /**
     * className and methodName name the rewritten method. The checks are the same in every one.
     */
    SikuliXFileCheckMethodVisitor(MethodVisitor mv, String runtimeRoot, String className, String methodName) {
        super(mv, runtimeRoot, "java/io/File", "exists()Z", "isFile()Z", "isDirectory()Z", "listFiles()[Ljava/io/File;");
    }
}
