/*
 * Mutable state shared by the contributor wizard pages through public fields: the working copy,
 * edited text fields, the contributor being edited, roles, licenses, permission changes, selected
 * handles and two per-registry maps. isContributorInfoModified treats a null edit field, and a map
 * with no non-null value, as unmodified. The archived state is kept by toggleArchived as a pending
 * change against fContributor. refreshed notifies every listener added through addListener with a
 * ContextChangedEvent.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditorInput;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IServerLicenseType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.graphics.ImageData;

/**
 * 
 * Represents the content of the contributor wizard pages.
 * 
 *
 */
public class ContributorWizardContext extends AbstractWizardContext {
	
	/* Working copy of the list containing this contributor */ 
	public IContributorListWorkingCopy fWorkingCopy;
	
	/* String fields, used for working on a contributor */
	public String fUserId, fEmail, fPhotoPath;
	
	/* Rest is either a link to the original contributor object plus diff fields */
	public IContributor fContributor;
	// and/or lists
	public List fAssignedRoles;
	public String[] fAssignedLicenses;
	public Map fModifiedSystemPermissions;
	public Map fModifiedLicenses;
	public List fAvailableRoles;
	public IContributorLicenseType [] fAvailableLicenseTypes;
	public IServerLicenseType fServerLicenseType;
	
	public ImageData fImageData;
	
	/**
	 * null means no pending archive change. Otherwise it holds the new value, which always differs
	 * from fContributor.isArchived().
	 */
	private Boolean fArchived = null;
	
	private ListenerList fListenerList = new ListenerList();

	public List fContributorHandles;
	
	/**
	 * These maps are created once and emptied in clear, so they are never null.
	 */
	public Map fExternalRegistryWriteable = new HashMap();
	public Map fExternalRegistryQuerable = new HashMap();

	@Override
	public void clear() {
		fWorkingCopy = null;
		fUserId = null;
		fName = null;
		fEmail = null;
		fPhotoPath = null;
		fContributor = null;
		fTeamRepository = null;
		fAssignedRoles = null;
		fAvailableRoles = null;
		fImageData = null;
		fModifiedSystemPermissions = null;
		fArchived = null;
		fContributorHandles = null;
		fExternalRegistryWriteable.clear();
		fExternalRegistryQuerable.clear();
	}
	
	public boolean isContributorInfoModified() {
		// False only when every edit field and fArchived are null and neither map holds a non-null
		// value.
		return !(fUserId == null && fName == null && fEmail == null && fPhotoPath == null && fArchived == null &&
				!mapModified(fModifiedSystemPermissions) && !mapModified(fModifiedLicenses));
	}
	
	private boolean mapModified(Map map) {
		// A null map, an empty map, or one whose values are all null counts as unmodified. For
		// example, {a=null} gives false and {a=null, b=x} gives true.
		if (map != null) {
			for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
				Object key = iterator.next();
				if (map.get(key) != null)
					return true;
			}
		}
		return false;
	}
	
	public void refreshed(ContributorEditorInput editorInput) {
		Object[] listeners = fListenerList.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			IContextListener listener = (IContextListener)listeners[i];
			// Each listener gets its own event object wrapping the same editor input.
			ContextChangedEvent event = new ContextChangedEvent(editorInput);
			listener.contextChanged(event);
		}
	}
	
	public void addListener(IContextListener listener) {
		fListenerList.add(listener);
	}
	
	public void removeListener(IContextListener listener) {
		fListenerList.remove(listener);
	}
	
	public void toggleArchived() {
		// Needs fContributor to be non-null. For a contributor that is not archived, the first
		// toggle seeds FALSE and then stores TRUE. A second toggle computes false, which matches
		// the contributor, so it resets to null.
		if (fArchived == null)
			fArchived = Boolean.valueOf(fContributor.isArchived());
		
		boolean archived = !fArchived.booleanValue();
		if (archived == fContributor.isArchived())
			fArchived = null;
		else
			fArchived = Boolean.valueOf(archived);
	}
	
	public Boolean getArchived() {
		return fArchived;
	}
}
