/*
 * Holds one URIMapping: a uri string, an optional eTag and an optional item handle, each with a
 * bit in ALL_FLAGS that records whether it was explicitly set. The typed setters and unsetters
 * update the value and its flag and send EMF notifications. The reflective eGet, eSet, eUnset and
 * eIsSet route feature IDs to those methods after subtracting an offset between the generated IDs
 * 20 to 22 and the runtime ones. Any other ID goes to AuditableImpl.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class URIMappingImpl extends AuditableImpl implements URIMapping {

	/**
	 * Bits 14, 15 and 16 mark uri, eTag and item as set; the value alone cannot tell an unset
	 * field from one set to its default.
	 */
	protected int ALL_FLAGS = 0;
	
	protected static final String URI_EDEFAULT = "";
	protected String uri = URI_EDEFAULT;
	protected static final int URI_ESETFLAG = 1 << 14;

	protected static final String ETAG_EDEFAULT = "";
	protected String eTag = ETAG_EDEFAULT;
	protected static final int ETAG_ESETFLAG = 1 << 15;
	
	protected IItemHandle item;
	protected static final int ITEM_ESETFLAG = 1 << 16;
	
	// Shift between the generated feature IDs (starting at 20) and the runtime ones
	private static final int EOFFSET_CORRECTION = CompatibilitypackPackage.Literals.URI_MAPPING.getFeatureID(CompatibilitypackPackage.Literals.URI_MAPPING__URI) - 20;
	
	protected URIMappingImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return CompatibilitypackPackage.Literals.URI_MAPPING;
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		// The old flag is read before it is set, so the notification can report whether this call
		// changed the set state; the first set after creation or after an unset passes true.
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		// Unset restores the empty default and clears the bit; the notification's set-change flag
		// is true only if the field was set before.
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
	}

	@Override
	public boolean isSetUri() {
		// Reports the flag and not the value, so setUri("") still counts as set.
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String newETag) {
		String oldETag = eTag;
		eTag = newETag;
		boolean oldETagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		ALL_FLAGS |= ETAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldETag, eTag, !oldETagESet));
	}

	@Override
	public void unsetETag() {
		String oldETag = eTag;
		boolean oldETagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		eTag = ETAG_EDEFAULT;
		ALL_FLAGS &= ~ETAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldETag, ETAG_EDEFAULT, oldETagESet));
	}

	@Override
	public boolean isSetETag() {
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public IItemHandle getItem() {
		// A proxy item is resolved on access and the result replaces the field; a RESOLVE
		// notification fires only when resolution returned a different object.
		if (item != null && ((EObject)item).eIsProxy()) {
			InternalEObject oldItem = (InternalEObject)item;
			item = (IItemHandle)eResolveProxy(oldItem);
			if (item != oldItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldItem, item));
			}
		}
		return item;
	}

	/**
	 * Returns the stored reference, proxy or not, without resolving it.
	 */
	public IItemHandle basicGetItem() {
		return item;
	}

	public void setItem(IItemHandle newItem) {
		IItemHandle oldItem = item;
		item = newItem;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
	}

	@Override
	public void unsetItem() {
		IItemHandle oldItem = item;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		item = null;
		ALL_FLAGS &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
	}

	@Override
	public boolean isSetItem() {
		if ((ALL_FLAGS & ITEM_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}
	
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION keeps the labels at 20 to 22. For example, if uri's
		// runtime ID were 25, the correction is 5 and feature 26 maps to 21, the eTag.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getUri();
			case 21:
				return getETag();
			case 22:
				// With resolve false, the reflective read skips proxy resolution, as basicGetItem
				// does.
				if (resolve)
					return getItem();
				return basicGetItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setUri((String)newValue);
				return;
			case 21:
				setETag((String)newValue);
				return;
			case 22:
				setItem((IItemHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetUri();
				return;
			case 21:
				unsetETag();
				return;
			case 22:
				unsetItem();
				return;
		}
		super.eUnset(featureID);
	}
	
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetUri();
			case 21:
				return isSetETag();
			case 22:
				return isSetItem();
		}
		return super.eIsSet(featureID);
	}
	
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle class contributes no features of its own, so no ID maps through it.
		if (baseClass == URIMappingHandle.class) {
			return -1;
		}
		if (baseClass == URIMapping.class) {
			// URIMapping's own features keep their IDs; any other ID returns -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	
	public String toString() {
		// A proxy prints only the inherited text. Otherwise uri and eTag are appended, each shown
		// as <unset> when its flag is clear even though it holds "", and item is left out.
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
		result.append(", eTag: ");
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) result.append(eTag); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //URIMappingImpl
