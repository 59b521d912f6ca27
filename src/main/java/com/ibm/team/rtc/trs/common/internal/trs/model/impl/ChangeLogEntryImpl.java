package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.rtc.trs.common.ChangeKind;
import com.ibm.team.rtc.trs.common.IChangeLogEntry;
import com.ibm.team.rtc.trs.common.IChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->An implementation of the model object '<em><b>Change Log Entry</b></em>'.<!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getFeedId <em>Feed Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getSequence <em>Sequence</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getResourceUri <em>Resource Uri</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getItem <em>Item</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getChangeEventId <em>Change Event Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getEventTime <em>Event Time</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getAfterETag <em>After ETag</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ChangeLogEntryImpl extends SimpleItemImpl implements ChangeLogEntry {
	protected int ALL_FLAGS = 0;

	/**
     * The default value of the '{@link #getFeedId() <em>Feed Id</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getFeedId()
     * @generated
     * @ordered
     */
    protected static final String FEED_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFeedId() <em>Feed Id</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getFeedId()
     * @generated
     * @ordered
     */
    protected String feedId = FEED_ID_EDEFAULT;

    /**
     * This is true if the Feed Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int FEED_ID_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getSequence() <em>Sequence</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSequence()
     * @generated
     * @ordered
     */
    protected static final long SEQUENCE_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getSequence() <em>Sequence</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSequence()
     * @generated
     * @ordered
     */
    protected long sequence = SEQUENCE_EDEFAULT;

    /**
     * This is true if the Sequence attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SEQUENCE_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getResourceUri() <em>Resource Uri</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getResourceUri()
     * @generated
     * @ordered
     */
    protected static final String RESOURCE_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResourceUri() <em>Resource Uri</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getResourceUri()
     * @generated
     * @ordered
     */
    protected String resourceUri = RESOURCE_URI_EDEFAULT;

    /**
     * This is true if the Resource Uri attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOURCE_URI_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getKind()
     * @generated
     * @ordered
     */
    protected static final int KIND_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getKind()
     * @generated
     * @ordered
     */
    protected int kind = KIND_EDEFAULT;

    /**
     * This is true if the Kind attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int KIND_ESETFLAG = 1 << 14;

    /**
     * The cached value of the '{@link #getItem() <em>Item</em>}' reference.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getItem()
     * @generated
     * @ordered
     */
    protected IItemHandle item;

    /**
     * This is true if the Item reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int ITEM_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #getChangeEventId() <em>Change Event Id</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getChangeEventId()
     * @generated
     * @ordered
     */
    protected static final UUID CHANGE_EVENT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getChangeEventId() <em>Change Event Id</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getChangeEventId()
     * @generated
     * @ordered
     */
    protected UUID changeEventId = CHANGE_EVENT_ID_EDEFAULT;

    /**
     * This is true if the Change Event Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int CHANGE_EVENT_ID_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getEventTime() <em>Event Time</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getEventTime()
     * @generated
     * @ordered
     */
    protected static final Timestamp EVENT_TIME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEventTime() <em>Event Time</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getEventTime()
     * @generated
     * @ordered
     */
    protected Timestamp eventTime = EVENT_TIME_EDEFAULT;

    /**
     * This is true if the Event Time attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int EVENT_TIME_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #getAfterETag() <em>After ETag</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAfterETag()
     * @generated
     * @ordered
     */
    protected static final String AFTER_ETAG_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAfterETag() <em>After ETag</em>}' attribute.<!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAfterETag()
     * @generated
     * @ordered
     */
    protected String afterETag = AFTER_ETAG_EDEFAULT;

    /**
     * This is true if the After ETag attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int AFTER_ETAG_ESETFLAG = 1 << 18;

    /**
     * The difference between the actual feature IDs and the static feature IDs used below.
	 * @generated
	 */
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.CHANGE_LOG_ENTRY.getFeatureID(TrsPackage.Literals.CHANGE_LOG_ENTRY__FEED_ID) - 18;

	/**
	 * Constructs a new Change Log Entry object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ChangeLogEntryImpl() {
		super();
	}

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return TrsPackage.Literals.CHANGE_LOG_ENTRY;
    }

    /**
     * Returns the value of the '<em><b>Feed Id</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Feed Id</em>' model attribute.
     * @see #isSetFeedId()
     * @see #unsetFeedId()
     * @see #setFeedId(String)
     * @generated
     * @ordered
     */
    @Override
    public String getFeedId() {
        return feedId;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getFeedId <em>Feed Id</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newFeedId the new value of the '<em>Feed Id</em>' model attribute.
     * @see #isSetFeedId()
     * @see #unsetFeedId()
     * @see #getFeedId()
     * @generated
     */
    @Override
    public void setFeedId(String newFeedId) {
        String oldFeedId = feedId;
        feedId = newFeedId;
        boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
        ALL_FLAGS |= FEED_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldFeedId, feedId, !oldFeedIdESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getFeedId <em>Feed Id</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetFeedId()
     * @see #getFeedId()
     * @see #setFeedId(String)
     * @generated
     */
    @Override
    public void unsetFeedId() {
        String oldFeedId = feedId;
        boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
        feedId = FEED_ID_EDEFAULT;
        ALL_FLAGS &= ~FEED_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFeedId, FEED_ID_EDEFAULT, oldFeedIdESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getFeedId <em>Feed Id</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Feed Id</em>' model attribute is set.
     * @see #unsetFeedId()
     * @see #getFeedId()
     * @see #setFeedId(String)
     * @generated
     */
    @Override
    public boolean isSetFeedId() {
        if ((ALL_FLAGS & FEED_ID_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Resource Uri</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Resource Uri</em>' model attribute.
     * @see #isSetResourceUri()
     * @see #unsetResourceUri()
     * @see #setResourceUri(String)
     * @generated
     * @ordered
     */
    @Override
    public String getResourceUri() {
        return resourceUri;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getResourceUri <em>Resource Uri</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newResourceUri the new value of the '<em>Resource Uri</em>' model attribute.
     * @see #isSetResourceUri()
     * @see #unsetResourceUri()
     * @see #getResourceUri()
     * @generated
     */
    @Override
    public void setResourceUri(String newResourceUri) {
        String oldResourceUri = resourceUri;
        resourceUri = newResourceUri;
        boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldResourceUri, resourceUri, !oldResourceUriESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getResourceUri <em>Resource Uri</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetResourceUri()
     * @see #getResourceUri()
     * @see #setResourceUri(String)
     * @generated
     */
    @Override
    public void unsetResourceUri() {
        String oldResourceUri = resourceUri;
        boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
        resourceUri = RESOURCE_URI_EDEFAULT;
        ALL_FLAGS &= ~RESOURCE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldResourceUri, RESOURCE_URI_EDEFAULT, oldResourceUriESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getResourceUri <em>Resource Uri</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Resource Uri</em>' model attribute is set.
     * @see #unsetResourceUri()
     * @see #getResourceUri()
     * @see #setResourceUri(String)
     * @generated
     */
    @Override
    public boolean isSetResourceUri() {
        if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Item</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Item</em>' reference.
     * @see #isSetItem()
     * @see #unsetItem()
     * @see #setItem(IItemHandle)
     * @generated
     * @ordered
     */
    @Override
    public IItemHandle getItem() {
        if (item != null && ((EObject) item).eIsProxy()) {
            InternalEObject oldItem = (InternalEObject) item;
            item = (IItemHandle) eResolveProxy(oldItem);
            if (item != oldItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldItem, item));
            }
        }
        return item;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the simple (unresolved) '<em>Item</em>' reference.
     * @generated
     */
    public IItemHandle basicGetItem() {
        return item;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getItem <em>Item</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newItem the new value of the '<em>Item</em>' reference.
     * @see #isSetItem()
     * @see #unsetItem()
     * @see #getItem()
     * @generated
     */
    @Override
    public void setItem(IItemHandle newItem) {
        IItemHandle oldItem = item;
        item = newItem;
        boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getItem <em>Item</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetItem()
     * @see #getItem()
     * @see #setItem(IItemHandle)
     * @generated
     */
    @Override
    public void unsetItem() {
        IItemHandle oldItem = item;
        boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
        item = null;
        ALL_FLAGS &= ~ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getItem <em>Item</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Item</em>' reference is set.
     * @see #unsetItem()
     * @see #getItem()
     * @see #setItem(IItemHandle)
     * @generated
     */
    @Override
    public boolean isSetItem() {
        if ((ALL_FLAGS & ITEM_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Change Event Id</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Change Event Id</em>' model attribute.
     * @see #isSetChangeEventId()
     * @see #unsetChangeEventId()
     * @see #setChangeEventId(UUID)
     * @generated
     * @ordered
     */
    @Override
    public UUID getChangeEventId() {
        return changeEventId;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getChangeEventId <em>Change Event Id</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newChangeEventId the new value of the '<em>Change Event Id</em>' model attribute.
     * @see #isSetChangeEventId()
     * @see #unsetChangeEventId()
     * @see #getChangeEventId()
     * @generated
     */
    @Override
    public void setChangeEventId(UUID newChangeEventId) {
        UUID oldChangeEventId = changeEventId;
        changeEventId = newChangeEventId;
        boolean oldChangeEventIdESet = (ALL_FLAGS & CHANGE_EVENT_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CHANGE_EVENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldChangeEventId, changeEventId, !oldChangeEventIdESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getChangeEventId <em>Change Event Id</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetChangeEventId()
     * @see #getChangeEventId()
     * @see #setChangeEventId(UUID)
     * @generated
     */
    @Override
    public void unsetChangeEventId() {
        UUID oldChangeEventId = changeEventId;
        boolean oldChangeEventIdESet = (ALL_FLAGS & CHANGE_EVENT_ID_ESETFLAG) != 0;
        changeEventId = CHANGE_EVENT_ID_EDEFAULT;
        ALL_FLAGS &= ~CHANGE_EVENT_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldChangeEventId, CHANGE_EVENT_ID_EDEFAULT, oldChangeEventIdESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getChangeEventId <em>Change Event Id</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Change Event Id</em>' model attribute is set.
     * @see #unsetChangeEventId()
     * @see #getChangeEventId()
     * @see #setChangeEventId(UUID)
     * @generated
     */
    @Override
    public boolean isSetChangeEventId() {
        if ((ALL_FLAGS & CHANGE_EVENT_ID_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sequence</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sequence</em>' model attribute.
     * @see #isSetSequence()
     * @see #unsetSequence()
     * @see #setSequence(long)
     * @generated
     * @ordered
     */
    @Override
    public long getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getSequence <em>Sequence</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSequence the new value of the '<em>Sequence</em>' model attribute.
     * @see #isSetSequence()
     * @see #unsetSequence()
     * @see #getSequence()
     * @generated
     */
    @Override
    public void setSequence(long newSequence) {
        long oldSequence = sequence;
        sequence = newSequence;
        boolean oldSequenceESet = (ALL_FLAGS & SEQUENCE_ESETFLAG) != 0;
        ALL_FLAGS |= SEQUENCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldSequence, sequence, !oldSequenceESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getSequence <em>Sequence</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSequence()
     * @see #getSequence()
     * @see #setSequence(long)
     * @generated
     */
    @Override
    public void unsetSequence() {
        long oldSequence = sequence;
        boolean oldSequenceESet = (ALL_FLAGS & SEQUENCE_ESETFLAG) != 0;
        sequence = SEQUENCE_EDEFAULT;
        ALL_FLAGS &= ~SEQUENCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldSequence, SEQUENCE_EDEFAULT, oldSequenceESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getSequence <em>Sequence</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sequence</em>' model attribute is set.
     * @see #unsetSequence()
     * @see #getSequence()
     * @see #setSequence(long)
     * @generated
     */
    @Override
    public boolean isSetSequence() {
        if ((ALL_FLAGS & SEQUENCE_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Event Time</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Event Time</em>' model attribute.
     * @see #isSetEventTime()
     * @see #unsetEventTime()
     * @see #setEventTime(Timestamp)
     * @generated
     * @ordered
     */
    @Override
    public Timestamp getEventTime() {
        return eventTime;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getEventTime <em>Event Time</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newEventTime the new value of the '<em>Event Time</em>' model attribute.
     * @see #isSetEventTime()
     * @see #unsetEventTime()
     * @see #getEventTime()
     * @generated
     */
    @Override
    public void setEventTime(Timestamp newEventTime) {
        Timestamp oldEventTime = eventTime;
        eventTime = newEventTime;
        boolean oldEventTimeESet = (ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= EVENT_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldEventTime, eventTime, !oldEventTimeESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getEventTime <em>Event Time</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetEventTime()
     * @see #getEventTime()
     * @see #setEventTime(Timestamp)
     * @generated
     */
    @Override
    public void unsetEventTime() {
        Timestamp oldEventTime = eventTime;
        boolean oldEventTimeESet = (ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0;
        eventTime = EVENT_TIME_EDEFAULT;
        ALL_FLAGS &= ~EVENT_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldEventTime, EVENT_TIME_EDEFAULT, oldEventTimeESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getEventTime <em>Event Time</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Event Time</em>' model attribute is set.
     * @see #unsetEventTime()
     * @see #getEventTime()
     * @see #setEventTime(Timestamp)
     * @generated
     */
    @Override
    public boolean isSetEventTime() {
        if ((ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>After ETag</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>After ETag</em>' model attribute.
     * @see #isSetAfterETag()
     * @see #unsetAfterETag()
     * @see #setAfterETag(String)
     * @generated
     * @ordered
     */
    @Override
    public String getAfterETag() {
        return afterETag;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getAfterETag <em>After ETag</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newAfterETag the new value of the '<em>After ETag</em>' model attribute.
     * @see #isSetAfterETag()
     * @see #unsetAfterETag()
     * @see #getAfterETag()
     * @generated
     */
    @Override
    public void setAfterETag(String newAfterETag) {
        String oldAfterETag = afterETag;
        afterETag = newAfterETag;
        boolean oldAfterETagESet = (ALL_FLAGS & AFTER_ETAG_ESETFLAG) != 0;
        ALL_FLAGS |= AFTER_ETAG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldAfterETag, afterETag, !oldAfterETagESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getAfterETag <em>After ETag</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetAfterETag()
     * @see #getAfterETag()
     * @see #setAfterETag(String)
     * @generated
     */
    @Override
    public void unsetAfterETag() {
        String oldAfterETag = afterETag;
        boolean oldAfterETagESet = (ALL_FLAGS & AFTER_ETAG_ESETFLAG) != 0;
        afterETag = AFTER_ETAG_EDEFAULT;
        ALL_FLAGS &= ~AFTER_ETAG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldAfterETag, AFTER_ETAG_EDEFAULT, oldAfterETagESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getAfterETag <em>After ETag</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>After ETag</em>' model attribute is set.
     * @see #unsetAfterETag()
     * @see #getAfterETag()
     * @see #setAfterETag(String)
     * @generated
     */
    @Override
    public boolean isSetAfterETag() {
        if ((ALL_FLAGS & AFTER_ETAG_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Kind</b></em>' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Kind</em>' model attribute.
     * @see #isSetKind()
     * @see #unsetKind()
     * @see #setKind(int)
     * @generated
     * @ordered
     */
    @Override
    public int getKind() {
        return kind;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getKind <em>Kind</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newKind the new value of the '<em>Kind</em>' model attribute.
     * @see #isSetKind()
     * @see #unsetKind()
     * @see #getKind()
     * @generated
     */
    @Override
    public void setKind(int newKind) {
        int oldKind = kind;
        kind = newKind;
        boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
        ALL_FLAGS |= KIND_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldKind, kind, !oldKindESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getKind <em>Kind</em>}' model attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetKind()
     * @see #getKind()
     * @see #setKind(int)
     * @generated
     */
    @Override
    public void unsetKind() {
        int oldKind = kind;
        boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
        kind = KIND_EDEFAULT;
        ALL_FLAGS &= ~KIND_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldKind, KIND_EDEFAULT, oldKindESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogEntryImpl#getKind <em>Kind</em>}' model attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Kind</em>' model attribute is set.
     * @see #unsetKind()
     * @see #getKind()
     * @see #setKind(int)
     * @generated
     */
    @Override
    public boolean isSetKind() {
        if ((ALL_FLAGS & KIND_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return getFeedId();
            case 19:
                return new Long(getSequence());
            case 20:
                return getResourceUri();
            case 21:
                return new Integer(getKind());
            case 22:
                if (resolve) return getItem();
                return basicGetItem();
            case 23:
                return getChangeEventId();
            case 24:
                return getEventTime();
            case 25:
                return getAfterETag();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setFeedId((String) newValue);
                return;
            case 19:
                setSequence(((Long) newValue).longValue());
                return;
            case 20:
                setResourceUri((String) newValue);
                return;
            case 21:
                setKind(((Integer) newValue).intValue());
                return;
            case 22:
                setItem((IItemHandle) newValue);
                return;
            case 23:
                setChangeEventId((UUID) newValue);
                return;
            case 24:
                setEventTime((Timestamp) newValue);
                return;
            case 25:
                setAfterETag((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetFeedId();
                return;
            case 19:
                unsetSequence();
                return;
            case 20:
                unsetResourceUri();
                return;
            case 21:
                unsetKind();
                return;
            case 22:
                unsetItem();
                return;
            case 23:
                unsetChangeEventId();
                return;
            case 24:
                unsetEventTime();
                return;
            case 25:
                unsetAfterETag();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetFeedId();
            case 19:
                return isSetSequence();
            case 20:
                return isSetResourceUri();
            case 21:
                return isSetKind();
            case 22:
                return isSetItem();
            case 23:
                return isSetChangeEventId();
            case 24:
                return isSetEventTime();
            case 25:
                return isSetAfterETag();
        }
        return super.eIsSet(featureID);
    }

	/**
    * <!-- begin-user-doc -->
    * <!-- end-user-doc -->
    * @generated
    */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IChangeLogEntryHandle.class) {
            return -1;
        }
        if (baseClass == ChangeLogEntryHandle.class) {
            return -1;
        }
        if (baseClass == IChangeLogEntry.class) {
            return -1;
        }
        if (baseClass == ChangeLogEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see java.lang.Object#toString()
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (feedId: ");
        if ((ALL_FLAGS & FEED_ID_ESETFLAG) != 0) result.append(feedId); else result.append("<unset>");
        result.append(", sequence: ");
        if ((ALL_FLAGS & SEQUENCE_ESETFLAG) != 0) result.append(sequence); else result.append("<unset>");
        result.append(", resourceUri: ");
        if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0) result.append(resourceUri); else result.append("<unset>");
        result.append(", kind: ");
        if ((ALL_FLAGS & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>");
        result.append(", changeEventId: ");
        if ((ALL_FLAGS & CHANGE_EVENT_ID_ESETFLAG) != 0) result.append(changeEventId); else result.append("<unset>");
        result.append(", eventTime: ");
        if ((ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0) result.append(eventTime); else result.append("<unset>");
        result.append(", afterETag: ");
        if ((ALL_FLAGS & AFTER_ETAG_ESETFLAG) != 0) result.append(afterETag); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    @Override
    public ChangeKind getChangeKind() {
        if (getKind() == ChangeKind.Creation.getKind()) {
            return ChangeKind.Creation;
        }
        if (getKind() == ChangeKind.Deletion.getKind()) {
            return ChangeKind.Deletion;
        }
        return ChangeKind.Modification;
    }

} // ChangeLogEntryImpl
