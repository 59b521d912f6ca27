/*
 * Wizard page that wraps a VisibilityPart in workspace mode so the user can choose the read scope
 * of a new workspace. The part's completion callback drives this page's completion. createBody
 * builds the part, so it must run before getReadScope or setInput, which both use it.
 */
package com.ibm.team.internal.filesystem.ui.wizards.newworkspace;

import com.ibm.team.internal.filesystem.ui.picker.VisibilityPart;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewWorkspaceVisibilityPage extends BaseWizardPage {

	private final ITeamRepository repo;
	private VisibilityPart part;
	private IReadScope initialScope;

	public NewWorkspaceVisibilityPage(ITeamRepository repo, IReadScope defaultScope) {
		super("Visibility", Messages.NewWorkspaceVisibilityPage_PAGE_DESCRIPTION, null); //$NON-NLS-1$ // no page image
		setDescription(Messages.NewWorkspaceVisibilityPage_DESCRIPTION_T);
		this.repo = repo;
		this.initialScope = defaultScope;
	}

	protected void createBody(Composite parent) {
		// The anonymous subclass forwards the part's completion state straight to the wizard page.
		part = new VisibilityPart(parent, WidgetFactoryContext.forWizardPage(this), VisibilityPicker.PickerMode.WORKSPACE, null) {
			@Override
			protected void setPartComplete(boolean pageComplete) {
				NewWorkspaceVisibilityPage.this.setPageComplete(pageComplete);
			}
		};

		GridLayoutFactory.fillDefaults().margins(0, 0).generateLayout(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		// The input is applied after layout and help setup, starting from the scope given to the
		// constructor.
		part.setInput(repo, initialScope, null, null);
	}

	public IReadScope getReadScope() {
		return part.getReadScope();
	}
	
	/**
	 * Shows another repository and scope in the part; the final repo field keeps the constructor's
	 * repository.
	 */
	public void setInput(ITeamRepository repo, IReadScope readScope) {
		part.setInput(repo,readScope,null,null);
	}
	
	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_visibility"; //$NON-NLS-1$
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}

}
