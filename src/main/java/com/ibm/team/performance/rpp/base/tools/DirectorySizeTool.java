package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.io.File;

/**
 * DirectorySizeTool logs a description of the default tree and of each
 * directory given on the command line.
 */
public class DirectorySizeTool extends BasicTool {
    /**
     * @param args    The directories to describe
     * @throws Exception
     */
    @Override
    public void doOperation(String[] args) throws Exception {
        FileSystemUtils util = new FileSystemUtils();
        
        // The default tree is described first, even when no directories are given; each argument
        // is then described in order.
        log(LogLevel.ALWAYS, util.describeTree(null,true));
        for (String dirname : args) {
            log(LogLevel.ALWAYS, util.describeTree(new File(dirname),true));
        }
    }

    public static void main(String[] args) {
        BasicTool.runTool(DirectorySizeTool.class,args);
    }
}
