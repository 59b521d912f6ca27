/*
 * Turns the analysis report's buildable files into a buildableFiles.xml DOM with the nesting
 * bf:buildable, then bf:component, then bf:project, then bf:file. Each file element carries
 * source, output, language definition, state and reason attributes. Work items, the dependency set
 * or parser outputs, user variables and outputs are added as child elements only for dependency
 * builds or when build maps are being created. createFile then writes the same DOM twice: once
 * indented and once with the transformer's default settings. Language definition revisions are
 * fetched through a lazily located system definition service and cached for each generator
 * instance, so files that share a language definition cost one lookup.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildableFilesUtilFactory;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEntepriseServiceLocator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A class to create the buildableFiles.xml file.
 */
public class BuildableFilesGenerator extends EntepriseBuildDocGenerator {

	/**
	 * Static, so it is resolved once when the class loads and is shared by every generator
	 * instance.
	 */
	private static IEntepriseServiceLocator fServicesLocator = EntepriseServiceLocator.getServiceLocator();
	
	/**
	 * map of language definition UUIDs to revision ids.
	 */
	private Map<String, String> languageDefinitionStateCache;

	/**
	 * Stays null until getSystemDefinitionService first locates the service.
	 */
	private IServerSideSystemDefinitionService fSystemDefinitionService;
	
	/**
	 * Holds the second, unindented serialization; it stays null until createFile succeeds.
	 */
	private File fNormalizedFile;
	
	/**
	 * The utility that builds the outputs element, chosen by the report's platform in the
	 * constructor.
	 */
	private IBuildableFilesUtil fUtils;

	/**
	 * Builds the buildable file generator.
	 * 
	 * @param analysisReport
	 */
	public BuildableFilesGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport, "buildableFiles.xml", Messages.BuildableFilesGenerator_BUILDABLE_FILES_FILE_LABEL); //$NON-NLS-1$
		// The platform's string form is the key that selects which buildable-files utility is
		// used.
		fUtils = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(analysisReport.getPlatform().toString());
	}

	/**
	 * Generate the document listing the buildable files per component and
	 * project.
	 */
	@Override
	public Document generateDocument() throws TeamRepositoryException {
		enter("generateDocument");
		// Get a document builder factory with namespace awareness set
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		documentBuilderFactory.setNamespaceAware(true);

		// Create a new document with appropriate namespaces
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			fDocument = documentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(Messages.BuildableFilesGenerator_1, e);
		}

		// The root element is in the buildable-files namespace with the bf prefix; every component
		// is nested under it.
		Element buildableElement = fDocument.createElementNS(
				"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:buildable"); //$NON-NLS-1$ //$NON-NLS-2$

		// define the deps namespace
		Attr depsAttribute = null;
		if (depsAttribute == null) {
			// Namespace declaration attributes must live in the XMLNS namespace for DOM to treat
			// xmlns:ds as a prefix binding.
			depsAttribute = fDocument.createAttributeNS(
					"http://www.w3.org/2000/xmlns/", //$NON-NLS-1$
					"xmlns:ds");  //$NON-NLS-1$
			depsAttribute.setValue("http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"); //$NON-NLS-1$
			// setAttributeNodeNS returns the attribute it replaced, and nothing is replaced on
			// this new element, so depsAttribute is null again after this call.
			depsAttribute = buildableElement.setAttributeNodeNS(depsAttribute);
		}

		/*
		 * define the namespaces for the dependency set
		 */
		if (depsAttribute == null) {
			// the buildmap namespace
			depsAttribute = defineNamespace(fDocument, buildableElement,
					DependencySetUtil.BUILDMAP_NAMESPACE);
		}

		// the inputs namespace
		if (depsAttribute == null) {
			// Each of these namespace definitions runs only while the previous call left
			// depsAttribute null.
			depsAttribute = defineNamespace(fDocument, buildableElement,
					DependencySetUtil.INPUTS_NAMESPACE);
		}

		// the outputs namespace
		if (depsAttribute == null) {
			depsAttribute = defineNamespace(fDocument, buildableElement,
					DependencySetUtil.OUTPUTS_NAMESPACE);
		}

		// the parser outputs namespace
		if (depsAttribute == null) {
			depsAttribute = defineNamespace(fDocument, buildableElement,
					DependencySetUtil.PARSER_OUTPUTS_NAMESPACE);
		}

		// define the rdf namespace
		if (depsAttribute == null) {
			depsAttribute = defineNamespace(fDocument, buildableElement,
					DependencySetUtil.RDF_NAMESPACE);
		}
		
		fDocument.appendChild(buildableElement);

		// The outer map is keyed by component name, and each value maps project names to that
		// project's buildable files; elements follow the map's iteration order.
		Iterator<String> scopedComponentsIter = fAnalysisReport
				.getBuildablesPerCompProjectNames().keySet().iterator();
		while (scopedComponentsIter.hasNext()) {
			String componentName = scopedComponentsIter.next();
			// Unlike the project and file elements, this element and its bf:name attribute are
			// created without a namespace URI and carry the prefixed text as a literal name.
			Element componentElement = fDocument
					.createElement("bf:component");  //$NON-NLS-1$
			componentElement.setAttribute("bf:name", componentName);  //$NON-NLS-1$
			buildableElement.appendChild(componentElement);
			Map<String, List<BuildableFile>> buildablesPerProject = fAnalysisReport
					.getBuildablesPerCompProjectNames().get(componentName);
			Iterator<String> projNameIter = buildablesPerProject.keySet()
					.iterator();
			while (projNameIter.hasNext()) {
				String projectName = projNameIter.next();
				Element projectElement = fDocument.createElementNS(
						"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:project"); //$NON-NLS-1$ //$NON-NLS-2$
				projectElement.setAttributeNS(
						"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:name",  //$NON-NLS-1$ //$NON-NLS-2$
						projectName);
				componentElement.appendChild(projectElement);
				List<BuildableFile> listOfFiles = buildablesPerProject
						.get(projectName);
				// Each buildable file becomes one bf:file element, and the attributes below are
				// always written whatever kind of build this is.
				for (BuildableFile bf : listOfFiles) {
					Element fileElement = fDocument.createElementNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:file"); //$NON-NLS-1$ //$NON-NLS-2$
					// set attributes
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:srcLib",  //$NON-NLS-1$ //$NON-NLS-2$
							bf.getSourceLib());
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:objLib", bf.getObjectLib());  //$NON-NLS-1$ //$NON-NLS-2$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:buildFile", bf.getBuildFileName());  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:buildPath", bf.getBuildPath()); //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:sequential", bf.getSequential());  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:buildMacro", bf.getLanguageDefUUID());  //$NON-NLS-1$
					fileElement.setAttributeNS(
											"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
											"bf:langDefName", bf.getLanguageDefName());  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:langDefStateId", getLanguageDefinitionStateId(bf.getLanguageDefUUID()));  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:uuid",  //$NON-NLS-1$ //$NON-NLS-2$
							bf.getBuildableFileUUID());
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:stateID",  //$NON-NLS-1$ //$NON-NLS-2$
							(bf.getVersionable()==null)?"":bf.getVersionable().getStateId().getUuidValue()); //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:inputType", bf.getInputType());  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:languageCode", bf.getLanguageCode());  //$NON-NLS-1$
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:reason",  //$NON-NLS-1$ //$NON-NLS-2$
							String.valueOf(bf.getReason()));
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:rebuild",  //$NON-NLS-1$ //$NON-NLS-2$
							Boolean.toString(bf.isRebuild()));
					fileElement.setAttributeNS(
							"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
							"bf:componentUUID", (bf.getComponentHandle() == null) ? "" :  //$NON-NLS-1$  //$NON-NLS-2$
												bf.getComponentHandle().getItemId().getUuidValue());
					// Set to empty first so every file carries this attribute; it is overwritten
					// below when a dependency set supplies changed UUIDs.
					fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:changedDependencyUUIDs", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					projectElement.appendChild(fileElement);
					// the remaining details are only written for dependency builds or when build maps are created
					if (!fAnalysisReport.isDependencyBuild() && !fAnalysisReport.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.CREATE_BUILDMAPS)) {
						continue;
					}
					// Work items are added only when the report has the mapping and this exact
					// file is a key in it; each work item number becomes the text of one
					// bf:workItem element.
					if ((fAnalysisReport.getBFilesToWorkItems() != null) && (fAnalysisReport.getBFilesToWorkItems().containsKey(bf))) {		
						Element workItemsElement = fDocument.createElementNS(
								"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:workItems"); //$NON-NLS-1$ //$NON-NLS-2$
						for (Integer wi : fAnalysisReport.getBFilesToWorkItems().get(bf)) {
							Element workItemElement = fDocument.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:workItem");  //$NON-NLS-1$ //$NON-NLS-2$
							workItemElement.setTextContent(wi.toString());
							workItemsElement.appendChild(workItemElement);
						}
						fileElement.appendChild(workItemsElement);								
					}
					if (bf.getDependencySet() != null) {
						// DependencySetUtil appends the UUIDs of changed dependencies to this
						// builder while it builds the element; the builder's text then replaces
						// the empty attribute.
						StringBuilder dsChangedFilesUUIDs = new StringBuilder();
						// The report's changed file UUIDs are copied into a HashSet that is handed
						// to the dependency-set builder.
						fileElement
								.appendChild(DependencySetUtil
										.getDependencySetElement(
												bf.getDependencySet(),
												fDocument,
												new HashSet<String>(
														fAnalysisReport.getAllChangedFilesUUID()),
												dsChangedFilesUUIDs,
												getRepositoryItemService()));
						fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "bf:changedDependencyUUIDs", dsChangedFilesUUIDs.toString());  //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// no dependency set => list the parser outputs
						List<IOutputBuildFileHandle> poFile = fAnalysisReport
								.getParserOutputsForBFile().get(bf);
						// The parserOutputs element is appended only when the report has a list
						// for this file; an empty list still yields an empty element.
						Element parserOutputListElement = fDocument
								.createElementNS(
										"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
										"bf:parserOutputs");  //$NON-NLS-1$
						if (poFile != null) {
							for (IOutputBuildFileHandle bFileHandle : poFile) {
								// Each handle is cast to IBuildFile, so the list must hold full
								// build file items and not bare handles.
								Element fileXMLElement = DependencySetUtil
										.getFileElement(
												(IBuildFile) bFileHandle,
												fDocument,
												DependencySetUtil.FileType.PARSER_OUTPUTS,
												getRepositoryItemService());
								parserOutputListElement
										.appendChild(fileXMLElement);
							}
							fileElement.appendChild(parserOutputListElement);
						}
					}

					// append the userVariableProperties
					getUserVariableProperties(fileElement, bf, fDocument);

					// Outputs are written unless TRUST_OUTPUTS is set, except in preview, where
					// they are always written.
					if (!fAnalysisReport.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.TRUST_OUTPUTS) || fAnalysisReport.isPreview()) {
						// append the outputs
						Element outputElement = fUtils.createOutputElement(fDocument, bf, fAnalysisReport.getOutputsForBFile().get(bf), 
								fAnalysisReport.getLangDefOutputs(), fAnalysisReport.getLangDefOutputsWithDDName(), fAnalysisReport.getManagedBuildProperties(),
								getRepositoryItemService(), bf.getVersionable().getUserProperties(), fAnalysisReport.getLangsToBuild().get(bf.getLanguageDefinition()));
						// An output element with no children is dropped rather than written empty.
						if (outputElement.hasChildNodes()) {
							fileElement.appendChild(outputElement);
						}
					}
					
					if (fAnalysisReport.isPreview()) {
						// Use the previous build map of the file; if unknown, look it up for this build definition
						IBuildMapHandle oldBMap = bf.getPreviousBuildMapHandle();
						// When the file has no previous build map, one is looked up by the
						// versionable's item id and the build definition id, and it is stored on
						// the file only if one is found.
						if (oldBMap == null) {
							oldBMap = getBuildMapService().getBuildMapHandle(bf.getVersionable().getItemId(),
									fAnalysisReport.getBuildDefinition().getItemId());
							if (oldBMap != null) {
								bf.setPreviousBuildMapHandle(oldBMap);
							}
						}
						bf.getPreviousBuildMapHandle();
					}
				}
			}
		}

		exit("generateDocument");
		return fDocument;
	}

	/**
	 * create the file on the file system.
	 */
	@Override
	public File createFile() throws TeamRepositoryException {
		enter("createFile");
		// Both temporary files are created before any writing, so an IOException from either one
		// aborts the whole step.
		try {
			// Create a temporary file to write the DOM out to
			fFile = File.createTempFile("buildableFiles", ".xml"); //$NON-NLS-1$  //$NON-NLS-2$
			fNormalizedFile = File.createTempFile("buildableFiles2", ".xml"); //$NON-NLS-1$  //$NON-NLS-2$
			Source source = new DOMSource(fDocument); // our DOM document
			Result result = new StreamResult(fFile.toURI().getPath()); // a file
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$ 
			// This is technically IBM Apace specific	
			transformer.setOutputProperty(
					"{http://xml.apache.org/xalan}indent-amount", "3");  //$NON-NLS-1$  //$NON-NLS-2$
			transformer.transform(source, result);
			// The second file is written from the same DOM by a fresh transformer that has default
			// output properties, so it gets none of the indentation set above.
			result = new StreamResult(fNormalizedFile.toURI().getPath()); // a file
			transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new TeamRepositoryException(Messages.BuildableFilesGenerator_0, e);
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.BuildableFilesGenerator_0, e);
		}
		exit("createFile");
		return fFile;
	}
	
	/**
	 * Returns null until createFile has run successfully.
	 */
	public File getNormalizedFile() {
		return fNormalizedFile;
	}

	/**
	 * method to retrieve and store the language definition revision id
	 * 
	 * @param languageDefUUID
	 * @return String representing the language definition revision.
	 * @throws TeamRepositoryException
	 */
	private String getLanguageDefinitionStateId(String languageDefUUID)
			throws TeamRepositoryException {
		// A null or empty UUID yields null without touching the cache or the service.
		if (languageDefUUID == null || languageDefUUID.equals("")) { //$NON-NLS-1$
			return null;
		}
		String languageDefinitionStateId = null;
		// The cache is created on the first non-empty lookup; on that call the cache is not read,
		// since it is still empty.
		if (languageDefinitionStateCache == null) {
			languageDefinitionStateCache = new HashMap<String, String>();
		} else {
			languageDefinitionStateId = languageDefinitionStateCache
					.get(languageDefUUID);
		}
		// On a cache miss the revision comes from the system definition service; for example, two
		// files that share language definition UUID U cause one service call, and the second file
		// reads the cached value.
		if (languageDefinitionStateId == null) {
			languageDefinitionStateId = getSystemDefinitionService()
					.getLanguageDefinitionRevision(UUID.valueOf(languageDefUUID));
			// A null revision is not cached, so each later file with that UUID asks the service
			// again.
			if (languageDefinitionStateId != null) {
				languageDefinitionStateCache.put(languageDefUUID,
						languageDefinitionStateId);
			}
		}
		return languageDefinitionStateId;
	}

	/**
	 * @return the system definition service, looked up once and then reused
	 * @throws TeamRepositoryException
	 */
	private IServerSideSystemDefinitionService getSystemDefinitionService()
			throws TeamRepositoryException {
		// The service is located on first use and reused for the life of this generator.
		if (fSystemDefinitionService == null) {
			fSystemDefinitionService = (IServerSideSystemDefinitionService) fServicesLocator
					.getService(IServerSideSystemDefinitionService.class);
		}
		return fSystemDefinitionService;
	}
}
