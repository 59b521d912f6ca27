/*
 * Describes a type by two optional text features, a name and a namespace URI. Each has its own set
 * bit and change notifications and can be reached directly or through feature IDs, as in the other
 * model classes. findEClass looks up a class by name under this type's namespace URI through
 * TypeRegistry. Equality and hashing use only the name and namespace URI values, so separately
 * built instances with the same values compare equal and hash alike.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Type;

/**
 * A type: its name and namespace URI, by which it finds its class.
 */
public class TypeImpl extends EObjectImpl implements Type {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 0 of the private flag word, while the namespace URI uses bit 1, so a flag word of 3
	 * means both are set.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String NAMESPACE_URI_EDEFAULT = null;

	protected String namespaceURI = NAMESPACE_URI_EDEFAULT;

	private static final int NAMESPACE_URI_ESETFLAG = 1 << 1;

	protected TypeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.TYPE;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		// The old set state is read before the bit is raised, so the SET notification's last
		// argument is true only on a first set or a set after unset; a null name still counts as
		// set.
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.TYPE__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.TYPE__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String newValue) {
		String old = namespaceURI;
		namespaceURI = newValue;
		// Same order as setName, for the namespace URI's bit.
		boolean oldESet = (eSetFlags & NAMESPACE_URI_ESETFLAG) != 0;
		eSetFlags |= NAMESPACE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.TYPE__NAMESPACE_URI, old, namespaceURI, !oldESet));
	}

	public void unsetNamespaceURI() {
		String old = namespaceURI;
		boolean oldESet = (eSetFlags & NAMESPACE_URI_ESETFLAG) != 0;
		namespaceURI = NAMESPACE_URI_EDEFAULT;
		eSetFlags &= ~NAMESPACE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.TYPE__NAMESPACE_URI, old, NAMESPACE_URI_EDEFAULT, oldESet));
	}

	public boolean isSetNamespaceURI() {
		return (eSetFlags & NAMESPACE_URI_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Other IDs go to EObjectImpl's reflective handling.
		switch (featureID) {
		case RepositoryPackage.TYPE__NAME:
			return getName();
		case RepositoryPackage.TYPE__NAMESPACE_URI:
			return getNamespaceURI();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.TYPE__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.TYPE__NAMESPACE_URI:
			setNamespaceURI((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.TYPE__NAME:
			unsetName();
			return;
		case RepositoryPackage.TYPE__NAMESPACE_URI:
			unsetNamespaceURI();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.TYPE__NAME:
			return isSetName();
		case RepositoryPackage.TYPE__NAMESPACE_URI:
			return isSetNamespaceURI();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// Tests the bit, so an explicit null name prints "null" and an unset one prints "<unset>".
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", namespaceURI: "); //$NON-NLS-1$
		if ((eSetFlags & NAMESPACE_URI_ESETFLAG) != 0) result.append(namespaceURI); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * @return the class of the given name in the package registered under this type's namespace
	 *         URI, or null
	 */
	protected EClass findEClass(String className) {
		// Reads the namespace URI at call time, so the lookup follows later changes to it; an
		// unset URI is passed as null.
		return TypeRegistry.findEClass(className, getNamespaceURI());
	}

	@Override
	public boolean equals(Object obj) {
		// The runtime classes must match exactly, so an instance of a subclass never equals a
		// TypeImpl with the same values, which keeps equals symmetric. A null argument gives
		// false.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		IType other = (IType) obj;
		// Only the name and namespace URI values are compared; set bits and listeners take no
		// part.
		return String.valueOf(getName()).equals(other.getName()) && String.valueOf(getNamespaceURI()).equals(other.getNamespaceURI());
	}

	@Override
	public int hashCode() {
		// Combines the same two values that equals compares, with a null read as the text "null".
		// For name "a" and URI "b" the result is 97 * 31 + 98 = 3105. Changing either value while
		// the object sits in a hash set or map changes its hash.
		return String.valueOf(getName()).hashCode() * 31 + String.valueOf(getNamespaceURI()).hashCode();
	}

}
