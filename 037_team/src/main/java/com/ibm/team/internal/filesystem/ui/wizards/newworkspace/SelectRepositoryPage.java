/*
 * Wizard page that lets the user choose between a preset repository and one picked from a
 * repository combo, with two radio buttons toggling whether the combo is enabled. createBody
 * builds the widgets and starts with the preset option chosen. setInputs reads the field widgets,
 * so it has to run after createBody; it replaces the preset repository, seeds the combo if empty
 * and relabels the first button. getRepository reads the radio state to return either the preset
 * repository or the combo's current choice.
 */
package com.ibm.team.internal.filesystem.ui.wizards.newworkspace;

import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.wizards.join.NewWorkspaceSeedData;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class SelectRepositoryPage extends BaseWizardPage {

	private ITeamRepository initialRepo;
	private Button selectCurrentRepo;
	private Button selectOtherRepo;
	private RepositoryCombo combo;
	private Composite repoPickerPageBody;
	/**
	 * Character cap for the repository label in the first button's text; a 25-character label
	 * becomes its first 20 characters plus "...", 23 in all.
	 */
	private final static int MAX_REPO_NAME_LENGTH = 20;
	
	
	public SelectRepositoryPage(ITeamRepository repo) {
		super("selectRepositoryPage", Messages.SelectRepositoryPage_0, null); //$NON-NLS-1$
		this.initialRepo = repo;
		setDescription(Messages.SelectRepositoryPage_4);
	}

	protected void createBody(Composite parent) {
		repoPickerPageBody = new Composite(parent, SWT.NONE);
				
		// Both radio buttons share one parent, so SWT keeps only one selected; the first button
		// gets its text only later in setInputs.
		selectCurrentRepo = new Button(repoPickerPageBody, SWT.RADIO);
		selectOtherRepo = new Button(repoPickerPageBody, SWT.RADIO);
		Label otherRepoDescription = new Label(repoPickerPageBody, SWT.WRAP);
		combo = new RepositoryCombo(repoPickerPageBody, WidgetFactoryContext.forDialogBox());


		// The combo is disabled while the preset option is chosen, because getRepository then
		// ignores it.
		selectCurrentRepo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				combo.setEnabled(false);	
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		selectOtherRepo.setText(Messages.SelectRepositoryPage_2);
		
		selectOtherRepo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				combo.setEnabled(true);	
					
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		otherRepoDescription.setText(Messages.SelectRepositoryPage_1);	
		
		// Initial state matches the listeners: preset chosen, combo disabled but already showing
		// the preset repository, so switching to the other option starts from it.
		selectCurrentRepo.setSelection(true);
		combo.setEnabled(false);
		combo.setSelectedElement(initialRepo);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(repoPickerPageBody);
		// The 250-pixel width hints bound the wrapping label's width, and the 17-pixel indent sets
		// the description and combo in under the second radio button.
		GridDataFactory.fillDefaults().grab(false, false).hint(250,  SWT.DEFAULT).applyTo(selectCurrentRepo);
		GridDataFactory.fillDefaults().grab(false, false).hint(250,  SWT.DEFAULT).applyTo(selectOtherRepo);
		GridDataFactory.fillDefaults().indent(17, 0).grab(true, false).hint(250,  SWT.DEFAULT).applyTo(otherRepoDescription);
		GridDataFactory.fillDefaults().indent(17, 0).grab(true, false).hint(250,  SWT.DEFAULT).applyTo(combo.getControl());
		// No column count is set, so the body is a single-column grid with every control on its
		// own row.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(repoPickerPageBody);
		
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		
	}
	
	/**
	 * Can return null when the chosen source has no repository, such as an empty combo selection.
	 */
	public ITeamRepository getRepository() {	
		if (selectCurrentRepo.getSelection()) {
			return initialRepo;
		}
		
		return combo.getRepository();
	}
	

	public void setInputs(NewWorkspaceSeedData seedData) {
		initialRepo = seedData.getTeamRepository();
		
		// A repository the user already picked in the combo is kept; only an empty combo is filled
		// with the new preset.
		if (combo.getRepository() == null) {
			combo.setSelectedElement(initialRepo);
		}
		
		// The seed data must supply a repository, since getUserId is called on it below.
		String repoName = RepositoryUtils.getLabel(initialRepo);
		if (repoName.length() > MAX_REPO_NAME_LENGTH) {
			repoName = repoName.substring(0, MAX_REPO_NAME_LENGTH) + "...";  //$NON-NLS-1$
		}
		// Button text shows "user@label" with the shortened label, while the tooltip uses only the
		// label.
		final String message = NLS.bind(Messages.SelectRepositoryPage_3, initialRepo.getUserId() + "@" + repoName); //$NON-NLS-1$
		selectCurrentRepo.setText(message);
		selectCurrentRepo.setToolTipText(NLS.bind(Messages.SelectRepositoryPage_3, repoName));
			
		// Relayout is needed because the button text changed after the page was first laid out.
		repoPickerPageBody.layout();
		
	}


	@Override
	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_selectrepository"; //$NON-NLS-1$
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}

}
