/*
 * Checks that RepositoryItemUtil.fetchItems returns one item per handle, in handle order, for
 * counts around the utility's 2048-handle chunk size, and that null handles or a null repository
 * are rejected. Each test builds contributor handles and records every handle's item in a shared
 * map. A mocked repository service answers each fetch by looking its handles up in that map. Tests
 * compare the item ids of the input handles with those of the results, so a lost, extra or
 * reordered item across a chunk boundary makes the arrays differ.
 */
package com.ibm.team.rtc.common.service.tests.util;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.service.tests.CommonUnitTestCase;
import com.ibm.team.rtc.common.service.util.RepositoryItemUtil;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestSuite;

import org.junit.Assert;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class RepositoryItemUtilTest extends CommonUnitTestCase {

    /**
     * Equals the chunk size in RepositoryItemUtil, so the test counts below land just under, on
     * and over its chunk boundaries.
     */
    private static final int MAX_ITEMS = 2048;

    private IRepositoryItemService fRepository;
    /**
     * Filled by buildIItemHandles and read by the mock's answer, so a handle can be fetched only
     * after it has been built.
     */
    private Map<IItemHandle, IItem> fHandlesToItems;
    
    public static TestSuite suite() {
        return new TestSuite(RepositoryItemUtilTest.class);
    }
    
    public RepositoryItemUtilTest(String name) {
        super(name);
    }
    
    /**
     * Runs before each test, giving it a fresh mock and an empty handle-to-item map.
     */
    public void setUp() throws TeamRepositoryException {
        fRepository = aRepositoryItemService();
        fHandlesToItems = new HashMap<IItemHandle, IItem>();
    }
    
    public void tearDown() {
        fRepository = null;
    }
    
    /**
     * Zero handles means the fetch loop never runs and the repository is never called, so the
     * result is an empty array.
     */
    public void testFetchItemsWithZeroItems() throws TeamRepositoryException {
        int numHandles = 0;
        IItemHandle[] handles = buildIItemHandles(numHandles);
        String[] properties = aProperties();
        IItem[] results = RepositoryItemUtil.fetchItems(handles, properties, fRepository);
        
        UUID[] expected = getUUIDs(handles);
        UUID[] actual = getUUIDs(results);
        Assert.assertArrayEquals(expected, actual);
    }
    
    public void testFetchItemsWithLessThanMaxRepoItems() throws TeamRepositoryException {
        // 2047 handles fit in one partial chunk, so the repository is called once.
        int numHandles = MAX_ITEMS - 1;
        IItemHandle[] handles = buildIItemHandles(numHandles);
        String[] properties = aProperties();
        IItem[] results = RepositoryItemUtil.fetchItems(handles, properties, fRepository);
        
        UUID[] expected = getUUIDs(handles);
        UUID[] actual = getUUIDs(results);
        Assert.assertArrayEquals(expected, actual);
    }
    
    public void testFetchItemsWithEqualToMaxRepoItems() throws TeamRepositoryException {
        // 2048 handles make exactly one full chunk; the loop index then reaches the length and
        // stops.
        IItemHandle[] handles = buildIItemHandles(MAX_ITEMS);
        String[] properties = aProperties();
        IItem[] results = RepositoryItemUtil.fetchItems(handles, properties, fRepository);
        
        UUID[] expected = getUUIDs(handles);
        UUID[] actual = getUUIDs(results);
        Assert.assertArrayEquals(expected, actual);
    }
    
    public void testFetchItemsWithGreaterThanMaxRepoItems() throws TeamRepositoryException {
        // 4095 handles are fetched as a full chunk of 2048 and then a partial chunk of 2047, and
        // the two results must join in order.
        int numHandles = MAX_ITEMS*2 - 1;
        IItemHandle[] handles = buildIItemHandles(numHandles);
        String[] properties = aProperties();
        IItem[] results = RepositoryItemUtil.fetchItems(handles, properties, fRepository);
        
        UUID[] expected = getUUIDs(handles);
        UUID[] actual = getUUIDs(results);
        Assert.assertArrayEquals(expected, actual);
    }
    
    public void testFetchItemsWithMultipleOfMaxRepoItems() throws TeamRepositoryException {
        // 4096 handles make two full chunks; no third, empty call happens, because the loop index
        // reaches 4096 and stops.
        int numHandles = MAX_ITEMS*2;
        IItemHandle[] handles = buildIItemHandles(numHandles);
        String[] properties = aProperties();
        IItem[] results = RepositoryItemUtil.fetchItems(handles, properties, fRepository);
        
        UUID[] expected = getUUIDs(handles);
        UUID[] actual = getUUIDs(results);
        Assert.assertArrayEquals(expected, actual);
    }
    
    /**
     * checkParameters rejects null handles before any repository call, so the mock is never
     * touched.
     */
    public void testFetchItemsWithNullHandlesArrayThrowsException() throws TeamRepositoryException {
        IItemHandle[] handles = null;
        String[] properties = aProperties();
        try {
            RepositoryItemUtil.fetchItems(handles, properties, fRepository);
            fail("Item handles must not be null");
        }
        catch (IllegalArgumentException e) {
            // Pass, eat the exception
        }
    }
    
    /**
     * A null repository is rejected even though the handles are valid.
     */
    public void testFetchItemsWithNullRepositoryThrowsIllegalArgumentException() throws TeamRepositoryException {
        int numHandles = MAX_ITEMS;
        IItemHandle[] handles = buildIItemHandles(numHandles);
        String[] properties = aProperties();
        try {
            RepositoryItemUtil.fetchItems(handles, properties, null);
            fail("Repository service must not be null");
        }
        catch (IllegalArgumentException e) {
            // Pass, eat the exception
        }
    }
    
// ------------------------ Test Set-up Methods -----------------------------
    
    private String[] aProperties(String ... properties) {
        // Called with no arguments it returns an empty array, which the mock's answer ignores.
        return properties;
    }
    
    private IRepositoryItemService aRepositoryItemService() throws TeamRepositoryException {
        IRepositoryItemService repository = Mockito.mock(IRepositoryItemService.class);
        // The matcher accepts any array as the first argument, and the answer returns items in the
        // same order as the handles given, as a real per-chunk fetch would.
        Mockito.when(repository.fetchItems(
                (IItemHandle[])Matchers.any(IItem[].class),
                (String[])Matchers.any(String[].class)))
        .thenAnswer(new Answer<IItem[]>() {
            public IItem[] answer(InvocationOnMock invocation) throws Throwable {
                IItemHandle[] handles = (IItemHandle[]) invocation.getArguments()[0];
                return getItemsFromHandles(handles);
            }
        });
        return repository;
    }
    
    /**
     * Each handle is made from a new contributor's item id, and the same handle object is both
     * stored as the map key and returned.
     */
    private IItemHandle[] buildIItemHandles(int numToBuild) {
        IItemHandle[] results = new IItemHandle[numToBuild];
        for(int i = 0; i < numToBuild; i++) {
            IContributor item = ($.contributor().build());
            IContributorHandle handle = 
                    (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(item.getItemId(), null);
            fHandlesToItems.put(handle, item);
            results[i] = handle;
        }
        return results;
    }
    
    /**
     * A handle that was never built maps to a null entry, not to an exception.
     */
    private IItem[] getItemsFromHandles(IItemHandle[] handles) {
        IItem[] items = new IItem[handles.length];
        for(int i = 0; i < items.length; i++) {
            items[i] = fHandlesToItems.get(handles[i]);
        }
        return items;
    }
    
    /**
     * Also receives the fetched IItem[] results, since IItem is a subtype of IItemHandle; a null
     * result entry would throw here.
     */
    private UUID[] getUUIDs(IItemHandle[] handles) {
        UUID[] uuids = new UUID[handles.length];
        for(int i = 0; i < uuids.length; i++) {
            uuids[i] = handles[i].getItemId();
        }
        return uuids;
    }
}
