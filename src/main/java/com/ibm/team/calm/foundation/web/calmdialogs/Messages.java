/*
 * Defines the English text of the service provider selection dialog as string constants, one for
 * each label, button, instruction or status message, under the LocalizationBundle annotation.
 */
package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String ServiceProviderSelectionDialog_ADD_LINK = "Add Link:";
	public static final String ServiceProviderSelectionDialog_NO_PICKERS = "This service does not provide any pickers";
	/**
	 * STEP_1 and STEP_2 are the two instruction lines: first choose a location, then choose
	 * between linking to an existing artifact and creating a new one.
	 */
	public static final String ServiceProviderSelectionDialog_STEP_1 = "Select either the location of the existing artifact you want to link to or the location of the new artifact you want to create";
	public static final String ServiceProviderSelectionDialog_STEP_2 = "Specify whether you want to link to an existing artifact or create a new artifact";
	public static final String ServiceProviderSelectionDialog_LINK_EXISTING = "Link to existing:";
	/**
	 * Same text as the loading message that AbstractCALMDialogWidget writes literally in
	 * postCreate.
	 */
	public static final String ServiceProviderSelectionDialog_LOADING = "Loading...";
	public static final String ServiceProviderSelectionDialog_CREATE_NEW = "Create new:";
	public static final String ServiceProviderSelectionDialog_OK = "OK";
	public static final String ServiceProviderSelectionDialog_CANCEL = "Cancel";

	public static final String ServiceProviderSelectionDialog_NOT_AVLBL = "N/A";
	
	
}
