/*
 * Chains two visitors. AgentLogVisitor injects the exit logging and passes every instruction on to
 * SikuliXFileCheckMethodVisitor, which redirects the body's File checks to the helper.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Answers the file checks of RunTime.resolveRelativeFile from the VFS, and logs the path it returns.
 */
class RunTimeResolveRelativeFileVisitor extends AgentLogVisitor {

    RunTimeResolveRelativeFileVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, "org/sikuli/script/support/RunTime", name),
                access, name, desc, "RunTime.resolveRelativeFile", false, true);
    }
}
