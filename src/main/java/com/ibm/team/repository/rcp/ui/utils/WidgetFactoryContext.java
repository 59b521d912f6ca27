package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.ui.internal.parts.NullMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.wizards.WizardPageJobRunner;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * Object used to share context for widget factories.
 * 
 *
 */
public final class WidgetFactoryContext {
	/**
	 * These fields are set only in the private constructor; callers get instances from the static
	 * factories.
	 */
	private WidgetToolkit formToolkit;
	private MnemonicGenerator mnemonicGenerator;
	private IOperationRunner backgroundOperationRunner;
	private IOperationRunner userOperationRunner;

	/**
	 * Create a context
	 * @param toolkit toolkit used to construct widgets
	 * @param generator - the mnemonic generator (must not be null)
	 * @param backgroundOperationRunner - the operation runner to use for background services
	 * @param userOperationRunner - the operation runner for tasks that should display visual feedback to the user
	 */
	private WidgetFactoryContext(WidgetToolkit toolkit, MnemonicGenerator generator, IOperationRunner backgroundOperationRunner, IOperationRunner userOperationRunner) {
		this.formToolkit = toolkit;
		this.mnemonicGenerator = generator;
		this.backgroundOperationRunner = backgroundOperationRunner;
		this.userOperationRunner = userOperationRunner;
	}
	
	/**
	 * Return the tookit for this context
	 * @return WidgetToolkit (non-null)
	 */
	public WidgetToolkit getToolkit() {
		return formToolkit;
	}
	/**
	 * Get the mnemonic generator to use in this context
	 * @return MnemonicGenerator to use in this context (non-null)
	 */
	public MnemonicGenerator getMnemonics() {
		return mnemonicGenerator;
	}
	
	/**
	 * Create a context for use in a Dialog box.
	 * @return WidgetFactoryContext (non-null)
	 */
	public static WidgetFactoryContext forDialogBox() {
		// The background runner is built with false and the user runner with true; both are plain
		// JobRunners, not tied to any site.
		return new WidgetFactoryContext(WidgetToolkit.createSwtToolkit(), 
				new MnemonicGenerator(true), new JobRunner(false), new JobRunner(true));
	}
	
	/**
	 * Create a context for use in a workbench part.
	 * @param part - workbench part used to compute the tool kit (must not be null)
	 * @return WidgetFactoryContext (non-null)
	 */
	public static WidgetFactoryContext forWorkbenchPart(IWorkbenchPart part) {
		// Both runners are bound to the part's site, so the part must already have a site; only
		// the user runner is built with true.
		return new WidgetFactoryContext(WidgetToolkit.createFormToolkit(), 
				new MnemonicGenerator(new NullMnemonicGenerator()), new PartSiteJobRunner(part.getSite(), false), new PartSiteJobRunner(part.getSite(), true));
	}
	
	/**
	 * Create a context for use in a wizard page.
	 * @param page - WizardPage whose wizard container runs user operations (must not be null)
	 * @return WidgetFactoryContext (non-null)
	 */
	public static WidgetFactoryContext forWizardPage(IWizardPage page) {
		// User operations run in the wizard's container, so the page must already belong to a
		// wizard whose container is set when this is called.
		return new WidgetFactoryContext(WidgetToolkit.createSwtToolkit(), 
				MnemonicGenerator.forWizardPage(), new JobRunner(false), new WizardPageJobRunner(page.getWizard().getContainer()));
	}
	
	/**
	 * Create a context for use in a preference page.
	 * @param preferencePage - the preference page
	 * @param applyAndDefaultLabels - labels of the apply and default buttons
	 * @return WidgetFactoryContext (non-null)
	 */
	public static WidgetFactoryContext forPreferencePage(IPreferencePage preferencePage, String[] applyAndDefaultLabels) {
		// The apply and default labels go to the mnemonic generator for the preference page.
		return new WidgetFactoryContext(WidgetToolkit.createSwtToolkit(), 
				MnemonicGenerator.forPreferencePage(applyAndDefaultLabels), new JobRunner(false), new JobRunner(true));
	}
	

	/**
	 * Create a new context using the given toolkit and mnemonic generator.
	 * @param toolkit toolkit used to construct widgets
	 * @param generator parent mnemonic generator
	 * @param backgroundOperationRunner - the background job runner to use (must not be null)
	 * @param userOperationRunner - the user operation runner to use (must not be null)
	 * @return WidgetFactoryContext (non-null)
	 */	
	public static WidgetFactoryContext create(WidgetToolkit toolkit, MnemonicGenerator generator, IOperationRunner backgroundOperationRunner, IOperationRunner userOperationRunner) {
		// The context keeps generator.newChild(), not generator itself; generator must be
		// non-null.
		return new WidgetFactoryContext(toolkit, generator.newChild(), backgroundOperationRunner, userOperationRunner);
	}

	/**
	 * Return the IOperationRunner for the context
	 * @return IOperationRunner that runs silently (non-null)
	 */
	public IOperationRunner getBackgroundOperationRunner() {
		return backgroundOperationRunner;
	}

	/**
	 * Return the IOperationRunner for the context - this runner will interact with the user
	 * rather than running silently. Operation should display operation progress
	 * so that a user may cancel the operation
	 * @return IOperationRunner that can interact with the user (non-null)
	 * 
	 */
	public IOperationRunner getUserOperationRunner()  {
		return userOperationRunner;
	}

}
