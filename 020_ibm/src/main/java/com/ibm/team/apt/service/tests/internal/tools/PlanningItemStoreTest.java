/*
 * Exercises PlanningItemStore's fetch, cache and invalidate behaviour against a Mockito mock of
 * IRepositoryItemService whose answers read and write a per-test map keyed by item id. Each test
 * saves items through the mock via saveItem or saveItems, calls the store, then uses verify on
 * fetchItem and fetchItems call counts and profiles to tell cache hits from repository round
 * trips. The fetch answers trim each stored item to the requested property names with
 * limitProfile, so returned items look like partial fetches. Builder helpers create work items,
 * project areas, development lines and iterations, and assertEqualsItem and hasProfile compare
 * results against a profile.
 */
package com.ibm.team.apt.service.tests.internal.tools;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.apt.internal.service.PlanningItemStore;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.ImmutablePropertyException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class PlanningItemStoreTest extends TestCase {
	private static final String[] STATE_ID_PROFILE = new String[] { IItem.STATE_ID_PROPERTY };
	private static final String[] PROFILE_NAME_ONLY = new String[] { "name" };
	/**
	 * Profiles built from IProjectArea process property names through getProcessPropertyNames;
	 * verify with eq compares these arrays element by element, so the store must pass the caller's
	 * names unchanged for the counts to match.
	 */
	private static final String[] PROFILE_WITH_DEV_LINE = getProcessPropertyNames("name",
			"developmentLines");
	private static final String[] PROFILE_WITH_DEV_LINE_MEMBER = getProcessPropertyNames("name",
			"developmentLines", "teamMembers");
	private static final String[] PROFILE_WITH_MEMBER = getProcessPropertyNames("name",
			"teamMembers");
	/**
	 * The profile the tests expect the store to send for complete fetches, including calls where
	 * the caller passes null properties.
	 */
	private static final String[] FULL_PROFILE = IRepositoryItemService.COMPLETE;
	/**
	 * Recreated in setUp for every test, so cache state never carries from one test to the next.
	 */
	private PlanningItemStore fTestObj;
	private IRepositoryItemService fRepoItemServiceMock;

	/**
	 * Builds the repository mock on first getMock call and reuses it afterwards; all three stubbed
	 * answers share the map below, so a saveItem is immediately visible to later fetchItem and
	 * fetchItems calls.
	 */
	public class RepositoryItemServiceMocker {
		private IRepositoryItemService fRepoItemServiceMock;
		/**
		 * Item id to most recently saved object; saving an item again replaces the entry, so only
		 * the newest version can be fetched.
		 */
		private Map<UUID, Object> fRepositoryMock = new HashMap<UUID, Object>();

		public IRepositoryItemService getMock() throws TeamRepositoryException {
			if (fRepoItemServiceMock == null) {

				fRepoItemServiceMock = mock(IRepositoryItemService.class);
				// Single fetches go through getItem with the requested profile, exactly as one
				// element of a batch would.
				when(fRepoItemServiceMock.fetchItem(any(IItemHandle.class), any(String[].class))).thenAnswer(
						new Answer<IItem>() {
							@Override
							public IItem answer(InvocationOnMock invocation) throws Throwable {
								IItemHandle handle = (IItemHandle) invocation.getArguments()[0];
								String[] properties = (String[]) invocation.getArguments()[1];
								return getItem(handle, properties);
							}
						});
				when(fRepoItemServiceMock.fetchItems(any(IItemHandle[].class), any(String[].class))).thenAnswer(
						new Answer<IItem[]>() {
							@Override
							public IItem[] answer(InvocationOnMock invocation) throws Throwable {
								IItemHandle[] handles = (IItemHandle[]) invocation.getArguments()[0];
								// Batches above 2048 handles fail, so a store call with 2049 items
								// only succeeds if it splits them into at least two fetchItems
								// calls of 2048 or fewer.
								if (handles.length > 2048) {
									throw new TeamRepositoryException("Handle count exceeded maximum per request");
								}

								String[] properties = (String[]) invocation.getArguments()[1];
								// Results keep the order of the incoming handles, which the batch
								// tests rely on when comparing actual.get(i) with the i-th
								// expected item.
								List<IItem> result = new LinkedList<IItem>();
								for (IItemHandle handle : handles) {
									result.add(getItem(handle, properties));
								}
								return result.toArray(new IItem[result.size()]);
							}

						});
				// Stores the result of EMFHelper.copy under its item id after giving it a
				// generated state id and returns that stored object; saving the same item twice
				// therefore leaves a different state id in the map each time.
				when(fRepoItemServiceMock.saveItem(any(IManagedItem.class))).thenAnswer(new Answer<IManagedItem>() {
					@Override
					public IManagedItem answer(InvocationOnMock invocation) throws Throwable {
						ManagedItem copy = (ManagedItem) EMFHelper.copy((IManagedItem) invocation.getArguments()[0]);
						copy.setStateId(UUID.generate());
						fRepositoryMock.put(copy.getItemId(), copy);
						return copy;
					}
				});
			}
			return fRepoItemServiceMock;
		}

		/**
		 * Looks up the saved version by item id alone, ignoring the handle's state id, so an older
		 * handle still fetches the newest saved version.
		 */
		private IItem getItem(IItemHandle handle, String[] properties) {
			IItem item = (IItem) fRepositoryMock.get(handle.getItemId());
			// A handle whose id was never saved makes get return null, and the isComplete call
			// then throws NullPointerException rather than a repository exception.
			assertTrue(item.isComplete());
			// A null profile hands back the stored object itself; any other profile goes through
			// limitProfile and returns the object EMFHelper.copy produces, trimmed to the profile.
			if (properties == null) {
				return item;
			}
			return limitProfile(item, properties);
		}

	}

	/**
	 * Lets JUnit 3 runners collect every public test method of this class.
	 */
	public static Test suite() {
		return new TestSuite(PlanningItemStoreTest.class);
	}

	@Override
	protected void setUp() throws Exception {
		RepositoryItemServiceMocker mocker = new RepositoryItemServiceMocker();
		fRepoItemServiceMock = mocker.getMock();
		IProcessServerService processServiceMock = mock(IProcessServerService.class);
		fTestObj = new PlanningItemStore(fRepoItemServiceMock, processServiceMock);
	}

	@Override
	protected void tearDown() throws Exception {
		// Drops references between tests; setUp builds fresh ones.
		fTestObj = null;
		fRepoItemServiceMock = null;
	}

	// fetchCompleteItem tests
	public void testFetchCompleteItemShouldReturnResolvedItem() throws Exception {
		// A work item fetched with null properties must come back complete and with the same item
		// id and id as the one saved.
		IWorkItem expected = aWorkItem(1);
		saveItems(expected);
		IWorkItem actual = (IWorkItem) fTestObj.fetchCompleteItem(expected, null);
		assertEqualsItem(expected, actual, null);
	}

	/**
	 * A single uncached fetch makes exactly one repository fetchItem call with the full profile.
	 */
	public void testFetchCompleteItemShouldCheckForNewerStateOnlyIfItemIsCached() throws Exception {
		IWorkItem expected1 = aWorkItem(1);
		saveItem(expected1);

		assertEqualsItem(expected1, fTestObj.fetchCompleteItem(expected1, null), null);
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	/**
	 * Work items are not kept by the store: three calls produce three repository fetches.
	 */
	public void testFetchNonCachableItem() throws Exception {
		IWorkItem target = aWorkItem(1);
		saveItems(target);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		verify(fRepoItemServiceMock, times(3)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * Project areas are cached: three calls produce one fetch, the other two are served from the
	 * store.
	 */
	public void testFetchProjectArea() throws Exception {
		IProjectArea target = aProjectArea("Foo");
		saveItems(target);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * A development line linked to a project area is cached after its first fetch.
	 */
	public void testFetchDevLine() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine target = aDevelopmentLine("DL1", pa);
		saveItems(pa, target);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);

		assertTrue(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * A development line with no project area is not cached, so each of the three calls goes to
	 * the repository.
	 */
	public void testFetchDevLineNoProjectArea() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine target = aDevelopmentLine("DL1", null);
		saveItems(pa, target);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);

		assertFalse(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(3)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * The iteration's development line was never fetched through the store, so the iteration is
	 * not cached and every call fetches it again.
	 */
	public void testFetchIterationNoDevLineInCache() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine dl = aDevelopmentLine("DL1", pa);
		IIteration target = anIteration("Iter1", dl);
		saveItems(pa, dl, target);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);

		assertFalse(fTestObj.hasCached(dl, null));
		assertFalse(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(3)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * The development line is fetched first but has no project area, so it is not cached, and the
	 * iteration referencing it is not cached either.
	 */
	public void testFetchIterationNoDevLineInCache2() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine dl = aDevelopmentLine("DL1");
		IIteration target = anIteration("Iter1", dl);
		saveItems(pa, dl, target);
		
		fTestObj.fetchCompleteItem(dl, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);

		assertFalse(fTestObj.hasCached(dl, null));
		assertFalse(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(3)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * With its linked development line already cached, the iteration is cached too; both are
	 * fetched exactly once despite four store calls.
	 */
	public void testFetchIterationWithDevLineInCache() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine dl = aDevelopmentLine("DL1", pa);
		IIteration target = anIteration("Iter1", dl);
		saveItems(pa, dl, target);

		fTestObj.fetchCompleteItem(dl, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		

		assertTrue(fTestObj.hasCached(dl, null));
		assertTrue(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(dl), eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * The iteration has no development line at all, so it stays uncached even though an unrelated
	 * development line is cached; three calls, three fetches.
	 */
	public void testFetchIncompleteIterationWithDevLineInCache() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine dl = aDevelopmentLine("DL1", pa);
		IIteration target = anIteration("Iter1");
		
		saveItems(pa, dl, target);
		
		fTestObj.fetchCompleteItem(dl, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		fTestObj.fetchCompleteItem(target, null);
		
		assertTrue(fTestObj.hasCached(dl, null));
		assertFalse(fTestObj.hasCached(target, null));
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(dl), eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, times(3)).fetchItem(eq(target), eq(FULL_PROFILE));
	}

	/**
	 * saveItem invalidates project areas, so the second store call goes back to the repository and
	 * sees the new name; the count of two is one fetch per saved version.
	 */
	public void testFetchCompleteItemShouldReFetchItemIfNewerVersionExists() throws Exception {
		IProjectArea expected1 = aProjectArea("Foo");
		saveItems(expected1);
		assertEqualsItem(expected1, fTestObj.fetchCompleteItem(expected1, null), null);

		IProjectArea expected2 = (IProjectArea) EMFHelper.copy(expected1);
		expected2.setName("Foo2");
		saveItems(expected2);
		assertEqualsItem(expected2, fTestObj.fetchCompleteItem(expected2, null), null);

		// once for each state id
		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	/**
	 * Each block of three calls costs one fetch: the first call of the second block refetches
	 * after the save's invalidation, the next two use the newly cached version, giving two fetches
	 * in total.
	 */
	public void testFetchCompleteItemShouldCacheRefetchedNewerVersion() throws Exception {
		IProjectArea version1 = aProjectArea("foo");
		saveItems(version1);
		fTestObj.fetchCompleteItem(version1, null); // store in cache
		fTestObj.fetchCompleteItem(version1, null);
		fTestObj.fetchCompleteItem(version1, null);

		IProjectArea version2 = (IProjectArea) EMFHelper.copy(version1);
		version2.setName("bar");
		saveItems(version2); // override old version

		fTestObj.fetchCompleteItem(version2, null); // refetch version
		fTestObj.fetchCompleteItem(version2, null); // and cache new version
		fTestObj.fetchCompleteItem(version2, null);

		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	public void testFetchCompleteItemWithNullThrowsException() throws Exception {
		// A null handle must be rejected with IllegalArgumentException; the empty catch is the
		// passing path.
		try {
			fTestObj.fetchCompleteItem(null, null);
			fail("Item handle must no be null");
		} catch (IllegalArgumentException e) {
		}
	}

	public void testFetchCompleteItemWithNullIdentifierThrowsException() throws Exception {
		// A handle whose item id is null must be rejected with IllegalArgumentException before any
		// repository call.
		WorkItem target = (WorkItem) aWorkItem(1);
		target.setItemId(null);

		try {
			fTestObj.fetchCompleteItem(target, null);
			fail("Item handle must have a valid item id");
		} catch (IllegalArgumentException e) {
		}
	}

	// fetchCompleteItems tests
	public void testFetchCompleteUncachedItemsShouldReturnResolvedItems() throws Exception {
		// Uncached work items fetched as a batch come back complete and in the order of the input
		// list.
		IWorkItem expected1 = aWorkItem(1);
		IWorkItem expected2 = aWorkItem(2);
		IWorkItem expected3 = aWorkItem(3);
		saveItems(expected1, expected2, expected3);

		List<IItem> actual = fTestObj.fetchCompleteItems(Arrays.asList(expected1, expected2, expected3), null);
		assertEqualsItem(expected1, actual.get(0), null);
		assertEqualsItem(expected2, actual.get(1), null);
		assertEqualsItem(expected3, actual.get(2), null);
	}

	/**
	 * Three uncached project areas are requested in a single fetchItems call holding all three
	 * handles in input order, with the full profile.
	 */
	public void testFetchCompleteCachedItemsShouldReturnResolvedItems() throws Exception {
		IProjectArea expected1 = aProjectArea("p1");
		IProjectArea expected2 = aProjectArea("p2");
		IProjectArea expected3 = aProjectArea("p3");
		saveItems(expected1, expected2, expected3);

		List<IItem> actual = fTestObj.fetchCompleteItems(Arrays.asList(expected1, expected2, expected3), null);
		assertEqualsItem(expected1, actual.get(0), null);
		assertEqualsItem(expected2, actual.get(1), null);
		assertEqualsItem(expected3, actual.get(2), null);
		verify(fRepoItemServiceMock, times(1)).fetchItems(eq(new IItemHandle[] { expected1, expected2, expected3 }),
				eq(FULL_PROFILE));
	}

	/**
	 * Nothing is saved here, so if the store reached the repository the mock would throw
	 * NullPointerException in getItem; passing requires the null element to be rejected with
	 * IllegalArgumentException first.
	 */
	public void testFetchCompleteItemsWithNullItemThrowsException() throws Exception {
		IWorkItem target1 = aWorkItem(1);
		IWorkItem target2 = aWorkItem(2);

		try {
			fTestObj.fetchCompleteItems(Arrays.asList(target1, target2, null), null);
			fail("Item handle must no be null");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * target1 is cached by the single fetch, so the batch call must serve it from the store and
	 * never send it to fetchItems.
	 */
	public void testFetchCompleteItemsShouldCheckForNewerState() throws Exception {
		IProjectArea target1 = aProjectArea("p1");
		saveItems(target1);
		fTestObj.fetchCompleteItem(target1, null);
		fTestObj.fetchCompleteItems(Arrays.asList(target1), null);

		verify(fRepoItemServiceMock, never()).fetchItems(eq(new IItemHandle[] { target1 }),
				eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(target1), eq(FULL_PROFILE));
	}

	/**
	 * Only target2 is cached; the batch sends the other two in one fetchItems call, and the single
	 * fetchItem counted is the earlier caching call.
	 */
	public void testFetchCompleteItemsShouldCheckForNewerStateForExactlyCachedItems() throws Exception {
		IProjectArea target1 = aProjectArea("p1");
		IProjectArea target2 = aProjectArea("p2");
		IProjectArea target3 = aProjectArea("p3");
		saveItems(target1, target2, target3);
		fTestObj.fetchCompleteItem(target2, null);
		fTestObj.fetchCompleteItems(Arrays.asList(target1, target2, target3), null);

		verify(fRepoItemServiceMock, times(1)).fetchItems((IProjectArea[]) any(IProjectArea[].class),
				eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	/**
	 * target2 and target4 are cached, then target2 is resaved, which invalidates it; the batch
	 * must send target1, target2 and target3 in input order and serve only target4 from the store.
	 */
	public void testFetchCompleteItemsShouldCheckStateForCachedAndRefetchChangedItems() throws Exception {
		IProjectArea target1 = aProjectArea("p1");
		IProjectArea target2 = aProjectArea("p2");
		IProjectArea target3 = aProjectArea("p3");
		IProjectArea target4 = aProjectArea("p4");
		saveItems(target1, target2, target3, target4);

		fTestObj.fetchCompleteItem(target2, null);
		fTestObj.fetchCompleteItem(target4, null);
		saveItems(target2); // changed target 2

		fTestObj.fetchCompleteItems(Arrays.asList(target1, target2, target3, target4), null);

		verify(fRepoItemServiceMock, times(1)).fetchItems(eq(new IItemHandle[] { target1, target2, target3 }),
				eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	/**
	 * The first batch caches all three project areas, so the second batch and the single call hit
	 * the store only: one fetchItems in total and no fetchItem.
	 */
	public void testFetchCompleteItemsShouldCheckForNewerStateOnlyIfItemIsCached() throws Exception {
		IProjectArea target1 = aProjectArea("p1");
		IProjectArea target2 = aProjectArea("p2");
		IProjectArea target3 = aProjectArea("p3");
		saveItems(target1, target2, target3);

		fTestObj.fetchCompleteItems(Arrays.asList(target1, target2, target3), null);
		fTestObj.fetchCompleteItems(Arrays.asList(target1, target2), null);
		fTestObj.fetchCompleteItem(target1, null);

		verify(fRepoItemServiceMock, times(1)).fetchItems(any(IItemHandle[].class),
				eq(FULL_PROFILE));
		verify(fRepoItemServiceMock, never()).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	// fetchItem Tests

	public void testFetchItemShouldResolveItemWithGiveProperies() throws Exception {
		// A partial profile fetch; assertEqualsItem then compares only the listed properties
		// besides the always-checked id and name.
		IProjectArea expected = aProjectArea("p1");
		saveItems(expected);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		IItem actual = fTestObj.fetchItem(expected, tinyProfile, null);
		assertEqualsItem(expected, actual, tinyProfile);
	}

	/**
	 * The saved item has a development line and a contributor, but only the name and development
	 * line properties are required to be set in the result.
	 */
	public void testFetchItemShouldReturnGivenPropertiesOnly() throws Exception {
		IProjectArea target = aProjectArea("p1", true, true);
		saveItems(target);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		ProjectArea actual = (ProjectArea) fTestObj.fetchItem(target, tinyProfile, null);
		assertTrue(actual.isSetName());
		assertTrue(actual.getDevelopmentLines().length > 0);
	}

	/**
	 * The first partial fetch of an item costs exactly one fetchItem with that profile.
	 */
	public void testFetchItemShouldCheckForNewerStateOnlyIfItemIsCached() throws Exception {
		IProjectArea target = aProjectArea("p1", true, false);
		saveItems(target);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		assertEqualsItem(target, fTestObj.fetchItem(target, tinyProfile, null), tinyProfile);
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(tinyProfile));
	}

	/**
	 * Repeated fetches with the same partial profile are served from the store after the first
	 * one.
	 */
	public void testFetchItemShouldFetchItemOnceAndThenCheckStateBeforeUsingCache() throws Exception {
		IProjectArea target = aProjectArea("p1", true, true);
		saveItems(target);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		fTestObj.fetchItem(target, tinyProfile, null);
		fTestObj.fetchItem(target, tinyProfile, null);
		fTestObj.fetchItem(target, tinyProfile, null);

		verify(fRepoItemServiceMock, times(1)).fetchItem(eq(target), eq(tinyProfile));
	}

	/**
	 * The resaved copy gains fTestDevLine; the save's invalidation forces a second fetch, and the
	 * result must show the added development line.
	 */
	public void testFetchItemShouldReFetchItemIfNewerVersionExists() throws Exception {
		IProjectArea target = aProjectArea("p1", true, false);
		saveItems(target);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		assertEqualsItem(target, fTestObj.fetchItem(target, tinyProfile, null), tinyProfile);

		IProjectArea expected2 = (IProjectArea) EMFHelper.copy(target);
		expected2.addDevelopmentLine(fTestDevLine);
		saveItems(expected2);
		assertEqualsItem(expected2, fTestObj.fetchItem(expected2, tinyProfile, null), tinyProfile);

		// once for each state id
		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(tinyProfile));
	}

	/**
	 * Same trace as the complete-item variant but with a partial profile: one fetch per saved
	 * version, two in total.
	 */
	public void testFetchItemShouldCacheRefetchedNewerVersion() throws Exception {
		IProjectArea version1 = aProjectArea("p1", true, true);
		saveItems(version1);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		fTestObj.fetchItem(version1, tinyProfile, null); // store in cache
		fTestObj.fetchItem(version1, tinyProfile, null);
		fTestObj.fetchItem(version1, tinyProfile, null);

		IProjectArea version2 = (IProjectArea) EMFHelper.copy(version1);
		version2.addDevelopmentLine(fTestDevLine);
		saveItems(version2); // override old version

		fTestObj.fetchItem(version2, tinyProfile, null); // refetch version
		fTestObj.fetchItem(version2, tinyProfile, null); // and cache new version
		fTestObj.fetchItem(version2, tinyProfile, null);
		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(tinyProfile));
	}

	/**
	 * A cached item fetched with a smaller profile cannot answer a larger one, so each profile is
	 * fetched once.
	 */
	public void testFetchItemShouldRefetchedItemForBiggerProfile() throws Exception {
		IProjectArea expected = aProjectArea("p1", true, true);
		saveItems(expected);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		String[] largerProfile = PROFILE_WITH_DEV_LINE_MEMBER;
		fTestObj.fetchItem(expected, tinyProfile, null);
		fTestObj.fetchItem(expected, tinyProfile, null);
		fTestObj.fetchItem(expected, largerProfile, null);
		fTestObj.fetchItem(expected, largerProfile, null);

		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(tinyProfile));
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(largerProfile));
	}

	/**
	 * A cached item with the larger profile already holds every property of the smaller one, so
	 * the smaller request never reaches the repository.
	 */
	public void testFetchItemShouldNotRefetchIfItemProfileMatchesCachedItem() throws Exception {
		IProjectArea expected = aProjectArea("p1", true, true);
		saveItems(expected);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		String[] largerProfile = PROFILE_WITH_DEV_LINE_MEMBER;
		fTestObj.fetchItem(expected, largerProfile, null);
		fTestObj.fetchItem(expected, tinyProfile, null);

		verify(fRepoItemServiceMock, never()).fetchItem(any(IItemHandle.class),
				eq(tinyProfile));
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IItemHandle.class),
				eq(largerProfile));

	}

	/**
	 * Null properties mean the full profile: the later fetchCompleteItem call must return the very
	 * same cached instance.
	 */
	public void testFetchItemWithNullPropertiesReturnsItemWithFullProfile() throws Exception {
		IProjectArea target = aProjectArea("p1", true, true);
		saveItems(target);

		IItem actual1 = fTestObj.fetchItem(target, null, null);
		IItem actual2 = fTestObj.fetchCompleteItem(target, null);
		assertEqualsItem(target, actual1, null);
		assertSame(actual1, actual2);
	}

	/**
	 * An empty profile yields an item carrying only the features limitProfile always keeps, so the
	 * item id matches while name, development lines and contributors are all unset.
	 */
	public void testFetchItemWithEmptyPropertiesReturnsValidItem() throws Exception {
		IProjectArea expected = aProjectArea("p1", true, false);
		saveItems(expected);

		ProjectArea actual = (ProjectArea) fTestObj.fetchItem(expected, new String[0], null);
		assertEquals(expected.getItemId(), actual.getItemId());
		assertFalse(actual.isSetName());
		assertFalse(actual.isSetInternalDevelopmentLines());
		assertFalse(actual.isSetContributors());
	}

	public void testFetchItemWithNullIdentifierThrowsException() throws Exception {
		WorkItem target = (WorkItem) aWorkItem(1);
		target.setItemId(null);

		try {
			fTestObj.fetchItem(target, null, null);
			fail("Item handle must have a valid item id");
		} catch (IllegalArgumentException e) {
		}
	}

	// fetch multiple items tests
	public void testFetchItemsShouldReturnResolvedItems() throws Exception {
		// A batch with a partial profile returns items that match the saved ones on the profile's
		// properties, in input order.
		IProjectArea expected1 = aProjectArea("p1", true, false);
		IProjectArea expected2 = aProjectArea("p2", true, false);
		IProjectArea expected3 = aProjectArea("p3", true, false);
		saveItems(expected1, expected2, expected3);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		List<IItem> actual = fTestObj.fetchItems(Arrays.asList(expected1, expected2, expected3), tinyProfile, null);
		assertEqualsItem(expected1, actual.get(0), tinyProfile);
		assertEqualsItem(expected2, actual.get(1), tinyProfile);
		assertEqualsItem(expected3, actual.get(2), tinyProfile);
	}

	/**
	 * 2049 items exceed the mock's 2048-handle limit per fetchItems call, so this passes only if
	 * the store splits the request.
	 */
	public void testFetchItemsExceedingMaxItemsPerRequestDoesNotFail() throws TeamRepositoryException {
		int numToCreate = 2049;
		IProjectArea[] expected = aProjectAreas(numToCreate);
		saveItems(expected);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		List<IItem> actual = fTestObj.fetchItems(Arrays.asList(expected), tinyProfile, null);
		for (int i = 0; i < actual.size(); i++) {
			assertEqualsItem(expected[i], actual.get(i), tinyProfile);
		}
	}

	/**
	 * A null element in a partial-profile batch must be rejected with IllegalArgumentException.
	 */
	public void testFetchItemsWithNullItemThrowsException() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, true);
		IProjectArea target2 = aProjectArea("p2", true, true);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		try {
			fTestObj.fetchItems(Arrays.asList(target1, target2, null), tinyProfile, null);
			fail("Item handle must no be null");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * An item cached by a single partial fetch must not be sent to fetchItems again when requested
	 * in a batch with the same profile.
	 */
	public void testFetchItemsShouldCheckForNewerState() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, false);
		saveItems(target1);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		fTestObj.fetchItem(target1, tinyProfile, null);
		fTestObj.fetchItems(Arrays.asList(target1), tinyProfile, null);
		verify(fRepoItemServiceMock, never()).fetchItems(eq(new IItemHandle[] { target1 }),
				eq(tinyProfile));
	}

	/**
	 * target2 is replaced by the store's cached result; the batch then fetches only target1 and
	 * target3, together in one call.
	 */
	public void testFetchItemsShouldCheckForNewerStateForExactlyCachedItems() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, false);
		IProjectArea target2 = aProjectArea("p2", true, false);
		IProjectArea target3 = aProjectArea("p3", true, false);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;
		saveItems(target1, target2, target3);

		target2 = (IProjectArea) fTestObj.fetchItem(target2, tinyProfile, null);

		fTestObj.fetchItems(Arrays.asList(target1, target2, target3), tinyProfile, null);
		verify(fRepoItemServiceMock, times(1)).fetchItems(
				eq(new IItemHandle[] { target1, target3 }),
				eq(tinyProfile));
	}

	/**
	 * The resave of target2 invalidates it, so the batch fetches target1, target2 and target3 in
	 * one call while target4 is served from the store.
	 */
	public void testFetchItemsShouldCheckStateForCachedAndRefetchChangedItems() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, false);
		IProjectArea target2 = aProjectArea("p2", true, false);
		IProjectArea target3 = aProjectArea("p3", true, false);
		IProjectArea target4 = aProjectArea("p4", true, false);
		saveItems(target1, target2, target3, target4);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		fTestObj.fetchItem(target2, tinyProfile, null);
		fTestObj.fetchItem(target4, tinyProfile, null);
		saveItems(target2); // changed target 2

		fTestObj.fetchItems(Arrays.asList(target1, target2, target3, target4), tinyProfile, null);

		verify(fRepoItemServiceMock, times(1)).fetchItems(
				eq(new IItemHandle[] { target1, target2, target3 }),
				eq(tinyProfile));
	}

	/**
	 * Nothing is cached, so all three handles go to the repository in a single fetchItems call.
	 */
	public void testFetchItemsShouldCheckForNewerStateOnlyIfItemIsCached() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, false);
		IProjectArea target2 = aProjectArea("p2", true, false);
		IProjectArea target3 = aProjectArea("p3", true, false);
		saveItems(target1, target2, target3);
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		fTestObj.fetchItems(Arrays.asList(target1, target2, target3), tinyProfile, null);
		verify(fRepoItemServiceMock, times(1)).fetchItems(
				eq(new IItemHandle[] { target1, target2, target3 }),
				eq(tinyProfile));
	}

	/**
	 * target1 is cached with name and development lines, which covers the name-only request, so
	 * only target2 and target3 are fetched.
	 */
	public void testFetchItemsShouldNotRefetchItemIfProfileMatches() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, false);
		IProjectArea target2 = aProjectArea("p2", true, false);
		IProjectArea target3 = aProjectArea("p3", true, false);
		saveItems(target1, target2, target3);
		String[] nameProfile = PROFILE_NAME_ONLY;
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		fTestObj.fetchItem(target1, tinyProfile, null);

		fTestObj.fetchItems(Arrays.asList(target1, target2, target3), nameProfile, null);
		verify(fRepoItemServiceMock, times(1)).fetchItems(eq(new IItemHandle[] { target2, target3 }),
				eq(nameProfile));
	}

	/**
	 * target1 is cached with name only, which lacks development lines, so it is fetched again
	 * together with the two uncached items.
	 */
	public void testFetchItemsRefetchItemsIfProfileDoesNotMatche() throws Exception {
		IProjectArea target1 = aProjectArea("p1", true, true);
		IProjectArea target2 = aProjectArea("p2", true, true);
		IProjectArea target3 = aProjectArea("p3", true, true);
		saveItems(target1, target2, target3);
		String[] nameProfile = PROFILE_NAME_ONLY;
		String[] tinyProfile = PROFILE_WITH_DEV_LINE;

		fTestObj.fetchItem(target1, nameProfile, null);
		fTestObj.fetchItems(Arrays.asList(target1, target2, target3), tinyProfile, null);
		verify(fRepoItemServiceMock, times(1)).fetchItems(
				eq(new IItemHandle[] { target1, target2, target3 }),
				eq(tinyProfile));
	}

	// invalidate tests
	public void testInvalidateShouldCauseRefetchOfItemHandle() throws Exception {
		// After invalidate the cached copy is gone, so the second fetch reaches the repository
		// again: two fetches.
		IProjectArea target = aProjectArea("p1", true, true);
		saveItems(target);

		fTestObj.fetchCompleteItem(target, null);
		fTestObj.invalidate(target);
		fTestObj.fetchCompleteItem(target, null);

		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	/**
	 * Invalidating the project area also drops the development line and iteration cached through
	 * it; the three fetches counted are only the initial ones.
	 */
	public void testInvalidateClearsDependends() throws Exception {
		IProjectArea pa = aProjectArea("Foo");
		IDevelopmentLine dl = aDevelopmentLine("DL1", pa);
		IIteration it = anIteration("Iter1", dl);
		saveItems(pa, dl, it);
		assertFalse(fTestObj.hasCached(pa, null));
		assertFalse(fTestObj.hasCached(dl, null));
		assertFalse(fTestObj.hasCached(it, null));

		fTestObj.fetchCompleteItem(pa, null);
		fTestObj.fetchCompleteItem(dl, null);
		fTestObj.fetchCompleteItem(it, null);
		assertTrue(fTestObj.hasCached(pa, null));
		assertTrue(fTestObj.hasCached(dl, null));
		assertTrue(fTestObj.hasCached(it, null));

		fTestObj.invalidate(pa); // clears cached project area and its dependents
		assertFalse(fTestObj.hasCached(pa, null));
		assertFalse(fTestObj.hasCached(dl, null));
		assertFalse(fTestObj.hasCached(it, null));
		verify(fRepoItemServiceMock, times(3)).fetchItem(any(IItemHandle.class),
				eq(FULL_PROFILE));
	}

	// cache tests
	public void testCache() throws Exception {
		// cache puts an item into the store directly and reports whether it was taken: true for
		// the project area, false for the work item. The cached project area is then served
		// without any fetchItem call.
		IProjectArea pa = aProjectArea("Foo");
		IWorkItem wi = aWorkItem(1);
		IProjectArea savedPa = saveItem(pa);
		IWorkItem savedWi = saveItem(wi);
		assertFalse(fTestObj.hasCached(savedPa, null));
		assertFalse(fTestObj.hasCached(savedPa, null));
		assertTrue(fTestObj.cache(savedPa));
		assertFalse(fTestObj.cache(savedWi));
		
		assertTrue(fTestObj.hasCached(savedPa, null));
		assertFalse(fTestObj.hasCached(savedWi, null));
		
		fTestObj.fetchCompleteItem(savedPa, null);
		verify(fRepoItemServiceMock, times(0)).fetchItem(any(IProjectArea.class),
				eq(FULL_PROFILE));
	}

	/**
	 * The counts show the store keeps one profile per item rather than merging: after the
	 * member-only fetch replaces the cached copy, the dev-line profile must be fetched a second
	 * time, making two, while every other profile is fetched once.
	 */
	public void testFetchingWithIncompatibleProfiles() throws Exception {
		IProjectArea pa = aProjectArea("Foo", true, true);
		saveItem(pa);

		IItem item1 = fTestObj.fetchItem(pa, PROFILE_NAME_ONLY, null);
		assertTrue(hasProfile(item1, PROFILE_NAME_ONLY));
		IItem item2 = fTestObj.fetchItem(pa, PROFILE_WITH_DEV_LINE, null);
		assertTrue(hasProfile(item2, PROFILE_WITH_DEV_LINE));
		IItem item3 = fTestObj.fetchItem(pa, PROFILE_WITH_MEMBER, null);
		assertTrue(hasProfile(item3, PROFILE_WITH_MEMBER));
		item2 = fTestObj.fetchItem(pa, PROFILE_WITH_DEV_LINE, null);
		item2 = fTestObj.fetchItem(pa, PROFILE_WITH_DEV_LINE_MEMBER, null);

		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IProjectArea.class),
				eq(PROFILE_NAME_ONLY));
		verify(fRepoItemServiceMock, times(2)).fetchItem(any(IProjectArea.class),
				eq(PROFILE_WITH_DEV_LINE));
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IProjectArea.class),
				eq(PROFILE_WITH_MEMBER));
		verify(fRepoItemServiceMock, times(1)).fetchItem(any(IProjectArea.class),
				eq(PROFILE_WITH_DEV_LINE_MEMBER));
	}

	public void testInvalidateShouldThrowExceptionWithNullHandle() throws Exception {
		try {
			// A null handle passed to invalidate must raise IllegalArgumentException.
			fTestObj.invalidate(null);
			fail("Item handle must not be null");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * A null profile asks whether the item is complete; otherwise every listed property must be
	 * set, so an empty profile always passes.
	 */
	public boolean hasProfile(IItem target, String[] profile) {
		if (profile == null) {
			return target.isComplete();
		}
		for (String property : profile) {
			if (!target.isPropertySet(property)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With a null profile, actual must be complete and, since contains treats null as holding
	 * every entry, every optional property is compared. Item id is always compared, work item id
	 * and project area name always too; other item types are compared by item id only.
	 */
	public void assertEqualsItem(IItem expected, IItem actual, String[] properties) {
		if (properties == null) {
			assertTrue(actual.isComplete());
		}
		assertEquals(expected.getItemId(), actual.getItemId());
		if (expected instanceof IWorkItem) {
			assertEquals(((WorkItem) expected).getId(), ((IWorkItem) actual).getId());
			if (contains(properties, IWorkItem.SUMMARY_PROPERTY)) {
				assertEquals(((IWorkItem) expected).getHTMLSummary(), ((IWorkItem) actual).getHTMLSummary());
			}
			if (contains(properties, IWorkItem.DESCRIPTION_PROPERTY)) {
				assertEquals(((IWorkItem) expected).getHTMLDescription(), ((IWorkItem) actual).getHTMLDescription());
			}
		} else if (expected instanceof IProjectArea) {
			IProjectArea exp = (IProjectArea) expected;
			assertEquals(exp.getName(), ((IProjectArea) actual).getName());
			if (contains(properties, ProcessCommon.getPropertyName(IProjectArea.class,
					"teamMembers"))) {
				assertEquals(((IProjectArea) expected).getMembers().length,
						((IProjectArea) actual).getMembers().length);
			}
			if (contains(properties, ProcessCommon.getPropertyName(IProjectArea.class,
					"developmentLines"))) {
				assertEquals(((IProjectArea) expected).getDevelopmentLines().length,
						((IProjectArea) actual).getDevelopmentLines().length);
			}
		}
	}

	/**
	 * A null profile counts as containing every entry, matching the full-profile meaning of null
	 * elsewhere.
	 */
	private boolean contains(String[] profile, String entry) {
		if (profile == null) {
			return true;
		}
		for (String candidate : profile) {
			if (candidate.equals(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always builds a work item handle type with target1's item id and a null state id, whatever
	 * type target1 has.
	 */
	protected IItemHandle anItemHandle(IItem target1) {
		return IWorkItem.ITEM_TYPE.createItemHandle(target1.getItemId(), null);
	}

	/**
	 * The first extra string becomes the HTML summary, the second the description; any further
	 * strings are ignored.
	 */
	protected IWorkItem aWorkItem(int id, String... props) {
		List<String> profile = new LinkedList<String>(Arrays.asList(IWorkItem.ID_PROPERTY));
		WorkItem result = (WorkItem) IWorkItem.ITEM_TYPE.createItem();
		result.setId(id);
		if (props.length > 0) {
			result.setHTMLSummary(XMLString.createFromPlainText(props[0]));
			profile.add(IWorkItem.SUMMARY_PROPERTY);
		}
		if (props.length > 1) {
			result.setHTMLDescription(XMLString.createFromPlainText(props[1]));
			profile.add(IWorkItem.DESCRIPTION_PROPERTY);
		}
		return result;
	}
	

	/**
	 * A null paHandle leaves the development line unlinked, as testFetchDevLineNoProjectArea
	 * needs.
	 */
	protected IDevelopmentLine aDevelopmentLine( String name, IProjectAreaHandle paHandle) {
		IDevelopmentLine devLine = (IDevelopmentLine) IDevelopmentLine.ITEM_TYPE.createItem();
		devLine.setName(name);
		devLine.setProjectArea(paHandle);
		return devLine;
	}
	
	/**
	 * Leaves the project area unset, so the store treats the result as not cacheable.
	 */
	protected IDevelopmentLine aDevelopmentLine(String name) {
		IDevelopmentLine devLine = (IDevelopmentLine) IDevelopmentLine.ITEM_TYPE.createItem();
		devLine.setName(name);
		return devLine;
	}

	/**
	 * Links the iteration to dlHandle; whether it is cached then depends on that development line
	 * being cached.
	 */
	protected IIteration anIteration( String name, IDevelopmentLineHandle dlHandle) {
		IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
		iteration.setName(name);
		iteration.setDevelopmentLine(dlHandle);
		return iteration;
	}
	
	/**
	 * The iteration has no development line, so the store never caches it.
	 */
	protected IIteration anIteration( String name) {
		IIteration iteration = (IIteration) IIteration.ITEM_TYPE.createItem();
		iteration.setName(name);
		return iteration;
	}
	
	
	/**
	 * Only a name: no development line, no contributor.
	 */
	protected IProjectArea aProjectArea(String name) {
		return aProjectArea(name, false, false);
	}

	/**
	 * One handle per test instance, made with a generated UUID and shared by every project area
	 * built in that instance, including all 2049 from aProjectAreas.
	 */
	private  IDevelopmentLineHandle fTestDevLine = aDevelopmentLineHandle();
	private  IContributorHandle fTestContributor = aContributorHandle();

	protected IDevelopmentLineHandle aDevelopmentLineHandle() {
		return (IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.generate(), null);
	}

	protected IContributorHandle aContributorHandle() {
		return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
	}

	/**
	 * Name is always set; the flags add the shared fTestDevLine and fTestContributor handles,
	 * which tests need when a profile includes development lines or team members.
	 */
	protected IProjectArea aProjectArea(String name, boolean addDevLine, boolean addContrib) {
		IProjectArea result = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();
		result.setName(name);
		List<String> profile = new LinkedList<String>(Arrays.asList(result.getPropertyName("name")));
		if (addDevLine) {
			result.addDevelopmentLine(fTestDevLine);
			profile.add(result.getPropertyName("developmentLines"));
		}
		if (addContrib) {
			result.addMember(fTestContributor);
			profile.add(result.getPropertyName("teamMembers"));
		}

		return result;
	}

	/**
	 * Names run from "Project Area 0" to "Project Area numToCreate-1", each area carrying the
	 * shared development line and contributor.
	 */
	private IProjectArea[] aProjectAreas(int numToCreate) {
		IProjectArea[] projectAreas = new IProjectArea[numToCreate];
		for (int i = 0; i < numToCreate; i++) {
			String name = new StringBuilder("Project Area ").append(i).toString();
			projectAreas[i] = aProjectArea(name,true,true);
		}
		return projectAreas;
	}

	/**
	 * The first string, if given, becomes the category name; the rest are ignored.
	 */
	protected ICategory aCategory(String... props) {
		Category result = (Category) ICategory.ITEM_TYPE.createItem();
		if (props.length > 0) {
			result.setName(props[0]);
		}
		return result;
	}

	/**
	 * Creates a (copied) item only retaining the listed properties.
	 * 
	 * if properties == null the complete copy is returned
	 * 
	 * @param item
	 * @param properties
	 * @return The item with the limited properties
	 */
	@SuppressWarnings("unchecked")
	private <R extends IItem> R limitProfile(R item, String[] properties) {
		// Trims by unsetting features, so the starting object must be the one EMFHelper.copy
		// returns, not the stored item.
		R result = (R) EMFHelper.copy(item);
		if (properties == null) {
			assertTrue(result.isComplete()); // check baseline test
			return result;
		}

		// The EClass resolves requested property names to structural features.
		EClass clazz = (EClass) result.getAdapter(EClass.class);
		// Starts from every persistent feature of the item's type and removes the ones to keep;
		// whatever remains is unset below.
		List<EStructuralFeature> unsetThese = new LinkedList<EStructuralFeature>(ItemUtil
				.getPersistentStructuralFeatures((ItemType) result.getItemType()));
		// Item id, state id, context id and the work item project area are always kept, so even an
		// empty profile yields an identifiable item.
		unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		unsetThese.remove(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
		unsetThese.remove(RepositoryPackage.eINSTANCE.getItem_ContextId());
		unsetThese.remove(ModelPackage.eINSTANCE.getWorkItem_ProjectArea());

		// Names that match no feature of this class are skipped rather than failing the fetch.
		for (int i = 0; i < properties.length; i++) {
			EStructuralFeature feature = clazz.getEStructuralFeature(properties[i]);
			if (feature != null) {
				unsetThese.remove(feature);
			}
		}

		// Unsets every remaining feature; immutable ones throw ImmutablePropertyException and keep
		// their value.
		for (EStructuralFeature feature : unsetThese) {
			try {
				((EObject)result).eUnset(feature);
			} catch (ImmutablePropertyException e) {
				// immutable properties are kept as they are
			}
		}
		return result;
	}

	/**
	 * Saves in argument order; each save of a project area also invalidates it in the store.
	 */
	private void saveItems(IManagedItem... items) throws TeamRepositoryException {
		for (IManagedItem cur : items) {
			saveItem(cur);
		}
	}

	/**
	 * The cast back to T is unchecked; the mock returns whatever object it stored.
	 */
	@SuppressWarnings("unchecked")
	private <T extends IManagedItem> T saveItem(T item) throws TeamRepositoryException {
		T savedItem = (T) fRepoItemServiceMock.saveItem(item);
		// Without this the store could answer later fetches with the project area cached before
		// the save, and the refetch counts in the newer-version tests would drop from two to one.
		if (item instanceof IProjectArea) { // invalidate cached project area after saving
			fTestObj.invalidate(item);
		}
		return savedItem;
	}

	/**
	 * Maps each short name to its IProjectArea property name through ProcessCommon, keeping the
	 * order of the input.
	 */
	private static String[] getProcessPropertyNames(String... profile) {
		String[] names = new String[profile.length];
		for (int k = 0; k < names.length; k++) {
			names[k] = ProcessCommon.getPropertyName(IProjectArea.class, profile[k]);
		}
		return names;
	}
}
