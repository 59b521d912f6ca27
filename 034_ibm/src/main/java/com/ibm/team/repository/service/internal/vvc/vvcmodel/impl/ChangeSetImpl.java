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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Change Set</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ChangeSetImpl#getParentStream <em>Parent Stream</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ChangeSetImpl extends SimpleItemImpl implements ChangeSet
{
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     * @generated NOT
     * @ordered
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     * @generated NOT
     * @ordered
     */
    protected String id = ID_EDEFAULT;

    /**
     * The flag representing whether the Id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int ID_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getState() <em>State</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getState()
     * @generated NOT
     * @ordered
     */
    protected static final ChangeSetState STATE_EDEFAULT = ChangeSetState.OPEN_LITERAL;

    /**
     * The cached value of the '{@link #getState() <em>State</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getState()
     * @generated NOT
     * @ordered
     */
    protected ChangeSetState state = STATE_EDEFAULT;

    /**
     * The flag representing whether the State attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int STATE_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @generated NOT
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @generated NOT
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 13;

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
     * The flag representing whether the ParentStream reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int PARENT_STREAM_ESETFLAG = 1 << 14;

    /**
     * The cached value of the '{@link #getDependents() <em>Dependents</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDependents()
     * @generated NOT
     * @ordered
     */
    protected EList dependents;

    /**
     * The cached value of the '{@link #getMergedFrom() <em>Merged From</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getMergedFrom()
     * @generated NOT
     * @ordered
     */
    protected EList mergedFrom;

    /**
     * The default value of the '{@link #isUserCreated() <em>User Created</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isUserCreated()
     * @generated NOT
     * @ordered
     */
    protected static final boolean USER_CREATED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isUserCreated() <em>User Created</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isUserCreated()
     * @generated NOT
     * @ordered
     */
    protected static final int USER_CREATED_EFLAG = 1 << 15;

    /**
     * The flag representing whether the UserCreated attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int USER_CREATED_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getCreationTime()
     * @generated NOT
     * @ordered
     */
    protected static final Timestamp CREATION_TIME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getCreationTime()
     * @generated NOT
     * @ordered
     */
    protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

    /**
     * The flag representing whether the CreationTime attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int CREATION_TIME_ESETFLAG = 1 << 17;

    /**
     * The cached value of the '{@link #getCreator() <em>Creator</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getCreator()
     * @generated NOT
     * @ordered
     */
    protected IContributorHandle creator;

    /**
     * The flag representing whether the Creator reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int CREATOR_ESETFLAG = 1 << 18;

    /**
     * The default value of the '{@link #isDependenciesComputed() <em>Dependencies Computed</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isDependenciesComputed()
     * @generated NOT
     * @ordered
     */
    protected static final boolean DEPENDENCIES_COMPUTED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isDependenciesComputed() <em>Dependencies Computed</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isDependenciesComputed()
     * @generated NOT
     * @ordered
     */
    protected static final int DEPENDENCIES_COMPUTED_EFLAG = 1 << 19;

    /**
     * The flag representing whether the DependenciesComputed attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int DEPENDENCIES_COMPUTED_ESETFLAG = 1 << 20;

    private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.CHANGE_SET.getFeatureID(VvcmodelPackage.Literals.CHANGE_SET__ID)
            - 17;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected ChangeSetImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected EClass eStaticClass()
    {
        return VvcmodelPackage.Literals.CHANGE_SET;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getId()
    {
        return id;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setId(String newId)
    {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetId()
    {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetId()
    {
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public ChangeSetState getState()
    {
        return state;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setState(ChangeSetState newState)
    {
        ChangeSetState oldState = state;
        // If value is null => reset to default value
        state = newState == null ? STATE_EDEFAULT : newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetState()
    {
        ChangeSetState oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetState()
    {
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getName()
    {
        return name;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setName(String newName)
    {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetName()
    {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetName()
    {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public IConfigurationHandle getParentStream()
    {
        if (parentStream != null && ((EObject) parentStream).eIsProxy())
        {
            InternalEObject oldParentStream = (InternalEObject) parentStream;
            parentStream = (IConfigurationHandle) eResolveProxy( oldParentStream );
            if (parentStream != oldParentStream)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldParentStream, parentStream));
            }
        }
        return parentStream;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IConfigurationHandle basicGetParentStream()
    {
        return parentStream;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setParentStream(IConfigurationHandle newParentStream)
    {
        IConfigurationHandle oldParentStream = parentStream;
        parentStream = newParentStream;
        boolean oldParentStreamESet = (ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0;
        ALL_FLAGS |= PARENT_STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldParentStream, parentStream,
                    !oldParentStreamESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetParentStream()
    {
        IConfigurationHandle oldParentStream = parentStream;
        boolean oldParentStreamESet = (ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0;
        parentStream = null;
        ALL_FLAGS &= ~PARENT_STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldParentStream, null, oldParentStreamESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetParentStream()
    {
        if ((ALL_FLAGS & PARENT_STREAM_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public List getDependents()
    {
        if (dependents == null)
        {
            /* Create a list that holds change set handles */
            dependents = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 21 + EOFFSET_CORRECTION);
        }
        return dependents;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetDependents()
    {
        if (dependents != null)
            ((InternalEList.Unsettable) dependents).unset();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetDependents()
    {
        if (dependents != null)
            return ((InternalEList.Unsettable) dependents).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public List getMergedFrom()
    {
        if (mergedFrom == null)
        {
            /* Create a list that holds change set handles */
            mergedFrom = new EObjectResolvingEList.Unsettable(IChangeSetHandle.class, this, 22 + EOFFSET_CORRECTION);
        }
        return mergedFrom;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetMergedFrom()
    {
        if (mergedFrom != null)
            ((InternalEList.Unsettable) mergedFrom).unset();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetMergedFrom()
    {
        if (mergedFrom != null)
            return ((InternalEList.Unsettable) mergedFrom).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isUserCreated()
    {
        if ((ALL_FLAGS & USER_CREATED_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setUserCreated(boolean newUserCreated)
    {
        boolean oldUserCreated = (ALL_FLAGS & USER_CREATED_EFLAG) != 0;
        if (newUserCreated)
            ALL_FLAGS |= USER_CREATED_EFLAG;
        else
            ALL_FLAGS &= ~USER_CREATED_EFLAG;
        boolean oldUserCreatedESet = (ALL_FLAGS & USER_CREATED_ESETFLAG) != 0;
        ALL_FLAGS |= USER_CREATED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldUserCreated, newUserCreated,
                    !oldUserCreatedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetUserCreated()
    {
        boolean oldUserCreated = (ALL_FLAGS & USER_CREATED_EFLAG) != 0;
        boolean oldUserCreatedESet = (ALL_FLAGS & USER_CREATED_ESETFLAG) != 0;
        ALL_FLAGS &= ~USER_CREATED_EFLAG;
        ALL_FLAGS &= ~USER_CREATED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldUserCreated,
                    USER_CREATED_EDEFAULT, oldUserCreatedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetUserCreated()
    {
        if ((ALL_FLAGS & USER_CREATED_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public Timestamp getCreationTime()
    {
        return creationTime;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setCreationTime(Timestamp newCreationTime)
    {
        Timestamp oldCreationTime = creationTime;
        creationTime = newCreationTime;
        boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= CREATION_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldCreationTime, creationTime,
                    !oldCreationTimeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetCreationTime()
    {
        Timestamp oldCreationTime = creationTime;
        boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
        creationTime = CREATION_TIME_EDEFAULT;
        ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT,
                    oldCreationTimeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetCreationTime()
    {
        if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public IContributorHandle getCreator()
    {
        if (creator != null && ((EObject) creator).eIsProxy())
        {
            InternalEObject oldCreator = (InternalEObject) creator;
            creator = (IContributorHandle) eResolveProxy( oldCreator );
            if (creator != oldCreator)
            {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldCreator, creator));
            }
        }
        return creator;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IContributorHandle basicGetCreator()
    {
        return creator;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setCreator(IContributorHandle newCreator)
    {
        IContributorHandle oldCreator = creator;
        creator = newCreator;
        boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
        ALL_FLAGS |= CREATOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetCreator()
    {
        IContributorHandle oldCreator = creator;
        boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
        creator = null;
        ALL_FLAGS &= ~CREATOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetCreator()
    {
        if ((ALL_FLAGS & CREATOR_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isDependenciesComputed()
    {
        if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setDependenciesComputed(boolean newDependenciesComputed)
    {
        boolean oldDependenciesComputed = (ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0;
        if (newDependenciesComputed)
            ALL_FLAGS |= DEPENDENCIES_COMPUTED_EFLAG;
        else
            ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_EFLAG;
        boolean oldDependenciesComputedESet = (ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0;
        ALL_FLAGS |= DEPENDENCIES_COMPUTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldDependenciesComputed,
                    newDependenciesComputed, !oldDependenciesComputedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetDependenciesComputed()
    {
        boolean oldDependenciesComputed = (ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0;
        boolean oldDependenciesComputedESet = (ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_EFLAG;
        ALL_FLAGS &= ~DEPENDENCIES_COMPUTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldDependenciesComputed,
                    DEPENDENCIES_COMPUTED_EDEFAULT, oldDependenciesComputedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetDependenciesComputed()
    {
        if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                return getId();
            case 18:
                return getState();
            case 19:
                return getName();
            case 20:
                if (resolve)
                    return getParentStream();
                return basicGetParentStream();
            case 21:
                return getDependents();
            case 22:
                return getMergedFrom();
            case 23:
                return isUserCreated() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return getCreationTime();
            case 25:
                if (resolve)
                    return getCreator();
                return basicGetCreator();
            case 26:
                return isDependenciesComputed() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                setId((String) newValue);
                return;
            case 18:
                setState((ChangeSetState) newValue);
                return;
            case 19:
                setName((String) newValue);
                return;
            case 20:
                setParentStream((IConfigurationHandle) newValue);
                return;
            case 21:
                getDependents().clear();
                getDependents().addAll((Collection) newValue);
                return;
            case 22:
                getMergedFrom().clear();
                getMergedFrom().addAll((Collection) newValue);
                return;
            case 23:
                setUserCreated(((Boolean) newValue).booleanValue());
                return;
            case 24:
                setCreationTime((Timestamp) newValue);
                return;
            case 25:
                setCreator((IContributorHandle) newValue);
                return;
            case 26:
                setDependenciesComputed(((Boolean) newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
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
                unsetDependents();
                return;
            case 22:
                unsetMergedFrom();
                return;
            case 23:
                unsetUserCreated();
                return;
            case 24:
                unsetCreationTime();
                return;
            case 25:
                unsetCreator();
                return;
            case 26:
                unsetDependenciesComputed();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                return isSetId();
            case 18:
                return isSetState();
            case 19:
                return isSetName();
            case 20:
                return isSetParentStream();
            case 21:
                return isSetDependents();
            case 22:
                return isSetMergedFrom();
            case 23:
                return isSetUserCreated();
            case 24:
                return isSetCreationTime();
            case 25:
                return isSetCreator();
            case 26:
                return isSetDependenciesComputed();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if (baseClass == IChangeSetHandle.class)
        {
            return -1;
        }
        if (baseClass == ChangeSetHandle.class)
        {
            return -1;
        }
        if (baseClass == IChangeSet.class)
        {
            return -1;
        }
        if (baseClass == ChangeSet.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 17:
                    return 17 + EOFFSET_CORRECTION;
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                case 24:
                    return 24 + EOFFSET_CORRECTION;
                case 25:
                    return 25 + EOFFSET_CORRECTION;
                case 26:
                    return 26 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>");
        result.append(", state: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            result.append(state);
        else
            result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", userCreated: ");
        if ((ALL_FLAGS & USER_CREATED_ESETFLAG) != 0)
            result.append((ALL_FLAGS & USER_CREATED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", creationTime: ");
        if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0)
            result.append(creationTime);
        else
            result.append("<unset>");
        result.append(", dependenciesComputed: ");
        if ((ALL_FLAGS & DEPENDENCIES_COMPUTED_ESETFLAG) != 0)
            result.append((ALL_FLAGS & DEPENDENCIES_COMPUTED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ChangeSetImpl
