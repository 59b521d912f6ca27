/*
 * Page widget shown when a license check fails. postCreate puts a message box into the template
 * element. The box shows a fixed error saying the user's licenses do not allow viewing plans, with
 * the message passed in the parameters as its one detail. View options are stored and handed back
 * unchanged, and activating or deactivating the page does nothing.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.ui.IWorkspaceAction;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.apt.web.ui.internal.IPage;

public class LicenseMessagePage extends _Widget implements _Templated, IPage {
	
	public static class LicenseMessagePageParameters extends _Widget._WidgetParameters {
		public String message;
	}
	
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/widgets/templates/LicenseMessagePage.html");
	
	/**
	 * Host element for the message box. It must be set before postCreate runs, because postCreate
	 * styles it and fills it.
	 */
	private HTMLElement ftMessageBoxElement;
	
	private MessageBox fMessageBox;
	
	private String fMessage;
	
	private IWorkspaceAction.ActionParams fOptions;
	
	public LicenseMessagePage(LicenseMessagePageParameters params) {
		super(params);
		fMessage = params.message;
	}
	
	public void setViewOptions(IWorkspaceAction.ActionParams options) throws IPage.InvalidOptionsException {
		fOptions = options;
	}

	public IWorkspaceAction.ActionParams getViewOptions() {
		return fOptions;
	}

	public void onActivatePage() {
		
	}

	public void onDeactivatePage() {
		
	}

	public String getPageLabel() {
		return Messages.LicenseMessagePage_TITLE;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		fMessageBox = new MessageBox();
		dojo.style(ftMessageBoxElement, new CSS2Properties.CSS2Attrs().margin("1em"));
		// Position.only replaces any content the host element already has with the message box.
		dojo.place(fMessageBox.domNode, ftMessageBoxElement, dojo.Position.only);
		
		MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams(Messages.LicenseMessagePage_NO_READ_LICENSE);
		// The box cannot be closed, so the license error stays visible for as long as the page is
		// shown.
		params.closable = false;
		params.type = MessageBox.Type.Error;
		
		MessageBox.Detail detail = new MessageBox.Detail(fMessage);
		params.details = new MessageBox.Detail[] { detail };
		
		fMessageBox.showMessage(params);
	}
}
