/*
 * Requests a new database diagnostic from the server over HTTP and turns the reply into a timing
 * sample. The reply is matched first against the measured-time sentence, whose milliseconds are
 * reported as seconds. Failing that, it is matched against a status element, which is only logged.
 * A reply matching neither pattern raises an exception, and run always returns null.
 */
package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.util.ArrayList;

public class DBDiagnosticPing extends BaseTask {

	@Override
	protected String run(String[] args) throws Exception {

        // Captured before the request, so the reported sample is stamped with the time the ping
        // started.
        long currentTime = System.currentTimeMillis();
		
		String resultMsg = httpGet("service/com.ibm.team.repository.common.internal.diagnostic.IDiagnosticRestService/newDiagnosticResult",
				"id=com.ibm.team.repository.service.diagnostics.database.internal.databaseDiagnostic");
		ArrayList<String> tokens = null;
		Integer msecs = null;

		// A successful diagnostic reports the measured time in ms
		if ((tokens = su.match(resultMsg, "The database performance measurement took (\\d*) ms")) != null) {
			msecs = new Integer(tokens.get(1));
			// Group 1 holds the digits, so a reply saying 250 ms reports 0.25 under the task name
			// plus "_server".
			reportTaskData(taskName + "_server", new Double(msecs / 1000.0), currentTime);
		}

		// Otherwise log the status returned by the failed diagnostic
		else
		if ((tokens = su.match(resultMsg, "\\<status\\>(.*)\\</status\\>")) != null) {
			infoLog(LogLevel.ALWAYS, "DBDiagnosticPing: ERROR - timing unsuccessful, reporting 0\nStatus:" + tokens.get(1) + "\n");
			msecs = 0;
		} else
			throw new Exception("DBDiagnosticPing - Unable to parse normal status message from response message: \n" + resultMsg + "\n");
		
		// :DEBUG: output result
		infoLog(LogLevel.FINER, "DBDiagnosticPing: " + resultMsg);
		return null;
	}
}
