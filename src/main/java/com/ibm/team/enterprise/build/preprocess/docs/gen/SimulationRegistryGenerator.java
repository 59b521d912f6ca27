/*
 * Creates and publishes simulationRegistry.xml. createFile serializes a newly created, empty
 * registry from SimulationRegistryUtil into a temporary file, and publishDoc publishes that fFile.
 * publisExistingDoc instead publishes a caller-supplied file under the same name and label,
 * without createFile.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.build.common.simulationregistry.util.SimulationRegistryUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * This class handles creation of simulationRegistry.xml files
 */

public class SimulationRegistryGenerator extends EntepriseBuildDocGenerator {
	/**
	 * simulationRegistry.xml file name prefix
	 */
	public static final String SIMULATION_REGISTRY_PREFIX = "simulationRegistry"; //$NON-NLS-1$
	/**
	 * simulationRegistry.xml file
	 */
	public static final String SIMULATION_REGISTRY_XML = SIMULATION_REGISTRY_PREFIX + ".xml"; //$NON-NLS-1$

	public SimulationRegistryGenerator(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document generateDocument() throws TeamRepositoryException {
		enter("createDocument");
		exit("createDocument");

		// No document is built here; fDocument is returned as it stands.
		return fDocument;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException {
		enter("createFile");
		try{
			fFile = File.createTempFile(SIMULATION_REGISTRY_PREFIX, ".xml");	 //$NON-NLS-1$
			// The registry written is always a new one from createNewRegistry, not built from the
			// analysis report.
			SimulationRegistryUtil.serializeRegistry(SimulationRegistryUtil.createNewRegistry(), fFile);
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.SimulationRegistryGenerator_3, e); 
		}
		
		
		exit("createFile");
		return fFile;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void publishDoc() throws TeamRepositoryException  {
		enter("publishDoc");
		// Needs fFile from createFile.
		doPublishDoc(fFile, SIMULATION_REGISTRY_XML,	Messages.AntPreBuildParticipant_SIMULATION_REGISTRY_FILE_LABEL);
		exit("publishDoc");
	}
	
	
	/**
	 * Publishes an already existing registry file as simulationRegistry.xml.
	 */
	public void publisExistingDoc(File existingFile) throws TeamRepositoryException  {
		enter("publishExistingDoc");
		// Uses the same published name and label as publishDoc, but takes the file from the
		// caller, so it does not depend on fFile.
		doPublishDoc(existingFile, SIMULATION_REGISTRY_XML,	Messages.AntPreBuildParticipant_SIMULATION_REGISTRY_FILE_LABEL);
		exit("publishExistingDoc");
	}
}
