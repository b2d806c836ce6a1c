/*
 * Has VfsFirstVisitor call the helper listdir on entry. A non-null list is returned at once, and
 * null lets the disk listing run.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * listdir of a VFS directory returns its VFS names.
 */
class JythonPosixListdirVisitor extends VfsFirstVisitor {

    JythonPosixListdirVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, runtimeRoot, "listdir");
    }
}
