/*
 * Manages server messages stored as repository change events in one category, and turns them into
 * ServerMessage beans. It also keeps a cached ActiveServerMessages snapshot. Queries go to the
 * query service, which returns handles. The item service fetches those handles, and
 * toServerMessage turns each event into a bean, fetching its author on the way. Every create,
 * save, cancel and delete ends by rebuilding the cache. Reads of the active set also rebuild it
 * once its expiry instant has passed. The cached reference is volatile and is replaced whole under
 * the instance lock, never changed in place.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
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
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.servermsg.dto.ActiveServerMessages;
import com.ibm.team.repository.service.servermsg.dto.CreateServerMessage;
import com.ibm.team.repository.service.servermsg.dto.ServerMessage;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class ServerMessageService extends AbstractService implements IServerMessageService {

    /**
     * Caps the active list. Messages arrive sorted by ascending event time, so the
     * earliest-starting ones are the ones kept.
     */
    private static final int MAX_ACTIVE = 10;
    /**
     * Marks a change event as a server message; queries and creation both rely on it.
     */
    private static final String EVENT_CATEGORY = "SystemMessage";
    public static final String SUBTYPE_STRING_EXTENSION = "Subtype";
    /**
     * Swapped as a whole object, so readers need no lock; it starts with no expiry time, so the
     * first read triggers a rebuild.
     */
    private volatile ActiveServerMessages activeServerMessages = new ActiveServerMessages();

    @Override
	protected void activate() {
		super.activate();
		try {
			// When the URL starts with "local", activation skips building the cache; any other
			// failure is rethrown unchecked and fails activation.
			String url = getPublicRepositoryURL();
			if (url.startsWith("local")) {
				return;
			}
			updateActiveServerMessages();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
    public String getPublicRepositoryURL() {
		// Falls back to the local server URL, then to a fixed loopback address, so this never
		// returns null; ServerMessage appends a path to the result.
		String s = super.getPublicRepositoryURL();
		if (s == null)
			s = this.getLocalServerURL();
		if (s == null)
			s = "https://127.0.0.1:9443/jazz/";
		return s;
	}

	@Override
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public ServerMessage[] getMessages(boolean activeOnly, int maxCount, String subType) throws TeamRepositoryException {

		BaseChangeEventQueryModel.ChangeEventQueryModel root = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		// The base filter keeps only this category. The active filter adds two conditions: the
		// event time is at or before now, and the expiration is after now or unset.
		IPredicate y = root.eventCategory()._eq(EVENT_CATEGORY);
		if (activeOnly) {
			Date now = new Date();
			y = y
				._and(root.eventTime()._ltOrEq(now))
				._and(root.eventExpiration()._gt(now)._or(root.eventExpiration()._isNull()));
		}

		// The literal key equals SUBTYPE_STRING_EXTENSION; a null subType applies no subtype
		// filter.
		if (subType != null)
			y = y._and(root.stringExtensions()._eqKeyValue("Subtype", subType));

		// Ascending event-time order means truncation keeps the earliest messages; e.g. 15 hits
		// with maxCount 10 keep the first 10, and a maxCount of 0 or less keeps all.
		query.filter(y).orderByAsc(root.eventTime());
		IItemQueryResult queryResults = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		IItemHandle[] handles = queryResults.toHandleArray();

		// Truncate to maxCount records if needed.
		if (maxCount > 0 && maxCount < handles.length) {
			handles = Arrays.copyOfRange(handles, 0, maxCount);
		}

		// Fetches all handles in one batch; the cast holds because the query root is the change
		// event model.
		IItem[] messages = getRepositoryItemService().fetchItems(handles, null);

		ServerMessage[] m = new ServerMessage[messages.length];
		for (int i = 0; i < messages.length; i++)
			m[i] = toServerMessage((ChangeEvent)messages[i]);
		return m;
	}

	@Override
	public ServerMessage getMessage(UUID itemId) throws TeamRepositoryException, ItemNotFoundException {
		// Builds a bare handle from the id so the item service can load the full event.
		ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();
		h.setItemId(itemId);
		ChangeEvent e = (ChangeEvent)getRepositoryItemService().fetchItem(h, null);
		return toServerMessage(e);
	}

	@Override
	public ActiveServerMessages getActiveServerMessages() throws TeamRepositoryException {
		// The initial cache has no expiration time, so it is treated as expired.
		if (activeServerMessages.getExpireTime() == null
				|| System.currentTimeMillis() > activeServerMessages.getExpireTime().getTime())
			updateActiveServerMessages();
		// Returns the shared instance, which after a rebuild lists the messages already started
		// and not yet ended at rebuild time.
		return activeServerMessages;
	}

	@Override
	public void deleteAllMessages() throws TeamRepositoryException {
		// Lists every message regardless of dates or subtype; each deletion rebuilds the cache, so
		// n messages cause n rebuilds.
		for (ServerMessage m : getMessages(false, 0, null)) {
			deleteMessage(m.getItemId());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public ServerMessage createMessage(CreateServerMessage cm) throws TeamRepositoryException {
		// Creates the new event through the item-type registry, looked up by the change event
		// class name and namespace.
		IItemType itemType = (IItemType)IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(), "com.ibm.team.repository");
        ChangeEvent ce = (ChangeEvent)itemType.createItem();
        ce.setCategory(EVENT_CATEGORY);
        ce.setContextId(IContext.PUBLIC);
        // The authenticated caller becomes the author, whom toServerMessage later fetches for a
        // user id.
        ce.setAuthor(getAuthenticatedContributor());
        ce.setDescription(cm.getDescription());
        // Stores the level as text; toServerMessage reads it back with valueOf, so the text must
        // match a level constant name.
        ce.setPriority(cm.getLevel() == null ? null : cm.getLevel().toString());
        if (cm.getSubType() != null)
        	ce.setStringExtension(SUBTYPE_STRING_EXTENSION, cm.getSubType());
        // A null start or end leaves that field unset; an unset start keeps the message out of the
        // active list.
        if (cm.getStartDate() != null)
        	ce.setEventTime(new Timestamp(cm.getStartDate().getTime()));
        if (cm.getEndDate() != null)
        	ce.setExpiration(new Timestamp(cm.getEndDate().getTime()));
        // Converts the copy returned by the save, which carries the stored state.
        ce = (ChangeEvent)getRepositoryItemService().saveItem(ce);
    	doSignalCacheRefresh();
        return toServerMessage(ce);
	}

	@Override
	public void deleteMessage(UUID id) throws TeamRepositoryException {
		ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();
		h.setItemId(id);
		getRepositoryItemService().deleteItem(h);
    	doSignalCacheRefresh();
	}

	@Override
	public void cancelMessage(UUID id) throws TeamRepositoryException {
		ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();
		h.setItemId(id);
		// Sets the expiration on a working copy to now, so the message stops being active without
		// being deleted.
		ChangeEvent e = (ChangeEvent)getRepositoryItemService().fetchItem(h, null).getWorkingCopy();
		e.setExpiration(new Timestamp(System.currentTimeMillis()));
		getRepositoryItemService().saveItem(e);
		doSignalCacheRefresh();
	}

	@Override
	public ServerMessage updateMessage(UUID itemId, CreateServerMessage cm) throws TeamRepositoryException {
		// Overwrites all five fields, nulls included, so fields left empty in cm are cleared in
		// storage by saveMessage.
		ServerMessage m = getMessage(itemId);
		m.setDescription(cm.getDescription());
		m.setLevel(cm.getLevel());
		m.setSubType(cm.getSubType());
		m.setStartDate(cm.getStartDate());
		m.setEndDate(cm.getEndDate());
		saveMessage(m);
		return m;
	}
	
	@Override
	public void saveMessage(ServerMessage m) throws TeamRepositoryException {
		ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();
		h.setItemId(m.getItemId());
		// Reloads the stored event and edits a working copy; the bean's author, id and active flag
		// are not written back.
		ChangeEvent e = (ChangeEvent)getRepositoryItemService().fetchItem(h, null);
		e = (ChangeEvent)e.getWorkingCopy();
		e.setDescription(m.getDescription());
        e.setPriority(m.getLevel() == null ? null : m.getLevel().toString());
        // A null subtype sets the extension to null, and null dates unset the time fields, so
        // nulls clear stored values.
        if (m.getSubType() != null)
        	e.setStringExtension(SUBTYPE_STRING_EXTENSION, m.getSubType());
        else
        	e.setStringExtension(SUBTYPE_STRING_EXTENSION, null);
        if (m.getStartDate() != null)
        	e.setEventTime(new Timestamp(m.getStartDate().getTime()));
        else
        	e.unsetEventTime();
        if (m.getEndDate() != null)
        	e.setEventExpiration(new Timestamp(m.getEndDate().getTime()));
        else
        	e.unsetEventExpiration();
		getRepositoryItemService().saveItem(e);
		doSignalCacheRefresh();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateActiveServerMessages() throws TeamRepositoryException {
		// Reads the reference before taking the lock. If another thread replaced the cache while
		// this one waited, the check fails and the rebuild is skipped.
		ActiveServerMessages c = activeServerMessages;
		synchronized(this) {
			if (c == null || c == activeServerMessages) {
				try {
					ServerMessage[] items = getMessages(false, 0, null);
					// Expiry starts at a fixed far-future instant parsed in GMT, so with nothing
					// pending the cache does not expire in practice.
					long t = System.currentTimeMillis(), cacheCreateTime = t, cacheExpireTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'") {{setTimeZone(TimeZone.getTimeZone("GMT"));}}.parse("3000-01-01T00:00:00Z").getTime();
					List<ServerMessage> itemArray = new LinkedList<ServerMessage>();
					for (int i = 0; i < items.length; i++) {
						ServerMessage m = items[i];
						// A missing date counts as Long.MAX_VALUE: no end means never expiring,
						// and no start means never listed.
						long startTime = m.getStartDate() == null ? Long.MAX_VALUE : m.getStartDate().getTime();
						long endTime = m.getEndDate() == null ? Long.MAX_VALUE : m.getEndDate().getTime();
						// Example with now at 1000. Start 500, end 2000: listed, and expiry
						// becomes 2000. Start 1500, end 3000: pending, and expiry drops to 1500.
						// End 800: skipped. The cache therefore goes stale exactly when the
						// pending message starts.
						if (endTime > t) {
							if (startTime <= t)
								itemArray.add(m);
							else
								cacheExpireTime = Math.min(cacheExpireTime, startTime);
							cacheExpireTime = Math.min(cacheExpireTime, endTime);
						}
					}
					// subList keeps the first MAX_ACTIVE messages in ascending event-time order.
					if (itemArray.size() > MAX_ACTIVE)
						itemArray = itemArray.subList(0, MAX_ACTIVE);
					activeServerMessages = new ActiveServerMessages(
						itemArray,
						new Timestamp(cacheCreateTime),
						new Timestamp(cacheExpireTime)
					);
				}
				catch (ParseException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	/**
	 * Every mutating method calls this after saving or deleting, so the active set reflects the
	 * change at once.
	 */
	private void doSignalCacheRefresh() throws TeamRepositoryException {
		updateActiveServerMessages();
	}

	private ServerMessage toServerMessage(ChangeEvent ce) throws TeamRepositoryException {
		IContributorHandle ah = ce.getAuthor();
    	// One extra fetch per message, needed to get the author's user id.
    	IContributor ac = (IContributor)getRepositoryItemService().fetchItem(ah, null);
    	String authorUserId = ac.getUserId();
    	@SuppressWarnings("unused")
		List<IContributorHandle> cs = ce.getContributors();
    	UUID authorId = ah.getItemId();
        ServerMessage m = new ServerMessage(getPublicRepositoryURL(), ce.getItemId(), authorId, authorUserId);
        // A null or empty priority leaves the level null.
        if (ce.getPriority() != null && ! ce.getPriority().isEmpty())
        	m.setLevel(ServerMessageLevel.valueOf(ce.getPriority()));
        m.setDescription(ce.getDescription());
        m.setStartDate(ce.getEventTime());
        m.setEndDate(ce.getEventExpiration());
        m.setSubType(ce.getStringExtension(SUBTYPE_STRING_EXTENSION));
        boolean isActive = true;
		Date now = new Date();
		// Active means the message has a start that is not after now, and an end that is either
		// absent or not before now; e.g. a start an hour ago with no end is active.
		if (m.getStartDate() == null || m.getStartDate().after(now))
			isActive = false;
		if (m.getEndDate() != null && m.getEndDate().before(now))
			isActive = false;
        m.setActive(isActive);
        return m;
	}

    private IRepositoryItemService getRepositoryItemService() {
        // The service is looked up through AbstractService on each call rather than held in a
        // field.
        return getService(IRepositoryItemService.class);
    }
    
    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }

}
