/*
 * Implements an EMF helper object with one unsettable description string, which defaults to "" and
 * whose set state is bit 2 of ALL_FLAGS. setDescription and unsetDescription update the field and
 * flag and send SET or UNSET notifications when listeners are attached. The reflective methods map
 * the package feature ID to local ID 1 through EOFFSET_CORRECTION and pass every other ID to the
 * superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.LogEventTask;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LogEventTaskImpl extends HelperImpl implements LogEventTask {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit field holding the "is set" flags of the features.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 *
	 */
	protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 *
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag marking the '{@link #getDescription() <em>Description</em>}' attribute as set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 2;

	/**
	 * Shift between the local feature IDs used below and the IDs in the package.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_EVENT_TASK.getFeatureID(TestsPackage.Literals.LOG_EVENT_TASK__DESCRIPTION)
			- 1;

    protected LogEventTaskImpl() {
		super();
	}

    /**
     * EMF finds this object's features through the class metadata returned here.
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_EVENT_TASK;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        // The old flag is captured before it is set, so the notification reports an is-set change
        // only on the first set after creation or after an unset. Setting null still marks the
        // feature as set.
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
    }

    @Override
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        // Restores the empty default and clears the flag. The notification's is-set change is true
        // only if the description had been set.
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    @Override
    public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Example: if the package gives description ID 4, the correction is 4 - 1 = 3, and 4 - 3 =
        // 1 picks this case. Any other result falls through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getDescription();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setDescription((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetDescription();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetDescription();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // For the LogEventTask interface only local ID 1 maps, to itself plus the offset. Other
        // IDs give -1, and any other interface is passed to the superclass.
        if (baseClass == LogEventTask.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (description: ");
        // The flag decides the output: an unset description prints "<unset>", while a description
        // explicitly set to "" prints nothing between the colon and the parenthesis.
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
