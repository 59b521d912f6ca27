/*
 * Declares, as native methods with no Java body, the client-side calls that read a project area's
 * work item process configuration (types, attribute types, attachments, workflows, presentations,
 * OSLC settings and script enablement) and that post configurations back. Each read or post takes
 * a success callback and an error callback instead of returning a value, so its results arrive
 * only through those callbacks.
 */
package com.ibm.team.workitem.web.process.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WorkItemConfigClient extends DojoObject {

	public static native void getWorkItemTypes(Object typesSuccess, Object typesError);
	public static native void getAttributeTypes(Object attributeTypesSuccess, Object attributeTypesError);
	public static native void getProcessAttachments(Object attachmentsSuccess, Object attachmentsError);
	public static native void getWorkflows(Object workflowsSuccess, Object workflowsError);
	public static native void getPresentations(Object pagesSuccess, Object pagesError);
	public static native void getOSLCConfigurations(Object oslcSuccess, Object oslcError);
	public static native void postConfigurations(Object configsPOSTSuccess, Object configsPOSTError);


	public static native void setCurrentProjectArea(Object projectAreaId);
	public static native Object getCurrentProjectArea();
	
	public static native void getProcessScriptsEnabled(Object processScriptsSuccess, Object processScriptsError);

		
	/**
	 * Has no fields, so an instance of it carries no values.
	 */
	public static final class ParmsGetProcessScriptsEnabled
	{
		
	}
	
	protected static native void _invokeWorkItemService(Object methodName, Object Parms, Object callback);

	public Object SERVICE_URI;

}
