/*
 * Team area selection dialog that, once a result is computed, also builds the selected area's
 * slash-separated path from the top of the team area hierarchy down. The project area passed to
 * setInput supplies the hierarchy. Through its origin repository, it also supplies the item
 * manager used to resolve parent handles, so setInput must run before a result is computed.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that returns the selected team area and the qualified name for the team area.
 */
public class ExtendedTeamAreaSelectionDialog extends ProcessAreaSelectionDialog {
    
    private IProjectArea fInput;
    private String fQualifiedTeamAreaName;

    /**
     * Create a dialog to select a team area.
     */
    public ExtendedTeamAreaSelectionDialog(Shell shell){
        super(shell, true);
    }

    public String getQualifiedTeamAreaName(){
        return fQualifiedTeamAreaName;
    }

    public void setInput(Object input) {
        fInput = (IProjectArea) input;
        super.setInput(input);
    }

    protected void computeResult() {
        super.computeResult();

        Object[] result = getResult();
        // Only the first selected element is used.
        ITeamArea area = (ITeamArea) result[0];
        IItemManager manager = ((ITeamRepository) fInput.getOrigin()).itemManager();

        StringBuffer buffer = new StringBuffer();
        buildNamePath(buffer, area, fInput.getTeamAreaHierarchy(), manager);
        // trim off the last '/'
        buffer.deleteCharAt(buffer.length()-1);
        fQualifiedTeamAreaName = buffer.toString();
    }

    private void buildNamePath(StringBuffer result, ITeamArea area, ITeamAreaHierarchy hierarchy, IItemManager manager) {
        // Recurses up to the topmost ancestor first, so names are appended from root to leaf, each
        // followed by a slash. Parents are resolved through the item manager's shared item lookup.
        ITeamAreaHandle parent = hierarchy.getParent(area);
        if (parent != null) {
            ITeamArea resolvedParent = (ITeamArea) manager.getSharedItemIfKnown(parent);
            buildNamePath(result, resolvedParent, hierarchy, manager);
        }
        result.append(area.getName());
        result.append("/"); //$NON-NLS-1$
    }
}
