/*
 * Declares a modelled REST service that answers commit summary, commit detail and file-diff
 * queries with strings. Each query takes a parameter-wrapper object whose public fields carry the
 * repository UUID and the commit id.
 */
package com.ibm.team.git.common.internal.resource;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IGitModeledResourceRestService extends ITeamModelledRestService {
    
    class ParmsCommit implements IParameterWrapper {
        public String repoUUID = null;
        public String commitId = null;
    }
    
    class ParmsCommitDetails extends ParmsCommit implements IParameterWrapper {
        /**
         * This is an array, unlike the single pathSpec in ParmsDiff, so one details request can
         * name several paths.
         */
        public String [] pathSpecs = null;
    }
    
    final class ParmsDiff extends ParmsCommit implements IParameterWrapper {
        public String pathSpec = null;
    }

	String getCommitSummary(ParmsCommit parms) throws TeamRepositoryException;

	String getCommitDetails(ParmsCommitDetails parms) throws TeamRepositoryException;
	
	String getFileDiffData(ParmsDiff parms) throws TeamRepositoryException;
	

}
