/*
 * Handles the REST side of registering Git repositories: each public method checks its request
 * parameter object, resolves item ids to process area or team area handles, calls the registration
 * service and turns the returned repository descriptors into DTOs. Stored server passwords never
 * leave in DTOs; any non-empty password is replaced by a twelve-asterisk mask, and on update that
 * same mask means "keep the stored password" while any other value is encrypted. Updates work on a
 * working copy of the stored descriptor, whose configuration and ref list are rebuilt before it is
 * handed back to the service. A separate flag read from the environment or system properties tells
 * the UI whether to hide Git menu options.
 */
package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRemoteRepositoryInvalidException;
import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.internal.IGitRepositoryRegistrationRestService;
import com.ibm.team.git.common.internal.IGitRepositoryRegistrationService;
import com.ibm.team.git.common.internal.model.GitFactory;
import com.ibm.team.git.common.internal.model.dto.DtoFactory;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.git.common.internal.util.JSONUtil;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * Keeps no per-request state beyond its logger; each call looks up the registration service again
 * through GetService(this, ...), so methods can be called in any order.
 */
public class GitRepositoryRegistrationRestService extends AbstractService implements
        IGitRepositoryRegistrationRestService {
    
    /**
     * Shared component logger; most debug output is guarded or cheap, but error output in the
     * update path is always written.
     */
    private static final Log _trace = GitCommonPlugin.getComponentLogger();
    
    public GitRepositoryRegistrationRestService() {
        super();
    }
    
    @Override
    public GitRepositoryDescriptorDTO postRegisterGitRepository(ParmsRegisterGitRepository parms)
            throws TeamRepositoryException,
            GitRepositoryAlreadyRegisteredException,
            UnsupportedProtocolException,
            MalformedURLException {

        // Name, url and owner item id must be non-empty; description is not checked and is passed
        // through as given, including null.
        GitServiceUtils.Assert(parms != null && 
                !StringUtils.IsNullOrEmpty(parms.name) && !StringUtils.IsNullOrEmpty(parms.url) && !StringUtils.IsNullOrEmpty(parms.ownerItemId),
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.postRegisterGitRepository()"),
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        if (_trace.isDebugEnabled())
            _trace.debug(String.format("GitRepositoryRegistrationRestService.postRegisterGitRepository(): url = %s, name = %s", //$NON-NLS-1$
                    parms.url, parms.name));
        
        IGitRepositoryRegistrationService grrs = GitServiceUtils.GetService(this, IGitRepositoryRegistrationService.class);
        // The owner id is resolved with the project area item type even though the handle is typed
        // as a general process area handle.
        IProcessAreaHandle hOwner = ItemUtils.FetchItemHandleFromItemId(this, parms.ownerItemId,
                IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);
        
        IGitRepositoryDescriptor rd = grrs.registerGitRepository(parms.url, parms.name, parms.description, hOwner);
        // The single descriptor is wrapped in an array so the shared converter can be reused; the
        // assert below demands exactly one non-null DTO back.
        GitRepositoryDescriptorDTO[] dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { rd });
        GitServiceUtils.Assert(dtos != null && dtos.length == 1 && dtos[0] != null,
                NLS.bind(Messages.getClientString("internal.error.message"),
                "GitRepositoryRegistrationRestService.postRegisterGitRepository(): Error while creating DTOs"));
        return dtos[0];
    }
    
    /**
     * Updates a registration found by key: edits a working copy of the stored descriptor, merges
     * the incoming configuration with the stored one, replaces all ref descriptors and asks the
     * service to persist the copy.
     */
    public GitRepositoryDescriptorDTO postUpdateRegisteredGitRepository(ParmsUpdateRegisteredGitRepository parms) 
            throws TeamRepositoryException,
            UnsupportedProtocolException,
            MalformedURLException {
        
        // Configuration data is required here, unlike on register, because
        // processConfigurationData rejects an empty incoming or stored configuration.
        GitServiceUtils.Assert(parms != null && 
                !StringUtils.IsNullOrEmpty(parms.repoKey) && !StringUtils.IsNullOrEmpty(parms.name) && 
                !StringUtils.IsNullOrEmpty(parms.url) && !StringUtils.IsNullOrEmpty(parms.ownerItemId) && !StringUtils.IsNullOrEmpty(parms.configurationData), 
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository()"), 
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        if (_trace.isDebugEnabled()) {
            _trace.debug(String.format("GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): url = %s, name = %s, key = %s", //$NON-NLS-1$
                    parms.url, parms.name, parms.repoKey));
            if (parms.refName != null && parms.refName.length > 0) {
                _trace.debug(String.format("GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): ref names = %s", //$NON-NLS-1$
                        Arrays.toString(parms.refName)));
            }
        }
        
        // refName and teamAreaItemId are parallel arrays: refName[i] is owned by
        // teamAreaItemId[i], so both must be present with equal length or both be null; for
        // example two ref names with one team area id are rejected.
        if (parms.refName != null && parms.teamAreaItemId != null) {
        	GitServiceUtils.Assert(parms.refName.length == parms.teamAreaItemId.length, 
        		NLS.bind(Messages.getClientString("illegal.argument.method.message"),
        		"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): refName and teamAreaItemId array length mismatch"), 
        		IllegalArgumentException.class);
        	
        } else {
        	GitServiceUtils.Assert(parms.refName == null && parms.teamAreaItemId == null, 
        				NLS.bind(Messages.getClientString("illegal.argument.method.message"),
        				"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Only one among refName / teamAreaItemId is null"), 
        				IllegalArgumentException.class);
        }
        
        IGitRepositoryRegistrationService grrs = GitServiceUtils.GetService(this, IGitRepositoryRegistrationService.class);
        // The descriptor found by key is fetched again in full by its UUID, and only the working
        // copy is edited, so rd keeps the stored values used below.
        IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);
        IGitRepositoryDescriptor copy = (IGitRepositoryDescriptor) ItemUtils.FetchItemFromItemId(this,
                rd.getItemId().getUuidValue(), IGitRepositoryDescriptor.ITEM_TYPE);
        copy = (IGitRepositoryDescriptor) copy.getWorkingCopy();
        copy.setName(parms.name);
        copy.setUrl(parms.url);
        copy.setDescription(parms.description);
        IProcessAreaHandle hOwner = ItemUtils.FetchItemHandleFromItemId(this, parms.ownerItemId,
                IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);
        copy.setOwner(hOwner);
        
        // The stored configuration comes from the original descriptor rd, not the copy, so the
        // masked password can be swapped back for the stored encrypted value.
        String existingConfigData = GitServiceUtils.RetrieveContent(this, rd.getConfigurationData());
        String processedConfigData = processConfigurationData(existingConfigData, parms.configurationData, copy);
        copy.setConfigurationData(GitServiceUtils.StoreContent(this, processedConfigData));
        
        // The ref list is replaced wholesale: cleared, then rebuilt from the request, so a request
        // without refName leaves the repository with no ref descriptors.
        List refDescriptors = copy.getRefDescriptors();
        refDescriptors.clear();
        if (parms.refName != null) {
            for (int ix = 0; ix < parms.refName.length; ix++) {
                IGitRefDescriptor refDescriptor = GitFactory.eINSTANCE.createGitRefDescriptor();
                refDescriptor.setRefName(parms.refName[ix]);
                // Descriptions are optional and may be shorter than the names; for three names and
                // one description, refs two and three get an empty description.
                if (parms.refDescription != null && parms.refDescription.length > ix)
                    refDescriptor.setDescription(parms.refDescription[ix]);
                else
                    refDescriptor.setDescription(""); //$NON-NLS-1$
                // The ref id is set to the same string as the ref name.
                refDescriptor.setRefId(parms.refName[ix]);
                // teamAreaItemId is non-null here because the pairing check above allows refName
                // only together with an equally long teamAreaItemId.
                ITeamAreaHandle hTA = ItemUtils.FetchItemHandleFromItemId(this, parms.teamAreaItemId[ix], 
                		ITeamAreaHandle.class, ITeamArea.ITEM_TYPE);
                refDescriptor.setOwner(hTA);
                refDescriptor.setRepository(copy);
                refDescriptors.add(refDescriptor);
            }
        }
        
        IGitRepositoryDescriptor result = null;
        GitRepositoryDescriptorDTO[] dtos = null;
        try {
            // The handle of the stored item names the update target, while the working copy
            // carries the new state.
            IGitRepositoryDescriptorHandle hGrd = ItemUtils.FetchItemHandleFromItemId(this, 
                    rd.getItemId().getUuidValue(), IGitRepositoryDescriptorHandle.class, IGitRepositoryDescriptor.ITEM_TYPE);
            result = grrs.updateRegisteredGitRepository(hGrd, copy);
            dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { result });
            GitServiceUtils.Assert(dtos != null && dtos.length == 1 && dtos[0] != null,
                    NLS.bind(Messages.getClientString("internal.error.message"),
                    "GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Error creating DTOs"));
        } catch (GitRemoteRepositoryInvalidException e) {
            _trace.error(String.format("GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Invalid remote repository; reason = %s", e.getMessage())); //$NON-NLS-1$
            result = e.getGitRepositoryDescriptor();
            dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { result }, e.getMessage());
            GitServiceUtils.Assert(dtos != null && dtos.length == 1 && dtos[0] != null,
                    NLS.bind(Messages.getClientString("internal.error.message"),
                    "GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Error creating DTOs"));
        }
        
        return dtos[0];
    }

    /**
     * Merges password handling into the incoming configuration JSON: an empty password returns the
     * input unchanged, the mask restores the stored encrypted password, and any other value is
     * encrypted against the given descriptor before the JSON is serialized again.
     */
    private String processConfigurationData(String existingConfigData, String configData, IGitRepositoryDescriptor rd) throws TeamRepositoryException {
        
        GitServiceUtils.Assert(!StringUtils.IsNullOrEmpty(existingConfigData) && !StringUtils.IsNullOrEmpty(configData), 
                NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitRepositoryRegistrationRestService.processConfigurationData()"),
                IllegalArgumentException.class);
        
        GitRepositoryDescriptorConfig rdCfg = JSONUtil.parseRepositoryDescriptorConfig(configData);
        GitRepositoryDescriptorConfig.GitServerCredentials gitServerCreds = rdCfg.getcom_ibm_team_git_config_git_server_credentials();
        String encryptedPassword = gitServerCreds.getEncryptedPassword();
        // With no incoming password the configuration is returned exactly as received, so the
        // stored password is not carried over.
        if (StringUtils.IsNullOrEmpty(encryptedPassword)) {
            _trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password = null/empty; returning"); //$NON-NLS-1$
            return configData;
        }
        // The same twelve-asterisk literal written by convertToRepositoryDescriptorDto; a client
        // that sends back what it read keeps the stored password.
        if ("************".equals(encryptedPassword)) { //$NON-NLS-1$
            GitRepositoryDescriptorConfig oldRdCfg = JSONUtil.parseRepositoryDescriptorConfig(existingConfigData);
            GitRepositoryDescriptorConfig.GitServerCredentials oldGitServerCreds = oldRdCfg.getcom_ibm_team_git_config_git_server_credentials();
            _trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password is Dummy; retrieving old password"); //$NON-NLS-1$
            gitServerCreds.setEncryptedPassword(oldGitServerCreds.getEncryptedPassword());
        } else {
            _trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password is valid; encrypting"); //$NON-NLS-1$
            // Any other value is taken as a new clear-text password and encrypted using the
            // working copy passed in as rd.
            encryptedPassword = GitServiceUtils.encryptString(rd, encryptedPassword);
            gitServerCreds.setEncryptedPassword(encryptedPassword);
        }
        rdCfg.setcom_ibm_team_git_config_git_server_credentials(gitServerCreds);
        
        // Only this path re-serializes the configuration; key order or formatting may therefore
        // differ from the incoming text.
        return JSONUtil.serializeRepositoryDescriptorConfig(rdCfg);
    }

    /**
     * Returns one registration by key, with its password masked by the converter.
     */
    public GitRepositoryDescriptorDTO getRegisteredGitRepository(ParmsGetRegisteredGitRepository parms) throws TeamRepositoryException {
        
        GitServiceUtils.Assert(parms != null && !StringUtils.IsNullOrEmpty(parms.repoKey), 
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.getRegisteredGitRepository()"),
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        IGitRepositoryRegistrationService grrs = GitServiceUtils.GetService(this, IGitRepositoryRegistrationService.class);
        IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);
        GitRepositoryDescriptorDTO[] dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { rd });
        GitServiceUtils.Assert(dtos != null && dtos.length == 1 && dtos[0] != null,
                NLS.bind(Messages.getClientString("internal.error.message"),
                "GitRepositoryRegistrationRestService.getRegisteredGitRepository(): Error creating DTOs"));
        return dtos[0];        
    }
    
    public GitRepositoryDescriptorDTO[] getAllRegisteredGitRepositories(ParmsGetAllRegisteredGitRepositories parms) throws TeamRepositoryException {
        
        // At least one owner id is needed; hint text and the recursive flag are passed through
        // unchecked.
        GitServiceUtils.Assert(parms != null && (parms.ownerItemIds != null) && (parms.ownerItemIds.length > 0), 
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.getAllRegisteredGitRepositories()"),
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        IGitRepositoryRegistrationService grrs = GitServiceUtils.GetService(this, IGitRepositoryRegistrationService.class);
        List<IProcessAreaHandle> hProcessAreaList = new LinkedList<IProcessAreaHandle>();
        // Each owner id is resolved in request order into a handle list, which is then copied into
        // the array the service expects.
        for (String ownerItemId : parms.ownerItemIds) {
	        IProcessAreaHandle hOwner = ItemUtils.FetchItemHandleFromItemId(this, ownerItemId,
	                IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);
	        hProcessAreaList.add(hOwner);
        }
        
        IProcessAreaHandle[] hProcessAreas = hProcessAreaList.toArray(new IProcessAreaHandle[hProcessAreaList.size()]);
        IGitRepositoryDescriptor[] rds = null;
        rds = grrs.getAllRegisteredGitRepositories(hProcessAreas, parms.hintText, parms.findRecursively);
        // The service may return any number of descriptors; the converter returns an array of the
        // same length, and an empty result gives an empty array.
        return convertToRepositoryDescriptorDto(this, rds);
    }
    
    /**
     * Looks the registration up by key first, so the service receives the item handle rather than
     * the key.
     */
    public void postUnregisterGitRepository(ParmsUnregisterGitRepository parms) throws TeamRepositoryException, IncorrectItemTypeException {
        
        GitServiceUtils.Assert(parms != null && !StringUtils.IsNullOrEmpty(parms.repoKey), 
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.postUnregisterGitRepository()"),
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        IGitRepositoryRegistrationService grrs = GitServiceUtils.GetService(this, IGitRepositoryRegistrationService.class);
        IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);
        grrs.unregisterGitRepository((IGitRepositoryDescriptorHandle) rd.getItemHandle());
    }
    
    /**
     * Overload used on the normal paths, where DTOs carry an empty message.
     */
    private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
            IGitRepositoryDescriptor[] repoDescriptors) throws TeamRepositoryException {
        return convertToRepositoryDescriptorDto(baseService, repoDescriptors, ""); //$NON-NLS-1$
    }
    
    /**
     * Builds one DTO per descriptor in the same order: copies key, name, url and description,
     * masks the password in the stored configuration, fetches the full owner process area and
     * converts the ref descriptors.
     */
    private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
            IGitRepositoryDescriptor[] repoDescriptors, String message) throws TeamRepositoryException {
        
        GitServiceUtils.Assert(baseService != null && repoDescriptors != null,
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.convertToRepositoryDescriptorDto()"),
                IllegalArgumentException.class);
        
        GitRepositoryDescriptorDTO[] dtos = new GitRepositoryDescriptorDTO[repoDescriptors.length];
        for (int i = 0; i < repoDescriptors.length; i++) {
            dtos[i] = DtoFactory.eINSTANCE.createGitRepositoryDescriptorDTO();
            dtos[i].setKey(repoDescriptors[i].getKey());
            dtos[i].setName(repoDescriptors[i].getName());
            dtos[i].setUrl(repoDescriptors[i].getUrl());
            dtos[i].setDescription(repoDescriptors[i].getDescription());
            String sConfigurationData = GitServiceUtils.RetrieveContent(this, repoDescriptors[i].getConfigurationData());
            GitRepositoryDescriptorConfig grdCfg = JSONUtil.parseRepositoryDescriptorConfig(sConfigurationData);
            GitRepositoryDescriptorConfig.GitServerCredentials gsc = grdCfg.getcom_ibm_team_git_config_git_server_credentials();
            // The mask is written only when a password exists, so an empty password still reads as
            // empty and on update returns the configuration unchanged instead of restoring the
            // stored one.
            if (! StringUtils.IsNullOrEmpty(gsc.getEncryptedPassword())) {
                gsc.setEncryptedPassword("************"); //$NON-NLS-1$
                grdCfg.setcom_ibm_team_git_config_git_server_credentials(gsc);
                sConfigurationData = JSONUtil.serializeRepositoryDescriptorConfig(grdCfg);
            }
            dtos[i].setConfigurationData(sConfigurationData);
            IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(baseService, repoDescriptors[i].getOwner(), IProcessArea.class);
            dtos[i].setOwner(pa);
            // Clearing before adding keeps each DTO's ref list holding exactly the descriptor's
            // refs.
            dtos[i].getRefDescriptors().clear();
            dtos[i].setMessage(message);
            if (repoDescriptors[i].getRefDescriptors().size() > 0)
                dtos[i].getRefDescriptors().addAll(convertToRefDescriptorDto(baseService, repoDescriptors[i].getRefDescriptors()));
        }
        return dtos;
    }

    /**
     * Converts ref descriptors in list order, fetching each owner as a full team area; the result
     * is a fixed-size list backed by the array, used only as the source of addAll.
     */
    private List convertToRefDescriptorDto(AbstractService baseService, List refDescriptors) throws TeamRepositoryException {
        
        GitServiceUtils.Assert(baseService != null && refDescriptors != null,
                NLS.bind(Messages.getClientString("illegal.argument.method.message"),
                "GitRepositoryRegistrationRestService.convertToRefDescriptorDto()"),
                IllegalArgumentException.class);  //$NON-NLS-1$
        
        GitRefDescriptorDTO[] dtos = new GitRefDescriptorDTO[refDescriptors.size()];
        for (int i = 0; i < refDescriptors.size(); i++) {
            IGitRefDescriptor refDescriptor = (IGitRefDescriptor) refDescriptors.get(i);
            dtos[i] = DtoFactory.eINSTANCE.createGitRefDescriptorDTO();
            dtos[i].setRefName(refDescriptor.getRefName());
            dtos[i].setRefId(refDescriptor.getRefId());
            dtos[i].setDescription(refDescriptor.getDescription());
            ITeamArea pa = (ITeamArea) ItemUtils.FetchItemFromHandle(baseService, refDescriptor.getOwner(), ITeamArea.class);
            dtos[i].setOwner(pa);
        }
        return Arrays.asList(dtos);
    }

	@Override
	public boolean getHideGitMenuOptions() {
        
		// Determining if the git menu options should be hidden from the UI
		boolean status = false;
		// The environment variable takes precedence; the system property is read only when the
		// variable is unset.
		String value = System.getenv("RTC_HIDE_GIT_MENU_OPTIONS");
        if (value == null) {
            _trace.debug("GitRepositoryRegistrationRestService.getHideGitMenuOption(): No environment variable defined; checking for property"); //$NON-NLS-1$
        	value = System.getProperty("com.ibm.team.git.config.hide.menu.options");
        }
        if (value != null) {
            _trace.debug(String.format("GitRepositoryRegistrationRestService.getHideGitMenuOption(): value = %s", value)); //$NON-NLS-1$
        	// Boolean.parseBoolean yields true only for "true" in any letter case; "TRUE" hides
        	// the menus, while "yes" or "1" leave them shown, as does having neither setting.
        	status = Boolean.parseBoolean(value);
        }
        _trace.debug(String.format("GitRepositoryRegistrationRestService.getHideGitMenuOption(): status = %s", status)); //$NON-NLS-1$
		return status;
	}
}
