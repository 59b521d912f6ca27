/*
 * Builds a shell script from the given datasets through LinkedVersionScriptFileGenerator, then
 * runs it with ScriptExecutor in the same work directory; any generation error propagates before
 * anything runs.
 */
package com.ibm.team.enterprise.automation.lv;

import com.ibm.team.enterprise.automation.CpDataset;
import com.ibm.team.enterprise.automation.ScriptExecutor;

import java.io.File;
import java.util.List;

public final class LinkedVersionScriptExecutor {

	private LinkedVersionScriptExecutor() {
		// do nothing
	}
	
	public static void execute(String workDirPath, List<CpDataset> cpDatasets) throws Exception {
		File scriptFile = LinkedVersionScriptFileGenerator.generate(workDirPath, cpDatasets);
		ScriptExecutor.execute(scriptFile, workDirPath);
	}

}
