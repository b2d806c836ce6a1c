/*
 * Rewrites the start of adjustBundlePath so a static helper can answer before the original body.
 * The injected code pushes the first argument, then the runtime root and class name as constants,
 * and calls VirtualFileSystemHelper.adjustBundlePath. When the helper returns true, the method
 * returns at once.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.Label;
import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * In adjustBundlePath(String, Options), the helper sets ImagePath's bundle path for a script in the
 * VFS, and the original body, which looks only at the disk, is then skipped. Otherwise, and always
 * in AbstractScriptRunner, the original runs.
 */
class AbstractScriptRunnerAdjustBundleVisitor extends AdviceAdapter {

    private final String runtimeRoot;
    private final String className;

    AbstractScriptRunnerAdjustBundleVisitor(MethodVisitor mv, int access, String name, String desc,
                                            String runtimeRoot, String className) {
        super(ASM9, mv, access, name, desc);
        this.runtimeRoot = runtimeRoot;
        this.className = className;
    }

    @Override
    protected void onMethodEnter() {
        Label original = new Label();
        loadArg(0);
        visitLdcInsn(runtimeRoot);
        visitLdcInsn(className);
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                "adjustBundlePath", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
        // IFEQ jumps when the helper returns false (0), which skips the early return and lets the
        // original body run from the label.
        visitJumpInsn(IFEQ, original);
        visitInsn(RETURN);
        visitLabel(original);
    }
}
