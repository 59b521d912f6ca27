/*
 * Describes the queryable shape of a code review event: a lazily built originator reference, plus
 * type, iterationNumber and creationTimestamp value fields created in initProperties. getReference
 * resolves "originator" to the cached model and passes other names to the superclass. The
 * value-field getters return null until initProperties has run.
 */
package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseCodeReviewEventQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Base Implementatin of the CodeReviewEvent
 */
public class CodeReviewEventQueryModelImpl extends HelperQueryModelImpl implements
		BaseCodeReviewEventQueryModel.ManyCodeReviewEventQueryModel,
		BaseCodeReviewEventQueryModel.CodeReviewEventQueryModel {

	private ContributorQueryModelImpl originator;
	private StringField type;
	private NumericField iterationNumber;
	private DateTimeField creationTimestamp;

	public CodeReviewEventQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	public ContributorQueryModelImpl originator() {
		synchronized(this) {
			// Created once under synchronized(this) and then reused. Unlike the collection
			// references in CodeReviewQueryModelImpl, this one is never passed to
			// setSingleValueRef(false).
			if (originator == null) originator= new ContributorQueryModelImpl(_implementation, "originator"); //$NON-NLS-1$
			return originator;
		}
	}
	/**
	 * These three getters return null before initProperties has assigned the fields.
	 */
	public StringField type() { return type; }
	public NumericField iterationNumber() { return iterationNumber; }
	public DateTimeField creationTimestamp() { return creationTimestamp; }
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("originator"); //$NON-NLS-1$
		
		type = new StringField(_implementation, "type"); //$NON-NLS-1$
		allFieldNames.add("type"); //$NON-NLS-1$
		allFields.put("type", type); //$NON-NLS-1$
		// The third argument passes the class name of Integer as this numeric field's value type.
		iterationNumber = new NumericField(_implementation, "iterationNumber", Integer.class.getName()); //$NON-NLS-1$
		allFieldNames.add("iterationNumber"); //$NON-NLS-1$
		allFields.put("iterationNumber", iterationNumber); //$NON-NLS-1$
		creationTimestamp = new DateTimeField(_implementation, "creationTimestamp"); //$NON-NLS-1$
		allFieldNames.add("creationTimestamp"); //$NON-NLS-1$
		allFields.put("creationTimestamp", creationTimestamp); //$NON-NLS-1$
	}
	
	protected AbstractQueryPathModel getReference(String name) {
		if ("originator".equals(name)) { //$NON-NLS-1$
			return originator(); 
		} else {
			return super.getReference(name); 
		}
	}
	
}
