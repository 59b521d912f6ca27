/*
 * Carries one change notification from the connected project area registry: an integer type plus
 * the project area, team area, repository and hierarchy changes it concerns. The setters fix the
 * type as they store values. The added and removed getters return their area only when the type
 * matches, so a listener either checks the type or checks the getter's result for null. When the
 * handle's repository is logged in and has no error, the area is replaced by the item manager's
 * shared full state where it is known, so a stored value may be a full item rather than a bare
 * handle.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectedProjectAreaRegistryChangeEvent implements IConnectedProjectAreaRegistryChangeEvent {

	private ITeamAreaHandle fTeamArea;
	private IProjectAreaHandle fProjectArea;
	/**
	 * Event type code. setType can store any value, including ones that toString has no text for.
	 */
	private int fType;
	private ITeamRepository fTeamRepository;
	/**
	 * Only setTeamArea changes this flag. It adds a "fromShared" prefix to the team area texts in
	 * toString.
	 */
	private boolean fSharedItemChange = false;
	
	private List fHierarchyChanges; //If not null, then a list of IProcessArea
	private boolean fResortRequired;
	
	public ITeamRepository getTeamRepository() {
		if (fTeamRepository != null)
			return fTeamRepository;
		else
			return null;
	}
	
	/**
	 * Type 5 is set by setTeamArea with selected true. Any other type yields null, even if a team
	 * area is stored.
	 */
	public ITeamAreaHandle getAddedTeamArea() {
		if (fType == 5)
			return fTeamArea;
		return null;
	}

	public ITeamAreaHandle getRemovedTeamArea() {
		if (fType == 6)
			return fTeamArea;
		return null;
	}

	/**
	 * Types 1 and 8 both count as an added project area. setProjectArea(handle, true) produces 1,
	 * while 8 can only arrive through setType.
	 */
	public IProjectAreaHandle getAddedProjectArea() {
		if (fType == 1||fType==8)
			return fProjectArea;
		return null;
	}

	/**
	 * Mirror of getAddedProjectArea for types 2 and 9. Here too, 9 only arrives through setType.
	 */
	public IProjectAreaHandle getRemovedProjectArea() {
		if (fType == 2|| fType==9 )
			return fProjectArea;
		return null;
	}

	/**
	 * Delegates to setProjectArea(handle), which records the repository and resolves the handle
	 * but sets type 3. The type must therefore be overwritten afterwards; reversing the order
	 * would leave every such event as type 3.
	 */
	public void setProjectArea(IProjectAreaHandle projectArea, boolean connected) {		
		setProjectArea(projectArea);
		if (connected)
			fType = 1;
		else
			fType = 2;
	}
	
	/**
	 * Unlike setProjectArea, this leaves fTeamRepository untouched, so the caller sets it
	 * separately. The team area is resolved to full state where possible before the type becomes 5
	 * or 6.
	 */
	public void setTeamArea(ITeamAreaHandle teamArea, boolean selected, boolean sharedItemChange){
		updateToFullStateIfPossible(teamArea, false);
		if (selected)
			fType = 5;
		else
			fType = 6;
		fSharedItemChange = sharedItemChange;
	}

	public void setTeamRepository(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
	}
	
	public int getType() {
		return fType;
	}
	
	public void setType(int type) {
		fType = type;
	}
	
	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectArea;
	}
	
	/**
	 * The repository is taken from the handle's origin, so the origin must be an ITeamRepository.
	 * A null handle throws before any field changes.
	 */
	public void setProjectArea(IProjectAreaHandle handle) {
		fTeamRepository = (ITeamRepository)handle.getOrigin();
		fType = 3;
		updateToFullStateIfPossible(handle, true);
	}

	/**
	 * With a logged-in repository whose error state is 0, this stores the item manager's shared
	 * copy if it knows one, else the handle. Otherwise it stores the handle's own full state
	 * re-read as an item handle if present, else the handle. For example, a handle from a
	 * logged-out repository that carries full state stores getFullState().getItemHandle(). Only
	 * the field chosen by projectArea is written.
	 */
	private void updateToFullStateIfPossible(IItemHandle handle, boolean projectArea) {
		ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
		if (teamRepository.loggedIn() && teamRepository.getErrorState()==0) {
			IItemManager itemManager = teamRepository.itemManager();
			IItem fullState = itemManager.getSharedItemIfKnown(handle);
			if (fullState!=null) {
				if (projectArea) {
					fProjectArea = (IProjectAreaHandle) fullState;
				}	else {
					fTeamArea = (ITeamAreaHandle) fullState;
				}	
			} else if (projectArea) {
				fProjectArea = (IProjectAreaHandle) handle;
			} else {
				fTeamArea = (ITeamAreaHandle) handle;
			}
		} else if (handle.hasFullState()) { 
			if (projectArea) {
				fProjectArea = (IProjectAreaHandle) handle.getFullState().getItemHandle();
			}	else {
				fTeamArea = (ITeamAreaHandle) handle.getFullState().getItemHandle();
			}
		} else {
			if (projectArea) {
				fProjectArea = (IProjectAreaHandle) handle;
			}	else {
				fTeamArea = (ITeamAreaHandle) handle;
			}
		}
	}
	
	/**
	 * Types 0 to 7 get text, naming the stored project area through the default registry when
	 * there is one. Any other type, such as 8 or 9, falls back to Object's toString.
	 */
	public String toString() {
		switch (getType()) {
		case 0:
			return "connected project areas changed"; //$NON-NLS-1$
		case 1:
			if (fProjectArea!=null)
				return "project area connected: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea);//$NON-NLS-1$
			return "project area connected"; //$NON-NLS-1$
		case 2:
			if (fProjectArea!=null)
				return "project area disconnected: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea);//$NON-NLS-1$
			return "project area disconnected"; //$NON-NLS-1$
		case 3:
			if (fProjectArea!=null)
				return "connected project area changed: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea);//$NON-NLS-1$
			return "connected project area changed"; //$NON-NLS-1$
		case 4:
			if (fProjectArea!=null)
				return "project area type hierarchy changed: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea);//$NON-NLS-1$
			return "project area type hierarchy changed"; //$NON-NLS-1$
		case 5:
			String extra="";
			if (isFromSharedItemChange()) extra="fromShared "; //$NON-NLS-1$
			if (fProjectArea!=null) {
				return extra+"team area selected in: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea); //$NON-NLS-1$
			}
			return "team area selected"; //$NON-NLS-1$
		case 6:
			extra="";
			if (isFromSharedItemChange()) extra="fromShared "; //$NON-NLS-1$
			return extra+"team area deselected"; //$NON-NLS-1$
		case 7:
			if (fProjectArea!=null)
				return "process areas changed in: "+ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(fProjectArea);//$NON-NLS-1$
			return "process areas changed"; //$NON-NLS-1$

		}
		return super.toString();
	}
	
	public void setPreviouslySelectedTeamAreas(List<ITeamAreaHandle> previouslySelected) {
		fType = 7;
	}

	/**
	 * Uses the same type 7 as setPreviouslySelectedTeamAreas and leaves the stored areas as they
	 * were.
	 */
	public void setSelectedProjectAreasChanged(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
		fType = 7;
	}
	
	public boolean isFromSharedItemChange() {
		return fSharedItemChange;
	}

	/**
	 * Rebuilds the list on each call, so earlier changes are discarded. Handles whose shared item
	 * is unknown, or whose repository is logged out or in error, are dropped silently. For input
	 * A, A, B with B unknown, the result holds only A's full state. A null argument throws after
	 * the field has been reset to an empty list.
	 */
	public void setHierarchyChanges(List hierarchyChanges) {
		fHierarchyChanges = new ArrayList();
		Iterator iterator = hierarchyChanges.iterator();
		while (iterator.hasNext()) {
			IProcessAreaHandle handle = (IProcessAreaHandle) iterator.next();
			//If the list contains duplicates (for a batched up registry event), only keep the first one
			if (alreadyKnownChange(handle))
				continue;
			
			ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
			if (teamRepository.loggedIn() && teamRepository.getErrorState()==0) {
				IItemManager itemManager = teamRepository.itemManager();
				IItem fullState = itemManager.getSharedItemIfKnown(handle);
				if (fullState!=null) {
					fHierarchyChanges.add(fullState);
				} 
			}
		}
	}
	
	/**
	 * Compares with ItemHandleComparer rather than equals, and only against entries already kept.
	 * A duplicate of a dropped handle is checked again and dropped again.
	 */
	private boolean alreadyKnownChange(IProcessAreaHandle handle) {
		ItemHandleComparer comparer = new ItemHandleComparer();
		for (Iterator itr = fHierarchyChanges.iterator(); itr.hasNext();) {
			IItemHandle seen = (IItemHandle) itr.next();
			if (comparer.equals(seen, handle))
				return true;
		}
		return false;
	}
	/**
	 * Null until setHierarchyChanges is called.
	 */
	public List getHierarchyChanges() {
		return fHierarchyChanges;
	}
	
	public void setResortRequired(boolean refreshRequired) {
		fResortRequired = true;
	}
	
	public boolean isResortRequired() {
		return fResortRequired;
	}
}
