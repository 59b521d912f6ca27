/*
 * Converts between work item type display names and type identifiers for a project area, caching
 * its lookup maps in the session context. Label-to-value requests go through doIt, which looks
 * each label up in a map keyed by display name and lower-cased display name. A bail-out strategy
 * passed in by the caller decides whether an unmatched label aborts with an exception or is
 * skipped. Value-to-label requests look each identifier up in an id-keyed map and format the text
 * from the label provider. Each map is built once per session, project area and attribute, under
 * separate keys ending in ".NAME" and ".ID".
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.IBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NeverBailOutStrategy;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils.NullValueBailOutStrategy;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.IServerLabelProviderService;
import com.ibm.team.qp.workitem.services.types.WorkItemTypeTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.IServerLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WorkItemTypeValuesResolver extends WorkItemTypeTypeService implements IWorkItemTypeValuesResolver, IValuesResolver<String>
{
	@Override
	public List<String> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		// With the null-value strategy, any label that matches no type raises a
		// TeamRepositoryException that names the attribute and the label.
		return doIt(attributeId, labels, projectArea, sessionContext, new NullValueBailOutStrategy<IWorkItemType>());
	}
	
	@Override
	public List<String> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		// With the never strategy, unmatched labels are dropped silently, so the result can be
		// shorter than the input or even empty.
		return doIt(attributeId, labels, projectArea, sessionContext, new NeverBailOutStrategy<IWorkItemType>());
	}
	
	private List<String> doIt(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext, IBailOutStrategy<IWorkItemType> bailOutStrategy) throws TeamRepositoryException
	{
		
		// An empty list fails fast with IllegalArgumentException, before any server query or cache
		// access.
		if(labels.isEmpty())
		{
			throw new IllegalArgumentException();
		}
		
		List<String> result = new ArrayList<String>();
		Map<String,IWorkItemType> workItemTypes = resolveWorkItemTypesByLabel(attributeId, projectArea, sessionContext);
		for (String value : labels)
		{
			IWorkItemType type = workItemTypes.get(value);
			// The exact name is tried first, then the lower-cased one, so "BUG" finds a type
			// displayed as "Bug" through its "bug" entry; Locale.ROOT keeps the lowering
			// independent of the server's default locale.
			if (type == null) type = workItemTypes.get(value.toLowerCase(Locale.ROOT));
			// The strategy sees null only when both lookups missed.
			if (bailOutStrategy.shouldBailOut(type))
			{
				throw new TeamRepositoryException(NLS.bind(Messages.getString("IValuesResolverService.MISSING_VALUE"), attributeId, value)); //$NON-NLS-1$
			}
			// The null check is needed because with the never strategy a missing type gets here.
			if (type != null) 
			{
				result.add(type.getIdentifier());
			}
		}
		return result;
	}
	
	@Override
	public List<String> resolveValuesToLabels(String attributeId, List<String> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		if(values.isEmpty() )
		{
			throw new IllegalArgumentException();
		}
		
		List<String> labels = new ArrayList<String>();
		
		IServerLabelProvider labelProvider = ((IServerLabelProviderService)getService(IServerLabelProviderService.class)).getLabelProvider(attributeId, projectArea, sessionContext);
		Map<String, IWorkItemType> workItemTypes = resolveWorkItemTypesById(attributeId, projectArea, sessionContext);
		for (String workItemTypeId : values)
		{
			// An identifier that is not in the map reaches the label provider as null.
			String text = labelProvider.getText(workItemTypes.get(workItemTypeId));
			labels.add(ParserUtil.createProposalText(text));
		}

		return Collections.unmodifiableList(labels);
	}

	private Map<String, IWorkItemType> resolveWorkItemTypesByLabel(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		// The key joins class name, project area UUID, attributeId and ".NAME", so each attribute
		// in each project area has its own cached map, kept apart from the ".ID" map.
		ISessionContext.Key<Map<String, IWorkItemType>> key = new ISessionContext.Key<Map<String, IWorkItemType>>(getClass().getName() + projectArea.getItemId().getUuidValue() + attributeId + ".NAME"); //$NON-NLS-1$
		Map<String, IWorkItemType> map = sessionContext.get(key);
		if (map == null)
		{
			map = new HashMap<String, IWorkItemType>();
			IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(
					IWorkItemServer.class);
			List<IWorkItemType> workItemTypes = workItemServer.findWorkItemTypes(projectArea, null);
			for (IWorkItemType type : workItemTypes)
			{
				// If two display names are equal or lower-case to the same string, the type that
				// comes later in the server list overwrites the earlier entry.
				map.put(type.getDisplayName(), type);
				map.put(type.getDisplayName().toLowerCase(Locale.ROOT), type);
			}
			sessionContext.set(key, map);
		}
		return map;
	}
	
	private Map<String, IWorkItemType> resolveWorkItemTypesById(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException
	{
		ISessionContext.Key<Map<String, IWorkItemType>> key = new ISessionContext.Key<Map<String, IWorkItemType>>(getClass().getName() + projectArea.getItemId().getUuidValue() + attributeId + ".ID"); //$NON-NLS-1$
		Map<String, IWorkItemType> map = sessionContext.get(key);
		if (map == null)
		{
			map = new HashMap<String, IWorkItemType>();
			IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(
					IWorkItemServer.class);
			
			// The server's cached list is preferred, and the full query runs only when that list
			// is null or empty.
			List<IWorkItemType> workItemTypes = workItemServer.findCachedWorkItemTypes(projectArea);
			if (workItemTypes == null || workItemTypes.isEmpty())
			{
				workItemTypes = workItemServer.findWorkItemTypes(projectArea, null);
			}
			
			for (IWorkItemType type : workItemTypes)
			{
				map.put(type.getIdentifier(), type);
			}
			sessionContext.set(key, map);
		}
		return map;
	}
}
