package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.LinkDetectionConfigDTO;

/**
 * The link detection config.
 */
public class LinkDetectionConfig extends DojoObject {
	
	/**
	 * Fields are copied from the DTO as they are, so a null DTO field stays null here.
	 */
	public static LinkDetectionConfig createFrom(LinkDetectionConfigDTO dto) {
		LinkDetectionConfig result = new LinkDetectionConfig(dto.projectAreaId);
		result._attachmentName = dto.attachmentName;
		result._commentName = dto.commentName;
		result._workItemTypeNames = dto.workItemTypeNames;
		
		return result;
	}
	
	private String _projectAreaId;
	private String _attachmentName;
	private String _commentName;
	private String[] _workItemTypeNames;
	
	/**
	 * Construct a link detection config.
	 *  
	 * @param projectAreaId The identifier of the project area for this config.
	 */
	public LinkDetectionConfig(String projectAreaId) {
		super();
		_projectAreaId = projectAreaId;
	}
	
	/**
	 * @return Returns the identifier of the project area for this config.
	 */
	public String getProjectAreaId() {
		return _projectAreaId;
	}

	/**
	 * @return Returns the attachment name.
	 */
	public String getAttachmentName() {
		return _attachmentName;
	}
	
	/**
	 * @return Returns the comment name.
	 */
	public String getCommentName() {
		return _commentName;
	}
	
	/**
	 * @return Returns a copy of the names of work item types that should get auto detected links.
	 */
	public String[] getWorkItemTypeNames() {
		// Callers get a fresh array, so changing it never alters this config; a missing list gives
		// a new empty array rather than null.
		return _workItemTypeNames != null ? (String[]) JSArrays.<String>slice(_workItemTypeNames, 0) : (String[]) JSArrays.create();
	}
}
