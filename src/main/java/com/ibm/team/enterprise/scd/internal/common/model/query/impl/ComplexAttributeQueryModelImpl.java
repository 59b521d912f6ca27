/*
 * Describes, for queries, a ComplexAttribute item: two string fields plus four lists of child
 * attribute models for string, boolean, number and nested complex attributes. The scalar fields
 * are built in initProperties. Each child model is made only on first request through its
 * accessor, under this object's lock, and is then cached. getReference maps the reference names
 * that initProperties lists back to those accessors, so generic code can walk the path by name.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * <em>A ComplexAttribute Query Model</em>
 * 
 */
public class ComplexAttributeQueryModelImpl extends SimpleItemQueryModelImpl implements com.ibm.team.enterprise.scd.internal.common.model.query.BaseComplexAttributeQueryModel.ManyComplexAttributeQueryModel, com.ibm.team.enterprise.scd.internal.common.model.query.BaseComplexAttributeQueryModel.ComplexAttributeQueryModel
{
	private StringField namespace;
	private StringField localName;
	private StringAttributeQueryModelImpl stringAttributes;
	private BooleanAttributeQueryModelImpl booleanAttributes;
	private NumberAttributeQueryModelImpl numberAttributes;
	private ComplexAttributeQueryModelImpl complexAttributes;
	public ComplexAttributeQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Tags the path with the ComplexAttribute item type in the scd namespace; the helper
		// attribute models do not do this.
		_implementation.setItemType("ComplexAttribute", "com.ibm.team.enterprise.scd"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public StringField namespace()
	{
		return namespace;
	}
	public StringField localName()
	{
		return localName;
	}
	/**
	 * Creates the child once under the lock so concurrent callers share one instance; it is rooted
	 * at this model's path under the name stringAttributes and flagged as not a single-valued
	 * reference, the same as the next three accessors.
	 */
	public StringAttributeQueryModelImpl stringAttributes()
	{
		synchronized (this)
		{
			if (this.stringAttributes == null)
			{
				this.stringAttributes = new StringAttributeQueryModelImpl(_implementation, "stringAttributes"); //$NON-NLS-1$
				getImplementation(this.stringAttributes).setSingleValueRef(false);
			}
			return this.stringAttributes;
		}
	}
	public BooleanAttributeQueryModelImpl booleanAttributes()
	{
		synchronized (this)
		{
			if (this.booleanAttributes == null)
			{
				this.booleanAttributes = new BooleanAttributeQueryModelImpl(_implementation, "booleanAttributes"); //$NON-NLS-1$
				getImplementation(this.booleanAttributes).setSingleValueRef(false);
			}
			return this.booleanAttributes;
		}
	}
	public NumberAttributeQueryModelImpl numberAttributes()
	{
		synchronized (this)
		{
			if (this.numberAttributes == null)
			{
				this.numberAttributes = new NumberAttributeQueryModelImpl(_implementation, "numberAttributes"); //$NON-NLS-1$
				getImplementation(this.numberAttributes).setSingleValueRef(false);
			}
			return this.numberAttributes;
		}
	}
	/**
	 * Each nested model builds its own complexAttributes child only when asked, so this
	 * self-referencing tree grows one level per call; creating it eagerly would recurse without
	 * end.
	 */
	public ComplexAttributeQueryModelImpl complexAttributes()
	{
		synchronized (this)
		{
			if (this.complexAttributes == null)
			{
				this.complexAttributes = new ComplexAttributeQueryModelImpl(_implementation, "complexAttributes"); //$NON-NLS-1$
				getImplementation(this.complexAttributes).setSingleValueRef(false);
			}
			return this.complexAttributes;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		namespace = new StringField(_implementation, "namespace"); //$NON-NLS-1$
		allFieldNames.add("namespace"); //$NON-NLS-1$
		allFields.put("namespace", namespace); //$NON-NLS-1$
		localName = new StringField(_implementation, "localName"); //$NON-NLS-1$
		allFieldNames.add("localName"); //$NON-NLS-1$
		allFields.put("localName", localName); //$NON-NLS-1$
		// Only reference names are listed here, not their models, so setup does not build the
		// nested chain; getReference supplies the models later.
		allReferenceNames.add("stringAttributes"); //$NON-NLS-1$
		allReferenceNames.add("booleanAttributes"); //$NON-NLS-1$
		allReferenceNames.add("numberAttributes"); //$NON-NLS-1$
		allReferenceNames.add("complexAttributes"); //$NON-NLS-1$
	}
	/**
	 * Each name tested here must match one added to allReferenceNames; for example
	 * "numberAttributes" resolves through numberAttributes(), building that child on first use,
	 * and any other name falls through to the base class.
	 */
	protected AbstractQueryPathModel getReference(String name)
	{
		if ("stringAttributes".equals(name)) //$NON-NLS-1$
			return stringAttributes();
		if ("booleanAttributes".equals(name)) //$NON-NLS-1$
			return booleanAttributes();
		if ("numberAttributes".equals(name)) //$NON-NLS-1$
			return numberAttributes();
		if ("complexAttributes".equals(name)) //$NON-NLS-1$
			return complexAttributes();
		return super.getReference(name);
	}
}
