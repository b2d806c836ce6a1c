/*
 * Redirects PrintStream.println(String) calls to the helper println. The helper receives the
 * stream as its first argument and the runtime root last.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Sends Debug's PrintStream.println(String) calls through the helper, which prints the line as
 * before and copies it to the agent log.
 */
class SikuliXDebugPrintlnInterceptor extends CallRedirectVisitor {

    SikuliXDebugPrintlnInterceptor(MethodVisitor mv, String runtimeRoot) {
        super(mv, runtimeRoot, "java/io/PrintStream", "println(Ljava/lang/String;)V");
    }
}
