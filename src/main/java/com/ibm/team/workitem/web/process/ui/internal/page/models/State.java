/*
 * A data holder for one workflow state, with public fields for its id, name, description, group,
 * icon and showResolution flag, and native chainable methods named after them.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class State {
	
	public String id;
	
	public String name;
	
	public String description;
	
	public String group;
	
	public Object icon;
	
	public String iconUrl;
	
	public boolean showResolution;
	
	public native State id(String id);
	
	public native State name(String name);
	
	public native State description(String description);
	
	public native State group(String group);
	
	public native State icon(Object icon);
	
	public native State iconUrl(String iconUrl);
	
	public native State showResolution(boolean showResolution);
	
	public native State actions(JSArray<Object> actions);
	
	public native State actionIds(JSArray<String> actionIds);
	
	/**
	 * Action ids are held as strings beside the untyped actions list; nothing here keeps the two
	 * in step.
	 */
	public JSArray<String> actionIds;
	
	public JSArray<Object> actions;
	
}
