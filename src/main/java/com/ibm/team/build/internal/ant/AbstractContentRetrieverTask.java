/*
 * Downloads one build result contribution's content to a local file as a base for Ant retriever
 * tasks. Subclasses supply the contribution id through getContributionId.
 * retrieveDataFromBuildResult loads the build result, scans its contributions of that id, and
 * writes the first one whose file name property passes matchesFile to the destination file. A
 * missing match, a null output file or a TeamRepositoryException is either thrown or logged as a
 * warning, depending on shouldFailOnError. isVerbose chooses between a full exception log and a
 * one-line message.
 */
package com.ibm.team.build.internal.ant;

import com.ibm.team.build.ant.task.AbstractRetrieverTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractContentRetrieverTask extends AbstractRetrieverTask {

    public static final String DEST_FILE_NAME = "destFileName"; //$NON-NLS-1$
    public static final String FILE_NAME = "fileName"; //$NON-NLS-1$

	private File fDestFileName = null;
	private String fFileName = null;

	protected File getDestFileName() {
		return fDestFileName;
	}
	
	public void setDestFileName(File destFileName) {
		fDestFileName = destFileName;
	}
	
	public String getFileName() {
		return fFileName;
	}
	
	public void setFileName(String fileName) {
		fFileName = fileName;
	}

    protected void collectAntAttributes(List antAttributes) {
        // Keeps the superclass's attributes in the list and appends this task's two.
        super.collectAntAttributes(antAttributes);
        antAttributes.add(new AbstractTeamBuildTask.FileAntAttribute(DEST_FILE_NAME, fDestFileName, true, false));
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(FILE_NAME, fFileName, true));
    }

    protected abstract String getContributionId();
    
    /**
     * Overridable match rule, exact and case-sensitive by default: a contribution with no file
     * name property never matches, and if fileName was never set, nothing matches.
     */
    protected boolean matchesFile(String contributedFileName) {
    	if(contributedFileName != null && contributedFileName.equals(fFileName)) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	public void retrieveDataFromBuildResult() throws Exception {
		
        IBuildResult buildResult = getBuildResult(IBuildResult.PROPERTIES_COMPLETE);
        
        // Only contributions registered under the subclass's id are returned, so files contributed
        // under other ids are never considered.
        IBuildResultContribution[] results = getTeamBuildClient().getBuildResultContributions(buildResult, getContributionId(), getProgressMonitor());
        IContent contributionContent = null;
        String fileName = null;
		// Stops at the first match, so any later contribution with the same file name is ignored.
		for (IBuildResultContribution contribution : results) {
			fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);

			if(matchesFile(fileName)) {
				contributionContent = contribution.getExtendedContributionData();
				break;
			}
		}

		// Also reached when the build result has no contributions of this id at all.
		if (contributionContent == null) {

            BuildException exception = new BuildException(NLS.bind(AntMessages.AbstractContentRetrieverTask_COULD_NOT_FIND_CONTENT, fFileName));
            // When failing, a verbose run logs the exception before throwing. Otherwise the method
            // warns that it is ignoring the failure and returns normally without writing any file.
            if (shouldFailOnError()) {
                if (isVerbose()) {
                    logException(exception, Project.MSG_WARN);
                }
            	throw exception;
            } else {
            	log(AntMessages.AbstractContentRetrieverTask_IGNORING_FAILURE, Project.MSG_WARN);
                if (isVerbose()) {
                    logException(exception, Project.MSG_WARN);
                } else {
                    log(exception.toString(), Project.MSG_WARN);
                }
            }
			
		} else {
		
            File outputfile = null;
            try {
                // Writes to the destination's absolute path. The returned file, not an exception,
                // tells whether the write produced output.
                outputfile = ContentUtil.contentToFile(getTeamRepository(), contributionContent, getProgressMonitor(),
                		(fDestFileName.getAbsolutePath()));
                // A null result is handled with the same fail-or-warn policy as a missing
                // contribution.
                if (outputfile == null) {
                    BuildException exception = new BuildException(NLS.bind(AntMessages.AbstractContentRetrieverTask_CONTENT_TO_FILE_FAILED, 
                            fDestFileName.getAbsoluteFile()));
                    if (shouldFailOnError()) {
                        if (isVerbose()) {
                            logException(exception, Project.MSG_WARN);
                        }
                        throw exception;
                    } else {
                         log(AntMessages.AbstractContentRetrieverTask_IGNORING_FAILURE, Project.MSG_WARN);
                         if (isVerbose()) {
                             logException(exception, Project.MSG_WARN);
                         } else {
                             log(exception.toString(), Project.MSG_WARN);
                         }
                    }
                } else if (isVerbose()) {
                    // Success is reported only in verbose mode, giving the written path and its
                    // length in bytes.
                    log(NLS.bind(AntMessages.AbstractContentRetrieverTask_FILE_WRITTEN_INFO, 
                            outputfile.getAbsoluteFile(), Long.valueOf(outputfile.length())));
                }
            
            } catch (TeamRepositoryException ex) {
                // Repository errors follow the same policy: rethrown unchanged when failing,
                // otherwise downgraded to warnings.
                if (shouldFailOnError()) {
                    if (isVerbose()) {
                        logException(ex, Project.MSG_WARN);
                    }
                    throw ex;
                } else {
                    log(AntMessages.AbstractContentRetrieverTask_IGNORING_FAILURE, Project.MSG_WARN);
                    if (isVerbose()) {
                        logException(ex, Project.MSG_WARN);
                    } else {
                        log(ex.toString(), Project.MSG_WARN);
                    }
                }
            }
		}
		
	}

}
