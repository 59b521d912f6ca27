package com.ibm.team.fulltext.common.model;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.common.UUID;

import java.io.Reader;

/**
 * Represents an artifact in the repository that can be put into the index
 *
 */
public interface IInformationArtifact {
	/**
	 * @return The ID of the artifact
	 */
	public URIReference getId();
	
	/**
	 * @return The UUID of the context of the artifact
	 */
	public UUID getContext();
	
	/**
	 * @return The ID of the container of the artifact. Can be 
	 * <code>null</code>.
	 */
	public URIReference getContainerId();
	
	/**
	 * @return The context UUID of the container of the artifact. Can be 
	 * <code>null</code>.
	 */
	public UUID getContainerContext();
	
	/**
	 * @return UUID of the owner of the artifact. Can be <code>null</code>
	 */
	public UUID getOwner();
	
	/**
	 * @return The name of the artifact. Can be <code>null</code>
	 */
	public String getName();
	
	/**
	 * @return The content of the artifact that can be put into the index. Can be
	 * <code>null</code>
	 */
	public Reader getContent();
	
	/**
	 * @return The tags of the artifact. Can be <code>null</code>
	 */
	public String getTags();
	
	/**
	 * @return The meta descriptions of the artifact. Can be <code>null</code>
	 */
	public String getMeta();
	
	/**
	 * @return The Java locale language to be used on the indexed content and the user query.
	 * Can be <code>null</code>.
	 */
	public String getLanguage();
}
