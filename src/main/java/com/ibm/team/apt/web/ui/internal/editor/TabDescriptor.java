package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.util.JSMap;

/**
 * Describes a tab to create on the {@link PlanEditorView}.
 *
 */
public class TabDescriptor {

	/**
	 * The optional description id. Can be used to identify the tab descriptor 
	 */
	public String id;
	
	/**
	 * The tab label
	 */
	public String label;
	
	/**
	 * The tab icon
	 */
	public String iconURL;
	
	/**
	 * The widget class that creates the body
	 */
	public String widgetClass;
	
	/**
	 * The optional parameters passed to the widget constructor
	 */
	public JSMap<Object> parameters;
	
	/**
	 * the tab priority
	 */
	public int priority;
	
	/**
	 * Sets the id.
	 * @param id the id to set
	 */
	public native TabDescriptor id(String id);

	/**
	 * Sets the label.
	 * @param label the label to set
	 */
	public native TabDescriptor label(String label);

	/**
	 * Sets the iconURL.
	 * @param iconURL the iconURL to set
	 */
	public native TabDescriptor iconURL(String iconURL);

	/**
	 * Sets the widgetClass.
	 * @param widgetClass the widgetClass to set
	 */
	public native TabDescriptor widgetClass(String widgetClass);

	/**
	 * Sets the parameters.
	 * @param parameters the parameters to set
	 */
	public native TabDescriptor parameters(JSMap<Object> parameters);

	
	/**
	 * Sets the priority.
	 * @param priority the priority to set
	 */
	public native TabDescriptor priority(int priority);
}
