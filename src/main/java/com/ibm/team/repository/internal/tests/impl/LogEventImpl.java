/*
 * Implements an EMF model object that holds an owner reference to a contributor handle, a name
 * string, a contained list of tasks and a list of subscriber handles, on top of the inherited item
 * behaviour. Each of the four features is unsettable: owner and name record "has been set" in bits
 * of ALL_FLAGS, and the two lists keep that state inside their unsettable list objects. Typed
 * getters and setters change the fields and, when listeners are attached, send EMF notifications.
 * The reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from the
 * package feature ID and pass local IDs 17 to 20 to those typed methods. Any other ID goes to the
 * superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.internal.tests.LogEventHandle;
import com.ibm.team.repository.internal.tests.LogEventTask;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class LogEventImpl extends SimpleItemImpl implements LogEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit field holding the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 *
	 */
	protected IContributorHandle owner;

	/**
	 * The flag marking the '{@link #getOwner() <em>Owner</em>}' reference as set.
	 */
	protected static final int OWNER_ESETFLAG = 2048;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 */
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag marking the '{@link #getName() <em>Name</em>}' attribute as set.
	 */
	protected static final int NAME_ESETFLAG = 4096;

	/**
	 * The cached value of the '{@link #getTasks() <em>Tasks</em>}' containment reference list.
	 *
	 */
	protected EList tasks;

	/**
	 * The cached value of the '{@link #getSubscribers() <em>Subscribers</em>}' reference list.
	 *
	 */
	protected EList subscribers;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_EVENT.getFeatureID(TestsPackage.Literals.LOG_EVENT__OWNER)
			- 17;

    protected LogEventImpl() {
		super();
	}

    /**
     * EMF reads the features of this object from the class metadata returned here, and the feature
     * ID arithmetic below depends on it.
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_EVENT;
    }

    @Override
    public IContributorHandle getOwner() {
        // The owner may be stored as an unresolved proxy. The first read through this getter
        // resolves it and caches the result in the field, so later reads skip the resolution.
        if (owner != null && ((EObject)owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject)owner;
            owner = (IContributorHandle)eResolveProxy(oldOwner);
            // A RESOLVE notification is sent only when resolution produced a different object and
            // a listener is attached.
            if (owner != oldOwner && eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldOwner, owner));
            }
        }
        return owner;
    }

    /**
     * Returns the stored value, which may still be a proxy. eGet calls this when the caller asks
     * for no resolution.
     */
    public IContributorHandle basicGetOwner() {
        return owner;
    }

    @Override
    public void setOwner(IContributorHandle newOwner) {
        IContributorHandle oldOwner = owner;
        owner = newOwner;
        // The old flag is read before it is set, so that the notification's last argument is true
        // only when this call moves owner from unset to set. Setting null still marks the feature
        // as set.
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
    }

    @Override
    public void unsetOwner() {
        IContributorHandle oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        // Unsetting stores null and clears the flag. The notification reports an is-set change
        // only if the feature was set before.
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
    }

    @Override
    public boolean isSetOwner() {
        return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        String oldName = name;
        // The value is stored as given, including null. The set flag, not the value, tells eIsSet
        // and toString whether a name was supplied.
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    @Override
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        // After an unset, getName returns the empty default, not null, while isSetName returns
        // false.
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    @Override
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    @Override
    public List getTasks() {
        // The list is built on first access, so isSetTasks and unsetTasks first check for null to
        // avoid creating it.
        if (tasks == null) {
            // As a containment list, adding a task makes this object the task's container. It is
            // passed the corrected tasks ID so that its notifications and inverse updates name the
            // right feature.
            tasks = new EObjectContainmentEList.Unsettable(LogEventTask.class, this, 19 + EOFFSET_CORRECTION);
        }
        return tasks;
    }

    @Override
    public void unsetTasks() {
        // Unset clears the list and resets its own set state. If the list was never created there
        // is nothing to do.
        if (tasks != null) {
            ((InternalEList.Unsettable)tasks).unset();
        }
    }

    @Override
    public boolean isSetTasks() {
        return tasks != null && ((InternalEList.Unsettable)tasks).isSet();
    }

    @Override
    public List getSubscribers() {
        if (subscribers == null) {
            subscribers = new EObjectResolvingEList.Unsettable(IContributorHandle.class, this, 20 + EOFFSET_CORRECTION);
        }
        return subscribers;
    }

    @Override
    public void unsetSubscribers() {
        if (subscribers != null) {
            ((InternalEList.Unsettable)subscribers).unset();
        }
    }

    @Override
    public boolean isSetSubscribers() {
        return subscribers != null && ((InternalEList.Unsettable)subscribers).isSet();
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Example: if the package gives owner feature ID 25, the correction is 25 - 17 = 8. Tasks
        // then has package ID 27, and 27 - 8 = 19 selects the tasks case.
        switch (featureID - EOFFSET_CORRECTION) {
            case 19:
                // Called when a contained task gets a new container or is removed. The task is
                // dropped from the list without notifying it back, because the other side is
                // already handling the move.
                return ((InternalEList)getTasks()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                // Callers that ask for resolution get the proxy-resolving getter. Others get the
                // raw field.
                if (resolve) return getOwner();
                return basicGetOwner();
            case 18:
                return getName();
            case 19:
                return getTasks();
            case 20:
                return getSubscribers();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setOwner((IContributorHandle)newValue);
                return;
            case 18:
                setName((String)newValue);
                return;
            // Replacing a list feature clears it and then adds every element of the given
            // collection, which must be a Collection. Clearing the task list also releases the old
            // tasks from containment.
            case 19:
                getTasks().clear();
                getTasks().addAll((Collection)newValue);
                return;
            case 20:
                getSubscribers().clear();
                getSubscribers().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetOwner();
                return;
            case 18:
                unsetName();
                return;
            case 19:
                unsetTasks();
                return;
            case 20:
                unsetSubscribers();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetOwner();
            case 18:
                return isSetName();
            case 19:
                return isSetTasks();
            case 20:
                return isSetSubscribers();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface has no features of this class, so no ID maps through it.
        if (baseClass == LogEventHandle.class) {
            return -1;
        }
        if (baseClass == LogEvent.class) {
            // For the LogEvent interface the four local IDs map to themselves after the offset.
            // Any other ID gives -1.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // The output depends on the flag, not the value: a name set to "" prints "(name: )", while
        // an unset name prints "(name: <unset>)".
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
