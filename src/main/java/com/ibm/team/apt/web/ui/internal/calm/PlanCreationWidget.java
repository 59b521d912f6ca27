/*
 * Sets up a CALM dialog widget that hides overflow on the page body before the inherited
 * postCreate runs. It reports its results under the "oslc_cm" return namespace.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.calm.foundation.web.calmdialogs.AbstractCALMDialogWidget;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class PlanCreationWidget extends AbstractCALMDialogWidget {

	public void postCreate() {
		HTMLElement body = dojo.body();
		dojo.style(body, CSSAttributeName.OVERFLOW, "hidden");
		super.postCreate();
	}

	protected void _openDialog(ProcessClient.ProjectAreaDTO projectArea) {
	}

	protected String _getReturnNamespace() {
		return "oslc_cm";
	}
}
