package com.ibm.teamz.supa.admin.internal.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.teamz.supa.admin.common.model.IChangeSetRecord;
import com.ibm.teamz.supa.admin.common.model.IComponentIndexingTable;
import com.ibm.teamz.supa.admin.common.model.IComponentIndexingTableHandle;
import com.ibm.teamz.supa.admin.common.model.ISynchronizationRecord;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.ComponentIndexingTable;
import com.ibm.teamz.supa.admin.internal.common.model.ComponentIndexingTableHandle;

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
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Component Indexing Table</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getRecentCSId <em>Recent CS Id</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getChangeSetRecords <em>Change Set Records</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getBase <em>Base</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getRecentChangeSetRecord <em>Recent Change Set Record</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getComponentConfigurationContextId <em>Component Configuration Context Id</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getComponentConfigurationItemId <em>Component Configuration Item Id</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getAmountOfChangeSetRecords <em>Amount Of Change Set Records</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getLastBaseExecutionTime <em>Last Base Execution Time</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#isInitialized <em>Initialized</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.ComponentIndexingTableImpl#getCurrentBaseLineId <em>Current Base Line Id</em>}</li>
 * </ul>
 * </p>
 *
 * @generated viaplugin
 */
public class ComponentIndexingTableImpl extends SimpleItemImpl implements
		ComponentIndexingTable {
	/**
	 * Bit field holding the set state of the features and the value of the Initialized attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getRecentCSId() <em>Recent CS Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getRecentCSId()
	 * @generated not
	 * @ordered
	 */
	protected static final String RECENT_CS_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getRecentCSId() <em>Recent CS Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getRecentCSId()
	 * @generated
	 * @ordered
	 */
	protected String recentCSId = RECENT_CS_ID_EDEFAULT;

	/**
	 * This is true if the Recent CS Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RECENT_CS_ID_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getChangeSetRecords() <em>Change Set Records</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getChangeSetRecords()
	 * @generated
	 * @ordered
	 */
	protected EList changeSetRecords;

	/**
	 * The cached value of the '{@link #getBase() <em>Base</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getBase()
	 * @generated
	 * @ordered
	 */
	protected ISynchronizationRecord base;

	/**
	 * This is true if the Base containment reference has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BASE_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getId()
	 * @generated not
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getRecentChangeSetRecord() <em>Recent Change Set Record</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getRecentChangeSetRecord()
	 * @generated
	 * @ordered
	 */
	protected IChangeSetRecord recentChangeSetRecord;

	/**
	 * This is true if the Recent Change Set Record reference has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RECENT_CHANGE_SET_RECORD_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getComponentConfigurationContextId() <em>Component Configuration Context Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComponentConfigurationContextId()
	 * @generated not
	 * @ordered
	 */
	protected static final String COMPONENT_CONFIGURATION_CONTEXT_ID_EDEFAULT = "0";

	/**
	 * The cached value of the '{@link #getComponentConfigurationContextId() <em>Component Configuration Context Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComponentConfigurationContextId()
	 * @generated
	 * @ordered
	 */
	protected String componentConfigurationContextId = COMPONENT_CONFIGURATION_CONTEXT_ID_EDEFAULT;

	/**
	 * This is true if the Component Configuration Context Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getComponentConfigurationItemId() <em>Component Configuration Item Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComponentConfigurationItemId()
	 * @generated not
	 * @ordered
	 */
	protected static final String COMPONENT_CONFIGURATION_ITEM_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getComponentConfigurationItemId() <em>Component Configuration Item Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getComponentConfigurationItemId()
	 * @generated
	 * @ordered
	 */
	protected String componentConfigurationItemId = COMPONENT_CONFIGURATION_ITEM_ID_EDEFAULT;

	/**
	 * This is true if the Component Configuration Item Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getAmountOfChangeSetRecords() <em>Amount Of Change Set Records</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getAmountOfChangeSetRecords()
	 * @generated
	 * @ordered
	 */
	protected static final int AMOUNT_OF_CHANGE_SET_RECORDS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getAmountOfChangeSetRecords() <em>Amount Of Change Set Records</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getAmountOfChangeSetRecords()
	 * @generated
	 * @ordered
	 */
	protected int amountOfChangeSetRecords = AMOUNT_OF_CHANGE_SET_RECORDS_EDEFAULT;

	/**
	 * This is true if the Amount Of Change Set Records attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getLastBaseExecutionTime() <em>Last Base Execution Time</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getLastBaseExecutionTime()
	 * @generated
	 * @ordered
	 */
	protected static final long LAST_BASE_EXECUTION_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getLastBaseExecutionTime() <em>Last Base Execution Time</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getLastBaseExecutionTime()
	 * @generated
	 * @ordered
	 */
	protected long lastBaseExecutionTime = LAST_BASE_EXECUTION_TIME_EDEFAULT;

	/**
	 * This is true if the Last Base Execution Time attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int LAST_BASE_EXECUTION_TIME_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #isInitialized() <em>Initialized</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isInitialized()
	 * @generated
	 * @ordered
	 */
	protected static final boolean INITIALIZED_EDEFAULT = false;

	/**
	 * The flag representing the value of the Initialized attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int INITIALIZED_EFLAG = 1 << 19;

	/**
	 * This is true if the Initialized attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int INITIALIZED_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getCurrentBaseLineId() <em>Current Base Line Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCurrentBaseLineId()
	 * @generated not
	 * @ordered
	 */
	protected static final String CURRENT_BASE_LINE_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getCurrentBaseLineId() <em>Current Base Line Id</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getCurrentBaseLineId()
	 * @generated
	 * @ordered
	 */
	protected String currentBaseLineId = CURRENT_BASE_LINE_ID_EDEFAULT;

	/**
	 * This is true if the Current Base Line Id attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CURRENT_BASE_LINE_ID_ESETFLAG = 1 << 21;

	private static final int EOFFSET_CORRECTION = 
	AdminPackage.Literals.COMPONENT_INDEXING_TABLE.getFeatureID(AdminPackage.Literals.COMPONENT_INDEXING_TABLE__RECENT_CS_ID) - 18;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected ComponentIndexingTableImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return AdminPackage.Literals.COMPONENT_INDEXING_TABLE;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getRecentCSId() {
		return recentCSId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setRecentCSId(String newRecentCSId) {
		String oldRecentCSId = recentCSId;
		recentCSId = newRecentCSId;
		boolean oldRecentCSIdESet = (ALL_FLAGS & RECENT_CS_ID_ESETFLAG) != 0;
		ALL_FLAGS |= RECENT_CS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldRecentCSId, recentCSId, !oldRecentCSIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRecentCSId() {
		String oldRecentCSId = recentCSId;
		boolean oldRecentCSIdESet = (ALL_FLAGS & RECENT_CS_ID_ESETFLAG) != 0;
		recentCSId = RECENT_CS_ID_EDEFAULT;
		ALL_FLAGS &= ~RECENT_CS_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldRecentCSId, RECENT_CS_ID_EDEFAULT, oldRecentCSIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRecentCSId() {
		return (ALL_FLAGS & RECENT_CS_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public List getChangeSetRecords() {
		if (changeSetRecords == null) {
			changeSetRecords = new EObjectContainmentEList.Unsettable(IChangeSetRecord.class, this, 19 + EOFFSET_CORRECTION);
		}
		return changeSetRecords;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangeSetRecords() {
		if (changeSetRecords != null)
			((InternalEList.Unsettable)changeSetRecords).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangeSetRecords() {
		return changeSetRecords != null && ((InternalEList.Unsettable)changeSetRecords).isSet();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ISynchronizationRecord getBase() {
		return base;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetBase(ISynchronizationRecord newBase, NotificationChain msgs) {
		ISynchronizationRecord oldBase = base;
		base = newBase;
		boolean oldBaseESet = (ALL_FLAGS & BASE_ESETFLAG) != 0;
		ALL_FLAGS |= BASE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldBase, newBase, !oldBaseESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setBase(ISynchronizationRecord newBase) {
		if (newBase != base) {
			NotificationChain msgs = null;
			if (base != null)
				msgs = ((InternalEObject)base).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			if (newBase != null)
				msgs = ((InternalEObject)newBase).eInverseAdd(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetBase(newBase, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldBaseESet = (ALL_FLAGS & BASE_ESETFLAG) != 0;
			ALL_FLAGS |= BASE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, newBase, newBase, !oldBaseESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetBase(NotificationChain msgs) {
		ISynchronizationRecord oldBase = base;
		base = null;
		boolean oldBaseESet = (ALL_FLAGS & BASE_ESETFLAG) != 0;
		ALL_FLAGS &= ~BASE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldBase, null, oldBaseESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetBase() {
		if (base != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)base).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetBase(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldBaseESet = (ALL_FLAGS & BASE_ESETFLAG) != 0;
			ALL_FLAGS &= ~BASE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, null, null, oldBaseESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBase() {
		return (ALL_FLAGS & BASE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getId() {
		return id;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IChangeSetRecord getRecentChangeSetRecord() {
		return recentChangeSetRecord;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetRecentChangeSetRecord(IChangeSetRecord newRecentChangeSetRecord, NotificationChain msgs) {
		IChangeSetRecord oldRecentChangeSetRecord = recentChangeSetRecord;
		recentChangeSetRecord = newRecentChangeSetRecord;
		boolean oldRecentChangeSetRecordESet = (ALL_FLAGS & RECENT_CHANGE_SET_RECORD_ESETFLAG) != 0;
		ALL_FLAGS |= RECENT_CHANGE_SET_RECORD_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldRecentChangeSetRecord, newRecentChangeSetRecord, !oldRecentChangeSetRecordESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setRecentChangeSetRecord(IChangeSetRecord newRecentChangeSetRecord) {
		if (newRecentChangeSetRecord != recentChangeSetRecord) {
			NotificationChain msgs = null;
			if (recentChangeSetRecord != null)
				msgs = ((InternalEObject)recentChangeSetRecord).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			if (newRecentChangeSetRecord != null)
				msgs = ((InternalEObject)newRecentChangeSetRecord).eInverseAdd(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetRecentChangeSetRecord(newRecentChangeSetRecord, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldRecentChangeSetRecordESet = (ALL_FLAGS & RECENT_CHANGE_SET_RECORD_ESETFLAG) != 0;
			ALL_FLAGS |= RECENT_CHANGE_SET_RECORD_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, newRecentChangeSetRecord, newRecentChangeSetRecord, !oldRecentChangeSetRecordESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetRecentChangeSetRecord(NotificationChain msgs) {
		IChangeSetRecord oldRecentChangeSetRecord = recentChangeSetRecord;
		recentChangeSetRecord = null;
		boolean oldRecentChangeSetRecordESet = (ALL_FLAGS & RECENT_CHANGE_SET_RECORD_ESETFLAG) != 0;
		ALL_FLAGS &= ~RECENT_CHANGE_SET_RECORD_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldRecentChangeSetRecord, null, oldRecentChangeSetRecordESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetRecentChangeSetRecord() {
		if (recentChangeSetRecord != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)recentChangeSetRecord).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetRecentChangeSetRecord(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldRecentChangeSetRecordESet = (ALL_FLAGS & RECENT_CHANGE_SET_RECORD_ESETFLAG) != 0;
			ALL_FLAGS &= ~RECENT_CHANGE_SET_RECORD_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, null, null, oldRecentChangeSetRecordESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRecentChangeSetRecord() {
		return (ALL_FLAGS & RECENT_CHANGE_SET_RECORD_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getComponentConfigurationContextId() {
		return componentConfigurationContextId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setComponentConfigurationContextId(
			String newComponentConfigurationContextId) {
		String oldComponentConfigurationContextId = componentConfigurationContextId;
		componentConfigurationContextId = newComponentConfigurationContextId;
		boolean oldComponentConfigurationContextIdESet = (ALL_FLAGS & COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldComponentConfigurationContextId, componentConfigurationContextId, !oldComponentConfigurationContextIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetComponentConfigurationContextId() {
		String oldComponentConfigurationContextId = componentConfigurationContextId;
		boolean oldComponentConfigurationContextIdESet = (ALL_FLAGS & COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG) != 0;
		componentConfigurationContextId = COMPONENT_CONFIGURATION_CONTEXT_ID_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldComponentConfigurationContextId, COMPONENT_CONFIGURATION_CONTEXT_ID_EDEFAULT, oldComponentConfigurationContextIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetComponentConfigurationContextId() {
		return (ALL_FLAGS & COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getComponentConfigurationItemId() {
		return componentConfigurationItemId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setComponentConfigurationItemId(
			String newComponentConfigurationItemId) {
		String oldComponentConfigurationItemId = componentConfigurationItemId;
		componentConfigurationItemId = newComponentConfigurationItemId;
		boolean oldComponentConfigurationItemIdESet = (ALL_FLAGS & COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldComponentConfigurationItemId, componentConfigurationItemId, !oldComponentConfigurationItemIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetComponentConfigurationItemId() {
		String oldComponentConfigurationItemId = componentConfigurationItemId;
		boolean oldComponentConfigurationItemIdESet = (ALL_FLAGS & COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG) != 0;
		componentConfigurationItemId = COMPONENT_CONFIGURATION_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldComponentConfigurationItemId, COMPONENT_CONFIGURATION_ITEM_ID_EDEFAULT, oldComponentConfigurationItemIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetComponentConfigurationItemId() {
		return (ALL_FLAGS & COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public int getAmountOfChangeSetRecords() {
		return amountOfChangeSetRecords;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setAmountOfChangeSetRecords(int newAmountOfChangeSetRecords) {
		int oldAmountOfChangeSetRecords = amountOfChangeSetRecords;
		amountOfChangeSetRecords = newAmountOfChangeSetRecords;
		boolean oldAmountOfChangeSetRecordsESet = (ALL_FLAGS & AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG) != 0;
		ALL_FLAGS |= AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldAmountOfChangeSetRecords, amountOfChangeSetRecords, !oldAmountOfChangeSetRecordsESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetAmountOfChangeSetRecords() {
		int oldAmountOfChangeSetRecords = amountOfChangeSetRecords;
		boolean oldAmountOfChangeSetRecordsESet = (ALL_FLAGS & AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG) != 0;
		amountOfChangeSetRecords = AMOUNT_OF_CHANGE_SET_RECORDS_EDEFAULT;
		ALL_FLAGS &= ~AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldAmountOfChangeSetRecords, AMOUNT_OF_CHANGE_SET_RECORDS_EDEFAULT, oldAmountOfChangeSetRecordsESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAmountOfChangeSetRecords() {
		return (ALL_FLAGS & AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public long getLastBaseExecutionTime() {
		return lastBaseExecutionTime;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setLastBaseExecutionTime(long newLastBaseExecutionTime) {
		long oldLastBaseExecutionTime = lastBaseExecutionTime;
		lastBaseExecutionTime = newLastBaseExecutionTime;
		boolean oldLastBaseExecutionTimeESet = (ALL_FLAGS & LAST_BASE_EXECUTION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_BASE_EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldLastBaseExecutionTime, lastBaseExecutionTime, !oldLastBaseExecutionTimeESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLastBaseExecutionTime() {
		long oldLastBaseExecutionTime = lastBaseExecutionTime;
		boolean oldLastBaseExecutionTimeESet = (ALL_FLAGS & LAST_BASE_EXECUTION_TIME_ESETFLAG) != 0;
		lastBaseExecutionTime = LAST_BASE_EXECUTION_TIME_EDEFAULT;
		ALL_FLAGS &= ~LAST_BASE_EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldLastBaseExecutionTime, LAST_BASE_EXECUTION_TIME_EDEFAULT, oldLastBaseExecutionTimeESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetLastBaseExecutionTime() {
		return (ALL_FLAGS & LAST_BASE_EXECUTION_TIME_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isInitialized() {
		return (ALL_FLAGS & INITIALIZED_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setInitialized(boolean newInitialized) {
		boolean oldInitialized = (ALL_FLAGS & INITIALIZED_EFLAG) != 0;
		if (newInitialized) ALL_FLAGS |= INITIALIZED_EFLAG; else ALL_FLAGS &= ~INITIALIZED_EFLAG;
		boolean oldInitializedESet = (ALL_FLAGS & INITIALIZED_ESETFLAG) != 0;
		ALL_FLAGS |= INITIALIZED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldInitialized, newInitialized, !oldInitializedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetInitialized() {
		boolean oldInitialized = (ALL_FLAGS & INITIALIZED_EFLAG) != 0;
		boolean oldInitializedESet = (ALL_FLAGS & INITIALIZED_ESETFLAG) != 0;
		ALL_FLAGS &= ~INITIALIZED_EFLAG;
		ALL_FLAGS &= ~INITIALIZED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldInitialized, INITIALIZED_EDEFAULT, oldInitializedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetInitialized() {
		return (ALL_FLAGS & INITIALIZED_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getCurrentBaseLineId() {
		return currentBaseLineId;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCurrentBaseLineId(String newCurrentBaseLineId) {
		String oldCurrentBaseLineId = currentBaseLineId;
		currentBaseLineId = newCurrentBaseLineId;
		boolean oldCurrentBaseLineIdESet = (ALL_FLAGS & CURRENT_BASE_LINE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_BASE_LINE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldCurrentBaseLineId, currentBaseLineId, !oldCurrentBaseLineIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCurrentBaseLineId() {
		String oldCurrentBaseLineId = currentBaseLineId;
		boolean oldCurrentBaseLineIdESet = (ALL_FLAGS & CURRENT_BASE_LINE_ID_ESETFLAG) != 0;
		currentBaseLineId = CURRENT_BASE_LINE_ID_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_BASE_LINE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldCurrentBaseLineId, CURRENT_BASE_LINE_ID_EDEFAULT, oldCurrentBaseLineIdESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCurrentBaseLineId() {
		return (ALL_FLAGS & CURRENT_BASE_LINE_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch ((featureID - EOFFSET_CORRECTION)) {
			case 19:
				return ((InternalEList)getChangeSetRecords()).basicRemove(otherEnd, msgs);
			case 20:
				return basicUnsetBase(msgs);
			case 22:
				return basicUnsetRecentChangeSetRecord(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Object eGet(int featureID, boolean resolve,
			boolean coreType) {
		switch ((featureID - EOFFSET_CORRECTION)) {
			case 18:
				return getRecentCSId();
			case 19:
				return getChangeSetRecords();
			case 20:
				return getBase();
			case 21:
				return getId();
			case 22:
				return getRecentChangeSetRecord();
			case 23:
				return getComponentConfigurationContextId();
			case 24:
				return getComponentConfigurationItemId();
			case 25:
				return new Integer(getAmountOfChangeSetRecords());
			case 26:
				return new Long(getLastBaseExecutionTime());
			case 27:
				return isInitialized() ? Boolean.TRUE : Boolean.FALSE;
			case 28:
				return getCurrentBaseLineId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void eSet(int featureID, Object newValue) {
		switch ((featureID - EOFFSET_CORRECTION)) {
			case 18:
				setRecentCSId((String)newValue);
				return;
			case 19:
				getChangeSetRecords().clear();
				getChangeSetRecords().addAll((Collection)newValue);
				return;
			case 20:
				setBase((ISynchronizationRecord)newValue);
				return;
			case 21:
				setId((String)newValue);
				return;
			case 22:
				setRecentChangeSetRecord((IChangeSetRecord)newValue);
				return;
			case 23:
				setComponentConfigurationContextId((String)newValue);
				return;
			case 24:
				setComponentConfigurationItemId((String)newValue);
				return;
			case 25:
				setAmountOfChangeSetRecords(((Integer)newValue).intValue());
				return;
			case 26:
				setLastBaseExecutionTime(((Long)newValue).longValue());
				return;
			case 27:
				setInitialized(((Boolean)newValue).booleanValue());
				return;
			case 28:
				setCurrentBaseLineId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void eUnset(int featureID) {
		switch ((featureID - EOFFSET_CORRECTION)) {
			case 18:
				unsetRecentCSId();
				return;
			case 19:
				unsetChangeSetRecords();
				return;
			case 20:
				unsetBase();
				return;
			case 21:
				unsetId();
				return;
			case 22:
				unsetRecentChangeSetRecord();
				return;
			case 23:
				unsetComponentConfigurationContextId();
				return;
			case 24:
				unsetComponentConfigurationItemId();
				return;
			case 25:
				unsetAmountOfChangeSetRecords();
				return;
			case 26:
				unsetLastBaseExecutionTime();
				return;
			case 27:
				unsetInitialized();
				return;
			case 28:
				unsetCurrentBaseLineId();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean eIsSet(int featureID) {
		switch ((featureID - EOFFSET_CORRECTION)) {
			case 18:
				return isSetRecentCSId();
			case 19:
				return isSetChangeSetRecords();
			case 20:
				return isSetBase();
			case 21:
				return isSetId();
			case 22:
				return isSetRecentChangeSetRecord();
			case 23:
				return isSetComponentConfigurationContextId();
			case 24:
				return isSetComponentConfigurationItemId();
			case 25:
				return isSetAmountOfChangeSetRecords();
			case 26:
				return isSetLastBaseExecutionTime();
			case 27:
				return isSetInitialized();
			case 28:
				return isSetCurrentBaseLineId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID,
			Class baseClass) {
		if (baseClass == IComponentIndexingTableHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ComponentIndexingTableHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IComponentIndexingTable.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ComponentIndexingTable.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (recentCSId: ");
		if ((ALL_FLAGS & RECENT_CS_ID_ESETFLAG) != 0) result.append(recentCSId); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", componentConfigurationContextId: ");
		if ((ALL_FLAGS & COMPONENT_CONFIGURATION_CONTEXT_ID_ESETFLAG) != 0) result.append(componentConfigurationContextId); else result.append("<unset>");
		result.append(", componentConfigurationItemId: ");
		if ((ALL_FLAGS & COMPONENT_CONFIGURATION_ITEM_ID_ESETFLAG) != 0) result.append(componentConfigurationItemId); else result.append("<unset>");
		result.append(", amountOfChangeSetRecords: ");
		if ((ALL_FLAGS & AMOUNT_OF_CHANGE_SET_RECORDS_ESETFLAG) != 0) result.append(amountOfChangeSetRecords); else result.append("<unset>");
		result.append(", lastBaseExecutionTime: ");
		if ((ALL_FLAGS & LAST_BASE_EXECUTION_TIME_ESETFLAG) != 0) result.append(lastBaseExecutionTime); else result.append("<unset>");
		result.append(", initialized: ");
		if ((ALL_FLAGS & INITIALIZED_ESETFLAG) != 0) result.append((ALL_FLAGS & INITIALIZED_EFLAG) != 0); else result.append("<unset>");
		result.append(", currentBaseLineId: ");
		if ((ALL_FLAGS & CURRENT_BASE_LINE_ID_ESETFLAG) != 0) result.append(currentBaseLineId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ComponentIndexingTableImpl
