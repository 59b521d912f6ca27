/*
 * Immutable holder of one link-type menu entry: label, icon URI, id, link type id and inverse
 * label, plus three public flags. The type id is copied from the link type at construction.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.repository.ILinkType;

/**
 * This class serves as data holder for dynamic label parameters such as the label, the iconuri, visibility.
 * 
 */
public class DynamicLabelParameters extends DojoObject {

	public DynamicLabelParameters(String label, String iconUri,
			boolean isVisible, String id, boolean isOslcLinkType,ILinkType linkType, String inverseLable, boolean isSingleValued) {
		this.fLabel = label;
		this.fIconUri = iconUri;
		this.fIsVisible = isVisible;
		this.fId = id;
		// Dereferences linkType, so a null link type fails in the constructor.
		this.fTypeId =  linkType.getItemId();
		this.fIsOslcLinkType =  isOslcLinkType;
		this.fLinkType = linkType;
		this.fInverseLabel = inverseLable;
		this.fIsSingleValued = isSingleValued;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getIconUri() {
		return fIconUri;
	}

	public String getId() {
		return fId;
	}

	public String getTypeid() {
		return fTypeId;
	}
	
	public boolean isChildLinkType() {
		// True only when the link type's item id equals the parent work item link type id exactly.
		return fLinkType.getItemId().equals("com.ibm.team.workitem.linktype.parentworkitem");
	}
	
	/**
	 * @return the inverse label
	 */
	public String getInverseLabel() {
		return fInverseLabel;
	}

	private String fLabel, fIconUri;
	
	/**
	 * The three boolean flags are public and not final, so callers can read and change them
	 * without accessors.
	 */
	public boolean fIsVisible;

	private String fId, fTypeId;
	
	public boolean fIsOslcLinkType;
	
	private ILinkType fLinkType;

	private String fInverseLabel;

	public boolean fIsSingleValued;
}
