/*
 * Keeps a component menu's items in ordered groups, each stored in the flat menu as an optional
 * title item followed by its children. A group's flat position is the total number of title and
 * child items in the groups before it. New items and titles are inserted at positions computed
 * that way, so each group stays contiguous. Wrap groups between groups get a hidden force-wrap
 * item added lazily before a later group receives content. Those wrap items are pruned in a
 * debounced pass after a group is cleared.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.DebounceOperation;

public class DynamicComponentMenu extends _ComponentMenu {
	/**
	 * Kept as the first entry of _groups, so its items occupy the top of the menu.
	 */
	public static final String DEFAULT="$NULL-GROUP";
	/**
	 * Order here defines the order in the flat menu, and _findGroup walks it to compute positions.
	 */
	private Group[] _groups = { new Group(DEFAULT, new MenuItem[] { }) }; 
	private static final String WRAP = "$WRAP";
	/**
	 * Coalesces wrap cleanup so several removals in a row run only one pass.
	 */
	private DebounceOperation _op = new DebounceOperation();

	@Overload
	public void addGroup(String groupId, String title) {
		addGroup(groupId, title, (Boolean) JSConstants.VOID);
	}
	@Overload
	public void addGroupWithRenderer(String groupId, ITitleRenderer title) {
		addGroupWithRenderer(groupId, title, (Boolean) JSConstants.VOID);
	}
	
	public void addGroup(String groupId, final String title, boolean hideIfEmpty) {
		// A fixed title becomes a renderer that ignores the details; a null title means no title
		// item is ever created.
		ITitleRenderer renderer = title == null ? null : new ITitleRenderer() {
			@Override
			public String render(GroupDetails details) {
				return title;
			}
		};
		Group group = new Group(groupId, renderer, new MenuItem[] { }, false, hideIfEmpty);
		JSArrays.push(_groups, group, new Group[0]);
		
		// With hideIfEmpty false and a title, this inserts the title item right away at the
		// group's start.
		_updateGroup(group);
	}

	public void addGroupWithRenderer(String groupId, ITitleRenderer title, boolean hideIfEmpty) {
		Group group = new Group(groupId, title, new MenuItem[] { }, true, hideIfEmpty);
		JSArrays.push(_groups, group, new Group[0]);
		
		_updateGroup(group);
	}
	
	public MenuItem addItemToGroup(String groupId, MenuItemParameters params) {
		// Runs before the lookup so that a newly added wrap item is already counted when positions
		// are summed.
		_fixWrappingBeforeInsert(groupId);
		GroupResult groupResult = _findGroup(groupId);
		
		// Example: a group found at position 3 with a title and 2 children gets its new item at 3
		// + 1 + 2 = 6.
		MenuItem item = (MenuItem) addItemByArgs(params, _getNextIndex(groupResult));
		// The children array must mirror the menu, or positions for every later group drift.
		JSArrays.push(groupResult.group.children, item, new MenuItem[0]);

		// May add the title for a hideIfEmpty group on its first child, or relabel a dynamic
		// title.
		_updateGroup(groupResult.group);
		return item;
	}

	public MenuItem addLoadingToGroup(String groupId) {
		_fixWrappingBeforeInsert(groupId);
		GroupResult groupResult = _findGroup(groupId);
		MenuItem item = (MenuItem) addLoading(_getNextIndex(groupResult));
		JSArrays.push(groupResult.group.children, item, new MenuItem[0]);
		_updateGroup(groupResult.group);
		return item;
	}

	public void addWrapBetweenGroups() {
		// Never gets a title or children; its titleItem slot later holds the hidden wrap item.
		Group group = new Group(WRAP, new MenuItem[] {});
		JSArrays.push(_groups, group, new Group[0]);
	}

	public void clearGroup(String groupId) {
		GroupResult groupResult = _findGroup(groupId);
		Group group = groupResult.group;
		// An empty group skips both the update and the wrap cleanup.
		if (group.children.length == 0) {
			return;
		}
		
		for (MenuItem child : group.children) {
			remove(child);
			child.destroy(true);
		}
		// Reset only after each child is removed and destroyed, so later groups' positions shrink
		// to match.
		group.children = new MenuItem[0];
		
		_updateGroup(group);
		_fixWrappingAfterRemove();
	}
	
	@Override
	public void clear() {
		super.clear();
		for (Group g : _groups) {
			clearGroup(g.id);
		}
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
		clear();
		for (Group g : _groups) {
			if (g.titleItem != null) {
				g.titleItem.destroy(preserveDom);
			}
		}
	}
	
	/**
	 * The group's start position is where its title belongs.
	 */
	private void _updateGroup(Group g) {
		GroupResult groupResult = _findGroup(g.id);
		int index = groupResult.index;
		
		// update the titleItem
		if (g.hideIfEmpty) {
			// A hideIfEmpty group loses its title once its last child is gone.
			if (g.children.length == 0 && g.titleItem != null) {
				// delete a title item
				remove(g.titleItem);
				g.titleItem.destroy(true);
				g.titleItem = null;
			} else if (g.children.length > 0 && g.titleItem == null && g.title != null) {
				_fixWrappingBeforeInsert(g.id);
				g.titleItem = (MenuItem) addTitle(g.title.render(new GroupDetails(g.children.length)), new MenuItemParameters().insertIndex(index));
			}
		} else {
			if (g.titleItem == null && g.title != null) {
				_fixWrappingBeforeInsert(g.id);
				g.titleItem = (MenuItem) addTitle(g.title.render(new GroupDetails(g.children.length)), new MenuItemParameters().insertIndex(index));
			}
		}

		// Dynamic titles are re-rendered with size equal to the current child count.
		if (g.dynamic && g.titleItem != null) {
			// modify the titleItem
			g.titleItem.set("label", g.title.render(new GroupDetails(g.children.length)));
		}
	}
	
	private GroupResult _findGroup(String groupId) {
		int index = 0;
		for (Group g : _groups) {
			if (g.id == groupId) {
				return new GroupResult(g, index);
			}
			// Example: DEFAULT with 2 items, then a titled group with 1 child, puts the next group
			// at position 4.
			index += g.titleItem == null ? 0 : 1;
			index += g.children.length;
		}
		// Thrown for an id that no group in the list has.
		throw new com.ibm.jdojox.util.IllegalArgumentException("The Group provided "+groupId+" does not exist");
	}

	private int _getNextIndex(GroupResult groupResult) {
		return groupResult.index + (groupResult.group.titleItem != null ? 1 : 0) + groupResult.group.children.length;
	}
	
	// inserts a hidden force-wrap item for the last wrap group before the given group
	private void _fixWrappingBeforeInsert(String groupId) {
		// Records the last wrap group before groupId, or the last one overall if groupId is never
		// found.
		Group wrapper = null;
		for (Group g : _groups) {
			if (g.id == WRAP) {
				wrapper = g;
			}
			if (g.id == groupId) {
				break;
			}
		}
		// Adds at most one item per wrap group; the item is hidden and carries only the force-wrap
		// hint.
		if (wrapper != null && wrapper.titleItem == null) {
			wrapper.titleItem = (MenuItem) addItemByArgs(new MenuItemParameters().wrapHint(MenuItemWrapHint.FORCE_WRAP));
			wrapper.titleItem.domNode.style.display = "none";
		}
	}

	private void _fixWrappingAfterRemove() {
		_op.debounce(new Window.IDeferredRunnable() {
			@Override
			public void run() {
				// drop the wrap items; the last one only if no titled, non-empty group follows it
				Group wrapper = null;
				// Reset at each wrap, and cleared when a titled, non-empty group follows it.
				boolean remove = true;
				for (Group g : _groups) {
					if (g.id == WRAP) {
						// on seeing a new wrap, cleanup the old wrap
						if (wrapper != null && wrapper.titleItem != null) {
							remove(wrapper.titleItem);
							wrapper.titleItem.destroy(true);
							wrapper.titleItem = null;
						}
						wrapper = g;
						remove = true;
					} else if (g.titleItem != null && g.children.length > 0) {
						remove = false;
					}
				}
				
				// The last wrap item survives only if a titled, non-empty group comes after it.
				if (remove && wrapper != null && wrapper.titleItem != null) {
					remove(wrapper.titleItem);
					wrapper.titleItem.destroy(true);
					wrapper.titleItem = null;
				}
			}
		});
	}
	private static class Group {
		public Group(String id, MenuItem[] children) {
			
		}
		public Group(String id, ITitleRenderer title, MenuItem[] children, boolean dynamic, boolean hideIfEmpty) {
		}
		public String id;
		public ITitleRenderer title;
		public boolean dynamic;
		public boolean hideIfEmpty;
		public MenuItem titleItem;
		public MenuItem[] children;
	}
	
	/**
	 * The index is the flat position of the group's first item, whether title or child.
	 */
	private static class GroupResult {
		public GroupResult(Group group, int index) {
			this.group = group;
			this.index = index;
		}
		public final Group group;
		public final int index;
	}
	
	/**
	 * Called with the group's current child count to produce the title label.
	 */
	public static interface ITitleRenderer extends IJSFunction {
		public String render(GroupDetails details);
	}
	
	public static class GroupDetails {
		public GroupDetails(int size) {
			this.size = size;
		}
		public final int size;
	}
}
