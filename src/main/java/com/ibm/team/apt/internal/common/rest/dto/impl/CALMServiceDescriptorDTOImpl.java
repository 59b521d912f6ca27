/*
 * Holds three string attributes of an EMF data object (title, work item type and url) and gives
 * each one a bit in ALL_FLAGS that records whether it has been explicitly set. Each setter and
 * unsetter changes the field and its bit together, then sends a change notification when one is
 * required. The reflective eGet, eSet, eUnset and eIsSet route feature IDs 0, 1 and 2 to those
 * typed accessors and pass every other ID to EObjectImpl, and toString reads the same bits to
 * choose between a value and <unset>.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.CALMServiceDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Feature IDs are hard-coded as 0, 1 and 2 with no offset, so the numbers in each notification and
 * in each reflective switch must be kept in step with one another.
 */
public class CALMServiceDescriptorDTOImpl extends EObjectImpl implements CALMServiceDescriptorDTO {
    /**
     * Bit flags recording which attributes have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * This is true if the Title attribute has been set.
     */
    protected static final int TITLE_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getWorkItemType() <em>Work Item Type</em>}' attribute.
     *
     * @see #getWorkItemType()
     */
    protected static final String WORK_ITEM_TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getWorkItemType() <em>Work Item Type</em>}' attribute.
     *
     * @see #getWorkItemType()
     */
    protected String workItemType = WORK_ITEM_TYPE_EDEFAULT;

    /**
     * This is true if the Work Item Type attribute has been set.
     */
    protected static final int WORK_ITEM_TYPE_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     *
     * @see #getUrl()
     */
    protected static final String URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     *
     * @see #getUrl()
     */
    protected String url = URL_EDEFAULT;

    /**
     * This is true if the Url attribute has been set.
     */
    protected static final int URL_ESETFLAG = 1 << 2;

    /**
     * A new instance has every attribute null and ALL_FLAGS zero, so each isSet method returns
     * false until its setter runs.
     */
    protected CALMServiceDescriptorDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Reflective access resolves features against this EClass, and the IDs 0 to 2 used below
        // name its attributes.
        return RestPackage.Literals.CALM_SERVICE_DESCRIPTOR_DTO;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is marked set even when newTitle is null, so setTitle(null) leaves getTitle() null
     * but isSetTitle() true, and toString then prints null rather than <unset>.
     */
    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        // The prior set state is read before the bit is raised, and the notification gets its
        // negation, which is true only on the first set after construction or an unset.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        // The notification object is built only when eNotificationRequired() is true; otherwise a
        // set costs just the field write and the bit update.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldTitle, title, !oldTitleESet));
    }

    /**
     * Restores the null default and clears the set bit, and the notification carries whether the
     * title had been set before this call.
     */
    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldTitle, TITLE_EDEFAULT,
                    oldTitleESet));
    }

    public boolean isSetTitle() {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    public String getWorkItemType() {
        return workItemType;
    }

    /**
     * Follows the same steps as setTitle, using bit 1 of ALL_FLAGS and feature ID 1.
     */
    public void setWorkItemType(String newWorkItemType) {
        String oldWorkItemType = workItemType;
        workItemType = newWorkItemType;
        boolean oldWorkItemTypeESet = (ALL_FLAGS & WORK_ITEM_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= WORK_ITEM_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1, oldWorkItemType,
                    workItemType, !oldWorkItemTypeESet));
    }

    public void unsetWorkItemType() {
        String oldWorkItemType = workItemType;
        boolean oldWorkItemTypeESet = (ALL_FLAGS & WORK_ITEM_TYPE_ESETFLAG) != 0;
        workItemType = WORK_ITEM_TYPE_EDEFAULT;
        ALL_FLAGS &= ~WORK_ITEM_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1, oldWorkItemType,
                    WORK_ITEM_TYPE_EDEFAULT, oldWorkItemTypeESet));
    }

    public boolean isSetWorkItemType() {
        return (ALL_FLAGS & WORK_ITEM_TYPE_ESETFLAG) != 0;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Follows the same steps as setTitle, using bit 2 of ALL_FLAGS and feature ID 2.
     */
    public void setUrl(String newUrl) {
        String oldUrl = url;
        url = newUrl;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2, oldUrl, url, !oldUrlESet));
    }

    public void unsetUrl() {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    2, oldUrl, URL_EDEFAULT, oldUrlESet));
    }

    public boolean isSetUrl() {
        return (ALL_FLAGS & URL_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Any ID other than 0 to 2 falls through to EObjectImpl.
        switch (featureID) {
            case 0:
                return getTitle();
            case 1:
                return getWorkItemType();
            case 2:
                return getUrl();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // A value that is not a String makes the cast throw ClassCastException, while null passes
        // the cast and is stored as a set null.
        switch (featureID) {
            case 0:
                setTitle((String) newValue);
                return;
            case 1:
                setWorkItemType((String) newValue);
                return;
            case 2:
                setUrl((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Each case clears both the value and its set bit; other IDs go to EObjectImpl.
        switch (featureID) {
            case 0:
                unsetTitle();
                return;
            case 1:
                unsetWorkItemType();
                return;
            case 2:
                unsetUrl();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Answers from the set bits, not from the values, so an attribute set to null still
        // reports true.
        switch (featureID) {
            case 0:
                return isSetTitle();
            case 1:
                return isSetWorkItemType();
            case 2:
                return isSetUrl();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the inherited form, with no attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        // Each attribute prints according to its set bit: a title that was never set shows
        // <unset>, and one set to null shows null.
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
            result.append(title);
        else
            result.append("<unset>");
        result.append(", workItemType: ");
        if ((ALL_FLAGS & WORK_ITEM_TYPE_ESETFLAG) != 0)
            result.append(workItemType);
        else
            result.append("<unset>");
        result.append(", url: ");
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(url);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //CALMServiceDescriptorDTOImpl
