package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.util.ListSyncAdapter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Build Map</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getBuildableFile <em>
 *   Buildable File</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getBuildDefinition <em>
 *   Build Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getBuildResult <em>Build
 *   Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getPromotionBuildResult <em>
 *   Promotion Build Result</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getBuildLabel <em>Build Label
 *   </em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getWorkspace <em>Workspace
 *   </em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getSnapshot <em>Snapshot</em>
 *   }</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getResourcePrefix <em>Resource
 *   Prefix</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getFetchDestination <em>Fetch
 *   Destination</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getPromotedSourceBuildMapSlug
 *   <em>Promoted Source Build Map Slug</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getLanguageDefinitionUUID <em>
 *   Language Definition UUID</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getLanguageDefinitionStateUUID
 *   <em>Language Definition State UUID</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getSelf <em>Self</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getInputs <em>Inputs</em>}
 *   </li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getInputStates <em>Input
 *   States</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#isInputStatesOutOfSync <em>Input
 *   States Out Of Sync</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getOutputs <em>Outputs</em>}
 *   </li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getOutputStates <em>Output
 *   States</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#isOutputStatesOutOfSync <em>
 *   Output States Out Of Sync</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getParserOutputs <em>Parser
 *   Outputs</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getParserOutputStates <em>
 *   Parser Output States</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#isParserOutputStatesOutOfSync
 *   <em>Parser Output States Out Of Sync</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getWorkitems <em>Workitems
 *   </em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getV5slug <em>V5slug</em>}
 *   </li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#isArchived <em>Archived</em>
 *   }</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#isTemporary <em>Temporary</em>
 *   }</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getReserved <em>Reserved</em>
 *   }</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.BuildMapImpl#getLogs <em>Logs</em>}</li>
 * </ul>
 *
 * @generated
 */
public class BuildMapImpl extends AuditableImpl implements BuildMap {
	/**
	 * A bit field of boolean flags representing settable attributes, references, and unsettable lists of this object.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getBuildableFile() <em>Buildable File</em>}' reference.
	 * @see #getBuildableFile()
	 * @generated
	 * @ordered
	 */
	protected IVersionableHandle buildableFile;

	/**
	 * The flag representing whether the '{@link #getBuildableFile() <em>
	 * Buildable File</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int BUILDABLE_FILE_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getBuildDefinition() <em>Build Definition</em>}' reference.
	 * @see #getBuildDefinition()
	 * @generated
	 * @ordered
	 */
	protected IBuildDefinitionHandle buildDefinition;

	/**
	 * The flag representing whether the '{@link #getBuildDefinition() <em>
	 * Build Definition</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getBuildResult() <em>Build Result</em>}' reference.
	 * @see #getBuildResult()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle buildResult;

	/**
	 * The flag representing whether the '{@link #getBuildResult() <em>
	 * Build Result</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_RESULT_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getPromotionBuildResult() <em>Promotion Build Result</em>}' reference.
	 * @see #getPromotionBuildResult()
	 * @generated
	 * @ordered
	 */
	protected IBuildResultHandle promotionBuildResult;

	/**
	 * The flag representing whether the '{@link #getPromotionBuildResult() <em>
	 * Promotion Build Result</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int PROMOTION_BUILD_RESULT_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getBuildLabel() <em>Build Label</em>}' attribute.
	 * @see #getBuildLabel()
	 * @generated
	 * @ordered
	 */
	protected static final String BUILD_LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getBuildLabel() <em>Build Label</em>}' attribute.
	 * @see #getBuildLabel()
	 * @generated
	 * @ordered
	 */
	protected String buildLabel = BUILD_LABEL_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getBuildLabel() <em>
	 * Build Label</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_LABEL_ESETFLAG = 1 << 18;

	/**
	 * The cached value of the '{@link #getWorkspace() <em>Workspace</em>}' reference.
	 * @see #getWorkspace()
	 * @generated
	 * @ordered
	 */
	protected IWorkspaceHandle workspace;

	/**
	 * The flag representing whether the '{@link #getWorkspace() <em>
	 * Workspace</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int WORKSPACE_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * @see #getSnapshot()
	 * @generated
	 * @ordered
	 */
	protected static final String SNAPSHOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSnapshot() <em>Snapshot</em>}' attribute.
	 * @see #getSnapshot()
	 * @generated
	 * @ordered
	 */
	protected String snapshot = SNAPSHOT_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getSnapshot() <em>
	 * Snapshot</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int SNAPSHOT_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getResourcePrefix() <em>Resource Prefix</em>}' attribute.
	 * @see #getResourcePrefix()
	 * @generated
	 * @ordered
	 */
	protected static final String RESOURCE_PREFIX_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResourcePrefix() <em>Resource Prefix</em>}' attribute.
	 * @see #getResourcePrefix()
	 * @generated
	 * @ordered
	 */
	protected String resourcePrefix = RESOURCE_PREFIX_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getResourcePrefix() <em>
	 * Resource Prefix</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int RESOURCE_PREFIX_ESETFLAG = 1 << 21;

	/**
	 * The default value of the '{@link #getFetchDestination() <em>Fetch Destination</em>}' attribute.
	 * @see #getFetchDestination()
	 * @generated
	 * @ordered
	 */
	protected static final String FETCH_DESTINATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getFetchDestination() <em>Fetch Destination</em>}' attribute.
	 * @see #getFetchDestination()
	 * @generated
	 * @ordered
	 */
	protected String fetchDestination = FETCH_DESTINATION_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getFetchDestination() <em>
	 * Fetch Destination</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int FETCH_DESTINATION_ESETFLAG = 1 << 22;

	/**
	 * The default value of the '{@link #getPromotedSourceBuildMapSlug() <em>Promoted Source Build Map Slug</em>}' attribute.
	 * @see #getPromotedSourceBuildMapSlug()
	 * @generated
	 * @ordered
	 */
	protected static final String PROMOTED_SOURCE_BUILD_MAP_SLUG_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPromotedSourceBuildMapSlug() <em>Promoted Source Build Map Slug</em>}' attribute.
	 * @see #getPromotedSourceBuildMapSlug()
	 * @generated
	 * @ordered
	 */
	protected String promotedSourceBuildMapSlug = PROMOTED_SOURCE_BUILD_MAP_SLUG_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getPromotedSourceBuildMapSlug() <em>
	 * Promoted Source Build Map Slug</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG = 1 << 23;

	/**
	 * The default value of the '{@link #getLanguageDefinitionUUID() <em>Language Definition UUID</em>}' attribute.
	 * @see #getLanguageDefinitionUUID()
	 * @generated
	 * @ordered
	 */
	protected static final UUID LANGUAGE_DEFINITION_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLanguageDefinitionUUID() <em>Language Definition UUID</em>}' attribute.
	 * @see #getLanguageDefinitionUUID()
	 * @generated
	 * @ordered
	 */
	protected UUID languageDefinitionUUID = LANGUAGE_DEFINITION_UUID_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getLanguageDefinitionUUID() <em>
	 * Language Definition UUID</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int LANGUAGE_DEFINITION_UUID_ESETFLAG = 1 << 24;

	/**
	 * The default value of the '{@link #getLanguageDefinitionStateUUID() <em>Language Definition State UUID</em>}' attribute.
	 * @see #getLanguageDefinitionStateUUID()
	 * @generated
	 * @ordered
	 */
	protected static final UUID LANGUAGE_DEFINITION_STATE_UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLanguageDefinitionStateUUID() <em>Language Definition State UUID</em>}' attribute.
	 * @see #getLanguageDefinitionStateUUID()
	 * @generated
	 * @ordered
	 */
	protected UUID languageDefinitionStateUUID = LANGUAGE_DEFINITION_STATE_UUID_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getLanguageDefinitionStateUUID() <em>
	 * Language Definition State UUID</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG = 1 << 25;

	/**
	 * The cached value of the '{@link #getSelf() <em>Self</em>}' reference.
	 * @see #getSelf()
	 * @generated
	 * @ordered
	 */
	protected IInputBuildFileHandle self;

	/**
	 * The flag representing whether the '{@link #getSelf() <em>
	 * Self</em>}' reference has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int SELF_ESETFLAG = 1 << 26;

	/**
	 * The cached value of the '{@link #getInputs() <em>Inputs</em>}' reference list.
	 * @see #getInputs()
	 * @generated
	 * @ordered
	 */
	protected EList inputs;

	/**
	 * The cached value of the '{@link #getInputStates() <em>Input States</em>}' attribute list.
	 * @see #getInputStates()
	 * @generated
	 * @ordered
	 */
	protected EList inputStates;

	/**
	 * The default value of the '{@link #isInputStatesOutOfSync() <em>Input States Out Of Sync</em>}' attribute.
	 * @see #isInputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final boolean INPUT_STATES_OUT_OF_SYNC_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isInputStatesOutOfSync() <em>
	 * Input States Out Of Sync</em>}' attribute.
	 * @see #isInputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final int INPUT_STATES_OUT_OF_SYNC_EFLAG = 1 << 27;

	/**
	 * The flag representing whether the '{@link #isInputStatesOutOfSync() <em>
	 * Input States Out Of Sync</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int INPUT_STATES_OUT_OF_SYNC_ESETFLAG = 1 << 28;

	/**
	 * The cached value of the '{@link #getOutputs() <em>Outputs</em>}' reference list.
	 * @see #getOutputs()
	 * @generated
	 * @ordered
	 */
	protected EList outputs;

	/**
	 * The cached value of the '{@link #getOutputStates() <em>Output States</em>}' attribute list.
	 * @see #getOutputStates()
	 * @generated
	 * @ordered
	 */
	protected EList outputStates;

	/**
	 * The default value of the '{@link #isOutputStatesOutOfSync() <em>Output States Out Of Sync</em>}' attribute.
	 * @see #isOutputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final boolean OUTPUT_STATES_OUT_OF_SYNC_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isOutputStatesOutOfSync() <em>
	 * Output States Out Of Sync</em>}' attribute.
	 * @see #isOutputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final int OUTPUT_STATES_OUT_OF_SYNC_EFLAG = 1 << 29;

	/**
	 * The flag representing whether the '{@link #isOutputStatesOutOfSync() <em>
	 * Output States Out Of Sync</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG = 1 << 30;

	/**
	 * The cached value of the '{@link #getParserOutputs() <em>Parser Outputs</em>}' reference list.
	 * @see #getParserOutputs()
	 * @generated
	 * @ordered
	 */
	protected EList parserOutputs;

	/**
	 * The cached value of the '{@link #getParserOutputStates() <em>Parser Output States</em>}' attribute list.
	 * @see #getParserOutputStates()
	 * @generated
	 * @ordered
	 */
	protected EList parserOutputStates;

	/**
	 * The default value of the '{@link #isParserOutputStatesOutOfSync() <em>Parser Output States Out Of Sync</em>}' attribute.
	 * @see #isParserOutputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final boolean PARSER_OUTPUT_STATES_OUT_OF_SYNC_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isParserOutputStatesOutOfSync() <em>
	 * Parser Output States Out Of Sync</em>}' attribute.
	 * @see #isParserOutputStatesOutOfSync()
	 * @generated
	 * @ordered
	 */
	protected static final int PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG = 1 << 31;

	/**
	 * A bit field of boolean flags representing settable attributes, references, and unsettable lists of this object.
	 * @generated
	 */
	protected int ALL_FLAGS1 = 0;

	/**
	 * The flag representing whether the '{@link #isParserOutputStatesOutOfSync() <em>
	 * Parser Output States Out Of Sync</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getWorkitems() <em>Workitems</em>}' reference list.
	 * @see #getWorkitems()
	 * @generated
	 * @ordered
	 */
	protected EList workitems;

	/**
	 * The default value of the '{@link #getV5slug() <em>V5slug</em>}' attribute.
	 * @see #getV5slug()
	 * @generated
	 * @ordered
	 */
	protected static final String V5SLUG_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getV5slug() <em>V5slug</em>}' attribute.
	 * @see #getV5slug()
	 * @generated
	 * @ordered
	 */
	protected String v5slug = V5SLUG_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getV5slug() <em>
	 * V5slug</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int V5SLUG_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isArchived() <em>
	 * Archived</em>}' attribute.
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the '{@link #isArchived() <em>
	 * Archived</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #isTemporary() <em>Temporary</em>}' attribute.
	 * @see #isTemporary()
	 * @generated
	 * @ordered
	 */
	protected static final boolean TEMPORARY_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isTemporary() <em>
	 * Temporary</em>}' attribute.
	 * @see #isTemporary()
	 * @generated
	 * @ordered
	 */
	protected static final int TEMPORARY_EFLAG = 1 << 4;

	/**
	 * The flag representing whether the '{@link #isTemporary() <em>
	 * Temporary</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int TEMPORARY_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getReserved() <em>Reserved</em>}' attribute.
	 * @see #getReserved()
	 * @generated
	 * @ordered
	 */
	protected static final String RESERVED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReserved() <em>Reserved</em>}' attribute.
	 * @see #getReserved()
	 * @generated
	 * @ordered
	 */
	protected String reserved = RESERVED_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getReserved() <em>
	 * Reserved</em>}' attribute has been set.
	 * @generated
	 * @ordered
	 */
	protected static final int RESERVED_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getLogs() <em>Logs</em>}' reference list.
	 * @see #getLogs()
	 * @generated
	 * @ordered
	 */
	protected EList logs;

	/**
	 * The offset correction for eStaticFeatureCount
	 * @generated
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.BUILD_MAP.getFeatureID(BuildmapPackage.Literals.BUILD_MAP__BUILDABLE_FILE) - 21;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected BuildMapImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated NOT
	 */
	@Override
	protected EClass eStaticClass() {
		return BuildmapPackage.Literals.BUILD_MAP;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IVersionableHandle getBuildableFile() {
		if (buildableFile != null && ((EObject)buildableFile).eIsProxy()) {
			InternalEObject oldBuildableFile = (InternalEObject)buildableFile;
			buildableFile = (IVersionableHandle)eResolveProxy(oldBuildableFile);
			if (buildableFile != oldBuildableFile) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldBuildableFile, buildableFile));
			}
		}
		return buildableFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IVersionableHandle basicGetBuildableFile() {
		return buildableFile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newBuildableFile {@inheritDoc}
	 * @generated
	 */
	public void setBuildableFile(IVersionableHandle newBuildableFile) {
		IVersionableHandle oldBuildableFile = buildableFile;
		buildableFile = newBuildableFile;
		boolean oldBuildableFileESet = (ALL_FLAGS & BUILDABLE_FILE_ESETFLAG) != 0;
		ALL_FLAGS |= BUILDABLE_FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldBuildableFile, buildableFile, !oldBuildableFileESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetBuildableFile() {
		IVersionableHandle oldBuildableFile = buildableFile;
		boolean oldBuildableFileESet = (ALL_FLAGS & BUILDABLE_FILE_ESETFLAG) != 0;
		buildableFile = null;
		ALL_FLAGS &= ~BUILDABLE_FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldBuildableFile, null, oldBuildableFileESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetBuildableFile() {
		if ((ALL_FLAGS & BUILDABLE_FILE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildDefinitionHandle getBuildDefinition() {
		if (buildDefinition != null && ((EObject)buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject)buildDefinition;
			buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
			if (buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition));
			}
		}
		return buildDefinition;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildDefinitionHandle basicGetBuildDefinition() {
		return buildDefinition;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newBuildDefinition {@inheritDoc}
	 * @generated
	 */
	public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		buildDefinition = newBuildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetBuildDefinition() {
		if ((ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildResultHandle getBuildResult() {
		if (buildResult != null && ((EObject)buildResult).eIsProxy()) {
			InternalEObject oldBuildResult = (InternalEObject)buildResult;
			buildResult = (IBuildResultHandle)eResolveProxy(oldBuildResult);
			if (buildResult != oldBuildResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldBuildResult, buildResult));
			}
		}
		return buildResult;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildResultHandle basicGetBuildResult() {
		return buildResult;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newBuildResult {@inheritDoc}
	 * @generated
	 */
	public void setBuildResult(IBuildResultHandle newBuildResult) {
		IBuildResultHandle oldBuildResult = buildResult;
		buildResult = newBuildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldBuildResult, buildResult, !oldBuildResultESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetBuildResult() {
		IBuildResultHandle oldBuildResult = buildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = null;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldBuildResult, null, oldBuildResultESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetBuildResult() {
		if ((ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildResultHandle getPromotionBuildResult() {
		if (promotionBuildResult != null && ((EObject)promotionBuildResult).eIsProxy()) {
			InternalEObject oldPromotionBuildResult = (InternalEObject)promotionBuildResult;
			promotionBuildResult = (IBuildResultHandle)eResolveProxy(oldPromotionBuildResult);
			if (promotionBuildResult != oldPromotionBuildResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldPromotionBuildResult, promotionBuildResult));
			}
		}
		return promotionBuildResult;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IBuildResultHandle basicGetPromotionBuildResult() {
		return promotionBuildResult;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newPromotionBuildResult {@inheritDoc}
	 * @generated
	 */
	public void setPromotionBuildResult(IBuildResultHandle newPromotionBuildResult) {
		IBuildResultHandle oldPromotionBuildResult = promotionBuildResult;
		promotionBuildResult = newPromotionBuildResult;
		boolean oldPromotionBuildResultESet = (ALL_FLAGS & PROMOTION_BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= PROMOTION_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldPromotionBuildResult, promotionBuildResult, !oldPromotionBuildResultESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetPromotionBuildResult() {
		IBuildResultHandle oldPromotionBuildResult = promotionBuildResult;
		boolean oldPromotionBuildResultESet = (ALL_FLAGS & PROMOTION_BUILD_RESULT_ESETFLAG) != 0;
		promotionBuildResult = null;
		ALL_FLAGS &= ~PROMOTION_BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldPromotionBuildResult, null, oldPromotionBuildResultESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetPromotionBuildResult() {
		if ((ALL_FLAGS & PROMOTION_BUILD_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getBuildLabel() {
		return buildLabel;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newBuildLabel {@inheritDoc}
	 * @generated
	 */
	public void setBuildLabel(String newBuildLabel) {
		String oldBuildLabel = buildLabel;
		buildLabel = newBuildLabel;
		boolean oldBuildLabelESet = (ALL_FLAGS & BUILD_LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldBuildLabel, buildLabel, !oldBuildLabelESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetBuildLabel() {
		String oldBuildLabel = buildLabel;
		boolean oldBuildLabelESet = (ALL_FLAGS & BUILD_LABEL_ESETFLAG) != 0;
		buildLabel = BUILD_LABEL_EDEFAULT;
		ALL_FLAGS &= ~BUILD_LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldBuildLabel, BUILD_LABEL_EDEFAULT, oldBuildLabelESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetBuildLabel() {
		if ((ALL_FLAGS & BUILD_LABEL_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IWorkspaceHandle getWorkspace() {
		if (workspace != null && ((EObject)workspace).eIsProxy()) {
			InternalEObject oldWorkspace = (InternalEObject)workspace;
			workspace = (IWorkspaceHandle)eResolveProxy(oldWorkspace);
			if (workspace != oldWorkspace) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldWorkspace, workspace));
			}
		}
		return workspace;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IWorkspaceHandle basicGetWorkspace() {
		return workspace;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newWorkspace {@inheritDoc}
	 * @generated
	 */
	public void setWorkspace(IWorkspaceHandle newWorkspace) {
		IWorkspaceHandle oldWorkspace = workspace;
		workspace = newWorkspace;
		boolean oldWorkspaceESet = (ALL_FLAGS & WORKSPACE_ESETFLAG) != 0;
		ALL_FLAGS |= WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldWorkspace, workspace, !oldWorkspaceESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetWorkspace() {
		IWorkspaceHandle oldWorkspace = workspace;
		boolean oldWorkspaceESet = (ALL_FLAGS & WORKSPACE_ESETFLAG) != 0;
		workspace = null;
		ALL_FLAGS &= ~WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldWorkspace, null, oldWorkspaceESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetWorkspace() {
		if ((ALL_FLAGS & WORKSPACE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getSnapshot() {
		return snapshot;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newSnapshot {@inheritDoc}
	 * @generated
	 */
	public void setSnapshot(String newSnapshot) {
		String oldSnapshot = snapshot;
		snapshot = newSnapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		ALL_FLAGS |= SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldSnapshot, snapshot, !oldSnapshotESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetSnapshot() {
		String oldSnapshot = snapshot;
		boolean oldSnapshotESet = (ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0;
		snapshot = SNAPSHOT_EDEFAULT;
		ALL_FLAGS &= ~SNAPSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldSnapshot, SNAPSHOT_EDEFAULT, oldSnapshotESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetSnapshot() {
		if ((ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getResourcePrefix() {
		return resourcePrefix;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newResourcePrefix {@inheritDoc}
	 * @generated
	 */
	public void setResourcePrefix(String newResourcePrefix) {
		String oldResourcePrefix = resourcePrefix;
		resourcePrefix = newResourcePrefix;
		boolean oldResourcePrefixESet = (ALL_FLAGS & RESOURCE_PREFIX_ESETFLAG) != 0;
		ALL_FLAGS |= RESOURCE_PREFIX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldResourcePrefix, resourcePrefix, !oldResourcePrefixESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetResourcePrefix() {
		String oldResourcePrefix = resourcePrefix;
		boolean oldResourcePrefixESet = (ALL_FLAGS & RESOURCE_PREFIX_ESETFLAG) != 0;
		resourcePrefix = RESOURCE_PREFIX_EDEFAULT;
		ALL_FLAGS &= ~RESOURCE_PREFIX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldResourcePrefix, RESOURCE_PREFIX_EDEFAULT, oldResourcePrefixESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetResourcePrefix() {
		if ((ALL_FLAGS & RESOURCE_PREFIX_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getFetchDestination() {
		return fetchDestination;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newFetchDestination {@inheritDoc}
	 * @generated
	 */
	public void setFetchDestination(String newFetchDestination) {
		String oldFetchDestination = fetchDestination;
		fetchDestination = newFetchDestination;
		boolean oldFetchDestinationESet = (ALL_FLAGS & FETCH_DESTINATION_ESETFLAG) != 0;
		ALL_FLAGS |= FETCH_DESTINATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldFetchDestination, fetchDestination, !oldFetchDestinationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetFetchDestination() {
		String oldFetchDestination = fetchDestination;
		boolean oldFetchDestinationESet = (ALL_FLAGS & FETCH_DESTINATION_ESETFLAG) != 0;
		fetchDestination = FETCH_DESTINATION_EDEFAULT;
		ALL_FLAGS &= ~FETCH_DESTINATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldFetchDestination, FETCH_DESTINATION_EDEFAULT, oldFetchDestinationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetFetchDestination() {
		if ((ALL_FLAGS & FETCH_DESTINATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getPromotedSourceBuildMapSlug() {
		return promotedSourceBuildMapSlug;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newPromotedSourceBuildMapSlug {@inheritDoc}
	 * @generated
	 */
	public void setPromotedSourceBuildMapSlug(String newPromotedSourceBuildMapSlug) {
		String oldPromotedSourceBuildMapSlug = promotedSourceBuildMapSlug;
		promotedSourceBuildMapSlug = newPromotedSourceBuildMapSlug;
		boolean oldPromotedSourceBuildMapSlugESet = (ALL_FLAGS & PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG) != 0;
		ALL_FLAGS |= PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldPromotedSourceBuildMapSlug, promotedSourceBuildMapSlug, !oldPromotedSourceBuildMapSlugESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetPromotedSourceBuildMapSlug() {
		String oldPromotedSourceBuildMapSlug = promotedSourceBuildMapSlug;
		boolean oldPromotedSourceBuildMapSlugESet = (ALL_FLAGS & PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG) != 0;
		promotedSourceBuildMapSlug = PROMOTED_SOURCE_BUILD_MAP_SLUG_EDEFAULT;
		ALL_FLAGS &= ~PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldPromotedSourceBuildMapSlug, PROMOTED_SOURCE_BUILD_MAP_SLUG_EDEFAULT, oldPromotedSourceBuildMapSlugESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetPromotedSourceBuildMapSlug() {
		if ((ALL_FLAGS & PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public UUID getLanguageDefinitionUUID() {
		return languageDefinitionUUID;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newLanguageDefinitionUUID {@inheritDoc}
	 * @generated
	 */
	public void setLanguageDefinitionUUID(UUID newLanguageDefinitionUUID) {
		UUID oldLanguageDefinitionUUID = languageDefinitionUUID;
		languageDefinitionUUID = newLanguageDefinitionUUID;
		boolean oldLanguageDefinitionUUIDESet = (ALL_FLAGS & LANGUAGE_DEFINITION_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= LANGUAGE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldLanguageDefinitionUUID, languageDefinitionUUID, !oldLanguageDefinitionUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLanguageDefinitionUUID() {
		UUID oldLanguageDefinitionUUID = languageDefinitionUUID;
		boolean oldLanguageDefinitionUUIDESet = (ALL_FLAGS & LANGUAGE_DEFINITION_UUID_ESETFLAG) != 0;
		languageDefinitionUUID = LANGUAGE_DEFINITION_UUID_EDEFAULT;
		ALL_FLAGS &= ~LANGUAGE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldLanguageDefinitionUUID, LANGUAGE_DEFINITION_UUID_EDEFAULT, oldLanguageDefinitionUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetLanguageDefinitionUUID() {
		if ((ALL_FLAGS & LANGUAGE_DEFINITION_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public UUID getLanguageDefinitionStateUUID() {
		return languageDefinitionStateUUID;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newLanguageDefinitionStateUUID {@inheritDoc}
	 * @generated
	 */
	public void setLanguageDefinitionStateUUID(UUID newLanguageDefinitionStateUUID) {
		UUID oldLanguageDefinitionStateUUID = languageDefinitionStateUUID;
		languageDefinitionStateUUID = newLanguageDefinitionStateUUID;
		boolean oldLanguageDefinitionStateUUIDESet = (ALL_FLAGS & LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 32 + EOFFSET_CORRECTION, oldLanguageDefinitionStateUUID, languageDefinitionStateUUID, !oldLanguageDefinitionStateUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLanguageDefinitionStateUUID() {
		UUID oldLanguageDefinitionStateUUID = languageDefinitionStateUUID;
		boolean oldLanguageDefinitionStateUUIDESet = (ALL_FLAGS & LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		languageDefinitionStateUUID = LANGUAGE_DEFINITION_STATE_UUID_EDEFAULT;
		ALL_FLAGS &= ~LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + EOFFSET_CORRECTION, oldLanguageDefinitionStateUUID, LANGUAGE_DEFINITION_STATE_UUID_EDEFAULT, oldLanguageDefinitionStateUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetLanguageDefinitionStateUUID() {
		if ((ALL_FLAGS & LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IInputBuildFileHandle getSelf() {
		if (self != null && ((EObject)self).eIsProxy()) {
			InternalEObject oldSelf = (InternalEObject)self;
			self = (IInputBuildFileHandle)eResolveProxy(oldSelf);
			if (self != oldSelf) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 33 + EOFFSET_CORRECTION, oldSelf, self));
			}
		}
		return self;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public IInputBuildFileHandle basicGetSelf() {
		return self;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newSelf {@inheritDoc}
	 * @generated
	 */
	public void setSelf(IInputBuildFileHandle newSelf) {
		IInputBuildFileHandle oldSelf = self;
		self = newSelf;
		boolean oldSelfESet = (ALL_FLAGS & SELF_ESETFLAG) != 0;
		ALL_FLAGS |= SELF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldSelf, self, !oldSelfESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetSelf() {
		IInputBuildFileHandle oldSelf = self;
		boolean oldSelfESet = (ALL_FLAGS & SELF_ESETFLAG) != 0;
		self = null;
		ALL_FLAGS &= ~SELF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldSelf, null, oldSelfESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetSelf() {
		if ((ALL_FLAGS & SELF_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getInputs() {
		if (inputs == null) {
			inputs = new EObjectResolvingEList.Unsettable(IInputBuildFileHandle.class, this, 34 + EOFFSET_CORRECTION);
		}
		return inputs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetInputs() {
		if (inputs != null) ((InternalEList.Unsettable)inputs).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetInputs() {
		if (inputs != null) return ((InternalEList.Unsettable)inputs).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getInputStates() {
		if (inputStates == null) {
			inputStates = new EDataTypeEList.Unsettable(UUID.class, this, 35 + EOFFSET_CORRECTION);
		}
		return inputStates;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetInputStates() {
		if (inputStates != null) ((InternalEList.Unsettable)inputStates).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetInputStates() {
		if (inputStates != null) return ((InternalEList.Unsettable)inputStates).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public boolean isInputStatesOutOfSync() {
		return (ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newInputStatesOutOfSync {@inheritDoc}
	 * @generated
	 */
	public void setInputStatesOutOfSync(boolean newInputStatesOutOfSync) {
		boolean oldInputStatesOutOfSync = (ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		if (newInputStatesOutOfSync) ALL_FLAGS |= INPUT_STATES_OUT_OF_SYNC_EFLAG; else ALL_FLAGS &= ~INPUT_STATES_OUT_OF_SYNC_EFLAG;
		boolean oldInputStatesOutOfSyncESet = (ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS |= INPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 36 + EOFFSET_CORRECTION, oldInputStatesOutOfSync, newInputStatesOutOfSync, !oldInputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetInputStatesOutOfSync() {
		boolean oldInputStatesOutOfSync = (ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		boolean oldInputStatesOutOfSyncESet = (ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS &= ~INPUT_STATES_OUT_OF_SYNC_EFLAG;
		ALL_FLAGS &= ~INPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 36 + EOFFSET_CORRECTION, oldInputStatesOutOfSync, INPUT_STATES_OUT_OF_SYNC_EDEFAULT, oldInputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetInputStatesOutOfSync() {
		if ((ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getOutputs() {
		if (outputs == null) {
			outputs = new EObjectResolvingEList.Unsettable(IOutputBuildFileHandle.class, this, 37 + EOFFSET_CORRECTION);
		}
		return outputs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetOutputs() {
		if (outputs != null) ((InternalEList.Unsettable)outputs).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetOutputs() {
		if (outputs != null) return ((InternalEList.Unsettable)outputs).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getOutputStates() {
		if (outputStates == null) {
			outputStates = new EDataTypeEList.Unsettable(UUID.class, this, 38 + EOFFSET_CORRECTION);
		}
		return outputStates;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetOutputStates() {
		if (outputStates != null) ((InternalEList.Unsettable)outputStates).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetOutputStates() {
		if (outputStates != null) return ((InternalEList.Unsettable)outputStates).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public boolean isOutputStatesOutOfSync() {
		return (ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newOutputStatesOutOfSync {@inheritDoc}
	 * @generated
	 */
	public void setOutputStatesOutOfSync(boolean newOutputStatesOutOfSync) {
		boolean oldOutputStatesOutOfSync = (ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		if (newOutputStatesOutOfSync) ALL_FLAGS |= OUTPUT_STATES_OUT_OF_SYNC_EFLAG; else ALL_FLAGS &= ~OUTPUT_STATES_OUT_OF_SYNC_EFLAG;
		boolean oldOutputStatesOutOfSyncESet = (ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS |= OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 39 + EOFFSET_CORRECTION, oldOutputStatesOutOfSync, newOutputStatesOutOfSync, !oldOutputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetOutputStatesOutOfSync() {
		boolean oldOutputStatesOutOfSync = (ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		boolean oldOutputStatesOutOfSyncESet = (ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS &= ~OUTPUT_STATES_OUT_OF_SYNC_EFLAG;
		ALL_FLAGS &= ~OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 39 + EOFFSET_CORRECTION, oldOutputStatesOutOfSync, OUTPUT_STATES_OUT_OF_SYNC_EDEFAULT, oldOutputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetOutputStatesOutOfSync() {
		if ((ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getParserOutputs() {
		if (parserOutputs == null) {
			parserOutputs = new EObjectResolvingEList.Unsettable(IOutputBuildFileHandle.class, this, 40 + EOFFSET_CORRECTION);
		}
		return parserOutputs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetParserOutputs() {
		if (parserOutputs != null) ((InternalEList.Unsettable)parserOutputs).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetParserOutputs() {
		if (parserOutputs != null) return ((InternalEList.Unsettable)parserOutputs).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getParserOutputStates() {
		if (parserOutputStates == null) {
			parserOutputStates = new EDataTypeEList.Unsettable(UUID.class, this, 41 + EOFFSET_CORRECTION);
		}
		return parserOutputStates;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetParserOutputStates() {
		if (parserOutputStates != null) ((InternalEList.Unsettable)parserOutputStates).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetParserOutputStates() {
		if (parserOutputStates != null) return ((InternalEList.Unsettable)parserOutputStates).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public boolean isParserOutputStatesOutOfSync() {
		return (ALL_FLAGS & PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newParserOutputStatesOutOfSync {@inheritDoc}
	 * @generated
	 */
	public void setParserOutputStatesOutOfSync(boolean newParserOutputStatesOutOfSync) {
		boolean oldParserOutputStatesOutOfSync = (ALL_FLAGS & PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		if (newParserOutputStatesOutOfSync) ALL_FLAGS |= PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG; else ALL_FLAGS &= ~PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG;
		boolean oldParserOutputStatesOutOfSyncESet = (ALL_FLAGS1 & PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS1 |= PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 42 + EOFFSET_CORRECTION, oldParserOutputStatesOutOfSync, newParserOutputStatesOutOfSync, !oldParserOutputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetParserOutputStatesOutOfSync() {
		boolean oldParserOutputStatesOutOfSync = (ALL_FLAGS & PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0;
		boolean oldParserOutputStatesOutOfSyncESet = (ALL_FLAGS1 & PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0;
		ALL_FLAGS &= ~PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG;
		ALL_FLAGS1 &= ~PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 42 + EOFFSET_CORRECTION, oldParserOutputStatesOutOfSync, PARSER_OUTPUT_STATES_OUT_OF_SYNC_EDEFAULT, oldParserOutputStatesOutOfSyncESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetParserOutputStatesOutOfSync() {
		if ((ALL_FLAGS1 & PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getWorkitems() {
		if (workitems == null) {
			workitems = new EObjectResolvingEList.Unsettable(IWorkItemHandle.class, this, 43 + EOFFSET_CORRECTION);
		}
		return workitems;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetWorkitems() {
		if (workitems != null) ((InternalEList.Unsettable)workitems).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetWorkitems() {
		if (workitems != null) return ((InternalEList.Unsettable)workitems).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getV5slug() {
		return v5slug;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newV5slug {@inheritDoc}
	 * @generated
	 */
	public void setV5slug(String newV5slug) {
		String oldV5slug = v5slug;
		v5slug = newV5slug;
		boolean oldV5slugESet = (ALL_FLAGS1 & V5SLUG_ESETFLAG) != 0;
		ALL_FLAGS1 |= V5SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 44 + EOFFSET_CORRECTION, oldV5slug, v5slug, !oldV5slugESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetV5slug() {
		String oldV5slug = v5slug;
		boolean oldV5slugESet = (ALL_FLAGS1 & V5SLUG_ESETFLAG) != 0;
		v5slug = V5SLUG_EDEFAULT;
		ALL_FLAGS1 &= ~V5SLUG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 44 + EOFFSET_CORRECTION, oldV5slug, V5SLUG_EDEFAULT, oldV5slugESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetV5slug() {
		if ((ALL_FLAGS1 & V5SLUG_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public boolean isArchived() {
		return (ALL_FLAGS1 & ARCHIVED_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newArchived {@inheritDoc}
	 * @generated
	 */
	public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS1 & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS1 |= ARCHIVED_EFLAG; else ALL_FLAGS1 &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS1 & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS1 |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 45 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS1 & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS1 & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS1 &= ~ARCHIVED_EFLAG;
		ALL_FLAGS1 &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 45 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetArchived() {
		if ((ALL_FLAGS1 & ARCHIVED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public boolean isTemporary() {
		return (ALL_FLAGS1 & TEMPORARY_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newTemporary {@inheritDoc}
	 * @generated
	 */
	public void setTemporary(boolean newTemporary) {
		boolean oldTemporary = (ALL_FLAGS1 & TEMPORARY_EFLAG) != 0;
		if (newTemporary) ALL_FLAGS1 |= TEMPORARY_EFLAG; else ALL_FLAGS1 &= ~TEMPORARY_EFLAG;
		boolean oldTemporaryESet = (ALL_FLAGS1 & TEMPORARY_ESETFLAG) != 0;
		ALL_FLAGS1 |= TEMPORARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 46 + EOFFSET_CORRECTION, oldTemporary, newTemporary, !oldTemporaryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetTemporary() {
		boolean oldTemporary = (ALL_FLAGS1 & TEMPORARY_EFLAG) != 0;
		boolean oldTemporaryESet = (ALL_FLAGS1 & TEMPORARY_ESETFLAG) != 0;
		ALL_FLAGS1 &= ~TEMPORARY_EFLAG;
		ALL_FLAGS1 &= ~TEMPORARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 46 + EOFFSET_CORRECTION, oldTemporary, TEMPORARY_EDEFAULT, oldTemporaryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetTemporary() {
		if ((ALL_FLAGS1 & TEMPORARY_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public String getReserved() {
		return reserved;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newReserved {@inheritDoc}
	 * @generated
	 */
	public void setReserved(String newReserved) {
		String oldReserved = reserved;
		reserved = newReserved;
		boolean oldReservedESet = (ALL_FLAGS1 & RESERVED_ESETFLAG) != 0;
		ALL_FLAGS1 |= RESERVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 47 + EOFFSET_CORRECTION, oldReserved, reserved, !oldReservedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetReserved() {
		String oldReserved = reserved;
		boolean oldReservedESet = (ALL_FLAGS1 & RESERVED_ESETFLAG) != 0;
		reserved = RESERVED_EDEFAULT;
		ALL_FLAGS1 &= ~RESERVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 47 + EOFFSET_CORRECTION, oldReserved, RESERVED_EDEFAULT, oldReservedESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetReserved() {
		if ((ALL_FLAGS1 & RESERVED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public List getLogs() {
		if (logs == null) {
			logs = new EObjectResolvingEList.Unsettable(IBuildLogHandle.class, this, 48 + EOFFSET_CORRECTION);
		}
		return logs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLogs() {
		if (logs != null) ((InternalEList.Unsettable)logs).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetLogs() {
		if (logs != null) return ((InternalEList.Unsettable)logs).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @return {@inheritDoc}
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				if (resolve) return getBuildableFile();
				return basicGetBuildableFile();
			case 22:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 23:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 24:
				if (resolve) return getPromotionBuildResult();
				return basicGetPromotionBuildResult();
			case 25:
				return getBuildLabel();
			case 26:
				if (resolve) return getWorkspace();
				return basicGetWorkspace();
			case 27:
				return getSnapshot();
			case 28:
				return getResourcePrefix();
			case 29:
				return getFetchDestination();
			case 30:
				return getPromotedSourceBuildMapSlug();
			case 31:
				return getLanguageDefinitionUUID();
			case 32:
				return getLanguageDefinitionStateUUID();
			case 33:
				if (resolve) return getSelf();
				return basicGetSelf();
			case 34:
				return getInputs();
			case 35:
				return getInputStates();
			case 36:
				return isInputStatesOutOfSync() ? Boolean.TRUE : Boolean.FALSE;
			case 37:
				return getOutputs();
			case 38:
				return getOutputStates();
			case 39:
				return isOutputStatesOutOfSync() ? Boolean.TRUE : Boolean.FALSE;
			case 40:
				return getParserOutputs();
			case 41:
				return getParserOutputStates();
			case 42:
				return isParserOutputStatesOutOfSync() ? Boolean.TRUE : Boolean.FALSE;
			case 43:
				return getWorkitems();
			case 44:
				return getV5slug();
			case 45:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 46:
				return isTemporary() ? Boolean.TRUE : Boolean.FALSE;
			case 47:
				return getReserved();
			case 48:
				return getLogs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param newValue {@inheritDoc}
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setBuildableFile((IVersionableHandle)newValue);
				return;
			case 22:
				setBuildDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 23:
				setBuildResult((IBuildResultHandle)newValue);
				return;
			case 24:
				setPromotionBuildResult((IBuildResultHandle)newValue);
				return;
			case 25:
				setBuildLabel((String)newValue);
				return;
			case 26:
				setWorkspace((IWorkspaceHandle)newValue);
				return;
			case 27:
				setSnapshot((String)newValue);
				return;
			case 28:
				setResourcePrefix((String)newValue);
				return;
			case 29:
				setFetchDestination((String)newValue);
				return;
			case 30:
				setPromotedSourceBuildMapSlug((String)newValue);
				return;
			case 31:
				setLanguageDefinitionUUID((UUID)newValue);
				return;
			case 32:
				setLanguageDefinitionStateUUID((UUID)newValue);
				return;
			case 33:
				setSelf((IInputBuildFileHandle)newValue);
				return;
			case 34:
				getInputs().clear();
				getInputs().addAll((Collection)newValue);
				return;
			case 35:
				getInputStates().clear();
				getInputStates().addAll((Collection)newValue);
				return;
			case 36:
				setInputStatesOutOfSync(((Boolean)newValue).booleanValue());
				return;
			case 37:
				getOutputs().clear();
				getOutputs().addAll((Collection)newValue);
				return;
			case 38:
				getOutputStates().clear();
				getOutputStates().addAll((Collection)newValue);
				return;
			case 39:
				setOutputStatesOutOfSync(((Boolean)newValue).booleanValue());
				return;
			case 40:
				getParserOutputs().clear();
				getParserOutputs().addAll((Collection)newValue);
				return;
			case 41:
				getParserOutputStates().clear();
				getParserOutputStates().addAll((Collection)newValue);
				return;
			case 42:
				setParserOutputStatesOutOfSync(((Boolean)newValue).booleanValue());
				return;
			case 43:
				getWorkitems().clear();
				getWorkitems().addAll((Collection)newValue);
				return;
			case 44:
				setV5slug((String)newValue);
				return;
			case 45:
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case 46:
				setTemporary(((Boolean)newValue).booleanValue());
				return;
			case 47:
				setReserved((String)newValue);
				return;
			case 48:
				getLogs().clear();
				getLogs().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetBuildableFile();
				return;
			case 22:
				unsetBuildDefinition();
				return;
			case 23:
				unsetBuildResult();
				return;
			case 24:
				unsetPromotionBuildResult();
				return;
			case 25:
				unsetBuildLabel();
				return;
			case 26:
				unsetWorkspace();
				return;
			case 27:
				unsetSnapshot();
				return;
			case 28:
				unsetResourcePrefix();
				return;
			case 29:
				unsetFetchDestination();
				return;
			case 30:
				unsetPromotedSourceBuildMapSlug();
				return;
			case 31:
				unsetLanguageDefinitionUUID();
				return;
			case 32:
				unsetLanguageDefinitionStateUUID();
				return;
			case 33:
				unsetSelf();
				return;
			case 34:
				unsetInputs();
				return;
			case 35:
				unsetInputStates();
				return;
			case 36:
				unsetInputStatesOutOfSync();
				return;
			case 37:
				unsetOutputs();
				return;
			case 38:
				unsetOutputStates();
				return;
			case 39:
				unsetOutputStatesOutOfSync();
				return;
			case 40:
				unsetParserOutputs();
				return;
			case 41:
				unsetParserOutputStates();
				return;
			case 42:
				unsetParserOutputStatesOutOfSync();
				return;
			case 43:
				unsetWorkitems();
				return;
			case 44:
				unsetV5slug();
				return;
			case 45:
				unsetArchived();
				return;
			case 46:
				unsetTemporary();
				return;
			case 47:
				unsetReserved();
				return;
			case 48:
				unsetLogs();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetBuildableFile();
			case 22:
				return isSetBuildDefinition();
			case 23:
				return isSetBuildResult();
			case 24:
				return isSetPromotionBuildResult();
			case 25:
				return isSetBuildLabel();
			case 26:
				return isSetWorkspace();
			case 27:
				return isSetSnapshot();
			case 28:
				return isSetResourcePrefix();
			case 29:
				return isSetFetchDestination();
			case 30:
				return isSetPromotedSourceBuildMapSlug();
			case 31:
				return isSetLanguageDefinitionUUID();
			case 32:
				return isSetLanguageDefinitionStateUUID();
			case 33:
				return isSetSelf();
			case 34:
				return isSetInputs();
			case 35:
				return isSetInputStates();
			case 36:
				return isSetInputStatesOutOfSync();
			case 37:
				return isSetOutputs();
			case 38:
				return isSetOutputStates();
			case 39:
				return isSetOutputStatesOutOfSync();
			case 40:
				return isSetParserOutputs();
			case 41:
				return isSetParserOutputStates();
			case 42:
				return isSetParserOutputStatesOutOfSync();
			case 43:
				return isSetWorkitems();
			case 44:
				return isSetV5slug();
			case 45:
				return isSetArchived();
			case 46:
				return isSetTemporary();
			case 47:
				return isSetReserved();
			case 48:
				return isSetLogs();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * {@inheritDoc}
	 * <!-- end-user-doc -->
	 * @param baseClass {@inheritDoc}
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IBuildMapHandle.class) {
			return -1;
		}
		if (baseClass == BuildMapHandle.class) {
			return -1;
		}
		if (baseClass == IBuildMap.class) {
			return -1;
		}
		if (baseClass == BuildMap.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				case 30: return 30 + EOFFSET_CORRECTION;
				case 31: return 31 + EOFFSET_CORRECTION;
				case 32: return 32 + EOFFSET_CORRECTION;
				case 33: return 33 + EOFFSET_CORRECTION;
				case 34: return 34 + EOFFSET_CORRECTION;
				case 35: return 35 + EOFFSET_CORRECTION;
				case 36: return 36 + EOFFSET_CORRECTION;
				case 37: return 37 + EOFFSET_CORRECTION;
				case 38: return 38 + EOFFSET_CORRECTION;
				case 39: return 39 + EOFFSET_CORRECTION;
				case 40: return 40 + EOFFSET_CORRECTION;
				case 41: return 41 + EOFFSET_CORRECTION;
				case 42: return 42 + EOFFSET_CORRECTION;
				case 43: return 43 + EOFFSET_CORRECTION;
				case 44: return 44 + EOFFSET_CORRECTION;
				case 45: return 45 + EOFFSET_CORRECTION;
				case 46: return 46 + EOFFSET_CORRECTION;
				case 47: return 47 + EOFFSET_CORRECTION;
				case 48: return 48 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (buildLabel: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BUILD_LABEL_ESETFLAG) != 0) result.append(buildLabel); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", snapshot: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SNAPSHOT_ESETFLAG) != 0) result.append(snapshot); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", resourcePrefix: "); //$NON-NLS-1$
		if ((ALL_FLAGS & RESOURCE_PREFIX_ESETFLAG) != 0) result.append(resourcePrefix); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", fetchDestination: "); //$NON-NLS-1$
		if ((ALL_FLAGS & FETCH_DESTINATION_ESETFLAG) != 0) result.append(fetchDestination); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", promotedSourceBuildMapSlug: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PROMOTED_SOURCE_BUILD_MAP_SLUG_ESETFLAG) != 0) result.append(promotedSourceBuildMapSlug); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", languageDefinitionUUID: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LANGUAGE_DEFINITION_UUID_ESETFLAG) != 0) result.append(languageDefinitionUUID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", languageDefinitionStateUUID: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LANGUAGE_DEFINITION_STATE_UUID_ESETFLAG) != 0) result.append(languageDefinitionStateUUID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", inputStates: "); //$NON-NLS-1$
		result.append(inputStates);
		result.append(", inputStatesOutOfSync: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0) result.append((ALL_FLAGS & INPUT_STATES_OUT_OF_SYNC_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", outputStates: "); //$NON-NLS-1$
		result.append(outputStates);
		result.append(", outputStatesOutOfSync: "); //$NON-NLS-1$
		if ((ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0) result.append((ALL_FLAGS & OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", parserOutputStates: "); //$NON-NLS-1$
		result.append(parserOutputStates);
		result.append(", parserOutputStatesOutOfSync: "); //$NON-NLS-1$
		if ((ALL_FLAGS1 & PARSER_OUTPUT_STATES_OUT_OF_SYNC_ESETFLAG) != 0) result.append((ALL_FLAGS & PARSER_OUTPUT_STATES_OUT_OF_SYNC_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", v5slug: "); //$NON-NLS-1$
		if ((ALL_FLAGS1 & V5SLUG_ESETFLAG) != 0) result.append(v5slug); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		if ((ALL_FLAGS1 & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS1 & ARCHIVED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", temporary: "); //$NON-NLS-1$
		if ((ALL_FLAGS1 & TEMPORARY_ESETFLAG) != 0) result.append((ALL_FLAGS1 & TEMPORARY_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", reserved: "); //$NON-NLS-1$
		if ((ALL_FLAGS1 & RESERVED_ESETFLAG) != 0) result.append(reserved); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Registers the list sync adapter on this object if it is not present yet.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public void protect() {
		super.protect();
		if (!eAdapters().contains(ListSyncAdapter.INSTANCE)) eAdapters().add(ListSyncAdapter.INSTANCE);
	}

} //BuildMapImpl
