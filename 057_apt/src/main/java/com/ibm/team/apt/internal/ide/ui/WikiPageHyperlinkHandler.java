/*
 * Handles hyperlinks whose URI parses to a repository location of the wiki page item type. handles
 * only parses the URI and compares the item type. open parses it again and fetches the complete
 * wiki page. If the page is owned by an iteration plan record, open asks the workbench to open the
 * plan editor on that page. Each failure or missing piece (window, location, handle, wrong handle
 * type) makes open return quietly, logging only exceptions.
 */
package com.ibm.team.apt.internal.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.ide.ui.PlanningUI;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class WikiPageHyperlinkHandler extends HyperlinkHandler {

    /**
     * A URI that Location cannot parse, signalled by either exception, is reported as not handled
     * instead of propagating.
     */
    public boolean handles(URI uri) {
        try {
            Location location= Location.location(uri);
            return IWikiPage.ITEM_TYPE.equals(location.getItemType());
        } catch (TeamRepositoryException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void open(URI uri, ContextProvider context, IProgressMonitor monitor) {
        // The window is resolved first because both the display used for the async call and the
        // page the editor opens in come from it.
        final IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
        if (workbenchWindow == null) {
            return;
        }

        Location location= null;
        try {
            location= Location.location(uri);
        } catch (TeamRepositoryException e) {
            PlanningUIPlugin.log(e);
        } catch (IllegalArgumentException e) {
            PlanningUIPlugin.log(e);
        }
        if (location == null) {
            return;
        }

        final IItemHandle itemHandle= location.getItemHandle();
        if (itemHandle == null) {
            return;
        }
        if (!(itemHandle instanceof IWikiPageHandle)) {
            return;
        }

        // The repository is found by the location's repository URI.
        ITeamRepository repository= TeamPlatform.getTeamRepositoryService().getTeamRepository(location.getRepoUri());
        final Display display= workbenchWindow.getShell().getDisplay();
        try {
            // The item is fetched synchronously with the caller's monitor. The editor is opened
            // later on the window's display through UI.asyncExec. Wiki pages owned by anything
            // other than an iteration plan record are silently ignored.
            final IWikiPage wikiPage= (IWikiPage) repository.itemManager().fetchCompleteItem(itemHandle, 0, monitor);
	        if (wikiPage.getOwner() instanceof IIterationPlanRecordHandle) {
	            final IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) wikiPage.getOwner();
		        UI.asyncExec(display, new Runnable() {
		            public void run() {
		                PlanningUI.openIterationPlanEditor(planHandle, wikiPage, workbenchWindow.getActivePage());
		            }
		        });
	        }
        } catch (TeamRepositoryException e) {
            PlanningUIPlugin.log(e);
        }
    }

    /**
     * Prefers the active window and falls back to the first open window when none is active. It
     * returns null only when the workbench has no windows at all.
     */
    private static IWorkbenchWindow getWorkbenchWindow() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window= workbench.getActiveWorkbenchWindow();
        if (window == null) {
            if (workbench.getWorkbenchWindowCount() > 0) {
                window= workbench.getWorkbenchWindows()[0];
            } else {
                return null;
            }
        }
        return window;
    }
}
