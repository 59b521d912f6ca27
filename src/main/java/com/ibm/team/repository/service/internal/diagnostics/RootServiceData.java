/*
 * Immutable record of one root service call: the service, method, start time, thread, user and
 * scenario, plus a serial id. ExecutingServiceMonitor creates one in preInvoke and stores it per
 * thread for listing by diagnostics.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

public class RootServiceData {
	
	/**
	 * Shared by all instances, so ids are unique per loaded class and follow creation order.
	 */
	private static final AtomicLong idGenerator = new AtomicLong(0); 
	
	private final Object service;
	private final Method method;
	private final long startTime;
	private final Thread thread;
	private final String userId;
    private final String serviceId;
    private final String scenarioInstanceID;
    private final String scenarioName;
    
    public RootServiceData(Object service, Method method, long startTime, String userId, IScenarioTeamServiceContext.Scenario scenario, Thread thread) {
        super();
        this.service = service;
        this.method = method;
        this.startTime = startTime;
        this.thread = thread;
        this.userId = userId;
        // getAndIncrement returns the previous value, so the first record gets "0", the next "1",
        // and so on.
        this.serviceId = String.valueOf(idGenerator.getAndIncrement());
        // With no scenario, both the scenario id and name stay null.
        this.scenarioInstanceID = scenario != null ? scenario.getId() : null;
        this.scenarioName = scenario != null ? scenario.getName() : null;
    }

    public Method getMethod() {
        return method;
    }

    public String getService() {
        // Only the runtime class name is exposed, not the service object.
        return service.getClass().getName();
    }

    public long getStartTime() {
        return startTime;
    }
    
    public Thread getThread() {
        return thread;
    }

    public String getUserId() {
        return userId;
    }
    
    public String getServiceID() {
    	return serviceId;
    }
    
    public String getScenarioInstanceID() {
    	return scenarioInstanceID;
    }
    
    public String getScenarioName() {
    	return scenarioName;
    }
}
