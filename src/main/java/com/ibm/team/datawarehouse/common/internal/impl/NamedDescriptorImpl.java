package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.NamedDescriptor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Named Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.NamedDescriptorImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.NamedDescriptorImpl#getDbName <em>Db Name</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.NamedDescriptorImpl#getQualifiedDbName <em>Qualified Db Name</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public abstract class NamedDescriptorImpl extends EObjectImpl implements NamedDescriptor {
	/**
	 * The flags representing which features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDbName() <em>Db Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDbName()
	 * @generated
	 * @ordered
	 */
	protected static final String DB_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDbName() <em>Db Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDbName()
	 * @generated
	 * @ordered
	 */
	protected String dbName = DB_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Db Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DB_NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getQualifiedDbName() <em>Qualified Db Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQualifiedDbName()
	 * @generated
	 * @ordered
	 */
	protected static final String QUALIFIED_DB_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getQualifiedDbName() <em>Qualified Db Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQualifiedDbName()
	 * @generated
	 * @ordered
	 */
	protected String qualifiedDbName = QUALIFIED_DB_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Qualified Db Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int QUALIFIED_DB_NAME_ESETFLAG = 1 << 2;

	protected NamedDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.NAMED_DESCRIPTOR;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String newDbName) {
		String oldDbName = dbName;
		dbName = newDbName;
		boolean oldDbNameESet = (ALL_FLAGS & DB_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= DB_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDbName, dbName, !oldDbNameESet));
	}

	public void unsetDbName() {
		String oldDbName = dbName;
		boolean oldDbNameESet = (ALL_FLAGS & DB_NAME_ESETFLAG) != 0;
		dbName = DB_NAME_EDEFAULT;
		ALL_FLAGS &= ~DB_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDbName, DB_NAME_EDEFAULT, oldDbNameESet));
	}

	public boolean isSetDbName() {
		return (ALL_FLAGS & DB_NAME_ESETFLAG) != 0;
	}

	public String getQualifiedDbName() {
		return qualifiedDbName;
	}

	public void setQualifiedDbName(String newQualifiedDbName) {
		String oldQualifiedDbName = qualifiedDbName;
		qualifiedDbName = newQualifiedDbName;
		boolean oldQualifiedDbNameESet = (ALL_FLAGS & QUALIFIED_DB_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= QUALIFIED_DB_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldQualifiedDbName, qualifiedDbName, !oldQualifiedDbNameESet));
	}

	public void unsetQualifiedDbName() {
		String oldQualifiedDbName = qualifiedDbName;
		boolean oldQualifiedDbNameESet = (ALL_FLAGS & QUALIFIED_DB_NAME_ESETFLAG) != 0;
		qualifiedDbName = QUALIFIED_DB_NAME_EDEFAULT;
		ALL_FLAGS &= ~QUALIFIED_DB_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldQualifiedDbName, QUALIFIED_DB_NAME_EDEFAULT, oldQualifiedDbNameESet));
	}

	public boolean isSetQualifiedDbName() {
		return (ALL_FLAGS & QUALIFIED_DB_NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getDbName();
			case 2:
				return getQualifiedDbName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setDbName((String)newValue);
				return;
			case 2:
				setQualifiedDbName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetDbName();
				return;
			case 2:
				unsetQualifiedDbName();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetName();
			case 1:
				return isSetDbName();
			case 2:
				return isSetQualifiedDbName();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", dbName: ");
		if ((ALL_FLAGS & DB_NAME_ESETFLAG) != 0) result.append(dbName); else result.append("<unset>");
		result.append(", qualifiedDbName: ");
		if ((ALL_FLAGS & QUALIFIED_DB_NAME_ESETFLAG) != 0) result.append(qualifiedDbName); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //NamedDescriptorImpl
