/*
 * Describes, for queries, a Dependency item: five declared scalar fields (four strings and a
 * boolean flag), four lists of attribute models, and a handle to an extended item. The scalars are
 * created in initProperties and returned as stored. The five reference models are created lazily
 * on first access under this object's lock and then reused. getReference resolves the five
 * reference names listed in initProperties to those accessors and hands unknown names to the base
 * class.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * <em>A Dependency Query Model</em>
 * 
 */
public class DependencyQueryModelImpl extends SimpleItemQueryModelImpl implements com.ibm.team.enterprise.scd.internal.common.model.query.BaseDependencyQueryModel.ManyDependencyQueryModel, com.ibm.team.enterprise.scd.internal.common.model.query.BaseDependencyQueryModel.DependencyQueryModel
{
	private StringField fileType;
	private StringField logicalName;
	private StringField path;
	private StringField referenceType;
	private BooleanField ignoreInBuild;
	private StringAttributeQueryModelImpl stringAttributes;
	private BooleanAttributeQueryModelImpl booleanAttributes;
	private NumberAttributeQueryModelImpl numberAttributes;
	private ComplexAttributeQueryModelImpl complexAttributes;
	private ItemHandleQueryModelImpl extendedItem;
	public DependencyQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		// Sets the Dependency item type in the scd namespace on the path the base constructor
		// prepared.
		_implementation.setItemType("Dependency", "com.ibm.team.enterprise.scd"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * These five getters return fields assigned in initProperties, so each is null until that
	 * method has run.
	 */
	public StringField fileType()
	{
		return fileType;
	}
	public StringField logicalName()
	{
		return logicalName;
	}
	public StringField path()
	{
		return path;
	}
	public StringField referenceType()
	{
		return referenceType;
	}
	public BooleanField ignoreInBuild()
	{
		return ignoreInBuild;
	}
	/**
	 * Same lazy pattern as the other three attribute lists: one instance per model, created under
	 * the lock, rooted at this path under its own name and flagged as not single-valued.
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
	/**
	 * Unlike the attribute lists, this handle model is never passed to setSingleValueRef, so it
	 * keeps whatever setting ItemHandleQueryModelImpl gives it.
	 */
	public ItemHandleQueryModelImpl extendedItem()
	{
		synchronized (this)
		{
			if (this.extendedItem == null)
				this.extendedItem = new ItemHandleQueryModelImpl(_implementation, "extendedItem"); //$NON-NLS-1$
			return this.extendedItem;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		// Base properties come first; each scalar then goes under one key into both allFieldNames
		// and allFields.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		fileType = new StringField(_implementation, "fileType"); //$NON-NLS-1$
		allFieldNames.add("fileType"); //$NON-NLS-1$
		allFields.put("fileType", fileType); //$NON-NLS-1$
		logicalName = new StringField(_implementation, "logicalName"); //$NON-NLS-1$
		allFieldNames.add("logicalName"); //$NON-NLS-1$
		allFields.put("logicalName", logicalName); //$NON-NLS-1$
		path = new StringField(_implementation, "path"); //$NON-NLS-1$
		allFieldNames.add("path"); //$NON-NLS-1$
		allFields.put("path", path); //$NON-NLS-1$
		referenceType = new StringField(_implementation, "referenceType"); //$NON-NLS-1$
		allFieldNames.add("referenceType"); //$NON-NLS-1$
		allFields.put("referenceType", referenceType); //$NON-NLS-1$
		ignoreInBuild = new BooleanField(_implementation, "ignoreInBuild"); //$NON-NLS-1$
		allFieldNames.add("ignoreInBuild"); //$NON-NLS-1$
		allFields.put("ignoreInBuild", ignoreInBuild); //$NON-NLS-1$
		// The five reference names are only listed here; their models are not built until an
		// accessor or getReference asks for them.
		allReferenceNames.add("stringAttributes"); //$NON-NLS-1$
		allReferenceNames.add("booleanAttributes"); //$NON-NLS-1$
		allReferenceNames.add("numberAttributes"); //$NON-NLS-1$
		allReferenceNames.add("complexAttributes"); //$NON-NLS-1$
		allReferenceNames.add("extendedItem"); //$NON-NLS-1$
	}
	/**
	 * These names must stay in step with those listed in initProperties; for example
	 * "extendedItem" returns extendedItem(), creating the handle model on first use, and any
	 * unmatched name is passed to the base class.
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
		if ("extendedItem".equals(name)) //$NON-NLS-1$
			return extendedItem();
		return super.getReference(name);
	}
}
