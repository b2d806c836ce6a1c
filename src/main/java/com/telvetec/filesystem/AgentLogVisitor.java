/*
 * Injects calls to the helper's logEnter and logExit around a method, under a label chosen by each
 * subclass. On entry, the boxed arguments go to logEnter. At each return that carries a value, a
 * copy of that value goes to logExit just before the return instruction.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Type;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * Shared base of the visitors that only trace a method in the agent log: its arguments on entry,
 * the value it returns, or both. The method's own code is left as it is.
 */
class AgentLogVisitor extends AdviceAdapter {

    private final String label;
    private final boolean logEnter;
    private final boolean logExit;

    AgentLogVisitor(MethodVisitor mv, int access, String name, String desc,
                    String label, boolean logEnter, boolean logExit) {
        super(ASM9, mv, access, name, desc);
        this.label = label;
        this.logEnter = logEnter;
        this.logExit = logExit;
    }

    @Override
    protected void onMethodEnter() {
        if (logEnter) {
            // loadArgArray boxes every argument, the receiver left out, into one Object[].
            push(label);
            loadArgArray();
            visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                    "logEnter", "(Ljava/lang/String;[Ljava/lang/Object;)V", false);
        }
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Only a return with a value is logged. An exit by throw leaves no exit record.
        if (logExit && opcode != ATHROW && opcode != RETURN) {
            // The return type comes from the descriptor of the visited method, so one visitor can
            // serve methods of any return type.
            Type returnType = Type.getReturnType(methodDesc);
            // A long or double takes two stack slots, so dup2 is needed to copy it whole. dup
            // would copy only one slot.
            if (returnType.getSize() == 2) {
                dup2();
            } else {
                dup();
            }
            // box wraps a primitive copy so it fits logExit's Object parameter. The original value
            // stays underneath for the return instruction.
            box(returnType);
            push(label);
            visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                    "logExit", "(Ljava/lang/Object;Ljava/lang/String;)V", false);
        }
    }
}
