/*
 * Assembles the dependency set for one source file on the server. The public entry points check
 * their inputs and pass control to doBuildDependencySet. That method fetches the workspace and
 * resolves an optional language definition. It then picks a physical dependency calculator by
 * platform, which it derives from the build properties. The file's own physical dependency goes in
 * first, followed by the file's other dependencies unless only the self entry was requested.
 * buildDependencySet2 accepts plain UUID strings, a component name and JSON build properties,
 * resolves them to repository items, and returns the resulting set as XML text.
 */
package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.IPhysicalDependency;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil;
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
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DependencySetService extends AbstractService implements IDependencySetService {

    /**
     * Shared by every call on this instance: doBuildDependencySet and buildDependencySet2 both
     * reassign it from getService on each call, not once at startup.
     */
    private IRepositoryItemService fRepositoryItemService;
    private IServerSideSystemDefinitionService fSystemDefinitionService;
    /**
     * Static and public, so all instances of the service share one logger.
     */
    public static EnterpriseLog logger = new EnterpriseLog(DependencySetService.class);
    
	/**
     * Builds and populates a DependencySet object.  Delegates to the buildDependencySetWithLogging variant.
     * 
     * @param versionable
     * @param languageDefinitionHandle
     * @param componentHandle
     * @param workspaceHandle
     * @param buildProperties
     * @return
     * 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public IDependencySet buildDependencySet(IVersionable versionable, String languageDefinitionHandle,
            IComponentHandle componentHandle, IWorkspaceHandle workspaceHandle, Map<String, String> buildProperties, Map<String, Map<String, IVersionable>> versionableCache, Set<String> fFilesNoDependecnyCache)
            throws IllegalArgumentException, TeamRepositoryException
    {
        // Passes a null build log, so the calculator gets no log writer. Because
        // buildDependencySetWithLogging validates the language definition, a null
        // languageDefinitionHandle is rejected here too.
        return buildDependencySetWithLogging(versionable, languageDefinitionHandle, componentHandle, workspaceHandle, buildProperties, versionableCache, null, fFilesNoDependecnyCache);
    }
    
    /**
     * Builds and populates a DependencySet -- the real method doing the work.
     * 
     * @param versionable
     * @param languageDefinitionUuid
     * @param componentHandle
     * @param workspaceHandle
     * @param buildProperties
     * @param versionableCache 
     * @param selfOnly
     * @param buildLog 
     * @return
     * 
     * @throws TeamRepositoryException
     * @throws DependencySetException
     */
	private IDependencySet doBuildDependencySet(IVersionable versionable,
			String languageDefinitionUuid, IComponentHandle componentHandle,
			IWorkspaceHandle workspaceHandle, Map<String, String> buildProperties, Map<String, Map<String, IVersionable>> versionableCache, boolean selfOnly, PrintWriter buildLog, Set<String> fFilesNoDependecnyCache) throws TeamRepositoryException, DependencySetException {
		logger.debug("DependencySetService.doBuildDependencySet " + "versionable[" + versionable.getItemId() + ", " + versionable.getName() + "] languageDefinitionUuid[" + languageDefinitionUuid + "]");
		

	    // The same URL is stored through Config before any calculation and handed to the logical
	    // dependency calculator, so both use one repository location.
	    String repoURLString = getPublicRepositoryURL();
	    logger.debug("repository URL = " + repoURLString); 
		
		// Wraps the caller's cache map, so versionables looked up during this calculation are read
		// from and added to the map the caller keeps across calls.
		VersionableCacheUtility vcu = new VersionableCacheUtility(versionableCache);
		Config.setRespositoryLocation(repoURLString);

		fRepositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		fSystemDefinitionService = (IServerSideSystemDefinitionService)getService(IServerSideSystemDefinitionService.class);
		
		// The workspace is fetched in full because ConfigurationUtility needs the item, not just
		// its handle, to resolve files in that workspace's configuration.
		IWorkspace workspace = (IWorkspace) fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
		IConfigurationUtility configurationUtility = new ConfigurationUtility (componentHandle, (IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class), workspace);
		
		ILanguageDefinition languageDefinition = null;
		// A null UUID only arrives from buildSelfDependencySet. In that case languageDefinition
		// stays null, but it is never used because selfOnly skips getAllPhysicalDependencies.
		if (languageDefinitionUuid != null) {
			languageDefinition = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefinitionUuid));
			// A UUID that names no language definition aborts the whole build with the file's name
			// in the message, rather than continuing without one.
			if (languageDefinition == null) {
				throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_LD_NOT_RETRIEVED"),versionable.getName(), new Object[] { })); //$NON-NLS-1$
			}
		}

		// The ignore-file-type flag is read from service configuration on every call, so a
		// configuration change takes effect on the next dependency build.
		LogicalDependencyCalculator ldCalculator = new LogicalDependencyCalculator((IDependencyQueryService)getService(IDependencyQueryService.class),
										(IRepositoryItemService)getService(IRepositoryItemService.class),
										(IScmService)getService(IScmService.class),
										(IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class),
                                        buildProperties, 
										repoURLString,
										isIgnoreFileTypeForDependencySearch());
		
		String platform = null;
		// Only builds that IBuildUtility marks as IBM i use the ibmi calculator. Every other
		// build, including one whose properties lack that marker, falls back to the z/OS
		// calculator.
		if(IBuildUtility.isIBMiDependencyBuild(buildProperties)){
		    platform = ISystemDefinition.Platform.ibmi.name();
		} else {
		    platform = ISystemDefinition.Platform.zos.name();
		}
		
		IPhysicalDependencyCalculator physicalDependencyCalculator = PhysicalDependencyCalculatorFactory.getInstance().getPhysicalDependencyCalculator(platform);
		
		// The factory yields null when it has no calculator for the platform name; this reports
		// that platform instead of failing later with a NullPointerException.
		if (physicalDependencyCalculator == null) {
			throw new DependencySetException(NLS.bind(Messages.getString("DependencySetService_CALCULATOR_NOT_RETRIEVED"),platform, new Object[] { })); //$NON-NLS-1$
		}
		// The calculator receives both services here, before either calculation method runs, since
		// those methods depend on them.
		physicalDependencyCalculator.setSystemDefinitionService(fSystemDefinitionService);
		physicalDependencyCalculator.setRepositoryItemService(fRepositoryItemService);
		ArrayList<IBuildFile> physicalDependencies = new ArrayList<IBuildFile>();
		
		// Add physical dependency for artifact itself
		String prefix = buildProperties.get("team.enterprise.scm.resourcePrefix");
		// The cast requires the versionable to be a file item; any other versionable throws
		// ClassCastException here.
		IPhysicalDependency self = physicalDependencyCalculator.getPhysicalDependencyForSelf((IFileItem) versionable, configurationUtility, vcu, prefix);
		// The self entry, when present, is always the first element, ahead of anything the
		// calculator appends below.
		if ( self != null ) {
			physicalDependencies.add(self);
		}
		
		// getAllPhysicalDependencies appends to physicalDependencies in place rather than
		// returning a list, so the self entry added above is kept.
		if (!selfOnly){
			physicalDependencyCalculator.getAllPhysicalDependencies(versionable, languageDefinition, ldCalculator, physicalDependencies, configurationUtility, buildProperties, vcu, buildLog, fFilesNoDependecnyCache);
		}
	
		return new DependencySet(physicalDependencies);
	}
	
	
    /**
     * Needs no language definition: a null UUID and selfOnly true make the result hold at most the
     * file's own physical dependency. Only versionable is validated.
     */
    public IDependencySet buildSelfDependencySet(IVersionable versionable,
			IComponentHandle componentHandle, IWorkspaceHandle workspaceHandle,
			Map<String, String> buildProperties,
			Map<String, Map<String, IVersionable>> versionableCache, Set<String> fFilesNoDependecnyCache)
			throws IllegalArgumentException, TeamRepositoryException {

        ValidationHelper.validateNotNull("versionable", versionable); //$NON-NLS-1$
        return doBuildDependencySet(versionable, null, componentHandle, workspaceHandle, buildProperties, versionableCache, true, null, fFilesNoDependecnyCache);
	}


	/**
     * Builds and populates a DependencySet object and returns it serialized as XML.
     * 
     * @param versionableItemUUID  -- UUID of FileVersionable element
     * @param languageDefinitionName
     * @param componentName
     * @param workspaceUUID
     * @param buildPropertiesJSON
     * @return
     * 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public String buildDependencySet2(String versionableItemUUID, String languageDefinitionName, String componentName, String workspaceUUID, String buildPropertiesJSON)
            throws IllegalArgumentException, TeamRepositoryException
    {
        // Four of the five strings are checked here; buildPropertiesJSON is only used later, when
        // it is parsed.
        ValidationHelper.validateNotNull("versionableItemUUID", versionableItemUUID); //$NON-NLS-1$
        ValidationHelper.validateNotNull("languageDefinitionName", languageDefinitionName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("componentName", componentName); //$NON-NLS-1$
        ValidationHelper.validateNotNull("workspaceUUID", workspaceUUID); //$NON-NLS-1$
        
        IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
        IComponentHandle[] componentHandles = ((IScmService) getService(IScmService.class)).getComponentsForWorkspace(workspaceHandle, null);

        // Takes the first component in the workspace whose name matches exactly. If none matches,
        // componentHandle stays null and is passed on as is.
        IComponentHandle componentHandle = null;
        this.fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        for (IComponentHandle ch : componentHandles)
        {
            IComponent comp = (IComponent) this.fRepositoryItemService.fetchItem(ch, new String[] { IComponent.NAME_PROPERTY });
            if (componentName.equals(comp.getName()))
            {
                componentHandle = ch;
                break;
            }
        }
        
        // The handle is created from the UUID without a fetch; fetchCompleteItem then loads the
        // version of that file in the workspace's configuration.
        IFileItemHandle versionableHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(versionableItemUUID), null);
        IWorkspace workspace = (IWorkspace) this.fRepositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
        IConfigurationUtility configurationUtility = new ConfigurationUtility (componentHandle, (IScmService)getService(IScmService.class), (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class), workspace);
        IVersionable versionable = configurationUtility.fetchCompleteItem(versionableHandle);
        
        JSONObject propertiesJSON = null;
        try
        {
            propertiesJSON = JSONObject.parse(new StringReader(buildPropertiesJSON));
        }
        catch (IOException e)
        {
            // A JSON read failure is rethrown as a DependencySetException, keeping the declared
            // exception types of this method.
            throw new DependencySetException(e);
        }
        
        // A new empty cache and a new empty no-dependency set are used on every call, so separate
        // requests share no cached state.
        IDependencySet dependencySet = buildDependencySet(versionable, languageDefinitionName, componentHandle, workspaceHandle, propertiesJSON, new HashMap<String, Map<String, IVersionable>>(), new HashSet<String>());

        try
        {
            // Builds a namespace-aware DOM whose root is the dependency set element. Any parser,
            // conversion or transform failure in this block is wrapped in a
            // DependencySetException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
                
            Element dependencySetElement = DependencySetUtil.getDependencySetElement(dependencySet, doc);
            doc.appendChild(dependencySetElement);

            // A transformer created without a stylesheet copies the DOM to the writer unchanged,
            // producing the XML text that is returned.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            Source source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);

            return writer.toString();
        }
        catch (Exception e)
        {
            throw new DependencySetException(e);
        }
    }
    
    /**
     * Builds and populates a DependencySet object.
     * 
     * @param versionable
     * @param languageDefinitionUuid
     * @param componentHandle
     * @param workspaceHandle
     * @param buildProperties
     * @param versionableCache
     * @param fBuildLog
     * @return
     * 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
   public IDependencySet buildDependencySetWithLogging(IVersionable versionable, String languageDefinitionUuid, IComponentHandle componentHandle, IWorkspaceHandle workspaceHandle, Map<String, String> buildProperties, Map<String, Map<String, IVersionable>> versionableCache, PrintWriter fBuildLog, Set<String> fFilesNoDependecnyCache)
           throws IllegalArgumentException, TeamRepositoryException
   {
       // Both the versionable and the language definition UUID are required on this path. The
       // component and workspace handles are not checked here.
       ValidationHelper.validateNotNull("versionable", versionable); //$NON-NLS-1$
       ValidationHelper.validateNotNull("languageDefinition", languageDefinitionUuid); //$NON-NLS-1$
       return doBuildDependencySet(versionable, languageDefinitionUuid, componentHandle, workspaceHandle, buildProperties, versionableCache, false, fBuildLog, fFilesNoDependecnyCache);
   }
	
	/**
	 * Reads the service configuration property each time it is called; doBuildDependencySet calls
	 * it once per build.
	 */
	public boolean isIgnoreFileTypeForDependencySearch() throws TeamRepositoryException {
		return getBooleanConfigProperty("DependencySetService.ignoreFileTypeWhenSearchingForDependencies"); //$NON-NLS-1$
	}

}
