/*
 * Chains two visitors. AgentLogVisitor adds exit logging of the returned file and forwards each
 * instruction to SikuliXFileCheckMethodVisitor, which sends the body's File checks to the helper.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Answers the file checks of Runner.getScriptFile from the VFS, and logs the script file it returns.
 */
class SikuliXRunnerGetScriptFileVisitor extends AgentLogVisitor {

    SikuliXRunnerGetScriptFileVisitor(MethodVisitor mv, int access, String name, String desc, String runtimeRoot) {
        super(new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, "org/sikuli/script/support/Runner", name),
                access, name, desc, "Runner.getScriptFile", false, true);
    }
}
