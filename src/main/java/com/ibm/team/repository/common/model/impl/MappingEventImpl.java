/*
 * Carries an event ID, an app-rename status and an owned list of URL change events for an EMF
 * model object. The two single-valued features keep their explicitly-set state in eSetFlags. The
 * list keeps its own set state inside an unsettable containment list that is built only on first
 * access. The reflective eGet, eSet, eUnset and eIsSet map feature IDs onto the typed accessors
 * and pass other IDs to SimpleItemImpl, while eInverseRemove keeps the list in step when a
 * contained event is detached from the other side.
 */
package com.ibm.team.repository.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.URLChangeEvent;

/**
 * The MappingEvent of the repository metamodel, with its features kept in fields.
 */
public class MappingEventImpl extends SimpleItemImpl implements MappingEvent {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID EVENT_ID_EDEFAULT = null;

	protected UUID eventId = EVENT_ID_EDEFAULT;

	private static final int EVENT_ID_ESETFLAG = 1 << 0;

	/**
	 * Unlike the null defaults, the status defaults to NOT_STARTED_LITERAL, so getAppRenameStatus
	 * returns that literal on a fresh or unset object while isSetAppRenameStatus stays false.
	 */
	protected static final AppRenameStatus APP_RENAME_STATUS_EDEFAULT = AppRenameStatus.NOT_STARTED_LITERAL;

	protected AppRenameStatus appRenameStatus = APP_RENAME_STATUS_EDEFAULT;

	private static final int APP_RENAME_STATUS_ESETFLAG = 1 << 1;

	/**
	 * Stays null until getURLChanges builds it. eventId and appRenameStatus use bits 0 and 1 of
	 * eSetFlags, but this list tracks its own set state.
	 */
	protected EList<URLChangeEvent> URLChanges;

	protected MappingEventImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.MAPPING_EVENT;
	}

	public UUID getEventId() {
		return eventId;
	}

	/**
	 * Records the set bit and notifies as the other setters do; the UUID reference is stored as
	 * passed, and a null UUID still counts as set.
	 */
	public void setEventId(UUID newValue) {
		UUID old = eventId;
		eventId = newValue;
		boolean oldESet = (eSetFlags & EVENT_ID_ESETFLAG) != 0;
		eSetFlags |= EVENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.MAPPING_EVENT__EVENT_ID, old, eventId, !oldESet));
	}

	public void unsetEventId() {
		UUID old = eventId;
		boolean oldESet = (eSetFlags & EVENT_ID_ESETFLAG) != 0;
		eventId = EVENT_ID_EDEFAULT;
		eSetFlags &= ~EVENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.MAPPING_EVENT__EVENT_ID, old, EVENT_ID_EDEFAULT, oldESet));
	}

	public boolean isSetEventId() {
		return (eSetFlags & EVENT_ID_ESETFLAG) != 0;
	}

	public AppRenameStatus getAppRenameStatus() {
		return appRenameStatus;
	}

	public void setAppRenameStatus(AppRenameStatus newValue) {
		AppRenameStatus old = appRenameStatus;
		appRenameStatus = newValue;
		boolean oldESet = (eSetFlags & APP_RENAME_STATUS_ESETFLAG) != 0;
		eSetFlags |= APP_RENAME_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS, old, appRenameStatus, !oldESet));
	}

	public void unsetAppRenameStatus() {
		AppRenameStatus old = appRenameStatus;
		boolean oldESet = (eSetFlags & APP_RENAME_STATUS_ESETFLAG) != 0;
		appRenameStatus = APP_RENAME_STATUS_EDEFAULT;
		eSetFlags &= ~APP_RENAME_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS, old, APP_RENAME_STATUS_EDEFAULT, oldESet));
	}

	public boolean isSetAppRenameStatus() {
		return (eSetFlags & APP_RENAME_STATUS_ESETFLAG) != 0;
	}

	/**
	 * Creates the list lazily as a containment list bound to this object and the URL_CHANGES
	 * feature, so adding an event makes this object its container. Building the list alone leaves
	 * the feature unset.
	 */
	public List<URLChangeEvent> getURLChanges() {
		if (URLChanges == null) {
			URLChanges = new EObjectContainmentEList.Unsettable<URLChangeEvent>(URLChangeEvent.class, this, RepositoryPackage.MAPPING_EVENT__URL_CHANGES);
		}
		return URLChanges;
	}

	/**
	 * Does nothing when the list was never created, so unsetting never builds a list just to clear
	 * it.
	 */
	public void unsetURLChanges() {
		if (URLChanges != null) ((InternalEList.Unsettable<?>) URLChanges).unset();
	}

	/**
	 * Checks for null first so that asking whether the feature is set never creates the list; an
	 * untouched object reports false.
	 */
	public boolean isSetURLChanges() {
		return URLChanges != null && ((InternalEList.Unsettable<?>) URLChanges).isSet();
	}

	/**
	 * Runs when a contained URL change event leaves this object from the other side. basicRemove
	 * drops it from the list without calling back into the event. Every other feature goes to
	 * SimpleItemImpl.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.MAPPING_EVENT__URL_CHANGES:
			return ((InternalEList<?>) getURLChanges()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.MAPPING_EVENT__EVENT_ID:
			return getEventId();
		case RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS:
			return getAppRenameStatus();
		case RepositoryPackage.MAPPING_EVENT__URL_CHANGES:
			return getURLChanges();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.MAPPING_EVENT__EVENT_ID:
			setEventId((UUID) newValue);
			return;
		case RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS:
			setAppRenameStatus((AppRenameStatus) newValue);
			return;
		// Replaces the whole list: it is cleared first, then every element of the given collection
		// is added in order. The value must be a Collection of URLChangeEvent.
		case RepositoryPackage.MAPPING_EVENT__URL_CHANGES:
			getURLChanges().clear();
			getURLChanges().addAll((Collection<? extends URLChangeEvent>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.MAPPING_EVENT__EVENT_ID:
			unsetEventId();
			return;
		case RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS:
			unsetAppRenameStatus();
			return;
		case RepositoryPackage.MAPPING_EVENT__URL_CHANGES:
			unsetURLChanges();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.MAPPING_EVENT__EVENT_ID:
			return isSetEventId();
		case RepositoryPackage.MAPPING_EVENT__APP_RENAME_STATUS:
			return isSetAppRenameStatus();
		case RepositoryPackage.MAPPING_EVENT__URL_CHANGES:
			return isSetURLChanges();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Prints only eventId and appRenameStatus; the URL change list is left out. A feature whose
	 * set bit is off prints <unset>, even though appRenameStatus still holds its default literal.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (eventId: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_ID_ESETFLAG) != 0) result.append(eventId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", appRenameStatus: "); //$NON-NLS-1$
		if ((eSetFlags & APP_RENAME_STATUS_ESETFLAG) != 0) result.append(appRenameStatus); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
