/*
 * Lets the user opt into a search path and, once opted in, pick a language definition and a build
 * definition through two browse dialogs. The check box decides whether the six picker widgets are
 * enabled. Toggling it, or confirming either dialog, calls validatePage. validatePage sets the
 * error message and page completeness, and pushes the chosen build definition into the shared
 * SparseLoadModel, or null when unchecked. The flag and both picks are read back through the
 * getters, and createControl must run first because validatePage reads the check box.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.dialogs.DependencyBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SearchPathPage extends WizardPage {

	/**
	 * Width hint in pixels for both read-only name fields.
	 */
	private final int DEF_FIELD_WIDTH = 250;
	/**
	 * Labels sit at indent 45, deeper than the check box at 20, so the two rows read as options
	 * under it.
	 */
	private final int DEF_FIELD_INDENT = 45;
	
	private final ITeamRepository repo;

	/**
	 * Mirrors the check box; only the selection listener and the reset at the end of createControl
	 * change it.
	 */
	private boolean applySearchPath;
	
	private Button applySearchPathButton;
	private Label langdefLabel;
	private Text langdefField;
	private Button browseLangdefButton;
	private Label builddefLabel;
	private Text builddefField;
	private Button browseBuilddefButton;
	
	private ILanguageDefinition langdef;
	private IBuildDefinition builddef;
	/**
	 * Shared with the rest of the wizard; validatePage writes the build definition into it.
	 */
	private final SparseLoadModel model;
	
	protected SearchPathPage(ITeamRepository repo, SparseLoadModel model) {
		super(""); //$NON-NLS-1$
		this.repo = repo;
		this.model = model;
	}

	/**
	 * Reads the check box each time and applies the result to all six widgets, so it must only run
	 * after every one of them has been created.
	 */
	private void toggleSearchPathFieldEnablement() {
		boolean enable = applySearchPathButton.getSelection();
		langdefLabel.setEnabled(enable);
		langdefField.setEnabled(enable);
		browseLangdefButton.setEnabled(enable);
		builddefLabel.setEnabled(enable);
		builddefField.setEnabled(enable);
		browseBuilddefButton.setEnabled(enable);
	}
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns give each row a label, a field and a browse button; the check box spans
		// all three.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		setTitle(Messages.SparseLoadWizard_SearchPathPage_Title);
		setDescription(Messages.SparseLoadWizard_SearchPathPage_Description);
		
		applySearchPathButton = new Button(composite, SWT.CHECK);
		applySearchPathButton.setText(Messages.SparseLoadWizard_SearchPathPage_ApplySearchPath);
		GridData data = new GridData();
		data.horizontalIndent = 20;
		data.horizontalSpan = 3;
		applySearchPathButton.setLayoutData(data);
		
		langdefLabel = new Label(composite, SWT.NONE);
		langdefLabel.setText(Messages.SparseLoadWizard_SearchPathPage_LanguageDefinition);
		data = new GridData();
		data.horizontalIndent = DEF_FIELD_INDENT;
		langdefLabel.setLayoutData(data);
		
		// The field only displays the name of the definition picked through the browse button,
		// never typed input.
		langdefField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData();
		data.widthHint = DEF_FIELD_WIDTH;
		langdefField.setEditable(false);
		langdefField.setLayoutData(data);
		
		browseLangdefButton = new Button(composite, SWT.NONE);
		browseLangdefButton.setText(Messages.SparseLoadWizard_SearchPathPage_Browse);
		browseLangdefButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				 // The filter hides language definitions that have no translators; any element
				 // that is not a language definition passes, so the dialog's other entries stay
				 // visible.
				 LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(getShell(), repo, null, new ViewerFilter() {
						@Override
						public boolean select(Viewer viewer, Object parentElement, Object element) {
							if (element instanceof ILanguageDefinition) {
								// only language definitions with translators can be selected
								if (((ILanguageDefinition)element).getTranslators().size() > 0)
									return true;
								else
									return false;
							}
							return true;
						}
				 	 }, null);
				 if (dialog != null && dialog.open() == IDialogConstants.OK_ID) {
					    ISystemDefinition systemDefinition = dialog.getSelectedSystemDefinition();
					    // If the dialog returns no selection, langdef becomes null while the field
					    // keeps its old text, and validatePage then reports the language
					    // definition as required.
					    langdef = (ILanguageDefinition) systemDefinition;
					    if (langdef != null) {
					   		langdefField.setText(langdef.getName());
					    }
					    validatePage();
				 }
			}
		});
		
		builddefLabel = new Label(composite, SWT.NONE);
		builddefLabel.setText(Messages.SparseLoadWizard_SearchPathPage_BuildDefinition);
		data = new GridData();
		data.horizontalIndent = DEF_FIELD_INDENT;
		builddefLabel.setLayoutData(data);
		
		builddefField = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		data = new GridData();
		data.widthHint = DEF_FIELD_WIDTH;
		builddefField.setEditable(false);
		builddefField.setLayoutData(data);
		
		browseBuilddefButton = new Button(composite, SWT.NONE);
		browseBuilddefButton.setText(Messages.SparseLoadWizard_SearchPathPage_Browse);
		browseBuilddefButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// No process area filter: all build definitions are offered
				IProcessAreaHandle processArea = null;
				DependencyBuildDefinitionSelectionDialog dialog = new DependencyBuildDefinitionSelectionDialog(getShell(), false, processArea);
				if (dialog.open() == IDialogConstants.OK_ID) {
					 // Only the first selected build definition is kept, and its id rather than a
					 // name is shown.
					 builddef = dialog.getFirstSelectedBuildDefinition();
					 if (builddef != null) {
					   		builddefField.setText(builddef.getId());
					 }
					 validatePage();
				}
			}		
		});
		
		// Runs while the check box is still unselected, so all picker widgets start disabled.
		toggleSearchPathFieldEnablement();
		applySearchPathButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				applySearchPath = applySearchPathButton.getSelection();
				toggleSearchPathFieldEnablement();
				validatePage();
			}
		});
		
		// Setting the selection programmatically does not send an SWT Selection event, so
		// validatePage is not called here.
		applySearchPath = false;
		applySearchPathButton.setSelection(applySearchPath);
		setControl(composite);
	}
	
	/**
	 * Always true, so a build definition is mandatory whenever the search path is applied.
	 */
	private boolean builddefRequired() {
		return true;
	}
	
	/**
	 * Checks run in order and only the first failure is shown: login, then language definition,
	 * then build definition. Example: logged in, box checked, langdef set, builddef null gives the
	 * build-definition error and an incomplete page.
	 */
	private void validatePage() {
		String errMsg = null;
		if (!repo.loggedIn())
			errMsg = Messages.SparseLoadWizard_SearchPathPage_NotLoggedIn;
		else if (applySearchPathButton.getSelection()) {
			if (langdef == null)
				errMsg = Messages.SparseLoadWizard_SearchPathPage_LangdefRequired;
			else if (builddefRequired() && builddef == null)
				errMsg = Messages.SparseLoadWizard_SearchPathPage_BuilddefRequired;
		}
		setErrorMessage(errMsg);
		setPageComplete(errMsg == null);
		
		// The model is updated even when the page has an error, so a checked box with no build
		// definition still writes null.
		if (applySearchPathButton.getSelection())
			model.setBuildDefinition(builddef);
		else
			model.setBuildDefinition(null);
	}
	
	/**
	 * Reports the last state of the check box, not whether the chosen definitions are valid.
	 */
	public boolean applySearchPath() {
		return applySearchPath;
	}
	
	public ILanguageDefinition getLangdef() {
		return langdef;
	}
	
	public IBuildDefinition getBuilddef() {
		return builddef;
	}
}
