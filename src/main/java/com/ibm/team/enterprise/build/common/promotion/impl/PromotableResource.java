/*
 * Holds a list of promotable files together with a source and a target resource name, plus a type.
 * The type is the only field that can change after construction. Getters return the stored
 * references, so the files list is the caller's own list.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import com.ibm.team.enterprise.build.common.promotion.IPromotableFile;
import com.ibm.team.enterprise.build.common.promotion.IPromotableResource;

import java.util.List;

public class PromotableResource implements IPromotableResource{
	private List<IPromotableFile> fFiles;
	private String fSourceResource;
	private String fTargetResource;
	private String fType;


	/**
	 * Constructor
	 * @param files
	 * @param sourceResource
	 * @param targetResource
	 *
	 */
	public PromotableResource(List<IPromotableFile> files, String sourceResource, String targetResource) {
		fFiles = files;
		fSourceResource = sourceResource;
		fTargetResource = targetResource;
		// With this three-argument constructor the type stays null until setType is called.
		fType = null;
	}


	/**
	 * Constructor
	 * @param files
	 * @param sourceResource
	 * @param targetResource
	 * @param type
	 *
	 */
	public PromotableResource(List<IPromotableFile> files, String sourceResource, String targetResource, String type) {
		fFiles = files;
		fSourceResource = sourceResource;
		fTargetResource = targetResource;
		fType = type;
	}


	@Override
	public List<IPromotableFile> getFiles() {
		return fFiles;
	}


	@Override
	public String getSourceResource() {
		return fSourceResource;
	}


	@Override
	public String getTargetResource() {
		return fTargetResource;
	}
	
	@Override
	public void setType(String type){
		fType = type;
	}

	@Override
	public String getType(){
		return fType;
	}
}
