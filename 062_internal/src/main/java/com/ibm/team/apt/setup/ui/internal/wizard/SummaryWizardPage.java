/*
 * Shows a summary of the chosen setup and repository, plus two checkboxes whose states are written
 * straight into the shared setup context for the wizard's finish step. The text is rebuilt each
 * time the page becomes visible, because the repository and setup definition are chosen on earlier
 * pages. Page completeness tracks visibility, so the page counts as complete only while it is
 * shown. The second checkbox stays hidden until a ctrl+alt left-click on the summary text reveals
 * it.
 */
package com.ibm.team.apt.setup.ui.internal.wizard;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SummaryWizardPage extends WizardPage {

	private SampleRepositorySetupContext fContext;
	/**
	 * Owns JFace resources for this page and is released in dispose.
	 */
	ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private Label fSummaryText;
	private Button fShowGettingStarted;
	private Button fCreateForTVT;
	private Group fContainer;

	protected SummaryWizardPage(SampleRepositorySetupContext context) {
		super("com.ibm.team.apt.setup.ui.internal.wizard.summaryPage", Messages.SummaryWizardPage_TITLE, SetupUIPlugin.WIZARD_BANNER); //$NON-NLS-1$
		fContext = context;
		setDescription(Messages.SummaryWizardPage_DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		fContainer = new Group(parent, SWT.NONE);
		fContainer.setText(Messages.SummaryWizardPage_SUMMARY_LABEL);
		// Rows are separated by two character heights of vertical space.
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(0, convertHeightInCharsToPixels(2)).applyTo(fContainer);

		fSummaryText = new Label(fContainer, SWT.WRAP);
		// An 80-character width hint gives the wrapping label a bounded width so the text breaks
		// onto several lines.
		GridDataFactory.fillDefaults().grab(true, false).hint(convertWidthInCharsToPixels(80), SWT.DEFAULT).align(SWT.FILL, SWT.TOP).applyTo(fSummaryText);

		fShowGettingStarted = new Button(fContainer, SWT.CHECK);
		fShowGettingStarted.setText(Messages.SummaryWizardPage_OPEN_GETTING_STARTED_LABEL);
		// Initialized from the context so a value set earlier is shown again when the page is
		// recreated.
		fShowGettingStarted.setSelection(fContext.isShowGettingStarted());
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(fShowGettingStarted);
		fShowGettingStarted.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fContext.setShowGettingStarted(fShowGettingStarted.getSelection());
			}
		});

		fCreateForTVT = new Button(fContainer, SWT.CHECK);
		fCreateForTVT.setText(Messages.SummaryWizardPage_CREATE_FOR_TVT);
		fCreateForTVT.setSelection(fContext.isCreateForTVT());
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(fCreateForTVT);
		fCreateForTVT.setVisible(false); // Don't show it unless triggered
		fCreateForTVT.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fContext.setCreateForTVT(fCreateForTVT.getSelection());
			}
		});

		// Super-secret back door for created projects that can be downsized for TVT
		// Simultaneously hold down ctrl and alt while clicking in the summary text
		fSummaryText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Button 1 is the primary mouse button, and both the ALT and CTRL modifier bits
				// must be set in stateMask.
				if (e.button == 1 && (e.stateMask & SWT.ALT) != 0 && (e.stateMask & SWT.CTRL) != 0) {
					fCreateForTVT.setVisible(true);
				}
			}
		});

		// Incomplete until the page is first shown; setVisible updates this.
		setPageComplete(false);
		setControl(fContainer);
		Dialog.applyDialogFont(fContainer);
	}

	@Override
	public void setVisible(boolean visible) {
		// Label example: name "Demo" and URI "U" give "Demo  [U]"; a null or empty name leaves the
		// bare URI.
		if (visible) {
			ITeamRepository teamRepository = fContext.getTeamRepository();
			String repositoryLabel = teamRepository.getRepositoryURI();
			if (teamRepository.getName() != null && !"".equals(teamRepository.getName())) //$NON-NLS-1$
				repositoryLabel = NLS.bind("{0}  [{1}]", teamRepository.getName(), teamRepository.getRepositoryURI()); //$NON-NLS-1$
			String text = NLS.bind(Messages.SummaryWizardPage_SUMMARY_MESSAGE, new Object[] { fContext.getSetupDefinition().getName(), repositoryLabel }, new Object[0]);
			fSummaryText.setText(text);
			boolean showGettingStrated = fContext.getSetupDefinition().getGettingStartedHelpHref() != null;
			fShowGettingStarted.setVisible(showGettingStrated);
			((GridData) fShowGettingStarted.getLayoutData()).exclude = !showGettingStrated;
			fContainer.layout(true, true);
		}
		// Completeness follows visibility, so going Back from this page makes it incomplete again.
		setPageComplete(visible);
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		// The resource manager is released before the page's own controls are disposed.
		fResourceManager.dispose();
		super.dispose();
	}
}
