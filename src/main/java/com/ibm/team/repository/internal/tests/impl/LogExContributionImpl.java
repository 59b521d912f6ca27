/*
 * Implements an auditable EMF item with three unsettable features: an int priority that defaults
 * to 0, an owning team reference, and a list of child contribution handles. Priority and owning
 * team record their set state in ALL_FLAGS bits 16384 and 32768, while the children list keeps its
 * own. Typed accessors change the fields and send notifications when listeners are attached. The
 * reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION and pass local IDs
 * 20 to 22 to those accessors, leaving every other ID to the superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.LogExContribution;
import com.ibm.team.repository.internal.tests.LogExContributionHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.ITeamHandle;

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

public class LogExContributionImpl extends AuditableImpl implements LogExContribution {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit field holding the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getPriority() <em>Priority</em>}' attribute.
	 *
	 */
	protected static final int PRIORITY_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPriority() <em>Priority</em>}' attribute.
	 *
	 */
	protected int priority = PRIORITY_EDEFAULT;

	/**
	 * The flag marking the '{@link #getPriority() <em>Priority</em>}' attribute as set.
	 */
	protected static final int PRIORITY_ESETFLAG = 16384;

	/**
	 * The cached value of the '{@link #getOwningTeam() <em>Owning Team</em>}' reference.
	 *
	 */
	protected ITeamHandle owningTeam;

	/**
	 * The flag marking the '{@link #getOwningTeam() <em>Owning Team</em>}' reference as set.
	 */
	protected static final int OWNING_TEAM_ESETFLAG = 32768;

	/**
	 * The cached value of the '{@link #getChildren() <em>Children</em>}' reference list.
	 *
	 */
	protected EList children;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_EX_CONTRIBUTION.getFeatureID(TestsPackage.Literals.LOG_EX_CONTRIBUTION__PRIORITY)
			- 20;

    protected LogExContributionImpl() {
		super();
	}

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_EX_CONTRIBUTION;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int newPriority) {
        int oldPriority = priority;
        priority = newPriority;
        // The old flag is read before it is set, so that the notification marks an is-set change
        // only when priority was unset before. Setting 0 explicitly still counts as set.
        boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
        ALL_FLAGS |= PRIORITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldPriority, priority, !oldPriorityESet));
    }

    @Override
    public void unsetPriority() {
        int oldPriority = priority;
        boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
        // After an unset, getPriority returns 0 just as when it is set to 0. Only isSetPriority
        // tells the two apart.
        priority = PRIORITY_EDEFAULT;
        ALL_FLAGS &= ~PRIORITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldPriority, PRIORITY_EDEFAULT, oldPriorityESet));
    }

    @Override
    public boolean isSetPriority() {
        return (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
    }

    @Override
    public ITeamHandle getOwningTeam() {
        // An owning team stored as a proxy is resolved on first access, and the resolved object
        // replaces the field.
        if (owningTeam != null && ((EObject)owningTeam).eIsProxy()) {
            InternalEObject oldOwningTeam = (InternalEObject)owningTeam;
            owningTeam = (ITeamHandle)eResolveProxy(oldOwningTeam);
            // A RESOLVE notification is sent only when resolution gave a different object and a
            // listener is attached.
            if (owningTeam != oldOwningTeam) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldOwningTeam, owningTeam));
            }
        }
        return owningTeam;
    }

    /**
     * Returns the stored value without resolving a proxy. eGet uses it when the caller asks for no
     * resolution.
     */
    public ITeamHandle basicGetOwningTeam() {
        return owningTeam;
    }

    @Override
    public void setOwningTeam(ITeamHandle newOwningTeam) {
        ITeamHandle oldOwningTeam = owningTeam;
        owningTeam = newOwningTeam;
        boolean oldOwningTeamESet = (ALL_FLAGS & OWNING_TEAM_ESETFLAG) != 0;
        ALL_FLAGS |= OWNING_TEAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldOwningTeam, owningTeam, !oldOwningTeamESet));
    }

    @Override
    public void unsetOwningTeam() {
        ITeamHandle oldOwningTeam = owningTeam;
        boolean oldOwningTeamESet = (ALL_FLAGS & OWNING_TEAM_ESETFLAG) != 0;
        // Unsetting stores null and clears the flag. Setting null through setOwningTeam instead
        // leaves the feature marked as set.
        owningTeam = null;
        ALL_FLAGS &= ~OWNING_TEAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldOwningTeam, null, oldOwningTeamESet));
    }

    @Override
    public boolean isSetOwningTeam() {
        return (ALL_FLAGS & OWNING_TEAM_ESETFLAG) != 0;
    }

    @Override
    public List getChildren() {
        // The list is created on first access. isSetChildren and unsetChildren check for null so
        // that they do not create it.
        if (children == null) {
            // A resolving list that does not contain its elements: children stay owned elsewhere,
            // and proxies among them are resolved on read.
            children = new EObjectResolvingEList.Unsettable(LogExContributionHandle.class, this, 22 + EOFFSET_CORRECTION);
        }
        return children;
    }

    @Override
    public void unsetChildren() {
        if (children != null) {
            ((InternalEList.Unsettable)children).unset();
        }
    }

    @Override
    public boolean isSetChildren() {
        return children != null && ((InternalEList.Unsettable)children).isSet();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Example: if the package gives priority ID 30, the correction is 30 - 20 = 10. Owning
        // team is then 31, which maps to 21, and children is 32, which maps to 22.
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                // The int is boxed because the reflective API returns Object.
                return new Integer(getPriority());
            case 21:
                if (resolve) return getOwningTeam();
                return basicGetOwningTeam();
            case 22:
                return getChildren();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                // The value must be an Integer: it is cast and unboxed, so a null value throws
                // instead of unsetting.
                setPriority(((Integer)newValue).intValue());
                return;
            case 21:
                setOwningTeam((ITeamHandle)newValue);
                return;
            case 22:
                // Replacing the children clears the list and then adds every element of the given
                // collection.
                getChildren().clear();
                getChildren().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetPriority();
                return;
            case 21:
                unsetOwningTeam();
                return;
            case 22:
                unsetChildren();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetPriority();
            case 21:
                return isSetOwningTeam();
            case 22:
                return isSetChildren();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface has no features of this class, so no ID maps through it.
        if (baseClass == LogExContributionHandle.class) {
            return -1;
        }
        if (baseClass == LogExContribution.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (priority: ");
        // The flag decides the output: an unset priority prints "<unset>", while one explicitly
        // set to 0 prints 0.
        if ((ALL_FLAGS & PRIORITY_ESETFLAG) != 0)
            result.append(priority); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
