/*
 * Turns work item handles into labels made of their numeric ids; turning labels back into handles
 * is not supported and throws.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkItemValuesResolver extends WorkItemTypeService implements IWorkItemValuesResolver, IValuesResolver<IWorkItemHandle>
{
	/**
	 * The profile loads only the ID property, which is all that resolveValuesToLabels reads.
	 */
	public static final ItemProfile<IWorkItem> RESOLVER_PROFILE =
			ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[]{IWorkItem.ID_PROPERTY});

	@Override
	public List<IWorkItemHandle> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException
	{
		// This method delegates to resolveLabelsToValues, so it also throws
		// UnsupportedOperationException.
		return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext);
	}

	@Override
	public List<IWorkItemHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public List<String> resolveValuesToLabels(String attributeId, List<IWorkItemHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		if(values.isEmpty() )
		{
			throw new IllegalArgumentException();
		}

		List<String> labels = new ArrayList<String>();
		// The raw List cast passes the handles unchecked to ResolverUtil, and the labels follow
		// the order of the resolved list.
		List<IWorkItem> resolved = ResolverUtil.resolve((List) values, RESOLVER_PROFILE, sessionContext);
		for (IWorkItem workItem : resolved)
		{
			// Each label is the decimal form of the id, so id 42 becomes "42".
			labels.add(Integer.toString(workItem.getId()));
		}

		return Collections.unmodifiableList(labels);
	}
}
