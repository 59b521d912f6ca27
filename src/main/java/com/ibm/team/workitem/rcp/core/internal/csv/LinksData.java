/*
 * Stores, per source id, its links, its work item list attributes and its single work item
 * attributes as encoded strings, and decodes them back into objects on request. Each add method
 * replaces everything stored for its source id. Each get method parses the strings again and
 * returns an empty list for unknown ids. Link type ids seen by addLinks accumulate in a separate
 * set, and getExternalElementIds compares link targets against the stored source ids.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinksData {

	private static final String TYPE_SEPARATOR = ":"; //$NON-NLS-1$
	private static final String ID_SEPARATOR = "#"; //$NON-NLS-1$
	
	/**
	 * Each entry has the form typeId{isTarget}:id1#id2, one entry per link type and direction.
	 */
	private final Map<String, List<String>> fLinksMap = new HashMap<String, List<String>>();
	/**
	 * Each entry has the form attributeId:#id1#id2, with a separator before every id.
	 */
	private final Map<String, List<String>> fWorkItemListsMap = new HashMap<String, List<String>>();
	/**
	 * Each entry has the form attributeId:id.
	 */
	private final Map<String, List<String>> fWorkItemsMap = new HashMap<String, List<String>>();
	private Set<String> fLinkTypeIds = new HashSet<String>();
	
	public static class LinkElement {
		private final String fLinkTypeId;
		private final String fTargetId;
		private final boolean fTargetLink;
		
		public LinkElement(String linkTypeId, String targetId, boolean isTargetLink) {
			fLinkTypeId = linkTypeId;
			fTargetId = targetId;
			fTargetLink = isTargetLink;
		}
		
		public String getLinkTypeId() {
			return fLinkTypeId;
		}
		
		public String getTargetId() {
			return fTargetId;
		}
		
		public boolean isTargetLink() {
			return fTargetLink;
		}
	}	
	
	public List<LinkElement> getLinks(String sourceId) {
		List<String> data = fLinksMap.get(sourceId);
		if (data != null) {
			List<LinkElement> result = new LinkedList<LinkElement>();
			
			for (String cur : data) {
				String[] pair = cur.split(TYPE_SEPARATOR);
				String[] targetIds = pair[1].split(ID_SEPARATOR);
				// The type id is the text before the brace and the flag is the text inside it. For
				// example, x{true}:5#7 gives two links of type x with isTarget true, to 5 and to
				// 7.
				String linkTypeId = pair[0].substring(0, pair[0].indexOf('{'));
				boolean isTarget = Boolean.valueOf(pair[0].substring(pair[0].indexOf('{') + 1, pair[0].indexOf('}'))).booleanValue();
				for (String target : targetIds) {
					// The literal text null is returned as a null target id.
					target = target.equals("null") ? null : target; //$NON-NLS-1$
					result.add(new LinkElement(linkTypeId, target, isTarget));
				}
			}
			
			return result;
		}
		return Collections.emptyList();
	}
	
	public List<UnresolvedWorkItemList> getWorkItemLists(String sourceId) {
		List<String> data = fWorkItemListsMap.get(sourceId);
		if (data != null) {
			List<UnresolvedWorkItemList> result = new LinkedList<UnresolvedWorkItemList>();
			
			for (String cur : data) {
				String[] pair = cur.split(TYPE_SEPARATOR);
				String attributeId = pair[0];
				
				// An attribute with no ids is stored as attributeId:, and split drops the trailing
				// empty part, leaving one element; such entries are skipped here.
				if (pair.length < 2) {
					continue;
				}
				
				String[] targetIds = pair[1].split(ID_SEPARATOR);
				List<String> targetList = new ArrayList<String>();
				for (String curTarget : targetIds) {
					// The leading separator makes the first split element empty, so a:#5#7 splits
					// into "", "5" and "7". Empty parts and the text null are dropped.
					if (curTarget != null && !curTarget.isEmpty() && !curTarget.equals("null")) { //$NON-NLS-1$
						targetList.add(curTarget);
					}
				}
				result.add(new UnresolvedWorkItemList(attributeId, targetList));
			}
			
			return result;
		}		
		return Collections.emptyList();
	}	
	
	public List<UnresolvedWorkItem> getWorkItems(String sourceId) {
		List<String> data = fWorkItemsMap.get(sourceId);
		if (data != null) {
			List<UnresolvedWorkItem> result = new LinkedList<UnresolvedWorkItem>();
			
			for (String cur : data) {
				String[] pair = cur.split(TYPE_SEPARATOR);
				String attributeId = pair[0];
				if (pair.length < 2) {
					continue;
				}				
				String targetId = pair[1];
				// A null referenced item was stored as the text null by string concatenation in
				// addWorkItems, and is filtered out here.
				if (targetId != null && !targetId.isEmpty() && !targetId.equals("null")) { //$NON-NLS-1$
					result.add(new UnresolvedWorkItem(attributeId, targetId));
				}
			}
			
			return result;
		}		
		return Collections.emptyList();
	}		
	
	/**
	 * Groups links by type id and direction, and the LinkedHashMap keeps the order in which each
	 * group first appears. Links with a null target id are skipped entirely, including their type
	 * id.
	 */
	public void addLinks(String sourceId, List<UnresolvedLink> links) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		
		for (UnresolvedLink cur : links) {
			
			String targetId = cur.getId();
			if (targetId == null) {
				continue;
			}
			
			String linkTypeId = cur.getDescriptor().getLinkType().getLinkTypeId();
			fLinkTypeIds.add(linkTypeId);
			
			// Appending the direction flag keeps source-side and target-side links of the same
			// type in separate entries.
			linkTypeId += '{' + String.valueOf(cur.getDescriptor().isTarget()) + '}';
			data.put(linkTypeId, appendTargetId(targetId, linkTypeId, data));
		}
		
		List<String> linkList = new LinkedList<String>();
		for (String linkTypeId : data.keySet()) {
			linkList.add(linkTypeId + TYPE_SEPARATOR + data.get(linkTypeId));
		}
		
		// Replaces any links stored earlier for this source id.
		fLinksMap.put(sourceId, linkList);
	}
	
	public void addWorkItemLists(String sourceId, List<UnresolvedWorkItemList> workItemLists) {
		List<String> linkList = new LinkedList<String>();
		
		for (UnresolvedWorkItemList cur : workItemLists) {
			String attributeId = cur.getAttributeId();
			if (attributeId == null) {
				continue;
			}
			
			StringBuilder attributeBuilder = new StringBuilder();
			
			for (String referencedWorkItem : cur.getReferencedWorkItems()) {
				// Every id is prefixed with the separator, so an empty list gives attributeId:,
				// which getWorkItemLists later skips.
				attributeBuilder.append(ID_SEPARATOR + referencedWorkItem);
			}
			
			String value = attributeId + TYPE_SEPARATOR + attributeBuilder.toString();
			linkList.add(value);
		}
		
		fWorkItemListsMap.put(sourceId, linkList);
	}	
	
	public void addWorkItems(String sourceId, List<UnresolvedWorkItem> workingItemAttributes) {
		List<String> linkList = new LinkedList<String>();
		
		for (UnresolvedWorkItem cur : workingItemAttributes) {
			String attributeId = cur.getAttributeId();
			if (attributeId == null) {
				continue;
			}
			
			String value = attributeId + TYPE_SEPARATOR + cur.getReferencedWorkItem();
			linkList.add(value);
		}
		
		fWorkItemsMap.put(sourceId, linkList);
	}		

	private String appendTargetId(String targetId, String linkTypeId, Map<String, String> data) {
		String current = data.get(linkTypeId);
		return (current == null) ? targetId : current + ID_SEPARATOR + targetId;
	}
	
	/**
	 * Collects link targets that are not themselves source ids in fLinksMap; only links are
	 * checked, not work item attributes.
	 */
	public Set<String> getExternalElementIds() {
		Set<String> result = new HashSet<String>();
		Set<String> internalIds = fLinksMap.keySet();
		for (String curId : internalIds) {
			for (LinkElement curLink : getLinks(curId)) {
				String targetId = curLink.getTargetId();
				if (!internalIds.contains(targetId)) {
					result.add(targetId);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the internal set itself, so changes made by a caller affect later calls.
	 */
	public Set<String> getLinkTypeIds() {
		return fLinkTypeIds;
	}
	
	/**
	 * fLinkTypeIds is not cleared and keeps the type ids from earlier addLinks calls.
	 */
	public void clear() {
		fLinksMap.clear();
		fWorkItemListsMap.clear();
		fWorkItemsMap.clear();
	}	
}
