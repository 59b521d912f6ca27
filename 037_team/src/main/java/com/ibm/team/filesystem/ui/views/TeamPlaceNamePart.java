/*
 * Edits the name of a place through a TeamPlaceWorkingCopy: it reads and writes the place name
 * there. It also returns a listener that passes the working copy's busy state and place-name
 * changes on to the inherited name part.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.filesystem.ui.editors.ScmItemNamePart;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.ui.forms.IManagedForm;

/**
 * Form part that displays the name of a Place.
 */
public class TeamPlaceNamePart extends ScmItemNamePart {

	TeamPlaceWorkingCopy fWorkingCopy;

	public TeamPlaceNamePart(IManagedForm header, TeamPlaceWorkingCopy workingCopy) {
		super(header, workingCopy);
		// Set before createNamePart is called, so the overrides below already have a working copy
		// if they run during it.
		fWorkingCopy = workingCopy;
		
		createNamePart();
	}

	@Override
	public String getCurrentName() {
		return fWorkingCopy.getPlaceName();
	}

	@Override
	public void setName(String name) {
		fWorkingCopy.setPlaceName(name);
	}
	
	@Override
	public IChangeListener getWorkingCopyChangeListener() {
	    return new IChangeListener() {
		    public void changed(Object source, Object property) {
			    // Other properties are ignored; only the busy and place-name keys update this
			    // part.
			    if (property == "busy") { //$NON-NLS-1$
				    onBusyStateChanged(fWorkingCopy.isBusy());
			    } else if (property == TeamPlaceWorkingCopy.PROPERTY.PLACE_NAME) {
				    onItemNameChanged(fWorkingCopy.getPlaceName());
			    }
		    }
	    };
    }
}
