/*
 * Holds one source-to-target URL mapping and a reference to a project move status handle as an EMF
 * model item. Each of the three features keeps its value in a field and a bit in ALL_FLAGS that
 * records whether it was explicitly set. Set methods turn the bit on, and unset methods restore
 * the default and clear it; both send a notification when listeners need one. The reflective eGet,
 * eSet, eUnset and eIsSet route feature IDs to these accessors after removing EOFFSET_CORRECTION,
 * and pass any other ID to the superclass.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.projectmove.common.IURLMappingHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.URLMapping;
import com.ibm.team.projectmove.internal.projectmove.URLMappingHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class URLMappingImpl extends SimpleItemImpl implements URLMapping {

    /**
     * Bit field of set states; this class uses only bits 11, 12 and 13, one per feature declared
     * here.
     */
    protected int ALL_FLAGS = 0;
    protected static final String TARGET_URL_EDEFAULT = ""; //$NON-NLS-1$
    protected String targetURL = TARGET_URL_EDEFAULT;
    /**
     * Bit 11, value 2048; source URL uses 4096 and the status reference 8192.
     */
    protected static final int TARGET_URL_ESETFLAG = 1 << 11;
    protected static final String SOURCE_URL_EDEFAULT = ""; //$NON-NLS-1$
    protected String sourceURL = SOURCE_URL_EDEFAULT;
    protected static final int SOURCE_URL_ESETFLAG = 1 << 12;
    protected IProjectMoveStatusHandle projectMoveStatus;
    protected static final int PROJECT_MOVE_STATUS_ESETFLAG = 1 << 13;
    /**
     * Actual feature ID of targetURL minus 17, so 17 plus this value gives the real ID. If the
     * package reports 20, the correction is 3, and targetURL, sourceURL and projectMoveStatus are
     * handled as IDs 20, 21 and 22; the code treats the other two features as the next consecutive
     * IDs.
     */
    private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.URL_MAPPING
            .getFeatureID(ProjectmovePackage.Literals.URL_MAPPING__TARGET_URL) - 17;

    protected URLMappingImpl() {
    }

    protected EClass eStaticClass() {
        return ProjectmovePackage.Literals.URL_MAPPING;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String newTargetURL) {
        String oldTargetURL = targetURL;
        targetURL = newTargetURL;
        // The flag is read before the bit is set, so the notification's last argument is true only
        // on the first set, marking a change from unset to set.
        boolean oldTargetURLESet = (ALL_FLAGS & TARGET_URL_ESETFLAG) != 0;
        ALL_FLAGS |= TARGET_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldTargetURL, targetURL, !oldTargetURLESet));
    }

    public void unsetTargetURL() {
        String oldTargetURL = targetURL;
        // Read before the bit is cleared, so the UNSET notification reports an is-set change only
        // when the feature had been set.
        boolean oldTargetURLESet = (ALL_FLAGS & TARGET_URL_ESETFLAG) != 0;
        targetURL = TARGET_URL_EDEFAULT;
        ALL_FLAGS &= ~TARGET_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldTargetURL, TARGET_URL_EDEFAULT, oldTargetURLESet));
    }

    public boolean isSetTargetURL() {
        if ((ALL_FLAGS & TARGET_URL_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String newSourceURL) {
        String oldSourceURL = sourceURL;
        sourceURL = newSourceURL;
        boolean oldSourceURLESet = (ALL_FLAGS & SOURCE_URL_ESETFLAG) != 0;
        ALL_FLAGS |= SOURCE_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldSourceURL, sourceURL, !oldSourceURLESet));
    }

    public void unsetSourceURL() {
        String oldSourceURL = sourceURL;
        boolean oldSourceURLESet = (ALL_FLAGS & SOURCE_URL_ESETFLAG) != 0;
        sourceURL = SOURCE_URL_EDEFAULT;
        ALL_FLAGS &= ~SOURCE_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldSourceURL, SOURCE_URL_EDEFAULT, oldSourceURLESet));
    }

    public boolean isSetSourceURL() {
        if ((ALL_FLAGS & SOURCE_URL_ESETFLAG) != 0)
            return true;
        return false;
    }

    public IProjectMoveStatusHandle getProjectMoveStatus() {
        // Lazy proxy resolution: a proxy handle is replaced in the field by whatever eResolveProxy
        // returns.
        if (projectMoveStatus != null && ((EObject) projectMoveStatus).eIsProxy()) {
            InternalEObject oldProjectMoveStatus = (InternalEObject) projectMoveStatus;
            projectMoveStatus = (IProjectMoveStatusHandle) eResolveProxy(oldProjectMoveStatus);
            // RESOLVE is sent only when resolution produced a different object, so a proxy that
            // stays unresolved sends nothing.
            if (projectMoveStatus != oldProjectMoveStatus) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldProjectMoveStatus, projectMoveStatus));
            }
        }
        return projectMoveStatus;
    }

    /**
     * Returns the stored handle without resolving it; eGet uses this when its resolve argument is
     * false.
     */
    public IProjectMoveStatusHandle basicGetProjectMoveStatus() {
        return projectMoveStatus;
    }

    public void setProjectMoveStatus(IProjectMoveStatusHandle newProjectMoveStatus) {
        IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
        projectMoveStatus = newProjectMoveStatus;
        boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= PROJECT_MOVE_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldProjectMoveStatus, projectMoveStatus, !oldProjectMoveStatusESet));
    }

    public void unsetProjectMoveStatus() {
        IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
        boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
        // For this reference, null is the default that unset restores, unlike the empty-string
        // default of the URL fields.
        projectMoveStatus = null;
        ALL_FLAGS &= ~PROJECT_MOVE_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldProjectMoveStatus, null, oldProjectMoveStatusESet));
    }

    public boolean isSetProjectMoveStatus() {
        if ((ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction maps real IDs back to the local numbers 17 to 19, matching
        // the constants used when notifying.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getTargetURL();
        case 18:
            return getSourceURL();
        case 19:
            // The resolve argument chooses between proxy-resolving access and raw field access.
            if (resolve)
                return getProjectMoveStatus();
            return basicGetProjectMoveStatus();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            setTargetURL((String) newValue);
            return;
        case 18:
            setSourceURL((String) newValue);
            return;
        case 19:
            setProjectMoveStatus((IProjectMoveStatusHandle) newValue);
            return;
        }
        // Inherited features fall through to the superclass.
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetTargetURL();
            return;
        case 18:
            unsetSourceURL();
            return;
        case 19:
            unsetProjectMoveStatus();
            return;
        }
        // IDs not declared here are unset by the superclass.
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetTargetURL();
        case 18:
            return isSetSourceURL();
        case 19:
            return isSetProjectMoveStatus();
        }
        // An is-set query on an inherited feature is answered by the superclass.
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID given relative to a supertype onto this class's IDs. The handle types and
     * IURLMapping contribute no features here, so -1 is returned for them.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IURLMappingHandle.class) {
            return -1;
        }
        if (baseClass == URLMappingHandle.class) {
            return -1;
        }
        if (baseClass == IURLMapping.class) {
            return -1;
        }
        // For URLMapping the three known IDs map to themselves, and any other ID gives -1.
        if (baseClass == URLMapping.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
            case 18:
                return 18 + EOFFSET_CORRECTION;
            case 19:
                return 19 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        // A proxy prints only the superclass text, since its fields are not loaded.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (targetURL: "); //$NON-NLS-1$
        // The flag, not the value, decides the output, so a URL that was explicitly set to an
        // empty string prints as empty while an unset one prints "<unset>".
        if ((ALL_FLAGS & TARGET_URL_ESETFLAG) != 0)
            result.append(targetURL);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", sourceURL: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SOURCE_URL_ESETFLAG) != 0)
            result.append(sourceURL);
        else
            result.append("<unset>"); //$NON-NLS-1$
        // The project move status reference is left out of this text.
        result.append(')');
        return result.toString();
    }

}
