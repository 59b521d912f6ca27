/*
 * Builds a setup block: a wrapping description label followed by hyperlinks that accept a team
 * invitation, connect project areas, create a project area, open the repository connection wizard
 * and show the First Steps welcome page. create must run before updateLinksDescription, which
 * writes into the label that create makes. Each link runs its action when selected. The welcome
 * page is opened through the workbench intro manager on a later UI turn.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.ide.ui.ConnectProjectAreasAction;
import com.ibm.team.process.internal.ide.ui.AcceptTeamInvitationRunnable;
import com.ibm.team.process.internal.ide.ui.CreateProjectAreaAction;
import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

public class SetupLinksBlock {

	private Label fLinksDescription;

	public void create(final Composite parent) {
		// Kept in a field so updateLinksDescription can replace its text later.
		fLinksDescription = new Label(parent, SWT.WRAP);
		fLinksDescription.setLayoutData(new GridData());
		fLinksDescription.setBackground(parent.getBackground());
		fLinksDescription.setText(Messages.ProjectAreaExplorer_16); 

		// Dynamically wrap the label in the setup group
		parent.addListener(SWT.Resize, new Listener () {
			public void handleEvent(Event event) {
				GridData data = new GridData();
				data.widthHint = parent.getSize().x;
				fLinksDescription.setLayoutData(data);
			}
		});

		Link link;
		// Accept Team Invitation link
		link = createLink(parent, Messages.SetupLinksBlock_0);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				(new AcceptTeamInvitationRunnable()).run();
			}

		});

		// Connect project areas link
		link = createLink(parent, Messages.ProjectAreaExplorer_17);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				(new ConnectProjectAreasAction()).run();
			}

		});

		// Create project area link
		link = createLink(parent, Messages.ProjectAreaExplorer_19);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				(new CreateProjectAreaAction()).run();
			}
		});

		// Create repository connection link
		link = createLink(parent, Messages.SetupLinksBlock_1);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog is parented to the shell of the link that was clicked.
				WizardDialog wd = new WizardDialog(((Control)e.getSource()).getShell(), new RepositoryCreationWizard());
				wd.open();
			}
		});
		
		// An empty label acts as a spacer before the First Steps link.
		new Label(parent, SWT.NONE);
		// First Steps link
		link = createLink(parent, Messages.ProjectAreaExplorer_21);
		// The display is captured now so the listener can post the welcome page work with
		// asyncExec, which runs it after the selection event has returned.
		final Display d = link.getDisplay();
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				d.asyncExec(new Runnable() {
					
					public void run() {
						// Open the welcome page
						openFirstStepsWelcomePage();
					}
				});
			}
		});
	}

	private Link createLink(Composite parent, String linkText) {
		Link link = new Link(parent, SWT.NONE);
		link.setBackground(parent.getBackground());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.BEGINNING;
		gridData.verticalAlignment = SWT.BEGINNING;
		// Gives each link a preferred width of 500 pixels whatever its text length.
		gridData.widthHint = 500;
		link.setLayoutData(gridData);
		// Wraps the whole text in one anchor with an empty href; the selection listener, not the
		// href, decides what happens.
		link.setText(NLS.bind("<a href=\"\">{0}</a>", linkText)); //$NON-NLS-1$
		return link;
	}

	/**
	 * Open the "First Steps" welcome page
	 */
	private boolean openFirstStepsWelcomePage() {
		IIntroManager introManager = PlatformUI.getWorkbench()
				.getIntroManager();
		// A null preferred window means the active workbench window, and false asks for the full
		// intro rather than standby; a null result means no intro, so the page is not opened.
		IIntroPart intro = introManager.showIntro(null, false);
		if (intro == null)
			return false;

		IIntroURL url = IntroURLFactory
				.createIntroURL("http://org.eclipse.ui.intro/showPage?id=firststeps"); //$NON-NLS-1$

		// Returns whether the intro URL ran; the caller in create ignores this result.
		return url.execute();
	}

	/**
	 * Updates the setup links description text
	 *
	 * @param text the text to be used as the Setup Links description
	 */
	public void updateLinksDescription(String text) {
		fLinksDescription.setText(text);
	}
	
}
