/*
 * Injects an early-answer check at method entry. The helper named by helperName gets a descriptor
 * built from the visited method's first parameter type plus a String. Its return type is boolean
 * for a void method, or the method's own return type otherwise. The visited method needs at least
 * one parameter. A non-void method must return a reference, since the answer leaves by ARETURN.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.Label;
import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Type;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * Shared base of the visitors that let a helper answer first from the VFS. On entry the helper is
 * called with the first argument and the runtime root. A void method returns at once when it
 * answers true; any other method returns its answer unless that is null. Else the original runs.
 */
class VfsFirstVisitor extends AdviceAdapter {

    private final String runtimeRoot;
    private final String helperName;

    VfsFirstVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot,
                    String helperName) {
        super(ASM9, mv, access, name, desc);
        this.runtimeRoot = runtimeRoot;
        this.helperName = helperName;
    }

    @Override
    protected void onMethodEnter() {
        Label original = new Label();
        Type returnType = Type.getReturnType(methodDesc);
        boolean isVoid = returnType.getSort() == Type.VOID;
        loadArg(0);
        visitLdcInsn(runtimeRoot);
        // Example: for a method taking PyObject and returning PyList, the helper descriptor is
        // (Lorg/python/core/PyObject;Ljava/lang/String;)Lorg/python/core/PyList;. For a void
        // method it ends in Z.
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper", helperName,
                "(" + Type.getArgumentTypes(methodDesc)[0] + "Ljava/lang/String;)" + (isVoid ? "Z" : returnType),
                false);
        if (isVoid) {
            visitJumpInsn(IFEQ, original);
            visitInsn(RETURN);
            visitLabel(original);
        } else {
            Label answered = new Label();
            // dup keeps a copy for ARETURN. On the null path, pop removes it so the original body
            // starts with an empty stack.
            dup();
            visitJumpInsn(IFNONNULL, answered);
            pop();
            visitJumpInsn(GOTO, original);
            visitLabel(answered);
            visitInsn(ARETURN);
            visitLabel(original);
        }
    }
}
