/*
 * Uses AgentLogVisitor with entry logging only. The String[] argument is expanded by deepToString
 * under Sikulix.main.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the arguments of Sikulix.main on entry.
 */
class SikuliXMainMethodVisitor extends AgentLogVisitor {

    SikuliXMainMethodVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "Sikulix.main", true, false);
    }
}
