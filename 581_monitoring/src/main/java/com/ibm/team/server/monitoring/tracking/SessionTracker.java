package com.ibm.team.server.monitoring.tracking;

import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Tracks the current HTTP session.
 */
public class SessionTracker {
	private static Map<String, Map<String,IUserScenario>> userScenarioTrackingMap = new HashMap<String,Map<String,IUserScenario>>();
	private static Map<String, SessionTrackingEnablementInfo> sessionTrackingMap = new HashMap<String,SessionTrackingEnablementInfo>();
	private static ThreadLocal<SessionTracker> threadLocal = new ThreadLocal<SessionTracker>() ;
	private static final String TRACKING_HEADER_CATEGORY = "x-com-ibm-team-monitoring-scenario";
	private IUserScenario userScenarioRef = null;
	
	/**
	 * Returns true if the current thread is executing a tracked user scenario.
	 * @return true if the current thread is executing a tracked user scenario.
	 */
	static public boolean isTracking() {
		if(threadLocal.get() != null)
			return true;
		return false;
	}
	
	/**
	 * Returns true if the current request is being tracked.
	 * @param request The request to be tested.
	 * @return true if the current request is being tracked.
	 */
	static public boolean startTrackingIfNeeded(HttpServletRequest request) {
		SessionTracker tracker = threadLocal.get();
		if(tracker == null)
			tracker = isSessionBeingTracked(request);
		
		if(tracker != null)
			return true;
		
		return false;
	}
	
	
	
	static public SessionTracker getTracker() {
		return threadLocal.get();
	}
	
	static public void setTracker(SessionTracker tracker) {
		threadLocal.set(tracker);
	}
	
	
	public IUserScenario getUserScenario() {
		return userScenarioRef;
	}
	
	private SessionTracker(String sessionId, IUserScenario userScenario) {
		if(userScenario != null) {
			userScenarioRef = userScenario;	
		}
		
		threadLocal.set(this);	
	}
	
	private SessionTracker(String sessionId) {
		this(sessionId, null);
	}
	
	static public void enableTracking(HttpServletRequest request, boolean enable, String scenarioName) {
		HttpSession session = request.getSession();
		if(session != null) {
			String sessionId = session.getId();
			if(enable) {
				if(scenarioName != null) {
					SessionTrackingEnablementInfo info = sessionTrackingMap.get(sessionId);
					if(info == null) {
						info =  new SessionTrackingEnablementInfo();
					    sessionTrackingMap.put(sessionId, info);
					}
					info.enable(scenarioName);
				}
			}
			else {
				// If there is no session info, then we don't need to do anything, it is already disabled.
				SessionTrackingEnablementInfo info = sessionTrackingMap.get(sessionId);
				if(info != null)
					info.disable();
			}	
		}
		
	}
	
	static private String getScenarioNameFromRequest(HttpServletRequest request) {
		return request.getHeader(TRACKING_HEADER_CATEGORY);
	}
	
	static private SessionTracker isSessionBeingTracked(HttpServletRequest request) {
		IUserScenario userScenario = null;
		String sessionId = null;
		if(request != null) {
			// If there is no session, then we have no way to track consistently.
			// If there is none, then we do not care about this session.
			HttpSession session = request.getSession(false);
			if(session != null) {
				sessionId = session.getId();
				
				String scenarioName = getScenarioNameFromRequest(request);
				if(scenarioName != null) {
					// Create a user scenario if we need one.
					Map<String, IUserScenario> scenarioMap = userScenarioTrackingMap.get(sessionId);
					if(scenarioMap == null) {
						scenarioMap =  new HashMap<String,IUserScenario>();
					    userScenarioTrackingMap.put(sessionId, scenarioMap);
					}
					else {
						userScenario = scenarioMap.get(scenarioName);
					}
					
					if(userScenario == null) {
						userScenario = ResourceFactory.newUserScenario(scenarioName);
						scenarioMap.put(scenarioName, userScenario);
					}
				}
				else {
					SessionTrackingEnablementInfo info = sessionTrackingMap.get(sessionId);
					if(info != null)
						userScenario = info.getUserScenario();
					// If there is no session info, then we don't need to do anything, it is already disabled.
				}
				
			}
		}
		
		if(userScenario != null && sessionId != null)
			return new SessionTracker(sessionId, userScenario);
		
		return null;
	}
	
	/**
	 * Used to track the enablement state and last knowing enabled user scenario for a given session.  This is the 
	 * fall back case when the tracking headers are not put on the HTTP request.
	 */
	static class SessionTrackingEnablementInfo {
		Map<String, IUserScenario> scenarioMap;
		boolean enabled;	
		String scenarioTrackingIsEnabledFor;
		
		/**
		 * Create a SessionTrackingEnablementInfo with enablement disabled and an empty map.
		 */
		public SessionTrackingEnablementInfo() {
			scenarioMap = new HashMap<String,IUserScenario>();
			enabled = false;
			scenarioTrackingIsEnabledFor = null;	
		}
		
		/**
		 * Get the user scenario for this session if monitoring is enabled for a user scenario, null otherwise.
		 * @return The user scenario for this session if monitoring is enabled for a user scenario, null otherwise.
		 */
		public IUserScenario getUserScenario() {
			IUserScenario scenario = null;
			if(scenarioTrackingIsEnabledFor != null)
				scenario = scenarioMap.get(scenarioTrackingIsEnabledFor);
			
			return scenario;
		}		
		
		/**
		 * Get the map of all user scenarios for this session.
		 * @return The map of all user scenarios for this session.
		 */
		public Map<String,IUserScenario> getScenarioMap() {
			return scenarioMap;
		}
		/**
		 * Returns true if we are tracking a user scenario.
		 * @return true if we are tracking a user scenario.
		 */
		public boolean isEnabled() {
			return enabled;
		}
		
		/**
		 * Enables monitoring.  Creates a new UserScenario for this user scenario name, replacing any existing one,
		 * and uses it to track metrics.
		 * @param scenarioName The name of the scenario to associate this session with.
		 */
		public void enable(String scenarioName) {
			scenarioTrackingIsEnabledFor = scenarioName;
			IUserScenario scenario = ResourceFactory.newUserScenario(scenarioName);
			scenarioMap.put(scenarioName, scenario);
			enabled = true;
		}
		
		/**
		 * Disable monitoring.
		 */
		public void disable() {
			enabled = false;
			scenarioTrackingIsEnabledFor = null;
		}
	}
}
