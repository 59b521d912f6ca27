/*
 * Holds a fetched external user together with the names of its read-only properties. The user is a
 * single reference kept in a field with its own set bit. Setting or unsetting it also detaches the
 * old object and attaches the new one through inverse calls, gathering the notifications into one
 * chain that is dispatched at the end. The property names live in an unsettable string list
 * created on first read, and the reflective e* methods dispatch by feature id to these accessors.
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
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The FetchUserDTO of the repository metamodel, with its features kept in fields.
 */
public class FetchUserDTOImpl extends VirtualImpl implements FetchUserDTO {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected ExternalUser externaluser;

	/**
	 * Bit 0 of eSetFlags; both set paths turn it on and both unset paths turn it off, whether or
	 * not externaluser is null.
	 */
	private static final int EXTERNALUSER_ESETFLAG = 1 << 0;

	protected EList<String> readOnlyProperties;

	protected FetchUserDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.FETCH_USER_DTO;
	}

	public ExternalUser getExternaluser() {
		return externaluser;
	}

	/**
	 * Stores the value and marks it set without calling the other object. Its SET notification is
	 * appended to msgs, or starts the chain when msgs is null, and the chain is returned for the
	 * caller to dispatch; the last notification argument is true when the feature was unset before
	 * the call.
	 */
	public NotificationChain basicSetExternaluser(ExternalUser newValue, NotificationChain msgs) {
		ExternalUser old = externaluser;
		externaluser = newValue;
		boolean oldESet = (eSetFlags & EXTERNALUSER_ESETFLAG) != 0;
		eSetFlags |= EXTERNALUSER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setExternaluser(ExternalUser newValue) {
		// Identity comparison: assigning the same object again skips the inverse calls, only marks
		// the feature set, and sends a SET whose old and new values are equal.
		if (newValue != externaluser) {
			NotificationChain msgs = null;
			// The old user is detached first and the new one attached next, each call adding to
			// msgs, so listeners get every change in one dispatch after the field is updated;
			// EOPPOSITE_FEATURE_BASE minus the feature id tells the other object which feature of
			// this one refers to it.
			if (externaluser != null)
				msgs = ((InternalEObject) externaluser).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, null, msgs);
			msgs = basicSetExternaluser(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & EXTERNALUSER_ESETFLAG) != 0;
			eSetFlags |= EXTERNALUSER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the field and the set bit without calling the other object, because eInverseRemove
	 * reaches it from the other side already.
	 */
	public NotificationChain basicUnsetExternaluser(NotificationChain msgs) {
		ExternalUser old = externaluser;
		externaluser = null;
		boolean oldESet = (eSetFlags & EXTERNALUSER_ESETFLAG) != 0;
		eSetFlags &= ~EXTERNALUSER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetExternaluser() {
		// With a user present it is detached and then cleared through one chain; with none, only
		// the set bit is cleared, so a feature explicitly set to null can still be unset and
		// observed.
		if (externaluser != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) externaluser).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, null, msgs);
			msgs = basicUnsetExternaluser(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & EXTERNALUSER_ESETFLAG) != 0;
			eSetFlags &= ~EXTERNALUSER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER, null, null, oldESet));
		}
	}

	public boolean isSetExternaluser() {
		return (eSetFlags & EXTERNALUSER_ESETFLAG) != 0;
	}

	/**
	 * Created lazily as an unsettable list of strings bound to this object, so its set state
	 * follows its own changes rather than a bit in eSetFlags.
	 */
	public List<String> getReadOnlyProperties() {
		if (readOnlyProperties == null) {
			readOnlyProperties = new EDataTypeEList.Unsettable<String>(String.class, this, RepositoryPackage.FETCH_USER_DTO__READ_ONLY_PROPERTIES);
		}
		return readOnlyProperties;
	}

	public void unsetReadOnlyProperties() {
		if (readOnlyProperties != null) ((InternalEList.Unsettable<?>) readOnlyProperties).unset();
	}

	public boolean isSetReadOnlyProperties() {
		return readOnlyProperties != null && ((InternalEList.Unsettable<?>) readOnlyProperties).isSet();
	}

	/**
	 * Called from the referenced user's side when it detaches from this object; it clears the
	 * field and the set bit and returns the notifications for that caller to dispatch.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER:
			return basicUnsetExternaluser(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER:
			return getExternaluser();
		case RepositoryPackage.FETCH_USER_DTO__READ_ONLY_PROPERTIES:
			return getReadOnlyProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The external user goes through setExternaluser so the inverse calls run; the property list
	 * is refilled in place, and newValue must then be a collection of strings.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER:
			setExternaluser((ExternalUser) newValue);
			return;
		case RepositoryPackage.FETCH_USER_DTO__READ_ONLY_PROPERTIES:
			getReadOnlyProperties().clear();
			getReadOnlyProperties().addAll((Collection<? extends String>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER:
			unsetExternaluser();
			return;
		case RepositoryPackage.FETCH_USER_DTO__READ_ONLY_PROPERTIES:
			unsetReadOnlyProperties();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.FETCH_USER_DTO__EXTERNALUSER:
			return isSetExternaluser();
		case RepositoryPackage.FETCH_USER_DTO__READ_ONLY_PROPERTIES:
			return isSetReadOnlyProperties();
		}
		return super.eIsSet(featureID);
	}

}
