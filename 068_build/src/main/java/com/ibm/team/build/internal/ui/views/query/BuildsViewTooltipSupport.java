/*
 * Adds column-aware tooltips to the builds table, and lets the user open a build from the tooltip
 * unless its state forbids it. For a BuildQueryRow, getTooltipObjectForColumn returns that row's
 * build result record. openRequested takes an IBuildResultRecord, opens its build result in the
 * workbench page of the table's shell, or explains in a dialog why it cannot.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.helper.BuildStateTextHelper;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.tooltips.support.ColumnAwareTooltipSupport;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Table;

public class BuildsViewTooltipSupport extends ColumnAwareTooltipSupport {

    /**
     * Kept so that both the open path and the message dialog can reach the table's shell.
     */
    private Table fTable;

    public BuildsViewTooltipSupport(Table table) {
        super(table, true, true);
        fTable = table;
    }

    @Override
    protected Object getTooltipObjectForColumn(int column, Object element)
    {
        // The same record is returned for every column. Any other element, including null, gives
        // no tooltip object.
        if (element != null && element instanceof BuildQueryRow)
        {
        	return ((BuildQueryRow)element).getBuildResultRecord();
        }
        return null;
    }

    protected void openRequested(Object element)
    {
        // Any element that is not an IBuildResultRecord makes this cast throw ClassCastException.
        IBuildResultRecord result = (IBuildResultRecord) element;
        IBuildResult buildResult = result.getBuildResult();
        // Builds that were never started or were canceled are not opened. Only the state text is
        // reported for them.
        if (buildResult.getState() == BuildState.NOT_STARTED ||
        	buildResult.getState() == BuildState.CANCELED)
        {
            showCantOpenMessage(buildResult);
        } 
        else
        {
            // The result's origin is cast to ITeamRepository, so it must be the repository the
            // result was fetched from.
            BuildUI.getDefault().open(buildResult, (ITeamRepository)buildResult.getOrigin(), WorkbenchUtil.getPage(fTable.getShell()));
        }
    }
    
    protected void showCantOpenMessage(IBuildResult buildResult)
    {
        // The message has a placeholder that is filled with the display text of the build's state.
        MessageDialog.openInformation(fTable.getShell(),
            BuildUIQueryMessages.BuildsViewTooltipSupport_DIALOG_TITLE,
            NLS
                .bind(
                    BuildUIQueryMessages.BuildsViewTooltipSupport_CANNOT_OPEN_MESSAGE,
                    BuildStateTextHelper.getText(buildResult.getState())));
    }
}
