package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.internal.FolderDescriptor;
import com.ibm.team.reports.common.internal.FolderDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Folder Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.FolderDescriptorImpl#getParent <em>Parent</em>}</li>
 * </ul>
 *
 * @generated
 */
public class FolderDescriptorImpl extends SharableDescriptorImpl implements FolderDescriptor {
    /**
     * The cached value of the '{@link #getParent() <em>Parent</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getParent()
     * @generated
     * @ordered
     */
    protected IFolderDescriptorHandle parent;

    /**
     * The flag representing whether the parent reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetParent()
     * @generated
     * @ordered
     */
    protected static final int PARENT_ESETFLAG = 1 << 18;

    private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.FOLDER_DESCRIPTOR.getFeatureID(ReportsPackage.Literals.FOLDER_DESCRIPTOR__PARENT)
	    - 23;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected FolderDescriptorImpl() {
	super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
	return ReportsPackage.Literals.FOLDER_DESCRIPTOR;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IFolderDescriptorHandle getParent() {
	if (parent != null && ((EObject) parent).eIsProxy()) {
	    InternalEObject oldParent = (InternalEObject) parent;
	    parent = (IFolderDescriptorHandle) eResolveProxy(oldParent);
	    if (parent != oldParent) {
		if (eNotificationRequired())
		    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldParent,
			    parent));
	    }
	}
	return parent;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IFolderDescriptorHandle basicGetParent() {
	return parent;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setParent(IFolderDescriptorHandle newParent) {
	IFolderDescriptorHandle oldParent = parent;
	parent = newParent;
	boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
	ALL_FLAGS |= PARENT_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldParent, parent,
		    !oldParentESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetParent() {
	IFolderDescriptorHandle oldParent = parent;
	boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
	parent = null;
	ALL_FLAGS &= ~PARENT_ESETFLAG;
	if (eNotificationRequired())
	    eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldParent, null,
		    oldParentESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetParent() {
	if ((ALL_FLAGS & PARENT_ESETFLAG) != 0)
	    return true;
	return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 23:
	    if (resolve)
		return getParent();
	    return basicGetParent();
	default:
	    return super.eGet(featureID, resolve, coreType);
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 23:
	    setParent((IFolderDescriptorHandle) newValue);
	    return;
	default:
	    super.eSet(featureID, newValue);
	    return;
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 23:
	    unsetParent();
	    return;
	default:
	    super.eUnset(featureID);
	    return;
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
	switch (featureID - EOFFSET_CORRECTION) {
	case 23:
	    return isSetParent();
	default:
	    return super.eIsSet(featureID);
	}
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
	if (baseClass == IFolderDescriptorHandle.class) {
	    switch (baseFeatureID) {
	    default:
		return -1;
	    }
	}
	if (baseClass == FolderDescriptorHandle.class) {
	    switch (baseFeatureID) {
	    default:
		return -1;
	    }
	}
	if (baseClass == IFolderDescriptor.class) {
	    switch (baseFeatureID) {
	    default:
		return -1;
	    }
	}
	if (baseClass == FolderDescriptor.class) {
	    switch (baseFeatureID - EOFFSET_CORRECTION) {
	    case 23:
		return 23 + EOFFSET_CORRECTION;
	    default:
		return -1;
	    }
	}
	return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSystem() {
	if (getProcessArea() == null)
	    return true;
	return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setup(IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner) {
	setup(projectArea, processArea, owner, isShared());
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void setup(IProjectAreaHandle projectArea, IProcessAreaHandle processArea, IContributorHandle owner,
	    boolean shared) {
	if (projectArea != null) {
	    setProjectArea(projectArea);
	}
	if (processArea != null) {
	    setProcessArea(processArea);
	}

	IContributorHandle oldOwner = getOwner();
	if (oldOwner == null && owner != null) {
	    setOwner(owner);
	}

	if (shared != isShared()) {
	    setShared(shared);
	}

	if (shared) {
	    projectArea = getProjectArea();
	    if (projectArea == null) {
		setContextId(IContext.PUBLIC);
	    } else {
		setContextId(projectArea.getItemId());
	    }
	} else {
	    owner = getOwner();
	    if (owner == null) {
		setContextId(IContext.PUBLIC);
	    } else {
		setContextId(owner.getItemId());
	    }
	}
    }
}
