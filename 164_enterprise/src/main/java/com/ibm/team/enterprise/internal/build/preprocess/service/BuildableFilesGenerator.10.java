/*
 * Builds dependency sets for buildable source files and writes them, grouped by component and
 * project, into a namespaced XML document that is then serialized to two files. getDependencySet
 * either rebuilds a set from a stored build map (personal dependency builds, refreshing entries
 * whose files changed) or asks the dependency set service for a fresh one. createBuildableFilesDoc
 * walks fBuildableFilesForWorkspace and, depending on the dependency-based, build-map,
 * trust-outputs and preview flags, adds work items, dependency sets or parser outputs, user
 * variables, outputs and previous build map links. createFileForBuildableFiles needs
 * fBuildableFilesDoc, so createBuildableFilesDoc must run before it. A separate document
 * describing build components is built from a BuildComponents value.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.buildmap.common.util.Namespace;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.build.common.dependencyset.DependencySetException;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.dependencyset.common.IPhysicalDependency;
import com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil;
import com.ibm.team.enterprise.dependencyset.service.IPhysicalDependencyCalculator;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.internal.dependencyset.service.utils.PhysicalDependencyCalculatorFactory;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("nls")
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	protected IWorkspace fWorkspace;

	private IRepositoryItemService fRepositoryItemService;

	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;
	protected IDependencySetService fDependencySetService;
	private IBuildMapService fBuildMapService;
	private IBuildMapRestService fBuildMapRestService;
	
	protected String fPrefix;
	protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace; // component name -> {project name -> [ buildableFiles... ] }

	private Document fBuildableFilesDoc;
	private File fBuildableFile;
	private File fBuildableFile2;
	private Document fTeamBuildComponentsDoc;
	private IBuildRequest fBuildRequest;	

	private boolean fIsCreateBuildMaps;
	protected boolean fIsTrustOutputs;
	private boolean fIsPreviewBuild;
	/**
	 * UUIDs of files treated as changed; in getDependencySet any build-map physical dependency
	 * whose file UUID is in this set is recalculated instead of reused.
	 */
	protected Set<String> fChangedFileUUIDs;
	/**
	 * Maps a buildable file UUID to its work item ids; may be null, in which case no bf:workItems
	 * element is written for any file.
	 */
	private Map<String, Set<String>> fBuildableFileWorkItems;
	/**
	 * Passed unchanged with fLangDefOutputsWithDDName to the output element builder when outputs
	 * are recorded for a file.
	 */
	private Map<String, Set<IOutput>> fLangDefOutputs;
	private Map<String,Map<IOutput,String>> fLangDefOutputsWithDDName;
	protected BuildComponents fBuildComponents;
	private boolean fBuildingSubset;				// Flag indicating if a subset of components are being built

	protected VersionableCacheUtility fVersionableCacheUtility;
	private AbstractRTCBuildAgentParticipant fParentParticipant;
	protected IBuildableFilesUtil fBuildableFilesUtil;

	/**
	 * Parent activity id used when the one-time baseline activity is started in
	 * createDependencySet.
	 */
	private String fActivityId = null;
	/**
	 * Obtain dependency set for the provided BuildableFile.
	 *
	 * For a personal dependency build:
	 * Step 1: Try to obtain it from the build map.
	 * Step 1a: If a build map is obtained, check if any of the dependencies have been modified
	 *          and therefore can no longer be trusted. If any, get the appropriate dependencies.
	 * Step 1b: If no build map is obtained, build a dependency set for the file itself.
	 * Otherwise the dependency set is created.
	 *
	 * When a subset of components is being built, the resource definitions found in the
	 * physical dependencies are recorded in the build components.
	 *
	 * @param  bf  BuildableFile to obtain dependency set for
	 * @return IDependencySet dependency set
	 * @throws Exception
	 */
	private IDependencySet getDependencySet(BuildableFile bf) throws Exception {
		enter("getDependencySet");
		IDependencySet ds = null;
		// Personal dependency builds first try to reuse the file's stored build map for the
		// current build definition.
		if (fIsPersonalDependencyBuild) {
			// Try to retrieve buildmap
			IBuildMap buildMap = fBuildMapRestService.getBuildMap(bf.getVersionable().getItemId().getUuidValue(),
					fBuildProperties.get("team.enterprise.buildDefinitionUUID"));
			// With no stored build map, a dependency set for the file itself is returned at once;
			// this early return also skips the subset resource-definition recording further down.
			if (buildMap == null) {
				ds = fDependencySetService.buildSelfDependencySet(bf.getVersionable(), bf.getComponentHandle(), fWorkspace,
						fBuildProperties, fVersionableCacheUtility.getVersionableCache());
				exit("getDependencySet(1)");
				return ds;
			}

			ds = com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil.createDependencySetFromBuildMap(buildMap);

			List<IBuildFile> physicalDependencies = ds.getPhysicalDependencies();

			// Caches one ConfigurationUtility per component UUID, so several changed dependencies
			// in the same component share a single instance within this call.
			Map<String, IConfigurationUtility> configs = new HashMap<String, IConfigurationUtility>(); // Key:component uuid
			// Replacements are collected here and applied after the loop, because changing
			// physicalDependencies while iterating it would throw ConcurrentModificationException.
			ArrayList<IBuildFile> toRemove = new ArrayList<IBuildFile>();
			ArrayList<IBuildFile> toAdd = new ArrayList<IBuildFile>();
			for (IBuildFile physicalDependency : physicalDependencies) {
				if (fChangedFileUUIDs.contains(physicalDependency.getFileUUID())) {
					IConfigurationUtility configurationUtility = null;
					// Refresh sub-dependencies if any are considered changed
					IVersionableHandle versionableHandle = (IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(physicalDependency.getFileUUID()), null);
					// Using the above versionableHandle determine which components contain this version able
					IComponentHandle[] components = fSCMService.getComponentsContainingVersionable(fWorkspace, versionableHandle, null, null);

					IComponentHandle componentHandle = null;
					// The versionable must belong to exactly one component; with 0 or 2 matches
					// the else branch throws, and the message reports that count, e.g. "2".
					if (components.length == 1) {
						componentHandle = components[0];
						if (configs.containsKey(componentHandle.getItemId().getUuidValue())){
							configurationUtility = configs.get(componentHandle.getItemId().getUuidValue());
						} else {
							configurationUtility = new ConfigurationUtility(componentHandle, fSCMService, fServerSideVersionedContentService, fWorkspace);
							configs.put(componentHandle.getItemId().getUuidValue(), configurationUtility);
						}

						// A calculator is looked up for every changed dependency, keyed by the
						// platform string; a null result aborts the whole call with a
						// DependencySetException.
						IPhysicalDependencyCalculator physicalDependencyCalculator = PhysicalDependencyCalculatorFactory.getInstance().getPhysicalDependencyCalculator(fPlatform.toString());
						if (physicalDependencyCalculator == null) {
							throw new DependencySetException("CRJZZ0763E Physical dependency calculator could not be retrieved for platform " + fPlatform.toString());
						}
						physicalDependencyCalculator.setSystemDefinitionService(fSystemDefinitionService);
						physicalDependencyCalculator.setRepositoryItemService(fRepositoryItemService);
						// The complete item is fetched through the component's configuration and
						// cast to IFileItem for the calculator.
						IVersionable v = configurationUtility.fetchCompleteItem(versionableHandle);
						IPhysicalDependency physicalDependency1 = physicalDependencyCalculator.getPhysicalDependency(physicalDependency.getBuildFile(), (IFileItem)v,
								physicalDependency.getType(),configurationUtility,fVersionableCacheUtility, fPrefix);
						toRemove.add(physicalDependency);
						toAdd.add(physicalDependency1);
					} else {
						// The error message names the file by its SCM location when that is
						// non-empty, otherwise by its file UUID.
						String name = physicalDependency.getSCMLocation();
						throw new TeamRepositoryException(
								NLS.bind(
									Messages.BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE, 
									new String[] { 
											(name != null && name.length() > 0 ) 
												? name 
												: physicalDependency.getFileUUID(), 
													Integer.toString(components.length) }));
					}
				}
			}
			// Stale entries are removed and their recalculated replacements appended, so refreshed
			// dependencies end up at the end of the list rather than in their original positions.
			if (toRemove.size() > 0) {
				physicalDependencies.removeAll(toRemove);
				physicalDependencies.addAll(toAdd);
			}
		} else {
			ds = createDependencySet(bf);
		}

		// When building a subset, retrieve resource definition ids and names
		if (fBuildingSubset && ds.getPhysicalDependencies().size() > 1) {
			for (IBuildFile file : ds.getPhysicalDependencies()) {
				// set resource variables if necessary
				if (file.getResourceDefinitionID() != null && !file.getResourceDefinitionID().equals("")) { //$NON-NLS-1$
					// Verify same platform as language definition
					if (verifyResourceDefinitionPlatform(file.getResourceDefinitionID())) {
						// Both maps are keyed by resource definition id, so a definition
						// referenced by several files keeps the name and state id written last.
						fBuildComponents.getResourceDefNames().put(file.getResourceDefinitionID(), getResourceSysDefName(file.getResourceDefinitionID()));
						fBuildComponents.getResourceDefStateIDs().put(file.getResourceDefinitionID(), file.getResourceDefinitionStateID());
					}
				}
			}
		}
		exit("getDependencySet(2)");
		return ds;
	}

	/**
	 * Makes sure the baseline activity is started and completed only once per generator instance,
	 * on the first createDependencySet call.
	 */
	private boolean fMetadataBaselineCreated = false;
	public static final String DSDEF_BUILD_PROPERTY_TYPE = "com.ibm.teamz.build.property.dataset.definition";
	public static final String TRANSLATOR_BUILD_PROPERTY_TYPE = "com.ibm.teamz.build.property.translator";
	public static final String SEARCH_PATH_BUILD_PROPERTY_TYPE = "com.ibm.team.enterprise.ibmi.build.property.searchpath";
	/**
	 * Create a dependency set for the provided BuildableFile.
	 *
	 * @param  bf  BuildableFile to create dependency for
	 * @return IDependencySet dependency set
	 * @throws Exception
	 */
	protected IDependencySet createDependencySet(BuildableFile bf) throws Exception {
		enter("createDependencySet");
		// The activity is completed right after it starts, so it only marks the baseline step in
		// the build's activity log.
		if (!fMetadataBaselineCreated) {
			String id = fParentParticipant.startActivity(Messages.ACTIVITY_LABEL_BaselineBlock, fActivityId);
			fParentParticipant.completeActivity(id);
			fMetadataBaselineCreated = true;
		}

		
		// Unlike the self dependency set, this call passes the file's language definition UUID and
		// the build log to the service.
		IDependencySet ds = fDependencySetService.buildDependencySetWithLogging(bf.getVersionable(), bf.getLanguageDefinition().getUuid(), bf.getComponentHandle(), fWorkspace,
				fBuildProperties, fVersionableCacheUtility.getVersionableCache(), fBuildLog);
		exit("createDependencySet");
		return ds;
	}
	/**
	 * Creates the structure for the buildable files document
	 * 
	 * @throws Exception
	 */
	private void createBuildableFilesDoc() throws Exception {
		enter("createBuildableFilesDoc");
		// Create the document that will represent the buildable files.
		// Each component has different projects in it.
		// Each project has a list of buildable files with their libraries, build path, uuid and language definition.

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because every element and attribute below is created with
		// a namespace URI and prefix.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		fBuildableFilesDoc = builder.newDocument();

		Element root = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:buildable");
		
		// attr starts as null, so the ds namespace is always declared; setAttributeNodeNS returns
		// the attribute it replaced, or null if none.
		Attr attr = null;
		if (attr == null) {
			attr = fBuildableFilesDoc.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds");
			attr.setValue("http://www.ibm.com/team/enterprise/build/dependencyset/1.0/");
			attr = root.setAttributeNodeNS(attr);
		}
		// Each later namespace is declared only while the previous call returned null; on a fresh
		// root nothing is replaced, so all of them get declared.
		if (attr == null) {
			attr = defineNamespace(root, BuildMapUtil.BUILDMAP_NAMESPACE);
		}
		if (attr == null) {
			attr = defineNamespace(root, BuildMapUtil.INPUTS_NAMESPACE);
		}
		if (attr == null) {
			attr = defineNamespace(root, BuildMapUtil.OUTPUTS_NAMESPACE);
		}
		if (attr == null) {
			attr = defineNamespace(root, BuildMapUtil.PARSER_OUTPUTS_NAMESPACE);
		}
		if (attr == null) {
			attr = defineNamespace(root, BuildMapUtil.RDF_NAMESPACE);
		}
		
		fBuildableFilesDoc.appendChild(root);

		// Components are written in the key order of fBuildableFilesForWorkspace, and projects in
		// the key order of each inner map.
		Iterator<String> componentIterator = fBuildableFilesForWorkspace.keySet().iterator();
		while (componentIterator.hasNext()) {
			String componentName = componentIterator.next();

			// create the component node
			Element componentElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:component");
			componentElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:name", componentName);
			root.appendChild(componentElement);

			Map<String, List<BuildableFile>> componentMap = fBuildableFilesForWorkspace.get(componentName);
			Iterator<String> it = componentMap.keySet().iterator();
			while (it.hasNext()) {
				String projectName = it.next();

				// create the project node
				Element projectElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:project");
				projectElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:name", projectName);
				componentElement.appendChild(projectElement);

				// create the buildable file nodes
				List<BuildableFile> files = componentMap.get(projectName);
				for (BuildableFile file : files) {

					Element fileElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:file");
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:srcLib", file.getSourceLib());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:objLib", file.getObjectLib());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:buildFile", file.getBuildFileName());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:buildPath", file.getBuildPath());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:sequential", file.getSequential());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:buildMacro", file.getLanguageDefUUID());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:langDefName", file.getLanguageDefName());
					// The language definition state id is looked up from the file's language
					// definition UUID rather than stored on the file.
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:langDefStateId", getLanguageDefinitionStateId(file.getLanguageDefUUID()));
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:uuid", file.getBuildableFileUUID());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:inputType", file.getInputType());
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:languageCode", file.getLanguageCode());
					// The reason is written as its String.valueOf form and rebuild as "true" or
					// "false".
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:reason", String.valueOf(file.getReason()));
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:rebuild", Boolean.toString(file.isRebuild()));
					projectElement.appendChild(fileElement);
					
					// The remaining details are only written for dependency based builds or when build maps are created
					if (!fIsDependencyBasedBuild && !fIsCreateBuildMaps) {
						continue;
					}

					// if workitem information was retrieved
					// create bf:workitems with contents
					if (fBuildableFileWorkItems != null && fBuildableFileWorkItems.containsKey(file.getBuildableFileUUID())) {
						Element workItemsElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:workItems");
						for (String workItemId : fBuildableFileWorkItems.get(file.getBuildableFileUUID())) {
							Element workItemElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:workItem");
							workItemElement.setTextContent(workItemId);
							workItemsElement.appendChild(workItemElement);
						}
						fileElement.appendChild(workItemsElement);
					}
					
					// The build path is resolved before the dependency set element is serialized,
					// so the written set reflects the resolved path.
					if (file.getDependencySet() != null) {
						fBuildableFilesUtil.resolveBuildPath(file);
						fileElement.appendChild(com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil.getDependencySetElement(file.getDependencySet(), fBuildableFilesDoc));
					} else {
						// Without a dependency set, parser outputs come from the build map already
						// attached to the file or, failing that, from the build map service; the
						// result is cast to HashSet.
						HashSet<IBuildFile> parserOutputs = null;
						// dependency set is null write out parser outputs off the buildmap.
						if (file.getPreviousBuildMap() != null) {
							// Nothing to fetch here..
							parserOutputs = (HashSet<IBuildFile>) file.getPreviousBuildMap().getParserOutputs();
						} else {
							// Need to go out to repository to fetch the build map's parser outputs
							parserOutputs = (HashSet<IBuildFile>) fBuildMapService.getBuildMapParserOutputs(file.getBuildableFileUUID(), fBuildProperties.get("team.enterprise.buildDefinitionUUID"));
						}
						// A null result writes no bf:parserOutputs element; an empty set writes an
						// empty one.
						if (parserOutputs != null) {
							Element parserOutputElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:parserOutputs");
							for (IBuildFile b : parserOutputs) {
								parserOutputElement.appendChild(BuildMapUtil.getFileElement(b, fBuildableFilesDoc, IBuildMap.FileType.PARSER_OUTPUTS));
							}
							fileElement.appendChild(parserOutputElement);
						}
					}
					
					getUserVariableProperties(fileElement,file, fBuildableFilesDoc);
					
					// Record the outputs unless they are trusted, or always for a preview build
					if (!fIsTrustOutputs || fIsPreviewBuild) {
						fileElement.appendChild(fBuildableFilesUtil.createOutputElement(fBuildableFilesDoc, file, fLangDefOutputs,
							fLangDefOutputsWithDDName, fBuildProperties, fBuildRequest, fSystemDefinitionService, translatorCache, file.getVersionable().getUserProperties()));
					}
					
					
					if( fIsPreviewBuild) {
						// In preview mode a file needs a previous build map; if none is attached
						// one is fetched and stored on the file for later use.
						if (file.getPreviousBuildMap() == null) {
							IBuildMap oldBuildMap = fBuildMapRestService.getBuildMap(file.getBuildableFileUUID(),
									fBuildProperties.get("team.enterprise.buildDefinitionUUID"));
							if (oldBuildMap != null) {
								file.setPreviousBuildMap(oldBuildMap);
							} else {
								// no buildmap to preview, skip
								continue;
							}
						}
						// set the previous buildmap relative link and some metadata about the file
						String buildMapSlug = fBuildMapService.getBuildMapRevisionParameters(file.getBuildableFileUUID(), fBuildProperties.get("team.enterprise.buildDefinitionUUID"));
						Element prevBuildMapElement = fBuildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:prevBuildMap");
						// The link is the build map URI followed by "?" and the revision
						// parameters returned by the build map service.
						prevBuildMapElement.setAttribute("href", file.getPreviousBuildMap().getUri()+"?"+ buildMapSlug);
						prevBuildMapElement.setAttribute("alt", NLS.bind(Messages.BuildableFilesGenerator_BUILD_MAP_INFO, new String[] { file.getLanguageDefUUID(), file.getBuildPath(), file.getBuildFileName() }));
						fileElement.appendChild(prevBuildMapElement);
						// Marks on the file element itself that a previous build map link was
						// written.
						fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:prevBuildMap", Boolean.TRUE.toString());
					}
				}
			}
		}

		exit("createBuildableFilesDoc");
	}
	
	/**
	 * Find the user properties for the current file and put as variables in the buildableFiles doc
	 * @param parent element to put the variables
	 * @param file current buildableFile
	 * @param buildableFilesDoc document object reference
	 */
	private void getUserVariableProperties(Element parent, BuildableFile file, Document buildableFilesDoc) {
		Element variablesElement = null;
		// Scans every user property on the file's versionable; only names with the build variable
		// prefix become variables.
		Map<String, String> userProperties = file.getVersionable().getUserProperties();
		Iterator<String> iterator = userProperties.keySet().iterator();
		while(iterator.hasNext()){
			String propertyName = iterator.next();
			String propertyValue = userProperties.get(propertyName);
			
			String userVariablePrefix = "team.enterprise.build.var.";
			if(propertyName.startsWith(userVariablePrefix)){
				// For example, a property named "team.enterprise.build.var.MYVAR" becomes a
				// variable named "MYVAR" with the property's value.
				String userVariableName = propertyName.substring(userVariablePrefix.length());
				// Created lazily, so a bf:variables element appears only for files with at least
				// one matching property.
				if( variablesElement == null){
					variablesElement = buildableFilesDoc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:variables");	
				}
				
				// The variable, name and value elements are created without a namespace URI; their
				// "bf:" prefix is only part of the element name.
				Element vElement = buildableFilesDoc.createElement("bf:variable");
				Element vNameElement = buildableFilesDoc.createElement("bf:name");
				vNameElement.setTextContent(userVariableName);
				Element vValueElement = buildableFilesDoc.createElement("bf:value");
				vValueElement.setTextContent(propertyValue);
				
				vElement.appendChild(vNameElement);
				vElement.appendChild(vValueElement);
				variablesElement.appendChild(vElement);
			}
		}
		if( variablesElement != null){
			parent.appendChild(variablesElement);
		}
	}

	/**
	 * Create a namespace attribute for the provided element
	 * 
	 * @param root
	 * @param namespace
	 * @return the attribute replaced on the element, or null if there was none
	 */
	private Attr defineNamespace(Element root, Namespace namespace) {
		Attr attr;
		// Namespace declarations must use the xmlns namespace URI, and the attribute name combines
		// "xmlns:" with the namespace's prefix.
		attr = fBuildableFilesDoc.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + namespace.getPrefix());
		attr.setValue(namespace.getNamespace());
		attr = root.setAttributeNodeNS(attr);
		return attr;
	}


	/**
	 * Create the buildable files XML file
	 * 
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	private void createFileForBuildableFiles() throws TransformerConfigurationException, TransformerException {
		enter("createFileForBuildableFiles");

		Source source = new DOMSource(fBuildableFilesDoc);
		
		// The target path comes from the file's URI, so the transformer writes straight to that
		// location.
		Result result = new StreamResult(fBuildableFile.toURI().getPath());

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// This Xalan-specific property sets the indent to 3 spaces; a transformer that does not
		// recognise it may ignore it or reject it.
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$

		transformer.transform(source, result);

		// The same DOM is written a second time to fBuildableFile2 by a fresh transformer with
		// default output properties, so that copy is not indented.
		result = new StreamResult(fBuildableFile2.toURI().getPath());

		transformer = TransformerFactory.newInstance().newTransformer();

		transformer.transform(source, result);
		exit("createFileForBuildableFiles");
	}
	
	/**
	 * Create the team build components document
	 * 
	 */
	private void createTeamBuildComponentsDoc(BuildComponents buildComponents) throws ParserConfigurationException {
		enter("createTeamBuildComponentsDoc"); //$NON-NLS-1$

		/*
		 * Create the document that will represent the component build outputs
		 */
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness matches the namespaced elements that the build components element is
		// expected to use.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		fTeamBuildComponentsDoc = builder.newDocument();

		// The whole build components tree becomes the document's single root element.
		fTeamBuildComponentsDoc.appendChild(BuildComponentsUtil.getBuildComponentsElement(buildComponents, fTeamBuildComponentsDoc));

		exit("createTeamBuildComponentsDoc"); //$NON-NLS-1$
	}
}
