/*
 * Declares the message keys of the data generation service as public String fields of an Eclipse
 * NLS subclass, with BUNDLE_NAME giving the base name of the properties bundle. Each field name
 * stands for one key, so renaming a field means renaming the matching entry in that bundle as
 * well.
 */
package com.ibm.rdm.fronting.server.services.datagen.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The dotted base name follows the resource-bundle convention of package path plus file name,
	 * so the bundle lives in this same package as a messages properties file.
	 */
	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.services.datagen.nls.messages"; //$NON-NLS-1$

	/**
	 * Keys for failures when loading properties or reading configuration, followed by the per-kind
	 * validation messages.
	 */
	public String propertiesFileNotFound;
	public String fileLoadFailed;
	public String incorrectReqUpdate;
	public String zeroedReqUpdate;
	public String invalidModuleInfo;
	public String invalidCollectionInfo;
	public String invalidTagInfo;
	public String invalidResourceTypeInfo;
	public String invalidPropertySet;
	public String lineSeparator;
	/**
	 * Keys for the per-project and per-component totals.
	 */
	public String projectTotalComponents; 
	public String componentTotalStreams;
	public String componentTotalRequirements; 
	public String componentTotalModules;
	public String componentTotalCollections; 
	/**
	 * Timer keys come in pairs for several resource kinds, one for sending requests and one for
	 * creation, so each kind needs both entries.
	 */
	public String projectTimer;
	public String currentConfigInfo;
	public String requirementRequestsTimer;
	public String requirementCreationTimer;
	public String moduleRequestsTimer;
	public String moduleCreationTimer;
	public String collectionRequestsTimer;
	public String collectionCreationTimer;
	public String updateTimer;
	/**
	 * Keys reporting what types were discovered or added before generation, and the failure cases
	 * for that lookup.
	 */
	public String linkTypesFound;
	public String objectTypesFound;
	public String wellKnownObjectsFound;
	public String moduleTypeAdded;
	public String collectionTypeAdded;
	public String artifactTypeAdded;
	public String typesNotLoaded;
	public String findObjectByTitleFail;
	public String datagenTaskCompleted;
	public String invalidArtifactComments;
	public String invalidCollectionComments;
	public String invalidModuleComments;
	public String invalidModuleArtifactComments;
	public String invalidCommentReplies;
	public String commentsPerResourceDefault;
	public String commentCountDefault;
	public String invalidLinkCount;
	public String invalidArtifactLinkCount;
	public String invalidLinksPerResource;
	public String invalidModuleArtifactLinkCount;
	public String invalidModuleLinkCount;
	public String invalidCollectionLinkCount;
	public String enumResGtrReqCount;
	public String collectionGtrReqCount;
	public String requestJAF;
	/**
	 * Size labels for collections and modules, followed by the folder levels and the tag kinds.
	 */
	public String largeCollection;
	public String mediumCollection;
	public String smallCollection;
	public String largeModule;
	public String mediumModule;
	public String smallModule;
	public String modArtifact;
	public String collectionFolder;
	public String grandparentFolder;
	public String parentFolder;
	public String leafFolder;
	public String privateTag;
	public String publicTag;
	public String comment;
	public String requestsTaskComplete;
	public String requestsTaskFail;
	/**
	 * Short labels for resource kinds and sizes, likely used to compose other messages.
	 */
	public String enumKey;
	public String mvKey;
	public String small;
	public String medium;
	public String large;
	public String module;
	public String moduleArtifact;
	public String collection;
	public String enumResource;
	public String mvResource;
	public String artifact;
	public String tags;
	public String comments;
	public String links;
	public String update;
	public String configLead;
	public String prjSnapshotAdmin;
	public String projectCreateTimer;
	public String projectPopulateTimer;
	public String componentPopulateTimer;
	public String finalProjectsTimer;
	public String finalProjectsTimerWithCancel;
	public String failedToCancelIncorrectTaskUri;
	public String projectTemplateTimer;
	public String componentsCreateTimer;
	public String privateTagTimer;
	public String publicTagTimer;
	public String tagResourcesTimer;
	public String artifactCommentTimer;
	public String collectionCommentTimer;
	public String moduleCommentTimer;
	public String moduleArtifactCommentTimer;
	public String totalCommentsTimer;
	public String linkTimer;
	public String projectCreateLog;
	public String loadingPropertiesLog;
	public String finishedPropertiesLog;
	public String generateUsersLog;
	public String addedRolesLog;
	public String configLog;
	/**
	 * Numbered keys such as waitLog1 to waitLog6 are independent entries, and each must exist in
	 * the bundle under its exact name.
	 */
	public String waitLog1;
	public String waitLog2;
	public String waitLog3;
	public String waitLog4;
	public String waitLog5;
	public String waitLog6;
	public String changesetLog;
	public String privateTagLog1;
	public String privateTagLog2;
	public String privateTagLog3;
	public String publicTagLog1;
	public String publicTagLog2;
	public String publicTagLog3;
	public String threadMapLog1;
	public String threadMapLog2;
	public String roleLog1;
	public String roleLog2;
	/**
	 * Error messages, several of them split into numbered parts that are separate keys.
	 */
	public String postError1;
	public String postError2;
	public String projectNameError;
	public String projectQueryError;
	public String projectUsersError1;
	public String projectUsersError2;
	public String projectUsersError3;
	public String projectUsersError4;
	public String changesetError;
	public String streamError;
	public String countdownError;
	public String moduleError;
	public String collectionError; 
	public String enumResourceError;
	public String mvResourceError;
	public String artifactError;
	public String threadMapError;
}
