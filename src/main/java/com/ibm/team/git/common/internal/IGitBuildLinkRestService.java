package com.ibm.team.git.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

/**
 *  REST interface to provide JSON API to Git <-> Jenkins integration
 */
public interface IGitBuildLinkRestService extends ITeamModelledRestService {
	
	//---------------------------------------------------------------------------------------------
	//-----   Services related to build integration                                          ------
	//---------------------------------------------------------------------------------------------

	//post a jenkins build link, with flags indicating if build integration
	//and work item integration are desired
    public void postLinkBuild(
    			ParmsPostLinkBuild link) 
	throws TeamRepositoryException;
    
    /**
     * Every field starts as null or false, so code reading this wrapper must treat those values as
     * not supplied.
     */
    public final class ParmsPostLinkBuild implements IParameterWrapper {
        public String		jenkinsbuildname = null;
        public String		jenkinsbuildurl = null;
    	public boolean		buildintegration = false;
    	public String		builddefname= null;
    	public String		buildresultuuid= null;
        /**
         * Unlike buildintegration, work item integration is carried as a String rather than a
         * boolean.
         */
        public String		workitemintegration = null;
        /**
         * Work item ids to link; stays null when the caller lists none.
         */
        public String[]		wi = null;
    }
    
	//create a build result id for a jenkins build
    public String postCreateBuild(
    			ParmsPostCreateBuild link)
    	throws TeamRepositoryException;
    
    /**
     * The build definition is named by builddefid here, whereas ParmsPostLinkBuild uses
     * builddefname.
     */
    public final class ParmsPostCreateBuild implements IParameterWrapper {
        public String		jenkinsbuildname = null;
        public String		jenkinsbuildurl = null;
        public String		builddefid = null;
    }
    
    //complete a build result with a supplied status
    public void postCompleteBuild(
    			ParmsPostCompleteBuild link)
    	throws TeamRepositoryException, TeamServiceRegistryException;

    public final class ParmsPostCompleteBuild implements IParameterWrapper {
        public String		buildresultuuid = null;
    	/**
    	 * Defaults to 0, so an unset status cannot be told apart from an explicit 0.
    	 */
    	public int			status = 0;
    }

    //update a build result with the supplied jenkins build name and url

    public void postUpdateBuild(
    			ParmsPostUpdateBuild link)
    	throws TeamRepositoryException, TeamServiceRegistryException;

    /**
     * Carries the same name and url as ParmsPostCreateBuild, but for an existing result picked by
     * buildresultuuid.
     */
    public final class ParmsPostUpdateBuild implements IParameterWrapper {
        public String		buildresultuuid = null;
        public String		jenkinsbuildname = null;
        public String		jenkinsbuildurl = null;
    }


    //check that a build definition with the supplied id is mapped to the
    //supplied Jenkins instance
    public Boolean postValidateBuildDefinition(
    			ParmsPostValidateBuildDefinition link)
    	throws TeamRepositoryException;

    /**
     * Both fields are needed: the id picks the definition and jenkinsurl is the instance it must
     * be mapped to.
     */
    public final class ParmsPostValidateBuildDefinition implements IParameterWrapper {
        public String		builddefid = null;
        public String		jenkinsurl = null;
    }


	//---------------------------------------------------------------------------------------------
	//-----   Services related to work item integration                                      ------
	//---------------------------------------------------------------------------------------------

    //get the work item summary
    public String postValidateWorkItem(
    			ParmsPostValidateWorkItem link)
    	throws TeamRepositoryException;

    /**
     * Here wi is a single work item id, not the array used by ParmsPostLinkBuild and
     * ParmsPostWorkItemDetails.
     */
    public final class ParmsPostValidateWorkItem implements IParameterWrapper {
        public String wi = null;
    }

    //update build status on work item 
    public void postUpdateWorkItem(
    			ParmsPostUpdateWorkItem link)
    	throws TeamRepositoryException;

    public final class ParmsPostUpdateWorkItem implements IParameterWrapper {
        public String      wi = null;
        public String      comment = null;
    }

    //get the details for one or more work item(s)
    public String[] postWorkItemDetails(
    			ParmsPostWorkItemDetails link)
    	throws TeamRepositoryException;
    
    public final class ParmsPostWorkItemDetails implements IParameterWrapper {
        /**
         * C-style array declaration; the type is String[], the same as wi in ParmsPostLinkBuild.
         */
        public String      wi[] = null;
    }

}
