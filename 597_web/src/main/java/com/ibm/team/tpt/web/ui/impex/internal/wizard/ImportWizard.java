package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ui.Wizard;
import com.ibm.jdojo.jazz.ui.wizard.WizardStep;
import com.ibm.jdojo.jazz.ui.wizard.WizardStepHeader;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

/**
 * The wizard for importing a plan.
 * 
 */
public class ImportWizard extends DojoObject {
    /**
     * The context shared by all the pages of the wizard.
     */
    private final ImportContext fContext;

	/**
	 * Keep references of the connection handle in order to perform
	 * the disconnection.
	 */
	private ConnectHandle fCloseHandle;
	
	/**
	 * Keep reference of all the wizard pages.
	 */
	private WizardStepHeader[] fPages;
	
	/**
	 * Default constructor.
	 * @param planEditor - The editor from which the wizard was started.
	 */
	public ImportWizard(PlanEditor planEditor) {
		fContext = new ImportContext(planEditor);
	}

	/**
	 * Open the wizard.
	 */
	public void open() {
		
		// A single parameters object, and so a single context, is shared by all pages.
		ImportWizardPage.ImportWizardPageParameters params = new ImportWizardPage.ImportWizardPageParameters(fContext);

		// The array order is the step order in the wizard: upload, task mapping, attributes,
		// resources, progress.
		fPages = new WizardStepHeader[5];
		fPages[0] = new UploadFileStep(params);
		fPages[1] = new TaskMappingStep(params);
		fPages[2] = new UpdateAttributesStep(params);
		fPages[3] = new ResourceMappingStep(params);
		fPages[4] = new ProgressStep(params);

		Wizard.WizardPrameters wizardParams = new Wizard.WizardPrameters();
		wizardParams.showStepSummary = true;
		wizardParams.primaryTitle = "Import Microsoft Project XML File";
		// The cast through Object lets the header array be passed as the step array without a
		// compile-time array type check.
		wizardParams.steps = (WizardStep[]) (Object) fPages;
		wizardParams.width = "650px";
		Wizard wizard = new Wizard(wizardParams);
		// The handle is kept so onWizardClose can disconnect this listener.
		fCloseHandle = dojo.connect(wizard, "close", (IEventHandler) Functions.getFunction(this, "onWizardClose"));
		fContext.fWizard = wizard;
	}
	
	/**
	 * Part of the close/open wizard cycle be able to re-open the wizard
	 * we must properly destroy all instance.
	 */
	private void onWizardClose(Event event) {
		// Pages are destroyed on close because open() builds a new set of pages each time the
		// wizard is opened again.
		for (int i = 0; i < fPages.length; i++) {
			fPages[i].destroy(false);
		}
		// Disconnecting stops this handler from staying bound to the closed wizard.
		dojo.disconnect(fCloseHandle);
	}

}
