/*
 * Wizard for deliver-and-fix that picks its window title from the resolve flag and supplies a
 * single DeliverAndFixPage as its review page. It also attaches a help context to the wizard shell
 * when the pages are added.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.ImagePool;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;

import java.util.List;

import org.eclipse.ui.PlatformUI;

public class DeliverAndFixWizard extends CommonReviewWizard {

	private DeliverAndFixPage page;
	private final boolean resolveOnDeliver;

	public DeliverAndFixWizard(ITeamRepository repo, IProjectAreaHandle projectArea, List<ChangeSetWithLinksWrapper> changeSets, boolean resolveOnDeliver, ILightWeightWorkItemCreator creator) {
		super(repo, resolveOnDeliver ? Messages.DeliverAndFixWizard_0 : Messages.DeliverAndFixWizard_1, 
			  ImagePool.DELIVER_AND_FIX_WIZBAN, projectArea, changeSets, creator);
		this.resolveOnDeliver = resolveOnDeliver;
	}

	@Override
	protected CommonReviewPage getReviewPage() {
		// Created once and reused; CommonReviewWizard compares pages by identity in canFinish and
		// getNextPage, so returning a new page each time would break page navigation and
		// finishing.
		if (page == null) {
			page = new DeliverAndFixPage(getTeamRepository(), resolveOnDeliver, getResolvingMultipleWorkItems());
		}
		return page;
	}

	public boolean getShouldResolveWorkItems() {
		// Depends on getReviewPage having run first (addPages calls it), since page is null until
		// then.
		return page.getShouldResolveWorkItems();
	}
	
	@Override
	public void addPages() {
		super.addPages();
		// Called after the pages are added so the shell has the help context for this wizard.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_deliver_and_fix"); //$NON-NLS-1$
	}
}
