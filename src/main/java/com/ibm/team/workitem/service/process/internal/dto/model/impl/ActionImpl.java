/*
 * Implements the Action model object on EMF's EObjectImpl, holding six string attributes and one
 * list of resolution references. Each string attribute has a field, a null default and one bit in
 * ALL_FLAGS. Its setter and unsetter update the field and the bit together, then send an EMF
 * notification tagged with the attribute's feature id, but only when a listener needs it. The
 * resolutions list keeps its own set state instead of a bit. The reflective eGet, eSet, eUnset and
 * eIsSet route feature ids 0 to 6 to the typed accessors, matching the ids used in the
 * notifications.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ActionImpl extends EObjectImpl implements Action {
    /**
     * Being protected, the constructor can only be called from this package or from subclasses. A
     * new object starts with every attribute null and unset and with no resolutions list yet.
     */
    protected ActionImpl() {
    }

    /**
     * Reports the Action meta class from DtoPackage as the static class of this object.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ACTION;
    }

    /**
     * Records which string attributes were explicitly set: bit 0 is id, 1 name, 2 icon, 3 state, 4
     * iconUrl and 5 description. Bit numbers match feature ids only up to state, because feature 4
     * is the resolutions list, which has no bit. Example: after setId and setState the value is
     * 0b1001, that is 9.
     */
    protected int ALL_FLAGS = 0;
    protected static final String ID_EDEFAULT = null;

    /**
     * Whether the attribute counts as set is told by ID_ESETFLAG, not by null, so a null passed to
     * setId still counts as set.
     */
    protected String id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1 << 0;

    public String getId() {
        return id;
    }

    /**
     * Stores the value and sets the bit before notifying, so listeners see the new state. The last
     * notification argument is true only when this call moved the attribute from unset to set. On
     * a fresh object setId("a") sends true, and a second setId("b") sends false.
     */
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        // The old flag must be read before the next line sets the bit, otherwise the change from
        // unset to set could never be reported.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        // eNotificationRequired is false when no adapter is attached or delivery is off, and then
        // no notification object is built.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }

    /**
     * Restores the null default and clears the bit. The last notification argument is true only if
     * the id was set before, but an UNSET event is sent either way.
     */
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        // Clears only this bit; for example, flags 0b0011 become 0b0010.
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }

    /**
     * Reads the bit rather than the value, so it returns true after setId(null) and false after
     * unsetId.
     */
    public boolean isSetId() {
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    protected static final int NAME_ESETFLAG = 1 << 1;

    public String getName() {
        return name;
    }

    /**
     * Works like setId, using bit 1 and feature id 1.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String ICON_EDEFAULT = null;

    protected String icon = ICON_EDEFAULT;

    protected static final int ICON_ESETFLAG = 1 << 2;

    public String getIcon() {
        return icon;
    }

    /**
     * Works like setId, using bit 2 and feature id 2.
     */
    public void setIcon(String newIcon) {
        String oldIcon = icon;
        icon = newIcon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        ALL_FLAGS |= ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIcon, icon, !oldIconESet));
    }

    public void unsetIcon() {
        String oldIcon = icon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        icon = ICON_EDEFAULT;
        ALL_FLAGS &= ~ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldIcon, ICON_EDEFAULT, oldIconESet));
    }

    public boolean isSetIcon() {
        if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String STATE_EDEFAULT = null;

    protected String state = STATE_EDEFAULT;

    protected static final int STATE_ESETFLAG = 1 << 3;

    public String getState() {
        return state;
    }

    /**
     * Works like setId, using bit 3 and feature id 3.
     */
    public void setState(String newState) {
        String oldState = state;
        state = newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldState, state, !oldStateESet));
    }

    public void unsetState() {
        String oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldState, STATE_EDEFAULT, oldStateESet));
    }

    public boolean isSetState() {
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Stays null until getResolutions first runs. Its set state lives in the list itself, not in
     * ALL_FLAGS.
     */
    protected EList resolutions;

    public List getResolutions() {
        if (resolutions == null) {
            // The list is owned by this object under feature id 4, so list changes are notified
            // with that id. Being a resolving, non-containment list, it resolves proxy elements
            // when they are read and does not become their container.
            resolutions = new EObjectResolvingEList.Unsettable(ResolutionReference.class, this, 4);
        }
        return resolutions;
    }

    /**
     * If the list was never created there is nothing to unset, and the call does nothing.
     */
    public void unsetResolutions() {
        if (resolutions != null)
            ((InternalEList.Unsettable) resolutions).unset();
    }

    /**
     * A list that was never created counts as unset.
     */
    public boolean isSetResolutions() {
        if (resolutions != null)
            return ((InternalEList.Unsettable) resolutions).isSet();
        return false;
    }

    protected static final String ICON_URL_EDEFAULT = null;

    protected String iconUrl = ICON_URL_EDEFAULT;

    protected static final int ICON_URL_ESETFLAG = 1 << 4;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Uses bit 4 but feature id 5. From here on the two numbers differ, so a new attribute takes
     * the next free bit and the next free feature id separately.
     */
    public void setIconUrl(String newIconUrl) {
        String oldIconUrl = iconUrl;
        iconUrl = newIconUrl;
        boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
        ALL_FLAGS |= ICON_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIconUrl, iconUrl, !oldIconUrlESet));
    }

    public void unsetIconUrl() {
        String oldIconUrl = iconUrl;
        boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
        iconUrl = ICON_URL_EDEFAULT;
        ALL_FLAGS &= ~ICON_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldIconUrl, ICON_URL_EDEFAULT,
                                          oldIconUrlESet));
    }

    public boolean isSetIconUrl() {
        if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0)
            return true;
        return false;
    }

    protected static final String DESCRIPTION_EDEFAULT = null;

    protected String description = DESCRIPTION_EDEFAULT;

    protected static final int DESCRIPTION_ESETFLAG = 1 << 5;

    public String getDescription() {
        return description;
    }

    /**
     * Works like setId, using bit 5 and feature id 6.
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDescription, description, !oldDescriptionESet));
    }

    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Reflective read mapping feature ids 0 to 6 to their getters, and any other id goes to
     * EObjectImpl. Reading id 4 creates the resolutions list if it does not exist yet.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getId();
        case 1:
            return getName();
        case 2:
            return getIcon();
        case 3:
            return getState();
        case 4:
            return getResolutions();
        case 5:
            return getIconUrl();
        case 6:
            return getDescription();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Reflective write. String features are cast before being passed to their setters, so a value
     * that is not a String fails with ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            setId((String) newValue);
            return;
        case 1:
            setName((String) newValue);
            return;
        case 2:
            setIcon((String) newValue);
            return;
        case 3:
            setState((String) newValue);
            return;
        case 4:
            // Replaces the list content: the list is first emptied and then given every element of
            // the supplied collection, so it sends separate clear and add notifications.
            getResolutions().clear();
            getResolutions().addAll((Collection) newValue);
            return;
        case 5:
            setIconUrl((String) newValue);
            return;
        case 6:
            setDescription((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Routes ids 0 to 6 to the typed unset methods, which restore the null defaults or unset the
     * list.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            unsetId();
            return;
        case 1:
            unsetName();
            return;
        case 2:
            unsetIcon();
            return;
        case 3:
            unsetState();
            return;
        case 4:
            unsetResolutions();
            return;
        case 5:
            unsetIconUrl();
            return;
        case 6:
            unsetDescription();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the flag bits and the list's own state rather than by comparing values with
     * defaults, so a feature explicitly set to null still counts as set.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return isSetId();
        case 1:
            return isSetName();
        case 2:
            return isSetIcon();
        case 3:
            return isSetState();
        case 4:
            return isSetResolutions();
        case 5:
            return isSetIconUrl();
        case 6:
            return isSetDescription();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy gets only EObjectImpl's text. Otherwise each attribute prints its value when its bit
     * is set and <unset> when it is not, so setName(null) prints "name: null" while a never-set
     * name prints "name: <unset>". The resolutions list is not printed. Example: with only id "a1"
     * set, the text ends "(id: a1, name: <unset>, icon: <unset>, state: <unset>, iconUrl: <unset>,
     * description: <unset>)".
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", icon: ");
        if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
            result.append(icon);
        else
            result.append("<unset>");
        result.append(", state: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            result.append(state);
        else
            result.append("<unset>");
        result.append(", iconUrl: ");
        if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0)
            result.append(iconUrl);
        else
            result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
