/*
 * Implements an EMF model object that holds one owner reference and four string attributes (entry
 * URI, title, view URL, server URL), each with its own "has been set" bit in the shared ALL_FLAGS
 * integer. The typed setters and unsetters update the field and flip the matching bit. When
 * listeners are attached, they also send a notification whose feature ID is the local ID 17 to 21
 * plus a correction read from SocialPackage. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract that same correction to dispatch to the typed methods, and pass any other ID to
 * SimpleItemImpl.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.social.common.internal.model.LinkedCommunity;
import com.ibm.team.social.common.internal.model.LinkedCommunityHandle;
import com.ibm.team.social.common.internal.model.SocialPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 *
 * An implementation of the model object '<em><b>Linked Community</b></em>'.
 *
 */
public class LinkedCommunityImpl extends SimpleItemImpl implements LinkedCommunity {
    /**
     * Bit set holding one "has been set" flag per feature, using bits 11 to 15 in this class; a
     * flag stays on after a setter even if the value written equals the default, and only the
     * matching unset method clears it.
     */
    protected int ALL_FLAGS = 0;

    /**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 */
    protected IAuditableHandle owner;

    /**
	 * The flag representing whether the Owner reference has been set.
	 */
    protected static final int OWNER_ESETFLAG = 1 << 11;

    /**
	 * The default value of the '{@link #getEntryUri() <em>Entry Uri</em>}' attribute.
	 */
    protected static final String ENTRY_URI_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getEntryUri() <em>Entry Uri</em>}' attribute.
	 */
    protected String entryUri = ENTRY_URI_EDEFAULT;

    /**
	 * The flag representing whether the Entry Uri attribute has been set.
	 */
    protected static final int ENTRY_URI_ESETFLAG = 1 << 12;

    /**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 */
    protected static final String TITLE_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 */
    protected String title = TITLE_EDEFAULT;

    /**
	 * The flag representing whether the Title attribute has been set.
	 */
    protected static final int TITLE_ESETFLAG = 1 << 13;

    /**
	 * The default value of the '{@link #getViewUrl() <em>View Url</em>}' attribute.
	 */
    protected static final String VIEW_URL_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getViewUrl() <em>View Url</em>}' attribute.
	 */
    protected String viewUrl = VIEW_URL_EDEFAULT;

    /**
	 * The flag representing whether the View Url attribute has been set.
	 */
    protected static final int VIEW_URL_ESETFLAG = 1 << 14;

    /**
	 * The default value of the '{@link #getServerUrl() <em>Server Url</em>}' attribute.
	 */
    protected static final String SERVER_URL_EDEFAULT = "";

    /**
	 * The cached value of the '{@link #getServerUrl() <em>Server Url</em>}' attribute.
	 */
    protected String serverUrl = SERVER_URL_EDEFAULT;

    /**
	 * The flag representing whether the Server Url attribute has been set.
	 */
    protected static final int SERVER_URL_ESETFLAG = 1 << 15;

    /**
	 * Correction applied to this class's local feature IDs to get the actual feature IDs.
	 */
    private static final int FEATURE_AND_OPERATION_OFFSET_CORRECTION = (SocialPackage.Literals.LINKED_COMMUNITY.getFeatureID(SocialPackage.Literals.LINKED_COMMUNITY__OWNER) - 17);

    /**
     * Construct the implementation of the model object '<em><b>Linked Community</b></em>'.
     */
    protected LinkedCommunityImpl() {
        // Protected, so only subclasses and code in this package can call it.
        super();
    }

    /**
     * Returns the package's LinkedCommunity class, which EMF uses to look up this object's
     * features and their IDs.
     */
    @Override
    protected EClass eStaticClass() {
        return SocialPackage.Literals.LINKED_COMMUNITY;
    }

    /**
     * Returns the owner, first replacing a proxy with the object eResolveProxy gives back, so
     * later calls see the resolved value without resolving again.
     */
    @Override
    public IAuditableHandle getOwner() {
        if (owner != null && ((EObject)owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject)owner;
            owner = (IAuditableHandle)eResolveProxy(oldOwner);
            // A RESOLVE notification goes out only when resolution produced a different object; if
            // the proxy cannot be resolved, eResolveProxy returns it unchanged and nothing is
            // sent.
            if (owner != oldOwner) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldOwner, owner));
            }
        }
        return owner;
    }

    /**
     * Returns the cached owner as is, possibly an unresolved proxy; eGet uses it when the caller
     * asks not to resolve.
     */
    public IAuditableHandle basicGetOwner() {
        return owner;
    }

    public void setOwner(IAuditableHandle newOwner) {
        IAuditableHandle oldOwner = owner;
        owner = newOwner;
        // The old set flag is read before the bit is turned on so the notification can report
        // whether this call is the first set; a notification goes out even when newOwner equals
        // the current owner.
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
    }

    /**
     * Clears the owner to null and clears its set bit; the notification's last argument is true
     * only if the owner had been set before.
     */
    public void unsetOwner() {
        IAuditableHandle oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
    }

    /**
     * Reports the set bit, not whether owner is non-null, so setOwner(null) still counts as set.
     */
    public boolean isSetOwner() {
        return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
    }

    public String getEntryUri() {
        return entryUri;
    }

    public void setEntryUri(String newEntryUri) {
        String oldEntryUri = entryUri;
        entryUri = newEntryUri;
        boolean oldEntryUriESet = (ALL_FLAGS & ENTRY_URI_ESETFLAG) != 0;
        ALL_FLAGS |= ENTRY_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldEntryUri, entryUri, !oldEntryUriESet));
    }

    public void unsetEntryUri() {
        String oldEntryUri = entryUri;
        boolean oldEntryUriESet = (ALL_FLAGS & ENTRY_URI_ESETFLAG) != 0;
        entryUri = ENTRY_URI_EDEFAULT;
        ALL_FLAGS &= ~ENTRY_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldEntryUri, ENTRY_URI_EDEFAULT, oldEntryUriESet));
    }

    public boolean isSetEntryUri() {
        return (ALL_FLAGS & ENTRY_URI_ESETFLAG) != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
    }

    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    public boolean isSetTitle() {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String newViewUrl) {
        String oldViewUrl = viewUrl;
        viewUrl = newViewUrl;
        boolean oldViewUrlESet = (ALL_FLAGS & VIEW_URL_ESETFLAG) != 0;
        ALL_FLAGS |= VIEW_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldViewUrl, viewUrl, !oldViewUrlESet));
    }

    public void unsetViewUrl() {
        String oldViewUrl = viewUrl;
        boolean oldViewUrlESet = (ALL_FLAGS & VIEW_URL_ESETFLAG) != 0;
        viewUrl = VIEW_URL_EDEFAULT;
        ALL_FLAGS &= ~VIEW_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldViewUrl, VIEW_URL_EDEFAULT, oldViewUrlESet));
    }

    public boolean isSetViewUrl() {
        return (ALL_FLAGS & VIEW_URL_ESETFLAG) != 0;
    }

    /**
     * Unlike the other strings, server URL defaults to SERVER_URL_EDEFAULT, an empty string, so
     * this returns that rather than null before any set and after unsetServerUrl.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String newServerUrl) {
        String oldServerUrl = serverUrl;
        serverUrl = newServerUrl;
        boolean oldServerUrlESet = (ALL_FLAGS & SERVER_URL_ESETFLAG) != 0;
        ALL_FLAGS |= SERVER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldServerUrl, serverUrl, !oldServerUrlESet));
    }

    public void unsetServerUrl() {
        String oldServerUrl = serverUrl;
        boolean oldServerUrlESet = (ALL_FLAGS & SERVER_URL_ESETFLAG) != 0;
        // Resets to that non-null default, and the UNSET notification carries it as the new value.
        serverUrl = SERVER_URL_EDEFAULT;
        ALL_FLAGS &= ~SERVER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + FEATURE_AND_OPERATION_OFFSET_CORRECTION, oldServerUrl, SERVER_URL_EDEFAULT, oldServerUrlESet));
    }

    public boolean isSetServerUrl() {
        return (ALL_FLAGS & SERVER_URL_ESETFLAG) != 0;
    }

    /**
     * Reflective getter used by generic EMF code.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction turns the global feature ID back into the local 17 to 21; for
        // example, if the package gives owner the ID 20, the correction is 3, and featureID 22
        // maps to case 19, the title.
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 17:
                // With resolve true, the owner proxy is resolved through getOwner; otherwise the
                // raw cached value comes back.
                if (resolve) return getOwner();
                return basicGetOwner();
            case 18:
                return getEntryUri();
            case 19:
                return getTitle();
            case 20:
                return getViewUrl();
            case 21:
                return getServerUrl();
        }
        // IDs outside 17 to 21 belong to inherited features handled by SimpleItemImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to the feature's type, so a value of the wrong type throws ClassCastException
     * before any field changes.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 17:
                setOwner((IAuditableHandle)newValue);
                return;
            case 18:
                setEntryUri((String)newValue);
                return;
            case 19:
                setTitle((String)newValue);
                return;
            case 20:
                setViewUrl((String)newValue);
                return;
            case 21:
                setServerUrl((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case resets the field to its default and clears its set bit through the typed unset
     * method.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 17:
                unsetOwner();
                return;
            case 18:
                unsetEntryUri();
                return;
            case 19:
                unsetTitle();
                return;
            case 20:
                unsetViewUrl();
                return;
            case 21:
                unsetServerUrl();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits, so an attribute explicitly set to its default value still reports
     * true.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
            case 17:
                return isSetOwner();
            case 18:
                return isSetEntryUri();
            case 19:
                return isSetTitle();
            case 20:
                return isSetViewUrl();
            case 21:
                return isSetServerUrl();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID given relative to an interface onto this class's IDs.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // The handle interface contributes no features here, so every ID from it maps to -1.
        if (baseClass == LinkedCommunityHandle.class) {
            return -1;
        }
        if (baseClass == LinkedCommunity.class) {
            // For the LinkedCommunity interface, IDs 17 to 21 map to themselves; any other ID
            // gives -1 rather than falling through to the superclass.
            switch (baseFeatureID - FEATURE_AND_OPERATION_OFFSET_CORRECTION) {
                case 17: return 17 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 18: return 18 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 19: return 19 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 20: return 20 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                case 21: return 21 + FEATURE_AND_OPERATION_OFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass text, without attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (entryUri: "); //$NON-NLS-1$

        // Attributes whose set bit is off print "<unset>" rather than their default; the owner
        // reference is not printed.
        if ((ALL_FLAGS & ENTRY_URI_ESETFLAG) != 0)
            result.append(entryUri);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", title: "); //$NON-NLS-1$

        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
            result.append(title);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", viewUrl: "); //$NON-NLS-1$

        if ((ALL_FLAGS & VIEW_URL_ESETFLAG) != 0)
            result.append(viewUrl);
        else
            result.append("<unset>"); //$NON-NLS-1$

        result.append(", serverUrl: "); //$NON-NLS-1$

        if ((ALL_FLAGS & SERVER_URL_ESETFLAG) != 0)
            result.append(serverUrl);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
}
