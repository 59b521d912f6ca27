/*
 * Describes a presentation binding target with four optional strings: display name, element type,
 * target and tool tip text. It is an EMF model object whose EClass comes from DtoPackage. Each
 * attribute pairs a field defaulting to null with its own bit in ALL_FLAGS (1, 2, 4, 8) that marks
 * an explicit set, so a null set on purpose stays distinct from never set. Setters and unsetters
 * change field and bit together and notify listeners with feature ids 0 to 3. The reflective eGet,
 * eSet, eUnset and eIsSet dispatch those same ids to the typed methods.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationBindingTarget;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PresentationBindingTargetImpl extends EObjectImpl implements PresentationBindingTarget {
    protected PresentationBindingTargetImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.PRESENTATION_BINDING_TARGET;
    }

    protected static final String DISPLAY_NAME_EDEFAULT = null;

    protected String displayName = DISPLAY_NAME_EDEFAULT;

    /**
     * Each attribute takes a distinct power of two so the four set-states fit in one int without
     * clashing.
     */
    protected static final int DISPLAY_NAME_ESETFLAG = 1;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String newDisplayName) {
        String oldDisplayName = displayName;
        displayName = newDisplayName;
        // Read before the bit is raised, so the notification marks the first set as a set-state
        // change; a second set of the same attribute reports no such change.
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
        // Notifications are only built when an adapter is attached; feature id 0 matches the
        // display name case in the reflective methods.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDisplayName, displayName, !oldDisplayNameESet));
    }

    public void unsetDisplayName() {
        String oldDisplayName = displayName;
        // Captured before clearing so the notification tells whether the attribute was set before
        // this call.
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        displayName = DISPLAY_NAME_EDEFAULT;
        // Clears only bit 1: with all four attributes set (flags 15), this leaves 14 and the other
        // three untouched.
        ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldDisplayName, DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
    }

    public boolean isSetDisplayName() {
        return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
    }

    protected static final String ELEMENT_TYPE_EDEFAULT = null;

    protected String elementType = ELEMENT_TYPE_EDEFAULT;

    protected static final int ELEMENT_TYPE_ESETFLAG = 2;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String newElementType) {
        String oldElementType = elementType;
        elementType = newElementType;
        boolean oldElementTypeESet = (ALL_FLAGS & ELEMENT_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= ELEMENT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldElementType, elementType, !oldElementTypeESet));
    }

    public void unsetElementType() {
        String oldElementType = elementType;
        boolean oldElementTypeESet = (ALL_FLAGS & ELEMENT_TYPE_ESETFLAG) != 0;
        elementType = ELEMENT_TYPE_EDEFAULT;
        ALL_FLAGS &= ~ELEMENT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldElementType, ELEMENT_TYPE_EDEFAULT, oldElementTypeESet));
    }

    public boolean isSetElementType() {
        return (ALL_FLAGS & ELEMENT_TYPE_ESETFLAG) != 0;
    }

    protected static final String TARGET_EDEFAULT = null;

    protected String target = TARGET_EDEFAULT;

    /**
     * With bits 1, 2 and 8, a fully set object has flags 15.
     */
    protected static final int TARGET_ESETFLAG = 4;

    public String getTarget() {
        return target;
    }

    public void setTarget(String newTarget) {
        String oldTarget = target;
        target = newTarget;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        ALL_FLAGS |= TARGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTarget, target, !oldTargetESet));
    }

    public void unsetTarget() {
        String oldTarget = target;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        target = TARGET_EDEFAULT;
        // Masks out bit 4 only: flags 12, with target and tool tip set, become 8.
        ALL_FLAGS &= ~TARGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTarget, TARGET_EDEFAULT, oldTargetESet));
    }

    public boolean isSetTarget() {
        return (ALL_FLAGS & TARGET_ESETFLAG) != 0;
    }

    protected static final String TOOL_TIP_TEXT_EDEFAULT = null;

    protected String toolTipText = TOOL_TIP_TEXT_EDEFAULT;

    protected static final int TOOL_TIP_TEXT_ESETFLAG = 8;

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String newToolTipText) {
        String oldToolTipText = toolTipText;
        toolTipText = newToolTipText;
        boolean oldToolTipTextESet = (ALL_FLAGS & TOOL_TIP_TEXT_ESETFLAG) != 0;
        ALL_FLAGS |= TOOL_TIP_TEXT_ESETFLAG;
        // Feature id 3 stays aligned with the tool tip case in eGet, eSet, eUnset and eIsSet, so
        // listeners see the same id as reflective callers.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldToolTipText, toolTipText, !oldToolTipTextESet));
    }

    public void unsetToolTipText() {
        String oldToolTipText = toolTipText;
        boolean oldToolTipTextESet = (ALL_FLAGS & TOOL_TIP_TEXT_ESETFLAG) != 0;
        toolTipText = TOOL_TIP_TEXT_EDEFAULT;
        ALL_FLAGS &= ~TOOL_TIP_TEXT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldToolTipText, TOOL_TIP_TEXT_EDEFAULT, oldToolTipTextESet));
    }

    public boolean isSetToolTipText() {
        return (ALL_FLAGS & TOOL_TIP_TEXT_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0 :
                return getDisplayName();
            case 1 :
                return getElementType();
            case 2 :
                return getTarget();
            case 3 :
                return getToolTipText();
        }
        // Ids outside 0 to 3 go to the EObjectImpl base class.
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            // Values are cast to String unchecked; a value of another type fails with
            // ClassCastException before the attribute changes.
            case 0 :
                setDisplayName((String) newValue);
                return;
            case 1 :
                setElementType((String) newValue);
                return;
            case 2 :
                setTarget((String) newValue);
                return;
            case 3 :
                setToolTipText((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0 :
                unsetDisplayName();
                return;
            case 1 :
                unsetElementType();
                return;
            case 2 :
                unsetTarget();
                return;
            case 3 :
                unsetToolTipText();
                return;
        }
        // Unknown ids fall through to the base class's handling.
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0 :
                return isSetDisplayName();
            case 1 :
                return isSetElementType();
            case 2 :
                return isSetTarget();
            case 3 :
                return isSetToolTipText();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        // A proxy has not loaded its attributes, so only the base text is printed.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (displayName: ");
        // Each part checks the flag, not the value: with only the target set, to null, the text
        // ends (displayName: <unset>, elementType: <unset>, target: null, toolTipText: <unset>).
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0)
            result.append(displayName);
        else
            result.append("<unset>");
        result.append(", elementType: ");
        if ((ALL_FLAGS & ELEMENT_TYPE_ESETFLAG) != 0)
            result.append(elementType);
        else
            result.append("<unset>");
        result.append(", target: ");
        if ((ALL_FLAGS & TARGET_ESETFLAG) != 0)
            result.append(target);
        else
            result.append("<unset>");
        result.append(", toolTipText: ");
        if ((ALL_FLAGS & TOOL_TIP_TEXT_ESETFLAG) != 0)
            result.append(toolTipText);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * Shared set-state bits for all four attributes; it is 0 on construction, so every attribute
     * starts out unset.
     */
    protected int ALL_FLAGS = 0;

} //PresentationBindingTargetImpl
