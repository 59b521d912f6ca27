/*
 * Implements a model object that holds one example of each reference pattern: a single contained
 * NoRefs, two containment lists of NoRefs, a single RefItemHandle reference with proxy resolution,
 * and two resolving lists of RefItemHandle, plus two optional string attributes. Single-valued
 * features record whether they are set in ALL_FLAGS, while the lists carry their own set state and
 * are created on first access. Changing the single helper passes one NotificationChain from the
 * old child through the new child to basicSetSingleHelper, and only then dispatches it.
 * eInverseRemove lets a child leaving this object clear the matching feature. The reflective
 * methods map local numbers 1 to 8 onto feature IDs through EOFFSET_CORRECTION.
 */
package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.refpatterns.NoRefs;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RefHelperImpl extends HelperImpl implements RefHelper {

    /**
     * Set-state bits for single-valued features: 2 name, 4 singleHelper, 8 singleItem, 16
     * optionalAttributeWithDefault; the four list features keep their set state inside their
     * Unsettable lists instead.
     */
    protected int ALL_FLAGS = 0;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final int NAME_ESETFLAG = 2;
    /**
     * Contained child; changes go through setSingleHelper so that the child's container link is
     * updated together with this field.
     */
    protected NoRefs singleHelper;
    protected static final int SINGLE_HELPER_ESETFLAG = 4;
    protected EList manyHelpers;
    protected EList sortedHelpers;
    protected RefItemHandle singleItem;
    protected static final int SINGLE_ITEM_ESETFLAG = 8;
    protected EList manyItems;
    protected EList sortedItems;
    protected static final String OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT = "default";
    protected String optionalAttributeWithDefault = OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT;
    protected static final int OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG = 16;
    // Shift between the local feature numbers (starting at 1) and the actual feature IDs of this class
    private static final int EOFFSET_CORRECTION = RefpatternsPackage.Literals.REF_HELPER.getFeatureID(RefpatternsPackage.Literals.REF_HELPER__NAME) - 1;

    protected RefHelperImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RefpatternsPackage.Literals.REF_HELPER;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    public NoRefs getSingleHelper() {
        return singleHelper;
    }

    /**
     * Changes only this side of the link: stores the value, marks it set, and adds the SET
     * notification to msgs, or starts a new chain when msgs is null. The caller must dispatch the
     * returned chain and must already have updated the child's container link.
     */
    public NotificationChain basicSetSingleHelper(NoRefs newSingleHelper, NotificationChain msgs) {
        NoRefs oldSingleHelper = singleHelper;
        singleHelper = newSingleHelper;
        boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
        ALL_FLAGS |= SINGLE_HELPER_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldSingleHelper, newSingleHelper, !oldSingleHelperESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Identity comparison decides the path; only a different object triggers the container
     * handshake, while setting the same object just marks the feature set.
     */
    public void setSingleHelper(NoRefs newSingleHelper) {
        if (newSingleHelper != singleHelper) {
            NotificationChain msgs = null;
            if (singleHelper != null)
                msgs = ((InternalEObject)singleHelper).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            if (newSingleHelper != null)
                msgs = ((InternalEObject)newSingleHelper).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            // The field changes only after both children have been updated, and a single dispatch
            // then sends every collected notification once the state is consistent.
            msgs = basicSetSingleHelper(newSingleHelper, msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            // Same object or both null: no container change is needed, but the feature still
            // becomes set and a SET with equal old and new values is sent.
            boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
            ALL_FLAGS |= SINGLE_HELPER_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newSingleHelper, newSingleHelper, !oldSingleHelperESet));
        }
    }

    /**
     * Clears the field and flag without telling the child; callers are either unsetSingleHelper,
     * which detaches the child first, or eInverseRemove, which runs when the child is already
     * leaving.
     */
    public NotificationChain basicUnsetSingleHelper(NotificationChain msgs) {
        NoRefs oldSingleHelper = singleHelper;
        singleHelper = null;
        boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
        ALL_FLAGS &= ~SINGLE_HELPER_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldSingleHelper, null, oldSingleHelperESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * With a child present, it first detaches it and then clears the field, sending one batch;
     * with no child it only clears the flag and sends an UNSET from null to null.
     */
    public void unsetSingleHelper() {
        if (singleHelper != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)singleHelper).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (2 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetSingleHelper(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
            ALL_FLAGS &= ~SINGLE_HELPER_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldSingleHelperESet));
        }
    }

    public boolean isSetSingleHelper() {
        if ((ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Created on first access, so isSetManyHelpers stays false and no list is allocated until a
     * caller touches it; the list is a containment list, so added NoRefs become children of this
     * object.
     */
    public List getManyHelpers() {
        if (manyHelpers == null) {
            manyHelpers = new EObjectContainmentEList.Unsettable(NoRefs.class, this, 3 + EOFFSET_CORRECTION);
        }
        return manyHelpers;
    }

    /**
     * A list that has never been created needs no unset, because isSet already reports false for
     * it.
     */
    public void unsetManyHelpers() {
        if (manyHelpers != null) ((InternalEList.Unsettable)manyHelpers).unset();
    }

    /**
     * Asks the list itself for its set state; ALL_FLAGS has no bit for list features.
     */
    public boolean isSetManyHelpers() {
        if (manyHelpers != null) return ((InternalEList.Unsettable)manyHelpers).isSet();
        return false;
    }

    public List getSortedHelpers() {
        if (sortedHelpers == null) {
            sortedHelpers = new EObjectContainmentEList.Unsettable(NoRefs.class, this, 4 + EOFFSET_CORRECTION);
        }
        return sortedHelpers;
    }

    public void unsetSortedHelpers() {
        if (sortedHelpers != null) ((InternalEList.Unsettable)sortedHelpers).unset();
    }

    public boolean isSetSortedHelpers() {
        if (sortedHelpers != null) return ((InternalEList.Unsettable)sortedHelpers).isSet();
        return false;
    }

    /**
     * Replaces a proxy with the resolved object on read, and sends RESOLVE only if resolution
     * returned a different object; an unresolved proxy stays in the field.
     */
    public RefItemHandle getSingleItem() {
        if (singleItem != null && ((EObject)singleItem).eIsProxy()) {
            InternalEObject oldSingleItem = (InternalEObject)singleItem;
            singleItem = (RefItemHandle)eResolveProxy(oldSingleItem);
            if (singleItem != oldSingleItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5 + EOFFSET_CORRECTION, oldSingleItem, singleItem));
            }
        }
        return singleItem;
    }

    /**
     * Returns the raw field, possibly a proxy, without attempting resolution or sending
     * notifications.
     */
    public RefItemHandle basicGetSingleItem() {
        return singleItem;
    }

    /**
     * A plain reference with no container handshake, unlike setSingleHelper, so no inverse calls
     * are made and the notification is sent directly.
     */
    public void setSingleItem(RefItemHandle newSingleItem) {
        RefItemHandle oldSingleItem = singleItem;
        singleItem = newSingleItem;
        boolean oldSingleItemESet = (ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= SINGLE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldSingleItem, singleItem, !oldSingleItemESet));
    }

    public void unsetSingleItem() {
        RefItemHandle oldSingleItem = singleItem;
        boolean oldSingleItemESet = (ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0;
        singleItem = null;
        ALL_FLAGS &= ~SINGLE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldSingleItem, null, oldSingleItemESet));
    }

    public boolean isSetSingleItem() {
        if ((ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * A resolving rather than containment list: items are referenced without being owned, and
     * proxies are resolved when they are read from the list.
     */
    public List getManyItems() {
        if (manyItems == null) {
            manyItems = new EObjectResolvingEList.Unsettable(RefItemHandle.class, this, 6 + EOFFSET_CORRECTION);
        }
        return manyItems;
    }

    public void unsetManyItems() {
        if (manyItems != null) ((InternalEList.Unsettable)manyItems).unset();
    }

    public boolean isSetManyItems() {
        if (manyItems != null) return ((InternalEList.Unsettable)manyItems).isSet();
        return false;
    }

    public List getSortedItems() {
        if (sortedItems == null) {
            sortedItems = new EObjectResolvingEList.Unsettable(RefItemHandle.class, this, 7 + EOFFSET_CORRECTION);
        }
        return sortedItems;
    }

    public void unsetSortedItems() {
        if (sortedItems != null) ((InternalEList.Unsettable)sortedItems).unset();
    }

    public boolean isSetSortedItems() {
        if (sortedItems != null) return ((InternalEList.Unsettable)sortedItems).isSet();
        return false;
    }

    public String getOptionalAttributeWithDefault() {
        return optionalAttributeWithDefault;
    }

    /**
     * As with the other setters, there is no equality check: storing the same string still marks
     * the attribute set and notifies.
     */
    public void setOptionalAttributeWithDefault(String newOptionalAttributeWithDefault) {
        String oldOptionalAttributeWithDefault = optionalAttributeWithDefault;
        optionalAttributeWithDefault = newOptionalAttributeWithDefault;
        boolean oldOptionalAttributeWithDefaultESet = (ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0;
        ALL_FLAGS |= OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldOptionalAttributeWithDefault, optionalAttributeWithDefault, !oldOptionalAttributeWithDefaultESet));
    }

    /**
     * Restores "default" rather than null and clears bit 16, so the getter still returns "default"
     * while isSet returns false.
     */
    public void unsetOptionalAttributeWithDefault() {
        String oldOptionalAttributeWithDefault = optionalAttributeWithDefault;
        boolean oldOptionalAttributeWithDefaultESet = (ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0;
        optionalAttributeWithDefault = OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT;
        ALL_FLAGS &= ~OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldOptionalAttributeWithDefault, OPTIONAL_ATTRIBUTE_WITH_DEFAULT_EDEFAULT, oldOptionalAttributeWithDefaultESet));
    }

    public boolean isSetOptionalAttributeWithDefault() {
        if ((ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Called when a contained child detaches from this object, such as when it is moved into
     * another container; it clears the single helper or removes the child from whichever
     * containment list held it, adding to msgs.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return basicUnsetSingleHelper(msgs);
        case 3:
            return ((InternalEList)getManyHelpers()).basicRemove(otherEnd, msgs);
        case 4:
            return ((InternalEList)getSortedHelpers()).basicRemove(otherEnd, msgs);
        }
        // Local numbers 1 and 5 to 8 have no container handshake here, so those IDs fall through
        // to the superclass.
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Example: if name's feature ID is 5, EOFFSET_CORRECTION is 4, so featureID 9 maps to case 5
     * and returns singleItem, while 13 maps to case 8; IDs outside 5..12 go to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1: return getName();
        case 2: return getSingleHelper();
        case 3: return getManyHelpers();
        case 4: return getSortedHelpers();
        // Only the single item honours resolve=false by skipping proxy resolution; the list
        // getters return the same list either way.
        case 5:
            if (resolve) return getSingleItem();
            return basicGetSingleItem();
        case 6: return getManyItems();
        case 7: return getSortedItems();
        case 8: return getOptionalAttributeWithDefault();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setName((String)newValue);
            return;
        case 2:
            setSingleHelper((NoRefs)newValue);
            return;
        case 3:
            // List features are replaced wholesale: the current contents are cleared and then
            // every element of the given Collection is added, so the value must be a Collection.
            getManyHelpers().clear();
            getManyHelpers().addAll((Collection)newValue);
            return;
        case 4:
            getSortedHelpers().clear();
            getSortedHelpers().addAll((Collection)newValue);
            return;
        case 5:
            setSingleItem((RefItemHandle)newValue);
            return;
        case 6:
            getManyItems().clear();
            getManyItems().addAll((Collection)newValue);
            return;
        case 7:
            getSortedItems().clear();
            getSortedItems().addAll((Collection)newValue);
            return;
        case 8:
            setOptionalAttributeWithDefault((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetName();
            return;
        case 2:
            unsetSingleHelper();
            return;
        case 3:
            unsetManyHelpers();
            return;
        case 4:
            unsetSortedHelpers();
            return;
        case 5:
            unsetSingleItem();
            return;
        case 6:
            unsetManyItems();
            return;
        case 7:
            unsetSortedItems();
            return;
        case 8:
            unsetOptionalAttributeWithDefault();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetName();
        case 2:
            return isSetSingleHelper();
        case 3:
            return isSetManyHelpers();
        case 4:
            return isSetSortedHelpers();
        case 5:
            return isSetSingleItem();
        case 6:
            return isSetManyItems();
        case 7:
            return isSetSortedItems();
        case 8:
            return isSetOptionalAttributeWithDefault();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // For the RefHelper interface each local number 1 to 8 maps back to the same feature ID,
        // and any other ID in that interface yields -1.
        if (baseClass == RefHelper.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1: return 1 + EOFFSET_CORRECTION;
            case 2: return 2 + EOFFSET_CORRECTION;
            case 3: return 3 + EOFFSET_CORRECTION;
            case 4: return 4 + EOFFSET_CORRECTION;
            case 5: return 5 + EOFFSET_CORRECTION;
            case 6: return 6 + EOFFSET_CORRECTION;
            case 7: return 7 + EOFFSET_CORRECTION;
            case 8: return 8 + EOFFSET_CORRECTION;
            default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Only the two string attributes are printed, each shown as "<unset>" when its flag is clear;
     * references and lists are left out.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", optionalAttributeWithDefault: ");
        if ((ALL_FLAGS & OPTIONAL_ATTRIBUTE_WITH_DEFAULT_ESETFLAG) != 0)
            result.append(optionalAttributeWithDefault);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
