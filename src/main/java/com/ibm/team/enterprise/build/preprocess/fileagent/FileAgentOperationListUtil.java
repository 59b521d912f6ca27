package com.ibm.team.enterprise.build.preprocess.fileagent;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Utility to retrieve the FileAgent list of files to load from a previous build.
 *
 */
public class FileAgentOperationListUtil {
    
    /**
     *  Fetch the list of files to load from the FileAgent operation list of a previous build result.
     *  
     *  @param buildResult - The build result whose contributions are searched
     *  @param internalTeamBuildService - The internal Build Service
     *  @param contentService - The Content Service
     *  @param buildLog - build log for errors
     *  @return The list of files to load, or null if none is found or on any error
     */
    public static List<String> fetchLoadFilesFromBuildResult(IBuildResultHandle buildResult,
    		IInternalTeamBuildService   internalTeamBuildService,
    		IContentService             contentService,
    		PrintWriter                 buildLog)
    		throws IllegalArgumentException, TeamRepositoryException {
    	
        // fetch contributions looking for previous list
        IBuildResultContribution[] previousContributions = internalTeamBuildService
                .getBuildResultContributions(buildResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
        // With no artifact contributions the loop is skipped and the method falls through to
        // return null.
        if (previousContributions.length > 0) {
            for (IBuildResultContribution contribution : previousContributions) {
                // Only the first contribution named FAOperationList.xml is read. Every path inside
                // the match returns, so later contributions with the same name are never examined.
                String fileName = contribution
                        .getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                // verify we have the right file
                if("FAOperationList.xml".equals(fileName)) { //$NON-NLS-1$
	                IContent content = contribution.getExtendedContributionData();
	                // The 8 KB is only the starting capacity; the stream grows for larger content.
	                ByteArrayOutputStream bytes = new ByteArrayOutputStream(8 * 1024);
	                // A TeamRepositoryException from retrieval is not caught here and propagates
	                // to the caller.
	                contentService.retrieveContent(content, bytes);
	                String encoding = content.getCharacterEncoding();
	                // Content stored without a character encoding is decoded as UTF-8.
	                if (encoding == null) {
	                	encoding = "UTF-8"; //$NON-NLS-1$
	                }
	                
	                String xmlString = "";
	                try {
	                	xmlString = bytes.toString(encoding);
        
	                	// Empty content returns null right away; no parse is attempted and no
	                	// other contribution is tried.
	                	if (xmlString.equals("")) return null; // pretty much nothing there to parse
	                	else {
	                		try {
	                			// The decoded text is encoded again with the same encoding, so the
	                			// parser receives bytes in the encoding the content was stored
	                			// with.
	                			ByteArrayInputStream xstream = new ByteArrayInputStream(xmlString.getBytes(encoding));
	                			OperationListParser olp = new OperationListParser(xstream);	               		
	                			olp.parse();	                			
	                			return olp.getFilesToLoad();	        
	                			                 		
	                		} catch (Exception e) {
	                			// Any parser failure is logged and turned into null, so callers
	                			// see the same result as when no list exists.
	                			buildLog.println("An exception occurred while parsing the FAOperationList.xml file from a previous build. Details: "+e.getLocalizedMessage());
	                			return null;
	                		}
	                	}
	                		
	                	
	                }catch (UnsupportedEncodingException e) {
	                	// An encoding name the JVM does not know ends up here and also yields
	                	// null.
	                	buildLog.println("An exception occurred while processing the FAOperationList.xml file from a previous build. Details: "+e.getLocalizedMessage());
	                	return null; // didn't expect to get here, but be graceful
	                }
                }              
            }
        }
        return null;
    }

}
