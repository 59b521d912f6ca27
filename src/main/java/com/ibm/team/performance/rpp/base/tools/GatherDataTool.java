/*
 * Copies collected data from every machine in the configured workbench, agent and server groups
 * into one shared run directory, with one subfolder per machine unless the application is
 * APPLICATION_JAZZMON. It first clears or creates networkDirLocal, then builds each machine's
 * source path from the inherited outputDir or outputSubDir, turning it into a network path for
 * remote machines. Machines on the same platform as the local one are copied at once with rsync or
 * xcopy. Commands for the other platform are saved to an altPlatformCopy script to run there, and
 * configuration and machine definitions are saved beside the data.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.BaseConfiguration;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * GatherDataTool is a program which will pull files from a set of servers
 * and agent group and move them to output directory.  If some of the machines
 * in the servers or agent list are of a different type (Windows vs. Linux)
 * it will produce a script which will run on the other type then later pull
 * data back over.
 *
 */
public class GatherDataTool extends BasicTool {
    /**
     * @param args    Unused commandline arguments
     * @throws Exception
     */
    @Override
    public void doOperation(String[] args) throws Exception {
        // determineSharedDirectories() runs before any of the inherited directory fields, such as
        // networkDirLocal, runDir and outputDir, are read below.
        determineSharedDirectories();
        String serverMonFlag = Configuration.getString("SERVER_MONITOR_FLAG");
        
        File networkDir = new File(networkDirLocal);
        if (networkDir.exists()) {
            if (su.askYesNoQuestion("Output directory exists already (" + networkDir + ")\n" +
                                    "Do you want to delete existing directory ?")) {
                // An existing directory is moved to a millisecond-suffixed name and then deleted.
                // A failed rename or delete stops the tool, and declining the prompt also stops it
                // rather than writing into the old data.
                File tempDir = new File(networkDirLocal + "_" + System.currentTimeMillis());                  
                if (!networkDir.renameTo(tempDir)) {
                    throw new Exception("Unable to move aside " + networkDir + " to do deletion\n" +
                            "   Please delete directory manually then try again") ;
                }
                if (!FileSystemUtils.deleteDir(tempDir)) {
                    throw new Exception("Unable to delete temporary directory " + tempDir);
                }
            } else {
                throw new Exception("Unable to write to existing directory " + networkDir);
            }                
        }
        if (!networkDir.exists()) {
            if (!networkDir.mkdirs()) {
                throw new Exception("Can't create " + networkDir);
            }
        }
          
        // Only groups with a non-empty configured name are gathered; if there are none, the local
        // host is registered as the workbench group so that at least this machine is copied.
        String [] potentialSources = {"RUN_WORKBENCH","RUN_AGENT_GROUP","RUN_SERVER"};
        ArrayList<String> sources = new ArrayList<String>();
        for (String s : potentialSources) {
            String source = Configuration.getString(s);
            if (!source.equals("")) {
                sources.add(s);
            }
        }
        if (sources.size() == 0) {
            Configuration.setString("RUN_WORKBENCH", Machine.localHostName());
            sources.add("RUN_WORKBENCH");
        }
        StringBuffer altPlatformCmds = new StringBuffer();
        String workingDir = BaseConfiguration.TempDirectory(Machine.localHostName());
        File workingDirFile = new File(workingDir);
        Machine localMachine = Machine.localMachine();
        Boolean warningGiven = false;
        for (int i = 0; i < sources.size(); i++) {
            String source = sources.get(i);
            String groupName = Configuration.getString(source);
            String machines[] = MachineGroup.getMachines(groupName);
            log("Copying data for " + source + " (" + groupName + ")");
            for (int j = 0; j < machines.length; j++) {
                Machine machine = Machine.lookupMachine(machines[j]);
                // fileSepReplace and altFileSep are regex forms for replaceAll: on Linux each
                // backslash becomes "/", and on Windows each "/" becomes a single backslash, so
                // "C:/tmp/out" becomes "C:\tmp\out".
                String fileSep = (machine.IsLinux()) ? "/" : "\\";
                String fileSepReplace = (machine.IsLinux()) ? "/" : "\\\\";
                String altFileSep = (machine.IsLinux()) ? "\\\\" : "/";
                String ipAddr = machine.getIpAddress();
                String sourceDir = (outputSubDir == null) ? outputDir :
                    BaseConfiguration.TempDirectory(machines[j]) + fileSep + outputSubDir;
                // Without outputSubDir every machine uses the same absolute outputDir; the warning
                // is logged once, at the first machine of the second or a later group.
                if (outputSubDir == null && i != 0 && j == 0 && !warningGiven) {
                    log("WARNING: PATH_OUTPUT_DIR was not subdirectory of local temp directory " + workingDir +
                                   "\n" +
                            "    May cause problems if gathering data over multiple machines" );
                    warningGiven = true;
                }
                sourceDir = sourceDir.replaceAll(altFileSep, fileSepReplace); // Fix up path to choose OS-dependent slash configuration
          
                if (!machine.equals(localMachine)) {    
                    // A remote Linux source is reached under /net/<ip>; a remote Windows source
                    // becomes a UNC path whose drive colon turns into the administrative share, so
                    // "C:\tmp\out" becomes "\\<ip>\C$\tmp\out".
                    sourceDir = ((machine.IsLinux()) ? "/net/" + ipAddr : fileSep+fileSep+ipAddr+fileSep) + sourceDir;

                    if (sourceDir.contains(":\\")) {
                        sourceDir = sourceDir.replace(":\\", "$\\");
                    }
                }
                // The destination is the platform-specific shared directory plus runDir, written
                // in the target machine's separator style because the copy command may run on that
                // platform.
                String baseDir = ((machine.IsLinux()) ? networkDirLinux + fileSep : networkDirWindows + fileSep) + runDir;
                baseDir = baseDir.replaceAll(altFileSep,fileSepReplace); // Fix up path sep again in case it's not local dir
                
                //determine if server monitor is running
                File ServerMonMarker = new File(su.fn(sourceDir, serverMonFlag));
                File ServerMonMarkerFALSE = new File(su.fn(sourceDir, "false"));
                boolean isServerMonitorRun = ServerMonMarker.exists()||ServerMonMarkerFALSE.exists();
                
          
                String destDir = baseDir;
                if (!Configuration.ApplicationName.equals("APPLICATION_JAZZMON")) {
                    destDir += fileSep + machine.getName();
                }
                String [] command;
                if (machine.IsLinux()) {
                    // The trailing slash makes rsync copy the contents of sourceDir, keeping
                    // links, permissions, times and devices; xcopy /s /Y copies subdirectories and
                    // overwrites without prompting.
                    command = new String[] {"rsync","-rlptvD",sourceDir+"/",destDir};
                 } else {
                    command = new String[] {"xcopy",sourceDir + "\\*",destDir,"/Y","/s"};
                }
                // destDirPath is the same per-machine folder as destDir, reached through the local
                // networkDirLocal path, and it is created here so the copy has a target.
                String destDirPath = networkDirLocal;
                if (!Configuration.ApplicationName.equals("APPLICATION_JAZZMON")) {
                    destDirPath = su.fn(destDirPath, machine.getName());
                }

                File destDirFile = new File(destDirPath);
                if (!destDirFile.exists()) {
                    destDirFile.mkdirs();
                }
          
                // Copying runs now only when this host and the target share a platform. Otherwise
                // the command line is queued, ending with CRLF when the local host is Linux, since
                // the script is then a .bat file, and with LF otherwise.
                if (Configuration.IsLinux() == machine.IsLinux()) {
                    log("Copying data from " + sourceDir + " to " + destDir);
                    log(execCommand(workingDirFile, command).toString());
                } else {
                    altPlatformCmds.append(su.join(" ", command) + (Configuration.IsLinux() ? "\r\n" : "\n"));
                }  
            } 
        }
        String copyFileName = networkDir.getPath() + File.separator + "altPlatformCopy." + (Configuration.IsLinux() ? "bat" : "sh");
        // The script is written even when no commands were queued, and only the .sh form gets a
        // shell header.
        FileSystemUtils.writeFile(copyFileName, (Configuration.IsLinux() ? "" : "#!/bin/sh\n") + altPlatformCmds.toString());
        if (Configuration.IsLinux()) {
            try {
                // A failing chmod is only logged, so gathering still completes.
                execCommand(networkDir, new String[] {"chmod","-R","a+rw",networkDir.getAbsolutePath()});
            } catch (Exception e) {
                log(LogLevel.ALWAYS, "Problem making " + networkDir.getAbsolutePath() + " writeable may cause problems later writing other files to same folder");
            }           
        }
      
        System.err.println("\nInstructions to run on alternate platform to gather remaining data\n" + altPlatformCmds.toString());
      
        BaseConfiguration.writeConfiguration(su.fn(networkDirLocal, "configuration.xml"));
        MachineGroup.writeMachineFile(su.fn(networkDirLocal,"machineLab.xml"));       
    }
}
