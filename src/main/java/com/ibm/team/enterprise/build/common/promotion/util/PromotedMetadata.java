package com.ibm.team.enterprise.build.common.promotion.util;

import com.ibm.team.enterprise.build.common.promotion.IPromotedComponentMetadata;

import java.util.List;

/**
 * Models the information needed to save and retrieve a promotedMetadata.xml file.<br>
 *    
 * <p>
 * It contains the source and target stream names and a list of promoted components and their metadata.
 * </p>
 */
public class PromotedMetadata {
	
	/**
	 * Stream names are written out unchanged as attributes of the components element.
	 */
	private String fTargetStream;
	private String fSourceStream;
	List<IPromotedComponentMetadata> fPromotedComponentMetadata;
	
	/**
	 * @param componentMetdata List of {@link IPromotedComponentMetadata}
	 * @param sourceResource The name of the source stream
	 * @param targetResource The name of the target stream
	 */
	public PromotedMetadata(List<IPromotedComponentMetadata> componentMetdata, String sourceResource, String targetResource) {
		// The list is kept as passed, not copied. It may be null; PromotedMetadataUtil then writes
		// no component elements.
		this.fPromotedComponentMetadata = componentMetdata;
		this.fSourceStream = sourceResource;
		this.fTargetStream = targetResource;
	}

	/**
	 * The target stream where the components and change sets were promoted.
	 * 
	 * @return
	 */
	public String getTargetStream(){
		return this.fTargetStream;
	}
	
	/**
	 * The source stream from which this promotion was delivered.
	 * 
	 * @return
	 */
	public String getSourceStream(){
		return this.fSourceStream;
	}
	
	/**
	 * List of {@link IPromotedComponentMetadata}
	 * 
	 * @return
	 */
	public List<IPromotedComponentMetadata> getPromotedComponentMetadata(){
		return this.fPromotedComponentMetadata;
	}
	
}
