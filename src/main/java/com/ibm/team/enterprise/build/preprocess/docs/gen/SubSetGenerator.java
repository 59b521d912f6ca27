/*
 * Writes the analysis report's build subset to a temporary file and publishes it as
 * buildSubset.xml. createFile stores the file in fFile, which publishDoc then reads, so the two
 * must be called in that order.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetSerializer;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.w3c.dom.Document;

/**
 * This class takes care of creation of buildSubset.xml file after pre-processing.
 */
public class SubSetGenerator extends EntepriseBuildDocGenerator {
	/**
	 *  buildSubset.xml file name prefix
	 */
	public static final String BUILD_SUBSET_PREFIX = "buildSubset"; //$NON-NLS-1$
	/**
	 * buildSubset.xml file
	 */
	public static final String BUILD_SUBSET_FILE_NAME = BUILD_SUBSET_PREFIX + ".xml"; //$NON-NLS-1$

	public SubSetGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document generateDocument() throws TeamRepositoryException {
		// No DOM is built; the serializer in createFile produces the content.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException {
		enter("createFileForSubset");
		OutputStreamWriter osw = null;
		try {
			// The empty suffix gives no extension; the name buildSubset.xml is applied only when
			// publishing.
			fFile = File.createTempFile(BUILD_SUBSET_PREFIX, ""); //$NON-NLS-1$
			String rec = BuildableSubsetSerializer.serializeSubset(
					fAnalysisReport.getSubset(), "" , //$NON-NLS-1$
					false, false);
			osw = new OutputStreamWriter(new FileOutputStream(fFile));
			osw.write(rec);
		} catch(Exception e) {
			// Failures are logged, not thrown, and fFile is returned anyway.
			logger.error(e.getMessage(), e);
		}finally{
			if(osw != null) {
				try {
					osw.close();
				} catch (Exception e) {
				}
			}
		}
		exit("createFileForSubset");
		return fFile;
	}

	/**
	 * {@inheritDoc}
	 */
	public void publishDoc() throws TeamRepositoryException  {
		enter("publishDoc");
		// Publishes fFile as buildSubset.xml with its localized label.
		doPublishDoc(fFile, BUILD_SUBSET_FILE_NAME,	Messages.BuildableFilesGenerator_BUILD_SUBSET_FILE_LABEL);
		exit("publishDoc");
	}
}
