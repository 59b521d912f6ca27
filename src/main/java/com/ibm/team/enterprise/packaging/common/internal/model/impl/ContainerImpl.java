package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.enterprise.packaging.common.internal.model.Container;
import com.ibm.team.enterprise.packaging.common.internal.model.ContainerType;
import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.model.IContainer;
import com.ibm.team.enterprise.packaging.common.model.IResource;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Container</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getChangeType <em>Change Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#isMissing <em>Missing</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getRootDir <em>Root Dir</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getDeployType <em>Deploy Type</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getWorkitem <em>Workitem</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.ContainerImpl#getResources <em>Resources</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ContainerImpl extends HelperImpl implements Container {

	/**
	 * A bit field used to store boolean attributes and isSet flags.
	 * @generated This field/method will be replaced during code generation 
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getName() <em>Name</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected static final ContainerType TYPE_EDEFAULT = ContainerType.CONTAINER_TYPE_PDS_LITERAL;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getType()
	 * @generated
	 * @ordered
	 */
	protected ContainerType type = TYPE_EDEFAULT;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getType() <em>Type</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int TYPE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getChangeType() <em>Change Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangeType()
	 * @generated
	 * @ordered
	 */
	protected static final String CHANGE_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getChangeType() <em>Change Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChangeType()
	 * @generated
	 * @ordered
	 */
	protected String changeType = CHANGE_TYPE_EDEFAULT;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getChangeType() <em>Change Type</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int CHANGE_TYPE_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #isMissing() <em>Missing</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isMissing()
	 * @generated
	 * @ordered
	 */
	protected static final boolean MISSING_EDEFAULT = false;

	/**
	 * The flag holding the value of the '{@link #isMissing() <em>Missing</em>}' attribute.
	 * 
	 * @generated This field/method will be replaced during code generation.
	 */
	protected static final int MISSING_EFLAG = 1 << 4;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #isMissing() <em>Missing</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int MISSING_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getRootDir() <em>Root Dir</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRootDir()
	 * @generated
	 * @ordered
	 */
	protected static final String ROOT_DIR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRootDir() <em>Root Dir</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRootDir()
	 * @generated
	 * @ordered
	 */
	protected String rootDir = ROOT_DIR_EDEFAULT;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getRootDir() <em>Root Dir</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int ROOT_DIR_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDeployType()
	 * @generated
	 * @ordered
	 */
	protected static final String DEPLOY_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDeployType() <em>Deploy Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDeployType()
	 * @generated
	 * @ordered
	 */
	protected String deployType = DEPLOY_TYPE_EDEFAULT;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getDeployType() <em>Deploy Type</em>}' attribute has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int DEPLOY_TYPE_ESETFLAG = 1 << 7;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EMap properties;

	/**
	 * The cached value of the '{@link #getWorkitem() <em>Workitem</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkitem()
	 * @generated
	 * @ordered
	 */
	protected IWorkItemHandle workitem;

	/**
	 * <p>
	 * This flag indicates whether the '{@link #getWorkitem() <em>Workitem</em>}' reference has been set.
	 * </p>
	 * 
	 * @generated This field/method will be replaced during code generation 
	 */
	protected static final int WORKITEM_ESETFLAG = 1 << 8;

	/**
	 * The cached value of the '{@link #getResources() <em>Resources</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResources()
	 * @generated
	 * @ordered
	 */
	protected EList resources;

	/**
	 * <p>
	 * Offset between the feature IDs of this class and the local feature numbers used in the switch statements.
	 * </p>
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.CONTAINER.getFeatureID(ModelPackage.Literals.CONTAINER__NAME) - 1;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ContainerImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated 
	 */
	protected EClass eStaticClass() {
		return ModelPackage.Literals.CONTAINER;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getName <em>Name</em>}' attribute.
	 * @generated
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getName <em>Name</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newName The new value of the '{@link ContainerImpl#getName <em>Name</em>}' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getName <em>Name</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetName()
	 * @see #setName(String)
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getName <em>Name</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Name</em>' attribute is set
	 * @see #unsetName()
	 * @see #getName
	 * @see #setName(String)
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getType <em>Type</em>}' attribute.
	 * @generated
	 */
	public ContainerType getType() {
		return this.type;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getType <em>Type</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newType The new value of the '{@link ContainerImpl#getType <em>Type</em>}' attribute.
	 * @see #isSetType()
	 * @see #unsetType()
	 */
	public void setType(ContainerType newType) {
		ContainerType oldType = type;
		type = newType == null ? TYPE_EDEFAULT : newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getType <em>Type</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetType()
	 * @see #setType(ContainerType)
	 */
	public void unsetType() {
		ContainerType oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getType <em>Type</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Type</em>' attribute is set
	 * @see #unsetType()
	 * @see #getType
	 * @see #setType(ContainerType)
	 */
	public boolean isSetType() {
		return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getChangeType <em>Change Type</em>}' attribute.
	 * @generated
	 */
	public String getChangeType() {
		return this.changeType;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getChangeType <em>Change Type</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newChangeType The new value of the '{@link ContainerImpl#getChangeType <em>Change Type</em>}' attribute.
	 * @see #isSetChangeType()
	 * @see #unsetChangeType()
	 */
	public void setChangeType(String newChangeType) {
		String oldChangeType = changeType;
		changeType = newChangeType;
		boolean oldChangeTypeESet = (ALL_FLAGS & CHANGE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= CHANGE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldChangeType, changeType, !oldChangeTypeESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getChangeType <em>Change Type</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetChangeType()
	 * @see #setChangeType(String)
	 */
	public void unsetChangeType() {
		String oldChangeType = changeType;
		boolean oldChangeTypeESet = (ALL_FLAGS & CHANGE_TYPE_ESETFLAG) != 0;
		changeType = CHANGE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~CHANGE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldChangeType, CHANGE_TYPE_EDEFAULT, oldChangeTypeESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getChangeType <em>Change Type</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Change Type</em>' attribute is set
	 * @see #unsetChangeType()
	 * @see #getChangeType
	 * @see #setChangeType(String)
	 */
	public boolean isSetChangeType() {
		return (ALL_FLAGS & CHANGE_TYPE_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#isMissing <em>Missing</em>}' attribute.
	 * @generated NOT
	 */
	public boolean isMissing() {
		return (ALL_FLAGS & MISSING_EFLAG) != 0;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#isMissing <em>Missing</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newMissing The new value of the '{@link ContainerImpl#isMissing <em>Missing</em>}' attribute.
	 * @see #isSetMissing()
	 * @see #unsetMissing()
	 */
	public void setMissing(boolean newMissing) {
		boolean oldMissing = (ALL_FLAGS & MISSING_EFLAG) != 0;
		if (newMissing)
			ALL_FLAGS |= MISSING_EFLAG;
		else
			ALL_FLAGS &= ~MISSING_EFLAG;
		boolean oldMissingESet = (ALL_FLAGS & MISSING_ESETFLAG) != 0;
		ALL_FLAGS |= MISSING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldMissing, newMissing, !oldMissingESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#isMissing <em>Missing</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetMissing()
	 * @see #setMissing(boolean)
	 */
	public void unsetMissing() {
		boolean oldMissing = (ALL_FLAGS & MISSING_EFLAG) != 0;
		boolean oldMissingESet = (ALL_FLAGS & MISSING_ESETFLAG) != 0;
		ALL_FLAGS &= ~MISSING_EFLAG;
		ALL_FLAGS &= ~MISSING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldMissing, MISSING_EDEFAULT, oldMissingESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#isMissing <em>Missing</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Missing</em>' attribute is set
	 * @see #unsetMissing()
	 * @see #isMissing
	 * @see #setMissing(boolean)
	 */
	public boolean isSetMissing() {
		return (ALL_FLAGS & MISSING_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getRootDir <em>Root Dir</em>}' attribute.
	 * @generated
	 */
	public String getRootDir() {
		return this.rootDir;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getRootDir <em>Root Dir</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newRootDir The new value of the '{@link ContainerImpl#getRootDir <em>Root Dir</em>}' attribute.
	 * @see #isSetRootDir()
	 * @see #unsetRootDir()
	 */
	public void setRootDir(String newRootDir) {
		String oldRootDir = rootDir;
		rootDir = newRootDir;
		boolean oldRootDirESet = (ALL_FLAGS & ROOT_DIR_ESETFLAG) != 0;
		ALL_FLAGS |= ROOT_DIR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldRootDir, rootDir, !oldRootDirESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getRootDir <em>Root Dir</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetRootDir()
	 * @see #setRootDir(String)
	 */
	public void unsetRootDir() {
		String oldRootDir = rootDir;
		boolean oldRootDirESet = (ALL_FLAGS & ROOT_DIR_ESETFLAG) != 0;
		rootDir = ROOT_DIR_EDEFAULT;
		ALL_FLAGS &= ~ROOT_DIR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldRootDir, ROOT_DIR_EDEFAULT, oldRootDirESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getRootDir <em>Root Dir</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Root Dir</em>' attribute is set
	 * @see #unsetRootDir()
	 * @see #getRootDir
	 * @see #setRootDir(String)
	 */
	public boolean isSetRootDir() {
		return (ALL_FLAGS & ROOT_DIR_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getDeployType <em>Deploy Type</em>}' attribute.
	 * @generated
	 */
	public String getDeployType() {
		return this.deployType;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getDeployType <em>Deploy Type</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newDeployType The new value of the '{@link ContainerImpl#getDeployType <em>Deploy Type</em>}' attribute.
	 * @see #isSetDeployType()
	 * @see #unsetDeployType()
	 */
	public void setDeployType(String newDeployType) {
		String oldDeployType = deployType;
		deployType = newDeployType;
		boolean oldDeployTypeESet = (ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldDeployType, deployType, !oldDeployTypeESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getDeployType <em>Deploy Type</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetDeployType()
	 * @see #setDeployType(String)
	 */
	public void unsetDeployType() {
		String oldDeployType = deployType;
		boolean oldDeployTypeESet = (ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
		deployType = DEPLOY_TYPE_EDEFAULT;
		ALL_FLAGS &= ~DEPLOY_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldDeployType, DEPLOY_TYPE_EDEFAULT, oldDeployTypeESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getDeployType <em>Deploy Type</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Deploy Type</em>' attribute is set
	 * @see #unsetDeployType()
	 * @see #getDeployType
	 * @see #setDeployType(String)
	 */
	public boolean isSetDeployType() {
		return (ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getProperties <em>Properties</em>}' map.
	 * @generated
	 */
	public Map getProperties() {
		if (properties == null) {
			properties = new EcoreEMap.Unsettable(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY, StringToStringMapEntryImpl.class, this, 7 + EOFFSET_CORRECTION);
		}
		return properties.map();
	}

	/**
	 * <p>
	 * Unsets the value of the '{@link ContainerImpl#getProperties <em>Properties</em>}' map.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetProperties()
	 * @see #getProperties()
	 */
	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getProperties <em>Properties</em>}' map is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Properties</em>' map is set
	 * @see #unsetProperties()
	 * @see #getProperties()
	 */
	public boolean isSetProperties() {
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getWorkitem <em>Workitem</em>}' reference.
	 * @generated NOT
	 */
	public IWorkItemHandle getWorkitem() {
		if (workitem != null && ((EObject) workitem).eIsProxy()) {
			InternalEObject oldWorkitem = (InternalEObject) workitem;
			workitem = (IWorkItemHandle) eResolveProxy(oldWorkitem);
			if (workitem != oldWorkitem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8 + EOFFSET_CORRECTION, oldWorkitem, workitem));
			}
		}
		return workitem;
	}

	/**
	 * <p>
	 * Returns the value of the '<em><b>Workitem</b></em>' reference.
	 * </p>
	 * <p>
	 * <p/>
	 * 
	 * @return the value of the '<em>Workitem</em>' reference.
	 * @generated NOT
	 */
	public IWorkItemHandle basicGetWorkitem() {
		return workitem;
	}

	/**
	 * <p>
	 * Sets the cached value of '{@link ContainerImpl#getWorkitem <em>Workitem</em>}' attribute to the new value, and sets the corresponding isSet flag.
	 * </p>
	 * 
	 * @generated NOT
	 * @param newWorkitem The new value of the '{@link ContainerImpl#getWorkitem <em>Workitem</em>}' attribute.
	 * @see #isSetWorkitem()
	 * @see #unsetWorkitem()
	 */
	public void setWorkitem(IWorkItemHandle newWorkitem) {
		IWorkItemHandle oldWorkitem = workitem;
		workitem = newWorkitem;
		boolean oldWorkitemESet = (ALL_FLAGS & WORKITEM_ESETFLAG) != 0;
		ALL_FLAGS |= WORKITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldWorkitem, workitem, !oldWorkitemESet));
	}

	/**
	 * <p>
	 * Unsets the cached value of the '{@link ContainerImpl#getWorkitem <em>Workitem</em>}' attribute and resets its isSet flag to false.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetWorkitem()
	 * @see #setWorkitem(IWorkItemHandle)
	 */
	public void unsetWorkitem() {
		IWorkItemHandle oldWorkitem = workitem;
		boolean oldWorkitemESet = (ALL_FLAGS & WORKITEM_ESETFLAG) != 0;
		workitem = null;
		ALL_FLAGS &= ~WORKITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldWorkitem, null, oldWorkitemESet));
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getWorkitem <em>Workitem</em>}' attribute is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Workitem</em>' attribute is set
	 * @see #unsetWorkitem()
	 * @see #getWorkitem
	 * @see #setWorkitem(IWorkItemHandle)
	 */
	public boolean isSetWorkitem() {
		return (ALL_FLAGS & WORKITEM_ESETFLAG) != 0;
	}

	/**
	 * <p>
	 * <p/>
	 * 
	 * @return The the value of the '{@link ContainerImpl#getResources <em>Resources</em>}' containment reference list.
	 * @generated
	 */
	public List getResources() {
		if (resources == null) {
			resources = new EObjectContainmentEList.Unsettable(IResource.class, this, 9 + EOFFSET_CORRECTION);
		}
		return resources;
	}

	/**
	 * <p>
	 * Unsets the value of the '{@link ContainerImpl#getResources <em>Resources</em>}' containment reference list.
	 * </p>
	 * 
	 * @generated NOT
	 * @see #isSetResources()
	 * @see #getResources()
	 */
	public void unsetResources() {
		if (resources != null)
			((InternalEList.Unsettable) resources).unset();
	}

	/**
	 * <p>
	 * Returns whether the value of the '{@link ContainerImpl#getResources <em>Resources</em>}' containment reference list is set.
	 * </p>
	 * 
	 * @generated NOT
	 * @return whether the value of the '<em>Resources</em>' containment reference list is set
	 * @see #unsetResources()
	 * @see #getResources()
	 */
	public boolean isSetResources() {
		return resources != null && ((InternalEList.Unsettable) resources).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return ((InternalEList) ((EMap.InternalMapView) getProperties()).eMap()).basicRemove(otherEnd, msgs);
			case 9:
				return ((InternalEList) getResources()).basicRemove(otherEnd, msgs);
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
			case 1:
				return getName();
			case 2:
				return getType();
			case 3:
				return getChangeType();
			case 4:
				return isMissing() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return getRootDir();
			case 6:
				return getDeployType();
			case 7:
				if (coreType)
					return ((EMap.InternalMapView) getProperties()).eMap();
				else
					return getProperties();
			case 8:
				if (resolve)
					return getWorkitem();
				return basicGetWorkitem();
			case 9:
				return getResources();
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
			case 1:
				setName((String) newValue);
				return;
			case 2:
				setType((ContainerType) newValue);
				return;
			case 3:
				setChangeType((String) newValue);
				return;
			case 4:
				setMissing((Boolean) newValue);
				return;
			case 5:
				setRootDir((String) newValue);
				return;
			case 6:
				setDeployType((String) newValue);
				return;
			case 7:
				((EStructuralFeature.Setting) ((EMap.InternalMapView) getProperties()).eMap()).set(newValue);
				return;
			case 8:
				setWorkitem((IWorkItemHandle) newValue);
				return;
			case 9:
				getResources().clear();
				getResources().addAll((Collection) newValue);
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
			case 1:
				unsetName();
				return;
			case 2:
				unsetType();
				return;
			case 3:
				unsetChangeType();
				return;
			case 4:
				unsetMissing();
				return;
			case 5:
				unsetRootDir();
				return;
			case 6:
				unsetDeployType();
				return;
			case 7:
				unsetProperties();
				return;
			case 8:
				unsetWorkitem();
				return;
			case 9:
				unsetResources();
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
			case 1:
				return isSetName();
			case 2:
				return isSetType();
			case 3:
				return isSetChangeType();
			case 4:
				return isSetMissing();
			case 5:
				return isSetRootDir();
			case 6:
				return isSetDeployType();
			case 7:
				return isSetProperties();
			case 8:
				return isSetWorkitem();
			case 9:
				return isSetResources();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IContainer.class) {
			return -1;
		}
		if (baseClass == Container.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				case 5:
					return 5 + EOFFSET_CORRECTION;
				case 6:
					return 6 + EOFFSET_CORRECTION;
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				case 9:
					return 9 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <p>
	 * <!-- begin-user-doc --> {@inheritDoc} <!-- end-user-doc -->
	 * </p>
	 * 
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			result.append(type);
		else
			result.append("<unset>");
		result.append(", changeType: ");
		if ((ALL_FLAGS & CHANGE_TYPE_ESETFLAG) != 0)
			result.append(changeType);
		else
			result.append("<unset>");
		result.append(", missing: ");
		if ((ALL_FLAGS & MISSING_ESETFLAG) != 0)
			result.append((ALL_FLAGS & MISSING_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", rootDir: ");
		if ((ALL_FLAGS & ROOT_DIR_ESETFLAG) != 0)
			result.append(rootDir);
		else
			result.append("<unset>");
		result.append(", deployType: ");
		if ((ALL_FLAGS & DEPLOY_TYPE_ESETFLAG) != 0)
			result.append(deployType);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ContainerImpl
