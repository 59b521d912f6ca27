/*
 * Describes a server as an EMF object with two single contained objects, the authenticated
 * contributor and the repository root, plus a contained list of package descriptions and a public
 * URI root string. Each single-valued feature records in one eSetFlags bit whether it was set. The
 * package-description list is created on first access and tracks its own set state. Setters for
 * contained objects detach the previous object, attach the new one and dispatch all notifications
 * in one chain after the field changes. The reverse path through eInverseRemove clears only the
 * local side, and the reflective eGet, eSet, eUnset and eIsSet route this class's feature IDs to
 * the typed accessors and other IDs to the superclass.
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

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerDescription;

/**
 * The ServerDescription of the repository metamodel, with its features kept in fields.
 */
public class ServerDescriptionImpl extends VirtualImpl implements ServerDescription {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected IContributor authenticatedContributor;

	/**
	 * Bit 1; repositoryRoot uses 2 and publicUriRoot 4, and the package list has no bit. Setting
	 * the contributor and the URI root gives eSetFlags 5.
	 */
	private static final int AUTHENTICATED_CONTRIBUTOR_ESETFLAG = 1 << 0;

	protected IRepositoryRoot repositoryRoot;

	private static final int REPOSITORY_ROOT_ESETFLAG = 1 << 1;

	/**
	 * Null until getPackageDescriptions first runs. This feature's set state lives in the list,
	 * not in eSetFlags.
	 */
	protected EList<PackageDescription> packageDescriptions;

	/**
	 * Null, so only isSetPublicUriRoot tells an explicit null from a value never set.
	 */
	protected static final String PUBLIC_URI_ROOT_EDEFAULT = null;

	protected String publicUriRoot = PUBLIC_URI_ROOT_EDEFAULT;

	private static final int PUBLIC_URI_ROOT_ESETFLAG = 1 << 2;

	protected ServerDescriptionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SERVER_DESCRIPTION;
	}

	public IContributor getAuthenticatedContributor() {
		return authenticatedContributor;
	}

	/**
	 * Updates only the field and bit. The caller owns the container links and must dispatch the
	 * returned chain, which gains this SET notification when listeners are attached.
	 */
	public NotificationChain basicSetAuthenticatedContributor(IContributor newValue, NotificationChain msgs) {
		IContributor old = authenticatedContributor;
		authenticatedContributor = newValue;
		boolean oldESet = (eSetFlags & AUTHENTICATED_CONTRIBUTOR_ESETFLAG) != 0;
		eSetFlags |= AUTHENTICATED_CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setAuthenticatedContributor(IContributor newValue) {
		// A different object goes through the containment steps below; the same object only marks
		// the feature as set again.
		if (newValue != authenticatedContributor) {
			NotificationChain msgs = null;
			// By EMF's convention for a containment link without a declared opposite, the old
			// contributor is detached from this container first and the new one attached. Both
			// steps add their notifications to msgs.
			if (authenticatedContributor != null)
				msgs = ((InternalEObject) authenticatedContributor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, null, msgs);
			msgs = basicSetAuthenticatedContributor(newValue, msgs);
			// Dispatching after the basic set means listeners see the new field value and every
			// related notification at once.
			if (msgs != null) msgs.dispatch();
		} else {
			// For the same value, including null while unset, the bit is set and a SET
			// notification with equal old and new values is still sent. Its last argument is true
			// only on the first set.
			boolean oldESet = (eSetFlags & AUTHENTICATED_CONTRIBUTOR_ESETFLAG) != 0;
			eSetFlags |= AUTHENTICATED_CONTRIBUTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Clears the field and bit without telling the old contributor. unsetAuthenticatedContributor
	 * uses it after detaching the object, and eInverseRemove uses it when the other side has
	 * detached it.
	 */
	public NotificationChain basicUnsetAuthenticatedContributor(NotificationChain msgs) {
		IContributor old = authenticatedContributor;
		authenticatedContributor = null;
		boolean oldESet = (eSetFlags & AUTHENTICATED_CONTRIBUTOR_ESETFLAG) != 0;
		eSetFlags &= ~AUTHENTICATED_CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetAuthenticatedContributor() {
		// With nothing contained there is no container link to undo. Only the bit is cleared, and
		// an UNSET notification with two nulls is sent.
		if (authenticatedContributor != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) authenticatedContributor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, null, msgs);
			msgs = basicUnsetAuthenticatedContributor(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & AUTHENTICATED_CONTRIBUTOR_ESETFLAG) != 0;
			eSetFlags &= ~AUTHENTICATED_CONTRIBUTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR, null, null, oldESet));
		}
	}

	public boolean isSetAuthenticatedContributor() {
		return (eSetFlags & AUTHENTICATED_CONTRIBUTOR_ESETFLAG) != 0;
	}

	public IRepositoryRoot getRepositoryRoot() {
		return repositoryRoot;
	}

	public NotificationChain basicSetRepositoryRoot(IRepositoryRoot newValue, NotificationChain msgs) {
		IRepositoryRoot old = repositoryRoot;
		repositoryRoot = newValue;
		boolean oldESet = (eSetFlags & REPOSITORY_ROOT_ESETFLAG) != 0;
		eSetFlags |= REPOSITORY_ROOT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Same steps as setAuthenticatedContributor, on bit 2: detach the old root, attach the new
	 * one, update the field, then dispatch the chain once.
	 */
	public void setRepositoryRoot(IRepositoryRoot newValue) {
		if (newValue != repositoryRoot) {
			NotificationChain msgs = null;
			if (repositoryRoot != null)
				msgs = ((InternalEObject) repositoryRoot).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, null, msgs);
			msgs = basicSetRepositoryRoot(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & REPOSITORY_ROOT_ESETFLAG) != 0;
			eSetFlags |= REPOSITORY_ROOT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, newValue, newValue, !oldESet));
		}
	}

	public NotificationChain basicUnsetRepositoryRoot(NotificationChain msgs) {
		IRepositoryRoot old = repositoryRoot;
		repositoryRoot = null;
		boolean oldESet = (eSetFlags & REPOSITORY_ROOT_ESETFLAG) != 0;
		eSetFlags &= ~REPOSITORY_ROOT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * A held root is detached before the field is cleared. When the field is already null, only
	 * bit 2 is cleared.
	 */
	public void unsetRepositoryRoot() {
		if (repositoryRoot != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) repositoryRoot).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, null, msgs);
			msgs = basicUnsetRepositoryRoot(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & REPOSITORY_ROOT_ESETFLAG) != 0;
			eSetFlags &= ~REPOSITORY_ROOT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT, null, null, oldESet));
		}
	}

	public boolean isSetRepositoryRoot() {
		return (eSetFlags & REPOSITORY_ROOT_ESETFLAG) != 0;
	}

	/**
	 * Builds the unsettable containment list on the first call, and each later call returns that
	 * same list. Adding a description to it makes this object its container.
	 */
	public List<PackageDescription> getPackageDescriptions() {
		if (packageDescriptions == null) {
			packageDescriptions = new EObjectContainmentEList.Unsettable<PackageDescription>(PackageDescription.class, this, RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS);
		}
		return packageDescriptions;
	}

	public void unsetPackageDescriptions() {
		// A list never created is already unset, so no list is built here; otherwise the list's
		// own unset resets its set state.
		if (packageDescriptions != null) ((InternalEList.Unsettable<?>) packageDescriptions).unset();
	}

	public boolean isSetPackageDescriptions() {
		// False while the list has never been created; after that the list decides, so an empty
		// list can still count as set.
		return packageDescriptions != null && ((InternalEList.Unsettable<?>) packageDescriptions).isSet();
	}

	public String getPublicUriRoot() {
		return publicUriRoot;
	}

	/**
	 * A plain attribute with no containment. The value and bit 4 change, and a SET notification is
	 * sent whenever listeners are attached, even if the value is unchanged.
	 */
	public void setPublicUriRoot(String newValue) {
		String old = publicUriRoot;
		publicUriRoot = newValue;
		boolean oldESet = (eSetFlags & PUBLIC_URI_ROOT_ESETFLAG) != 0;
		eSetFlags |= PUBLIC_URI_ROOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT, old, publicUriRoot, !oldESet));
	}

	/**
	 * The old set-state is read before bit 4 is cleared, so the UNSET notification reports a
	 * change only when the URI root had been set.
	 */
	public void unsetPublicUriRoot() {
		String old = publicUriRoot;
		boolean oldESet = (eSetFlags & PUBLIC_URI_ROOT_ESETFLAG) != 0;
		publicUriRoot = PUBLIC_URI_ROOT_EDEFAULT;
		eSetFlags &= ~PUBLIC_URI_ROOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT, old, PUBLIC_URI_ROOT_EDEFAULT, oldESet));
	}

	public boolean isSetPublicUriRoot() {
		return (eSetFlags & PUBLIC_URI_ROOT_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		// Called when the other side detaches a contained object from this one, for example when
		// it is moved to another container. Each case undoes only the local field or list entry.
		case RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR:
			return basicUnsetAuthenticatedContributor(msgs);
		case RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT:
			return basicUnsetRepositoryRoot(msgs);
		case RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS:
			// getPackageDescriptions creates the list if needed; basicRemove drops otherEnd
			// without calling back into it.
			return ((InternalEList<?>) getPackageDescriptions()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR:
			return getAuthenticatedContributor();
		case RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT:
			return getRepositoryRoot();
		case RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS:
			return getPackageDescriptions();
		case RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT:
			return getPublicUriRoot();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR:
			setAuthenticatedContributor((IContributor) newValue);
			return;
		case RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT:
			setRepositoryRoot((IRepositoryRoot) newValue);
			return;
		// Replaces the whole list: clear detaches the current descriptions, then addAll attaches
		// each given one and moves it out of any previous container. newValue must be a collection
		// of PackageDescription.
		case RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS:
			getPackageDescriptions().clear();
			getPackageDescriptions().addAll((Collection<? extends PackageDescription>) newValue);
			return;
		case RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT:
			setPublicUriRoot((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR:
			unsetAuthenticatedContributor();
			return;
		case RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT:
			unsetRepositoryRoot();
			return;
		case RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS:
			unsetPackageDescriptions();
			return;
		case RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT:
			unsetPublicUriRoot();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_DESCRIPTION__AUTHENTICATED_CONTRIBUTOR:
			return isSetAuthenticatedContributor();
		case RepositoryPackage.SERVER_DESCRIPTION__REPOSITORY_ROOT:
			return isSetRepositoryRoot();
		case RepositoryPackage.SERVER_DESCRIPTION__PACKAGE_DESCRIPTIONS:
			return isSetPackageDescriptions();
		case RepositoryPackage.SERVER_DESCRIPTION__PUBLIC_URI_ROOT:
			return isSetPublicUriRoot();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (publicUriRoot: "); //$NON-NLS-1$
		// Only publicUriRoot is printed: an unset value prints <unset>, and an explicit null
		// prints null. Example: a URI root set to x gives " (publicUriRoot: x)" after the base
		// text.
		if ((eSetFlags & PUBLIC_URI_ROOT_ESETFLAG) != 0) result.append(publicUriRoot); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
