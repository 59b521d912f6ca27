/*
 * A data holder for one workflow action, with public fields for its id, name, description, state,
 * icon and nested resolutions and actions. It also has native methods named after the fields, each
 * returning an Action so calls can be chained.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class Action {
	
	public String id;
	
	public String name;
	
	public String description;
	
	public String state;
	
	public Object icon;
	
	public String iconUrl;
	
	public native Action id(String id);
	
	public native Action name(String name);
	
	public native Action description(String description);
	
	public native Action state(String state);
	
	public native Action icon(Object icon);
	
	public native Action iconUrl(String iconUrl);
	
	public native Action resolutions(JSArray<Resolution> resolutions);
	
	public native Action actions(JSArray<Object> actions);
	
	public JSArray<Resolution> resolutions;
	
	public JSArray<Object> actions;
	
	
}
