/*
 * Chooses which ASM method visitor wraps the writer's visitor for each method of a class being
 * rewritten, keyed first on the class's internal name and then on the method's name and
 * descriptor. Classes are tested in an if/else-if chain, so only one class branch runs, and inside
 * it the first matching method check returns a specialised visitor. Some branches end with a
 * catch-all SikuliXFileCheckMethodVisitor; the others fall out of the chain to a final step, where
 * any org/sikuli/ class gets SikuliXImageReadVisitor. Methods of non-Sikuli classes that match
 * nothing pass on unchanged.
 */
package com.telvetec.filesystem;

import brivatro.shaded.asm.ClassVisitor;
import brivatro.shaded.asm.MethodVisitor;
import brivatro.shaded.asm.Opcodes;
import brivatro.shaded.asm.Type;

/**
 * Built once per transformed class, so className and runtimeRoot hold for every method it visits.
 */
class FileIOClassVisitor extends ClassVisitor {

    /**
     * Internal name with slashes, such as org/sikuli/basics/Debug, compared exactly against the
     * literals below.
     */
    private final String className;
    /**
     * Root path handed to the method visitors built below.
     */
    private final String runtimeRoot;
    private final VirtualFileSystem vfs;

    public FileIOClassVisitor(ClassVisitor cv,
                              String className,
                              String runtimeRoot,
                              VirtualFileSystem vfs) {
        super(Opcodes.ASM9, cv);
        this.className = className;
        this.runtimeRoot = runtimeRoot;
        this.vfs = vfs;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String descriptor,
                                     String signature, String[] exceptions) {
        // Asking the next visitor first keeps the method in the output; each visitor returned
        // below wraps mv, so its inserted code flows through mv into the writer.
        MethodVisitor mv = cv.visitMethod(access, name, descriptor, signature, exceptions);
        // A null from downstream means the method is dropped, so there is nothing to wrap.
        if (mv == null) return null;

        // Runs before the class chain, so every Debug method first gets the println interceptor,
        // and a visitor returned from the Debug branch below wraps that interceptor rather than
        // the raw writer visitor.
        if ("org/sikuli/basics/Debug".equals(className)) {
            mv = new SikuliXDebugPrintlnInterceptor(mv, runtimeRoot);
        }

        if ("org/python/core/io/FileIO".equals(className)) {
            // Matching both name and full descriptor picks a single overload; a FileIO method with
            // another descriptor falls through to the bottom and, not being under org/sikuli/, is
            // returned as plain mv.
            if ("fromRandomAccessFile".equals(name) &&
                    "(Ljava/io/File;)V".equals(descriptor)) {
                return new JythonFileIOFromRandomAccessFileVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("getFD".equals(name) &&
                    "()Ljava/io/FileDescriptor;".equals(descriptor)) {
                // Unlike every other visitor chosen here, getFD's visitor is given no runtimeRoot.
                return new JythonFileIOGetFDVisitor(mv, access, name, descriptor);
            }
        } else if ("org/python/modules/posix/PosixModule".equals(className)) {
            if ("chdir".equals(name) &&
                    "(Lorg/python/core/PyObject;)V".equals(descriptor)) {
                return new JythonPosixChdirVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            // listdir and getcwd are matched by argument count alone, so any overload with one
            // argument, or with none, is rewritten; for example, the descriptor
            // (Lorg/python/core/PyObject;)Lorg/python/core/PyObject; yields one argument type and
            // matches.
            if ("listdir".equals(name) &&
                    Type.getArgumentTypes(descriptor).length == 1) {
                return new JythonPosixListdirVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("getcwd".equals(name) &&
                    Type.getArgumentTypes(descriptor).length == 0) {
                return new JythonPosixGetcwdVisitor(mv, access, name, descriptor, runtimeRoot);
            }
        } else if ("org/python/core/imp".equals(className)) {
            if ("makeStream".equals(name) &&
                    "(Ljava/io/File;)Ljava/io/InputStream;".equals(descriptor)) {
                return new JythonImpMakeStreamVisitor(mv, access, name, descriptor, runtimeRoot);
            }
        } else if ("org/sikuli/basics/Debug".equals(className)) {
            // The three log overloads are told apart by descriptor: the one returning String gets
            // the core-log visitor, and the other two share SikuliXDebugLogVisitor with logx and
            // error, each labelled by method name.
            if ("log".equals(name) && "(ILjava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                // Printed during rewriting, once per matched method, not each time the method
                // runs.
                System.err.println("[FileSystemAgent] Matched Debug.log(int,String,Object[])");
                return new SikuliXDebugLogVisitor(mv, access, name, descriptor, runtimeRoot, "log");
            }
            if ("log".equals(name) && "(Ljava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Debug.log(String,Object[])");
                return new SikuliXDebugLogVisitor(mv, access, name, descriptor, runtimeRoot, "log");
            }
            if ("log".equals(name) && "(ILjava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Debug.log(int,String,String,Object[])");
                return new SikuliXDebugCoreLogVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("logx".equals(name) && "(ILjava/lang/String;[Ljava/lang/Object;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Debug.logx(int,String,Object[])");
                return new SikuliXDebugLogVisitor(mv, access, name, descriptor, runtimeRoot, "logx");
            }
            if ("error".equals(name) && "(Ljava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Debug.error(String,Object[])");
                return new SikuliXDebugLogVisitor(mv, access, name, descriptor, runtimeRoot, "error");
            }
        } else if ("org/sikuli/basics/FileManager".equals(className) ||
                   "org/sikuli/basics/Commons".equals(className) ||
                   "org/sikuli/script/support/Commons".equals(className)) {
            // Apply file checks to every method of these classes
            return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
        } else if ("org/sikuli/script/support/Runner".equals(className)) {
            // Runner methods are checked in order and each match returns at once; a method
            // matching none reaches the catch-all at the end of this branch, so no Runner method
            // reaches the image-read step.
            if ("log".equals(name) && "(ILjava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Runner.log(int,String,Object[])");
                return new SikuliXRunnerLogVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("getScriptFile".equals(name) && "(Ljava/io/File;)Ljava/io/File;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Runner.getScriptFile");
                return new SikuliXRunnerGetScriptFileVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            // run and runScript share this descriptor, so the name alone decides between
            // SikuliXRunnerRunVisitor and SikuliXRunnerMethodVisitor.
            if ("run".equals(name) && "(Ljava/lang/String;[Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)I".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Runner.run");
                return new SikuliXRunnerRunVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("runScript".equals(name) && "(Ljava/lang/String;[Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)I".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Runner.runScript for bundle mapping");
                return new SikuliXRunnerMethodVisitor(mv, access, name, descriptor, runtimeRoot, className);
            }
            if ("runScripts".equals(name) && "([Ljava/lang/String;[Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)I".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched Runner.runScripts for bundle mapping");
                return new SikuliXRunScriptsMethodVisitor(mv, access, name, descriptor, runtimeRoot, className);
            }
            // General file check for all other Runner methods
            return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
        } else if ("org/sikuli/script/runnerSupport/JythonSupport".equals(className)) {
            // Like Runner, JythonSupport ends in a catch-all: its two exec methods get dedicated
            // visitors, and every other method gets the file-check visitor.
            if ("interpreterExecCode".equals(name) && "(Ljava/io/File;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched JythonSupport.interpreterExecCode");
                return new JythonSupportExecCodeVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("interpreterExecFile".equals(name) && "(Ljava/lang/String;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched JythonSupport.interpreterExecFile");
                return new JythonSupportExecFileVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            // General file check for all other JythonSupport methods
            return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
        } else if ("org/sikuli/script/Sikulix".equals(className)) {
            // Only main is matched, with no match message; other Sikulix methods fall through to
            // the image-read step.
            if ("main".equals(name) && "([Ljava/lang/String;)V".equals(descriptor)) {
                return new SikuliXMainMethodVisitor(mv, access, name, descriptor, runtimeRoot);
            }
        } else if ("org/sikuli/script/support/RunTime".equals(className)) {
            // RunTime has no catch-all, so any RunTime method not listed in this branch falls
            // through to SikuliXImageReadVisitor.
            if ("start".equals(name) && "(Lorg/sikuli/script/support/RunTime$Type;[Ljava/lang/String;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.start");
                return new RunTimeStartVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("afterStart".equals(name) && "(Lorg/sikuli/script/support/RunTime$Type;[Ljava/lang/String;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.afterStart");
                return new RunTimeAfterStartVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("evalArgsStart".equals(name) && "([Ljava/lang/String;)Ljava/util/List;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.evalArgsStart");
                return new RunTimeEvalArgsStartVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("evalArgs".equals(name) && "([Ljava/lang/String;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.evalArgs");
                return new RunTimeEvalArgsVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("getRunScripts".equals(name) && "()[Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.getRunScripts");
                return new RunTimeGetRunScriptsVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("resolveRelativeFile".equals(name) && "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.resolveRelativeFile");
                return new RunTimeResolveRelativeFileVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("resolveRelativeFiles".equals(name) && "([Ljava/lang/String;)[Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.resolveRelativeFiles");
                return new RunTimeResolveRelativeFilesVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            // The two runcmd overloads differ only in taking String[] or String, so the descriptor
            // picks RunTimeRuncmdVisitor or RunTimeRuncmdStringVisitor.
            if ("runcmd".equals(name) && "([Ljava/lang/String;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.runcmd(String[])");
                return new RunTimeRuncmdVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("runcmd".equals(name) && "(Ljava/lang/String;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.runcmd(String)");
                return new RunTimeRuncmdStringVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("startLog".equals(name) && "(ILjava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.startLog");
                return new RunTimeStartLogVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("terminate".equals(name) && "(ILjava/lang/String;[Ljava/lang/Object;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched RunTime.terminate");
                return new RunTimeTerminateVisitor(mv, access, name, descriptor, runtimeRoot);
            }
        } else if ("org/sikuli/script/support/SikulixAPI".equals(className)) {
            // Only SikulixAPI.main is rewritten specially; its other methods get the image-read
            // visitor below.
            if ("main".equals(name) && "([Ljava/lang/String;)V".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched SikulixAPI.main");
                return new SikulixApiMainVisitor(mv, access, name, descriptor, runtimeRoot);
            }
        } else if ("org/sikuli/script/runners/ProcessRunner".equals(className)) {
            // runCommand and run with a String[] descriptor share one visitor, which receives the
            // method name so it can tell them apart; run(List) is checked next by its own
            // descriptor.
            if ("runCommand".equals(name) || "run".equals(name)) {
                if ("([Ljava/lang/String;)Ljava/lang/String;".equals(descriptor)) {
                    System.err.println("[FileSystemAgent] Matched ProcessRunner." + name + "(String[])");
                    return new ProcessRunnerStringArrayVisitor(mv, access, name, descriptor, runtimeRoot, name);
                }
            }
            if ("run".equals(name) && "(Ljava/util/List;)Ljava/lang/String;".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched ProcessRunner.run(List)");
                return new ProcessRunnerListVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            if ("runBlocking".equals(name) && "(Ljava/util/List;)I".equals(descriptor)) {
                System.err.println("[FileSystemAgent] Matched ProcessRunner.runBlocking(List)");
                return new ProcessRunnerRunBlockingVisitor(mv, access, name, descriptor, runtimeRoot);
            }
            // Every other ProcessRunner method, including run or runCommand with other
            // descriptors, gets the file-check visitor.
            return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
        } else {
            // Testing AbstractScriptRunner before the runners/ prefix check further down lets
            // runScript and adjustBundlePath get dedicated visitors instead of that prefix's
            // catch-all.
            if ("org/sikuli/script/runners/AbstractScriptRunner".equals(className)) {
                if ("runScript".equals(name) && "(Ljava/lang/String;[Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)I".equals(descriptor)) {
                    // The descriptor check guarantees that the three arguments
                    // AbstractScriptRunnerRunScriptVisitor loads are a String, a String[] and an
                    // Options object.
                    return new AbstractScriptRunnerRunScriptVisitor(mv, access, name, descriptor, runtimeRoot);
                }
                if ("adjustBundlePath".equals(name) && "(Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)V".equals(descriptor)) {
                    return new AbstractScriptRunnerAdjustBundleVisitor(mv, access, name, descriptor, runtimeRoot, className);
                }
                return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
            }
            // AbstractLocalFileScriptRunner gets the same adjustBundlePath visitor, given its own
            // className, and otherwise gets the file-check visitor.
            if ("org/sikuli/script/runners/AbstractLocalFileScriptRunner".equals(className)) {
                if ("adjustBundlePath".equals(name) && "(Ljava/lang/String;Lorg/sikuli/script/support/IScriptRunner$Options;)V".equals(descriptor)) {
                    return new AbstractScriptRunnerAdjustBundleVisitor(mv, access, name, descriptor, runtimeRoot, className);
                }
                return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
            }

            // ANY Sikuli-related class that might load files or images
            if ("org/sikuli/script/ImagePath".equals(className) ||
                    className.startsWith("org/sikuli/script/runners/") ||
                    className.startsWith("org/sikuli/script/runnerSupport/")) {
                // Any other class under runners/ or runnerSupport/, and ImagePath itself, returns
                // here, so none of them also get SikuliXImageReadVisitor.
                return new SikuliXFileCheckMethodVisitor(mv, runtimeRoot, className, name);
            }
        }

        // ANY Sikuli-related class (both core and runners) that might read images in its methods/init
        if (className.startsWith("org/sikuli/")) {
            mv = new SikuliXImageReadVisitor(mv, runtimeRoot);
        }

        // mv may still be the unwrapped downstream visitor, as it is for unmatched Jython methods,
        // which are then copied unchanged.
        return mv;
    }
}
