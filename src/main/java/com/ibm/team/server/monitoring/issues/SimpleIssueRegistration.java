/*
 * Mutable holder for the registration data, kept in plain fields: callers fill it through setters
 * and read it back through getters, and values are neither checked nor copied.
 */
package com.ibm.team.server.monitoring.issues;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.util.ArrayList;
import java.util.List;

public class SimpleIssueRegistration implements IssueRegistration {
	private String rollupObjectName;

	private String sessionName;

	/**
	 * Starts as an empty list rather than null and has no setter, so actions are added through the
	 * list that getActionsToRun returns.
	 */
	private List<IAction> actionsToRun = new ArrayList<IAction>();

	private IActiveResource resourceToRegister;

	private IActivity activity;

	private IUserScenario userScenario;

	public String getRollupObjectName() {
		return rollupObjectName;
	}

	public String getSessionName() {
		return sessionName;
	}

	/**
	 * Returns the field itself, so callers' edits change this registration.
	 */
	public List<IAction> getActionsToRun() {
		return actionsToRun;
	}

	public IActiveResource getResourceToRegister() {
		return resourceToRegister;
	}

	public IActivity getActivity() {
		return activity;
	}

	public IUserScenario getUserScenario() {
		return userScenario;
	}

	/**
	 * Setters store arguments as given, null included; unset fields read null.
	 */
	public void setRollupObjectName(String rollupObjectName) {
		this.rollupObjectName = rollupObjectName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setResourceToRegister(IActiveResource resourceToRegister) {
		this.resourceToRegister = resourceToRegister;
	}

	public void setActivity(IActivity activity) {
		this.activity = activity;
	}

	public void setUserScenario(IUserScenario userScenario) {
		this.userScenario = userScenario;
	}
}
