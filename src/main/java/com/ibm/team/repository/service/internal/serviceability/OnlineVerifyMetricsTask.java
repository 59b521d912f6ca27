/*
 * Runs on a schedule and, while the boolean property enableOnlineVerifyMetricsMBean is true, runs
 * each registered repository verifier at the configured level and passes the per-component results
 * to an OnlineVerifyMetrics object. The metrics object and the verifier map are built on the first
 * enabled run and reused by later runs. When the property is false, or when the task is
 * deactivated, both are released, so the next enabled run rebuilds them. Each verification pass is
 * wrapped in a start and end call on IScenarioService. The metrics are named with an identifier
 * derived from the public repository URL.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.serviceability.metrics.OnlineVerifyMetrics;
import com.ibm.team.repository.service.internal.verifiers.RepositoryVerifierRegistry;
import com.ibm.team.repository.service.serviceability.IScenarioService;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AwareOfApplicationMigrationMode
public class OnlineVerifyMetricsTask extends AbstractAutoScheduledTask {
	
	/**
	 * Non-null only between an enabled run and the next disabled run or deactivation; cleanup() is
	 * called before it is dropped.
	 */
	private OnlineVerifyMetrics onlineVerifyMetrics = null;
	/**
	 * Verifiers keyed by component id, fetched from the registry once and then reused; clearing
	 * and nulling it makes the next enabled run fetch them again.
	 */
	private Map<String, IRepositoryVerifier> repositoryVerifiers = null;
	
	private final static Logger LOGGER = LoggerFactory.getLogger(OnlineVerifyMetricsTask.class);

	@Override
	public String getTaskId() {
		return OnlineVerifyMetricsTask.class.getSimpleName();
	}
	
	@Override
	protected void activate() {
		super.activate();
	}
	
	@Override
	protected void runTask() throws TeamRepositoryException {
		Map<String, Boolean> configProperties = new HashMap<String, Boolean>(1);
		configProperties.put("OnlineVerifyMetricsTask.enableOnlineVerifyMetricsMBean", getBooleanConfigProperty("OnlineVerifyMetricsTask.enableOnlineVerifyMetricsMBean"));
		updateOnlineVerifyMetrics(configProperties);
	}

	private void updateOnlineVerifyMetrics(Map<String, Boolean> configProperties) throws TeamRepositoryException {
		
		String applicationIdentifier = getApplicationIdentifier();

		//Create/Update online verification metrics
		if (configProperties.get("OnlineVerifyMetricsTask.enableOnlineVerifyMetricsMBean")) {
			
			if (onlineVerifyMetrics == null) {
				this.onlineVerifyMetrics= new OnlineVerifyMetrics(applicationIdentifier);
			}
			
			// The level is read on every run, so a changed setting applies to the next run; a
			// value outside 1 to 10 throws before any verifier runs.
			List<OnlineVerifyData> data = getComponentOnlineVerifyData(getIntegerConfigProperty("OnlineVerifyMetricsTask.verificationLevel"));
			
			onlineVerifyMetrics.createAndUpdateMBeans(data);
		} else {
			if (onlineVerifyMetrics != null) {
				this.onlineVerifyMetrics.cleanup();
				this.onlineVerifyMetrics = null;
			}
			
			if (repositoryVerifiers != null) {
				this.repositoryVerifiers.clear();
				this.repositoryVerifiers = null;
			}
		}
	}
	
	private List<OnlineVerifyData> getComponentOnlineVerifyData(int level) throws TeamRepositoryException {
		
		// Both bounds are inclusive: 1 and 10 pass, while 0 or 11 throw IllegalArgumentException.
		if ((level < 1 || level > 10)) {
			throw new IllegalArgumentException("Validation level should be between 1 and 10"); //$NON-NLS-1$
		}
		
		List<OnlineVerifyData> result = new ArrayList<OnlineVerifyData>(1);

		try {
			
			if (this.repositoryVerifiers == null) {
				this.repositoryVerifiers = RepositoryVerifierRegistry.INSTANCE.getRepositoryVerifiersWithComponentId();
			}		
			
			// With no verifiers the result is an empty list and no scenario is started.
			if (repositoryVerifiers != null && repositoryVerifiers.size() != 0) {
				
				IScenarioService service = getService(IScenarioService.class);
				ScenarioRestService.ScenarioInstanceBean bean = service.startingScenarioInstance("Run_Data_Validation"); //$NON-NLS-1$
				
				// verifyComponent catches any Exception from a verifier, so one failing component
				// still yields an entry and the loop goes on.
				for(Map.Entry<String, IRepositoryVerifier> entry : repositoryVerifiers.entrySet()) {
					String componentId = entry.getKey();
					IRepositoryVerifier verifier = entry.getValue();
					
					OnlineVerifyData data = verifyComponent(componentId, verifier, level);
					
					result.add(data);
				}
				
				service.scenarioInstanceEnded("Run_Data_Validation", bean.getScenarioInstanceId()); //$NON-NLS-1$
			}
		
		} catch (TeamServiceRegistryException e) {
			throw new TeamRepositoryException(e);
		}

		
		return result;
	}

	private OnlineVerifyData verifyComponent(String componentId, IRepositoryVerifier verifier, int level) {
		
		OnlineVerifyData data = null; 
		
		// The start time serves as both the base for the duration and the timestamp of the result.
		long start = System.currentTimeMillis();
		
		try {
			IStatus status = verifier.verify(level);
			
			//wrap the status together with the componentId
			long duration = System.currentTimeMillis() - start;
			
			// For example, a start at 1000 ms and an end at 1250 ms give a duration of 250; "N/A"
			// is used when the status carries no exception.
			data = new OnlineVerifyData(componentId, status.getCode(), status.getSeverity(), status.getMessage(), 
							status.getException() != null ? status.getException().toString() : "N/A" , duration, new Timestamp(start));
		} catch (Exception e) {
			//a failing verifier is reported as an error status with as much info as possible
			
			String message = new StringBuilder("Error occured during online verify for component ").append(componentId).toString(); //$NON-NLS-1$
			
			
			// The component id becomes the plugin id of an ERROR status, and the result for a
			// failed component records a duration of 0.
			IStatus status = new Status(IStatus.ERROR, componentId, message, e);
			data = new OnlineVerifyData(componentId, status.getCode(), status.getSeverity(), status.getMessage(), 
					status.getException().toString() , 0, new Timestamp(start));
		}
		
		return data;
	}

	private String getApplicationIdentifier() throws TeamRepositoryException {
		
		String result = null;
		try {
			
			URL url = new URL(getPublicRepositoryURL());
			// A URL with host h, port 9443 and path /ccm gives "_h_9443_" followed by the trimmed
			// path; getPort() returns -1 when the URL names no port.
			result = new StringBuilder("_").append(url.getHost()).append("_").append(url.getPort()).append("_").append(UriUtil.trimSlashes(url.getPath())).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Spaces and colons become underscores, so the identifier contains neither.
			result = result.replaceAll("[ :]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			return result;
		} catch (MalformedURLException e) {
			LOGGER.error("Could not get application identifier", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}
	
	@Override
	protected void deactivate() {
		// Releases the same state as the disabled branch of a run.
		super.deactivate();
		
		if (this.onlineVerifyMetrics!= null) {
			this.onlineVerifyMetrics.cleanup();
			this.onlineVerifyMetrics = null;
		}
		
		if (repositoryVerifiers != null) {
			this.repositoryVerifiers.clear();
			this.repositoryVerifiers = null;
		}
	}
}
