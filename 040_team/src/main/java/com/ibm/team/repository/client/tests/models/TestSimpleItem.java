/*
 * Exercises create, update, stale-data, delete and query behaviour of LogEvent items against a
 * live repository, with three reusable contributors and the log service prepared in setUp before
 * each test. Tests build items with createItem, save them through the log service and read them
 * back with fetchCompleteItem, so every assertion checks stored state rather than the local
 * object. Updates always go through a working copy taken from a freshly fetched item, since saving
 * from an older state raises StaleDataException. The private helpers match list entries by item id
 * or by task description, and the query helpers wrap IQueryService paging and single-value data
 * queries.
 */
package com.ibm.team.repository.client.tests.models;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.internal.tests.LogEventTask;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.query.BaseLogEventQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestSimpleItem extends AbstractVerticalTest
{
    /**
     * Filled in setUp before every test; the contributors are looked up by fixed user ids, so the
     * same three persist and are reused across runs.
     */
    private Contributor      contrib1, contrib2, contrib3;
    /**
     * Resolved from the repository in setUp and used for every save and delete in the tests.
     */
    private ILogService     logService;
    
    public TestSimpleItem(String name)
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception
    {
        // The superclass setUp must run first because the lines below use repo.
        super.setUp();
        // Concatenating the numbers gives the user ids "TestSimpleItem.contributor1" through
        // "TestSimpleItem.contributor3".
        String baseName = "TestSimpleItem.contributor";
        contrib1 = fetchOrCreateContributor(baseName + 1);
        contrib2 = fetchOrCreateContributor(baseName + 2);
        contrib3 = fetchOrCreateContributor(baseName + 3);
        // The repository is cast to IClientLibraryContext to reach getServiceInterface, which
        // hands back the client-side ILogService proxy.
        logService = (ILogService)((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
    }
    
    /**
     * Returns the contributor with the given user id, creating and saving one only when the lookup
     * yields null or throws ItemNotFoundException. Name, user id and email are all set to the id,
     * so the name test assertions compare against equals the id.
     */
    private Contributor fetchOrCreateContributor(String id) throws TeamRepositoryException {
        IContributorManager mgr = repo.contributorManager();
        
        try
        {        
            IContributor c = mgr.fetchContributorByUserId(id, null);
            if (c != null)
            {
                return (Contributor)c;
            }
        }
        catch (ItemNotFoundException e)
        {
            // the contributor was not found, so create it below
        }

        // Reached both when the lookup returned null and when it threw ItemNotFoundException.
        IContributor c = (IContributor)getContribType().createItem();
        c.setName(id);
        c.setUserId(id);
        c.setEmailAddress(id);
        // The saved contributor returned by saveContributor replaces the local one, so callers
        // hold the stored version.
        c = mgr.saveContributor(c, null);
        return (Contributor)c;        
    }
    
    /**
     * Saves a new LogEvent with two subscribers, one task and an owner, then fetches it back to
     * check that all three kinds of reference were stored.
     */
    public void testCreate() throws TeamRepositoryException
    {
        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        assertNotNull("test1 should not be null", test1);
        assertTrue("test1 should be a simple item", test1.isSimple());
        assertTrue("test1 should be a LogEvent item", test1 != null);
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        
        // subscribers
        test1.getSubscribers().add(contrib1);
        test1.getSubscribers().add(contrib2);
        
        // tasks
        LogEventTask aTask = createLogEventTask("test");
        test1.getTasks().add(aTask);
        
        // Every test in this class sets the context to IContext.PUBLIC before its first save.
        test1.setContextId(IContext.PUBLIC);
        // The value returned by save is kept, so the fetch below starts from the saved item.
        test1 = (LogEvent) logService.save(test1);
        LogEvent fetched = (LogEvent) repo.itemManager().fetchCompleteItem(test1, 2, null);
        
        // The new item started with an empty subscriber list, so exactly the two added
        // contributors are expected.
        assertTrue("There should be two subsrcribers in the list", fetched.getSubscribers().size() == 2);
        assertTrue("There should be one task in the list", fetched.getTasks().size() == 1);
        assertNotNull(fetched.getOwner());
    }
    
    /**
     * Runs three update phases on one saved item: reference list, task list and single-valued
     * owner. Each phase starts from a fresh fetch because the previous phase saved a newer state.
     */
    public void testUpdate() throws TeamRepositoryException
    {
        LogEvent referenceItem = null;
        LogEvent fetchedItem = null;

        referenceItem = (LogEvent) getLogEventType().createItem();
        referenceItem.setName("dup test");
        referenceItem.setOwner(repo.loggedInContributor());
        referenceItem.setContextId(IContext.PUBLIC);
        // The return value is not kept; the fetch below reads the stored item through
        // referenceItem as a handle.
        logService.save(referenceItem);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(referenceItem, 2, null);
        
        assertEquals("Name should be the same", fetchedItem.getName(), referenceItem.getName());
        assertEquals("Owner should be the same",
        referenceItem.getOwner().getItemId(), 
        fetchedItem.getOwner().getItemId());

        // updates to the item refs
        internalTestItemRefListUpdates(fetchedItem);
        
        // updates to the helpers
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(referenceItem, 2, null);
        // Refetched just above, so the working copy taken inside carries the state written by the
        // subscriber phase.
        internalTestHelperListUpdates(fetchedItem);
        
        // updates to the single valued refs
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(referenceItem, 2, null);
        // Same refetch before the owner phase, for the same reason.
        internalTestSingleValueRefUpdate(fetchedItem);
        
    }
    
    /**
     * Two working copies are made from the same stored state. The first save succeeds and moves
     * the item to a newer state, so the second save, based on the older state, must raise
     * StaleDataException.
     */
    public void testStaleData() throws TeamRepositoryException
    {
        LogEvent referenceItem = null;
        LogEvent fetchedItem = null;

        referenceItem = (LogEvent) getLogEventType().createItem();
        referenceItem.setName("stale data test");
        referenceItem.setOwner(repo.loggedInContributor());
        referenceItem.setContextId(IContext.PUBLIC);
        // Keeping the returned item makes referenceItem carry the state from this save, which
        // later becomes the outdated base.
        referenceItem = (LogEvent)logService.save(referenceItem);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(referenceItem, 2, null);

        // make the first update
        fetchedItem = (LogEvent) fetchedItem.getWorkingCopy();
        fetchedItem.setName("Overwrite 1");
        // After this save, the stored state is newer than the one referenceItem was taken from.
        logService.save(fetchedItem);
        
        // now make the second update
        boolean exceptionHandled = false;
        // This working copy still comes from the state saved at first, so its save below must be
        // rejected.
        referenceItem = (LogEvent) referenceItem.getWorkingCopy();
        referenceItem.setName("Overwrite 2");

        try 
        {
            logService.save(referenceItem);
        }
        catch (StaleDataException e)
        {
            exceptionHandled = true;
        }
        catch (TeamRepositoryException e)
        {
            // Any other repository exception fails the test immediately instead of being counted
            // as success.
            fail("Wrong exception caught; should be a StaleDataException");
        }
        
        assertTrue("StaleDataException should have been caught", exceptionHandled);
        
    }
    
    /**
     * Creates and re-owns an event through service methods rather than client-side saves. The
     * owner is checked on the returned object and again after a refetch, which confirms the change
     * was stored.
     */
    public void testUpdate2() throws TeamRepositoryException
    {
        ILogService logSvc = (ILogService)((IClientLibraryContext)repo).getServiceInterface(ILogService.class);
        LogEvent referenceItem = null;
        referenceItem = logSvc.createLogEvent("class cast");
        assertEquals("Name should be the same", "class cast", referenceItem.getName());
        referenceItem = logSvc.changeOwner(referenceItem, contrib3);
        assertEquals(contrib3.getItemId(), referenceItem.getOwner().getItemId());
        referenceItem = (LogEvent) repo.itemManager().fetchCompleteItem(referenceItem, 2, null);
        assertEquals(contrib3.getItemId(), referenceItem.getOwner().getItemId());
    }

    /**
     * Sets the single-valued owner reference to contrib3 on a working copy and checks that the
     * refetched item points at contrib3 by item id.
     */
    private void internalTestSingleValueRefUpdate(LogEvent fetchedItem) throws TeamRepositoryException
    {
        LogEvent workingCopy = (LogEvent) fetchedItem.getWorkingCopy();
        workingCopy.setOwner(contrib3);
        logService.save(workingCopy);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(workingCopy, 2, null);
                
        assertNotNull(fetchedItem.getOwner());
        assertEquals(contrib3.getItemId(), fetchedItem.getOwner().getItemId());
    }

    /**
     * The item arrives with no subscribers. The method adds contrib1 and contrib2 and checks for
     * 2, then swaps contrib2 for contrib3 and checks the count is still 2. Membership is compared
     * by item id, since the fetched list holds different handle objects.
     */
    private void internalTestItemRefListUpdates(LogEvent fetchedItem) throws TeamRepositoryException
    {
        LogEvent workingCopy = (LogEvent) fetchedItem.getWorkingCopy();
        workingCopy.setName("new name");

        workingCopy.getSubscribers().add(contrib1);
        workingCopy.getSubscribers().add(contrib2);
        logService.save(workingCopy);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(workingCopy, 2, null);
                
        assertEquals("Name should be the same", workingCopy.getName(), fetchedItem.getName());
        // The owner was not changed in this phase, so it must survive the save unchanged.
        assertEquals("Owner should be the same", workingCopy.getOwner().getItemId(), fetchedItem.getOwner().getItemId());
        assertTrue("There should be two subsrcribers in the list", fetchedItem.getSubscribers().size() == 2);
        assertTrue("Subscriber should be in the list", containsItem(fetchedItem.getSubscribers(), contrib1));
        assertTrue("Subscriber should be in the list", containsItem(fetchedItem.getSubscribers(), contrib2));
        
        // A new working copy from the just-fetched item is required before the second save, for
        // the same stale-state reason as above.
        workingCopy = (LogEvent) fetchedItem.getWorkingCopy();
        // removeHandle matches by item id and also asserts that contrib2 was present before
        // removal.
        removeHandle(workingCopy.getSubscribers(), contrib2);
        workingCopy.getSubscribers().remove(contrib2);
        workingCopy.getSubscribers().add(contrib3);
        logService.save(workingCopy);
        
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(workingCopy, 2, null);

        assertTrue("There should be two subsrcribers in the list", fetchedItem.getSubscribers()
                .size() == 2);
        assertTrue("Subscriber should be in the list", containsItem(fetchedItem.getSubscribers(), contrib1));
        assertTrue("Subscriber should be in the list", containsItem(fetchedItem.getSubscribers(), contrib3));
        assertTrue("Subscriber should NOT be in the list", !containsItem(fetchedItem.getSubscribers(), contrib2));
    }

    /**
     * Adds two new tasks, then replaces task2 with task3. Tasks are found by description, because
     * the fetched list holds objects distinct from the locally created task1 to task3.
     */
    private void internalTestHelperListUpdates(LogEvent fetchedItem) throws TeamRepositoryException
    {
        LogEventTask task1 = createLogEventTask("Description1");
        LogEventTask task2 = createLogEventTask("Description2");
        LogEventTask task3 = createLogEventTask("Description3");
        
        LogEvent workingCopy = (LogEvent)fetchedItem.getWorkingCopy();
        workingCopy.getTasks().add(task1);   // link up a new task
        workingCopy.getTasks().add(task2);   // link up a new task
        workingCopy.getStateId();

        logService.save(workingCopy);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(workingCopy, 2, null);

        // The tasks list was empty before this phase, so the two added tasks give a size of
        // exactly 2.
        assertTrue("There should be two tasks in the list", fetchedItem.getTasks().size() == 2);
        assertTrue("Task should be in the list", matchHelper(fetchedItem.getTasks(),task1, false, true));
        assertTrue("Task should be in the list", matchHelper(fetchedItem.getTasks(),task2, false, true));
    
        // A fresh working copy is needed again because the previous save advanced the item's
        // state.
        workingCopy = (LogEvent)fetchedItem.getWorkingCopy();
        // now remove task2
        matchHelper(workingCopy.getTasks(),task2, true, true);
        // and add task3
        workingCopy.getTasks().add(task3);
        logService.save(workingCopy);
        fetchedItem = (LogEvent) repo.itemManager().fetchCompleteItem(workingCopy, 2, null);
        assertTrue("There should be two tasks in the list", fetchedItem.getTasks().size() == 2);
        assertTrue("Task should be in the list", matchHelper(fetchedItem.getTasks(),task1, false, true));
        assertTrue("Task should be in the list", matchHelper(fetchedItem.getTasks(),task3, false, true));
        // expectNonNull is false here, so a missing task2 returns false instead of failing the
        // test, and the negation turns that into a pass.
        assertTrue("Task should NOT be in the list", !matchHelper(fetchedItem.getTasks(),task2, false, false));
    }
    
    /**
     * Removes the first entry whose item id equals the handle's id, then asserts that one was
     * found; it throws IllegalArgumentException on a null list or handle.
     */
    private void removeHandle(List aList, IItemHandle aHandle)
    {
        if ((aList == null) || (aHandle == null))
            throw new IllegalArgumentException();

        // find the handle
        IItemHandle next = null;
        IItemHandle match = null;
        for (Iterator iter = aList.iterator(); iter.hasNext();)
        {
            next = (IItemHandle) iter.next();
            
            // Comparing item ids rather than calling equals lets a handle from one fetch match the
            // object stored in another.
            if (aHandle.getItemId().equals(next.getItemId()))
            {
                match = next;
                // Removing through the iterator avoids ConcurrentModificationException, and the
                // break limits removal to the first match.
                iter.remove();
                break;
            }
        }   
        
        assertNotNull("Element not found in list", match);
    }    
        
    /**
     * Searches for the first task whose description equals the given task's description. If remove
     * is set it deletes that entry; if expectNonNull is set a miss fails the test. It returns
     * whether a match was found. For example, with tasks described "Description1" and
     * "Description3", a query for "Description2" returns false.
     */
    private boolean matchHelper(List aList, LogEventTask aHelper, boolean remove, boolean expectNonNull)
    {
        if ((aList == null) || (aHelper == null))
            throw new IllegalArgumentException();

        // find the task by its description
        assertNotNull("Description should not be null", aHelper.getDescription());
        
        String desc = aHelper.getDescription();
        LogEventTask next = null;
        LogEventTask match = null;
        for (Iterator iter = aList.iterator(); iter.hasNext();)
        {
            next = (LogEventTask) iter.next();
            
            // desc is known to be non-null from the assertion above, so calling equals on it is
            // safe even when a listed task has a null description.
            if (!desc.equals(next.getDescription()))
            {
                continue;
            }

            match = next;
            if (remove)
            {
                // Deletes through the iterator so the loop can stop without disturbing the list
                // while iterating.
                iter.remove();
            }
            break;
        }   

        if (expectNonNull)
        {
            assertNotNull("Element not found in list", match);
        }
        if (match != null)
        {
            return true;
        } else 
        {
            return false;
        }
    }    
        
    /**
     * Builds an unsaved task through the EMF-style factory singleton. It is stored only when added
     * to an event's task list and the event is saved.
     */
    private LogEventTask createLogEventTask(String desc) 
    {
        LogEventTask result = TestsFactory.eINSTANCE.createLogEventTask();
        result.setDescription(desc);
        return result;
    }
    
    /**
     * Linear scan that reports whether any element has the handle's item id; an empty list returns
     * false.
     */
    private boolean containsItem(List items, IItemHandle handle)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if ((((IItemHandle) items.get(i)).getItemId()).equals(handle.getItemId()))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Saves an item and reads it back through the item manager, checking that name and owner id
     * round-trip.
     */
    public void testFindSimpleItemByKey() throws TeamRepositoryException
    {
        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        assertNotNull("test1 should not be null", test1);
        assertTrue("test1 should be a simple item", test1.isSimple());
        assertTrue("test1 should be a LogEvent item", test1 != null);
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        LogEvent test2 = (LogEvent) repo.itemManager().fetchCompleteItem(test1, 2, null);

        assertEquals("Name should be the same", test2.getName(), test1.getName());
        assertEquals("Owner should be the same", 
        test1.getOwner().getItemId(),
        test2.getOwner().getItemId());
    }
    
    /**
     * Saves two events and then loads every LogEvent through the paged query helper. Items from
     * earlier tests also persist, so only a lower bound of two is asserted.
     */
    public void testFindAllLogEvents() throws TeamRepositoryException
    {
        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        LogEvent test2 = null;
        test2 = (LogEvent) getLogEventType().createItem();
        
        test2.setName("test2");
        test2.setOwner(repo.loggedInContributor());
        test2.setContextId(IContext.PUBLIC);
        logService.save(test2);

        // A query built on the model root with no filter selects all LogEvents.
        List items = queryLogEvents((IItemQuery) IItemQuery.FACTORY.newInstance(BaseLogEventQueryModel.LogEventQueryModel.ROOT));

        assertTrue("should have query results", items != null && items.size() != 0);

        for (int i = 0; i < items.size(); ++i)
        {
            LogEvent element = (LogEvent) items.get(i);
            final String prefix = "[" + i + "] ";
            assertNotNull(prefix + "Should have a LogEvent", element);
            assertNotNull(prefix + "Should have a name set", element.getName());
            assertNotNull(prefix + "Should have an owner set", element.getOwner());
        }

        // At least the two just saved must be present, which gives more than one.
        assertTrue("Should be at least two items", items.size() > 1);
    }
    
    /**
     * Deletes a saved event and expects the following fetch to throw ItemNotFoundException; if the
     * fetch returns normally, the assertTrue(false) fails the test.
     */
    public void testDelete() throws TeamRepositoryException
    {
        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        assertNotNull("test1 should not be null", test1);
        assertTrue("test1 should be a simple item", test1.isSimple());
        assertTrue("test1 should be a LogEvent item", test1 != null);
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        logService.delete(test1);
        
        try
        {
            repo.itemManager().fetchCompleteItem(test1, 2, null);
            assertTrue("retrived a deleted object!", false);
        } catch (ItemNotFoundException e)
        {
            // successfully deleted
        }
    }
    
    /**
     * Checks that an unfiltered query returns complete items, then that a query filtered by name
     * returns only events named "test1".
     */
    public void testItemQuery() throws TeamRepositoryException
    {
        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        LogEvent test2 = null;
        test2 = (LogEvent) getLogEventType().createItem();
        
        test2.setName("test2");
        test2.setOwner(repo.loggedInContributor());
        test2.setContextId(IContext.PUBLIC);
        logService.save(test2);

        List items = queryLogEvents((IItemQuery) IItemQuery.FACTORY.newInstance(BaseLogEventQueryModel.LogEventQueryModel.ROOT));
        
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
            LogEvent element = (LogEvent) iter.next();
            assertNotNull("Should have a name set", element.getName());
            assertNotNull("Should have an owner set", element.getOwner());
        }
        
        assertTrue("Should be at least two items", items.size() > 1);
        
        BaseLogEventQueryModel.LogEventQueryModel r = BaseLogEventQueryModel.LogEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
        // The filter compares the name with a string parameter; the value is supplied later as the
        // single entry of the parameter array.
        query.filter(r.name()._eq(query.newStringArg()));
        items = findLogEventsByName(query, "test1");
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
            LogEvent element = (LogEvent) iter.next();
            assertEquals("Should have a name set", element.getName(), "test1");
            assertNotNull("Should have an owner set", element.getOwner());
        }
        
        // Events named "test1" are saved here and by other tests, so at least one match is
        // expected.
        assertTrue("Should be at least one matching item", items.size() > 0);
    }
    
    /**
     * Counts events before and after saving two, and checks the differences. The total rises by 2,
     * the "test1" name count by 1 (test2 gets a unique name), and the logged-in user's count by 2.
     * For example, a total of 40 before must read 42 after.
     */
    public void testDataQuery() throws TeamRepositoryException{
        BaseLogEventQueryModel.LogEventQueryModel r = BaseLogEventQueryModel.LogEventQueryModel.ROOT;
        IDataQuery queryTotal = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
        // Selects only a count, so the result is one row with one column.
        queryTotal.select(queryTotal.count());
        
        IDataQuery queryLike = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
        queryLike.filter(r.name()._eq("test1"));
        queryLike.select(queryTotal.count());
        
        IDataQuery queryOwner = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
        // The owner filter takes a UUID parameter, which is passed as myId through the single-UUID
        // performCountQuery overload.
        queryOwner.filter(r.owner().itemId()._eq(queryOwner.newUUIDArg()));
        queryOwner.select(queryTotal.count());
        
        UUID myId = repo.loggedInContributor().getItemId();
        
        // Taken before saving so the assertions below depend only on the two new events, not on
        // items left by earlier runs.
        long initialTotalCount = performCountQuery(repo, queryTotal);
        long initialLikeCount = performCountQuery(repo, queryLike);
        long initialOwnerCount = performCountQuery(repo, queryOwner, myId);

        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        test1.setName("test1");
        test1.setOwner(repo.loggedInContributor());
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        LogEvent test2 = null;
        test2 = (LogEvent) getLogEventType().createItem();
        // A unique name keeps test2 out of the "test1" count and makes the owner lookup below
        // match exactly one event.
        String test2Name = Helper.uniqueName("test2");
        test2.setName(test2Name);
        test2.setOwner(repo.loggedInContributor());
        test2.setContextId(IContext.PUBLIC);
        logService.save(test2);
        
        long finalTotalCount = performCountQuery(repo, queryTotal);
        long finalLikeCount = performCountQuery(repo, queryLike);
        long finalOwnerCount = performCountQuery(repo, queryOwner, myId);
        
        assertEquals(2, finalTotalCount - initialTotalCount);
        assertEquals(1, finalLikeCount - initialLikeCount);
        assertEquals(2, finalOwnerCount - initialOwnerCount);
        
        IDataQuery ownerQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
        // Filters by a string parameter and selects the owner's item id. Passing test2's unique
        // name should yield exactly the single row that performSingletonQuery requires.
        ownerQuery.filter(r.name()._eq(queryLike.newStringArg()));
        ownerQuery.select(r.owner().itemId());
        Object ownerItemIdValue = performSingletonQuery(repo, ownerQuery, new Object[]{test2.getName()});
        // Column 0 is read as a string, so it is compared with the UUID's string value rather than
        // with the UUID object.
        assertEquals("Should have an owner set to loggedInContributor", myId.getUuidValue(), ownerItemIdValue);        
    }    
   
    /**
     * Saves two events owned by contrib1 and one owned by contrib2, then groups all events by
     * owner name with a count per group. Because the contributors persist across runs, their
     * counts may be larger, so only minimums are asserted.
     */
    public void testDataQuery2() throws TeamRepositoryException{


        LogEvent test1 = null;
        test1 = (LogEvent) getLogEventType().createItem();
        
        test1.setName("test1");
        test1.setOwner(contrib1);
        test1.setContextId(IContext.PUBLIC);
        logService.save(test1);

        LogEvent test2 = null;
        test2 = (LogEvent) getLogEventType().createItem();
        String test2Name = Helper.uniqueName("test2");
        test2.setName(test2Name);
        test2.setOwner(contrib1);
        test2.setContextId(IContext.PUBLIC);
        logService.save(test2);
   
        LogEvent test3 = null;
        test3 = (LogEvent) getLogEventType().createItem();
        String test3Name = Helper.uniqueName("test3");
        test3.setName(test3Name);
        test3.setOwner(contrib2);
        test3.setContextId(IContext.PUBLIC);
        logService.save(test3);
        
        BaseLogEventQueryModel.LogEventQueryModel r = BaseLogEventQueryModel.LogEventQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
        // Grouping by owner name yields one row per distinct owner name, holding that name and its
        // event count.
        query.select(r.owner().name(), query.count());
        query.groupBy(r.owner().name());

        IDataQueryPage dataQueryPage = queryUsingDataQuery(query, IQueryService.EMPTY_PARAMETERS);
        // getResultSize counts all groups; at least contrib1's and contrib2's must exist.
        assertTrue(dataQueryPage.getResultSize() >= 2);
        // Only rows in this first page (page size 100) are examined; getSize is the page's row
        // count.
        for (int i = 0; i < dataQueryPage.getSize(); i++){
            IDataRow dataRow = dataQueryPage.getRow(i);
            // column 0 is the owner name, column 1 the count
            String value1 = dataRow.getString(0);
            int value2 = dataRow.getInt(1);
            if (contrib1.getName().equals(value1)) {
                assertTrue(value2 >= 2);
            }
            if (contrib2.getName().equals(value1)) {
                assertTrue(value2 >= 1);
            }
        }
      
    }

    
    
    
    /**
     * Count query without parameters, delegating with the empty parameter array.
     */
    public long performCountQuery(ITeamRepository repository,
            IDataQuery countQuery) throws TeamRepositoryException {
        return performCountQuery(repository, countQuery, IQueryService.EMPTY_PARAMETERS);        
    }

    /**
     * Wraps a single UUID into a one-element array that fills the query's one UUID argument.
     */
    public long performCountQuery(ITeamRepository repository,
            IDataQuery countQuery, UUID param) throws TeamRepositoryException {
        return performCountQuery(repository, countQuery, new Object[]{param});        
    }

    
    public long performCountQuery(ITeamRepository repository,
            IDataQuery countQuery, Object[] params) throws TeamRepositoryException {
        // Converts the single returned value to a long, so a string "42" becomes 42.
        Number result = performSingletonNumberQuery(repository, countQuery, params);
        return result.longValue();        
    }
    
    /**
     * Runs a single-value query and parses the value, which is returned as a string, as an int. A
     * non-numeric value fails the test and the NumberFormatException is rethrown.
     */
    public Number performSingletonNumberQuery(ITeamRepository repository,
            IDataQuery singletonNumberQuery, Object[] params) throws TeamRepositoryException  {        
        Object singleton = performSingletonQuery(repository, singletonNumberQuery, params);
        try {
            return Integer.parseInt((String)singleton);
        } catch (NumberFormatException e){
            fail("Must be a integer");
            throw e;
        }
    }
    
    /**
     * Asserts that the query yields exactly one row and returns that row's first column read as a
     * string, whatever its declared type.
     */
    public Object performSingletonQuery(ITeamRepository repository,
            IDataQuery singletonQuery, Object[] params) throws TeamRepositoryException  {        
        IDataQueryPage dataQueryPage = queryUsingDataQuery(singletonQuery, params);
        assertEquals(1, dataQueryPage.getResultSize());
        IDataRow dataRow = dataQueryPage.getRow(0);
        return dataRow.getString(0);
    }    

    
    
    /**
     * Item type used by every test to create new LogEvents.
     */
    private IItemType getLogEventType()
    {
        return ILogVerticalFactory.LOGEVENT_ITEM_TYPE;
    }
    
    private IQueryService getQueryService() {
        // The query service is looked up again on each call through the same IClientLibraryContext
        // cast used for the log service.
        return (IQueryService)((IClientLibraryContext)repo).getServiceInterface(IQueryService.class);
    }
    
    /**
     * Collects complete LogEvents from every page of results. It starts with a page of up to 100
     * handles, then follows hasNext and the page token, fetching further pages of 10, and resolves
     * each page's handles through the item manager.
     */
    private List queryLogEvents(IItemQuery query) throws TeamRepositoryException
    {
        IItemQueryPage itemQueryPage = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 100);
        // The initial capacity is the total result size reported by the first page.
        List logEvents = new ArrayList(itemQueryPage.getResultSize());
        boolean hasMoreElements = true; 
        while (hasMoreElements) {

            List logEventHandles = itemQueryPage.getItemHandles();
            // Empty or null pages add nothing but still let the loop check hasNext.
            if (logEventHandles != null && logEventHandles.size() > 0)
            {
                logEvents.addAll(repo.itemManager().fetchCompleteItems(logEventHandles, 2, null));
            }

            hasMoreElements = itemQueryPage.hasNext();
            if (hasMoreElements){
                // The token and next start position from the current page identify where the
                // following page begins.
                itemQueryPage = (IItemQueryPage)getQueryService().fetchPage(itemQueryPage.getToken(), itemQueryPage.getNextStartPosition(),
                        10);
            }        
        }
        return logEvents;
    }
    
    private List findLogEventsByName(IItemQuery query, String logEventName) throws TeamRepositoryException
    {
        // Only a single page of up to 1000 results is read, with the name passed as the query's
        // single string parameter.
        IItemQueryPage itemQueryPage = getQueryService().queryItems(query, new Object[] { logEventName }, 1000);

        List logEventHandles = itemQueryPage.getItemHandles();
        if (logEventHandles != null && logEventHandles.size() > 0)
        {
            return repo.itemManager().fetchCompleteItems(logEventHandles, 2, null);
        }
        else
        {
            // When no handles come back, the method returns null rather than an empty list.
            return null;
        }
    }
    
    private IDataQueryPage queryUsingDataQuery(IDataQuery query, Object[] parameters) throws TeamRepositoryException {
        // Fetches one page of up to 100 rows; callers read only that page.
        return getQueryService().queryData(query, parameters, 100);
    }
    
}
