/*
 * Packages the files named in a ship list by running PackageHFSFilesTask inside an Ant project
 * built in code. main reads flag/value pairs, decides which flags are required from
 * -usecontainerroot, and passes normalised strings to packageHFSFiles. packageHFSFiles checks the
 * input paths, configures and runs the task, then checks what it produced. Handled failures end
 * the JVM through System.exit with a distinct code: 1 for usage, 2 for an Ant BuildException, 11
 * to 13 for missing inputs and 21 for a missing package manifest.
 */
package com.ibm.torrotix.zos.deploytoolkit;

import com.ibm.team.enterprise.packaging.hfs.PackageHFSFilesTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Taskdef;

/**
 * Process HFS Files
 */
public class HFSFileProcessor {
    /**
     * main() method
     * 
     * @param args argument list from the command line
     */
    public static void main(String[] args) {
        try {
            // gathering arguments passed into a Map, which
            // enables retrieval by name
            Map<String, String> argsMap = new HashMap<String, String>();
            // Each argument is paired with the one after it and only the key is lower-cased, so
            // "-PkgDir /a -s list" yields {-pkgdir=/a, /a=-s, -s=list}; the extra pairs do no harm
            // because only the five flag keys are read.
            for (int i = 0; i < args.length - 1; i++) {
                argsMap.put(args[i].toLowerCase(), args[i + 1]);
            }
            
            String pkgdir = argsMap.get("-pkgdir");
            String pkgfile = argsMap.get("-pkgfile");
            String shiplist = argsMap.get("-s");
            String root = argsMap.get("-root");
            String usecontainerroot = argsMap.get("-usecontainerroot");
            
            if (null == pkgdir || null == pkgfile || null == shiplist) {
                printUsage();
                System.exit(1);
            }

            // Only the text "true", in any case, selects container-root mode; any other value or
            // no flag at all makes -root required.
            if ("true".equalsIgnoreCase(usecontainerroot)) {
                if (root != null) {
                    System.out.println("Using container root in the shiplist.");
                    System.out.println("Root (" + root + ") is ignored.");
                }
                else {
                    // A null root becomes empty so that a string, not null, is later stored in the
                    // buildRoot property.
                    root = "";
                }
            }
            else {
                if (root == null) {
                    printUsage();
                    System.exit(1);
                }
                // Replacing any non-"true" value, including null, with an empty string keeps the
                // later checks false, so root is validated and the task is told not to use the
                // container root.
                usecontainerroot = "";
            }
            
            new HFSFileProcessor().packageHFSFiles(pkgdir, pkgfile, shiplist, root, usecontainerroot);
            
        } catch (BuildException be) {
            System.out.println(be.getMessage());
            System.exit(2);
        }
        catch (Exception e) {
            printUsage();
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    
    /**
     * This method calls ant task PackageHFSFiles to create a package using the ship list.
     * 
     * @param pkgdir
     * @param pkgfile
     * @param shiplist
     * @param root
     * @param usecontainerroot
     */
    private void packageHFSFiles(String pkgdir, String pkgfile,
            String shiplist, String root, String usecontainerroot) {
        // checking directories or files exist or not, if not, exit with return code
        if (!new File(pkgdir).exists()) {
            System.out.println("Package directory (" + pkgdir + ") does not exist");
            System.exit(11);
        }
        
        if (!new File(shiplist).exists()) {
            System.out.println("Shiplist file (" + shiplist + ") does not exist");
            System.exit(12);
        }

        // The root directory must exist only outside container-root mode.
        if (!"true".equalsIgnoreCase(usecontainerroot)) {
            if (! new File(root).exists()) {
                System.out.println("Root directory to collect file (" + root + ") does not exist");
                System.exit(13);
            }
        }
        if (!new File(pkgdir, pkgfile).exists()) {
        }
        
        // Create the Ant Project
        Project ant = new Project();
        // init loads Ant's built-in task definitions, without which createTask("taskdef") would
        // not find the taskdef task.
        ant.init();

        // define the PackageHFSFiles task 
        Taskdef taskdef = (Taskdef) ant.createTask("taskdef");
        // Registering the name first lets createTask return an instance of the named class; the
        // cast depends on that class being PackageHFSFilesTask.
        taskdef.setName("packageHFSFiles");
        taskdef.setClassname("com.ibm.team.enterprise.packaging.hfs.PackageHFSFilesTask");
        taskdef.execute();
        PackageHFSFilesTask packageHFSFiles = (PackageHFSFilesTask) ant.createTask("packageHFSFiles");
        
        // set parameter to the PackageHFSFiles Task
        packageHFSFiles.setPreview(false);
        // The build root is given as a project property, not through a task setter, so the task
        // reads it from its project.
        ant.setProperty("team.enterprise.packaging.hfs.buildRoot.dir", root);
        packageHFSFiles.setPackageDir(new File(pkgdir));
        packageHFSFiles.setManifest(new File(shiplist));
        packageHFSFiles.setOutputFile(pkgfile);
        packageHFSFiles.setUseContainerRootDir("true".equalsIgnoreCase(usecontainerroot));
        
        // execute the PackageHFSFiles Task
        packageHFSFiles.execute();
        
        // A missing package file is only a warning, while a missing packageManifest.xml in the
        // package directory is fatal with code 21.
        if (!new File(pkgdir, pkgfile).exists()) {
            System.out.println("Warning: a package is not created. Either there is nothing to package or there is a problem during packaging.");
        }
            
        // package manifest file is created
        if (!new File(pkgdir, "packageManifest.xml").exists()) {
            System.out.println("Package manifest file not created.");
            System.exit(21);
        }
    }
    

    /**
     * Method to print out the usage information
     */
    private static void printUsage() {
        System.err.println(
            "java -cp slpp.jar com.ibm.torrotix.zos.deploytoolkit.HFSFileProcessor " +
            "-pkgdir <package dir> " +
            "-pkgfile <package file> " +
            "-s <shiplist> " +
            "-root <root dir to collect files> " +
            "-usecontainerroot <true|false>");
    }
}
