/*
 * Has VfsFirstVisitor call the helper makeStream on entry. A non-null stream over VFS bytes is
 * returned at once, and null lets the original body run.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * imp.makeStream returns a stream over the VFS bytes of a module file the VFS holds. Jython's
 * import still checks on disk that the file exists, so a file on disk may be a placeholder whose
 * real content is in the VFS.
 */
class JythonImpMakeStreamVisitor extends VfsFirstVisitor {

    JythonImpMakeStreamVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, runtimeRoot, "makeStream");
    }
}
