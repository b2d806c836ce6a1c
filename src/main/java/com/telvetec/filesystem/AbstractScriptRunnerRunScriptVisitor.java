/*
 * Weaves logging calls into the visited method: on entry, its first three arguments and the
 * runtime root go to VirtualFileSystemHelper.logAbstractRunnerRunScriptEnter. At each int return,
 * the result code and the root go to logAbstractRunnerRunScriptExit.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Type;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * ASM MethodVisitor that weaves diagnostic logging into AbstractScriptRunner.runScript.
 */
class AbstractScriptRunnerRunScriptVisitor extends AdviceAdapter {

    private final String runtimeRoot;

    protected AbstractScriptRunnerRunScriptVisitor(MethodVisitor mv,
                                                   int access,
                                                   String name,
                                                   String desc,
                                                   String runtimeRoot) {
        super(ASM9, mv, access, name, desc);
        this.runtimeRoot = runtimeRoot;
    }

    @Override
    protected void onMethodEnter() {
        // loadArg skips this, so these are the first three declared parameters, and they must fit
        // the helper's String, String[] and Object parameters.
        loadArg(0);
        loadArg(1);
        loadArg(2);
        visitLdcInsn(runtimeRoot);
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                "logAbstractRunnerRunScriptEnter", "(Ljava/lang/String;[Ljava/lang/String;Ljava/lang/Object;Ljava/lang/String;)V", false);
    }

    @Override
    protected void onMethodExit(int opcode) {
        // Throw exits also reach here as ATHROW, but they are not logged.
        if (opcode == IRETURN) {
            // Copy the returned int so it can be logged while staying on the stack
            int rcLocal = newLocal(Type.INT_TYPE);
            // With 3 on the stack, dup, store and load leave 3 and 3; the helper call pops one of
            // them along with the root string, leaving 3 for IRETURN.
            dup();
            storeLocal(rcLocal);
            loadLocal(rcLocal);
            visitLdcInsn(runtimeRoot);
            visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                    "logAbstractRunnerRunScriptExit", "(ILjava/lang/String;)V", false);
        }
    }
}
