package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Version</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getConfiguration <em>Configuration</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getConcept <em>Concept</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getStorage <em>Storage</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isCurrent <em>Current</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getCurrentUuid <em>Current Uuid</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isDeleted <em>Deleted</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isUnreferenced <em>Unreferenced</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getCreationTime <em>Creation Time</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isInternal <em>Internal</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getChangeSet <em>Change Set</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getCreator <em>Creator</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getPreviousVersion <em>Previous Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#isIgnored <em>Ignored</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VersionImpl#getPreviousMergeVersion <em>Previous Merge Version</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class VersionImpl extends SimpleItemImpl implements Version {

	/**
	 * A number underlying the ESetFlags.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getConfiguration() <em>Configuration</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Configuration</em>' feature is not clear, there really should be more of a description
	 * here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getConfiguration()
	 * @generated
	 * @ordered
	 */
	protected IConfigurationHandle configuration;

	/**
	 * The flag value for the '{@link #getConfiguration() <em>Configuration</em>}' reference. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConfiguration()
	 * @generated
	 * @ordered
	 */
	protected static final int CONFIGURATION_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getConcept() <em>Concept</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Concept</em>' attribute
	 * is not clear, there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getConcept()
	 * @generated
	 * @ordered
	 */
	protected String concept = CONCEPT_EDEFAULT;

	/**
	 * The default value of the '{@link #getConcept() <em>Concept</em>}' attribute <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getConcept()
	 * @generated
	 * @ordered
	 */
	protected static final String CONCEPT_EDEFAULT = null;

	/**
	 * The flag value for the '{@link #getConcept() <em>Concept</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getConcept()
	 * @generated
	 * @ordered
	 */
	protected static final int CONCEPT_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Version</em>' attribute is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected String version = VERSION_EDEFAULT;

	/**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSION_EDEFAULT = null;

	/**
	 * The flag value for the '{@link #getVersion() <em>Version</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected static final int VERSION_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getStorage() <em>Storage</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Storage</em>' attribute is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getStorage()
	 * @generated
	 * @ordered
	 */
	protected String storage = STORAGE_EDEFAULT;

	/**
	 * The default value of the '{@link #getStorage() <em>Storage</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getStorage()
	 * @generated
	 * @ordered
	 */
	protected static final String STORAGE_EDEFAULT = "";

	/**
	 * The flag value for the '{@link #getStorage() <em>Storage</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getStorage()
	 * @generated
	 * @ordered
	 */
	protected static final int STORAGE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #isCurrent() <em>Current</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isCurrent()
	 * @generated
	 * @ordered
	 */
	protected static final boolean CURRENT_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isCurrent() <em>Current</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isCurrent()
	 * @generated
	 * @ordered
	 */
	protected static final int CURRENT_EFLAG = 1 << 15;

	/**
	 * The flag value for the '{@link #isCurrent() <em>Current</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isCurrent()
	 * @generated
	 * @ordered
	 */
	protected static final int CURRENT_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getCurrentUuid() <em>Current Uuid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Current Uuid</em>' attribute is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getCurrentUuid()
	 * @generated
	 * @ordered
	 */
	protected UUID currentUuid = CURRENT_UUID_EDEFAULT;

	/**
	 * The default value of the '{@link #getCurrentUuid() <em>Current Uuid</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCurrentUuid()
	 * @generated
	 * @ordered
	 */
	protected static final UUID CURRENT_UUID_EDEFAULT = (UUID) RepositoryFactory.eINSTANCE
			.createFromString(RepositoryPackage.eINSTANCE.getUUID(), "_7M-rhiuPEeeNw4QcfmNsSg");

	/**
	 * The flag value for the '{@link #getCurrentUuid() <em>Current Uuid</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCurrentUuid()
	 * @generated
	 * @ordered
	 */
	protected static final int CURRENT_UUID_ESETFLAG = 1 << 17;

	/**
	 * The UUID used to mark current Versions.
	 */
	public static final UUID CURRENT_UUID_MARKER = UUID.valueOf("_uvhbUCnZEeeRE6hC_eK-Bg");

	/**
	 * The default value of the '{@link #getCurrentUuid() <em>Current Uuid<em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Default Current UUID</em>' attribute is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getCurrentUuid()
	 * @generated
	 * @ordered
	 */
	public static final UUID CURRENT_UUID_DEFAULT = CURRENT_UUID_EDEFAULT;

	/**
	 * The default value of the '{@link #isDeleted() <em>Deleted</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isDeleted()
	 * @generated
	 * @ordered
	 */
	protected static final boolean DELETED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDeleted() <em>Deleted</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDeleted()
	 * @generated
	 * @ordered
	 */
	protected static final int DELETED_EFLAG = 1 << 18;

	/**
	 * The flag value for the '{@link #isDeleted() <em>Deleted</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isDeleted()
	 * @generated
	 * @ordered
	 */
	protected static final int DELETED_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #isUnreferenced() <em>Unreferenced</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isUnreferenced()
	 * @generated
	 * @ordered
	 */
	protected static final boolean UNREFERENCED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isUnreferenced() <em>Unreferenced</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isUnreferenced()
	 * @generated
	 * @ordered
	 */
	protected static final int UNREFERENCED_EFLAG = 1 << 20;

	/**
	 * The flag value for the '{@link #isUnreferenced() <em>Unreferenced</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isUnreferenced()
	 * @generated
	 * @ordered
	 */
	protected static final int UNREFERENCED_ESETFLAG = 1 << 21;

	/**
	 * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp CREATION_TIME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Creation Time</em>' attribute is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

	/**
	 * The flag value for the '{@link #getCreationTime() <em>Creation Time</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreationTime()
	 * @generated
	 * @ordered
	 */
	protected static final int CREATION_TIME_ESETFLAG = 1 << 22;

	/**
	 * The default value of the '{@link #isInternal() <em>Internal</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isInternal()
	 * @generated
	 * @ordered
	 */
	protected static final boolean INTERNAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isInternal() <em>Internal</em>}' attribute. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @see #isInternal()
	 * @generated
	 * @ordered
	 */
	protected static final int INTERNAL_EFLAG = 1 << 23;

	/**
	 * The flag value for the '{@link #isInternal() <em>Internal</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isInternal()
	 * @generated
	 * @ordered
	 */
	protected static final int INTERNAL_ESETFLAG = 1 << 24;

	/**
	 * The cached value of the '{@link #getChangeSet() <em>Change Set</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Change Set</em>' reference is not clear, there
	 * really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getChangeSet()
	 * @generated
	 * @ordered
	 */
	protected IChangeSetHandle changeSet;

	/**
	 * The flag value for the '{@link #getChangeSet() <em>Change Set</em>}' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getChangeSet()
	 * @generated
	 * @ordered
	 */
	protected static final int CHANGE_SET_ESETFLAG = 1 << 25;

	/**
	 * The cached value of the '{@link #getCreator() <em>Creator</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Creator</em>' reference is not clear, there
	 * really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getCreator()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle creator;

	/**
	 * The flag value for the '{@link #getCreator() <em>Creator</em>}' reference. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #getCreator()
	 * @generated
	 * @ordered
	 */
	protected static final int CREATOR_ESETFLAG = 1 << 26;

	/**
	 * The cached value of the '{@link #getPreviousVersion() <em>Previous Version</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Previous Version</em>' reference is not clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getPreviousVersion()
	 * @generated
	 * @ordered
	 */
	protected VersionHandle previousVersion;

	/**
	 * The flag value for the '{@link #getPreviousVersion() <em>Previous Version</em>}' reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * @see #getPreviousVersion()
	 * @generated
	 * @ordered
	 */
	protected static final int PREVIOUS_VERSION_ESETFLAG = 1 << 27;

	/**
	 * The default value of the '{@link #isIgnored() <em>Ignored</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isIgnored()
	 * @generated
	 * @ordered
	 */
	protected static final boolean IGNORED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isIgnored() <em>Ignored</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isIgnored()
	 * @generated
	 * @ordered
	 */
	protected static final int IGNORED_EFLAG = 1 << 28;

	/**
	 * The flag value for the '{@link #isIgnored() <em>Ignored</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @see #isIgnored()
	 * @generated
	 * @ordered
	 */
	protected static final int IGNORED_ESETFLAG = 1 << 29;

	/**
	 * The cached value of the '{@link #getPreviousMergeVersion() <em>Previous Merge Version</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Previous Merge Version</em>' reference is not
	 * clear, there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @see #getPreviousMergeVersion()
	 * @generated
	 * @ordered
	 */
	protected VersionHandle previousMergeVersion;

	/**
	 * The flag value for the '{@link #getPreviousMergeVersion() <em>Previous Merge Version</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPreviousMergeVersion()
	 * @generated
	 * @ordered
	 */
	protected static final int PREVIOUS_MERGE_VERSION_ESETFLAG = 1 << 30;

	/**
	 * Magic number, allowing us to use an inline feature id correction.
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.VERSION
			.getFeatureID(VvcmodelPackage.Literals.VERSION__CONFIGURATION) - VvcmodelPackage.VERSION__CONFIGURATION;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected VersionImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.VERSION;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IConfigurationHandle getConfiguration() {
		if (configuration != null && ((EObject) configuration).eIsProxy()) {
			InternalEObject oldConfiguration = (InternalEObject) configuration;
			configuration = (IConfigurationHandle) eResolveProxy(oldConfiguration);
			if (configuration != oldConfiguration) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							VvcmodelPackage.VERSION__CONFIGURATION + EOFFSET_CORRECTION,
							oldConfiguration, configuration));
				}
			}
		}
		return configuration;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IConfigurationHandle basicGetConfiguration() {
		return configuration;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setConfiguration(IConfigurationHandle newConfiguration) {
		IConfigurationHandle oldConfiguration = configuration;
		configuration = newConfiguration;
		boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CONFIGURATION + EOFFSET_CORRECTION,
					oldConfiguration, configuration, !oldConfigurationESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetConfiguration() {
		IConfigurationHandle oldConfiguration = configuration;
		boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
		configuration = null;
		ALL_FLAGS &= ~CONFIGURATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CONFIGURATION + EOFFSET_CORRECTION,
					oldConfiguration, null, oldConfigurationESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetConfiguration() {
		if ((ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getConcept() {
		return concept;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setConcept(String newConcept) {
		String oldConcept = concept;
		concept = newConcept;
		boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
		ALL_FLAGS |= CONCEPT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CONCEPT + EOFFSET_CORRECTION,
					oldConcept, concept, !oldConceptESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetConcept() {
		String oldConcept = concept;
		boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
		concept = CONCEPT_EDEFAULT;
		ALL_FLAGS &= ~CONCEPT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CONCEPT + EOFFSET_CORRECTION,
					oldConcept, CONCEPT_EDEFAULT, oldConceptESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetConcept() {
		if ((ALL_FLAGS & CONCEPT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__VERSION + EOFFSET_CORRECTION,
					oldVersion, version, !oldVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetVersion() {
		String oldVersion = version;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		version = VERSION_EDEFAULT;
		ALL_FLAGS &= ~VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__VERSION + EOFFSET_CORRECTION,
					oldVersion, VERSION_EDEFAULT, oldVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetVersion() {
		if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getStorage() {
		return storage;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setStorage(String newStorage) {
		String oldStorage = storage;
		storage = newStorage;
		boolean oldStorageESet = (ALL_FLAGS & STORAGE_ESETFLAG) != 0;
		ALL_FLAGS |= STORAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__STORAGE + EOFFSET_CORRECTION,
					oldStorage, storage, !oldStorageESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetStorage() {
		String oldStorage = storage;
		boolean oldStorageESet = (ALL_FLAGS & STORAGE_ESETFLAG) != 0;
		storage = STORAGE_EDEFAULT;
		ALL_FLAGS &= ~STORAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__STORAGE + EOFFSET_CORRECTION,
					oldStorage, STORAGE_EDEFAULT, oldStorageESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetStorage() {
		if ((ALL_FLAGS & STORAGE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isCurrent() {
		if ((ALL_FLAGS & CURRENT_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCurrent(boolean newCurrent) {
		boolean oldCurrent = (ALL_FLAGS & CURRENT_EFLAG) != 0;
		if (newCurrent)
			ALL_FLAGS |= CURRENT_EFLAG;
		else
			ALL_FLAGS &= ~CURRENT_EFLAG;
		boolean oldCurrentESet = (ALL_FLAGS & CURRENT_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CURRENT + EOFFSET_CORRECTION,
					oldCurrent, newCurrent, !oldCurrentESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCurrent() {
		boolean oldCurrent = (ALL_FLAGS & CURRENT_EFLAG) != 0;
		boolean oldCurrentESet = (ALL_FLAGS & CURRENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CURRENT_EFLAG;
		ALL_FLAGS &= ~CURRENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CURRENT + EOFFSET_CORRECTION,
					oldCurrent, CURRENT_EDEFAULT, oldCurrentESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCurrent() {
		if ((ALL_FLAGS & CURRENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public UUID getCurrentUuid() {
		if (currentUuid == null || currentUuid.equals(CURRENT_UUID_EDEFAULT)) {
			currentUuid = isCurrent() ? CURRENT_UUID_MARKER : getItemId();
		}
		return currentUuid;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCurrentUuid(UUID newCurrentUuid) {
		UUID oldCurrentUuid = currentUuid;
		currentUuid = newCurrentUuid;
		boolean oldCurrentUuidESet = (ALL_FLAGS & CURRENT_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_UUID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CURRENT_UUID + EOFFSET_CORRECTION,
					oldCurrentUuid, currentUuid, !oldCurrentUuidESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCurrentUuid() {
		UUID oldCurrentUuid = currentUuid;
		boolean oldCurrentUuidESet = (ALL_FLAGS & CURRENT_UUID_ESETFLAG) != 0;
		currentUuid = CURRENT_UUID_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_UUID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CURRENT_UUID + EOFFSET_CORRECTION,
					oldCurrentUuid, CURRENT_UUID_EDEFAULT, oldCurrentUuidESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCurrentUuid() {
		if ((ALL_FLAGS & CURRENT_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <p>
	 * Set the current UUID to the marker value for current versions, or to the item id otherwise.
	 * </p>
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setCurrentUuid() {
		setCurrentUuid(isCurrent() ? CURRENT_UUID_MARKER : getItemId());
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isDeleted() {
		if ((ALL_FLAGS & DELETED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDeleted(boolean newDeleted) {
		boolean oldDeleted = (ALL_FLAGS & DELETED_EFLAG) != 0;
		if (newDeleted)
			ALL_FLAGS |= DELETED_EFLAG;
		else
			ALL_FLAGS &= ~DELETED_EFLAG;
		boolean oldDeletedESet = (ALL_FLAGS & DELETED_ESETFLAG) != 0;
		ALL_FLAGS |= DELETED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__DELETED + EOFFSET_CORRECTION,
					oldDeleted, newDeleted, !oldDeletedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDeleted() {
		boolean oldDeleted = (ALL_FLAGS & DELETED_EFLAG) != 0;
		boolean oldDeletedESet = (ALL_FLAGS & DELETED_ESETFLAG) != 0;
		ALL_FLAGS &= ~DELETED_EFLAG;
		ALL_FLAGS &= ~DELETED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__DELETED + EOFFSET_CORRECTION,
					oldDeleted, DELETED_EDEFAULT, oldDeletedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDeleted() {
		if ((ALL_FLAGS & DELETED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isUnreferenced() {
		if ((ALL_FLAGS & UNREFERENCED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setUnreferenced(boolean newUnreferenced) {
		boolean oldUnreferenced = (ALL_FLAGS & UNREFERENCED_EFLAG) != 0;
		if (newUnreferenced)
			ALL_FLAGS |= UNREFERENCED_EFLAG;
		else
			ALL_FLAGS &= ~UNREFERENCED_EFLAG;
		boolean oldUnreferencedESet = (ALL_FLAGS & UNREFERENCED_ESETFLAG) != 0;
		ALL_FLAGS |= UNREFERENCED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__UNREFERENCED + EOFFSET_CORRECTION,
					oldUnreferenced, newUnreferenced, !oldUnreferencedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetUnreferenced() {
		boolean oldUnreferenced = (ALL_FLAGS & UNREFERENCED_EFLAG) != 0;
		boolean oldUnreferencedESet = (ALL_FLAGS & UNREFERENCED_ESETFLAG) != 0;
		ALL_FLAGS &= ~UNREFERENCED_EFLAG;
		ALL_FLAGS &= ~UNREFERENCED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__UNREFERENCED + EOFFSET_CORRECTION,
					oldUnreferenced, UNREFERENCED_EDEFAULT,
					oldUnreferencedESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetUnreferenced() {
		if ((ALL_FLAGS & UNREFERENCED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Timestamp getCreationTime() {
		return creationTime;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCreationTime(Timestamp newCreationTime) {
		Timestamp oldCreationTime = creationTime;
		creationTime = newCreationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= CREATION_TIME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CREATION_TIME + EOFFSET_CORRECTION,
					oldCreationTime, creationTime, !oldCreationTimeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCreationTime() {
		Timestamp oldCreationTime = creationTime;
		boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
		creationTime = CREATION_TIME_EDEFAULT;
		ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CREATION_TIME + EOFFSET_CORRECTION,
					oldCreationTime, CREATION_TIME_EDEFAULT,
					oldCreationTimeESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCreationTime() {
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isInternal() {
		if ((ALL_FLAGS & INTERNAL_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setInternal(boolean newInternal) {
		boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
		if (newInternal)
			ALL_FLAGS |= INTERNAL_EFLAG;
		else
			ALL_FLAGS &= ~INTERNAL_EFLAG;
		boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
		ALL_FLAGS |= INTERNAL_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__INTERNAL + EOFFSET_CORRECTION,
					oldInternal, newInternal, !oldInternalESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetInternal() {
		boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
		boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~INTERNAL_EFLAG;
		ALL_FLAGS &= ~INTERNAL_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__INTERNAL + EOFFSET_CORRECTION,
					oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetInternal() {
		if ((ALL_FLAGS & INTERNAL_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IChangeSetHandle getChangeSet() {
		if (changeSet != null && ((EObject) changeSet).eIsProxy()) {
			InternalEObject oldChangeSet = (InternalEObject) changeSet;
			changeSet = (IChangeSetHandle) eResolveProxy(oldChangeSet);
			if (changeSet != oldChangeSet) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							VvcmodelPackage.VERSION__CHANGE_SET + EOFFSET_CORRECTION,
							oldChangeSet, changeSet));
				}
			}
		}
		return changeSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IChangeSetHandle basicGetChangeSet() {
		return changeSet;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setChangeSet(IChangeSetHandle newChangeSet) {
		IChangeSetHandle oldChangeSet = changeSet;
		changeSet = newChangeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
		ALL_FLAGS |= CHANGE_SET_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CHANGE_SET + EOFFSET_CORRECTION,
					oldChangeSet, changeSet, !oldChangeSetESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetChangeSet() {
		IChangeSetHandle oldChangeSet = changeSet;
		boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
		changeSet = null;
		ALL_FLAGS &= ~CHANGE_SET_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CHANGE_SET + EOFFSET_CORRECTION,
					oldChangeSet, null, oldChangeSetESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetChangeSet() {
		if ((ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle getCreator() {
		if (creator != null && ((EObject) creator).eIsProxy()) {
			InternalEObject oldCreator = (InternalEObject) creator;
			creator = (IContributorHandle) eResolveProxy(oldCreator);
			if (creator != oldCreator) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							VvcmodelPackage.VERSION__CREATOR + EOFFSET_CORRECTION,
							oldCreator, creator));
				}
			}
		}
		return creator;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle basicGetCreator() {
		return creator;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setCreator(IContributorHandle newCreator) {
		IContributorHandle oldCreator = creator;
		creator = newCreator;
		boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
		ALL_FLAGS |= CREATOR_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__CREATOR + EOFFSET_CORRECTION,
					oldCreator, creator, !oldCreatorESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCreator() {
		IContributorHandle oldCreator = creator;
		boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
		creator = null;
		ALL_FLAGS &= ~CREATOR_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__CREATOR + EOFFSET_CORRECTION,
					oldCreator, null, oldCreatorESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCreator() {
		if ((ALL_FLAGS & CREATOR_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VersionHandle getPreviousVersion() {
		if (previousVersion != null && ((EObject) previousVersion).eIsProxy()) {
			InternalEObject oldPreviousVersion = (InternalEObject) previousVersion;
			previousVersion = (VersionHandle) eResolveProxy(oldPreviousVersion);
			if (previousVersion != oldPreviousVersion) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							VvcmodelPackage.VERSION__PREVIOUS_VERSION + EOFFSET_CORRECTION,
							oldPreviousVersion, previousVersion));
				}
			}
		}
		return previousVersion;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VersionHandle basicGetPreviousVersion() {
		return previousVersion;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPreviousVersion(VersionHandle newPreviousVersion) {
		VersionHandle oldPreviousVersion = previousVersion;
		previousVersion = newPreviousVersion;
		boolean oldPreviousVersionESet = (ALL_FLAGS & PREVIOUS_VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= PREVIOUS_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__PREVIOUS_VERSION + EOFFSET_CORRECTION,
					oldPreviousVersion, previousVersion, !oldPreviousVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPreviousVersion() {
		VersionHandle oldPreviousVersion = previousVersion;
		boolean oldPreviousVersionESet = (ALL_FLAGS & PREVIOUS_VERSION_ESETFLAG) != 0;
		previousVersion = null;
		ALL_FLAGS &= ~PREVIOUS_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__PREVIOUS_VERSION + EOFFSET_CORRECTION,
					oldPreviousVersion, null, oldPreviousVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPreviousVersion() {
		if ((ALL_FLAGS & PREVIOUS_VERSION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isIgnored() {
		if ((ALL_FLAGS & IGNORED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setIgnored(boolean newIgnored) {
		boolean oldIgnored = (ALL_FLAGS & IGNORED_EFLAG) != 0;
		if (newIgnored)
			ALL_FLAGS |= IGNORED_EFLAG;
		else
			ALL_FLAGS &= ~IGNORED_EFLAG;
		boolean oldIgnoredESet = (ALL_FLAGS & IGNORED_ESETFLAG) != 0;
		ALL_FLAGS |= IGNORED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__IGNORED + EOFFSET_CORRECTION,
					oldIgnored, newIgnored, !oldIgnoredESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetIgnored() {
		boolean oldIgnored = (ALL_FLAGS & IGNORED_EFLAG) != 0;
		boolean oldIgnoredESet = (ALL_FLAGS & IGNORED_ESETFLAG) != 0;
		ALL_FLAGS &= ~IGNORED_EFLAG;
		ALL_FLAGS &= ~IGNORED_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__IGNORED + EOFFSET_CORRECTION,
					oldIgnored, IGNORED_EDEFAULT, oldIgnoredESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetIgnored() {
		if ((ALL_FLAGS & IGNORED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VersionHandle getPreviousMergeVersion() {
		if (previousMergeVersion != null && ((EObject) previousMergeVersion).eIsProxy()) {
			InternalEObject oldPreviousMergeVersion = (InternalEObject) previousMergeVersion;
			previousMergeVersion = (VersionHandle) eResolveProxy(oldPreviousMergeVersion);
			if (previousMergeVersion != oldPreviousMergeVersion) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION + EOFFSET_CORRECTION,
							oldPreviousMergeVersion, previousMergeVersion));
				}
			}
		}
		return previousMergeVersion;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public VersionHandle basicGetPreviousMergeVersion() {
		return previousMergeVersion;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setPreviousMergeVersion(VersionHandle newPreviousMergeVersion) {
		VersionHandle oldPreviousMergeVersion = previousMergeVersion;
		previousMergeVersion = newPreviousMergeVersion;
		boolean oldPreviousMergeVersionESet = (ALL_FLAGS & PREVIOUS_MERGE_VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= PREVIOUS_MERGE_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION + EOFFSET_CORRECTION,
					oldPreviousMergeVersion, previousMergeVersion,
					!oldPreviousMergeVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPreviousMergeVersion() {
		VersionHandle oldPreviousMergeVersion = previousMergeVersion;
		boolean oldPreviousMergeVersionESet = (ALL_FLAGS & PREVIOUS_MERGE_VERSION_ESETFLAG) != 0;
		previousMergeVersion = null;
		ALL_FLAGS &= ~PREVIOUS_MERGE_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION + EOFFSET_CORRECTION,
					oldPreviousMergeVersion, null, oldPreviousMergeVersionESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPreviousMergeVersion() {
		if ((ALL_FLAGS & PREVIOUS_MERGE_VERSION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.VERSION__CONFIGURATION:
				if (resolve)
					return getConfiguration();
				return basicGetConfiguration();
			case VvcmodelPackage.VERSION__CONCEPT:
				return getConcept();
			case VvcmodelPackage.VERSION__VERSION:
				return getVersion();
			case VvcmodelPackage.VERSION__STORAGE:
				return getStorage();
			case VvcmodelPackage.VERSION__CURRENT:
				return isCurrent() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.VERSION__CURRENT_UUID:
				return getCurrentUuid();
			case VvcmodelPackage.VERSION__DELETED:
				return isDeleted() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.VERSION__UNREFERENCED:
				return isUnreferenced() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.VERSION__CREATION_TIME:
				return getCreationTime();
			case VvcmodelPackage.VERSION__INTERNAL:
				return isInternal() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.VERSION__CHANGE_SET:
				if (resolve)
					return getChangeSet();
				return basicGetChangeSet();
			case VvcmodelPackage.VERSION__CREATOR:
				if (resolve)
					return getCreator();
				return basicGetCreator();
			case VvcmodelPackage.VERSION__PREVIOUS_VERSION:
				if (resolve)
					return getPreviousVersion();
				return basicGetPreviousVersion();
			case VvcmodelPackage.VERSION__IGNORED:
				return isIgnored() ? Boolean.TRUE : Boolean.FALSE;
			case VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION:
				if (resolve)
					return getPreviousMergeVersion();
				return basicGetPreviousMergeVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.VERSION__CONFIGURATION:
				setConfiguration((IConfigurationHandle) newValue);
				return;
			case VvcmodelPackage.VERSION__CONCEPT:
				setConcept((String) newValue);
				return;
			case VvcmodelPackage.VERSION__VERSION:
				setVersion((String) newValue);
				return;
			case VvcmodelPackage.VERSION__STORAGE:
				setStorage((String) newValue);
				return;
			case VvcmodelPackage.VERSION__CURRENT:
				setCurrent(((Boolean) newValue).booleanValue());
				return;
			case VvcmodelPackage.VERSION__CURRENT_UUID:
				setCurrentUuid((UUID) newValue);
				return;
			case VvcmodelPackage.VERSION__DELETED:
				setDeleted(((Boolean) newValue).booleanValue());
				return;
			case VvcmodelPackage.VERSION__UNREFERENCED:
				setUnreferenced(((Boolean) newValue).booleanValue());
				return;
			case VvcmodelPackage.VERSION__CREATION_TIME:
				setCreationTime((Timestamp) newValue);
				return;
			case VvcmodelPackage.VERSION__INTERNAL:
				setInternal(((Boolean) newValue).booleanValue());
				return;
			case VvcmodelPackage.VERSION__CHANGE_SET:
				setChangeSet((IChangeSetHandle) newValue);
				return;
			case VvcmodelPackage.VERSION__CREATOR:
				setCreator((IContributorHandle) newValue);
				return;
			case VvcmodelPackage.VERSION__PREVIOUS_VERSION:
				setPreviousVersion((VersionHandle) newValue);
				return;
			case VvcmodelPackage.VERSION__IGNORED:
				setIgnored(((Boolean) newValue).booleanValue());
				return;
			case VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION:
				setPreviousMergeVersion((VersionHandle) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.VERSION__CONFIGURATION:
				unsetConfiguration();
				return;
			case VvcmodelPackage.VERSION__CONCEPT:
				unsetConcept();
				return;
			case VvcmodelPackage.VERSION__VERSION:
				unsetVersion();
				return;
			case VvcmodelPackage.VERSION__STORAGE:
				unsetStorage();
				return;
			case VvcmodelPackage.VERSION__CURRENT:
				unsetCurrent();
				return;
			case VvcmodelPackage.VERSION__CURRENT_UUID:
				unsetCurrentUuid();
				return;
			case VvcmodelPackage.VERSION__DELETED:
				unsetDeleted();
				return;
			case VvcmodelPackage.VERSION__UNREFERENCED:
				unsetUnreferenced();
				return;
			case VvcmodelPackage.VERSION__CREATION_TIME:
				unsetCreationTime();
				return;
			case VvcmodelPackage.VERSION__INTERNAL:
				unsetInternal();
				return;
			case VvcmodelPackage.VERSION__CHANGE_SET:
				unsetChangeSet();
				return;
			case VvcmodelPackage.VERSION__CREATOR:
				unsetCreator();
				return;
			case VvcmodelPackage.VERSION__PREVIOUS_VERSION:
				unsetPreviousVersion();
				return;
			case VvcmodelPackage.VERSION__IGNORED:
				unsetIgnored();
				return;
			case VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION:
				unsetPreviousMergeVersion();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case VvcmodelPackage.VERSION__CONFIGURATION:
				return isSetConfiguration();
			case VvcmodelPackage.VERSION__CONCEPT:
				return isSetConcept();
			case VvcmodelPackage.VERSION__VERSION:
				return isSetVersion();
			case VvcmodelPackage.VERSION__STORAGE:
				return isSetStorage();
			case VvcmodelPackage.VERSION__CURRENT:
				return isSetCurrent();
			case VvcmodelPackage.VERSION__CURRENT_UUID:
				return isSetCurrentUuid();
			case VvcmodelPackage.VERSION__DELETED:
				return isSetDeleted();
			case VvcmodelPackage.VERSION__UNREFERENCED:
				return isSetUnreferenced();
			case VvcmodelPackage.VERSION__CREATION_TIME:
				return isSetCreationTime();
			case VvcmodelPackage.VERSION__INTERNAL:
				return isSetInternal();
			case VvcmodelPackage.VERSION__CHANGE_SET:
				return isSetChangeSet();
			case VvcmodelPackage.VERSION__CREATOR:
				return isSetCreator();
			case VvcmodelPackage.VERSION__PREVIOUS_VERSION:
				return isSetPreviousVersion();
			case VvcmodelPackage.VERSION__IGNORED:
				return isSetIgnored();
			case VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION:
				return isSetPreviousMergeVersion();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == VersionHandle.class) {
			return -1;
		}
		if (baseClass == Version.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case VvcmodelPackage.VERSION__CONFIGURATION:
					return VvcmodelPackage.VERSION__CONFIGURATION + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CONCEPT:
					return VvcmodelPackage.VERSION__CONCEPT + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__VERSION:
					return VvcmodelPackage.VERSION__VERSION + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__STORAGE:
					return VvcmodelPackage.VERSION__STORAGE + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CURRENT:
					return VvcmodelPackage.VERSION__CURRENT + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CURRENT_UUID:
					return VvcmodelPackage.VERSION__CURRENT_UUID + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__DELETED:
					return VvcmodelPackage.VERSION__DELETED + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__UNREFERENCED:
					return VvcmodelPackage.VERSION__UNREFERENCED + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CREATION_TIME:
					return VvcmodelPackage.VERSION__CREATION_TIME + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__INTERNAL:
					return VvcmodelPackage.VERSION__INTERNAL + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CHANGE_SET:
					return VvcmodelPackage.VERSION__CHANGE_SET + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__CREATOR:
					return VvcmodelPackage.VERSION__CREATOR + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__PREVIOUS_VERSION:
					return VvcmodelPackage.VERSION__PREVIOUS_VERSION + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__IGNORED:
					return VvcmodelPackage.VERSION__IGNORED + EOFFSET_CORRECTION;
				case VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION:
					return VvcmodelPackage.VERSION__PREVIOUS_MERGE_VERSION + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (concept: ");
		if ((ALL_FLAGS & CONCEPT_ESETFLAG) != 0)
			result.append(concept);
		else
			result.append("<unset>");
		result.append(", version: ");
		if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
			result.append(version);
		else
			result.append("<unset>");
		result.append(", storage: ");
		if ((ALL_FLAGS & STORAGE_ESETFLAG) != 0)
			result.append(storage);
		else
			result.append("<unset>");
		result.append(", current: ");
		if ((ALL_FLAGS & CURRENT_ESETFLAG) != 0)
			result.append((ALL_FLAGS & CURRENT_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", currentUuid: ");
		if ((ALL_FLAGS & CURRENT_UUID_ESETFLAG) != 0)
			result.append(currentUuid);
		else
			result.append("<unset>");
		result.append(", deleted: ");
		if ((ALL_FLAGS & DELETED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & DELETED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", unreferenced: ");
		if ((ALL_FLAGS & UNREFERENCED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & UNREFERENCED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", creationTime: ");
		if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0)
			result.append(creationTime);
		else
			result.append("<unset>");
		result.append(", internal: ");
		if ((ALL_FLAGS & INTERNAL_ESETFLAG) != 0)
			result.append((ALL_FLAGS & INTERNAL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", ignored: ");
		if ((ALL_FLAGS & IGNORED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & IGNORED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * @generated NOT
	 */
	public ConfigurationHandle getFullConfiguration() {
		return (ConfigurationHandle) getConfiguration();
	}

} //VersionImpl
