/*
 * Base wizard step that gives each import page the shared ImportContext and keeps the enabled
 * state of the wizard buttons. The first focusStep call runs onFirstFocus once, and each setter
 * stores its flag and then calls triggerButtonStateUpdate so the matching can-method returns the
 * new value.
 */
package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;

/**
 * Common root class for all import wizard pages.
 * 
 */
abstract class ImportWizardPage extends WizardStepHeader {

    /**
     * Carries the shared context into the step constructor together with the standard widget
     * parameters.
     */
    static class ImportWizardPageParameters extends _Widget._WidgetParameters {
        public ImportContext context;

        public ImportWizardPageParameters(ImportContext context) {
            this.context = context;
        }
    }

	/** Reference to the context shared by all the wizard pages. */
	protected ImportContext fContext;

	/**
	 * True until the first focusStep, so onFirstFocus runs at most once per page instance.
	 */
	private boolean fFirstFocus;

    private boolean fCancel;

    private boolean fFinish;

    private boolean fBwd;

    private boolean fFwd;

	/**
	 * Default constructor.
	 */
	ImportWizardPage(ImportWizardPageParameters props) {
		super(props);
		fContext = props.context;
		fFirstFocus = true;
	}

	/* @see com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader#focusStep() */
	public void focusStep() {
		// Later focus calls return here, so revisiting a page does not repeat its first-focus
		// setup.
		if (!fFirstFocus) {
			return;
		}
		fFirstFocus = false;
		onFirstFocus();
	}

	/**
	 * Called when this page is first focus.
	 */
	protected void onFirstFocus() {
	}

   public void setCancel(boolean cancel) {
        fCancel = cancel;
        // The flag is stored before the update is triggered, so canCancel already returns the new
        // value.
        triggerButtonStateUpdate();
    }

    /**
     * Each button flag starts false until its setter is called.
     */
    public Object canCancel() {
        return fCancel;
    }

    public void setFinish(boolean finish) {
        fFinish = finish;
        triggerButtonStateUpdate();
    }

    public Object canFinish() {
        return fFinish;
    }

    public void setCanFlipToNextPage(boolean value) {
        fFwd = value;
        triggerButtonStateUpdate();
    }

    public Object canFlipToNextPage() {
        return fFwd;
    }

    public void setCanFlipToPreviousPage(boolean value) {
        fBwd = value;
        triggerButtonStateUpdate();
    }

    public Object canFlipToPreviousPage() {
        return fBwd;
    }

}
