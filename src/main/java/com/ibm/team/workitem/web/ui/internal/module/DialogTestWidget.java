/*
 * Test widget whose template shows two buttons, wired by dojoAttachEvent to the two press
 * handlers. The first opens the back-link problem dialog filled from a fixed list of error
 * messages, and shows an alert naming OK or Cancel when the dialog calls back; the second
 * constructs the add delegated artifact dialog.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.workitem.web.ui2.internal.dialog.AddDelegatedArtifactDialog;
import com.ibm.team.workitem.web.ui2.internal.dialog.CALMBackLinkProblemDialogLauncher;

public class DialogTestWidget extends _Widget implements _Templated {

    // String containing an HTML template fragment.
    @InitializeInPrototype
    public String templateString = 
    	"<div class=''>" +
    	"<div dojoAttachPoint='_buttonContainer'>" +
    	"<h4>" +
    	"Dialog Tests" +
    	"<div style='margin: 0 20px 0 5px;'>" +
    	"<button dojoAttachPoint='openBackLinkProblemDialogButton' dojoAttachEvent='onclick: onBackLinkDialogButtonPress'>Show Backlinks Problems...</button>" +
    	"<br/>" +
    	"<button dojoAttachPoint='openAddDelegatedArtifactDialogButton' dojoAttachEvent='onclick: onAddDelegatedArtifactButtonPress'>Add DelegatedArtifact...</button>" +
    	"</div>" +
    	"</div>" +
    	"</div>";
    	
    /**
     * Thirteen fixed texts, each turned into one detail of the back-link error; the first and last
     * are much longer than the rest.
     */
    private String[] messages = {
    			"Error Message One with long text  with long text  with long text  with long text  with long text with long text with long text with long text with long text with long text with long text", //$NON-NLS-1$
    			"Error Message Two", //$NON-NLS-1$
    			"Error Message Three", //$NON-NLS-1$
    			"Error Message Four", //$NON-NLS-1$
    			"Error Message Five", //$NON-NLS-1$
    			"Error Message Six", //$NON-NLS-1$
    			"Error Message Seven", //$NON-NLS-1$
    			"Error Message Eight", //$NON-NLS-1$
    			"Error Message Nine", //$NON-NLS-1$
    			"Error Message Ten", //$NON-NLS-1$
    			"Error Message Eleven", //$NON-NLS-1$
    			"Error Message Twelve", //$NON-NLS-1$
    			"Error Message Last, with long long text  with long text  with long text  with long text  with long text with long text with long text with long text with long text with long text with long text"};   //$NON-NLS-1$		

    @Override
    public void postCreate() {
        super.postCreate();
    }

    @Override
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);
    }


    public void onBackLinkDialogButtonPress() {
    	{
        	CALMBackLinkProblemDialogLauncher.CALMBackLinkError error = new CALMBackLinkProblemDialogLauncher.CALMBackLinkError();
        	// Every detail in this error shares this single error severity.
        	error.severity = CALMBackLinkProblemDialogLauncher.StatusSeverity.SEVERITY_ERROR;
        	// Sized from messages, so the 13 entries give an infos array of length 13 with every
        	// slot filled by the loop.
        	error.infos = new CALMBackLinkProblemDialogLauncher.DetailInfo[messages.length];
        	for (int i = 0; i < messages.length; i++) {
        		CALMBackLinkProblemDialogLauncher.DetailInfo info = new CALMBackLinkProblemDialogLauncher.DetailInfo();
        		String message = messages[i];
            	// The same text serves as both the description and the summary of a detail.
            	info.description = message;
            	info.summary = message;
            	error.infos[i] = info;
        	}
        	
        	CALMBackLinkProblemDialogLauncher.CALMBackLinkProblemParameters parms = new CALMBackLinkProblemDialogLauncher.CALMBackLinkProblemParameters();
        	parms.error = error;
        	// Both callbacks only show an alert and ignore the DialogResult passed to them.
        	parms.onOk = new CALMBackLinkProblemDialogLauncher.IDialogCallback() {
				public void callback(CALMBackLinkProblemDialogLauncher.DialogResult result) {
					BrowserEnvironment.window.alert("OK Pressed");
				}
        	};
        	parms.onCancel = new CALMBackLinkProblemDialogLauncher.IDialogCallback() {
				public void callback(CALMBackLinkProblemDialogLauncher.DialogResult result) {
					BrowserEnvironment.window.alert("Cancel Pressed");
				}
        	};
        	// A new launcher is created on each button press.
        	new CALMBackLinkProblemDialogLauncher().openCALMBackLinkProblemDialog(parms);
    	}
    }

    public void onAddDelegatedArtifactButtonPress() {
    	// The dialog is only constructed here, with a null argument; no further call is made on
    	// it.
    	new AddDelegatedArtifactDialog(null);
    }
    
}
