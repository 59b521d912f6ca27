package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Buildable File Desc</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableFileDescImpl#getComponent <em>Component</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableFileDescImpl#getFileItem <em>File Item</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableFileDescImpl#getScmPath <em>Scm Path</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableFileDescImpl#getCriteriaReferences <em>Criteria References</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableFileDescImpl#isAlwaysBuild <em>Always Build</em>}</li>
 * </ul>
 *
 * @generated
 */
public class BuildableFileDescImpl extends EObjectImpl implements BuildableFileDesc {
	/**
	 * The bit field holding the set flags and boolean attribute values of this object.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getComponent() <em>Component</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComponent()
	 * @generated
	 * @ordered
	 */
	protected IComponentHandle component;

	/**
	 * The flag indicating whether the component reference has been set
	 */
	protected static final int COMPONENT_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getFileItem() <em>File Item</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFileItem()
	 * @generated
	 * @ordered
	 */
	protected IVersionableHandle fileItem;

	/**
	 * The flag indicating whether the fileItem reference has been set
	 */
	protected static final int FILE_ITEM_ESETFLAG = 1 << 1;
	

	/**
	 * The default value of the '{@link #getScmPath() <em>Scm Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScmPath()
	 * @generated
	 * @ordered
	 */
	protected static final String SCM_PATH_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getScmPath() <em>Scm Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScmPath()
	 * @generated
	 * @ordered
	 */
	protected String scmPath = SCM_PATH_EDEFAULT;

	/**
	 * The flag indicating whether the scmPath attribute has been set
	 */
	protected static final int SCM_PATH_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getCriteriaReferences() <em>Criteria References</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCriteriaReferences()
	 * @generated
	 * @ordered
	 */
	protected EList criteriaReferences;

	/**
	 * The default value of the '{@link #isAlwaysBuild() <em>Always Build</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isAlwaysBuild()
	 * @generated
	 * @ordered
	 */
	protected static final boolean ALWAYS_BUILD_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isAlwaysBuild() <em>Always Build</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isAlwaysBuild()
	 * @generated
	 * @ordered
	 */
	protected static final int ALWAYS_BUILD_EFLAG = 1 << 3;

	/**
	 * The flag indicating whether the alwaysBuild attribute has been set
	 */
	protected static final int ALWAYS_BUILD_ESETFLAG = 1 << 4;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected BuildableFileDescImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return BuildablesubsetPackage.Literals.BUILDABLE_FILE_DESC;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IComponentHandle getComponent() {
		if (component != null && ((EObject)component).eIsProxy()) {
			InternalEObject oldComponent = (InternalEObject) component;
			component = (IComponentHandle)eResolveProxy(oldComponent);
			if (component != oldComponent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0,
							oldComponent, component));
			}
		}
		return component;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IComponentHandle basicGetComponent() {
		return component;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setComponent(IComponentHandle newComponent) {
		IComponentHandle oldComponent = component;
		component = newComponent;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldComponent, component, !oldComponentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetComponent() {
		IComponentHandle oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		component = null;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldComponent, null, oldComponentESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetComponent() {
		if ((ALL_FLAGS & COMPONENT_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IVersionableHandle getFileItem() {
		if (fileItem != null && ((EObject)fileItem).eIsProxy()) {
			InternalEObject oldFileItem = (InternalEObject) fileItem;
			fileItem = (IVersionableHandle)eResolveProxy(oldFileItem);
			if (fileItem != oldFileItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1,
							oldFileItem, fileItem));
			}
		}
		return fileItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IVersionableHandle basicGetFileItem() {
		return fileItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setFileItem(IVersionableHandle newFileItem) {
		IVersionableHandle oldFileItem = fileItem;
		fileItem = newFileItem;
		boolean oldFileItemESet = (ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldFileItem, fileItem, !oldFileItemESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFileItem() {
		IVersionableHandle oldFileItem = fileItem;
		boolean oldFileItemESet = (ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0;
		this.fileItem = null;
		ALL_FLAGS &= ~FILE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldFileItem, null, oldFileItemESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFileItem() {
		if ((ALL_FLAGS & FILE_ITEM_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getScmPath() {
		return scmPath;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setScmPath(String newScmPath) {
		String oldScmPath = scmPath;
		scmPath = newScmPath;
		boolean oldScmPathESet = (ALL_FLAGS & SCM_PATH_ESETFLAG) != 0;
		ALL_FLAGS |= SCM_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldScmPath, scmPath, !oldScmPathESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetScmPath() {
		String oldScmPath = scmPath;
		boolean oldScmPathESet = (ALL_FLAGS & SCM_PATH_ESETFLAG) != 0;
		scmPath = SCM_PATH_EDEFAULT;
		ALL_FLAGS &= ~SCM_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldScmPath, SCM_PATH_EDEFAULT, oldScmPathESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetScmPath() {
		if ((ALL_FLAGS & SCM_PATH_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getCriteriaReferences() {
		if (criteriaReferences == null) {
			criteriaReferences = new EDataTypeUniqueEList.Unsettable(String.class, this, 3);
		}
		return criteriaReferences;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCriteriaReferences() {
		if (criteriaReferences != null) ((InternalEList.Unsettable)criteriaReferences).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCriteriaReferences() {
		return criteriaReferences != null && ((InternalEList.Unsettable)criteriaReferences).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isAlwaysBuild() {
		return (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setAlwaysBuild(boolean newAlwaysBuild) {
		boolean oldAlwaysBuild = (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
		if (newAlwaysBuild) ALL_FLAGS |= ALWAYS_BUILD_EFLAG; else ALL_FLAGS &= ~ALWAYS_BUILD_EFLAG;
		boolean oldAlwaysBuildESet = (ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0;
		ALL_FLAGS |= ALWAYS_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldAlwaysBuild, newAlwaysBuild, !oldAlwaysBuildESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAlwaysBuild() {
		boolean oldAlwaysBuild = (ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0;
		boolean oldAlwaysBuildESet = (ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0;
		ALL_FLAGS &= ~ALWAYS_BUILD_EFLAG;
		ALL_FLAGS &= ~ALWAYS_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldAlwaysBuild, ALWAYS_BUILD_EDEFAULT, oldAlwaysBuildESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAlwaysBuild() {
		if ((ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getComponent();
				return basicGetComponent();
			case 1:
				if (resolve) return getFileItem();
				return basicGetFileItem();
			case 2:
				return getScmPath();
			case 3:
				return getCriteriaReferences();
			case 4:
				return isAlwaysBuild() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setComponent((IComponentHandle)newValue);
				return;
			case 1:
				setFileItem((IVersionableHandle)newValue);
				return;
			case 2:
				setScmPath((String)newValue);
				return;
			case 3:
				getCriteriaReferences().clear();
				getCriteriaReferences().addAll((Collection)newValue);
				return;
			case 4:
				setAlwaysBuild(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetComponent();
				return;
			case 1:
				unsetFileItem();
				return;
			case 2:
				unsetScmPath();
				return;
			case 3:
				unsetCriteriaReferences();
				return;
			case 4:
				unsetAlwaysBuild();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetComponent();
			case 1:
				return isSetFileItem();
			case 2:
				return isSetScmPath();
			case 3:
				return isSetCriteriaReferences();
			case 4:
				return isSetAlwaysBuild();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scmPath: ");
		if ((ALL_FLAGS & SCM_PATH_ESETFLAG) != 0) result.append(scmPath); else result.append("<unset>");
		result.append(", criteriaReferences: ");
		result.append(criteriaReferences);
		result.append(", alwaysBuild: ");
		if ((ALL_FLAGS & ALWAYS_BUILD_ESETFLAG) != 0) result.append((ALL_FLAGS & ALWAYS_BUILD_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
