/*
 * Interface with two methods: a boolean completeness check and a focus call.
 */
package com.ibm.team.workitem.web.ui.internal.view;

public interface IWizardDialogPage {

	public abstract boolean isPageComplete();

	public abstract void focus();

}
