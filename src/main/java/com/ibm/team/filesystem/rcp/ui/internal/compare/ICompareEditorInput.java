/*
 * Gives a compare editor input a workbench page to read and set.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import org.eclipse.ui.IWorkbenchPage;

public interface ICompareEditorInput {

    IWorkbenchPage getPage();

    void setPage(IWorkbenchPage page);

}
