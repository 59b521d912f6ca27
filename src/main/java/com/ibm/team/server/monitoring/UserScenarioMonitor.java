package com.ibm.team.server.monitoring;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.repository.servlet.TeamServerServlet;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.management.scenario.IScenarioManagedMonitor;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.IUserScenarioRollup;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowStack;

/**
 * Tracks user scenarios across HTTP requests, identified by the scenario
 * request header, and rolls a scenario up once it has finished.
 * One aspect instance exists per request flow; the scenarios in progress
 * are shared between requests through a static map.
 */

@SuppressAjWarnings("adviceDidNotMatch")

@Aspect("percflow(httpRequestExec(com.ibm.team.repository.servlet.TeamServerServlet, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse))")
public class UserScenarioMonitor extends AbstractActiveResourceMonitor<IUserScenario> {
	
	/**
	 * Tracking state for one scenario id, shared by every request that carries that id.
	 */
	static class UserScenarioTrackingEntry {
		
		private int referenceCnt = 0;
		private boolean stopFlagEnabled = false;
		
		public IUserScenario scenario;
		public String mapKey;
		public long startTime = System.currentTimeMillis();
		
		public void incrementRefCount(){
			referenceCnt++;
		};
		
		public void decrementRefCount(){
			referenceCnt--;
		};
		
		public void setStopFlagEnabled(boolean enable){
			stopFlagEnabled = enable;
		};
		
		/**
		 * Finished only when no request holding the entry is still in flight and the latest header
		 * carried the stop marker. With two overlapping requests the count is 2, so the first to
		 * end leaves it at 1 and nothing rolls up yet.
		 */
		public boolean isFinished(){
			if(referenceCnt == 0 && stopFlagEnabled)
				return true;
			return false;
		};
	
	}
	
	private static final long SCENARIO_TIMEOUT = 60*60*24; // seconds in a day
	private static Map<String, UserScenarioTrackingEntry> userScenarioTrackingMap = new ConcurrentHashMap<String, UserScenarioTrackingEntry>();
	/**
	 * Held per request flow so afterRequest sees the entry that beforeRequest picked up.
	 */
	private UserScenarioTrackingEntry userScenarioEntry = null;
	
	private UserScenarioMonitor() {
	}
	
	public long getThreshold() {
		return getManagedMonitor().getThreshold();
	}
	
	/**
	 * Pointcut that never matches.
	 */
	@Pointcut(value = "if(false)", argNames = "")
	protected void isMonitorEnabled() {
	}

	@Override
	public IScenarioManagedMonitor doGetManagedMonitor() {
		return (IScenarioManagedMonitor)ManagedMonitorFactory.INSTANCE.getScenarioMonitor();
	}
	
	/**
	 * Rollup the specified UserScenario
	 */
	public void rollup(IUserScenario scenario) {
		// The JMX bean is registered only with rollup enabled; the managed monitor's rollup always
		// runs.
		if (getManagedMonitor().isRollupEnabled()) {
			IUserScenarioRollup bean = ResourceFactory
					.newUserScenarioRollup(scenario);
			bean.rollup(scenario);
			SmarterServerJMX.aspectOf().registerBean(bean);
		}
		((IScenarioManagedMonitor)getManagedMonitor()).rollup(scenario);
	}
	
	@Before(value="(httpRequestExec(servlet, request, response) && monitorEnabled())", argNames = "servlet,request,response")
	public void beforeRequest(TeamServerServlet servlet, HttpServletRequest request, 
			HttpServletResponse response) {
		userScenarioEntry = getEntry(request, true);
		if(userScenarioEntry != null) {
			userScenarioEntry.incrementRefCount();
			
			IUserScenario userScenario = userScenarioEntry.scenario;
			// Only the first request of a scenario stamps the start date and expiry interval.
			if (userScenario.getStartDate() == null) {
				userScenario.setStartDate(new Date());
				userScenario.setExpiryInterval(getManagedMonitor().getThreshold());
			}
		}
	}
	
	@After(value="(httpRequestExec(tservlet, request, response) && monitorEnabled())", argNames = "tservlet,request,response")
	public void afterRequest(TeamServerServlet tservlet, HttpServletRequest request, 
			HttpServletResponse response) {
		
		if(userScenarioEntry != null) {
			userScenarioEntry.decrementRefCount();
			if(userScenarioEntry.isFinished()) {
				IUserScenario scenario = userScenarioEntry.scenario;
				scenario.setFinishDate(new Date());
				
				// removes entry from global Map since active UserScenario is done
				String mapKey = userScenarioEntry.mapKey;
				// The entry leaves the map before rollup, so a later request with the same id
				// starts a new scenario.
				if(mapKey != null)
					userScenarioTrackingMap.remove(mapKey);
				
				rollup(scenario);
			}
		}
	}
	
	private UserScenarioTrackingEntry getEntry(HttpServletRequest request, boolean createOrUpdate) {
		UserScenarioTrackingEntry trackEntry = null;
		
		if (request != null) {
			
			String scenarioId = null;
			String scenarioName = null;
	
			IScenarioTeamServiceContext.Scenario trackHeader = new IScenarioTeamServiceContext.Scenario(request);
			scenarioId = trackHeader.getId();
			scenarioName = trackHeader.getName();		
			
			// Requests lacking an id or a name are not tracked, and afterRequest then does
			// nothing.
			if (scenarioId != null && scenarioName != null) {
				String sessionId = null;
				// With a null session id the key is the scenario id alone, so requests from
				// different sessions with the same id share one entry.
				String mapKey = computeKey(sessionId, scenarioId); 
				
				// first look for an existing scenario in progress
				trackEntry = userScenarioTrackingMap.get(mapKey);
				
				// no entry found for this scenario id and createOrUpdate
				if (trackEntry == null && createOrUpdate) {
					// Expired entries are purged only when a new scenario is about to be created,
					// never on lookups.
					purgeExpiredScenarios();
	
					// now check again before adding
					if (trackEntry == null) {					
						IUserScenario scenario = ResourceFactory.newUserScenario(scenarioName, scenarioId);
						trackEntry = new UserScenarioTrackingEntry();
						trackEntry.scenario = scenario;
						trackEntry.mapKey = mapKey; // set for later retrieval of Entry on afterRequest advice call
						userScenarioTrackingMap.put(mapKey, trackEntry);				
					}		
				}
			}
			
			// update entry with header values if requested
			if (trackEntry != null && createOrUpdate) {
				// Each request overwrites the stop flag from its own header, so a later request
				// without the marker clears it again.
				updateEntry(trackEntry, trackHeader);
			}			
		}
		
		return trackEntry;		
	}
	
	private void purgeExpiredScenarios() {
		// remove tracked scenarios that were started more than a day ago
		for (Map.Entry<String, UserScenarioTrackingEntry> entry : userScenarioTrackingMap
				.entrySet()) {
			UserScenarioTrackingEntry scenarioEntry = entry.getValue();

			// Elapsed milliseconds are turned into whole seconds before being compared with the
			// timeout. An entry started 90,000 s ago exceeds 86,400 and is dropped. Removing while
			// iterating a ConcurrentHashMap does not throw.
			if (((System.currentTimeMillis() - scenarioEntry.startTime) / 1000) > SCENARIO_TIMEOUT) {
				userScenarioTrackingMap.remove(entry.getKey());
			}
		} 
	}
	
	IUserScenario getUserScenario(){
		return (userScenarioEntry != null) ? userScenarioEntry.scenario: null;
	}
	
	
	private String computeKey(String sessionId, String scenarioId) {
		// A session id of "s1" with scenario id "42" gives "s1:42".
		return (sessionId == null) ? scenarioId : sessionId + ":" + scenarioId;
	}
	
	private void updateEntry(UserScenarioTrackingEntry entry, IScenarioTeamServiceContext.Scenario header) {
		boolean isStopEnabled = header.isStopMarkerPresent();
		entry.setStopFlagEnabled(isStopEnabled);
	}

	/**
	 * This returns the monitor of the innermost request flow.
	 */
	public static UserScenarioMonitor aspectOf() {
		return (UserScenarioMonitor) ajc$perCflowStack.peekInstance();
	}

	public static boolean hasAspect() {
		return ajc$perCflowStack.isValid();
	}

	// CFLOW stack for the instances of the Aspect Per Control Flow Aspect
	public static CFlowStack ajc$perCflowStack = new CFlowStack();
}
