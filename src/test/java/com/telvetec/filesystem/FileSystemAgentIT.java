/*
 * Integration tests that start a separate JVM running the SikuliX command-line entry with the
 * agent jar attached, and pass the agent the name of a zip archive as its option. Each test first
 * writes bundle.zip into the JUnit temporary folder through bundle, then calls runSikuliX, which
 * fills exitCode, out and err. Those fields are meaningful only after that call. The child's
 * working directory is the temporary folder, so relative names such as bundle.zip, written.txt or
 * real resolve there. The tests then check what the script printed and which agent trace lines
 * appeared on stderr.
 */
package com.telvetec.filesystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.imp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs the real SikuliX 2.0.5 under the agent jar, in a folder that holds the bundle. Needs a
 * display: run under xvfb-run.
 */
public class FileSystemAgentIT {

    /**
     * A fresh folder for each test; it is both the child JVM's working directory and the root that
     * expected bundle paths are built from.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by runSikuliX from the child's exit status; read it only after that call.
     */
    private int exitCode;
    /**
     * Whole stdout and stderr of the child, decoded as UTF-8 from out.txt and err.txt once the
     * process has ended.
     */
    private String out;
    private String err;

    /**
     * Writes bundle.zip into the runtime root from name/content pairs.
     */
    private File bundle(Object... entries) throws IOException {
        File root = temp.getRoot();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "bundle.zip")))) {
            // Steps two at a time: an even index holds the entry name and the next index its
            // content, so an odd-length argument list fails with ArrayIndexOutOfBoundsException at
            // the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                // byte[] content, such as PNG data or compiled class bytes, is stored unchanged;
                // anything else is cast to String and encoded as UTF-8, so other types throw
                // ClassCastException.
                zip.write(content instanceof byte[] ? (byte[]) content
                        : ((String) content).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Returns the temporary root itself, so tests can build expected absolute paths such as
        // root/demo.sikuli.
        return root;
    }

    private void runSikuliX(String archive, String script) throws Exception {
        // The property names a file whose content is the classpath; trim drops a trailing newline
        // that would otherwise end up inside the last entry.
        String classpath = new String(Files.readAllBytes(Paths.get(System.getProperty("sikulix.classpath"))),
                StandardCharsets.UTF_8).trim();
        File dir = temp.getRoot();
        // Uses the java binary of the running JDK and passes the archive name after '=' in
        // -javaagent, so the agent receives it as its option string. Output goes to files rather
        // than pipes, so a chatty child cannot block on a full pipe buffer while waitFor is
        // waiting.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("agent.jar") + "=" + archive,
                "-cp", classpath, "org.sikuli.script.Sikulix", "-r", script)
                .directory(dir)
                .redirectOutput(new File(dir, "out.txt"))
                .redirectError(new File(dir, "err.txt"))
                .start();
        // Fails the test if the child is still running after 90 seconds; exitValue below would
        // throw for a live process.
        assertTrue("SikuliX run timed out", process.waitFor(90, TimeUnit.SECONDS));
        exitCode = process.exitValue();
        out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), StandardCharsets.UTF_8);
        err = new String(Files.readAllBytes(new File(dir, "err.txt").toPath()), StandardCharsets.UTF_8);
    }

    private void assertOut(String expected) {
        // The failure message carries both streams so that a failed run can be diagnosed.
        assertTrue("stdout lacks: " + expected + "\n" + out + "\n" + err, out.contains(expected));
    }

    @Test
    public void runsScriptBundleThatIsOnlyInMemory() throws Exception {
        // The script prints its bundle path, and the test expects root/demo.sikuli even though
        // that folder is never created on disk.
        File root = bundle("demo.sikuli/demo.py", "print 'hello from the bundle'\nprint getBundlePath()\n");
        runSikuliX("bundle.zip", "demo.sikuli");
        assertEquals(err, 0, exitCode);
        assertOut("hello from the bundle");
        assertOut(new File(root, "demo.sikuli").getPath());
        // Shows that the bundle stays in memory: its entries are not extracted onto disk.
        assertFalse(new File(root, "demo.sikuli/demo.py").exists());
        // The start and the trace of both JVMs, the relaunched one under the same agent.
        assertTrue(err, err.contains("[FileSystemAgent] Loaded 1 files from " + new File(root, "bundle.zip")));
        assertTrue(err, err.contains("[FileSystemAgent] RunTime.start enter: [API, [-r, demo.sikuli]]"));
        assertTrue(err, err.contains("[FileSystemAgent] Relaunched JVM gets -javaagent:"));
        assertTrue(err, err.contains("[FileSystemAgent] SikulixAPI.main enter: [[-r, demo.sikuli]]"));
        assertTrue(err, err.contains("[FileSystemAgent] Bundle root in VFS: demo.sikuli"));
        assertTrue(err, err.contains("[FileSystemAgent] Runner.log enter: [3, runscript: running script: %s"));
        assertTrue(err, err.contains("[FileSystemAgent] Debug.logx enter: "));
        assertTrue(err, err.contains("[FileSystemAgent] AbstractScriptRunner.runScript returned: 0"));
    }

    @Test
    public void runsCompiledScriptFromBundle() throws Exception {
        // Compiles the source with Jython inside this test JVM and stores the resulting class
        // bytes as demo$py.class. The child therefore has to load an already compiled script
        // straight from the bundle.
        byte[] compiled = imp.compileSource("demo",
                new ByteArrayInputStream("print 'compiled hello'\n".getBytes(StandardCharsets.UTF_8)), "demo.py");
        bundle("demo.sikuli/demo$py.class", compiled);
        runSikuliX("bundle.zip", "demo.sikuli/demo$py.class");
        assertEquals(err, 0, exitCode);
        assertOut("compiled hello");
        assertTrue(err, err.contains("[FileSystemAgent] Compiled script from VFS: "));
    }

    @Test
    public void scriptNeitherInBundleNorOnDiskIsNotFound() throws Exception {
        // The bundle exists, but the requested name matches neither a bundle entry nor a disk
        // folder, so the run must fail with SikuliX's not-found message.
        bundle("demo.sikuli/demo.py", "print 'never'\n");
        runSikuliX("bundle.zip", "nothere");
        assertTrue(exitCode != 0);
        assertOut("not found: nothere");
    }

    @Test
    public void missingArchiveIsReportedAndProgramRunsFromDisk() throws Exception {
        // The script exists only as a real file. Since missing.zip is absent, the agent only
        // reports the problem, loads nothing, and the script runs from disk.
        File script = new File(temp.newFolder("demo.sikuli"), "demo.py");
        Files.write(script.toPath(), "print 'hello from disk'\n".getBytes(StandardCharsets.UTF_8));
        runSikuliX("missing.zip", "demo.sikuli");
        assertEquals(err, 0, exitCode);
        assertOut("hello from disk");
        assertTrue(err, err.contains("[FileSystemAgent] Cannot read bundle archive missing.zip"));
        assertFalse(err, err.contains("[FileSystemAgent] Loaded"));
    }

    @Test
    public void jythonReadsFilesAndModulesFromBundle() throws Exception {
        // The script covers whole reads, fileno, line iteration, importing a bundled module, an
        // IOError for a missing bundled file, and a write that must land on real disk.
        File root = bundle(
                "demo.sikuli/demo.py", "data = getBundlePath() + '/data.txt'\n"
                        + "f = open(data)\nprint 'whole:', f.read().split()\nprint 'fd:', int(f.fileno())\nf.close()\n"
                        + "for line in open(data):\n    print 'line:', line.rstrip()\n"
                        + "import helper\nprint helper.value()\n"
                        + "try:\n    open(getBundlePath() + '/missing.txt')\nexcept IOError:\n    print 'missing: IOError'\n"
                        + "w = open('written.txt', 'w')\nw.write('on disk')\nw.close()\n",
                "demo.sikuli/data.txt", "first\nsecond\n",
                "demo.sikuli/helper.py", "def value():\n    return 'helper from bundle'\n");
        // Jython's import looks for the module on disk; the placeholder's content is not used.
        File placeholder = new File(temp.newFolder("demo.sikuli"), "helper.py");
        // The placeholder returns a different string, so the assertion on 'helper from bundle'
        // tells which copy actually ran.
        Files.write(placeholder.toPath(), "def value():\n    return 'placeholder'\n".getBytes(StandardCharsets.UTF_8));
        runSikuliX("bundle.zip", "demo.sikuli");
        assertEquals(err, 0, exitCode);
        assertOut("whole: ['first', 'second']");
        // A file object backed by bundle content is expected to report file number -1.
        assertOut("fd: -1");
        assertOut("line: first\nline: second\n");
        assertOut("helper from bundle");
        assertOut("missing: IOError");
        // written.txt was opened by a relative name, so the write lands in the working directory,
        // which is the root.
        assertEquals("on disk", new String(Files.readAllBytes(new File(root, "written.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void osFunctionsSeeBundleFolders() throws Exception {
        // The script lists the bundle folder, a disk-only folder and a bundle subfolder. It then
        // changes into that subfolder and opens a file by relative name, and finally expects
        // OSError when changing into a folder that exists nowhere.
        File root = bundle(
                "demo.sikuli/demo.py", "import os\nprint sorted(os.listdir(getBundlePath()))\n"
                        + "print os.listdir('real')\nprint os.listdir(str(getBundlePath() + '/sub'))\n"
                        + "os.chdir(getBundlePath() + '/sub')\nprint 'cwd:', os.getcwd()\nprint open('inner.txt').read()\n"
                        + "try:\n    os.chdir('nowhere')\nexcept OSError:\n    print 'nowhere: OSError'\n",
                "demo.sikuli/sub/inner.txt", "inner content");
        // real exists only on disk, and its listing is expected as plain strings, unlike the u''
        // names of the bundle listing.
        new File(temp.newFolder("real"), "ondisk.txt").createNewFile();
        runSikuliX("bundle.zip", "demo.sikuli");
        assertEquals(err, 0, exitCode);
        assertOut("[u'demo.py', u'sub']");
        assertOut("['ondisk.txt']");
        assertOut("['inner.txt']");
        // The expected working directory is the absolute path under the root, the same value the
        // agent traces for getcwd.
        String sub = new File(root, "demo.sikuli/sub").getPath();
        assertOut("cwd: " + sub);
        assertOut("inner content");
        assertOut("nowhere: OSError");
        assertTrue(err, err.contains("[FileSystemAgent] PosixModule.getcwd returned: " + sub));
    }

    /**
     * Encodes a blank RGB image; only its width and height matter, and they are checked through
     * Image.create(...).getSize().
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void imagesLoadFromBundle() throws Exception {
        bundle("demo.sikuli/demo.py", "for name in ['logo.png', 'big.png', 'missing.png']:\n"
                        + "    size = Image.create(name).getSize()\n    print name, size\n",
                "demo.sikuli/logo.png", png(20, 10),
                "demo.sikuli/big.png", png(33, 44));
        runSikuliX("bundle.zip", "demo.sikuli");
        assertEquals(err, 0, exitCode);
        assertOut("logo.png java.awt.Dimension[width=20,height=10]");
        assertOut("big.png java.awt.Dimension[width=33,height=44]");
        // A missing image logs an error and yields a 0x0 size, while the run still exits with 0.
        assertOut("[error] ImagePath: find: not there: missing.png");
        assertOut("missing.png java.awt.Dimension[width=0,height=0]");
    }
}
