package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.scmadmin.common.internal.ItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 *
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Type Footprint Report</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getNamespace <em>Namespace</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getNumStates <em>Num States</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getNumItems <em>Num Items</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getSize <em>Size</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getContentSize <em>Content Size</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getOrmSize <em>Orm Size</em>}</li>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.ItemTypeFootprintReportImpl#getPersistedContentSize <em>Persisted Content Size</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ItemTypeFootprintReportImpl extends EObjectImpl implements ItemTypeFootprintReport {
	/**
	 * The default value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNamespace()
	 * @generated
	 * @ordered
	 */
	protected static final String NAMESPACE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getNamespace() <em>Namespace</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNamespace()
	 * @generated
	 * @ordered
	 */
	protected String namespace = NAMESPACE_EDEFAULT;

	/**
	 * The flag representing whether the Namespace attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAMESPACE_ESETFLAG = 1 << 0;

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
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getNumStates() <em>Num States</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNumStates()
	 * @generated
	 * @ordered
	 */
	protected static final long NUM_STATES_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumStates() <em>Num States</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNumStates()
	 * @generated
	 * @ordered
	 */
	protected long numStates = NUM_STATES_EDEFAULT;

	/**
	 * The flag representing whether the Num States attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NUM_STATES_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getNumItems() <em>Num Items</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNumItems()
	 * @generated
	 * @ordered
	 */
	protected static final long NUM_ITEMS_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getNumItems() <em>Num Items</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getNumItems()
	 * @generated
	 * @ordered
	 */
	protected long numItems = NUM_ITEMS_EDEFAULT;

	/**
	 * The flag representing whether the Num Items attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NUM_ITEMS_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSize()
	 * @generated
	 * @ordered
	 */
	protected static final long SIZE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getSize() <em>Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSize()
	 * @generated
	 * @ordered
	 */
	protected long size = SIZE_EDEFAULT;

	/**
	 * The flag representing whether the Size attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SIZE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getContentSize() <em>Content Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContentSize()
	 * @generated
	 * @ordered
	 */
	protected static final long CONTENT_SIZE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getContentSize() <em>Content Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContentSize()
	 * @generated
	 * @ordered
	 */
	protected long contentSize = CONTENT_SIZE_EDEFAULT;

	/**
	 * The flag representing whether the Content Size attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTENT_SIZE_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getOrmSize() <em>Orm Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOrmSize()
	 * @generated
	 * @ordered
	 */
	protected static final long ORM_SIZE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getOrmSize() <em>Orm Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOrmSize()
	 * @generated
	 * @ordered
	 */
	protected long ormSize = ORM_SIZE_EDEFAULT;

	/**
	 * The flag representing whether the Orm Size attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ORM_SIZE_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getPersistedContentSize() <em>Persisted Content Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPersistedContentSize()
	 * @generated
	 * @ordered
	 */
	protected static final long PERSISTED_CONTENT_SIZE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getPersistedContentSize() <em>Persisted Content Size</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPersistedContentSize()
	 * @generated
	 * @ordered
	 */
	protected long persistedContentSize = PERSISTED_CONTENT_SIZE_EDEFAULT;

	/**
	 * The flag representing whether the Persisted Content Size attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PERSISTED_CONTENT_SIZE_ESETFLAG = 1 << 7;

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	protected ItemTypeFootprintReportImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.ITEM_TYPE_FOOTPRINT_REPORT;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String newNamespace) {
		String oldNamespace = namespace;
		namespace = newNamespace;
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		ALL_FLAGS |= NAMESPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldNamespace, namespace, !oldNamespaceESet));
	}

	public void unsetNamespace() {
		String oldNamespace = namespace;
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		namespace = NAMESPACE_EDEFAULT;
		ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
	}

	public boolean isSetNamespace() {
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0) {
			return true;
		}
		return false;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getNumStates() {
		return numStates;
	}

	public void setNumStates(long newNumStates) {
		long oldNumStates = numStates;
		numStates = newNumStates;
		boolean oldNumStatesESet = (ALL_FLAGS & NUM_STATES_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_STATES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldNumStates, numStates, !oldNumStatesESet));
	}

	public void unsetNumStates() {
		long oldNumStates = numStates;
		boolean oldNumStatesESet = (ALL_FLAGS & NUM_STATES_ESETFLAG) != 0;
		numStates = NUM_STATES_EDEFAULT;
		ALL_FLAGS &= ~NUM_STATES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldNumStates, NUM_STATES_EDEFAULT, oldNumStatesESet));
	}

	public boolean isSetNumStates() {
		if ((ALL_FLAGS & NUM_STATES_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getNumItems() {
		return numItems;
	}

	public void setNumItems(long newNumItems) {
		long oldNumItems = numItems;
		numItems = newNumItems;
		boolean oldNumItemsESet = (ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0;
		ALL_FLAGS |= NUM_ITEMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldNumItems, numItems, !oldNumItemsESet));
	}

	public void unsetNumItems() {
		long oldNumItems = numItems;
		boolean oldNumItemsESet = (ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0;
		numItems = NUM_ITEMS_EDEFAULT;
		ALL_FLAGS &= ~NUM_ITEMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldNumItems, NUM_ITEMS_EDEFAULT, oldNumItemsESet));
	}

	public boolean isSetNumItems() {
		if ((ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long newSize) {
		long oldSize = size;
		size = newSize;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldSize, size, !oldSizeESet));
	}

	public void unsetSize() {
		long oldSize = size;
		boolean oldSizeESet = (ALL_FLAGS & SIZE_ESETFLAG) != 0;
		size = SIZE_EDEFAULT;
		ALL_FLAGS &= ~SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldSize, SIZE_EDEFAULT, oldSizeESet));
	}

	public boolean isSetSize() {
		if ((ALL_FLAGS & SIZE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getContentSize() {
		return contentSize;
	}

	public void setContentSize(long newContentSize) {
		long oldContentSize = contentSize;
		contentSize = newContentSize;
		boolean oldContentSizeESet = (ALL_FLAGS & CONTENT_SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldContentSize, contentSize, !oldContentSizeESet));
	}

	public void unsetContentSize() {
		long oldContentSize = contentSize;
		boolean oldContentSizeESet = (ALL_FLAGS & CONTENT_SIZE_ESETFLAG) != 0;
		contentSize = CONTENT_SIZE_EDEFAULT;
		ALL_FLAGS &= ~CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldContentSize, CONTENT_SIZE_EDEFAULT, oldContentSizeESet));
	}

	public boolean isSetContentSize() {
		if ((ALL_FLAGS & CONTENT_SIZE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getOrmSize() {
		return ormSize;
	}

	public void setOrmSize(long newOrmSize) {
		long oldOrmSize = ormSize;
		ormSize = newOrmSize;
		boolean oldOrmSizeESet = (ALL_FLAGS & ORM_SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= ORM_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldOrmSize, ormSize, !oldOrmSizeESet));
	}

	public void unsetOrmSize() {
		long oldOrmSize = ormSize;
		boolean oldOrmSizeESet = (ALL_FLAGS & ORM_SIZE_ESETFLAG) != 0;
		ormSize = ORM_SIZE_EDEFAULT;
		ALL_FLAGS &= ~ORM_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldOrmSize, ORM_SIZE_EDEFAULT, oldOrmSizeESet));
	}

	public boolean isSetOrmSize() {
		if ((ALL_FLAGS & ORM_SIZE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getPersistedContentSize() {
		return persistedContentSize;
	}

	public void setPersistedContentSize(long newPersistedContentSize) {
		long oldPersistedContentSize = persistedContentSize;
		persistedContentSize = newPersistedContentSize;
		boolean oldPersistedContentSizeESet = (ALL_FLAGS & PERSISTED_CONTENT_SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= PERSISTED_CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldPersistedContentSize, persistedContentSize, !oldPersistedContentSizeESet));
	}

	public void unsetPersistedContentSize() {
		long oldPersistedContentSize = persistedContentSize;
		boolean oldPersistedContentSizeESet = (ALL_FLAGS & PERSISTED_CONTENT_SIZE_ESETFLAG) != 0;
		persistedContentSize = PERSISTED_CONTENT_SIZE_EDEFAULT;
		ALL_FLAGS &= ~PERSISTED_CONTENT_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldPersistedContentSize, PERSISTED_CONTENT_SIZE_EDEFAULT, oldPersistedContentSizeESet));
	}

	public boolean isSetPersistedContentSize() {
		if ((ALL_FLAGS & PERSISTED_CONTENT_SIZE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getNamespace();
			case 1:
				return getName();
			case 2:
				return new Long(getNumStates());
			case 3:
				return new Long(getNumItems());
			case 4:
				return new Long(getSize());
			case 5:
				return new Long(getContentSize());
			case 6:
				return new Long(getOrmSize());
			case 7:
				return new Long(getPersistedContentSize());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setNamespace((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setNumStates(((Long)newValue).longValue());
				return;
			case 3:
				setNumItems(((Long)newValue).longValue());
				return;
			case 4:
				setSize(((Long)newValue).longValue());
				return;
			case 5:
				setContentSize(((Long)newValue).longValue());
				return;
			case 6:
				setOrmSize(((Long)newValue).longValue());
				return;
			case 7:
				setPersistedContentSize(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetNamespace();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetNumStates();
				return;
			case 3:
				unsetNumItems();
				return;
			case 4:
				unsetSize();
				return;
			case 5:
				unsetContentSize();
				return;
			case 6:
				unsetOrmSize();
				return;
			case 7:
				unsetPersistedContentSize();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetNamespace();
			case 1:
				return isSetName();
			case 2:
				return isSetNumStates();
			case 3:
				return isSetNumItems();
			case 4:
				return isSetSize();
			case 5:
				return isSetContentSize();
			case 6:
				return isSetOrmSize();
			case 7:
				return isSetPersistedContentSize();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (namespace: ");
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0) result.append(namespace); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", numStates: ");
		if ((ALL_FLAGS & NUM_STATES_ESETFLAG) != 0) result.append(numStates); else result.append("<unset>");
		result.append(", numItems: ");
		if ((ALL_FLAGS & NUM_ITEMS_ESETFLAG) != 0) result.append(numItems); else result.append("<unset>");
		result.append(", size: ");
		if ((ALL_FLAGS & SIZE_ESETFLAG) != 0) result.append(size); else result.append("<unset>");
		result.append(", contentSize: ");
		if ((ALL_FLAGS & CONTENT_SIZE_ESETFLAG) != 0) result.append(contentSize); else result.append("<unset>");
		result.append(", ormSize: ");
		if ((ALL_FLAGS & ORM_SIZE_ESETFLAG) != 0) result.append(ormSize); else result.append("<unset>");
		result.append(", persistedContentSize: ");
		if ((ALL_FLAGS & PERSISTED_CONTENT_SIZE_ESETFLAG) != 0) result.append(persistedContentSize); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
