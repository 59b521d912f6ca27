/*
 * Builds one side of a three-way comparison from a list of concept-to-version mappings. Versioned
 * mappings become CompareItems, indexed by concept URI, and unversioned ones are kept as deleted
 * concept URIs. computeDifferences compares this contributor and an optional other contributor
 * against a shared ancestor. It sets delta types on items and adds spacer placeholders wherever a
 * concept exists on only one side. getSortedItems caches the merged, sorted list of items and
 * spacers, which createContent, toJson and getDiffCountInfo all read, so differences must be
 * computed before any of those is first called.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.CompareContributor;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.ResourceDiff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compare information for one contributor's set of resource mappings.
 * 
 */
public class ResourceMappingCompareContributor {
	private ContributorType contributorType;
	private String contributorUri;
	private String configurationName;
	/**
	 * Real items loaded from versioned mappings; spacers are kept apart in spacerItems and only
	 * merged in getSortedItems.
	 */
	private final List<CompareItem> items = new ArrayList<CompareItem>();
	/**
	 * Placeholders added during difference computation for concepts this side lacks; addSpacer
	 * keeps them in both this list and uriToItemMap.
	 */
	private final List<CompareItem> spacerItems = new ArrayList<CompareItem>();
	/**
	 * Concepts whose mapping had a null version; reduceMappingsToMatch on another contributor
	 * reads this list to keep items it would otherwise drop.
	 */
	private final List<String> deletedConceptUris = new ArrayList<String>();
	/**
	 * Built once on first request and never reset, so items or spacers added afterwards do not
	 * appear in it.
	 */
	private List<CompareItem> sortedItems;
	/**
	 * Lookup by concept URI for both real items and spacers; the findDifferences method of another
	 * contributor reads this map directly to match items.
	 */
	private Map<String, CompareItem> uriToItemMap = new HashMap<String, CompareItem>();
	private ChangeSet changesetContributor;
	private List<Mapping> loadedMappings;

	/**
	 * Leaves type, name and mapping lists unset; duplicate fills in the rest itself.
	 */
	private ResourceMappingCompareContributor(String contributorUri) {
		this.contributorUri = contributorUri;
	}

	public ResourceMappingCompareContributor(String contributorUri, ContributorType contributorId, String configName, List<Mapping> mappings) {
		this.contributorUri = contributorUri;
		this.contributorType = contributorId;
		this.configurationName = configName;
		// A null contributor URI yields an instance with no items, and loadedMappings stays null.
		if (contributorUri == null)
			return;
		loadMappings(mappings);
	}

	public ChangeSet getChangesetContributor() {
		return changesetContributor;
	}

	private void loadMappings(List<Mapping> mappings) {
		if (mappings == null)
			return;
		this.loadedMappings = mappings;
		for (Mapping m : mappings) {

			// A null version marks the concept as deleted on this side, so it gets no CompareItem
			// and no map entry.
			if (m.getVersion() == null) {
				deletedConceptUris.add(m.getConcept());
			} else {
				CompareItem item = new CompareItem(contributorType, m);
				// If two mappings share a concept, the later one replaces the map entry, but both
				// remain in items.
				uriToItemMap.put(m.getConcept(), item);
				items.add(item);
			}
		}
	}

	public String getConfigurationName() {
		return configurationName;
	}

	public List<CompareItem> getItems() {
		return items;
	}

	public List<CompareItem> getSortedItems() {
		if (this.sortedItems != null) {
			return this.sortedItems;
		}
        this.sortedItems = new ArrayList<CompareItem>(items);
        sortedItems.addAll(spacerItems);
        Comparator<CompareItem> c = new Comparator<CompareItem>() {
			@Override
			public int compare(CompareItem c1, CompareItem c2) {
				String s1 = c1.getSortKey();
				String s2 = c2.getSortKey();
				return s1.compareTo(s2);
			}
        };
        Collections.sort(sortedItems, c);
        return sortedItems;
    }

	/**
	 * The copy shares the same CompareItem objects for real items, so delta changes made through
	 * one instance show in the other. Spacers are copied with the CompareItem copy constructor and
	 * replace their map entries, and the sorted cache starts empty.
	 */
	public ResourceMappingCompareContributor duplicate(ContributorType id, String configurationName) {
		ResourceMappingCompareContributor merged = new ResourceMappingCompareContributor(contributorUri);
		merged.contributorType = id;
		merged.configurationName = configurationName;
		merged.items.addAll(this.items);
		merged.uriToItemMap = new HashMap<String, CompareItem>(this.uriToItemMap);
		for (CompareItem ci : spacerItems) {
			CompareItem spacer = new CompareItem(ci);
			merged.spacerItems.add(spacer);
			merged.uriToItemMap.put(spacer.getConceptUri(), spacer);
		}
		return merged;
	}

	/**
	 * Find differences between this and the ancestor.
	 */
	public void findDifferences(ResourceMappingCompareContributor ancestor, ResourceMappingCompareContributor other, boolean suppressSameChanges) {
		// Pass one marks this side's items as added or changed against the ancestor. Pass two
		// marks ancestor concepts missing here as deleted. Spacers for missing concepts are added
		// to the ancestor or to this contributor, so later calls see them.
		Map<String, CompareItem> ancestorMap = ancestor.uriToItemMap;
		Map<String, CompareItem> otherMap = other != null ? other.uriToItemMap : null;
		// compare me against the ancestor
		for (CompareItem ci : this.items) {
			String conceptUri = ci.getConceptUri();
			String version = ci.getVersion();
			if (version == null) {
				// items without a version are treated as deleted
				continue;
			}
			CompareItem ancestorItem = ancestorMap.get(conceptUri);
			if (ancestorItem == null) {
				// did not previously exist
				CompareItem spacer = new CompareItem(ContributorType.ANCESTOR, ci.getMapping(), true);
				DeltaType deltaType = DeltaType.ADD_DELTA_LITERAL;
				ci.setDeltaType(deltaType);
				spacer.setDeltaType(deltaType);
				ancestor.addSpacer(spacer);
				spacer.addChangeItem(ci);
			} else if (ancestorItem.isSpacer()) {
				// the ancestor only has a spacer for this item, so it was added
				ci.setDeltaType(DeltaType.ADD_DELTA_LITERAL);
				ancestorItem.addChangeItem(ci);
				if (suppressSameChanges && otherMap != null) {
					CompareItem otherItem = null;
					// The first entry is the item from whichever contributor ran first and created
					// the spacer; if both added the same version, all three deltas are cleared and
					// marked suppressed.
					List<CompareItem> list = ancestorItem.getCorrespondingChangeItems();
					if (list != null && !list.isEmpty()) {
						otherItem = list.get(0);
					}
					if (otherItem != null && version.equals(otherItem.getVersion())) {
						// otherItem is equivalent. Suppress the change
						ci.setDeltaType(null);
						otherItem.setDeltaType(null);
						ancestorItem.setDeltaType(null);
						list.clear();
						ci.setSuppressedDelta(true);
						otherItem.setSuppressedDelta(true);
						ancestorItem.setSuppressedDelta(true);
					}
				}
			} else {
				// check if it has changed
				if (!version.equals(ancestorItem.getVersion())) {
					if (suppressSameChanges && otherMap != null) {
						// if other contributor has same update then suppress this change
						CompareItem otherItem = otherMap.get(conceptUri);
						// Leaves both this item and the ancestor item without a delta; when the
						// other side runs, it finds this item with the same version and skips too,
						// so neither side reports the change.
						if (otherItem != null && version.equals(otherItem.getVersion()))
							continue;
					}
					DeltaType deltaType = DeltaType.CHANGE_DELTA_LITERAL;
					ci.setDeltaType(deltaType);
					ancestorItem.setDeltaType(deltaType);
					ancestorItem.addChangeItem(ci);
				}
			}
		}
		// now find anything on the ancestor list that does not exist
		for (CompareItem ancestorItem : ancestor.items) {
			String conceptUri = ancestorItem.getConceptUri();
			CompareItem myItem = uriToItemMap.get(conceptUri);
			// Example: the ancestor has concept A at version 1 and this side has no A; a spacer of
			// this contributor's type is created, marked DELETE, and linked to the ancestor item.
			if (myItem == null || myItem.getVersion() == null) {
				// deleted here; mark an unchanged item of the other contributor
				if(otherMap != null) {
					CompareItem otherItem = otherMap.get(conceptUri);
					// Only an unmarked item on the other side is flagged, telling it the concept
					// changed elsewhere.
					if(otherItem != null && otherItem.getDeltaType() == null) {
						otherItem.setAncestorDeltaType(DeltaType.OTHER_CONTRIBUTOR_CHANGE_DELTA_LITERAL);
					}
				}
				if (myItem == null) {
					myItem = new CompareItem(this.contributorType, ancestorItem.getMapping(), true);
					addSpacer(myItem);
				}
				myItem.setDeltaType(DeltaType.DELETE_DELTA_LITERAL);
				ancestorItem.addChangeItem(myItem);
			}
		}
	}

	private void addSpacer(CompareItem spacer) {
		uriToItemMap.put(spacer.getConceptUri(), spacer);
		this.spacerItems.add(spacer);
	}

	public List<CompareItem> getSpacerItems() {
		return spacerItems;
	}

	public CompareItem getCompareItem(String concept) {
		return uriToItemMap.get(concept);
	}

	public Map<String, CompareItem> getConceptToItemMap() {
		return uriToItemMap;
	}

	public void computeDifferences(ResourceMappingCompareContributor ancestor, ResourceMappingCompareContributor other, boolean suppressSameChanges) {
		// Order matters: the second call, with roles swapped, relies on ancestor spacers and
		// change items created by the first.
		findDifferences(ancestor, other, suppressSameChanges); // compare me against ancestor

		if (other == null)
			return;

		other.findDifferences(ancestor, this, suppressSameChanges); // compare the other file against ancestor

		// Add spacers for items added on one side
		// so the other contributor can display them
		for (CompareItem ci : this.items) {
			if (ci.getDeltaType() == DeltaType.ADD_DELTA_LITERAL) {
				CompareItem spacer = other.uriToItemMap.get(ci.getConceptUri());
				if (spacer == null) {
					// we added something which is missing in other
					spacer = new CompareItem(other.contributorType, ci.getMapping(), true);
					spacer.setAncestorDeltaType(DeltaType.ADD_DELTA_LITERAL);
					other.addSpacer(spacer);
				}
			}
		}
		for (CompareItem ci : other.items) {
			if (ci.getDeltaType() == DeltaType.ADD_DELTA_LITERAL) {
				CompareItem spacer = this.uriToItemMap.get(ci.getConceptUri());
				if (spacer == null) {
					// other has added something which is missing in me
					spacer = new CompareItem(this.contributorType, ci.getMapping(), true);
					spacer.setAncestorDeltaType(DeltaType.ADD_DELTA_LITERAL);
					this.addSpacer(spacer);
				}
			}
		}
		// if one side changed an element that the other side left unchanged,
		// mark the unchanged one as OTHER_CONTRIBUTOR_CHANGE_DELTA.
		for (CompareItem ci : this.items) {
			if (ci.getDeltaType() == DeltaType.CHANGE_DELTA_LITERAL) {
				CompareItem item = other.uriToItemMap.get(ci.getConceptUri());
				if (item == null || item.isSpacer())
					continue;
				if (item.getDeltaType() == null)
					item.setDeltaType(DeltaType.OTHER_CONTRIBUTOR_CHANGE_DELTA_LITERAL);
			}
		}

		for (CompareItem ci : other.items) {
			if (ci.getDeltaType() == DeltaType.CHANGE_DELTA_LITERAL) {
				CompareItem item = this.uriToItemMap.get(ci.getConceptUri());
				if (item == null || item.isSpacer())
					continue;
				if (item.getDeltaType() == null)
					item.setDeltaType(DeltaType.OTHER_CONTRIBUTOR_CHANGE_DELTA_LITERAL);
			}
		}

		// copy the ancestor's delta type to unchanged items in both contributors
		for (CompareItem ancestorItem : ancestor.items) {
			if (ancestorItem.getDeltaType() != null) {
				CompareItem ci = this.uriToItemMap.get(ancestorItem.getConceptUri());
				if (ci != null && ci.getDeltaType() == null) {
					ci.setAncestorDeltaType(ancestorItem.getDeltaType());
				}
				ci = other.uriToItemMap.get(ancestorItem.getConceptUri());
				if (ci != null && ci.getDeltaType() == null) {
					ci.setAncestorDeltaType(ancestorItem.getDeltaType());
				}
			}
		}
	}

	public CompareContributor createContent() {
		CompareContributor c = new CompareContributor();
		// Example: a contributor URI u with type id t gives the content URI "u#t".
		c.setUri(contributorUri + '#' + contributorType.getId());
		c.setContributorUri(contributorUri);
		c.setContributorId(contributorType.getId());
		c.setTitle(configurationName);
		int conflictCount = 0;
		int addCount = 0;
		int deleteCount = 0;
		int modifyCount = 0;
		List<CompareItem> sortedCompareItems = getSortedItems();
		// The ancestor side reports only conflicts, counting named items and setting the count
		// only when above zero; other sides always set all three counts.
		if (contributorType == ContributorType.ANCESTOR) {
			for (CompareItem ci : sortedCompareItems) {
				if (ci.isConflict()) {
					if (ci.getDisplayName() != null) {
						conflictCount++;
					}
				}
			}
			if (conflictCount > 0) {
				c.setConflictCount(conflictCount);
			}
		} else {
			for (CompareItem ci : sortedCompareItems) {
				// Here any unnamed item is skipped, unlike getDiffCountInfo, which skips only
				// unnamed items that have a group id.
				if (ci.getDisplayName() == null)
					continue; // skip items without a display name
				DeltaType type = ci.getDeltaType();
				if (type == DeltaType.ADD_DELTA_LITERAL) {
					addCount++;
				} else if (type == DeltaType.DELETE_DELTA_LITERAL) {
					deleteCount++;
				} else if (type == DeltaType.CHANGE_DELTA_LITERAL) {
					modifyCount++;
				}
			}
			c.setAddCount(addCount);
			c.setDeleteCount(deleteCount);
			c.setModifyCount(modifyCount);
		}
		// Returns the same cached list as above, so diffs appear in sort-key order.
		List<CompareItem> sortedItems = getSortedItems();
		List<ResourceDiff> resources = c.getResourceDiffs();
		for (CompareItem ci : sortedItems) {
			ResourceDiff diff = ci.toResourceDiff();
			resources.add(diff);
		}
		return c;
	}

	public JSONObject toJson() {

		JSONArray array = new JSONArray();
		List<CompareItem> sortedItems = getSortedItems();
		for (CompareItem ci : sortedItems) {
			array.add(ci.toJson());
		}
		JSONObject result = new JSONObject();
		result.put("contributorUri", contributorUri); //$NON-NLS-1$
		result.put("contributorId", contributorType.getId()); //$NON-NLS-1$
		if (configurationName != null) {
			result.put("contributorDisplayName", configurationName); //$NON-NLS-1$
		}
		result.put("resourceDiffs", array); //$NON-NLS-1$
		result.put("diffCounts", this.getDiffCountInfo()); //$NON-NLS-1$
		return result;
	}

	/**
	 * Same counts as createContent, except that add, delete and modify counts are stored as
	 * strings. An unnamed item is still counted when it has no group id.
	 */
	public JSONObject getDiffCountInfo() {
		int conflictCount = 0;
		int addCount = 0;
		int deleteCount = 0;
		int changeCount = 0;
		List<CompareItem> sortedItems = getSortedItems();
		JSONObject info = new JSONObject();

		if (contributorType == ContributorType.ANCESTOR) {
			for (CompareItem ci : sortedItems) {
				if (ci.isConflict()) {
					if (ci.getDisplayName() != null) {
						conflictCount++;
					}
				}
			}
			if (conflictCount > 0) {
				info.put("conflictCount", conflictCount); //$NON-NLS-1$
			}
		} else {
			for (CompareItem ci : sortedItems) {
				if (ci.getDisplayName() == null && ci.getGroupId() != null)
					continue; // remove children items
				DeltaType type = ci.getDeltaType();
				if (type == DeltaType.ADD_DELTA_LITERAL) {
					addCount++;
				} else if (type == DeltaType.DELETE_DELTA_LITERAL) {
					deleteCount++;
				} else if (type == DeltaType.CHANGE_DELTA_LITERAL) {
					changeCount++;
				}
			}
			info.put("addCount", String.valueOf(addCount)); //$NON-NLS-1$
			info.put("deleteCount", String.valueOf(deleteCount)); //$NON-NLS-1$
			info.put("modifyCount", String.valueOf(changeCount)); //$NON-NLS-1$
		}
		return info;
	}

	/**
	 * Drops own items whose concept is neither mapped (item or spacer) in other nor listed as
	 * deleted there. Example: this has A and B, and other maps A and lists B as deleted, so both
	 * stay; a concept C in neither is removed. Spacers and any cached sorted list are left
	 * untouched.
	 */
	public void reduceMappingsToMatch(ResourceMappingCompareContributor other) {
		List<String> concepts = new ArrayList<String>();

		// A list, not a set, so each contains check scans every concept.
		concepts.addAll(other.uriToItemMap.keySet());
		for (Iterator<CompareItem> it = items.iterator(); it.hasNext();) {
			CompareItem ci = it.next();
			String concept = ci.getConceptUri();
			if (!concepts.contains(concept)) {
				if (!other.deletedConceptUris.contains(concept)) {
					uriToItemMap.remove(concept);
					it.remove();
				}
			}
		}
	}

	public ContributorType getContributorType() {
		return contributorType;
	}

	public String getContributorUri() {
		return contributorUri;
	}

	protected void setContributorUri(String contributorUri) {
		this.contributorUri = contributorUri;
	}

	/**
	 * Collects concepts with a non-null delta from both real items and spacers, and the set merges
	 * duplicates between them.
	 */
	public Set<String> getChangedResourceUris() {
		Set<String> uris = new HashSet<String>();
		for (CompareItem ci : items) {
			if (ci.getDeltaType() != null) {
				String concept = ci.getConceptUri();
				if (concept != null) {
					uris.add(concept);
				}
			}
		}
		for (CompareItem ci : spacerItems) {
			if (ci.getDeltaType() != null) {
				String concept = ci.getConceptUri();
				if (concept != null) {
					uris.add(concept);
				}
			}
		}
		return uris;
	}

	public List<Mapping> getLoadedMappings() {
		return loadedMappings;
	}
}
