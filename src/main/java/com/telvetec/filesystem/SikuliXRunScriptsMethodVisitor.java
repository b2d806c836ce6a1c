/*
 * Injects a call to the helper mapBundleRoot on entry to runScripts, passing the first argument
 * and the runtime root as a constant, then lets the original body run unchanged. The helper stores
 * the bundle folder in BootstrapVfsBridge. adjustBundlePath reads it from there, so it takes the
 * VFS path only after this has run.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.commons.AdviceAdapter;

/**
 * Bundle mapping for Runner.runScripts: on entry, the first given script that lies in the VFS
 * records its bundle folder in BootstrapVfsBridge.
 */
class SikuliXRunScriptsMethodVisitor extends AdviceAdapter {

    private final String runtimeRoot;

    SikuliXRunScriptsMethodVisitor(MethodVisitor mv, int access, String name, String desc,
                                   String runtimeRoot, String className) {
        super(ASM9, mv, access, name, desc);
        this.runtimeRoot = runtimeRoot;
    }

    @Override
    protected void onMethodEnter() {
        loadArg(0);
        visitLdcInsn(runtimeRoot);
        visitMethodInsn(INVOKESTATIC, "com/telvetec/filesystem/VirtualFileSystemHelper",
                "mapBundleRoot", "([Ljava/lang/String;Ljava/lang/String;)V", false);
    }
}
