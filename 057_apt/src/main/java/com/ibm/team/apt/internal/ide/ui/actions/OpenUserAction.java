/*
 * Opens the contributor editor for a fixed contributor on a chosen editor page; page, contributor
 * and page id are captured at construction and run just forwards them.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;

public final class OpenUserAction extends Action {

    private final IContributor fContributor;

    private final IWorkbenchPage fPage;

    /**
     * Fallback page id, kept when the constructor receives a null pageId.
     */
    private String fPageId = "contributorOverview"; //$NON-NLS-1$

    public OpenUserAction(final IWorkbenchPage page, final IContributor contributor, final String pageId) {
        super(Messages.OpenUserAction_LABEL);
        // A null page or contributor fails here, at construction, rather than later in run.
        Assert.isNotNull(page);
        Assert.isNotNull(contributor);
        fPage = page;
        fContributor = contributor;
        if (pageId != null) {
            fPageId = pageId;
        }
        setToolTipText(Messages.OpenUserAction_TOOLTIP);
    }

    @Override
    public void run() {
        EditorUtilities.openContributorEditor(fPage, fContributor, fPageId);
    }

}
