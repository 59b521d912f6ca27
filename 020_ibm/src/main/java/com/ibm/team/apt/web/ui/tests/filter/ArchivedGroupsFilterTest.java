/*
 * Checks that ArchivedGroupsFilter hides a group whose contributor value is archived, along with
 * the plan elements added after it, and keeps both when the contributor is not archived. Each test
 * builds a small tree with aViewEntryBuilder and hands it to assertViewEntriesFiltered. That
 * method first stubs an entry navigator on the tree's reader and then calls select on every group
 * and plan element entry. A test passes when select returns false exactly where the entry is
 * expected to be hidden.
 */
package com.ibm.team.apt.web.ui.tests.filter;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.ui.internal.filters.ArchivedGroupsFilter;
import com.ibm.team.apt.web.ui.tests.PlanningViewEntryUnitTestCase;
import com.ibm.team.apt.web.ui.tests.ViewEntryTreeBuilder;
import com.ibm.team.apt.web.ui.tests.mocks.MockContributor;
import com.ibm.team.dev.jdojo.jsmock.JSMock;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.model.EntryNavigator;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;

import java.util.List;

public class ArchivedGroupsFilterTest extends PlanningViewEntryUnitTestCase {

	public void testArchivedUserWithOneElementIsFiltered() {
		ArchivedGroupsFilter testObj = new ArchivedGroupsFilter(null);
		ViewEntryTreeBuilder builder = aViewEntryBuilder(true, 1);
		assertViewEntriesFiltered(true, testObj, builder);
	}

	public void testArchivedEntryWithNestedElementsIsFiltered() {
		ArchivedGroupsFilter testObj = new ArchivedGroupsFilter(null);
		ViewEntryTreeBuilder builder = aViewEntryBuilder(true, 3);
		assertViewEntriesFiltered(true, testObj, builder);
	}

	public void testArchivedEntryWithZeroElementsIsFiltered() {
		ArchivedGroupsFilter testObj = new ArchivedGroupsFilter(null);
		ViewEntryTreeBuilder builder = aViewEntryBuilder(true, 0);
		assertViewEntriesFiltered(true, testObj, builder);
	}

	public void testNonArchivedEntryWithZeroElementsIsVisible() {
		ArchivedGroupsFilter testObj = new ArchivedGroupsFilter(null);
		ViewEntryTreeBuilder builder = aViewEntryBuilder(false, 0);
		assertViewEntriesFiltered(false, testObj, builder);
	}

	public void testNonArchivedEntryWithNestedElementsIsVisible() {
		ArchivedGroupsFilter testObj = new ArchivedGroupsFilter(null);
		ViewEntryTreeBuilder builder = aViewEntryBuilder(false, 3);
		assertViewEntriesFiltered(false, testObj, builder);
	}

	/**
	 * The group element's getGroupValue is stubbed to return a contributor whose archived flag is
	 * the only thing that differs between tests; with numberOfLevels 0 the tree holds only the
	 * root and the group.
	 */
	protected ViewEntryTreeBuilder aViewEntryBuilder(boolean isArchived, int numberOfLevels) {
		IGroupElement groupElement = aGroupElement();
		MockContributor item = new MockContributor("testUser"); //$NON-NLS-1$
		item.setArchived(isArchived);
		JSMock.doReturn(item).when(groupElement).getGroupValue();
		ViewEntryTreeBuilder builder = new ViewEntryTreeBuilder().root(IViewModel.Domain.Content).child(groupElement);
		// Each pass adds one more mock plan element through child, so 3 gives three plan elements
		// after the group.
		for (int i = 0; i < numberOfLevels; i++) {
			builder.child(aPlanElement());
		}
		return builder;
	}

	/**
	 * expected true means every checked entry must be hidden, that is, select must return false;
	 * for example, archived with 3 levels requires false for the group and for all three plan
	 * elements.
	 */
	protected void assertViewEntriesFiltered(boolean expected, ArchivedGroupsFilter testObj, ViewEntryTreeBuilder builder) {
		JSArray<ViewEntry<?>> entries = builder.getFlatList();
		IViewModelReader readAccessor = builder.getReadAccessor(builder.getRoot());
		// The navigator stubs must exist before select is called, so that select can reach parent
		// and child entries through the reader.
		createEntryNavigator(entries, readAccessor);
		for (int i = 0; i < entries.length; ++i) {
			ViewEntry<?> entry = entries.get(i);
			// Only group and plan element entries are checked; other entries in the flat list are
			// left out of the assertion.
			if (entry.getElement() instanceof IPlanElement || entry.getElement() instanceof IGroupElement) {
				assertEquals(expected, !testObj.select(entry, readAccessor));
			}
		}
	}

	/**
	 * Stubs the entry navigator of the given reader with the parent and child
	 * relations of the given entries.
	 * 
	 * @param viewEntries
	 * @param readAccessor
	 */
	private void createEntryNavigator(JSArray<ViewEntry<?>> viewEntries, IViewModelReader readAccessor) {
		IViewModelNavigator entryNavigator = JSMock.mock(EntryNavigator.class);
		// The stub is registered for the argument true only, so a call to getEntryNavigator(false)
		// does not return this navigator.
		JSMock.doReturn(entryNavigator).when(readAccessor).getEntryNavigator(true);
		for (int i = 0; i < viewEntries.length; i++) {
			ViewEntry<?> current = viewEntries.get(i);
			// Child lists come from the builder's reader, so the navigator reports the same
			// structure as the tree being filtered.
			List<IViewEntry<?>> children = readAccessor.getChildren(current);
			JSMock.doReturn(children).when(entryNavigator).childEntries(current);
			for (IViewEntry<?> childEntry : children) {
				// Each child's parent is stubbed as the entry being walked; no parent is stubbed
				// for the root, because it never appears as a child.
				JSMock.doReturn(current).when(entryNavigator).parentEntry(childEntry);
			}
		}
	}
}
