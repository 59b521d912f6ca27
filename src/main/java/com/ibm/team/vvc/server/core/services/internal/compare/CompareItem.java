/*
 * Models one mapping's row in a compare result, as seen from one contributor (the ancestor or
 * another side), with its delta type, an optional conflict and links to the matching items on the
 * other sides. Items are built from a Mapping or from JSON, linked in pairs through addChangeItem,
 * and then rendered with toJson or toResourceDiff. Both renderers read the linked items: an
 * ancestor item takes its delta and conflict from its first two links, and any other item takes
 * the ancestor's mapping URI and conflict from its first link. Conflicts are computed on demand
 * from the linked items' delta kinds, so all links must be in place before rendering.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.ResourceDiff;

import java.util.ArrayList;
import java.util.List;

public class CompareItem {
	public static final String MAPPING_URI_FIELD = "mappingUri";
	public static final String ANCESTOR_MAPPING_URI_FIELD = "ancestorMappingUri";
	public static final String CONCEPT_URI_FIELD = "concept";
	public static final String VERSION_URI_FIELD = "version";
	public static final String DISPLAY_NAME_FIELD = "displayName";
	public static final String DELTA_TYPE_FIELD = "deltaType";
	public static final String CONFLICT_TYPE_FIELD = "conflictType";
	public static final String ANCESTOR_DELTA_TYPE_FIELD = "ancestorDiffType";
	public static final String DELTA_GROUP_ID_FIELD = "groupId";
	public static final String SPACER_FIELD = "spacer";
	public static final String COMPARE_PROVIDER_FIELD = "compareProvider";
	
	private ContributorType contributorId;
	private Mapping mapping;
	private String conceptUri;
	private String version;
	private boolean spacer;//if spacer is true, the actual mapping actually equals (null or not null)
	//to the corresponding change item, not to the real ancestor deleted item
	//so if we use this flag, we have to consider the version to decide if we display
	//as a delete/add item or not
	private DeltaType deltaType;
	private DeltaType ancestorDeltaType;
	/**
	 * Links are kept symmetric by addChangeItem and removeChangeItem. For an ancestor item,
	 * positions 0 and 1 are read as the left and right diffs. For any other item, position 0 is
	 * read as its ancestor item.
	 */
	private List<CompareItem> correspondingChangeItems = new ArrayList<CompareItem>();
	private String displayName;
	private String groupId;
	// true if the compare item has a delta, but it will be rendered as 'equal' due to user preferences
	private boolean suppressedDelta;
	private String compareProviderUri;

	public CompareItem(ContributorType contributorId, Mapping mapping) {
		this(contributorId, mapping, false);
	}

	/**
	 * Concept and version are read from the mapping once, here, so the mapping must not be null. A
	 * dependency concept gets the localized dependencies label as its display name.
	 */
	public CompareItem(ContributorType contributorId, Mapping mapping, boolean isSpacerFlag) {
		this.contributorId = contributorId;
		this.spacer = isSpacerFlag;
		this.mapping = mapping;
		this.conceptUri = mapping.getConcept();
		this.version = mapping.getVersion();
		// special case for dependencies
		if (((DependencyResourceService)RequestContext.SYSTEM_CONTEXT.getService(DependencyResourceService.class)).isDependencyConceptUri(conceptUri)) {
			displayName = Messages.CompareItem_dependencies;
		}
	}
	
	/**
	 * Rebuilds only the mapping URI, concept, version and the two delta types. The contributor
	 * stays null, so the ANCESTOR branches in toJson and getConflictType never apply to such an
	 * item.
	 */
	public CompareItem(JSONObject json) {
		mapping = new Mapping();
		String value = (String)json.get(MAPPING_URI_FIELD);
		mapping.setUri(value);
		conceptUri = (String)json.get(CONCEPT_URI_FIELD);
		mapping.setConcept(conceptUri);
		version = (String)json.get(VERSION_URI_FIELD);
		mapping.setVersion(version);
		
		value = (String)json.get(DELTA_TYPE_FIELD);
		if (value != null) {
			deltaType = DeltaType.fromName(value);
		}
		value = (String)json.get(ANCESTOR_DELTA_TYPE_FIELD);
		if (value != null) {
			ancestorDeltaType = DeltaType.fromName(value);
		}
	}
	
	/**
	 * groupId, ancestorDeltaType and compareProviderUri are not carried over. The links are added
	 * directly rather than through addChangeItem, so the linked items do not link back to the
	 * copy.
	 */
	public CompareItem(CompareItem ci) {
		this(ci.contributorId, ci.mapping, ci.spacer);
		deltaType = ci.deltaType;
		displayName = ci.displayName;
		suppressedDelta = ci.suppressedDelta;
		correspondingChangeItems.addAll(ci.correspondingChangeItems);
	}

	public Mapping getMapping() {
		return mapping;
	}
	
	public String getConceptUri() {
		return conceptUri;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getSortKey() {
		return conceptUri;
	}

	public void setDeltaType(DeltaType deltaType) {
		this.deltaType = deltaType;
	}
	
	public DeltaType getDeltaType() {
		return deltaType;
	}
	
	public boolean isSpacer() {
		return spacer;
	}

	public void setSpacer(boolean spacer) {
		this.spacer = spacer;
	}

	/**
	 * The contains check ends the mutual recursion. A.addChangeItem(B) adds B and calls
	 * B.addChangeItem(A), which adds A and calls A.addChangeItem(B). That call finds B already
	 * present and stops.
	 */
	public void addChangeItem(CompareItem item) {
		if (!correspondingChangeItems.contains(item)) {
			correspondingChangeItems.add(item);
			// go both ways
			item.addChangeItem(this);
		}
	}
	
	public void removeChangeItem(CompareItem item) {
		// The second, mirrored call finds nothing to remove and so does not recurse again.
		if (correspondingChangeItems.remove(item)) {
			// go both ways
			item.removeChangeItem(this);		
		}
	}
	
	public List<CompareItem> getCorrespondingChangeItems() {
		return correspondingChangeItems;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		json.put(MAPPING_URI_FIELD, mapping.getUri());
		json.put(CONCEPT_URI_FIELD, conceptUri);
		if (spacer) {
			json.put(SPACER_FIELD, true);
		}

		// A deleted item, with no version, borrows the first non-null version among its links and
		// is always flagged as a spacer.
		if (version == null) {
			// use version of first corresponding if it exists
			for (CompareItem ci : correspondingChangeItems) {
				if (ci.version != null) {
					json.put(VERSION_URI_FIELD, ci.version);
					break;
				}
			}
			// mark as a spacer. spacer is only used on front-end to determine whether
			// or not it truly represents the real ancestor deleted item. As long as
			// we know it has some corresponding change item, we treat it as a real item
			json.put(SPACER_FIELD, true);
			
		}
		else {
			json.put(VERSION_URI_FIELD, version);
		}

		// For example, a display name of "Dependencies" and a version URI ending in id 5 give the
		// label "Dependencies version 5".
		if (displayName != null && version != null) {
			String label = displayName;
				label += " version " + HttpUtils.getIdFromUri(version); //$NON-NLS-1$
			json.put(DISPLAY_NAME_FIELD, label);
		}
		
		if (deltaType != null) {
			json.put(DELTA_TYPE_FIELD, deltaType.getName());
			// A changed item on a non-ancestor side points back to its ancestor's mapping URI,
			// taken from the first link.
			if (deltaType == DeltaType.CHANGE_DELTA_LITERAL &&
				contributorId != ContributorType.ANCESTOR &&
				!correspondingChangeItems.isEmpty()) {
				CompareItem ancestorItem = correspondingChangeItems.get(0);
				json.put(ANCESTOR_MAPPING_URI_FIELD, ancestorItem.mapping.getUri());
			}
			ConflictType conflictType = getConflictType();
			if (conflictType != null) {
				json.put(CONFLICT_TYPE_FIELD, conflictType.getName());
			}
		}
		else if (contributorId == ContributorType.ANCESTOR) {
			if (!correspondingChangeItems.isEmpty()) {
				CompareItem ci = correspondingChangeItems.get(0);
				if (ci.getDeltaType() != null) {
					json.put(DELTA_TYPE_FIELD, ci.getDeltaType().getName());
				}
			}
		}
		else if (ancestorDeltaType != null) {
			json.put(ANCESTOR_DELTA_TYPE_FIELD, ancestorDeltaType.getName());
		}
		
		if (groupId != null) {
			json.put(DELTA_GROUP_ID_FIELD, groupId);
		}
		if (compareProviderUri != null) {
			json.put(COMPARE_PROVIDER_FIELD, compareProviderUri);
		}
		
		return json;
	}
	
	/**
	 * Only an ancestor item with at least two links decides a conflict. Equal kinds give add/add,
	 * delete/delete or change/change. A change paired with a delete gives change/delete, and any
	 * other pair, such as add with change, gives none. A non-ancestor with exactly one link asks
	 * that ancestor item instead, so both sides report the same conflict.
	 */
	public ConflictType getConflictType() {
		// someone has changed you
		if (contributorId == ContributorType.ANCESTOR) {
			// we have two diffs
			if (correspondingChangeItems.size() >= 2) {
				CompareItem leftItem = correspondingChangeItems.get(0);
				CompareItem rightItem = correspondingChangeItems.get(1);
				
				int leftKind = leftItem.deltaType.getKind();
				int rightKind = rightItem.deltaType.getKind();
				
				// delta kinds: 1 = add, 2 = delete, 3 = change
				if (leftKind == rightKind) {
					if (leftKind == 1) {
						return ConflictType.ADD_ADD_CONFLICT_LITERAL;
					}
					else if (leftKind == 2) {
						return ConflictType.DELETE_DELETE_CONFLICT_LITERAL;
					}
					else if (leftKind == 3) {
						return ConflictType.CHANGE_CHANGE_CONFLICT_LITERAL;
					}
				}
				else if ((leftKind == 3 && rightKind == 2) ||
					(rightKind == 3 && leftKind == 2)) {
					return ConflictType.CHANGE_DELETE_CONFLICT_LITERAL;
				}				
			}
		}
		else {
			if (correspondingChangeItems.size() == 1) {
				CompareItem ancestortem = correspondingChangeItems.get(0);
				return ancestortem.getConflictType();
			}
		}
		return null;
	}
	
	public boolean isConflict() {
		if (getConflictType() != null) {
			return true;
		}
		
		return false;
	}
	
	public void setAncestorDeltaType(DeltaType ancestorDeltaType) {
		this.ancestorDeltaType = ancestorDeltaType;
	}

	public DeltaType getAncestorDeltaType() {
		return ancestorDeltaType;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Prints the display name or the concept, then the version id, or "Deleted" when there is
		// no version.
		if (displayName != null) {
			sb.append(displayName);
		}
		else {
			sb.append(conceptUri);
		}
		sb.append(" version: "); //$NON-NLS-1$
		if (version != null) {
			sb.append(HttpUtils.getIdFromUri(version));
		}
		else {
			sb.append("Deleted"); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public boolean isSuppressedDelta() {
		return suppressedDelta;
	}

	public void setSuppressedDelta(boolean suppressedDelta) {
		this.suppressedDelta = suppressedDelta;
	}
	
	/**
	 * Follows the same delta, conflict and ancestor-link rules as toJson. Unlike toJson, it does
	 * not borrow a version from the links, and it copies the spacer field as it stands.
	 */
	public ResourceDiff toResourceDiff() {
		ResourceDiff diff = new ResourceDiff();
		
		diff.setMappingUri(mapping.getUri());
		diff.setConcept(conceptUri);
		diff.setVersion(version);
		diff.setSpacer(spacer);
		if (displayName != null && version != null) {
			diff.setDisplayName(displayName);
			diff.setVersionId(HttpUtils.getIdFromUri(version));
		}
		if (deltaType != null) {
			diff.setDeltaType(deltaType.getName());
			if (deltaType == DeltaType.CHANGE_DELTA_LITERAL &&
				contributorId != ContributorType.ANCESTOR &&
				!correspondingChangeItems.isEmpty()) {
				CompareItem ancestorItem = correspondingChangeItems.get(0);
				diff.setAncestorMappingUri(ancestorItem.mapping.getUri());
			}
			ConflictType conflictType = getConflictType();
			if (conflictType != null) {
				diff.setConflictType(conflictType.getName());
			}
		}
		else if (contributorId == ContributorType.ANCESTOR) {
			if (!correspondingChangeItems.isEmpty()) {
				CompareItem ci = correspondingChangeItems.get(0);
				if (ci.getDeltaType() != null) {
					diff.setDeltaType(ci.getDeltaType().getName());
				}
			}
		}
		else if (ancestorDeltaType != null) {
			diff.setAncestorDiffType(ancestorDeltaType.getName());
		}
		
		if (groupId != null) {
			diff.setGroupId(groupId);
		}
		if (compareProviderUri != null) {
			diff.setCompareProviderUri(compareProviderUri);
		}
		
		return diff;
	}

	public String getCompareProviderUri() {
		return compareProviderUri;
	}

	public void setCompareProviderUri(String compareProviderUri) {
		this.compareProviderUri = compareProviderUri;
	}
}
