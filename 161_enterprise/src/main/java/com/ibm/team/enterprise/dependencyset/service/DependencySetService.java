/*
 * Builds dependency sets for a source file by combining the file itself with the physical
 * dependencies found by a platform-specific calculator. Two public entry points take live handles
 * and differ only in whether a language definition is required; a third takes string identifiers
 * and a build-properties JSON string, resolves them to repository items, and returns the set
 * serialized as an XML string. All paths meet in doBuildDependencySet, which looks up the
 * services, resolves the workspace and language definition, picks the IBM i or z/OS calculator,
 * and collects the results into a list. The service fields are overwritten on each call, so they
 * hold whatever the latest call looked up.
 */
package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.service.nls.Messages;
import com.ibm.team.enterprise.build.common.dependencyset.ValidationHelper;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.LogicalDependencyCalculator;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.PhysicalDependencyCalculatorFactory;
import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Service implementation whose public methods validate their arguments and then pass everything to
 * the shared private builder, with a flag saying whether only the file itself is wanted.
 */
@SuppressWarnings("restriction")
public class DependencySetService extends AbstractService implements IDependencySetService {
	
	/**
	 * Repository, system definition and SCM services are filled from getService during a call
	 * rather than at construction, so they are unset until the first call reaches an assignment.
	 */
	private IRepositoryItemService fRepositoryItemService;
	private IServerSideSystemDefinitionService fSystemDefinitionService;
	private IScmService fScmService;
	
	/**
	 * Single static logger shared by every instance, used here only for debug tracing of each
	 * build request.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(DependencySetService.class); 

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.common.IDependencySetService#buildDependencySet(com.ibm.team.scm.common.IVersionable, java.lang.String, com.ibm.team.scm.common.IComponentHandle, com.ibm.team.scm.common.IWorkspaceHandle, java.util.Map, java.util.Map, java.util.Set)
	 */
	public IDependencySet buildDependencySet(
			IVersionable versionable, 
			String languageDefinitionHandle,
			IComponentHandle componentHandle, 
			IWorkspaceHandle workspaceHandle,
			Map<String, String> buildProperties, 
			Map<String, Map<String, IVersionable>> versionableCache, 
			Set<String> filesNoDependencyCache) throws IllegalArgumentException, TeamRepositoryException {

		// Delegates with a null build log, so the calculator receives no stream for log output on
		// this path.
		return this.buildDependencySetWithLogging(versionable, languageDefinitionHandle,
				componentHandle, workspaceHandle, buildProperties, versionableCache, null, filesNoDependencyCache);		
		
	}	
		
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.common.IDependencySetService#buildSelfDependencySet(com.ibm.team.scm.common.IVersionable, com.ibm.team.scm.common.IComponentHandle, com.ibm.team.scm.common.IWorkspaceHandle, java.util.Map, java.util.Map, java.util.Set)
	 */
	@Override
	public IDependencySet buildSelfDependencySet(IVersionable  versionable,  IComponentHandle componentHandle, 
			IWorkspaceHandle workspaceHandle, Map<String, String> buildProperties, 
			Map<String, Map<String, IVersionable>> versionableCache, Set<String> filesNoDependencyCache) 
					throws IllegalArgumentException, TeamRepositoryException {
		
		// Only the versionable is checked; the language definition is passed as null and selfOnly
		// as true, so the builder never fetches a language definition and returns at most the file
		// itself.
		ValidationHelper.validateNotNull("versionable", versionable); //$NON-NLS-1$
		
		return doBuildDependencySet(versionable, null, componentHandle, workspaceHandle,
			buildProperties, versionableCache, true, null, filesNoDependencyCache);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.dependencyset.common.IDependencySetService#buildDependencySet2(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String buildDependencySet2(
			String versionableItemUUID, String languageDefinitionName,
			String componentName, String workspaceUUID, String buildPropertiesJSON)
			throws IllegalArgumentException, TeamRepositoryException {
		
		// validate input parameters
		ValidationHelper.validateNotNull("versionableItemUUID", versionableItemUUID); //$NON-NLS-1$
		// Each identifier must be non-null because they are later turned into UUIDs or compared by
		// name; buildPropertiesJSON is not checked here and is read directly by the JSON parser
		// below.
		ValidationHelper.validateNotNull("languageDefinitionName", languageDefinitionName); //$NON-NLS-1$
		ValidationHelper.validateNotNull("componentName", componentName); //$NON-NLS-1$
		ValidationHelper.validateNotNull("workspaceUUID", workspaceUUID); //$NON-NLS-1$
		
		// get workspace handle
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
				UUID.valueOf(workspaceUUID), null);
		
		// get all component handles in the workspace
		IScmService scmService = (IScmService) this.getService(IScmService.class);
		// The workspace handle is built from the UUID alone, and the components it contains are
		// listed so the named one can be found among them.
		IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(workspaceHandle, null);
		
		// find the component handle for given component name
		IComponentHandle componentHandle = null;
		// Assigns the shared field here as well, because the component lookup and the XML step
		// below both use it before the builder assigns it again.
		fRepositoryItemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
		for (IComponentHandle ch : componentHandles) {
			// Only the name property is fetched for each component; the comparison is exact and
			// case-sensitive, and the first match wins. If no component matches, componentHandle
			// stays null and is passed on as null.
			IComponent comp = (IComponent) fRepositoryItemService.fetchItem(ch, new String[]{IComponent.NAME_PROPERTY});	
			if (componentName.equals(comp.getName())) {
				componentHandle = ch;
				break;
			}
		}
		
		// get versionable handle
		IFileItemHandle versionableHandle =  (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(versionableItemUUID), null);
		// get workspace complete model item
		IWorkspace workspace = (IWorkspace) fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);		
		// get configuration utility
		IConfigurationUtility configurationUtility = new ConfigurationUtility(
				componentHandle,
				(IScmService)getService(IScmService.class),
				(IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
				workspace);
		// get full versionable item by given versionable handle
		IVersionable versionable = configurationUtility.fetchCompleteItem(versionableHandle);
		
		// convert build properties JSON string to JSONObject
		JSONObject propertiesJSON = null;
		try {
			// The parsed JSON object is what gets passed on as the build property map for the rest
			// of the build.
			propertiesJSON = JSONObject.parse(new StringReader(buildPropertiesJSON));
		} catch (IOException e) {
			// Parser I/O failures are rethrown as DependencySetException so callers see one
			// exception type for this service.
			throw new DependencySetException(e);
		}
		
		// build dependency set
		IDependencySet dependencySet = this.buildDependencySet(versionable, languageDefinitionName, componentHandle,
				workspaceHandle, propertiesJSON, new HashMap<String, Map<String, IVersionable>>(), new HashSet<String>());
		
		// create XML for dependency set and get it as string
		try {
			// Namespace awareness is turned on for the empty document that receives the dependency
			// set element built by DependencySetUtil.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.newDocument();
			Element dependencySetElement = DependencySetUtil.getDependencySetElement(
					dependencySet, doc, fRepositoryItemService);
			doc.appendChild(dependencySetElement);
			// A transformer created with no stylesheet copies the DOM unchanged, so this writes
			// the document to the string writer as plain XML text.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			Source source = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			Result result = new StreamResult(writer);
			transformer.transform(source, result);
			String xmlRetVal = writer.toString();
			return xmlRetVal;
		}
		catch (Exception e) {
			// Any failure while building or serializing the XML is wrapped in
			// DependencySetException, with the original exception as its cause.
			throw new DependencySetException(e);
		}		
	}
	
	/**
	 * Build the dependency set with logging for the supplied versionable.
	 * 
	 * @param versionable 
	 * @param languageDefinitionUuid 
	 * @param componentHandle 
	 * @param workspaceHandle 
	 * @param buildProperties 
	 * @param versionableCache This is a map (keyed by UUID) of maps (keyed by state id) of those objects that have already been retrieved during this session.
	 * @param fBuildLog The stream to send the log information about the build. It will get added to the build log.
	 * @return IDependencySet 
	 * @throws IllegalArgumentException 
	 * @throws TeamRepositoryException
	 */
		
	public IDependencySet buildDependencySetWithLogging(IVersionable versionable, 
			String languageDefinitionUuid,IComponentHandle componentHandle,	IWorkspaceHandle workspaceHandle, 
			Map<String, String> buildProperties, Map<String, Map<String, IVersionable>> versionableCache, 
			PrintWriter fBuildLog, Set<String> filesNoDependencyCache) 
					throws IllegalArgumentException, TeamRepositoryException {

		
		// Both arguments are required here, unlike the self-only path, because this path always
		// resolves a language definition and runs the full dependency calculation.
		ValidationHelper.validateNotNull("versionable", versionable); //$NON-NLS-1$
		
		ValidationHelper.validateNotNull("languageDefinition", languageDefinitionUuid); //$NON-NLS-1$
		
		return doBuildDependencySet(versionable, languageDefinitionUuid, componentHandle, workspaceHandle,
			buildProperties, versionableCache, false, fBuildLog, filesNoDependencyCache);		
		
	}

	

	/**
	 * Common worker: languageDefinitionUuid may be null only when selfOnly is true,
	 * buildProperties must be non-null since it is read directly, and the returned set lists the
	 * file itself (when the calculator yields one) before any other dependencies.
	 */
	private IDependencySet doBuildDependencySet(
			IVersionable versionable, 
			String languageDefinitionUuid,
			IComponentHandle componentHandle, 
			IWorkspaceHandle workspaceHandle,
			Map<String, String> buildProperties, 
			Map<String, Map<String, IVersionable>> versionableCache, boolean selfOnly, 
			PrintWriter buildLog, Set<String> filesNoDependencyCache) throws TeamRepositoryException, DependencySetException {


		logger.debug("DependencySetService.doBuildDependencySet versionable[" +  versionable.getItemId() + ", " +   //$NON-NLS-1$  //$NON-NLS-2$
				versionable.getName() + "] languageDefinitionUuid[" + languageDefinitionUuid + "]");		//$NON-NLS-1$  //$NON-NLS-2$

		String repoURLString = getPublicRepositoryURL();
		logger.debug("repository URL = " + repoURLString); //$NON-NLS-1$

		// initialize utility classes
		VersionableCacheUtility vcu = VersionableCacheUtility.getVersionableCacheUtility(versionableCache);
		
		// Stores the public repository URL through the static Config setter before the calculators
		// are built, so anything that reads Config during this call sees this repository.
		Config.setRespositoryLocation(repoURLString);

		fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		fSystemDefinitionService = (IServerSideSystemDefinitionService) this.getService(IServerSideSystemDefinitionService.class);
		fScmService = (IScmService) this.getService(IScmService.class);
		
		IWorkspace workspace;
		// A caller may already hold the full workspace item; in that case it is used as is and the
		// repository fetch is skipped.
		if (workspaceHandle instanceof IWorkspace) {
			workspace = (IWorkspace)workspaceHandle;
		}
		else {
			workspace = (IWorkspace)fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
		}

		IConfigurationUtility configurationUtility = new ConfigurationUtility(
				componentHandle,
				(IScmService)getService(IScmService.class),
				(IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
				workspace);
		
		ILanguageDefinition languageDefinition = null;
		//testing the condition for "self only" case
		if (languageDefinitionUuid != null) {
			// The string is parsed as a UUID, and a lookup that returns null becomes a
			// DependencySetException whose message names the versionable, rather than letting a
			// null definition reach the calculator.
			languageDefinition = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefinitionUuid));
			if (languageDefinition == null) {
				throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_LD_NOT_RETRIEVED"), //$NON-NLS-1$
						versionable.getName()));
			}
		}
		
		// initialize the logical dependency calculator
		LogicalDependencyCalculator ldCalculator = 
			new LogicalDependencyCalculator(
					(IDependencyQueryService)getService(IDependencyQueryService.class), 
					(IRepositoryItemService)getService(IRepositoryItemService.class), 
					(IScmService)getService(IScmService.class), 
					(IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class), 
					buildProperties, 
					repoURLString,
					isIgnoreFileTypeForDependencySearch());
		
		// Chooses the platform key for the calculator factory: IBM i when the build properties
		// mark an IBM i dependency build, otherwise z/OS in every other case.
		String platform = IBuildUtility.isIBMiDependencyBuild(buildProperties) ? ISystemDefinition.Platform.ibmi.name() : ISystemDefinition.Platform.zos.name();

		IPhysicalDependencyCalculator physicalDependencyCalculator = PhysicalDependencyCalculatorFactory.getInstance().getPhysicalDependencyCalculator(platform);
		if (physicalDependencyCalculator == null) {
			// The factory may have no calculator for the chosen platform; that case is reported as
			// a DependencySetException naming the platform.
			throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_CALCULATOR_NOT_RETRIEVED"), platform)); //$NON-NLS-1$
		}
		// The calculator receives the three services just looked up, so it works against the same
		// service instances as this call.
		physicalDependencyCalculator.setSystemDefinitionService(fSystemDefinitionService);
		physicalDependencyCalculator.setRepositoryItemService(fRepositoryItemService);
		physicalDependencyCalculator.setScmService(fScmService);
		
		List<IInputBuildFile> physicalDependencies = new ArrayList<IInputBuildFile>();
		
		// Read directly from the build properties; if the key is absent the prefix is null and is
		// passed to the calculator as null.
		String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix");
		// add self as physical dependency
		IInputBuildFile self = physicalDependencyCalculator.getPhysicalDependencyForSelf((IFileItem) versionable, configurationUtility, vcu, prefix);
		// A null result adds nothing, and the set then holds only the dependencies computed below.
		if (self != null) {
			physicalDependencies.add(self);
		}
		
		// The same list is handed to the full calculation, so whatever it collects follows the
		// self entry in the returned set; a self-only request skips this step.
		if (!selfOnly) {
			// calculate all physical dependencies
			physicalDependencyCalculator.getAllPhysicalDependencies(versionable, 
					languageDefinition, 
					ldCalculator, 
					physicalDependencies, 
					configurationUtility, 
					buildProperties,
					vcu,
					buildLog,
					filesNoDependencyCache);
		}

		// Wraps the collected list, which may be empty if the self lookup returned null and no
		// further dependencies were computed.
		return new DependencySet(physicalDependencies);
	}




	/**
	 * Determines whether the DependencySetService should ignore file type when searching for dependencies.
	 *  
	 * @throws TeamRepositoryException 
	 */
	public boolean isIgnoreFileTypeForDependencySearch() throws TeamRepositoryException {
		
		// get value from the service configuration properties
		return getBooleanConfigProperty("DependencySetService.ignoreFileTypeWhenSearchingForDependencies");  //$NON-NLS-1$
		
	}

}
