/*
 * A data holder for one workflow: its name and description, the ids of its start, reopen and
 * resolve actions, and lists of states, actions and resolutions, each with a native chainable
 * method.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class Workflow {
	
	public String name;
	
	public String description;
	
	/**
	 * The three action ids are plain strings; nothing here checks them against the actions list.
	 */
	public String startActionId;
	
	public String reopenActionId;
	
	public String resolveActionId;
	
	public JSArray<State> states;
	
	public JSArray<Action> actions;
	
	public JSArray<Resolution> resolutions;
	
	public native Workflow name(String name);
	
	public native Workflow description(String description);
	
	public native Workflow startActionId(String startActionId);
	
	public native Workflow reopenActionId(String reopenActionId);
	
	public native Workflow resolveActionId(String resolveActionId);
	
	public native Workflow states(JSArray<State> states);
	
	public native Workflow actions(JSArray<Action> actions);
	
	public native Workflow resolutions(JSArray<Resolution> resolutions);
	
}
