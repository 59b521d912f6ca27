/*
 * A data holder for one workflow resolution, with public fields for its id, name, description,
 * icon and a list of actions. Native methods named after the fields return the Resolution for
 * chaining.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.util.JSArray;

public class Resolution {
	
	public String id;
	
	public String name;
	
	public String description;
	
	public Object icon;
	
	public String iconUrl;
	
	public native Resolution id(String id);
	
	public native Resolution name(String name);
	
	public native Resolution description(String description);
	
	public native Resolution icon(Object icon);
	
	public native Resolution iconUrl(String iconUrl);
	
	public native Resolution actions(JSArray<Object> actions);
	
	public JSArray<Object> actions;
	
}
