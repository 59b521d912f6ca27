/*
 * Holds a component analysis report item with two optional features: a string name and a reference
 * to a project move status handle. Both are reachable through typed accessors and through EMF's
 * reflective eGet, eSet, eUnset and eIsSet. Whether each feature is set is tracked by its own bit
 * in ALL_FLAGS, not by looking at the value, so a feature explicitly set to null still counts as
 * set. Reflective calls shift the incoming feature ID by EOFFSET_CORRECTION to reach local cases
 * 17 and 18, and hand every other ID to the superclass. Setters and unsetters build a notification
 * only when eNotificationRequired reports listeners.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport;
import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle;
import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReport;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ComponentAnalysisReportImpl extends SimpleItemImpl implements
        ComponentAnalysisReport {
    /**
     * The flag representing delegated bits.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    static final protected String NAME_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;
    /**
     * Flags to use w/ {@link #ALL_FLAGS} to control a bit mask for 'unset' representation of 'name'
     */
    static protected final int NAME_ESETFLAG = 1 << 11;
    /**
     * Flags to use w/ {@link #ALL_FLAGS} to control a bit mask for 'unset' representation of 'moveStatus'
     */
    protected static final int MOVE_STATUS_ESETFLAG = 1 << 12;
    /**
     * Offset correction: the difference between the runtime feature ID of the
     * name feature and its local ID 17, so feature IDs can be mapped back to
     * the local cases below.
     */
    private final static int EOFFSET_CORRECTION = ProjectmovePackage.Literals.COMPONENT_ANALYSIS_REPORT
            .getFeatureID(ProjectmovePackage.Literals.COMPONENT_ANALYSIS_REPORT__NAME)
            - 17;

    protected ComponentAnalysisReportImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return ProjectmovePackage.Literals.COMPONENT_ANALYSIS_REPORT;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Marks name as set even when newName is null. The notification's last argument is true only
     * on the transition from unset to set, so listeners can tell a first set from an overwrite.
     */
    public void setName(String newName)
    {
        String oldName_ = name;
        name = newName;
        boolean oldNameESet_ = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    17 + EOFFSET_CORRECTION, oldName_, name, !oldNameESet_));
    }

    /**
     * Restores the null default and clears bit 11. The UNSET notification carries whether the name
     * had been set, so unsetting an already unset name still notifies, but with that flag false.
     */
    public void unsetName()
    {
        String oldName_ = name;
        boolean oldNameESet_ = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    17 + EOFFSET_CORRECTION, oldName_, NAME_EDEFAULT,
                    oldNameESet_));
    }

    /**
     * Answers from the flag bit alone: after setName(null) this returns true even though getName
     * returns null.
     */
    public boolean isSetName()
    {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * Lazily swaps a proxy reference for the resolved object and caches it in the field, so later
     * calls skip resolution. A null or non-proxy value is returned unchanged.
     */
    public IProjectMoveStatusHandle getMoveStatus()
    {
        if (moveStatus != null && ((EObject) moveStatus).eIsProxy()) {
            InternalEObject oldMoveStatus = (InternalEObject) moveStatus;
            moveStatus = (IProjectMoveStatusHandle) eResolveProxy(oldMoveStatus);
            // A RESOLVE notification goes out only when resolution produced a different object. A
            // proxy that resolves to itself stays cached and no notification is sent.
            if (moveStatus != oldMoveStatus) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            18 + EOFFSET_CORRECTION, oldMoveStatus,
                            moveStatus));
            }
        }
        return moveStatus;
    }

    /**
     * Returns the cached reference without resolving, so the result may still be a proxy. eGet
     * uses this when the caller passes resolve as false.
     */
    public IProjectMoveStatusHandle basicGetMoveStatus()
    {
        return moveStatus;
    }

    /**
     * The cached value of the '{@link #getMoveStatus() <em>Move Status</em>}' reference.
     * @see #getMoveStatus()
     */
    protected IProjectMoveStatusHandle moveStatus;

    /**
     * Stores the handle as given without resolving it and sets bit 12. It follows the same
     * first-set notification rule as setName.
     */
    public void setMoveStatus(IProjectMoveStatusHandle newMoveStatus)
    {
        IProjectMoveStatusHandle oldMoveStatus = moveStatus;
        moveStatus = newMoveStatus;
        boolean oldMoveStatusESet = (ALL_FLAGS & MOVE_STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= MOVE_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    18 + EOFFSET_CORRECTION, oldMoveStatus, moveStatus,
                    !oldMoveStatusESet));
    }

    /**
     * Clears the reference to null and clears bit 12. The UNSET notification reports whether the
     * reference had been set before.
     */
    public void unsetMoveStatus()
    {
        IProjectMoveStatusHandle oldMoveStatus = moveStatus;
        boolean oldMoveStatusESet = (ALL_FLAGS & MOVE_STATUS_ESETFLAG) != 0;
        moveStatus = null;
        ALL_FLAGS &= ~MOVE_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    18 + EOFFSET_CORRECTION, oldMoveStatus, null,
                    oldMoveStatusESet));
    }

    public boolean isSetMoveStatus()
    {
        return (ALL_FLAGS & MOVE_STATUS_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // Maps the runtime ID back to the local numbering. For example, if the name feature's
        // runtime ID were 20, the correction would be 3, so an incoming 21 becomes 18 and selects
        // the move status.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getName();
        case 18:
            // The resolve flag chooses between proxy resolution through getMoveStatus and the raw
            // cached value.
            if (resolve)
                return getMoveStatus();
            return basicGetMoveStatus();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            // newValue is cast without a check, so a value of the wrong type for the feature fails
            // here with ClassCastException.
            setName((String) newValue);
            return;
        case 18:
            setMoveStatus((IProjectMoveStatusHandle) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetName();
            return;
        case 18:
            unsetMoveStatus();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetName();
        case 18:
            return isSetMoveStatus();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID declared on a supertype into this class's runtime ID, or -1 when
     * that supertype declares no such feature.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        // The three interfaces tested first add no features of their own here, so any ID asked for
        // against them yields -1.
        if (baseClass == IComponentAnalysisReportHandle.class)
            return -1;
        if (baseClass == ComponentAnalysisReportHandle.class)
            return -1;
        if (baseClass == IComponentAnalysisReport.class)
            return -1;
        // This class holds the report interface's features itself, so corrected IDs 17 and 18 map
        // to the same runtime IDs. Any other ID for that interface yields -1.
        if (baseClass == ComponentAnalysisReport.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
            case 18:
                return 18 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString()
    {
        // A proxy prints only the inherited form and never reads name. Otherwise the name is
        // appended, or <unset> when bit 11 is clear, so an explicitly set null prints as null. The
        // move status is never printed.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ComponentAnalysisReportImpl
