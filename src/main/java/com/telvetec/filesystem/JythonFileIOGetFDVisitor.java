/*
 * Injects a check at the start of getFD. When fileChannel is an InMemoryFileChannel, a newly
 * constructed FileDescriptor is returned and the original body is skipped. A null channel fails
 * instanceof, so it takes the original path, as do disk channels.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.Label;
import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * A FileIO whose channel is an InMemoryFileChannel answers getFD with a new, invalid
 * FileDescriptor instead of raising EBADF.
 */
class JythonFileIOGetFDVisitor extends AdviceAdapter {

    JythonFileIOGetFDVisitor(MethodVisitor mv, int access, String name, String desc) {
        super(ASM9, mv, access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        Label original = new Label();
        loadThis();
        visitFieldInsn(GETFIELD, "org/python/core/io/FileIO", "fileChannel", "Ljava/nio/channels/FileChannel;");
        visitTypeInsn(INSTANCEOF, "com/telvetec/filesystem/InMemoryFileChannel");
        visitJumpInsn(IFEQ, original);
        visitTypeInsn(NEW, "java/io/FileDescriptor");
        dup();
        visitMethodInsn(INVOKESPECIAL, "java/io/FileDescriptor", "<init>", "()V", false);
        visitInsn(ARETURN);
        visitLabel(original);
    }
}
