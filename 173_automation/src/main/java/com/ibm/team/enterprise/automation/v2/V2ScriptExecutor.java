/*
 * Generates a shell script that copies the given datasets into the work directory and tars them
 * into zipName, then runs it with ScriptExecutor in that same directory.
 */
package com.ibm.team.enterprise.automation.v2;

import com.ibm.team.enterprise.automation.CpDataset;
import com.ibm.team.enterprise.automation.ScriptExecutor;

import java.io.File;
import java.util.List;

public final class V2ScriptExecutor {

    private V2ScriptExecutor() {
    }

    public static void execute(String workDirPath, List<CpDataset> cpDatasets, String zipName) throws Exception {
        // If generation throws, the exception propagates and no script is run.
        File scriptFile = V2ScriptFileGenerator.generate(workDirPath, cpDatasets, zipName);
        ScriptExecutor.execute(scriptFile, workDirPath);
    }
}
