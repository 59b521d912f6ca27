package com.ibm.team.build.internal.common.model.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.model.dto.DtoPackage;
import com.ibm.team.build.internal.common.model.dto.IncomingChangesResponse;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * Whether a build workspace has changes to accept, and whether a remote flow target was skipped in finding out.
 */
public class IncomingChangesResponseImpl extends HelperImpl implements IncomingChangesResponse {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final boolean CHANGES_EDEFAULT = false;

	protected boolean changes = CHANGES_EDEFAULT;

	private static final int CHANGES_ESETFLAG = 1 << 0;

	protected static final boolean REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT = false;

	protected boolean remoteFlowTargetSkipped = REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT;

	private static final int REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG = 1 << 1;


	protected IncomingChangesResponseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.INCOMING_CHANGES_RESPONSE;
	}

	public boolean isChanges() {
		return changes;
	}

	public void setChanges(boolean newValue) {
		boolean old = changes;
		changes = newValue;
		boolean oldESet = (eSetFlags & CHANGES_ESETFLAG) != 0;
		eSetFlags |= CHANGES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES, old, changes, !oldESet));
	}

	public void unsetChanges() {
		boolean old = changes;
		boolean oldESet = (eSetFlags & CHANGES_ESETFLAG) != 0;
		changes = CHANGES_EDEFAULT;
		eSetFlags &= ~CHANGES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES, old, CHANGES_EDEFAULT, oldESet));
	}

	public boolean isSetChanges() {
		return (eSetFlags & CHANGES_ESETFLAG) != 0;
	}

	public boolean isRemoteFlowTargetSkipped() {
		return remoteFlowTargetSkipped;
	}

	public void setRemoteFlowTargetSkipped(boolean newValue) {
		boolean old = remoteFlowTargetSkipped;
		remoteFlowTargetSkipped = newValue;
		boolean oldESet = (eSetFlags & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
		eSetFlags |= REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED, old, remoteFlowTargetSkipped, !oldESet));
	}

	public void unsetRemoteFlowTargetSkipped() {
		boolean old = remoteFlowTargetSkipped;
		boolean oldESet = (eSetFlags & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
		remoteFlowTargetSkipped = REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT;
		eSetFlags &= ~REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED, old, REMOTE_FLOW_TARGET_SKIPPED_EDEFAULT, oldESet));
	}

	public boolean isSetRemoteFlowTargetSkipped() {
		return (eSetFlags & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0;
	}

	public boolean changes() {
		return isChanges();
	}

	public boolean remoteFlowTargetSkipped() {
		return isRemoteFlowTargetSkipped();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES:
			return isChanges();
		case DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED:
			return isRemoteFlowTargetSkipped();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES:
			setChanges(((Boolean) newValue).booleanValue());
			return;
		case DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED:
			setRemoteFlowTargetSkipped(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES:
			unsetChanges();
			return;
		case DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED:
			unsetRemoteFlowTargetSkipped();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.INCOMING_CHANGES_RESPONSE__CHANGES:
			return isSetChanges();
		case DtoPackage.INCOMING_CHANGES_RESPONSE__REMOTE_FLOW_TARGET_SKIPPED:
			return isSetRemoteFlowTargetSkipped();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (changes: "); //$NON-NLS-1$
		if ((eSetFlags & CHANGES_ESETFLAG) != 0) result.append(changes); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", remoteFlowTargetSkipped: "); //$NON-NLS-1$
		if ((eSetFlags & REMOTE_FLOW_TARGET_SKIPPED_ESETFLAG) != 0) result.append(remoteFlowTargetSkipped); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
