package com.ibm.team.filesystem.reviews.common.internal.query.impl;

import com.ibm.team.filesystem.reviews.common.internal.query.BaseVersionableIssueGroupQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Serves as both the single-valued and the many-valued query model for versionable issue groups,
 * so one instance can stand for either shape of the reference.
 */
public class VersionableIssueGroupQueryModelImpl extends HelperQueryModelImpl implements BaseVersionableIssueGroupQueryModel.ManyVersionableIssueGroupQueryModel, BaseVersionableIssueGroupQueryModel.VersionableIssueGroupQueryModel
{
	private IssueQueryModelImpl issues;

	/**
	 * Constructor
	 *
	 * @param anExtent the extent from which this model was retrieved
	 * @param aField the field referenced by this query
	 */
	public VersionableIssueGroupQueryModelImpl(IQueryPath anExtent, String aField)
	{
		super(anExtent, aField);
	}

	/**
	 * Initializes all of the references and fields for this query model.
	 *
	 * @param allFieldNames a list to which field names should be added
	 * @param allReferenceNames a list to which reference names should be added
	 * @param allFields a map to which fields should be added
	 */
	@Override
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
	{
		super.initProperties(allFieldNames, allReferenceNames, allFields);

		// This name must match the string used in issues() and getReference(), or lookups by name
		// will not find the reference.
		allReferenceNames.add("issues");
	}

	@Override
	public IssueQueryModelImpl issues()
	{
		// Locking on this means concurrent callers all get one shared issues model instead of each
		// building its own.
		synchronized (this)
		{
			if (issues == null)
			{
				issues = new IssueQueryModelImpl(_implementation, "issues");
				// Marks the issues reference as many-valued.
				getImplementation(issues).setSingleValueRef(false);
			}
			return issues;
		}
	}

	/**
	 * Returns the reference for the given property name
	 *
	 * @param name the property name
	 * @return the reference
	 */
	@Override
	protected AbstractQueryPathModel getReference(String name)
	{
		// Goes through issues() rather than the field so that a lookup by name also creates the
		// model on first use.
		if ("issues".equals(name))
		{
			return issues();
		}
		return super.getReference(name);
	}

}
