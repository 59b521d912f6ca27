/*
 * Writes the current simulation registry to an XML file and publishes it on a build result. When
 * no registry is available the task does nothing, not even removing an older output file.
 * Otherwise it deletes any existing output file and, if the simulation output check is enabled,
 * refreshes each entry's binary-exists flag. It then serializes the registry and publishes the
 * file as an extended artifact contribution. Publishing uses the repository held by the InitTask
 * singleton and needs buildResultUUID set. It then removes one older contribution whose file name
 * matches.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistry;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.enterprise.build.common.simulationregistry.util.SimulationRegistryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class SimulationRegistryTask extends Task {
    /**
     * This name is used both for the output file and for matching older contributions by their
     * file-name property in publishFile.
     */
    public static final String SIMULATION_REGISTRY_XML = "simulationRegistry.xml";
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    private static final String TEXT_XML = "text/xml";  //$NON-NLS-1$
    
    /**
     * Parsed with UUID.valueOf in publishFile, so it must hold a UUID string by the time the
     * registry is published.
     */
    private String buildResultUUID;
    
    @Override
    public void execute() throws BuildException {

        ISimulationRegistry registry = SimulationUtil.getRegistry();
        if (registry == null) {
            return;
        }
        
        File outfile = getOutputFile();
        // The result of delete is ignored; serializeRegistry then writes the file anew.
        if (outfile.exists()) {
            outfile.delete();
        }
        
        // The flags are refreshed before serialization so that the written XML carries the updated
        // binary-exists values.
        if (SimulationUtil.isSimulationBuildOutputCheck(this)) {
            bulkUpdateBinaryFileExists(registry);
        }
        
        // Any exception from serializing or publishing, including a TeamRepositoryException or an
        // earlier BuildException, is wrapped in a new BuildException.
        try {
            SimulationRegistryUtil.serializeRegistry(registry, outfile);
            publishFile(outfile, Messages.SIMULATION_REGISTRY_LABEL);
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Returns a File object referencing the output file for the simulation registry.
     * 
     * @return a File object referencing the simulation registry XML.
     */
    protected File getOutputFile() {
        // The file sits directly in the directory named by the fetch destination property, so that
        // property must be set when the task runs.
        return new File(new File(getProject().getProperty("team.enterprise.scm.fetchDestination")), SIMULATION_REGISTRY_XML); //$NON-NLS-1$
    }

    /**
     * Publishes the specified file.
     * 
     * @param file The file to be published.
     * @param fileLabel The file's label to be used when adding this file as a build result contribution.
     * 
     * @throws TeamRepositoryException if the file cannot be published.
     */
    protected void publishFile(final File file, final String fileLabel)
            throws TeamRepositoryException {
        ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
        // The handle is built locally from the UUID without fetching the build result; no
        // repository call happens here.
        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
        String contributionStatus = BuildStatus.OK.name();

        ContentPublisher filePublisher = new ContentPublisher(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID,
        		file.getAbsolutePath(), fileLabel, TEXT_XML, UTF_8);
        
        IBuildResultContribution contribution = filePublisher.publish(buildResultHandle, BuildStatus.valueOf(contributionStatus), teamRepository);
        // A null result from the publisher is treated as failure, and the message names the
        // publisher class.
        if (contribution == null) {
            throw new BuildException(NLS.bind(Messages.PUBLISH_FAILED, filePublisher.getClass().getSimpleName()));
        }
        
        // Remove the first previously published simulation registry contribution, keeping the new one
        ITeamBuildClient client = ClientFactory.getTeamBuildClient(teamRepository);
        // The list can include the contribution just published, which the loop skips by equality.
        IBuildResultContribution[] contribs = client.getBuildResultContributions(buildResultHandle, IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, null);
        if ((contribs == null) || (contribs.length == 0)) {
        	return;
        }
        
        for (IBuildResultContribution contrib: contribs) {
        	if (contrib.equals(contribution)) {
        		continue;
        	}
        	String fileName = contrib.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
        	// Contributions with any other file name, or with none, are left untouched.
        	if (!SIMULATION_REGISTRY_XML.equals(fileName)) {
        		// not same name, keep
        		continue;
        	}
        	// Only the first older match is deleted before returning. With two older registry
        	// contributions, one is removed and one remains beside the new one.
        	client.deleteBuildResultContributions(buildResultHandle, new IBuildResultContribution[] { contrib }, null);
        	return;
        }

    }
    
    public void setBuildResultUUID(String buildResultUUID) {
        this.buildResultUUID = buildResultUUID;
    }
    
    public String getBuildResultUUID() {
        return this.buildResultUUID;
    }
    
    /**
     * Refresh build outputs to see which files exist
     */
    public void bulkUpdateBinaryFileExists(ISimulationRegistry registry) {
        try {
            // An empty registry skips creating the file system helper altogether.
            if (registry.size() > 0) {
                IFileSystemUtil fileSystemUtil = FileSystemUtilFactory.createFileSystemUtil();
                for (Iterator<ISimulationRegistryFile> it = registry.iterator(); it.hasNext(); ) {
                    // The per-entry catch lets one failing lookup leave that entry unchanged while
                    // the rest are still checked. The outer catch covers failures of size,
                    // iterator or the factory.
                    try {
                        ISimulationRegistryFile registryFile = it.next();
                        registryFile.setBinaryExists(fileSystemUtil.fileExists(this, registryFile));
                    } catch (Exception e) {
                        // No need to interrupt main flow for syncing IBuildOutput existence
                    }
                }
            }            
        } catch (Exception e) {
            // No need to interrupt main flow for syncing IBuildOutput existence
        }
    }

}
