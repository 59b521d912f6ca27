package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;
import java.util.List;

/**
 * A service interface to provide basic repository "db access": this interface can be 
 * invoked in either a declarative, or direct mode, but whatever the case - becoming
 * instantiated implies that both the Repository and its EAR Interceptor are engaged
 * for JAR-LOCK concurrency control.
 *
 * This service has direct (JTA) and declarative (CMT) variations, which exhibit repository
 * CAN-COMMIT (transaction volitility) differently. *
 *
 * In most processing situations clients would want to work with the service's 
 * corresponding proxy in the main service registry, as this will give you early indication
 * of both your EAR wiring and event propagation at the same time.
 * 
 * In order to retrieve the main service (CMT variation, is the only one supported).
 * repository. To retrieve an instance of this service use:
 * <pre>{@code
 * 
 * IRepositoryItemService service = (IRepositoryItemService) ServiceLocator.getServiceWithSharedLibraries(
 * 		"com.ibm.team.jazz.repository", IRepositoryItemService.class, null);
 * }</pre>
 */

public interface IRepositoryItemService {
	
	
	/**
	 * Upper bound of 2048 on the states fetched in one request. Splitting 5000 state handles at
	 * this limit gives batches of 2048, 2048 and 904.
	 */
	public final static int MAX_FETCHED_STATES_PER_REQUEST = 2048;
	/**
	 * The same value, 2048, applied to items fetched in one request. It is declared separately
	 * from the state limit, so either can change without affecting the other.
	 */
	public final static int MAX_FETCHED_ITEMS_PER_REQUEST = 2048;
	/**
	 * Null stands for every property. Passing COMPLETE as properties to fetchItem follows its rule
	 * that null fetches all properties, so a plain null gives the same result. Because the value
	 * is null, test for it with a null check. Calling a method on it, such as reading its length,
	 * throws NullPointerException.
	 */
	public final static String[] COMPLETE = null;
	
	// ITEM OPERATIONS (NO STATE AWARE)
	
	/** 
	 * Fetches an arbitrary item (not a state) in the fullest
	 * possible property scope
	 * 
	 * @param handle the handle of the item
	 * @param properties the properties the caller wishes to have explicitly set as
	 * accessible after the fetch, or null to get all.  
	 * TODO a way of specifying single element collection by AUDITABLE ONLY
	 * @return the fetched item
	 * @throws TeamRepositoryException if the item is not of the expected
	 * type.
	 */
	public IItem fetchItem (IItemHandle handle, String[] properties)
		throws TeamRepositoryException;
	
	/**
	 * Fetches a list of arbitrary items (not a state) in the fullest
	 * possible property scope
	 * 
	 * @param handles the handles items to fetch
	 * @param properties a list of requested properties, in common scope
	 * for all items  
	 * TODO a way of specifying single element collection by AUDITABLE ONLY
	 * @return the fetched item
	 * @throws TeamRepositoryException if the item is not of the expected
	 * type.
	 */
	public IItem[] fetchItems(IItemHandle[] handles, String[] properties)
		throws TeamRepositoryException;

	/**
	 * Takes the same arguments as fetchItems but returns an IFetchResult instead of an item array.
	 */
	public IFetchResult fetchItemsPermissionAware(IItemHandle[] handles, String[] properties)
		throws TeamRepositoryException;

	/**
	 * A method for efficiently determining if an item managed by JTS
	 * currently exists or does not exist in the repository.  This method
	 * makes no permission checks of the type the fetch item will, and
	 * therefore is an advanced API. See: IJazzApplicationService2
	 */
	public boolean itemExists(IItemHandle handle)
		throws TeamRepositoryException;	
	
	/** 
	 * The most generic (undifferentiated automatic creation or replacement) of the item save operations
	 * mapping to similar API at JTS service.  This operation only expects to create or replace data as
	 * {@link IDeletionState#ACTIVE};  this use case has yet to develop though.
	 * 
	 * @param content The content that is passed into this operation is presumed to be a "disconnected"
	 * copy of an IRepositoryItem or IExposedItem. The "disconnected" copy is from a remote service
	 * that has handed you a fetched item; this handed item back tells the service that it can
	 * attach the fetched item up on init.
	 * 
	 * @return A fetched item, replacing the one passed in. This item would reflect the data 
     * written to the repository. If an item had been properly processed then we end up with
     * an accessible (in scope) state value set.
	 * TODO is this all we need? a way of specifying single element collection by AUDITABLE ONLY
	 * 
	 * @see also {@link IJazzApplicationService2#saveItem(com.ibm.team.repository.common.IItem)}, which will
     * participate as a participant in a RequestTransaction if it exists, or start one 
     * if it does not.  
	 */
	public <T extends IManagedItem> T saveItem(T content)
		throws TeamRepositoryException;
	
	
	
	/**
	 * A repository item can be marked for deletion, so that it can (if desired), be recovered at
     * a later point in time;  the expected "where-to" of deleted items is the recycle bin of 
     * JTS User Interface.
     * <p>
	 * This delete method involves only item level effects.
     * <p>
	 * 
	 * @see also {@link IJazzApplicationService2#deleteItem(com.ibm.team.repository.common.IItemHandle)},
	 * which will participate as a participant in a RequestTransaction if it exists, or start one if it does not.  
	 * 
	 * @throw TeamRepositoryException. This could be one of the infamous stale handle exceptions (if the repository
	 * is newer or older, your data may be stale)
	 */
	public void deleteItem(IItemHandle handle)
		throws TeamRepositoryException;
	
		
	/**
	 * Save an arbitrary (essentially with no automatic management of version state aspects) item 
	 * to JTS. This method saves an item to the repository and expects the caller to handle 
	 * version replacement as discussed above.
	 * This is the core JAR-LOCK interface to the repository, and this place is where you internally
	 * interest with underlying JTS "save db service". You may want to log around this point of 
	 * transaction-aware variety for performance, implement retry logic, etc.... but we pass
	 * it along and let it do its work.
	 * 
	 * @param handle the item to save, must not be null
	 * @throws TeamRepositoryException
	 */
	public IItemHandle saveItemInTxn(IItem handle) throws TeamRepositoryException;

	/** 
	 * Delete an arbitrary item. The server delete of a repository item with a current versioned state involves
	 * a bit of work which this call avoids;  currently domain your logic is limited to assembling a
	 * what is need to clean up attachment state outside the item, 
	 * and allow pre and post work required
	 * (record keeping) by the session participants to delete internal state server wide is concerned as part 
	 * of the initial and commit firing.
	 * <p>
	 * For deletion with participant notification, see {@link #statesSavedInTxn()}   
	 * <p>
	 * It should be the case that we do not need <code>deleteStateInTxn</code> because no cross session co-operation
	 * (deadlock) is possible with the two-layer locking model in use: item level state lock and content versioning 
	 * are decoupled.  
	 */
	public void deleteItemInTxn(IItemHandle handle) throws TeamRepositoryException;

	/**
	 * Dispatch of an event which has caused items to be modified. This is a definite cascade;  it involves and
	 * matches with the non-atomic operations of the repository save: correctness in the save@save overlapping and
	 * completion order (if state's re-saved) case is only modest. Typical example of intra-component service this
     * clients of this API would call.
     * <p>
     * The <code>source</code> argument refers to the instance that called this method.  Clients are guaranteed
     * to receive callback from the service no more than once per component.  Source is the most prominent in the 
     * call made by repository component itself. Clients can reliably perform instance-aware work and know the guarantee
     * that multiple layers in the component sharing the single callback are both supplied with/share the 
     * same source instance reference. 
	 * <p>
     * This callback is made with (improved) database aware transaction support;  the transaction already exists
     * when the callback occurs via the EAR Participent pattern.
	 * <p>
	 * The current implement here would allow us to move in the direction of optimistic lock concurrency control 
     * with the repository.  A user level transaction takes two stages - firstly, JTS session level modifications 
     * occur and should be committed. This is by-definition the repository's responsibility. It's soft-save state, called 
     * upon completion of the JTS narrow save transaction seen in the cascade call, is the result of 
     * the notification and whether or not there was a configuration state change. The CM layer still has to
     * be notified about change, and no integrity problem exists in the two layer exceptional operation property
     * that exists (JAR-LOCK).
     * <p>
	 * Concerning pattern extension, the modifying operation, or specifically the the one modifying delete 
     * (for initial violation of transaction cohesiveness flaw) would be the place there pre-commit JTS
	 * cohesiveness overlap opportunity occurs.   
	 * 
	 * @param versioningSource the instance that called the cascade
	 * @param modfiedHandles the handles of modified state
	 * @param retiredHandles the handles of retired state
	 * 
	 * @throws TeamRepositoryException.  If problem, please rollback.
	 */
	public void itemsModifiedInTxn(
		Object versioningSource, 
		List<IItemHandle> modfiedHandles, 
		List<IItemHandle> retiredHandles)
		throws TeamRepositoryException;

	/**
	 * deleteItemInTxn refers to this method for deletions that need participant notification.
	 */
	public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException;
	
	public void abortTxnIfModified(IManagedItemHandle handle) throws TeamRepositoryException;

	// STATE OPERATIONS ONLY
	
	public IAuditable fetchState(
		IAuditableHandle handle, 
		String[] properties)
		throws TeamRepositoryException;
	    
	/**
	 * Array form of fetchState. Keep each call within MAX_FETCHED_STATES_PER_REQUEST handles.
	 */
	public IAuditable[] fetchStates(
		IAuditableHandle[] handle, 
		String[] properties)
		throws TeamRepositoryException;

	/**
	 * Takes the same arguments as fetchStates but returns an IFetchResult instead of an auditable
	 * array.
	 */
	public IFetchResult fetchStatesPermissionAware(
		IAuditableHandle[] handles, 
		String[] properties)
		throws TeamRepositoryException;

	/**
	 * This is a state aware API callback to a JTS service just like the prior ones, but operates only on state items, not items in the 
	 * "same world as JRB Reporting"
	 */
	public IItem[] fetchStates2(IItemHandle[] stateHandles, String[] properties)
		throws TeamRepositoryException;
	
	/**
	 * Get the handles of all versions of a state with the same repository item ID (JFS UUID)
	 * @param state handle for which to find all related states
	 * @return handles for all states with same JFS UUID
	 * @throws TeamRepositoryException
	 */
	public IAuditableHandle[] fetchAllStates(IAuditableHandle state) throws TeamRepositoryException;
	/**
	 * @return retrieve the repository version, from the root item
	 */
	public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException;
    
    /**
     * Removes the old state history of the given auditable.
     */
    public IAuditable deleteHistory(IAuditableHandle state) throws TeamRepositoryException;
	
	/**
	 * from and to are java.sql.Timestamp bounds for the search. The result is an IItemQueryResult,
	 * so handles can be read in steps with nextHandle or nextHandles instead of all at once.
	 */
	public IItemQueryResult fetchDeletedItems(IItemType type, Timestamp from, Timestamp to)
		throws TeamRepositoryException;
	
    /**
     * Generic in T, so the returned item keeps the caller's static type and can be assigned
     * without a cast.
     */
    public <T extends IManagedItem> T removeContentFromItem(T item, IContent content) 
        throws TeamRepositoryException;
}
