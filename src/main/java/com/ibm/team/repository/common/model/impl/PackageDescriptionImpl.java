/*
 * Holds three optional string values for a package description (a namespace URI, a Java URI and a
 * version), each paired with a bit in eSetFlags that records whether it was explicitly set.
 * Because of that bit, a value set to null stays distinct from one never set. The typed setters
 * and unsetters change the field and its bit, then send an EMF SET or UNSET notification when
 * listeners need one. The reflective eGet, eSet, eUnset and eIsSet route RepositoryPackage feature
 * IDs to those same methods and pass any other ID to VirtualImpl.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The PackageDescription of the repository metamodel, with its features kept in fields.
 */
public class PackageDescriptionImpl extends VirtualImpl implements PackageDescription {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * All three string features default to null, and the unset methods restore this value, so
	 * after unsetNsURI the getter returns null exactly as it did before any set.
	 */
	protected static final String NS_URI_EDEFAULT = null;

	protected String nsURI = NS_URI_EDEFAULT;

	/**
	 * Bit masks into eSetFlags are 1 for nsURI, 2 for javaURI and 4 for version, so setting nsURI
	 * and version leaves flags at 5. Each feature needs its own bit, and a new feature must take
	 * the next free shift.
	 */
	private static final int NS_URI_ESETFLAG = 1 << 0;

	protected static final String JAVA_URI_EDEFAULT = null;

	protected String javaURI = JAVA_URI_EDEFAULT;

	private static final int JAVA_URI_ESETFLAG = 1 << 1;

	protected static final String VERSION_EDEFAULT = null;

	protected String version = VERSION_EDEFAULT;

	private static final int VERSION_ESETFLAG = 1 << 2;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances through
	 * RepositoryFactoryImpl.createPackageDescription.
	 */
	protected PackageDescriptionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.PACKAGE_DESCRIPTION;
	}

	public String getNsURI() {
		return nsURI;
	}

	/**
	 * Raises the set bit even when newValue is null or equals the old value, so setNsURI(null)
	 * makes isSetNsURI true. The old bit is read before it is raised, so the notification's last
	 * argument is true only when the feature goes from unset to set.
	 */
	public void setNsURI(String newValue) {
		String old = nsURI;
		nsURI = newValue;
		boolean oldESet = (eSetFlags & NS_URI_ESETFLAG) != 0;
		eSetFlags |= NS_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI, old, nsURI, !oldESet));
	}

	/**
	 * Clears both value and bit. The notification's last argument carries whether the feature was
	 * set before, so unsetting an already unset feature still notifies listeners, but as no change
	 * in set state.
	 */
	public void unsetNsURI() {
		String old = nsURI;
		boolean oldESet = (eSetFlags & NS_URI_ESETFLAG) != 0;
		nsURI = NS_URI_EDEFAULT;
		eSetFlags &= ~NS_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI, old, NS_URI_EDEFAULT, oldESet));
	}

	public boolean isSetNsURI() {
		return (eSetFlags & NS_URI_ESETFLAG) != 0;
	}

	public String getJavaURI() {
		return javaURI;
	}

	/**
	 * Same steps as setNsURI, applied to javaURI and JAVA_URI_ESETFLAG.
	 */
	public void setJavaURI(String newValue) {
		String old = javaURI;
		javaURI = newValue;
		boolean oldESet = (eSetFlags & JAVA_URI_ESETFLAG) != 0;
		eSetFlags |= JAVA_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI, old, javaURI, !oldESet));
	}

	public void unsetJavaURI() {
		String old = javaURI;
		boolean oldESet = (eSetFlags & JAVA_URI_ESETFLAG) != 0;
		javaURI = JAVA_URI_EDEFAULT;
		eSetFlags &= ~JAVA_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI, old, JAVA_URI_EDEFAULT, oldESet));
	}

	public boolean isSetJavaURI() {
		return (eSetFlags & JAVA_URI_ESETFLAG) != 0;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String newValue) {
		String old = version;
		version = newValue;
		boolean oldESet = (eSetFlags & VERSION_ESETFLAG) != 0;
		eSetFlags |= VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.PACKAGE_DESCRIPTION__VERSION, old, version, !oldESet));
	}

	public void unsetVersion() {
		String old = version;
		boolean oldESet = (eSetFlags & VERSION_ESETFLAG) != 0;
		version = VERSION_EDEFAULT;
		eSetFlags &= ~VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.PACKAGE_DESCRIPTION__VERSION, old, VERSION_EDEFAULT, oldESet));
	}

	public boolean isSetVersion() {
		return (eSetFlags & VERSION_ESETFLAG) != 0;
	}

	/**
	 * Reflective read keyed by feature ID; an ID with no case goes to the superclass, so a new
	 * feature must be added to each of the four switches below.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI:
			return getNsURI();
		case RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI:
			return getJavaURI();
		case RepositoryPackage.PACKAGE_DESCRIPTION__VERSION:
			return getVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue must be a String or null; any other type fails the cast with ClassCastException
	 * before anything changes.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI:
			setNsURI((String) newValue);
			return;
		case RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI:
			setJavaURI((String) newValue);
			return;
		case RepositoryPackage.PACKAGE_DESCRIPTION__VERSION:
			setVersion((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI:
			unsetNsURI();
			return;
		case RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI:
			unsetJavaURI();
			return;
		case RepositoryPackage.PACKAGE_DESCRIPTION__VERSION:
			unsetVersion();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.PACKAGE_DESCRIPTION__NS_URI:
			return isSetNsURI();
		case RepositoryPackage.PACKAGE_DESCRIPTION__JAVA_URI:
			return isSetJavaURI();
		case RepositoryPackage.PACKAGE_DESCRIPTION__VERSION:
			return isSetVersion();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, without its feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (nsURI: "); //$NON-NLS-1$
		// Tests the bit, not the value: a feature set to null prints null, while a never-set one
		// prints <unset>.
		if ((eSetFlags & NS_URI_ESETFLAG) != 0) result.append(nsURI); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", javaURI: "); //$NON-NLS-1$
		if ((eSetFlags & JAVA_URI_ESETFLAG) != 0) result.append(javaURI); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", version: "); //$NON-NLS-1$
		if ((eSetFlags & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
