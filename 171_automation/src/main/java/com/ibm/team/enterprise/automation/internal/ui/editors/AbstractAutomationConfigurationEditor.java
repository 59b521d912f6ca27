/*
 * Provides the shared base for the configuration page of deployment and packaging build-definition
 * editors, where subclasses supply the property names, the section contents and the validation
 * through abstract hooks. setWorkingCopy must run before createContent: it stores the working copy
 * and reads the definition's template id into os, and every platform check, the part-name choice
 * and getContextHelpId depend on os. createContent stores the toolkit and builds the sections in a
 * fixed top-to-bottom order. The text and checkbox listeners made here revalidate the page, copy
 * the widget value into the working copy and mark the editor dirty.
 */
package com.ibm.team.enterprise.automation.internal.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Base class for the automation configuration pages; concrete editors fill the form sections and
 * decide validity.
 */
@SuppressWarnings("restriction")
public abstract class AbstractAutomationConfigurationEditor extends AbstractConfigurationElementEditor {

	/**
	 * Definition being edited; set by setWorkingCopy and written by every listener built in this
	 * class.
	 */
	protected IBuildDefinition fBuildDefinitionWorkingCopy;
	/**
	 * Checkbox made by createCompletePackageButton; it stays null until that method runs.
	 */
	protected Button isCompletePackageButton;
	/**
	 * Set by createContent; createLabeledText and createLabeledTextInCell read this field, so they
	 * only work once createContent has started.
	 */
	protected FormToolkit toolkit;

	/**
	 * Template id of the working copy; null until setWorkingCopy, and each is*Def check calls
	 * equals on it.
	 */
	String os;

	/**
	 * None of the hyperlink fields is assigned in this class, so a subclass must set them before
	 * calling setBuildDefinitionTitleHyperlinkEnablement.
	 */
	protected Hyperlink fBuildDefinitionTitleHyperlink;
	protected Color fEnabledHyperlinkForegroundColor;
	protected Color fDisabledHyperlinkForegroundColor;
	/**
	 * Definition opened by openBuildDefinitionEditor; it is kept apart from the working copy and
	 * is also not assigned in this class.
	 */
	protected IBuildDefinition fBuildDefinition;

	protected abstract String getApplicationNamePropertyName();

	protected abstract String getApplicationDescriptionPropertyName();

	protected abstract String getApplicationVersionPropertyName();

	/**
	 * Property backing the complete-package checkbox; it is read when the box is created and
	 * written on every toggle.
	 */
	protected abstract String getIsCompletePackagePropertyName();

	
	
	/**
	 * createContent calls the section hooks in a fixed order, so the order of the calls sets the
	 * order of the sections on the page.
	 */
	protected abstract void createApplicationPropertySection(Composite parent, FormToolkit toolkit);

	protected abstract void createPackageProperties(Composite parent, FormToolkit toolkit);

	protected abstract void createRuntimeProperties(Composite parent, FormToolkit toolkit);

	protected abstract void createExtensibleContributionSection(Composite parent, FormToolkit toolkit);

	/**
	 * Called inside the publish section with a two-column composite already laid out.
	 */
	protected abstract void createPublishProperties(Composite parent, FormToolkit toolkit);

	/**
	 * Called inside the platform section with a two-column composite already laid out.
	 */
	protected abstract void createPlatformProperties(Composite parent, FormToolkit toolkit);

	protected abstract void createBuildDefinitionSelectionSection(Composite parent, FormToolkit toolkit);

	/**
	 * Its result alone decides what validate returns and whether the page shows an error.
	 */
	protected abstract boolean validateProperties();

	protected abstract String getConfigurationId();

	public AbstractAutomationConfigurationEditor(String id, String title) {
		super(id, title);
	}

	/**
	 * Validates the editors properties inputed by the user.
	 * 
	 * @return true if the page is complete; otherwise false.
	 */
	public boolean validate() {

		// This flag is never changed, so only validateProperties affects the outcome.
		boolean isValid = true;

		boolean validatePropertiesResult = validateProperties();

		// Shows the error indicator whenever validation fails and clears it when validation
		// passes.
		this.setPageStatusIndicator(!isValid || !validatePropertiesResult, false);

		if (isValid && validatePropertiesResult) {
			return true;
		}

		return false;
	}

	/**
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void createContent(final Composite parent, final FormToolkit kit) {

		// Kept for the label and text helpers, which take no toolkit argument.
		this.toolkit = kit;

		// Create a layout for the form body
		parent.setLayout(new TableWrapLayout());

		// getContextHelpId reads os, so this line fails unless setWorkingCopy has already run.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
		createApplicationPropertySection(parent, toolkit);
		createBuildDefinitionSelectionSection(parent, toolkit);
		createExtensibleContributionSection(parent, toolkit);
		createCommonPlatformPropertySection(parent, toolkit);
		createCommonPublishPropertySection(parent, toolkit);

	}

	protected void createCommonPublishPropertySection(Composite parent, FormToolkit toolkit) {
		// Expandable section that starts expanded; the subclass content goes into a child
		// composite, not into the section itself.
		Section fPublishSection = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		fPublishSection.setLayoutData(new TableWrapData(256, 256));
		fPublishSection.setLayout(new TableWrapLayout());
		fPublishSection.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationConfigurationEditor_SECTION_PUBLISH);
		Composite fPublishPropertyComposite = toolkit.createComposite(fPublishSection);
		fPublishPropertyComposite.setLayoutData(new TableWrapData(256, 256));

		fPublishPropertyComposite.setLayout(getTableWrapLayout());

		// The subclass fills the composite first, then setClient hands it to the section as its
		// collapsible body.
		createPublishProperties(fPublishPropertyComposite, toolkit);

		fPublishSection.setClient(fPublishPropertyComposite);
	}

	protected void createCommonPlatformPropertySection(Composite parent, FormToolkit toolkit) {
		// Platform
		Section fPlatformSection = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR
				| ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		fPlatformSection.setLayoutData(new TableWrapData(256, 256));
		fPlatformSection.setLayout(new TableWrapLayout());
		fPlatformSection.setText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationConfigurationEditor_SECTION_PLATFORM);
		Composite fPlatformPropertyComposite = toolkit.createComposite(fPlatformSection);
		fPlatformPropertyComposite.setLayoutData(new TableWrapData(256, 256));

		fPlatformPropertyComposite.setLayout(getTableWrapLayout());

		createPlatformProperties(fPlatformPropertyComposite, toolkit);

		fPlatformSection.setClient(fPlatformPropertyComposite);
	}

	/*
	 * A Table Wrap Layout for all content under the accordion Group
	 */
	protected TableWrapLayout getTableWrapLayout() {
		// Two columns so that each label and field pair from createLabeledText fills one row; the
		// 20-pixel left margin indents the content under the section title.
		TableWrapLayout newLayout = new TableWrapLayout();
		newLayout.numColumns = 2;
		newLayout.horizontalSpacing = 10;
		newLayout.leftMargin = 20;

		return newLayout;
	}

	/*
	 * A Table Wrap Layout for all content under the accordion Group, without the left margin
	 */
	protected TableWrapLayout getTableWrapLayoutWithoutIndent() {
		// Same two-column grid as getTableWrapLayout but with no left margin.
		TableWrapLayout newLayout = new TableWrapLayout();
		newLayout.numColumns = 2;
		newLayout.horizontalSpacing = 10;

		return newLayout;
	}

	protected void createSpacer(Composite parent, int height, int horizontalSpan, FormToolkit fToolkit) {
		Label label = fToolkit.createLabel(parent, ""); //$NON-NLS-1$
		// An empty label used only as a spacer: it spans horizontalSpan columns and heightHint
		// sets its height, e.g. a span of 2 and a height of 10 gives a blank full-width row 10
		// pixels high.
		TableWrapData tableWrapData = new TableWrapData(128, 32, 1, horizontalSpan);
		tableWrapData.heightHint = height;
		label.setLayoutData(tableWrapData);
	}

	protected Text createLabeledText(Composite parent, String label, String textValue) {
		return createLabeledText(parent, label, textValue, null);
	}

	/**
	 * Adds a label and a text as two consecutive grid cells; the tooltip is attached to both
	 * widgets only when it is non-null and non-empty, so a null or empty tooltip adds nothing.
	 */
	protected Text createLabeledText(Composite parent, final String label, String textValue, final String tooltip) {
		final Label l = toolkit.createLabel(parent, label);
		final Text text = toolkit.createText(parent, textValue);
		text.setLayoutData(new TableWrapData(256));

		if (tooltip != null && !tooltip.isEmpty()) {
			new TooltipSupport(l, true, false) {

				@Override
				public Object getElement(Control control, int x, int y) {
					return l;
				}

				@Override
				protected String getMarkup(Object element, boolean isFocus) {
					return tooltip;
				}
			};

			new TooltipSupport(text, true, false) {

				@Override
				public Object getElement(Control control, int x, int y) {
					return text;
				}

				@Override
				protected String getMarkup(Object element, boolean isFocus) {
					return tooltip;
				}
			};
		}

		return text;
	}

	protected Text createLabeledTextInCell(Composite parent, String label, String textValue) {
		toolkit.createLabel(parent, label);
		// Unlike createLabeledText, the text gets default layout data and takes no tooltip.
		Text text = toolkit.createText(parent, textValue);
		text.setLayoutData(new TableWrapData());
		return text;
	}

	/**
	 * @param propertyID the ID of the property this {@link ModifyListener} should work with
	 * @param propertyWidget the related named Text widget
	 */
	protected ModifyListener getTextModifyListener(final String propertyID, final Text propertyWidget) {
		return getTextModifyListener(propertyID, propertyWidget, false);
	}
	

	/**
	 * @param propertyID the ID of the property this {@link ModifyListener} should work with
	 * @param propertyWidget the related named Text widget
	 * @param forceNotEditable whether the property should be marked as not editable generically
	 */
	protected ModifyListener getTextModifyListener(final String propertyID, final Text propertyWidget, final boolean forceNotEditable) {
		// Runs on every keystroke: validate runs before the new value is stored, then the trimmed
		// text is written, e.g. "  v1 " is stored as "v1".
		return new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
				fBuildDefinitionWorkingCopy.setProperty(propertyID, propertyWidget.getText().trim());
				if (forceNotEditable) {
					// Applied after setProperty on every change, which relies on getProperty
					// returning the property just set.
					fBuildDefinitionWorkingCopy.getProperty(propertyID).setGenericEditAllowed(false);
				}
				setDirty(true);
			}
		};
	}

	protected SelectionListener getButtonSelectionListener(final String propertyName, final Button button) {
		// Stores the checkbox state as the text "true" or "false" and marks the editor dirty.
		return new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				validate();
				fBuildDefinitionWorkingCopy.setProperty(propertyName, Boolean.toString(button.getSelection()));
				setDirty(true);
			}
		};
	}

	/**
	 * @see com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor#setWorkingCopy(com.ibm.team.build.common.model.IBuildDefinition)
	 */
	public void setWorkingCopy(IBuildDefinition definition) {
		this.fBuildDefinitionWorkingCopy = definition;
		// Requires the definition to carry the template id property; its value drives every
		// platform check below.
		os = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		// The first matching check sets the tab title; if no id matches, the part name is left as
		// it was.
		if (isIBMiDeployDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.DEPLOYMENT_TAB_TITLE_IBMiDeployment);
		}
		else if (isIBMiPackageDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.PACKAGING_TAB_TITLE_IBMiPackaging);
		}
		else if (isZosDeployDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.DEPLOYMENT_TAB_TITLE_zOSDeploymet);
		}
		else if (isZosPackageDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.PACKAGING_TAB_TITLE_zOSPackaging);
		}
		else if (isLUWDeployDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.DEPLOYMENT_TAB_TITLE_LUWDeploymet);
		}
		else if (isLUWPackageDef()) {
			this.setPartName(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.PACKAGING_TAB_TITLE_LUWPackaging);
		}

	}

	public boolean isIBMiDeployDef() {
		// Matches both the sequential and the nonseq IBM i deployment ids; the NonSeq variant
		// below matches only the latter.
		if (os.equals("com.ibm.team.enterprise.deployment.ibmi") || os.equals("com.ibm.team.enterprise.deployment.nonseq.ibmi")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public boolean isIBMiDeployDefNonSeq() {
		return os.equals("com.ibm.team.enterprise.deployment.nonseq.ibmi"); //$NON-NLS-1$
	}

	public boolean isIBMiPackageDef() {
		if (os.equals("com.ibm.team.enterprise.packaging.ibmi") || os.equals("com.ibm.team.enterprise.packaging.nonseq.ibmi")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public boolean isIBMiPackageDefNonSeq() {
		return os.equals("com.ibm.team.enterprise.packaging.nonseq.ibmi"); //$NON-NLS-1$
	}

	public boolean isZosDeployDef() {
		if (os.equals("com.ibm.team.enterprise.deployment.zos") || os.equals("com.ibm.team.enterprise.deployment.nonseq.zos")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public boolean isZosDeployDefNonSeq() {
		return os.equals("com.ibm.team.enterprise.deployment.nonseq.zos"); //$NON-NLS-1$
	}

	public boolean isZosPackageDef() {
		if (os.equals("com.ibm.team.enterprise.packaging.zos") || os.equals("com.ibm.team.enterprise.packaging.nonseq.zos")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public boolean isZosPackageDefNonSeq() {
		return os.equals("com.ibm.team.enterprise.packaging.nonseq.zos"); //$NON-NLS-1$
	}

	public boolean isLUWDeployDef() {
		if (os.equals("com.ibm.team.enterprise.deployment.luw") || os.equals("com.ibm.team.enterprise.deployment.nonseq.luw")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	public boolean isLUWPackageDef() {
		if (os.equals("com.ibm.team.enterprise.packaging.luw") || os.equals("com.ibm.team.enterprise.packaging.nonseq.luw")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	protected void setBuildDefinitionTitleHyperlinkEnablement(boolean enabled) {
		// Recolours, underlines and enables the link together so that a disabled link does not
		// look clickable.
		fBuildDefinitionTitleHyperlink.setForeground(enabled ? fEnabledHyperlinkForegroundColor
				: fDisabledHyperlinkForegroundColor);
		fBuildDefinitionTitleHyperlink.setUnderlined(enabled);
		fBuildDefinitionTitleHyperlink.setEnabled(enabled);
	}

	protected IHyperlinkListener getBuildDefinitionHyperlinkListener() {
		return new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				openBuildDefinitionEditor();
			}
		};
	}

	protected void createCompletePackageButton(Composite parent, FormToolkit toolkit, String label) {

		// The checkbox defaults to checked when the property is absent, but that default only
		// reaches the working copy once the user toggles the box.
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(getIsCompletePackagePropertyName());

		isCompletePackageButton = toolkit.createButton(parent, label, SWT.CHECK);

		if (property != null) {
			boolean propertyValue = Boolean.parseBoolean(property.getValue());
			isCompletePackageButton.setSelection(propertyValue);
		} else {
			isCompletePackageButton.setSelection(true);
		}

		// The listener writes back to the same property the initial state was read from.
		isCompletePackageButton.addSelectionListener(getButtonSelectionListener(getIsCompletePackagePropertyName(),
				isCompletePackageButton));
		// Span across
		TableWrapData buttonData = new TableWrapData(256, 32);
		// Spans both grid columns so that the checkbox takes a full row.
		buttonData.colspan = 2;
		isCompletePackageButton.setLayoutData(buttonData);
	}

	protected void openBuildDefinitionEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Does nothing when no workbench window or page is active.
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				try {
					// The repository comes from the definition's origin; the process area is
					// fetched in full because the editor input needs it.
					ITeamRepository repository = (ITeamRepository) fBuildDefinition.getOrigin();
					IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(
							fBuildDefinition.getProcessArea(), 0,
							new NullProgressMonitor());
					BuildDefinitionEditorInput input = new BuildDefinitionEditorInput(fBuildDefinition, processArea,
							(ITeamRepository) fBuildDefinition.getOrigin(), false);
					page.openEditor(input, "com.ibm.team.build.ui.editors.buildDefinitionEditor"); //$NON-NLS-1$
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	protected IBuildDefinition fetchBuildDefinition(IBuildDefinitionHandle buildDefinitionHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Fetches the full item through the repository supplied by the parent editor, using the
		// caller's monitor.
		return (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(buildDefinitionHandle,
				0, monitor);
	}

	/**
	 * @return the id of the context help for this editor
	 */
	@Override
	protected String getContextHelpId() {
		// The sequential ids are tested exactly before the NonSeq helpers, so each variant gets
		// its own help id; both LUW variants share one id because isLUWDeployDef and
		// isLUWPackageDef accept either; anything else falls back to the parent.
		if (os.equals("com.ibm.team.enterprise.deployment.ibmi")) { //$NON-NLS-1$
			return "com.ibm.team.build.ui.editor_deploymentdefinitionibmi"; //$NON-NLS-1$
		}
		else if (isIBMiDeployDefNonSeq()) {
			return "com.ibm.team.build.ui.editor_deploymentdefinitionibmi_nonseq"; //$NON-NLS-1$
		}
		else if (os.equals("com.ibm.team.enterprise.packaging.ibmi")) { //$NON-NLS-1$
			return "com.ibm.team.build.ui.editor_packagedefinitionibmi"; //$NON-NLS-1$
		}
		else if (isIBMiPackageDefNonSeq()) {
			return "com.ibm.team.build.ui.editor_packagedefinitionibmi_nonseq"; //$NON-NLS-1$
		}
		else if (os.equals("com.ibm.team.enterprise.deployment.zos")) { //$NON-NLS-1$
			return "com.ibm.team.build.ui.editor_deploymentdefinitionzos"; //$NON-NLS-1$
		}
		else if (isZosDeployDefNonSeq()) {
			return "com.ibm.team.build.ui.editor_deploymentdefinitionzos_nonseq"; //$NON-NLS-1$
		}
		else if (os.equals("com.ibm.team.enterprise.packaging.zos")) { //$NON-NLS-1$
			return "com.ibm.team.build.ui.editor_packagedefinitionzos"; //$NON-NLS-1$
		}
		else if (isZosPackageDefNonSeq()) {
			return "com.ibm.team.build.ui.editor_packagedefinitionzos_nonseq"; //$NON-NLS-1$
		}
		else if (isLUWDeployDef()) {
			return "com.ibm.team.build.ui.editor_deploymentdefinitionluw"; //$NON-NLS-1$
		}
		else if (isLUWPackageDef()) {
			return "com.ibm.team.build.ui.editor_packagedefinitionluw"; //$NON-NLS-1$
		}
		return super.getContextHelpId();
	}

	@Override
	public CTabItem getOptionsTab() {
		// These pages provide no options tab and no tab folder, so callers get null.
		return null;
	}

	@Override
	public CTabFolder getTabFolder() {
		return null;
	}
}
