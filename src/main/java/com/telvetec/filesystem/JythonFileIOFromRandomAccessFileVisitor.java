/*
 * Injects code at the start of fromRandomAccessFile that asks the helper openChannel for an
 * in-memory channel. It passes the File argument, the FileIO's writing flag and the runtime root.
 * A non-null channel is stored in fileChannel and the method returns. A null channel is dropped
 * and the original body runs.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.Label;
import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * In FileIO.fromRandomAccessFile(File), a VFS file opened for reading gets an in-memory channel
 * over its bytes as fileChannel, and no RandomAccessFile. Writing modes go to disk as before.
 */
class JythonFileIOFromRandomAccessFileVisitor extends AdviceAdapter {

    private final String runtimeRoot;

    JythonFileIOFromRandomAccessFileVisitor(MethodVisitor mv, int access, String name, String desc,
                                            String runtimeRoot) {
        super(ASM9, mv, access, name, desc);
        this.runtimeRoot = runtimeRoot;
    }

    @Override
    protected void onMethodEnter() {
        Label original = new Label();
        // this is loaded first so it sits below the channel, ready for PUTFIELD on the VFS path.
        loadThis();
        loadArg(0);
        loadThis();
        visitFieldInsn(GETFIELD, "org/python/core/io/FileIO", "writing", "Z");
        visitLdcInsn(runtimeRoot);
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                "openChannel", "(Ljava/io/File;ZLjava/lang/String;)Ljava/nio/channels/FileChannel;", false);
        // Stack: this, channel. A null channel means the file is not read from the VFS.
        dup();
        visitJumpInsn(IFNULL, original);
        visitFieldInsn(PUTFIELD, "org/python/core/io/FileIO", "fileChannel", "Ljava/nio/channels/FileChannel;");
        visitInsn(RETURN);
        visitLabel(original);
        // On the original path, pop2 removes this and the null copy, so the body starts with an
        // empty operand stack.
        pop2();
    }
}
