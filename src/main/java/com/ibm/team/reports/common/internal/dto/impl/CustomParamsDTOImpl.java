package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Custom Params DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.CustomParamsDTOImpl#getHtml <em>Html</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.CustomParamsDTOImpl#getTempQueryUUID <em>Temp Query UUID</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.CustomParamsDTOImpl#isMissingRequired <em>Missing Required</em>}</li>
 * </ul>
 *
 * @generated
 */
public class CustomParamsDTOImpl extends EObjectImpl implements CustomParamsDTO {
    /** Bit flags holding boolean values and set states of the attributes. */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getHtml() <em>Html</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getHtml()
     * @generated
     * @ordered
     */
    protected static final String HTML_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHtml() <em>Html</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getHtml()
     * @generated
     * @ordered
     */
    protected String html = HTML_EDEFAULT;

    /**
     * This is true if the Html attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int HTML_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getTempQueryUUID() <em>Temp Query UUID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTempQueryUUID()
     * @generated
     * @ordered
     */
    protected static final UUID TEMP_QUERY_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTempQueryUUID() <em>Temp Query UUID</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTempQueryUUID()
     * @generated
     * @ordered
     */
    protected UUID tempQueryUUID = TEMP_QUERY_UUID_EDEFAULT;

    /**
     * This is true if the Temp Query UUID attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
	protected static final int TEMP_QUERY_UUID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #isMissingRequired() <em>Missing Required</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isMissingRequired()
     * @generated
     * @ordered
     */
	protected static final boolean MISSING_REQUIRED_EDEFAULT = false;

    /** Bit in ALL_FLAGS holding the Missing Required value. */
	protected static final int MISSING_REQUIRED_EFLAG = 1 << 2;

    /** Bit in ALL_FLAGS telling whether Missing Required has been set. */
	protected static final int MISSING_REQUIRED_ESETFLAG = 1 << 3;

	protected CustomParamsDTOImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.CUSTOM_PARAMS_DTO;
    }

    @Override
    public String getHtml() {
        return html;
    }

    @Override
    public void setHtml(String newHtml) {
        String oldHtml = html;
        html = newHtml;
        boolean oldHtmlESet = (ALL_FLAGS & HTML_ESETFLAG) != 0;
        ALL_FLAGS |= HTML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHtml, html, !oldHtmlESet));
    }

    @Override
	public void unsetHtml() {
        String oldHtml = html;
        boolean oldHtmlESet = (ALL_FLAGS & HTML_ESETFLAG) != 0;
        html = HTML_EDEFAULT;
        ALL_FLAGS &= ~HTML_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldHtml, HTML_EDEFAULT, oldHtmlESet));
    }

    @Override
	public boolean isSetHtml() {
        return ((ALL_FLAGS & HTML_ESETFLAG) != 0);
    }

    @Override
    public UUID getTempQueryUUID() {
        return tempQueryUUID;
    }

    @Override
    public void setTempQueryUUID(UUID newTempQueryUUID) {
        UUID oldTempQueryUUID = tempQueryUUID;
        tempQueryUUID = newTempQueryUUID;
        boolean oldTempQueryUUIDESet = (ALL_FLAGS & TEMP_QUERY_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= TEMP_QUERY_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTempQueryUUID, tempQueryUUID, !oldTempQueryUUIDESet));
    }

    @Override
	public void unsetTempQueryUUID() {
        UUID oldTempQueryUUID = tempQueryUUID;
        boolean oldTempQueryUUIDESet = (ALL_FLAGS & TEMP_QUERY_UUID_ESETFLAG) != 0;
        tempQueryUUID = TEMP_QUERY_UUID_EDEFAULT;
        ALL_FLAGS &= ~TEMP_QUERY_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTempQueryUUID, TEMP_QUERY_UUID_EDEFAULT, oldTempQueryUUIDESet));
    }

    @Override
	public boolean isSetTempQueryUUID() {
        return ((ALL_FLAGS & TEMP_QUERY_UUID_ESETFLAG) != 0);
    }

    @Override
	public boolean isMissingRequired() {
        return ((ALL_FLAGS & MISSING_REQUIRED_EFLAG) != 0);
    }

    @Override
	public void setMissingRequired(boolean newMissingRequired) {
        boolean oldMissingRequired = (ALL_FLAGS & MISSING_REQUIRED_EFLAG) != 0;
        if (newMissingRequired)
            ALL_FLAGS |= MISSING_REQUIRED_EFLAG;
        else
            ALL_FLAGS &= ~MISSING_REQUIRED_EFLAG;
        boolean oldMissingRequiredESet = (ALL_FLAGS & MISSING_REQUIRED_ESETFLAG) != 0;
        ALL_FLAGS |= MISSING_REQUIRED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMissingRequired, newMissingRequired, !oldMissingRequiredESet));
    }

    @Override
	public void unsetMissingRequired() {
        boolean oldMissingRequired = (ALL_FLAGS & MISSING_REQUIRED_EFLAG) != 0;
        boolean oldMissingRequiredESet = (ALL_FLAGS & MISSING_REQUIRED_ESETFLAG) != 0;
        ALL_FLAGS &= ~MISSING_REQUIRED_EFLAG;
        ALL_FLAGS &= ~MISSING_REQUIRED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMissingRequired, MISSING_REQUIRED_EDEFAULT, oldMissingRequiredESet));
    }

    @Override
	public boolean isSetMissingRequired() {
        return ((ALL_FLAGS & MISSING_REQUIRED_ESETFLAG) != 0);
    }

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getHtml();
            case 1:
                return getTempQueryUUID();
            case 2:
                return isMissingRequired() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

	@Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setHtml((String)newValue);
                return;
            case 1:
                setTempQueryUUID((UUID)newValue);
                return;
            case 2:
                setMissingRequired(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

	@Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetHtml();
                return;
            case 1:
                unsetTempQueryUUID();
                return;
            case 2:
                unsetMissingRequired();
                return;
        }
        super.eUnset(featureID);
    }

	@Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetHtml();
            case 1:
                return isSetTempQueryUUID();
            case 2:
                return isSetMissingRequired();
        }
        return super.eIsSet(featureID);
    }

	@Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (html: ");
        if ((ALL_FLAGS & HTML_ESETFLAG) != 0) result.append(html); else result.append("<unset>");
        result.append(", tempQueryUUID: ");
        if ((ALL_FLAGS & TEMP_QUERY_UUID_ESETFLAG) != 0) result.append(tempQueryUUID); else result.append("<unset>");
        result.append(", missingRequired: ");
        if ((ALL_FLAGS & MISSING_REQUIRED_ESETFLAG) != 0) result.append((ALL_FLAGS & MISSING_REQUIRED_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //CustomParamsDTOImpl
