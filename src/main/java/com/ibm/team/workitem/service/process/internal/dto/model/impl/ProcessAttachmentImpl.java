package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachment;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object
 * '<em><b>Process Attachment</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto
 * .model.impl.ProcessAttachmentImpl#getUrl <em>Url</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto
 * .model.impl.ProcessAttachmentImpl#getDisplayName <em>Display Name</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto
 * .model.impl.ProcessAttachmentImpl#getPath <em>Path</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class ProcessAttachmentImpl extends EObjectImpl implements ProcessAttachment {
    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUrl()
     * @generated
     * @ordered
     */
    protected static final String URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUrl()
     * @generated
     * @ordered
     */
    protected String url = URL_EDEFAULT;

    /**
     * The flag representing whether the Url attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetUrl()
     * @generated
     * @ordered
     */
    protected static final int URL_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getDisplayName() <em>Display Name</em>}
     * ' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDisplayName()
     * @generated
     * @ordered
     */
    protected static final String DISPLAY_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}
     * ' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDisplayName()
     * @generated
     * @ordered
     */
    protected String displayName = DISPLAY_NAME_EDEFAULT;

    /**
     * The flag representing whether the Display Name attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetDisplayName()
     * @generated
     * @ordered
     */
    protected static final int DISPLAY_NAME_ESETFLAG = 2;

    /**
     * The default value of the '{@link #getPath() <em>Path</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getPath()
     * @generated
     * @ordered
     */
    protected static final String PATH_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPath() <em>Path</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getPath()
     * @generated
     * @ordered
     */
    protected String path = PATH_EDEFAULT;

    /**
     * The flag representing whether the Path attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetPath()
     * @generated
     * @ordered
     */
    protected static final int PATH_ESETFLAG = 4;

    /**
     * The flags representing which attributes have been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetUrl()
     * @see #isSetDisplayName()
     * @see #isSetPath()
     * @generated NOT
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ProcessAttachmentImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return DtoPackage.Literals.PROCESS_ATTACHMENT;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getUrl() {
        return url;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setUrl(String newUrl) {
        String oldUrl = url;
        url = newUrl;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldUrl, url, !oldUrlESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetUrl() {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldUrl, URL_EDEFAULT, oldUrlESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetUrl() {
        return (ALL_FLAGS & URL_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setDisplayName(String newDisplayName) {
        String oldDisplayName = displayName;
        displayName = newDisplayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDisplayName, displayName,
                    !oldDisplayNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetDisplayName() {
        String oldDisplayName = displayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        displayName = DISPLAY_NAME_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDisplayName,
                    DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetDisplayName() {
        return (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getPath() {
        return path;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setPath(String newPath) {
        String oldPath = path;
        path = newPath;
        boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
        ALL_FLAGS |= PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldPath, path, !oldPathESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetPath() {
        String oldPath = path;
        boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
        path = PATH_EDEFAULT;
        ALL_FLAGS &= ~PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldPath, PATH_EDEFAULT, oldPathESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetPath() {
        return (ALL_FLAGS & PATH_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getUrl();
        case 1:
            return getDisplayName();
        case 2:
            return getPath();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            setUrl((String) newValue);
            return;
        case 1:
            setDisplayName((String) newValue);
            return;
        case 2:
            setPath((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            unsetUrl();
            return;
        case 1:
            unsetDisplayName();
            return;
        case 2:
            unsetPath();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return isSetUrl();
        case 1:
            return isSetDisplayName();
        case 2:
            return isSetPath();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    @Override
	public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (url: ");
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(url);
        else
            result.append("<unset>");
        result.append(", displayName: ");
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0)
            result.append(displayName);
        else
            result.append("<unset>");
        result.append(", path: ");
        if ((ALL_FLAGS & PATH_ESETFLAG) != 0)
            result.append(path);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // ProcessAttachmentImpl
