/*
 * Builds an XML document that lists, for each language definition in the analysis report, the
 * output files it produces, and writes that document to a temporary file. generateDocument fills
 * the shared fDocument field and createFile serializes that same field, so generateDocument must
 * run before createFile. The root carries the outputs namespace declaration. Each language
 * definition with at least one output becomes one element holding its name, UUID and state ID as
 * attributes. Under it goes one outputs:file child per output, with that output's properties as
 * child elements.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.util.FailedOutputsContants;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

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
 * <p>langOutputs.xml is an XML document that contains the outputs for each language definition
 * that needs to be built.
 */
public class LangDefOutputsGenerator extends EntepriseBuildDocGenerator {
	/**
	 * langOutputs.xml file
	 */
	public static final String LANG_OPUTS_FILE = "langOutputs.xml"; //$NON-NLS-1$
	/**
	 * Used as the prefix of the temporary file that createFile writes, so the file on disk gets a
	 * generated name rather than LANG_OPUTS_FILE.
	 */
	public static final String LANG_OPUTS_PREFIX = "langOutputs"; //$NON-NLS-1$
	public static final String LANG_OPUTS_DESC= "Language definition outputs";
	/**
	 * constructor
	 * 
	 * @param analysisReport  analysis report required to generate this document 
	 */
	public LangDefOutputsGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		// The file name and description go to the superclass, which holds them for this generator.
		super(analysisReport,LANG_OPUTS_FILE,LANG_OPUTS_DESC);
	}

	/**
	 * {@inheritDoc}
	 */
	public Document generateDocument() throws TeamRepositoryException {
		enter("generateDocument");
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, the builder yields a document that accepts the
			// namespaced attribute nodes set on the root below.
			factory.setNamespaceAware(true);

			// create doc builder and create doc object
			fDocument = factory.newDocumentBuilder().newDocument();
			// create root element 
			Element root = fDocument.createElement(FailedOutputsContants.LANG_DEFS);
			// set the namespace for this document, we will use this namespace throughout the document	
			Attr attr = fDocument.createAttribute(FailedOutputsContants.LANG_XML_PREFIX);
			attr.setValue("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"); //$NON-NLS-1$
			// The same URI is bound twice: once under the attribute name from
			// FailedOutputsContants.LANG_XML_PREFIX and once as xmlns:outputs.
			root.setAttributeNodeNS(attr);
			// The element names built below, such as outputs:file, carry the outputs: prefix only
			// as part of a plain name, so this declaration on the root is what binds that prefix
			// when the written file is parsed again.
			attr = fDocument.createAttribute("xmlns:outputs"); //$NON-NLS-1$
			attr.setValue("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/"); //$NON-NLS-1$
			root.setAttributeNodeNS(attr);
			
			// append file node to root
			fDocument.appendChild(root);
			// Keys are language definition UUIDs and values are the output files for that
			// definition; the XML follows the map's iteration order.
			for(Map.Entry<UUID,Set<IOutputBuildFile>> langDefsEntry : fAnalysisReport.getLangDefOutputs().entrySet()){
				// Entries whose set is null or empty are skipped, so no empty language element is
				// written.
				if(langDefsEntry.getValue() != null && !langDefsEntry.getValue().isEmpty()){
					//<lang>
					Element langDefNode = fDocument.createElement(FailedOutputsContants.LANG_DEF);
					
					//<lang name = "lang2">
					String langName = (String) fAnalysisReport.getBuildComponents().getLangDefNames().get(langDefsEntry.getKey().getUuidValue());
					// langName comes from the build components' name map, looked up by the key's
					// UUID string and cast to String.
					Attr langNameAttribute = fDocument.createAttribute(FailedOutputsContants.LANG_NAME);
					langNameAttribute.setValue(langName);
					langDefNode.setAttributeNode(langNameAttribute);
					
					//<lang name =  "lang2"  uuid = "langDefID">
					Attr langUUIDAttribute = fDocument.createAttribute(FailedOutputsContants.LANG_UUID);
					langUUIDAttribute.setValue(langDefsEntry.getKey().getUuidValue());
					langDefNode.setAttributeNode(langUUIDAttribute);
					
					// The state ID is looked up the same way, by the UUID string, in the build
					// components' state ID map.
					String langDefStateID = (String) fAnalysisReport.getBuildComponents().getLangDefStateIDs().get(langDefsEntry.getKey().getUuidValue());
					Attr langDefStateIDAttribute = fDocument.createAttribute(FailedOutputsContants.LANG_STATE_ID);
					langDefStateIDAttribute.setValue(langDefStateID);
					langDefNode.setAttributeNode(langDefStateIDAttribute);

					
					Set<IOutputBuildFile> outputBuildFiles = langDefsEntry.getValue();
					// Each output gets one outputs:file element, and its children always appear in
					// this fixed order: buildFile, buildPath, resourceDefinitionID, then the
					// optional ones.
					for(IOutputBuildFile outputBuildFile : outputBuildFiles){
						//outputs:file
						Element fileElement = fDocument.createElement("outputs:file");

						//<outputs:buildFile>
						Element buildFileElement = fDocument.createElement("outputs:buildFile");
						// buildFile and buildPath are written for every output, with no null
						// check.
						buildFileElement.setTextContent(outputBuildFile.getBuildFile());
						fileElement.appendChild(buildFileElement);
						
						//outputs:buildPath
						Element buildPathElement = fDocument.createElement("outputs:buildPath");
						buildPathElement.setTextContent(outputBuildFile.getBuildPath());
						fileElement.appendChild(buildPathElement);
						
						//outputs:resourceDefinitionID
						Element resourceDefID = fDocument.createElement("outputs:resourceDefinitionID");
						// resourceDefinitionID is always present and is left empty when the output
						// has no resource definition UUID, while the state ID below is omitted
						// entirely in that case.
						resourceDefID.setTextContent(outputBuildFile.getResourceDefinitionUUID()==null? "" : outputBuildFile.getResourceDefinitionUUID().getUuidValue());//$NON-NLS-1$
						fileElement.appendChild(resourceDefID);
						
						//outputs:resourceDefinitionStateID
						if(outputBuildFile.getResourceDefinitionStateUUID() != null) {
							// Written only when the resource definition state UUID is non-null.
							Element resourceDefStateID = fDocument.createElement("outputs:resourceDefinitionStateID");
							resourceDefStateID.setTextContent(outputBuildFile.getResourceDefinitionStateUUID().getUuidValue());
							fileElement.appendChild(resourceDefStateID);
						}

						//outputs:type
						if(outputBuildFile.getType()!=null && !outputBuildFile.getType().isEmpty()){
							// type, outputType and deployType are each written only when the value
							// is non-null and non-empty.
							Element typeElement = fDocument.createElement("outputs:type");
							typeElement.setTextContent(outputBuildFile.getType());
							fileElement.appendChild(typeElement);
						}
						
						//outputs:outputType
						if (outputBuildFile.getOutputType()!=null && !outputBuildFile.getOutputType().isEmpty()){
							Element outputTypeElement = fDocument.createElement("outputs:outputType"); //$NON-NLS-1$
							outputTypeElement.setTextContent(outputBuildFile.getOutputType());
							fileElement.appendChild(outputTypeElement);
						}
						
						//outputs:sequential
						if (outputBuildFile.isSequential() != false){
							// Written only when isSequential() is true, so this element's text is
							// always "true" and an absent element means false.
							Element isSequentialElement = fDocument.createElement("outputs:sequential"); //$NON-NLS-1$
							isSequentialElement.setTextContent(Boolean.toString(outputBuildFile.isSequential()));
							fileElement.appendChild(isSequentialElement);
						}
						
						//outputs:deployType

						if(outputBuildFile.getDeployType()!=null && !outputBuildFile.getDeployType().isEmpty()){
							//deployType
							Element deployTypeElement = fDocument.createElement("outputs:deployType");
							deployTypeElement.setTextContent(outputBuildFile.getDeployType());
							fileElement.appendChild(deployTypeElement);
						}
						
						// The file element is attached only after all of its children are added.
						langDefNode.appendChild(fileElement);
					}
					//append to root
					root.appendChild(langDefNode);
				}
			}
		}catch (ParserConfigurationException e) {
			// A parser setup failure is rethrown wrapped, and exit is then not logged.
			throw new TeamRepositoryException(Messages.LangDefOutputsGenerator_1, e);
		}
		// Reached only on success, so enter/exit tracing pairs up only for a completed document.
		exit("generateDocument");
		return fDocument;
	}

	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException {
		enter("createFile");
		Source source;
		Result result;
		try {
			// createTempFile inserts a generated part between prefix and suffix, e.g.
			// langOutputs12345.xml, so repeated runs do not collide.
			fFile = File.createTempFile(LANG_OPUTS_PREFIX, ".xml"); //$NON-NLS-1$
			source = new DOMSource(fDocument);
			// The stream result is built from the temp file's URI path.
			result = new StreamResult(fFile.toURI().getPath());

			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// INDENT turns on line breaks, and the Xalan indent-amount property sets nesting to 3
			// spaces on transformers that honor it.
			xformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$	
			xformer.transform(source,result);

		} catch (TransformerException e) {
			// Transformer and IO failures are both wrapped with the same message.
			throw new TeamRepositoryException(Messages.LangDefOutputsGenerator_7, e);
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.LangDefOutputsGenerator_7, e);
		}

		exit("createFile");
		return fFile;
	}

}
