/*
 * Describes one file in a buildable subset. It has a component handle, a file item handle, an
 * alwaysBuild flag, and a contained list of IStringHelper criteria references. The two references
 * resolve EMF proxies lazily when read and send a RESOLVE notification when the resolved object
 * differs. ALL_FLAGS holds each feature's "set" bit and also stores the alwaysBuild value itself,
 * so the boolean has no field of its own. The criteria list is created on first access as an
 * unsettable containment list. Reflective eGet, eSet, eUnset and eIsSet map feature IDs to local
 * numbers 1 to 4 through EOFFSET_CORRECTION and call the typed accessors.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.SubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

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
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Subset File Desc</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetFileDescImpl#getComponent <em>Component</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetFileDescImpl#getFileItem <em>File Item</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetFileDescImpl#isAlwaysBuild <em>Always Build</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.SubsetFileDescImpl#getCriteriaRefs <em>Criteria Refs</em>}</li>
 * </ul>
 */
public class SubsetFileDescImpl extends HelperImpl implements SubsetFileDesc {
	/**
     * Bit flags
     */
	protected int ALL_FLAGS = 0;

	/**
     * The cached value of the '{@link #getComponent() <em>Component</em>}' reference.
     *
     * @see #getComponent()
     */
	protected IComponentHandle component;

	/**
     * This is true if the Component reference has been set.
     */
	protected static final int COMPONENT_ESETFLAG = 1 << 1;

	/**
     * The cached value of the '{@link #getFileItem() <em>File Item</em>}' reference.
     *
     * @see #getFileItem()
     */
	protected IVersionableHandle fileItem;

	/**
     * This is true if the File Item reference has been set.
     */
	protected static final int FILE_ITEM_ESETFLAG = 1 << 2;

	/**
     * The default value of the '{@link #isAlwaysBuild() <em>Always Build</em>}' attribute.
     *
     * @see #isAlwaysBuild()
     */
	protected static final boolean ALWAYS_BUILD_EDEFAULT = false;

	/**
     * The flag holding the value of the Always Build attribute.
     */
	protected static final int ALWAYS_BUILD_EFLAG = 1 << 3;

	/**
     * This is true if the Always Build attribute has been set.
     */
	protected static final int ALWAYS_BUILD_ESETFLAG = 1 << 4;

	/**
     * The cached value of the '{@link #getCriteriaRefs() <em>Criteria Refs</em>}' containment reference list.
     *
     * @see #getCriteriaRefs()
     */
	protected EList criteriaRefs;

	/**
	 * Makes featureID - EOFFSET_CORRECTION equal 1 for component. The code numbers fileItem,
	 * alwaysBuild and criteriaRefs 2, 3 and 4 from there, so their IDs are treated as consecutive
	 * after component.
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.SUBSET_FILE_DESC.getFeatureID(
			ModelPackage.Literals.SUBSET_FILE_DESC__COMPONENT) - 1;

	protected SubsetFileDescImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ModelPackage.Literals.SUBSET_FILE_DESC;
    }

	public IComponentHandle getComponent() {
        // Only a non-null proxy is resolved. The field is replaced by the resolved object, so
        // later calls skip resolution. If resolution returns the same proxy, no RESOLVE
        // notification is sent.
        if (component != null && ((EObject)component).eIsProxy()) {
        	InternalEObject oldComponent = (InternalEObject)component;
        	component = (IComponentHandle)eResolveProxy(oldComponent);
        	if (component != oldComponent) {
        		if (eNotificationRequired())
        			eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldComponent,
        					component));
        	}
        }
        return component;
    }

	/**
	 * Returns the stored handle without proxy resolution; eGet uses this when its resolve argument
	 * is false.
	 */
	public IComponentHandle basicGetComponent() {
        return component;
    }

	public void setComponent(IComponentHandle newComponent) {
        IComponentHandle oldComponent = component;
        component = newComponent;
        // The set bit is read before it is turned on, so the notification flags a set-state change
        // only on the first set since creation or the last unset.
        boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
        ALL_FLAGS |= COMPONENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
    }

	public void unsetComponent() {
        IComponentHandle oldComponent = component;
        boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
        // Unsetting stores null and clears the set bit, so isSetComponent turns false even though
        // null could also be set explicitly.
        component = null;
        ALL_FLAGS &= ~COMPONENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldComponent, null, oldComponentESet));
    }

	public boolean isSetComponent() {
        return (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
    }

	public IVersionableHandle getFileItem() {
        // Same lazy proxy resolution as getComponent, reported under local feature 2.
        if (fileItem != null && ((EObject)fileItem).eIsProxy()) {
        	InternalEObject oldFileItem = (InternalEObject)fileItem;
        	fileItem = (IVersionableHandle)eResolveProxy(oldFileItem);
        	if (fileItem != oldFileItem) {
        		if (eNotificationRequired())
        			eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldFileItem,
        					fileItem));
        	}
        }
        return fileItem;
    }

	public IVersionableHandle basicGetFileItem() {
        return fileItem;
    }

	public void setFileItem(IVersionableHandle newFileItem) {
        IVersionableHandle oldFileItem = fileItem;
        fileItem = newFileItem;
        // As with component, the last notification argument is true only when this call changes
        // the file item from unset to set.
        boolean oldFileItemESet = (ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldFileItem, fileItem, !oldFileItemESet));
    }

	public void unsetFileItem() {
        IVersionableHandle oldFileItem = fileItem;
        boolean oldFileItemESet = (ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0;
        fileItem = null;
        ALL_FLAGS &= ~FILE_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldFileItem, null, oldFileItemESet));
    }

	public boolean isSetFileItem() {
        return (ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0;
    }

	/**
	 * The value lives in bit ALWAYS_BUILD_EFLAG of ALL_FLAGS, so with no bits set it reads as
	 * false, matching ALWAYS_BUILD_EDEFAULT.
	 */
	public boolean isAlwaysBuild() {
        return (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
    }

	public void setAlwaysBuild(boolean newAlwaysBuild) {
        boolean oldAlwaysBuild = (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
        // The value bit is written first, and then the separate set bit is recorded. Setting false
        // therefore still counts as set, and isSetAlwaysBuild returns true.
        if (newAlwaysBuild) ALL_FLAGS |= ALWAYS_BUILD_EFLAG; else ALL_FLAGS &= ~ALWAYS_BUILD_EFLAG;
        boolean oldAlwaysBuildESet = (ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0;
        ALL_FLAGS |= ALWAYS_BUILD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldAlwaysBuild, newAlwaysBuild, !oldAlwaysBuildESet));
    }

	public void unsetAlwaysBuild() {
        boolean oldAlwaysBuild = (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
        boolean oldAlwaysBuildESet = (ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0;
        // Both the value bit and the set bit are cleared, so isAlwaysBuild falls back to false and
        // isSetAlwaysBuild to false.
        ALL_FLAGS &= ~ALWAYS_BUILD_EFLAG;
        ALL_FLAGS &= ~ALWAYS_BUILD_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldAlwaysBuild, ALWAYS_BUILD_EDEFAULT, oldAlwaysBuildESet));
    }

	public boolean isSetAlwaysBuild() {
        return (ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0;
    }

	public List getCriteriaRefs() {
        // The list is created on first access with this object as owner and local feature 4, so
        // added IStringHelper elements become contained here. The Unsettable variant tracks
        // whether the list was set, separately from being empty.
        if (criteriaRefs == null) {
            criteriaRefs = new EObjectContainmentEList.Unsettable(IStringHelper.class, this, 4 + EOFFSET_CORRECTION);
        }
        return criteriaRefs;
    }

	public void unsetCriteriaRefs() {
        // A list that was never created is already unset, so nothing is created just to unset it.
        if (criteriaRefs != null) ((InternalEList.Unsettable)criteriaRefs).unset();
    }

	public boolean isSetCriteriaRefs() {
        // Without a created list the feature counts as unset; otherwise the list's own set state
        // decides.
        return criteriaRefs != null && ((InternalEList.Unsettable)criteriaRefs).isSet();
    }

	@Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // When a contained criteria reference leaves this container, it is taken out of the list
        // with basicRemove. Pending notifications are added to msgs, and no inverse call is made
        // back.
        switch (featureID - EOFFSET_CORRECTION) {
            case 4:
                return ((InternalEList)getCriteriaRefs()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                if (resolve) return getComponent();
                return basicGetComponent();
            case 2:
                if (resolve) return getFileItem();
                return basicGetFileItem();
            case 3:
                // The flag bit is returned as a Boolean object, because eGet returns Object.
                return isAlwaysBuild()?Boolean.TRUE:Boolean.FALSE;
            case 4:
                return getCriteriaRefs();
        }
        return super.eGet(featureID, resolve, coreType);
    }

	@Override
    @SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setComponent((IComponentHandle)newValue);
                return;
            case 2:
                setFileItem((IVersionableHandle)newValue);
                return;
            case 3:
                setAlwaysBuild(((Boolean)newValue).booleanValue());
                return;
            case 4:
                // Setting the list replaces its contents: existing elements are cleared first,
                // then every element of the given Collection is added.
                getCriteriaRefs().clear();
                getCriteriaRefs().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

	@Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetComponent();
                return;
            case 2:
                unsetFileItem();
                return;
            case 3:
                unsetAlwaysBuild();
                return;
            case 4:
                unsetCriteriaRefs();
                return;
        }
        super.eUnset(featureID);
    }

	@Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetComponent();
            case 2:
                return isSetFileItem();
            case 3:
                return isSetAlwaysBuild();
            case 4:
                return isSetCriteriaRefs();
        }
        return super.eIsSet(featureID);
    }

	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // ISubsetFileDesc exposes no features of this class by ID, so any ID asked for it maps to
        // -1.
        if (baseClass == ISubsetFileDesc.class) {
            return -1;
        }
        // For SubsetFileDesc, local features 1 to 4 keep their own IDs; any other number gives -1.
        if (baseClass == SubsetFileDesc.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	@Override
    public String toString() {
        // A proxy has no loaded state, so only the base text is printed.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (alwaysBuild: ");
        // Only alwaysBuild is printed. "<unset>" shows when the set bit is clear, even though
        // isAlwaysBuild would then return false.
        if ((ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0) result.append((ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //SubsetFileDescImpl
