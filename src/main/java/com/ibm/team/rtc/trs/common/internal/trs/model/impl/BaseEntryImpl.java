/*
 * Holds a base entry's attributes (feed id, resource URI, item handle, deleted flag, two
 * timestamps, eTag, page offset) on top of SimpleItemImpl, and records for each whether it has
 * been explicitly set, using bits in the single ALL_FLAGS int. Each setter stores the value, turns
 * on that attribute's set bit and, when listeners are attached, fires an EMF SET notification.
 * Each unset method restores the default, clears the bit and fires UNSET. The reflective eGet,
 * eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION from the incoming feature ID, route local
 * IDs 18 to 25 to these accessors, and pass any other ID to the superclass.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.rtc.trs.common.IBaseEntry;
import com.ibm.team.rtc.trs.common.IBaseEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import java.sql.Timestamp;
import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class BaseEntryImpl extends SimpleItemImpl implements BaseEntry {

	/**
	 * Packs one set bit per attribute into bits 11 through 19, and also stores the deleted value
	 * itself in bit 14; no bit below 11 is touched in this class.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String FEED_ID_EDEFAULT = null;
	protected String feedId = FEED_ID_EDEFAULT;
	protected static final int FEED_ID_ESETFLAG = 1 << 11;
	protected static final String RESOURCE_URI_EDEFAULT = null;
	protected String resourceUri = RESOURCE_URI_EDEFAULT;
	protected static final int RESOURCE_URI_ESETFLAG = 1 << 12;
	protected IItemHandle item;
	protected static final int ITEM_ESETFLAG = 1 << 13;
	protected static final boolean DELETED_EDEFAULT = false;
	/**
	 * The deleted value has no field of its own; it lives in this bit, so isDeleted, setDeleted
	 * and toString all read or write ALL_FLAGS.
	 */
	protected static final int DELETED_EFLAG = 1 << 14;
	protected static final int DELETED_ESETFLAG = 1 << 15;
	/**
	 * Both timestamp defaults are built once through the repository factory for the timestamp data
	 * type; unsetting a timestamp puts back this same shared instance.
	 */
	protected static final Timestamp TIME_ADDED_EDEFAULT = (Timestamp) RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "");
	protected Timestamp timeAdded = TIME_ADDED_EDEFAULT;
	protected static final int TIME_ADDED_ESETFLAG = 1 << 16;
	protected static final Timestamp TIME_DELETED_EDEFAULT = (Timestamp) RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "");
	protected Timestamp timeDeleted = TIME_DELETED_EDEFAULT;
	protected static final int TIME_DELETED_ESETFLAG = 1 << 17;
	protected static final String ETAG_EDEFAULT = null;
	protected String eTag = ETAG_EDEFAULT;
	protected static final int ETAG_ESETFLAG = 1 << 18;
	protected static final int PAGE_OFFSET_EDEFAULT = 0;
	protected int pageOffset = PAGE_OFFSET_EDEFAULT;
	protected static final int PAGE_OFFSET_ESETFLAG = 1 << 19;

	protected BaseEntryImpl() {
		super();
	}

	/**
	 * The BASE_ENTRY metadata returned here is also what EOFFSET_CORRECTION reads the feed id's
	 * feature ID from.
	 */
	protected EClass eStaticClass() {
		return TrsPackage.Literals.BASE_ENTRY;
	}

	public String getFeedId() {
		return feedId;
	}

	/**
	 * The old value and old set bit are read before anything changes, so the notification can
	 * report both. The last argument is true only when this call changes the set state: on a fresh
	 * object the first setFeedId("a") reports true, and a second call reports false.
	 */
	public void setFeedId(String newFeedId) {
		String oldFeedId = feedId;
		feedId = newFeedId;
		boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
		ALL_FLAGS |= FEED_ID_ESETFLAG;
		// The ID sent is local 18 shifted by EOFFSET_CORRECTION, which matches the ID that eGet
		// and eSet accept for this attribute.
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldFeedId, feedId, !oldFeedIdESet));
	}

	/**
	 * The reported flag is the old set bit, so a second unset in a row reports no change of set
	 * state.
	 */
	public void unsetFeedId() {
		String oldFeedId = feedId;
		boolean oldFeedIdESet = (ALL_FLAGS & FEED_ID_ESETFLAG) != 0;
		feedId = FEED_ID_EDEFAULT;
		ALL_FLAGS &= ~FEED_ID_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFeedId, FEED_ID_EDEFAULT, oldFeedIdESet));
	}

	/**
	 * Separates an explicit null from never set: after setFeedId(null) this returns true while
	 * getFeedId still returns null.
	 */
	public boolean isSetFeedId() {
		if ((ALL_FLAGS & FEED_ID_ESETFLAG) != 0) return true;
		return false;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	/**
	 * Follows the same pattern as the feed id, using local ID 19.
	 */
	public void setResourceUri(String newResourceUri) {
		String oldResourceUri = resourceUri;
		resourceUri = newResourceUri;
		boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= RESOURCE_URI_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldResourceUri, resourceUri, !oldResourceUriESet));
	}

	public void unsetResourceUri() {
		String oldResourceUri = resourceUri;
		boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
		resourceUri = RESOURCE_URI_EDEFAULT;
		ALL_FLAGS &= ~RESOURCE_URI_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 19
				+ EOFFSET_CORRECTION, oldResourceUri, RESOURCE_URI_EDEFAULT, oldResourceUriESet));
	}

	public boolean isSetResourceUri() {
		if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * If the stored handle is an unresolved proxy, it is replaced by the result of eResolveProxy,
	 * and a RESOLVE notification fires only when resolution returned a different object. The set
	 * bit is not changed by resolving.
	 */
	public IItemHandle getItem() {
		if (item != null && ((EObject) item).eIsProxy()) {
			InternalEObject oldItem = (InternalEObject) item;
			item = (IItemHandle) eResolveProxy(oldItem);
			if (item != oldItem) {
				if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldItem, item));
			}
		}
		return item;
	}

	/**
	 * Returns the stored handle without resolving it; eGet calls this when resolve is false.
	 */
	public IItemHandle basicGetItem() {
		return item;
	}

	public void setItem(IItemHandle newItem) {
		IItemHandle oldItem = item;
		item = newItem;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
	}

	/**
	 * There is no default constant for the item, so unsetting stores null directly.
	 */
	public void unsetItem() {
		IItemHandle oldItem = item;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		item = null;
		ALL_FLAGS &= ~ITEM_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
	}

	public boolean isSetItem() {
		if ((ALL_FLAGS & ITEM_ESETFLAG) != 0) return true;
		return false;
	}

	public boolean isDeleted() {
		if ((ALL_FLAGS & DELETED_EFLAG) != 0) return true;
		return false;
	}

	/**
	 * The old value is taken from bit 14 before it is rewritten, and then bit 15 marks the
	 * attribute as set. Example: on a fresh object, setDeleted(false) leaves bit 14 clear but sets
	 * bit 15, so isSetDeleted becomes true while isDeleted stays false.
	 */
	public void setDeleted(boolean newDeleted) {
		boolean oldDeleted = (ALL_FLAGS & DELETED_EFLAG) != 0;
		if (newDeleted) ALL_FLAGS |= DELETED_EFLAG;
		else ALL_FLAGS &= ~DELETED_EFLAG;
		boolean oldDeletedESet = (ALL_FLAGS & DELETED_ESETFLAG) != 0;
		ALL_FLAGS |= DELETED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldDeleted, newDeleted, !oldDeletedESet));
	}

	/**
	 * Clears both bits, so isDeleted falls back to false (DELETED_EDEFAULT) and isSetDeleted
	 * returns false.
	 */
	public void unsetDeleted() {
		boolean oldDeleted = (ALL_FLAGS & DELETED_EFLAG) != 0;
		boolean oldDeletedESet = (ALL_FLAGS & DELETED_ESETFLAG) != 0;
		ALL_FLAGS &= ~DELETED_EFLAG;
		ALL_FLAGS &= ~DELETED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldDeleted, DELETED_EDEFAULT, oldDeletedESet));
	}

	public boolean isSetDeleted() {
		if ((ALL_FLAGS & DELETED_ESETFLAG) != 0) return true;
		return false;
	}

	public Timestamp getTimeAdded() {
		return timeAdded;
	}

	/**
	 * The Timestamp reference is stored as passed, and this method makes no copy of it.
	 */
	public void setTimeAdded(Timestamp newTimeAdded) {
		Timestamp oldTimeAdded = timeAdded;
		timeAdded = newTimeAdded;
		boolean oldTimeAddedESet = (ALL_FLAGS & TIME_ADDED_ESETFLAG) != 0;
		ALL_FLAGS |= TIME_ADDED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTimeAdded, timeAdded, !oldTimeAddedESet));
	}

	public void unsetTimeAdded() {
		Timestamp oldTimeAdded = timeAdded;
		boolean oldTimeAddedESet = (ALL_FLAGS & TIME_ADDED_ESETFLAG) != 0;
		timeAdded = TIME_ADDED_EDEFAULT;
		ALL_FLAGS &= ~TIME_ADDED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTimeAdded, TIME_ADDED_EDEFAULT, oldTimeAddedESet));
	}

	public boolean isSetTimeAdded() {
		if ((ALL_FLAGS & TIME_ADDED_ESETFLAG) != 0) return true;
		return false;
	}

	public Timestamp getTimeDeleted() {
		return timeDeleted;
	}

	public void setTimeDeleted(Timestamp newTimeDeleted) {
		Timestamp oldTimeDeleted = timeDeleted;
		timeDeleted = newTimeDeleted;
		boolean oldTimeDeletedESet = (ALL_FLAGS & TIME_DELETED_ESETFLAG) != 0;
		ALL_FLAGS |= TIME_DELETED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldTimeDeleted, timeDeleted, !oldTimeDeletedESet));
	}

	/**
	 * Restores the shared TIME_DELETED_EDEFAULT instance and clears bit 17.
	 */
	public void unsetTimeDeleted() {
		Timestamp oldTimeDeleted = timeDeleted;
		boolean oldTimeDeletedESet = (ALL_FLAGS & TIME_DELETED_ESETFLAG) != 0;
		timeDeleted = TIME_DELETED_EDEFAULT;
		ALL_FLAGS &= ~TIME_DELETED_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldTimeDeleted, TIME_DELETED_EDEFAULT, oldTimeDeletedESet));
	}

	public boolean isSetTimeDeleted() {
		if ((ALL_FLAGS & TIME_DELETED_ESETFLAG) != 0) return true;
		return false;
	}

	public String getETag() {
		return eTag;
	}

	/**
	 * Follows the same pattern as the other string attributes, using local ID 24.
	 */
	public void setETag(String newETag) {
		String oldETag = eTag;
		eTag = newETag;
		boolean oldETagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		ALL_FLAGS |= ETAG_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldETag, eTag, !oldETagESet));
	}

	public void unsetETag() {
		String oldETag = eTag;
		boolean oldETagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		eTag = ETAG_EDEFAULT;
		ALL_FLAGS &= ~ETAG_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldETag, ETAG_EDEFAULT, oldETagESet));
	}

	public boolean isSetETag() {
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) return true;
		return false;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	/**
	 * The set bit is turned on even when the value equals the default: setPageOffset(0) on a fresh
	 * object makes isSetPageOffset true.
	 */
	public void setPageOffset(int newPageOffset) {
		int oldPageOffset = pageOffset;
		pageOffset = newPageOffset;
		boolean oldPageOffsetESet = (ALL_FLAGS & PAGE_OFFSET_ESETFLAG) != 0;
		ALL_FLAGS |= PAGE_OFFSET_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldPageOffset, pageOffset, !oldPageOffsetESet));
	}

	public void unsetPageOffset() {
		int oldPageOffset = pageOffset;
		boolean oldPageOffsetESet = (ALL_FLAGS & PAGE_OFFSET_ESETFLAG) != 0;
		pageOffset = PAGE_OFFSET_EDEFAULT;
		ALL_FLAGS &= ~PAGE_OFFSET_ESETFLAG;
		if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldPageOffset, PAGE_OFFSET_EDEFAULT, oldPageOffsetESet));
	}

	public boolean isSetPageOffset() {
		if ((ALL_FLAGS & PAGE_OFFSET_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * The difference between the feed id's real feature ID in BASE_ENTRY and 18, so that local
	 * numbers 18 to 25 map to real IDs whatever count of features the superclass brings. Example:
	 * if the feed id's real ID is 30, the correction is 12, and real ID 37 maps to local 25, the
	 * page offset.
	 */
	private static final int EOFFSET_CORRECTION = TrsPackage.Literals.BASE_ENTRY.getFeatureID(TrsPackage.Literals.BASE_ENTRY__FEED_ID) - 18;

	/**
	 * The deleted flag and the page offset are returned boxed as Boolean and Integer. For the
	 * item, resolve chooses between getItem, which may resolve a proxy and notify, and
	 * basicGetItem.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18 :
				return getFeedId();
			case 19 :
				return getResourceUri();
			case 20 :
				if (resolve) return getItem();
				return basicGetItem();
			case 21 :
				return isDeleted() ? Boolean.TRUE : Boolean.FALSE;
			case 22 :
				return getTimeAdded();
			case 23 :
				return getTimeDeleted();
			case 24 :
				return getETag();
			case 25 :
				return new Integer(getPageOffset());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to each attribute's type. The deleted flag and the page offset are unboxed,
	 * so passing null for either throws NullPointerException instead of storing a default.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18 :
				setFeedId((String) newValue);
				return;
			case 19 :
				setResourceUri((String) newValue);
				return;
			case 20 :
				setItem((IItemHandle) newValue);
				return;
			case 21 :
				setDeleted(((Boolean) newValue).booleanValue());
				return;
			case 22 :
				setTimeAdded((Timestamp) newValue);
				return;
			case 23 :
				setTimeDeleted((Timestamp) newValue);
				return;
			case 24 :
				setETag((String) newValue);
				return;
			case 25 :
				setPageOffset(((Integer) newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each local ID goes to its unset method, which also clears the matching bit in ALL_FLAGS.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18 :
				unsetFeedId();
				return;
			case 19 :
				unsetResourceUri();
				return;
			case 20 :
				unsetItem();
				return;
			case 21 :
				unsetDeleted();
				return;
			case 22 :
				unsetTimeAdded();
				return;
			case 23 :
				unsetTimeDeleted();
				return;
			case 24 :
				unsetETag();
				return;
			case 25 :
				unsetPageOffset();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bits, not whether the current value differs from its default.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18 :
				return isSetFeedId();
			case 19 :
				return isSetResourceUri();
			case 20 :
				return isSetItem();
			case 21 :
				return isSetDeleted();
			case 22 :
				return isSetTimeAdded();
			case 23 :
				return isSetTimeDeleted();
			case 24 :
				return isSetETag();
			case 25 :
				return isSetPageOffset();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID given relative to one of the implemented types to this class's ID.
	 * IBaseEntryHandle, BaseEntryHandle and IBaseEntry declare no features here, so every ID
	 * yields -1. For BaseEntry, an ID whose corrected value is 18 to 25 comes back unchanged, and
	 * any other ID yields -1. All other classes are left to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IBaseEntryHandle.class) {
			switch (baseFeatureID) {
				default :
					return -1;
			}
		}
		if (baseClass == BaseEntryHandle.class) {
			switch (baseFeatureID) {
				default :
					return -1;
			}
		}
		if (baseClass == IBaseEntry.class) {
			switch (baseFeatureID) {
				default :
					return -1;
			}
		}
		if (baseClass == BaseEntry.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18 :
					return 18 + EOFFSET_CORRECTION;
				case 19 :
					return 19 + EOFFSET_CORRECTION;
				case 20 :
					return 20 + EOFFSET_CORRECTION;
				case 21 :
					return 21 + EOFFSET_CORRECTION;
				case 22 :
					return 22 + EOFFSET_CORRECTION;
				case 23 :
					return 23 + EOFFSET_CORRECTION;
				case 24 :
					return 24 + EOFFSET_CORRECTION;
				case 25 :
					return 25 + EOFFSET_CORRECTION;
				default :
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each attribute prints its value only when
	 * its set bit is on, and "<unset>" when it is off, so an explicitly null feedId prints "null".
	 * The item handle is not part of the output.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (feedId: ");
		if ((ALL_FLAGS & FEED_ID_ESETFLAG) != 0) result.append(feedId);
		else result.append("<unset>");
		result.append(", resourceUri: ");
		if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0) result.append(resourceUri);
		else result.append("<unset>");
		result.append(", deleted: ");
		if ((ALL_FLAGS & DELETED_ESETFLAG) != 0) result.append((ALL_FLAGS & DELETED_EFLAG) != 0);
		else result.append("<unset>");
		result.append(", timeAdded: ");
		if ((ALL_FLAGS & TIME_ADDED_ESETFLAG) != 0) result.append(timeAdded);
		else result.append("<unset>");
		result.append(", timeDeleted: ");
		if ((ALL_FLAGS & TIME_DELETED_ESETFLAG) != 0) result.append(timeDeleted);
		else result.append("<unset>");
		result.append(", eTag: ");
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) result.append(eTag);
		else result.append("<unset>");
		result.append(", pageOffset: ");
		if ((ALL_FLAGS & PAGE_OFFSET_ESETFLAG) != 0) result.append(pageOffset);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}


	/**
	 * Passes the name and the eight inherited extension collections to ExtensionsUtil, in the
	 * order string, medium string, large string, boolean, int, long, timestamp, big decimal. The
	 * three attribute methods below pass them in the same order.
	 */
	public Object getAttribute(String attributeName) {
		return ExtensionsUtil.getAttribute(attributeName
				, getStringExtensions()
				, getMediumStringExtensions()
				, getLargeStringExtensions()
				, getBooleanExtensions()
				, getIntExtensions()
				, getLongExtensions()
				, getTimestampExtensions()
				, getBigDecimalExtensions()
		);
	}

	/**
	 * Returns whatever ExtensionsUtil.setAttribute returns for these collections.
	 */
	public Object setAttribute(String attributeName, Object value) {
		return ExtensionsUtil.setAttribute(attributeName, value
				, getStringExtensions()
				, getMediumStringExtensions()
				, getLargeStringExtensions()
				, getBooleanExtensions()
				, getIntExtensions()
				, getLongExtensions()
				, getTimestampExtensions()
				, getBigDecimalExtensions()
		);
	}

	/**
	 * The names come solely from ExtensionsUtil over the extension collections, not from the
	 * attributes declared in this class.
	 */
	public Collection<String> getAttributeNames() {
		return ExtensionsUtil.getAttributeNames(
				getStringExtensions()
				, getMediumStringExtensions()
				, getLargeStringExtensions()
				, getBooleanExtensions()
				, getIntExtensions()
				, getLongExtensions()
				, getTimestampExtensions()
				, getBigDecimalExtensions()
		);
	}

	public Object removeAttribute(String attributeName) {
		return ExtensionsUtil.removeAttribute(attributeName
				, getStringExtensions()
				, getMediumStringExtensions()
				, getLargeStringExtensions()
				, getBooleanExtensions()
				, getIntExtensions()
				, getLongExtensions()
				, getTimestampExtensions()
				, getBigDecimalExtensions()
		);
	}

	/**
	 * Sets the flag first and the time second; each call fires its own notification, so listeners
	 * see deleted become true before timeDeleted changes.
	 */
	public void setDeletedAt(Timestamp timestamp) {
		setDeleted(true);
		setTimeDeleted(timestamp);

	}

	/**
	 * Clears only the deleted flag, so timeDeleted keeps its earlier value and its set bit.
	 */
	public void setUndeleted() {
		setDeleted(false);
	}

} //BaseEntryImpl
