package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.enterprise.automation.common.helper.ValidationHelper;
import com.ibm.team.enterprise.automation.common.internal.summary.NodeFactory;
import com.ibm.team.enterprise.automation.common.internal.summary.SummaryNode;
import com.ibm.team.enterprise.automation.common.internal.summary.WorkItemNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.Messages;
import com.ibm.team.enterprise.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.service.internal.BuildMapService;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.ChangedFilesUtil;
import com.ibm.team.enterprise.internal.packaging.service.PackagingOutputsExtensionFactory;
import com.ibm.team.enterprise.internal.process.common.AdditionalProcessDataParameter;
import com.ibm.team.enterprise.internal.process.common.RequireWorkItemStatesProcessDataParameter;
import com.ibm.team.enterprise.jfs.commons.sdk.StorageUtil;
import com.ibm.team.enterprise.packaging.common.IPackagingService;
import com.ibm.team.enterprise.packaging.common.process.IProcessConstants;
import com.ibm.team.enterprise.packaging.common.util.Output;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.teamz.buildmap.service.IBuildMapRestService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements the packaging service.
 *
 */
public class PackagingService extends AbstractService implements IPackagingService, IPackagingOutputsExtensionContext {
	/**
	 * Charset name used when removeOutputsStillReferenced turns the SPARQL result string back into
	 * bytes for SelectResultFeedParser.
	 */
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	/** A '/' separator for z/OS */
	public static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$
	
	/**
	 * Joins data set and member in summary labels for the template matched by isIBMiBuildTemplate,
	 * e.g. "LIB/PGM1 OBJTYPE(T)".
	 */
	private static final String SLASH = "/"; //$NON-NLS-1$
	/**
	 * getItem puts this prefix in front of a bare component id so that Location can parse it as an
	 * item OID path; getBuildableFileFromURI passes it for both link URI forms.
	 */
	private static final String COMPONENT_OID_PREFIX = "itemOid/com.ibm.team.scm.Component/"; //$NON-NLS-1$

	/**
	 * getItem compares a component string's length with this value to decide whether it is a bare
	 * id that needs COMPONENT_OID_PREFIX; BuildMapNodeFinder also uses it as the starting capacity
	 * of its text buffer.
	 */
	private static final int UUID_LEN = 23;
	
	/**
	 * Only gatherParserOutputFilesToBuildWork adds to this set, putting in each parser-output
	 * buildable file UUID it discovers; because it is instance state, entries stay from one call
	 * to the next on the same service object.
	 */
	private Set<String> fUUIDOutputsToPackage = new HashSet<String>();
	/**
	 * Set to TRUE the first time getChangeSetAndLinkedOutputs finds any packaging outputs
	 * extension, so the services those extensions require are looked up and bound at most once per
	 * service instance.
	 */
	private Boolean extensionServicesRegistered = Boolean.FALSE;
	
	/**
	 * Name of the JVM system property that, when "true", turns off both pruning steps applied to
	 * the outputs-to-delete set in getChangeSetAndLinkedOutputs.
	 */
	private static final String DISABLE_DELETION_SANITY_CHECKS_ARG = "team.enterprise.output.deletion.disable.sanity.checks"; //$NON-NLS-1$
	private static final boolean DISABLE_DELETION_SANITY_CHECKS;
	
	static {
		// Read once when the class loads, with "false" as default; Boolean.parseBoolean accepts
		// "true" in any case and treats every other value as false. Changing the property later
		// has no effect until the class is loaded again.
		String arg = System.getProperty(DISABLE_DELETION_SANITY_CHECKS_ARG, "false"); //$NON-NLS-1$
		DISABLE_DELETION_SANITY_CHECKS = Boolean.parseBoolean(arg);
	}

	/**
	 * The enterprise logger.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(PackagingService.class);

   /**
	* Store the files that need to be built along with their corresponding work
	* item for tracing purposes.
 	*/
	public class BuildableFileOutput {
		/**
		 * The work item number and UUID travel with the file so that collectPackagableResources
		 * can stamp them on every Output it creates for this file.
		 */
		private int fWorkItemNumber;
		private String fWorkItemUUID;
		private IVersionableHandle fVersionableHandle;

		/**
		 * Constructor.
		 * 
		 * @param workItemNumber
		 * @param workItemUUID
		 * @param versionableHandle
		 */
		public BuildableFileOutput(int workItemNumber, String workItemUUID, IVersionableHandle versionableHandle) {
			// Each argument is stored unchanged; versionableHandle must be non-null, because
			// hashCode and equals dereference it.
			setWorkItemNumber(workItemNumber);
			setWorkItemUUID(workItemUUID);
			setVersionableHandle(versionableHandle);
		}

		/**
		 * Set the work item number.
		 * 
		 * @param workItemNumber
		 */
		public void setWorkItemNumber(int workItemNumber) {
			this.fWorkItemNumber = workItemNumber;
		}

		/**
		 * Return the work item number associated with the file.
		 * 
		 * @return workItemNumber
		 */
		public int getWorkItemNumber() {
			return fWorkItemNumber;
		}

		/**
		 * Set the versionable handle.
		 * 
		 * @param versionableHandle
		 */
		public void setVersionableHandle(IVersionableHandle versionableHandle) {
			this.fVersionableHandle = versionableHandle;
		}

		/**
		 * Returns the versionable handle.
		 * 
		 * @return versionableHandle
		 */
		public IVersionableHandle getVersionableHandle() {
			return fVersionableHandle;
		}

		/**
		 * Set the work item UUID.
		 * 
		 * @param workItemUUID
		 */
		public void setWorkItemUUID(String workItemUUID) {
			this.fWorkItemUUID = workItemUUID;
		}

		/**
		 * Return the work item UUID.
		 * 
		 * @return workItemUUID
		 */
		public String getWorkItemUUID() {
			return fWorkItemUUID;
		}

		/*
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Identity is the versionable's item id only; work item number, work item UUID and
			// state are ignored. In the set built by collectLinkedBuildableFiles, a file linked
			// from two work items keeps only the first entry added, so its outputs are credited to
			// that first work item.
			return fVersionableHandle.getItemId().hashCode();
		}

		/*
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof BuildableFileOutput) {
				// sameItemId compares item ids, matching hashCode, so two handles to different
				// states of the same file count as equal here.
				return fVersionableHandle.sameItemId(((BuildableFileOutput) o).fVersionableHandle);
			}
			return false;
		}
	}

	/**
	 * @see com.ibm.team.enterprise.packaging.common.IPackagingService#createPackageFromWorkItems3(
	 * com.ibm.team.workitem.common.model.IWorkItemHandle[], com.ibm.team.build.common.model.IBuildDefinitionHandle,
	 * com.ibm.team.build.common.model.IBuildProperty[], com.ibm.team.build.common.model.IBuildProperty[], 
	 * com.ibm.team.build.common.model.IBuildProperty[])
	 */
	public IObjectsResponse createPackageFromWorkItems3(final IWorkItemHandle[] workItemHandles, final IBuildDefinitionHandle packagingBuildDefinitionHandle, 
			final IBuildProperty[] packagingProperties, final IBuildProperty[] newBuildProperties, final IBuildProperty[] deletedBuildProperties) 
	throws TeamRepositoryException {
		
		// Rejects packaging definitions whose source build uses the deprecated dependency template
		// before anything else runs; the null check on the handle comes after this call, which
		// itself tolerates null.
		checkForDeprecatedTemplate(packagingBuildDefinitionHandle);
		
		// The flag is read from the caller's packaging properties by exact name. If the name
		// appears more than once the last value wins, and a missing or non-"true" value leaves
		// children excluded.
		Boolean includeWorkItemChildren = false;
		for (int i = 0; i < packagingProperties.length; i++) {
			if (packagingProperties[i].getName().equals("team.package.common.includeChildrenWorkitem")) {
				includeWorkItemChildren = Boolean.parseBoolean(packagingProperties[i].getValue());
			} 
		}
		
		// The response is filled only inside the operation's run method, so it comes back empty
		// when process advisors stop the operation or when no result work item was created.
		final IObjectsResponse response = ProcessCommon.createObjectsResponse();
		
		ValidationHelper.validateNotNull("packagingBuildDefinitionHandle", packagingBuildDefinitionHandle); //$NON-NLS-1$
  		IProjectArea projectArea = getProjectArea(packagingBuildDefinitionHandle);
  		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
  		IServerProcess serverProcess = processService.getServerProcess(projectArea);
  		// Children are expanded before the operation parameter is built, so the work item state
  		// preconditions see the selected items together with all their descendants.
  		final IWorkItemHandle[] allWorkItemHandles = collectWorkItemHandles(workItemHandles, includeWorkItemChildren);
  		// Now we can create our operation parameters and run it.
  		RequireWorkItemStatesProcessDataParameter parameter = new RequireWorkItemStatesProcessDataParameter(packagingBuildDefinitionHandle, 
  								allWorkItemHandles, true, false, 
  								new PackagingRequireWorkItemStatesMessageProvider());
  		// adviseAndExecute first runs the behaviors configured for this operation id and calls run
  		// only when they allow it; any exception thrown by run reaches the caller.
  		serverProcess.adviseAndExecute(
  			new AdvisableOperation("com.ibm.teamz.deployment.requestPackage", parameter, getProcessArea(packagingBuildDefinitionHandle)) { //$NON-NLS-1$
  				@Override
  				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
  					// getOperationData returns the parameter handed to the constructor above; the
  					// cast relies on that parameter also being an IAdditionalProcessDataParameter.
  					IWorkItemHandle resultWorkItem = doPackageWorkItemsWithoutProcess(allWorkItemHandles, packagingBuildDefinitionHandle, packagingProperties, 
  							newBuildProperties, deletedBuildProperties, (IAdditionalProcessDataParameter) getOperationData());
  					// A null result means result work items are disabled in the project
  					// configuration, so the client receives no objects.
  					if (resultWorkItem!=null) {
  						response.setClientObjects(new Object[] {resultWorkItem});
  					}
  					// Returning null adds nothing to the operation report; failures surface only
  					// as exceptions.
  					return null;
  				}
  				@Override
  				public String[] getActions() {
  					// createPackage returns the same action ids, so both entry points are matched
  					// by the same process configuration.
  					return IProcessConstants.REQUEST_PACKAGE_OPERATION_ACTION;
  				}
  			}
  		);
		
		return response;
	}
	
	/**
	 * Reads the source build definition UUID from the packaging definition, the zos property first
	 * and the common one second, and throws only when that definition exists and is an old
	 * dependency build. A null handle, a missing or empty property, or any repository error during
	 * the fetches leaves packaging allowed.
	 */
	private void checkForDeprecatedTemplate(IBuildDefinitionHandle packagingBuildDefinitionHandle) throws TeamRepositoryException {
		if (packagingBuildDefinitionHandle != null) {
			boolean foundDeprecated = false;
			try {
				IRepositoryItemService repositoryItemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IBuildDefinition packageDefinition = (IBuildDefinition)repositoryItemSvc.fetchItem(packagingBuildDefinitionHandle, 
																					new String[] {IBuildDefinition.PROPERTY_PROPERTIES});
				if (packageDefinition != null) {
					IBuildProperty buildUUID = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid");
					if (buildUUID == null) {
						buildUUID = packageDefinition.getProperty("team.package.common.buildDefinition.uuid");
					}
					if (buildUUID != null && buildUUID.getValue() != null && !buildUUID.getValue().isEmpty()) {
						// Only the UUID is known, so a handle without a state id is created from
						// it and fetched with just the configuration elements property.
						IBuildDefinitionHandle sourceBuildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID.getValue()), null);
	        			IBuildDefinition sourceBuildDefinition = (IBuildDefinition) 
	        					((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(sourceBuildDefinitionHandle, 
	        								new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS });
	        			foundDeprecated = (sourceBuildDefinition != null && IBuildUtility.isOldDependencyBuild(sourceBuildDefinition));
					}
				}
			} catch (TeamRepositoryException e) {
				// Couldn't figure out the template so it must not be deprecated
			}
			// The throw sits outside the try block, so the catch above cannot swallow this
			// rejection.
			if (foundDeprecated) {
				throw new TeamRepositoryException(Messages.DEPRECATED_TEMPLATE_NOT_SUPPORTED);
			}
		}
	}

	/**
	 * @see com.ibm.team.enterprise.packaging.common.IPackagingService#createPackageFromWorkItems2(com.ibm.team.workitem.common.model.IWorkItemHandle[], com.ibm.team.build.common.model.IBuildDefinitionHandle, 
	 * boolean, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
	 */
	public IObjectsResponse createPackageFromWorkItems2(final IWorkItemHandle[] workItemHandles, final IBuildDefinitionHandle packagingBuildDefinitionHandle, 
			final boolean includeWorkItemChildren, String includeShiplist, String excludeShiplist, String containerMappings, boolean workItemPackaging,
			String timestamp) throws TeamRepositoryException {

		// The two boolean options travel as internal properties in the packagingProperties slot.
		// createPackageFromWorkItems3 and doPackageWorkItemsWithoutProcess scan that slot by name;
		// these properties are not themselves added to the build request.
		IBuildProperty[] internalProperties = new IBuildProperty[2];
		internalProperties[0] = BuildItemFactory.createBuildProperty("team.package.common.includeChildrenWorkitem", Boolean.toString(includeWorkItemChildren));
		internalProperties[1] = BuildItemFactory.createBuildProperty("team.package.common.workItemPackaging", Boolean.toString(workItemPackaging));
		
		List<IBuildProperty> newProperties = new ArrayList<IBuildProperty>();
		// Null string options are skipped but empty strings are not, so an empty value still sends
		// the property with an empty value.
		if (includeShiplist != null) {
			newProperties.add(BuildItemFactory.createBuildProperty("team.package.common.include.binaries", includeShiplist));
		}
		
		if (excludeShiplist != null) {
			newProperties.add(BuildItemFactory.createBuildProperty("team.package.common.exclude.binaries", excludeShiplist));
		}
		
		if (containerMappings != null) {
			newProperties.add(BuildItemFactory.createBuildProperty("team.package.restore.mapping", containerMappings));
		}
		
		// The timestamp is used only for non-work-item packaging; with workItemPackaging true it
		// is dropped even when supplied.
		if (!workItemPackaging && timestamp != null) {
			newProperties.add(BuildItemFactory.createBuildProperty("team.package.common.packageBinariesSinceTimestamp", timestamp));
		}
				
		// Null is passed as the properties to delete, so the build request removes nothing from
		// the definition.
		return createPackageFromWorkItems3(workItemHandles, packagingBuildDefinitionHandle, internalProperties, newProperties.toArray(new IBuildProperty[0]), null);	
	}
	
	 /*
	  * (non-Javadoc)
	  *
	  * @see com.ibm.team.enterprise.packaging.common.IPackagingService#createPackageFromWorkItems(com.ibm.team.workitem.common.model.IWorkItemHandle[], com.ibm.team.build.common.model.IBuildDefinitionHandle) 
	  */
	 public IObjectsResponse createPackageFromWorkItems(final IWorkItemHandle[] workItemHandles, final IBuildDefinitionHandle packagingBuildDefinitionHandle, 
    		final boolean includeWorkItemChildren) 
     throws TeamRepositoryException {
		 // The empty strings are non-null, so the include, exclude and mapping properties are sent
		 // with empty values; the empty timestamp is dropped because workItemPackaging is true.
		 return createPackageFromWorkItems2(workItemHandles, packagingBuildDefinitionHandle, includeWorkItemChildren, "", "", "", true, "");
	 }
	
	 /**
	  * Packages a whole definition without work items. The operation has no parameter, so no work
	  * item state preconditions apply, and doPackageWithoutProcess fills the response with the
	  * build request and, when enabled, the summary work item.
	  */
	 public IObjectsResponse createPackage(final IBuildDefinitionHandle packagingBuildDefinitionHandle, final IBuildProperty[] newAndModifiedBuildProperties) throws TeamRepositoryException {
		 final IObjectsResponse response = ProcessCommon.createObjectsResponse();
			
		 ValidationHelper.validateNotNull("packagingBuildDefinitionHandle", packagingBuildDefinitionHandle); //$NON-NLS-1$
	  	 IProjectArea projectArea = getProjectArea(packagingBuildDefinitionHandle);
	  	 IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
	  	 IServerProcess serverProcess = processService.getServerProcess(projectArea);
	  	 
	  	 // Now we can create our operation parameters and run it.
	  	 serverProcess.adviseAndExecute(
	  			new AdvisableOperation("com.ibm.teamz.deployment.requestPackage", null, getProcessArea(packagingBuildDefinitionHandle)) { //$NON-NLS-1$
	  				@Override
	  				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
	  					doPackageWithoutProcess(packagingBuildDefinitionHandle, newAndModifiedBuildProperties, response);
	  					return null;
	  				}
	  				@Override
	  				public String[] getActions() {
	  					return IProcessConstants.REQUEST_PACKAGE_OPERATION_ACTION;
	  				}
	  			}
	  		);

		return response;
	 }

	 /**
	  * The steps must stay in this order. The definition must first be supported by an active
	  * build engine. The result work item is created before the build request so that its id and
	  * UUID can be passed as build properties. The build result is reported to it only after the
	  * request exists. Returns the result work item, or null when reporting is disabled.
	  */
	 private IWorkItemHandle doPackageWorkItemsWithoutProcess(IWorkItemHandle[] allWorkItemHandles, IBuildDefinitionHandle packageBuildDefinitionHandle, 
	    		IBuildProperty[] properties, IBuildProperty[] newProperties, IBuildProperty[] deletedProperties, IAdditionalProcessDataParameter operationData)
	    throws TeamRepositoryException {

	     // Both flags default to false and are set from the internal properties by exact name; a
	     // later duplicate overrides an earlier one.
	     boolean workItemPackaging = false;
	     boolean includeImpactedObjects = false;	 
		 for (int i = 0; i < properties.length; i++) {
			 if (properties[i].getName().equals("team.package.common.workItemPackaging")) {
				 workItemPackaging = Boolean.parseBoolean(properties[i].getValue());
			 }
			 if (properties[i].getName().equals("team.enterprise.packaging.includeImpactedObjects")) {
				 includeImpactedObjects = Boolean.parseBoolean(properties[i].getValue());
			 }
		}	
		 
	     IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		 IBuildDefinition packageBuildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(packageBuildDefinitionHandle, IRepositoryItemService.COMPLETE);
		 // isDefinitionSupported counts active build engines that list this definition; when there
		 // are none, packaging fails with the definition id in the message.
		 if (isDefinitionSupported(packageBuildDefinition) == false) {
			 String msg = NLS.bind(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_Message_51E, packageBuildDefinition.getId());
             throw new TeamRepositoryException(msg);
		 }
		
		// A null report means result work items are disabled for the project area, and every later
		// report step is skipped.
		WorkItemReport workItemReport = createWorkItemReport(getProjectArea(packageBuildDefinitionHandle));
		if (workItemReport != null) {
			// Resolve the workItem handles to the work items
			List<IWorkItem> workItems = ((IWorkItemServer)getService(IWorkItemServer.class)).getAuditableCommon().resolveAuditables(
	        		Arrays.asList(allWorkItemHandles), IWorkItem.SMALL_PROFILE, null);
		
			// The inputs recorded are the expanded list, so children added by
			// collectWorkItemHandles appear in the report too.
			workItemReport.reportInputs(workItems);
	
	        // A second fetch that asks only for the id property; reportInputs receives this
	        // partial definition.
	        IBuildDefinition buildDefinition = (IBuildDefinition)
       			 	((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(
       			 			packageBuildDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_ID });
	
	        workItemReport.reportInputs(buildDefinition);
		}
        
        // The caller's new properties come first and the fixed packaging properties are appended
        // after them; together they form the one array of new or modified properties.
        List<IBuildProperty> additionalProperties = new ArrayList<IBuildProperty>();
        if (newProperties != null) {
        	for (IBuildProperty newProperty : newProperties) {
        		additionalProperties.add(newProperty);
        	}
        }    
    	 
		// This is the UUID of the packaging definition itself, not the source build definition
		// UUID stored in its properties.
		IBuildProperty property = BuildItemFactory.createBuildProperty("team.deploy.packageDefinitionUUID", packageBuildDefinition.getItemId().getUuidValue());
		additionalProperties.add(property);
		// Add in additional packaging properties
		additionalProperties.add(BuildItemFactory.createBuildProperty("team.package.common.workitem.option", Boolean.toString(true)));
		// The flag is inverted: workItemPackaging false sends "true", and workItemPackaging true
		// sends "false".
		additionalProperties.add(BuildItemFactory.createBuildProperty("team.package.common.generate.empty.workitem.shiplist", Boolean.toString(!workItemPackaging)));
        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.packageWorkitems.option", Boolean.toString(true)));
        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.includeImpactedObjects", Boolean.toString(includeImpactedObjects)));
        // The full expanded handle list, encoded by PropertyParser, tells the build which work
        // items belong to the package.
        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.packagedWorkitems", PropertyParser.toString(allWorkItemHandles)));
        // The contributor comes from the authenticated request, so the build records who asked for
        // the package.
        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.userUUID", getAuthenticatedContributor().getItemId().getUuidValue()));

        // Pass the summary work item to the packaging build
        if (workItemReport != null) {
	        // Both the number and the UUID of the result work item are passed so that the
	        // packaging build can find it.
	        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.summaryWorkItemId", Integer.toString(workItemReport.getResultWorkItem().getId())));
	        additionalProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.summaryWorkItemUUID", workItemReport.getResultWorkItem().getItemId().getUuidValue()));
		}	        
        
        // deletedProperties is passed through unchanged and may be null.
        IBuildRequest request = requestBuild(packageBuildDefinition, additionalProperties.toArray(new IBuildProperty[0]), deletedProperties);
        // Only the build result is reported. When the request is null, the report keeps its inputs
        // only and the exception below follows.
        if (workItemReport != null && request != null) {
        	workItemReport.reportOutputs(request.getBuildResult());
		}
        
        // By this point the result work item, if enabled, already exists; throwing does not remove
        // it.
        if (request == null) {
    		throw new TeamRepositoryException(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_Message_50E);
        }
        
        if (workItemReport != null) {
            return workItemReport.getResultWorkItem();
        }
        return null;
	}
	
	/**
	 * Expects the template id property to be present on the definition; the comparison is an exact
	 * string match.
	 */
	private boolean isIBMiBuildTemplate(IBuildDefinition definition) {
		String template = definition.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		return template.equals("com.ibm.team.enterprise.ibmi.build.dependency.template"); //$NON-NLS-1$
	}
	
	
	/**
	 * Same lookup as isIBMiBuildTemplate. A true result makes getWorkItemPackagingSummary2 read
	 * the workspace UUID from the older property name.
	 */
	private boolean isOldZOSTemplate(IBuildDefinition definition) {
		String template = definition.getProperty("com.ibm.team.build.internal.template.id").getValue(); //$NON-NLS-1$
		return template.equals("com.ibm.teamz.build.dependency.template"); //$NON-NLS-1$
	}
	

	/**
	 * Unlike the work item path, this method does no build engine support check. It copies the
	 * caller's properties, appends the summary ids when reporting is enabled, requests the build
	 * and returns the request and summary work item through the response.
	 */
	private void doPackageWithoutProcess(IBuildDefinitionHandle packageBuildDefinitionHandle,
				IBuildProperty[] newAndModifiedBuildProperties, IObjectsResponse response) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IBuildDefinition packageBuildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(packageBuildDefinitionHandle, IRepositoryItemService.COMPLETE);

		// Add any 'internal' properties
		List<IBuildProperty> requestBuildProperties = new ArrayList<IBuildProperty>();
		// A null array is allowed and means no caller properties.
		if (newAndModifiedBuildProperties != null) {
			Collections.addAll(requestBuildProperties, newAndModifiedBuildProperties);
		}

		// The report is created before the build request so that its ids can be passed as build
		// properties below.
		WorkItemReport workItemReport = createWorkItemReport(getProjectArea(packageBuildDefinitionHandle));
		if (workItemReport != null) {
			workItemReport.reportInputs(packageBuildDefinition);

	        // Pass the summary work item to the packaging build
	        requestBuildProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.summaryWorkItemId", 
	        		Integer.toString(workItemReport.getResultWorkItem().getId())));
	        requestBuildProperties.add(BuildItemFactory.createBuildProperty("team.enterprise.packaging.summaryWorkItemUUID", 
	        		workItemReport.getResultWorkItem().getItemId().getUuidValue()));
		}
		
        // Passing null as the properties to remove leaves every existing definition property in
        // place.
        IBuildRequest request = requestBuild(packageBuildDefinition, requestBuildProperties.toArray(new IBuildProperty[requestBuildProperties.size()]), null);
        
        if (request == null) {
    		throw new TeamRepositoryException(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_Message_50E);
        }
        
        IWorkItem summaryWorkItem = null;
        if (workItemReport != null) {
	        // The build result is attached to the summary only after the request succeeded.
	        workItemReport.reportOutputs(request.getBuildResult());
			summaryWorkItem = workItemReport.getResultWorkItem();
        }

        // The request always comes first in the client objects. The array has length 1 when
        // reporting is disabled, so clients must check its length before reading a summary work
        // item.
        if (summaryWorkItem != null) {
			response.setClientObjects(new Object[] {request, summaryWorkItem});
		} else {
			response.setClientObjects(new Object[] {request});
		}
	}

    /**
     * Returns the first client item of the service response cast to IBuildRequest, or null when
     * the response has none; both callers treat null as failure.
     */
    private IBuildRequest requestBuild(IBuildDefinitionHandle buildDefinitionHandle, IBuildProperty[] newAndModifiedBuildProperties, IBuildProperty[] buildPropertiesToRemove) throws TeamRepositoryException {
		ITeamBuildRequestService teamBuildRequestService = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
    	IItemsResponse requestResponse = teamBuildRequestService.requestBuild(buildDefinitionHandle, newAndModifiedBuildProperties, buildPropertiesToRemove, true, false);
		return (IBuildRequest) requestResponse.getFirstClientItem();
    }

	/**
	 * Gets the project area for a build definition.
	 *
	 * @param buildDefinitionHandle
	 * @return
	 * @throws TeamRepositoryException
	 * @throws IllegalArgumentException
	 */
	protected IProjectArea getProjectArea(final IBuildDefinitionHandle buildDefinitionHandle) throws IllegalArgumentException, TeamRepositoryException {
		// Three fetches walk from definition to process area to project area, each asking only for
		// the property the next step needs; the last fetch is complete. A null handle is rejected
		// before any fetch.
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IBuildDefinition buildDef = (IBuildDefinition)repoService.fetchItem(buildDefinitionHandle, new String[] {IBuildDefinition.PROPERTY_PROCESS_AREA});
		IProcessArea processArea = (IProcessArea)repoService.fetchItem(buildDef.getProcessArea(), new String[] {"projectArea"}); //$NON-NLS-1$
		return (IProjectArea)repoService.fetchItem(processArea.getProjectArea(), IRepositoryItemService.COMPLETE);
	}
	
    /**
     * Runs the SPARQL text through the build map service with a null project area UUID and returns
     * the raw result string, which removeOutputsStillReferenced parses.
     */
    public String runSelectQuery(String sparql, boolean oldStyle) {
		// Get build map service
		final String projectAreaUUID = null;
		IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
		return buildMapService.runSelectQuery(sparql, projectAreaUUID);
    }

	@Override
	public String getWorkItemPackagingSummary(IWorkItemHandle[] workItemHandles,
											  boolean includeChildren,
											  IBuildDefinition packageDefinition)
				throws TeamRepositoryException {
		// Adapts the boolean form to the string-array form: index 0 carries includeChildren, and
		// index 1 carries includeImpactedObjects, which this entry point always sends as "false".
		String includeChildrenStr = Boolean.toString(includeChildren);
		String includeImpacted = Boolean.toString(false);
		
		String[] properties = {includeChildrenStr, includeImpacted};
		
		return getWorkItemPackagingSummary2(workItemHandles, properties, packageDefinition);
	}

	@Override
	public String getWorkItemPackagingSummary2(IWorkItemHandle[] workItemHandles,
			String[] properties, IBuildDefinition packageDefinition)
			throws TeamRepositoryException {
		// The array needs at least two entries; each is read with Boolean.parseBoolean, so
		// anything other than "true" in any case means false.
		final Boolean includeChildren = Boolean.parseBoolean(properties[0]);
		final Boolean includeImpactedObjects = Boolean.parseBoolean(properties[1]);
		
		// Get the UUID of the build definition being packaged
		String buildUUID;
		// The source build definition UUID is read from the zos property first and from the common
		// property second, the same order as in checkForDeprecatedTemplate.
		IBuildProperty buildUUIDProperty = packageDefinition.getProperty("team.package.zos.buildDefinition.uuid"); //$NON-NLS-1$
		if (buildUUIDProperty == null) {
			buildUUIDProperty = packageDefinition.getProperty("team.package.common.buildDefinition.uuid"); //$NON-NLS-1$
		}
		buildUUID = buildUUIDProperty.getValue();
		final IBuildDefinitionHandle buildDefinitionHandle = 
			(IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildUUID), null);
		
		IBuildDefinition buildDefinition = null;
		// Find the build definition and get its workspace 
		try {
			// The complete source definition is fetched. If it no longer exists, the summary
			// becomes a single explanatory node instead of an error.
			buildDefinition = (IBuildDefinition) 
				((IRepositoryItemService)getService(IRepositoryItemService.class)).
					fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			// The build definition no longer exists, so return a summary with a single explanatory node.
			ISummaryNode node = new SummaryNode("");  //$NON-NLS-1$
			INode workItemNode = new WorkItemNode(node, null, 
					com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_0); 
			node.addChild(workItemNode);
			
			String xmlContent = null;
			try {
				xmlContent = NodeFactory.getInstance().toXML(node);
			} catch (Exception e2) {
				throw new TeamRepositoryException(e2);
			}
			return xmlContent;						
		}
		
		// The template decides which property holds the build workspace UUID; the workspace is
		// later used for deletion checks and for resolving linked artifacts.
		boolean oldStyle = isOldZOSTemplate(buildDefinition);
		String workspaceUUID;
		if (oldStyle) {
			workspaceUUID = buildDefinition.getProperty("teamz.scm.workspaceUUID").getValue(); //$NON-NLS-1$
		} else {
			workspaceUUID = buildDefinition.getProperty("team.enterprise.scm.workspaceUUID").getValue(); //$NON-NLS-1$
		}
		
		IWorkspaceHandle workspaceHandle = 
			(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
		IWorkspace workspace = (IWorkspace)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);

		// Requests from a configuration older than 5.0.2 of the id checked here get the deletion
		// marker written into the label text; newer ones rely on the node's deletion flag alone.
		boolean addDeletionToLabel = !isRequestingConfigurationGreaterOrEqual("com.ibm.team.jazz.foundation", new int[] {5, 0, 2}); //$NON-NLS-1$
		ISummaryNode summaryNode = NodeFactory.getInstance().createSummaryNode();
		// Flat mode: every output goes under the node of its own work item, directly below the
		// summary root.
		if (!includeChildren) {
			Map<String, INode> wiNodes = new HashMap<String, INode>();
			// Resolve the workItem handles to the work items
			List<IWorkItem> workItems = ((IWorkItemServer)getService(
	        		IWorkItemServer.class)).getAuditableCommon().resolveAuditables(
	        				Arrays.asList(workItemHandles), IWorkItem.SMALL_PROFILE, null);

			Map<String, List<Output>> outputs;
			try {
				outputs = getChangeSetAndLinkedOutputs(workItems, buildUUID, oldStyle, isIBMiBuildTemplate(buildDefinition), includeImpactedObjects, workspace, packageDefinition);
			} catch (TeamRepositoryException e) {
				// An error whose message starts with this prefix becomes a summary with one node
				// carrying the message, so the client sees the reason instead of a failure; any
				// other repository error is rethrown.
				if (e.getMessage().startsWith("CRJZZ0956E")) {			 //$NON-NLS-1$
					NodeFactory.getInstance().createWorkItemNode(summaryNode, e.getMessage());
					log(e.getMessage());
					try {
						return NodeFactory.getInstance().toXML(summaryNode);
					} catch (Exception e1) {
						throw new TeamRepositoryException(e1);
					}
				} else {
					throw e;
				}
			}
			
			Set<String> keySet = outputs.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String pds = it.next();
				List<Output> pdsOutputs = outputs.get(pds);
				// Labels follow the data set layout. Data set "USER.LOAD" with member "PGM1" gives
				// "USER.LOAD(PGM1)", an empty member gives "USER.LOAD", and the template matched
				// by isIBMiBuildTemplate gives "USER.LOAD/PGM1 OBJTYPE(type)".
				for (Output output : pdsOutputs) {
					String label;
					if (isIBMiBuildTemplate(buildDefinition)) {
						label = output.getDataSetName() + SLASH + output.getMember() + " OBJTYPE(" + output.getOutputType() + ")";
					} else if (output.getMember().length() > 0) {
						label = output.getDataSetName() + "(" + output.getMember() + ")";
					} else {
						label = output.getDataSetName();
					}
					// In flat mode labels are never matched against each other afterwards, so the
					// deletion marker can be added while building.
					if (addDeletionToLabel && output.isDeletion()) {
						label = NLS.bind(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_RESOURCE_DELETION, label);
					}
					// Outputs without a work item number go under the shared additional outputs
					// node. A work item node is created on first use and cached in wiNodes.
					INode parentNode = findNode(wiNodes, output.getWorkItem(), workItems, summaryNode);
					NodeFactory.getInstance().createOutputNode(parentNode, label, output.isDeletion());
				}
			}
			// Makes sure every requested work item gets a node, even one that produced no outputs.
			for (IWorkItem workItem : workItems) {
				findNode(wiNodes, Integer.toString(workItem.getId()), workItems, summaryNode);
			}
		} else {
			// Nested mode: the shared outputs set lets recursivelyCollectChildren decide, level by
			// level, whether an output already seen higher up moves to a descendant's node.
			Map<String, INode> wiNodes = new HashMap<String, INode>();
			Set<Output> outputs = new HashSet<Output>();
			
			
			recursivelyCollectChildren(workItemHandles, summaryNode, buildUUID, workspace, 
					oldStyle, isIBMiBuildTemplate(buildDefinition), includeImpactedObjects, wiNodes, outputs, packageDefinition);
			
			// Labels are marked only after the whole tree exists, because the recursive pass finds
			// and replaces nodes by comparing plain labels.
			if (addDeletionToLabel) {
				tweakDeletionLabelsForOldClients(summaryNode);
			}
		}
		
		// Work item nodes under the root are sorted by label. Only this level and the one below it
		// are sorted, so deeper nodes built in nested mode keep their creation order.
		Collections.sort(summaryNode.getChildren(), new Comparator<INode>() {
			public int compare(INode object1, INode object2) {
				return object1.getLabel().compareTo(object2.getLabel());
			}
		});
		
		for (INode node : summaryNode.getChildren()) {
			// When two output nodes differ in deletion flag, the deletion sorts last; otherwise,
			// and for any non-output node, the order is by label. For example, kept output "B" and
			// deleted output "A" sort as B, then A.
			Collections.sort(node.getChildren(), new Comparator<INode>() {
				public int compare(INode object1, INode object2) {
					if (object1.getType() == INode.Type.OUTPUT && object2.getType() == INode.Type.OUTPUT) {
						boolean object1Deletion = ((IOutputNode)object1).isDeletion();
						boolean object2Deletion = ((IOutputNode)object2).isDeletion();
						if (object1Deletion != object2Deletion) {
							if (object1Deletion) {
								return 1;
							} else {
								return -1;
							}
						}
					}
					
					return object1.getLabel().compareTo(object2.getLabel());
				}
			});
		}
		
		// Any serialization error is wrapped, so callers deal only with TeamRepositoryException.
		String xmlContent = null;
		try {
			xmlContent = NodeFactory.getInstance().toXML(summaryNode);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		return xmlContent;
	}

	/**
	 * Adds the deletion marker to the labels of deleted outputs, for older clients.
	 */
	private void tweakDeletionLabelsForOldClients(INode node) {
		// Walks the tree depth first and wraps each deleted output's label once per call; calling
		// it twice would wrap those labels twice.
		if (node == null) {
			return;
		} 
		
		if (node.getType() == INode.Type.OUTPUT && ((IOutputNode)node).isDeletion()) {
			node.setLabel(NLS.bind(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.PackagingService_RESOURCE_DELETION, node.getLabel()));
		}
		
		if (node.hasChildren()) {
			for (INode kid : node.getChildren()) {
				tweakDeletionLabelsForOldClients(kid);
			}
		} else {
			return;
		}	
	}

	/**
	 * Builds one level of the nested summary. It resolves the work items, gathers their outputs
	 * and places each output under its work item's node below parentNode. It then recurses into
	 * each item's children with that item's node as the new parent. wiNodes and outputs are shared
	 * by every level.
	 */
	private void recursivelyCollectChildren(final IWorkItemHandle[] workItemHandles, INode parentNode, final String buildUUID, 
			final IWorkspace workspace, boolean oldStyle, boolean isIBMiTemplate, 
			boolean includeImpactedObjects, Map<String, INode> wiNodes, Set<Output> outputs,
			IBuildDefinition packageDefinition) throws TeamRepositoryException {
		
		// First get the outputs for the workItemHandles
		List<IWorkItem> workItems = ((IWorkItemServer)getService(
        		IWorkItemServer.class)).getAuditableCommon().resolveAuditables(
        				Arrays.asList(workItemHandles), IWorkItem.SMALL_PROFILE, null);
		
		// Deletion handling depends on packageDefinition and workspace, as in the flat path.
		Map<String, List<Output>> outputsFromWorkitems = getChangeSetAndLinkedOutputs(workItems, buildUUID, 
				oldStyle, isIBMiTemplate, includeImpactedObjects, workspace, packageDefinition);
		
		Set<String> keySet = outputsFromWorkitems.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String pds = it.next();
			List<Output> pdsOutputs = outputsFromWorkitems.get(pds);
			for (Output output : pdsOutputs) {
				String label;
				if (isIBMiTemplate) {
					label = output.getDataSetName() + SLASH + output.getMember() + " OBJTYPE(" + output.getOutputType() + ")";
				} else if (output.getMember().length() > 0) {
					label = output.getDataSetName() + "(" + output.getMember() + ")";
				} else {
					label = output.getDataSetName();
				}

		        // outputs holds only outputs recorded by earlier calls, from ancestor levels and
		        // earlier siblings, because this level's outputs are added after the loop. An
		        // output not seen before simply gets a new node.
		        if (!outputs.contains(output)) {
					INode pNode = findNode(wiNodes, output.getWorkItem(), workItems, parentNode);
					NodeFactory.getInstance().createOutputNode(pNode, label, output.isDeletion());
					continue;
		        }
		        
				// When replacement happens, the output moves to the node of the work item
				// processed later, so a child processed after its parent takes over an output the
				// parent also produced.
				boolean replace = false;
		        if (output.isDeletion()) {
		        	// only replace when a node with this label already exists
		        	replace = (findExistingNode(wiNodes.values(), label) != null);
		        } else if (output.getWorkItem() != null && !output.getWorkItem().isEmpty()) {
		        	// replace when there is a work item associated with non-deletions 
		        	replace = true;
		        } else {
		        	// existing non-deletion node; replace only if it was for a deletion
		        	INode node = findExistingNode(wiNodes.values(), label);
		        	if (node instanceof IOutputNode && ((IOutputNode)node).isDeletion()) {
		        		replace = true;
		        	}
		        }
		        
		        if (replace) {
		        	// The old node is removed before the new one is added, so a replacement leaves
		        	// a single node for that label.
		        	deletePreviousOutputNode(wiNodes.values(), label);
					INode pNode = findNode(wiNodes, output.getWorkItem(), workItems, parentNode);
					NodeFactory.getInstance().createOutputNode(pNode, label, output.isDeletion());
				}
			}
		}
		// This level's outputs are recorded only now, so they are compared only at the child
		// levels.
		for (List<Output> nextOutputs : outputsFromWorkitems.values()) {
			outputs.addAll(nextOutputs);
		}
		for (IWorkItem workItem : workItems) {
			IWorkItemHandle[] children = findChildren(workItem);
			// findNode returns, or creates, this work item's node, which then becomes the parent
			// for that item's children.
			INode node = findNode(wiNodes, Integer.toString(workItem.getId()), workItems, parentNode);
			if (children.length > 0) {
				recursivelyCollectChildren(children, node, buildUUID, workspace, oldStyle,
						isIBMiTemplate, includeImpactedObjects, wiNodes, outputs, packageDefinition);
			}
		}
	}
	
	/**
	 * Removes the first output node with a matching label found directly under one of the given
	 * parents, and returns after that removal. Non-output children are searched recursively, and
	 * each recursive call removes its own first match.
	 */
	private void deletePreviousOutputNode(Collection<INode> parentNodes, String label) {
		INode nodeFound = null;
		for (INode pNode : parentNodes) {
			List<INode> nodes = pNode.getChildren();
			for (INode node: nodes) {
				if (node instanceof IOutputNode) {
					if (node.getLabel().equals(label)) {
						nodeFound = node;
						break;
					}
				} else {
					if (node.getChildren() != null) {
						deletePreviousOutputNode(node.getChildren(), label);
					}
				}
			}

			if (nodeFound != null) {
				nodes.remove(nodeFound);
				return;
			}
		}
	}

	/**
	 * Returns the first output node with the given label among each parent's direct output
	 * children. Non-output children are searched recursively, and a match found that way is
	 * returned once the rest of that parent's children have been checked.
	 */
	private INode findExistingNode(Collection<INode> parentNodes, String label) {
		INode nodeFound = null;
		for (INode pNode : parentNodes) {
			List<INode> nodes = pNode.getChildren();
			for (INode node: nodes) {
				if (node instanceof IOutputNode) {
					if (node.getLabel().equals(label)) {
						return node;
					}
				} else {
					if (node.getChildren() != null) {
						nodeFound = findExistingNode(node.getChildren(), label);
					}
				}
			}

			if (nodeFound != null) {
				return nodeFound;
			}
		}
		
		return null;
	}

	// helper for creating node hierarchy
	private INode findNode(Map<String, INode> wiNodes, String workItemNumber, List<IWorkItem> workItems, INode parentNode) {
		// wiNodes is keyed by the work item number as a string; a null or empty key maps to an
		// additional outputs node.
		INode node = wiNodes.get(workItemNumber);
		if (node == null) {
			// outputs without a work item number go to the additional outputs node
			if (workItemNumber == null || workItemNumber.isEmpty()) {
				// null and "" are separate map keys, so each can get its own additional outputs
				// node.
				node = NodeFactory.getInstance().createAdditionalOutputsNode(parentNode);
				wiNodes.put(workItemNumber, node);			
			} else {
				// A number that is not among workItems returns null, and nothing is cached.
				for (IWorkItem wi : workItems) {
					if (workItemNumber.equals(Integer.toString(wi.getId()))) {
						node = NodeFactory.getInstance().createWorkItemNode(parentNode, wi);
						wiNodes.put(workItemNumber, node);
						return node;
					}
				}
			}
		}
		return node;
	}
	
	private IWorkItemHandle[] findChildren(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
		// Children are the sources of parent links whose target is this work item; only item
		// references are kept, so URI link sources are ignored.
		IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
		ILinkService linkService = (ILinkService)getService(ILinkService.class);
		ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesByTarget( 
				new String [] { "com.ibm.team.workitem.linktype.parentworkitem" },  //$NON-NLS-1$
				reference);
		List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(links.length);
		for (ILink link : links) {
			IReference linkReference = link.getSourceRef();
			if (linkReference.isItemReference()) {
				children.add((IWorkItemHandle)((IItemReference)linkReference).getReferencedItem());
			}
		}
		return children.toArray(new IWorkItemHandle[children.size()]);
	}
	
    private IWorkItemHandle[] collectWorkItemHandles(IWorkItemHandle[] workItemHandles, boolean includeWorkItemChildren) throws TeamRepositoryException {
    	// Without children, the caller's array comes back unchanged, duplicates included.
    	if (!includeWorkItemChildren) {
    		return workItemHandles;
    	}
    	// The set collects the given items and every descendant reached through parent links.
    	Set<IWorkItemHandle> workItemHandleSet = new ItemHandleAwareHashSet();
    	recursivelyCollectChildren(workItemHandles, workItemHandleSet);
    	return workItemHandleSet.toArray(new IWorkItemHandle[workItemHandleSet.size()]);
    }
    
    private void recursivelyCollectChildren(final IWorkItemHandle[] workItemHandles, Set<IWorkItemHandle> workItemHandleSet) throws TeamRepositoryException {
    	// Each handle is added before its children are looked up, so an item with no children
    	// still enters the set.
    	for (IWorkItemHandle workItemHandle : workItemHandles) {
    		workItemHandleSet.add(workItemHandle);
    		IWorkItemHandle[] children = findChildren(workItemHandle);
    		if (children.length > 0) {
    			recursivelyCollectChildren(children, workItemHandleSet);
    		}
    	}
    }

	@Override
    public String getChildrenWorkItems(final IWorkItemHandle[] workItemHandles) throws TeamRepositoryException {
        // The returned string contains the given work items as well as all their descendants,
        // encoded with PropertyParser.toString.
        String childrenWorkItemString = null;
        Set<IWorkItemHandle> childrenWorkItemHandleSet = new ItemHandleAwareHashSet();
        recursivelyCollectChildren(workItemHandles, childrenWorkItemHandleSet);
        IWorkItemHandle[] childrenWorkItemsArray = childrenWorkItemHandleSet.toArray(new IWorkItemHandle[childrenWorkItemHandleSet.size()]);
        childrenWorkItemString = PropertyParser.toString(childrenWorkItemsArray);
        return childrenWorkItemString;
    }

	@Override
	public Set<Output> getOutputs(final List<IWorkItem> workItems,
			final String buildUUID, boolean oldStyle, boolean isIBMiTemplate,
			boolean includeImpactedObjects) throws TeamRepositoryException {
		 
		// No workspace, package definition or deletion set is passed, so only packaged outputs are
		// collected. The failed-members map is thrown away, so files without a matching build map
		// raise no error here.
		Set<Output> outputs = new HashSet<Output>();
		getOutputsInternal(workItems, buildUUID, oldStyle, isIBMiTemplate, includeImpactedObjects, null, null, outputs, null, new HashMap<String, IVersionableHandle>());
		return outputs;
	}	
	 
	@Override
	public Map<String, List<Output>> getChangeSetAndLinkedOutputs(final List<IWorkItem> workItems,
			final String buildUUID, boolean oldStyle, boolean isIBMiTemplate,
			boolean includeImpactedObjects,
			IWorkspace workspace, 
			IBuildDefinition packageDefinition) 
	throws TeamRepositoryException {
		 
		// The result map is keyed by data set name. It is built in this order: change-set outputs,
		// linked related artifacts, the check for files still lacking a matching build map,
		// extensions, then pruning and merging of deletions.
		Map<String, List<Output>> pdsOutputsMap = new HashMap<String, List<Output>>();			
		
		Set<Output> outputsToDelete = null;
		boolean deleteObsoleteOutputs = false;
		if (packageDefinition != null) {
			// Deleting obsolete outputs is opt-in through this package definition property and
			// also needs a workspace; a null packageDefinition leaves it off.
			deleteObsoleteOutputs = Boolean.parseBoolean(packageDefinition.getPropertyValue("team.enterprise.packaging.deleteObsoleteOutputs", "false"));
			
			if (deleteObsoleteOutputs && workspace == null) {
				log("getOutputs2() workspace is null so deleting outputs is disabled");
				deleteObsoleteOutputs = false;
			}
		}
		
		// outputsToDelete stays null when deletion is off, and every helper uses that null to skip
		// its deletion work.
		if (deleteObsoleteOutputs) {
			outputsToDelete = new HashSet<Output>();
		}

		// Buildable file UUID -> IVersionableHandle of the state whose build map is missing
		Map<String, IVersionableHandle> failedMembers = new HashMap<String, IVersionableHandle>();
		
		Set<Output> outputsToPackage = new HashSet<Output>();
		getOutputsInternal(workItems, buildUUID, oldStyle, isIBMiTemplate, includeImpactedObjects, workspace, packageDefinition, outputsToPackage, outputsToDelete, failedMembers);
		// updatePDSToOutputList groups the set by data set and drops any entry whose data set and
		// member are already in the map.
		updatePDSToOutputList(outputsToPackage, pdsOutputsMap);

		// Linked related artifacts are handled after change sets. Each linked file clears its own
		// entry from failedMembers, so the check below sees only files that neither route
		// resolved.
		collectBuildableFileOutputsInternal(buildUUID, workspace, workItems.toArray(new IWorkItem[workItems.size()]), pdsOutputsMap,
				outputsToDelete, failedMembers);
		
		// Fail if some files that should have build maps are still missing them
		if (!failedMembers.isEmpty()) {
			// Names are fetched for the recorded states and joined with commas, and the trailing
			// comma is dropped, e.g. "A.cbl,B.cbl," becomes "A.cbl,B.cbl".
			IVersionableHandle[] handles = failedMembers.values().toArray(new IVersionableHandle[failedMembers.size()]);
			IScmService fScmService = (IScmService)getService(IScmService.class);
			IVersionable[] versions = fScmService.fetchStates(handles, new String[] { IVersionable.NAME_PROPERTY }, null);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < versions.length; i++) {
				names.append(versions[i].getName());
				names.append(","); //$NON-NLS-1$
			}
						
			String namesString = names.deleteCharAt(names.length()-1).toString();
			throw new TeamRepositoryException(NLS.bind(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.ERROR_WORK_ITEM_PACKAGING_NEWER_OUTPUTS, namesString));
		}

		// Extension services are bound once per instance. Each required service name is looked up
		// only once; names that getService cannot supply are fetched from the OSGi registry and
		// bound together.
		List<IPackagingOutputsExtension> extensions = PackagingOutputsExtensionFactory.getInstance().getExtensions();
		if (!extensions.isEmpty()) {
			synchronized (extensionServicesRegistered) {
				if (!extensionServicesRegistered) {
					extensionServicesRegistered = Boolean.TRUE;
					Map<String, Object> toRegister = new HashMap<String, Object>();
					Set<String> alreadyLoaded = new HashSet<String>();
					for (IPackagingOutputsExtension ext : extensions) {
						try {
							for (String service : ext.getRequiredServices()) {
								if (!alreadyLoaded.contains(service)) {
									if (getService(service) == null) {
										Object object = OsgiServicesManager.INSTANCE.getService(service, null);
										toRegister.put(service, object);
									}
									alreadyLoaded.add(service);
								}
							}
						} catch(TeamServiceRegistryException exc) {
							// A registry error is logged and skips the remaining services of that
							// extension; the other extensions are still checked.
							logger.error(exc.getMessage(),exc);
						}
					}
					
					if (!toRegister.isEmpty()) {
						bindRequiredServices(toRegister);
					}
				}
			}
			
			// Each extension receives the live result map and deletion set and may change both.
			for (IPackagingOutputsExtension ext : extensions) {
				ext.processWorkItemOutputs(pdsOutputsMap, outputsToDelete, workItems, workspace, packageDefinition, buildUUID, includeImpactedObjects, logger, Collections.emptyMap(), this);
			}
			
			// After the extensions run, every entry in the deletion set is flagged as a deletion,
			// which covers entries the extensions added.
			if (outputsToDelete != null && !outputsToDelete.isEmpty()) {
				for(Output output : outputsToDelete) {
					output.setIsDeletion(true);
				}
			}
		}
		
		if (outputsToDelete != null && !outputsToDelete.isEmpty()) {
			// An output can be both packaged and marked for deletion; packaging wins.
			
			if (!DISABLE_DELETION_SANITY_CHECKS) {
				// An output that is both packaged and deleted stays packaged; removeAll relies on
				// Output equality. For example, 5 deletions of which 2 are packaged leave 3, and
				// the log reports 2 removed.
				int sizeBefore = outputsToDelete.size();
				for (List<Output> outputs : pdsOutputsMap.values()) {
					outputsToDelete.removeAll(outputs);
				}
				if (sizeBefore > outputsToDelete.size()) {
					log((sizeBefore - outputsToDelete.size()) + " outputs have been removed from the list to delete since they are in the list to be packaged");
				}
				
				// Keep outputs that other build maps still list as outputs
				if (!outputsToDelete.isEmpty()) {
					// Each remaining output costs one SPARQL query.
					removeOutputsStillReferenced(outputsToDelete, buildUUID, isIBMiTemplate);
				}
			}
			
			if (!outputsToDelete.isEmpty()) {
				log("Found " + outputsToDelete.size() + " outputs to be deleted"); //$NON-NLS-1$ //$NON-NLS-2$
				// Deletions join the result map last, so a deletion whose data set and member
				// already appear as a packaged output is not added.
				updatePDSToOutputList(outputsToDelete, pdsOutputsMap);
			}
		}
				
		return pdsOutputsMap;
	}
	 
	 /**
	  * For each work item, finds its linked change sets and sorts their changes into added,
	  * changed and deleted files. Each file state is matched against the file's build map: outputs
	  * go into outputsToPackage, obsolete outputs into outputsToDelete, and unresolved files into
	  * failedMembers. exactMatches is shared across work items, so once a file has matched
	  * exactly, later work items neither recheck it nor record it as failed.
	  */
	 private void getOutputsInternal(final List<IWorkItem> workItems,
				final String buildUUID, boolean oldStyle, boolean isIBMiTemplate,
				boolean includeImpactedObjects,
				IWorkspace workspace,
				IBuildDefinition packageDefinition,
				Set<Output> outputsToPackage,
				Set<Output> outputsToDelete,
				Map<String, IVersionableHandle> failedMembers) throws TeamRepositoryException{
		
		// An empty list returns at once and leaves every collection unchanged.
		if (workItems.size() == 0) {
			return;
		}
		
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IScmItemService scmItemService = (IScmItemService) getService(IScmItemService.class);
		
		// Buildable file UUIDs whose state exactly matched a build map input
		List<String> exactMatches = new ArrayList<String>();
		
		for (IWorkItem workItem : workItems) {

			// Key: buildable file uuid
			// Value: list of changed after states
			Map<String, List<IVersionableHandle>> changedFiles = new HashMap<String, List<IVersionableHandle>>();
			// These per-work-item sets also feed the impacted-files XML below.
			Set<String> addedUUIDs = new HashSet<String>();
			Set<String> changedUUIDs = new HashSet<String>();

			String workItemNumber = Integer.toString(workItem.getId());
			String workItemUUID = workItem.getItemId().getUuidValue();
			
	        // Find the change sets associated with the work item and add its output files to the list of outputs
			IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
	        ILinkService linkService = (ILinkService) getService(ILinkService.class);
	        // The change sets are the sources of links of this type whose endpoint is the work
	        // item; every source is cast to an item reference.
	        ILink[] links = (ILink[]) linkService.findAuditableLinksByNameByEndpoint(
	        		"com.ibm.team.filesystem.workitems.change_set", reference); //$NON-NLS-1$
			List<IChangeSetHandle> children = new ArrayList<IChangeSetHandle>(links.length);
			for (ILink link : links) {
				IItemReference srcRef = (IItemReference)link.getSourceRef();
				children.add((IChangeSetHandle)srcRef.getReferencedItem());
			}

			// A new storage helper is made per work item and reused for every build map history
			// lookup of that item.
			StorageUtil storageUtil = new StorageUtil((IStorageService)getService(IStorageService.class), getPublicRepositoryURL());

			Map<IComponentHandle, List<IChange>> deletionsByComponent = new HashMap<IComponentHandle, List<IChange>>();
			// Renames are keyed by the after-state handle, which
			// addOutputsFromBuildableFileIfStateMatches uses to look them up per state.
			ItemHandleAwareHashMap<IVersionableHandle, IChange> renames = new ItemHandleAwareHashMap<IVersionableHandle, IChange>();
			
			for (IChangeSetHandle changeSetHandle : children) {
				IChangeSet changeSet = (IChangeSet)repositoryItemService.fetchItem(changeSetHandle, IRepositoryItemService.COMPLETE);
				IComponentHandle componentHandle = changeSet.getComponent();
				List<IChange> changes = changeSet.changes();
				for (IChange change : changes) {
					IVersionableHandle item = change.item();
					String itemUUID = item.getItemId().getUuidValue();
					
					// A null before state means the file was added. It is checked at once with its
					// single after state and without the rename map.
					if (change.beforeState() == null) {
						addedUUIDs.add(itemUUID);
                        List<IVersionableHandle> states = new ArrayList<IVersionableHandle>(1);
                        states.add(change.afterState());
                        
						// For an added file, the added state is the final state and will conform to all of the inputs
						addOutputsFromBuildableFileIfStateMatches(itemUUID, states, buildUUID,
								outputsToPackage, workItemNumber, workItemUUID, exactMatches, outputsToDelete, failedMembers,
								storageUtil, null);
					} else if (change.afterState() == null) {
						// Deletions are grouped by component only when obsolete outputs are being
						// collected; otherwise they are ignored.
						if (outputsToDelete != null) {
							List<IChange> deletions = deletionsByComponent.get(componentHandle);
							if (deletions == null) {
								deletions = new ArrayList<IChange>();
								deletionsByComponent.put(componentHandle, deletions);
							}
							deletions.add(change);
						}
					} else { // changed
						String changedUuid = itemUUID;
						// The after states of one file from all of this work item's change sets
						// are gathered in the order met; each is tested later.
						if (!changedUUIDs.contains(changedUuid)) {
							changedUUIDs.add(changedUuid);
	                        List<IVersionableHandle> listOfVersions = new ArrayList<IVersionableHandle>();
	                        listOfVersions.add(change.afterState());
							changedFiles.put(changedUuid, listOfVersions);
						} else {
	                        List<IVersionableHandle> listOfVersions = changedFiles.get(changedUuid);
	                        listOfVersions.add(change.afterState());
						}
						
						// Detecting renames needs an extra fetch of two states per changed file,
						// so it runs only when deletions are enabled.
						if (outputsToDelete != null) {
							// Check whether the change was a rename (before name != after name)
							IVersionable[] versionables = scmItemService.fetchStates((IVersionableHandle[])
										new IVersionableHandle[] { change.beforeState(), change.afterState() }, 
										new String[] { IVersionable.NAME_PROPERTY, IVersionable.PARENT_PROPERTY});
							// this is really just being used for renames, we don't need to know if it was a move or not
							if (versionables.length == 2
										&& versionables[0] != null
										&& versionables[1] != null
										&& versionables[0] instanceof IFileItem
										&& !versionables[0].getName().equals(versionables[1].getName())) {
								renames.put(change.afterState(), change);
							}
						}
					}
				}
			}

			// For the files that were changed, we need to check their build maps to see which
			// of them we should build
			for (String buildableFileUUID : changedFiles.keySet()) {
				// Changed files are checked only after all change sets are read, so every after
				// state of a file is tested in one call and the rename map is complete.
				addOutputsFromBuildableFileIfStateMatches(buildableFileUUID, changedFiles.get(buildableFileUUID), buildUUID,
						outputsToPackage, workItemNumber, workItemUUID, exactMatches, outputsToDelete, failedMembers, storageUtil,
						renames);
			}
			
			// Deletions run after this work item's adds and changes, so files matched exactly
			// there are already in exactMatches and are not recorded as failed.
			if (outputsToDelete != null && deletionsByComponent.size() > 0) {
				deleteOutputsFromBuildableFileIfStateMatches(deletionsByComponent, buildUUID, exactMatches, failedMembers,
						outputsToDelete, workspace,
						workItemNumber, workItemUUID, storageUtil);
			}
			
			// The changed and added files are saved as a temporary resource. A query then finds
			// build maps whose inputs used one of those exact states, and the outputs of those
			// buildable files are gathered without a work item.
			if(includeImpactedObjects) {
				// Get build map service
				IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
				
				Random random = new Random();
				// The id joins the build definition UUID with a random int, which may be negative;
				// the same id names the saved resource and its later deletion.
				String uniqueId = buildUUID + random.nextInt();

				String changeFilesXML = ChangedFilesUtil.createChangeFilesXML2(changedUUIDs, addedUUIDs, changedFiles, uniqueId);
				// Index 0 of the result is the resource URL used in the query's GRAPH clause;
				// index 1 is the last-modified value passed to runQuery.
				String[] changedFilesInfo = buildMapService.saveChangedFilesResource(changeFilesXML, uniqueId);
				String changedFilesURL = changedFilesInfo[0];
				String lastModified = changedFilesInfo[1];
				
				// Run a query that returns the files impacted by one of the changed files
				Set<String> fImpactedFileUUIDs = new HashSet<String>();
				String query = getQueryForImpactedFilesQuery(changedFilesURL, buildUUID);
				IQueryResults qResults = buildMapService.runQuery(query, lastModified);
				if (qResults != null) {
					List<SelectResult> selectResults = qResults.getResults();
					for (SelectResult selectResult : selectResults) {
						List<Binding> bindings = selectResult.getBindings();
						String impactedFileUUID = null;
						for (Binding binding : bindings) {
							String bindingName = binding.getName();
							if (bindingName.equals("buildableFileUUID")) {
								impactedFileUUID = binding.getValue();
								if (impactedFileUUID != null) {
									fImpactedFileUUIDs.add(impactedFileUUID);
								}
							}
						}
					}
				}
				
				// Gather the files impacted by the changed files
				gatherParserOutputFilesToBuildWork(fImpactedFileUUIDs, buildUUID, outputsToPackage, "", null, includeImpactedObjects); //$NON-NLS-1$
				
				// The temporary resource is removed by the same unique id once gathering has
				// finished.
				buildMapService.deleteChangedFilesResource(uniqueId);
			}
		}
	 }
	 
	 /**
	  * Fetches the file's current build map once and tests each candidate state. A state equal to
	  * a build map input's file state is an exact match: its outputs are packaged and its obsolete
	  * outputs gathered. A state that does not match may be recorded as failed. A build map that
	  * cannot be parsed is logged, and the file is skipped without recording a failure.
	  */
	 private void addOutputsFromBuildableFileIfStateMatches(String buildableFileUUID, 
			List<IVersionableHandle> states,
			String buildUUID, 
			Set<Output> packageOutputs,
			String workItemNumber,
			String workItemUUID,
			List<String> exactMatches,
			Set<Output> outputsToDelete,
			Map<String, IVersionableHandle> failedMembers,
			StorageUtil storageUtil,
			ItemHandleAwareHashMap<IVersionableHandle, IChange> renames) throws TeamRepositoryException {
		IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
		
		// Get the build map from the build map service
		IBuildMap buildMap = null;
		String buildMapRDF = buildMapService.getBuildMap(buildableFileUUID, buildUUID);
		// A null or empty RDF string leaves buildMap null, which is treated below as having no
		// build map.
		if (buildMapRDF != null && !buildMapRDF.isEmpty()) {
			try {
				buildMap = BuildMapUtil.createBuildMapFromRDFXML(buildMapRDF);
			} catch (Exception e) {
				// Failed to load the build map
				log("failed to retrieve build map outputs for " + buildableFileUUID);
				log(e.getMessage());
				return;
			}
		}
		
		// Determine if the changed file should be built
		Boolean reportErrorForWrongState = null;
		// Example with states [s1, s2] and a build map input at s2: s1 does not match and records
		// the file as failed at s1; then s2 matches, removes that entry and packages the outputs.
		for (IVersionableHandle state : states) {
			
			boolean exactMatch = false;
			boolean checkForRenames = true;
			// A file already matched, by this call or an earlier work item, is not matched again;
			// only the rename check below can still run for it.
			if(!exactMatches.contains(buildableFileUUID)) {
				// find the input artifact from the build map with the matching uuid
				if (buildMap != null) {
					Set<IInput> inputs = buildMap.getInputs();
					for (IInput input : inputs) {
						IBuildFile file = (IBuildFile)input.getArtifact();
						// does the buildableFileUUIDs match?
						if (buildableFileUUID.equals(file.getFileUUID())) {
							// does the state match?
					        String stateUUID = state.getStateId().getUuidValue();
							if (stateUUID.equals(file.getFileStateUUID())) {
								exactMatch = true;
								break;
							}
						}
					}
				}
			
				if (exactMatch) {
					// This completely overrides any failed status
					failedMembers.remove(buildableFileUUID);
					// Recording the match also stops later states in this list from being
					// retested.
					exactMatches.add(buildableFileUUID);
					checkForRenames = false;
					
					// Get the output information from the artifact
					Set<IOutput> outputs = buildMap.getOutputs();
					if (outputs != null) {
						for (IOutput output : outputs) {
							IBuildFile outputFile = (IBuildFile) output.getArtifact();
	
							String outputType = outputFile.getOutputType();
							if (outputType != null) {
								if (outputType.isEmpty()) {
									outputType = null;
								}
							}
							String buildPath = outputFile.getBuildPath();
							String buildFile = outputFile.getBuildFile();
							// A sequential output moves the member into the data set name, e.g.
							// path "USER.OBJ" with file "PGM1" becomes data set "USER.OBJ.PGM1"
							// with an empty member. An empty build file leaves both unchanged, and
							// an empty output type has already been stored as null.
							if (outputFile.getSequential().equals("true") && buildFile.length()>0) { //$NON-NLS-1$
								// extract the member name from middle of path to put at end
								buildPath = buildPath + "." + buildFile; //$NON-NLS-1$
								buildFile = ""; //$NON-NLS-1$
							}

							// The timestamp is stored as its decimal string.
							Output packageOutput = new Output(buildPath, buildFile, outputType,
	                                 Long.toString(outputFile.getTimestamp()),
	                                 workItemNumber, workItemUUID);
							
			        		// add returns false when an equal Output is already present. The
			        		// stored element is then swapped for the new one, so fields that
			        		// equality ignores, such as the work item, come from the latest state
			        		// processed.
			        		if (!packageOutputs.add(packageOutput)) {
			                    /*
			        			 * A set doesn't update itself if the new state of the object is
			        			 * different from the old instance; so to ensure we get the most
			        			 * up to date instance of this documented output, remove it if it
			        			 * already existed and then re-add
			        			 */
			        			packageOutputs.remove(packageOutput); 
			                    packageOutputs.add(packageOutput);
			                }
						}
					}
					
					// Obsolete outputs are worked out against this file's second-last outputs
					// snapshot.
					if (outputsToDelete != null) {
						addObsoleteOutputsForAddOrChange(buildableFileUUID, state, buildUUID, 
								outputsToDelete, buildMap, workItemNumber, workItemUUID, storageUtil);
					}
				} else {
					// Whether to report is decided once per call and reused for the remaining
					// states. With a build map present, a mismatch is always reported. Without
					// one, it is reported only when deletions are enabled and a build map revision
					// was ever stored for the file in either storage area.
					if (reportErrorForWrongState == null) {
						if (buildMap == null) {
							if (outputsToDelete == null) {
								reportErrorForWrongState = false;
							} else {
								// Only report an error if a build map has ever been stored for this file
								String slug = BuildMapService.generateSlug(buildableFileUUID, buildUUID);
						        IResource mainResource = storageUtil.getLastRevision("enterprise_buildmap", slug); //$NON-NLS-1$
						        if (mainResource == null) {
									mainResource = storageUtil.getLastRevision("teamz_buildmap", slug); //$NON-NLS-1$
						        }
						        reportErrorForWrongState = (mainResource != null);
							}
						} else {
							reportErrorForWrongState = true;
						}
					}
					if (reportErrorForWrongState) {
						failedMembers.put(buildableFileUUID, state);
					}
				}
			}
			
			// Renames are looked up for every state that did not match exactly in this pass,
			// including files matched earlier; the rename's own before and after states are passed
			// on.
			if (checkForRenames && outputsToDelete != null && renames != null && !renames.isEmpty()) {
				IChange rename = renames.get(state);
				if (rename != null) {
					addObsoleteOutputsForRename(buildableFileUUID, buildUUID, storageUtil, rename.beforeState(), rename.afterState(),
							workItemNumber, workItemUUID, outputsToDelete);
				}
			}
		}
	 }
	 
	/**
	 * Takes each deleted file, grouped by component, and decides whether the deletion removed the
	 * file's latest state. If it did, the file's last packaged outputs are listed for deletion.
	 * Otherwise the file is recorded as failed, unless it already matched exactly.
	 */
	private void deleteOutputsFromBuildableFileIfStateMatches(Map<IComponentHandle, List<IChange>> deletionsByComponent,
				String buildUUID, 
				List<String> exactMatches,
				Map<String, IVersionableHandle> failedMembers,
				Set<Output> outputsToDelete, IWorkspace workspace,
				String workItemNumber, String workItemUUID,
				StorageUtil storageUtil) throws TeamRepositoryException {
			
			IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
			IScmService scmService = (IScmService)getService(IScmService.class);
			IServerSideVersionedContentService serverSideVersionedContentService = (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class);
			IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			
			for (Map.Entry<IComponentHandle, List<IChange>> entry : deletionsByComponent.entrySet()) {
				IComponentHandle componentHandle = entry.getKey();
				// One configuration helper per component, bound to the build workspace, resolves
				// each file's state history.
				ConfigurationUtility configUtil = new ConfigurationUtility(componentHandle, scmService,
						serverSideVersionedContentService, workspace, repositoryItemService);
				
				for (IChange deletion : entry.getValue()) {
					IVersionableHandle beforeState = deletion.beforeState();
					String buildableFileUUID = beforeState.getItemId().getUuidValue();
					
					// Get the build map from the build map service
					String buildMapRDF = buildMapService.getBuildMap(buildableFileUUID, buildUUID);
					
					boolean exactMatch = false;
					// The history is checked only when no current build map exists; with a build
					// map the code goes straight to the failure check below.
					if (buildMapRDF == null || buildMapRDF.isEmpty()) {
						// no build map, so use the deleted state to pick up all  
						// states that existed previously
						List<IVersionableHandle> allStates = configUtil.getStateHandles(beforeState);
						// the states are in reverse chronological order, so if the final state 
						// before getting deleted matches the deleted state then it was the same state
						if (allStates.size() > 0) {
							// The newest state comes first; if it equals the deleted before state,
							// the file was deleted at its latest version.
							UUID finalStateBeforeDeletion = allStates.get(0).getStateId();
							exactMatch = finalStateBeforeDeletion.equals(beforeState.getStateId());
						}
					}
					
					if (exactMatch) {
						// the deleted state was the final state, so package the outputs
						// from the last packaged build map as "deletions"
						exactMatches.add(buildableFileUUID);
						failedMembers.remove(buildableFileUUID);
						
						// Index 1 asks getOutputsRevision for the snapshot before the newest one.
						IResource lastOutputsResource = getOutputsRevision(buildableFileUUID, buildUUID, storageUtil, 1);
						if (lastOutputsResource != null) {
							Set<IOutput> lastOutputs = getOutputsForBuildMapResource(lastOutputsResource, storageUtil);
							// Passing null as the current outputs makes every previous output a
							// deletion.
							addObsoleteOutputs(null, lastOutputs, outputsToDelete, workItemNumber, workItemUUID);
						}
						continue;
					}
					
					// A file already matched exactly by another change is not recorded as failed.
					if (!exactMatches.contains(buildableFileUUID)) {
						failedMembers.put(buildableFileUUID, beforeState);
					}
				}
			}
	}
	
	/**
	 * Finds an outputs revision of the build map for
	 * a buildable file UUID / build definition UUID combination.
	 * 
	 * @param buildableFileUUID a buildable file UUID
	 * @param buildUUID the UUID of the build definition
	 * @param storageUtil storage utility
	 * @param countFromEnd 0 for the last build map revision, 1 for the one before it, etc
	 * @return the revision, or null if it cannot be found
	 * @throws TeamRepositoryException
	 */
	private IResource getOutputsRevision(String buildableFileUUID,
			String buildUUID, StorageUtil storageUtil, int countFromEnd)
			throws TeamRepositoryException {
		// Tries two strategies in turn. First it steps back countFromEnd build map revisions and
		// reads that revision's outputsRevision element to fetch the outputs resource by revision
		// id. If that yields nothing, it counts how many of the newest countFromEnd+1 build map
		// revisions mention the outputs slug, then steps back from the newest outputs revision by
		// that count minus one.
		String slug = BuildMapService.generateSlug(buildableFileUUID, buildUUID);
		String storageArea = "enterprise_buildmap"; //$NON-NLS-1$
        // The newer storage area is tried first and the older one only when nothing is stored
        // there; the outputs lookups use whichever area was found.
        IResource mainResource = storageUtil.getLastRevision(storageArea, slug);
        if (mainResource == null) {
			storageArea = "teamz_buildmap"; //$NON-NLS-1$
			mainResource = storageUtil.getLastRevision(storageArea, slug);
		}
		
        if (mainResource == null) {
        	return null;
        }
        
        String outputSlug = slug + "_outputs"; //$NON-NLS-1$
        IResource currResource = mainResource;
        
        // First, try to find it by revision ID
        for (int i = 0; i <= countFromEnd; i++) {
            if (currResource == null) { 
            	return null;
            }

        	// Example with countFromEnd=1 and revisions R2 (newest) and R1: at i=0 the loop moves
        	// to R1; at i=1 it parses R1 and, if the outputsRevision text is "7", fetches the
        	// outputs slug at revision 7.
        	if (i == countFromEnd) {
	            String contents = storageUtil.convertStreamToString(currResource);
	            if (contents.contains("outputsRevision")) { //$NON-NLS-1$
	            	try {
	    	            SAXParserFactory factory = createParserFactory();
	    		        SAXParser parser = factory.newSAXParser();
	    		        BuildMapNodeFinder handler = new BuildMapNodeFinder("buildmap:outputsRevision"); //$NON-NLS-1$
	    				parser.parse(new InputSource(new StringReader(contents)), handler);
		            	if (handler.value.length() > 0) {
		            		return storageUtil.getResource(storageArea, 
		            				 outputSlug+"?revision=" + handler.value.toString()); //$NON-NLS-1$
		            	}
					} catch (Exception e) {
						// A parse failure is logged at debug level and the count-based fallback
						// runs.
						logger.debug(e.getMessage(), e);
					}
	            }
        	} else if (i < countFromEnd) {
        		currResource = currResource.getPredecessor();
        	}
        }
        
        
        // Then, count how many of the build map revisions refer to the outputs resource
        // and step back that many outputs revisions
        
        int outputsCountFromEnd = -1; 
        // Fallback example with countFromEnd=1: if both R2 and R1 mention the outputs slug the
        // count ends at 1 and the predecessor of the newest outputs revision is returned; if only
        // one does it ends at 0 and the newest outputs revision is returned; if neither does,
        // null.
        for (int i = 0; i <= countFromEnd; i++) {
	        // A history shorter than countFromEnd+1 revisions returns null.
	        if (mainResource == null) { 
	        	return null;
	        }
	        String contents = storageUtil.convertStreamToString(mainResource);
	        if (contents.contains(outputSlug)) {
	        	outputsCountFromEnd++;
	        }
	        if (i < countFromEnd) {
	        	mainResource = mainResource.getPredecessor();
	        }
        }
        
        if (outputsCountFromEnd > -1) {
	        IResource outputsResource = storageUtil.getLastRevision(storageArea, outputSlug);
	        for (int i = 0; i < outputsCountFromEnd; i++) {
	            if (outputsResource == null) { 
	            	return null; 
	            }
	            outputsResource = outputsResource.getPredecessor();
	        }
	        return outputsResource;
        }
        
        return null;
	}

	/**
	 * Walks build map revisions from newest to oldest. It finds the first revision whose inputs
	 * hold the after state, then an older one whose inputs hold the before state, and takes each
	 * revision's outputs snapshot. Outputs listed for the before state but not for the after state
	 * become deletions.
	 */
	private void addObsoleteOutputsForRename(String buildableFileUUID, String buildUUID, StorageUtil storageUtil, 
				IVersionableHandle beforeState, IVersionableHandle afterState, String workItemNumber, String workItemUUID, 
				Set<Output> outputsToDelete) throws TeamRepositoryException {
		
		String beforeStateUUID = beforeState.getStateId().getUuidValue();
		String afterStateUUID = afterState.getStateId().getUuidValue();
		
		String slug = BuildMapService.generateSlug(buildableFileUUID, buildUUID);
		String storageArea = "enterprise_buildmap"; //$NON-NLS-1$
        IResource mainResource = storageUtil.getLastRevision(storageArea, slug);
        if (mainResource == null) {
			storageArea = "teamz_buildmap"; //$NON-NLS-1$
			mainResource = storageUtil.getLastRevision(storageArea, slug);
		}
		
        if (mainResource == null) {
        	return;
		}
        
		String inputSlug = slug + "_inputs"; //$NON-NLS-1$
        String outputSlug = slug + "_outputs"; //$NON-NLS-1$
        
        boolean foundBeforeStateMatch = false;
        boolean foundAfterStateMatch = false;
        IResource beforeStateOutputsResource = null;
        IResource afterStateOutputsResource = null;
        
        while (mainResource != null) {
        	String mainContents = storageUtil.convertStreamToString(mainResource);
        	// Revisions without an inputsRevision element are skipped, since their inputs cannot
        	// be found by revision id.
        	if (mainContents.contains("inputsRevision")) { //$NON-NLS-1$
	        	// Read the inputs revision referenced by this build map
	        	try {
			        SAXParserFactory factory = createParserFactory();
			        SAXParser parser = factory.newSAXParser();
			        BuildMapNodeFinder handler = new BuildMapNodeFinder("buildmap:inputsRevision"); //$NON-NLS-1$
					parser.parse(new InputSource(new StringReader(mainContents)), handler);
	            	if (handler.value.length() > 0) {
	            		IResource inputsResource = storageUtil.getResource(storageArea, 
	            				 inputSlug+"?revision=" + handler.value.toString().trim()); //$NON-NLS-1$
	            		if (inputsResource != null) {
			            	String contents;
			            	String stateUUID;
			            	// We need the outputs for the build map that is immediately
			            	// before the build map that was for the after state			            	
			            	// So if we found an after state build map, start looking
			            	// through the inputs for the before state
			            	if (foundAfterStateMatch) {
			            		// The state sought switches to the before state only after the
			            		// after state was found, so both cannot match in one revision and
			            		// the before state must come from an older one.
			            		stateUUID = beforeStateUUID;
			            	} else {
			            		stateUUID = afterStateUUID;
			            	}
			            	contents = storageUtil.convertStreamToString(inputsResource);

			        		// A plain text search for the state UUID cheaply filters revisions
			        		// before the full RDF parse confirms the exact file and state pair.
			        		if (contents.contains(stateUUID)) {
			        			boolean exactMatch = false;
				            	Set<IInput> inputs = BuildMapUtil.createBuildMapInputsFromRDFXML(contents);
				    			for (IInput input : inputs) {
				    				IBuildFile file = (IBuildFile)input.getArtifact();
				    				// does the buildableFileUUIDs match?
				    				if (buildableFileUUID.equals(file.getFileUUID())) {
				    					// does the state match?
				    					if (stateUUID.equals(file.getFileStateUUID())) {
				    						exactMatch = true;
				    						break;
				    					}
				    				}
				    			}
				    			
				    			if (exactMatch){
						        	// Get the outputs revision
				    				IResource outputsResource = null;
						        	if (mainContents.contains("outputsRevision")) { //$NON-NLS-1$
							            // A fresh parser and handler are used for the outputs
							            // element because BuildMapNodeFinder keeps the text it has
							            // already collected.
							            parser = factory.newSAXParser();
							            handler = new BuildMapNodeFinder("buildmap:outputsRevision"); //$NON-NLS-1$
										parser.parse(new InputSource(new StringReader(mainContents)), handler);
						            	if (handler.value.length() > 0) {
						            		outputsResource = storageUtil.getResource(storageArea, 
						            				 outputSlug+"?revision=" + handler.value.toString().trim()); //$NON-NLS-1$
						            	} else {
						            		log("Could not find outputsRevision node value");
						            	}
						        	}
						        	
					            	if (foundAfterStateMatch) {
					            		beforeStateOutputsResource = outputsResource;
					            		foundBeforeStateMatch = true;
					            	} else {
					            		afterStateOutputsResource = outputsResource;
						            	foundAfterStateMatch = true;
					            	}
						        	
				    			}
			            	}
	            		}
	            	}
				} catch (Exception e) {
					// Any parse or storage error here aborts with a TeamRepositoryException
					// instead of being logged.
					throw new TeamRepositoryException(e);
				}
        	} // else inputs cannot be found by revision ID and might not be found at all
        	
        	if (foundAfterStateMatch && foundBeforeStateMatch) {
        		break;
        	}
        	
        	mainResource = mainResource.getPredecessor();
        }

        // Both states must be found and at least one outputs snapshot must exist; otherwise
        // nothing is marked, and the missing states are logged at debug level.
        if (!(foundAfterStateMatch && foundBeforeStateMatch && (afterStateOutputsResource != null || beforeStateOutputsResource != null))) {
        	// The before or after state outputs could not be found, so nothing is marked for deletion
        	if (logger.isDebugEnabled()) {
        		if (!foundBeforeStateMatch) {
        			log("Could not find rename before state revision for buildable file " + buildableFileUUID 
				        	+ ", build def " + buildUUID + ", before state " + beforeStateUUID);
        		}
        		if (!foundAfterStateMatch) {
        			log("Could not find rename after state revision for buildable file " + buildableFileUUID 
				        	+ ", build def " + buildUUID + ", after state " + afterStateUUID);
        		}
        	}
        	
        	return;
        }

	    try {
		    Set<IOutput> beforeStateOutputs = null;
		    Set<IOutput> afterStateOutputs = null;
	
		    if (afterStateOutputsResource != null) {
		    	String contents = storageUtil.convertStreamToString(afterStateOutputsResource);
		    	afterStateOutputs = BuildMapUtil.createBuildMapOutputsFromRDFXML(contents);
		    }
		    if (beforeStateOutputsResource != null) {
		    	String contents = storageUtil.convertStreamToString(beforeStateOutputsResource);
		    	beforeStateOutputs = BuildMapUtil.createBuildMapOutputsFromRDFXML(contents);
		    }

	    	// The after-state outputs act as the current outputs. A null after snapshot makes
	    	// every before output a deletion, while a null before snapshot yields none.
	    	addObsoleteOutputs(afterStateOutputs, beforeStateOutputs, outputsToDelete, workItemNumber, workItemUUID);
	    } catch (ParserConfigurationException e) {
			throw new TeamBuildException(e);
		} catch (IOException e) {
			throw new TeamBuildException(e);
		} catch (SAXException e) {
			throw new TeamBuildException(e);
		}
	}

     /**
      * Compares the matched build map's outputs with the second-last outputs snapshot; outputs in
      * that older snapshot that the current build map no longer lists become deletions. A missing
      * or empty older snapshot adds nothing.
      */
     private void addObsoleteOutputsForAddOrChange(String buildableFileUUID, IVersionableHandle fileStateHandle, String buildUUID, 
			Set<Output> outputsToDelete, IBuildMap latestBuildMap, String workItemNumber, String workItemUUID,
			StorageUtil storageUtil) throws TeamRepositoryException {
		if (logger.isDebugEnabled()) {
			log("Checking for obsolete outputs for buildableFileUUID=" + buildableFileUUID  
						+ ", buildDefUUID=" + buildUUID 
						+ ", fileStateUUID=" + fileStateHandle.getStateId().getUuidValue());
		}
		
		// The latest build map outputs
		Set<IOutput> buildMapOutputsMatchingState = latestBuildMap.getOutputs();

		// The second to last outputs snapshot
		Set<IOutput> previousBuildMapOutputs = null;
		// Index 1 selects the snapshot before the newest one; the current outputs come from
		// latestBuildMap instead.
		IResource secondLastOutputsResource = getOutputsRevision(buildableFileUUID, buildUUID, storageUtil, 1);
		if (secondLastOutputsResource != null) {
			previousBuildMapOutputs = getOutputsForBuildMapResource(secondLastOutputsResource, storageUtil);
		}
	    
		if (previousBuildMapOutputs == null || previousBuildMapOutputs.isEmpty()) {
			// No previous outputs, so there is nothing to delete
        	return;
		}
	    
		addObsoleteOutputs(buildMapOutputsMatchingState, previousBuildMapOutputs, outputsToDelete, workItemNumber, workItemUUID);
	}

	/**
	 * Computes previous minus current. For example, previous {A, B, C} and current {B} give A and
	 * C, each added as an Output with the deletion flag set. A null or empty current makes every
	 * previous output a deletion; a null or empty previous adds nothing when current is non-empty.
	 */
	private void addObsoleteOutputs(Set<IOutput> currentOutputs, Set<IOutput> previousOutputs,
			Set<Output> outputsToDelete, String workItemNumber, String workItemUUID) {
		Set<IOutput> toDelete = null;
		if(currentOutputs == null || currentOutputs.isEmpty()) {
			// If the current build map outputs for the After state of 
			// the change set are empty, then all previous outputs should
			// be deleted.
			toDelete = previousOutputs;
		} else {
			if(previousOutputs != null && !previousOutputs.isEmpty()) {
				// A copy is made so removeAll does not change the caller's previous set.
				toDelete = new HashSet<IOutput>(previousOutputs);
				// The previous outputs minus the outputs in the build map
				// should result in the set of obsolete outputs
				toDelete.removeAll(currentOutputs);
			}			
		}

		if(toDelete != null && !toDelete.isEmpty()) {
			for(IOutput output : toDelete) {
				IBuildFile outputFile = (IBuildFile)output.getArtifact();

				String outputType = outputFile.getOutputType();
				if (outputType != null) {
					if (outputType.isEmpty()) {
						outputType = null;
					}
				}
				String buildPath = outputFile.getBuildPath();
				String buildFile = outputFile.getBuildFile();
				// Same sequential-name conversion as for packaged outputs, so deletions and
				// packaged outputs of one file produce the same data set and member names.
				if (outputFile.getSequential().equals("true") && buildFile.length()>0) { //$NON-NLS-1$
					// extract the member name from middle of path to put at end
					buildPath = buildPath + "." + buildFile; //$NON-NLS-1$
					buildFile = ""; //$NON-NLS-1$
				}

				// The final true marks the Output as a deletion, unlike the constructor used for
				// packaged outputs.
				Output packageOutput = new Output(buildPath, buildFile, outputType,
						Long.toString(outputFile.getTimestamp()), workItemNumber, workItemUUID, true);

				outputsToDelete.add(packageOutput);
                if (logger.isDebugEnabled()) {
                	log("Adding output to the deletion list: " + packageOutput.getDataSetName() + "(" + packageOutput.getMember() + ")"
                			+ (outputType == null ? "" : "OBJTYPE(" + outputType + ")"));
                }
			}
		}
	}
	
	/**
	 * Removes all outputs in the input outputs set that are still listed
	 * as outputs by build maps of the build definition.
	 * 
	 * @param outputs
	 *            The outputs to be deleted
	 * @param buildDefUUID
	 *            the UUID of the build definition being packaged
	 */
	private void removeOutputsStillReferenced(final Set<Output> outputs, String buildDefUUID, boolean isIBMiTemplate) throws TeamRepositoryException {
		// Runs one query per output. Any result row removes the output through the iterator, a
		// null result string keeps it, and a parse error stops the whole check with a
		// TeamBuildException.
		log("Checking " + outputs.size() + " outputs to see if they are being referenced by any build maps");
		Iterator<Output> it = outputs.iterator();
		while (it.hasNext()) {
			Output output = it.next();
			
			String sparql = getQueryForOutputsStillReferenced(output, buildDefUUID, isIBMiTemplate);
			String results = runSelectQuery(sparql, false);
			if (results != null) {
				// Create the report feed from the InputStream
				List<SelectResult> selectResults = null;
				try {
					SelectResultFeedParser parser = new SelectResultFeedParser();
					selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
				
					if (!selectResults.isEmpty()) {
						if (logger.isDebugEnabled()) {
							log("Removing output " + output.getDataSetName() + "(" + output.getMember() + ")" 
									+ (isIBMiTemplate ? " OBJTYPE(" + output.getOutputType() + ")" : "")
									+ " because another build map lists it as an output");
						}
						it.remove();
					}
				} catch (Exception e) {
					throw new TeamBuildException(com.ibm.team.enterprise.internal.packaging.service.nls.Messages.ERROR_PARSING_WORKITEM_OUTPUTS_QUERY, e);
				}
			}
		}	
	}

	/**
	 * Returns a SPARQL query to get one result when run against all of
	 * the build maps of the given build definition whose outputs list
	 * includes the output.
	 * 
	 *
	 * @param output
	 * @param buildDefUUID
	 * @return
	 */
	private String getQueryForOutputsStillReferenced(Output output, String buildDefUUID, boolean isIBMiTemplate) { 
		// One branch matches the newer namespace and a second, joined by UNION, the older one;
		// each matches build maps of this definition whose outputs have this member and data set.
		// LIMIT 1 is enough because only existence matters.
		StringBuilder buf = new StringBuilder(500);
		
		// The output type is constrained only for the template matched by isIBMiBuildTemplate and
		// only when the output has a non-empty type; otherwise data set and member alone decide.
		boolean queryType = (isIBMiTemplate && output.getOutputType() != null 
							&& !output.getOutputType().isEmpty());
		
		buf.append("PREFIX outputs: <http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/>\n"); //$NON-NLS-1$
		buf.append("PREFIX outputs3x: <http://www.ibm.com/teamz/build/buildmap/outputs/> \n"); //$NON-NLS-1$
		buf.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/>\n"); //$NON-NLS-1$
		buf.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n"); //$NON-NLS-1$
	
		buf.append("SELECT ?buildableFileUUID\n");
		buf.append("WHERE {\n");
		
		buf.append("{\n");
		buf.append("?resource buildmap:buildDefinitionUUID \"" + buildDefUUID + "\".\n");
		buf.append("?resource buildmap:outputs ?outputs.\n");
		buf.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
		buf.append("?outputs outputs:file ?file.\n");
		buf.append("?file outputs:buildFile " + "\"" + escapeLiteral(output.getMember()) + "\".\n");
		buf.append("?file outputs:buildPath " +  "\"" + escapeLiteral(output.getDataSetName()) + "\".\n");
		
		if (queryType) {
			buf.append("?file outputs:outputType " +  "\"" + escapeLiteral(output.getOutputType()) + "\".\n");
		}
		buf.append("}\n");
		
		buf.append("UNION {\n");
		buf.append("?resource buildmap3x:buildDefinitionUUID \"" + buildDefUUID + "\".\n");
		buf.append("?resource buildmap3x:outputs ?outputs.\n");
		buf.append("?resource buildmap3x:buildableFileUUID ?buildableFileUUID.\n");
		buf.append("?outputs outputs3x:file ?file.\n");
		buf.append("?file outputs3x:buildFile " + "\"" + escapeLiteral(output.getMember()) + "\".\n");
		buf.append("?file outputs3x:buildPath " +  "\"" + escapeLiteral(output.getDataSetName()) + "\".\n");
		
		if (queryType) {
			buf.append("?file outputs3x:outputType " +  "\"" + escapeLiteral(output.getOutputType()) + "\".\n");
		}
		buf.append("}\n");
		buf.append("}\n");
		
		buf.append("LIMIT 1\n");

		return buf.toString();
	}
	
	/**
	 * Escapes backslashes and double quotes for use inside a quoted SPARQL literal.
	 */
	private static String escapeLiteral(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; e.g. a"b\c becomes a\"b\\c. Null comes back as null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	
	/**
	 * Creates a SAX parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory createParserFactory() {
		// The three features turn off external general entities, external parameter entities and
		// loading of external DTDs. They share one try block, so when a call throws, the calls
		// after it are not made; the exception is logged at debug level and the factory is
		// returned anyway.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
		return factory;
	}
	
	/**
	 * Returns the contents of a build map as a Set of IOutputs.
	 * 
	 * @param resource the stored build map outputs resource
	 * @param storageUtil helper to get the build map
	 * @return
	 * @throws TeamRepositoryException
	 */
	private Set<IOutput> getOutputsForBuildMapResource(IResource resource, StorageUtil storageUtil) throws TeamRepositoryException {
		// A null or deleted resource gives null, which addObsoleteOutputs treats as having no
		// outputs.
		if (resource == null || resource.isDeleted()) {
			return null;
		}
		String content = storageUtil.convertStreamToString(resource);
		try {
			return BuildMapUtil.createBuildMapOutputsFromRDFXML(content);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
    /**
     * Collect additional PDS outputs for parser output files that were determined to be impacted
     * files.  This is a recursive call to include all impacted files of impacted files.
     * 
     * @param filesBeingBuiltUUIDs set of impacted files that were iteratively found.
     * @param packageOutputs
     * @param workItemNumber
     * @param workItemUUID
     * @param includeImpacted 
     * @throws TeamBuildException
     */
	protected void gatherParserOutputFilesToBuildWork(final Set<String> filesBeingBuiltUUIDs,
												final String buildUUID, 
												final Set<Output> packageOutputs,
												String workItemNumber,
                                                String workItemUUID,
                                                boolean includeImpacted)
        throws TeamBuildException {
        // Each output is added with an empty work item number and a null work item UUID, so a
        // summary places it under the additional outputs node. With includeImpacted, each output
        // is also looked up as a parser output of other build maps, and newly found buildable
        // files are processed in a further round.
        Set<String> additionalFilesToBeBuilt = new HashSet<String>();

        IBuildMapService buildMapService = (IBuildMapService) getService(IBuildMapService.class);
        
        for (String uuid : filesBeingBuiltUUIDs) {
            // Retrieve the set of outputs
            Set<IOutput> outputs = buildMapService.getBuildMapOutputs(uuid, buildUUID);
            // A file with no stored build map outputs is skipped.
            if (outputs == null) {
                continue;
            }
            for (IOutput output : outputs) {
                IBuildFile outputFile = (IBuildFile) output.getArtifact();

                String outputType = outputFile.getOutputType();
                // An empty output type is stored as null, the same normalization as for change-set
                // outputs.
                if ("".equals(outputType)) { //$NON-NLS-1$
					outputType = null;
				}
                String buildPath = outputFile.getBuildPath();
                String buildFile = outputFile.getBuildFile();
				if (outputFile.getSequential().equals("true") && buildFile.length()>0) { //$NON-NLS-1$
					// extract the member name from middle of path to put at end
					buildPath = buildPath + "." + buildFile; //$NON-NLS-1$
					buildFile = ""; //$NON-NLS-1$
				}

                packageOutputs.add(new Output(buildPath, buildFile, outputType,
                                              Long.toString(outputFile.getTimestamp()),
                                              "", null)); //$NON-NLS-1$

                if (includeImpacted) {
                    // Run query against parser output files to see if this file contributes to
                    // another file.
	                String parserOutputsQuery = getParserOutputFilesQuery(output, buildUUID);

	                IQueryResults results = buildMapService.runQuery(parserOutputsQuery, null);
                    if (results == null) {
                    	continue;
                    }

                    List<SelectResult> selectResults = results.getResults();
                    for (SelectResult selectResult : selectResults) {
                        List<Binding> bindings = selectResult.getBindings();
                        String parserOutputFileUUID = null;
                        for (Binding binding : bindings) {
                            String bindingName = binding.getName();
                            if (bindingName.equals("buildableFileUUID")) {
                                parserOutputFileUUID = binding.getValue();
                                break;
                            }
                        }

                        // Only UUIDs outside the current batch are queued; each round recurses
                        // with the new batch until a round finds none.
                        if (parserOutputFileUUID != null &&
                            !filesBeingBuiltUUIDs.contains(parserOutputFileUUID))
                        {
                        	// Each such UUID is also kept in fUUIDOutputsToPackage.
                        	fUUIDOutputsToPackage.add(parserOutputFileUUID);
                            additionalFilesToBeBuilt.add(parserOutputFileUUID);
                        }
                    }
                }
            }
        }

        if (additionalFilesToBeBuilt.size() > 0) {
            gatherParserOutputFilesToBuildWork(additionalFilesToBeBuilt,
                                               buildUUID, packageOutputs, "", //$NON-NLS-1$
                                               null, includeImpacted);
        }
    }

	/**
	 * Matches parser outputs of other build maps of this definition that have the same build path
	 * and build file and a timestamp no later than this output's; an output stamped 500 matches
	 * parser outputs stamped 500 or less. The output type filter goes into the newer-namespace
	 * branch only.
	 */
	private String getParserOutputFilesQuery(IOutput output, String buildUUID) {

		IBuildFile outputFile = (IBuildFile) output.getArtifact();
		String outputType = outputFile.getOutputType();

		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX parserOutputs: <http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX parserOutputs3x: <http://www.ibm.com/teamz/build/buildmap/parserOutputs/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX xsd:    <http://www.w3.org/2001/XMLSchema#>"); //$NON-NLS-1$
		buffer.append("SELECT ?buildableFileUUID \n"); //$NON-NLS-1$
		buffer.append("WHERE { \n  "); //$NON-NLS-1$
		
		buffer.append("{\n");
		buffer.append("?resource buildmap:buildDefinitionUUID \"" + buildUUID + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?resource buildmap:buildableFileUUID ?buildableFileUUID.\n");
		buffer.append("?resource buildmap:parserOutputs ?parserOutputs.\n");
		buffer.append("?parserOutputs parserOutputs:file ?file.\n");
		buffer.append("?file parserOutputs:buildPath " + "\"" + escapeLiteral(outputFile.getBuildPath()) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?file parserOutputs:buildFile " + "\"" + escapeLiteral(outputFile.getBuildFile()) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("{?file parserOutputs:timestamp ?timestamp .\n");
		// Both sides are cast to xsd:double, so the timestamps compare numerically rather than as
		// text.
		buffer.append("FILTER (xsd:double(?timestamp) <= xsd:double(" + outputFile.getTimestamp() + "))} \n");
		if (outputType != null && !outputType.isEmpty()) {
			buffer.append("?file parserOutputs:outputType " + "\"" + escapeLiteral(outputType) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append("}\n");
		
		buffer.append("UNION\n");
		buffer.append("{\n");
		buffer.append("?resource buildmap3x:buildDefinitionUUID \"" + buildUUID + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?resource buildmap3x:buildableFileUUID ?buildableFileUUID.\n");
		buffer.append("?resource buildmap3x:parserOutputs ?parserOutputs.\n");
		buffer.append("?parserOutputs parserOutputs3x:file ?file.\n");
		buffer.append("?file parserOutputs3x:buildPath " + "\"" + escapeLiteral(outputFile.getBuildPath()) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?file parserOutputs3x:buildFile " + "\"" + escapeLiteral(outputFile.getBuildFile()) + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("{?file parserOutputs3x:timestamp ?timestamp .\n");
		buffer.append("FILTER (xsd:double(?timestamp) <= xsd:double(" + outputFile.getTimestamp() + "))} \n");
		buffer.append("}");
		
		buffer.append("}");

		return buffer.toString();
	}

	/**
	 * The first GRAPH clause reads changed file ids and state ids from the temporary resource.
	 * Inputs graphs that hold that id at that exact state are joined to the build maps of this
	 * definition that use them, giving the buildable files whose build consumed a changed state.
	 * The second branch repeats the join for the older namespace.
	 */
	private String getQueryForImpactedFilesQuery(String changedResourceURI, String buildUUID) {

		StringBuffer buffer = new StringBuffer();

		buffer.append("PREFIX buildmap: <http://www.ibm.com/team/enterprise/build/buildmap/1.0/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX inputs: <http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX buildmap3x: <http://www.ibm.com/teamz/build/buildmap/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX inputs3x: <http://www.ibm.com/teamz/build/buildmap/inputs/> \n"); //$NON-NLS-1$
		buffer.append("PREFIX scm: <http://www.ibm.com/team/enterprise/build/scm/change/> \n"); //$NON-NLS-1$
		buffer.append("SELECT ?buildableFileUUID \n"); //$NON-NLS-1$
		buffer.append("WHERE { \n  "); //$NON-NLS-1$
		
		buffer.append("{\n");
		// changedResourceURI is placed inside angle brackets as a graph IRI, so it has to be a
		// full URI.
		buffer.append("GRAPH <" + changedResourceURI + "> {\n");
		buffer.append("?changed scm:changedFileId ?changedFileId.\n");
		buffer.append("?changed scm:changedStateId ?changedStateId.\n");
		buffer.append("}\n");
		
		buffer.append("GRAPH ?inputs {\n");
		buffer.append("?file inputs:uuid ?changedFileId.\n");
		buffer.append("?file inputs:stateUuid ?stateUuid.\n");
		buffer.append("}\n");
		
		buffer.append("FILTER ( ?stateUuid = ?changedStateId )\n");
		
		buffer.append("GRAPH ?buildmapGraph {\n");
		buffer.append("?buildmap buildmap:inputs ?inputs.\n");
		buffer.append("?buildmap buildmap:buildDefinitionUUID " + "\"" + buildUUID + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?buildmap buildmap:buildableFileUUID ?buildableFileUUID.\n");
		buffer.append("}\n");
		
		buffer.append("}\n");
		
		buffer.append("UNION\n");
		buffer.append("{\n");
		
		buffer.append("GRAPH <" + changedResourceURI + "> {\n");
		buffer.append("?changed scm:changedFileId ?changedFileId.\n");
		buffer.append("?changed scm:changedStateId ?changedStateId.\n");
		buffer.append("}\n");
		
		buffer.append("GRAPH ?inputs2 {\n");
		buffer.append("?file inputs3x:uuid ?changedFileId.\n");
		buffer.append("?file inputs3x:stateUuid ?stateUuid.\n");
		buffer.append("}\n");
		
		buffer.append("FILTER ( ?stateUuid = ?changedStateId )\n");
		
		buffer.append("GRAPH ?buildmapGraph2 {\n");
		buffer.append("?buildmap buildmap3x:inputs ?inputs2.\n");
		buffer.append("?buildmap buildmap3x:buildDefinitionUUID " + "\"" + buildUUID + "\"" + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("?buildmap buildmap3x:buildableFileUUID ?buildableFileUUID.\n");
		buffer.append("}\n");
		
		buffer.append("}\n");
		buffer.append("}\n");

		return buffer.toString();
	}
	
	/**
	 * Reads the project's result work item configuration; when several resultWorkItem elements
	 * exist, the last one wins. A disable attribute of "true" returns null, which every caller
	 * takes as having no summary work item. Without configuration, type and filed-against are
	 * passed as null.
	 */
	private WorkItemReport createWorkItemReport(final IProjectArea projectArea) throws TeamRepositoryException {
		WorkItemReport report = null;
		boolean disable = false;
		String resultWorkItemType = null;
		String resultWorkItemFiledAgainst = null;
		IProcessServerService service = (IProcessServerService) getService(IProcessServerService.class);
	  	IServerProcess serverProcess = service.getServerProcess(projectArea);
		IProcessConfigurationData data = serverProcess.getProjectConfigurationData("com.ibm.team.enterprise.process.configuration.packaging.resultWorkItem"); //$NON-NLS-1$
		if(data != null) {
			for(IProcessConfigurationElement element: data.getElements()) {
				if("resultWorkItem".equals(element.getName())) { //$NON-NLS-1$
					disable = Boolean.parseBoolean(element.getAttribute("disable")); //$NON-NLS-1$
					resultWorkItemType = element.getAttribute("workItemTypeId"); //$NON-NLS-1$
					resultWorkItemFiledAgainst = element.getAttribute("workItemFiledAgainst"); //$NON-NLS-1$
				}
			}
		}
		if (!disable) {
			report = new WorkItemReport(
						   projectArea, 
						   (IWorkItemServer)getService(IWorkItemServer.class), 
                           (ILinkService)getService(ILinkService.class), 
                           (IRepositoryItemService)getService(IRepositoryItemService.class),
                           resultWorkItemType,
                           resultWorkItemFiledAgainst);
		}

		return report;
	}
	
	/**
	 * Collects the buildable files linked as related artifacts to the work items,
	 * together with the given buildable file outputs, without duplicates.
	 * 
	 * @param versionableHandles buildable file outputs to start with, or null
	 * @param workItemHandles the work items whose related artifact links are resolved
	 * @param sourceStream the workspace used to resolve the linked files
	 * @param includeDeletedFiles whether deleted buildable files are included
	 * @return a unique list
	 * 
	 * @throws TeamRepositoryException
	 */
	private BuildableFileOutput[] collectLinkedBuildableFiles(BuildableFileOutput[] versionableHandles, final IWorkItemHandle[] workItemHandles, final IWorkspace sourceStream, boolean includeDeletedFiles) throws TeamRepositoryException {
	    // The set is seeded with the given entries, so they win over linked files with the same
	    // item id.
	    Set<BuildableFileOutput> allVersionables = null;
	    
	    if (versionableHandles != null) {
			allVersionables = new ItemHandleAwareHashSet(
				   Arrays.asList(versionableHandles));
	    } else {
	    	allVersionables = new ItemHandleAwareHashSet();
	    }
		
		
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			IReference reference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
	        // Only URI target references are examined; item references among the related artifact
	        // links are skipped.
	        ILinkService linkService = (ILinkService) getService(ILinkService.class);
			ILink[] links = (ILink[]) linkService.findAuditableLinksByNameByEndpoint(
	           		"com.ibm.team.workitem.linktype.relatedartifact", reference); //$NON-NLS-1$
			
			IWorkItem workItem = null;
			for (ILink link : links) {
				IReference linkReference = link.getTargetRef();
				if (linkReference.isURIReference()) {
					URI uri = ((IURIReference)linkReference).getURI();
					IVersionableHandle bf = getBuildableFileFromURI(uri, sourceStream, includeDeletedFiles);
					if (bf != null) {
						// The work item is fetched lazily, at most once, and only when one of its
						// links resolves to a buildable file.
						if (workItem == null) {
							workItem = (IWorkItem) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(workItemHandle, IRepositoryItemService.COMPLETE);
						}
						allVersionables.add(new BuildableFileOutput(workItem.getId(), workItem.getItemId().getUuidValue(), bf));
					}
				}
			}
		}
		
		BuildableFileOutput[] ret = allVersionables.toArray(new BuildableFileOutput[allVersionables.size()]);
		
	    return ret;
	}

	/**
	 * Given a URI from the Link, return the file
	 * 
	 * @param uri
	 * @param sourceStream
	 * @param includeDeletedFiles
	 * @return
	 * @throws TeamRepositoryException
	 */
	private IVersionableHandle getBuildableFileFromURI(URI uri, IWorkspace sourceStream, boolean includeDeletedFiles) 
			throws TeamRepositoryException {
		// Two URI forms are recognised: an item path URI with a component query parameter and an
		// optional itemID, and an unencoded resource URL carrying workspace and component item
		// ids. Any other form, or a file without translators, gives null. Deleted files are
		// returned only when includeDeletedFiles is set, and then as a bare handle.
		String uriString = uri.toString();
		// indexOf > 0 requires the marker to come after the start of the string.
		if(uriString.indexOf("resource/itemPath/com.ibm.team.scm.Versionable/") > 0) { //$NON-NLS-1$
			// It's a path into a component, so resolve the component
			Location location = Location.location(uri);
			Map<String, String[]> queryParms = location.getQueryParms();
			String componentUri = queryParms.get("component")[0]; //$NON-NLS-1$
			IComponent component = (IComponent) getItem(componentUri, COMPONENT_OID_PREFIX);
			ConfigurationUtility config = new ConfigurationUtility(component, (IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class), sourceStream, (IRepositoryItemService)getService(IRepositoryItemService.class));
			String[] itemID = queryParms.get("itemID"); //$NON-NLS-1$
			// With an item id the file is fetched directly first; if it is neither buildable nor
			// deleted, the code falls through to resolving the path.
			if(itemID != null && itemID.length > 0) {
				// It has a component relative path formatted with item IDs, so resolve 
				IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(itemID[0]), null);
				try {
					IVersionable versionable = config.fetchCompleteItem(fileItemHandle);
					if (isBuildableFile(versionable)) {
						return versionable;
					}
				} catch (ItemNotFoundException e) {
					// must be deleted
				}
				
				if (includeDeletedFiles && config.isDeletedVersionable(fileItemHandle)) {
					if (logger.isDebugEnabled()) {
						log("Deleted resource found for linked related artifact " + uriString);
					}
					// A deleted file comes back as a handle rather than a full versionable, so
					// collectPackagableResources gets no user properties and leaves the language
					// definition fields null.
					return fileItemHandle;
				}
			}
			String path = location.getPath();			
			// The segments come from splitting on "/", so a leading slash yields an empty first
			// segment passed to resolvePathFromRoot.
			String[] pathSegments = getPathSegments(path);
			try {
				IVersionableHandle versionableHandle = config.resolvePathFromRoot(pathSegments);
				if (versionableHandle == null) {
					return null;
				}
				IVersionable versionable = config.fetchCompleteItem(versionableHandle);
				if(!isBuildableFile(versionable)) {
					// It is not a file that is buildable
					return null;
				}
		
				return versionable;
			} catch(ItemNotFoundException e) {
				// This form has no way to detect a deleted file by path, so a missing file gives
				// null even when deleted files are wanted.
				if (includeDeletedFiles && logger.isDebugEnabled()) {
					log("File not found for URI and this URI format does not support checking for deleted buildable files " + uriString);
				}
				return null;
			}
		} else if (uriString.indexOf("workspaceItemId") > 0
				&& uriString.indexOf("componentItemId") > 0) {
			// This is an unencoded resource URL
			String itemType = extractArgument(uriString, "itemType");
			// Only file items qualify; a missing itemType comes back as "" and also returns null.
			if (!itemType.equals("com.ibm.team.filesystem.FileItem")) {
				return null;
			}
			String componentId = extractArgument(uriString, "componentItemId");
			String fileId = extractArgument(uriString, "itemId");
			IFileItemHandle fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileId), null);
			IComponent component = (IComponent) getItem(componentId, COMPONENT_OID_PREFIX);
			ConfigurationUtility config = new ConfigurationUtility(component, (IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class), sourceStream, (IRepositoryItemService)getService(IRepositoryItemService.class));
			
			try {
				IVersionable versionable = config.fetchCompleteItem(fileItemHandle);
				if (isBuildableFile(versionable)) {
					return versionable;
				}
			} catch (ItemNotFoundException e) {
				// must be deleted
			}
			
			if (includeDeletedFiles && config.isDeletedVersionable(fileItemHandle)) {
				if (logger.isDebugEnabled()) {
					log("Deleted resource found for linked related artifact " + uriString);
				}
				return fileItemHandle;
			}
		}
		return null;
	}

	/**
	 * Given a URI that is unencoded, extracts a specific argument value
	 * 
	 * @param uri
	 * @param name
	 */
	private String extractArgument(String uri, String name) {
		// Finds "&name=" and returns the text up to the next '&' or the end, e.g.
		// "...&itemId=ABC&componentItemId=DEF" with name "itemId" gives "ABC". The leading '&'
		// keeps "itemId" from matching inside "componentItemId". A parameter directly after '?' is
		// not found and gives "".
		int index = uri.indexOf("&" + name + "=");
		if (index < 0) {
			return "";
		}
		
		int indexOfNextArg = uri.indexOf("&", index + 1);
		if (indexOfNextArg > 0) {
			// The offset skips the '&', the name and the '='; for "itemId", length 6, the value
			// starts at index + 8.
			return uri.substring(index + name.length() + 2, indexOfNextArg);
		}
		
		return uri.substring(index + name.length() + 2);
	}
	
	/**
	 * Check to see if there are source translators for this file
	 * @param versionable
	 * @return
	 */
	private boolean isBuildableFile(IVersionable versionable) throws TeamRepositoryException {
		// A file is buildable only when a language definition resolves and lists at least one
		// translator; no id, or an id that does not resolve, gives false.
		String uuid = getLanguageDefinitionUUID(versionable);
		if (uuid != null) {
			ILanguageDefinition languageDefinition =  getLanguageDefinition(uuid);
			if (languageDefinition != null) {
				if(languageDefinition.getTranslators().size() > 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Retrieves the language definition uuid from the versionable.  Attempts to use the
	 * user property if it exists and falls back to basing the the language definition on
	 * the file name extension for files with out a defined property.
	 * 
	 * @param v
	 * @return
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected String getLanguageDefinitionUUID(IVersionable v)
	throws IllegalArgumentException, TeamRepositoryException {
		// The user property wins. When it is null or blank and the name contains a dot, the
		// default language definition for the file name is used; if none exists, the original
		// value, possibly null or blank, is returned.
		String uuid = (String) v.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
		if( (uuid == null || uuid.trim().equals("")) && v.getName().indexOf('.') >= 0) { //$NON-NLS-1$
			ILanguageDefinition ld = ((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class)).getDefaultLanguageDefinition(v.getName());
			if(ld != null) {
				return ld.getUuid();
			}
		}
		return uuid;
	}
	
	/**
	 * Gets the language definition from a uuid
	 * 
	 * @param langDefUUID
	 * @return
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected ILanguageDefinition getLanguageDefinition(String langDefUUID) 
	throws IllegalArgumentException, TeamRepositoryException {
		
		return ((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class)).getLanguageDefinition(UUID.valueOf(langDefUUID));
	}
	 
	/**
	 * Gets the item from the URI
	 * @param itemURI
	 * @param oidPrefix
	 * @return
	 */
	private IItem getItem(String itemURI, String oidPrefix) throws TeamRepositoryException {
		// The passed in string may have the itemOID prefix or not, so check if we need to add it
		if (!itemURI.startsWith(oidPrefix)) {
			// If the passed in string doesn't have the itemOID prefix but it thinks it is 23 letters long it is probably 
			// trying to work with the UUID so we can just add the prefix on the front
			if (itemURI.length() == UUID_LEN) {
				itemURI = oidPrefix + itemURI;
			}
		}
		
		// The string is then parsed as a URI. A 23-character id without the prefix becomes
		// COMPONENT_OID_PREFIX followed by the id; a string of any other length is used unchanged.
		// A malformed URI is wrapped in TeamRepositoryException.
		try {
			Location loc = Location.location(new URI(itemURI));
		    return ((IRepositoryItemService)getService(IRepositoryItemService.class)).
		    		fetchItem(loc.getItemHandle(), IRepositoryItemService.COMPLETE);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	
	/**
	 * @param path
	 * @return
	 */
	private String[] getPathSegments(String path) {
    	// String.split keeps a leading empty string and drops trailing ones, e.g. "/a/b/" gives
    	// ["", "a", "b"].
    	return path.split("/");
	}
	
	private IBuildMap getBuildMap(BuildableFileOutput buildableFile, String buildDefinitionUUID) {
			
		// Get the map from the RDF root
		IBuildMapRestService teamzBuildMapRestService = (IBuildMapRestService) getService(IBuildMapRestService.class);
		com.ibm.team.enterprise.buildmap.service.IBuildMapRestService enterpriseBuildMapRestService = 
				(com.ibm.team.enterprise.buildmap.service.IBuildMapRestService) getService(com.ibm.team.enterprise.buildmap.service.IBuildMapRestService.class);
		StringBuffer slug = new StringBuffer();
		slug.append("_buildableFileUUID=");
		slug.append(buildableFile.getVersionableHandle().getItemId().getUuidValue());
		slug.append("_buildDefinitionUUID=");
		slug.append(buildDefinitionUUID);
		IBuildMap sourceBuildMap = BuildMapConversion.getBuildMapForSlug(slug.toString(), teamzBuildMapRestService, enterpriseBuildMapRestService);
		return sourceBuildMap;
	}

	private boolean isDefinitionSupported(IBuildDefinition buildDefinition) throws TeamRepositoryException {
		// Counts active build engines whose supported definitions include this one, fetching a
		// single row; any count above zero means supported.
		IBaseBuildEngineQueryModel.IBuildEngineQueryModel queryModel = IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
        query.filter(
    		queryModel.active()._isTrue()
        		._and(queryModel.supportedBuildDefinitions()._contains(query.newItemHandleArg()))
    	);
        query.select(
    		query.count()
    	);
        IDataQueryPage page = ((IQueryService)getService(IQueryService.class)).queryData(query, new Object[]{ buildDefinition }, 1);
        IDataRow row = page.getRow(0);
        if (row.getInt(0) > 0) {
        	return true;
        }
        
        return false;
	}

	/**
	 * Collect packageable outputs for the source map.
	 * 
	 * @param sourceBuildMap
	 * @param workItemNumber
	 * @param workItemUUID
	 * @param packageOutputs
	 * @param versionHandle
	 * @param outputsToDelete The outputs being deleted so that proper deletion status can be reported for each output
	 * @param buildableFileUUID 
	 * @param buildUUID 
	 * @throws TeamRepositoryException
	 */
	private void collectPackagableResources(IBuildMap sourceBuildMap, int workItemNumber, 
			String workItemUUID, 
			Map<String, List<Output>> packageOutputs, 
			IVersionableHandle versionHandle,
			Set<Output> outputsToDelete,
			String buildableFileUUID,
			String buildUUID,
			StorageUtil storageUtil) throws TeamRepositoryException {
		
		// A null build map adds nothing to package, yet the deletion step below still runs and can
		// make every previous output obsolete.
		if (sourceBuildMap != null) {
			// Collect the output files that need to be packaged.
			Set<IOutput> outputs = sourceBuildMap.getOutputs();
			
			String languageDefUUID = null;
			String languageDefName = null;
					
			// Language information is read only when there are outputs and the handle is a full
			// IFileItem carrying user properties; handles of deleted files leave both fields null.
			if(outputs.size() > 0 && versionHandle instanceof IFileItem) {
				Map<String, String> userProps =((IFileItem)versionHandle).getUserProperties();
				languageDefUUID = userProps.get("team.enterprise.language.definition"); //$NON-NLS-1$
					
				if(languageDefUUID != null) {
					ILanguageDefinition langDef =  ((IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class)).getLanguageDefinition(UUID.valueOf(languageDefUUID));
					languageDefName = langDef.getName();
				}
			}
			
			for (IOutput output : outputs) {
				IBuildArtifact buildArtifact = output.getArtifact();
				if (buildArtifact instanceof IBuildFile) {
					String sourcePDS = ((IBuildFile) buildArtifact).getBuildPath();
					
					// The data set prefix variable in a build path is replaced with the build
					// map's resource prefix, so outputs are grouped under the resolved data set
					// name.
					if(sourcePDS.startsWith("${teamz.scm.dataset.prefix}")) {
						// replace the dataset prefix variable with the correct value
						sourcePDS = sourcePDS.replace("${teamz.scm.dataset.prefix}", sourceBuildMap.getResourcePrefix());
					}
					
					String sourceMember = ((IBuildFile) buildArtifact).getBuildFile();
					String type = ((IBuildFile) buildArtifact).getOutputType();
					if (((IBuildFile) buildArtifact).getSequential().equals("true") && sourceMember.length()>0) { //$NON-NLS-1$
						// extract the member name from middle of path to put at end
						sourcePDS = sourcePDS + "." + sourceMember; //$NON-NLS-1$
						sourceMember = ""; //$NON-NLS-1$
					}
					
					Output memberOutput;
					
					// Outputs with a non-blank type use the constructor that takes a type; the
					// rest use the one without it.
					if(type != null && !type.trim().isEmpty()) {
						 memberOutput = 
								new Output(sourcePDS, 
										   sourceMember, 
										   type,
										   Long.toString(((IBuildFile) buildArtifact).getTimestamp()), 
										   Integer.toString(workItemNumber),
										   workItemUUID,
										   languageDefUUID, 
										   languageDefName);
						
					} else {
						 memberOutput = 
									new Output(sourcePDS, 
											   sourceMember, 
											   Long.toString(((IBuildFile) buildArtifact).getTimestamp()), 
											   Integer.toString(workItemNumber),
											   workItemUUID,
											   languageDefUUID, 
											   languageDefName);
					}

					// Don't allow duplicate data set + member (+ type) outputs
					if (packageOutputs.containsKey(sourcePDS)) {
						// If the data set name already exists we have to check if the member+type name already exists
						List<Output> dsOutputs = packageOutputs.get(sourcePDS);
						// Duplicate check within one data set: with no type, any existing output
						// with the same member counts as found; with a type, member and type must
						// both match. For example, an existing USER.LOAD(PGM1) blocks a second
						// untyped PGM1 in USER.LOAD.
						boolean found = false;
						for (Output out : dsOutputs) {
							if (out.getDataSetName().equals(sourcePDS)){
								if (out.getMember().equals(sourceMember)) {
									if (type == null || type.trim().isEmpty()) {
										found = true;
									} else {
										if (out.getOutputType().equals(type)) {
											found = true;		
										}
									}
								}
							}
						}
						
						if (!found) {
							// If we didn't find the member+type name then we have to add a new output to the existing list
							dsOutputs.add(memberOutput);
						}
					} else {
						List<Output> dsOutputs = new ArrayList<Output>();
						dsOutputs.add(memberOutput);
						packageOutputs.put(sourcePDS, dsOutputs);
					}					
				}
			}
		}		
		
		// With deletions on, outputs in the second-last snapshot that the current build map no
		// longer lists are added as deletions for this linked file.
		if (outputsToDelete != null) {
			IResource previousOutputsRevision = getOutputsRevision(buildableFileUUID, buildUUID, storageUtil, 1);
			if (previousOutputsRevision != null) {
				Set<IOutput> currentOutputs = (sourceBuildMap == null) ? null : sourceBuildMap.getOutputs();
				addObsoleteOutputs(currentOutputs, getOutputsForBuildMapResource(previousOutputsRevision, storageUtil), outputsToDelete, 
						Integer.toString(workItemNumber), workItemUUID);
			}
		}
	}

	
	@Override
	public Map<String, List<Output>> updatePDSToOutputList(Set<Output> wiOutputs,
					Map<String, List<Output>> pdsOutputs) {

		// Groups outputs by data set name into the given map, which is changed in place and
		// returned. Duplicates are judged by data set and member only, ignoring type and deletion
		// flag, and the first entry stays; a deletion of USER.LOAD(PGM1) is dropped when a
		// packaged USER.LOAD(PGM1) is already there.
		for (Output output : wiOutputs) {
			if (pdsOutputs.containsKey(output.getDataSetName())) {
				// this data set is associated with a list of outputs
				List<Output> dsOutputs = pdsOutputs.get(output.getDataSetName());
				boolean found = false;
				for (Output foundOutput : dsOutputs) {
					if (foundOutput.getDataSetName().equals(output.getDataSetName()) && foundOutput.getMember().equals(output.getMember())) {
						found = true;
					}
				}
				
				if (!found) {
					dsOutputs.add(output);
				}
				
			} else {
				// this data set is not associated with an output list
				List<Output> dsOutputs = new ArrayList<Output>();
				dsOutputs.add(output);
				pdsOutputs.put(output.getDataSetName(), dsOutputs);
			}
		}
		
		return pdsOutputs;
	}

	@Override
	public Map<String, List<Output>> collectBuildableFileOutputs(String buildUUID, IWorkspace workspace, IWorkItemHandle[] allWorkItemHandles, Map<String, List<Output>> outputs) throws TeamRepositoryException {
		// Public form without deletion handling. Its failed-members map is created here and
		// discarded, so linked files never raise the missing build map error through this entry
		// point.
		return collectBuildableFileOutputsInternal(buildUUID, workspace, allWorkItemHandles, outputs, null, new HashMap<String, IVersionableHandle>());
	}
	
	private Map<String, List<Output>> collectBuildableFileOutputsInternal(String buildUUID, IWorkspace workspace, 
				IWorkItemHandle[] allWorkItemHandles, 
				Map<String, List<Output>> outputs,
				Set<Output> outputsToDelete,
				Map<String, IVersionableHandle> failedMembers) throws TeamRepositoryException {
		 // Get the linked buildable files
		BuildableFileOutput[] buildableFiles = collectLinkedBuildableFiles(null, allWorkItemHandles, workspace, outputsToDelete != null);
		
		StorageUtil storageUtil = new StorageUtil((IStorageService)getService(IStorageService.class), getPublicRepositoryURL());
		// Deleted linked files are included only when deletions are collected. Each linked file
		// clears its own failure entry before its outputs are added.
		for (BuildableFileOutput buildableFile : buildableFiles) {
			 // Remove any previous failures for this file; linked files override any previous failure
			failedMembers.remove(buildableFile.getVersionableHandle().getItemId().getUuidValue());
			IBuildMap sourceBuildMap = getBuildMap(buildableFile, buildUUID);
			collectPackagableResources(sourceBuildMap, buildableFile.getWorkItemNumber(), buildableFile.getWorkItemUUID(), outputs, buildableFile.getVersionableHandle(), 
					outputsToDelete,
					buildableFile.getVersionableHandle().getItemId().getUuidValue(),
					buildUUID,
					storageUtil);
		}
		return outputs;
	}

	
	
	@Override
	public void runWorkItemPackagingFollowUps(IWorkItemHandle[] workItemHandles,
			IBuildDefinitionHandle packagingBuildDefinitionHandle,
			IContributorHandle contributor) throws TeamRepositoryException {
  		// Runs the behaviors configured for the packaging operation with an
  		// AdditionalProcessDataParameter for these work items and this contributor; the operation
  		// itself has no actions and does no work.
  		IProjectArea projectArea = getProjectArea(packagingBuildDefinitionHandle);

  		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
  		IServerProcess serverProcess = processService.getServerProcess(projectArea);

		IAdditionalProcessDataParameter data = new AdditionalProcessDataParameter(packagingBuildDefinitionHandle, 
																				  workItemHandles, 
																				  contributor, 
																				  false,
																				  true);
		
		// This runs the operation's behaviors without doing any work in the operation itself.
		runNoOpAdviseAndExecute(serverProcess, data, getProcessArea(packagingBuildDefinitionHandle), new String[0]);	
	}

	/**
	 * run does nothing, so every effect comes from the behaviors that the process configuration
	 * attaches to this operation id and the given actions.
	 */
	private void runNoOpAdviseAndExecute(IServerProcess serverProcess, final IAdditionalProcessDataParameter data, final IProcessArea processArea, final String[] actions) throws TeamRepositoryException {
		 
  		serverProcess.adviseAndExecute(
  			new AdvisableOperation("com.ibm.teamz.deployment.requestPackage", data, processArea) { //$NON-NLS-1$
  				@Override
  				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
					return null;
  				}
  				@Override
  				public String[] getActions() {
  					return actions;
  				}
  			}
  		);
	}
		
	protected IProcessArea getProcessArea(final IBuildDefinitionHandle buildDefinitionHandle) throws IllegalArgumentException, TeamRepositoryException {
		// Two fetches: the definition with its process area, then that area complete. The result
		// is the definition's own process area, not its project area, and the packaging operations
		// above run against it.
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IBuildDefinition buildDefinition = (IBuildDefinition)repoService.fetchItem(buildDefinitionHandle, new String[] {IBuildDefinition.PROPERTY_PROCESS_AREA});
		return (IProcessArea)repoService.fetchItem(buildDefinition.getProcessArea(), IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Log the log message if debug is enabled.
	 * 
	 * @param log
	 */
	private void log(String log) {
		// Every message goes to debug level; callers that test isDebugEnabled first only avoid
		// building the string.
		logger.debug(log);
	}
	
	/**
	 * Extracts node values for buildmaps as a string.
	 */
	private class BuildMapNodeFinder extends DefaultHandler {
		/**
		 * Collects the text of elements whose qualified name equals nodeName. Text from every such
		 * element and every characters chunk lands in one buffer, so each instance serves a single
		 * parse.
		 */
		final String nodeName;
		final StringBuilder value;
		boolean insideNode;
		
		public BuildMapNodeFinder(String nodeName) {
			this.nodeName = nodeName;
			this.value = new StringBuilder(UUID_LEN);
		}

		@Override
		public void startElement(String uri, String localName,String qName,
			Attributes attrs) throws SAXException {
			
			// Matching uses qName, so the document must use the exact prefix given, such as
			// "buildmap:".
			if (qName.equals(nodeName)) {
				insideNode = true;
			}
		}
		
		@Override
		public void endElement(String uri, String localName,
			String qName) throws SAXException {
			
			if (insideNode && qName.equals(nodeName)) {
				insideNode = false;
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (insideNode) {
				// SAX may split an element's text across several calls, so each chunk is appended
				// rather than assigned.
				value.append(ch, start, length);
			}
		}
	}
}
