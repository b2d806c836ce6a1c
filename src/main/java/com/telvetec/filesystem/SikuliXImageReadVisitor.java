/*
 * Redirects static ImageIO.read(URL) calls to the helper read. Its descriptor has no receiver
 * slot, only the URL followed by the runtime root.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.MethodVisitor;

/**
 * Turns ImageIO.read(URL) calls into helper calls that decode the VFS bytes of a file URL in the
 * VFS and call ImageIO otherwise.
 */
class SikuliXImageReadVisitor extends CallRedirectVisitor {

    SikuliXImageReadVisitor(MethodVisitor mv, String runtimeRoot) {
        super(mv, runtimeRoot, "javax/imageio/ImageIO", "read(Ljava/net/URL;)Ljava/awt/image/BufferedImage;");
    }
}
