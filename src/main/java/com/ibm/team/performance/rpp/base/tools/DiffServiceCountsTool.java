/*
 * Produces, for each server data subdirectory, a text file of counter differences between two
 * numbered snapshots, CounterContentServer<start>.html and CounterContentServer<end>.html.
 * doOperation takes the data directory, the two snapshot numbers and the output location from
 * arguments or, if none are given, from configuration. It clears a non-empty output location after
 * asking, then walks the subdirectories. Each qualifying subdirectory goes to diffFiles, which
 * runs the async-task and web-service metric deltas in that order and writes their combined text
 * to one file.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tools.parsers.AsyncTaskMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.IMetricData;
import com.ibm.team.performance.rpp.base.tools.parsers.WebServiceMetricData;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.io.File;

/**
 * DiffServiceCountsTool computes the difference between two server counter
 * snapshots for each server data subdirectory and writes the results to an
 * output directory.
 */
public class DiffServiceCountsTool extends BasicTool {
    @Override
    public void doOperation(String[] args) throws Exception {
        // When false, as set here, one output file is written per server subdirectory under
        // result; when true, the data directory itself holds the two snapshots and a single file
        // is written to result or to delta.txt.
        Boolean singleFile = false;
        String directory = null;
        String start = null;
        String end = null;
        String result = null;
        determineSharedDirectories();
        String runID = FileSystemUtils.fileSeps(Configuration.getString("RUN_ID"));
        String netDir = (Configuration.IsLinux()) ? networkDirLinux : networkDirWindows;
        Boolean analyzeInPlace = Configuration.getBoolean("ANALYSIS_IN_PLACE");
        String origOutputDir = Configuration.getPath("PATH_OUTPUT_DIR");
        // Positional arguments are the data directory, the start number, the end number and an
        // optional output path; with no arguments all of them come from configuration.
        if (args != null && args.length > 0) {
            directory = args[0];
            start = args[1];
            end = args[2];
            result = (args.length > 3) ? args[3] : null;
        } else {
            // With ANALYSIS_IN_PLACE the snapshots are read from PATH_OUTPUT_DIR; otherwise they
            // are read from the run's folder under the platform's shared network directory.
            String dirName = (analyzeInPlace) ? origOutputDir : su.fn(netDir, runID);
            directory = FileSystemUtils.fileSeps(dirName);
            String range = Configuration.getString("ANALYSIS_DATA_RANGE");
            String [] values = range.split(",");
            // The range must split into exactly two parts, so "3,7" gives start 3 and end 7, while
            // "3" or "3,7,9" is rejected.
            if (values == null || values.length != 2) {
                throw new Exception("ANALYSIS_DATA_RANGE not valid, expects start,end numbers: " + range);
            }
            start = values[0];
            end = values[1];
            String outputDir = Configuration.getString("ANALYSIS_OUTPUT_DIR");
            if (outputDir == null || outputDir.length() == 0) {
                result = su.fn(directory, "BaselineOutput");
            } else {
                result = FileSystemUtils.fileSeps(outputDir);
            }
        }
        File resultFile = new File(result);
        log(LogLevel.ALWAYS, "Writing baseline file to " + resultFile);
        if (!singleFile) {
            if (resultFile.exists()) {
                String [] existingOutput = resultFile.list();
                // A regular file or a directory with entries triggers the prompt; an existing
                // empty directory is reused as it is.
                if (resultFile.isFile() || (existingOutput != null && existingOutput.length > 0)) {
                    if (su.askYesNoQuestion("Output directory exists already (" + result + ")\n" +
                                            "Do you want to delete existing directory ?")) {
                        // The target is first renamed to a name suffixed with the current
                        // milliseconds and then deleted, which frees the original path for the
                        // mkdirs call below.
                        File tempDir = new File(result + "_" + System.currentTimeMillis());                  
                        resultFile.renameTo(tempDir);
                        FileSystemUtils.deleteDir(tempDir);
                    } else {
                        throw new Exception("Directory already exists, please remove or select another output directory");
                    } 
                }
            }
      
            resultFile.mkdirs();
            File dataDir = new File(directory);
            String [] children = dataDir.list();
            for (int i = 0; i < children.length; i++) {
                String child = su.fn(directory, children[i]);
                File childDir = new File(child);
                if (childDir.isDirectory()) {
                    File startFile = new File(su.fn(child, "CounterContentServer" + start + ".html"));
                    File endFile = new File(su.fn(child, "CounterContentServer" + end + ".html"));
                    File serverInfoFile = new File(su.fn(child, "ServerInfo.xml"));
                    if (!startFile.exists() || !endFile.exists()) {
                        if (serverInfoFile.exists()) { // Only say something if this seems like server data
                            log(LogLevel.ALWAYS, "Subdirectory has no counter files: " + child);
                        }
                    } else {
                        // Elapsed time is the difference between the two files' modification times
                        // in milliseconds, so it depends on when each snapshot file was last
                        // written.
                        long startTime = startFile.lastModified();
                        long endTime = endFile.lastModified();
                        long timeDiff = (endTime-startTime);
                        // Round the elapsed time to the nearest hour
                        Double timeDiffHours = (timeDiff/3600000.0) + .5;
                        // Adding 0.5 before intValue truncates gives rounding: 5,400,000 ms is 1.5
                        // h, plus 0.5 is 2.0, giving 2; 5,000,000 ms is about 1.39 h, plus 0.5 is
                        // about 1.89, giving 1.
                        Integer timeHours = timeDiffHours.intValue();
                        String dirName = children[i];
                        String [] nameParts = dirName.split("\\.");
                        
                        // Only names with at least two dot-separated parts and a ServerInfo.xml
                        // are diffed; a folder named srv.a whose snapshots span 2 hours yields
                        // srv.a__1users_2hrs.txt in the result directory.
                        if (nameParts != null && nameParts.length >= 2 && serverInfoFile.exists()) {
                            String outputFilename = su.fn(result, dirName + "__1users_" + timeHours + "hrs.txt");
                            diffFiles(startFile.getPath(), endFile.getPath(), outputFilename);
                        } else {
                            log(LogLevel.ALWAYS, "Skipping folder that doesn't match expected name or contents pattern " + child);
                        }
                    }
                }
            }
        } else {
            // In the single-file case an explicit result path gets its parent directory created,
            // and a missing result path falls back to delta.txt in the data directory.
            if (result != null) {
                String parentPath = resultFile.getParent();
                File parentDir = new File(parentPath);
                if (!parentDir.isDirectory())
                    parentDir.mkdirs();
            } else {
                result = su.fn(directory, "delta.txt");
            }
    
            String startFile = su.fn(directory, "CounterContentServer" + start + ".html");
            String endFile = su.fn(directory, "CounterContentServer" + end + ".html");
            diffFiles(startFile, endFile, result);
        }
    }

    /**
     * Both metric parsers read the same start and end snapshot pair with the DIFF operation, and
     * the async-task section comes before the web-service section in the written file.
     */
    private void diffFiles(String startFile, String endFile, String result) throws Exception {
        String [] diffArgs = {startFile, endFile};
        StringBuffer fileBuffer = new StringBuffer();
        AsyncTaskMetricData asyncMetrics = new AsyncTaskMetricData();
        fileBuffer.append(asyncMetrics.deltaFiles(diffArgs, IMetricData.DeltaOperation.DIFF, 0, false));
        WebServiceMetricData serviceMetrics = new WebServiceMetricData();
        fileBuffer.append(serviceMetrics.deltaFiles(diffArgs, IMetricData.DeltaOperation.DIFF, 0, false));
        log(LogLevel.FINE, "Computing difference between " + startFile + " and " + endFile + "\n" +
                "\tsaving results to " + result + "\n");
        FileSystemUtils.writeFile(result, fileBuffer.toString());
    }

    public static void main(String[] args) {
        BasicTool.runTool(DiffServiceCountsTool.class,args);
    }
}
