/*
 * Static string constants naming the endpoint-id and id presentation properties.
 */
package com.ibm.team.workitem.web.ui2.internal.presentation.model;

import com.ibm.jdojo.lang.DojoObject;

public class PresentationPropertyNames extends DojoObject{
	public static String ENDPOINT_ID = "endpointId";
	public static String ID = "id";
}
