/*
 * Both entry and exit logging are on. An exit by exception leaves only the entry record under
 * Runner.run.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs script and arguments of Runner.run on entry, and the exit code it returns.
 */
class SikuliXRunnerRunVisitor extends AgentLogVisitor {

    SikuliXRunnerRunVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "Runner.run", true, true);
    }
}
