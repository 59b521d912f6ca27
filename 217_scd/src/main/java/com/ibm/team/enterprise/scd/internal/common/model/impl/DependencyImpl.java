package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IBooleanAttribute;
import com.ibm.team.enterprise.scd.common.model.IComplexAttributeHandle;
import com.ibm.team.enterprise.scd.common.model.IDependency;
import com.ibm.team.enterprise.scd.common.model.IDependencyHandle;
import com.ibm.team.enterprise.scd.common.model.INumberAttribute;
import com.ibm.team.enterprise.scd.common.model.IStringAttribute;
import com.ibm.team.enterprise.scd.internal.common.model.Dependency;
import com.ibm.team.enterprise.scd.internal.common.model.DependencyHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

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

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dependency</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getFileType <em>File Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getLogicalName <em>Logical Name</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getPath <em>Path</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getReferenceType <em>Reference Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#isIgnoreInBuild <em>Ignore In Build</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getStringAttributes <em>String Attributes</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getBooleanAttributes <em>Boolean Attributes</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getNumberAttributes <em>Number Attributes</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getComplexAttributes <em>Complex Attributes</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.DependencyImpl#getExtendedItem <em>Extended Item</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class DependencyImpl extends SimpleItemImpl implements Dependency {
	/**
	 * Bit flags holding the set state of the features and the value of the Ignore In Build attribute.
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
   * The default value of the '{@link #getFileType() <em>File Type</em>}' attribute.
   * @see #getFileType()
   * @generated
   * @ordered
   */
	protected static final String FILE_TYPE_EDEFAULT = null;

	/**
   * The cached value of the '{@link #getFileType() <em>File Type</em>}' attribute.
   * @see #getFileType()
   * @generated
   * @ordered
   */
	protected String fileType = FILE_TYPE_EDEFAULT;

	/**
   * The flag representing whether the File Type attribute has been set.
   * @generated
   * @ordered
   */
	protected static final int FILE_TYPE_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getLogicalName() <em>Logical Name</em>}' attribute.
	 * @see #getLogicalName()
	 * @generated
	 * @ordered
	 */
	protected static final String LOGICAL_NAME_EDEFAULT = null;

	/**
   * The cached value of the '{@link #getLogicalName() <em>Logical Name</em>}' attribute.
   * @see #getLogicalName()
   * @generated
   * @ordered
   */
	protected String logicalName = LOGICAL_NAME_EDEFAULT;

	/**
   * The flag representing whether the Logical Name attribute has been set.
   * @generated
   * @ordered
   */
	protected static final int LOGICAL_NAME_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getPath() <em>Path</em>}' attribute.
	 * @see #getPath()
	 * @generated
	 * @ordered
	 */
	protected static final String PATH_EDEFAULT = null;

	/**
   * The cached value of the '{@link #getPath() <em>Path</em>}' attribute.
   * @see #getPath()
   * @generated
   * @ordered
   */
	protected String path = PATH_EDEFAULT;

	/**
   * The flag representing whether the Path attribute has been set.
   * @generated
   * @ordered
   */
	protected static final int PATH_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getReferenceType() <em>Reference Type</em>}' attribute.
	 * @see #getReferenceType()
	 * @generated
	 * @ordered
	 */
	protected static final String REFERENCE_TYPE_EDEFAULT = null;

	/**
   * The cached value of the '{@link #getReferenceType() <em>Reference Type</em>}' attribute.
   * @see #getReferenceType()
   * @generated
   * @ordered
   */
	protected String referenceType = REFERENCE_TYPE_EDEFAULT;

	/**
   * The flag representing whether the Reference Type attribute has been set.
   * @generated
   * @ordered
   */
	protected static final int REFERENCE_TYPE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #isIgnoreInBuild() <em>Ignore In Build</em>}' attribute.
	 * @see #isIgnoreInBuild()
	 * @generated
	 * @ordered
	 */
	protected static final boolean IGNORE_IN_BUILD_EDEFAULT = false;

	/**
   * The flag representing the value of the '{@link #isIgnoreInBuild() <em>Ignore In Build</em>}' attribute.
   * @see #isIgnoreInBuild()
   * @generated
   * @ordered
   */
	protected static final int IGNORE_IN_BUILD_EFLAG = 1 << 15;

	/**
   * The flag representing whether the Ignore In Build attribute has been set.
   * @generated
   * @ordered
   */
	protected static final int IGNORE_IN_BUILD_ESETFLAG = 1 << 16;

	/**
   * The cached value of the '{@link #getStringAttributes() <em>String Attributes</em>}' containment reference list.
   * @see #getStringAttributes()
   * @generated
   * @ordered
   */
	protected EList stringAttributes;

	/**
   * The cached value of the '{@link #getBooleanAttributes() <em>Boolean Attributes</em>}' containment reference list.
   * @see #getBooleanAttributes()
   * @generated
   * @ordered
   */
	protected EList booleanAttributes;

	/**
   * The cached value of the '{@link #getNumberAttributes() <em>Number Attributes</em>}' containment reference list.
   * @see #getNumberAttributes()
   * @generated
   * @ordered
   */
	protected EList numberAttributes;

	/**
   * The cached value of the '{@link #getComplexAttributes() <em>Complex Attributes</em>}' reference list.
   * @see #getComplexAttributes()
   * @generated
   * @ordered
   */
	protected EList complexAttributes;

	/**
   * The cached value of the '{@link #getExtendedItem() <em>Extended Item</em>}' reference.
   * @see #getExtendedItem()
   * @generated
   * @ordered
   */
	protected IItemHandle extendedItem;

	/**
   * The flag representing whether the Extended Item reference has been set.
   * @generated
   * @ordered
   */
	protected static final int EXTENDED_ITEM_ESETFLAG = 1 << 17;

	/**
	 * The difference between the package's feature ID of File Type and the local feature ID 18.
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.DEPENDENCY
			.getFeatureID(ScdPackage.Literals.DEPENDENCY__FILE_TYPE) - 18;

	/**
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 */
	protected DependencyImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --><!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ScdPackage.Literals.DEPENDENCY;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setFileType(String newFileType) {
		String oldFileType = fileType;
		fileType = newFileType;
		boolean oldFileTypeESet = (ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldFileType, fileType, !oldFileTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetFileType() {
		String oldFileType = fileType;
		boolean oldFileTypeESet = (ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0;
		fileType = FILE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~FILE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFileType, FILE_TYPE_EDEFAULT, oldFileTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetFileType() {
		if ((ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getLogicalName() {
		return logicalName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setLogicalName(String newLogicalName) {
		String oldLogicalName = logicalName;
		logicalName = newLogicalName;
		boolean oldLogicalNameESet = (ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= LOGICAL_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldLogicalName, logicalName, !oldLogicalNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetLogicalName() {
		String oldLogicalName = logicalName;
		boolean oldLogicalNameESet = (ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0;
		logicalName = LOGICAL_NAME_EDEFAULT;
		ALL_FLAGS &= ~LOGICAL_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldLogicalName, LOGICAL_NAME_EDEFAULT, oldLogicalNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetLogicalName() {
		if ((ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getPath() {
		return path;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPath(String newPath) {
		String oldPath = path;
		path = newPath;
		boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
		ALL_FLAGS |= PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldPath, path, !oldPathESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPath() {
		String oldPath = path;
		boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
		path = PATH_EDEFAULT;
		ALL_FLAGS &= ~PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldPath, PATH_EDEFAULT, oldPathESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPath() {
		if ((ALL_FLAGS & PATH_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getReferenceType() {
		return referenceType;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReferenceType(String newReferenceType) {
		String oldReferenceType = referenceType;
		referenceType = newReferenceType;
		boolean oldReferenceTypeESet = (ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldReferenceType, referenceType, !oldReferenceTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReferenceType() {
		String oldReferenceType = referenceType;
		boolean oldReferenceTypeESet = (ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0;
		referenceType = REFERENCE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldReferenceType, REFERENCE_TYPE_EDEFAULT, oldReferenceTypeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReferenceType() {
		if ((ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isIgnoreInBuild() {
		if ((ALL_FLAGS & IGNORE_IN_BUILD_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setIgnoreInBuild(boolean newIgnoreInBuild) {
		boolean oldIgnoreInBuild = (ALL_FLAGS & IGNORE_IN_BUILD_EFLAG) != 0;
		if (newIgnoreInBuild)
			ALL_FLAGS |= IGNORE_IN_BUILD_EFLAG;
		else
			ALL_FLAGS &= ~IGNORE_IN_BUILD_EFLAG;
		boolean oldIgnoreInBuildESet = (ALL_FLAGS & IGNORE_IN_BUILD_ESETFLAG) != 0;
		ALL_FLAGS |= IGNORE_IN_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldIgnoreInBuild, newIgnoreInBuild, !oldIgnoreInBuildESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetIgnoreInBuild() {
		boolean oldIgnoreInBuild = (ALL_FLAGS & IGNORE_IN_BUILD_EFLAG) != 0;
		boolean oldIgnoreInBuildESet = (ALL_FLAGS & IGNORE_IN_BUILD_ESETFLAG) != 0;
		ALL_FLAGS &= ~IGNORE_IN_BUILD_EFLAG;
		ALL_FLAGS &= ~IGNORE_IN_BUILD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldIgnoreInBuild, IGNORE_IN_BUILD_EDEFAULT, oldIgnoreInBuildESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetIgnoreInBuild() {
		if ((ALL_FLAGS & IGNORE_IN_BUILD_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getStringAttributes() {
		if (stringAttributes == null) {
			stringAttributes = new EObjectContainmentEList.Unsettable(IStringAttribute.class, this, 23 + EOFFSET_CORRECTION);
		}
		return stringAttributes;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetStringAttributes() {
		if (stringAttributes != null)
			((InternalEList.Unsettable)stringAttributes).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetStringAttributes() {
		if (stringAttributes != null)
			return ((InternalEList.Unsettable)stringAttributes).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getBooleanAttributes() {
		if (booleanAttributes == null) {
			booleanAttributes = new EObjectContainmentEList.Unsettable(IBooleanAttribute.class, this, 24 + EOFFSET_CORRECTION);
		}
		return booleanAttributes;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetBooleanAttributes() {
		if (booleanAttributes != null)
			((InternalEList.Unsettable)booleanAttributes).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBooleanAttributes() {
		if (booleanAttributes != null)
			return ((InternalEList.Unsettable)booleanAttributes).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getNumberAttributes() {
		if (numberAttributes == null) {
			numberAttributes = new EObjectContainmentEList.Unsettable(INumberAttribute.class, this, 25 + EOFFSET_CORRECTION);
		}
		return numberAttributes;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetNumberAttributes() {
		if (numberAttributes != null)
			((InternalEList.Unsettable)numberAttributes).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetNumberAttributes() {
		if (numberAttributes != null)
			return ((InternalEList.Unsettable)numberAttributes).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getComplexAttributes() {
		if (complexAttributes == null) {
			complexAttributes = new EObjectResolvingEList.Unsettable(IComplexAttributeHandle.class, this, 26 + EOFFSET_CORRECTION);
		}
		return complexAttributes;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetComplexAttributes() {
		if (complexAttributes != null)
			((InternalEList.Unsettable)complexAttributes).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetComplexAttributes() {
		if (complexAttributes != null)
			return ((InternalEList.Unsettable)complexAttributes).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IItemHandle getExtendedItem() {
		if (extendedItem != null && ((EObject)extendedItem).eIsProxy()) {
			InternalEObject oldExtendedItem = (InternalEObject)extendedItem;
			extendedItem = (IItemHandle)eResolveProxy(oldExtendedItem);
			if (extendedItem != oldExtendedItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 27 + EOFFSET_CORRECTION, oldExtendedItem, extendedItem));
			}
		}
		return extendedItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IItemHandle basicGetExtendedItem() {
		return extendedItem;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setExtendedItem(IItemHandle newExtendedItem) {
		IItemHandle oldExtendedItem = extendedItem;
		extendedItem = newExtendedItem;
		boolean oldExtendedItemESet = (ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= EXTENDED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldExtendedItem, extendedItem, !oldExtendedItemESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetExtendedItem() {
		IItemHandle oldExtendedItem = extendedItem;
		boolean oldExtendedItemESet = (ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0;
		extendedItem = null;
		ALL_FLAGS &= ~EXTENDED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldExtendedItem, null, oldExtendedItemESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetExtendedItem() {
		if ((ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return ((InternalEList)getStringAttributes()).basicRemove(otherEnd, msgs);
			case 24:
				return ((InternalEList)getBooleanAttributes()).basicRemove(otherEnd, msgs);
			case 25:
				return ((InternalEList)getNumberAttributes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return getFileType();
			case 19:
				return getLogicalName();
			case 20:
				return getPath();
			case 21:
				return getReferenceType();
			case 22:
				return isIgnoreInBuild() ? Boolean.TRUE : Boolean.FALSE;
			case 23:
				return getStringAttributes();
			case 24:
				return getBooleanAttributes();
			case 25:
				return getNumberAttributes();
			case 26:
				return getComplexAttributes();
			case 27:
				if (resolve) return getExtendedItem();
				return basicGetExtendedItem();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setFileType((String)newValue);
				return;
			case 19:
				setLogicalName((String)newValue);
				return;
			case 20:
				setPath((String)newValue);
				return;
			case 21:
				setReferenceType((String)newValue);
				return;
			case 22:
				setIgnoreInBuild(((Boolean)newValue).booleanValue());
				return;
			case 23:
				getStringAttributes().clear();
				getStringAttributes().addAll((Collection)newValue);
				return;
			case 24:
				getBooleanAttributes().clear();
				getBooleanAttributes().addAll((Collection)newValue);
				return;
			case 25:
				getNumberAttributes().clear();
				getNumberAttributes().addAll((Collection)newValue);
				return;
			case 26:
				getComplexAttributes().clear();
				getComplexAttributes().addAll((Collection)newValue);
				return;
			case 27:
				setExtendedItem((IItemHandle)newValue);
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
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetFileType();
				return;
			case 19:
				unsetLogicalName();
				return;
			case 20:
				unsetPath();
				return;
			case 21:
				unsetReferenceType();
				return;
			case 22:
				unsetIgnoreInBuild();
				return;
			case 23:
				unsetStringAttributes();
				return;
			case 24:
				unsetBooleanAttributes();
				return;
			case 25:
				unsetNumberAttributes();
				return;
			case 26:
				unsetComplexAttributes();
				return;
			case 27:
				unsetExtendedItem();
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
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetFileType();
			case 19:
				return isSetLogicalName();
			case 20:
				return isSetPath();
			case 21:
				return isSetReferenceType();
			case 22:
				return isSetIgnoreInBuild();
			case 23:
				return isSetStringAttributes();
			case 24:
				return isSetBooleanAttributes();
			case 25:
				return isSetNumberAttributes();
			case 26:
				return isSetComplexAttributes();
			case 27:
				return isSetExtendedItem();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IDependencyHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == DependencyHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IDependency.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == Dependency.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (fileType: ");
		if ((ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0) result.append(fileType); else result.append("<unset>");
		result.append(", logicalName: ");
		if ((ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0) result.append(logicalName); else result.append("<unset>");
		result.append(", path: ");
		if ((ALL_FLAGS & PATH_ESETFLAG) != 0) result.append(path); else result.append("<unset>");
		result.append(", referenceType: ");
		if ((ALL_FLAGS & REFERENCE_TYPE_ESETFLAG) != 0) result.append(referenceType); else result.append("<unset>");
		result.append(", ignoreInBuild: ");
		if ((ALL_FLAGS & IGNORE_IN_BUILD_ESETFLAG) != 0) result.append((ALL_FLAGS & IGNORE_IN_BUILD_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //DependencyImpl
