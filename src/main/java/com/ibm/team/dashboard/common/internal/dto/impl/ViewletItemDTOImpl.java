package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletItemDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Viewlet Item DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getName
 * <em>Name</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getAppliesTo
 * <em>Applies To</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getDescription
 * <em>Description</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getViewletDefId
 * <em>Viewlet Def Id</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getIcon
 * <em>Icon</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getPreview
 * <em>Preview</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getPreferences
 * <em>Preferences</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#getTrim
 * <em>Trim</em>}</li>
 * <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletItemDTOImpl#isShowBackground
 * <em>Show Background</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class ViewletItemDTOImpl extends EDataObjectImpl implements ViewletItemDTO {
    /**
     * All of the bitwise flag values for this object
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1;

    /**
     * The default value of the '{@link #getAppliesTo() <em>Applies To</em>}'
     * attribute
     * 
     * @see #getAppliesTo()
     * @generated
     * @ordered
     */
    protected static final String APPLIES_TO_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAppliesTo() <em>Applies To</em>}'
     * attribute
     * 
     * @see #getAppliesTo()
     * @generated
     * @ordered
     */
    protected String appliesTo = APPLIES_TO_EDEFAULT;

    /**
     * The flag representing whether the AppliesTo attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int APPLIES_TO_ESETFLAG = 2;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}'
     * attribute
     * 
     * @see #getDescription()
     * @generated
     * @ordered
     */
    protected static final String DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}'
     * attribute
     * 
     * @see #getDescription()
     * @generated
     * @ordered
     */
    protected String description = DESCRIPTION_EDEFAULT;

    /**
     * The flag representing whether the Description attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int DESCRIPTION_ESETFLAG = 4;

    /**
     * The default value of the '{@link #getViewletDefId()
     * <em>Viewlet Def Id</em>}' attribute
     * 
     * @see #getViewletDefId()
     * @generated
     * @ordered
     */
    protected static final String VIEWLET_DEF_ID_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getViewletDefId()
     * <em>Viewlet Def Id</em>}' attribute
     * 
     * @see #getViewletDefId()
     * @generated
     * @ordered
     */
    protected String viewletDefId = VIEWLET_DEF_ID_EDEFAULT;

    /**
     * The flag representing whether the ViewletDefId attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int VIEWLET_DEF_ID_ESETFLAG = 8;

    /**
     * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute
     * 
     * @see #getIcon()
     * @generated
     * @ordered
     */
    protected static final String ICON_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute
     * 
     * @see #getIcon()
     * @generated
     * @ordered
     */
    protected String icon = ICON_EDEFAULT;

    /**
     * The flag representing whether the Icon attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int ICON_ESETFLAG = 16;

    /**
     * The default value of the '{@link #getPreview() <em>Preview</em>}'
     * attribute
     * 
     * @see #getPreview()
     * @generated
     * @ordered
     */
    protected static final String PREVIEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPreview() <em>Preview</em>}'
     * attribute
     * 
     * @see #getPreview()
     * @generated
     * @ordered
     */
    protected String preview = PREVIEW_EDEFAULT;

    /**
     * The flag representing whether the Preview attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int PREVIEW_ESETFLAG = 32;

    /**
     * The cached value of the '{@link #getPreferences() <em>Preferences</em>}'
     * containment reference list
     * 
     * @see #getPreferences()
     * @generated
     * @ordered
     */
    protected EList preferences;

    /**
     * The default value of the '{@link #getTrim() <em>Trim</em>}' attribute
     * 
     * @see #getTrim()
     * @generated
     * @ordered
     */
    protected static final int TRIM_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getTrim() <em>Trim</em>}' attribute
     * 
     * @see #getTrim()
     * @generated
     * @ordered
     */
    protected int trim = TRIM_EDEFAULT;

    /**
     * The flag representing whether the Trim attribute has been set. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int TRIM_ESETFLAG = 64;

    /**
     * The default value of the '{@link #isShowBackground()
     * <em>Show Background</em>}' attribute
     * 
     * @see #isShowBackground()
     * @generated
     * @ordered
     */
    protected static final boolean SHOW_BACKGROUND_EDEFAULT = false;

    /**
     * The flag representing the value of the '
     * {@link #isShowBackground() <em>Show Background</em>}' attribute
     * 
     * @see #isShowBackground()
     * @generated
     * @ordered
     */
    protected static final int SHOW_BACKGROUND_EFLAG = 128;

    /**
     * The flag representing whether the ShowBackground attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int SHOW_BACKGROUND_ESETFLAG = 256;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ViewletItemDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.VIEWLET_ITEM_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName,
                    name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName,
                    NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getAppliesTo() {
        return appliesTo;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setAppliesTo(String newAppliesTo) {
        String oldAppliesTo = appliesTo;
        appliesTo = newAppliesTo;
        boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
        ALL_FLAGS |= APPLIES_TO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1,
                    oldAppliesTo, appliesTo, !oldAppliesToESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetAppliesTo() {
        String oldAppliesTo = appliesTo;
        boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
        appliesTo = APPLIES_TO_EDEFAULT;
        ALL_FLAGS &= ~APPLIES_TO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1,
                    oldAppliesTo, APPLIES_TO_EDEFAULT, oldAppliesToESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetAppliesTo() {
        return (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getDescription() {
        return description;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2,
                    oldDescription, description, !oldDescriptionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2,
                    oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getViewletDefId() {
        return viewletDefId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setViewletDefId(String newViewletDefId) {
        String oldViewletDefId = viewletDefId;
        viewletDefId = newViewletDefId;
        boolean oldViewletDefIdESet = (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
        ALL_FLAGS |= VIEWLET_DEF_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3,
                    oldViewletDefId, viewletDefId, !oldViewletDefIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetViewletDefId() {
        String oldViewletDefId = viewletDefId;
        boolean oldViewletDefIdESet = (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
        viewletDefId = VIEWLET_DEF_ID_EDEFAULT;
        ALL_FLAGS &= ~VIEWLET_DEF_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3,
                    oldViewletDefId, VIEWLET_DEF_ID_EDEFAULT, oldViewletDefIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetViewletDefId() {
        return (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getIcon() {
        return icon;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setIcon(String newIcon) {
        String oldIcon = icon;
        icon = newIcon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        ALL_FLAGS |= ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIcon,
                    icon, !oldIconESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetIcon() {
        String oldIcon = icon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        icon = ICON_EDEFAULT;
        ALL_FLAGS &= ~ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIcon,
                    ICON_EDEFAULT, oldIconESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetIcon() {
        return (ALL_FLAGS & ICON_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getPreview() {
        return preview;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setPreview(String newPreview) {
        String oldPreview = preview;
        preview = newPreview;
        boolean oldPreviewESet = (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
        ALL_FLAGS |= PREVIEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5,
                    oldPreview, preview, !oldPreviewESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetPreview() {
        String oldPreview = preview;
        boolean oldPreviewESet = (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
        preview = PREVIEW_EDEFAULT;
        ALL_FLAGS &= ~PREVIEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5,
                    oldPreview, PREVIEW_EDEFAULT, oldPreviewESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetPreview() {
        return (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getPreferences() {
        if (preferences == null) {
            preferences = new EObjectContainmentEList.Unsettable(PreferenceDTO.class, this,
                    6);
        }
        return preferences;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetPreferences() {
        if (preferences != null)
            ((InternalEList.Unsettable) preferences).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetPreferences() {
        return preferences != null && ((InternalEList.Unsettable) preferences).isSet();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public int getTrim() {
        return trim;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setTrim(int newTrim) {
        int oldTrim = trim;
        trim = newTrim;
        boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
        ALL_FLAGS |= TRIM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldTrim,
                    trim, !oldTrimESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetTrim() {
        int oldTrim = trim;
        boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
        trim = TRIM_EDEFAULT;
        ALL_FLAGS &= ~TRIM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldTrim,
                    TRIM_EDEFAULT, oldTrimESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetTrim() {
        return (ALL_FLAGS & TRIM_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isShowBackground() {
        return (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setShowBackground(boolean newShowBackground) {
        boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
        if (newShowBackground)
            ALL_FLAGS |= SHOW_BACKGROUND_EFLAG;
        else
            ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
        boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
        ALL_FLAGS |= SHOW_BACKGROUND_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8,
                    oldShowBackground, newShowBackground, !oldShowBackgroundESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetShowBackground() {
        boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
        boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
        ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
        ALL_FLAGS &= ~SHOW_BACKGROUND_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8,
                    oldShowBackground, SHOW_BACKGROUND_EDEFAULT, oldShowBackgroundESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetShowBackground() {
        return (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
        case 6:
            return ((InternalEList) getPreferences()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getName();
        case 1:
            return getAppliesTo();
        case 2:
            return getDescription();
        case 3:
            return getViewletDefId();
        case 4:
            return getIcon();
        case 5:
            return getPreview();
        case 6:
            return getPreferences();
        case 7:
            return new Integer(getTrim());
        case 8:
            return isShowBackground() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            setName((String) newValue);
            return;
        case 1:
            setAppliesTo((String) newValue);
            return;
        case 2:
            setDescription((String) newValue);
            return;
        case 3:
            setViewletDefId((String) newValue);
            return;
        case 4:
            setIcon((String) newValue);
            return;
        case 5:
            setPreview((String) newValue);
            return;
        case 6:
            getPreferences().clear();
            getPreferences().addAll((Collection) newValue);
            return;
        case 7:
            setTrim(((Integer) newValue).intValue());
            return;
        case 8:
            setShowBackground(((Boolean) newValue).booleanValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            unsetName();
            return;
        case 1:
            unsetAppliesTo();
            return;
        case 2:
            unsetDescription();
            return;
        case 3:
            unsetViewletDefId();
            return;
        case 4:
            unsetIcon();
            return;
        case 5:
            unsetPreview();
            return;
        case 6:
            unsetPreferences();
            return;
        case 7:
            unsetTrim();
            return;
        case 8:
            unsetShowBackground();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return isSetName();
        case 1:
            return isSetAppliesTo();
        case 2:
            return isSetDescription();
        case 3:
            return isSetViewletDefId();
        case 4:
            return isSetIcon();
        case 5:
            return isSetPreview();
        case 6:
            return isSetPreferences();
        case 7:
            return isSetTrim();
        case 8:
            return isSetShowBackground();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", appliesTo: "); //$NON-NLS-1$
        if ((ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0)
            result.append(appliesTo);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", description: "); //$NON-NLS-1$
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", viewletDefId: "); //$NON-NLS-1$
        if ((ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0)
            result.append(viewletDefId);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", icon: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
            result.append(icon);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", preview: "); //$NON-NLS-1$
        if ((ALL_FLAGS & PREVIEW_ESETFLAG) != 0)
            result.append(preview);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", trim: "); //$NON-NLS-1$
        if ((ALL_FLAGS & TRIM_ESETFLAG) != 0)
            result.append(trim);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", showBackground: "); //$NON-NLS-1$
        if ((ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0)
            result.append((ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} // ViewletItemDTOImpl
