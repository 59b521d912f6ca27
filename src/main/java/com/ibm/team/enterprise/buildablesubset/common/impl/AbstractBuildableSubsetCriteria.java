/*
 * Base state shared by the criteria: a UUID with its cached string form, the owning subset, a
 * dynamic flag and a lazily built list of file descriptions. setUUID keeps uuidAsString in step
 * with uuid. deref in the subclasses and isReferencedBy both match reference strings against that
 * string form.
 */
package com.ibm.team.enterprise.buildablesubset.common.impl;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBuildableSubsetCriteria implements IBuildableSubsetCriteria {

	protected UUID uuid;
	protected String uuidAsString;
	protected IBuildableSubset subset;
	protected boolean isDynamic;
	protected List<IBuildableFileDesc> buildableFiles;

	public UUID getUUID() {
		return uuid;
	}

	/**
	 * Always set the UUID through this method, because assigning the protected uuid field directly
	 * would leave uuidAsString stale.
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
		if(uuid == null)
			uuidAsString = null;
		else
			uuidAsString = uuid.getUuidValue();
	}

	public IBuildableSubset getSubset() {
		return subset;
	}

	public void setSubset(IBuildableSubset subset) {
		this.subset = subset;
	}
	
	public boolean isDynamic() {
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}
	
	public List<IBuildableFileDesc> getBuildableFileDescs() {
		// The list is built once and cached, and later changes to the subset or UUID do not show
		// until buildableFiles is reset. An empty result is cached as well.
		if(buildableFiles == null) {
			buildableFiles = new ArrayList<IBuildableFileDesc>();
			if(subset == null || subset.getBuildableFileDescs() == null || subset.getBuildableFileDescs().isEmpty()) {
				return buildableFiles;
			}
			for(IBuildableFileDesc fileDesc : subset.getBuildableFileDescs()) {
				if(isReferencedBy(fileDesc)) {
					buildableFiles.add(fileDesc);
				}
			}
		}
		return buildableFiles;
	}
	
	public boolean isReferencedBy(IBuildableFileDesc fileDesc) {
		if(uuidAsString == null || fileDesc == null)
			return false;
		for(String reference : fileDesc.getCriteriaReferences()) {
			// This is a substring test, so the UUID may appear anywhere in a reference, for
			// example followed by "/42".
			if(reference.contains(uuidAsString))
				return true;
		}
		return false;
	}
	
}
