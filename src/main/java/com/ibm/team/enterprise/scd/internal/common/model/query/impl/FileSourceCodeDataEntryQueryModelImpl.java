/*
 * Describes, for queries, one map-entry helper: a UUID key field and a value that is a nested
 * FileSourceCodeData query model. The key is built in initProperties, while the value model is
 * created lazily on request and found by name through getReference.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * <em>A FileSourceCodeDataEntry Query Model</em>
 * 
 */
public class FileSourceCodeDataEntryQueryModelImpl extends HelperQueryModelImpl implements com.ibm.team.enterprise.scd.internal.common.model.query.BaseFileSourceCodeDataEntryQueryModel.ManyFileSourceCodeDataEntryQueryModel, com.ibm.team.enterprise.scd.internal.common.model.query.BaseFileSourceCodeDataEntryQueryModel.FileSourceCodeDataEntryQueryModel
{
	private UUIDField key;
	private FileSourceCodeDataQueryModelImpl value;
	public FileSourceCodeDataEntryQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
	}
	public UUIDField key()
	{
		return key;
	}
	public FileSourceCodeDataQueryModelImpl value()
	{
		// Built once under this object's lock and reused; it is rooted at this entry's path under
		// the name value and, unlike the attribute lists elsewhere, is not marked as multi-valued.
		synchronized (this)
		{
			if (this.value == null)
				this.value = new FileSourceCodeDataQueryModelImpl(_implementation, "value"); //$NON-NLS-1$
			return this.value;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		key = new UUIDField(_implementation, "key"); //$NON-NLS-1$
		allFieldNames.add("key"); //$NON-NLS-1$
		allFields.put("key", key); //$NON-NLS-1$
		// Only the name is listed; getReference builds the model on demand for "value", and every
		// other name goes to the base class.
		allReferenceNames.add("value"); //$NON-NLS-1$
	}
	protected AbstractQueryPathModel getReference(String name)
	{
		if ("value".equals(name)) //$NON-NLS-1$
			return value();
		return super.getReference(name);
	}
}
