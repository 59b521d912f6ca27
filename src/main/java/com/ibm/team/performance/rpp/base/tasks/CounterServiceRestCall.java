package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.io.File;

/**
 * Each run saves one numbered counter snapshot in the counter output directory. Only a failure on
 * the very first run stops the test.
 */
public class CounterServiceRestCall extends BaseTask {

	@Override
	protected String run(String[] args) throws Exception {
		String savedOutputDir = "Configuration.CounterOutputDirectory";
		String outputDir = (String) baseUserState.objectMap.get(savedOutputDir);
		if (outputDir == null) {
			throw new Exception("Can't find " + savedOutputDir);
		}

		// Get the count of iterations we have done
		String savedCount = "CounterServiceRestCall.count";
		// The iteration count is kept in the per-user object map. It starts at 1, so the first
		// snapshot is CounterContentServer1.html.
		Integer count = (Integer) baseUserState.objectMap.get(savedCount);
		if (count == null) {
			count = 1;
		}

		String name = "CounterContentServer";
		if ((args != null) && (args[0] != null)) {
			name += "_" + args[0] + "_";
		}

		String filename = su.fn(outputDir, "CounterContentServer" + count + ".html");

		Exception savedException = null;
		String stats = "";
		try {
			boolean fake_exception = false; // set to true to test exception handling
			if (fake_exception) {
				throw new Exception("faking an exception");
			}

			// Do the request to get the stats html text
			stats = httpGet("/service/com.ibm.team.repository.service.internal.counters.ICounterContentService",
					String.format(""));
		} catch (Exception e) {
			// A failure on a later run is not fatal. The previous snapshot is copied forward so
			// the numbered sequence has no gap.
			if (count <= 1) {
				// This is the first time through, so let's just fail the test
				baseUserState.fatalError = true;
				throw e;
			}

			/*
			 * On this call we had an exception. The test is allowed to
			 * continue, but the exception is saved here and rethrown once
			 * the counter file has been written.
			 */
			savedException = e;

			// The error file sits next to the snapshot, e.g. CounterContentServer3.ERROR.txt.
			String errFilename = filename.replace(".html", ".ERROR.txt");
			FileSystemUtils.writeFile(errFilename, e.getMessage());

			/*
			 * Read in the previous counter file to prevent that data from
			 * getting dropped on the floor.
			 */
			String lastFilename = su.fn(outputDir, "CounterContentServer" + (count - 1) + ".html");
			if (new File(lastFilename).exists()) {
				stats = FileSystemUtils.readFileString(lastFilename);
			}
		}

		// This is written before any saved exception is rethrown. If the previous file is missing,
		// an empty file is written.
		FileSystemUtils.writeFile(filename, stats);
		infoLog(LogLevel.ALWAYS, "Writing counters to " + filename);

		// Update our iteration
		count++;
		// The count advances even after a failure, so the next run never overwrites this file.
		baseUserState.objectMap.put(savedCount, count);

		if (savedException != null) {
			throw savedException;
		} else {
			return null;
		}
	}
}
