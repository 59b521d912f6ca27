/*
 * Extends the version 2 updater so that the "elaborates" link type brings its older
 * "elaborates_old" type along. When loading requests elaborates, the old description is added to
 * the requested set, and removing an elaborates link also removes the same target under the old
 * id. Both descriptions are looked up from the resource version and cached.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashSet;
import java.util.Set;

/**
 * Link updater that is aware of DM links.
 * When the elaborates link type is handled, the old elaborates link type is loaded
 * and removed along with it.
 */
public class DMLinkTypesUpdater  extends CoreVersion2ResourceUpdater {

	private static final String DM_ELABORATES_OLD_ID = "elaborates_old";
	private static final String DM_ELABORATES_ID = "elaborates";
	private ResourcePropertyDescription fOldElaboratesProperty;
	private ResourcePropertyDescription fElaboratesProperty;
	
	@Override
	protected ResourceContent loadExistingContent(OSLCResource res, Set<ResourcePropertyDescription> propertyDescriptions) 
				throws TeamRepositoryException, UnsupportedVersionException {
		// A copy is used so the caller's set is not changed.
		Set<ResourcePropertyDescription> dmPropertyDescriptions = new HashSet<ResourcePropertyDescription>(propertyDescriptions);
		if (dmPropertyDescriptions.contains(getElaboratesProperty())) {
			dmPropertyDescriptions.add(getOldElaboratesProperty());
		}
		return super.loadExistingContent(res, dmPropertyDescriptions);
	}
	private ResourcePropertyDescription getOldElaboratesProperty() {
		if (fOldElaboratesProperty == null) {
			// Cached only when the lookup returns non-null; a null result is looked up again on
			// the next call.
			fOldElaboratesProperty = getResourceVersion().getResourcePropertyDescription(DM_ELABORATES_OLD_ID);
		}
		return fOldElaboratesProperty;
	}
	private ResourcePropertyDescription getElaboratesProperty() {
		if (fElaboratesProperty == null) {
			fElaboratesProperty = getResourceVersion().getResourcePropertyDescription(DM_ELABORATES_ID);
		}
		return fElaboratesProperty;
	}
	@Override
	public void removeLink(String propertyId, String targetURL){
		super.removeLink(propertyId, targetURL);
		// The second removal also goes through the parent's backlink check, so both are skipped
		// together; additions are not mirrored, since addLink is not overridden.
		if (DM_ELABORATES_ID.equals(propertyId)) {
			super.removeLink(DM_ELABORATES_OLD_ID, targetURL);
		}
	}
}
