/*
 * Wraps an attribute id with an optional Attribute and derives internal and external ids from it,
 * falling back to the given id when WorkItemAttributes has no mapping. getAttributeName prefers
 * the attribute's label over the internal id; the comparator sorts wrappers by that name, and
 * getAttributesString joins those names into one comma-separated list.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;

public class AttributeWrapper extends DojoObject {
	/**
	 * Orders wrappers by display name using locale-aware comparison; a null wrapper counts as an
	 * empty name and so sorts with blanks.
	 */
	public static class AttributeComparator extends DojoObject implements JSArray.IComparator<AttributeWrapper> {
		@Override
		public int compare(final AttributeWrapper left, final AttributeWrapper right) {
			String leftAttributeName = AttributeComparator.BLANK_STRING;
			String rightAttributeName = AttributeComparator.BLANK_STRING;
			if (left != null) {
				leftAttributeName = left.getAttributeName();
			}
			if (right != null) {
				rightAttributeName = right.getAttributeName();
			}
			return JSStrings.localeCompare(leftAttributeName, rightAttributeName);
		}

		private static final String BLANK_STRING = "";
	}

	public AttributeWrapper(String attributeId, Attribute attribute) {
		if (attributeId == null) {
			new JavaScriptException("attributeId cannot be null");
		}
		this._attributeId = attributeId;
		this._attribute = attribute;
		// The derived ids are computed once here, so the accessors return fixed values afterwards.
		this._initialize();
	}

	private void _initialize() {
		String internalId = WorkItemAttributes.getInternalId(this._attributeId);
		// Each derived id falls back to the given id when no mapping exists, so neither is null
		// for a non-null attributeId.
		this._internalAttributeId = internalId != null ? internalId : this._attributeId;
		String externalId = WorkItemAttributes.getExternalId(this._attributeId);
		this._externalAttributeId = externalId != null ? externalId : this._attributeId;
	}

	public String getInternalAttributeId() {
		return this._internalAttributeId;
	}

	public String getExternalAttributeId() {
		return this._externalAttributeId;
	}

	public String getAttributeId() {
		return this._attributeId;
	}

	public Attribute getAttribute() {
		return this._attribute;
	}

	/**
	 * With a null attribute or label, the internal id is returned instead, so the name reflects
	 * the id mapping.
	 */
	public String getAttributeName() {
		String attributeName = this._internalAttributeId;
		if (this._attribute != null && this._attribute.getLabel() != null) {
			attributeName = this._attribute.getLabel();
		}
		return attributeName;
	}

	public String getInheritedAttributeName() {
		String attributeName = this.getAttributeName();
		// For example, a name of Priority becomes "Priority [inherited]".
		return JSStrings.substitute("${0} [inherited]", attributeName);
	}

	/**
	 * Joins names with ", ": names A, B, C give "A, B, C", and a null array gives "". While the
	 * result is still empty the next name replaces it, so names "", B give "B".
	 */
	public static String getAttributesString(final AttributeWrapper[] attributes) {
		String attributesString = AttributeComparator.BLANK_STRING;
		if (attributes == null) {
			return attributesString;
		}
		for (AttributeWrapper attributeWrapper : attributes) {
			String attributeName = attributeWrapper.getAttributeName();
			if (attributesString.equals(AttributeComparator.BLANK_STRING)) {
				attributesString = attributeName;
			} else {
				attributesString = JSStrings.substitute("${0}, ${1}", new String[] { attributesString, attributeName });
			}
		}
		return attributesString;
	}

	private String _attributeId;
	private String _internalAttributeId;
	private String _externalAttributeId;
	private Attribute _attribute;
}
