package com.ibm.team.datawarehouse.common.internal.impl;

import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IIndexDescriptor;
import com.ibm.team.datawarehouse.common.IKeyDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.OrderKind;
import com.ibm.team.datawarehouse.common.ProviderKind;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.common.internal.DatawarehousePackage;
import com.ibm.team.datawarehouse.common.internal.DbProviderKind;
import com.ibm.team.datawarehouse.common.internal.OrderByKind;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Table Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getSnapshot <em>Snapshot</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getFields <em>Fields</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getKey_2 <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getOrderBy <em>Order By</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#isComplex <em>Complex</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getIndices <em>Indices</em>}</li>
 *   <li>{@link com.ibm.team.datawarehouse.common.internal.impl.TableDescriptorImpl#getProvider <em>Provider</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class TableDescriptorImpl extends NamedDescriptorImpl implements TableDescriptor {
	/**
	 * The default value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSnapshot()
	 * @generated
	 * @ordered
	 */
	protected static final String SNAPSHOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSnapshot()
	 * @generated
	 * @ordered
	 */
	protected String snapshot = SNAPSHOT_EDEFAULT;

	/**
	 * This is true if the Snapshot attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SNAPSHOT_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getFields() <em>Fields</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFields()
	 * @generated
	 * @ordered
	 */
	protected EList fields;

	/**
	 * The cached value of the '{@link #getKey_2() <em>Key</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKey_2()
	 * @generated
	 * @ordered
	 */
	protected IKeyDescriptor key;

	/**
	 * This is true if the Key containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int KEY_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getOrderBy() <em>Order By</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOrderBy()
	 * @generated
	 * @ordered
	 */
    protected EMap orderBy;

	/**
	 * The default value of the '{@link #isComplex() <em>Complex</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isComplex()
	 * @generated
	 * @ordered
	 */
	protected static final boolean COMPLEX_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isComplex() <em>Complex</em>}' attribute.
	 * @see #isComplex()
	 */
	protected static final int COMPLEX_EFLAG = 1 << 5;

	/**
	 * This is true if the Complex attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLEX_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getIndices() <em>Indices</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIndices()
	 * @generated
	 * @ordered
	 */
	protected EList indices;

	/**
	 * The default value of the '{@link #getProvider() <em>Provider</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProvider()
	 * @generated
	 * @ordered
	 */
	protected static final DbProviderKind PROVIDER_EDEFAULT = DbProviderKind.LCOAL_LITERAL;

	/**
	 * The cached value of the '{@link #getProvider() <em>Provider</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProvider()
	 * @generated
	 * @ordered
	 */
	protected DbProviderKind provider = PROVIDER_EDEFAULT;

	/**
	 * This is true if the Provider attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROVIDER_ESETFLAG = 1 << 7;

	protected TableDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DatawarehousePackage.Literals.TABLE_DESCRIPTOR;
	}

	public String getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(String newSnapshot) {
		String oldSnapshot = snapshot;
		snapshot = newSnapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		ALL_FLAGS |= SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSnapshot, snapshot, !oldSnapshotESet));
	}

	public void unsetSnapshot() {
		String oldSnapshot = snapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		snapshot = SNAPSHOT_EDEFAULT;
		ALL_FLAGS &= ~SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldSnapshot, SNAPSHOT_EDEFAULT, oldSnapshotESet));
	}

	public boolean isSetSnapshot() {
		return (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
	}

	public List getFields() {
		if (fields == null) {
			fields = new EObjectContainmentEList.Unsettable(IFieldDescriptor.class, this, 4);
		}
		return fields;
	}

	public void unsetFields() {
		if (fields != null) ((InternalEList.Unsettable)fields).unset();
	}

	public boolean isSetFields() {
		return fields != null && ((InternalEList.Unsettable)fields).isSet();
	}

	public IKeyDescriptor getKey_2() {
		return key;
	}

	public NotificationChain basicSetKey(IKeyDescriptor newKey, NotificationChain msgs) {
		IKeyDescriptor oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldKey, newKey, !oldKeyESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setKey(IKeyDescriptor newKey) {
		if (newKey != key) {
			NotificationChain msgs = null;
			if (key != null)
				msgs = ((InternalEObject)key).eInverseRemove(this, -6, null, msgs);
			if (newKey != null)
				msgs = ((InternalEObject)newKey).eInverseAdd(this, -6, null, msgs);
			msgs = basicSetKey(newKey, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
			ALL_FLAGS |= KEY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 5, newKey, newKey, !oldKeyESet));
		}
	}

	public NotificationChain basicUnsetKey(NotificationChain msgs) {
		IKeyDescriptor oldKey = key;
		key = null;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 5, oldKey, null, oldKeyESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetKey() {
		if (key != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)key).eInverseRemove(this, -6, null, msgs);
			msgs = basicUnsetKey(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
			ALL_FLAGS &= ~KEY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 5, null, null, oldKeyESet));
		}
	}

	public boolean isSetKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

    public Map getOrderBy() {
		if (orderBy == null) {
			orderBy = new EcoreEMap.Unsettable(DatawarehousePackage.Literals.ORDER_BY_ENTRY, OrderByEntryImpl.class, this, 6);
		}
		return orderBy.map();
    }

    public void unsetOrderBy() {
		if (orderBy != null) ((InternalEList.Unsettable)orderBy).unset();
    }

    public boolean isSetOrderBy() {
		return orderBy != null && ((InternalEList.Unsettable)orderBy).isSet();
    }

	public boolean isComplex() {
		return (ALL_FLAGS & COMPLEX_EFLAG) != 0;
	}

	public void setComplex(boolean newComplex) {
	     boolean oldComplex = (ALL_FLAGS & COMPLEX_EFLAG) != 0;
	     if (newComplex) ALL_FLAGS |= COMPLEX_EFLAG; else ALL_FLAGS &= ~COMPLEX_EFLAG;
	     boolean oldComplexESet = (ALL_FLAGS & COMPLEX_ESETFLAG) != 0;
	     ALL_FLAGS |= COMPLEX_ESETFLAG;
	     if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7, oldComplex, newComplex, !oldComplexESet));
	}

	public void unsetComplex() {
	     boolean oldComplex = (ALL_FLAGS & COMPLEX_EFLAG) != 0;
	     boolean oldComplexESet = (ALL_FLAGS & COMPLEX_ESETFLAG) != 0;
	     ALL_FLAGS &= ~COMPLEX_EFLAG;
	     ALL_FLAGS &= ~COMPLEX_ESETFLAG;
	     if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldComplex, COMPLEX_EDEFAULT, oldComplexESet));
	}

	public boolean isSetComplex() {
		return (ALL_FLAGS & COMPLEX_ESETFLAG) != 0;
	}

	public List getIndices() {
		if (indices == null) {
			indices = new EObjectContainmentEList.Unsettable(IIndexDescriptor.class, this, 8);
		}
		return indices;
	}

	public void unsetIndices() {
		if (indices != null) ((InternalEList.Unsettable)indices).unset();
	}

	public boolean isSetIndices() {
		return indices != null && ((InternalEList.Unsettable)indices).isSet();
	}

	public DbProviderKind getProvider() {
		return provider;
	}

	public void setProvider(DbProviderKind newProvider) {
		DbProviderKind oldProvider = provider;
		provider = newProvider == null ? PROVIDER_EDEFAULT : newProvider;
		boolean oldProviderESet = (ALL_FLAGS & PROVIDER_ESETFLAG) != 0;
		ALL_FLAGS |= PROVIDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldProvider, provider, !oldProviderESet));
	}

	public void unsetProvider() {
		DbProviderKind oldProvider = provider;
		boolean oldProviderESet = (ALL_FLAGS & PROVIDER_ESETFLAG) != 0;
		provider = PROVIDER_EDEFAULT;
		ALL_FLAGS &= ~PROVIDER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldProvider, PROVIDER_EDEFAULT, oldProviderESet));
	}

	public boolean isSetProvider() {
		return (ALL_FLAGS & PROVIDER_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 4:
				return ((InternalEList)getFields()).basicRemove(otherEnd, msgs);
			case 5:
				return basicUnsetKey(msgs);
			case 6:
				return ((InternalEList)((EMap.InternalMapView)getOrderBy()).eMap()).basicRemove(otherEnd, msgs);
			case 8:
				return ((InternalEList)getIndices()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				return getSnapshot();
			case 4:
				return getFields();
			case 5:
				return getKey_2();
			case 6:
				if (coreType) return ((EMap.InternalMapView)getOrderBy()).eMap();
				else return getOrderBy();
			case 7:
				return isComplex() ? Boolean.TRUE : Boolean.FALSE;
			case 8:
				return getIndices();
			case 9:
				return getProvider();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setSnapshot((String)newValue);
				return;
			case 4:
				getFields().clear();
				getFields().addAll((Collection)newValue);
				return;
			case 5:
				setKey((IKeyDescriptor)newValue);
				return;
			case 6:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getOrderBy()).eMap()).set(newValue);
				return;
			case 7:
				setComplex(((Boolean)newValue).booleanValue());
				return;
			case 8:
				getIndices().clear();
				getIndices().addAll((Collection)newValue);
				return;
			case 9:
				setProvider((DbProviderKind)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				unsetSnapshot();
				return;
			case 4:
				unsetFields();
				return;
			case 5:
				unsetKey();
				return;
			case 6:
				unsetOrderBy();
				return;
			case 7:
				unsetComplex();
				return;
			case 8:
				unsetIndices();
				return;
			case 9:
				unsetProvider();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return isSetSnapshot();
			case 4:
				return isSetFields();
			case 5:
				return isSetKey();
			case 6:
				return isSetOrderBy();
			case 7:
				return isSetComplex();
			case 8:
				return isSetIndices();
			case 9:
				return isSetProvider();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (snapshot: ");
		if ((ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0) result.append(snapshot); else result.append("<unset>");
		result.append(", complex: ");
		if ((ALL_FLAGS & COMPLEX_ESETFLAG) != 0) result.append((ALL_FLAGS & COMPLEX_EFLAG) != 0); else result.append("<unset>");
		result.append(", provider: ");
		if ((ALL_FLAGS & PROVIDER_ESETFLAG) != 0) result.append(provider); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	public List<IFieldDescriptor> getFieldDescriptors() {
		return getFields();
	}

	private List<IFieldDescriptor> publicFields = null;

	public List<IFieldDescriptor> getPublicFieldDescriptors() {
		if (publicFields == null) {
			List<IFieldDescriptor> fields = getFieldDescriptors();
			List<IFieldDescriptor> list = new ArrayList<IFieldDescriptor>(fields.size());
			for(IFieldDescriptor f : fields){
				// 0x80000 marks a private field
				if ((f.getFlags() & 0x80000) == 0)
					list.add(f);
			}
			publicFields = list;
		}
		return publicFields;
	}

	private List<IFieldDescriptor> privateFields = null;

	public List<IFieldDescriptor> getPrivateFieldDescriptors() {
		if (privateFields == null) {
			List<IFieldDescriptor> fields = getFieldDescriptors();
			List<IFieldDescriptor> list = new ArrayList<IFieldDescriptor>(fields.size());
			for(IFieldDescriptor f : fields){
				if ((f.getFlags() & 0x80000) != 0)
					list.add(f);
			}
			privateFields = list;
		}
		return privateFields;
	}

	public IFieldDescriptor getFieldDescriptor(String name) {
		for(IFieldDescriptor f : getFieldDescriptors())
			if (f.getName().equals(name) || f.getQualifiedName().equals(name))
				return f;
		return null;
	}

	public IKeyDescriptor getKeyDescriptor() {
		return getKey_2();
	}

	public IFieldDescriptor getKeyFieldDescriptor() {
		IKeyDescriptor key = getKey_2();
		if (key == null) return null;
		return key.getFieldDescriptor();
	}

	public void setKeyFieldDescriptor(IFieldDescriptor field) {
		IKeyDescriptor key = getKey_2();
		if (key == null) {
			key = DatawarehouseFactory.eINSTANCE.createKeyDescriptor();
			setKey(key);
		}
		key.setFieldDescriptor(field);
	}

	public List<IIndexDescriptor> getIndexDescriptors() {
		return getIndices();
	}

	private List<IFieldDescriptor> orderFields = null;

	public List<IFieldDescriptor> getOrderFieldDescriptors() {
		if (orderFields == null) orderFields = new ArrayList<IFieldDescriptor>(getOrderBy().keySet());
		return orderFields;
	}

	public OrderKind getOrderKind(IFieldDescriptor field) {
		OrderByKind kind = (OrderByKind) getOrderBy().get(field);
		if (kind == null) return OrderKind.NONE;
		return OrderKind.values()[kind.getValue()];
	}

	public void setOrderKind(IFieldDescriptor field, OrderKind order) {
		OrderByKind kind = OrderByKind.get(order.ordinal());
		if (kind == null)
			kind = OrderByKind.NONE_LITERAL;
		getOrderBy().put(field, kind);
	}

	public String getSnapshotName() {
		EObject container = eContainer();
		if (container instanceof ISnapshotDescriptor) {
			return ((ISnapshotDescriptor)container).getName();
		}
		return getSnapshot();
	}

	public ProviderKind getProviderKind() {
		return ProviderKind.values()[getProvider().getValue()];
	}

	public void setProviderKind(ProviderKind providerKind) {
		setProvider(DbProviderKind.get(providerKind.ordinal()));
	}
} // TableDescriptorImpl
