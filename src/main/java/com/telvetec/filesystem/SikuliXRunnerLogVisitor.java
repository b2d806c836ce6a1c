/*
 * Uses AgentLogVisitor with entry logging only. Nested argument arrays are expanded by
 * deepToString under Runner.log.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs level, message and args of Runner.log on entry.
 */
class SikuliXRunnerLogVisitor extends AgentLogVisitor {

    SikuliXRunnerLogVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "Runner.log", true, false);
    }
}
