/*
 * Query path model of stored content, built as a helper model, so no item type is set on its path.
 * initProperties creates seven fields and registers each in the field-name list and the name map.
 * Only contentType, characterEncoding and lineDelimiter have accessors here; the rest are reached
 * through the map.
 */
package com.ibm.team.repository.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.BaseContentQueryModel;
import java.util.List;
import java.util.Map;

/**
 * The query model of the stored contents items refer to.
 */
public class ContentQueryModelImpl extends HelperQueryModelImpl implements BaseContentQueryModel.ManyContentQueryModel, BaseContentQueryModel.ContentQueryModel {

	public ContentQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * All fields stay null until initProperties assigns them.
	 */
	private UUIDField contentId;
	private StringField contentType;
	private StringField characterEncoding;
	private NumericField contentLength;
	private StringField checksum;
	private EnumField lineDelimiter;
	private NumericField lineDelimiterCount;

	public StringField contentType() {
		return contentType;
	}

	public StringField characterEncoding() {
		return characterEncoding;
	}

	public EnumField lineDelimiter() {
		return lineDelimiter;
	}

	/**
	 * Registration order sets the order of names in fieldNames: superclass names first, then
	 * contentId through lineDelimiterCount.
	 */
	protected void initProperties(List fieldNames, List referenceNames, Map fields) {
		super.initProperties(fieldNames, referenceNames, fields);
		contentId = new UUIDField(_implementation, "contentId"); //$NON-NLS-1$
		fieldNames.add("contentId"); //$NON-NLS-1$
		fields.put("contentId", contentId); //$NON-NLS-1$
		contentType = new StringField(_implementation, "contentType"); //$NON-NLS-1$
		fieldNames.add("contentType"); //$NON-NLS-1$
		fields.put("contentType", contentType); //$NON-NLS-1$
		characterEncoding = new StringField(_implementation, "characterEncoding"); //$NON-NLS-1$
		fieldNames.add("characterEncoding"); //$NON-NLS-1$
		fields.put("characterEncoding", characterEncoding); //$NON-NLS-1$
		// Numeric with a Long element type; lineDelimiterCount below uses the same.
		contentLength = new NumericField(_implementation, "contentLength", Long.class.getName()); //$NON-NLS-1$
		fieldNames.add("contentLength"); //$NON-NLS-1$
		fields.put("contentLength", contentLength); //$NON-NLS-1$
		checksum = new StringField(_implementation, "checksum"); //$NON-NLS-1$
		fieldNames.add("checksum"); //$NON-NLS-1$
		fields.put("checksum", checksum); //$NON-NLS-1$
		// lineDelimiter is modelled as an EnumField, not as a string or number.
		lineDelimiter = new EnumField(_implementation, "lineDelimiter"); //$NON-NLS-1$
		fieldNames.add("lineDelimiter"); //$NON-NLS-1$
		fields.put("lineDelimiter", lineDelimiter); //$NON-NLS-1$
		lineDelimiterCount = new NumericField(_implementation, "lineDelimiterCount", Long.class.getName()); //$NON-NLS-1$
		fieldNames.add("lineDelimiterCount"); //$NON-NLS-1$
		fields.put("lineDelimiterCount", lineDelimiterCount); //$NON-NLS-1$
	}
}
