/*
 * Keeps static, process-wide caches of work item attributes in three maps. The first is keyed by
 * attribute UUID. The second maps each project area UUID to its attribute identifiers. The third
 * maps each project area UUID to its work item types and then to their identifiers. Callers fill
 * the caches with the add methods. getAttribute(IWorkItem, String) reads the per-type map first
 * and, on a miss, copies the result found in the project-area map into it. The outer maps are
 * ConcurrentHashMap, while the nested maps are plain HashMap.
 */
package com.ibm.team.tpt.internal.service.util;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttributeUtil {

	private static Map<String, IAttribute> idToAttributeMap = new ConcurrentHashMap<String, IAttribute>();
	private static Map<String, Map<String, IAttribute>> projectAreaToAttributesMap = new ConcurrentHashMap<String, Map<String, IAttribute>>();
	private static Map<String, Map<String, Map<String, IAttribute>>> projectAreaToWorkItemTypesWithAttributesMap = new ConcurrentHashMap<String, Map<String, Map<String, IAttribute>>>();

	public static IAttribute getAttribute(IAttributeHandle attributeHandle)
	{
		String attributeID = attributeHandle.getItemId().getUuidValue();
		// Returns null for any attribute not yet added by one of the add methods.
		IAttribute attribute = idToAttributeMap.get(attributeID);
		return attribute;
	}
	
	public static void addAttribute(IAttribute attribute)
	{
		String attributeID = attribute.getItemId().getUuidValue();
		if (!idToAttributeMap.containsKey(attributeID))
		{
			fAddAttribute(attribute);
		}
	}
	
	/**
	 * Creates the empty nested maps for a project area only once; existing maps and their entries
	 * are kept.
	 */
	public static void addProjectArea(IProjectAreaHandle projectArea)
	{
		String projetAreaID = projectArea.getItemId().getUuidValue();
		if (!projectAreaToAttributesMap.containsKey(projetAreaID))
		{
			Map<String, IAttribute> attributesMap = new HashMap<String, IAttribute>();
			projectAreaToAttributesMap.put(projetAreaID, attributesMap);
		}
		
		if (!projectAreaToWorkItemTypesWithAttributesMap.containsKey(projetAreaID))
		{
			Map<String, Map<String, IAttribute>> workItemToAttributesMap = new HashMap<String, Map<String, IAttribute>>();
			projectAreaToWorkItemTypesWithAttributesMap.put(projetAreaID, workItemToAttributesMap);
		}
	}
	
	public static void addAttributes(IProjectAreaHandle projectArea, IAttribute[] attributes)
	{
		String projetAreaID = projectArea.getItemId().getUuidValue();
		// Must run before fAddAttribute, which fetches this project area's map and would otherwise
		// get null.
		addProjectArea(projectArea);
		
		for (IAttribute attribute : attributes)
		{
			fAddAttribute(projetAreaID, attribute);
		}
	}
	
	public static void addAttributes(IProjectAreaHandle projectArea, List<IAttribute> attributesList)
	{
		String projetAreaID = projectArea.getItemId().getUuidValue();
		addProjectArea(projectArea);
		
		IAttribute[] attributes = attributesList.toArray(new IAttribute[attributesList.size()]);
		
		for (IAttribute attribute : attributes)
		{
			fAddAttribute(projetAreaID, attribute);
		}
	}
	
	public static void addAttribute(IProjectAreaHandle projectArea, IAttribute attribute)
	{
		String projetAreaID = projectArea.getItemId().getUuidValue();
		addProjectArea(projectArea);
		fAddAttribute(projetAreaID, attribute);
	}

	/**
	 * Returns null when the project area was never registered or has no attribute with that
	 * identifier.
	 */
	public static IAttribute getAttribute(IProjectAreaHandle projectArea, String attributeIdentifier)
	{
		IAttribute attribute = null;
		Map<String, IAttribute> attributesMap = fGetAttributesMap(projectArea);
		
		if (attributesMap != null)	{
			attribute = fGetAttribute(attributesMap, attributeIdentifier);
		}
		
		return attribute;
	}

	private static void fAddAttribute(IAttribute attribute) {
		String attributeID = attribute.getItemId().getUuidValue();
		idToAttributeMap.put(attributeID, attribute);
	}

	/**
	 * An attribute whose UUID is already in idToAttributeMap is not added to this project area's
	 * map, even if it was registered only through addAttribute(IAttribute) or under another
	 * project area. In that case the project lookup by identifier will not find it.
	 */
	private static void fAddAttribute(String projetAreaID, IAttribute attribute) {
		Map<String, IAttribute> attributesMap = projectAreaToAttributesMap.get(projetAreaID);
		String attributeIdentifier = attribute.getIdentifier();
		
		String attributeID = attribute.getItemId().getUuidValue();
		// The UUID check also makes repeated adds of the same attribute leave the first entry in
		// place.
		if (!idToAttributeMap.containsKey(attributeID))
		{
			fAddAttribute(attribute);
			attributesMap.put(attributeIdentifier, attribute);
		}
	}
	
	private static Map<String, IAttribute> fGetAttributesMap(IProjectAreaHandle projectArea) {
		String projectAreaID = projectArea.getItemId().getUuidValue();
		Map<String, IAttribute> attributesMap = null;
		if (projectAreaToAttributesMap.containsKey(projectAreaID ))
		{
			attributesMap = projectAreaToAttributesMap.get(projectAreaID );
		}
		return attributesMap;
	}

	private static IAttribute fGetAttribute(Map<String, IAttribute> attributesMap, String attributeIdentifier) {
		IAttribute attribute = null;
		if (attributesMap.containsKey(attributeIdentifier)) {
			attribute = attributesMap.get(attributeIdentifier);
		}
		return attribute;
	}
	
	public static IAttribute getAttribute(IWorkItem workitem, String attributeIdentifier) {
		Map<String, Map<String, IAttribute>> workitemToAttributesMap = getWorkitemToAttributesMap(workitem);
		String workitemType = workitem.getWorkItemType();
		if (!workitemToAttributesMap.containsKey(workitemType)) {
			Map<String, IAttribute> attributesMap = new HashMap<String, IAttribute>();
			workitemToAttributesMap.put(workitemType, attributesMap);
		}

		Map<String, IAttribute> attributesMap = getAttributesMap(workitemToAttributesMap, workitem);
		IAttribute attribute = fGetAttribute(attributesMap, attributeIdentifier);
	
		
		// A miss here falls back to the project-area map; a null result is not cached, so
		// attributes added later are found by the next call.
		if (attribute == null)
		{
			attribute = getAttribute(workitem.getProjectArea(), attributeIdentifier);
			if (attribute != null) {
				attributesMap.put(attributeIdentifier, attribute);
			}
		}
		
		return attribute;
	}

	private static Map<String, Map<String, IAttribute>> getWorkitemToAttributesMap(IWorkItem workitem) {
		IProjectAreaHandle projectArea = workitem.getProjectArea();
		String projectAreaID = projectArea.getItemId().getUuidValue();
		Map<String, Map<String, IAttribute>> workitemToAttributesMap = projectAreaToWorkItemTypesWithAttributesMap.get(projectAreaID);
		// Lookups by work item register an unknown project area first, so the returned map is
		// never null.
		if (workitemToAttributesMap == null) {
			addProjectArea(projectArea);
			workitemToAttributesMap = projectAreaToWorkItemTypesWithAttributesMap.get(projectAreaID);
		}
		return workitemToAttributesMap;
	}

	private static Map<String, IAttribute> getAttributesMap(Map<String, Map<String, IAttribute>> workitemToAttributesMap, IWorkItem workitem) {
		String workitemType = workitem.getWorkItemType();
		Map<String, IAttribute> attributesMap = workitemToAttributesMap.get(workitemType);
		// Creates and stores an empty map the first time a work item type is seen in this project
		// area.
		if (attributesMap == null) {
			attributesMap = new HashMap<String, IAttribute>();
			workitemToAttributesMap.put(workitemType, attributesMap);
		}
		return attributesMap;
	}
}
