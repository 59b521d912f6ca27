/*
 * Gives a hosted part a control site that links it to the Team history page and the workbench part
 * that contains it. The constructor wraps the containing part in an IPartSiteServices adapter and
 * takes the starting name from the part's reference. Operations run through a PartSiteJobRunner
 * made the first time one is needed, and it is disposed with the site. Description changes go back
 * to the HistoryPageHost as property events. Context menus are registered with the containing
 * part's site, and each later one gets its own id.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.repository.rcp.ui.internal.parts.NullMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.AbstractControlSite;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.ui.history.IHistoryPageSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * A site for use by the history page host.
 */
public class HistoryPageSite extends AbstractControlSite implements IContextMenuHandler, IAdaptable {
    
    private HistoryPageHost historyPage;
    private IHistoryPageSite site;
    private String name = ""; //$NON-NLS-1$
    private String description = ""; //$NON-NLS-1$
    private IPartSiteServices partServices;
    private PartSiteJobRunner siteJobRunner;
    private int menuCounter;
    
    public HistoryPageSite(Composite control, IHistoryPageSite site, HistoryPageHost page) {
        super(control);
        this.site = site;
        this.historyPage = page;
	// With no containing part there are no part services, so getAdapter returns null and the name
	// stays empty.
	IWorkbenchPart part = site.getPart();
	if (part != null) {
	    partServices = new IPartSiteServices() {
  	        public IWorkbenchPart getPart() {
  	            return part;
  	        }
		public IWorkbenchPage getPage() {
		    return part.getSite().getPage();
		}
		public IWorkbenchWindow getWorkbenchWindow() {
		    return part.getSite().getWorkbenchWindow();
		}
	    };
	    // The reference can be null, in which case the name keeps its empty default.
	    IWorkbenchPartReference wpr = part.getSite().getPage().getReference(part);
	    if(wpr != null)
	    	name = wpr.getPartName();
	}

    }
    
    protected MnemonicGenerator createMnemonicGenerator() {
        return new MnemonicGenerator(new NullMnemonicGenerator());
    }

    public Object getAdapter(Class adapter) {
        // Only the part-services adapter is offered; every other class gets null.
        if (adapter == IPartSiteServices.class) {
            return partServices;
        }
        return null;
    }

    public void close() {
    }

    protected IOperationRunner getParentOperationRunner() {
        IWorkbenchPart part = site.getPart();
        if (part != null) {
            // Created once and reused; with no containing part the superclass runner is used.
            if (siteJobRunner == null) {
                siteJobRunner = new PartSiteJobRunner(part.getSite(), false);
            }
            return siteJobRunner;
        }
        return super.getParentOperationRunner();
    }
    
    public void setName(String newName) {
        // The runner's name changes only if one has already been made.
        if (siteJobRunner != null) {
            siteJobRunner.setName(newName);
        }
        this.name = newName;
        super.setName(newName);
    }
    
    public void setContentDescription(String contentDescription) {
        String oldDescription = description;
        description = contentDescription;
        super.setContentDescription(contentDescription);
        // The host fires "org.eclipse.team.ui.name" with the old and new description, so the
        // history view listener from HistoryPageHost sees the change.
        historyPage.doFirePropertyChange("org.eclipse.team.ui.name", oldDescription, description); //$NON-NLS-1$
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getName() {
        return name;
    }
    
    final public IWorkbenchPart getWorkbenchPart() {
        return site.getPart();
    }
    
    @Override
    final public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
        IWorkbenchPart part = site.getPart();
        if (part == null) {
            return;
        }
        // The first menu takes the part site's default id; later ones append the counter, so with
        // site id "v" the second and third become "v1" and "v2". The counter rises only when a
        // part exists.
        if (menuCounter == 0) {
            part.getSite().registerContextMenu(menuManager, selectionProvider);
        } else {
            String id = part.getSite().getId() + menuCounter;
            part.getSite().registerContextMenu(id, menuManager, selectionProvider);
        }
        menuCounter++;
    }

    protected WidgetToolkit createToolkit() {
        return WidgetToolkit.createFormToolkit();
    }
    
    @Override
    final public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
        IWorkbenchPart part = site.getPart();
        if (part == null) {
            return;
        }
        part.getSite().registerContextMenu(menuId, menuManager, selectionProvider);
    }
    
    @Override
    protected void dispose() {
        // Setting the field to null lets getParentOperationRunner make a new runner if it is
        // called after disposal.
        if (siteJobRunner != null) {
            siteJobRunner.dispose();
            siteJobRunner = null;
        }
        super.dispose();
    }
}
