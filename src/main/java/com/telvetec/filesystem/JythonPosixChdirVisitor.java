/*
 * Has VfsFirstVisitor call the helper chdir on entry. The void method returns early when the
 * helper answers true.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * chdir into a VFS directory sets Jython's working directory without touching the disk.
 */
class JythonPosixChdirVisitor extends VfsFirstVisitor {

    JythonPosixChdirVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, runtimeRoot, "chdir");
    }
}
