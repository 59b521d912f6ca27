/*
 * Collects the files that extensions mark for always-build into a new subset labeled
 * userAddedFiles. It serializes that subset as a transitory file list into a temporary file and
 * publishes it as userAddedFiles.xml. createFile sets fFile and publishDoc reads it, so createFile
 * must run first.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetSerializer;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.w3c.dom.Document;

public class UserAddedFilesGenerator extends EntepriseBuildDocGenerator {
	/**
	 *  userAddedFiles.xml file name prefix
	 */
	public static final String USER_ADDED_FILE_PREFIX = "userAddedFiles"; //$NON-NLS-1$
	/**
	 * userAddedFiles.xml file
	 */
	public static final String USER_ADDED_FILE_NAME = USER_ADDED_FILE_PREFIX + ".xml"; //$NON-NLS-1$

	public UserAddedFilesGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document generateDocument() throws TeamRepositoryException {
		// No DOM is built; the content is produced by the serializer in createFile.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException {
		enter("createFileForExtensions");
		OutputStreamWriter osw = null;
		try {
			fFile = File.createTempFile(USER_ADDED_FILE_PREFIX, ""); //$NON-NLS-1$
			List<IBuildableFileDesc2> files = fAnalysisReport.getAlwaysBuildFilesFromExtensions();
			// A new subset object is created on each call, so files from earlier calls are not
			// carried over.
			IBuildableSubset2 bSubset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();
			bSubset.setLabel("userAddedFiles");
			bSubset.getBuildableFileDescs().addAll(files);
			// Uses the transitory file list form, unlike the plain subset serializer used for the
			// build and mandatory subsets.
			String rec = BuildableSubsetSerializer.serializeTransitoryFileList(
					bSubset, "userAddedFiles" //$NON-NLS-1$
					, "");	 //$NON-NLS-1$
			osw = new OutputStreamWriter(new FileOutputStream(fFile));
			osw.write(rec);
		} catch(Exception e) {
			// Any exception from building, serializing or writing is logged, not rethrown, and
			// fFile is still returned.
			logger.error(e.getMessage(), e);
		}finally{
			if(osw != null) {
				try {
					osw.close();
				} catch (Exception e) {
				}
			}
		}
		exit("createFileForExtensions");
		return fFile;
	}

	/**
	 * {@inheritDoc}
	 */
	public void publishDoc() throws TeamRepositoryException  {
		enter("publishDoc");
		// Publishes fFile under the fixed name userAddedFiles.xml.
		doPublishDoc(fFile, USER_ADDED_FILE_NAME,	Messages.BuildableFilesGenerator_USER_ADDED_FILES_LABEL);
		exit("publishDoc");
	}
}
