/*
 * Turns the analysis report's build components into an XML document, writes it to an indented
 * temporary file, then publishes that file and adds a link to the build result. The three
 * overrides must run in order: generateDocument fills the inherited fDocument, createFile
 * serialises fDocument into fFile, and publishDoc uploads fFile and then deletes it. Each method
 * is bracketed by enter/exit tracing calls, and the exit call is skipped whenever an exception is
 * thrown.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponentsUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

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

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public class BuildComponentsGenerator extends EntepriseBuildDocGenerator {
	
	/**
	 * Builds the components generator.
	 * 
	 * @param analysisReport
	 */
	public BuildComponentsGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		// The same fixed file name and label are passed to the superclass and reused by publishDoc
		// when the file is published.
		super(analysisReport, "buildComponents.xml", //$NON-NLS-1$
				Messages.BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL);
	}
    
    /**
     * Generate the document holding the build components of the analysis report.
     */
    @Override
    public Document generateDocument() throws TeamRepositoryException {
    	enter("createDocument");
    	try {
			// Get a document builder factory with namespace awareness set
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness matters because the factory's builder creates the empty document
			// that the build components element is added to.
			documentBuilderFactory.setNamespaceAware(true);

			// Create a new document with appropriate namespaces
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			fDocument = documentBuilder.newDocument();

			// The build components element becomes the document's single root.
			fDocument.appendChild(BuildComponentsUtil.getBuildComponentsElement(fAnalysisReport.getBuildComponents(), fDocument));

		} catch (ParserConfigurationException e) {
			// A parser configuration failure is rethrown as a repository exception, so callers
			// only handle TeamRepositoryException.
			throw new TeamRepositoryException(Messages.BuildComponentsGenerator_1, e);
		}
    	exit("createDocument");
		return fDocument;
    }

    @Override
    public File createFile() throws TeamRepositoryException {
    	enter("createFile");
    	try {
			// Create a temporary file to write the DOM out to
			fFile = File.createTempFile("buildComponents", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			Source source = new DOMSource(fDocument); // our DOM document
			// The file's URI path is passed as the result target rather than an open stream, so no
			// stream has to be closed here.
			Result result = new StreamResult(fFile.toURI().getPath()); // a file
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// Indentation is turned on here, and the Xalan-specific key below sets its width to
			// three spaces per nesting level.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// This is technically IBM Apache Specific
			transformer.setOutputProperty(
					"{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(source, result);
		} catch (TransformerException e) {
			// Transformer and I/O failures are wrapped with the same message.
			throw new TeamRepositoryException(Messages.BuildComponentsGenerator_7, e);
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.BuildComponentsGenerator_7, e);
		}

    	exit("createFile");
		return fFile;
    }

    @Override
    public void publishDoc() throws TeamRepositoryException {
    	enter("publishDoc");

        // The temporary file is published under the fixed name instead of its generated temporary
        // name.
        doPublishDoc(fFile, "buildComponents.xml", Messages.BuildableFilesGenerator_BUILD_COMPONENTS_FILE_LABEL); //$NON-NLS-1$

        IBuildResultHandle resultHandle = fAnalysisReport.getBuildResult();
		String baseURLString = (String)fAnalysisReport.getManagedBuildProperties().get("server.webapp.url"); //$NON-NLS-1$
		// The web application URL is preferred, and the repository address is used when that
		// property is null or empty.
		if (baseURLString == null || baseURLString.length() == 0)
			// if server.webapp.url is not set we can use the repository address
			baseURLString = (String)fAnalysisReport.getManagedBuildProperties().get("repositoryAddress"); //$NON-NLS-1$
		// For a base of <base>, the link becomes
		// <base>/systemdefinition_rest/buildComponent?buildResultUUID= followed by the build
		// result's UUID.
		String buildReportURL= baseURLString+"/systemdefinition_rest/buildComponent?buildResultUUID="+fAnalysisReport.getBuildResult().getItemId().getUuidValue(); //$NON-NLS-1$
		
		IBuildResultContribution externalLinksContributionLinks = BuildItemFactory.createBuildResultContribution();
		externalLinksContributionLinks.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		// The link is informational and does not affect the primary build result.
		externalLinksContributionLinks.setImpactsPrimaryResult(false);
		externalLinksContributionLinks.setLabel("buildComponents.xml"); //$NON-NLS-1$
		externalLinksContributionLinks.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL,buildReportURL);
		externalLinksContributionLinks.setComponentName(Messages.EXTERNAL_LINKS_REPORTS);
		
		getInternalBuildService().addBuildResultContributionsWithoutProcess(resultHandle, 
					 new IBuildResultContribution[] { externalLinksContributionLinks },
					 IBuildResult.PROPERTIES_COMPLETE); 
		
		// The temporary file is removed only after both the upload and the link contribution have
		// succeeded, and a failed delete is reported as a build exception.
		if (!fFile.delete())
			throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_FAILED_TO_DELETE, fFile.getAbsolutePath()));
    	exit("publishDoc");
    }
}
