package com.ibm.team.datawarehouse.service.scm.internal.impl;

import com.ibm.team.datawarehouse.service.scm.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.service.scm.internal.StreamDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A stream as the reports' stream list shows it: its id and name, whether data is collected for
 * it, and the error of a failed update. Each property remembers whether it was set.
 */
public class StreamDTOImpl extends EObjectImpl implements StreamDTO {

	protected int ALL_FLAGS = 0;

	protected String id = null;
	protected static final int ID_ESETFLAG = 1 << 0;

	protected String name = null;
	protected static final int NAME_ESETFLAG = 1 << 1;

	protected boolean enabled = false;
	protected static final int ENABLED_ESETFLAG = 1 << 2;

	protected String errorMessage = null;
	protected static final int ERROR_MESSAGE_ESETFLAG = 1 << 3;

	protected StreamDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.STREAM_DTO;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DatawarehousePackage.STREAM_DTO__ID, oldId, id, !oldESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = null;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DatawarehousePackage.STREAM_DTO__ID, oldId, null, oldESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DatawarehousePackage.STREAM_DTO__NAME, oldName, name, !oldESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = null;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DatawarehousePackage.STREAM_DTO__NAME, oldName, null, oldESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean newEnabled) {
		boolean oldEnabled = enabled;
		enabled = newEnabled;
		boolean oldESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
		ALL_FLAGS |= ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DatawarehousePackage.STREAM_DTO__ENABLED, oldEnabled, enabled, !oldESet));
	}

	public void unsetEnabled() {
		boolean oldEnabled = enabled;
		boolean oldESet = (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
		enabled = false;
		ALL_FLAGS &= ~ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DatawarehousePackage.STREAM_DTO__ENABLED, oldEnabled, false, oldESet));
	}

	public boolean isSetEnabled() {
		return (ALL_FLAGS & ENABLED_ESETFLAG) != 0;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String newErrorMessage) {
		String oldErrorMessage = errorMessage;
		errorMessage = newErrorMessage;
		boolean oldESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE, oldErrorMessage, errorMessage, !oldESet));
	}

	public void unsetErrorMessage() {
		String oldErrorMessage = errorMessage;
		boolean oldESet = (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
		errorMessage = null;
		ALL_FLAGS &= ~ERROR_MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE, oldErrorMessage, null, oldESet));
	}

	public boolean isSetErrorMessage() {
		return (ALL_FLAGS & ERROR_MESSAGE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DatawarehousePackage.STREAM_DTO__ID:
				return getId();
			case DatawarehousePackage.STREAM_DTO__NAME:
				return getName();
			case DatawarehousePackage.STREAM_DTO__ENABLED:
				return isEnabled() ? Boolean.TRUE : Boolean.FALSE;
			case DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE:
				return getErrorMessage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DatawarehousePackage.STREAM_DTO__ID:
				setId((String) newValue);
				return;
			case DatawarehousePackage.STREAM_DTO__NAME:
				setName((String) newValue);
				return;
			case DatawarehousePackage.STREAM_DTO__ENABLED:
				setEnabled(((Boolean) newValue).booleanValue());
				return;
			case DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE:
				setErrorMessage((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DatawarehousePackage.STREAM_DTO__ID:
				unsetId();
				return;
			case DatawarehousePackage.STREAM_DTO__NAME:
				unsetName();
				return;
			case DatawarehousePackage.STREAM_DTO__ENABLED:
				unsetEnabled();
				return;
			case DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE:
				unsetErrorMessage();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DatawarehousePackage.STREAM_DTO__ID:
				return isSetId();
			case DatawarehousePackage.STREAM_DTO__NAME:
				return isSetName();
			case DatawarehousePackage.STREAM_DTO__ENABLED:
				return isSetEnabled();
			case DatawarehousePackage.STREAM_DTO__ERROR_MESSAGE:
				return isSetErrorMessage();
		}
		return super.eIsSet(featureID);
	}
}
