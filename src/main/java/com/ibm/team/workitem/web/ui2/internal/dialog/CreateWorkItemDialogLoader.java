/*
 * Declares one native method that opens the create work item dialog, using PolicyDialog's
 * parameter type.
 */
package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class CreateWorkItemDialogLoader extends DojoObject {
	
	public native void openCreateWorkItemDialog(PolicyDialog.PolicyDialogParameters parms);

}
