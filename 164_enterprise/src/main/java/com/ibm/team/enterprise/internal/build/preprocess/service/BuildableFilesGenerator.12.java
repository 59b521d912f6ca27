package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildCapabilitiesUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildResultUtil;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
import org.w3c.dom.NodeList;

/**
 * Builds the buildable-file XML documents, writes them to temporary files on the server, and
 * creates the commands that transfer them to the build agent.
 */
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);


	protected IWorkspace fWorkspace;
	private IRepositoryItemService fRepositoryItemService;
	protected IScmService fSCMService;
	private IContentService fContentService;
	private IQueryService fQueryService;

	private String fLoadDirectory;
	private String fWorkspaceUUID;
	private File fBuildableFile;
	private File fBuildableFile2;
	private File fTeamBuildComponentsFile;
	private File fTempFile;

	private IBuildRequest fBuildRequest;

	protected boolean fIsBuildChangesOnly;
	protected Set<String> fParserOutputFilesToBuildUUIDs;
	protected Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;
	/**
	 * Starts as an empty set, unlike fDeletedFileUUIDs, which may be null.
	 */
	protected Set<IDeletedOutputFile> fDeletedOutputs = new HashSet<IDeletedOutputFile>();
	protected boolean fContainedDeletedOutputs = false;
	private AbstractRTCBuildAgentParticipant fParentParticipant;
	protected Set<String> fPreviousParserOutputs;
	
	/**
	 * Maps a language definition UUID to its revision id, filled by getLanguageDefinitionStateId.
	 */
	private Map<String, String> languageDefinitionStateCache;
	
	// Disables the snapshot comparison for incremental builds
	protected boolean fNoSnapshotComparison = false;
	
	/**
	 * Check whether any of the components missing from the snapshot are still in the workspace.
	 * @param missingComponents The set of components that are missing in the snapshot.
	 * @return true if any of the missing components are still in the workspace, otherwise return false.
	 */
	private boolean areAnyMissingExcludedComponentsInWorkspace(Set<String> missingComponents) {
		try {
			if (fWorkspace == null) {
				// The workspace is fetched lazily from the build property and kept in fWorkspace
				// for later calls.
				fWorkspaceUUID = fBuildProperties
				.get("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(UUID.valueOf(fWorkspaceUUID), null);
				fWorkspace = (IWorkspace) fRepositoryItemService.fetchItem(workspaceHandle,
						IRepositoryItemService.COMPLETE);
			}
			IComponentHandle[] componentHandles = fSCMService.getComponentsForWorkspace(fWorkspace, null);
			Set<String> currentComponentInWorkspace = new HashSet<String>();
			for (IComponentHandle componentHandle : componentHandles) {
				currentComponentInWorkspace.add(componentHandle.getItemId().getUuidValue());
			}
			// Returns on the first match; an empty missingComponents set always yields false.
			for (String missingComponent : missingComponents) {
				if (currentComponentInWorkspace.contains(missingComponent)) 
					return true;
			}
		} catch (Exception e) {
			// Any failure is logged and reported as false, the same answer as "none of the missing
			// components is in the workspace".
			logger.error("An error occurred while checking for missing components in stream", e); //$NON-NLS-1$
		}
		return false;
	}
	
	/**
	 * Publish the deleted buildable file list and create the command that transfers it to the build agent
	 * 
	 * @throws Exception
	 */
	public BuildAgentCmdBlock publishAndGenerateCmdToTransferDeletedBuildableFiles() throws Exception {

		Document doc = createDeletedBuildableFilesDoc();
		// Each call replaces fTempFile, so cleanUpTemp deletes only the file from the latest call.
		fTempFile = createTemporaryFileOnServer(doc, "deletedBuildableFiles"); //$NON-NLS-1$
		publishDoc(fTempFile, "deletedBuildableFiles.xml", Messages.BuildableFilesGenerator_DELETED_BUILDABLE_FILES_FILE_LABEL); //$NON-NLS-1$
		BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
		cmdBlock.setFilePath(fTempFile.getCanonicalPath());
		// The agent deletes its copy after transfer; the server-side copy is removed by
		// cleanUpTemp.
		cmdBlock.setNeedDeleteFile(true);
		cmdBlock.setWorkingDir("/"); //$NON-NLS-1$
		// The destination is the load directory plus the fixed name, e.g. "/u/build" gives
		// "/u/build/deletedBuildableFiles.xml".
		cmdBlock.setDestinationPath(new StringBuilder(String.valueOf(fLoadDirectory))
		.append("/") //$NON-NLS-1$
		.append("deletedBuildableFiles.xml").toString()); //$NON-NLS-1$
		cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferDeletedBuildableFileList);
		return cmdBlock;
	}

	/**
	 * Create the Document that represents the xml version of the deleted Buildable File list
	 * 
	 * @return a Document object of the xml
	 * @throws Exception
	 */
	private Document createDeletedBuildableFilesDoc() throws Exception {

		enter("createDeletedBuildableFilesDoc"); //$NON-NLS-1$
		// Create new XML document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		Document doc = documentBuilder.newDocument();

		// Create element for buildable files
		Element rootElement = doc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
				"bf:buildable"); //$NON-NLS-1$

		// Declare the outputs namespace on the root element
		Attr nsAttr1 = doc.createAttributeNS("http://www.w3.org/2000/xmlns/", //$NON-NLS-1$
				"xmlns:" + BuildMapUtil.OUTPUTS_NAMESPACE.getPrefix()); //$NON-NLS-1$
		nsAttr1.setValue(BuildMapUtil.OUTPUTS_NAMESPACE.getNamespace());
		nsAttr1 = rootElement.setAttributeNodeNS(nsAttr1);

		// This line adds rootElement to doc, after its attributes are added.
		doc.appendChild(rootElement);

		// With no deleted files, the document still has its root element and the outputs namespace
		// declaration.
		if (fDeletedFileUUIDs != null && fDeletedFileUUIDs.size() > 0) {
			for (Iterator<String> iterator = fDeletedFileUUIDs.keySet().iterator(); iterator.hasNext();) {
				String uuid = iterator.next();
				Element fileElement = doc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
						"bf:file"); //$NON-NLS-1$
				fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:uuid", //$NON-NLS-1$ //$NON-NLS-2$
						uuid);
				IDeletedBuildableFile v = fDeletedFileUUIDs.get(uuid);
				fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:name", //$NON-NLS-1$ //$NON-NLS-2$
						v == null ? uuid : v.getFileName());
				rootElement.appendChild(fileElement);
			}
		}
		
		// add outputs that were previously built 
		if(fDeletedOutputs != null && fDeletedOutputs.size() > 0) {
			String outputNS = BuildMapUtil.OUTPUTS_NAMESPACE.getNamespace();
			// The capability flag and fContainedDeletedOutputs are set whenever the set is
			// non-empty, even if every entry in it is null and no outputs:file element gets
			// written.
			BuildCapabilitiesUtil.setBuildCapabilityRequired(fBuildProperties, 6);
			fContainedDeletedOutputs = true;
			for(IDeletedOutputFile output : fDeletedOutputs){	
				// Null entries in the set are skipped.
				if(output != null){
					Element outputElement = doc.createElementNS(outputNS, "outputs:file"); //$NON-NLS-1$
					outputElement.setAttributeNS(outputNS, "outputs:buildFile", output.getBuildFile()); //$NON-NLS-1$
					outputElement.setAttributeNS(outputNS, "outputs:buildPath", output.getBuildPath()); //$NON-NLS-1$
					// Sequential and requireBuiltUUID are left out when null or empty, but
					// outputType is left out only when null, so an empty output type is still
					// written as an attribute.
					if(output.getSequential()!=null && !output.getSequential().isEmpty()){
						outputElement.setAttributeNS(outputNS, "outputs:sequential", output.getSequential()); //$NON-NLS-1$
					}
					if(output.getOutputType() != null){
						outputElement.setAttributeNS(outputNS, "outputs:outputType", output.getOutputType()); //$NON-NLS-1$
					}	
					if(output.getRequireBuiltUUID()!=null && !output.getRequireBuiltUUID().isEmpty()){
						outputElement.setAttributeNS(outputNS, "outputs:requireBuiltUUID", output.getRequireBuiltUUID()); //$NON-NLS-1$
					}
					rootElement.appendChild(outputElement);
				}					
			}			
		}
		exit("createDeletedBuildableFilesDoc"); //$NON-NLS-1$
		return doc;
	}

	/**
	 * Create a temporary file on the build server describing the doc that was created, ex:
	 * buildableFiles or deletedBuildableFiles
	 * 
	 * @param doc
	 * @param filename prefix of the temporary file name
	 * @return the temporary file
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 * @throws IOException
	 */
	private File createTemporaryFileOnServer(Document doc, String filename) throws TransformerConfigurationException,
	TransformerException, IOException {

		enter("createTemporaryFileOnServer"); //$NON-NLS-1$
		// The suffix has no leading dot, so the temp file name ends in "xml" rather than ".xml".
		// The name on the agent is set separately by the command's destination path.
		File file = File.createTempFile(filename, "xml"); //$NON-NLS-1$

		Source source = new DOMSource(doc);
		Result result = new StreamResult(file.toURI().getPath());

		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// This property sets a three-space indent for Xalan-based transformers; OutputKeys.INDENT
		// alone does not fix the amount.
		xformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		xformer.transform(source, result);

		exit("createFileForBuildableFiles"); //$NON-NLS-1$
		return file;
	}

	/*
	 * Returns the deleted buildable files list. Other classes that want to add buildable files to
	 * the doc will need to access the deleted file list - call this method to get the list.
	 * 
	 * @return deleted buildable file UUIDs
	 */
	public Map<String, IDeletedBuildableFile> getDeletedBuildableFiles() {

		// This is the field's own map, not a copy, so changes made through it show up in the
		// deleted-files document built later.
		return fDeletedFileUUIDs;
	}

	/**
	 * Return the last successful team build snapshot for this builder
	 * 
	 * @return the snapshot handle of the last successful team build
	 * @throws TeamRepositoryException
	 */
	protected IBaselineSetHandle getLastSuccessfulTeamBuildSnapshot() throws TeamRepositoryException {

		String[] builderProps = { IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
				IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
				IBuildResult.PROPERTY_BUILD_REQUESTS };
		// Only the properties needed to find the last successful build are fetched.
		IBuildResult currentResult = (IBuildResult) fRepositoryItemService.fetchItem(fBuildRequest.getBuildResult(),
				builderProps);

		// Element 1 of the returned array holds the snapshot handle.
		return (IBaselineSetHandle) fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[1];

	}

	/**
	 * Delete the files made on the build server
	 */
	public void cleanUp() {

		// Each file is deleted only if it was created; File.delete reports failure by returning
		// false, which is ignored here.
		if (fBuildableFile != null)
			fBuildableFile.delete();
		if (fBuildableFile2 != null)
			fBuildableFile2.delete();
		if (fTeamBuildComponentsFile != null)
			fTeamBuildComponentsFile.delete();

	}

	/**
	 * Delete the temporary file made on the build server
	 */
	public void cleanUpTemp() {

		if (fTempFile != null)
			fTempFile.delete();
	}

	/**
	 * Get the list of added components since the last successful snapshot. Compare these changes
	 * based on the local components of the current workspace to the remote components of the last
	 * successful workspace's snapshot.
	 * 
	 * @param changedComponents
	 *            sync report holding the local components of the current workspace and the
	 *            remote components of the last successful workspace's snapshot.
	 * @return the list of added components
	 */
	private List<IComponentHandle> gatherAddedComponents(IChangeHistorySyncReport changedComponents)
			throws TeamRepositoryException {

		enter("gatherAddedComponents"); //$NON-NLS-1$
		List<IComponentHandle> localComps = changedComponents.localComponents();
		List<IComponentHandle> remoteComps = changedComponents.remoteComponents();

		List<IComponentHandle> addedComponentHandles = new ArrayList<IComponentHandle>();
		// A component counts as added when it is local but not remote, matched by item id.
		for (Iterator<IComponentHandle> iterator = localComps.iterator(); iterator.hasNext();) {
			IComponentHandle localComp = iterator.next();
			if (!isFoundInList(localComp, remoteComps)) {
				addedComponentHandles.add(localComp);
			}
		}

		logger.debug("Found: " + addedComponentHandles.size() + " added components since last successful build"); //$NON-NLS-1$ //$NON-NLS-2$
		if (addedComponentHandles.size() > 0) {
			// Only the name property is fetched, and only for the debug line; the trailing comma
			// is left in the message.
			IItem[] componentItems = fRepositoryItemService.fetchItems(
					addedComponentHandles.toArray(new IComponentHandle[addedComponentHandles.size()]),
					new String[] { IComponent.NAME_PROPERTY });
			StringBuffer buffer = new StringBuffer("Added components: "); //$NON-NLS-1$
			for (IItem componentItem : componentItems) {
				buffer.append(((IComponent) componentItem).getName()).append(','); 
			}
			logger.debug(buffer.toString());
		}
		exit("gatherAddedComponents"); //$NON-NLS-1$
		return addedComponentHandles;
	}

	/**
	 * Get the list of components in the workspace's stream that are not in the given previous
	 * snapshot.
	 * 
	 * @param previousSnapshotHandle
	 *            the snapshot of the last successful build.
	 * @return the list of added components
	 */
	private List<IComponentHandle> gatherAddedComponentInStream(IBaselineSetHandle previousSnapshotHandle)
			throws TeamRepositoryException {

		enter("gatherAddedComponentInStream"); //$NON-NLS-1$
		//obtain the stream the workspace is in, then use it to get the current streams components
		IWorkspace stream = Utils.getWorkspaceStream(fWorkspace, fRepositoryItemService);
		IComponentHandle[] streamComponentHandles = fSCMService.getComponentsForWorkspace(stream, null);
		List<IComponentHandle> streamComponentHandleList = Arrays.asList(streamComponentHandles);
		
		//get previous snapshot information
		IBaselineSet previousSnapshot = (IBaselineSet) fRepositoryItemService.fetchItem(previousSnapshotHandle, new String[] {
				IBaselineSet.BASELINES_PROPERTY, IBaselineSet.NAME_PROPERTY });
		List<IComponentHandle> previousSnapshotComponentHandles = getComponentsInBaseline(previousSnapshot);
		
		//now we have a list of components in the stream,
		//and a list of components in the previous snapshot,
		//look though stream and see if any components not in the previous snapshot,
		//and add them to a collection
		List<IComponentHandle> addedComponentHandles = new ArrayList<IComponentHandle>();
		for (IComponentHandle streamComp : streamComponentHandleList) {
			if (!isFoundInList(streamComp, previousSnapshotComponentHandles)){
				addedComponentHandles.add(streamComp);
			}
		}

		logger.debug("Found: " + addedComponentHandles.size() + " added components since last successful build"); //$NON-NLS-1$ //$NON-NLS-2$
		if (addedComponentHandles.size() > 0) {
			IItem[] componentItems = fRepositoryItemService.fetchItems(
					addedComponentHandles.toArray(new IComponentHandle[addedComponentHandles.size()]),
					new String[] { IComponent.NAME_PROPERTY });
			StringBuffer buffer = new StringBuffer("Added components: "); //$NON-NLS-1$
			for (IItem componentItem : componentItems) {
				buffer.append(((IComponent) componentItem).getName()).append(','); 
			}
			logger.debug(buffer.toString());
		}
		exit("gatherAddedComponents"); //$NON-NLS-1$
		return addedComponentHandles;
	}
	
	private List<IComponentHandle> getComponentsInBaseline(IBaselineSet snapshot) throws TeamRepositoryException{
		List<IBaselineHandle> baselineHandles = snapshot.getBaselines();
		// Only the component property of each baseline is fetched, one component per baseline in
		// the snapshot.
		IItem[] items = fRepositoryItemService.fetchItems(baselineHandles.toArray(new IBaselineHandle[baselineHandles
				.size()]), new String[] { IBaseline.COMPONENT_PROPERTY });
		List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(items.length);
		for (int i = 0; i < items.length; i++) {
			componentHandles.add(((IBaseline) items[i]).getComponent());
		}
		return componentHandles;
	}

	/**
	 * Search the list of components components to find the component using this id. If not found,
	 * return false.
	 * 
	 * @param aComponentHandle
	 *            the component id
	 * @param componentHandles
	 *            the list of components to search
	 * @return true if component was found, false if it was not.
	 */
	private boolean isFoundInList(IComponentHandle aComponentHandle, List<IComponentHandle> componentHandles) {
		for (IComponentHandle componentHandle : componentHandles) {
			// Handles are compared by item id because different handle objects can refer to the
			// same item.
			if (aComponentHandle.getItemId().equals(componentHandle.getItemId()))
				return true;
		}
		return false;
	}

	/**
	 * Read in the parserOutputs.xml document from the last complete team build if that build
	 * ended in error.
	 * 
	 * @throws Exception
	 */
	private void gatherListOfPreviousParserOutputFiles() throws Exception {
		enter("gatherListOfPreviousParserOutputFiles");
		// The set is replaced before the early return, so callers always see an empty set rather
		// than null when the lookup is skipped, and a previous run's entries never carry over.
		fPreviousParserOutputs = new HashSet<String>();
		// Only looking for previous parser output files for changes only builds that are
		// not binary rebuilds and have the snapshot comparison enabled.
		if (fIsBinaryRebuild || !fIsBuildChangesOnly || fNoSnapshotComparison)
			return;

		ITeamBuildService buildService = fParentParticipant.getService(ITeamBuildService.class);

		IBuildResult currentBuildResult = (IBuildResult) fRepositoryItemService.fetchItem(fBuildRequest.getBuildResult(),
				IBuildResult.PROPERTIES_COMPLETE);
		IBuildResult previousBuildResult = BuildResultUtil.getLastCompleteTeamBuild(currentBuildResult, fQueryService,
				buildService, fContentService, fRepositoryItemService, true, false);

		// Previous parser outputs are read only when the last complete team build ended in ERROR;
		// any other status leaves the set empty.
		if (previousBuildResult != null && previousBuildResult.getStatus() == BuildStatus.ERROR) {
			fetchPreviousParserOutputs(previousBuildResult, fPreviousParserOutputs, buildService);
		}
		if(logger.isDebugEnabled()){
			logger.debug("Number of previous parser output files: "+fPreviousParserOutputs.size()); //$NON-NLS-1$
			if (fPreviousParserOutputs.size() > 0) {
				StringBuffer buffer = new StringBuffer("Parser output file UUIDs="); //$NON-NLS-1$
				for (String UUID : fPreviousParserOutputs) {
					buffer.append(UUID + ","); //$NON-NLS-1$
				}
				// This runs only when the set is non-empty, so the buffer ends with at least one
				// comma to strip.
				logger.debug(buffer.substring(0, buffer.length() - 1)); // remove trailing ","
			}
		}
		exit("gatherListOfPreviousParserOutputFiles");
	}

	private void fetchPreviousParserOutputs(IBuildResult previousBuildResult, Set<String> previousParserOutputs,
			ITeamBuildService buildService) throws TeamRepositoryException {
		
		enter("fetchPreviousParserOutputs"); //$NON-NLS-1$
		try {
			InputStream is = BuildResultUtil.getDownloadedFileInBuildResult("parserOutputs.xml", previousBuildResult, //$NON-NLS-1$
					buildService, fContentService);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			NodeList fileElements = doc.getElementsByTagNameNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "file"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < fileElements.getLength(); i++) {
				Element fileElement = (Element) fileElements.item(i);
				// getAttributeNS gives an empty string when the attribute is absent, so a file
				// element without a uuid adds "" to the set.
				String fileUuid = fileElement.getAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "uuid"); //$NON-NLS-1$ //$NON-NLS-2$
				previousParserOutputs.add(fileUuid);
			}
		} catch (FileNotFoundException e) {
			// A missing file is only reported, processing continues without it.
			fBuildLog.println(e.getMessage());
		} catch (Exception e) {
			// If for any reason this fetch fails, then continue with the build.
			fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_WARNING_PREVIOUS_PARSER_OUTPUTS_FETCH_ERROR,
					previousBuildResult.getLabel(), e.getMessage()));
		}
		exit("fetchPreviousParserOutputs"); //$NON-NLS-1$

	}

	/**
	 * Create a Document object for the list of parser output files to build
	 * 
	 * @return a Document object of the xml
	 * @throws Exception
	 */
	private Document createParserOutputFileDocument() throws Exception {
		enter("createParserOutputFileDocument"); //$NON-NLS-1$
		// Create new XML document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		Document doc = documentBuilder.newDocument();

		// Create element for buildable files
		Element rootElement = doc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
				"bf:buildable"); //$NON-NLS-1$
		// This line adds rootElement to doc.
		doc.appendChild(rootElement);

		// A null set yields a document holding only the root element.
		if (fParserOutputFilesToBuildUUIDs != null) {
			for (String uuid : fParserOutputFilesToBuildUUIDs) {
				Element fileElement = doc.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
						"bf:file"); //$NON-NLS-1$
				fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:uuid", //$NON-NLS-1$ //$NON-NLS-2$
						uuid);
				rootElement.appendChild(fileElement);
			}
		}
		exit("createParserOutputFileDocument"); //$NON-NLS-1$
		return doc;
	}

	private String getLanguageDefinitionStateId(String languageDefinitionUuid) throws TeamRepositoryException {
		// A null or empty UUID returns null without touching the cache or the service.
		if (languageDefinitionUuid == null || languageDefinitionUuid.equals("")) //$NON-NLS-1$
			return null;
		
		String languageDefinitionStateId = null;
		// The cache is created on the first call with a usable UUID; that call skips the cache
		// read and goes straight to the service.
		if (languageDefinitionStateCache == null) {
			languageDefinitionStateCache = new HashMap<String, String>();
		}
		else {
			languageDefinitionStateId = languageDefinitionStateCache.get(languageDefinitionUuid);
		}
		
		if (languageDefinitionStateId == null) {
			languageDefinitionStateId = fSystemDefinitionService.getLanguageDefinitionRevision(UUID.valueOf(languageDefinitionUuid));
			// Null revisions are never cached, so a definition with no revision is looked up again
			// on every call.
			if (languageDefinitionStateId != null) languageDefinitionStateCache.put(languageDefinitionUuid, languageDefinitionStateId);
		}
		return languageDefinitionStateId;
	}
}
