/*
 * Builds the header of the baseline query editor from the generic query header, adding a
 * query-name part bound to the same working copy and supplying the baseline title text and icon.
 * Running the query opens the baseline search view with the working copy's current criteria.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query.baselines;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorHeader;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryNamePart;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchView;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;

public class BaselineQueryEditorHeader extends ScmQueryEditorHeader
{
    public BaselineQueryEditorHeader(IEditorPart editorPart, IManagedForm header, BaselineQueryWorkingCopy queryWorkingCopy, UIContext context) {
        super(editorPart, header, queryWorkingCopy,  new ScmQueryNamePart(header, queryWorkingCopy), context);
    }

    public String getTitleText() {
        return Messages.BaselineQueryEditorHeader_HEADER_TITLE;
    }

    public ImageDescriptor getTitleImageDescriptor() {
        return ImagePool.QUERY_BASELINE;
    }

    @Override
    protected void doRunQuery() {
        // The run is skipped silently unless the working copy is a baseline one, a UI context
        // exists and criteria are available; getBaselineSearchCriteria returns null until criteria
        // have been set, so pressing run on fresh criteria does nothing.
        if (getScmQueryWorkingCopy() instanceof BaselineQueryWorkingCopy) {
            BaselineQueryWorkingCopy workingCopy = (BaselineQueryWorkingCopy) getScmQueryWorkingCopy();
            UIContext uiContext = getUIContext();
            BaselineSearchCriteria searchCriteria = workingCopy.getBaselineSearchCriteria();
            if (uiContext != null && searchCriteria != null) {
                AbstractSearchAction.openSearch(uiContext, ImagePool.QUERY_BASELINE, searchCriteria, BaselineSearchView.class);
            }
        }
    }

}
