/*
 * A model object, built on the Eclipse Modeling Framework (EMF), that holds a containment list of
 * ActiveServiceDTO children and a long current-time value, and tracks for each whether it has been
 * set. The typed accessors and the reflective eGet/eSet/eUnset/eIsSet methods agree on feature
 * IDs: 0 is services and 1 is currentTime. The set state of currentTime lives as a bit in
 * ALL_FLAGS, while the services list is created lazily and tracks its own set state. Changes fire
 * EMF notifications when listeners are attached.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ActiveServiceDTO;
import com.ibm.team.repository.service.internal.dto.ActiveServiceInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ActiveServiceInfoDTOImpl extends EObjectImpl implements ActiveServiceInfoDTO {
	/**
	 * Bit field of set flags; bit 1 marks currentTime as set even when its value equals the 0L
	 * default.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' containment reference list.
	 * @see #getServices()
	 */
	protected EList services = null;

	/**
	 * The default value of the '{@link #getCurrentTime() <em>Current Time</em>}' attribute.
	 * @see #getCurrentTime()
	 */
	protected static final long CURRENT_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getCurrentTime() <em>Current Time</em>}' attribute.
	 * @see #getCurrentTime()
	 */
	protected long currentTime = CURRENT_TIME_EDEFAULT;

	/**
	 * The flag representing whether the currentTime attribute has been set.
	 */
	protected static final int CURRENT_TIME_ESETFLAG = 1;

	protected ActiveServiceInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.ACTIVE_SERVICE_INFO_DTO;
	}

	/**
	 * Created on first access with feature ID 0, so this object becomes the container of each
	 * added service; eInverseRemove relies on the same ID.
	 */
	public List getServices() {
		if (services == null) {
			services = new EObjectContainmentEList.Unsettable(ActiveServiceDTO.class, this, 0);
		}
		return services;
	}

	/**
	 * Does nothing if the list was never created, and never creates it.
	 */
	public void unsetServices() {
		if (services != null) ((InternalEList.Unsettable)services).unset();
	}

	/**
	 * A null list means it was never accessed, so this reports unset without allocating one.
	 */
	public boolean isSetServices() {
		return services != null && ((InternalEList.Unsettable)services).isSet();
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long newCurrentTime) {
		long oldCurrentTime = currentTime;
		currentTime = newCurrentTime;
		// Read before the flag is raised, so the notification's last argument is true only on the
		// first set: a fresh object given setCurrentTime(5) reports a set-state change, and a
		// later setCurrentTime(7) does not.
		boolean oldCurrentTimeESet = (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldCurrentTime, currentTime, !oldCurrentTimeESet));
	}

	public void unsetCurrentTime() {
		long oldCurrentTime = currentTime;
		// The old flag decides whether the notification reports a set-state change; unsetting an
		// attribute that was never set reports none.
		boolean oldCurrentTimeESet = (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
		currentTime = CURRENT_TIME_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldCurrentTime, CURRENT_TIME_EDEFAULT, oldCurrentTimeESet));
	}

	public boolean isSetCurrentTime() {
		return (ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Takes the child out of the list without starting another inverse removal, which
				// would loop back here.
				return ((InternalEList)getServices()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getServices();
			case 1:
				// Boxes the primitive for the reflective API.
				return new Long(getCurrentTime());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Replaces the whole contents; newValue must be a Collection or the cast throws.
				getServices().clear();
				getServices().addAll((Collection)newValue);
				return;
			case 1:
				// newValue must be a non-null Long; null fails on unboxing.
				setCurrentTime(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetServices();
				return;
			case 1:
				unsetCurrentTime();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetServices();
			case 1:
				return isSetCurrentTime();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (currentTime: ");
		// Prints "<unset>" instead of 0 when never set, so an explicit 0 and the default can be
		// told apart.
		if ((ALL_FLAGS & CURRENT_TIME_ESETFLAG) != 0) result.append(currentTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
