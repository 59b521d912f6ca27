package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationEntryDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Validation Result DTO</b></em>'.
 *
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getItemId <em>Item Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getFeedId <em>Feed Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getFeedLabel <em>Feed Label</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getStatus <em>Status</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getTotalEntryCount <em>Total Entry Count</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getPageOfEntries <em>Page Of Entries</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getNextPageDescriptor <em>Next Page Descriptor</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getReferencedItemTypeNamespace <em>Referenced Item Type Namespace</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getReferencedItemTypeName <em>Referenced Item Type Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getReferencedItemId <em>Referenced Item Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.rest.dto.impl.ValidationResultDTOImpl#getEventTime <em>Event Time</em>}</li>
 * </ul>
 */
public class ValidationResultDTOImpl extends EObjectImpl implements ValidationResultDTO {
    /**
     * Bit set recording which attributes have been set explicitly.
     * <ul>
     * <li>Bit 0: {@link #isSetItemId <em>Item Id</em>}
     * <li>Bit 1: {@link #isSetFeedId <em>Feed Id</em>}
     * <li>Bit 2: {@link #isSetFeedLabel <em>Feed Label</em>}
     * <li>Bit 3: {@link #isSetType <em>Type</em>}
     * <li>Bit 4: {@link #isSetStatus <em>Status</em>}
     * <li>Bit 5: {@link #isSetDescription <em>Description</em>}
     * <li>Bit 6: {@link #isSetTotalEntryCount <em>Total Entry Count</em>}
     * <li>Bit 7: {@link #isSetNextPageDescriptor <em>Next Page Descriptor</em>}
     * <li>Bit 8: {@link #isSetReferencedItemTypeNamespace <em>Referenced Item Type Namespace</em>}
     * <li>Bit 9: {@link #isSetReferencedItemTypeName <em>Referenced Item Type Name</em>}
     * <li>Bit 10: {@link #isSetReferencedItemId <em>Referenced Item Id</em>}
     * <li>Bit 11: {@link #isSetEventTime <em>Event Time</em>}
     * </ul>
     * The {@link #isSetPageOfEntries <em>Page Of Entries</em>} list keeps its own set state.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     *
     * @see #getItemId()
     */
    protected static final String ITEM_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
     *
     * @see #getItemId()
     */
    protected String itemId = ITEM_ID_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetItemId <em>Item Id</em>}' attribute has been set.
     */
    protected static final int ITEM_ID_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getFeedId() <em>Feed Id</em>}' attribute.
     *
     * @see #getFeedId()
     */
    protected static final String FEED_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFeedId() <em>Feed Id</em>}' attribute.
     *
     * @see #getFeedId()
     */
    protected String feedId = FEED_ID_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetFeedId <em>Feed Id</em>}' attribute has been set.
     */
    protected static final int FEED_ID_ESETFLAG = 2;

    /**
     * The default value of the '{@link #getFeedLabel() <em>Feed Label</em>}' attribute.
     *
     * @see #getFeedLabel()
     */
    protected static final String FEED_LABEL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFeedLabel() <em>Feed Label</em>}' attribute.
     *
     * @see #getFeedLabel()
     */
    protected String feedLabel = FEED_LABEL_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetFeedLabel <em>Feed Label</em>}' attribute has been set.
     */
    protected static final int FEED_LABEL_ESETFLAG = 4;

    /**
     * The default value of the '{@link #getType() <em>Type</em>}' attribute.
     *
     * @see #getType()
     */
    protected static final String TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
     *
     * @see #getType()
     */
    protected String type = TYPE_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetType <em>Type</em>}' attribute has been set.
     */
    protected static final int TYPE_ESETFLAG = 8;

    /**
     * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
     *
     * @see #getStatus()
     */
    protected static final int STATUS_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
     *
     * @see #getStatus()
     */
    protected int status = STATUS_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetStatus <em>Status</em>}' attribute has been set.
     */
    protected static final int STATUS_ESETFLAG = 16;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     *
     * @see #getDescription()
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     *
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetDescription <em>Description</em>}' attribute has been set.
     */
    protected static final int DESCRIPTION_ESETFLAG = 32;

    /**
     * The default value of the '{@link #getTotalEntryCount() <em>Total Entry Count</em>}' attribute.
     *
     * @see #getTotalEntryCount()
     */
    protected static final int TOTAL_ENTRY_COUNT_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getTotalEntryCount() <em>Total Entry Count</em>}' attribute.
     *
     * @see #getTotalEntryCount()
     */
    protected int totalEntryCount = TOTAL_ENTRY_COUNT_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetTotalEntryCount <em>Total Entry Count</em>}' attribute has been set.
     */
    protected static final int TOTAL_ENTRY_COUNT_ESETFLAG = 64;

    /**
     * The cached value of the '{@link #getPageOfEntries() <em>Page Of Entries</em>}' reference list.
     *
     * @see #getPageOfEntries()
     */
    protected EList pageOfEntries;

    /**
     * The default value of the '{@link #getNextPageDescriptor() <em>Next Page Descriptor</em>}' attribute.
     *
     * @see #getNextPageDescriptor()
     */
    protected static final String NEXT_PAGE_DESCRIPTOR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getNextPageDescriptor() <em>Next Page Descriptor</em>}' attribute.
     *
     * @see #getNextPageDescriptor()
     */
    protected String nextPageDescriptor = NEXT_PAGE_DESCRIPTOR_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetNextPageDescriptor <em>Next Page Descriptor</em>}' attribute has been set.
     */
    protected static final int NEXT_PAGE_DESCRIPTOR_ESETFLAG = 128;

    /**
     * The default value of the '{@link #getReferencedItemTypeNamespace() <em>Referenced Item Type Namespace</em>}' attribute.
     *
     * @see #getReferencedItemTypeNamespace()
     */
    protected static final String REFERENCED_ITEM_TYPE_NAMESPACE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReferencedItemTypeNamespace() <em>Referenced Item Type Namespace</em>}' attribute.
     *
     * @see #getReferencedItemTypeNamespace()
     */
    protected String referencedItemTypeNamespace = REFERENCED_ITEM_TYPE_NAMESPACE_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetReferencedItemTypeNamespace <em>Referenced Item Type Namespace</em>}' attribute has been set.
     */
    protected static final int REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG = 256;

    /**
     * The default value of the '{@link #getReferencedItemTypeName() <em>Referenced Item Type Name</em>}' attribute.
     *
     * @see #getReferencedItemTypeName()
     */
    protected static final String REFERENCED_ITEM_TYPE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReferencedItemTypeName() <em>Referenced Item Type Name</em>}' attribute.
     *
     * @see #getReferencedItemTypeName()
     */
    protected String referencedItemTypeName = REFERENCED_ITEM_TYPE_NAME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetReferencedItemTypeName <em>Referenced Item Type Name</em>}' attribute has been set.
     */
    protected static final int REFERENCED_ITEM_TYPE_NAME_ESETFLAG = 512;

    /**
     * The default value of the '{@link #getReferencedItemId() <em>Referenced Item Id</em>}' attribute.
     *
     * @see #getReferencedItemId()
     */
    protected static final String REFERENCED_ITEM_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getReferencedItemId() <em>Referenced Item Id</em>}' attribute.
     *
     * @see #getReferencedItemId()
     */
    protected String referencedItemId = REFERENCED_ITEM_ID_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetReferencedItemId <em>Referenced Item Id</em>}' attribute has been set.
     */
    protected static final int REFERENCED_ITEM_ID_ESETFLAG = 1024;

    /**
     * The default value of the '{@link #getEventTime() <em>Event Time</em>}' attribute.
     *
     * @see #getEventTime()
     */
    protected static final long EVENT_TIME_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getEventTime() <em>Event Time</em>}' attribute.
     *
     * @see #getEventTime()
     */
    protected long eventTime = EVENT_TIME_EDEFAULT;

    /**
     * The flag representing whether the '{@link #isSetEventTime <em>Event Time</em>}' attribute has been set.
     */
    protected static final int EVENT_TIME_ESETFLAG = 2048;

    /**
     * The constructor is protected, so instances can only be created by subclasses or by code in
     * this package. A new instance starts with every flag clear and no page list.
     */
    protected ValidationResultDTOImpl() {
        super();
    }

    /**
     * Binds this implementation to VALIDATION_RESULT_DTO in TrsRestDtoPackage. The feature IDs 0
     * to 12 used below are positions within that class.
     */
    protected EClass eStaticClass() {
        return TrsRestDtoPackage.Literals.VALIDATION_RESULT_DTO;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(String newItemId) {
        // The old value is saved before it is overwritten so the notification can carry both the
        // old and the new value.
        String oldItemId = itemId;
        itemId = newItemId;
        // The old set state must be read before the flag is raised on the next line. Otherwise the
        // notification could never report the change from unset to set. Its last argument is true
        // only on that first change.
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ITEM_ID_ESETFLAG;
        // The value and flag change even when no one is listening; only the notification is
        // skipped. Passing null still marks the attribute as set, so isSetItemId returns true
        // while getItemId returns null.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldItemId, itemId, !oldItemIdESet));
    }

    @Override
    public void unsetItemId() {
        String oldItemId = itemId;
        // This is read before the flag is cleared. The notification's last argument is true only
        // if the attribute was set before, so unsetting an attribute that is already unset reports
        // no change in set state.
        boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
        // Resets to the default, null, so after unsetting getItemId returns the same value as an
        // explicit setItemId(null). Only isSetItemId tells the two apart.
        itemId = ITEM_ID_EDEFAULT;
        // Clears only this attribute's bit, because masking with ~1 leaves every other flag in
        // ALL_FLAGS unchanged.
        ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
    }

    @Override
    public boolean isSetItemId() {
        // True once a setter has run, and false again after the matching unset. The stored value
        // plays no part in the answer.
        return (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
    }

    @Override
    public String getFeedId() {
        return feedId;
    }

    @Override
    public void setFeedId(String newFeedId) {
        String oldFeedId = feedId;
        feedId = newFeedId;
        boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
        ALL_FLAGS |= FEED_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldFeedId, feedId, !oldFeedIdESet));
    }

    @Override
    public void unsetFeedId() {
        String oldFeedId = feedId;
        boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
        feedId = FEED_ID_EDEFAULT;
        ALL_FLAGS &= ~FEED_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldFeedId, FEED_ID_EDEFAULT, oldFeedIdESet));
    }

    @Override
    public boolean isSetFeedId() {
        return (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
    }

    @Override
    public String getFeedLabel() {
        return feedLabel;
    }

    @Override
    public void setFeedLabel(String newFeedLabel) {
        String oldFeedLabel = feedLabel;
        feedLabel = newFeedLabel;
        boolean oldFeedLabelESet = (ALL_FLAGS & FEED_LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= FEED_LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldFeedLabel, feedLabel, !oldFeedLabelESet));
    }

    @Override
    public void unsetFeedLabel() {
        String oldFeedLabel = feedLabel;
        boolean oldFeedLabelESet = (ALL_FLAGS & FEED_LABEL_ESETFLAG) != 0;
        feedLabel = FEED_LABEL_EDEFAULT;
        ALL_FLAGS &= ~FEED_LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldFeedLabel, FEED_LABEL_EDEFAULT, oldFeedLabelESet));
    }

    @Override
    public boolean isSetFeedLabel() {
        return (ALL_FLAGS & FEED_LABEL_ESETFLAG) != 0;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String newType) {
        String oldType = type;
        type = newType;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldType, type, !oldTypeESet));
    }

    @Override
    public void unsetType() {
        String oldType = type;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        type = TYPE_EDEFAULT;
        ALL_FLAGS &= ~TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldType, TYPE_EDEFAULT, oldTypeESet));
    }

    @Override
    public boolean isSetType() {
        return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int newStatus) {
        // The setter accepts any int. After unsetStatus, getStatus returns 0, exactly as after
        // setStatus(0); only isSetStatus tells them apart.
        int oldStatus = status;
        status = newStatus;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldStatus, status, !oldStatusESet));
    }

    @Override
    public void unsetStatus() {
        int oldStatus = status;
        boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
        status = STATUS_EDEFAULT;
        ALL_FLAGS &= ~STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldStatus, STATUS_EDEFAULT, oldStatusESet));
    }

    @Override
    public boolean isSetStatus() {
        return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDescription, description, !oldDescriptionESet));
    }

    @Override
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    @Override
    public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    @Override
    public int getTotalEntryCount() {
        return totalEntryCount;
    }

    @Override
    public void setTotalEntryCount(int newTotalEntryCount) {
        // Accepts any int, including negative values. Nothing here ties this count to the number
        // of entries in the page list.
        int oldTotalEntryCount = totalEntryCount;
        totalEntryCount = newTotalEntryCount;
        boolean oldTotalEntryCountESet = (ALL_FLAGS & TOTAL_ENTRY_COUNT_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_ENTRY_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldTotalEntryCount, totalEntryCount, !oldTotalEntryCountESet));
    }

    @Override
    public void unsetTotalEntryCount() {
        int oldTotalEntryCount = totalEntryCount;
        boolean oldTotalEntryCountESet = (ALL_FLAGS & TOTAL_ENTRY_COUNT_ESETFLAG) != 0;
        totalEntryCount = TOTAL_ENTRY_COUNT_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_ENTRY_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldTotalEntryCount, TOTAL_ENTRY_COUNT_EDEFAULT, oldTotalEntryCountESet));
    }

    @Override
    public boolean isSetTotalEntryCount() {
        return (ALL_FLAGS & TOTAL_ENTRY_COUNT_ESETFLAG) != 0;
    }

    /**
     * Returns the live list, not a copy. Adding or removing entries through it changes this object
     * directly.
     */
    @Override
    public List getPageOfEntries() {
        if (pageOfEntries == null) {
            // The list is created the first time it is read, with feature ID 7 and element type
            // ValidationEntryDTO. Because it is an Unsettable list, it tracks its own set state
            // rather than using a bit in ALL_FLAGS. That is why every flag after this feature sits
            // one bit behind its feature ID.
            pageOfEntries = new EObjectResolvingEList.Unsettable(ValidationEntryDTO.class, this, 7);
        }
        return pageOfEntries;
    }

    @Override
    public void unsetPageOfEntries() {
        // This cast relies on the list always being created as an Unsettable list in
        // getPageOfEntries. A list that was never created was never set, so this does nothing and
        // does not create a list just to clear it.
        if (pageOfEntries != null) ((InternalEList.Unsettable)pageOfEntries).unset();
    }

    @Override
    public boolean isSetPageOfEntries() {
        // The null check comes first, so asking whether the list is set never creates it. The
        // answer comes from the list's own set state, not from whether it holds any entries.
        return pageOfEntries != null && ((InternalEList.Unsettable)pageOfEntries).isSet();
    }

    @Override
    public String getNextPageDescriptor() {
        return nextPageDescriptor;
    }

    @Override
    public void setNextPageDescriptor(String newNextPageDescriptor) {
        String oldNextPageDescriptor = nextPageDescriptor;
        nextPageDescriptor = newNextPageDescriptor;
        boolean oldNextPageDescriptorESet = (ALL_FLAGS & NEXT_PAGE_DESCRIPTOR_ESETFLAG) != 0;
        // The feature ID here is 8 but the flag is 128, which is bit 7. The page-of-entries list
        // at ID 7 has no bit, so from here on each flag is 1 shifted left by the feature ID minus
        // one. For example, referencedItemId has ID 11 and uses 1 << 10 = 1024.
        ALL_FLAGS |= NEXT_PAGE_DESCRIPTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldNextPageDescriptor, nextPageDescriptor, !oldNextPageDescriptorESet));
    }

    @Override
    public void unsetNextPageDescriptor() {
        String oldNextPageDescriptor = nextPageDescriptor;
        boolean oldNextPageDescriptorESet = (ALL_FLAGS & NEXT_PAGE_DESCRIPTOR_ESETFLAG) != 0;
        nextPageDescriptor = NEXT_PAGE_DESCRIPTOR_EDEFAULT;
        ALL_FLAGS &= ~NEXT_PAGE_DESCRIPTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldNextPageDescriptor, NEXT_PAGE_DESCRIPTOR_EDEFAULT, oldNextPageDescriptorESet));
    }

    @Override
    public boolean isSetNextPageDescriptor() {
        return (ALL_FLAGS & NEXT_PAGE_DESCRIPTOR_ESETFLAG) != 0;
    }

    @Override
    public String getReferencedItemTypeNamespace() {
        return referencedItemTypeNamespace;
    }

    @Override
    public void setReferencedItemTypeNamespace(String newReferencedItemTypeNamespace) {
        String oldReferencedItemTypeNamespace = referencedItemTypeNamespace;
        referencedItemTypeNamespace = newReferencedItemTypeNamespace;
        boolean oldReferencedItemTypeNamespaceESet = (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldReferencedItemTypeNamespace, referencedItemTypeNamespace, !oldReferencedItemTypeNamespaceESet));
    }

    @Override
    public void unsetReferencedItemTypeNamespace() {
        String oldReferencedItemTypeNamespace = referencedItemTypeNamespace;
        boolean oldReferencedItemTypeNamespaceESet = (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG) != 0;
        referencedItemTypeNamespace = REFERENCED_ITEM_TYPE_NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldReferencedItemTypeNamespace, REFERENCED_ITEM_TYPE_NAMESPACE_EDEFAULT, oldReferencedItemTypeNamespaceESet));
    }

    @Override
    public boolean isSetReferencedItemTypeNamespace() {
        return (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG) != 0;
    }

    @Override
    public String getReferencedItemTypeName() {
        return referencedItemTypeName;
    }

    @Override
    public void setReferencedItemTypeName(String newReferencedItemTypeName) {
        String oldReferencedItemTypeName = referencedItemTypeName;
        referencedItemTypeName = newReferencedItemTypeName;
        boolean oldReferencedItemTypeNameESet = (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCED_ITEM_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldReferencedItemTypeName, referencedItemTypeName, !oldReferencedItemTypeNameESet));
    }

    @Override
    public void unsetReferencedItemTypeName() {
        String oldReferencedItemTypeName = referencedItemTypeName;
        boolean oldReferencedItemTypeNameESet = (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAME_ESETFLAG) != 0;
        referencedItemTypeName = REFERENCED_ITEM_TYPE_NAME_EDEFAULT;
        ALL_FLAGS &= ~REFERENCED_ITEM_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldReferencedItemTypeName, REFERENCED_ITEM_TYPE_NAME_EDEFAULT, oldReferencedItemTypeNameESet));
    }

    @Override
    public boolean isSetReferencedItemTypeName() {
        return (ALL_FLAGS & REFERENCED_ITEM_TYPE_NAME_ESETFLAG) != 0;
    }

    @Override
    public String getReferencedItemId() {
        return referencedItemId;
    }

    @Override
    public void setReferencedItemId(String newReferencedItemId) {
        String oldReferencedItemId = referencedItemId;
        referencedItemId = newReferencedItemId;
        boolean oldReferencedItemIdESet = (ALL_FLAGS & REFERENCED_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCED_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldReferencedItemId, referencedItemId, !oldReferencedItemIdESet));
    }

    @Override
    public void unsetReferencedItemId() {
        String oldReferencedItemId = referencedItemId;
        boolean oldReferencedItemIdESet = (ALL_FLAGS & REFERENCED_ITEM_ID_ESETFLAG) != 0;
        referencedItemId = REFERENCED_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~REFERENCED_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldReferencedItemId, REFERENCED_ITEM_ID_EDEFAULT, oldReferencedItemIdESet));
    }

    @Override
    public boolean isSetReferencedItemId() {
        return (ALL_FLAGS & REFERENCED_ITEM_ID_ESETFLAG) != 0;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    @Override
    public void setEventTime(long newEventTime) {
        // As with the int attributes, the default is 0L. An event time of 0 after unsetEventTime
        // looks the same as an explicit setEventTime(0) except through isSetEventTime.
        long oldEventTime = eventTime;
        eventTime = newEventTime;
        boolean oldEventTimeESet = (ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= EVENT_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 12, oldEventTime, eventTime, !oldEventTimeESet));
    }

    @Override
    public void unsetEventTime() {
        long oldEventTime = eventTime;
        boolean oldEventTimeESet = (ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0;
        eventTime = EVENT_TIME_EDEFAULT;
        ALL_FLAGS &= ~EVENT_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldEventTime, EVENT_TIME_EDEFAULT, oldEventTimeESet));
    }

    @Override
    public boolean isSetEventTime() {
        return (ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Feature IDs 0 to 12 must match the IDs that each setter and unsetter passes to
        // ENotificationImpl. Any other ID goes to the superclass.
        switch (featureID) {
            case 0:
                return getItemId();
            case 1:
                return getFeedId();
            case 2:
                return getFeedLabel();
            case 3:
                return getType();
            case 4:
                // Primitive attributes come back boxed because eGet returns Object: Integer for
                // status and total entry count, Long for event time. eSet expects the same boxed
                // types back.
                return new Integer(getStatus());
            case 5:
                return getDescription();
            case 6:
                return new Integer(getTotalEntryCount());
            case 7:
                return getPageOfEntries();
            case 8:
                return getNextPageDescriptor();
            case 9:
                return getReferencedItemTypeNamespace();
            case 10:
                return getReferencedItemTypeName();
            case 11:
                return getReferencedItemId();
            case 12:
                return new Long(getEventTime());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Uses the same feature IDs as eGet. Each value must have the type eGet returns for that
        // feature, and a value of any other type fails the cast with an exception.
        switch (featureID) {
            case 0:
                setItemId((String)newValue);
                return;
            case 1:
                setFeedId((String)newValue);
                return;
            case 2:
                setFeedLabel((String)newValue);
                return;
            case 3:
                setType((String)newValue);
                return;
            case 4:
                // Unboxing a null value throws NullPointerException before the setter runs, so
                // status keeps its old value and flag. The same holds for total entry count and
                // event time.
                setStatus(((Integer)newValue).intValue());
                return;
            case 5:
                setDescription((String)newValue);
                return;
            case 6:
                setTotalEntryCount(((Integer)newValue).intValue());
                return;
            case 7:
                // Replaces the whole page of entries: the current entries are cleared first, then
                // every element of newValue is added. newValue must therefore be a Collection.
                // Calling getPageOfEntries here creates the list first if it does not exist yet.
                getPageOfEntries().clear();
                getPageOfEntries().addAll((Collection)newValue);
                return;
            case 8:
                setNextPageDescriptor((String)newValue);
                return;
            case 9:
                setReferencedItemTypeNamespace((String)newValue);
                return;
            case 10:
                setReferencedItemTypeName((String)newValue);
                return;
            case 11:
                setReferencedItemId((String)newValue);
                return;
            case 12:
                setEventTime(((Long)newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each attribute is reset to its default and its flag cleared. For feature 7, only the
        // list's own set state is cleared.
        switch (featureID) {
            case 0:
                unsetItemId();
                return;
            case 1:
                unsetFeedId();
                return;
            case 2:
                unsetFeedLabel();
                return;
            case 3:
                unsetType();
                return;
            case 4:
                unsetStatus();
                return;
            case 5:
                unsetDescription();
                return;
            case 6:
                unsetTotalEntryCount();
                return;
            case 7:
                unsetPageOfEntries();
                return;
            case 8:
                unsetNextPageDescriptor();
                return;
            case 9:
                unsetReferencedItemTypeNamespace();
                return;
            case 10:
                unsetReferencedItemTypeName();
                return;
            case 11:
                unsetReferencedItemId();
                return;
            case 12:
                unsetEventTime();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports whether a feature was set explicitly, not whether its value differs from the
        // default. An attribute explicitly set to null or 0 still counts as set.
        switch (featureID) {
            case 0:
                return isSetItemId();
            case 1:
                return isSetFeedId();
            case 2:
                return isSetFeedLabel();
            case 3:
                return isSetType();
            case 4:
                return isSetStatus();
            case 5:
                return isSetDescription();
            case 6:
                return isSetTotalEntryCount();
            case 7:
                return isSetPageOfEntries();
            case 8:
                return isSetNextPageDescriptor();
            case 9:
                return isSetReferencedItemTypeNamespace();
            case 10:
                return isSetReferencedItemTypeName();
            case 11:
                return isSetReferencedItemId();
            case 12:
                return isSetEventTime();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy is printed by the superclass alone, without reading any attributes.
        if (eIsProxy()) return super.toString();

        // Attributes whose flag is clear print as <unset>. So an attribute set to null prints
        // null, while one never set prints <unset>. The page-of-entries list is not printed.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (itemId: ");
        // Each attribute is checked against its own flag, so this order matches the bit order in
        // ALL_FLAGS rather than the feature IDs.
        if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
        result.append(", feedId: ");
        if ((ALL_FLAGS & FEED_ID_ESETFLAG) != 0) result.append(feedId); else result.append("<unset>");
        result.append(", feedLabel: ");
        if ((ALL_FLAGS & FEED_LABEL_ESETFLAG) != 0) result.append(feedLabel); else result.append("<unset>");
        result.append(", type: ");
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
        result.append(", status: ");
        if ((ALL_FLAGS & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", totalEntryCount: ");
        if ((ALL_FLAGS & TOTAL_ENTRY_COUNT_ESETFLAG) != 0) result.append(totalEntryCount); else result.append("<unset>");
        result.append(", nextPageDescriptor: ");
        if ((ALL_FLAGS & NEXT_PAGE_DESCRIPTOR_ESETFLAG) != 0) result.append(nextPageDescriptor); else result.append("<unset>");
        result.append(", referencedItemTypeNamespace: ");
        if ((ALL_FLAGS & REFERENCED_ITEM_TYPE_NAMESPACE_ESETFLAG) != 0) result.append(referencedItemTypeNamespace); else result.append("<unset>");
        result.append(", referencedItemTypeName: ");
        if ((ALL_FLAGS & REFERENCED_ITEM_TYPE_NAME_ESETFLAG) != 0) result.append(referencedItemTypeName); else result.append("<unset>");
        result.append(", referencedItemId: ");
        if ((ALL_FLAGS & REFERENCED_ITEM_ID_ESETFLAG) != 0) result.append(referencedItemId); else result.append("<unset>");
        result.append(", eventTime: ");
        if ((ALL_FLAGS & EVENT_TIME_ESETFLAG) != 0) result.append(eventTime); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ValidationResultDTOImpl
