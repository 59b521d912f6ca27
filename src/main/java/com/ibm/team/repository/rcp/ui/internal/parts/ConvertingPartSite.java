/*
 * Wraps an Eclipse IWorkbenchPart as an IPartSite. Page, window, selection provider and context
 * menus go to the part's workbench site, while busy state and selection go to helpers built in the
 * constructor. Job runners are created lazily on first request. dispose() releases the selection
 * service, the busy handler and the parent runner, if one was created, before the base class.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.selection.ITypedSelectionService;
import com.ibm.team.repository.rcp.ui.internal.selection.SelectionServiceRegistry;
import com.ibm.team.repository.rcp.ui.internal.selection.SubTypedSelectionService;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.AbstractControlSite;
import com.ibm.team.repository.rcp.ui.parts.INameable;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A site that adapts another site
 */
public class ConvertingPartSite extends AbstractControlSite implements IPartSite, INameable {

	private IWorkbenchPart part; // ref
	private PartSiteJobRunner runner; // composite
	private PartBusyHandler progressService; // composite
	private SubTypedSelectionService selectionService; // composite
	private IWorkbenchPartSite site; // ref
	/**
	 * Counts context menus registered through the two-argument registerContextMenu, used to derive
	 * distinct ids.
	 */
	private int menuCounter = 0;
	private PartSiteJobRunner userRunner;

	/**
	 * Caches the part's site at construction; the selection service wraps the one registered for
	 * that site's page.
	 */
	public ConvertingPartSite(Composite theControl, IWorkbenchPart part) {
		super(theControl);
		this.site = part.getSite();
		this.part = part;
		progressService = new PartBusyHandler(site);
		selectionService = new SubTypedSelectionService(SelectionServiceRegistry.getService(site.getPage()));
	}

	protected MnemonicGenerator createMnemonicGenerator() {
		return new MnemonicGenerator(new NullMnemonicGenerator());
	}
	
	/**
	 * Built on first use with false; the user runner below uses true, so the two are separate
	 * instances.
	 */
	protected IOperationRunner getParentOperationRunner() {
		if (runner == null) {
			runner = new PartSiteJobRunner(site, false);
		}
		return runner;
	}

	protected IOperationRunner getUserOperationRunner() {
		if (userRunner == null) {
			userRunner = new PartSiteJobRunner(site, true);
		}
		return userRunner;
	}

	/**
	 * Renames the parent runner only if it already exists; the base class then receives the name.
	 */
	public void setName(String newName) {
		if (runner != null) {
			runner.setName(newName);
		}
		super.setName(newName);
	}

	protected void dispose() {
		selectionService.dispose();
		progressService.dispose();
		if (runner != null) {
			runner.dispose();
		}		
	
		super.dispose();
	}
	
	/**
	 * Editors close with the save flag set to true; views are hidden. Other part types are left
	 * open.
	 */
	public final void close() {
		if (part instanceof IEditorPart) {
			IEditorPart editor = (IEditorPart) part;
			getPage().closeEditor(editor, true);
		}
		if (part instanceof IViewPart) {
			IViewPart view = (IViewPart) part;
			getPage().hideView(view);
		}
	}

	protected WidgetToolkit createToolkit() {
		return WidgetToolkit.createFormToolkit();
	}

	/**
	 * Reads the site from the part on each call, rather than using the cached site field.
	 */
	public final IWorkbenchPage getPage() {
		return part.getSite().getPage();
	}

	/**
	 * The first call uses the site's default registration; later ones use the site id plus the
	 * counter, so for site id "x.view" the second call registers "x.view1" and the third
	 * "x.view2".
	 */
	public final void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
		if (menuCounter == 0) {
			part.getSite().registerContextMenu(menuManager, selectionProvider);
		}
		else {
			// later menus get the site id with a counter suffix
			String id = part.getSite().getId() + menuCounter;
			part.getSite().registerContextMenu(id, menuManager, selectionProvider);
		}	
		menuCounter++;
	}

	public final void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
		part.getSite().registerContextMenu(menuId, menuManager, selectionProvider);
	}

	public final void setBusy(boolean isBusy) {
		progressService.setBusy(isBusy);
	}

	public final ITypedSelectionService getSelectionService() {
		return selectionService;
	}

	public final IWorkbenchWindow getWorkbenchWindow() {
		return part.getSite().getWorkbenchWindow();
	}

	public final IWorkbenchPart getPart() {
		return part;
	}

	public final void setSelectionProvider(ISelectionProvider selectionProvider) {
		part.getSite().setSelectionProvider(selectionProvider);
	}

}
