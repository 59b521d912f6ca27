package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.ui.internal.parts.NullMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.wizards.WizardPageJobRunner;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Bundles the toolkit, mnemonic generator and background and user operation runners handed down to
 * widget factories. There are no setters, so a context never changes after creation.
 */
public final class WidgetFactoryContext {

	private WidgetToolkit formToolkit;

	private MnemonicGenerator mnemonicGenerator;

	private IOperationRunner backgroundOperationRunner;

	private IOperationRunner userOperationRunner;

	private WidgetFactoryContext(WidgetToolkit toolkit, MnemonicGenerator mnemonicGenerator,
			IOperationRunner backgroundOperationRunner, IOperationRunner userOperationRunner) {
		super();
		this.formToolkit = toolkit;
		this.mnemonicGenerator = mnemonicGenerator;
		this.backgroundOperationRunner = backgroundOperationRunner;
		this.userOperationRunner = userOperationRunner;
	}

	public WidgetToolkit getToolkit() {
		return this.formToolkit;
	}

	public MnemonicGenerator getMnemonics() {
		return this.mnemonicGenerator;
	}

	/**
	 * @return A new widget factory context for a dialog box
	 */
	public static WidgetFactoryContext forDialogBox() {
		// A dialog gets the plain SWT toolkit and active mnemonic generation.
		return new WidgetFactoryContext(WidgetToolkit.createSwtToolkit(), new MnemonicGenerator(true), new JobRunner(
				false), new JobRunner(true));
	}

	public static WidgetFactoryContext forWorkbenchPart(IWorkbenchPart part) {
		// A workbench part gets the form toolkit and runners bound to its site, so part.getSite()
		// must not be null. Its generator delegates to a NullMnemonicGenerator.
		return new WidgetFactoryContext(WidgetToolkit.createFormToolkit(), new MnemonicGenerator(
				new NullMnemonicGenerator()), new PartSiteJobRunner(part.getSite(), false), new PartSiteJobRunner(part
				.getSite(), true));
	}

	public static WidgetFactoryContext forWizardPage(IWizardPage page) {
		// page.getWizard() must not be null, so the page has to be added to a wizard first. User
		// operations run through the wizard's container, and the generator starts with the wizard
		// button mnemonics reserved.
		return new WidgetFactoryContext(WidgetToolkit.createSwtToolkit(), MnemonicGenerator.forWizardPage(),
				new JobRunner(false), new WizardPageJobRunner(page.getWizard().getContainer()));
	}

	/**
	 * Create a new context with the given toolkit and runners and a child of the given mnemonic
	 * generator.
	 * 
	 * @param toolkit
	 *            The toolkit to pass around.
	 * @param generator
	 *            The mnemonic generator. Used as the base for a new mnemonic generator.
	 * @param backgroundOperationRunner
	 *            The operation runner to use for background operations.
	 * @param userOperationRunner
	 *            The operation runner to use for user operations.
	 * @return A new widget factory context to pass to lower level widget factories.
	 */
	public static WidgetFactoryContext create(WidgetToolkit toolkit, MnemonicGenerator generator,
			IOperationRunner backgroundOperationRunner, IOperationRunner userOperationRunner) {
		// Takes a child of the given generator, so mnemonics reserved in the new context also
		// count as used in the root. generator must not be null.
		return new WidgetFactoryContext(toolkit, generator.newChild(), backgroundOperationRunner,
				userOperationRunner);
	}

	public IOperationRunner getBackgroundOperationRunner() {
		return backgroundOperationRunner;
	}

	public IOperationRunner getUserOperationRunner() {
		return userOperationRunner;
	}
}
