package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServerStatusDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Server Status DTO</b></em>'. <!--
 * end-user-doc --> <p> The following features are implemented: <ul> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerStatusDTOImpl#getVersion
 * <em>Version</em>}</li> <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerStatusDTOImpl#getBuildId <em>Build Id</em>}</li> <li>{@link
 * com.ibm.team.repository.service.internal.dto.impl.ServerStatusDTOImpl#getServicesInitSuccess <em>Services Init Success</em>}</li> <li>{@link com.ibm
 * .team.repository.service.internal.dto.impl.ServerStatusDTOImpl#isRepoInitSuccess <em>Repo Init Success</em>}</li> </ul> </p>
 * 
 */
public class ServerStatusDTOImpl extends EObjectImpl implements ServerStatusDTO {
    /** Bit set holding the "has been set" flags of all attributes and the value of Repo Init Success. */
    protected int ALL_FLAGS = 0;

    /** The default value of the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered */
    protected static final String VERSION_EDEFAULT = null;

    /** The cached value of the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered */
    protected String version = VERSION_EDEFAULT;

    /** The flag representing whether the Version EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int VERSION_ESETFLAG = 1 << 0;

    /** The default value of the '{@link #getBuildId() <em>Build Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getBuildId()
     * @generated
     * @ordered */
    protected static final String BUILD_ID_EDEFAULT = null;

    /** The cached value of the '{@link #getBuildId() <em>Build Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getBuildId()
     * @generated
     * @ordered */
    protected String buildId = BUILD_ID_EDEFAULT;

    /** The flag representing whether the Build Id EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int BUILD_ID_ESETFLAG = 1 << 1;

    /** The default value of the '{@link #getServicesInitSuccess() <em>Services Init Success</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getServicesInitSuccess()
     * @generated
     * @ordered */
    protected static final int SERVICES_INIT_SUCCESS_EDEFAULT = 0;

    /** The cached value of the '{@link #getServicesInitSuccess() <em>Services Init Success</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getServicesInitSuccess()
     * @generated
     * @ordered */
    protected int servicesInitSuccess = SERVICES_INIT_SUCCESS_EDEFAULT;

    /** The flag representing whether the Services Init Success EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int SERVICES_INIT_SUCCESS_ESETFLAG = 1 << 2;

    /** The default value of the '{@link #isRepoInitSuccess() <em>Repo Init Success</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isRepoInitSuccess()
     * @generated
     * @ordered */
    protected static final boolean REPO_INIT_SUCCESS_EDEFAULT = false;

    /** The flag representing the value of the '{@link #isRepoInitSuccess() <em>Repo Init Success</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * @see #isRepoInitSuccess()
     * @generated
     * @ordered */
    protected static final int REPO_INIT_SUCCESS_EFLAG = 1 << 3;

    /** The flag representing whether the Repo Init Success EAttribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered */
    protected static final int REPO_INIT_SUCCESS_ESETFLAG = 1 << 4;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected ServerStatusDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.SERVER_STATUS_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String getVersion() {
        return version;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_STATUS_DTO__VERSION, oldVersion, version, !oldVersionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_STATUS_DTO__VERSION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetVersion() {
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String getBuildId() {
        return buildId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setBuildId(String newBuildId) {
        String oldBuildId = buildId;
        buildId = newBuildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        ALL_FLAGS |= BUILD_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_STATUS_DTO__BUILD_ID, oldBuildId, buildId, !oldBuildIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetBuildId() {
        String oldBuildId = buildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        buildId = BUILD_ID_EDEFAULT;
        ALL_FLAGS &= ~BUILD_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_STATUS_DTO__BUILD_ID, oldBuildId, BUILD_ID_EDEFAULT, oldBuildIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetBuildId() {
        if ((ALL_FLAGS & BUILD_ID_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public int getServicesInitSuccess() {
        return servicesInitSuccess;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setServicesInitSuccess(int newServicesInitSuccess) {
        int oldServicesInitSuccess = servicesInitSuccess;
        servicesInitSuccess = newServicesInitSuccess;
        boolean oldServicesInitSuccessESet = (ALL_FLAGS & SERVICES_INIT_SUCCESS_ESETFLAG) != 0;
        ALL_FLAGS |= SERVICES_INIT_SUCCESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS, oldServicesInitSuccess, servicesInitSuccess,
                !oldServicesInitSuccessESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetServicesInitSuccess() {
        int oldServicesInitSuccess = servicesInitSuccess;
        boolean oldServicesInitSuccessESet = (ALL_FLAGS & SERVICES_INIT_SUCCESS_ESETFLAG) != 0;
        servicesInitSuccess = SERVICES_INIT_SUCCESS_EDEFAULT;
        ALL_FLAGS &= ~SERVICES_INIT_SUCCESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS, oldServicesInitSuccess, SERVICES_INIT_SUCCESS_EDEFAULT,
                oldServicesInitSuccessESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetServicesInitSuccess() {
        if ((ALL_FLAGS & SERVICES_INIT_SUCCESS_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isRepoInitSuccess() {
        if ((ALL_FLAGS & REPO_INIT_SUCCESS_EFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void setRepoInitSuccess(boolean newRepoInitSuccess) {
        boolean oldRepoInitSuccess = (ALL_FLAGS & REPO_INIT_SUCCESS_EFLAG) != 0;
        if (newRepoInitSuccess) ALL_FLAGS |= REPO_INIT_SUCCESS_EFLAG;
        else ALL_FLAGS &= ~REPO_INIT_SUCCESS_EFLAG;
        boolean oldRepoInitSuccessESet = (ALL_FLAGS & REPO_INIT_SUCCESS_ESETFLAG) != 0;
        ALL_FLAGS |= REPO_INIT_SUCCESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.SET, DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS, oldRepoInitSuccess, newRepoInitSuccess, !oldRepoInitSuccessESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void unsetRepoInitSuccess() {
        boolean oldRepoInitSuccess = (ALL_FLAGS & REPO_INIT_SUCCESS_EFLAG) != 0;
        boolean oldRepoInitSuccessESet = (ALL_FLAGS & REPO_INIT_SUCCESS_ESETFLAG) != 0;
        ALL_FLAGS &= ~REPO_INIT_SUCCESS_EFLAG;
        ALL_FLAGS &= ~REPO_INIT_SUCCESS_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this,
                Notification.UNSET, DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS, oldRepoInitSuccess, REPO_INIT_SUCCESS_EDEFAULT,
                oldRepoInitSuccessESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetRepoInitSuccess() {
        if ((ALL_FLAGS & REPO_INIT_SUCCESS_ESETFLAG) != 0) return true;
        else return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case DtoPackage.SERVER_STATUS_DTO__VERSION:
            return getVersion();
        case DtoPackage.SERVER_STATUS_DTO__BUILD_ID:
            return getBuildId();
        case DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS:
            return new Integer(getServicesInitSuccess());
        case DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS:
            return isRepoInitSuccess() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case DtoPackage.SERVER_STATUS_DTO__VERSION:
            setVersion((String) newValue);
            return;
        case DtoPackage.SERVER_STATUS_DTO__BUILD_ID:
            setBuildId((String) newValue);
            return;
        case DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS:
            setServicesInitSuccess(((Integer) newValue).intValue());
            return;
        case DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS:
            setRepoInitSuccess(((Boolean) newValue).booleanValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case DtoPackage.SERVER_STATUS_DTO__VERSION:
            unsetVersion();
            return;
        case DtoPackage.SERVER_STATUS_DTO__BUILD_ID:
            unsetBuildId();
            return;
        case DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS:
            unsetServicesInitSuccess();
            return;
        case DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS:
            unsetRepoInitSuccess();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case DtoPackage.SERVER_STATUS_DTO__VERSION:
            return isSetVersion();
        case DtoPackage.SERVER_STATUS_DTO__BUILD_ID:
            return isSetBuildId();
        case DtoPackage.SERVER_STATUS_DTO__SERVICES_INIT_SUCCESS:
            return isSetServicesInitSuccess();
        case DtoPackage.SERVER_STATUS_DTO__REPO_INIT_SUCCESS:
            return isSetRepoInitSuccess();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version);
        else result.append("<unset>");
        result.append(", buildId: ");
        if ((ALL_FLAGS & BUILD_ID_ESETFLAG) != 0) result.append(buildId);
        else result.append("<unset>");
        result.append(", servicesInitSuccess: ");
        if ((ALL_FLAGS & SERVICES_INIT_SUCCESS_ESETFLAG) != 0) result.append(servicesInitSuccess);
        else result.append("<unset>");
        result.append(", repoInitSuccess: ");
        if ((ALL_FLAGS & REPO_INIT_SUCCESS_ESETFLAG) != 0) result.append((ALL_FLAGS & REPO_INIT_SUCCESS_EFLAG) != 0);
        else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ServerStatusDTOImpl
