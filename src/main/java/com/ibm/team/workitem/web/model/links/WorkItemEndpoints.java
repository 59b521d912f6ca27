package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * Workitem endpoints centrally identified for uniformity by the children.  A
 * global registry of endpoints can be accessed through the static getInstance
 * method.
 */ 
public class WorkItemEndpoints extends DojoObject {
	
	/**
	 * Private instance object for this singleton.
	 */
	private static WorkItemEndpoints _instance;
	/**
	 * Collection of known endpoints.
	 */
	private JSMap<IEndPointDescriptor> _endpoints = new JSMap<IEndPointDescriptor>();
	
	/**
	 * Construct the instance.
	 */
	private WorkItemEndpoints() {
	}
	
	/**
	 * Returns the global service endpoint registry instance.
	 * 
	 * This will create the instance, if the instance does not exist, and return it.
	 */
	public static WorkItemEndpoints getInstance() {
    	// The instance is created on the first call only, and it is filled with the well-known
    	// endpoints before it is returned, so callers never see an empty registry.
    	if(_instance == null) {
    		_instance = new WorkItemEndpoints();
    		_instance._initialize();    		
    	}
    	return _instance;
    }	
	
	/**
	 * Initialize the instance object with known endpoints.
	 */
	private void _initialize() {
		// Pre-register all well known endpoints
		_endpoints.put(RELATED_WORK_ITEM.getIdentifier(), RELATED_WORK_ITEM);
		// Entries are keyed by getIdentifier(). If two descriptors returned the same identifier,
		// the later put would replace the earlier one, and the order of these lines would decide
		// which one is kept.
		_endpoints.put(RELATED_ARTIFACT.getIdentifier(), RELATED_ARTIFACT);
		_endpoints.put(ATTACHMENT.getIdentifier(), ATTACHMENT);
		// Both directions of a link type are separate descriptors. The boolean tells them apart:
		// DUPLICATE_WORK_ITEM passes false and DUPLICATE_OF_WORK_ITEM passes true, on the same
		// link type.
		_endpoints.put(DUPLICATE_WORK_ITEM.getIdentifier(), DUPLICATE_WORK_ITEM);
		_endpoints.put(DUPLICATE_OF_WORK_ITEM.getIdentifier(), DUPLICATE_OF_WORK_ITEM);
		_endpoints.put(COPIED_WORK_ITEM.getIdentifier(), COPIED_WORK_ITEM);
		_endpoints.put(COPIED_FROM_WORK_ITEM.getIdentifier(), COPIED_FROM_WORK_ITEM);
		_endpoints.put(BLOCKS_WORK_ITEM.getIdentifier(), BLOCKS_WORK_ITEM);
		_endpoints.put(DEPENDS_ON_WORK_ITEM.getIdentifier(), DEPENDS_ON_WORK_ITEM);
		_endpoints.put(RESOLVES_WORK_ITEM.getIdentifier(), RESOLVES_WORK_ITEM);
		_endpoints.put(RESOLVED_BY_WORK_ITEM.getIdentifier(), RESOLVED_BY_WORK_ITEM);
		_endpoints.put(PARENT_WORK_ITEM.getIdentifier(), PARENT_WORK_ITEM);
		_endpoints.put(CHILD_WORK_ITEMS.getIdentifier(), CHILD_WORK_ITEMS);
		_endpoints.put(PREDECESSOR_WORK_ITEMS.getIdentifier(), PREDECESSOR_WORK_ITEMS);
		_endpoints.put(SUCCESSOR_WORK_ITEMS.getIdentifier(), SUCCESSOR_WORK_ITEMS);
		_endpoints.put(WORK_TIME.getIdentifier(), WORK_TIME);
		_endpoints.put(MENTIONS.getIdentifier(), MENTIONS);
	}
	
	/**
	 * An endpoint to indicate the source work item is related to the target artifact.
	 */
	public final static IEndPointDescriptor RELATED_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.RELATED_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item is related to the target artifact.
	 */
	public final static IEndPointDescriptor RELATED_ARTIFACT = new EndPointDescriptor(WorkItemLinkTypes.RELATED_ARTIFACT, false);
	
	/**
	 * An endpoint to indicate the source work item has the attached target Artifact.
	 */
	public final static IEndPointDescriptor ATTACHMENT = new EndPointDescriptor(WorkItemLinkTypes.ATTACHMENT, false);
	
	/**
	 * An endpoint to indicate the source work item duplicates the target Work Item.
	 */
	public final static IEndPointDescriptor DUPLICATE_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.DUPLICATE_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item is duplicated by the target Work Item.
	 */
	public final static IEndPointDescriptor DUPLICATE_OF_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.DUPLICATE_WORK_ITEM, true);
	
	/**
	 * An endpoint to indicate the source work item is a copy of the target Work Item.
	 */
	public final static IEndPointDescriptor COPIED_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.COPIED_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item is copied from by the target Work Item.
	 */
	public final static IEndPointDescriptor COPIED_FROM_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.COPIED_WORK_ITEM, true);
	
	/**
	 * An endpoint to indicate the source work item blocks the target Work Item.
	 */
	public final static IEndPointDescriptor BLOCKS_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.BLOCKS_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item depends on the target Work Item. 
	 */
	public final static IEndPointDescriptor DEPENDS_ON_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.BLOCKS_WORK_ITEM, true);
	
	/**
	 * An endpoint to indicate the source work item resolves on the target Work Item.
	 */
	public final static IEndPointDescriptor RESOLVES_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.RESOLVES_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item is resolved by the target Work Item.
	 */
	public final static IEndPointDescriptor RESOLVED_BY_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.RESOLVES_WORK_ITEM, true);
	
	/**
	 * An endpoint to indicate the source work item has the target Work Item as a parent.
	 */
	public final static IEndPointDescriptor PARENT_WORK_ITEM = new EndPointDescriptor(WorkItemLinkTypes.PARENT_WORK_ITEM, false);
	
	/**
	 * An endpoint to indicate the source work item is the parent of the target Work Item.
	 */
	public final static IEndPointDescriptor CHILD_WORK_ITEMS = new EndPointDescriptor(WorkItemLinkTypes.PARENT_WORK_ITEM, true);
	
	/**
	 * An endpoint to indicate the source work item is the predecessor for the target Work Item.
	 */
	public final static IEndPointDescriptor PREDECESSOR_WORK_ITEMS = new EndPointDescriptor(WorkItemLinkTypes.SCHEDULE_PREDECESSOR, false);
	
	/**
	 * An endpoint to indicate the source work item is the successor for the target Work Item.
	 */
	public final static IEndPointDescriptor SUCCESSOR_WORK_ITEMS = new EndPointDescriptor(WorkItemLinkTypes.SCHEDULE_PREDECESSOR, true);
	
	/**
	 * An endpoint that indicates the source work item has time assigned to it, and it has been recorded
	 * in the target.
	 */ 
	public final static IEndPointDescriptor WORK_TIME = new EndPointDescriptor(WorkItemLinkTypes.TIME_SHEET_ENTRY, false);
	
	/**
	 * An endpoint to indicate the source artifact is mentioned by the target work item.
	 */
	public final static IEndPointDescriptor MENTIONS = new EndPointDescriptor(WorkItemLinkTypes.MENTIONS, false);

	/**
	 * Access a registered endpoint.
	 */
	public IEndPointDescriptor getEndpoint(String identifier) {
		// An unregistered identifier gets no fallback descriptor; the result is whatever the map
		// returns for a missing key.
		return _endpoints.get(identifier);
	}
	
	/**
	 * Register a known endpoint.
	 * 
	 * If an endpoint with the same identifier is already registered, it is resolved with the given newDescriptor.
	 * Unresolved descriptors are rejected with an IllegalArgumentException.
	 */
	public void register(IEndPointDescriptor newDescriptor) {
		// An existing entry is kept and resolved in place. The new descriptor object is not
		// stored, so references to the registered object, such as the static constants, see the
		// update.
		if (_endpoints.contains(newDescriptor.getIdentifier())) {
			IEndPointDescriptor current = _endpoints.get(newDescriptor.getIdentifier());
			// The cast requires the stored entry to be an EndPointDescriptor. All pre-registered
			// entries are.
			if (newDescriptor.isResolved()) {
				((EndPointDescriptor)current).resolve(newDescriptor);
			} else {
				// an unresolved descriptor cannot resolve an existing endpoint
				throw new com.ibm.jdojox.util.IllegalArgumentException("Cannot register with an unresolved endpoint. Something is wrong with the loading.");
			}
		} else {
			// Both branches reject unresolved descriptors, so this method only ever adds or merges
			// resolved ones.
			if (newDescriptor.isResolved()) {
				_endpoints.put(newDescriptor.getIdentifier(), newDescriptor);
			} else {
				// unresolved descriptors are never registered
				throw new com.ibm.jdojox.util.IllegalArgumentException("Cannot register with an unresolved endpoint. Something is wrong with the loading.");
			}
		}
	}
	
	/**
	 * Clears the registry and registers the well known endpoints again.
	 */
	public void clearRegistry() {
		// Clearing only drops the map entries. The same static descriptor objects are put back,
		// and whatever was changed on them earlier is not reset.
		this._endpoints.clear();
		// This goes through _instance rather than this. The two are the same object because the
		// private constructor is only called by getInstance.
		_instance._initialize();
	}
	
}
