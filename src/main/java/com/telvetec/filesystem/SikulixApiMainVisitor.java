/*
 * Uses AgentLogVisitor with entry logging only. The String[] argument is expanded by deepToString
 * under SikulixAPI.main.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Logs the arguments of SikulixAPI.main on entry.
 */
class SikulixApiMainVisitor extends AgentLogVisitor {

    SikulixApiMainVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(mv, access, name, desc, "SikulixAPI.main", true, false);
    }
}
