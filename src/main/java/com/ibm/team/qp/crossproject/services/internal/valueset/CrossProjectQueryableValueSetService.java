package com.ibm.team.qp.crossproject.services.internal.valueset;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.AttributeHelper;
import com.ibm.team.qp.crossproject.internal.utils.ProjectAreasHelper;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectQueryableValueSetService;
import com.ibm.team.qp.crossproject.services.internal.ICrossProjectValueSetServiceByType;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Spreads the single-project value set service over several project areas and keeps results keyed
 * per project area.
 */
public class CrossProjectQueryableValueSetService extends AbstractService implements ICrossProjectQueryableValueSetService 
{
	@Override
	public Map<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> getValues(Map<IProjectAreaHandle, IQueryableAttribute> attributes,
	                                                                                 FilterOptions filterOptions,
	                                                                                 ISessionContext sessionContext) throws TeamRepositoryException 
	{
		// Required before the type lookup below, which reads the first attribute and would fail on
		// an empty map. The empty map returned here is immutable.
		if (attributes.isEmpty())
		{
			return Collections.emptyMap();
		}
		
		// Determine if there is a version of the service specific to the attribute type
		ICrossProjectValueSetServiceByType<Object> valueSetServiceByType = getValueSetServiceByType(attributes, sessionContext);
		// The service is chosen from the first attribute only, so every attribute in the map is
		// handed to that one service.
		if (valueSetServiceByType != null) 
		{
			// The service for the attribute type has supplied a service to get values
			// Use it to get values
			return valueSetServiceByType.getValues(attributes, filterOptions, sessionContext);
		}
		
		// <-- Below this line uses standard queryable value set service
		
		// Get the version of the service that handles attributes from a single project area
		IQueryableValueSetService service = (IQueryableValueSetService) getService(IQueryableValueSetService.class);
		
		// Build up map associating project area with attributes
		// Unsupported attributes get an empty map of values, others are queried for values
		LinkedHashMap<IProjectAreaHandle, Map<IQueryableAttribute, List<Object>>> result = new LinkedHashMap<IProjectAreaHandle, Map<IQueryableAttribute,List<Object>>>();
		// Results follow the input map's iteration order, and every project area gets an entry.
		// Unsupported attributes map to an immutable empty map rather than being dropped.
		for (Map.Entry<IProjectAreaHandle, IQueryableAttribute> entry : attributes.entrySet())
		{
			if (AttributeHelper.isAttributeSupported(entry.getValue()) == false)
			{
				// Attribute is unsupported, associate it to an empty map of values
				result.put(entry.getKey(), Collections.<IQueryableAttribute, List<Object>>emptyMap());
			}
			else
			{
				// Get values for the attribute identifier, not the attribute itself
				List<Object> values = service.getValues(entry.getValue().getIdentifier(), filterOptions, entry.getKey(), sessionContext);
				
				// Each inner map holds exactly one attribute, the one queried for that project
				// area.
				Map<IQueryableAttribute, List<Object>> attrToValuesMap = new LinkedHashMap<IQueryableAttribute, List<Object>>();
				attrToValuesMap.put(entry.getValue(), values);
				
				result.put(entry.getKey(), attrToValuesMap);
			}
		}
		
		return result;
	}

	@Override
	public Map<IProjectAreaHandle, List<IQueryableAttribute>> getAttributes(FilterOptions filterOptions,
                                                                            List<IProjectAreaHandle> projectAreas,
                                                                            ISessionContext context) throws TeamRepositoryException 
	{
		IQueryableValueSetService service = (IQueryableValueSetService) getService(IQueryableValueSetService.class);
		
		Map<IProjectAreaHandle, List<IQueryableAttribute>> result = new LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>>();
	
		for (IProjectAreaHandle projectArea : projectAreas)
		{
			// One entry per listed project area, in list order. Each attribute list is
			// unmodifiable.
			result.put(projectArea, filterOutUnsupported(service.getAttributes(filterOptions, projectArea, context)));
		}

		return result;
	}

	@Override
	public Map<IProjectAreaHandle, List<IQueryableAttribute>> getAttributesByName(String name,
                                                                                  List<IProjectAreaHandle> projectAreas,
                                                                                  ISessionContext context) 
		   throws TeamRepositoryException 
	{
		// Calculate session key
		String paKeys = ProjectAreasHelper.chainUUIDsSorted(projectAreas);
		// UUIDs are chained in sorted order, so areas [B, A] and [A, B] share one cache entry. The
		// cached map keeps the order of whichever request filled it first. The same map instance
		// is returned to later callers in this session.
		String stringKey = (getClass().getName() + paKeys + "ATTRIBUTES+BY_NAME" + name); //$NON-NLS-1$
		ISessionContext.Key<Map<IProjectAreaHandle, List<IQueryableAttribute>>> key = new ISessionContext.Key<Map<IProjectAreaHandle,List<IQueryableAttribute>>>(stringKey);

		Map<IProjectAreaHandle, List<IQueryableAttribute>> attributes = context.get(key);
		
		// A computed map is never null, so an empty result is cached too and not fetched again.
		if (attributes == null)
		{
			attributes = fetchAttributesByName(name, projectAreas, context);
			context.set(key, attributes);
		}
		
		return attributes;
	}

	private Map<IProjectAreaHandle, List<IQueryableAttribute>> fetchAttributesByName(String name,
                                                                                     List<IProjectAreaHandle> projectAreas,
                                                                                     ISessionContext context) 
		   throws TeamRepositoryException 
	{
		Map<IProjectAreaHandle, List<IQueryableAttribute>> result = new LinkedHashMap<IProjectAreaHandle, List<IQueryableAttribute>>();
		
		IQueryableValueSetService service = (IQueryableValueSetService) getService(IQueryableValueSetService.class);
		
		for (IProjectAreaHandle projectArea : projectAreas)
		{
			// Keep only the attributes whose display name matches exactly and that are supported
			result.put(projectArea, filterOutUnsupported(filterAttributesByName(name, service.getAttributesByName(name, projectArea, context))));
		}

		return result;
	}
	
	private List<IQueryableAttribute> filterOutUnsupported(List<IQueryableAttribute> attributes)
	{
		List<IQueryableAttribute> result = new ArrayList<IQueryableAttribute>();
		
		for (IQueryableAttribute attribute : attributes)
		{
			if (AttributeHelper.isAttributeSupported(attribute) == true)
			{
				result.add(attribute);
			}
		}
		
		// Read-only view; an empty input gives an empty list.
		return Collections.unmodifiableList(result);
	}
	
	private List<IQueryableAttribute> filterAttributesByName(String name, List<IQueryableAttribute> attributes)
	{
		List<IQueryableAttribute> result = new ArrayList<IQueryableAttribute>();
		
		for (IQueryableAttribute attribute : attributes)
		{
			// The name must be non-null. Attributes with a null display name never match.
			if (name.equals(attribute.getDisplayName()) == true)
			{
				result.add(attribute);
			}
		}
		
		return result;
	}

	/**
	 * Get version of service specific to attribute type.
	 * 
	 * @param attributes Attributes to retrieve.
	 * 
	 * @param sessionContext Session context.
	 * 
	 * @return Returns version of service that knows about type(s) of the attributes or null if no such service exists.
	 */
	@SuppressWarnings("unchecked")
	private ICrossProjectValueSetServiceByType<Object> getValueSetServiceByType(Map<IProjectAreaHandle, IQueryableAttribute> attributes, 
	                                                                            ISessionContext sessionContext) 
	{
		// Use the first attribute to determine the service qualified by the attribute type
		IQueryableAttribute attribute = attributes.values().iterator().next();
		
		// Unchecked cast of the provider's result; null when no type-specific service exists.
		return (ICrossProjectValueSetServiceByType<Object>) ((IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class)).getServiceFor(attribute, ICrossProjectValueSetServiceByType.class, this, sessionContext);
	}

}
