/*
 * Static holder that lets woven code and the agent share one VirtualFileSystem and one virtual
 * bundle root path; each setter replaces the previous value, and the getters return null until a
 * setter has run.
 */
package com.telvetec.filesystem;

/**
 * Holds the active VirtualFileSystem and the virtual bundle root for callbacks.
 */
public final class BootstrapVfsBridge {
    /**
     * volatile, so a value set on one thread is seen by later reads on other threads without any
     * locking.
     */
    private static volatile VirtualFileSystem vfs;
    private static volatile String bundleRootVirtual;

    private BootstrapVfsBridge() { }

    public static void setVfs(VirtualFileSystem vfsInstance) {
        vfs = vfsInstance;
    }

    public static VirtualFileSystem getVfs() {
        return vfs;
    }

    public static void setBundleRoot(String bundleRoot) {
        bundleRootVirtual = bundleRoot;
    }

    public static String getBundleRoot() {
        return bundleRootVirtual;
    }
}
