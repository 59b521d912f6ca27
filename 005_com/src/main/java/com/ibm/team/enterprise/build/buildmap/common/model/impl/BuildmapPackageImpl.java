package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapFactory;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfoHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * This is the implementation of the package
 */
public class BuildmapPackageImpl extends EPackageImpl implements BuildmapPackage {
	/**
	 * Every classifier field stays null until createPackageContents runs. Before that, the class
	 * getters return null and the feature getters throw NullPointerException. The private
	 * constructor leaves init() as the only way to obtain a built instance.
	 */
	private EClass buildMapEClass = null;
	private EClass buildMapHandleEClass = null;
	private EClass buildMapHandleFacadeEClass = null;
	private EClass buildMapFacadeEClass = null;
	private EClass inputBuildFileEClass = null;
	private EClass inputBuildFileHandleEClass = null;
	private EClass inputBuildFileHandleFacadeEClass = null;
	private EClass inputBuildFileFacadeEClass = null;
	private EClass outputBuildFileEClass = null;
	private EClass outputBuildFileHandleEClass = null;
	private EClass outputBuildFileHandleFacadeEClass = null;
	private EClass outputBuildFileFacadeEClass = null;
	private EClass migrationInfoEClass = null;
	private EClass migrationInfoHandleEClass = null;
	private EClass queuedDeletionEClass = null;
	private EClass queuedDeletionHandleEClass = null;
	/**
	 * Filled by createPackageContents as the last classifier, with ID 16, after all classes.
	 */
	private EEnum migrationStateEEnum = null;

	/**
	 * Creates an instance of the model <b>Package</b>.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 */
	private BuildmapPackageImpl() {

	// This nsURI literal must match the registry key used in init(), the value given to setNsURI
	// and the name passed to createResource. A lookup under one spelling would miss a package
	// registered under another. The factory passed here is the one getBuildmapFactory returns.
	super("com.ibm.team.enterprise.build.buildmap", BuildmapFactory.eINSTANCE);
	}

	/**
	 * A flag that indicates if this package is initialized
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 *
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static BuildmapPackage init() {
	// Once this class has initialized, init() returns whatever the registry holds under the nsURI.
	// The flag is static, so it is held once per loaded copy of this class, not per package
	// instance.
	if (isInited) return (BuildmapPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.build.buildmap");

	// Obtain or create the package instance
	BuildmapPackageImpl theBuildmapPackage = (BuildmapPackageImpl)(EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.build.buildmap") instanceof BuildmapPackageImpl ? EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.build.buildmap") : new BuildmapPackageImpl());

	// The flag is set before the dependent packages are touched. A call back into init() from
	// their initialization then takes the early return instead of building this package again.
	isInited = true;

	// Initialize simple dependencies
	ScmPackage.eINSTANCE.eClass();
	// Like the ScmPackage call before it, touching eINSTANCE forces the dependency's own
	// initialization, which registers it under its nsURI. initializePackageContents later finds
	// these packages by nsURI and casts the result, so they must be registered first.
	BuildPackage.eINSTANCE.eClass();
	ModelPackage.eINSTANCE.eClass();

	// Create package meta-data objects
	theBuildmapPackage.createPackageContents();

	// Initialize created meta-data
	theBuildmapPackage.initializePackageContents();

	// Mark meta-data to indicate it can't be changed
	theBuildmapPackage.freeze();

	
	// Update the registry and return the package
	EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.build.buildmap", theBuildmapPackage);
	// Contents are created before they are initialized, because initializePackageContents reaches
	// features only through the index getters. The package is frozen and put into the registry
	// only after both steps, so a registry lookup never returns a half-built package.
	return theBuildmapPackage;
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap <em>Build Map</em>}'.
	 * @return the meta object for class '<em>Build Map</em>'.
	 */
	public EClass getBuildMap() {
		return buildMapEClass;
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getBuildableFile <em>Buildable File</em>}'.
	 * @return the meta object for the reference '<em>Buildable File</em>'.
	 */
	public EReference getBuildMap_BuildableFile() {
		// Index 0 is the first feature created for buildMapEClass in createPackageContents, with
		// ID 20. The cast to EReference holds only while that call stays a createEReference.
		// Inserting, removing or reordering a feature there shifts every later index in these
		// getters and can turn the casts into ClassCastException.
		return (EReference)buildMapEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getBuildDefinition <em>Build Definition</em>}'.
	 * @return the meta object for the reference '<em>Build Definition</em>'.
	 */
	public EReference getBuildMap_BuildDefinition() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getBuildResult <em>Build Result</em>}'.
	 * @return the meta object for the reference '<em>Build Result</em>'.
	 */
	public EReference getBuildMap_BuildResult() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getPromotionBuildResult <em>Promotion Build Result</em>}'.
	 * @return the meta object for the reference '<em>Promotion Build Result</em>'.
	 */
	public EReference getBuildMap_PromotionBuildResult() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getBuildLabel <em>Build Label</em>}'.
	 * @return the meta object for the attribute '<em>Build Label</em>'.
	 */
	public EAttribute getBuildMap_BuildLabel() {
		// Index 4 pairs with ID 24, the first createEAttribute call for buildMapEClass. These
		// getters must switch between EReference and EAttribute at exactly the positions where
		// createPackageContents does.
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getWorkspace <em>Workspace</em>}'.
	 * @return the meta object for the reference '<em>Workspace</em>'.
	 */
	public EReference getBuildMap_Workspace() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getSnapshot <em>Snapshot</em>}'.
	 * @return the meta object for the attribute '<em>Snapshot</em>'.
	 */
	public EAttribute getBuildMap_Snapshot() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getResourcePrefix <em>Resource Prefix</em>}'.
	 * @return the meta object for the attribute '<em>Resource Prefix</em>'.
	 */
	public EAttribute getBuildMap_ResourcePrefix() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getFetchDestination <em>Fetch Destination</em>}'.
	 * @return the meta object for the attribute '<em>Fetch Destination</em>'.
	 */
	public EAttribute getBuildMap_FetchDestination() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getPromotedSourceBuildMapSlug <em>Promoted Source Build Map Slug</em>}'.
	 * @return the meta object for the attribute '<em>Promoted Source Build Map Slug</em>'.
	 */
	public EAttribute getBuildMap_PromotedSourceBuildMapSlug() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getLanguageDefinitionUUID <em>Language Definition UUID</em>}'.
	 * @return the meta object for the attribute '<em>Language Definition UUID</em>'.
	 */
	public EAttribute getBuildMap_LanguageDefinitionUUID() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getLanguageDefinitionStateUUID <em>Language Definition State UUID</em>}'.
	 * @return the meta object for the attribute '<em>Language Definition State UUID</em>'.
	 */
	public EAttribute getBuildMap_LanguageDefinitionStateUUID() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getSelf <em>Self</em>}'.
	 * @return the meta object for the reference '<em>Self</em>'.
	 */
	public EReference getBuildMap_Self() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getInputs <em>Inputs</em>}'.
	 * @return the meta object for the reference list '<em>Inputs</em>'.
	 */
	public EReference getBuildMap_Inputs() {
		// Index 13 pairs with ID 33. It and the outputs, parserOutputs and workitems getters
		// below, at 16/36, 19/39 and 22/42, are the list-valued references of this class.
		return (EReference)buildMapEClass.getEStructuralFeatures().get(13);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getInputStates <em>Input States</em>}'.
	 * @return the meta object for the attribute list '<em>Input States</em>'.
	 */
	public EAttribute getBuildMap_InputStates() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(14);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#isInputStatesOutOfSync <em>Input States Out Of Sync</em>}'.
	 * @return the meta object for the attribute '<em>Input States Out Of Sync</em>'.
	 */
	public EAttribute getBuildMap_InputStatesOutOfSync() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(15);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getOutputs <em>Outputs</em>}'.
	 * @return the meta object for the reference list '<em>Outputs</em>'.
	 */
	public EReference getBuildMap_Outputs() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(16);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getOutputStates <em>Output States</em>}'.
	 * @return the meta object for the attribute list '<em>Output States</em>'.
	 */
	public EAttribute getBuildMap_OutputStates() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(17);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#isOutputStatesOutOfSync <em>Output States Out Of Sync</em>}'.
	 * @return the meta object for the attribute '<em>Output States Out Of Sync</em>'.
	 */
	public EAttribute getBuildMap_OutputStatesOutOfSync() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(18);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getParserOutputs <em>Parser Outputs</em>}'.
	 * @return the meta object for the reference list '<em>Parser Outputs</em>'.
	 */
	public EReference getBuildMap_ParserOutputs() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(19);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getParserOutputStates <em>Parser Output States</em>}'.
	 * @return the meta object for the attribute list '<em>Parser Output States</em>'.
	 */
	public EAttribute getBuildMap_ParserOutputStates() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(20);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#isParserOutputStatesOutOfSync <em>Parser Output States Out Of Sync</em>}'.
	 * @return the meta object for the attribute '<em>Parser Output States Out Of Sync</em>'.
	 */
	public EAttribute getBuildMap_ParserOutputStatesOutOfSync() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(21);
	}

	/**
	 * Returns the meta object for the reference list '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getWorkitems <em>Workitems</em>}'.
	 * @return the meta object for the reference list '<em>Workitems</em>'.
	 */
	public EReference getBuildMap_Workitems() {
		return (EReference)buildMapEClass.getEStructuralFeatures().get(22);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getV5slug <em>V5slug</em>}'.
	 * @return the meta object for the attribute '<em>V5slug</em>'.
	 */
	public EAttribute getBuildMap_V5slug() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(23);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#isArchived <em>Archived</em>}'.
	 * @return the meta object for the attribute '<em>Archived</em>'.
	 */
	public EAttribute getBuildMap_Archived() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(24);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#isTemporary <em>Temporary</em>}'.
	 * @return the meta object for the attribute '<em>Temporary</em>'.
	 */
	public EAttribute getBuildMap_Temporary() {
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(25);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMap#getReserved <em>Reserved</em>}'.
	 * @return the meta object for the attribute '<em>Reserved</em>'.
	 */
	public EAttribute getBuildMap_Reserved() {
		// Index 26 pairs with ID 46, the last feature of buildMapEClass. A new feature has to be
		// created after it, at ID 47, and read with get(27), or the existing indices shift.
		return (EAttribute)buildMapEClass.getEStructuralFeatures().get(26);
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle <em>Build Map Handle</em>}'.
	 * @return the meta object for class '<em>Build Map Handle</em>'.
	 */
	public EClass getBuildMapHandle() {
		return buildMapHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle <em>Build Map Handle Facade</em>}'.
	 * @return the meta object for class '<em>Build Map Handle Facade</em>'.
	 */
	public EClass getBuildMapHandleFacade() {
		return buildMapHandleFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap <em>Build Map Facade</em>}'.
	 * @return the meta object for class '<em>Build Map Facade</em>'.
	 */
	public EClass getBuildMapFacade() {
		return buildMapFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile <em>Input Build File</em>}'.
	 * @return the meta object for class '<em>Input Build File</em>'.
	 */
	public EClass getInputBuildFile() {
		return inputBuildFileEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getType <em>Type</em>}'.
	 * @return the meta object for the attribute '<em>Type</em>'.
	 */
	public EAttribute getInputBuildFile_Type() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getInputType <em>Input Type</em>}'.
	 * @return the meta object for the attribute '<em>Input Type</em>'.
	 */
	public EAttribute getInputBuildFile_InputType() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getBuildFile <em>Build File</em>}'.
	 * @return the meta object for the attribute '<em>Build File</em>'.
	 */
	public EAttribute getInputBuildFile_BuildFile() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getBuildPath <em>Build Path</em>}'.
	 * @return the meta object for the attribute '<em>Build Path</em>'.
	 */
	public EAttribute getInputBuildFile_BuildPath() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getComponent <em>Component</em>}'.
	 * @return the meta object for the reference '<em>Component</em>'.
	 */
	public EReference getInputBuildFile_Component() {
		return (EReference)inputBuildFileEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getFile <em>File</em>}'.
	 * @return the meta object for the reference '<em>File</em>'.
	 */
	public EReference getInputBuildFile_File() {
		return (EReference)inputBuildFileEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getFileStateUUID <em>File State UUID</em>}'.
	 * @return the meta object for the attribute '<em>File State UUID</em>'.
	 */
	public EAttribute getInputBuildFile_FileStateUUID() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getModule <em>Module</em>}'.
	 * @return the meta object for the attribute '<em>Module</em>'.
	 */
	public EAttribute getInputBuildFile_Module() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getPathName <em>Path Name</em>}'.
	 * @return the meta object for the attribute '<em>Path Name</em>'.
	 */
	public EAttribute getInputBuildFile_PathName() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}'.
	 * @return the meta object for the attribute '<em>Resource Definition UUID</em>'.
	 */
	public EAttribute getInputBuildFile_ResourceDefinitionUUID() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}'.
	 * @return the meta object for the attribute '<em>Resource Definition State UUID</em>'.
	 */
	public EAttribute getInputBuildFile_ResourceDefinitionStateUUID() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getSCMLocation <em>SCM Location</em>}'.
	 * @return the meta object for the attribute '<em>SCM Location</em>'.
	 */
	public EAttribute getInputBuildFile_SCMLocation() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getServiceProgram <em>Service Program</em>}'.
	 * @return the meta object for the attribute '<em>Service Program</em>'.
	 */
	public EAttribute getInputBuildFile_ServiceProgram() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getTimestamp <em>Timestamp</em>}'.
	 * @return the meta object for the attribute '<em>Timestamp</em>'.
	 */
	public EAttribute getInputBuildFile_Timestamp() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(13);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}'.
	 * @return the meta object for the attribute '<em>Promotion Build Path</em>'.
	 */
	public EAttribute getInputBuildFile_PromotionBuildPath() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(14);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#isArchived <em>Archived</em>}'.
	 * @return the meta object for the attribute '<em>Archived</em>'.
	 */
	public EAttribute getInputBuildFile_Archived() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(15);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile#getReserved <em>Reserved</em>}'.
	 * @return the meta object for the attribute '<em>Reserved</em>'.
	 */
	public EAttribute getInputBuildFile_Reserved() {
		return (EAttribute)inputBuildFileEClass.getEStructuralFeatures().get(16);
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFileHandle <em>Input Build File Handle</em>}'.
	 * @return the meta object for class '<em>Input Build File Handle</em>'.
	 */
	public EClass getInputBuildFileHandle() {
		return inputBuildFileHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle <em>Input Build File Handle Facade</em>}'.
	 * @return the meta object for class '<em>Input Build File Handle Facade</em>'.
	 */
	public EClass getInputBuildFileHandleFacade() {
		return inputBuildFileHandleFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile <em>Input Build File Facade</em>}'.
	 * @return the meta object for class '<em>Input Build File Facade</em>'.
	 */
	public EClass getInputBuildFileFacade() {
		return inputBuildFileFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile <em>Output Build File</em>}'.
	 * @return the meta object for class '<em>Output Build File</em>'.
	 */
	public EClass getOutputBuildFile() {
		return outputBuildFileEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getType <em>Type</em>}'.
	 * @return the meta object for the attribute '<em>Type</em>'.
	 */
	public EAttribute getOutputBuildFile_Type() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getOutputType <em>Output Type</em>}'.
	 * @return the meta object for the attribute '<em>Output Type</em>'.
	 */
	public EAttribute getOutputBuildFile_OutputType() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getDeployType <em>Deploy Type</em>}'.
	 * @return the meta object for the attribute '<em>Deploy Type</em>'.
	 */
	public EAttribute getOutputBuildFile_DeployType() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getBuildFile <em>Build File</em>}'.
	 * @return the meta object for the attribute '<em>Build File</em>'.
	 */
	public EAttribute getOutputBuildFile_BuildFile() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getBuildPath <em>Build Path</em>}'.
	 * @return the meta object for the attribute '<em>Build Path</em>'.
	 */
	public EAttribute getOutputBuildFile_BuildPath() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getResourceDefinitionUUID <em>Resource Definition UUID</em>}'.
	 * @return the meta object for the attribute '<em>Resource Definition UUID</em>'.
	 */
	public EAttribute getOutputBuildFile_ResourceDefinitionUUID() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getResourceDefinitionStateUUID <em>Resource Definition State UUID</em>}'.
	 * @return the meta object for the attribute '<em>Resource Definition State UUID</em>'.
	 */
	public EAttribute getOutputBuildFile_ResourceDefinitionStateUUID() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getTimestamp <em>Timestamp</em>}'.
	 * @return the meta object for the attribute '<em>Timestamp</em>'.
	 */
	public EAttribute getOutputBuildFile_Timestamp() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getPromotionBuildPath <em>Promotion Build Path</em>}'.
	 * @return the meta object for the attribute '<em>Promotion Build Path</em>'.
	 */
	public EAttribute getOutputBuildFile_PromotionBuildPath() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#isSequential <em>Sequential</em>}'.
	 * @return the meta object for the attribute '<em>Sequential</em>'.
	 */
	public EAttribute getOutputBuildFile_Sequential() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#isConsumableAsSource <em>Consumable As Source</em>}'.
	 * @return the meta object for the attribute '<em>Consumable As Source</em>'.
	 */
	public EAttribute getOutputBuildFile_ConsumableAsSource() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(10);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#isArchived <em>Archived</em>}'.
	 * @return the meta object for the attribute '<em>Archived</em>'.
	 */
	public EAttribute getOutputBuildFile_Archived() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(11);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile#getReserved <em>Reserved</em>}'.
	 * @return the meta object for the attribute '<em>Reserved</em>'.
	 */
	public EAttribute getOutputBuildFile_Reserved() {
		return (EAttribute)outputBuildFileEClass.getEStructuralFeatures().get(12);
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle <em>Output Build File Handle</em>}'.
	 * @return the meta object for class '<em>Output Build File Handle</em>'.
	 */
	public EClass getOutputBuildFileHandle() {
		return outputBuildFileHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle <em>Output Build File Handle Facade</em>}'.
	 * @return the meta object for class '<em>Output Build File Handle Facade</em>'.
	 */
	public EClass getOutputBuildFileHandleFacade() {
		return outputBuildFileHandleFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile <em>Output Build File Facade</em>}'.
	 * @return the meta object for class '<em>Output Build File Facade</em>'.
	 */
	public EClass getOutputBuildFileFacade() {
		return outputBuildFileFacadeEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo <em>Migration Info</em>}'.
	 * @return the meta object for class '<em>Migration Info</em>'.
	 */
	public EClass getMigrationInfo() {
		return migrationInfoEClass;
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getStartTime <em>Start Time</em>}'.
	 * @return the meta object for the attribute '<em>Start Time</em>'.
	 */
	public EAttribute getMigrationInfo_StartTime() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getRemaining <em>Remaining</em>}'.
	 * @return the meta object for the attribute '<em>Remaining</em>'.
	 */
	public EAttribute getMigrationInfo_Remaining() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getProcessed <em>Processed</em>}'.
	 * @return the meta object for the attribute '<em>Processed</em>'.
	 */
	public EAttribute getMigrationInfo_Processed() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getMigrated <em>Migrated</em>}'.
	 * @return the meta object for the attribute '<em>Migrated</em>'.
	 */
	public EAttribute getMigrationInfo_Migrated() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getBuildDefinition <em>Build Definition</em>}'.
	 * @return the meta object for the reference '<em>Build Definition</em>'.
	 */
	public EReference getMigrationInfo_BuildDefinition() {
		return (EReference)migrationInfoEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getState <em>State</em>}'.
	 * @return the meta object for the attribute '<em>State</em>'.
	 */
	public EAttribute getMigrationInfo_State() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Returns the meta object for the attribute '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo#getDuration <em>Duration</em>}'.
	 * @return the meta object for the attribute '<em>Duration</em>'.
	 */
	public EAttribute getMigrationInfo_Duration() {
		return (EAttribute)migrationInfoEClass.getEStructuralFeatures().get(6);
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfoHandle <em>Migration Info Handle</em>}'.
	 * @return the meta object for class '<em>Migration Info Handle</em>'.
	 */
	public EClass getMigrationInfoHandle() {
		return migrationInfoHandleEClass;
	}

	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion <em>Queued Deletion</em>}'.
	 * @return the meta object for class '<em>Queued Deletion</em>'.
	 */
	public EClass getQueuedDeletion() {
		return queuedDeletionEClass;
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildmap <em>Buildmap</em>}'.
	 * @return the meta object for the reference '<em>Buildmap</em>'.
	 */
	public EReference getQueuedDeletion_Buildmap() {
		return (EReference)queuedDeletionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Returns the meta object for the reference '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getBuildDefinition <em>Build Definition</em>}'.
	 * @return the meta object for the reference '<em>Build Definition</em>'.
	 */
	public EReference getQueuedDeletion_BuildDefinition() {
		return (EReference)queuedDeletionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Returns the meta object for the attribute list '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion#getStates <em>States</em>}'.
	 * @return the meta object for the attribute list '<em>States</em>'.
	 */
	public EAttribute getQueuedDeletion_States() {
		return (EAttribute)queuedDeletionEClass.getEStructuralFeatures().get(2);
	}


	/**
	 * Returns the meta object for class '{@link com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle <em>Queued Deletion Handle</em>}'.
	 * @return the meta object for class '<em>Queued Deletion Handle</em>'.
	 */
	public EClass getQueuedDeletionHandle() {
		return queuedDeletionHandleEClass;
	}

	/**
	 * Returns the meta object for enum '{@link com.ibm.team.enterprise.build.buildmap.common.model.MigrationState <em>Migration State</em>}'.
	 * @return the meta object for enum '<em>Migration State</em>'.
	 */
	public EEnum getMigrationState() {
		// Null until createPackageContents has run. getMigrationInfo_State's type is set from this
		// value during initialization, so the enum has to exist before that call.
		return migrationStateEEnum;
	}


	/**
	 * Returns the factory that creates the instances of the model.
	 * @return the factory that creates the instances of the model.
	 */
	public BuildmapFactory getBuildmapFactory() {
		// Returns the factory passed to the constructor, BuildmapFactory.eINSTANCE, narrowed to
		// BuildmapFactory.
		return (BuildmapFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
	public void createPackageContents() {
	// The flag is set before anything is built, so a second call, even one made while this call is
	// still running, does nothing. Without the guard, the features would be appended twice and
	// every index read by the getters would be off.
	if (isCreated) return;
	isCreated = true;

	// Create classes and their features
	buildMapEClass = createEClass(0);
	// Each createEReference and createEAttribute call appends to the local feature list of
	// buildMapEClass, so the call order here fixes the index that every getBuildMap_* getter
	// reads. The number passed is the feature ID counted over all features, inherited ones
	// included, so local index n pairs with ID 20 + n. For example, getBuildMap_Workitems() reads
	// get(22), which is the reference created below with ID 42.
	createEReference(buildMapEClass, 20);
	createEReference(buildMapEClass, 21);
	createEReference(buildMapEClass, 22);
	createEReference(buildMapEClass, 23);
	createEAttribute(buildMapEClass, 24);
	createEReference(buildMapEClass, 25);
	createEAttribute(buildMapEClass, 26);
	createEAttribute(buildMapEClass, 27);
	createEAttribute(buildMapEClass, 28);
	createEAttribute(buildMapEClass, 29);
	createEAttribute(buildMapEClass, 30);
	createEAttribute(buildMapEClass, 31);
	createEReference(buildMapEClass, 32);
	createEReference(buildMapEClass, 33);
	createEAttribute(buildMapEClass, 34);
	createEAttribute(buildMapEClass, 35);
	createEReference(buildMapEClass, 36);
	createEAttribute(buildMapEClass, 37);
	createEAttribute(buildMapEClass, 38);
	createEReference(buildMapEClass, 39);
	createEAttribute(buildMapEClass, 40);
	createEAttribute(buildMapEClass, 41);
	createEReference(buildMapEClass, 42);
	createEAttribute(buildMapEClass, 43);
	createEAttribute(buildMapEClass, 44);
	createEAttribute(buildMapEClass, 45);
	createEAttribute(buildMapEClass, 46);

	// Classifier IDs run from 0 to 15 in the order the classes are created, and the enum takes 16.
	// They must stay in step with that creation order, so a new classifier takes the next free ID
	// rather than renumbering the existing ones.
	buildMapHandleEClass = createEClass(1);

	buildMapHandleFacadeEClass = createEClass(2);

	buildMapFacadeEClass = createEClass(3);

	inputBuildFileEClass = createEClass(4);
	// InputBuildFile also starts at ID 20, so local index n is ID minus 20.
	// getInputBuildFile_Component() reads get(4), which is ID 24, the first of the two
	// createEReference calls. The File reference follows at get(5), ID 25.
	createEAttribute(inputBuildFileEClass, 20);
	createEAttribute(inputBuildFileEClass, 21);
	createEAttribute(inputBuildFileEClass, 22);
	createEAttribute(inputBuildFileEClass, 23);
	createEReference(inputBuildFileEClass, 24);
	createEReference(inputBuildFileEClass, 25);
	createEAttribute(inputBuildFileEClass, 26);
	createEAttribute(inputBuildFileEClass, 27);
	createEAttribute(inputBuildFileEClass, 28);
	createEAttribute(inputBuildFileEClass, 29);
	createEAttribute(inputBuildFileEClass, 30);
	createEAttribute(inputBuildFileEClass, 31);
	createEAttribute(inputBuildFileEClass, 32);
	createEAttribute(inputBuildFileEClass, 33);
	createEAttribute(inputBuildFileEClass, 34);
	createEAttribute(inputBuildFileEClass, 35);
	createEAttribute(inputBuildFileEClass, 36);

	inputBuildFileHandleEClass = createEClass(5);

	inputBuildFileHandleFacadeEClass = createEClass(6);

	inputBuildFileFacadeEClass = createEClass(7);

	outputBuildFileEClass = createEClass(8);
	// OutputBuildFile declares only attributes. IDs 20 to 32 map to local indices 0 to 12, which
	// the getOutputBuildFile_* getters read in the same order.
	createEAttribute(outputBuildFileEClass, 20);
	createEAttribute(outputBuildFileEClass, 21);
	createEAttribute(outputBuildFileEClass, 22);
	createEAttribute(outputBuildFileEClass, 23);
	createEAttribute(outputBuildFileEClass, 24);
	createEAttribute(outputBuildFileEClass, 25);
	createEAttribute(outputBuildFileEClass, 26);
	createEAttribute(outputBuildFileEClass, 27);
	createEAttribute(outputBuildFileEClass, 28);
	createEAttribute(outputBuildFileEClass, 29);
	createEAttribute(outputBuildFileEClass, 30);
	createEAttribute(outputBuildFileEClass, 31);
	createEAttribute(outputBuildFileEClass, 32);

	outputBuildFileHandleEClass = createEClass(9);

	outputBuildFileHandleFacadeEClass = createEClass(10);

	outputBuildFileFacadeEClass = createEClass(11);

	migrationInfoEClass = createEClass(12);
	// MigrationInfo starts at ID 17 rather than 20, matching the SimpleItem supertypes given to it
	// in initializePackageContents. getMigrationInfo_BuildDefinition() reads get(4), which is ID
	// 17 + 4 = 21, the only createEReference in this block.
	createEAttribute(migrationInfoEClass, 17);
	createEAttribute(migrationInfoEClass, 18);
	createEAttribute(migrationInfoEClass, 19);
	createEAttribute(migrationInfoEClass, 20);
	createEReference(migrationInfoEClass, 21);
	createEAttribute(migrationInfoEClass, 22);
	createEAttribute(migrationInfoEClass, 23);

	migrationInfoHandleEClass = createEClass(13);

	queuedDeletionEClass = createEClass(14);
	// QueuedDeletion also starts at ID 17. IDs 17 and 18 are references and 19 is the attribute,
	// read back by getQueuedDeletion_* as get(0), get(1) and get(2).
	createEReference(queuedDeletionEClass, 17);
	createEReference(queuedDeletionEClass, 18);
	createEAttribute(queuedDeletionEClass, 19);

	queuedDeletionHandleEClass = createEClass(15);

	// Create enums
	migrationStateEEnum = createEEnum(16);
	}

	/**
	 * A flag that says if this package is initialized
	 **/
	private boolean isInitialized = false;
	
	/**
	 * Completes the initialization of the package
	 */
	public void initializePackageContents() {
	// Same guard as in createPackageContents. A second run would append the supertypes, literals
	// and annotations again.
	if (isInitialized) return;
	isInitialized = true;

	// Initialize package
	setName("buildmap");
	setNsPrefix("buildmap");
	// Must equal the registry key used in init() and the nsURI given to the constructor.
	setNsURI("com.ibm.team.enterprise.build.buildmap");

	// Obtain other dependent packages
	RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
	// Each cast assumes the dependency is already registered under that nsURI. A missing entry
	// yields null, and the first supertype or feature type taken from it below then throws
	// NullPointerException.
	ScmPackage theScmPackage = (ScmPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");
	BuildPackage theBuildPackage = (BuildPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");
	ModelPackage theModelPackage = (ModelPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.workitem");

	// Add supertypes to classes
	buildMapEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
	// Auditable, added just above, comes first in each supertype list. The feature IDs in
	// createPackageContents start after the inherited features, so adding a supertype or
	// reordering this list changes the inherited count. The hard-coded IDs would then no longer
	// match.
	buildMapEClass.getESuperTypes().add(this.getBuildMapHandle());
	buildMapEClass.getESuperTypes().add(this.getBuildMapFacade());
	// Each handle class extends the repository handle plus its own facade, and each item class
	// extends its handle. Every BuildMap is therefore also a BuildMapHandle, and every
	// InputBuildFile and OutputBuildFile is also its handle.
	buildMapHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
	buildMapHandleEClass.getESuperTypes().add(this.getBuildMapHandleFacade());
	inputBuildFileEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
	inputBuildFileEClass.getESuperTypes().add(this.getInputBuildFileHandle());
	inputBuildFileEClass.getESuperTypes().add(this.getInputBuildFileFacade());
	inputBuildFileHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
	inputBuildFileHandleEClass.getESuperTypes().add(this.getInputBuildFileHandleFacade());
	outputBuildFileEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
	outputBuildFileEClass.getESuperTypes().add(this.getOutputBuildFileHandle());
	outputBuildFileEClass.getESuperTypes().add(this.getOutputBuildFileFacade());
	outputBuildFileHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
	outputBuildFileHandleEClass.getESuperTypes().add(this.getOutputBuildFileHandleFacade());
	// MigrationInfo and QueuedDeletion derive from SimpleItem rather than Auditable and have no
	// facade classes. That is why their feature IDs start at 17 and not at 20.
	migrationInfoEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
	migrationInfoEClass.getESuperTypes().add(this.getMigrationInfoHandle());
	migrationInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
	queuedDeletionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
	queuedDeletionEClass.getESuperTypes().add(this.getQueuedDeletionHandle());
	queuedDeletionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());

	// Initialize classes and features; add operations and parameters
	initEClass(buildMapEClass, BuildMap.class, "BuildMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	// buildableFile has exactly one value (bounds 1, 1) and is unordered. Every feature in this
	// package is unsettable, so "unset" stays distinct from being set to null or to the default.
	// References are non-composite and resolve proxies, so they point at items held elsewhere.
	initEReference(getBuildMap_BuildableFile(), theScmPackage.getVersionableHandleFacade(), null, "buildableFile", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
	initEReference(getBuildMap_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
	initEReference(getBuildMap_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getBuildMap_PromotionBuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "promotionBuildResult", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_BuildLabel(), ecorePackage.getEString(), "buildLabel", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getBuildMap_Workspace(), theScmPackage.getWorkspaceHandleFacade(), null, "workspace", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_Snapshot(), ecorePackage.getEString(), "snapshot", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// resourcePrefix and fetchDestination have lower bound 1 and are required, unlike the other
	// string attributes of BuildMap.
	initEAttribute(getBuildMap_ResourcePrefix(), ecorePackage.getEString(), "resourcePrefix", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_FetchDestination(), ecorePackage.getEString(), "fetchDestination", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_PromotedSourceBuildMapSlug(), ecorePackage.getEString(), "promotedSourceBuildMapSlug", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_LanguageDefinitionUUID(), theRepositoryPackage.getUUID(), "languageDefinitionUUID", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_LanguageDefinitionStateUUID(), theRepositoryPackage.getUUID(), "languageDefinitionStateUUID", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getBuildMap_Self(), this.getInputBuildFileHandleFacade(), null, "self", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// inputs has lower bound 1 and upper bound -1, which is the Ecore marker for unbounded, so a
	// valid BuildMap has at least one input. The list is unique and unordered.
	initEReference(getBuildMap_Inputs(), this.getInputBuildFileHandleFacade(), null, "inputs", null, 1, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
	// inputStates is non-unique and ordered, so the same UUID may appear more than once and
	// positions are kept. This differs from inputs, which is unique and unordered. outputStates
	// and parserOutputStates follow the same pattern.
	initEAttribute(getBuildMap_InputStates(), theRepositoryPackage.getUUID(), "inputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// The default literal "false" is converted through EBoolean. With lower bound 1 the flag
	// always holds a value. The other out-of-sync flags, archived and temporary, are declared the
	// same way.
	initEAttribute(getBuildMap_InputStatesOutOfSync(), ecorePackage.getEBoolean(), "inputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// outputs and parserOutputs may be empty (lower bound 0), unlike inputs.
	initEReference(getBuildMap_Outputs(), this.getOutputBuildFileHandleFacade(), null, "outputs", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
	initEAttribute(getBuildMap_OutputStates(), theRepositoryPackage.getUUID(), "outputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_OutputStatesOutOfSync(), ecorePackage.getEBoolean(), "outputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getBuildMap_ParserOutputs(), this.getOutputBuildFileHandleFacade(), null, "parserOutputs", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
	initEAttribute(getBuildMap_ParserOutputStates(), theRepositoryPackage.getUUID(), "parserOutputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_ParserOutputStatesOutOfSync(), ecorePackage.getEBoolean(), "parserOutputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// workitems refers to the work item handle facade from ModelPackage. Unlike inputs, outputs
	// and parserOutputs, this list is ordered.
	initEReference(getBuildMap_Workitems(), theModelPackage.getWorkItemHandleFacade(), null, "workitems", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_V5slug(), ecorePackage.getEString(), "v5slug", "", 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_Temporary(), ecorePackage.getEBoolean(), "temporary", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getBuildMap_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	// Handle classes are concrete and generated but declare no features of their own. Everything
	// they expose comes from their supertypes.
	initEClass(buildMapHandleEClass, BuildMapHandle.class, "BuildMapHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	// Facade classes are abstract interfaces whose instance class is the hand-written I*
	// interface, so no implementation is generated for them. Their teamClass annotation names the
	// class each one stands for.
	initEClass(buildMapHandleFacadeEClass, IBuildMapHandle.class, "BuildMapHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	initEClass(buildMapFacadeEClass, IBuildMap.class, "BuildMapFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	initEClass(inputBuildFileEClass, InputBuildFile.class, "InputBuildFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	initEAttribute(getInputBuildFile_Type(), ecorePackage.getEString(), "type", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_InputType(), ecorePackage.getEString(), "inputType", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// buildFile and buildPath have lower bound 1 and are required. They also form one of the index
	// groups declared for this class in createTeamClassAnnotations.
	initEAttribute(getInputBuildFile_BuildFile(), ecorePackage.getEString(), "buildFile", null, 1, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_BuildPath(), ecorePackage.getEString(), "buildPath", null, 1, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getInputBuildFile_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getInputBuildFile_File(), theScmPackage.getVersionableHandleFacade(), null, "file", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_FileStateUUID(), theRepositoryPackage.getUUID(), "fileStateUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_Module(), ecorePackage.getEString(), "module", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_PathName(), ecorePackage.getEString(), "pathName", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_ResourceDefinitionUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_ResourceDefinitionStateUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionStateUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_SCMLocation(), ecorePackage.getEString(), "SCMLocation", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_ServiceProgram(), ecorePackage.getEString(), "serviceProgram", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_PromotionBuildPath(), ecorePackage.getEString(), "promotionBuildPath", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getInputBuildFile_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	initEClass(inputBuildFileHandleEClass, InputBuildFileHandle.class, "InputBuildFileHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	initEClass(inputBuildFileHandleFacadeEClass, IInputBuildFileHandle.class, "InputBuildFileHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	initEClass(inputBuildFileFacadeEClass, IInputBuildFile.class, "InputBuildFileFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	initEClass(outputBuildFileEClass, OutputBuildFile.class, "OutputBuildFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	initEAttribute(getOutputBuildFile_Type(), ecorePackage.getEString(), "type", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_OutputType(), ecorePackage.getEString(), "outputType", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_DeployType(), ecorePackage.getEString(), "deployType", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_BuildFile(), ecorePackage.getEString(), "buildFile", null, 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_BuildPath(), ecorePackage.getEString(), "buildPath", null, 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_ResourceDefinitionUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionUUID", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_ResourceDefinitionStateUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionStateUUID", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_PromotionBuildPath(), ecorePackage.getEString(), "promotionBuildPath", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_Sequential(), ecorePackage.getEBoolean(), "sequential", "false", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// consumableAsSource is the only boolean here that defaults to "true". Every other boolean
	// flag in this package defaults to "false".
	initEAttribute(getOutputBuildFile_ConsumableAsSource(), ecorePackage.getEBoolean(), "consumableAsSource", "true", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getOutputBuildFile_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	initEClass(outputBuildFileHandleEClass, OutputBuildFileHandle.class, "OutputBuildFileHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	initEClass(outputBuildFileHandleFacadeEClass, IOutputBuildFileHandle.class, "OutputBuildFileHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	initEClass(outputBuildFileFacadeEClass, IOutputBuildFile.class, "OutputBuildFileFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

	// In MigrationInfo, remaining, processed and migrated are EInt, duration is ELong and
	// startTime is a repository Timestamp. All of them are optional (lower bound 0).
	initEClass(migrationInfoEClass, MigrationInfo.class, "MigrationInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	initEAttribute(getMigrationInfo_StartTime(), theRepositoryPackage.getTimestamp(), "startTime", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getMigrationInfo_Remaining(), ecorePackage.getEInt(), "remaining", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getMigrationInfo_Processed(), ecorePackage.getEInt(), "processed", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getMigrationInfo_Migrated(), ecorePackage.getEInt(), "migrated", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getMigrationInfo_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// state takes its type from this package's MigrationState enum, which must already exist from
	// createPackageContents.
	initEAttribute(getMigrationInfo_State(), this.getMigrationState(), "state", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEAttribute(getMigrationInfo_Duration(), ecorePackage.getELong(), "duration", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	initEClass(migrationInfoHandleEClass, MigrationInfoHandle.class, "MigrationInfoHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	initEClass(queuedDeletionEClass, QueuedDeletion.class, "QueuedDeletion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
	initEReference(getQueuedDeletion_Buildmap(), this.getBuildMapHandleFacade(), null, "buildmap", null, 0, 1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	initEReference(getQueuedDeletion_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 0, 1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
	// states is an ordered list of UUIDs that allows repeats and may be empty.
	initEAttribute(getQueuedDeletion_States(), theRepositoryPackage.getUUID(), "states", null, 0, -1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

	initEClass(queuedDeletionHandleEClass, QueuedDeletionHandle.class, "QueuedDeletionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

	// Initialize enums and add enum literals
	initEEnum(migrationStateEEnum, MigrationState.class, "MigrationState");
	// Literals are added in this order, which fixes their order in the enum's literal list. Adding
	// a literal anywhere but the end changes that order for existing readers.
	addEEnumLiteral(migrationStateEEnum, MigrationState.PROCESSING_LITERAL);
	addEEnumLiteral(migrationStateEEnum, MigrationState.PENDING_LITERAL);
	addEEnumLiteral(migrationStateEEnum, MigrationState.MIGRATING_LITERAL);
	addEEnumLiteral(migrationStateEEnum, MigrationState.COMPLETE_LITERAL);

	// Create resource
	createResource("com.ibm.team.enterprise.build.buildmap");

	// Create annotations
	// teamPackage
	createTeamPackageAnnotations();
	// teamClass
	createTeamClassAnnotations();
	// queryableProperty
	createQueryablePropertyAnnotations();
	// teamReference
	createTeamReferenceAnnotations();
	// teamAttribute
	createTeamAttributeAnnotations();
	// http:///com/ibm/team/core/marshal
	createMarshalAnnotations();
	}

	/**
	 * Initializes the annotations for <b>teamPackage</b>.
	 */
	protected void createTeamPackageAnnotations() {
	// addAnnotation takes keys and values alternating in one array, so each array must have an
	// even length. The source string is the key under which the annotation is stored and found
	// again.
	String source = "teamPackage";	
	addAnnotation
	  (this, 
	   source,
	   new String[] {
		 "clientBasePackage", "com.ibm.team.enterprise.build",
		 "clientPackageSuffix", "common.model",
		 "dbMapQueryablePropertiesOnly", "true"
	   });
	}

	/**
	 * Initializes the annotations for <b>teamClass</b>.
	 */
	protected void createTeamClassAnnotations() {
	String source = "teamClass";	
	// "indices" lists index groups separated by semicolons, each a brace-enclosed set of feature
	// names. The names must match those given in initializePackageContents, so renaming a feature
	// also means updating it here and on the handle class.
	addAnnotation
	  (buildMapEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{temporary,archived};{buildDefinition,buildableFile}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	// The handle carries the same teamClass values as BuildMap, including the indices. The two
	// annotations have to be changed together, or the pair disagrees.
	addAnnotation
	  (buildMapHandleEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{temporary,archived};{buildDefinition,buildableFile}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	// facadeForClass holds the name given to initEClass for the target class, not the Java class
	// name.
	addAnnotation
	  (buildMapHandleFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "BuildMapHandle"
	   });	
	addAnnotation
	  (buildMapFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "BuildMap"
	   });	
	// InputBuildFile indexes {file,fileStateUUID} and {buildFile,buildPath}. OutputBuildFile,
	// below, indexes only {buildFile,buildPath}.
	addAnnotation
	  (inputBuildFileEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{file,fileStateUUID};{buildFile,buildPath}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (inputBuildFileHandleEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{file,fileStateUUID};{buildFile,buildPath}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (inputBuildFileHandleFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "InputBuildFileHandle"
	   });	
	addAnnotation
	  (inputBuildFileFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "InputBuildFile"
	   });	
	addAnnotation
	  (outputBuildFileEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{buildFile,buildPath}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (outputBuildFileHandleEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "indices", "{buildFile,buildPath}",
		 "queryModelVisibility", "DEFAULT",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (outputBuildFileHandleFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "OutputBuildFileHandle"
	   });	
	addAnnotation
	  (outputBuildFileFacadeEClass, 
	   source,
	   new String[] {
		 "facadeForClass", "OutputBuildFile"
	   });	
	// MigrationInfo and QueuedDeletion declare no indices and use INTERNAL query visibility,
	// unlike the BuildMap and file classes.
	addAnnotation
	  (migrationInfoEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "queryModelVisibility", "INTERNAL",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (migrationInfoHandleEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "queryModelVisibility", "INTERNAL",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (queuedDeletionEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "queryModelVisibility", "INTERNAL",
		 "readAccessPolicy", "PUBLIC"
	   });	
	addAnnotation
	  (queuedDeletionHandleEClass, 
	   source,
	   new String[] {
		 "allowsStateExtensions", "false",
		 "dbPersistable", "true",
		 "hasHandle", "true",
		 "queryModelVisibility", "INTERNAL",
		 "readAccessPolicy", "PUBLIC"
	   });
	}

	/**
	 * Initializes the annotations for <b>queryableProperty</b>.
	 */
	protected void createQueryablePropertyAnnotations() {
	String source = "queryableProperty";	
	// Each entry marks one feature as queryable. Features with no entry here, such as
	// promotionBuildResult, buildLabel, workspace or the state lists, get no queryableProperty
	// annotation.
	addAnnotation
	  (getBuildMap_BuildableFile(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_BuildDefinition(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_BuildResult(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_ResourcePrefix(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_LanguageDefinitionUUID(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_LanguageDefinitionStateUUID(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	// self is the only BuildMap queryable property with unique "true".
	addAnnotation
	  (getBuildMap_Self(), 
	   source,
	   new String[] {
		 "unique", "true",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Inputs(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Outputs(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_ParserOutputs(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Workitems(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Archived(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Temporary(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getBuildMap_Reserved(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_Type(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_BuildFile(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_BuildPath(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_Component(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_File(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_FileStateUUID(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_SCMLocation(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_Timestamp(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_Archived(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getInputBuildFile_Reserved(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_Type(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_OutputType(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_DeployType(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_BuildFile(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_BuildPath(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_Timestamp(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_Sequential(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_ConsumableAsSource(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_Archived(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getOutputBuildFile_Reserved(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getMigrationInfo_Remaining(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getMigrationInfo_Processed(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getMigrationInfo_Migrated(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	// unique "true", as on BuildMap self and QueuedDeletion buildmap. Every other queryable
	// property here uses "false".
	addAnnotation
	  (getMigrationInfo_BuildDefinition(), 
	   source,
	   new String[] {
		 "unique", "true",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getMigrationInfo_State(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getQueuedDeletion_Buildmap(), 
	   source,
	   new String[] {
		 "unique", "true",
		 "visibility", "DEFAULT"
	   });	
	addAnnotation
	  (getQueuedDeletion_BuildDefinition(), 
	   source,
	   new String[] {
		 "unique", "false",
		 "visibility", "DEFAULT"
	   });
	}

	/**
	 * Initializes the annotations for <b>teamReference</b>.
	 */
	protected void createTeamReferenceAnnotations() {
	String source = "teamReference";	
	// Single BuildMap references use the LARGE retrieval profile, self uses SMALL and the list
	// references use MEDIUM.
	addAnnotation
	  (getBuildMap_BuildableFile(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_BuildDefinition(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_BuildResult(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_PromotionBuildResult(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	// workspace, and below it component and file on InputBuildFile, carry no dbReuseMembers key,
	// unlike the other references.
	addAnnotation
	  (getBuildMap_Workspace(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_Self(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getBuildMap_Inputs(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getBuildMap_Outputs(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getBuildMap_ParserOutputs(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getBuildMap_Workitems(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_Component(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getInputBuildFile_File(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_BuildDefinition(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getQueuedDeletion_Buildmap(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getQueuedDeletion_BuildDefinition(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbReuseMembers", "false",
		 "forceNonHandleType", "false",
		 "minRetrievalProfile", "SMALL"
	   });
	}

	/**
	 * Initializes the annotations for <b>teamAttribute</b>.
	 */
	protected void createTeamAttributeAnnotations() {
	String source = "teamAttribute";	
	// dbStringSize is given even for attributes that are not strings, such as booleans, UUIDs and
	// integers.
	addAnnotation
	  (getBuildMap_BuildLabel(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getBuildMap_Snapshot(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getBuildMap_ResourcePrefix(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getBuildMap_FetchDestination(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_PromotedSourceBuildMapSlug(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_LanguageDefinitionUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_LanguageDefinitionStateUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_InputStates(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_InputStatesOutOfSync(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_OutputStates(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_OutputStatesOutOfSync(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_ParserOutputStates(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_ParserOutputStatesOutOfSync(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	// v5slug is the only attribute with dbStringSize LARGE.
	addAnnotation
	  (getBuildMap_V5slug(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "LARGE",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_Archived(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_Temporary(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getBuildMap_Reserved(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getInputBuildFile_Type(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_InputType(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_BuildFile(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	// Input buildPath uses string size MEDIUM, while the output buildPath further down uses SMALL.
	// The promotionBuildPath attributes use MEDIUM in both classes.
	addAnnotation
	  (getInputBuildFile_BuildPath(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "MEDIUM",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_FileStateUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_Module(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_PathName(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_ResourceDefinitionUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_ResourceDefinitionStateUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getInputBuildFile_SCMLocation(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_ServiceProgram(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_Timestamp(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_PromotionBuildPath(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "MEDIUM",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getInputBuildFile_Archived(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getInputBuildFile_Reserved(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getOutputBuildFile_Type(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_OutputType(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_DeployType(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_BuildFile(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_BuildPath(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_ResourceDefinitionUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_ResourceDefinitionStateUUID(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "SMALL"
	   });	
	addAnnotation
	  (getOutputBuildFile_Timestamp(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getOutputBuildFile_PromotionBuildPath(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "MEDIUM",
		 "id", "false",
		 "minRetrievalProfile", "MEDIUM"
	   });	
	addAnnotation
	  (getOutputBuildFile_Sequential(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getOutputBuildFile_ConsumableAsSource(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getOutputBuildFile_Archived(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getOutputBuildFile_Reserved(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_StartTime(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_Remaining(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_Processed(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_Migrated(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_State(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getMigrationInfo_Duration(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });	
	addAnnotation
	  (getQueuedDeletion_States(), 
	   source,
	   new String[] {
		 "belongsToHandle", "false",
		 "dbStringSize", "SMALL",
		 "id", "false",
		 "minRetrievalProfile", "LARGE"
	   });
	}

	/**
	 * Initializes the annotations for <b>http:///com/ibm/team/core/marshal</b>.
	 */
	protected void createMarshalAnnotations() {
	String source = "http:///com/ibm/team/core/marshal";	
	// The marshal annotation marks inputs, outputs and parserOutputs as containment, while their
	// EReferences were declared non-composite. The Ecore flag and this annotation are set
	// independently and have to be kept in mind separately when either changes.
	addAnnotation
	  (getBuildMap_Inputs(), 
	   source,
	   new String[] {
		 "containment", "true"
	   });	
	addAnnotation
	  (getBuildMap_Outputs(), 
	   source,
	   new String[] {
		 "containment", "true"
	   });	
	addAnnotation
	  (getBuildMap_ParserOutputs(), 
	   source,
	   new String[] {
		 "containment", "true"
	   });
	}

} //BuildmapPackageImpl
