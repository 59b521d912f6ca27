/*
 * Hosts the plan picker content in a CALM dialog. _openDialog builds the content for the chosen
 * project area with multiple selection on, turns its results into summary-and-URL picker results,
 * and passes them to the dialog's _close. postCreate hides overflow on the page body before the
 * inherited setup runs.
 */
package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.util.iframe;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.calm.foundation.web.calmdialogs.AbstractCALMDialogWidget;
import com.ibm.team.calm.foundation.web.client.ProcessClient;

public class PlanPickerWidget extends
		AbstractCALMDialogWidget {

	public void postCreate() {
		HTMLElement body = dojo.body();
		dojo.style(body, CSSAttributeName.OVERFLOW, "hidden");
		super.postCreate();
	}

	protected void _openDialog(final ProcessClient.ProjectAreaDTO projectArea) {
		final PlanPickerWidget widget = this;
		PlanPickerContent.PlanPickerContentParams params = new PlanPickerContent.PlanPickerContentParams();
		params.projectAreaId = projectArea.itemId;
		params.projectAreaName = projectArea.name;
		// When the "oslc_config.context" argument is absent, the global configuration section
		// stays hidden.
		params.configurationURI = (String)this._dialogArguments.get("oslc_config.context");
		params.allowMultipleSelection = true;
		params.applicationURL = this.getApplicationURL();
		params.onCloseCallback = new PlanPickerContent.IOnCloseCallback() {

			public void onClose(PlanPickerContent.PlanPickerResult[] resultArray,String returnMessage) {
				// A cancel passes null straight through. Only summary and URL are copied, and
				// handle values are dropped.
				if(resultArray != null) {
					JSArray<PickerResult> result = new JSArray<PickerResult>();
					for(PlanPickerContent.PlanPickerResult planPickerResult : resultArray) {
						PickerResult pickerResult = new PickerResult();
						pickerResult.summary = planPickerResult.summary;
						pickerResult.url = planPickerResult.url;
						result.push(pickerResult);
					}
					widget._close(result.toArray(),returnMessage);
				} else {
					widget._close(null,returnMessage);
				}
			}
		};
		
		PlanPickerContent content = new PlanPickerContent(params);
		this._setContentWidget(content.domNode);
		content._setFocus();
		int documentHeight = iframe.getDocumentHeight();
		// The size is changed only when the document height is not 360, always to 550px wide and
		// the measured height.
		if(documentHeight != 360) {
			updateSize("550px",documentHeight + "px");
		}
	}

	protected String _getReturnNamespace() {
		return "oslc_cm";
	}
}
