package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Content Hash To Version Mapping</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl#getContentHash <em>Content Hash</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl#getVersion <em>Version</em>}</li>
 * </ul>
 * </p>
 * @generated
 */
public class ContentHashToVersionMappingImpl extends SimpleItemImpl implements ContentHashToVersionMapping {
	/**
	 * Bit set recording which attributes have been explicitly set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

   /**
     * The default value of the '{@link #getContentHash() <em>Content Hash</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getContentHash()
     * @generated
     * @ordered
     */
    protected static final String CONTENT_HASH_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContentHash() <em>Content Hash</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getContentHash()
     * @generated
     * @ordered
     */
    protected String contentHash = CONTENT_HASH_EDEFAULT;

    /**
     * This is true if the Content Hash attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int CONTENT_HASH_ESETFLAG = 2048;

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected static final String VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected String version = VERSION_EDEFAULT;

    /**
     * This is true if the Version attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int VERSION_ESETFLAG = 4096;

    // Shift between the runtime feature IDs of this class and the locally numbered ones (17, 18)
    private static final int EOFFSET_CORRECTION = 
    	ValiditymodelPackage.Literals.CONTENT_HASH_TO_VERSION_MAPPING.getFeatureID
    		(ValiditymodelPackage.Literals.CONTENT_HASH_TO_VERSION_MAPPING__CONTENT_HASH)
                - 17;

    protected ContentHashToVersionMappingImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ValiditymodelPackage.Literals.CONTENT_HASH_TO_VERSION_MAPPING;
    }

	public String getContentHash() {
        return contentHash;
    }

	public void setContentHash(String newContentHash) {
        String oldContentHash = contentHash;
        contentHash = newContentHash;
        boolean oldContentHashESet = (ALL_FLAGS & CONTENT_HASH_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_HASH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldContentHash, contentHash, !oldContentHashESet));
    }

    public void unsetContentHash() {
        String oldContentHash = contentHash;
        boolean oldContentHashESet = (ALL_FLAGS & CONTENT_HASH_ESETFLAG) != 0;
        contentHash = CONTENT_HASH_EDEFAULT;
        ALL_FLAGS &= ~CONTENT_HASH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldContentHash, CONTENT_HASH_EDEFAULT, oldContentHashESet));
    }

    public boolean isSetContentHash() {
        if ((ALL_FLAGS & CONTENT_HASH_ESETFLAG) != 0)
            return true;
        return false;
    }

	public String getVersion() {
        return version;
    }

	public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldVersion, version, !oldVersionESet));
    }

    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    public boolean isSetVersion() {
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getContentHash();
            case 18:
                return getVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setContentHash((String) newValue);
                return;
            case 18:
                setVersion((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetContentHash();
                return;
            case 18:
                unsetVersion();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetContentHash();
            case 18:
                return isSetVersion();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IContentHashToVersionMappingHandle.class)
        {
            return -1;
        }
        if (baseClass == ContentHashToVersionMappingHandle.class)
        {
            return -1;
        }
        if (baseClass == IContentHashToVersionMapping.class)
        {
            return -1;
        }
        if (baseClass == ContentHashToVersionMapping.class) 
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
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

	public String toString() {
    	if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (contentHash: ");
        if ((ALL_FLAGS & CONTENT_HASH_ESETFLAG) != 0)
            result.append(contentHash);
        else
            result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
            result.append(version);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ContentHashToVersionMappingImpl
