/*
 * Implements the no-references helper model. Both string fields are built in initProperties and
 * registered by name so that the base class can list them and look them up. One class serves as
 * both the single-valued and the many-valued model. The owning reference accessor decides which,
 * by setting the single-value flag on this model's implementation.
 */
package com.ibm.team.repository.internal.tests.refpatterns.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.internal.tests.refpatterns.query.BaseNoRefsQueryModel;

import java.util.List;
import java.util.Map;

public class NoRefsQueryModelImpl extends HelperQueryModelImpl implements BaseNoRefsQueryModel.ManyNoRefsQueryModel, BaseNoRefsQueryModel.NoRefsQueryModel {

	private StringField name;
	private StringField optionalAttributeWithDefault;

	public NoRefsQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
	}

	/**
	 * Returns null until initProperties has run, because the field is only assigned there.
	 */
	public StringField name() {
		return this.name;
	}
	public StringField optionalAttributeWithDefault() {
		return this.optionalAttributeWithDefault;
	}
	
	/**
	 * Calls super first so that inherited fields are registered before this type's own. Each field
	 * is added to allFieldNames and also put into allFields under the same key, so listing by name
	 * and lookup by name stay in step.
	 */
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		this.name = new StringField(_implementation, "name");
		allFieldNames.add("name");
		allFields.put("name", this.name);

		this.optionalAttributeWithDefault = new StringField(_implementation, "optionalAttributeWithDefault");
		allFieldNames.add("optionalAttributeWithDefault");
		allFields.put("optionalAttributeWithDefault", this.optionalAttributeWithDefault);
}
}
