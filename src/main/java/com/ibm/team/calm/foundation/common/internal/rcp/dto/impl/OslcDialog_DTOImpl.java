/*
 * Holds seven optional string attributes of a dialog description as an EMF model object, and
 * records for each one not only its value but whether it has been explicitly set. Every attribute
 * owns one bit in a shared int mask: a setter stores the value, raises the bit and, when listeners
 * are attached, sends a SET notification with the old and new values; an unsetter restores the
 * null default, clears the bit and sends UNSET. The reflective eGet, eSet, eUnset and eIsSet
 * methods route feature numbers 0 to 6 to these typed accessors and pass any other number to
 * EObjectImpl. toString reads the same mask to print each value or "<unset>".
 */
package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class OslcDialog_DTOImpl extends EObjectImpl implements OslcDialog_DTO
{
    /**
     * Per-object bit mask of which attributes are explicitly set; 0 means none. For example, after
     * setTitle and setDialogUri it holds 1 | 4 = 5.
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default is null, but the set state lives only in the mask: setTitle(null) leaves title
     * null yet makes isSetTitle return true.
     */
    protected static final String TITLE_EDEFAULT = null;
    protected String title = TITLE_EDEFAULT;
    /**
     * Each flag is a distinct power of two (1 through 64), so each attribute has its own bit;
     * another attribute would need the next free bit, 128.
     */
    protected static final int TITLE_ESETFLAG = 1;
    protected static final String LABEL_EDEFAULT = null;
    protected String label = LABEL_EDEFAULT;
    protected static final int LABEL_ESETFLAG = 2;
    protected static final String DIALOG_URI_EDEFAULT = null;
    protected String dialogUri = DIALOG_URI_EDEFAULT;
    protected static final int DIALOG_URI_ESETFLAG = 4;
    protected static final String HINT_WIDTH_EDEFAULT = null;
    protected String hintWidth = HINT_WIDTH_EDEFAULT;
    protected static final int HINT_WIDTH_ESETFLAG = 8;
    protected static final String HINT_HEIGHT_EDEFAULT = null;
    protected String hintHeight = HINT_HEIGHT_EDEFAULT;
    protected static final int HINT_HEIGHT_ESETFLAG = 16;
    protected static final String RESOURCE_TYPE_URI_EDEFAULT = null;
    protected String resourceTypeUri = RESOURCE_TYPE_URI_EDEFAULT;
    protected static final int RESOURCE_TYPE_URI_ESETFLAG = 32;
    protected static final String DOMAIN_USAGE_URI_EDEFAULT = null;
    protected String domainUsageUri = DOMAIN_USAGE_URI_EDEFAULT;
    protected static final int DOMAIN_USAGE_URI_ESETFLAG = 64;

    /**
     * Protected, so only subclasses and code in this package can create instances.
     */
    protected OslcDialog_DTOImpl()
    {
    }

    /**
     * The hard-coded feature numbers used below identify the attributes to EMF in this order: 0
     * title, 1 label, 2 dialogUri, 3 hintWidth, 4 hintHeight, 5 resourceTypeUri, 6 domainUsageUri.
     */
    protected EClass eStaticClass()
    {
        return RcpPackage.Literals.OSLC_DIALOG_DTO;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String newTitle)
    {
        // The old value is kept so that the notification can report what was replaced.
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        // Skips building a notification when no listener needs one.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitle, title, !oldTitleESet));
    }

    public void unsetTitle()
    {
        // Value and set state are both captured before being cleared so that the UNSET
        // notification reports them.
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        // Clears only the title bit and leaves the other six bits unchanged.
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        // An unset on a title that was never set still notifies, with old value null and false as
        // the last argument.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    public boolean isSetTitle()
    {
        // Reports the explicit-set bit, not whether the value is non-null.
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) return true;
        return false;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String newLabel)
    {
        String oldLabel = label;
        label = newLabel;
        // Same read-before-raise order as in setTitle, here for bit 2 and feature number 1.
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLabel, label, !oldLabelESet));
    }

    public void unsetLabel()
    {
        String oldLabel = label;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        label = LABEL_EDEFAULT;
        ALL_FLAGS &= ~LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldLabel, LABEL_EDEFAULT, oldLabelESet));
    }

    public boolean isSetLabel()
    {
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) return true;
        return false;
    }

    public String getDialogUri()
    {
        return dialogUri;
    }

    public void setDialogUri(String newDialogUri)
    {
        String oldDialogUri = dialogUri;
        dialogUri = newDialogUri;
        boolean oldDialogUriESet = (ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0;
        ALL_FLAGS |= DIALOG_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDialogUri, dialogUri, !oldDialogUriESet));
    }

    public void unsetDialogUri()
    {
        String oldDialogUri = dialogUri;
        boolean oldDialogUriESet = (ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0;
        dialogUri = DIALOG_URI_EDEFAULT;
        ALL_FLAGS &= ~DIALOG_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDialogUri, DIALOG_URI_EDEFAULT, oldDialogUriESet));
    }

    public boolean isSetDialogUri()
    {
        if ((ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0) return true;
        return false;
    }

    public String getHintWidth()
    {
        return hintWidth;
    }

    public void setHintWidth(String newHintWidth)
    {
        String oldHintWidth = hintWidth;
        hintWidth = newHintWidth;
        // Bit 8, feature number 3. The width hint is stored as a string, and no parsing or range
        // check is done here.
        boolean oldHintWidthESet = (ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0;
        ALL_FLAGS |= HINT_WIDTH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldHintWidth, hintWidth, !oldHintWidthESet));
    }

    public void unsetHintWidth()
    {
        String oldHintWidth = hintWidth;
        boolean oldHintWidthESet = (ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0;
        hintWidth = HINT_WIDTH_EDEFAULT;
        // Clears bit 8, so isSetHintWidth returns false even if a later getHintWidth still yields
        // null.
        ALL_FLAGS &= ~HINT_WIDTH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldHintWidth, HINT_WIDTH_EDEFAULT, oldHintWidthESet));
    }

    public boolean isSetHintWidth()
    {
        if ((ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0) return true;
        return false;
    }

    public String getHintHeight()
    {
        return hintHeight;
    }

    public void setHintHeight(String newHintHeight)
    {
        String oldHintHeight = hintHeight;
        hintHeight = newHintHeight;
        // Bit 16, feature number 4, with the same order of steps as the other setters.
        boolean oldHintHeightESet = (ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0;
        ALL_FLAGS |= HINT_HEIGHT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldHintHeight, hintHeight, !oldHintHeightESet));
    }

    public void unsetHintHeight()
    {
        String oldHintHeight = hintHeight;
        boolean oldHintHeightESet = (ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0;
        hintHeight = HINT_HEIGHT_EDEFAULT;
        ALL_FLAGS &= ~HINT_HEIGHT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldHintHeight, HINT_HEIGHT_EDEFAULT, oldHintHeightESet));
    }

    public boolean isSetHintHeight()
    {
        if ((ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0) return true;
        return false;
    }

    public String getResourceTypeUri()
    {
        return resourceTypeUri;
    }

    public void setResourceTypeUri(String newResourceTypeUri)
    {
        String oldResourceTypeUri = resourceTypeUri;
        resourceTypeUri = newResourceTypeUri;
        // Bit 32, feature number 5.
        boolean oldResourceTypeUriESet = (ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_TYPE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldResourceTypeUri, resourceTypeUri, !oldResourceTypeUriESet));
    }

    public void unsetResourceTypeUri()
    {
        String oldResourceTypeUri = resourceTypeUri;
        boolean oldResourceTypeUriESet = (ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0;
        resourceTypeUri = RESOURCE_TYPE_URI_EDEFAULT;
        // Clears bit 32 only.
        ALL_FLAGS &= ~RESOURCE_TYPE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldResourceTypeUri, RESOURCE_TYPE_URI_EDEFAULT, oldResourceTypeUriESet));
    }

    public boolean isSetResourceTypeUri()
    {
        if ((ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0) return true;
        return false;
    }

    public String getDomainUsageUri()
    {
        return domainUsageUri;
    }

    public void setDomainUsageUri(String newDomainUsageUri)
    {
        String oldDomainUsageUri = domainUsageUri;
        domainUsageUri = newDomainUsageUri;
        // Bit 64, feature number 6, which is the highest bit the mask uses.
        boolean oldDomainUsageUriESet = (ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0;
        ALL_FLAGS |= DOMAIN_USAGE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDomainUsageUri, domainUsageUri, !oldDomainUsageUriESet));
    }

    public void unsetDomainUsageUri()
    {
        String oldDomainUsageUri = domainUsageUri;
        boolean oldDomainUsageUriESet = (ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0;
        domainUsageUri = DOMAIN_USAGE_URI_EDEFAULT;
        // Clears bit 64; when all seven attributes are unset the mask returns to 0.
        ALL_FLAGS &= ~DOMAIN_USAGE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldDomainUsageUri, DOMAIN_USAGE_URI_EDEFAULT, oldDomainUsageUriESet));
    }

    public boolean isSetDomainUsageUri()
    {
        if ((ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * The resolve and coreType arguments do not affect the seven string attributes; only numbers
     * outside 0 to 6 reach the superclass with them.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 0:
                return getTitle();
            case 1:
                return getLabel();
            case 2:
                return getDialogUri();
            case 3:
                return getHintWidth();
            case 4:
                return getHintHeight();
            case 5:
                return getResourceTypeUri();
            case 6:
                return getDomainUsageUri();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Each branch casts to String, so a non-String value throws ClassCastException, while null
     * passes the cast and marks the attribute set.
     */
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 0:
                setTitle((String)newValue);
                return;
            case 1:
                setLabel((String)newValue);
                return;
            case 2:
                setDialogUri((String)newValue);
                return;
            case 3:
                setHintWidth((String)newValue);
                return;
            case 4:
                setHintHeight((String)newValue);
                return;
            case 5:
                setResourceTypeUri((String)newValue);
                return;
            case 6:
                setDomainUsageUri((String)newValue);
                return;
        }
        // Only feature numbers this class does not handle reach the superclass.
        super.eSet(featureID, newValue);
    }

    /**
     * Routes to the typed unsetters, so reflective unsets send the same UNSET notifications.
     */
    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 0:
                unsetTitle();
                return;
            case 1:
                unsetLabel();
                return;
            case 2:
                unsetDialogUri();
                return;
            case 3:
                unsetHintWidth();
                return;
            case 4:
                unsetHintHeight();
                return;
            case 5:
                unsetResourceTypeUri();
                return;
            case 6:
                unsetDomainUsageUri();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the mask bits, so an attribute explicitly set to null counts as set.
     */
    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 0:
                return isSetTitle();
            case 1:
                return isSetLabel();
            case 2:
                return isSetDialogUri();
            case 3:
                return isSetHintWidth();
            case 4:
                return isSetHintHeight();
            case 5:
                return isSetResourceTypeUri();
            case 6:
                return isSetDomainUsageUri();
        }
        return super.eIsSet(featureID);
    }

    public String toString()
    {
        // A proxy object skips the attribute listing and returns only the superclass text.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        // With only title set to "Pick", the result ends " (title: Pick, label: <unset>,
        // dialogUri: <unset>, …)". An attribute set to null prints "null", not "<unset>".
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
        result.append(", label: ");
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
        result.append(", dialogUri: ");
        if ((ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0) result.append(dialogUri); else result.append("<unset>");
        result.append(", hintWidth: ");
        if ((ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0) result.append(hintWidth); else result.append("<unset>");
        result.append(", hintHeight: ");
        if ((ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0) result.append(hintHeight); else result.append("<unset>");
        result.append(", resourceTypeUri: ");
        if ((ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0) result.append(resourceTypeUri); else result.append("<unset>");
        result.append(", domainUsageUri: ");
        // Each attribute checks its own bit, in the same order as the feature numbers.
        if ((ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0) result.append(domainUsageUri); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
