/*
 * Query model for a ComponentDirectory item with two references: a component model from the SCM
 * query package and a many-valued collection of FileSourceCodeDataEntry models keyed by UUID. It
 * declares no fields of its own, so initProperties only registers the two reference names, and
 * both models are built lazily by their accessors or through getReference.
 */
package com.ibm.team.enterprise.scd.internal.common.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.ComponentQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * <em>A ComponentDirectory Query Model</em>
 * 
 */
public class ComponentDirectoryQueryModelImpl extends SimpleItemQueryModelImpl implements com.ibm.team.enterprise.scd.internal.common.model.query.BaseComponentDirectoryQueryModel.ManyComponentDirectoryQueryModel, com.ibm.team.enterprise.scd.internal.common.model.query.BaseComponentDirectoryQueryModel.ComponentDirectoryQueryModel
{
	private ComponentQueryModelImpl component;
	private FileSourceCodeDataEntryQueryModelImpl fileSourceCodeDatas;
	public ComponentDirectoryQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
		_implementation.setItemType("ComponentDirectory", "com.ibm.team.enterprise.scd"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public ComponentQueryModelImpl component()
	{
		synchronized (this)
		{
			if (this.component == null)
				this.component = new ComponentQueryModelImpl(_implementation, "component"); //$NON-NLS-1$
			return this.component;
		}
	}
	/**
	 * Marked many-valued with setSingleValueRef(false) when first created, whereas component()
	 * skips that call; each entry then offers a UUID key() and a value() model.
	 */
	public FileSourceCodeDataEntryQueryModelImpl fileSourceCodeDatas()
	{
		synchronized (this)
		{
			if (this.fileSourceCodeDatas == null)
			{
				this.fileSourceCodeDatas = new FileSourceCodeDataEntryQueryModelImpl(_implementation, "fileSourceCodeDatas"); //$NON-NLS-1$
				getImplementation(this.fileSourceCodeDatas).setSingleValueRef(false);
			}
			return this.fileSourceCodeDatas;
		}
	}
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("component"); //$NON-NLS-1$
		allReferenceNames.add("fileSourceCodeDatas"); //$NON-NLS-1$
	}
	/**
	 * Sends component and fileSourceCodeDatas to their lazy accessors so by-name and direct access
	 * share one instance; any other name goes to the superclass.
	 */
	protected AbstractQueryPathModel getReference(String name)
	{
		if ("component".equals(name)) //$NON-NLS-1$
			return component();
		if ("fileSourceCodeDatas".equals(name)) //$NON-NLS-1$
			return fileSourceCodeDatas();
		return super.getReference(name);
	}
}
