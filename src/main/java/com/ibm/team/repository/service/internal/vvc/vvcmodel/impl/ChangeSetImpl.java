package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Change Set</b></em>'.
 * <!-- end-user-doc -->
 * <p>The following features are implemented:<ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getParentStream <em>Parent Stream</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getConfiguration <em>Configuration</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getDependents <em>Dependents</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getMergedFrom <em>Merged From</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#isUserCreated <em>User Created</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getCreationTime <em>Creation Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getCreator <em>Creator</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#isDependenciesComputed <em>Dependencies Computed</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ChangeSetImpl extends SimpleItemImpl implements ChangeSet {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected static final ChangeSetState STATE_EDEFAULT = ChangeSetState.OPEN_LITERAL;

	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected ChangeSetState state = STATE_EDEFAULT;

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
	 * The cached value of the '{@link #getParentStream() <em>Parent Stream</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParentStream()
	 * @generated
	 * @ordered
	 */
	protected IConfigurationHandle parentStream;

	/**
	 * The cached value of the '{@link #getConfiguration() <em>Configuration</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConfiguration()
	 * @generated
	 * @ordered
	 */
	protected IConfigurationHandle configuration;

	/**
	 * The cached value of the '{@link #getDependents() <em>Dependents</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDependents()
	 * @generated
	 * @ordered
	 */
	protected EList dependents;

	/**
	 * The cached value of the '{@link #getMergedFrom() <em>Merged From</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMergedFrom()
	 * @generated
	 * @ordered
	 */
	protected EList mergedFrom;

	/**
	 * The default value of the '{@link #isUserCreated() <em>User Created</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isUserCreated()
	 * @generated
	 * @ordered
	 */
	protected static final boolean USER_CREATED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isUserCreated() <em>User Created</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isUserCreated()
	 * @generated
	 * @ordered
	 */
	protected static final int USER_CREATED_EFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getCreator() <em>Creator</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreator()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle creator;

	/**
	 * The default value of the '{@link #isDependenciesComputed() <em>Dependencies Computed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDependenciesComputed()
	 * @generated
	 * @ordered
	 */
	protected static final boolean DEPENDENCIES_COMPUTED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDependenciesComputed() <em>Dependencies Computed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDependenciesComputed()
	 * @generated
	 * @ordered
	 */
	protected static final int DEPENDENCIES_COMPUTED_EFLAG = 1 << 20;

	/**
	 * The flag representing whether the '{@link #getId() <em>Id</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetId()
	 * @see #getId()
	 * @see #setId(String)
	 * @see #unsetId()
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 11;

	/**
	 * The flag representing whether the '{@link #getState() <em>State</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetState()
	 * @see #getState()
	 * @see #setState(ChangeSetState)
	 * @see #unsetState()
	 * @generated
	 * @ordered
	 */
	protected static final int STATE_ESETFLAG = 1 << 12;

	/**
	 * The flag representing whether the '{@link #getName() <em>Name</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @see #unsetName()
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 13;

	/**
	 * The flag representing whether the '{@link #getParentStream() <em>Parent Stream</em>}' reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetParentStream()
	 * @see #getParentStream()
	 * @see #setParentStream(IConfigurationHandle)
	 * @see #unsetParentStream()
	 * @generated
	 * @ordered
	 */
	protected static final int PARENT_STREAM_ESETFLAG = 1 << 14;

	/**
	 * The flag representing whether the '{@link #getConfiguration() <em>Configuration</em>}' reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetConfiguration()
	 * @see #getConfiguration()
	 * @see #setConfiguration(IConfigurationHandle)
	 * @see #unsetConfiguration()
	 * @generated
	 * @ordered
	 */
	protected static final int CONFIGURATION_ESETFLAG = 1 << 15;

	/**
	 * The flag representing whether the '{@link #isUserCreated() <em>User Created</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetUserCreated()
	 * @see #isUserCreated()
	 * @see #setUserCreated(boolean)
	 * @see #unsetUserCreated()
	 * @generated
	 * @ordered
	 */
	protected static final int USER_CREATED_ESETFLAG = 1 << 17;

	/**
	 * The flag representing whether the '{@link #getCreationTime() <em>Creation Time</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCreationTime()
	 * @see #getCreationTime()
	 * @see #setCreationTime(Timestamp)
	 * @see #unsetCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final int CREATION_TIME_ESETFLAG = 1 << 18;

	/**
	 * The flag representing whether the '{@link #getCreator() <em>Creator</em>}' reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCreator()
	 * @see #getCreator()
	 * @see #setCreator(IContributorHandle)
	 * @see #unsetCreator()
	 * @generated
	 * @ordered
	 */
	protected static final int CREATOR_ESETFLAG = 1 << 19;

	/**
	 * The flag representing whether the '{@link #isDependenciesComputed() <em>Dependencies Computed</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDependenciesComputed()
	 * @see #isDependenciesComputed()
	 * @see #setDependenciesComputed(boolean)
	 * @see #unsetDependenciesComputed()
	 * @generated
	 * @ordered
	 */
	protected static final int DEPENDENCIES_COMPUTED_ESETFLAG = 1 << 21;

	/**
	 * Bit field holding the boolean values and the "is set" state of the features.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Difference between the runtime feature ID of the Id attribute and its static feature ID 17.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.CHANGE_SET.getFeatureID(VvcmodelPackage.Literals.CHANGE_SET__ID) - 17;

	protected ChangeSetImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.CHANGE_SET;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	@Override
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	@Override
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ChangeSetState getState() {
		return state;
	}

	@Override
	public void setState(ChangeSetState newState) {
		ChangeSetState oldState = state;
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
	}

	@Override
	public void unsetState() {
		ChangeSetState oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
	}

	@Override
	public boolean isSetState() {
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IConfigurationHandle getParentStream() {
		if (parentStream != null && ((EObject)parentStream).eIsProxy()) {
			InternalEObject oldParentStream = (InternalEObject)parentStream;
			parentStream = (IConfigurationHandle)eResolveProxy(oldParentStream);
			if (parentStream != oldParentStream) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldParentStream, parentStream));
			}
		}
		return parentStream;
	}

	public IConfigurationHandle basicGetParentStream() {
		return parentStream;
	}

	@Override
	public void setParentStream(IConfigurationHandle newParentStream) {
		IConfigurationHandle oldParentStream = parentStream;
		parentStream = newParentStream;
		boolean oldParentStreamESet = (ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0;
		ALL_FLAGS |= PARENT_STREAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldParentStream, parentStream, !oldParentStreamESet));
	}

	@Override
	public void unsetParentStream() {
		IConfigurationHandle oldParentStream = parentStream;
		boolean oldParentStreamESet = (ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0;
		parentStream = null;
		ALL_FLAGS &= ~PARENT_STREAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldParentStream, null, oldParentStreamESet));
	}

	@Override
	public boolean isSetParentStream() {
		if ((ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IConfigurationHandle getConfiguration() {
		if (configuration != null && ((EObject)configuration).eIsProxy()) {
			InternalEObject oldConfiguration = (InternalEObject)configuration;
			configuration = (IConfigurationHandle)eResolveProxy(oldConfiguration);
			if (configuration != oldConfiguration) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldConfiguration, configuration));
			}
		}
		return configuration;
	}

	public IConfigurationHandle basicGetConfiguration() {
		return configuration;
	}

	@Override
	public void setConfiguration(IConfigurationHandle newConfiguration) {
		IConfigurationHandle oldConfiguration = configuration;
		configuration = newConfiguration;
		boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldConfiguration, configuration, !oldConfigurationESet));
	}

	@Override
	public void unsetConfiguration() {
		IConfigurationHandle oldConfiguration = configuration;
		boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
		configuration = null;
		ALL_FLAGS &= ~CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldConfiguration, null, oldConfigurationESet));
	}

	@Override
	public boolean isSetConfiguration() {
		if ((ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List getDependents() {
		if (dependents == null) {
			dependents = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 22 + EOFFSET_CORRECTION);
		}
		return dependents;
	}

	@Override
	public void unsetDependents() {
		if (dependents != null) ((InternalEList.Unsettable)dependents).unset();
	}

	@Override
	public boolean isSetDependents() {
		if (dependents != null && ((InternalEList.Unsettable)dependents).isSet()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List getMergedFrom() {
		if (mergedFrom == null) {
			mergedFrom = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 23 + EOFFSET_CORRECTION);
		}
		return mergedFrom;
	}

	@Override
	public void unsetMergedFrom() {
		if (mergedFrom != null) ((InternalEList.Unsettable)mergedFrom).unset();
	}

	@Override
	public boolean isSetMergedFrom() {
		if (mergedFrom != null && ((InternalEList.Unsettable)mergedFrom).isSet()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isUserCreated() {
		if ((ALL_FLAGS & USER_CREATED_EFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setUserCreated(boolean newUserCreated) {
		boolean oldUserCreated = (ALL_FLAGS & USER_CREATED_EFLAG) != 0;
		if (newUserCreated) ALL_FLAGS |= USER_CREATED_EFLAG; else ALL_FLAGS &= ~USER_CREATED_EFLAG;
		boolean oldUserCreatedESet = (ALL_FLAGS & USER_CREATED_ESETFLAG) != 0;
		ALL_FLAGS |= USER_CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldUserCreated, newUserCreated, !oldUserCreatedESet));
	}

	@Override
	public void unsetUserCreated() {
		boolean oldUserCreated = (ALL_FLAGS & USER_CREATED_EFLAG) != 0;
		boolean oldUserCreatedESet = (ALL_FLAGS & USER_CREATED_ESETFLAG) != 0;
		ALL_FLAGS &= ~USER_CREATED_EFLAG;
		ALL_FLAGS &= ~USER_CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldUserCreated, USER_CREATED_EDEFAULT, oldUserCreatedESet));
	}

	@Override
	public boolean isSetUserCreated() {
		if ((ALL_FLAGS & USER_CREATED_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Timestamp getCreationTime() {
		return creationTime;
	}

	@Override
	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
	}

	@Override
	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
	}

	@Override
	public boolean isSetCreationTime() {
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IContributorHandle getCreator() {
		if (creator != null && ((EObject)creator).eIsProxy()) {
			InternalEObject oldCreator = (InternalEObject)creator;
			creator = (IContributorHandle)eResolveProxy(oldCreator);
			if (creator != oldCreator) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldCreator, creator));
			}
		}
		return creator;
	}

	public IContributorHandle basicGetCreator() {
		return creator;
	}

	@Override
	public void setCreator(IContributorHandle newCreator) {
		IContributorHandle oldCreator = creator;
		creator = newCreator;
		boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
		ALL_FLAGS |= CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
	}

	@Override
	public void unsetCreator() {
		IContributorHandle oldCreator = creator;
		boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
		creator = null;
		ALL_FLAGS &= ~CREATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
	}

	@Override
	public boolean isSetCreator() {
		if ((ALL_FLAGS & CREATOR_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isDependenciesComputed() {
		if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setDependenciesComputed(boolean newDependenciesComputed) {
		boolean oldDependenciesComputed = (ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0;
		if (newDependenciesComputed) ALL_FLAGS |= DEPENDENCIES_COMPUTED_EFLAG; else ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_EFLAG;
		boolean oldDependenciesComputedESet = (ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0;
		ALL_FLAGS |= DEPENDENCIES_COMPUTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldDependenciesComputed, newDependenciesComputed, !oldDependenciesComputedESet));
	}

	@Override
	public void unsetDependenciesComputed() {
		boolean oldDependenciesComputed = (ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0;
		boolean oldDependenciesComputedESet = (ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0;
		ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_EFLAG;
		ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldDependenciesComputed, DEPENDENCIES_COMPUTED_EDEFAULT, oldDependenciesComputedESet));
	}

	@Override
	public boolean isSetDependenciesComputed() {
		if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return getId();
		case 18:
			return getState();
		case 19:
			return getName();
		case 20:
			if (resolve) return getParentStream();
			return basicGetParentStream();
		case 21:
			if (resolve) return getConfiguration();
			return basicGetConfiguration();
		case 22:
			return getDependents();
		case 23:
			return getMergedFrom();
		case 24:
			return isUserCreated() ? Boolean.TRUE : Boolean.FALSE;
		case 25:
			return getCreationTime();
		case 26:
			if (resolve) return getCreator();
			return basicGetCreator();
		case 27:
			return isDependenciesComputed() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			setId((String)newValue);
			return;
		case 18:
			setState((ChangeSetState)newValue);
			return;
		case 19:
			setName((String)newValue);
			return;
		case 20:
			setParentStream((IConfigurationHandle)newValue);
			return;
		case 21:
			setConfiguration((IConfigurationHandle)newValue);
			return;
		case 22:
			getDependents().clear();
			getDependents().addAll((Collection)newValue);
			return;
		case 23:
			getMergedFrom().clear();
			getMergedFrom().addAll((Collection)newValue);
			return;
		case 24:
			setUserCreated(((Boolean)newValue).booleanValue());
			return;
		case 25:
			setCreationTime((Timestamp)newValue);
			return;
		case 26:
			setCreator((IContributorHandle)newValue);
			return;
		case 27:
			setDependenciesComputed(((Boolean)newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			unsetId();
			return;
		case 18:
			unsetState();
			return;
		case 19:
			unsetName();
			return;
		case 20:
			unsetParentStream();
			return;
		case 21:
			unsetConfiguration();
			return;
		case 22:
			unsetDependents();
			return;
		case 23:
			unsetMergedFrom();
			return;
		case 24:
			unsetUserCreated();
			return;
		case 25:
			unsetCreationTime();
			return;
		case 26:
			unsetCreator();
			return;
		case 27:
			unsetDependenciesComputed();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return isSetId();
		case 18:
			return isSetState();
		case 19:
			return isSetName();
		case 20:
			return isSetParentStream();
		case 21:
			return isSetConfiguration();
		case 22:
			return isSetDependents();
		case 23:
			return isSetMergedFrom();
		case 24:
			return isSetUserCreated();
		case 25:
			return isSetCreationTime();
		case 26:
			return isSetCreator();
		case 27:
			return isSetDependenciesComputed();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IChangeSetHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ChangeSetHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IChangeSet.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ChangeSet.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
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
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", userCreated: ");
		if ((ALL_FLAGS & USER_CREATED_ESETFLAG) != 0) result.append((ALL_FLAGS & USER_CREATED_EFLAG) != 0); else result.append("<unset>");
		result.append(", creationTime: ");
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) result.append(creationTime); else result.append("<unset>");
		result.append(", dependenciesComputed: ");
		if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0) result.append((ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ChangeSetImpl
