/*
 * Holds four features of a query descriptor model object on top of the auditable base: a name
 * string, an internal expression string, a project area handle and a stream handle. It exposes
 * them through typed accessors and through EMF's reflective feature-ID methods. Each feature has
 * set, unset and isSet operations backed by one bit of ALL_FLAGS (bits 14 to 17), so an explicitly
 * assigned value can be told apart from the default. Changes fire EMF notifications when listeners
 * need them. The reflective methods subtract EOFFSET_CORRECTION from the incoming ID, route 21 to
 * 24 to the typed methods and pass every other ID to the superclass.
 */
package com.ibm.team.enterprise.metadata.internal.common.query.impl;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ScdQueryDescriptorImpl extends AuditableImpl implements ScdQueryDescriptor {
    /**
     * The flag representing all flags
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' feature
     * @see #getName()
     */
    protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' feature
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the name feature has been set
     *
     */
    protected static final int NAME_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getInternalExpression() <em>Internal Expression</em>}' feature
     * @see #getInternalExpression()
     */
    protected static final String INTERNAL_EXPRESSION_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getInternalExpression() <em>Internal Expression</em>}' feature
     * @see #getInternalExpression()
     */
    protected String internalExpression = INTERNAL_EXPRESSION_EDEFAULT;

    /**
     * The flag representing whether the internalExpression feature has been set
     *
     */
    protected static final int INTERNAL_EXPRESSION_ESETFLAG = 1 << 15;

    /**
     * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' feature
     * @see #getProjectArea()
     */
    protected IProjectAreaHandle projectArea;

    /**
     * The flag representing whether the projectArea feature has been set
     *
     */
    protected static final int PROJECT_AREA_ESETFLAG = 1 << 16;

    /**
     * The cached value of the '{@link #getStream() <em>Stream</em>}' feature
     * @see #getStream()
     */
    protected IWorkspaceHandle stream;

    /**
     * The flag representing whether the stream feature has been set
     *
     */
    protected static final int STREAM_ESETFLAG = 1 << 17;

    /**
     * The offset correction factor for this class.
    **/
    private static final int EOFFSET_CORRECTION = QueryPackage.Literals.SCD_QUERY_DESCRIPTOR.getFeatureID(QueryPackage.Literals.SCD_QUERY_DESCRIPTOR__NAME) - 21;

    protected ScdQueryDescriptorImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return QueryPackage.Literals.SCD_QUERY_DESCRIPTOR;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the new value, then reads the name bit before setting it. Passing !oldNameESet to the
     * notification marks only the first assignment after construction or an unset as a set-state
     * change. Reading the bit after the OR would make it always true, so every set would report no
     * change.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        // Because EOFFSET_CORRECTION is the name feature's model ID minus 21, the ID 21 +
        // EOFFSET_CORRECTION is exactly that feature's ID. The notification is built only when
        // eNotificationRequired reports a need, so an unobserved object skips the allocation.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * Restores the empty-string default rather than null and clears the bit. The notification's
     * last argument is the old set state, so unsetting a name that is already unset reports no
     * set-state change.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Tracks explicit assignment, not the value: after setName("") this returns true even though
     * the value equals the default.
     */
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public String getInternalExpression() {
        return internalExpression;
    }

    /**
     * Uses the same order as setName: the old bit is read before the OR so the notification can
     * tell a first assignment from a reassignment.
     */
    public void setInternalExpression(String newInternalExpression) {
        String oldInternalExpression = internalExpression;
        internalExpression = newInternalExpression;
        boolean oldInternalExpressionESet = (ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_EXPRESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldInternalExpression, internalExpression, !oldInternalExpressionESet));
    }

    /**
     * Resets to the empty-string default and clears bit 15. As with unsetName, a set-state change
     * is reported only if the bit was set before.
     */
    public void unsetInternalExpression() {
        String oldInternalExpression = internalExpression;
        boolean oldInternalExpressionESet = (ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0;
        internalExpression = INTERNAL_EXPRESSION_EDEFAULT;
        ALL_FLAGS &= ~INTERNAL_EXPRESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldInternalExpression, INTERNAL_EXPRESSION_EDEFAULT, oldInternalExpressionESet));
    }

    public boolean isSetInternalExpression() {
        return (ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0;
    }

    /**
     * Resolves lazily. If the stored handle is an EMF proxy, the field is replaced with whatever
     * eResolveProxy returns, so later calls return that object directly. A RESOLVE notification
     * fires only when resolution yields a different object; if the same proxy comes back, nothing
     * is sent.
     */
    public IProjectAreaHandle getProjectArea() {
        if (projectArea != null && ((EObject) projectArea).eIsProxy()) {
            InternalEObject oldProjectArea = (InternalEObject) projectArea;
            projectArea = (IProjectAreaHandle) eResolveProxy(oldProjectArea);
            if (projectArea != oldProjectArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
            }
        }
        return projectArea;
    }

    /**
     * Returns the stored handle as is, which may still be an unresolved proxy; eGet uses this when
     * resolve is false.
     */
    public IProjectAreaHandle basicGetProjectArea() {
        return projectArea;
    }

    public void setProjectArea(IProjectAreaHandle newProjectArea) {
        IProjectAreaHandle oldProjectArea = projectArea;
        projectArea = newProjectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
    }

    /**
     * Reference features are unset to null rather than to a default constant, and the bit is
     * cleared, so isSetProjectArea then returns false.
     */
    public void unsetProjectArea() {
        IProjectAreaHandle oldProjectArea = projectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        projectArea = null;
        ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
    }

    public boolean isSetProjectArea() {
        return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
    }

    /**
     * Uses the same lazy in-place proxy replacement and RESOLVE notification as getProjectArea,
     * with feature 24.
     */
    public IWorkspaceHandle getStream() {
        if (stream != null && ((EObject) stream).eIsProxy()) {
            InternalEObject oldStream = (InternalEObject) stream;
            stream = (IWorkspaceHandle) eResolveProxy(oldStream);
            if (stream != oldStream) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldStream, stream));
            }
        }
        return stream;
    }

    /**
     * Returns the raw field without proxy resolution.
     */
    public IWorkspaceHandle basicGetStream() {
        return stream;
    }

    public void setStream(IWorkspaceHandle newStream) {
        IWorkspaceHandle oldStream = stream;
        stream = newStream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        ALL_FLAGS |= STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldStream, stream, !oldStreamESet));
    }

    /**
     * Clears the stream to null together with bit 17. The old set state is passed so listeners see
     * whether anything changed.
     */
    public void unsetStream() {
        IWorkspaceHandle oldStream = stream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        stream = null;
        ALL_FLAGS &= ~STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldStream, null, oldStreamESet));
    }

    public boolean isSetStream() {
        return (ALL_FLAGS & STREAM_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction maps the four local features to 21 through 24, whatever their
        // actual model IDs are. For example, if the name feature's ID were 25, the correction
        // would be 4 and eGet(28) would reach case 24, the stream. This relies on the four
        // features having consecutive IDs starting at name.
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return getName();
            case 22:
                return getInternalExpression();
            case 23:
                // The resolve flag chooses between the proxy-resolving getter and the raw field.
                if (resolve) return getProjectArea();
                return basicGetProjectArea();
            case 24:
                if (resolve) return getStream();
                return basicGetStream();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Each value is cast to the feature's type, so a value of the wrong type throws
        // ClassCastException before any field or bit changes.
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                setName((String)newValue);
                return;
            case 22:
                setInternalExpression((String)newValue);
                return;
            case 23:
                setProjectArea((IProjectAreaHandle)newValue);
                return;
            case 24:
                setStream((IWorkspaceHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each case delegates to the typed unset, so a reflective unset fires the same
        // notifications and clears the same bits as a direct call.
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                unsetName();
                return;
            case 22:
                unsetInternalExpression();
                return;
            case 23:
                unsetProjectArea();
                return;
            case 24:
                unsetStream();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Answers from the explicit-assignment bits, not by comparing values with the defaults.
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return isSetName();
            case 22:
                return isSetInternalExpression();
            case 23:
                return isSetProjectArea();
            case 24:
                return isSetStream();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // None of the four local features is mapped for the handle or facade interfaces, so any ID
        // asked for in their terms yields -1.
        if (baseClass == IScdQueryDescriptorHandle.class) return -1;
        if (baseClass == ScdQueryDescriptorHandle.class) return -1;
        if (baseClass == IScdQueryDescriptor.class) return -1;
        // For ScdQueryDescriptor, corrected IDs 21 to 24 map to themselves and any other ID gives
        // -1. Classes not tested here fall through to the superclass mapping.
        if (baseClass == ScdQueryDescriptor.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // Proxies print only the superclass form, without feature values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        // Prints "<unset>" when the bit is clear and the raw value otherwise, so an explicitly set
        // null prints as "null". The two handle features are not included in the output.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", internalExpression: "); //$NON-NLS-1$
        if ((ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0) result.append(internalExpression); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //ScdQueryDescriptorImpl
