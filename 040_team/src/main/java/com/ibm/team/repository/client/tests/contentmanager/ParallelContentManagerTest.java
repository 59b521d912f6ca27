/*
 * Runs a stress test of the content manager in which writer, reader and deleter tasks work against
 * the repository at the same time. Writers claim indices from a shared counter, store the
 * generated bytes for each index as content, and save LogProblem items in batches; each item's
 * severity holds its index. Readers query those items, map each one back to its bytes by severity,
 * and check the retrieved content. Deleters save and delete unrelated teams and log events to add
 * load. The volatile stop flag ends the run, and savedContent is shared under the test instance's
 * lock.
 */
package com.ibm.team.repository.client.tests.contentmanager;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.internal.tests.query.BaseLogProblemQueryModel;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tests for concurrent use of the ContentManager across several threads.
 * 
 * The threads are of three types:
 * <ul>
 *   <li> Reader: queries all items belonging to a dedicated team, and reads their
 *   content, ensuring it is correct.  May join (every other query)
 *   <li> Writer: reserves an index into a series of content blocks, generates a
 *   new LogProblem item, saves it (via multiSaveDelete()), and captures the new
 *   item so that it can be verified later.
 *   <li> Deleter: creates unrelated items (teams and log events) and deletes
 *   them again at random.
 * </ul>
 */
public class ParallelContentManagerTest extends AbstractAutoLoginClientTest {
    /**
     * Used as the team name, as every attachment's name (which the join query matches), and as the
     * prefix of the names of items that deleters create.
     */
    protected static final String TEST_NAME= "ParallelContentManagerTest";

    // The content data to store (i.e., the input data)
    protected byte[][] contentArrays;

    // The LogProblem items created during the test
    protected LogProblem[] savedItems;

    /**
     * Indexed like contentArrays. storeContent fills a slot before its item is saved, so any index
     * a reader finds through a query already has its content here. Every read and write holds this
     * instance's lock.
     */
    private IContent[] savedContent;  // GuardedBy(this)

    /**
     * Keeps its own list of live items. It always creates when the list has fewer than 10 items
     * and always deletes when it has more than 20; between those it picks at random. Once stop is
     * set, it deletes until the list is empty.
     */
    private class Deleter implements Callable<String> {

        final Random rnd = new Random();
        final String name;
        final List<IManagedItem> items = new ArrayList<IManagedItem>();

        Deleter(String name) {
            this.name= name;
        }

        @Override
        public String toString() {
            return this.name;
        }

        /**
         * A TestStoppedException thrown by the monitor ends the task quietly. Any other failure
         * sets stop so that every task winds down, and is rethrown wrapped with the task's name.
         * The finally block removes any items still listed, such as those left after a failure.
         */
        public String call() throws Exception {
            try {
                impl();
            } catch (TestStoppedException e) {
                // silently end
            } catch (Throwable t) {
                // tell the world that it's time to stop
                stop= true;
                throw new Exception(this.name + " failed", t);
            } finally {
                cleanup(items);
            }
            return this.name;
        }
        private void impl() throws Exception {
            final IContributorHandle user= (IContributorHandle)repo.loggedInContributor().getItemHandle();
            int counter= 0;
            // After stop is set, the loop keeps running only to drain the list, because the stop
            // branch below forces a delete on each pass.
            while (!stop  ||  !items.isEmpty()) {
                boolean delete;
                if (stop) {
                    delete= true;
                } else if (items.size() > 20) {
                    delete= true;
                } else if (items.size() < 10) {
                    delete= false;
                } else {
                    delete= rnd.nextBoolean();
                }
                if (!delete) {
                    ++ counter;
                    // The counter and a random number keep names distinct within and across
                    // deleters.
                    String nextName= TEST_NAME + " " + counter + " " + rnd.nextInt();
                    IManagedItem newItem;
                    if (rnd.nextBoolean()) {
                        ITeam newTeam= (ITeam)ITeam.ITEM_TYPE.createItem();
                        newTeam.setName(nextName);
                        newItem= newTeam;
                    } else {
                        LogEvent event= (LogEvent) ILogVerticalFactory.LOGEVENT_ITEM_TYPE.createItem();
                        event.setName(nextName);
                        event.setOwner(user);
                        newItem= event;
                    }
                    // The item returned by the save, not the unsaved local one, is kept so that
                    // its handle can be used later to delete it.
                    newItem= logService.save(newItem);
                    items.add(newItem);

                } else {
                    // The list is never empty here: a delete is chosen only under stop while the
                    // loop requires items, or when the size is 10 or more, so nextInt never gets a
                    // zero bound.
                    int ndx= rnd.nextInt(items.size());
                    IItem item= items.remove(ndx);
                    logService.delete(item.getItemHandle());
                }
            }
        }
    }

    /**
     * Repeatedly finds the test's LogProblems and validates their content until it has seen all
     * numItems distinct indices or stop is set.
     */
    private class Reader implements Callable<String> {

        final String name;

        // Per-item counts (mapped via the item's severity)
        private final Integer zero= Integer.valueOf(0);
        /**
         * Keys are the distinct severities (indices) seen so far; the map's size is what impl
         * compares against numItems.
         */
        private Map<Integer, Integer> readCounts= new HashMap<Integer, Integer>();

        private ArrayList<Integer> indices= new ArrayList<Integer>();
        private final int numItems;
        /**
         * Toggled after each query, so that successive searches alternate between the
         * attachment-name join and the teamResponsible filter.
         */
        private boolean join= true;

        Reader(String name, int numItems) {
            this.name= name;
            this.numItems= numItems;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @SuppressWarnings("unused")
        public String call() throws Exception {
            try {
                impl();
            } catch (TestStoppedException e) {
                // silently end
            } catch (Throwable t) {
                // tell the world that it's time to stop
                stop= true;
                throw new Exception(this.name + " failed", t);
            }
            return this.name;
        }
        private void impl() throws Exception {
            // Ends either when every index has been seen at least once, or when stop is set by
            // another task or by doTest after the writers finish.
            while (!stop  &&  readCounts.size() < numItems) {
                findNewItems();
                if (stop) {
                    break;
                }

                // Randomly check the items we've found.
                indices.clear();
                // Copies the keys into indices and shuffles them, so each pass validates the items
                // in a new order.
                Set<Map.Entry<Integer, Integer>> set= readCounts.entrySet();
                Iterator<Map.Entry<Integer, Integer>> iterator= set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Integer> entry= iterator.next();
                    Integer key= entry.getKey();
                    indices.add(key);
                }
                Collections.shuffle(indices );

                for (Integer index: indices) {
                    fetchContentAndValidate(index);

                    // Each key was put with a count of zero when found, so get never returns null
                    // here.
                    Integer count= readCounts.get(index);
                    Integer newCount= 1 + count.intValue();
                    readCounts.put(index, newCount);

                    // Yield so that we run smoothly and our setting "stop" will
                    // be valid
                    Thread.sleep(1);

                    if (stop) {
                        break;
                    }
                }
            }
        }

        // @return the number of new items found
        private int findNewItems() throws TeamRepositoryException {
            // The stop check must come after the query, because findAllItems stops paging when
            // stop is set and may then return only part of the items.
            List<IItemHandle> handles= findAllItems(join);
            join= ! join;  // toggle
            if (stop) {
                return 0;
            }
            // The monitor throws TestStoppedException from this call once stop is set.
            List<IItem> items= itemManager.fetchCompleteItems(handles, 0, monitor);
            int newItemCount= 0;
            for (IItem item: items) {
                // Both queries use the LogProblem root model, so each fetched item is a
                // LogProblem.
                LogProblem problem= (LogProblem)item;
                // The severity holds the index that createNewItem assigned, which selects the
                // expected bytes in contentArrays.
                int index= problem.getSeverity();
                Integer key= Integer.valueOf(index); 
                if (readCounts.containsKey(key)) {
                    continue;
                }
                readCounts.put(key, zero);
                ++ newItemCount;
            }
            return newItemCount;
        }
    }
    
    /**
     * Claims item indices from the shared counter and saves the new items in batches of txnSize
     * with a single multiSaveDelete per batch.
     */
    private class Writer implements Callable<String> {

        final String name;
        private final int numItemsToCreate;
        private final int txnSize;

        public Writer(String name, int numItemsToCreate, int txnSize) {
            this.name= name;
            this.numItemsToCreate= numItemsToCreate;
            this.txnSize= txnSize;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @SuppressWarnings("unused")
        public String call() throws Exception  {
            try {
                impl();
            } catch (TestStoppedException e) {
                // silently end
            } catch (Throwable t) {
                // tell the world that it's time to stop
                stop= true;
                throw new Exception(this.name + " failed", t);
            }
            return this.name;
        }

        private void impl() throws Exception {
            int index;

            // Created but not yet saved to the repo
            Map<Integer, LogProblem> itemsToSave= new HashMap<Integer, LogProblem>();

            // getAndIncrement gives each index to exactly one writer. Stop is tested first, so no
            // index is claimed after it is set. For example, with 100 items, a batch size of 10
            // and two writers, the claims between them cover 0 to 99.
            while (!stop  &&  (index= nextToWrite.getAndIncrement()) < numItemsToCreate) {
                LogProblem problem= createNewItem(index);
                itemsToSave.put(index, problem);

                // Flushes a full batch. A writer may hold fewer than txnSize items at the end, and
                // these are flushed after the loop.
                if (!stop  &&  itemsToSave.size() >= txnSize) {
                    saveItems(itemsToSave);
                    itemsToSave.clear();
                }
            }

            // Saves the final partial batch. For example, if a writer claimed 47 indices with
            // txnSize 10, the last 7 are saved here.
            if (! stop  &&  ! itemsToSave.isEmpty()) {
                saveItems(itemsToSave);
                itemsToSave.clear();
            }
            // Reached only when impl ends without an exception. doTest reads this count to decide
            // when to set stop.
            activeWriters.decrementAndGet();
        }
    }

    /**
     * Reset to zero by doTest before any writer starts.
     */
    protected AtomicInteger nextToWrite= new AtomicInteger();  // Writers get new indices atomically
    protected AtomicInteger activeWriters= new AtomicInteger();  // number of active writer threads
    /**
     * Volatile so that every thread sees the change, whichever task or doTest sets it.
     */
    protected volatile boolean stop= false;

    // Helpers
    protected IItemManager itemManager;
    private IContentManager contentManager;
    private ILogService logService;
    private IQueryService queryService; 

    // Container item
    private ITeam team;

    /**
     * Shared by all tasks. It turns the stop flag into a TestStoppedException inside repository
     * calls.
     */
    private IProgressMonitor monitor= new StoppingProgressMonitor();

    /**
     * Every callback except isCanceled throws TestStoppedException once stop is set, so any long
     * call given this monitor aborts at its next progress report.
     */
    private class StoppingProgressMonitor implements IProgressMonitor {
        private void throwIfStopped() {
            if (! stop) {
                return;
            }
            throw new TestStoppedException();
        }
        public void beginTask(String name, int totalWork) {
            throwIfStopped();
        }
        public void done() {
            throwIfStopped();
        }
        public void internalWorked(double work) {
            throwIfStopped();
        }
        /**
         * Reports stop as cancellation instead of throwing.
         */
        public boolean isCanceled() {
            return stop;
        }
        public void setCanceled(boolean value) {
            throwIfStopped();
        }
        public void setTaskName(String name) {
            throwIfStopped();
        }
        public void subTask(String name) {
            throwIfStopped();
        }
        public void worked(int work) {
            throwIfStopped();
        }
    }

    public ParallelContentManagerTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        itemManager= repo.itemManager();
        contentManager= repo.contentManager();
        logService= getService(ILogService.class);
        queryService= getService(IQueryService.class);

        // Ensure that we have an existing team
        try {
            // A missing team may be signalled either by this exception or by a null result, and
            // both lead to creating the team.
            team= Helper.findTeam(repo, TEST_NAME);
        } catch (ItemNotFoundException e) {
            team= null;
        }
        if (team == null) {
            team= (ITeam)ITeam.ITEM_TYPE.createItem();
            team.setName(TEST_NAME);
            team= (ITeam)logService.save(team);
        }

        // Cleanup items from past executions
        List<IItemHandle> handles= findAllItems(false);
        // Deletes LogProblems left from earlier runs. stop is still false here, so findAllItems
        // reads every page.
        cleanup(handles);
    }

    /**
     * The repository object is cast to IClientLibraryContext to look up a service interface by its
     * class; the result's type is cast without checking.
     */
    private <T> T getService(Class<T> clazz) {
        IClientLibraryContext ctx= (IClientLibraryContext)repo;
        Object serviceObject= ctx.getServiceInterface(clazz);
        @SuppressWarnings("unchecked")
        T service= (T)serviceObject;
        return service;
    }

    /**
     * Deletes every item the writers recorded and then the team, ignoring items already gone,
     * before the superclass teardown runs.
     */
    @Override
    protected void tearDown() throws Exception {
        // Delete the items saved during the test
        if (this.savedItems != null) {
            for (LogProblem item: this.savedItems) {
                if (item != null) {
                    try {
                        logService.delete(item);
                    } catch (ItemNotFoundException e) {
                        // keep going
                    }
                }
            }
        }

        // Cleanup the team
        try {
            if (team != null) {
                logService.delete(team);
            }
        } catch (ItemNotFoundException e) {
            // keep going
        }
        super.tearDown();
    }

    /**
     * The arguments are, in order: writer, reader and deleter thread counts, the number of items
     * and the batch size.
     */
    public void testW2_R2_D2_I100_S10() throws Exception {
        doTest(2, 2, 2, 100, 10);
    }

    public void testW4_R4_D4_I5000_S500() throws Exception {
        doTest(4, 4, 4, 5000, 500);
    }


    /**
     * Starts every task on its own thread, then polls until all of them have finished. It rethrows
     * the first failure, if any.
     */
    private void doTest(int writeThreads, int readThreads, int deleteThreads, int numItemsToCreate, int txnSize) throws Exception {
        this.savedItems= new LogProblem[numItemsToCreate];
        savedContent= new IContent[numItemsToCreate];
        this.nextToWrite.set(0);

        // Content is generated before any thread starts, so every task sees a fully filled
        // contentArrays.
        generateContent(numItemsToCreate);

        List<Writer> writers= new ArrayList<Writer>();
        for (int i= 0; i < writeThreads; ++ i) {
            Writer writer= new Writer("Writer " + (i+1), numItemsToCreate, txnSize);
            writers.add(writer);
        }
        List<Reader> readers= new ArrayList<Reader>();
        for (int i= 0; i < readThreads; ++ i) {
            Reader reader= new Reader("Reader " + (i+1), numItemsToCreate);
            readers.add(reader);
        }
        List<Deleter> deleters= new ArrayList<Deleter>();
        for (int i= 0; i < deleteThreads; ++ i) {
            Deleter deleter= new Deleter("Deleter " + (i+1));
            deleters.add(deleter);
        }

        List<Future<String>> futures= new ArrayList<Future<String>>();
        for (Writer writer: writers) {
            Future<String> future= startComputing(writer);
            futures.add(future);
            // Counted per started writer. Each writer decrements the count when it finishes
            // normally.
            activeWriters.incrementAndGet();
        }
        for (Reader reader: readers) {
            Future<String> future= startComputing(reader);
            futures.add(future);
        }
        for (Deleter deleter: deleters) {
            Future<String> future= startComputing(deleter);
            futures.add(future);
        }

        // Check for completions or failures
        ExecutionException firstEx= null;
        // Each pass waits up to 20 ms on each remaining future and removes those that completed or
        // failed.
        while (! futures.isEmpty()) {
            Iterator<Future<String>> iterator= futures.iterator();
            while (iterator.hasNext()) {
                Future<String> future= iterator.next();
                try {
                    future.get(20, TimeUnit.MILLISECONDS);  // throws TimeoutException
                    iterator.remove();

                    // Stop when the writers are all done
                    if (activeWriters.get() == 0) {
                        stop= true;
                    }

                } catch (TimeoutException e) {
                    // Just keep waiting.
                } catch (ExecutionException ex) {
                    // Throw the first one later
                    System.err.println("Caught ExecutionException: " + ex.toString());
                    iterator.remove();
                    // Only the first failure is kept. Setting stop lets the other tasks end so
                    // that the loop can finish.
                    if (firstEx == null) {
                        stop= true;
                        System.err.println("Setting stop flag");
                        firstEx= ex;
                    }
                }
            }
        }

        // Throw the first ExecutionException we encountered
        if (firstEx != null) {
            // A failure caught inside call arrives as the Exception that names the task, so the
            // Exception branch rethrows it with the original failure as its cause.
            Throwable cause= firstEx.getCause();
            if (cause instanceof RuntimeException) {
                RuntimeException ex= (RuntimeException) cause;
                throw ex;
            } else if (cause instanceof Error) {
                Error ex= (Error) cause;
                throw ex;
            } else if (cause instanceof Exception) {
                Exception ex= (Exception) cause;
                throw ex;
            } else {
                throw firstEx;
            }
        }
    }

    /**
     * The fixed seed 1 makes the content identical on every run. Each block is between 100 and
     * 4099 bytes, because nextInt(4000) yields 0 to 3999.
     */
    private void generateContent(int numItemsToCreate) {
        contentArrays= new byte[numItemsToCreate][];
        Random rnd= new Random(1);
        for (int i= 0; i < contentArrays.length; ++ i) {
            int size= rnd.nextInt(4000) + 100;
            byte[] content= createData(size, rnd );
            contentArrays[i]= content;
        }
    }

    /**
     * Saves one batch in a single multiSaveDelete call, then records each saved copy at its own
     * index by matching item ids.
     */
    protected void saveItems(Map<Integer, LogProblem> itemsToSave) throws TeamRepositoryException {
        IManagedItem[] items= new IManagedItem[itemsToSave.size()];
        itemsToSave.values().toArray(items);
        // Arrays.asList is backed by the array, so this shuffle reorders items in place before
        // they are submitted.
        Collections.shuffle(Arrays.asList(items));
        IItem[] savedLogItems= logService.multiSaveDelete(items, null);

        int maxIndex= 0;  
        for (Map.Entry<Integer, LogProblem> entry: itemsToSave.entrySet()) {
            Integer index= entry.getKey();
            LogProblem problem= entry.getValue();
            if (problem.getSeverity() > maxIndex) {
                maxIndex= problem.getSeverity();
            }
            boolean found= false;
            for (IItem savedItem: savedLogItems) {
                // Saved items are matched by item id rather than by position in the returned
                // array. The search is quadratic in the batch size.
                if (problem.sameItemId(savedItem)) {
                    addSavedItem(index, (LogProblem)savedItem);
                    found= true;
                    break;
                }
            }
            if (!found) {
                // fail throws an assertion error; the writer's call catches it, sets stop and
                // rethrows it wrapped.
                fail("Expected to find the item!");
            }
        }
    }
    
    /**
     * Stores the content first, then builds an unsaved LogProblem whose attachment refers to it
     * and whose severity is set to index.
     */
    protected LogProblem createNewItem(int index) throws TeamRepositoryException {
        IContent content= storeContent(index);

        String description= "A log of " + content.getRawLength() + " bytes.";
        LogAttachment attachment= TestsFactory.eINSTANCE.createLogAttachment();
        attachment.setName(TEST_NAME);
        attachment.setDescription(description);
        attachment.setContent(content);

        LogProblem problem= (LogProblem)IProblem.ITEM_TYPE.createItem();
        problem.setTeamResponsible(team);
        problem.setSeverity(index);
        problem.getAttachments().add(attachment);

        return problem;
    }

    /**
     * Uses the same lock as savedContent, because writers record into the shared array
     * concurrently.
     */
    private synchronized void addSavedItem(int index, LogProblem savedItem) {
        savedItems[index]= savedItem;
    }

    /**
     * The monitor may throw TestStoppedException from the store. The content is recorded under the
     * instance lock only after a successful store.
     */
    private IContent storeContent(int index) throws TeamRepositoryException {
        byte[] rawContent= contentArrays[index];
        InputStream strm= new ByteArrayInputStream(rawContent);
        IContent content= contentManager.storeContent(strm, null, monitor);
        synchronized (this) {
            savedContent[index]= content;
        }
        return content;
    }

    /**
     * Returns a copy of the array taken under the lock, so callers see a consistent snapshot while
     * writers continue.
     */
    protected synchronized IContent[] captureCurrentContents() {
        IContent[] clone= savedContent.clone();
        return clone;
    }

    /**
     * Reads the stream one byte at a time and compares each byte with the source. The final check
     * catches a short stream; for example, 149 bytes read for a 150-byte block fails on the
     * lengths.
     */
    protected void fetchContentAndValidate(int index) throws TeamRepositoryException, IOException {
        IContent content= null;
        synchronized (this) {
            content= savedContent[index];
        }
        byte[] expectedContent= contentArrays[index];

        InputStream strm= contentManager.retrieveContentStream(content, monitor);
        int offset= 0;
        int c;
        while ((c= strm.read()) >= 0) {
            byte expected= expectedContent[offset];
            byte actual= (byte)c;
            if (actual != expected) {
                assertEquals("Content different at offset " + offset, expectedContent[offset], c);
            }
            ++ offset;
        }
        assertEquals(expectedContent.length, offset);
        strm.close();
    }

    /**
     * Continues the caller's seeded sequence, so the bytes depend on every earlier call.
     */
    private byte[] createData(int size, Random rnd) {
        byte[] data= new byte[size];
        rnd.nextBytes(data );
        return data;
    }

    /**
     * @param join Whether to find the items by their attachment name (a join)
     * rather than by their responsible team
     * @see Reader#join explicit joins
     */
    private List<IItemHandle> findAllItems(boolean join) throws TeamRepositoryException {
        // Both modes query LogProblems. With join, they are matched through their attachments'
        // name; otherwise through their responsible team.
        BaseLogProblemQueryModel.LogProblemQueryModel model= BaseLogProblemQueryModel.LogProblemQueryModel.ROOT;
        IItemQuery query= (IItemQuery)IItemQuery.FACTORY.newInstance(model);

        Object[] params;

        if (join) {
            // attachment.name == param
            IStringInputArg arg= query.newStringArg();
            query.filter(model.attachments().name()._eq(arg));
            params= new Object[] { TEST_NAME };
        } else {
            // teamResponsible == param
            IItemHandleInputArg arg= query.newItemHandleArg();
            query.filter(model.teamResponsible()._eq(arg));
            params= new Object[] { team };
        }

        // Fetches results in pages of up to 512 handles.
        IItemQueryPage page= queryService.queryItems(query, params, 512);
        List<IItemHandle> handles= new ArrayList<IItemHandle>();
        handles.addAll(page.getItemHandles());
        // Paging stops early once stop is set, so the caller may get only part of the matches.
        while (page.hasNext()  &&  ! stop) {
            page= (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
            handles.addAll(page.getItemHandles());
        }
        return handles;
    }

    // @param handlesOrItemsToDelete Either a list of item handles or a list of managed items
    @SuppressWarnings("unchecked")
    private void cleanup(List handlesOrItemsToDelete) {
        // Accepts either handles or full items. A full item is replaced by its own handle, so only
        // handles are deleted.
        List<IManagedItemHandle> handles= new ArrayList<IManagedItemHandle>();
        for (Iterator iterator= handlesOrItemsToDelete.iterator(); iterator.hasNext();) {
            IManagedItemHandle handle= (IManagedItemHandle)iterator.next();
            if (handle.hasFullState()) {
                IManagedItem item= (IManagedItem)handle.getFullState();
                handle= (IManagedItemHandle)item.getItemHandle();
            }
            handles.add(handle);
        }
        // Deletes in adaptive batches that start at 64. For example, with 100 handles the first 64
        // are deleted together; on success the limit becomes 128, and the remaining 36 go in one
        // batch once the queue is empty.
        int limit= 64;
        List<IManagedItemHandle> deleteThese= new ArrayList<IManagedItemHandle>(limit);
        while (!handles.isEmpty()  ||  !deleteThese.isEmpty()) {
            if (! handles.isEmpty()) {
                IItemHandle itemHandle= handles.remove(0);
                IManagedItemHandle managedHandle= (IManagedItemHandle)itemHandle;
                deleteThese.add(managedHandle);
            }

            // Keeps filling the batch while it is below the limit and more handles wait.
            if (deleteThese.size() < limit  &&  ! handles.isEmpty()) {
                continue;
            }

            IManagedItemHandle[] array= new IManagedItemHandle[deleteThese.size()];
            array= deleteThese.toArray(array);
            try {
                logService.multiSaveDelete(null, (IItemHandle[])array);
                // A successful batch doubles the limit for the next one.
                limit *= 2;  // success, so grow the batch
            } catch (TeamRepositoryException e) {
                // failure, so shrink the batch
                limit /= 2;

                // and re-queue the batch, unless it was a single item
                if (array.length > 1) {
                    // A failed batch goes back on the queue and will be retried under the halved
                    // limit. A single failed item is dropped instead, so the loop always
                    // terminates.
                    handles.addAll(deleteThese);
                }
            }
            deleteThese.clear();
        }
    }

    /**
     * Unchecked, so it can pass out of monitor callbacks that declare no exceptions; each task's
     * call catches it and ends quietly.
     */
    private static class TestStoppedException extends RuntimeException {
    }

    /**
     * Runs the task on a new thread. The FutureTask holds its result or failure for doTest to
     * poll.
     */
    private static <T> FutureTask<T> startComputing(Callable<T> callable) {
        FutureTask<T> future= new FutureTask<T>(callable);
        new Thread(future).start();
        return future;
    }
}
