/*
 * Keeps file contents in memory under slash-separated path strings, plus a set of directory paths
 * made from the ancestors of those paths. Caller paths go through normalizePath before any lookup;
 * an exact match is tried first, and on Windows hosts a case-insensitive scan follows. Directories
 * are never stored on their own: the constructor and writeFile record each ancestor of a file
 * path, and isDirectory and list also infer them from file-path prefixes. After construction every
 * read and write of the map and set happens inside synchronized(lock), so the two stay in step and
 * no iteration overlaps a write made through this class.
 */
package com.telvetec.filesystem;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VirtualFileSystem {
    /**
     * Keys are matched against normalized queries, so a key is only found by exact match when it
     * is already in normalized form (no backslashes, no leading or trailing slash).
     */
    private final Map<String, byte[]> virtualFiles;
    private final Set<String> directories;
    private final Object lock = new Object();
    /**
     * Read once at class load; it turns on every case-insensitive fallback below.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");

    /**
     * Copies the given map, so later changes to the caller's map are not seen here, then derives
     * the directory set from its keys.
     */
    public VirtualFileSystem(Map<String, byte[]> virtualFiles) {
        this.virtualFiles = Collections.synchronizedMap(new HashMap<>(virtualFiles));
        this.directories = Collections.synchronizedSet(new HashSet<>());
        for (String path : virtualFiles.keySet()) {
            int lastSlash = path.lastIndexOf('/');
            // A slash at index 0 gives no directory, so a key like "/x" adds nothing; for
            // "a/b/c.txt" this adds "a/b", and the loop below adds "a".
            if (lastSlash > 0) {
                String dir = path.substring(0, lastSlash);
                directories.add(dir);
                String parent = dir;
                while (parent.contains("/")) {
                    int slash = parent.lastIndexOf('/');
                    if (slash <= 0) {
                        break;
                    }
                    parent = parent.substring(0, slash);
                    directories.add(parent);
                }
            }
        }
    }

    /**
     * Exact lookup first; the linear case-insensitive scan costs one pass over all keys and runs
     * only on Windows after a miss.
     */
    public boolean fileExists(String virtualPath) {
        String normalized = normalizePath(virtualPath);
        synchronized (lock) {
            if (virtualFiles.containsKey(normalized)) {
                return true;
            }
            
            if (!IS_WINDOWS) {
                return false;
            }
            
            for (String key : virtualFiles.keySet()) {
                if (key.equalsIgnoreCase(normalized)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks recorded directories first, then falls back to asking whether any file lies under the
     * path, which also catches keys the directory set missed.
     */
    public boolean isDirectory(String virtualPath) {
        String normalized = normalizePath(virtualPath);
        
        synchronized (lock) {
            if (directories.contains(normalized)) {
                return true;
            }
        
            if (IS_WINDOWS) {
                for (String dir : directories) {
                    if (dir.equalsIgnoreCase(normalized)) {
                        return true;
                    }
                }
            }
        
            // The trailing slash stops "ab/x" from counting as inside "a"; an empty path keeps
            // prefix "", so the root is a directory whenever any file exists.
            String prefix = normalized.isEmpty() || normalized.endsWith("/") ? normalized
                    : normalized + "/";
        
            if (IS_WINDOWS) {
                String prefixLower = prefix.toLowerCase();
                for (String path : virtualFiles.keySet()) {
                    if (path.toLowerCase().startsWith(prefixLower)) {
                        return true;
                    }
                }
            } else {
                for (String path : virtualFiles.keySet()) {
                    if (path.startsWith(prefix)) {
                        return true;
                    }
                }
            }
        
            return false;
        }
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it change the file's
     * contents; a miss in both lookups throws FileNotFoundException with the caller's unnormalized
     * path.
     */
    public byte[] readFile(String virtualPath) throws FileNotFoundException {
        String normalized = normalizePath(virtualPath);
        byte[] data;
        
        synchronized (lock) {
            data = virtualFiles.get(normalized);
            
            if (data == null && IS_WINDOWS) {
                for (Map.Entry<String, byte[]> entry : virtualFiles.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase(normalized)) {
                        data = entry.getValue();
                        break;
                    }
                }
            }
        }
        
        if (data == null) {
            throw new FileNotFoundException("File not found in VFS: " + virtualPath);
        }
        return data;
    }

    /**
     * Returns the direct children of a directory, files by name and subdirectories with a trailing
     * "/", with no duplicates and in no set order; for "a" with files "a/x.txt" and "a/b/y.txt"
     * the result is "x.txt" and "b/". An empty path lists the top level, and an unknown directory
     * gives an empty list.
     */
    public List<String> list(String virtualDirectory) {
        String normalized = normalizePath(virtualDirectory);
        if (!normalized.isEmpty() && !normalized.endsWith("/")) {
            normalized = normalized + "/";
        }

        Set<String> children = new HashSet<>();
        
        synchronized (lock) {
            if (IS_WINDOWS) {
                String normalizedLower = normalized.toLowerCase();
                for (String path : virtualFiles.keySet()) {
                    if (path.toLowerCase().startsWith(normalizedLower)) {
                        String relative = path.substring(normalized.length());
                        int nextSlash = relative.indexOf('/');
                        // A positive slash index means the file sits deeper, so only its first
                        // segment is kept as a subdirectory; an index of 0, from a doubled slash,
                        // adds nothing.
                        if (nextSlash > 0) {
                            String firstDir = relative.substring(0, nextSlash);
                            children.add(firstDir + "/");
                        } else if (nextSlash == -1 && !relative.isEmpty()) {
                            children.add(relative);
                        }
                    }
                }
            } else {
                for (String path : virtualFiles.keySet()) {
                    if (path.startsWith(normalized)) {
                        String relative = path.substring(normalized.length());
                        int nextSlash = relative.indexOf('/');
                        if (nextSlash > 0) {
                            String firstDir = relative.substring(0, nextSlash);
                            children.add(firstDir + "/");
                        } else if (nextSlash == -1 && !relative.isEmpty()) {
                            children.add(relative);
                        }
                    }
                }
            }

            // Second pass over the recorded directories adds nested subdirectories too, though
            // only those at least two levels down produce a name, since nextSlash must be
            // positive.
            if (IS_WINDOWS) {
                String normalizedLower = normalized.toLowerCase();
                for (String dir : directories) {
                    if (dir.toLowerCase().startsWith(normalizedLower) && !dir.equalsIgnoreCase(normalized)) {
                        String relative = dir.substring(normalized.length());
                        int nextSlash = relative.indexOf('/');
                        if (nextSlash > 0) {
                            String subdir = relative.substring(0, nextSlash);
                            children.add(subdir + "/");
                        }
                    }
                }
            } else {
                for (String dir : directories) {
                    if (dir.startsWith(normalized) && !dir.equals(normalized)) {
                        String relative = dir.substring(normalized.length());
                        int nextSlash = relative.indexOf('/');
                        if (nextSlash > 0) {
                            String subdir = relative.substring(0, nextSlash);
                            children.add(subdir + "/");
                        }
                    }
                }
            }
        }

        return new ArrayList<>(children);
    }

    /**
     * Turns backslashes into slashes and strips every leading and trailing slash; "\\dir\\f.txt\\"
     * becomes "dir/f.txt", and null, empty or all-slash input gives "".
     */
    private String normalizePath(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        
        path = path.replace('\\', '/');
        
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        
        return path;
    }
    
    /**
     * A null content is stored as an empty array, so readFile never returns null; otherwise the
     * caller's array is stored as given, not copied.
     */
    public void writeFile(String virtualPath, byte[] content) {
        if (content == null) {
            content = new byte[0];
        }
        
        String normalized = normalizePath(virtualPath);
        
        synchronized (lock) {
            virtualFiles.put(normalized, content);
            
            // Records every ancestor so isDirectory and list see the new folders; writing "a/b/c"
            // adds "a/b" and then "a".
            int lastSlash = normalized.lastIndexOf('/');
            if (lastSlash > 0) {
                String dir = normalized.substring(0, lastSlash);
                directories.add(dir);
                
                String parent = dir;
                while (parent.contains("/")) {
                    int slash = parent.lastIndexOf('/');
                    if (slash <= 0) {
                        break;
                    }
                    parent = parent.substring(0, slash);
                    directories.add(parent);
                }
            }
        }
    }
    
    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while other threads
     * write.
     */
    public Set<String> getAllPaths() {
        synchronized (lock) {
            return new HashSet<>(virtualFiles.keySet());
        }
    }
    
    public void addFile(String virtualPath, byte[] content) {
        writeFile(virtualPath, content);
    }
    
    /**
     * Empties both the files and the derived directories together, so no stale directory outlives
     * its files.
     */
    public void clear() {
        synchronized (lock) {
            virtualFiles.clear();
            directories.clear();
            System.err.println("[VFS] Cleared all files and directories");
        }
    }
    
    public int getFileCount() {
        synchronized (lock) {
            return virtualFiles.size();
        }
    }
}
