/*
 * Stores system-wide server messages as change events in a fixed category and exposes them through
 * create, read, update, cancel and delete operations. Each message is read by querying or fetching
 * ChangeEvent items and converting them in toServerMessage. A volatile snapshot of the currently
 * active messages is rebuilt by updateActiveServerMessages at activation and synchronously after
 * every write. getActiveServerMessages returns that snapshot and rebuilds it first once its
 * computed expiry time has passed.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

@ServiceName("Server Message Service")
@ServiceDescription("REST service for accessing and posting system-wide messages.")
@Visibility("Public")
@Comment("Maintains an in-memory cache of currently-active messages for performance reasons.")
public class ServerMessageService extends AbstractService implements
		IServerMessageService {

	/**
	 * Upper bound on how many active messages the cached snapshot keeps; extra ones are dropped
	 * from the end of the query order.
	 */
	private static final int MAX_ACTIVE = 10;
	/**
	 * Category written on every created event and required by every query here, so only events in
	 * this category are treated as messages.
	 */
	private static final String EVENT_CATEGORY = "SystemMessage";
	/**
	 * Key under which a message's subtype is kept in the event's string extensions, used both for
	 * filtering in getMessages and for reading and writing the field.
	 */
	public static final String SUBTYPE_STRING_EXTENSION = "Subtype";
	
	/**
	 * Replaced as a whole object and never modified in this class, so volatile lets readers in
	 * getActiveServerMessages see the newest snapshot without taking the lock.
	 */
	private volatile ActiveServerMessages activeServerMessages = new ActiveServerMessages();

	@Override
	protected void activate() {
		super.activate();
		try{
			// When the resolved URL starts with "local", the initial cache build is skipped and
			// the snapshot stays at its default until a later refresh.
			if(getPublicRepositoryURL().startsWith("local")){
				return;
			}
			updateActiveServerMessages();
		}catch(Exception e){
		     // Any failure while building the cache is rethrown unchecked, so activation itself
		     // fails.
		     throw new RuntimeException(e);
		}
	}

	@Override
	public String getPublicRepositoryURL() {
		String s = super.getPublicRepositoryURL();
		// Falls back first to the local server URL and then to a fixed default, so callers such as
		// activate and toServerMessage never get null.
		if (s == null)
			s =  getLocalServerURL();
		if (s == null)
			s =  "https://127.0.0.1:9443/jazz/";
		return s;
	}
	
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public ServerMessage[] getMessages(boolean activeOnly, int maxCount, String subType) throws TeamRepositoryException {
		//Create query for change events
		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		
		//Filter by category
		IPredicate predicate = model.eventCategory()._eq(EVENT_CATEGORY);
		
		//Filter by validity
		if (activeOnly) {
			// A single timestamp is used for both bounds so the two comparisons agree on what
			// "now" is.
			Date currentTime = new Date();
			predicate = predicate._and(model.eventTime()._ltOrEq(currentTime));
			// Active means started at or before now and either not yet expired or with no
			// expiration at all.
			predicate = predicate._and(model.eventExpiration()._gt(currentTime)._or(model.eventExpiration()._isNull()));
		}
		
		//Filter by string extension
		if (subType != null){
			predicate = predicate._and(model.stringExtensions()._eqKeyValue(SUBTYPE_STRING_EXTENSION, subType));
		}
		
		query.filter(predicate);
		
		// Ascending event time means truncation by maxCount keeps the earliest messages; for
		// example 25 matches with maxCount 10 keeps the first 10.
		query.orderByAsc(model.eventTime());
		
		//Run the query
		IItemQueryResult queryResult = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
		IItemHandle[] itemHandles = queryResult.toHandleArray();

		//reduce size if we have too much
		if ((maxCount > 0) && (maxCount < itemHandles.length))
			itemHandles = Arrays.copyOfRange(itemHandles, 0, maxCount);

		//Fetch events and transform to ServerMessage objects
		IItem[] items = getRepositoryItemService().fetchItems(itemHandles, null);
		ServerMessage[] m = new ServerMessage[items.length];

		for (int i = 0; i < items.length; i++) {
			m[i] = toServerMessage((ChangeEvent) items[i]);
		}
		
		return m;
	}

	@Override
	public ServerMessage getMessage(UUID itemId) throws TeamRepositoryException, ItemNotFoundException {
		ChangeEventHandle h = RepositoryFactory.eINSTANCE.createChangeEventHandle();
		h.setItemId(itemId);
		ChangeEvent e = (ChangeEvent) getRepositoryItemService().fetchItem(h, null);
		return toServerMessage(e);
	}

	@Override
	public ActiveServerMessages getActiveServerMessages()  throws TeamRepositoryException{
		// Rebuilds only once the current snapshot's expiry time has passed; otherwise the cached
		// object is returned unchanged.
		if (System.currentTimeMillis() > activeServerMessages.getExpireTime().getTime())
			updateActiveServerMessages();

		return activeServerMessages;
	}

	@Override
	public void deleteAllMessages() throws TeamRepositoryException {
 		// Every deletion triggers its own cache rebuild, so n messages cause n full queries.
 		for (ServerMessage m : getMessages(false, 0, null)) {
 			deleteMessage(m.getItemId());
		}
	}

	@Override
	public ServerMessage createMessage(CreateServerMessage cm) throws TeamRepositoryException{
		ChangeEvent ce = (ChangeEvent) IItemType.IRegistry.INSTANCE.getItemType(RepositoryPackage.eINSTANCE.getChangeEvent().getName(),"com.ibm.team.repository").createItem();
		ce.setCategory(EVENT_CATEGORY);
		ce.setContextId(IContext.PUBLIC);
		ce.setAuthor(getAuthenticatedContributor());
		ce.setDescription(cm.getDescription());
		// The level is stored as its string form; toServerMessage reads it back with
		// ServerMessageLevel.valueOf, so the stored text must match one of that type's constant
		// names.
		ce.setPriority(cm.getLevel() == null ? null : cm.getLevel().toString());
		if (cm.getSubType() != null)
			ce.setStringExtension(SUBTYPE_STRING_EXTENSION, cm.getSubType());
		if (cm.getStartDate() != null)
			ce.setEventTime(new Timestamp(cm.getStartDate().getTime()));
		if (cm.getEndDate() != null)
			ce.setExpiration(new Timestamp(cm.getEndDate().getTime()));

		ce = (ChangeEvent) getRepositoryItemService().saveItem(ce);
		// Refreshed before returning so a new message whose start time has already passed appears
		// in getActiveServerMessages straight away.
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
		ChangeEvent e = (ChangeEvent) getRepositoryItemService().fetchItem(h, null).getWorkingCopy();
		// Setting the expiration to now makes the message fail the expiration-greater-than-now
		// test, so it drops out of active queries and of the next snapshot while the event itself
		// is kept.
		e.setExpiration(new Timestamp(System.currentTimeMillis()));
		getRepositoryItemService().saveItem(e);
		doSignalCacheRefresh();		
	}

	@Override
	public ServerMessage updateMessage(UUID itemId, CreateServerMessage cm) throws TeamRepositoryException {
		// Every field is overwritten from cm, including nulls; saveMessage then clears the subtype
		// and unsets the start or end date for each null, so an omitted field is removed rather
		// than kept.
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
		ChangeEvent e = (ChangeEvent) getRepositoryItemService().fetchItem(h, null);
		// The edits are made on the working copy, and that copy is what gets saved.
		e = (ChangeEvent) e.getWorkingCopy();
		e.setDescription(m.getDescription());
		e.setPriority(m.getLevel() == null ? null : m.getLevel().toString());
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
	
	@Override
	public void updateActiveServerMessages() throws TeamRepositoryException {
		// The snapshot is read before the lock is taken; if another thread replaced it while this
		// one waited, that thread's rebuild is reused and no second query is run.
		ActiveServerMessages c = activeServerMessages;
		synchronized(this)
		{
			try
			{
				if ((c != null) && (c != activeServerMessages))
					return;
				
				ServerMessage[] items = getMessages(false, 0, null);
				
				long t = System.currentTimeMillis();
				long cacheCreateTime = t;
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); 
				df.setTimeZone(TimeZone.getTimeZone("GMT"));
				// The far-future date is the expiry used when nothing pending limits it.
				long cacheExpireTime = df.parse("3000-01-01T00:00:00Z").getTime();
				List<ServerMessage> itemArray = new LinkedList<ServerMessage>();
				
				for (int i = 0; i < items.length; i++) {
					ServerMessage m = items[i];
					// A missing start becomes Long.MAX_VALUE, so such a message is never added and
					// leaves the expiry unchanged, since min with MAX_VALUE keeps the current
					// value.
					long startTime = m.getStartDate() == null ? Long.MAX_VALUE : m.getStartDate().getTime();
					long endTime = m.getEndDate() == null ? Long.MAX_VALUE : m.getEndDate().getTime();
					// The expiry becomes the earliest upcoming start or end. Example with t=1000:
					// message A (start 500, end 2000) is added and gives 2000; message B (start
					// 1500, end 3000) is pending and lowers it to 1500.
					if (endTime > t)
					{
						if (startTime <= t)
							itemArray.add(m);
						else
							cacheExpireTime = Math.min(cacheExpireTime, startTime);
						cacheExpireTime = Math.min(cacheExpireTime, endTime);
					}
				}
				
				if (itemArray.size() > MAX_ACTIVE)
					itemArray = itemArray.subList(0, MAX_ACTIVE);
				
				activeServerMessages = new ActiveServerMessages(itemArray, new Timestamp(cacheCreateTime), new Timestamp(cacheExpireTime));
			}
			catch (ParseException e)
			{
				throw new TeamRepositoryException(e);
			}
		}
	}
	

	private void doSignalCacheRefresh() throws TeamRepositoryException {
		updateActiveServerMessages();
	}

	private ServerMessage toServerMessage(ChangeEvent ce) throws TeamRepositoryException {
		// Can optimize query to eagerly fetch the following
		IContributorHandle ah = ce.getAuthor();
		// Each converted message costs one extra fetch for its author's user id.
		IContributor ac = (IContributor) getRepositoryItemService().fetchItem(ah, null);
		String authorUserId = ac.getUserId();		
		ce.getContributors();
		UUID authorId = ah.getItemId();
		
		ServerMessage m = new ServerMessage(getPublicRepositoryURL(), ce.getItemId(), authorId, authorUserId);
		if ((ce.getPriority() != null) && !ce.getPriority().isEmpty())
			m.setLevel(ServerMessageLevel.valueOf(ce.getPriority()));
		m.setDescription(ce.getDescription());
		m.setStartDate(ce.getEventTime());
		m.setEndDate(ce.getEventExpiration());
		m.setSubType(ce.getStringExtension(SUBTYPE_STRING_EXTENSION));
		Date now = new Date();
		boolean isActive = true;
		// A message with no start date is reported as inactive, matching the rule used by the
		// query and by the cache.
		if ((m.getStartDate() == null) || m.getStartDate().after(now))
			isActive = false;
		// An end date equal to now still counts as active here.
		if ((m.getEndDate() != null) && m.getEndDate().before(now))
			isActive = false;
		m.setActive(isActive);
		return m;
	}


	private IRepositoryItemService getRepositoryItemService() {
		 return getService(IRepositoryItemService.class);
	}

	private IServerQueryService getServerQueryService() {
		 return getService(IServerQueryService.class);
	}

}
