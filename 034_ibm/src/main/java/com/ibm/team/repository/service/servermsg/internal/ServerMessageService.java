/*
 * Manages server-wide broadcast messages, stored as change events in the "SystemMessage" category
 * under the public context, and caches which of them are currently showing. Each create and delete
 * saves or removes the item and then asks for a cache rebuild, done directly on a single server
 * or, in a cluster, by triggering a shared signal that a daemon listener thread waits on before
 * rebuilding. The cache is an immutable snapshot swapped into a volatile field and carries its own
 * expiry time, so getActiveMessages also rebuilds it lazily once a message starts or ends.
 */
package com.ibm.team.repository.service.servermsg.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.ChangeEventHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IDistributedOperationService.IDistributedSignal;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.servermsg.ActiveMessages;
import com.ibm.team.repository.service.servermsg.IServerMessageService;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ServerMessageService extends AbstractService implements
        IServerMessageService {

    /**
     * Logs listener failures so the refresh thread can keep looping.
     */
    private static final Logger LOGGER = Logger
            .getLogger(ServerMessageService.class);

    private static final String EVENT_CATEGORY = "SystemMessage"; //$NON-NLS-1$
    private static final UUID EVENT_CONTEXT = IContext.PUBLIC;

    /**
     * Caps how many messages the cached snapshot holds.
     */
    private static final int MAX_ACTIVE = 3;
    
    private static final String REFRESH_THREAD_NAME = "ServerMessage cache refresh"; //$NON-NLS-1$

    /**
     * Replaced wholesale on each rebuild; volatile so readers on other threads see the newest
     * snapshot without locking.
     */
    private volatile ActiveMessages activeMessages;

    /**
     * Static, so the listener thread, its stop flag and the signal are shared by every instance of
     * this service.
     */
    private static Thread refreshListenerThread;
    private static boolean refreshListenerThreadDisabled;
    private static IDistributedSignal refreshSignal;

    public ServerMessageService() {
        super();
        // Starts with an empty snapshot so getActiveMessages and the lock in updateActiveMessages
        // have an object to use before activation.
        activeMessages = new ActiveMessages();
    }

    @Override
    protected void activate() {
        super.activate();
        try {
            // The listener is started before the first rebuild; a checked failure in either is
            // wrapped so activation itself fails.
            startRefreshListenerThread();
            updateActiveMessages();
        } catch (TeamRepositoryException exp) {
            throw new RuntimeException(exp);
        }
    }

    @Override
    protected void deactivate() {
        // The listener is stopped before the base class shuts down the services it uses.
        stopRefreshListenerThread();
        super.deactivate();
    }

    /**
     * Rebuilds the snapshot from all stored messages, keeping those already started and not yet
     * ended and setting the expiry to the earliest future start or end. Example with now=1000: A
     * (start 500, end 2000) is kept, expiry 2000; B (start 1500, end 3000) is not kept, expiry
     * becomes 1500.
     */
    public void updateActiveMessages() throws TeamRepositoryException {
        ActiveMessages cached = activeMessages;
        synchronized (activeMessages) {
            // Another thread replaced the snapshot while this one waited for the lock, so its
            // rebuild already covers this request.
            if (cached != null && cached != activeMessages) {
                return;
            }
            // Fetches every message in the category, sorted by ascending event time, with no count
            // limit.
            IChangeEvent[] items = getMessages(false, 0);
            long now = System.currentTimeMillis();
            long cacheCreateTime = now;
            long cacheExpireTime = Long.MAX_VALUE;
            List<IChangeEvent> itemArray = new LinkedList<IChangeEvent>();
            for (int i = 0; i < items.length; i++) {
                ChangeEvent message = (ChangeEvent) items[i];
                long startTime = message.getTime().getTime();
                // a message without expiration never expires
                long endTime = message.getExpiration() == null ? Long.MAX_VALUE
                        : message.getExpiration().getTime();
                if (endTime > now) {
                    if (startTime <= now) {
                        itemArray.add(message);
                    } else {
                        // A message not yet started makes the cache go stale at its start time.
                        cacheExpireTime = Math.min(cacheExpireTime, startTime);
                    }
                    // Every unended message, shown or not, bounds the expiry by its end; with
                    // none, the expiry stays at Long.MAX_VALUE and only an explicit refresh
                    // rebuilds it.
                    cacheExpireTime = Math.min(cacheExpireTime, endTime);
                }
            }
            if (itemArray.size() > MAX_ACTIVE) {
                // Keeps the three earliest-starting active messages, since the list follows the
                // query's ascending order.
                itemArray = itemArray.subList(0, MAX_ACTIVE);
            }
            activeMessages = new ActiveMessages(itemArray, cacheCreateTime,
                    cacheExpireTime);
        }
    }

    private void doSignalCacheRefresh() throws TeamRepositoryException {
        // In a cluster the signal lets the listener thread rebuild instead of this thread.
        if (distributedOperationService().isInCluster()) {
            IDistributedSignal signal = getRefreshSignal();
            signal.trigger();
        } else {
            updateActiveMessages();
        }
    }

    /**
     * Lazily looks up the signal by a name built from this class name plus ".signal", then reuses
     * it.
     */
    private synchronized IDistributedSignal getRefreshSignal() throws TeamRepositoryException {
        if (refreshSignal == null) {
            String refreshSignalName = new StringBuilder(ServerMessageService.class.getName()).append(".signal").toString(); //$NON-NLS-1$
            refreshSignal = distributedOperationService().getSignal(refreshSignalName);
        }
        return refreshSignal;
    }

    private void startRefreshListenerThread() {
        // Only a cluster needs the listener; a single server refreshes directly.
        if (!distributedOperationService().isInCluster()) {
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                while (!refreshListenerThreadDisabled) {
                    try {
                        // Blocks until some create or delete triggers the signal, then rebuilds
                        // the snapshot.
                        IDistributedSignal signal = getRefreshSignal();
                        signal.waitFor();
                        updateActiveMessages();
                    } catch (InterruptedException exp) {
                        // interrupted on shutdown; the loop checks the disabled flag
                    } catch (TeamRepositoryException exp) {
                        LOGGER.error("Error waiting for notification of server message changes", exp); //$NON-NLS-1$
                    }
                }
            }
        };
        refreshListenerThread = new Thread(runnable, REFRESH_THREAD_NAME);
        // Daemon, so the blocked thread does not keep the JVM alive.
        refreshListenerThread.setDaemon(true);
        // Cleared before start so a stop followed by a restart lets the new thread loop.
        refreshListenerThreadDisabled = false;
        refreshListenerThread.start();
    }

    private void stopRefreshListenerThread() {
        if (refreshListenerThread != null) {
            // The flag is set before the interrupt so the woken thread leaves its loop instead of
            // waiting again.
            refreshListenerThreadDisabled = true;
            refreshListenerThread.interrupt();
            refreshListenerThread = null;
        }
    }

    public IChangeEvent createMessage2(String description,
            long startDate) throws TeamRepositoryException {
        // Passes an end date of 0, so the message gets no expiration and never ends.
        return createMessage(description, startDate, 0);
    }

    public IChangeEvent createMessage(String description,
            long startDate, long endDate) throws TeamRepositoryException {
        ChangeEvent changeEvent = (ChangeEvent) IItemType.IRegistry.INSTANCE.getItemType(
                RepositoryPackage.eINSTANCE.getChangeEvent().getName(),
                "com.ibm.team.repository").createItem(); //$NON-NLS-1$
        changeEvent.setCategory(EVENT_CATEGORY);
        changeEvent.setContextId(EVENT_CONTEXT);
        changeEvent.setAuthor(getAuthenticatedContributor());
        changeEvent.setDescription(description);
        changeEvent.setEventTime(new Timestamp(startDate));
        // An end date of 0 means no expiration.
        if (endDate != 0L) {
            changeEvent.setExpiration(new Timestamp(endDate));
        }
        changeEvent = (ChangeEvent) getRepositoryItemService().saveItem(
                changeEvent);
        // Refresh follows the save so the rebuilt cache sees the new item.
        doSignalCacheRefresh();
        return changeEvent;
    }

    public IChangeEvent createMessageWithSubtype(String description, String subtype,
            long startDate, long endDate) throws TeamRepositoryException {
        ChangeEvent changeEvent = (ChangeEvent) IItemType.IRegistry.INSTANCE.getItemType(
                RepositoryPackage.eINSTANCE.getChangeEvent().getName(),
                "com.ibm.team.repository").createItem(); //$NON-NLS-1$
        changeEvent.setCategory(EVENT_CATEGORY);
        changeEvent.setContextId(EVENT_CONTEXT);
        changeEvent.setAuthor(getAuthenticatedContributor());
        changeEvent.setDescription(description);
        changeEvent.setEventTime(new Timestamp(startDate));
        // Unlike createMessage, the expiration is set for every end date, so 0 gives an epoch
        // expiration, which the cache treats as already ended.
        changeEvent.setExpiration(new Timestamp(endDate));
        if (subtype != null) {
            // The subtype is stored as a string extension only when one is given.
            changeEvent.setStringExtension("Subtype", subtype); //$NON-NLS-1$
        }
        changeEvent = (ChangeEvent) getRepositoryItemService().saveItem(
                changeEvent);
        doSignalCacheRefresh();
        return changeEvent;
    }

    public void deleteMessage(IChangeEventHandle changeEvent)
            throws TeamRepositoryException {
        getRepositoryItemService().deleteItem(changeEvent);
        // Refresh follows the delete so the rebuilt cache drops the item.
        doSignalCacheRefresh();
    }

    /**
     * Queries messages in this category sorted by ascending event time; activeOnly keeps those
     * started and either unexpired or without an expiration, and a positive maxCount keeps only
     * that many earliest ones.
     */
    public IChangeEvent[] getMessages(boolean activeOnly, int maxCount)
            throws TeamRepositoryException {
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = model.eventCategory()._eq(EVENT_CATEGORY);
        if (activeOnly) {
            Date currentTime = new Date();
            predicate = predicate._and(model.eventTime()._ltOrEq(currentTime));
            predicate = predicate._and(model.eventExpiration()._gt(currentTime)
                    ._or(model.eventExpiration()._isNull()));
        }
        query.filter(predicate).orderByAsc(model.eventTime());
        IItemQueryResult queryResult = getServerQueryService().queryItems(
                query, IServerQueryService.EMPTY_PARAMETERS);
        IItemHandle[] itemHandles = queryResult.toHandleArray();
        // Truncates handles before fetching, so only needed items load; 0 or a negative count
        // keeps all, and 2 of 5 results keeps the first two.
        if (maxCount > 0 && maxCount < itemHandles.length) {
            itemHandles = Arrays.copyOfRange(itemHandles, 0, maxCount);
        }
        IItem[] items = getRepositoryItemService().fetchItems(itemHandles,
                null);
        IChangeEvent[] changeEvents = new IChangeEvent[items.length];
        for (int i = 0; i < items.length; i++) {
            changeEvents[i] = (ChangeEvent) items[i];
        }
        return changeEvents;
    }

    /**
     * Builds a handle from the id and fetches the item; the declared ItemNotFoundException covers
     * an id with no stored item.
     */
    public IChangeEvent getMessage(UUID itemId) throws TeamRepositoryException, ItemNotFoundException {
        ChangeEventHandle handle = RepositoryFactory.eINSTANCE.createChangeEventHandle();
        handle.setItemId(itemId);
        ChangeEvent event = (ChangeEvent) getRepositoryItemService().fetchItem(handle, null);
        return event;
    }

    
    public ActiveMessages getActiveMessages() throws TeamRepositoryException {
        // Rebuilds only after the snapshot's expiry, when a message has started or ended.
        if (System.currentTimeMillis() > activeMessages.getExpireTime()) {
            updateActiveMessages();
        }
        return activeMessages;
    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    private IServerQueryService getServerQueryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }

    private IDistributedOperationService distributedOperationService() {
        return (IDistributedOperationService) getService(IDistributedOperationService.class);
    }
}
