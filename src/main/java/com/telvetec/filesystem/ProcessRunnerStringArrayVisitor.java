/*
 * Uses AgentLogVisitor with entry logging only. The given label is appended to "ProcessRunner.",
 * so both methods share this one visitor and stay apart in the log.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the command of ProcessRunner.run or runCommand (String[]) on entry, told apart by label.
 */
class ProcessRunnerStringArrayVisitor extends AgentLogVisitor {

    ProcessRunnerStringArrayVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot, String label) {
        super(mv, access, name, desc, "ProcessRunner." + label, true, false);
    }
}
