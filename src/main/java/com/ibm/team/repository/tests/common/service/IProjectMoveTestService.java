/*
 * Declares a modelled REST service made of post-prefixed operations, with nested wrapper classes
 * whose public fields carry the parameters. Input arrives through these wrappers: a source and
 * target URI pair, a project-area string, a rebuild flag and a directory. Operations that return a
 * result return strings, except postInitalizeDatabase, which returns a boolean.
 * postCreateSourceData's result is documented as a JSON string of project ids. postReset and
 * postInitializeTests declare no checked exception.
 */
package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IProjectMoveTestService extends ITeamModelledRestService {

    final public static class ParamsInitializeTests implements IParameterWrapper {
        public String sourceUri;
        public String targetUri;
    }
    
    public static class ParamsValidateTargetData implements IParameterWrapper {
        public String projectAreas;
    }

    public static final class InitializeDatabaseParameters implements IParameterWrapper {
        public boolean forceRebuild;
    }
    
    public void postReset();
    
    public String postSayHello() throws TeamRepositoryException;
    
    public void postInitializeTests(ParamsInitializeTests params);
    
    /**
     * @return a json string of the project ids.
     */
    public String postCreateSourceData() throws TeamRepositoryException;
    
    public void postCreateTargetData() throws TeamRepositoryException;

    /**
     * Validates the source data
     */
    public String postValidateSourceData() throws TeamRepositoryException;
    
    /**
     * Validates the target data
     * @param params
     * @return the result of the validation.
     * @throws TeamRepositoryException
     */
    public String postValidateTargetData(ParamsValidateTargetData params) throws TeamRepositoryException;
    
    /**
     * If the caller does not set forceRebuild, it stays at Java's default of false.
     */
    public boolean postInitalizeDatabase(InitializeDatabaseParameters params) throws TeamRepositoryException;

    /**
     * Both sync operations below take this wrapper, so one directory field serves save and load.
     */
    public static final class PostSyncParameters implements IParameterWrapper {
        public String dir;
    }
    public void postSyncSave(PostSyncParameters params) throws TeamRepositoryException;
    
    public void postSyncLoad(PostSyncParameters params) throws TeamRepositoryException;

}
