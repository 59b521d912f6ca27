/*
 * Pairs a list of promotable files with a source resource string, a target resource string and an
 * optional type. The list and strings are stored by reference. Only the type can change after
 * construction, through setType.
 */
package com.ibm.team.enterprise.internal.promotion.common;

import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;

import java.util.List;

public class PromotableResource implements IPromotableResource {
	
	private List<IPromotableFile> fFiles;
	private String fSourceResource;
	private String fTargetResource;
	private String fType;
	
	/**
	 * Leaves the type null; callers can set it later with setType.
	 */
	public PromotableResource(List<IPromotableFile> files, String sourceResource, String targetResource) {
		fFiles = files;
		fSourceResource = sourceResource;
		fTargetResource = targetResource;
		fType = null;
	}
	
	public PromotableResource(List<IPromotableFile> files, String sourceResource, String targetResource, String type) {
		fFiles = files;
		fSourceResource = sourceResource;
		fTargetResource = targetResource;
		fType = type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotableResource#getFiles()
	 */
	@Override
	public List<IPromotableFile> getFiles() {
		// Returns the stored list itself, so adding or removing files through it changes this
		// resource.
		return fFiles;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotableResource#getSourceResource()
	 */
	@Override
	public String getSourceResource() {
		return fSourceResource;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotableResource#getTargetResource()
	 */
	@Override
	public String getTargetResource() {
		return fTargetResource;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotableResource#setType(String)
	 */
	@Override
	public void setType(String type) {
		fType = type;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.promotion.common.IPromotableResource#getType()
	 */
	@Override
	public String getType() {
		return fType;
	}

}
