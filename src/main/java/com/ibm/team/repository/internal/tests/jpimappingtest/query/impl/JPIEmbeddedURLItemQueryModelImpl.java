/*
 * Query model for the JPIEmbeddedURLItem item type. It builds on the simple item query model and
 * adds two string attributes. initProperties creates both StringFields on _implementation and
 * registers each by name in allFieldNames and allFields, and the two accessors return them.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.query.BaseJPIEmbeddedURLItemQueryModel;

import java.util.List;
import java.util.Map;

/**
 * This class is used for constructing queries.
 */
@SuppressWarnings("all")
public class JPIEmbeddedURLItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseJPIEmbeddedURLItemQueryModel.ManyJPIEmbeddedURLItemQueryModel, BaseJPIEmbeddedURLItemQueryModel.JPIEmbeddedURLItemQueryModel {
	private StringField textWithEmbeddedURLs;
	private StringField textWithEmbeddedURLsAndAnnotation;

	public JPIEmbeddedURLItemQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Set after the superclass constructor returns, on the _implementation it provides.
		_implementation.setItemType("JPIEmbeddedURLItem", "com.ibm.team.repository.tests.jpimappingtest");
	}
	
	public StringField textWithEmbeddedURLs()
	{
		// Returns null before initProperties has run.
		return this.textWithEmbeddedURLs;
	}
	
	public StringField textWithEmbeddedURLsAndAnnotation()
	{
		// Also null until initProperties assigns it.
		return this.textWithEmbeddedURLsAndAnnotation;
	}
	
	@SuppressWarnings("unchecked")
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		// textWithEmbeddedURLs is registered before textWithEmbeddedURLsAndAnnotation, so that is
		// their order in allFieldNames, after all inherited names.
		this.textWithEmbeddedURLs = new StringField(_implementation, "textWithEmbeddedURLs");
		allFieldNames.add("textWithEmbeddedURLs");
		allFields.put("textWithEmbeddedURLs", this.textWithEmbeddedURLs);
		this.textWithEmbeddedURLsAndAnnotation = new StringField(_implementation, "textWithEmbeddedURLsAndAnnotation");
		allFieldNames.add("textWithEmbeddedURLsAndAnnotation");
		allFields.put("textWithEmbeddedURLsAndAnnotation", this.textWithEmbeddedURLsAndAnnotation);
	}
}
