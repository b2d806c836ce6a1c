/*
 * Filters class loads down to a fixed set of Jython, ImageIO and SikuliX classes plus anything
 * under org/sikuli/script/runners/, rewrites each one with ASM through FileIOClassVisitor, and
 * returns the new bytes. Classes with no name, classes outside the set and classes loaded by the
 * bootstrap loader are returned as null, which leaves them as loaded. Rewriting errors are logged
 * to standard error and also yield null. A few classes also have their rewritten bytes written
 * under a diagnostics directory.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.ClassReader;
import brivatro.shaded.asm.ClassVisitor;
import brivatro.shaded.asm.ClassWriter;
import brivatro.shaded.asm.Opcodes;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Once registered with an Instrumentation instance, transform is called for each class the JVM
 * loads or redefines.
 */
public class FileIOTransformer implements ClassFileTransformer {

    /**
     * Both are passed unchanged to a new FileIOClassVisitor for each class that is rewritten.
     */
    private final String runtimeRoot;
    private final VirtualFileSystem vfs;

    /**
     * Internal names with slashes, matching the className that transform receives; an entry loaded
     * by the bootstrap loader passes this set but is then skipped by the null-loader check.
     */
    private static final Set<String> TARGET_CLASSES = new HashSet<>(Arrays.asList(
            "org/python/core/imp",
            "org/python/core/io/FileIO",
            "org/python/modules/posix/PosixModule",
            "javax/imageio/ImageIO",
        "org/sikuli/basics/Debug",
        "org/sikuli/basics/Commons",
        "org/sikuli/basics/FileManager",
        "org/sikuli/script/support/Commons",
        "org/sikuli/script/support/RunTime",
        "org/sikuli/script/support/SikulixAPI",
            "org/sikuli/script/Sikulix",
            "org/sikuli/script/support/Runner",
            "org/sikuli/script/Image",
        "org/sikuli/script/ImagePath",
            "org/sikuli/script/runnerSupport/JythonSupport",
        "org/sikuli/script/runners/AbstractScriptRunner",
        "org/sikuli/script/runners/AbstractLocalFileScriptRunner"
    ));

    public FileIOTransformer(String runtimeRoot, VirtualFileSystem vfs) {
        this.runtimeRoot = runtimeRoot;
        this.vfs = vfs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer)
            throws IllegalClassFormatException {
        // Returning null tells the JVM to leave the class as it was; className can be null for
        // classes that have no binary name.
        if (className == null) return null;

        if (className.startsWith("org/sikuli/")) {
            System.err.println("[FileSystemAgent] Saw SikuliX class load: " + className);
        }

        boolean isSikuliRunnerClass = className.startsWith("org/sikuli/script/runners/");
        boolean isTarget = TARGET_CLASSES.contains(className) || isSikuliRunnerClass;
        if (!isTarget) {
            return null;
        }

        if ("org/sikuli/script/support/Runner".equals(className) ||
            "org/sikuli/script/ImagePath".equals(className) ||
            isSikuliRunnerClass) {
            System.err.println("[FileSystemAgent] SikuliX target class matched for transform: " + className);
        }

        if ("org/sikuli/script/support/Runner".equals(className)) {
            System.err.println("==================================================");
            System.err.println("[FileSystemAgent] Transforming Runner - ClassFileTransformer");
            System.err.println("  className   = " + className);
            System.err.println("  loader      = " + loader);
            System.err.println("  loader.hash = " + System.identityHashCode(loader));
            System.err.println("  redefining  = " + (classBeingRedefined != null));
            System.err.println("==================================================");
        }

        // A null loader means the bootstrap loader, so such classes are never rewritten, even when
        // they are targets.
        if (loader == null) {
            return null;
        }

        try {
            // Bytes 6 and 7 of a class file hold the major version, big-endian; 0x00 and 0x37 give
            // 55.
            int majorVersion = ((classfileBuffer[6] & 0xFF) << 8) | (classfileBuffer[7] & 0xFF);
            System.err.println("[FileSystemAgent] Transforming class: " + className
                               + " (classfile major version: " + majorVersion
                               + ", loader: " + (loader == null ? "bootstrap" : loader.getClass().getName()) + ")");
            if ("org/sikuli/script/runners/ProcessRunner".equals(className)) {
                System.err.println("[FileSystemAgent] Transforming ProcessRunner (pre-ASM)...");
            }
            // This probe has its own catch, so a missing code source only loses the message, not
            // the rewrite.
            try {
                URL asmLocation = ClassReader.class.getProtectionDomain().getCodeSource().getLocation();
                System.err.println("[FileSystemAgent] Using ASM ClassReader from: " + asmLocation);
                System.err.println("[FileSystemAgent] ASM API constant: ASM" + Opcodes.ASM9);
            } catch (Exception e) {
                System.err.println("[FileSystemAgent] Could not determine ASM location: " + e.getMessage());
            }
            ClassReader cr = new ClassReader(classfileBuffer);
            // Passing cr lets the writer reuse the original constant pool; COMPUTE_FRAMES and
            // COMPUTE_MAXS have ASM recompute stack map frames, max stack and max locals after
            // code is inserted.
            ClassWriter cw =
                    new ClassWriter(cr, ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            ClassVisitor cv = new FileIOClassVisitor(cw, className, runtimeRoot, vfs);
            // With COMPUTE_FRAMES, frames are recomputed even when EXPAND_FRAMES is requested
            cr.accept(cv, ClassReader.EXPAND_FRAMES);
            System.err.println("[FileSystemAgent] Successfully transformed class: " + className);
            // Valid only after accept has finished visiting the whole class.
            byte[] transformedBytes = cw.toByteArray();
            if ("org/sikuli/script/support/Runner".equals(className)) {
                dumpRunnerBytecode(transformedBytes);
            }
            if ("org/sikuli/script/runners/ProcessRunner".equals(className)) {
                dumpClassBytecode(transformedBytes, "ProcessRunner");
            }
            if ("org/sikuli/script/support/RunTime".equals(className)) {
                dumpClassBytecode(transformedBytes, "RunTime");
            }
            if ("org/sikuli/script/support/SikulixAPI".equals(className)) {
                dumpClassBytecode(transformedBytes, "SikulixAPI");
            }
            if ("org/sikuli/script/runnerSupport/JythonSupport".equals(className)) {
                dumpClassBytecode(transformedBytes, "JythonSupport");
            }
            return transformedBytes;
        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null && e.getMessage().contains("Unsupported class file major version")) {
                int majorVersion = ((classfileBuffer[6] & 0xFF) << 8) | (classfileBuffer[7] & 0xFF);
                System.err.println("[FileSystemAgent] ERROR: ASM version mismatch for " + className
                        + " (classfile major version: " + majorVersion + "): " + e.getMessage());
                System.err.println("[FileSystemAgent] This indicates the shaded ASM version does not support this classfile version");
                return null;
            }
            throw e;
        } catch (Throwable e) {
            System.err.println("[FileSystemAgent] Error transforming class " + className + ": " + e.getMessage());
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Runner-labelled shortcut for dumpClassBytecode.
     */
    private static void dumpRunnerBytecode(byte[] bytes) {
        dumpClassBytecode(bytes, "Runner");
    }

    /**
     * Writes to diagnostics under the working directory, creating it if absent; the millisecond
     * timestamp keeps dumps apart, and a failure is only logged, so transform still returns its
     * bytes.
     */
    private static void dumpClassBytecode(byte[] bytes, String classLabel) {
        try {
            Path dumpDir = Paths.get("diagnostics");
            Files.createDirectories(dumpDir);
            String fileName = classLabel + "_transformed_" + System.currentTimeMillis() + ".class";
            Path dumpFile = dumpDir.resolve(fileName);
            Files.write(dumpFile, bytes);
            System.err.println("[FileSystemAgent] Dumped transformed " + classLabel + " to " + dumpFile.toAbsolutePath());
        } catch (Exception e) {
            System.err.println("[FileSystemAgent] Failed to dump transformed " + classLabel + " bytecode: " + e.getMessage());
            e.printStackTrace(System.err);
        }
    }
}
