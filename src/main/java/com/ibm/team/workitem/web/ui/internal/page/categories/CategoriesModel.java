/*
 * Holds the client-side state of a work item categories page: categories keyed by a
 * slash-delimited categoryId path, team areas keyed by itemId and grouped by timeline, and the
 * list of timelines. Call loadTeamAreas before loadCategories, because loadCategories only sets a
 * category's current team area when that area is already in fTeamAreas. Call setTimelines before
 * selecting any timeline index above zero. A selected index of 0 means the view of default team
 * areas, and an index n above zero means fTimelines[n-1]. setTimeLineIndex rebuilds both the
 * per-category team area and the team area path view, and page dirtiness is reported through the
 * callback given to the constructor.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemTeamAreaDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemTimeLineDTO;

public class CategoriesModel extends DojoObject {

	/**
	 * Pairs a category DTO with page state; getIdentifier returns the DTO itemId, while the
	 * model's map is keyed by categoryId instead.
	 */
	public static class CategoryEntry extends DojoObject implements IMappable {
		public WorkItemCategoryDTO fCategory;
		/**
		 * Set only through setIsRootCategory; this class never reads it.
		 */
		private boolean fIsRoot = false;
		/**
		 * Team area shown for this category under the currently selected timeline, kept apart from
		 * the DTO's defaultTeamArea.
		 */
		private String fCurrentTeamAreaId;		
		/**
		 * Dirty flag on the entry itself, separate from the DTO's isModified flag that
		 * setIsModified writes.
		 */
		private boolean fIsDirty = false;

		public CategoryEntry() {
		}

		@Override
		public String getIdentifier() {
			return this.fCategory.itemId;
		}

		public void setIsModified(boolean isModified) {
			this.fCategory.isModified = isModified;
		}

		public void setDirty() {
			this.fIsDirty = true;
		}

		public void unsetDirty() {
			this.fIsDirty = false;
		}

		public boolean isDirty() {
			return this.fIsDirty;
		}

		public boolean isRootCategory() {
			return this.fIsRoot;
		}

		public void setIsRootCategory(boolean status) {
			this.fIsRoot = status;
		}

		public String getCurrentTeamAreaId() {
			return this.fCurrentTeamAreaId;
		}

		public void setCurrentTeamAreaId(String teamAreaId) {
			this.fCurrentTeamAreaId = teamAreaId;
		}

		/**
		 * Pushes the DTO's associatedTeamAreas onto a newly created array and returns that array's
		 * contents; createNewCategory copies a parent's team areas from it.
		 */
		public String[] getAssociatedTeamAreas() {
			JSArray<String> associatedTeams = new JSArray<String>();
			JSArrays.pushArray((String[]) associatedTeams.toArray(),
					this.fCategory.associatedTeamAreas);
			return (String[]) associatedTeams.toArray();
		}
	}

	/**
	 * Receiver for page dirty state; setPendingChanges forwards its flag here unchanged.
	 */
	public static interface ICategoriesModelModificationCallBack extends
			IJSFunction {
		public void setPageDirty(boolean pageDirty);
	}

	public static class TeamAreaEntry extends DojoObject implements IMappable {
		public WorkItemTeamAreaDTO fTeamArea;
		private boolean fIsDirty;

		public void setDirty() {
			this.fIsDirty = true;
		}

		public void unsetDirty() {
			this.fIsDirty = false;
		}

		public boolean isDirty() {
			return this.fIsDirty;
		}

		@Override
		public String getIdentifier() {
			return this.fTeamArea.itemId;
		}

	}

	/**
	 * Keys are categoryId paths such as "/A/B/", which getAllCategoriesOnPath rebuilds segment by
	 * segment.
	 */
	private JSMap<CategoryEntry> fCategoriesMap;
	/**
	 * Only consulted as a fallback by getAllCategoriesOnPath; this class never adds to it.
	 */
	private JSMap<CategoryEntry> fDummyCategoriesMap;
	private JSMap<TeamAreaEntry> fTeamAreas;
	/**
	 * Maps a timelineId to the itemIds of team areas on that timeline, in load order.
	 */
	private JSMap<JSArray<String>> fTeamAreaTimelineGroup;
	private WorkItemTimeLineDTO[] fTimelines;
	/**
	 * Team areas with no timelineId, leaving out the project area itself.
	 */
	private JSArray<String> fTeamAreasWithoutTimeLine;
	/**
	 * Counter whose string value becomes the itemId of each category made by createNewCategory, so
	 * new entries get "0", "1", and so on.
	 */
	private int fAddedCategoriesCount;
	/**
	 * Each inner array is one team area path, ordered from the top ancestor down to the team area.
	 */
	private JSArray<JSArray<TeamAreaEntry>> fTeamAreasTimeLineView;
	private int fSelectedTimelineIndex;
	private ICategoriesModelModificationCallBack fDirtyCallBack;
	private String fProjectAreaId;
	private TeamAreaEntry fProjectArea;

	public CategoriesModel(String projectAreaId,
			ICategoriesModelModificationCallBack isDirty) {
		this.fCategoriesMap = new JSMap<CategoryEntry>();
		this.fDummyCategoriesMap = new JSMap<CategoryEntry>();
		this.fTeamAreas = new JSMap<TeamAreaEntry>();
		this.fTeamAreaTimelineGroup = new JSMap<JSArray<String>>();
		this.fTeamAreasWithoutTimeLine = new JSArray<String>();
		this.fAddedCategoriesCount = 0;
		this.fTeamAreasTimeLineView = new JSArray<JSArray<TeamAreaEntry>>();
		this.fSelectedTimelineIndex = 0;
		this.fProjectAreaId = projectAreaId;
		this.fDirtyCallBack = isDirty;
	}

	/**
	 * Picks the key at position index in the map's key order and returns the entries along that
	 * category's path.
	 */
	public CategoryEntry[] getCategoriesTree(int index) {
		if (this.fCategoriesMap == null
				|| this.fCategoriesMap.keys().length < index)
			return null;
		return getAllCategoriesOnPath(this.fCategoriesMap.keys()[index]);
	}

	public int categoriesSize() {
		if (this.fCategoriesMap == null)
			return 0;
		return this.fCategoriesMap.keys().length;
	}

	/**
	 * A categoryId already present keeps its existing entry; the new one is ignored.
	 */
	public void addNewCategoryEntry(CategoryEntry entry) {
		if ((entry != null)
				&& (!(this.fCategoriesMap.contains(entry.fCategory.categoryId))))
			this.fCategoriesMap.put(entry.fCategory.categoryId, entry);
	}

	/**
	 * Re-keys an entry after its categoryId changed. The old key is removed first, so if the new
	 * categoryId is already taken, the entry ends up stored under neither key.
	 */
	public void updateCategoryEntry(String oldKey, CategoryEntry entry) {
		if ((entry != null) && (this.fCategoriesMap.contains(oldKey))) {
			this.fCategoriesMap.remove(oldKey);
			addNewCategoryEntry(entry);
		}
	}

	public void setPendingChanges(boolean isPendingChanges) {
		this.fDirtyCallBack.setPageDirty(isPendingChanges);
	}

	public int teamAreasViewSize() {
		if (this.fTeamAreasTimeLineView == null)
			return 0;
		return this.fTeamAreasTimeLineView.length;
	}

	public int timelineSize() {
		if (this.fTimelines == null)
			return 0;
		return this.fTimelines.length;
	}

	public String getTimeline(int index) {
		if ((this.fTimelines == null) || (index > this.fTimelines.length))
			return null;
		return this.fTimelines[index].name;
	}

	public int teamAreaSize() {
		if (this.fTeamAreas == null)
			return 0;
		return this.fTeamAreas.keys().length;
	}

	/**
	 * Counts team areas whose DTO is not archived; the project area counts too unless its DTO is
	 * archived.
	 */
	public int teamAreaSizeExcludingArchived() {
		if (this.fTeamAreas == null)
			return 0;
		int count = 0;
		for (String key : this.fTeamAreas.keys()) {
			if (!this.fTeamAreas.get(key).fTeamArea.isArchived) {
				++count;
			}
		}
		return count;
	}

	/**
	 * Builds the name path by prepending ancestor names until it reaches the project area or an
	 * unknown id. For example, Sub under Team under the project area gives "Team/Sub", so the
	 * project area name is never included. An unknown or empty id gives "".
	 */
	public String getTeamAreaNamePath(String teamAreaId) {
		if ((this.fTeamAreas == null) || (teamAreaId == null)
				|| (teamAreaId.length() == 0)
				|| (!(this.fTeamAreas.contains(teamAreaId))))
			return "";
		TeamAreaEntry entry = this.fTeamAreas.get(teamAreaId);
		String path = entry.fTeamArea.name;
		if ((entry.fTeamArea.parentItemId == null)
				|| (entry.fTeamArea.parentItemId.length() == 0))
			return path;
		TeamAreaEntry parentTeam;
		for (String parentTeamAreaId = entry.fTeamArea.parentItemId; 
			(parentTeamAreaId != null)
					&& (parentTeamAreaId != this.fProjectAreaId)
					&& (this.fTeamAreas.contains(parentTeamAreaId)) ; 
					parentTeamAreaId = parentTeam.fTeamArea.parentItemId) {
			parentTeam = this.fTeamAreas.get(parentTeamAreaId);
			path = new StringBuilder(String.valueOf(parentTeam.fTeamArea.name))
					.append("/").append(path).toString();
		}
		return path;
	}

	/**
	 * Linear search for the timeline whose itemId matches; returns "" when none matches or
	 * timelines were never set.
	 */
	public String getTimelineName(String timelineId) {
		if ((timelineId == null) || (timelineId.length() == 0)
				|| (this.fTimelines == null))
			return "";
		for (int i = 0; i < this.fTimelines.length; ++i) {
			if (this.fTimelines[i].itemId == timelineId) {
				return this.fTimelines[i].name;
			}
		}
		return "";
	}

	/**
	 * Accepts indexes 0 through fTimelines.length, because index n selects fTimelines[n-1]. The
	 * category view is refreshed before the team area view.
	 */
	public void setTimeLineIndex(int timelineIndex) {
		if ((timelineIndex < 0) || (timelineIndex > this.fTimelines.length))
			return;
		this.fSelectedTimelineIndex = timelineIndex;
		updateTimelineCategoryView();
		updateTeamAreasTimeLineView();
	}

	public String getProjectAreaName() {
		return this.fProjectArea.fTeamArea.name;
	}

	/**
	 * Wraps each DTO in a new entry and resets its isModified flag. A categoryId that repeats
	 * overwrites the earlier entry.
	 */
	public void loadCategories(WorkItemCategoryDTO[] result) {
		if (result == null)
			return;
		WorkItemCategoryDTO[] dtos = result;
		int length = result.length;
		for (int i = 0; i < length; ++i) {
			WorkItemCategoryDTO category = dtos[i];
			CategoryEntry entry = new CategoryEntry();
			entry.fCategory = category;
			entry.fCategory.isModified = false;
			// The current team area is only set when the default area was already loaded by
			// loadTeamAreas; otherwise it stays unset.
			if (category.defaultTeamArea != null) {
				if (this.fTeamAreas.contains(category.defaultTeamArea)) {
					entry.setCurrentTeamAreaId(category.defaultTeamArea);
				}
			} else {
				category.defaultTeamArea = null;
			}
			// Guarantees an array so that indexOf, splice and push in
			// updateCategoryTeamAreaTimelineView have something to work on.
			if (category.associatedTeamAreas == null) {
				category.associatedTeamAreas = ((String[]) JSArrays.create());
			}
			this.fCategoriesMap.put(category.categoryId, entry);
		}
	}

	public void setTimelines(WorkItemTimeLineDTO[] timelineResults) {
		if (timelineResults == null)
			return;
		this.fTimelines = timelineResults;
	}

	public int getSelectedTimelineIndex() {
		return this.fSelectedTimelineIndex;
	}

	public String getTeamAreaName(String teamAreaId) {
		if ((teamAreaId == null) || (teamAreaId.length() == 0))
			return "";
		if (this.fTeamAreas.contains(teamAreaId))
			return this.fTeamAreas.get(teamAreaId).fTeamArea.name;
		return "";
	}

	public WorkItemCategoryDTO[] getCategoriesDTO() {
		JSArray<WorkItemCategoryDTO> category = new JSArray<WorkItemCategoryDTO>();
		for (String key : this.fCategoriesMap.keys()) {
			category.push(this.fCategoriesMap.get(key).fCategory);
		}
		return ((WorkItemCategoryDTO[]) category.toArray());
	}

	/**
	 * Under index 0 this returns the default team area. Otherwise it returns the first associated
	 * team area whose timeline equals the selected timeline; for example, index 2 matches against
	 * fTimelines[1].itemId. It returns null when nothing matches.
	 */
	public String getCategoryTeamAreaId(CategoryEntry entry) {
		if ((entry == null) || (entry.fCategory.associatedTeamAreas == null))
			return null;
		if (this.fSelectedTimelineIndex == 0)
			return entry.fCategory.defaultTeamArea;
		for (String teamArea : entry.fCategory.associatedTeamAreas) {
			if (this.fTeamAreas.contains(teamArea)) {
				TeamAreaEntry teamAreaEntry = this.fTeamAreas.get(teamArea);
				if (teamAreaEntry.fTeamArea.timelineId == this.fTimelines[(this.fSelectedTimelineIndex - 1)].itemId) {
					return teamArea;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps each DTO in place, grouping team areas by timeline or into the no-timeline list, then
	 * rebuilds the path view for the current selection.
	 */
	public void loadTeamAreas(WorkItemTeamAreaDTO[] teamAreaResults) {
		if (teamAreaResults == null)
			return;
		WorkItemTeamAreaDTO[] dtos = teamAreaResults;
		int length = teamAreaResults.length;
		for (int i = 0; i < length; ++i) {
			WorkItemTeamAreaDTO teamArea = dtos[i];
			TeamAreaEntry objEntry = new TeamAreaEntry();
			objEntry.fTeamArea = teamArea;
			// The project area gets its suffix and is remembered for getProjectAreaName. It never
			// receives the archived suffix and is never put in the no-timeline list.
			if (teamArea.itemId == this.fProjectAreaId) {
				objEntry.fTeamArea.name = new StringBuilder(
						String.valueOf(objEntry.fTeamArea.name)).append(
						" [Project Area]").toString();
				this.fProjectArea = objEntry;
			}
			// The name is changed in the DTO itself, so every later name lookup shows the suffix.
			if ((teamArea.itemId != this.fProjectAreaId)
					&& (teamArea.isArchived))
				objEntry.fTeamArea.name = new StringBuilder(
						String.valueOf(objEntry.fTeamArea.name)).append(
						" (archived)").toString();
			this.fTeamAreas.put(teamArea.itemId, objEntry);
			if ((teamArea.timelineId != null)
					&& (teamArea.timelineId.length() > 0)) {
				if (!(this.fTeamAreaTimelineGroup.contains(teamArea.timelineId))) {
					JSArray<String> arr = new JSArray<String>();
					arr.push(teamArea.itemId);
					this.fTeamAreaTimelineGroup.put(teamArea.timelineId, arr);
				} else {
					this.fTeamAreaTimelineGroup.get(teamArea.timelineId).push(
							teamArea.itemId);
				}
			} else if (teamArea.itemId != this.fProjectAreaId)
				this.fTeamAreasWithoutTimeLine.push(teamArea.itemId);
		}
		updateTeamAreasTimeLineView();
	}

	/**
	 * Returns the path at index as an array, ordered from the top ancestor down to the team area.
	 */
	public TeamAreaEntry[] getTeamAreasView(int index) {
		if (this.fTeamAreasTimeLineView.length < index)
			return null;
		return ((TeamAreaEntry[]) this.fTeamAreasTimeLineView.get(index)
				.toArray());
	}

	public String getProjectAreaId() {
		return this.fProjectAreaId;
	}

	/**
	 * Rebuilds the view from scratch. Index 0 lists every timeline group and then the team areas
	 * without a timeline; any other index lists only the selected timeline's group. Archived or
	 * unknown team areas are skipped because getTeamAreas returns null for them.
	 */
	public void updateTeamAreasTimeLineView() {
		this.fTeamAreasTimeLineView = new JSArray<JSArray<TeamAreaEntry>>();
		if (this.fSelectedTimelineIndex == 0) {
			for (int i = 0; i < this.fTeamAreaTimelineGroup.keys().length; ++i) {
				if (this.fTeamAreaTimelineGroup.contains(this.fTeamAreaTimelineGroup
						.keys()[i])) {
					for (String teamAreaId : this.fTeamAreaTimelineGroup.get(
							this.fTeamAreaTimelineGroup.keys()[i]).toArray()) {
						JSArray<TeamAreaEntry> teamAreas = getTeamAreas(teamAreaId);
						if ((teamAreas == null) || (teamAreas.length <= 0))
							continue;
						this.fTeamAreasTimeLineView.push(teamAreas);
					}
				}
			}
			for (String teamAreaId : this.fTeamAreasWithoutTimeLine.toArray()) {
				JSArray<TeamAreaEntry> teamAreas = getTeamAreas(teamAreaId);
				if ((teamAreas == null) || (teamAreas.length <= 0))
					continue;
				this.fTeamAreasTimeLineView.push(teamAreas);
			}
		} else {
			String timelineId = this.fTimelines[(this.fSelectedTimelineIndex - 1)].itemId;
			
			if (this.fTeamAreaTimelineGroup.contains(timelineId)) {
				for (String teamAreaId : this.fTeamAreaTimelineGroup.get(timelineId).toArray()) {
					JSArray<TeamAreaEntry> teamAreas = getTeamAreas(teamAreaId);
					if ((teamAreas == null) || (teamAreas.length <= 0))
						continue;
					this.fTeamAreasTimeLineView.push(teamAreas);
				}
			}
		}
	}

	/**
	 * Rebuilds each ancestor key from the parsed segments; for example, "/A/B/" yields the keys
	 * "/A/" and "/A/B/". Keys found in neither map are skipped, so the result can be shorter than
	 * the path.
	 */
	public CategoryEntry[] getAllCategoriesOnPath(String path) {
		if ((path == null) || (path.length() == 0))
			return null;
		String[] parents = parseCategory(path);
		String key = "/";
		JSArray<CategoryEntry> selectedEntries = new JSArray<CategoryEntry>();
		for (int i = 0; i < parents.length; ++i) {
			key = new StringBuilder(String.valueOf(key)).append(parents[i])
					.append("/").toString();
			if (this.fCategoriesMap.contains(key)) {
				selectedEntries.push(this.fCategoriesMap.get(key));
			} else if (this.fDummyCategoriesMap.contains(key)) {
				selectedEntries.push(this.fDummyCategoriesMap.get(key));
			}
		}
		return ((CategoryEntry[]) selectedEntries.toArray());
	}

	/**
	 * Splits on '/' and only emits a segment when a later slash closes it. So "/A/B/" gives
	 * ["A","B"], "/A/B" gives only ["A"], and "/A//B/" gives ["A","","B"]. A slash at position 0
	 * is skipped.
	 */
	public String[] parseCategory(String path) {
		if ((path == null) || (path.length() == 0))
			return null;
		JSArray<String> categoryPathNodes = new JSArray<String>();
		String currentNode = "";
		int pathLength = path.length();
		for (int i = 0; i < pathLength; ++i) {
			if (path.charAt(i) != '/') {
				currentNode = new StringBuilder(String.valueOf(currentNode))
						.append(path.charAt(i)).toString();
			} else if (i > 0) {
				categoryPathNodes.push(currentNode);
				currentNode = "";
			}
		}
		return ((String[]) categoryPathNodes.toArray());
	}

	/**
	 * Recomputes each category's current team area. Under index 0, a known default area is used
	 * directly; otherwise the lookup goes through getCategoryTeamAreaId, which may yield null.
	 */
	public void updateTimelineCategoryView() {
		if (this.fSelectedTimelineIndex < 0)
			return;
		for (String key : this.fCategoriesMap.keys()) {
			if (!(this.fCategoriesMap.contains(key)))
				continue;
			CategoryEntry entryObj = this.fCategoriesMap.get(key);
			if ((this.fSelectedTimelineIndex == 0)
					&& (this.fTeamAreas
							.contains(entryObj.fCategory.defaultTeamArea))) {
				entryObj.setCurrentTeamAreaId(entryObj.fCategory.defaultTeamArea);
			}else {
				String teamArea = getCategoryTeamAreaId(entryObj);
				entryObj.setCurrentTeamAreaId(teamArea);
			}
		}
	}

	/**
	 * Swaps initialTeamAreaId for finalTeamAreaId in the category's associated list. Under index 0
	 * the initial id is taken from defaultTeamArea instead of the argument. The default is also
	 * replaced when index 0 or a default timeline is selected.
	 */
	public void updateCategoryTeamAreaTimelineView(CategoryEntry category,
			String initialTeamAreaId, String finalTeamAreaId) {
		if ((category == null) || (initialTeamAreaId == finalTeamAreaId))
			return;
		if (this.fSelectedTimelineIndex == 0) {
			initialTeamAreaId = category.fCategory.defaultTeamArea;
		}
		int initialIndex = -1;
		if ((initialTeamAreaId != null) && (initialTeamAreaId.length() > 0)) {
			initialIndex = JSArrays.indexOf(
					category.fCategory.associatedTeamAreas, initialTeamAreaId);
		}
		if (initialIndex >= 0) {
			JSArrays.splice(category.fCategory.associatedTeamAreas,
					initialIndex, 1);
		}
		if ((this.fSelectedTimelineIndex == 0)
				|| (this.fTimelines[(this.fSelectedTimelineIndex - 1)].isDefault)) {
			category.fCategory.defaultTeamArea = finalTeamAreaId;
		}
		// Example: with associated ["t1","t2"], moving t2 to t3 gives ["t1","t3"] in place. When
		// the initial id was not found, t3 is appended instead. A null final only removes the
		// initial id.
		if ((initialIndex == -1) && (finalTeamAreaId != null)) {
			if (category.fCategory.associatedTeamAreas == null) {
				category.fCategory.associatedTeamAreas = ((String[]) JSArrays
						.create());
			}
			JSArrays.push(category.fCategory.associatedTeamAreas,
					finalTeamAreaId, new String[0]);
		} else if ((initialIndex >= 0) && (finalTeamAreaId != null)) {
			category.fCategory.associatedTeamAreas[initialIndex] = finalTeamAreaId;
		}
		category.setCurrentTeamAreaId(finalTeamAreaId);
	}

	/**
	 * Returns null for an empty name. The parent must be non-null, since its fields are read
	 * unconditionally. The categoryId is the parent's id plus the name plus "/", so parent "/A/"
	 * and name "B" give "/A/B/".
	 */
	public CategoryEntry createNewCategory(String categoryName,
			String categoryPath, String categoryDescription,
			CategoryEntry parentCategory) {
		if ((categoryName == null) || (categoryName.length() == 0))
			return null;
		CategoryEntry newEntry = new CategoryEntry();
		newEntry.fCategory = new WorkItemCategoryDTO();
		newEntry.fCategory.name = categoryName;
		newEntry.setDirty();
		newEntry.fCategory.categoryId = new StringBuilder(
				String.valueOf(parentCategory.fCategory.categoryId)).append(
				categoryName).append("/").toString();
		newEntry.fCategory.description = categoryDescription;
		newEntry.fCategory.isFiltered = parentCategory.fCategory.isFiltered;
		newEntry.fCategory.isArchived = parentCategory.fCategory.isArchived;
		newEntry.fCategory.isReadAccessEnabled = parentCategory.fCategory.isReadAccessEnabled;
		newEntry.fCategory.itemId = new StringBuilder(String.valueOf(this.fAddedCategoriesCount)).toString();
		newEntry.fCategory.associatedTeamAreas = ((String[]) JSArrays.create());
		// The child inherits the parent's associated team areas, default and current team area,
		// along with the filtered, archived and read-access flags.
		if (parentCategory.getAssociatedTeamAreas() != null) {
			for (String teamArea : parentCategory.getAssociatedTeamAreas()) {
				JSArrays.push(newEntry.fCategory.associatedTeamAreas,
						teamArea, new String[0]);
			}
		}
		newEntry.fCategory.defaultTeamArea = parentCategory.fCategory.defaultTeamArea;
		newEntry.setCurrentTeamAreaId(parentCategory.getCurrentTeamAreaId());
		++this.fAddedCategoriesCount;
		newEntry.setIsModified(true);
		return newEntry;
	}

	/**
	 * Returns the area and its ancestors reversed into top-down order; for example, Sub with
	 * parent Team gives [Team, Sub]. It returns null for an empty, unknown or archived id. The
	 * ancestor walk stops at the first parent id that is not in fTeamAreas.
	 */
	private JSArray<TeamAreaEntry> getTeamAreas(String teamArea) {
		if ((teamArea == null) || (teamArea.length() == 0)
				|| (!(this.fTeamAreas.contains(teamArea))))
			return null;
		TeamAreaEntry entry = this.fTeamAreas.get(teamArea);
		if ((entry == null) || (entry.fTeamArea.isArchived))
			return null;
		JSArray<TeamAreaEntry> pathEntries = new JSArray<TeamAreaEntry>();
		pathEntries.push(entry);
		TeamAreaEntry parent;
		for (String parentItemId = entry.fTeamArea.parentItemId; (entry.fTeamArea.parentItemId != null)
				&& (entry.fTeamArea.parentItemId.length() > 0)
				&& (this.fTeamAreas.contains(parentItemId)); parentItemId = parent.fTeamArea.parentItemId) {
			parent = this.fTeamAreas.get(parentItemId);
			pathEntries.push(parent);
		}
		return pathEntries.reverse();
	}
}
