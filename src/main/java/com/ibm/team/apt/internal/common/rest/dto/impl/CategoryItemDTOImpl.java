package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Attribute ids 7 to 11 are fixed here and shifted by EOFFSET_CORRECTION to reach the ids the
 * EClass reports. For example, if the EClass reports categoryId as feature 12, the correction is
 * 5, and ids 12 to 16 select categoryId, parent, archived, unassigned and defaultTeamArea. This
 * class keeps all of its set states and both boolean values in ALL_FLAGS bits 7 to 13.
 */
public class CategoryItemDTOImpl extends UIItemDTOImpl implements CategoryItemDTO {

    /**
     * Bit field holding the boolean attribute values and the set states of
     * the attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getCategoryId() <em>Category Id</em>}'
     * attribute.
     * 
     * @see #getCategoryId()
     */
    protected static final String CATEGORY_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCategoryId() <em>Category Id</em>}'
     * attribute.
     * 
     * @see #getCategoryId()
     */
    protected String categoryId = CATEGORY_ID_EDEFAULT;

    /**
     * The flag representing whether the categoryId attribute has been set.
     */
    protected static final int CATEGORY_ID_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #getParent() <em>Parent</em>}' attribute.
     * 
     * @see #getParent()
     */
    protected static final String PARENT_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getParent() <em>Parent</em>}' attribute.
     * 
     * @see #getParent()
     */
    protected String parent = PARENT_EDEFAULT;

    /**
     * The flag representing whether the parent attribute has been set.
     */
    protected static final int PARENT_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #isArchived() <em>Archived</em>}'
     * attribute.
     * 
     * @see #isArchived()
     */
    protected static final boolean ARCHIVED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isArchived()
     * <em>Archived</em>}' attribute.
     */
    protected static final int ARCHIVED_EFLAG = 1 << 9;

    /**
     * The flag representing whether the archived attribute has been set.
     */
    protected static final int ARCHIVED_ESETFLAG = 1 << 10;

    /**
     * The default value of the '{@link #isUnassigned() <em>Unassigned</em>}'
     * attribute.
     * 
     * @see #isUnassigned()
     */
    protected static final boolean UNASSIGNED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isUnassigned()
     * <em>Unassigned</em>}' attribute.
     */
    protected static final int UNASSIGNED_EFLAG = 1 << 11;

    /**
     * The flag representing whether the unassigned attribute has been set.
     */
    protected static final int UNASSIGNED_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getDefaultTeamArea() <em>Default Team
     * Area</em>}' attribute.
     * 
     * @see #getDefaultTeamArea()
     */
    protected static final String DEFAULT_TEAM_AREA_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getDefaultTeamArea() <em>Default Team
     * Area</em>}' attribute.
     * 
     * @see #getDefaultTeamArea()
     */
    protected String defaultTeamArea = DEFAULT_TEAM_AREA_EDEFAULT;

    /**
     * The flag representing whether the defaultTeamArea attribute has been set.
     */
    protected static final int DEFAULT_TEAM_AREA_ESETFLAG = 1 << 13;

    /**
     * Difference between the feature ids reported by the EClass and the fixed
     * ids (starting at 7) used for this class's attributes.
     */
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.CATEGORY_ITEM_DTO
        .getFeatureID(RestPackage.Literals.CATEGORY_ITEM_DTO__CATEGORY_ID)
        - 7;

    /**
     * Protected, so only subclasses and code in this package can construct it directly.
     */
    protected CategoryItemDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.CATEGORY_ITEM_DTO;
    }

    /**
     * Returns the value of the '<em><b>Category Id</b></em>' attribute.
     * 
     * @return the value of the '<em>Category Id</em>' attribute.
     */
    public String getCategoryId() {
        return this.categoryId;
    }

    /**
     * Sets the value of the '{@link CategoryItemDTO#getCategoryId
     * <em>Category Id</em>}' attribute.
     * 
     * @param newCategoryId
     *            the new value of the '<em>Category Id</em>' attribute.
     * @see #isSetCategoryId()
     * @see #getCategoryId()
     * @see #unsetCategoryId()
     */
    public void setCategoryId(String newCategoryId) {
        String oldCategoryId = this.categoryId;
        this.categoryId = newCategoryId;
        // The set state is read before the bit is raised, so the notification's last argument is
        // true only on the first set since construction or the last unset. Setting null, or the
        // value already held, still marks the attribute set and still notifies.
        boolean oldCategoryIdESet = (this.ALL_FLAGS & CATEGORY_ID_ESETFLAG) != 0;
        this.ALL_FLAGS |= CATEGORY_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 7, oldCategoryId,
                    this.categoryId, !oldCategoryIdESet));
    }

    /**
     * Unsets the value of the '{@link CategoryItemDTO#getCategoryId
     * <em>Category Id</em>}' attribute.
     * 
     * @see #isSetCategoryId()
     * @see #getCategoryId()
     * @see #setCategoryId(String)
     */
    public void unsetCategoryId() {
        // Value and set state are captured before clearing, so the UNSET notification carries
        // them. Its last argument is true only when the attribute had been set.
        String oldCategoryId = this.categoryId;
        boolean oldCategoryIdESet = (this.ALL_FLAGS & CATEGORY_ID_ESETFLAG) != 0;
        this.categoryId = CATEGORY_ID_EDEFAULT;
        this.ALL_FLAGS &= ~CATEGORY_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 7,
                    oldCategoryId, CATEGORY_ID_EDEFAULT, oldCategoryIdESet));
    }

    /**
     * Returns whether the value of the '{@link CategoryItemDTO#getCategoryId
     * <em>Category Id</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Category Id</em>' attribute is set.
     * @see #unsetCategoryId()
     * @see #getCategoryId()
     * @see #setCategoryId(String)
     */
    public boolean isSetCategoryId() {
        return ((this.ALL_FLAGS & CATEGORY_ID_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Parent</b></em>' attribute.
     * 
     * @return the value of the '<em>Parent</em>' attribute.
     */
    public String getParent() {
        return this.parent;
    }

    /**
     * Sets the value of the '{@link CategoryItemDTO#getParent <em>Parent</em>}'
     * attribute.
     * 
     * @param newParent
     *            the new value of the '<em>Parent</em>' attribute.
     * @see #isSetParent()
     * @see #getParent()
     * @see #unsetParent()
     */
    public void setParent(String newParent) {
        // Same order as setCategoryId: old value and old set state are taken first, and the
        // notification uses feature EOFFSET_CORRECTION + 8.
        String oldParent = this.parent;
        this.parent = newParent;
        boolean oldParentESet = (this.ALL_FLAGS & PARENT_ESETFLAG) != 0;
        this.ALL_FLAGS |= PARENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 8, oldParent,
                    this.parent, !oldParentESet));
    }

    /**
     * Unsets the value of the '{@link CategoryItemDTO#getParent
     * <em>Parent</em>}' attribute.
     * 
     * @see #isSetParent()
     * @see #getParent()
     * @see #setParent(String)
     */
    public void unsetParent() {
        String oldParent = this.parent;
        boolean oldParentESet = (this.ALL_FLAGS & PARENT_ESETFLAG) != 0;
        this.parent = PARENT_EDEFAULT;
        this.ALL_FLAGS &= ~PARENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 8, oldParent,
                    PARENT_EDEFAULT, oldParentESet));
    }

    /**
     * Returns whether the value of the '{@link CategoryItemDTO#getParent
     * <em>Parent</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Parent</em>' attribute is set.
     * @see #unsetParent()
     * @see #getParent()
     * @see #setParent(String)
     */
    public boolean isSetParent() {
        return ((this.ALL_FLAGS & PARENT_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Archived</b></em>' attribute.
     * 
     * @return the value of the '<em>Archived</em>' attribute.
     */
    public boolean isArchived() {
        // A cleared bit reads as false, which is ARCHIVED_EDEFAULT. Unset relies on the default
        // being false.
        return ((this.ALL_FLAGS & ARCHIVED_EFLAG) != 0);
    }

    /**
     * Sets the value of the '{@link CategoryItemDTO#isArchived
     * <em>Archived</em>}' attribute.
     * 
     * @param newArchived
     *            the new value of the '<em>Archived</em>' attribute.
     * @see #isSetArchived()
     * @see #isArchived()
     * @see #unsetArchived()
     */
    public void setArchived(boolean newArchived) {
        // The old value is read before the bit changes. Example: on a fresh object,
        // setArchived(true) raises bits 9 and 10, adding 512 + 1024 = 1536 to ALL_FLAGS. It then
        // notifies with old value false and a last argument of true.
        boolean oldArchived = (this.ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        if (newArchived)
            this.ALL_FLAGS |= ARCHIVED_EFLAG;
        else
            this.ALL_FLAGS &= ~ARCHIVED_EFLAG;
        boolean oldArchivedESet = (this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        this.ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 9, oldArchived,
                    newArchived, !oldArchivedESet));
    }

    /**
     * Unsets the value of the '{@link CategoryItemDTO#isArchived
     * <em>Archived</em>}' attribute.
     * 
     * @see #isSetArchived()
     * @see #isArchived()
     * @see #setArchived(boolean)
     */
    public void unsetArchived() {
        // Clearing both bits makes isArchived() false, as setArchived(false) would, but
        // isSetArchived() also becomes false. toString then prints "<unset>" rather than "false".
        boolean oldArchived = (this.ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        boolean oldArchivedESet = (this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        this.ALL_FLAGS &= ~ARCHIVED_EFLAG;
        this.ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 9, oldArchived,
                    ARCHIVED_EDEFAULT, oldArchivedESet));
    }

    /**
     * Returns whether the value of the '{@link CategoryItemDTO#isArchived
     * <em>Archived</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Archived</em>' attribute is set.
     * @see #unsetArchived()
     * @see #isArchived()
     * @see #setArchived(boolean)
     */
    public boolean isSetArchived() {
        return ((this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Unassigned</b></em>' attribute.
     * 
     * @return the value of the '<em>Unassigned</em>' attribute.
     */
    public boolean isUnassigned() {
        return ((this.ALL_FLAGS & UNASSIGNED_EFLAG) != 0);
    }

    /**
     * Sets the value of the '{@link CategoryItemDTO#isUnassigned
     * <em>Unassigned</em>}' attribute.
     * 
     * @param newUnassigned
     *            the new value of the '<em>Unassigned</em>' attribute.
     * @see #isSetUnassigned()
     * @see #isUnassigned()
     * @see #unsetUnassigned()
     */
    public void setUnassigned(boolean newUnassigned) {
        // Same steps as setArchived, using bits 11 and 12 (2048 and 4096) and feature
        // EOFFSET_CORRECTION + 10.
        boolean oldUnassigned = (this.ALL_FLAGS & UNASSIGNED_EFLAG) != 0;
        if (newUnassigned)
            this.ALL_FLAGS |= UNASSIGNED_EFLAG;
        else
            this.ALL_FLAGS &= ~UNASSIGNED_EFLAG;
        boolean oldUnassignedESet = (this.ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0;
        this.ALL_FLAGS |= UNASSIGNED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 10, oldUnassigned,
                    newUnassigned, !oldUnassignedESet));
    }

    /**
     * Unsets the value of the '{@link CategoryItemDTO#isUnassigned
     * <em>Unassigned</em>}' attribute.
     * 
     * @see #isSetUnassigned()
     * @see #isUnassigned()
     * @see #setUnassigned(boolean)
     */
    public void unsetUnassigned() {
        boolean oldUnassigned = (this.ALL_FLAGS & UNASSIGNED_EFLAG) != 0;
        boolean oldUnassignedESet = (this.ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0;
        this.ALL_FLAGS &= ~UNASSIGNED_EFLAG;
        this.ALL_FLAGS &= ~UNASSIGNED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 10, oldUnassigned,
                    UNASSIGNED_EDEFAULT, oldUnassignedESet));
    }

    /**
     * Returns whether the value of the '{@link CategoryItemDTO#isUnassigned
     * <em>Unassigned</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Unassigned</em>' attribute is set.
     * @see #unsetUnassigned()
     * @see #isUnassigned()
     * @see #setUnassigned(boolean)
     */
    public boolean isSetUnassigned() {
        return ((this.ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Default Team Area</b></em>' attribute.
     * 
     * @return the value of the '<em>Default Team Area</em>' attribute.
     */
    public String getDefaultTeamArea() {
        return this.defaultTeamArea;
    }

    /**
     * Sets the value of the '{@link CategoryItemDTO#getDefaultTeamArea
     * <em>Default Team Area</em>}' attribute.
     * 
     * @param newDefaultTeamArea
     *            the new value of the '<em>Default Team Area</em>' attribute.
     * @see #isSetDefaultTeamArea()
     * @see #getDefaultTeamArea()
     * @see #unsetDefaultTeamArea()
     */
    public void setDefaultTeamArea(String newDefaultTeamArea) {
        String oldDefaultTeamArea = this.defaultTeamArea;
        this.defaultTeamArea = newDefaultTeamArea;
        boolean oldDefaultTeamAreaESet = (this.ALL_FLAGS & DEFAULT_TEAM_AREA_ESETFLAG) != 0;
        this.ALL_FLAGS |= DEFAULT_TEAM_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 11,
                    oldDefaultTeamArea, this.defaultTeamArea, !oldDefaultTeamAreaESet));
    }

    /**
     * Unsets the value of the '{@link CategoryItemDTO#getDefaultTeamArea
     * <em>Default Team Area</em>}' attribute.
     * 
     * @see #isSetDefaultTeamArea()
     * @see #getDefaultTeamArea()
     * @see #setDefaultTeamArea(String)
     */
    public void unsetDefaultTeamArea() {
        String oldDefaultTeamArea = this.defaultTeamArea;
        boolean oldDefaultTeamAreaESet = (this.ALL_FLAGS & DEFAULT_TEAM_AREA_ESETFLAG) != 0;
        // After unset, getDefaultTeamArea() returns the empty string, not null, because the
        // default is "". An explicit set to null stays null and counts as set.
        this.defaultTeamArea = DEFAULT_TEAM_AREA_EDEFAULT;
        this.ALL_FLAGS &= ~DEFAULT_TEAM_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 11,
                    oldDefaultTeamArea, DEFAULT_TEAM_AREA_EDEFAULT, oldDefaultTeamAreaESet));
    }

    /**
     * Returns whether the value of the '{@link CategoryItemDTO#getDefaultTeamArea
     * <em>Default Team Area</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Default Team Area</em>' attribute
     *         is set.
     * @see #unsetDefaultTeamArea()
     * @see #getDefaultTeamArea()
     * @see #setDefaultTeamArea(String)
     */
    public boolean isSetDefaultTeamArea() {
        return ((this.ALL_FLAGS & DEFAULT_TEAM_AREA_ESETFLAG) != 0);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Ids are shifted back by EOFFSET_CORRECTION so that cases 7 to 11 cover this class's
        // attributes. Every other id goes to the superclass. Booleans come back as the shared
        // Boolean constants.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return getCategoryId();
            case 8:
                return getParent();
            case 9:
                return isArchived() ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return isUnassigned() ? Boolean.TRUE : Boolean.FALSE;
            case 11:
                return getDefaultTeamArea();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // newValue must be a String or null for cases 7, 8 and 11. It must be a non-null Boolean
        // for cases 9 and 10, or the cast or booleanValue() throws.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                setCategoryId((String)newValue);
                return;
            case 8:
                setParent((String)newValue);
                return;
            case 9:
                setArchived(((Boolean)newValue).booleanValue());
                return;
            case 10:
                setUnassigned(((Boolean)newValue).booleanValue());
                return;
            case 11:
                setDefaultTeamArea((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Resets to the defaults: null for 7 and 8, false for 9 and 10, and "" for 11.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                unsetCategoryId();
                return;
            case 8:
                unsetParent();
                return;
            case 9:
                unsetArchived();
                return;
            case 10:
                unsetUnassigned();
                return;
            case 11:
                unsetDefaultTeamArea();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bit, not whether the value differs from the default. A set to the
        // default value still counts as set.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7:
                return isSetCategoryId();
            case 8:
                return isSetParent();
            case 9:
                return isSetArchived();
            case 10:
                return isSetUnassigned();
            case 11:
                return isSetDefaultTeamArea();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // For ids given in CategoryItemDTO terms, a shifted id of 7 to 11 maps to itself. Any
        // other id returns -1 instead of falling through to the superclass. With a correction of
        // 5, id 14 returns 14 and id 3 returns -1.
        if (baseClass == CategoryItemDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 7:
                    return 7 + EOFFSET_CORRECTION;
                case 8:
                    return 8 + EOFFSET_CORRECTION;
                case 9:
                    return 9 + EOFFSET_CORRECTION;
                case 10:
                    return 10 + EOFFSET_CORRECTION;
                case 11:
                    return 11 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy prints only the superclass form, without attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (categoryId: ");
        // Each attribute prints its value only while its set bit is on. An explicitly set null
        // prints "null", while a never-set attribute prints "<unset>".
        if ((this.ALL_FLAGS & CATEGORY_ID_ESETFLAG) != 0)
            result.append(this.categoryId);
        else
            result.append("<unset>");
        result.append(", parent: ");
        if ((this.ALL_FLAGS & PARENT_ESETFLAG) != 0)
            result.append(this.parent);
        else
            result.append("<unset>");
        result.append(", archived: ");
        if ((this.ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
            result.append((this.ALL_FLAGS & ARCHIVED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", unassigned: ");
        if ((this.ALL_FLAGS & UNASSIGNED_ESETFLAG) != 0)
            result.append((this.ALL_FLAGS & UNASSIGNED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", defaultTeamArea: ");
        if ((this.ALL_FLAGS & DEFAULT_TEAM_AREA_ESETFLAG) != 0)
            result.append(this.defaultTeamArea);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //CategoryItemDTOImpl
