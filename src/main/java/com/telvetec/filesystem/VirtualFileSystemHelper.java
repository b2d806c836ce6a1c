/*
 * Holds the static methods that rewritten code calls in place of file, image, script and process
 * operations. Most go through vfsKey, which maps a File to a VFS key under the runtime root. A
 * null key sends the call to the real operation, so paths outside the bundle behave as before.
 * BootstrapVfsBridge holds the shared state: the VFS set at agent start, and the bundle root that
 * mapBundleRoot records and adjustBundlePath reads. runtimeRoot comes last in every method because
 * the rewritten bytecode pushes it after the original arguments.
 */
package com.telvetec.filesystem;

import org.apache.commons.io.FileUtils;
import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyUnicode;
import org.python.util.PythonInterpreter;
import org.sikuli.script.ImagePath;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The static methods that rewritten SikuliX and Jython code calls. Each finds the VFS through
 * BootstrapVfsBridge and, for a path that is not in it, does what the original code did.
 */
public final class VirtualFileSystemHelper {

    private VirtualFileSystemHelper() { }

    /**
     * All trace output goes to stderr with the agent prefix.
     */
    private static void log(String message) {
        System.err.println("[FileSystemAgent] " + message);
    }

    /**
     * The path rule: the VFS key of a file whose absolute, normalized path lies under the runtime
     * root and names a VFS file or directory, else null.
     */
    static String vfsKey(File file, String runtimeRoot) {
        VirtualFileSystem vfs = BootstrapVfsBridge.getVfs();
        if (vfs == null || file == null) {
            return null;
        }
        // A relative File is made absolute against the JVM's working directory first. Example:
        // root /opt/app and file /opt/app/s/../lib/a.py normalize to /opt/app/lib/a.py, giving
        // lib/a.py. The root itself, or /opt/other/a.py, gives null.
        Path root = Paths.get(runtimeRoot);
        Path path = file.toPath().toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so /opt/application is not under /opt/app.
        if (!path.startsWith(root) || path.equals(root)) {
            return null;
        }
        // Separators become '/' so keys match the zip entry names.
        String key = root.relativize(path).toString().replace(File.separatorChar, '/');
        // A key that names neither a VFS file nor a VFS directory gives null, and callers then
        // fall back to disk.
        return vfs.fileExists(key) || vfs.isDirectory(key) ? key : null;
    }

    /**
     * The VFS bytes of a file the VFS holds, else null.
     */
    private static byte[] vfsBytes(File file, String runtimeRoot) throws IOException {
        String key = vfsKey(file, runtimeRoot);
        // vfsKey also accepts directories, so fileExists is checked again to return null for a
        // directory instead of reading it.
        return key != null && BootstrapVfsBridge.getVfs().fileExists(key)
                ? BootstrapVfsBridge.getVfs().readFile(key) : null;
    }

    // --- Trace ---

    public static void logAbstractRunnerRunScriptEnter(String script, String[] args, Object options,
                                                       String runtimeRoot) {
        log("AbstractScriptRunner.runScript enter: " + script + " " + Arrays.toString(args)
                + " options=" + options);
    }

    public static void logAbstractRunnerRunScriptExit(int exitCode, String runtimeRoot) {
        log("AbstractScriptRunner.runScript returned: " + exitCode);
    }

    public static void logEnter(String label, Object[] args) {
        log(label + " enter: " + Arrays.deepToString(args));
    }

    public static void logExit(Object value, String label) {
        // An array result such as String[] is expanded element by element. Anything else goes
        // through String.valueOf, so a null result prints as null.
        log(label + " returned: " + (value instanceof Object[]
                ? Arrays.deepToString((Object[]) value) : String.valueOf(value)));
    }

    public static void println(PrintStream out, String line, String runtimeRoot) {
        // The line still reaches the original stream first, so the program's own output is
        // unchanged.
        out.println(line);
        log("Debug: " + line);
    }

    // --- java.io.File checks ---

    public static boolean exists(File file, String runtimeRoot) {
        // A VFS file or directory counts as existing even when nothing is on disk. Otherwise the
        // real exists() answers.
        return vfsKey(file, runtimeRoot) != null || file.exists();
    }

    public static boolean isFile(File file, String runtimeRoot) {
        String key = vfsKey(file, runtimeRoot);
        // For a VFS key the disk is never consulted, so a VFS directory is not a file even if a
        // file of that name is on disk.
        return key != null ? BootstrapVfsBridge.getVfs().fileExists(key) : file.isFile();
    }

    public static boolean isDirectory(File file, String runtimeRoot) {
        String key = vfsKey(file, runtimeRoot);
        return key != null ? BootstrapVfsBridge.getVfs().isDirectory(key) : file.isDirectory();
    }

    public static File[] listFiles(File dir, String runtimeRoot) {
        String key = vfsKey(dir, runtimeRoot);
        if (key == null) {
            return dir.listFiles();
        }
        // A VFS file gives null, as File.listFiles does for a path that is not a directory.
        if (!BootstrapVfsBridge.getVfs().isDirectory(key)) {
            return null;
        }
        List<String> names = vfsNames(key);
        File[] files = new File[names.size()];
        for (int i = 0; i < files.length; i++) {
            // Children are built on dir as given, so a relative dir yields relative children.
            files[i] = new File(dir, names.get(i));
        }
        return files;
    }

    /**
     * The names in a VFS directory, subdirectories without their trailing '/'.
     */
    private static List<String> vfsNames(String key) {
        List<String> names = BootstrapVfsBridge.getVfs().list(key);
        // Example: entries a.py and img/ become a.py and img.
        names.replaceAll(name -> name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
        return names;
    }

    // --- SikuliX runs ---

    public static BufferedImage read(URL url, String runtimeRoot) throws IOException {
        // Only file URLs can map to VFS paths. Other schemes go straight to ImageIO.
        if ("file".equals(url.getProtocol())) {
            try {
                // new File(URI) throws IllegalArgumentException for a file URI with an authority,
                // query or fragment. That case falls through to ImageIO below.
                byte[] bytes = vfsBytes(new File(url.toURI()), runtimeRoot);
                if (bytes != null) {
                    log("Image from VFS: " + url);
                    // ImageIO.read returns null when no reader accepts the bytes, and that null is
                    // passed back as is.
                    return ImageIO.read(new ByteArrayInputStream(bytes));
                }
            } catch (URISyntaxException | IllegalArgumentException e) {
                // Not a plain file URL: ImageIO reads it.
            }
        }
        return ImageIO.read(url);
    }

    public static void mapBundleRoot(String[] scripts, String runtimeRoot) {
        if (scripts == null) {
            return;
        }
        for (String script : scripts) {
            // Only the first script found in the VFS sets the root. Later ones are not looked at.
            String key = vfsKey(new File(script), runtimeRoot);
            if (key != null) {
                // Example: key scripts/main.sikuli/main.py gives scripts/main.sikuli, and a
                // directory key is kept whole. For a key with no '/', Math.max clamps -1 to 0, so
                // substring does not throw.
                String bundleRoot = BootstrapVfsBridge.getVfs().isDirectory(key) ? key
                        : key.substring(0, Math.max(0, key.lastIndexOf('/')));
                BootstrapVfsBridge.setBundleRoot(bundleRoot);
                log("Bundle root in VFS: " + bundleRoot + " (from " + script + ")");
                return;
            }
        }
    }

    /**
     * True when the bundle path was set for a VFS script, and the original body is to be skipped.
     */
    public static boolean adjustBundlePath(String script, String runtimeRoot, String className) {
        String bundleRoot = BootstrapVfsBridge.getBundleRoot();
        // All three must hold: the class name ends in /AbstractLocalFileScriptRunner,
        // mapBundleRoot has already recorded a root, and the script lies in the VFS. Otherwise,
        // false lets the original body run.
        if (className.endsWith("/AbstractLocalFileScriptRunner") && bundleRoot != null
                && vfsKey(new File(script), runtimeRoot) != null) {
            // Example: root /opt/app and bundle root scripts/main.sikuli give
            // /opt/app/scripts/main.sikuli, with the platform separator.
            String bundlePath = new File(runtimeRoot, bundleRoot).getPath();
            ImagePath.setBundlePath(bundlePath);
            log("Bundle path set from VFS: " + bundlePath + " for " + script);
            return true;
        }
        log(className + ".adjustBundlePath runs as before for " + script);
        return false;
    }

    public static void addAgentToJavaCommand(List<String> cmd) {
        // Only a command whose executable file name is java, javaw, java.exe or javaw.exe is
        // changed. An empty list is left alone.
        if (cmd.isEmpty() || !new File(cmd.get(0)).getName().matches("javaw?(\\.exe)?")) {
            return;
        }
        // Agent options are inserted from index 1 on, in this JVM's order, so they land after the
        // executable and before every other argument.
        int at = 1;
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:")) {
                cmd.add(at++, arg);
                log("Relaunched JVM gets " + arg);
            }
        }
    }

    /**
     * Starts runBlocking's process with stderr inherited, so that the relaunched JVM's agent log is
     * seen and cannot fill a pipe that nothing reads.
     */
    public static Process start(ProcessBuilder builder, String runtimeRoot) throws IOException {
        // The child's stderr goes to this JVM's stderr, replacing any error redirect the builder
        // had.
        return builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    public static void execfile(PythonInterpreter interpreter, String script, String runtimeRoot)
            throws IOException {
        byte[] bytes = vfsBytes(new File(script), runtimeRoot);
        if (bytes == null) {
            // Outside the VFS, the interpreter's own execfile(String) runs, as the redirected call
            // would have.
            interpreter.execfile(script);
            return;
        }
        log("Running script from VFS: " + script);
        // The script path is passed as the name, so the code keeps its original file name.
        interpreter.execfile(new ByteArrayInputStream(bytes), script);
    }

    public static byte[] readFileToByteArray(File file, String runtimeRoot) throws IOException {
        byte[] bytes = vfsBytes(file, runtimeRoot);
        if (bytes == null) {
            return FileUtils.readFileToByteArray(file);
        }
        log("Compiled script from VFS: " + file);
        return bytes;
    }

    // --- Jython ---

    public static FileChannel openChannel(File file, boolean writing, String runtimeRoot)
            throws IOException {
        // Writing modes never read from the VFS. A null result sends them to the disk path of the
        // rewritten method.
        byte[] bytes = writing ? null : vfsBytes(file, runtimeRoot);
        return bytes == null ? null : new InMemoryFileChannel(bytes);
    }

    public static InputStream makeStream(File file, String runtimeRoot) throws IOException {
        byte[] bytes = vfsBytes(file, runtimeRoot);
        // Null tells the injected code in makeStream to run the original body.
        if (bytes == null) {
            return null;
        }
        log("Module source from VFS: " + file);
        return new ByteArrayInputStream(bytes);
    }

    /**
     * A path as Jython sees it: relative to Jython's working directory.
     */
    private static File jythonFile(PyObject path) {
        File file = new File(Py.fileSystemDecode(path));
        // Relative paths resolve against Jython's working directory, not the JVM's. A chdir into a
        // VFS directory therefore changes how later listdir calls resolve.
        return file.isAbsolute() ? file : new File(Py.getSystemState().getCurrentWorkingDir(), file.getPath());
    }

    public static boolean chdir(PyObject path, String runtimeRoot) {
        File dir = jythonFile(path);
        String key = vfsKey(dir, runtimeRoot);
        // Only a VFS directory is accepted here. false lets the original chdir handle disk paths
        // and VFS files.
        if (key == null || !BootstrapVfsBridge.getVfs().isDirectory(key)) {
            return false;
        }
        // Stored as an absolute, normalized path, so later relative paths from jythonFile resolve
        // under it.
        String cwd = dir.toPath().toAbsolutePath().normalize().toString();
        Py.getSystemState().setCurrentWorkingDir(cwd);
        log("chdir into VFS directory " + cwd);
        return true;
    }

    public static PyList listdir(PyObject path, String runtimeRoot) {
        String key = vfsKey(jythonFile(path), runtimeRoot);
        if (key == null || !BootstrapVfsBridge.getVfs().isDirectory(key)) {
            return null;
        }
        PyList list = new PyList();
        for (String name : vfsNames(key)) {
            // Names come back as unicode when the path argument was unicode, and as encoded byte
            // strings otherwise.
            list.append(path instanceof PyUnicode ? Py.newUnicode(name) : Py.fileSystemEncode(name));
        }
        return list;
    }
}
