/*
 * Gives a part hosted by PartSearchPageHost its site, and forwards page, part and window lookups
 * to the search view that holds the page. Jobs run through a PartSiteJobRunner bound to that
 * view's site. Context menus are registered on the page site, and content description changes
 * become the page label.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.AbstractControlSite;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A SearchResultPage's site.  This is somewhat a hybrid of a view site and an editor
 * site, so we need to do some tweaking.
 *
 */
public class PartSearchPageSite extends AbstractControlSite implements
		IContextMenuHandler, IPartSiteServices {

	private PartSearchPageHost pageHost;
	private PartSiteJobRunner runner;
	/**
	 * Suffix for generated context menu ids; it grows by one per registration.
	 */
	private int menuCounter;

	public PartSearchPageSite(Composite partControl, PartSearchPageHost pageHost) {
		super(partControl);
		this.pageHost = pageHost;
	}

	@Override
	public WidgetToolkit createToolkit() {
		return WidgetToolkit.createFormToolkit();
	}

	@Override
	public void setImage(ImageDescriptor theImage) {
		super.setImage(theImage);
	}

	@Override
	protected IOperationRunner getParentOperationRunner() {
		// Created lazily on first use, and disposed with the site only if it was made.
		if (this.runner == null) {
			this.runner = new PartSiteJobRunner(this.pageHost.getViewPart().getSite(), false);
		}
		return this.runner;
	}

	@Override
	public void close() {
		// Cannot be directly closed
	}

	@Override
	protected MnemonicGenerator createMnemonicGenerator() {
		return new MnemonicGenerator(new NullMnemonicGenerator());
	}

	@Override
	public void setContentDescription(String contentDescription) {
		// Updates the host label first, which also asks the search view to refresh its title.
		pageHost.setLabel(contentDescription);
		super.setContentDescription(contentDescription);
	}

	@Override
	protected void dispose() {
		if (this.runner != null) {
			this.runner.dispose();
		}
		super.dispose();
	}

	public final void registerContextMenu(MenuManager menuManager,
			ISelectionProvider selectionProvider) {

		// Builds a distinct id per menu: with host ID "search" the first call uses "search0" and
		// the next "search1".
		String id = this.pageHost.getID() + this.menuCounter;

		this.pageHost.getPageSite().registerContextMenu(id, menuManager, selectionProvider);

		this.menuCounter++;
	}

	public final void registerContextMenu(String menuId,
			MenuManager menuManager, ISelectionProvider selectionProvider) {

		this.pageHost.getPageSite().registerContextMenu(menuId, menuManager, selectionProvider);
	}

	public IWorkbenchPage getPage() {
		// Page, part and window all come from the search view that hosts this page.
		return this.pageHost.getViewPart().getSite().getPage();
	}

	public IWorkbenchPart getPart() {
		return this.pageHost.getViewPart();
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return this.pageHost.getViewPart().getSite().getWorkbenchWindow();
	}

}
