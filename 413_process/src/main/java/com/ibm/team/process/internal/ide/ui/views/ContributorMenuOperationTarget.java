/*
 * Provides the "jazz.open" menu operation for contributors. It is available when the selection
 * contains at least one IContributor. It opens a contributor editor on its "contributorOverview"
 * page for each contributor in the selection and skips every other element.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.common.IContributor;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Operation target for menu operations on contributors.
 * 
 */
public class ContributorMenuOperationTarget implements IMenuOperationTarget {

    public String getLabel(String operationId) {
        return null;
    }

    public boolean canDoOperation(String operationId, IStructuredSelection selection) {
        // Any other operation id is treated as unsupported.
        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Object element = (Object) iterator.next(); 
                if (element instanceof IContributor) {
                    return true;
                }
            }
        }
        return false;
    }

    public void doOperation(String operationId, IWorkbenchSite site, IStructuredSelection selection) {
        if (operationId.equals("jazz.open")) { //$NON-NLS-1$
            for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
                Object element = (Object) iterator.next(); 
                if (element instanceof IContributor) {
                    // Each editor is opened in the page of the site that invoked the operation.
                    EditorUtilities.openContributorEditor(site.getPage(), (IContributor) element, "contributorOverview"); //$NON-NLS-1$
                }
            }
        }
    }


}
