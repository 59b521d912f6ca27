package com.ibm.team.scm.common;

/**
 * Event names for SCM changes.
 * IScmEvents.java
 * 
 * <p>
 * <b>Provisional - may change at any time during beta</b>
 */
public interface IScmEvents {

    /**
     * Stream To Component Delivery Event.
     * Use the utilities in {@link IScmEvent2Helpers} to get the corresponding objects (Called by a Service).
     */
    public static final String EVENT_CATEGORY_DELIVERY = "com.ibm.team.scm.eventCategory.delivery"; //$NON-NLS-1$
    
    /**
     * Baseline Delivery Event.
     * This event is fired for subclasses of deliver for which state doesn't matter.
     * Use the utilities in {@link IScmEvent2Helpers} to get the corresponding objects (Called on the {@link IScmServiceHelper2} object).
     */
    public static final String EVENT_CATEGORY_BASELINEDELIVERY = "com.ibm.team.scm.eventCategory.baselineDelivery"; //$NON-NLS-1$
    
    /**
     * New stream event.
     * the event data is a stream attribute type
     */
    public static final String EVENT_CATEGORY_NEWSTREAM = "com.ibm.team.scm.eventCategory.newStream"; //$NON-NLS-1$

    /**
     * Delete stream event.
     * the event data is a stream attribute type
     */
    public static final String EVENT_CATEGORY_DELETESTREAM = "com.ibm.team.scm.eventCategory.deleteStream"; //$NON-NLS-1$
    
    /**
     * Generic stream property change event.
     * the event data is a stream attribute type
     * 
     * This event is fired for every stream property change in addition to the more specific events fired when a component add/replace/drop happens, a 
     * baselineset is added/removed or an acquire/destroy/transfer of the .lock file occurs.
     * 
     * Subscribers who want a single notification for all stream property changes applicable to them can subscribe to this event. 
     */
    public static final String EVENT_CATEGORY_STREAM_PROPERTYCHANGES = "com.ibm.team.scm.eventCategory.stream.propertyChange"; //$NON-NLS-1$
    
    /**
     * Stream to baseline set change event. This event has more details.
     * the event data is a stream attribute type and involves the use of {@link IScmEvent2Helpers#getBaselineSetHandle(IEvent2)}
     * 
     * This change is triggered when a deliver occurs and a baseline set is added or dropped (manually) from a stream.
     */
    public static final String EVENT_CATEGORY_STREAM_ADDBASELINESET = "com.ibm.team.scm.eventCategory.stream.baselineset.add"; //$NON-NLS-1$
    /**
     * This is the counterpart of EVENT_CATEGORY_STREAM_ADDBASELINESET for a baseline set that is
     * dropped, and carries the same stream attribute data.
     */
    public static final String EVENT_CATEGORY_STREAM_REMOVEBASELINESET = "com.ibm.team.scm.eventCategory.stream.baselineset.remove"; //$NON-NLS-1$
    
    /**
     * Stream to component change event. This event has more details.
     * the event data is a stream attribute type and involves the use of {@link IScmEvent2Helpers#getComponent(IEvent2)}
     * 
     * This change is triggered when a deliver occurs and a component is added to or removed from a stream.
     */
    public static final String EVENT_CATEGORY_STREAM_COMPONENTADDITION = "com.ibm.team.scm.eventCategory.stream.component.add"; //$NON-NLS-1$
    /**
     * The value ends in "drop", not "removal", so any code that matches on the string must use
     * that spelling.
     */
    public static final String EVENT_CATEGORY_STREAM_COMPONENTREMOVAL = "com.ibm.team.scm.eventCategory.stream.component.drop"; //$NON-NLS-1$
    /**
     * This shares the stream component event data of EVENT_CATEGORY_STREAM_COMPONENTADDITION, for
     * a component that is replaced in a stream.
     */
    public static final String EVENT_CATEGORY_STREAM_COMPONENTREPLACED = "com.ibm.team.scm.eventCategory.stream.component.replace"; //$NON-NLS-1$

    /**
     * Attached to delivery events that indicate the position of the baseline being delivered in the group of baseline (if more than one is
     * being delivered as part of the transaction 
     */
    public static final String EXTENSION_BASELINE_INDEX = "com.ibm.team.scm.eventCategory.delivery.baselines.index"; //$NON-NLS-1$
    
    /**
     * Extension name indicating the type of the stream used as seed for the delivery.
     * Extension value is the class name of the seed stream (i.e Stream).
     */
    public static final String EXTENSION_SEED_KIND = "com.ibm.team.scm.eventCategory.stream.extension.seed.kind";//$NON-NLS-1$
    /**
     * Companion to EXTENSION_SEED_KIND, naming the id of the seed stream. Both keys use the
     * eventCategory.stream.extension prefix, not com.ibm.team.scm.extension.
     */
    public static final String EXTENSION_SEED_ID = "com.ibm.team.scm.eventCategory.stream.extension.seed.id";//$NON-NLS-1$

    /**
     * Extension that is attached to the event to indicate which attribute of the object was modified.
     * The data is the name of the attribute.
     * 
     * Stream property attribute names are defined in {@link AttributeNameConstants}
     */
    public static final String EXTENSION_ATTRIBUTE_NAME = "com.ibm.team.scm.eventCategory.stream.extension.attribute";//$NON-NLS-1$
    
    /**
     * Extension that is attached to the event to indicate the new/old permission mode of a .lock file (IFileItem)
     * The data is one of SHARED(0), UNAVAILABLE(2), PRIVATE(4), PUBLIC(6) the ones defined in ComponentConstants.PERMISSION_CONTEXT_NEW.
     */
    public static final String EXTENSION_NEW_READ_PERMISSION_MODE = "com.ibm.team.scm.extension.new.read.permission.mode";//$NON-NLS-1$
    /**
     * Holds the permission mode before the change and takes the same values as
     * EXTENSION_NEW_READ_PERMISSION_MODE.
     */
    public static final String EXTENSION_OLD_READ_PERMISSION_MODE = "com.ibm.team.scm.extension.old.read.permission.mode";//$NON-NLS-1$
    
    
    /**
     * Extension that is attached to the event to indicate the new owner
     * The data is the new contributorItemId or null
     */
    public static final String EXTENSION_NEW_OWNER = "com.ibm.team.scm.extension.new.owner";//$NON-NLS-1$
    /**
     * Holds the previous owner and pairs with EXTENSION_NEW_OWNER; its data may also be null.
     */
    public static final String EXTENSION_OLD_OWNER = "com.ibm.team.scm.extension.old.owner";//$NON-NLS-1$
    
    /**
     * Extension can be either {@link IAuthorizedContext} or {@link IAuthorizedLocalContext}
     * The data is one of the the enumeration values of CommonReadAuthorizedContextType
     */
    public static final String EXTENSION_NEW_OWNER_TYPE = "com.ibm.team.scm.extension.new.owner.type";//$NON-NLS-1$
    /**
     * Holds the previous owner type and pairs with EXTENSION_NEW_OWNER_TYPE, using the same
     * enumeration values.
     */
    public static final String EXTENSION_OLD_OWNER_TYPE = "com.ibm.team.scm.extension.old.owner.type";//$NON-NLS-1$
    
    /**
     * Extensions that is attached to the event to indicate the items for which we have a change in permission context
     * The data is the new/old value of the items for which the context has been applied
     */
    public static final String EXTENSION_NEW_READ_PERMISSION_CONTEXT = "com.ibm.team.scm.extension.new.read.permission.context";//$NON-NLS-1$
    /**
     * Holds the items' old permission context and pairs with
     * EXTENSION_NEW_READ_PERMISSION_CONTEXT.
     */
    public static final String EXTENSION_OLD_READ_PERMISSION_CONTEXT = "com.ibm.team.scm.extension.old.read.permission.context";//$NON-NLS-1$
    /**
     * Lock events (Called by a Service). The events are based on the Attributes for {@link IVersionableHandle}, however there is no
     * current way to get to the repository version (former handle) which had the contributorId as an attribute
     * 
     * {@link ILockHandle}
     * 
     * When a .jazz5/.locks/&lt;contributorid&gt;.lock file is first created in a repository version, transition of its permissions
     * back and forth between SHARED and PRIVATE versions, take note that this necessarily happens when a lock file is
     * first acquired/created, the permissions on the lock file are set to SHARED and then Jazz returns the stream
     * to the user. The permissions are set to PRIVATE only the first time a change is made to the lock file in the context
     * of his/her new version of the lock file. 
     */
    public static final String EVENT_CATEGORY_STREAM_ACQUIRE_LOCK = "com.ibm.team.scm.eventCategory.stream.lock.acquire"; //$NON-NLS-1$
    /**
     * The lock events share the stream.lock prefix and differ only in the final segment: acquire,
     * release, transfer or destroy.
     */
    public static final String EVENT_CATEGORY_STREAM_RELEASE_LOCK = "com.ibm.team.scm.eventCategory.stream.lock.release"; //$NON-NLS-1$
    /**
     * Follows the same lock event description as EVENT_CATEGORY_STREAM_ACQUIRE_LOCK.
     */
    public static final String EVENT_CATEGORY_STREAM_TRANSFER_LOCK = "com.ibm.team.scm.eventCategory.stream.lock.transfer"; //$NON-NLS-1$
    /**
     * Follows the same lock event description as EVENT_CATEGORY_STREAM_ACQUIRE_LOCK.
     */
    public static final String EVENT_CATEGORY_STREAM_DESTROY_LOCK = "com.ibm.team.scm.eventCategory.stream.lock.destroy"; //$NON-NLS-1$
    
    /**
     * These events are for repository-wide contributor change detection. They cannot be used to correlate to a specific
     * stream.
     */
    public static final String EVENT_CATEGORY_CONTRIBUTOR_BROKEN_LOCK = "com.ibm.team.scm.eventCategory.contributor.broken.lock"; //$NON-NLS-1$
    /**
     * This is repository-wide like the broken lock event and cannot be tied to one stream.
     */
    public static final String EVENT_CATEGORY_CONTRIBUTOR_TRANSFER_LOCK = "com.ibm.team.scm.eventCategory.contributor.transfer.lock"; //$NON-NLS-1$
    
    /** Component events */
    public static final String EVENT_CATEGORY_NEWCOMPONENT = "com.ibm.team.scm.eventCategory.newComponent"; //$NON-NLS-1$
    /**
     * Fired for component owner changes. The value ends in "owner", with no "change" segment.
     */
    public static final String EVENT_CATEGORY_COMPONENT_OWNER_CHANGE = "com.ibm.team.scm.eventCategory.component.owner"; //$NON-NLS-1$
    /**
     * Fired for component name changes. The value ends in "name", with no "change" segment.
     */
    public static final String EVENT_CATEGORY_COMPONENT_NAME_CHANGE = "com.ibm.team.scm.eventCategory.component.name"; //$NON-NLS-1$
    
    /**
     * Workitem-Link Events (Called by a Service)
     */
    public static final String EVENT_CATEGORY_WI_LINK_CREATE = "com.ibm.team.scm.eventCategory.workitem.link.create"; //$NON-NLS-1$
    /**
     * Pairs with EVENT_CATEGORY_WI_LINK_CREATE and differs only in the final segment.
     */
    public static final String EVENT_CATEGORY_WI_LINK_REMOVE = "com.ibm.team.scm.eventCategory.workitem.link.remove"; //$NON-NLS-1$
    
    /**
     * The key uses the com.ibm.team.scm.extension prefix, not an eventCategory prefix.
     */
    public static final String EXTENSION_LINK_ID = "com.ibm.team.scm.extension.link.id"; //$NON-NLS-1$
    
    /**
     * ChangeSetHandle Extension
     */
    public static final String EXTENSION_CHANGESET_ID = "changeSetId"; //$NON-NLS-1$
}
