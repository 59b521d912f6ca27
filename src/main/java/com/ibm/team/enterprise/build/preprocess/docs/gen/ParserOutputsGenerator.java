/*
 * Builds an XML document listing the UUIDs of indirectly impacted files and writes it to a
 * temporary file. generateDocument fills fDocument with one bf:file element per UUID under a
 * bf:buildable root in the buildablefiles namespace. createFile passes that same fDocument to the
 * superclass helper, so generateDocument must run first.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>parserOutputs.xml is an XML document that contains the uuids of the indirectly
 * impacted files.
 */

public class ParserOutputsGenerator extends EntepriseBuildDocGenerator {
	/**
	 * parserOutputs.xml file
	 */
	public static final String PARSER_OPUTS_FILE = "parserOutputs.xml"; //$NON-NLS-1$

	public ParserOutputsGenerator(
			IEnterpriseBuildAnalysisReport enterpriseBuildAnalysisReport) {
		// Gets the file name constant and a localized label for the superclass.
		super(enterpriseBuildAnalysisReport,PARSER_OPUTS_FILE,Messages.BuildableFilesGenerator_PARSER_OUTPUTS_FILE_NAME);
	}

	@Override
	public Document generateDocument() throws TeamRepositoryException {
		enter("generateDocument");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try
		{
			fDocument = factory.newDocumentBuilder().newDocument();

		}catch( ParserConfigurationException e )
		{
			// A parser setup failure is wrapped and thrown before any element is created.
			throw new TeamRepositoryException(Messages.ParserOutputsGenerator_2, e);
		}


		// createElementNS with a prefixed qualified name binds bf: to the buildablefiles URI.
		Element buildable = fDocument.createElementNS( "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/","bf:buildable" ); //$NON-NLS-1$ //$NON-NLS-2$
		fDocument.appendChild( buildable );

		// A null result leaves the document with only the empty bf:buildable root; the list is
		// fetched again for the loop below.
		if(fAnalysisReport.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT) != null) {
			for(UUID imFileUUID : fAnalysisReport.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT)){
				Element fileElement = fDocument.createElementNS( "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/","bf:file" ); //$NON-NLS-1$ //$NON-NLS-2$
				// Each UUID is stored as the bf:uuid attribute, in the same namespace as the
				// element.
				fileElement.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/","bf:uuid",imFileUUID.getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$
				buildable.appendChild(fileElement);
			}
		}

		exit("createParserOutputFileDocument"); //$NON-NLS-1$
		return fDocument;
	}

	/**{@inheritDoc} */
	public File createFile() throws TeamRepositoryException {
		enter("createFile");
		try {
			// The superclass helper gets the document and the parserOutputs.xml name; all three
			// exception types are wrapped with one message.
			fFile = createTemporaryFileOnServer(fDocument,PARSER_OPUTS_FILE);
		} catch (TransformerConfigurationException e) {
			throw new TeamRepositoryException(Messages.ParserOutputsGenerator_8, e);
		} catch (TransformerException e) {
			throw new TeamRepositoryException(Messages.ParserOutputsGenerator_8, e);
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.ParserOutputsGenerator_8, e);
		}

		exit("createFile");
		return fFile;
	}
}
