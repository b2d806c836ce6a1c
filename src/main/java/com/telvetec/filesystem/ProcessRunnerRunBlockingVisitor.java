/*
 * Chains two rewrites of runBlocking. The AdviceAdapter part calls addAgentToJavaCommand with the
 * command list on entry, editing it in place before any of the original body runs. The wrapped
 * CallRedirectVisitor turns each ProcessBuilder.start() call in the body into the helper start.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * In ProcessRunner.runBlocking(List), a command that starts a java executable gets this JVM's
 * -javaagent option after the executable, so the relaunched SikuliX runs under the same agent.
 * runBlocking never reads the child's stderr, where the agent logs, so the process is started
 * with stderr inherited: a full pipe would stall the child.
 */
class ProcessRunnerRunBlockingVisitor extends AdviceAdapter {

    ProcessRunnerRunBlockingVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(ASM9, new CallRedirectVisitor(mv, runtimeRoot, "java/lang/ProcessBuilder", "start()Ljava/lang/Process;"),
                access, name, desc);
    }

    @Override
    protected void onMethodEnter() {
        loadArg(0);
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                "addAgentToJavaCommand", "(Ljava/util/List;)V", false);
    }
}
