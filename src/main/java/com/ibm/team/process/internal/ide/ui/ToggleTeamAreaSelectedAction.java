/*
 * An action that adds a clicked team area to, or removes it from, the list of selected team areas
 * that the shared ConnectedProjectAreaRegistry keeps per project area. setSelection must be called
 * before run. It reads the registry at that moment to pick add or remove, and sets the label to
 * match. run then applies that choice. isEnabled is true only while a team area selection is held.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ToggleTeamAreaSelectedAction extends Action {

    private IStructuredSelection fSelection;
    /**
     * True when the clicked area is missing from the registry's selected list, false when present.
     */
    private boolean fAdd = true;

    public ToggleTeamAreaSelectedAction() {
        super();
    }

    public void setSelection(IStructuredSelection selection) {
        this.fSelection = selection;
        if (fSelection == null) {
            return;
        }
        this.fAdd = true;
        ConnectedProjectAreaRegistry reg = ConnectedProjectAreaRegistry.getDefault();
        Object obj = fSelection.getFirstElement();
        // Clearing fSelection here disables the action and makes run a no-op.
        if (!(obj instanceof ITeamArea)) {
            fSelection = null;
            return;
        }
        ITeamArea clickedArea = (ITeamArea) obj;
        
        List selected = reg.getSelectedTeamAreas(clickedArea.getProjectArea());
        for (Iterator iter = selected.iterator(); iter.hasNext();) {
            ITeamAreaHandle element = (ITeamAreaHandle) iter.next();
            // Matches by item id, so a handle and the full team area compare equal.
            if (element.sameItemId(clickedArea)) {
                fAdd = false;
                break;
            }
        }
        
        if (this.fAdd) {
        	this.setText(Messages.ToggleTeamAreaSelectedAction_0);
        } else {
        	this.setText(Messages.ToggleTeamAreaSelectedAction_1);
        }
    }
    
    public void run() {
        if (this.fSelection == null) {
            return;
        }
        ConnectedProjectAreaRegistry reg = ConnectedProjectAreaRegistry.getDefault();
        // This cast holds because setSelection dropped any selection whose first element is not a
        // team area.
        ITeamArea clickedArea = (ITeamArea) fSelection.getFirstElement();
        IProjectAreaHandle projArea = clickedArea.getProjectArea();

        if (fAdd) {
            reg.addSelectedTeamArea(projArea, clickedArea);
        } else {
            
            List selected = reg.getSelectedTeamAreas(projArea);
            // Every entry with the clicked area's id is removed, not just the first. The edited
            // list is then written back.
            for (Iterator iter = selected.iterator(); iter.hasNext();) {
                ITeamAreaHandle element = (ITeamAreaHandle) iter.next();
                if (element.sameItemId(clickedArea)) {
                    iter.remove();
                }
            }
            reg.setSelectedTeamAreas(projArea, selected);
        }
    }
    
    public boolean isEnabled() {
        if (fSelection != null) {
            return true;
        }
        return false;
    }
}
