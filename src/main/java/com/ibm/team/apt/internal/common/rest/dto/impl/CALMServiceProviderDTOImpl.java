/*
 * Extends an item data object with five attributes: three strings (link type id, link name and
 * service document url) and two booleans (has selection dialog and has creation dialog). The
 * strings live in fields, while both boolean values are stored as bits of ALL_FLAGS, which also
 * holds one set-state bit for each attribute. Every feature ID is written as a local number from 7
 * to 11 plus EOFFSET_CORRECTION, so notifications and the reflective switches line up with the
 * runtime feature IDs of the EClass, and IDs outside that window go to UIItemDTOImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Bit layout of ALL_FLAGS: bit 7 marks link type id set, 8 link name set, 9 service document url
 * set, 10 the selection dialog value, 11 selection dialog set, 12 the creation dialog value and 13
 * creation dialog set; bits 0 to 6 are not touched in this class.
 */
public class CALMServiceProviderDTOImpl extends UIItemDTOImpl implements CALMServiceProviderDTO {
    /**
     * Bit flags recording which attributes have been set, and the values of the boolean attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getLinkTypeId() <em>Link Type Id</em>}' attribute.
     *
     * @see #getLinkTypeId()
     */
    protected static final String LINK_TYPE_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLinkTypeId() <em>Link Type Id</em>}' attribute.
     *
     * @see #getLinkTypeId()
     */
    protected String linkTypeId = LINK_TYPE_ID_EDEFAULT;

    /**
     * This is true if the Link Type Id attribute has been set.
     */
    protected static final int LINK_TYPE_ID_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #getLinkName() <em>Link Name</em>}' attribute.
     *
     * @see #getLinkName()
     */
    protected static final String LINK_NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getLinkName() <em>Link Name</em>}' attribute.
     *
     * @see #getLinkName()
     */
    protected String linkName = LINK_NAME_EDEFAULT;

    /**
     * This is true if the Link Name attribute has been set.
     */
    protected static final int LINK_NAME_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #getServiceDocumentUrl() <em>Service Document Url</em>}'
     * attribute.
     *
     * @see #getServiceDocumentUrl()
     */
    protected static final String SERVICE_DOCUMENT_URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getServiceDocumentUrl()
     * <em>Service Document Url</em>}' attribute.
     *
     * @see #getServiceDocumentUrl()
     */
    protected String serviceDocumentUrl = SERVICE_DOCUMENT_URL_EDEFAULT;

    /**
     * This is true if the Service Document Url attribute has been set.
     */
    protected static final int SERVICE_DOCUMENT_URL_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #isHasSelectionDialog() <em>Has Selection Dialog</em>}'
     * attribute.
     *
     * @see #isHasSelectionDialog()
     */
    protected static final boolean HAS_SELECTION_DIALOG_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isHasSelectionDialog() <em>Has Selection Dialog</em>}' attribute.
     *
     * @see #isHasSelectionDialog()
     */
    protected static final int HAS_SELECTION_DIALOG_EFLAG = 1 << 10;

    /**
     * This is true if the Has Selection Dialog attribute has been set.
     */
    protected static final int HAS_SELECTION_DIALOG_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #isHasCreationDialog() <em>Has Creation Dialog</em>}'
     * attribute.
     *
     * @see #isHasCreationDialog()
     */
    protected static final boolean HAS_CREATION_DIALOG_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isHasCreationDialog() <em>Has Creation Dialog</em>}' attribute.
     *
     * @see #isHasCreationDialog()
     */
    protected static final int HAS_CREATION_DIALOG_EFLAG = 1 << 12;

    /**
     * This is true if the Has Creation Dialog attribute has been set.
     */
    protected static final int HAS_CREATION_DIALOG_ESETFLAG = 1 << 13;

    /**
     * Difference between the runtime feature IDs of this class and the IDs used below.
     */
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.CALM_SERVICE_PROVIDER_DTO
            .getFeatureID(RestPackage.Literals.CALM_SERVICE_PROVIDER_DTO__LINK_TYPE_ID)
            - 7;

    /**
     * A new instance has a non-null link name default, null link type id and service document url,
     * both booleans false and every set bit clear.
     */
    protected CALMServiceProviderDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // The feature of this EClass for link type id defines EOFFSET_CORRECTION, so every ID
        // computed below depends on how this EClass numbers its features.
        return RestPackage.Literals.CALM_SERVICE_PROVIDER_DTO;
    }

    public String getLinkTypeId() {
        return linkTypeId;
    }

    /**
     * The attribute is marked set even when newLinkTypeId is null, and the prior set state is read
     * before bit 7 is raised so the notification can report a first set.
     */
    public void setLinkTypeId(String newLinkTypeId) {
        String oldLinkTypeId = linkTypeId;
        linkTypeId = newLinkTypeId;
        boolean oldLinkTypeIdESet = (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_TYPE_ID_ESETFLAG;
        // The ID sent is local 7 plus EOFFSET_CORRECTION, which is the runtime ID of link type id
        // minus 7, so it equals that runtime ID; if the EClass numbers the feature 9, the
        // correction is 2 and 7 + 2 gives 9.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    7 + EOFFSET_CORRECTION,
                    oldLinkTypeId, linkTypeId, !oldLinkTypeIdESet));
    }

    /**
     * Restores the null default and clears bit 7, and the notification carries whether the
     * attribute had been set before.
     */
    public void unsetLinkTypeId() {
        String oldLinkTypeId = linkTypeId;
        boolean oldLinkTypeIdESet = (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0;
        linkTypeId = LINK_TYPE_ID_EDEFAULT;
        ALL_FLAGS &= ~LINK_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    7 + EOFFSET_CORRECTION,
                    oldLinkTypeId, LINK_TYPE_ID_EDEFAULT, oldLinkTypeIdESet));
    }

    public boolean isSetLinkTypeId() {
        return (ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0;
    }

    public String getLinkName() {
        return linkName;
    }

    /**
     * Storing null is allowed and marks the link name set, whereas unsetLinkName restores the
     * non-null default.
     */
    public void setLinkName(String newLinkName) {
        String oldLinkName = linkName;
        linkName = newLinkName;
        boolean oldLinkNameESet = (ALL_FLAGS & LINK_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= LINK_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    8 + EOFFSET_CORRECTION,
                    oldLinkName, linkName, !oldLinkNameESet));
    }

    /**
     * Unlike the other string attributes here, the default restored here is not null, so
     * getLinkName() after an unset does not return null.
     */
    public void unsetLinkName() {
        String oldLinkName = linkName;
        boolean oldLinkNameESet = (ALL_FLAGS & LINK_NAME_ESETFLAG) != 0;
        linkName = LINK_NAME_EDEFAULT;
        ALL_FLAGS &= ~LINK_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    8 + EOFFSET_CORRECTION,
                    oldLinkName, LINK_NAME_EDEFAULT, oldLinkNameESet));
    }

    public boolean isSetLinkName() {
        return (ALL_FLAGS & LINK_NAME_ESETFLAG) != 0;
    }

    public String getServiceDocumentUrl() {
        return serviceDocumentUrl;
    }

    /**
     * Follows the same steps as setLinkTypeId, using bit 9 and local feature 9.
     */
    public void setServiceDocumentUrl(String newServiceDocumentUrl) {
        String oldServiceDocumentUrl = serviceDocumentUrl;
        serviceDocumentUrl = newServiceDocumentUrl;
        boolean oldServiceDocumentUrlESet = (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICE_DOCUMENT_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(
                    this,
                    Notification.SET,
                    9
                            + EOFFSET_CORRECTION, oldServiceDocumentUrl, serviceDocumentUrl,
                    !oldServiceDocumentUrlESet));
    }

    /**
     * Restores the null default and clears bit 9.
     */
    public void unsetServiceDocumentUrl() {
        String oldServiceDocumentUrl = serviceDocumentUrl;
        boolean oldServiceDocumentUrlESet = (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
        serviceDocumentUrl = SERVICE_DOCUMENT_URL_EDEFAULT;
        ALL_FLAGS &= ~SERVICE_DOCUMENT_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(
                    this,
                    Notification.UNSET,
                    9
                            + EOFFSET_CORRECTION, oldServiceDocumentUrl,
                    SERVICE_DOCUMENT_URL_EDEFAULT, oldServiceDocumentUrlESet));
    }

    public boolean isSetServiceDocumentUrl() {
        return (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
    }

    /**
     * The value is bit 10 of ALL_FLAGS rather than a field, so the result is false both when the
     * attribute was never set and when it was set to false.
     */
    public boolean isHasSelectionDialog() {
        return (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
    }

    /**
     * The old value is read before bit 10 changes because the bit is its only storage. Bit 11 is
     * raised in either branch, so setHasSelectionDialog(false) makes isSetHasSelectionDialog()
     * true while the value stays false.
     */
    public void setHasSelectionDialog(boolean newHasSelectionDialog) {
        boolean oldHasSelectionDialog = (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
        if (newHasSelectionDialog)
            ALL_FLAGS |= HAS_SELECTION_DIALOG_EFLAG;
        else
            ALL_FLAGS &= ~HAS_SELECTION_DIALOG_EFLAG;
        boolean oldHasSelectionDialogESet = (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
        ALL_FLAGS |= HAS_SELECTION_DIALOG_ESETFLAG;
        // The old and new primitive values go directly into the notification, together with true
        // when the attribute had not been set before.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(
                    this,
                    Notification.SET,
                    10
                            + EOFFSET_CORRECTION, oldHasSelectionDialog, newHasSelectionDialog,
                    !oldHasSelectionDialogESet));
    }

    /**
     * Both old states are captured before either bit is cleared. Clearing bit 10 and bit 11 makes
     * isHasSelectionDialog() return false, matching HAS_SELECTION_DIALOG_EDEFAULT.
     */
    public void unsetHasSelectionDialog() {
        boolean oldHasSelectionDialog = (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
        boolean oldHasSelectionDialogESet = (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
        ALL_FLAGS &= ~HAS_SELECTION_DIALOG_EFLAG;
        ALL_FLAGS &= ~HAS_SELECTION_DIALOG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    10
                            + EOFFSET_CORRECTION, oldHasSelectionDialog,
                    HAS_SELECTION_DIALOG_EDEFAULT, oldHasSelectionDialogESet));
    }

    public boolean isSetHasSelectionDialog() {
        return (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
    }

    /**
     * Reads bit 12, which is clear when the attribute is unset or set to false.
     */
    public boolean isHasCreationDialog() {
        return (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
    }

    /**
     * Follows the same order as setHasSelectionDialog, using value bit 12, set bit 13 and local
     * feature 11.
     */
    public void setHasCreationDialog(boolean newHasCreationDialog) {
        boolean oldHasCreationDialog = (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
        if (newHasCreationDialog)
            ALL_FLAGS |= HAS_CREATION_DIALOG_EFLAG;
        else
            ALL_FLAGS &= ~HAS_CREATION_DIALOG_EFLAG;
        boolean oldHasCreationDialogESet = (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
        ALL_FLAGS |= HAS_CREATION_DIALOG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(
                    this,
                    Notification.SET,
                    11 + EOFFSET_CORRECTION,
                    oldHasCreationDialog, newHasCreationDialog, !oldHasCreationDialogESet));
    }

    /**
     * Clears value bit 12 and set bit 13 after capturing both, leaving the value at false.
     */
    public void unsetHasCreationDialog() {
        boolean oldHasCreationDialog = (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
        boolean oldHasCreationDialogESet = (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
        ALL_FLAGS &= ~HAS_CREATION_DIALOG_EFLAG;
        ALL_FLAGS &= ~HAS_CREATION_DIALOG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    11 + EOFFSET_CORRECTION,
                    oldHasCreationDialog, HAS_CREATION_DIALOG_EDEFAULT, oldHasCreationDialogESet));
    }

    public boolean isSetHasCreationDialog() {
        return (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction turns a runtime ID back into the local numbers 7 to 11; with
        // a correction of 2, runtime ID 10 becomes case 8 and returns the link name. Any other ID,
        // including inherited ones, goes to UIItemDTOImpl unchanged.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return getLinkTypeId();
            case 8:
                return getLinkName();
            case 9:
                return getServiceDocumentUrl();
            case 10:
                // The bit is returned as the shared Boolean.TRUE or Boolean.FALSE constant,
                // because eGet returns an Object.
                return isHasSelectionDialog() ? Boolean.TRUE : Boolean.FALSE;
            case 11:
                return isHasCreationDialog() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // A value of the wrong type makes the cast throw ClassCastException. In cases 10 and 11 a
        // null value throws NullPointerException when it is unboxed, while the string cases store
        // null as a set value.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                setLinkTypeId((String) newValue);
                return;
            case 8:
                setLinkName((String) newValue);
                return;
            case 9:
                setServiceDocumentUrl((String) newValue);
                return;
            case 10:
                setHasSelectionDialog(((Boolean) newValue).booleanValue());
                return;
            case 11:
                setHasCreationDialog(((Boolean) newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Uses the same mapping as eGet, so each local case reaches the unset method of the same
        // attribute.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                unsetLinkTypeId();
                return;
            case 8:
                unsetLinkName();
                return;
            case 9:
                unsetServiceDocumentUrl();
                return;
            case 10:
                unsetHasSelectionDialog();
                return;
            case 11:
                unsetHasCreationDialog();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Answers from the set bits 7, 8, 9, 11 and 13, never from the values.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return isSetLinkTypeId();
            case 8:
                return isSetLinkName();
            case 9:
                return isSetServiceDocumentUrl();
            case 10:
                return isSetHasSelectionDialog();
            case 11:
                return isSetHasCreationDialog();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Only IDs for the CALMServiceProviderDTO interface are answered here. An ID whose local
        // number is 7 to 11 comes back unchanged, since adding the correction back restores it,
        // and any other ID for that interface yields -1. Other classes are passed to the
        // superclass.
        if (baseClass == CALMServiceProviderDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 7:
                    return 7
                            + EOFFSET_CORRECTION;
                case 8:
                    return 8 + EOFFSET_CORRECTION;
                case 9:
                    return 9
                            + EOFFSET_CORRECTION;
                case 10:
                    return 10
                            + EOFFSET_CORRECTION;
                case 11:
                    return 11
                            + EOFFSET_CORRECTION;
                // This rejects every ID for this interface outside the five attributes, including
                // any ID that the superclass might know.
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited form, with no attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (linkTypeId: "); //$NON-NLS-1$
        // The set bits alone decide what prints. A link name that was never set shows <unset> even
        // though getLinkName() returns its non-null default, and a link type id set to null shows
        // null.
        if ((ALL_FLAGS & LINK_TYPE_ID_ESETFLAG) != 0)
            result.append(linkTypeId);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", linkName: "); //$NON-NLS-1$
        if ((ALL_FLAGS & LINK_NAME_ESETFLAG) != 0)
            result.append(linkName);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", serviceDocumentUrl: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0)
            result.append(serviceDocumentUrl);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", hasSelectionDialog: "); //$NON-NLS-1$
        // The boolean prints from its value bit only when its set bit is on; after
        // setHasSelectionDialog(false) it shows false, and before any set it shows <unset>.
        if ((ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0)
            result.append((ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", hasCreationDialog: "); //$NON-NLS-1$
        if ((ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0)
            result.append((ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //CALMServiceProviderDTOImpl
