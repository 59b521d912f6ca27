/*
 * Declares the REST operations for registering, updating, reading, listing and unregistering Git
 * repositories, plus one flag query. Each repository operation takes a parameter wrapper whose
 * public fields carry the request values. Register, update and get return a single descriptor DTO,
 * and the list operation returns an array of them. Every String and array field in the wrappers
 * starts as null, so any field the caller leaves out stays null.
 */
package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.net.MalformedURLException;

public interface IGitRepositoryRegistrationRestService extends
                                                       ITeamModelledRestService
{
    public final class ParmsRegisterGitRepository implements
                                                           IParameterWrapper
    {
        public String         name         = null;
        public String         description  = null;
        public String         url          = null;
        public String         ownerItemId  = null;
    }


    public final class ParmsUpdateRegisteredGitRepository implements
                                                           IParameterWrapper
    {
        public String         repoKey         = null;
        public String         name            = null;
        public String         description     = null;
        public String         url             = null;
        public String         ownerItemId     = null;
        public String         configurationData = null;

        /**
         * These are arrays rather than single values, so several ref entries can be sent in one
         * update request.
         */
        public String[]       refName         = null;
        public String[]       refDescription  = null;
        public String[]       teamAreaItemId  = null;
    }


    public final class ParmsGetRegisteredGitRepository implements
                                                           IParameterWrapper
    {
        public String         repoKey         = null;
    }


    public final class ParmsGetAllRegisteredGitRepositories implements
                                                           IParameterWrapper
    {
        public String[]       ownerItemIds    = null;
        public String         hintText        = null;
        /**
         * This defaults to false while populateProcessOwner defaults to true, so a wrapper left
         * untouched asks for a non-recursive search with process owners populated.
         */
        public boolean        findRecursively = false;
        public boolean        populateProcessOwner = true;
    }


    public final class ParmsUnregisterGitRepository implements
                                                           IParameterWrapper
    {
        public String         repoKey         = null;
    }
    
   
    /**
     * The url-related exceptions are checked, so callers must handle a malformed or unsupported
     * url as well as an already registered repository.
     */
    public GitRepositoryDescriptorDTO postRegisterGitRepository(
                    IGitRepositoryRegistrationRestService.ParmsRegisterGitRepository param)    
    throws TeamRepositoryException, GitRepositoryAlreadyRegisteredException, UnsupportedProtocolException, MalformedURLException;
    
    
    /**
     * Unlike registration, this declares no already-registered exception, but it keeps the same
     * url-related exceptions.
     */
    public GitRepositoryDescriptorDTO postUpdateRegisteredGitRepository(
                    IGitRepositoryRegistrationRestService.ParmsUpdateRegisteredGitRepository param)
    throws TeamRepositoryException, UnsupportedProtocolException, MalformedURLException;
    
    
    /**
     * Keyed by repoKey alone. It shares IncorrectItemTypeException with unregistration, the only
     * other operation that takes just a key.
     */
    public GitRepositoryDescriptorDTO getRegisteredGitRepository(
                                        IGitRepositoryRegistrationRestService.ParmsGetRegisteredGitRepository param)
    throws TeamRepositoryException, IncorrectItemTypeException;
    
    
    /**
     * The only checked exception declared here is TeamRepositoryException.
     */
    public GitRepositoryDescriptorDTO[] getAllRegisteredGitRepositories(
                                        IGitRepositoryRegistrationRestService.ParmsGetAllRegisteredGitRepositories param)
    throws TeamRepositoryException;
    
    
    public void postUnregisterGitRepository(
                                        IGitRepositoryRegistrationRestService.ParmsUnregisterGitRepository param)
    throws TeamRepositoryException, IncorrectItemTypeException;
    
    
    /**
     * This takes no parameter wrapper, unlike every other operation in this interface.
     */
    public boolean getHideGitMenuOptions();
}
