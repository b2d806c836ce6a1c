/*
 * Chains two visitors. AgentLogVisitor injects the exit logging and hands each instruction to
 * SikuliXFileCheckMethodVisitor, which redirects the body's File checks to the helper.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Answers the file checks of RunTime.resolveRelativeFiles from the VFS, and logs the scripts it returns.
 */
class RunTimeResolveRelativeFilesVisitor extends AgentLogVisitor {

    RunTimeResolveRelativeFilesVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, "org/sikuli/script/support/RunTime", name),
                access, name, desc, "RunTime.resolveRelativeFiles", false, true);
    }
}
