/*
 * Scheduled task that, while DiagnosticsMetricsTask.enableDiagnosticsMetricsMBean is on, passes
 * all diagnostic results from IDiagnosticResultService to a DiagnosticMetrics holder on each run.
 * The holder is created on first use and reused afterwards. When the flag is off, an existing
 * holder is cleaned up and set to null, so a later enable starts fresh.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService;
import com.ibm.team.repository.service.internal.serviceability.metrics.DiagnosticMetrics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class DiagnosticsMetricsTask extends AbstractAutoScheduledTask {

	private DiagnosticMetrics diagnosticMetrics = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticsMetricsTask.class);

	public DiagnosticsMetricsTask() {
	}

	@Override
	public String getTaskId() {
		return "DiagnosticsMetricsTask";
	}

	@Override
	protected void activate() {
		super.activate();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		Map<String, Boolean> configProperties = new HashMap<String, Boolean> (1);
		configProperties.put("DiagnosticsMetricsTask.enableDiagnosticsMetricsMBean", getBooleanConfigProperty("DiagnosticsMetricsTask.enableDiagnosticsMetricsMBean"));

		updateDiagnosticMetrics(configProperties);
	}

	private void updateDiagnosticMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
		// A malformed public URL throws here, before the flag is checked, so the run neither
		// updates nor cleans up.
		String applicationIdentifier = getApplicationIdentifier();

		if (configProperties.get("DiagnosticsMetricsTask.enableDiagnosticsMetricsMBean")) {
			if (diagnosticMetrics == null) {
				// Created before the service lookup, so the holder exists even on runs where no
				// result service is available.
				diagnosticMetrics = new DiagnosticMetrics(applicationIdentifier);
			}
			IDiagnosticResultService diagnosticResultService = getService(IDiagnosticResultService.class);
			// Without a result service the run does nothing more, and the holder keeps whatever it
			// last received.
			if (diagnosticResultService != null) {
				diagnosticMetrics.createAndUpdateMBeans(diagnosticResultService.getAllResults());
			}
		} else {
			if (diagnosticMetrics != null) {
				diagnosticMetrics.cleanup();
				diagnosticMetrics = null;
			}
		}
	}

	private String getApplicationIdentifier() throws TeamRepositoryException {
		String result = null;
		try {
			URL url = new URL(getPublicRepositoryURL());
			// The identifier takes the form _host_port_path, for example _h_9443_ccm, with no node
			// id.
			result = new StringBuilder("_").append(url.getHost()).append("_").append(url.getPort()).append("_")
					.append(UriUtil.trimSlashes(url.getPath())).toString();


			result = result.replaceAll("[ :]", "_");
			return result;
		}
		catch (MalformedURLException e) {
			LOGGER.error("Could not get application identifier", e);
			// Rethrown as the task's checked exception after logging.
			throw new TeamRepositoryException(e);
		}
	}
}
