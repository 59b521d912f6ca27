/*
 * Builds and registers the Ecore metadata for the build map model: twenty EClasses and one EEnum
 * describing build maps, input and output build files, migration records, queued deletions and
 * build logs, together with their handle and facade types. The static init() is the entry point.
 * It forces the dependent packages to load, runs createPackageContents() to allocate classifiers
 * and features by numeric ID, then runs initializePackageContents() to set supertypes, types,
 * bounds and annotations. Finally it freezes and registers the package. Every feature getter reads
 * its class's local feature list by position, so those positions must stay in step with the order
 * of the create calls.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapFactory;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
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
import com.ibm.team.process.internal.common.ProcessPackage;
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
 * Extends EPackageImpl and implements the BuildmapPackage interface, so callers reach classifiers
 * and features through typed getters instead of lookups by name. Instances arise only inside
 * init(), because the constructor is private. The nsURI passed to super is the same string init()
 * uses as the registry key and initializePackageContents() sets again with setNsURI.
 */
public class BuildmapPackageImpl extends EPackageImpl implements BuildmapPackage {

   /**
    * Each EClass field stays null until createPackageContents() assigns it. A class getter called
    * before then returns null, and a feature getter such as getBuildMap_Self() would throw a
    * NullPointerException because it dereferences the field. init() always runs the create step
    * before returning, so callers going through init() see populated fields.
    */
   private EClass buildMapEClass = null;

   private EClass buildMapHandleEClass = null;

   /**
    * The facade fields hold classes that initializePackageContents() declares abstract interfaces,
    * each with an I-prefixed interface as its instance class. They declare no features of their
    * own. They serve as supertypes and as target types of references such as self, inputs, outputs
    * and logs.
    */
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

   private EClass buildLogEClass = null;

   private EClass buildLogHandleEClass = null;

   private EClass buildLogHandleFacadeEClass = null;

   private EClass buildLogFacadeEClass = null;

   /**
    * Enum metadata created last with classifier ID 20, after the twenty classes numbered 0 to 19.
    * Its four literals are added in initializePackageContents(), and it types the MigrationInfo
    * state attribute.
    */
   private EEnum migrationStateEEnum = null;

   /**
    * Private, so the only instance comes from init(). Passing BuildmapFactory.eINSTANCE binds the
    * factory that getBuildmapFactory() later returns by casting getEFactoryInstance().
    */
   private BuildmapPackageImpl() {
      super("com.ibm.team.enterprise.build.buildmap", BuildmapFactory.eINSTANCE);
   }

   /**
    * Static guard shared by every caller of init(). Once it is set, later calls skip construction
    * and fetch the package from the global registry by nsURI.
    */
   private static boolean isInited = false;

   /**
    * Returns the single package instance, building it on the first call. An existing
    * BuildmapPackageImpl already in the registry is reused. Any other registry value under the
    * URI, for example a descriptor that is not an instance of this class, leads to a fresh
    * instance that replaces it at the end.
    */
   public static BuildmapPackage init() {
      // getEPackage resolves the registry entry to an EPackage. Repeated calls therefore return
      // the registered instance instead of building a second one.
      if (isInited) return (BuildmapPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.enterprise.build.buildmap");

      // get() returns the raw registry value without resolving it, which is why the next line
      // checks its type before casting.
      Object registeredBuildmapPackage = EPackage.Registry.INSTANCE.get("com.ibm.team.enterprise.build.buildmap");
      BuildmapPackageImpl theBuildmapPackage = registeredBuildmapPackage instanceof BuildmapPackageImpl ? (BuildmapPackageImpl) registeredBuildmapPackage : new BuildmapPackageImpl();

      // The guard is raised before the dependent packages are touched, not after the build. If one
      // of them calls back into init() while loading, it takes the early return instead of
      // recursing into a second build.
      isInited = true;

      // Calling eClass() on each eINSTANCE forces that package's class to load and its own
      // initialization to run. This lets the registry lookups in initializePackageContents() find
      // the repository, SCM, build and work item packages. The process package is loaded here but
      // is not looked up anywhere else in this class.
      RepositoryPackage.eINSTANCE.eClass();
      ScmPackage.eINSTANCE.eClass();
      BuildPackage.eINSTANCE.eClass();
      ModelPackage.eINSTANCE.eClass();
      ProcessPackage.eINSTANCE.eClass();

      // These steps must run in this order. Creation allocates the EClass objects and features
      // that initialization then fills in, and the feature getters used during initialization
      // index into lists that only creation populates. freeze() then marks the finished metadata
      // as frozen, so no further changes are made to it after this point.
      theBuildmapPackage.createPackageContents();
      theBuildmapPackage.initializePackageContents();
      theBuildmapPackage.freeze();

      // Registration comes last, so a lookup by this nsURI yields the package only once it is
      // complete. The same instance is handed back to the caller.
      EPackage.Registry.INSTANCE.put("com.ibm.team.enterprise.build.buildmap", theBuildmapPackage);
      return theBuildmapPackage;
   }

   /**
    * Class getters return the field set during creation. initializePackageContents() also uses
    * them, for example to add BuildMapHandle and BuildMapFacade as supertypes of BuildMap.
    */
   public EClass getBuildMap() {
      return buildMapEClass;
   }

   /**
    * Feature getters cast one element of getEStructuralFeatures(), which holds only the features
    * declared on this class, not inherited ones. Position 0 is the first create call for BuildMap,
    * the createEReference with feature ID 21. For BuildMap, position always equals feature ID
    * minus 21, and the cast must match the create method used at that position.
    */
   public EReference getBuildMap_BuildableFile() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(0);
   }

   public EReference getBuildMap_BuildDefinition() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(1);
   }

   /**
    * Position 2, feature ID 23, the first of the two optional references to a build result.
    */
   public EReference getBuildMap_BuildResult() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(2);
   }

   public EReference getBuildMap_PromotionBuildResult() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(3);
   }

   /**
    * Position 4 is the first BuildMap attribute. The create call with ID 25 is createEAttribute,
    * so this cast succeeds, whereas casting the same element to EReference would throw
    * ClassCastException.
    */
   public EAttribute getBuildMap_BuildLabel() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(4);
   }

   /**
    * Position 5, ID 26: the required workspace reference, which sits between attributes, so it is
    * the one reference among positions 4 to 11.
    */
   public EReference getBuildMap_Workspace() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(5);
   }

   public EAttribute getBuildMap_Snapshot() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(6);
   }

   public EAttribute getBuildMap_ResourcePrefix() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(7);
   }

   public EAttribute getBuildMap_FetchDestination() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(8);
   }

   public EAttribute getBuildMap_PromotedSourceBuildMapSlug() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(9);
   }

   public EAttribute getBuildMap_LanguageDefinitionUUID() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(10);
   }

   public EAttribute getBuildMap_LanguageDefinitionStateUUID() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(11);
   }

   /**
    * Position 12, ID 33: a single-valued reference to the InputBuildFile handle facade. The inputs
    * list sits next to it at position 13.
    */
   public EReference getBuildMap_Self() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(12);
   }

   public EReference getBuildMap_Inputs() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(13);
   }

   /**
    * The getters here appear out of index order: InputStatesOutOfSync reads position 15 and
    * InputStates reads position 14. Trace: ID 35 gives position 35 − 21 = 14 and is initialized as
    * "inputStates", and ID 36 gives position 15, initialized as "inputStatesOutOfSync". Only the
    * index counts, not where the getter sits in the class.
    */
   public EAttribute getBuildMap_InputStatesOutOfSync() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(15);
   }

   /**
    * Position 14 holds the UUID list named "inputStates"; the previous getter shows the trace from
    * its feature ID.
    */
   public EAttribute getBuildMap_InputStates() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(14);
   }

   /**
    * Outputs, OutputStates and OutputStatesOutOfSync occupy positions 16 to 18 (IDs 37 to 39).
    * They follow the same order of reference, state list and flag as the parser outputs at
    * positions 19 to 21.
    */
   public EReference getBuildMap_Outputs() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(16);
   }

   public EAttribute getBuildMap_OutputStates() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(17);
   }

   public EAttribute getBuildMap_OutputStatesOutOfSync() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(18);
   }

   public EReference getBuildMap_ParserOutputs() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(19);
   }

   public EAttribute getBuildMap_ParserOutputStates() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(20);
   }

   public EAttribute getBuildMap_ParserOutputStatesOutOfSync() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(21);
   }

   /**
    * Position 22, ID 43, is the only BuildMap reference whose target type comes from the work item
    * package.
    */
   public EReference getBuildMap_Workitems() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(22);
   }

   /**
    * Position 23, ID 44, a string attribute; it is the one attribute with dbStringSize LARGE in
    * the attribute annotations.
    */
   public EAttribute getBuildMap_V5slug() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(23);
   }

   public EAttribute getBuildMap_Archived() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(24);
   }

   public EAttribute getBuildMap_Temporary() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(25);
   }

   public EAttribute getBuildMap_Reserved() {
      return (EAttribute) buildMapEClass.getEStructuralFeatures().get(26);
   }

   /**
    * Position 27, ID 48, is the last BuildMap feature, so BuildMap declares 28 features. Inserting
    * a create call anywhere earlier in createPackageContents() would shift every later position
    * and change what these getters return.
    */
   public EReference getBuildMap_Logs() {
      return (EReference) buildMapEClass.getEStructuralFeatures().get(27);
   }

   /**
    * The handle class declares no features of its own. Its structure comes from the supertypes
    * added in initializePackageContents(): AuditableHandle and the handle facade.
    */
   public EClass getBuildMapHandle() {
      return buildMapHandleEClass;
   }

   public EClass getBuildMapHandleFacade() {
      return buildMapHandleFacadeEClass;
   }

   public EClass getBuildMapFacade() {
      return buildMapFacadeEClass;
   }

   /**
    * InputBuildFile features sit at positions 0 to 18, which map to feature IDs 21 to 39.
    */
   public EClass getInputBuildFile() {
      return inputBuildFileEClass;
   }

   /**
    * Position 0 is the first createEAttribute for InputBuildFile (ID 21). Positions 4 and 5 are
    * the only references in this class, which is why Component and File cast to EReference while
    * every other getter here casts to EAttribute.
    */
   public EAttribute getInputBuildFile_Type() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(0);
   }

   public EAttribute getInputBuildFile_InputType() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(1);
   }

   public EAttribute getInputBuildFile_BuildFile() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(2);
   }

   public EAttribute getInputBuildFile_BuildPath() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(3);
   }

   public EReference getInputBuildFile_Component() {
      return (EReference) inputBuildFileEClass.getEStructuralFeatures().get(4);
   }

   public EReference getInputBuildFile_File() {
      return (EReference) inputBuildFileEClass.getEStructuralFeatures().get(5);
   }

   public EAttribute getInputBuildFile_FileStateUUID() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(6);
   }

   public EAttribute getInputBuildFile_Module() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(7);
   }

   public EAttribute getInputBuildFile_PathName() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(8);
   }

   public EAttribute getInputBuildFile_ResourceDefinitionUUID() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(9);
   }

   public EAttribute getInputBuildFile_ResourceDefinitionStateUUID() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(10);
   }

   public EAttribute getInputBuildFile_SCMLocation() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(11);
   }

   public EAttribute getInputBuildFile_ServiceProgram() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(12);
   }

   public EAttribute getInputBuildFile_Timestamp() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(13);
   }

   public EAttribute getInputBuildFile_PromotionBuildPath() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(14);
   }

   public EAttribute getInputBuildFile_Archived() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(15);
   }

   public EAttribute getInputBuildFile_Reserved() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(16);
   }

   /**
    * Position 17 (ID 38) is the HFS boolean. ResolvedTo at position 18 (ID 39) is the last
    * InputBuildFile feature, making 19 in all.
    */
   public EAttribute getInputBuildFile_HFS() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(17);
   }

   public EAttribute getInputBuildFile_ResolvedTo() {
      return (EAttribute) inputBuildFileEClass.getEStructuralFeatures().get(18);
   }

   public EClass getInputBuildFileHandle() {
      return inputBuildFileHandleEClass;
   }

   public EClass getInputBuildFileHandleFacade() {
      return inputBuildFileHandleFacadeEClass;
   }

   public EClass getInputBuildFileFacade() {
      return inputBuildFileFacadeEClass;
   }

   /**
    * OutputBuildFile declares only attributes, 17 of them at IDs 21 to 37, so each getter for it
    * casts to EAttribute.
    */
   public EClass getOutputBuildFile() {
      return outputBuildFileEClass;
   }

   /**
    * Position 0 maps to ID 21, the same offset InputBuildFile uses, even though the two classes
    * declare different feature lists.
    */
   public EAttribute getOutputBuildFile_Type() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(0);
   }

   public EAttribute getOutputBuildFile_OutputType() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(1);
   }

   public EAttribute getOutputBuildFile_DeployType() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(2);
   }

   public EAttribute getOutputBuildFile_BuildFile() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(3);
   }

   public EAttribute getOutputBuildFile_BuildPath() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(4);
   }

   public EAttribute getOutputBuildFile_Module() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(5);
   }

   public EAttribute getOutputBuildFile_ResourceDefinitionUUID() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(6);
   }

   public EAttribute getOutputBuildFile_ResourceDefinitionStateUUID() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(7);
   }

   public EAttribute getOutputBuildFile_Timestamp() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(8);
   }

   public EAttribute getOutputBuildFile_PromotionBuildPath() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(9);
   }

   public EAttribute getOutputBuildFile_Sequential() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(10);
   }

   public EAttribute getOutputBuildFile_ServiceProgram() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(11);
   }

   public EAttribute getOutputBuildFile_ConsumableAsSource() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(12);
   }

   public EAttribute getOutputBuildFile_Archived() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(13);
   }

   public EAttribute getOutputBuildFile_Reserved() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(14);
   }

   public EAttribute getOutputBuildFile_HFS() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(15);
   }

   /**
    * Position 16 (ID 37) is the last OutputBuildFile feature. Unlike the other boolean flags of
    * this class, it is initialized with lower bound 0 and as unordered.
    */
   public EAttribute getOutputBuildFile_Empty() {
      return (EAttribute) outputBuildFileEClass.getEStructuralFeatures().get(16);
   }

   public EClass getOutputBuildFileHandle() {
      return outputBuildFileHandleEClass;
   }

   public EClass getOutputBuildFileHandleFacade() {
      return outputBuildFileHandleFacadeEClass;
   }

   public EClass getOutputBuildFileFacade() {
      return outputBuildFileFacadeEClass;
   }

   /**
    * MigrationInfo, QueuedDeletion and BuildLog number their features from 18, while the
    * Auditable-based classes start at 21. These three take SimpleItem as supertype. Positions
    * still start at 0, so for them position equals feature ID minus 18.
    */
   public EClass getMigrationInfo() {
      return migrationInfoEClass;
   }

   /**
    * Position 0, ID 18: startTime, typed by the repository package's Timestamp data type.
    */
   public EAttribute getMigrationInfo_StartTime() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(0);
   }

   public EAttribute getMigrationInfo_Remaining() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(1);
   }

   public EAttribute getMigrationInfo_Processed() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(2);
   }

   public EAttribute getMigrationInfo_Migrated() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(3);
   }

   /**
    * Position 4, ID 22, is the only reference of MigrationInfo; its other six features are
    * attributes.
    */
   public EReference getMigrationInfo_BuildDefinition() {
      return (EReference) migrationInfoEClass.getEStructuralFeatures().get(4);
   }

   /**
    * Position 5, ID 23, is typed by this package's MigrationState enum.
    */
   public EAttribute getMigrationInfo_State() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(5);
   }

   public EAttribute getMigrationInfo_Duration() {
      return (EAttribute) migrationInfoEClass.getEStructuralFeatures().get(6);
   }

   public EClass getMigrationInfoHandle() {
      return migrationInfoHandleEClass;
   }

   /**
    * QueuedDeletion has two references at positions 0 and 1 (IDs 18 and 19) and one UUID list
    * attribute at position 2 (ID 20).
    */
   public EClass getQueuedDeletion() {
      return queuedDeletionEClass;
   }

   /**
    * References a BuildMap through its handle facade; this is the one QueuedDeletion feature
    * marked unique "true" in the queryable annotations.
    */
   public EReference getQueuedDeletion_Buildmap() {
      return (EReference) queuedDeletionEClass.getEStructuralFeatures().get(0);
   }

   public EReference getQueuedDeletion_BuildDefinition() {
      return (EReference) queuedDeletionEClass.getEStructuralFeatures().get(1);
   }

   public EAttribute getQueuedDeletion_States() {
      return (EAttribute) queuedDeletionEClass.getEStructuralFeatures().get(2);
   }

   public EClass getQueuedDeletionHandle() {
      return queuedDeletionHandleEClass;
   }

   /**
    * BuildLog declares twelve attributes at IDs 18 to 29, positions 0 to 11, and no references.
    */
   public EClass getBuildLog() {
      return buildLogEClass;
   }

   public EAttribute getBuildLog_LogFile() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(0);
   }

   public EAttribute getBuildLog_LogPath() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(1);
   }

   public EAttribute getBuildLog_ResourceDefinitionUUID() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(2);
   }

   public EAttribute getBuildLog_ResourceDefinitionStateUUID() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(3);
   }

   public EAttribute getBuildLog_TranslatorUUID() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(4);
   }

   public EAttribute getBuildLog_TranslatorStateUUID() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(5);
   }

   /**
    * Position 6, ID 24, is an EInt attribute. It and DdIndex's neighbours are all single-valued
    * and optional, except logPath, sequential and compacted.
    */
   public EAttribute getBuildLog_DdIndex() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(6);
   }

   public EAttribute getBuildLog_Type() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(7);
   }

   public EAttribute getBuildLog_Host() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(8);
   }

   public EAttribute getBuildLog_Timestamp() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(9);
   }

   public EAttribute getBuildLog_Sequential() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(10);
   }

   /**
    * Position 11, ID 29, is the last BuildLog feature.
    */
   public EAttribute getBuildLog_Compacted() {
      return (EAttribute) buildLogEClass.getEStructuralFeatures().get(11);
   }

   public EClass getBuildLogHandle() {
      return buildLogHandleEClass;
   }

   public EClass getBuildLogHandleFacade() {
      return buildLogHandleFacadeEClass;
   }

   public EClass getBuildLogFacade() {
      return buildLogFacadeEClass;
   }

   /**
    * Returns the enum classifier created last, with ID 20.
    */
   public EEnum getMigrationState() {
      return migrationStateEEnum;
   }

   /**
    * The cast holds because the constructor passed BuildmapFactory.eINSTANCE as the package's
    * factory.
    */
   public BuildmapFactory getBuildmapFactory() {
      return (BuildmapFactory) getEFactoryInstance();
   }

   /**
    * Instance flag that makes createPackageContents() run only once, separate from the static
    * isInited guard in init().
    */
   private boolean isCreated = false;

   /**
    * Allocates every classifier and feature with its numeric ID, leaving names, types and bounds
    * to initializePackageContents(). createEClass and createEEnum append to the package's
    * classifier list. Each createEReference or createEAttribute appends to the given class's
    * feature list, so the call order here fixes the positions the getters read.
    */
   public void createPackageContents() {
      if (isCreated) return;
      isCreated = true;

      // Classifier IDs run 0 to 19 for classes and 20 for the enum. For each modelled type the
      // order is item class, handle, handle facade, facade. MigrationInfo and QueuedDeletion have
      // no facade classes, so they take two IDs each: 12 and 13, 14 and 15.
      buildMapEClass = createEClass(0);
      // BuildMap feature IDs start at 21. References and attributes interleave, and the kind of
      // each call must match the cast in the getter that reads the same position. For example, ID
      // 21 maps to position 0, which getBuildMap_BuildableFile() casts to EReference.
      createEReference(buildMapEClass, 21);
      createEReference(buildMapEClass, 22);
      createEReference(buildMapEClass, 23);
      createEReference(buildMapEClass, 24);
      createEAttribute(buildMapEClass, 25);
      createEReference(buildMapEClass, 26);
      createEAttribute(buildMapEClass, 27);
      createEAttribute(buildMapEClass, 28);
      createEAttribute(buildMapEClass, 29);
      createEAttribute(buildMapEClass, 30);
      createEAttribute(buildMapEClass, 31);
      createEAttribute(buildMapEClass, 32);
      createEReference(buildMapEClass, 33);
      createEReference(buildMapEClass, 34);
      // IDs 35 and 36 are the inputStates list and its out-of-sync flag. getBuildMap_InputStates()
      // reads them back at position 14 and getBuildMap_InputStatesOutOfSync() at position 15.
      createEAttribute(buildMapEClass, 35);
      createEAttribute(buildMapEClass, 36);
      createEReference(buildMapEClass, 37);
      createEAttribute(buildMapEClass, 38);
      createEAttribute(buildMapEClass, 39);
      createEReference(buildMapEClass, 40);
      createEAttribute(buildMapEClass, 41);
      createEAttribute(buildMapEClass, 42);
      createEReference(buildMapEClass, 43);
      createEAttribute(buildMapEClass, 44);
      createEAttribute(buildMapEClass, 45);
      createEAttribute(buildMapEClass, 46);
      createEAttribute(buildMapEClass, 47);
      // ID 48, the logs reference, is the last BuildMap feature.
      createEReference(buildMapEClass, 48);

      // Handle and facade classes get no create calls, so their local feature lists stay empty.
      buildMapHandleEClass = createEClass(1);

      buildMapHandleFacadeEClass = createEClass(2);

      buildMapFacadeEClass = createEClass(3);

      inputBuildFileEClass = createEClass(4);
      // InputBuildFile uses IDs 21 to 39: four attributes, then the component and file references
      // at 25 and 26, then thirteen more attributes.
      createEAttribute(inputBuildFileEClass, 21);
      createEAttribute(inputBuildFileEClass, 22);
      createEAttribute(inputBuildFileEClass, 23);
      createEAttribute(inputBuildFileEClass, 24);
      createEReference(inputBuildFileEClass, 25);
      createEReference(inputBuildFileEClass, 26);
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
      createEAttribute(inputBuildFileEClass, 37);
      createEAttribute(inputBuildFileEClass, 38);
      createEAttribute(inputBuildFileEClass, 39);

      inputBuildFileHandleEClass = createEClass(5);

      inputBuildFileHandleFacadeEClass = createEClass(6);

      inputBuildFileFacadeEClass = createEClass(7);

      outputBuildFileEClass = createEClass(8);
      // All seventeen OutputBuildFile features are created as attributes, IDs 21 to 37.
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
      createEAttribute(outputBuildFileEClass, 33);
      createEAttribute(outputBuildFileEClass, 34);
      createEAttribute(outputBuildFileEClass, 35);
      createEAttribute(outputBuildFileEClass, 36);
      createEAttribute(outputBuildFileEClass, 37);

      outputBuildFileHandleEClass = createEClass(9);

      outputBuildFileHandleFacadeEClass = createEClass(10);

      outputBuildFileFacadeEClass = createEClass(11);

      migrationInfoEClass = createEClass(12);
      // The SimpleItem-based classes start their feature IDs at 18. MigrationInfo runs from 18 to
      // 24, with its one reference at 22.
      createEAttribute(migrationInfoEClass, 18);
      createEAttribute(migrationInfoEClass, 19);
      createEAttribute(migrationInfoEClass, 20);
      createEAttribute(migrationInfoEClass, 21);
      createEReference(migrationInfoEClass, 22);
      createEAttribute(migrationInfoEClass, 23);
      createEAttribute(migrationInfoEClass, 24);

      migrationInfoHandleEClass = createEClass(13);

      queuedDeletionEClass = createEClass(14);
      // QueuedDeletion uses IDs 18 to 20: references at 18 and 19 and one attribute at 20.
      createEReference(queuedDeletionEClass, 18);
      createEReference(queuedDeletionEClass, 19);
      createEAttribute(queuedDeletionEClass, 20);

      queuedDeletionHandleEClass = createEClass(15);

      buildLogEClass = createEClass(16);
      // BuildLog uses IDs 18 to 29, all attributes.
      createEAttribute(buildLogEClass, 18);
      createEAttribute(buildLogEClass, 19);
      createEAttribute(buildLogEClass, 20);
      createEAttribute(buildLogEClass, 21);
      createEAttribute(buildLogEClass, 22);
      createEAttribute(buildLogEClass, 23);
      createEAttribute(buildLogEClass, 24);
      createEAttribute(buildLogEClass, 25);
      createEAttribute(buildLogEClass, 26);
      createEAttribute(buildLogEClass, 27);
      createEAttribute(buildLogEClass, 28);
      createEAttribute(buildLogEClass, 29);

      buildLogHandleEClass = createEClass(17);

      buildLogHandleFacadeEClass = createEClass(18);

      buildLogFacadeEClass = createEClass(19);

      // The enum is created after every class, so its classifier ID 20 follows BuildLogFacade at
      // 19.
      migrationStateEEnum = createEEnum(20);
   }

   /**
    * Instance flag that makes initializePackageContents() run only once.
    */
   private boolean isInitialized = false;

   /**
    * Fills in the objects made by createPackageContents(). In order, it sets the package name and
    * URI, the supertypes, and for each class its instance class and flags and each feature's name,
    * type, default literal and bounds. It then adds the enum literals, the resource and the
    * annotations. It must run after creation, since every getter used here reads lists that
    * creation filled. It also needs the repository, SCM, build and work item packages to be
    * registered already.
    */
   public void initializePackageContents() {
      if (isInitialized) return;
      isInitialized = true;

      // Name and prefix are both "buildmap". The nsURI matches the string passed to the
      // constructor and used as the registry key in init().
      setName("buildmap");
      setNsPrefix("buildmap");
      setNsURI("com.ibm.team.enterprise.build.buildmap");

      // getEPackage returns null for a URI that is not registered. init() forces each of these
      // packages to load first, and later calls such as theRepositoryPackage.getAuditable() depend
      // on that.
      RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");
      ScmPackage theScmPackage = (ScmPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.scm");
      BuildPackage theBuildPackage = (BuildPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.build");
      ModelPackage theModelPackage = (ModelPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.workitem");

      // Each item class gets as supertypes the repository base (Auditable or SimpleItem), its own
      // handle, and its facade where one exists. Each handle gets the matching repository handle
      // type plus its handle facade where one exists. So MigrationInfo and QueuedDeletion get two
      // supertypes each, and their handles one.
      buildMapEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
      buildMapEClass.getESuperTypes().add(this.getBuildMapHandle());
      buildMapEClass.getESuperTypes().add(this.getBuildMapFacade());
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
      // MigrationInfo, QueuedDeletion and BuildLog use SimpleItem and SimpleItemHandle in place of
      // Auditable and AuditableHandle.
      migrationInfoEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
      migrationInfoEClass.getESuperTypes().add(this.getMigrationInfoHandle());
      migrationInfoHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
      queuedDeletionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
      queuedDeletionEClass.getESuperTypes().add(this.getQueuedDeletionHandle());
      queuedDeletionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
      buildLogEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
      buildLogEClass.getESuperTypes().add(this.getBuildLogHandle());
      buildLogEClass.getESuperTypes().add(this.getBuildLogFacade());
      buildLogHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
      buildLogHandleEClass.getESuperTypes().add(this.getBuildLogHandleFacade());

      // Item and handle classes are concrete, not interfaces, and use generated instance classes.
      // The facades further down are abstract interfaces bound to the I-prefixed interfaces.
      initEClass(buildMapEClass, BuildMap.class, "BuildMap", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // After the type come: opposite (none here), name, default, lower and upper bound,
      // containing class, then the flags transient, volatile, changeable, containment, resolve
      // proxies, unsettable, unique, derived and ordered. Bounds 1 and 1 make buildableFile
      // required and single-valued, and it is left unordered, like buildDefinition but unlike
      // buildResult.
      initEReference(getBuildMap_BuildableFile(), theScmPackage.getVersionableHandleFacade(), null, "buildableFile", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
      initEReference(getBuildMap_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
      // buildResult and promotionBuildResult are both optional (0..1) and share the build result
      // handle facade type.
      initEReference(getBuildMap_BuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "buildResult", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getBuildMap_PromotionBuildResult(), theBuildPackage.getBuildResultHandleFacade(), null, "promotionBuildResult", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // Attributes take a different argument list: name, default value literal, bounds, containing
      // class, then transient, volatile, changeable, unsettable, id, unique, derived and ordered.
      // buildLabel is an optional string with no default.
      initEAttribute(getBuildMap_BuildLabel(), ecorePackage.getEString(), "buildLabel", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getBuildMap_Workspace(), theScmPackage.getWorkspaceHandleFacade(), null, "workspace", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_Snapshot(), ecorePackage.getEString(), "snapshot", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // resourcePrefix and fetchDestination are the only BuildMap string attributes with lower
      // bound 1.
      initEAttribute(getBuildMap_ResourcePrefix(), ecorePackage.getEString(), "resourcePrefix", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_FetchDestination(), ecorePackage.getEString(), "fetchDestination", null, 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_PromotedSourceBuildMapSlug(), ecorePackage.getEString(), "promotedSourceBuildMapSlug", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_LanguageDefinitionUUID(), theRepositoryPackage.getUUID(), "languageDefinitionUUID", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_LanguageDefinitionStateUUID(), theRepositoryPackage.getUUID(), "languageDefinitionStateUUID", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // self and inputs both target the InputBuildFile handle facade. self holds at most one
      // value, while inputs is bounded 1..-1, where -1 means unbounded, so a valid map has at
      // least one input. inputs is unordered.
      initEReference(getBuildMap_Self(), this.getInputBuildFileHandleFacade(), null, "self", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getBuildMap_Inputs(), this.getInputBuildFileHandleFacade(), null, "inputs", null, 1, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
      // The three state lists are ordered and non-unique, so a UUID may appear more than once.
      // Each list is paired with a required boolean flag whose default literal is "false".
      initEAttribute(getBuildMap_InputStates(), theRepositoryPackage.getUUID(), "inputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_InputStatesOutOfSync(), ecorePackage.getEBoolean(), "inputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getBuildMap_Outputs(), this.getOutputBuildFileHandleFacade(), null, "outputs", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
      initEAttribute(getBuildMap_OutputStates(), theRepositoryPackage.getUUID(), "outputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_OutputStatesOutOfSync(), ecorePackage.getEBoolean(), "outputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // parserOutputs uses the same output facade type as outputs, but it is a separate list with
      // its own state list and flag.
      initEReference(getBuildMap_ParserOutputs(), this.getOutputBuildFileHandleFacade(), null, "parserOutputs", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
      initEAttribute(getBuildMap_ParserOutputStates(), theRepositoryPackage.getUUID(), "parserOutputStates", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_ParserOutputStatesOutOfSync(), ecorePackage.getEBoolean(), "parserOutputStatesOutOfSync", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // Work items point at the work item package's facade. Unlike inputs, outputs, parserOutputs
      // and logs, this list is ordered.
      initEReference(getBuildMap_Workitems(), theModelPackage.getWorkItemHandleFacade(), null, "workitems", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_V5slug(), ecorePackage.getEString(), "v5slug", "", 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // archived and temporary default to "false". Together they form one of the index groups
      // declared in the BuildMap teamClass annotation.
      initEAttribute(getBuildMap_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_Temporary(), ecorePackage.getEBoolean(), "temporary", "false", 1, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildMap_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // logs targets the build log handle facade and is unbounded and unordered. None of the
      // BuildMap references is a containment in Ecore, because the containment argument is false
      // throughout; only the marshal annotations added later carry containment "true" for four of
      // the lists.
      initEReference(getBuildMap_Logs(), this.getBuildLogHandleFacade(), null, "logs", null, 0, -1, BuildMap.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

      initEClass(buildMapHandleEClass, BuildMapHandle.class, "BuildMapHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      // Facade classes take the I-prefixed interfaces as instance classes, are not generated
      // instance classes, and declare no features.
      initEClass(buildMapHandleFacadeEClass, IBuildMapHandle.class, "BuildMapHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(buildMapFacadeEClass, IBuildMap.class, "BuildMapFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      // Every InputBuildFile feature is optional except archived and HFS, which are required
      // booleans defaulting to "false".
      initEClass(inputBuildFileEClass, InputBuildFile.class, "InputBuildFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEAttribute(getInputBuildFile_Type(), ecorePackage.getEString(), "type", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_InputType(), ecorePackage.getEString(), "inputType", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_BuildFile(), ecorePackage.getEString(), "buildFile", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_BuildPath(), ecorePackage.getEString(), "buildPath", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getInputBuildFile_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getInputBuildFile_File(), theScmPackage.getVersionableHandleFacade(), null, "file", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_FileStateUUID(), theRepositoryPackage.getUUID(), "fileStateUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_Module(), ecorePackage.getEString(), "module", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_PathName(), ecorePackage.getEString(), "pathName", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_ResourceDefinitionUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_ResourceDefinitionStateUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionStateUUID", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_SCMLocation(), ecorePackage.getEString(), "SCMLocation", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_ServiceProgram(), ecorePackage.getEString(), "serviceProgram", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // timestamp uses the repository package's Timestamp data type, just as the UUID attributes
      // use its UUID type.
      initEAttribute(getInputBuildFile_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_PromotionBuildPath(), ecorePackage.getEString(), "promotionBuildPath", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_HFS(), ecorePackage.getEBoolean(), "HFS", "false", 1, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getInputBuildFile_ResolvedTo(), ecorePackage.getEString(), "resolvedTo", null, 0, 1, InputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(inputBuildFileHandleEClass, InputBuildFileHandle.class, "InputBuildFileHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(inputBuildFileHandleFacadeEClass, IInputBuildFileHandle.class, "InputBuildFileHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(inputBuildFileFacadeEClass, IInputBuildFile.class, "InputBuildFileFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(outputBuildFileEClass, OutputBuildFile.class, "OutputBuildFile", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEAttribute(getOutputBuildFile_Type(), ecorePackage.getEString(), "type", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_OutputType(), ecorePackage.getEString(), "outputType", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_DeployType(), ecorePackage.getEString(), "deployType", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_BuildFile(), ecorePackage.getEString(), "buildFile", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_BuildPath(), ecorePackage.getEString(), "buildPath", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // module, serviceProgram and consumableAsSource are declared non-unique, unlike the other
      // OutputBuildFile attributes. module and serviceProgram also carry an explicit default
      // literal.
      initEAttribute(getOutputBuildFile_Module(), ecorePackage.getEString(), "module", "", 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_ResourceDefinitionUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionUUID", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_ResourceDefinitionStateUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionStateUUID", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_PromotionBuildPath(), ecorePackage.getEString(), "promotionBuildPath", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_Sequential(), ecorePackage.getEBoolean(), "sequential", "false", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_ServiceProgram(), ecorePackage.getEString(), "serviceProgram", "", 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // consumableAsSource is the only boolean in the package whose default literal is "true";
      // every other boolean defaults to "false" or has no default.
      initEAttribute(getOutputBuildFile_ConsumableAsSource(), ecorePackage.getEBoolean(), "consumableAsSource", "true", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_Archived(), ecorePackage.getEBoolean(), "archived", "false", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_Reserved(), ecorePackage.getEString(), "reserved", null, 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_HFS(), ecorePackage.getEBoolean(), "HFS", "false", 1, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getOutputBuildFile_Empty(), ecorePackage.getEBoolean(), "empty", "false", 0, 1, OutputBuildFile.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);

      initEClass(outputBuildFileHandleEClass, OutputBuildFileHandle.class, "OutputBuildFileHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(outputBuildFileHandleFacadeEClass, IOutputBuildFileHandle.class, "OutputBuildFileHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(outputBuildFileFacadeEClass, IOutputBuildFile.class, "OutputBuildFileFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      // In MigrationInfo, the counters remaining, processed and migrated are EInt, duration is
      // ELong and startTime is a repository Timestamp. All seven features are optional.
      initEClass(migrationInfoEClass, MigrationInfo.class, "MigrationInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEAttribute(getMigrationInfo_StartTime(), theRepositoryPackage.getTimestamp(), "startTime", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getMigrationInfo_Remaining(), ecorePackage.getEInt(), "remaining", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getMigrationInfo_Processed(), ecorePackage.getEInt(), "processed", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getMigrationInfo_Migrated(), ecorePackage.getEInt(), "migrated", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getMigrationInfo_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // The enum classifier already exists here because createPackageContents() made it. Its
      // literals are added further down, after all classes are initialized.
      initEAttribute(getMigrationInfo_State(), this.getMigrationState(), "state", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getMigrationInfo_Duration(), ecorePackage.getELong(), "duration", null, 0, 1, MigrationInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(migrationInfoHandleEClass, MigrationInfoHandle.class, "MigrationInfoHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(queuedDeletionEClass, QueuedDeletion.class, "QueuedDeletion", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEReference(getQueuedDeletion_Buildmap(), this.getBuildMapHandleFacade(), null, "buildmap", null, 0, 1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      // The QueuedDeletion buildDefinition reference is declared non-unique, unlike the buildmap
      // reference above it. states is an unbounded, non-unique UUID list.
      initEReference(getQueuedDeletion_BuildDefinition(), theBuildPackage.getBuildDefinitionHandleFacade(), null, "buildDefinition", null, 0, 1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getQueuedDeletion_States(), theRepositoryPackage.getUUID(), "states", null, 0, -1, QueuedDeletion.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(queuedDeletionHandleEClass, QueuedDeletionHandle.class, "QueuedDeletionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      // logPath is the only required BuildLog string. sequential and compacted are required
      // booleans, and compacted has no default literal.
      initEClass(buildLogEClass, BuildLog.class, "BuildLog", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      initEAttribute(getBuildLog_LogFile(), ecorePackage.getEString(), "logFile", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_LogPath(), ecorePackage.getEString(), "logPath", null, 1, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_ResourceDefinitionUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionUUID", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_ResourceDefinitionStateUUID(), theRepositoryPackage.getUUID(), "resourceDefinitionStateUUID", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_TranslatorUUID(), theRepositoryPackage.getUUID(), "translatorUUID", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_TranslatorStateUUID(), theRepositoryPackage.getUUID(), "translatorStateUUID", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_DdIndex(), ecorePackage.getEInt(), "ddIndex", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_Type(), ecorePackage.getEString(), "type", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_Host(), ecorePackage.getEString(), "host", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_Timestamp(), theRepositoryPackage.getTimestamp(), "timestamp", null, 0, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_Sequential(), ecorePackage.getEBoolean(), "sequential", "false", 1, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEAttribute(getBuildLog_Compacted(), ecorePackage.getEBoolean(), "compacted", null, 1, 1, BuildLog.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(buildLogHandleEClass, BuildLogHandle.class, "BuildLogHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(buildLogHandleFacadeEClass, IBuildLogHandle.class, "BuildLogHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      initEClass(buildLogFacadeEClass, IBuildLog.class, "BuildLogFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

      // Literals are added in this order, which fixes their positions in the enum's literal list.
      initEEnum(migrationStateEEnum, MigrationState.class, "MigrationState");
      addEEnumLiteral(migrationStateEEnum, MigrationState.PROCESSING_LITERAL);
      addEEnumLiteral(migrationStateEEnum, MigrationState.PENDING_LITERAL);
      addEEnumLiteral(migrationStateEEnum, MigrationState.MIGRATING_LITERAL);
      addEEnumLiteral(migrationStateEEnum, MigrationState.COMPLETE_LITERAL);

      // Creates a resource under the nsURI that holds this package, so the package sits in a
      // resource just as one loaded from a file would.
      createResource("com.ibm.team.enterprise.build.buildmap");

      // Annotations come last because they attach to classes and features that must already be
      // initialized. Each helper passes addAnnotation a flat array read as alternating key and
      // value pairs.
      createTeamPackageAnnotations();
      createTeamClassAnnotations();
      createQueryablePropertyAnnotations();
      createTeamReferenceAnnotations();
      createTeamAttributeAnnotations();
      createMarshalAnnotations();
   }

   /**
    * Package-level details under source "teamPackage": a client base package, a package suffix,
    * and dbMapQueryablePropertiesOnly set to "true". The features carrying queryableProperty
    * annotations are chosen in createQueryablePropertyAnnotations().
    */
   protected void createTeamPackageAnnotations() {
      String source = "teamPackage";
      addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team.enterprise.build", "clientPackageSuffix", "common.model", "dbMapQueryablePropertiesOnly", "true" });
   }

   /**
    * Each persistable item class and its handle carry identical teamClass details, including the
    * same indices string. Facades carry only facadeForClass, naming the class they stand for. The
    * indices value lists feature groups in braces separated by a semicolon, for example
    * {temporary,archived} and {buildDefinition,buildableFile} for BuildMap.
    */
   protected void createTeamClassAnnotations() {
      String source = "teamClass";
      addAnnotation(buildMapEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{temporary,archived};{buildDefinition,buildableFile}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(buildMapHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{temporary,archived};{buildDefinition,buildableFile}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(buildMapHandleFacadeEClass, source, new String[] { "facadeForClass", "BuildMapHandle" });
      addAnnotation(buildMapFacadeEClass, source, new String[] { "facadeForClass", "BuildMap" });
      // InputBuildFile declares two index groups: file with fileStateUUID, and buildFile with
      // buildPath. OutputBuildFile below declares only the buildFile and buildPath group.
      addAnnotation(inputBuildFileEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{file,fileStateUUID};{buildFile,buildPath}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(inputBuildFileHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{file,fileStateUUID};{buildFile,buildPath}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(inputBuildFileHandleFacadeEClass, source, new String[] { "facadeForClass", "InputBuildFileHandle" });
      addAnnotation(inputBuildFileFacadeEClass, source, new String[] { "facadeForClass", "InputBuildFile" });
      addAnnotation(outputBuildFileEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{buildFile,buildPath}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(outputBuildFileHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "indices", "{buildFile,buildPath}", "queryModelVisibility", "DEFAULT", "readAccessPolicy", "PUBLIC" });
      addAnnotation(outputBuildFileHandleFacadeEClass, source, new String[] { "facadeForClass", "OutputBuildFileHandle" });
      addAnnotation(outputBuildFileFacadeEClass, source, new String[] { "facadeForClass", "OutputBuildFile" });
      // MigrationInfo and QueuedDeletion set queryModelVisibility to INTERNAL, where the build map
      // and file classes use DEFAULT. Neither declares indices.
      addAnnotation(migrationInfoEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "queryModelVisibility", "INTERNAL", "readAccessPolicy", "PUBLIC" });
      addAnnotation(migrationInfoHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "queryModelVisibility", "INTERNAL", "readAccessPolicy", "PUBLIC" });
      addAnnotation(queuedDeletionEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "queryModelVisibility", "INTERNAL", "readAccessPolicy", "PUBLIC" });
      addAnnotation(queuedDeletionHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "queryModelVisibility", "INTERNAL", "readAccessPolicy", "PUBLIC" });
      // BuildLog and its handle omit both indices and queryModelVisibility.
      addAnnotation(buildLogEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "readAccessPolicy", "PUBLIC" });
      addAnnotation(buildLogHandleEClass, source, new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "true", "readAccessPolicy", "PUBLIC" });
      addAnnotation(buildLogHandleFacadeEClass, source, new String[] { "facadeForClass", "BuildLogHandle" });
      addAnnotation(buildLogFacadeEClass, source, new String[] { "facadeForClass", "BuildLog" });
   }

   /**
    * Marks the subset of features that are queryable. Only three have unique "true": BuildMap
    * self, MigrationInfo buildDefinition and QueuedDeletion buildmap. No BuildLog feature appears
    * here, and BuildMap attributes such as buildLabel, snapshot, fetchDestination and the three
    * state lists are left out.
    */
   protected void createQueryablePropertyAnnotations() {
      String source = "queryableProperty";
      addAnnotation(getBuildMap_BuildableFile(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_BuildDefinition(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_BuildResult(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_ResourcePrefix(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_LanguageDefinitionUUID(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_LanguageDefinitionStateUUID(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      // self is the only BuildMap feature whose queryable entry has unique "true".
      addAnnotation(getBuildMap_Self(), source, new String[] { "unique", "true", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Inputs(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Outputs(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_ParserOutputs(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Workitems(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Archived(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Temporary(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Reserved(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getBuildMap_Logs(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_Type(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_BuildFile(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_BuildPath(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_Component(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_File(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_FileStateUUID(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_SCMLocation(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_Timestamp(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_Archived(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_Reserved(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_HFS(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getInputBuildFile_ResolvedTo(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_Type(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_OutputType(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_DeployType(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_BuildFile(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_BuildPath(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_Timestamp(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_Sequential(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_ConsumableAsSource(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_Archived(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_Reserved(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getOutputBuildFile_HFS(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getMigrationInfo_Remaining(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getMigrationInfo_Processed(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getMigrationInfo_Migrated(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getMigrationInfo_BuildDefinition(), source, new String[] { "unique", "true", "visibility", "DEFAULT" });
      addAnnotation(getMigrationInfo_State(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
      addAnnotation(getQueuedDeletion_Buildmap(), source, new String[] { "unique", "true", "visibility", "DEFAULT" });
      addAnnotation(getQueuedDeletion_BuildDefinition(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
   }

   /**
    * Every reference in the package receives teamReference details: belongsToHandle and
    * forceNonHandleType "false", plus a minimum retrieval profile of SMALL, MEDIUM or LARGE.
    * workspace, component and file omit dbReuseMembers, which every other reference here sets to
    * "false".
    */
   protected void createTeamReferenceAnnotations() {
      String source = "teamReference";
      addAnnotation(getBuildMap_BuildableFile(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_BuildDefinition(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_BuildResult(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_PromotionBuildResult(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_Workspace(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      // self uses SMALL, the other single-valued BuildMap references use LARGE, and the BuildMap
      // list references use MEDIUM.
      addAnnotation(getBuildMap_Self(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildMap_Inputs(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_Outputs(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_ParserOutputs(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_Workitems(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_Logs(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_Component(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getInputBuildFile_File(), source, new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_BuildDefinition(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getQueuedDeletion_Buildmap(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getQueuedDeletion_BuildDefinition(), source, new String[] { "belongsToHandle", "false", "dbReuseMembers", "false", "forceNonHandleType", "false", "minRetrievalProfile", "SMALL" });
   }

   /**
    * Every attribute in the package receives teamAttribute details, including those left out of
    * the queryable set. Each sets belongsToHandle and id to "false" and gives a dbStringSize and a
    * minimum retrieval profile.
    */
   protected void createTeamAttributeAnnotations() {
      String source = "teamAttribute";
      addAnnotation(getBuildMap_BuildLabel(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_Snapshot(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildMap_ResourcePrefix(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildMap_FetchDestination(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_PromotedSourceBuildMapSlug(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_LanguageDefinitionUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_LanguageDefinitionStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_InputStates(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_InputStatesOutOfSync(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_OutputStates(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_OutputStatesOutOfSync(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_ParserOutputStates(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_ParserOutputStatesOutOfSync(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      // v5slug is the only attribute with dbStringSize LARGE. MEDIUM goes to InputBuildFile
      // buildPath, to the module, serviceProgram and promotionBuildPath attributes of both file
      // classes, and to BuildLog compacted.
      addAnnotation(getBuildMap_V5slug(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_Archived(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_Temporary(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildMap_Reserved(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getInputBuildFile_Type(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_InputType(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_BuildFile(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_BuildPath(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_FileStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_Module(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_PathName(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_ResourceDefinitionUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_ResourceDefinitionStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getInputBuildFile_SCMLocation(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_ServiceProgram(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_Timestamp(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_PromotionBuildPath(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getInputBuildFile_Archived(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getInputBuildFile_Reserved(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getInputBuildFile_HFS(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getInputBuildFile_ResolvedTo(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getOutputBuildFile_Type(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_OutputType(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_DeployType(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_BuildFile(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_BuildPath(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_Module(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getOutputBuildFile_ResourceDefinitionUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_ResourceDefinitionStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getOutputBuildFile_Timestamp(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getOutputBuildFile_PromotionBuildPath(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getOutputBuildFile_Sequential(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getOutputBuildFile_ServiceProgram(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getOutputBuildFile_ConsumableAsSource(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getOutputBuildFile_Archived(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getOutputBuildFile_Reserved(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getOutputBuildFile_HFS(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getOutputBuildFile_Empty(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_StartTime(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_Remaining(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_Processed(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_Migrated(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_State(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getMigrationInfo_Duration(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getQueuedDeletion_States(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildLog_LogFile(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_LogPath(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_ResourceDefinitionUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_ResourceDefinitionStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_TranslatorUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_TranslatorStateUUID(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_DdIndex(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_Type(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_Host(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "SMALL" });
      addAnnotation(getBuildLog_Timestamp(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "MEDIUM" });
      addAnnotation(getBuildLog_Sequential(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile", "LARGE" });
      addAnnotation(getBuildLog_Compacted(), source, new String[] { "belongsToHandle", "false", "dbStringSize", "MEDIUM", "id", "false", "minRetrievalProfile", "SMALL" });
   }

   /**
    * Under the marshal source, four of the five multi-valued BuildMap references (inputs, outputs,
    * parserOutputs and logs) get containment "true", while their Ecore definitions pass false as
    * the containment argument. workitems carries no such flag.
    */
   protected void createMarshalAnnotations() {
      String source = "http:///com/ibm/team/core/marshal";
      addAnnotation(getBuildMap_Inputs(), source, new String[] { "containment", "true" });
      addAnnotation(getBuildMap_Outputs(), source, new String[] { "containment", "true" });
      addAnnotation(getBuildMap_ParserOutputs(), source, new String[] { "containment", "true" });
      addAnnotation(getBuildMap_Logs(), source, new String[] { "containment", "true" });
   }

}
