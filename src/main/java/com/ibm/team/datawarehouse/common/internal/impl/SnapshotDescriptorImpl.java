package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;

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

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Snapshot Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.SnapshotDescriptorImpl#getTables <em>Tables</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.SnapshotDescriptorImpl#isVirtual <em>Virtual</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.SnapshotDescriptorImpl#getVersion <em>Version</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class SnapshotDescriptorImpl extends NamedDescriptorImpl implements SnapshotDescriptor {
	/**
	 * The cached value of the '{@link #getTables() <em>Tables</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTables()
	 * @generated
	 * @ordered
	 */
	protected EList tables;

	/**
	 * The default value of the '{@link #isVirtual() <em>Virtual</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isVirtual()
	 * @generated
	 * @ordered
	 */
	protected static final boolean VIRTUAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isVirtual() <em>Virtual</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isVirtual()
	 * @generated
	 * @ordered
	 */
	protected static final int VIRTUAL_EFLAG = 1 << 3;

	/**
	 * The flag representing whether the Virtual attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int VIRTUAL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected String version = VERSION_EDEFAULT;

	/**
	 * The flag representing whether the Version attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int VERSION_ESETFLAG = 1 << 5;

	protected SnapshotDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.SNAPSHOT_DESCRIPTOR;
	}

	public List getTables() {
		if (tables == null) {
			tables = new EObjectContainmentEList.Unsettable(ITableDescriptor.class, this, 3);
		}
		return tables;
	}

	public void unsetTables() {
		if (tables != null) ((InternalEList.Unsettable)tables).unset();
	}

	public boolean isSetTables() {
		return tables != null && ((InternalEList.Unsettable)tables).isSet();
	}

	public boolean isVirtual() {
		return (ALL_FLAGS & VIRTUAL_EFLAG) != 0;
	}

	public void setVirtual(boolean newVirtual) {
		boolean oldVirtual = (ALL_FLAGS & VIRTUAL_EFLAG) != 0;
		if (newVirtual) ALL_FLAGS |= VIRTUAL_EFLAG; else ALL_FLAGS &= ~VIRTUAL_EFLAG;
		boolean oldVirtualESet = (ALL_FLAGS & VIRTUAL_ESETFLAG) != 0;
		ALL_FLAGS |= VIRTUAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldVirtual, newVirtual, !oldVirtualESet));
	}

	public void unsetVirtual() {
		boolean oldVirtual = (ALL_FLAGS & VIRTUAL_EFLAG) != 0;
		boolean oldVirtualESet = (ALL_FLAGS & VIRTUAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~VIRTUAL_EFLAG;
		ALL_FLAGS &= ~VIRTUAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldVirtual, VIRTUAL_EDEFAULT, oldVirtualESet));
	}

	public boolean isSetVirtual() {
		return (ALL_FLAGS & VIRTUAL_ESETFLAG) != 0;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldVersion, version, !oldVersionESet));
	}

	public void unsetVersion() {
		String oldVersion = version;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		version = VERSION_EDEFAULT;
		ALL_FLAGS &= ~VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldVersion, VERSION_EDEFAULT, oldVersionESet));
	}

	public boolean isSetVersion() {
		return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 3:
				return ((InternalEList)getTables()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				return getTables();
			case 4:
				return isVirtual() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return getVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				getTables().clear();
				getTables().addAll((Collection)newValue);
				return;
			case 4:
				setVirtual(((Boolean)newValue).booleanValue());
				return;
			case 5:
				setVersion((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				unsetTables();
				return;
			case 4:
				unsetVirtual();
				return;
			case 5:
				unsetVersion();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return isSetTables();
			case 4:
				return isSetVirtual();
			case 5:
				return isSetVersion();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (virtual: ");
		if ((ALL_FLAGS & VIRTUAL_ESETFLAG) != 0) result.append((ALL_FLAGS & VIRTUAL_EFLAG) != 0); else result.append("<unset>");
		result.append(", version: ");
		if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}


	public List<ITableDescriptor> getTableDescriptors() {
		return getTables();
	}

	public ITableDescriptor getTableDescriptor(String tableName) {
		for (ITableDescriptor t : getTableDescriptors()) {
			if (t.getName().equals(tableName)) {
				return t;
			}
		}
		return null;
	}

} //SnapshotDescriptorImpl
