/*
 * Rewrites matching call instructions as they stream past. The original receiver and arguments
 * stay on the stack, the runtime root is pushed after them, and a static helper call with a
 * widened descriptor replaces the original call. Every call that doesn't match is passed on
 * unchanged.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Opcodes;

import java.util.Arrays;
import java.util.List;

/**
 * Shared base of the visitors that turn calls of given library methods into calls of the
 * VirtualFileSystemHelper method of the same name. That method takes the receiver, if any, then
 * the original arguments and the runtime root, and returns what the original returns.
 */
class CallRedirectVisitor extends MethodVisitor {

    private final String runtimeRoot;
    private final String owner;
    /**
     * Name and descriptor of each redirected method, joined, as in "exists()Z".
     */
    private final List<String> methods;

    CallRedirectVisitor(MethodVisitor mv, String runtimeRoot, String owner, String... methods) {
        super(Opcodes.ASM9, mv);
        this.runtimeRoot = runtimeRoot;
        this.owner = owner;
        this.methods = Arrays.asList(methods);
    }

    /**
     * The owner must match exactly, so a call compiled against a subclass or interface owner is
     * not redirected.
     */
    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor,
                                boolean isInterface) {
        // A super call from a subclass keeps its bytecode.
        if (opcode != Opcodes.INVOKESPECIAL && this.owner.equals(owner)
                && methods.contains(name + descriptor)) {
            // end splits the descriptor into its parameter list and the return part, which the
            // helper keeps.
            int end = descriptor.indexOf(')');
            // Example: exists()Z called with INVOKEVIRTUAL on java/io/File becomes
            // (Ljava/io/File;Ljava/lang/String;)Z. A static call gets no receiver slot.
            String receiver = opcode == Opcodes.INVOKESTATIC ? "" : "L" + owner + ";";
            // The root goes on top of the original arguments already on the stack, so it becomes
            // the helper's last parameter.
            super.visitLdcInsn(runtimeRoot);
            super.visitMethodInsn(Opcodes.INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper", name,
                    "(" + receiver + descriptor.substring(1, end) + "Ljava/lang/String;" + descriptor.substring(end),
                    false);
            return;
        }
        super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
    }
}
