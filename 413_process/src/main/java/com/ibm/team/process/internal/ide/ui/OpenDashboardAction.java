/*
 * Opens a project area's web dashboard in a workbench browser. The project area comes from the
 * constructor or from selectionChanged. run builds the address from the repository's public URI
 * root, or its repository URI when that root is null, followed by "/web/projects/" and the encoded
 * project name. Browser, URL and encoding failures are logged and nothing is opened.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenDashboardAction extends ActionDelegate implements IObjectActionDelegate {

    /**
     * Cleared on every selection change, so only a project area that is currently selected enables
     * the action.
     */
    private IProjectArea fProjectArea;
    
    public OpenDashboardAction() {
    }
    
    public OpenDashboardAction(IProjectArea projectArea) {
        fProjectArea = projectArea;
    }
    public void run() {
        if (fProjectArea != null) {
            ITeamRepository teamRepository = (ITeamRepository) fProjectArea.getOrigin();
            try {
                // The browser is identified by the project area's UUID, and the area's name is
                // used for the browser's name and tooltip.
                String browserId = fProjectArea.getItemId().getUuidValue();
                int style = 14;
                IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(style, browserId, fProjectArea.getName(), NLS.bind(Messages.OpenDashboardAction_0, fProjectArea.getName())); //$NON-NLS-1$
                String projectAreaName = URLEncoder.encode(fProjectArea.getName(), "UTF-8"); //$NON-NLS-1$
                // URLEncoder turns spaces into '+', which is form encoding, so they are swapped
                // for %20 to suit a path segment; "My Project" becomes "My%20Project".
                projectAreaName = projectAreaName.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
                String root = teamRepository.publicUriRoot();  // prefix at which the app is registered
                if (root == null) {
                    // default to repository URI if publicUriRoot is null
                    root = teamRepository.getRepositoryURI();
                }
                // strip any trailing slashes from root path
                while (root.endsWith("/")) { //$NON-NLS-1$
                    root = root.substring(0, root.length() - 1);
                }
                String projectWebURL = root + "/web/projects/" + projectAreaName; //$NON-NLS-1$
                browser.openURL(new URL(projectWebURL));
            } catch (PartInitException e) {
                // Each failure is logged to the plugin log and not rethrown.
                ProcessIdeUIPlugin.getDefault().log(e);
            } catch (MalformedURLException e) {
                ProcessIdeUIPlugin.getDefault().log(e);
            } catch (UnsupportedEncodingException e) {
                ProcessIdeUIPlugin.getDefault().log(e);
            }
        }
    }
    
    public void run(IAction action) {
        run();
    }

    /**
     * Accepts a project area as the first element of a structured selection, or a selection object
     * that is itself a project area.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fProjectArea = null;
        if (selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof IProjectArea) {
                fProjectArea = (IProjectArea) element;
            }
        } else if (selection instanceof IProjectArea) {
            fProjectArea = (IProjectArea) selection;
        }
        action.setEnabled(fProjectArea != null);
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
