/*
 * Exposes Git repository registration over a REST-style interface: each public method checks its
 * parameter object, turns item id strings into process area or team area handles, and hands the
 * work to the registration service looked up through GitServiceUtils.GetService. Descriptors
 * returned by that service are turned into DTOs by one shared converter, which swaps any stored
 * encrypted password for a fixed mask string. On update, that same mask string means "keep the
 * stored password", while any other non-empty value is encrypted before it is stored. The update
 * path fetches the stored descriptor, edits a working copy, rebuilds its ref list and saves it; an
 * invalid remote repository comes back as a DTO with a message rather than as an exception. A
 * separate method reports whether Git menu options should be hidden, from an environment variable
 * or a system property.
 */
package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRemoteRepositoryInvalidException;
import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig.GitServerCredentials;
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
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * Holds no per-request state: every method looks up the registration service again, and the only
 * field is the shared logger.
 */
public class GitRepositoryRegistrationRestService extends AbstractService implements IGitRepositoryRegistrationRestService {

	/**
	 * Static component logger shared by all instances; the debug-level calls below are guarded
	 * only in some places.
	 */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	public GitRepositoryRegistrationRestService() {
		super();
	}

	/**
	 * Requires a non-null parms with non-empty name, url and currentPAItemId;
	 * GitServiceUtils.Assert is given IllegalArgumentException as the failure type when the check
	 * fails. description, secretKey and ownerItemId may be empty.
	 */
	@Override
	public GitRepositoryDescriptorDTO postRegisterGitRepository(ParmsRegisterGitRepository parms)
			throws TeamRepositoryException, GitRepositoryAlreadyRegisteredException,
			UnsupportedProtocolException, MalformedURLException {

		GitServiceUtils
				.Assert(parms != null
						&& (!StringUtils.IsNullOrEmpty(parms.name))
						&& (!StringUtils.IsNullOrEmpty(parms.url))
						&& (!StringUtils.IsNullOrEmpty(parms.currentPAItemId)),
						NLS.bind(
								Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationRestService.postRegisterGitRepository()"), //$NON-NLS-1$
						IllegalArgumentException.class);

		if (_trace.isDebugEnabled())
			_trace.debug(String
					.format("GitRepositoryRegistrationRestService.postRegisterGitRepository(): url = %s, name = %s", parms.url, parms.name)); //$NON-NLS-1$

		IGitRepositoryRegistrationService grrs = (IGitRepositoryRegistrationService) GitServiceUtils
				.GetService(this, IGitRepositoryRegistrationService.class);

		IProcessAreaHandle hOwner = null;
		// The owner is optional: a null or empty ownerItemId leaves hOwner null, and that null is
		// passed to the registration call.
		if (!StringUtils.IsNullOrEmpty(parms.ownerItemId)) {
			hOwner = (IProcessAreaHandle) ItemUtils.FetchItemHandleFromItemId(this, parms.ownerItemId,
					IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);
		}
		// Both the owner id and the current process area id are resolved with the project area
		// item type.
		IProcessAreaHandle currentPAHandle = (IProcessAreaHandle) ItemUtils.FetchItemHandleFromItemId(this,
				parms.currentPAItemId, IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);
		// secretKey and ownerPresent are passed through unchanged; the registration service builds
		// and stores the descriptor.
		IGitRepositoryDescriptor rd = grrs.registerGitRepository(parms.url, parms.name, parms.description, hOwner,
				currentPAHandle,
				parms.secretKey, parms.ownerPresent);

		// Wraps the single descriptor in a one-element array to reuse the array converter, with
		// the owner populated and an empty message.
		GitRepositoryDescriptorDTO[] dtos = convertToRepositoryDescriptorDto(this,
				new IGitRepositoryDescriptor[] { rd });

		// This check passes no exception class, unlike the argument checks above.
		GitServiceUtils
		.Assert(dtos != null && dtos.length == 1 && dtos[0]!=null,
				NLS.bind(
						Messages.getClientString("internal.error.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.postRegisterGitRepository()"+": "+"Error while creating DTOs")); //$NON-NLS-1$

		return dtos[0];
	}

	/**
	 * Requires non-empty repoKey, name, url and configurationData; description, secretKey,
	 * ownerItemId and the ref arrays may be missing.
	 */
	@Override
	public GitRepositoryDescriptorDTO postUpdateRegisteredGitRepository(ParmsUpdateRegisteredGitRepository parms)
			throws TeamRepositoryException, UnsupportedProtocolException, MalformedURLException {
		
		GitServiceUtils.Assert(parms != null
				&& (!StringUtils.IsNullOrEmpty(parms.repoKey)) && (!StringUtils.IsNullOrEmpty(parms.name))
				&& (!StringUtils.IsNullOrEmpty(parms.url)) && (!StringUtils.IsNullOrEmpty(parms.configurationData)),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		
		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): url = %s, name = %s, key = %s", parms.url, parms.name, parms.repoKey)); //$NON-NLS-1$
			
			if (parms.refName != null && parms.refName.length > 0)
				_trace.debug(String.format("GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): ref names = %s", Arrays.toString(parms.refName))); //$NON-NLS-1$
		}
			

		// refName and teamAreaItemId are parallel arrays matched by index, so three ref names need
		// exactly three team area ids.
		if (parms.refName != null && parms.teamAreaItemId != null) {
			GitServiceUtils
					.Assert(parms.refName.length == parms.teamAreaItemId.length,
							NLS.bind(
									Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
									"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): refName and teamAreaItemId array length mismatch"), //$NON-NLS-1$
							IllegalArgumentException.class);
		} else {
			// Passing one array without the other fails; passing neither is allowed and leaves the
			// repository with no refs after the rebuild below.
			GitServiceUtils
					.Assert(parms.refName == null && parms.teamAreaItemId == null,
							NLS.bind(
									Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
									"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Only one among refName / teamAreaItemId is null"), //$NON-NLS-1$
							IllegalArgumentException.class);
		}

		IGitRepositoryRegistrationService grrs = (IGitRepositoryRegistrationService) GitServiceUtils
				.GetService(this, IGitRepositoryRegistrationService.class);

		// Looks up the stored descriptor by key; rd is kept unchanged so its stored configuration
		// data can be read later.
		IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);

		// Fetches the full item again by its UUID and then takes a working copy, which is the
		// object all following setters edit.
		IGitRepositoryDescriptor copy = (IGitRepositoryDescriptor) ItemUtils.FetchItemFromItemId(this, rd.getItemId()
				.getUuidValue(), IGitRepositoryDescriptor.ITEM_TYPE);

		copy = (IGitRepositoryDescriptor) copy.getWorkingCopy();
		copy.setName(parms.name);

		copy.setUrl(parms.url);
		copy.setDescription(parms.description);
		copy.setSecretKey(parms.secretKey);

		IProcessAreaHandle hOwner = null;
		if (!StringUtils.IsNullOrEmpty(parms.ownerItemId)) {
			hOwner = (IProcessAreaHandle) ItemUtils.FetchItemHandleFromItemId(this, parms.ownerItemId,
					IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);

		}
		// The owner is set even when null, so leaving ownerItemId empty clears an existing owner.
		copy.setOwner(hOwner);
		copy.setOwnerPresent(parms.ownerPresent);

		// process config data
		String existingConfigData = GitServiceUtils.RetrieveContent(this, rd.getConfigurationData());
		// Merges the password rules; processConfigurationData requires the stored configuration to
		// be non-empty as well.
		String processedConfigData = processConfigurationData(existingConfigData, parms.configurationData, copy);

		// The stored content reference is replaced with newly stored content for the merged
		// configuration text.
		copy.setConfigurationData(GitServiceUtils.StoreContent(this, processedConfigData));

		// The working copy's own list is cleared and refilled, so refs missing from the request
		// are dropped rather than kept.
		List refDescriptors = copy.getRefDescriptors();

		// rebuild
		refDescriptors.clear();
		// The loop condition tests refName for null on every pass, so a null array gives zero
		// iterations.
		for (int ix = 0; parms.refName != null && ix < parms.refName.length; ++ix) {
			IGitRefDescriptor refDescriptor = GitFactory.eINSTANCE.createGitRefDescriptor();
			refDescriptor.setRefName(parms.refName[ix]);
			// refDescription may be shorter than refName: with three refs and two descriptions,
			// the third ref gets an empty description.
			if (parms.refDescription != null && parms.refDescription.length > ix) {
				refDescriptor.setDescription(parms.refDescription[ix]);
			} else {
				refDescriptor.setDescription(""); //$NON-NLS-1$
			}
			
			// refId must be equal to refName
			refDescriptor.setRefId(parms.refName[ix]);

			// Each team area id is resolved at the same index as its ref name, giving the ref its
			// owning team area.
			ITeamAreaHandle hTA = (ITeamAreaHandle) ItemUtils.FetchItemHandleFromItemId(this, parms.teamAreaItemId[ix],
					ITeamAreaHandle.class, ITeamArea.ITEM_TYPE);

			refDescriptor.setOwner(hTA);
			// Links each new ref back to the working copy it belongs to.
			refDescriptor.setRepository(copy);

			refDescriptors.add(refDescriptor);
		}

		// save and set the required state
		IGitRepositoryDescriptor result = null;
		GitRepositoryDescriptorDTO[] dtos = null;
		try {
			
			// A fresh handle to the stored descriptor is passed alongside the edited working copy
			// to the update call.
			IGitRepositoryDescriptorHandle hGrd = (IGitRepositoryDescriptorHandle)ItemUtils.FetchItemHandleFromItemId(this, rd.getItemId().getUuidValue(), IGitRepositoryDescriptorHandle.class, IGitRepositoryDescriptor.ITEM_TYPE);
			result = grrs.updateRegisteredGitRepository(hGrd, copy);
			
			dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { result });

			GitServiceUtils
					.Assert(dtos != null && dtos.length == 1 && dtos[0]!=null,
							NLS.bind(
									Messages.getClientString("internal.error.message"), //$NON-NLS-1$
									"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository()"+": "+"Error creating DTOs")); //$NON-NLS-1$

		}
		// an invalid remote repository is not rethrown; the descriptor is returned with the error message
		catch (GitRemoteRepositoryInvalidException e) {
			// The failure is logged at error level, without any guard, before the fallback DTO is
			// built.
			_trace.error(String.format(
					"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository(): Invalid remote repository; reason = %s",  //$NON-NLS-1$
					e.getMessage()));
			// The exception carries its own descriptor, which is used in place of an update
			// result.
			result = e.getGitRepositoryDescriptor();

			// The exception message is carried to the client in the DTO's message field, with the
			// owner populated.
			dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { result }, e.getMessage());

			GitServiceUtils
					.Assert(dtos != null && dtos.length == 1 && dtos[0] != null,
							NLS.bind(
									Messages.getClientString("internal.error.message"), //$NON-NLS-1$
									"GitRepositoryRegistrationRestService.postUpdateRegisteredGitRepository()"+": "+"Error creating DTOs")); //$NON-NLS-1$
		} 
		

		// dtos is assigned on both the success path and the invalid-repository path before this
		// point.
		return dtos[0];
	}

	/**
	 * process configurationData. 
	 * encrypt password, if one specified; if the dummy password is given,
	 * keep the stored one. 
	 * 
	 * @param existingConfigData
	 * @param configData
	 * @param rd 
	 * @return the serialized configuration data
	 * @throws TeamRepositoryException 
	 */
	private String processConfigurationData(String existingConfigData, String configData, IGitRepositoryDescriptor rd) throws TeamRepositoryException {
		// Both the stored and the incoming configuration text must be non-empty. The incoming JSON
		// is expected to contain a server credentials object.
		GitServiceUtils
		.Assert(!StringUtils.IsNullOrEmpty(existingConfigData) && !StringUtils.IsNullOrEmpty(configData),
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.processConfigurationData()"), //$NON-NLS-1$
				IllegalArgumentException.class);
		
		GitRepositoryDescriptorConfig rdCfg = JSONUtil.parseRepositoryDescriptorConfig(configData);
		GitServerCredentials gitServerCreds = rdCfg.getcom_ibm_team_git_config_git_server_credentials();
		String encryptedPassword = gitServerCreds.getEncryptedPassword(); 
		
		// if incoming password null/empty
		if (StringUtils.IsNullOrEmpty(encryptedPassword)) {
			// With no incoming password, the incoming text is stored as it is, so the previously
			// stored password is not carried over.
			_trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password = null/empty; returning");
			return configData;
		}	
		
		// if incoming Password is "Dummy", retrieve old password			
		if("************".equals(encryptedPassword)) {
			// The mask string is the same one the converter sends out, so a client that sends back
			// an unchanged DTO keeps the stored encrypted password, copied here from the old
			// configuration.
			GitRepositoryDescriptorConfig oldRdCfg = JSONUtil.parseRepositoryDescriptorConfig(existingConfigData);
			
			GitServerCredentials oldGitServerCreds = oldRdCfg.getcom_ibm_team_git_config_git_server_credentials(); 
			
			_trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password is Dummy; retrieving old password");
			
			gitServerCreds.setEncryptedPassword(oldGitServerCreds.getEncryptedPassword());
		}
		else {
			//encrypt incoming password
			_trace.debug("GitRepositoryRegistrationRestService.processConfigurationData(): Incoming password is valid; encrypting");			
			// Any other value is taken as a new plain password and encrypted through
			// GitServiceUtils.encryptString with the working copy descriptor.
			encryptedPassword = GitServiceUtils.encryptString(rd, encryptedPassword);						
			gitServerCreds.setEncryptedPassword(encryptedPassword);
		}	
		
		// The credentials object is set back on the configuration before it is serialized, and the
		// caller stores the resulting text.
		rdCfg.setcom_ibm_team_git_config_git_server_credentials(gitServerCreds);	
		return JSONUtil.serializeRepositoryDescriptorConfig(rdCfg);
	}

	/**
	 * Requires a non-empty repoKey. It looks up one descriptor and returns its DTO with the owner
	 * populated and an empty message.
	 */
	@Override
	public GitRepositoryDescriptorDTO getRegisteredGitRepository(ParmsGetRegisteredGitRepository parms)
			throws TeamRepositoryException {

		GitServiceUtils.Assert(parms != null && (!StringUtils.IsNullOrEmpty(parms.repoKey)),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.getRegisteredGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IGitRepositoryRegistrationService grrs = (IGitRepositoryRegistrationService) GitServiceUtils
				.GetService(this, IGitRepositoryRegistrationService.class);
		IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);
		GitRepositoryDescriptorDTO[] dtos = convertToRepositoryDescriptorDto(this, new IGitRepositoryDescriptor[] { rd });
				
		GitServiceUtils
		.Assert(dtos != null && dtos.length == 1 && dtos[0]!=null,
				NLS.bind(
						Messages.getClientString("internal.error.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.getRegisteredGitRepository()"+": "+"Error creating DTOs")); //$NON-NLS-1$

		return dtos[0];
	}

	/**
	 * Requires at least one owner id; hintText and findRecursively are passed through to the
	 * registration service unchanged.
	 */
	@Override
	public GitRepositoryDescriptorDTO[] getAllRegisteredGitRepositories(ParmsGetAllRegisteredGitRepositories parms)
			throws TeamRepositoryException {

		GitServiceUtils.Assert(parms != null && parms.ownerItemIds != null && parms.ownerItemIds.length > 0,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.getAllRegisteredGitRepositories()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IGitRepositoryRegistrationService grrs = (IGitRepositoryRegistrationService) GitServiceUtils
				.GetService(this, IGitRepositoryRegistrationService.class);

		List<IProcessAreaHandle> hProcessAreaList = new LinkedList<IProcessAreaHandle>();
		// Each owner id is resolved with the project area item type, and the list keeps the order
		// of the request.
		for (String ownerItemId : parms.ownerItemIds) {
			IProcessAreaHandle hOwner = (IProcessAreaHandle) ItemUtils.FetchItemHandleFromItemId(this, ownerItemId,
					IProcessAreaHandle.class, IProjectArea.ITEM_TYPE);

			// add to list
			hProcessAreaList.add(hOwner);
		}

		// list to array
		IProcessAreaHandle[] hProcessAreas = hProcessAreaList.toArray(new IProcessAreaHandle[hProcessAreaList.size()]);

		// get All registered git repositorites, for the given processarea list
		IGitRepositoryDescriptor[] rds = null;
		rds = grrs.getAllRegisteredGitRepositories(hProcessAreas, parms.hintText, parms.findRecursively);

		// dto conversion
		GitRepositoryDescriptorDTO[] results = convertToRepositoryDescriptorDto(this, rds, parms.populateProcessOwner);
		// parms.populateOwner decides only whether the full owner item is attached; owner name and
		// id are filled in either way.
		if (results != null) {
			// sort the repositories based on names
			Arrays.sort(results, new Comparator<GitRepositoryDescriptorDTO>() {

				// Orders DTOs by name with String.compareTo, which is case-sensitive, so "Zeta"
				// sorts before "alpha"; a null name on the first argument returns -1.
				public int compare(GitRepositoryDescriptorDTO dto1, GitRepositoryDescriptorDTO dto2) {

					if (dto1.getName() != null) {

						return dto1.getName().compareTo(dto2.getName());
					} else {
						return -1;
					}
				}

			});
		}
		// An empty descriptor array from the service gives an empty, not null, result.
		return results;

	}

	/**
	 * Requires a non-empty repoKey. The descriptor is found by key, and its item handle is passed
	 * to the unregister call.
	 */
	@Override
	public void postUnregisterGitRepository(ParmsUnregisterGitRepository parms) throws TeamRepositoryException,

	IncorrectItemTypeException {
		GitServiceUtils.Assert(parms != null && (!StringUtils.IsNullOrEmpty(parms.repoKey)),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.postUnregisterGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IGitRepositoryRegistrationService grrs = (IGitRepositoryRegistrationService) GitServiceUtils
				.GetService(this, IGitRepositoryRegistrationService.class);
		IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(parms.repoKey);
		grrs.unregisterGitRepository((IGitRepositoryDescriptorHandle) rd.getItemHandle());

	}

	/**
	 * Converter
	 * 
	 * @param repoDescriptors
	 * @return
	 * @throws TeamRepositoryException
	 */
	private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
			IGitRepositoryDescriptor[] repoDescriptors) throws TeamRepositoryException {
		// Convenience overload that populates the owner and uses an empty message.
		return convertToRepositoryDescriptorDto(baseService, repoDescriptors, true);
	}

	/**
	 * Converter
	 * 
	 * @param repoDescriptors
	 * @return
	 * @throws TeamRepositoryException
	 */
	private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
			IGitRepositoryDescriptor[] repoDescriptors, boolean populateOwner) throws TeamRepositoryException {

		// Convenience overload that keeps the caller's populateOwner choice and uses an empty
		// message.
		return convertToRepositoryDescriptorDto(baseService, repoDescriptors, populateOwner, "");
	}

	private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
			IGitRepositoryDescriptor[] repoDescriptors, String message) throws TeamRepositoryException {

		// Convenience overload for the invalid-repository path: it populates the owner and carries
		// the given message.
		return convertToRepositoryDescriptorDto(baseService, repoDescriptors, true, message);
	}

	/**
	 * The single converter that every overload ends in. It builds one DTO per descriptor in the
	 * same order, and an empty input array gives an empty output array.
	 */
	private GitRepositoryDescriptorDTO[] convertToRepositoryDescriptorDto(AbstractService baseService,
			IGitRepositoryDescriptor[] repoDescriptors, boolean populateOwner, String message)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(baseService != null && repoDescriptors != null,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.convertToRepositoryDescriptorDto()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		GitRepositoryDescriptorDTO[] dtos = new GitRepositoryDescriptorDTO[repoDescriptors.length];
		for (int i = 0; i < repoDescriptors.length; ++i) {
			dtos[i] = DtoFactory.eINSTANCE.createGitRepositoryDescriptorDTO();
			dtos[i].setKey(repoDescriptors[i].getKey());
			dtos[i].setName(repoDescriptors[i].getName());
			dtos[i].setUrl(repoDescriptors[i].getUrl());
			dtos[i].setDescription(repoDescriptors[i].getDescription());
			dtos[i].setSecretKey(repoDescriptors[i].getSecretKey());

			// Reads the stored configuration text so the password inside it can be masked before
			// it leaves the server.
			String sConfigurationData = GitServiceUtils.RetrieveContent(this, repoDescriptors[i]
					.getConfigurationData());
			

			// don't send back encrypted password. Instead send dummy string : ************
			GitRepositoryDescriptorConfig grdCfg = JSONUtil.parseRepositoryDescriptorConfig(sConfigurationData);		
			GitServerCredentials gsc = grdCfg.getcom_ibm_team_git_config_git_server_credentials(); 
			// Only a non-empty encrypted password is replaced with the mask, and the JSON is
			// re-serialized only in that case, so an empty password reaches the client as empty.
			if (!StringUtils.IsNullOrEmpty(gsc.getEncryptedPassword())) {				
				gsc.setEncryptedPassword("************");
				grdCfg.setcom_ibm_team_git_config_git_server_credentials(gsc);	
				sConfigurationData = JSONUtil.serializeRepositoryDescriptorConfig(grdCfg);				
			}
								
			dtos[i].setConfigurationData(sConfigurationData);
			

			// isOwnerPa is true only when the owner is a project area; name and item id are set
			// whenever an owner exists.
			if (repoDescriptors[i].getOwner() != null) {
				IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(baseService, repoDescriptors[i]
						.getOwner(), IProcessArea.class);
				dtos[i].setIsOwnerPa(pa instanceof IProjectArea);
				dtos[i].setOwnerName(pa.getName());
				dtos[i].setOwnerItemId(pa.getItemId().getUuidValue());

				// The full process area item is attached only when populateOwner is true.
				if (populateOwner) {
					dtos[i].setOwner((IProcessArea) pa);
				}
			}

			dtos[i].setOwnerPresent(repoDescriptors[i].isOwnerPresent());
			// The ref list is cleared before refs are added, and the message is always set, as an
			// empty string when there is none.
			dtos[i].getRefDescriptors().clear();
			dtos[i].setMessage(message);

			if (repoDescriptors[i].getRefDescriptors().size() > 0) {
				dtos[i].getRefDescriptors().addAll(
						convertToRefDescriptorDto(baseService, repoDescriptors[i].getRefDescriptors()));
			}
		}

		return dtos;
	}

	/**
	 * Converts a list of IGitRefDescriptor into List of IGitRefDescriptoDto
	 * 
	 * @param refDescriptors
	 * @return
	 * @throws TeamRepositoryException
	 */
	private List convertToRefDescriptorDto(AbstractService baseService, List refDescriptors)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(baseService != null && refDescriptors != null,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationRestService.convertToRefDescriptorDto()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// Builds the ref DTOs in the same index order as the descriptor's ref list.
		GitRefDescriptorDTO[] dtos = new GitRefDescriptorDTO[refDescriptors.size()];

		for (int i = 0; i < refDescriptors.size(); ++i) {
			IGitRefDescriptor refDescriptor = (IGitRefDescriptor) refDescriptors.get(i);
			dtos[i] = DtoFactory.eINSTANCE.createGitRefDescriptorDTO();
			dtos[i].setRefName(refDescriptor.getRefName());
			dtos[i].setRefId(refDescriptor.getRefId());
			dtos[i].setDescription(refDescriptor.getDescription());

			// Each ref's owner handle is fetched as a team area item, matching how the update path
			// assigns ref owners.
			ITeamArea pa = (ITeamArea) ItemUtils.FetchItemFromHandle(baseService, refDescriptor.getOwner(),
					ITeamArea.class);

			dtos[i].setOwner((com.ibm.team.process.common.IProcessArea) pa);
		}

		// Arrays.asList returns a fixed-size list backed by the array; the caller only copies it
		// with addAll.
		return Arrays.asList(dtos);
	}

	/**
	 * Determines if the git menu options should be hidden. This method
	 * returns a boolean value of true or false. If the environment variable
	 * RTC_HIDE_GIT_MENU_OPTIONS or the property
	 * com.ibm.team.git.config.hide.menu.options is set to true, then the git
	 * menu options will be hidden. If the RTC_HIDE_GIT_MENU_OPTIONS is set,
	 * the property value is ignored.
	 * 
	 */
	public boolean getHideGitMenuOptions() {
		// The environment variable takes precedence whenever it is set, even to "false": with the
		// variable "false" and the property "true", the result is false.
		boolean status = false;
		String value = System.getenv("RTC_HIDE_GIT_MENU_OPTIONS");//$NON-NLS-1$
		if (value == null) {
			_trace.debug("GitRepositoryRegistrationRestService.getHideGitMenuOption(): No environment variable defined; checking for property"); //$NON-NLS-1$
			value = System.getProperty("com.ibm.team.git.config.hide.menu.options");//$NON-NLS-1$
		}

		if (value != null) {
			_trace.debug(String.format(
					"GitRepositoryRegistrationRestService.getHideGitMenuOption(): value = %s", value)); //$NON-NLS-1$
			// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
			// give false.
			status = Boolean.parseBoolean(value);
		}
		_trace.debug(String.format(
				"GitRepositoryRegistrationRestService.getHideGitMenuOption(): status = %s", status)); //$NON-NLS-1$

		return status;
	}
}
