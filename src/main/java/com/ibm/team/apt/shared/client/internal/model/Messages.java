/*
 * Holds localizable text for the status shown while more plan data loads.
 */
package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String PlanModel_MONITOR_LOAD_DATA = "Loading additional data";
}
