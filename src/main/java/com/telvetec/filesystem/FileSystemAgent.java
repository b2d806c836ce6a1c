/*
 * Runs before main when the JVM loads this class as a Java agent. It reads every file entry of the
 * bundle archive into a map keyed by entry name and wraps the map in a VirtualFileSystem. It
 * publishes that VFS through BootstrapVfsBridge, then registers the transformer that rewrites
 * classes. Because the bridge is set first, every class rewritten afterwards finds the VFS there.
 */
package com.telvetec.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The agent's start. agentArgs names the bundle, a zip archive whose file entries fill the VFS.
 * The folder that holds the archive is the runtime root, under which those entries stand.
 */
public class FileSystemAgent {

    public static void premain(String agentArgs, Instrumentation inst) {
        Map<String, byte[]> files = new HashMap<>();
        Path archive;
        try {
            // A null agentArgs makes Paths.get throw NullPointerException. That is a
            // RuntimeException, so it lands in the catch below, the same way an unreadable archive
            // does.
            archive = Paths.get(agentArgs).toAbsolutePath().normalize();
            try (ZipFile zip = new ZipFile(archive.toFile())) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    // Directory entries are skipped. Only files become VFS entries, keyed by their
                    // name inside the zip, such as scripts/main.py.
                    if (!entry.isDirectory()) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            files.put(entry.getName(), in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // Nothing is rewritten then, and the program runs as it would without the agent.
            System.err.println("[FileSystemAgent] Cannot read bundle archive " + agentArgs + ": " + e);
            return;
        }
        // The archive's folder becomes the root. An archive at /opt/app/bundle.zip gives /opt/app,
        // so key lib/a.py stands for /opt/app/lib/a.py.
        String runtimeRoot = archive.getParent().toString();
        VirtualFileSystem vfs = new VirtualFileSystem(files);
        BootstrapVfsBridge.setVfs(vfs);
        inst.addTransformer(new FileIOTransformer(runtimeRoot, vfs));
        System.err.println("[FileSystemAgent] Loaded " + vfs.getFileCount() + " files from " + archive
                + " (runtime root " + runtimeRoot + ")");
    }
}
