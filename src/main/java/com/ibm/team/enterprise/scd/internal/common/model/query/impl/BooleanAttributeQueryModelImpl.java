/*
 * Describes, for building queries, a helper with a namespace, a local name and a boolean value,
 * each exposed as a typed field path rooted at this model's own query path. The three fields are
 * created and registered in initProperties, and the getters only hand back what that method
 * stored.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * <em>A BooleanAttribute Query Model</em>
 * 
 */
public class BooleanAttributeQueryModelImpl extends HelperQueryModelImpl implements com.ibm.team.enterprise.scd.internal.common.model.query.BaseBooleanAttributeQueryModel.ManyBooleanAttributeQueryModel, com.ibm.team.enterprise.scd.internal.common.model.query.BaseBooleanAttributeQueryModel.BooleanAttributeQueryModel
{
	private StringField namespace;
	private StringField localName;
	private BooleanField value;
	public BooleanAttributeQueryModelImpl(IQueryPath anExtent, String aField)
	{
		// Passes the parent path and this field's name to the helper base; unlike the item models,
		// no item type is set here.
		super(anExtent, aField);
	}
	/**
	 * Like the other two getters, this returns the field assigned in initProperties, so it yields
	 * null if called before that method has run.
	 */
	public StringField namespace()
	{
		return namespace;
	}
	public StringField localName()
	{
		return localName;
	}
	public BooleanField value()
	{
		return value;
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Base properties are registered first; each field below then goes under the same key into
		// both the name list and the name-to-field map, so a lookup by any listed name finds its
		// field.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		namespace = new StringField(_implementation, "namespace"); //$NON-NLS-1$
		allFieldNames.add("namespace"); //$NON-NLS-1$
		allFields.put("namespace", namespace); //$NON-NLS-1$
		localName = new StringField(_implementation, "localName"); //$NON-NLS-1$
		allFieldNames.add("localName"); //$NON-NLS-1$
		allFields.put("localName", localName); //$NON-NLS-1$
		value = new BooleanField(_implementation, "value"); //$NON-NLS-1$
		allFieldNames.add("value"); //$NON-NLS-1$
		allFields.put("value", value); //$NON-NLS-1$
	}
}
