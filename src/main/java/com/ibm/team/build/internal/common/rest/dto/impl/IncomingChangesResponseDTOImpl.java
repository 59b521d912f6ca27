package com.ibm.team.build.internal.common.rest.dto.impl;

import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Incoming Changes Response DTO</b></em>'.
 */
public class IncomingChangesResponseDTOImpl extends VirtualImpl implements IncomingChangesResponseDTO {
	/**
	 * This per-instance bit set holds both boolean values and the three "is set" markers, one bit
	 * each as given by the EFLAG and ESETFLAG constants. From 0, setChanges(true) gives 3, and a
	 * following setRemoteFlowTargetSkipped(false) gives 11.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #isChanges() <em>Changes</em>}' attribute.
	 */
	protected static final boolean CHANGES_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isChanges() <em>Changes</em>}' attribute.
	 */
	protected static final int CHANGES_EFLAG = 1 << 0;

	/**
	 * The flag representing whether the Changes attribute has been set.
	 */
	protected static final int CHANGES_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isRemoteFlowTargetSkipped() <em>Remote Flow Target Skipped</em>}' attribute.
	 */
	protected static final boolean REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isRemoteFlowTargetSkipped() <em>Remote Flow Target Skipped</em>}' attribute.
	 */
	protected static final int REMOTE_FLOW_TARGET_SKIPPED_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the Remote Flow Target Skipped attribute has been set.
	 */
	protected static final int REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getItem() <em>Item</em>}' reference.
	 */
	protected IItemHandle item;

	/**
	 * The flag representing whether the item reference has been set.
	 */
	protected static final int ITEM_ESETFLAG = 1 << 4;

	/**
	 * Feature ID of Changes within this class. The local indices 0, 1 and 2 used below are shifted
	 * by it to reach Changes, Remote Flow Target Skipped and Item after any inherited features. If
	 * Changes has ID 5, Item is 7.
	 */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.INCOMING_CHANGES_RESPONSE_DTO.getFeatureID(BuildRestDtoPackage.Literals.INCOMING_CHANGES_RESPONSE_DTO__CHANGES);

	/**
	 * Constructs a new Incoming Changes Response DTO object.
	 */
	protected IncomingChangesResponseDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.INCOMING_CHANGES_RESPONSE_DTO;
	}

    /**
     * Returns the value of the '<em><b>Changes</b></em>' attribute.
     */
	@Override
	public boolean isChanges() {
		return (ALL_FLAGS & CHANGES_EFLAG) != 0;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isChanges() <em>Changes</em>}' attribute.
     */
	@Override
	public void setChanges(boolean newChanges) {
		// The old value and old set state are read before the flags change, so the notification
		// reports the prior state. The set marker is raised even when the value does not change.
		boolean oldChanges = (ALL_FLAGS & CHANGES_EFLAG) != 0;
		if (newChanges) ALL_FLAGS |= CHANGES_EFLAG; else ALL_FLAGS &= ~CHANGES_EFLAG;
		boolean oldChangesESet = (ALL_FLAGS & CHANGES_ESETFLAG) != 0;
		ALL_FLAGS |= CHANGES_ESETFLAG;
		// The last argument is true only when this call turned the attribute from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, oldChanges, newChanges, !oldChangesESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isChanges() <em>Changes</em>}' attribute.
     */
	@Override
	public void unsetChanges() {
		boolean oldChanges = (ALL_FLAGS & CHANGES_EFLAG) != 0;
		boolean oldChangesESet = (ALL_FLAGS & CHANGES_ESETFLAG) != 0;
		// Unsetting also puts the value back to the default false, so isChanges() reads false
		// afterwards.
		ALL_FLAGS &= ~CHANGES_EFLAG;
		ALL_FLAGS &= ~CHANGES_ESETFLAG;
		// Here the last argument is true only when the attribute was set before this call.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, oldChanges, CHANGES_EDEFAULT, oldChangesESet));
	}

    /**
     * Returns whether the value of '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isChanges() <em>Changes</em>}' attribute is set.
     */
	@Override
	public boolean isSetChanges() {
		return (ALL_FLAGS & CHANGES_ESETFLAG) != 0;
	}

    /**
     * Returns the value of the '<em><b>Remote Flow Target Skipped</b></em>' attribute.
     */
	@Override
	public boolean isRemoteFlowTargetSkipped() {
		return (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_EFLAG) != 0;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isRemoteFlowTargetSkipped() <em>Remote Flow Target Skipped</em>}' attribute.
     */
	@Override
	public void setRemoteFlowTargetSkipped(boolean newRemoteFlowTargetSkipped) {
		boolean oldRemoteFlowTargetSkipped = (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_EFLAG) != 0;
		if (newRemoteFlowTargetSkipped) ALL_FLAGS |= REMOTE_FLOW_TARGET_SKIPPED_EFLAG; else ALL_FLAGS &= ~REMOTE_FLOW_TARGET_SKIPPED_EFLAG;
		boolean oldRemoteFlowTargetSkippedESet = (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
		ALL_FLAGS |= REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldRemoteFlowTargetSkipped, newRemoteFlowTargetSkipped, !oldRemoteFlowTargetSkippedESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isRemoteFlowTargetSkipped() <em>Remote Flow Target Skipped</em>}' attribute.
     */
	@Override
	public void unsetRemoteFlowTargetSkipped() {
		boolean oldRemoteFlowTargetSkipped = (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_EFLAG) != 0;
		boolean oldRemoteFlowTargetSkippedESet = (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
		ALL_FLAGS &= ~REMOTE_FLOW_TARGET_SKIPPED_EFLAG;
		ALL_FLAGS &= ~REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldRemoteFlowTargetSkipped, REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT, oldRemoteFlowTargetSkippedESet));
	}

    /**
     * Returns whether the value of '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#isRemoteFlowTargetSkipped() <em>Remote Flow Target Skipped</em>}' attribute is set.
     */
	@Override
	public boolean isSetRemoteFlowTargetSkipped() {
		return (ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
	}

    /**
     * Returns the proxied value of the '<em><b>Item</b></em>' reference.
     */
	@Override
	public IItemHandle getItem() {
		// A proxy item is resolved on first read, and the resolved object replaces the cached
		// field. A RESOLVE notification is sent only when resolution produced a different object.
		// The set marker is left unchanged.
		if (item != null && ((EObject)item).eIsProxy()) {
			// The double cast goes through Object because IItemHandle is not declared as an
			// InternalEObject.
			InternalEObject oldItem = (InternalEObject)(Object)item;
			item = (IItemHandle)eResolveProxy(oldItem);
			if (item != oldItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldItem, item));
			}
		}
		return item;
	}

    /**
     * Returns the unproxied value of the '<em><b>Item</b></em>' reference.
     */
	public IItemHandle basicGetItem() {
		// Does not resolve proxies, so this can return an unresolved proxy.
		return item;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#getItem() <em>Item</em>}' reference.
     */
	@Override
	public void setItem(IItemHandle newItem) {
		IItemHandle oldItem = item;
		// A null item is accepted and still counts as set; only unsetItem clears the marker.
		item = newItem;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldItem, item, !oldItemESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#getItem() <em>Item</em>}' reference.
     */
	@Override
	public void unsetItem() {
		IItemHandle oldItem = item;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		item = null;
		ALL_FLAGS &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldItem, null, oldItemESet));
	}

    /**
     * Returns whether the value of '{@link com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO#getItem() <em>Item</em>}' reference is set.
     */
	@Override
	public boolean isSetItem() {
		return (ALL_FLAGS & ITEM_ESETFLAG) != 0;
	}

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset turns the global feature ID into the local index. Any index
		// outside 0 to 2 is handed to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isChanges() ? Boolean.TRUE : Boolean.FALSE;
			case 1:
				return isRemoteFlowTargetSkipped() ? Boolean.TRUE : Boolean.FALSE;
			case 2:
				// With resolve false the stored reference is returned as is, possibly a proxy.
				if (resolve) return getItem();
				return basicGetItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

    @Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				// Unboxing a null value throws NullPointerException, and a non-Boolean value
				// throws ClassCastException.
				setChanges((Boolean)newValue);
				return;
			case 1:
				setRemoteFlowTargetSkipped((Boolean)newValue);
				return;
			case 2:
				setItem((IItemHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

    @Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetChanges();
				return;
			case 1:
				unsetRemoteFlowTargetSkipped();
				return;
			case 2:
				unsetItem();
				return;
		}
		super.eUnset(featureID);
	}

    @Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetChanges();
			case 1:
				return isSetRemoteFlowTargetSkipped();
			case 2:
				return isSetItem();
		}
		return super.eIsSet(featureID);
	}

    @Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// Only IDs from this interface are translated; an unknown ID there gives -1.
		if (baseClass == IncomingChangesResponseDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

    /**
     * Returns a string representation of this object.
     */
	@Override
	public String toString() {
		// A proxy prints only the base representation. Item is never printed, and an unset boolean
		// prints "<unset>" rather than false.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (changes: ");
		if ((ALL_FLAGS & CHANGES_ESETFLAG) != 0) result.append((ALL_FLAGS & CHANGES_EFLAG) != 0); else result.append("<unset>");
		result.append(", remoteFlowTargetSkipped: ");
		if ((ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0) result.append((ALL_FLAGS & REMOTE_FLOW_TARGET_SKIPPED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // IncomingChangesResponseDTOImpl
