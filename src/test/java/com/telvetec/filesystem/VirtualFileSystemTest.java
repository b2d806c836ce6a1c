/*
 * Unit tests for VirtualFileSystem, built from a map of path to bytes, and for
 * VirtualFileSystemHelper, which answers File queries from the instance installed through
 * BootstrapVfsBridge.setVfs. They pin path normalisation of leading, doubled and back slashes,
 * directories implied by keys, one-level listings that mark folders with a trailing slash, and
 * writes that create parent folders. They also pin the rule that only paths strictly below a
 * runtime root are answered from the map.
 */
package com.telvetec.filesystem;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VirtualFileSystemTest {

    /**
     * Each file's content is its own key's bytes, so readFile results can be compared with the
     * key.
     */
    private static VirtualFileSystem vfs(String... keys) {
        Map<String, byte[]> files = new HashMap<>();
        for (String key : keys) {
            files.put(key, key.getBytes());
        }
        return new VirtualFileSystem(files);
    }

    @Test
    public void normalizesSlashesOfPaths() throws FileNotFoundException {
        VirtualFileSystem vfs = vfs("a/b/c.txt");
        assertTrue(vfs.fileExists("/a/b/c.txt"));
        assertTrue(vfs.fileExists("a\\b\\c.txt"));
        assertTrue(vfs.isDirectory("\\a\\b\\"));
        assertArrayEquals("a/b/c.txt".getBytes(), vfs.readFile("//a/b/c.txt"));
    }

    @Test
    public void recordsDirectoriesFromKeys() {
        VirtualFileSystem vfs = vfs("a/b/c.txt", "top.txt");
        assertTrue(vfs.isDirectory("a"));
        assertTrue(vfs.isDirectory("a/b"));
        assertFalse(vfs.isDirectory("a/b/c.txt"));
        // "a" must not match the directory "ab" by prefix.
        assertFalse(vfs("ab/x").isDirectory("a"));
        assertFalse(vfs.fileExists("a"));
    }

    @Test(expected = FileNotFoundException.class)
    public void readOfMissingFileThrows() throws FileNotFoundException {
        vfs("a/b.txt").readFile("a/c.txt");
    }

    @Test
    public void listsImmediateChildren() {
        VirtualFileSystem vfs = vfs("a/x.txt", "a/b/y.txt", "a/b/c/z.txt", "ab/w.txt");
        // Only immediate children are listed, with folders marked by '/': a/b/c is left out, and
        // ab is not a child of a.
        assertEquals(new HashSet<>(Arrays.asList("x.txt", "b/")), new HashSet<>(vfs.list("a")));
        assertEquals(new HashSet<>(Arrays.asList("y.txt", "c/")), new HashSet<>(vfs.list("/a/b/")));
        assertEquals(Collections.emptyList(), vfs.list("nothere"));
        // "/" lists the top-level folders, and the empty path also counts as a directory.
        assertEquals(new HashSet<>(Arrays.asList("a/", "ab/")), new HashSet<>(vfs.list("/")));
        assertTrue(vfs.isDirectory(""));
    }

    @Test
    public void writeFileAddsFileAndParents() throws FileNotFoundException {
        VirtualFileSystem vfs = vfs();
        // null content is stored as an empty file, and the parents n and n/m become directories.
        // The file count of 1 shows that directories are not counted.
        vfs.writeFile("/n/m/new.txt", null);
        assertTrue(vfs.fileExists("n/m/new.txt"));
        assertTrue(vfs.isDirectory("n"));
        assertEquals(0, vfs.readFile("n/m/new.txt").length);
        assertEquals(Collections.singletonList("new.txt"), vfs.list("n/m"));
        assertEquals(1, vfs.getFileCount());
    }

    @Test
    public void helperAnswersFromVfsOnlyUnderRuntimeRoot() {
        String root = new File("target/runtime-root").getAbsolutePath();
        // The helper reads the instance installed here rather than one passed to each call.
        BootstrapVfsBridge.setVfs(vfs("demo.sikuli/demo.py", "demo.sikuli/sub/x.txt"));
        File bundle = new File(root, "demo.sikuli");
        assertTrue(VirtualFileSystemHelper.isDirectory(bundle, root));
        assertFalse(VirtualFileSystemHelper.isFile(bundle, root));
        // The .. segment is resolved before lookup, so other/../demo.sikuli/demo.py maps to the
        // key demo.sikuli/demo.py.
        assertTrue(VirtualFileSystemHelper.isFile(new File(root, "other/../demo.sikuli/demo.py"), root));
        assertEquals(new HashSet<>(Arrays.asList(new File(bundle, "demo.py"), new File(bundle, "sub"))),
                new HashSet<>(Arrays.asList(VirtualFileSystemHelper.listFiles(bundle, root))));
        // Listing a file gives null, just as File.listFiles does for a non-directory.
        assertNull(VirtualFileSystemHelper.listFiles(new File(bundle, "demo.py"), root));
        // Outside the root, and the root itself, go to the disk.
        assertFalse(VirtualFileSystemHelper.exists(new File("/elsewhere/demo.sikuli"), root));
        assertFalse(VirtualFileSystemHelper.exists(new File(root), root));
        // A path under the root that the map lacks also reports false.
        assertFalse(VirtualFileSystemHelper.exists(new File(root, "demo.sikuli/none.py"), root));
    }
}
