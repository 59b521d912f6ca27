/*
 * Writes the report's mandatory subset to a temporary file and publishes it as
 * mandatorySubset.xml. createFile stores the file in fFile and publishDoc reads it, so createFile
 * must come first.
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

public class MandatorySubsetGenerator extends EntepriseBuildDocGenerator {
	/**
	 *  mandatorySubset.xml file name prefix
	 */
	public static final String MANDATORY_SUBSET_PREFIX = "mandatorySubset"; //$NON-NLS-1$
	/**
	 * mandatorySubset.xml file
	 */
	public static final String MANDATORY_SUBSET_FILE_NAME = MANDATORY_SUBSET_PREFIX + ".xml"; //$NON-NLS-1$

	public MandatorySubsetGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document generateDocument() throws TeamRepositoryException {
		// No DOM is built; the content comes from the subset serializer in createFile.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException {
		enter("createFileForMandatorySubset");
		OutputStreamWriter osw = null;
		try {
			// An empty suffix gives a name with no extension; the published name is set separately
			// in publishDoc.
			fFile = File.createTempFile(MANDATORY_SUBSET_PREFIX, ""); //$NON-NLS-1$
			String rec = BuildableSubsetSerializer.serializeSubset(
					fAnalysisReport.getMandatorySubset(), "" , //$NON-NLS-1$
					false, false);
			// OutputStreamWriter without a charset uses the platform default encoding.
			osw = new OutputStreamWriter(new FileOutputStream(fFile));
			osw.write(rec);
		} catch(Exception e) {
			// Any exception here is logged, not rethrown, so the method still returns whatever
			// fFile holds.
			logger.error(e.getMessage(), e);
		}finally{
			if(osw != null) {
				try {
					osw.close();
				} catch (Exception e) {
				}
			}
		}
		exit("createFileForMandatorySubset");
		return fFile;
	}

	/**
	 * {@inheritDoc}
	 */
	public void publishDoc() throws TeamRepositoryException  {
		enter("publishDoc");
		// Publishes fFile under the fixed name mandatorySubset.xml, regardless of the temp file's
		// own name.
		doPublishDoc(fFile, MANDATORY_SUBSET_FILE_NAME,	Messages.BuildableFilesGenerator_MANDATORY_SUBSET_FILE_LABEL);
		exit("publishDoc");
	}
}
