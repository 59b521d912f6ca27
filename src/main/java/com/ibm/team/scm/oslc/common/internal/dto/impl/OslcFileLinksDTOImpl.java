/*
 * Describes one file link through a name, id and icon string, a list of unique resource URI
 * strings, and an outgoing-link boolean. The set state of the three strings uses bits 1, 2 and 4
 * of ALL_FLAGS; the boolean keeps both its value (bit 8) and its set state (bit 16) in the same
 * int, so it has no field of its own. The resource URI list is created on first access and keeps
 * its own set state. Each setter and unsetter updates the value and the set bit and then notifies
 * listeners if any are attached. The reflective eGet, eSet, eUnset and eIsSet methods map feature
 * ids 0 to 4 onto the typed methods.
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>File Links DT</b></em>'.
 * Feature ids: 0 = linkTypeName, 1 = resourceUri, 2 = linkTypeId,
 * 3 = linkTypeIcon, 4 = isOutgoingLink.
 */
public class OslcFileLinksDTOImpl extends EObjectImpl implements OslcFileLinksDTO {

    /**
     * Example: starting from 0, setLinkTypeId("x") gives 2, then setIsOutgoingLink(true) adds 8
     * and 16 for 26, and unsetIsOutgoingLink drops back to 2.
     */
    protected int ALL_FLAGS = 0;

    protected OslcFileLinksDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ScmOslcDtoPackage.Literals.OSLC_FILE_LINKS_DTO;
    }

    protected static final String LINK_TYPE_NAME_EDEFAULT = null;

    protected String linkTypeName = LINK_TYPE_NAME_EDEFAULT;

    protected static final int LINK_TYPE_NAME_ESETFLAG = 1;

    public String getLinkTypeName() {
        return linkTypeName;
    }

    /**
     * Even a null name counts as set; the notification's final flag is true only when this call
     * moves the name from unset to set.
     */
    public void setLinkTypeName(String newLinkTypeName) {
        String oldLinkTypeName = linkTypeName;
        linkTypeName = newLinkTypeName;
        boolean oldLinkTypeNameESet = (ALL_FLAGS & LINK_TYPE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldLinkTypeName, linkTypeName, !oldLinkTypeNameESet));
    }

    /**
     * Restores the null default and clears bit 1; listeners learn of a set-state change only if
     * the name had been set.
     */
    public void unsetLinkTypeName() {
        String oldLinkTypeName = linkTypeName;
        boolean oldLinkTypeNameESet = (ALL_FLAGS & LINK_TYPE_NAME_ESETFLAG) != 0;
        linkTypeName = LINK_TYPE_NAME_EDEFAULT;
        ALL_FLAGS &= ~LINK_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldLinkTypeName, LINK_TYPE_NAME_EDEFAULT, oldLinkTypeNameESet));
    }

    public boolean isSetLinkTypeName() {
        return (ALL_FLAGS & LINK_TYPE_NAME_ESETFLAG) != 0 ? true : false;
    }

    /**
     * Stays null until getResourceUri is first called.
     */
    protected EList resourceUri;

    /**
     * A unique list, so adding a URI that is already present leaves the list unchanged; creating
     * it does not by itself mark it set.
     */
    public List getResourceUri() {
        if (resourceUri == null) {
            resourceUri = new EDataTypeUniqueEList.Unsettable(String.class, this, 1);
        }
        return resourceUri;
    }

    /**
     * Nothing to unset when the list was never created.
     */
    public void unsetResourceUri() {
        if (resourceUri != null) ((InternalEList.Unsettable)resourceUri).unset();
    }

    /**
     * A list that was never created counts as unset.
     */
    public boolean isSetResourceUri() {
        return resourceUri != null && ((InternalEList.Unsettable)resourceUri).isSet();
    }

    protected static final String LINK_TYPE_ID_EDEFAULT = null;

    protected String linkTypeId = LINK_TYPE_ID_EDEFAULT;

    protected static final int LINK_TYPE_ID_ESETFLAG = 2;

    public String getLinkTypeId() {
        return linkTypeId;
    }

    /**
     * Same pattern as the name setter, but with bit 2 and feature id 2 in the notification.
     */
    public void setLinkTypeId(String newLinkTypeId) {
        String oldLinkTypeId = linkTypeId;
        linkTypeId = newLinkTypeId;
        boolean oldLinkTypeIdESet = (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldLinkTypeId, linkTypeId, !oldLinkTypeIdESet));
    }

    public void unsetLinkTypeId() {
        String oldLinkTypeId = linkTypeId;
        boolean oldLinkTypeIdESet = (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0;
        linkTypeId = LINK_TYPE_ID_EDEFAULT;
        ALL_FLAGS &= ~LINK_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldLinkTypeId, LINK_TYPE_ID_EDEFAULT, oldLinkTypeIdESet));
    }

    public boolean isSetLinkTypeId() {
        return (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0 ? true : false;
    }

    protected static final String LINK_TYPE_ICON_EDEFAULT = null;

    protected String linkTypeIcon = LINK_TYPE_ICON_EDEFAULT;

    protected static final int LINK_TYPE_ICON_ESETFLAG = 4;

    public String getLinkTypeIcon() {
        return linkTypeIcon;
    }

    /**
     * Uses bit 4 and feature id 3 in the notification.
     */
    public void setLinkTypeIcon(String newLinkTypeIcon) {
        String oldLinkTypeIcon = linkTypeIcon;
        linkTypeIcon = newLinkTypeIcon;
        boolean oldLinkTypeIconESet = (ALL_FLAGS & LINK_TYPE_ICON_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_TYPE_ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldLinkTypeIcon, linkTypeIcon, !oldLinkTypeIconESet));
    }

    public void unsetLinkTypeIcon() {
        String oldLinkTypeIcon = linkTypeIcon;
        boolean oldLinkTypeIconESet = (ALL_FLAGS & LINK_TYPE_ICON_ESETFLAG) != 0;
        linkTypeIcon = LINK_TYPE_ICON_EDEFAULT;
        ALL_FLAGS &= ~LINK_TYPE_ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldLinkTypeIcon, LINK_TYPE_ICON_EDEFAULT, oldLinkTypeIconESet));
    }

    public boolean isSetLinkTypeIcon() {
        return (ALL_FLAGS & LINK_TYPE_ICON_ESETFLAG) != 0 ? true : false;
    }

    protected static final boolean IS_OUTGOING_LINK_EDEFAULT = false;

    /**
     * Holds the boolean value itself; when clear, the value reads as false, which matches
     * IS_OUTGOING_LINK_EDEFAULT.
     */
    protected static final int IS_OUTGOING_LINK_EFLAG = 1 << 3;

    /**
     * Records whether the boolean was set explicitly, so an explicit false differs from never set.
     */
    protected static final int IS_OUTGOING_LINK_ESETFLAG = 1 << 4;

    public boolean isIsOutgoingLink() {
        return (ALL_FLAGS & IS_OUTGOING_LINK_EFLAG) != 0;
    }

    public void setIsOutgoingLink(boolean newIsOutgoingLink) {
        // The old value must be read before its bit is changed, or the notification would report
        // the new value as the old one.
        boolean oldIsOutgoingLink = (ALL_FLAGS & IS_OUTGOING_LINK_EFLAG) != 0;
        if (newIsOutgoingLink) ALL_FLAGS |= IS_OUTGOING_LINK_EFLAG; else ALL_FLAGS &= ~IS_OUTGOING_LINK_EFLAG;
        boolean oldIsOutgoingLinkESet = (ALL_FLAGS & IS_OUTGOING_LINK_ESETFLAG) != 0;
        ALL_FLAGS |= IS_OUTGOING_LINK_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIsOutgoingLink, newIsOutgoingLink, !oldIsOutgoingLinkESet));
    }

    public void unsetIsOutgoingLink() {
        boolean oldIsOutgoingLink = (ALL_FLAGS & IS_OUTGOING_LINK_EFLAG) != 0;
        boolean oldIsOutgoingLinkESet = (ALL_FLAGS & IS_OUTGOING_LINK_ESETFLAG) != 0;
        // Clearing the value bit as well as the set bit makes isIsOutgoingLink return the default
        // false after an unset.
        ALL_FLAGS &= ~IS_OUTGOING_LINK_EFLAG;
        ALL_FLAGS &= ~IS_OUTGOING_LINK_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIsOutgoingLink, IS_OUTGOING_LINK_EDEFAULT, oldIsOutgoingLinkESet));
    }

    public boolean isSetIsOutgoingLink() {
        return (ALL_FLAGS & IS_OUTGOING_LINK_ESETFLAG) != 0 ? true : false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getLinkTypeName();
            case 1:
                return getResourceUri();
            case 2:
                return getLinkTypeId();
            case 3:
                return getLinkTypeIcon();
            case 4:
                // Boxes the flag bit into a Boolean, since the reflective getter returns Object.
                return isIsOutgoingLink() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setLinkTypeName((String)newValue);
                return;
            case 1:
                // Replaces rather than appends; newValue must be a Collection, and duplicates in
                // it are not added twice.
                getResourceUri().clear();
                getResourceUri().addAll((Collection)newValue);
                return;
            case 2:
                setLinkTypeId((String)newValue);
                return;
            case 3:
                setLinkTypeIcon((String)newValue);
                return;
            case 4:
                // A null newValue would throw a NullPointerException on unboxing.
                setIsOutgoingLink(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each feature id maps to its own unset method; unknown ids fall through to the superclass.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetLinkTypeName();
                return;
            case 1:
                unsetResourceUri();
                return;
            case 2:
                unsetLinkTypeId();
                return;
            case 3:
                unsetLinkTypeIcon();
                return;
            case 4:
                unsetIsOutgoingLink();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetLinkTypeName();
            case 1:
                return isSetResourceUri();
            case 2:
                return isSetLinkTypeId();
            case 3:
                return isSetLinkTypeIcon();
            case 4:
                return isSetIsOutgoingLink();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (linkTypeName: ");
        if ((ALL_FLAGS & LINK_TYPE_NAME_ESETFLAG) != 0) result.append(linkTypeName); else result.append("<unset>");
        result.append(", resourceUri: ");
        // Printed directly with no <unset> check, so a list that was never created shows as null.
        result.append(resourceUri);
        result.append(", linkTypeId: ");
        if ((ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0) result.append(linkTypeId); else result.append("<unset>");
        result.append(", linkTypeIcon: ");
        if ((ALL_FLAGS & LINK_TYPE_ICON_ESETFLAG) != 0) result.append(linkTypeIcon); else result.append("<unset>");
        result.append(", isOutgoingLink: ");
        // Prints the value bit only when the set bit is on; otherwise prints <unset>, even though
        // the value then reads false.
        if ((ALL_FLAGS & IS_OUTGOING_LINK_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_OUTGOING_LINK_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //OslcFileLinksDTOImpl
