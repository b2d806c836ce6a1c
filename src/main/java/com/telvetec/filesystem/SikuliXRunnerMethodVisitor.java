/*
 * Uses AgentLogVisitor with both entry and exit logging. The int exit code is boxed to Integer
 * before logExit prints it.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs script and arguments of Runner.runScript on entry, and the exit code it returns.
 */
class SikuliXRunnerMethodVisitor extends AgentLogVisitor {

    SikuliXRunnerMethodVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot, String className) {
        super(mv, access, name, desc, "Runner.runScript", true, true);
    }
}
