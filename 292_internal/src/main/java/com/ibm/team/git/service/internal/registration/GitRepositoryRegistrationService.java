package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRemoteRepositoryException;
import com.ibm.team.git.common.GitRemoteRepositoryInvalidException;
import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.internal.IGitRepositoryRegistrationService;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.model.query.BaseGitRepositoryDescriptorQueryModel;
import com.ibm.team.git.common.internal.util.JSONUtil;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.resource.proxy.GitRepositoryProxyService;
import com.ibm.team.git.service.internal.resource.proxy.IGitRepositoryProxyService;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.git.service.internal.util.ProcessUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.net.MalformedURLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.commons.logging.Log;
import org.apache.http.HttpException;
import org.eclipse.osgi.util.NLS;

/**
 * Implements the Git repository descriptor management service interface
 */
public class GitRepositoryRegistrationService extends AbstractService implements
		IGitRepositoryRegistrationService {

	/*******************************************************************************
	 * Data Members
	 ******************************************************************************/
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Names that already start with this prefix are treated as full ref names.
	 */
	private static final String REFS_PREFIX = "refs/"; //$NON-NLS-1$
	/**
	 * Names without REFS_PREFIX are taken as branches and get this prefix.
	 */
	private static final String REFS_HEADS_PREFIX = "refs/heads/"; //$NON-NLS-1$

	/*******************************************************************************
	 * Public APIs Group
	 ******************************************************************************/

	@Override
	public IGitRepositoryDescriptor registerGitRepository(String repositoryUrl,
			String name, String description, IProcessAreaHandle hOwner)
			throws TeamRepositoryException,
			GitRepositoryAlreadyRegisteredException,
			UnsupportedProtocolException, MalformedURLException {
		// Validate the inputs
		GitServiceUtils.Assert(!StringUtils.IsNullOrEmpty(repositoryUrl)
				&& !StringUtils.IsNullOrEmpty(name) && (hOwner != null),
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.registerGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitRepositoryRegistrationService.registerGitRepository(): url = %s, name = %s", //$NON-NLS-1$
					repositoryUrl, name));
		}
		// Trimming happens after the null or empty assert, so a URL made only of spaces passes the
		// assert and becomes "" before validation.
		repositoryUrl = repositoryUrl.trim();

		// Validate the given url
		GitServiceUtils.ValidateGitRepositoryURL(repositoryUrl);

		// The owner may be any process area. The operation is advised against this area, so its
		// process rules decide whether registration is allowed.
		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				hOwner, IProcessArea.class);

		// The registration runs as a process operation so that it is
		// advised before being executed
		RegisterGitRepositoryOperation op = new RegisterGitRepositoryOperation(
				this, repositoryUrl, name, description, pa, null);

		IProcessServerService procServerSvc = GitServiceUtils.GetService(this,
				IProcessServerService.class);
		IGitRepositoryDescriptor grd = null;

		try {
			procServerSvc.getServerProcess(pa).adviseAndExecute(op);
			grd = op.getResult();
		} catch (TeamRepositoryException e) {
			_trace.error(
					"GitRepositoryRegistrationService.registerGitRepository(): exception", //$NON-NLS-1$
					e);

			// A constraint violation means the URL is already registered
			if ((Object) e instanceof InternalRepositoryException) {
				InternalRepositoryException ire = (InternalRepositoryException) (Object) e;
				Throwable cause = ire.getCause();
				if (cause instanceof SQLIntegrityConstraintViolationException) {
					_trace.error("GitRepositoryRegistrationService.registerGitRepository(): Repository descriptor already exists; duplicate URL given"); //$NON-NLS-1$
					throw new GitRepositoryAlreadyRegisteredException(
							e.getOrigin(), NLS.bind(
									Messages.getClientString("git.repository.already.registered.message"), //$NON-NLS-1$
									repositoryUrl), cause);
				}
			}

			// Pass the exception as is
			throw e;
		} catch (Throwable t) {
			_trace.error(
					"GitRepositoryRegistrationService.registerGitRepository(): Unexpected exception", //$NON-NLS-1$
					t);
			// An exception rethrown from the previous catch block does not reach this handler.
			// What arrives here, runtime errors included, is wrapped so callers only ever see
			// TeamRepositoryException.
			throw (t instanceof TeamRepositoryException) ? (TeamRepositoryException) t
					: new TeamRepositoryException(t);
		}

		// op.getResult() must be non-null here; otherwise the assert in
		// massageGitRepositoryDescriptor fails.
		return this.massageGitRepositoryDescriptor(grd);
	}

	/**
	 * Normalizes the refNames of the given descriptor: each name is trimmed,
	 * and a name that does not start with refs/ is taken as a branch name and
	 * prefixed with refs/heads/. The refId is set to the normalized name.
	 *
	 * @param grd
	 *            The Git repository descriptor whose refNames are fixed
	 * @return The ref descriptors of the given repository descriptor
	 */
	private List fixRefNames(IGitRepositoryDescriptor grd) {
		GitServiceUtils.Assert(grd != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.fixRefNames()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		List refDescriptors = grd.getRefDescriptors();
		// A null or empty list is returned unchanged.
		if ((refDescriptors == null) || (refDescriptors.size() <= 0)) {
			return refDescriptors;
		}

		int nrRefs = refDescriptors.size();
		// Descriptors are edited in place. For example, " main " becomes "refs/heads/main" and
		// "refs/tags/v1" stays as it is. A name such as "heads/x" becomes "refs/heads/heads/x".
		for (int ix = 0; ix < nrRefs; ix++) {
			IGitRefDescriptor refDescriptor = (IGitRefDescriptor) refDescriptors
					.get(ix);
			String refName = refDescriptor.getRefName();
			// Null or empty names are skipped, so their refId is left untouched too.
			if (!StringUtils.IsNullOrEmpty(refName)) {
				refName = refName.trim();
				if (!refName.startsWith(REFS_PREFIX)) {
					// This is a branch; fix this branch name to be of the right
					// form
					refName = REFS_HEADS_PREFIX + refName;
				}

				refDescriptor.setRefName(refName);
				// The refId always equals the normalized refName.
				refDescriptor.setRefId(refName);
			}
		}

		return refDescriptors;
	}

	@Override
	public IGitRepositoryDescriptor updateRegisteredGitRepository(
			IGitRepositoryDescriptorHandle hRepositoryDescriptor,
			IGitRepositoryDescriptor workingCopy)
			throws TeamRepositoryException, UnsupportedProtocolException,
			MalformedURLException {
		// Validate the inputs and retrieve item repository counter part
		GitServiceUtils.Assert(
				hRepositoryDescriptor != null && workingCopy != null,
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.updateRegisteredGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// The handle and the working copy must refer to the same item; otherwise the update would
		// be applied to a different descriptor than the one fetched as the prior state.
		GitServiceUtils.Assert(workingCopy.sameItemId(hRepositoryDescriptor),
				Messages.getClientString("handle.item.mismatch.message")); //$NON-NLS-1$

		IGitRepositoryDescriptor itemPriorUpdate = (IGitRepositoryDescriptor) ItemUtils
				.FetchItemFromHandle(this, hRepositoryDescriptor,
						IGitRepositoryDescriptor.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitRepositoryRegistrationService.updateRegisteredGitRepository(): old url = %s, new url = %s", //$NON-NLS-1$
					itemPriorUpdate.getUrl(), workingCopy.getUrl()));
			_trace.debug(String
					.format("GitRepositoryRegistrationService.updateRegisteredGitRepository(): old name = %s, new name = %s", //$NON-NLS-1$
					itemPriorUpdate.getName(), workingCopy.getName()));
		}

		// The URL is trimmed before validation and before being compared with the stored URL in
		// isValidationRequired, so surrounding spaces alone never count as a URL change.
		workingCopy.setUrl(workingCopy.getUrl().trim());

		// Validate the given url
		GitServiceUtils.ValidateGitRepositoryURL(workingCopy.getUrl());

		// If the key equals the item id the user has no permission to save;
		// do not allow any modifications
		GitServiceUtils.Assert(
				!(workingCopy.getItemId().getUuidValue()).equals(workingCopy.getKey()),
				Messages.getClientString("git.repository.error.no.permission.message")); //$NON-NLS-1$

		// All validations run before the update operation, so a rejected request executes nothing.
		validateProcessAreaRelationships(workingCopy);

		// Ref names are normalized before the uniqueness check, so "main" and "refs/heads/main"
		// both become "refs/heads/main" and are reported as duplicates. The normalized names are
		// also what gets saved. If the ref list is null, fixRefNames returns null and the assert
		// in validateUniqueRefNames rejects it; an empty list passes.
		validateUniqueRefNames(fixRefNames(workingCopy));

		validateConfigurationData(workingCopy.getConfigurationData());

		// Retrieve the corresponding process area
		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				workingCopy.getOwner(), IProcessArea.class);

		UpdateRegisteredGitRepositoryOperation op = new UpdateRegisteredGitRepositoryOperation(
				this, workingCopy, pa, null);

		IProcessServerService procServerSvc = GitServiceUtils.GetService(this,
				IProcessServerService.class);
		procServerSvc.getServerProcess(pa).adviseAndExecute(op);

		IGitRepositoryDescriptor result = op.getResult();
		// The remote check runs only after the update operation has executed. A failed check
		// therefore throws GitRemoteRepositoryInvalidException for a descriptor whose update has
		// already been applied.
		if (!isValidationRequired(itemPriorUpdate, result)) {
			// No need for further validation if we come here
			return this.massageGitRepositoryDescriptor(result);
		}

		// Trigger a remote repository validation given the following changes:
		// 1. The URL has changed OR 2. Credentials have changed
		return this.validateRemoteGitRepository(result);
	}

	/**
	 * Validates whether the given repository requires connection related
	 * validations or not
	 *
	 * @param itemPriorUpdate
	 *            Item prior to the update operation
	 * @param item
	 *            Item after the update operation
	 * @return Flag indicating (true) if a remote Git connection validation
	 *         needs to be triggered otherwise (false)
	 * @throws TeamRepositoryException
	 *             If any error occurs in performing required operations
	 */
	private boolean isValidationRequired(
			IGitRepositoryDescriptor itemPriorUpdate,
			IGitRepositoryDescriptor item) throws TeamRepositoryException {
		GitServiceUtils.Assert(itemPriorUpdate != null && item != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.isValidationRequired()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		GitServiceUtils.Assert(itemPriorUpdate.getItemId().equals(item.getItemId()),
				Messages.getClientString("handle.item.mismatch.message")); //$NON-NLS-1$

		// If there is a change in the URL
		if (!itemPriorUpdate.getUrl().equalsIgnoreCase(item.getUrl())) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String
						.format("GitRepositoryRegistrationService.isValidationRequired(): URL has changed; old url = %s, new url = %s", //$NON-NLS-1$
								itemPriorUpdate.getUrl(), item.getUrl()));
			}

			return true;
		}

		GitRepositoryDescriptorConfig.GitServerCredentials oldGitServerCreds = GitServiceUtils
				.getConfigGitServerCredentials(this, itemPriorUpdate);
		GitRepositoryDescriptorConfig.GitServerCredentials gitServerCreds = GitServiceUtils
				.getConfigGitServerCredentials(this, item);

		// If neither version has credentials, there is nothing to validate.
		if (oldGitServerCreds == null) {
			if (gitServerCreds == null) {
				_trace.debug("GitRepositoryRegistrationService.isValidationRequired(): both user id and password are null; nothing to validate"); //$NON-NLS-1$
				return false;
			}

			_trace.debug("GitRepositoryRegistrationService.isValidationRequired(): credentials have been added; validation required"); //$NON-NLS-1$
			return true;
		}

		// Removing credentials never triggers a remote check on its own. Only added or changed
		// credentials, or a changed URL, do.
		if (gitServerCreds == null) {
			_trace.debug("GitRepositoryRegistrationService.isValidationRequired(): credentials have been removed; validation not required"); //$NON-NLS-1$
			return false;
		}

		if (!oldGitServerCreds.getUserId().equals(gitServerCreds.getUserId())) {
			_trace.debug("GitRepositoryRegistrationService.isValidationRequired(): user id has changed; validation requried"); //$NON-NLS-1$
			return true;
		}

		// Encrypted forms are compared, so the password counts as unchanged only when both stored
		// encrypted values are equal.
		if (!oldGitServerCreds.getEncryptedPassword().equals(
				gitServerCreds.getEncryptedPassword())) {
			_trace.debug("GitRepositoryRegistrationService.isValidationRequired(): password has changed; validation required"); //$NON-NLS-1$
			return true;
		}

		return false;
	}

	/**
	 * This is NOT a public method; it is invoked when the URL or the
	 * connection credentials have been modified
	 *
	 * @param grd
	 *            The Git repository descriptor to validate
	 * @return The massaged repository descriptor
	 * @throws TeamRepositoryException
	 *             If the remote repository could not be validated
	 */
	private IGitRepositoryDescriptor validateRemoteGitRepository(
			IGitRepositoryDescriptor grd) throws TeamRepositoryException {
		GitServiceUtils.Assert(grd != null,
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.validateRemoteGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// The connection is built from the updated descriptor, so the check uses the new URL and
		// credentials.
		IGitRepositoryProxyService grps = GitRepositoryProxyService
				.CreateInstance(GitServiceUtils
						.getGitRemoteRepositoryConnection(this, grd));

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitRepositoryRegistrationService.validateRemoteGitRepository(): url = %s", //$NON-NLS-1$
							grd.getUrl()));
		}

		// The descriptor is massaged before the remote call so that every exception below carries
		// the massaged descriptor.
		IGitRepositoryDescriptor _grd = this
				.massageGitRepositoryDescriptor(grd);
		try {
			// Only connectivity and repository validity are checked here; the descriptor is not
			// modified.
			grps.validateRepository();
		} catch (GitRemoteRepositoryException e) {
			// Map error code to its error enumeration
			IGitRepositoryProxyService.GitRemoteServiceError errEnum = IGitRepositoryProxyService.GitRemoteServiceError
					.fromErrorCode(e.getErrorCode());

			_trace.error(
					String.format(
							"GitRepositoryRegistrationService.validateRemoteGitRepository(): git remote repository exception; ec = %d", //$NON-NLS-1$
							e.getErrorCode()), e);

			throw new GitRemoteRepositoryInvalidException(_grd,
					errEnum.getLocalizedErrorMessage(), e);
		} catch (SSLPeerUnverifiedException e) {
			_trace.error(
					"GitRepositoryRegistrationService.validateRemoteGitRepository(): ssl exception", //$NON-NLS-1$
					e);
			throw new GitRemoteRepositoryInvalidException(
					_grd,
					IGitRepositoryProxyService.GitRemoteServiceError.INTERNAL_ERROR
							.getLocalizedErrorMessage(), e.getCause());
		} catch (HttpException e) {
			_trace.error(
					"GitRepositoryRegistrationService.validateRemoteGitRepository(): http exception", //$NON-NLS-1$
					e);
			throw new GitRemoteRepositoryInvalidException(
					_grd,
					IGitRepositoryProxyService.GitRemoteServiceError.CONNECTION_ERROR
							.getLocalizedErrorMessage(), e.getCause());
		} catch (Throwable t) {
			_trace.error(
					"GitRepositoryRegistrationService.validateRemoteGitRepository(): unexpected exception", //$NON-NLS-1$
					t);
			throw new GitRemoteRepositoryInvalidException(
					_grd,
					IGitRepositoryProxyService.GitRemoteServiceError.INTERNAL_ERROR
							.getLocalizedErrorMessage(), t.getCause());
		}

		return _grd;
	}

	private void validateConfigurationData(IContent configurationDataContent)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(configurationDataContent != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.validateConfigurationData()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// Validate the configuration data
		String configurationData = GitServiceUtils.RetrieveContent(this,
				configurationDataContent);
		GitRepositoryDescriptorConfig rdCfg = JSONUtil
				.parseRepositoryDescriptorConfig(configurationData);
		// A configuration that fails to parse rejects the whole update.
		if (rdCfg == null) {
			// Error parsing the configuration data; reject this request
			_trace.error("GitRepositoryRegistrationService.validateConfigurationData(): error parsing configuration data; throwing exception"); //$NON-NLS-1$
			throw new TeamRepositoryException(
					NLS.bind(
							Messages.getClientString("git.repository.invalid.configuration.data.message"), //$NON-NLS-1$
							configurationData));
		}
	}

	private void validateUniqueRefNames(List refDescriptors)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(refDescriptors != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.validateUniqueRefNames()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// Names are compared exactly and case-sensitively. Hashtable does not accept null keys, so
		// every refName must be non-null here.
		Map<String, IGitRefDescriptor> foundRefNames = new Hashtable<String, IGitRefDescriptor>();
		int nrItems = refDescriptors.size();
		for (int ix = 0; ix < nrItems; ix++) {
			IGitRefDescriptor refDescriptor = (IGitRefDescriptor) refDescriptors
					.get(ix);
			String refName = refDescriptor.getRefName();
			if (foundRefNames.containsKey(refName)) {
				_trace.error(String
						.format("GitRepositoryRegistrationService.validateUniqueRefNames(): Duplicate refname %s found already", //$NON-NLS-1$
								refName));
				throw new TeamRepositoryException(
						NLS.bind(
								Messages.getClientString("duplicate.refname.found.message"), //$NON-NLS-1$
								refName));
			}

			// Note down that the refname has been seen
			foundRefNames.put(refName, refDescriptor);
		}
	}

	/**
	 * When the update occurs, this method has to be invoked to validate the
	 * process area relationships of the refDescriptors in the given repository
	 * descriptor
	 *
	 * @param rd
	 *            The Git repository descriptor to validate
	 * @throws TeamRepositoryException
	 *             If a ref's team area is not valid for the owning process area
	 */
	private void validateProcessAreaRelationships(IGitRepositoryDescriptor rd)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(rd != null,
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.validateProcessAreaRelationships()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				rd.getOwner(), IProcessArea.class);

		IProjectArea projArea = (IProjectArea) ItemUtils.FetchItemFromHandle(
				this, pa.getProjectArea(), IProjectArea.class);
		ITeamAreaHierarchy tah = projArea.getTeamAreaHierarchySnapshot();

        List refDescriptors = rd.getRefDescriptors();
        // With no refs there is nothing to relate to the owner, so the lookups above serve no
        // check.
        if (refDescriptors.size() <= 0) {
            return;
        }

		// Validate that all refDescriptors refer to team areas that belong to
		// the same project area and are children of the process area that
		// owns the Git repository
		for (int i = 0; i < refDescriptors.size(); i++) {
			IGitRefDescriptor refDescriptor = (IGitRefDescriptor) refDescriptors
					.get(i);
			ITeamAreaHandle hRefTA = refDescriptor.getOwner();

			// The project area check runs before the child check. The team area is fetched only to
			// name it in the error.
			if (!ProcessUtils.BelongsToSameProjectArea(this, pa, hRefTA)) {
				ITeamArea refTA = (ITeamArea) ItemUtils.FetchItemFromHandle(
						this, hRefTA, ITeamArea.class);
				_trace.error(String
						.format("GitRepositoryRegistrationService.validateProcessAreaRelationships(): process area %s does not belong to project area %s", //$NON-NLS-1$
								refTA.getName(), pa.getName()));
				throw new TeamRepositoryException(
						NLS.bind(
								Messages.getClientString("ref.teamarea.repo.processarea.projectarea.mismatch.message"), //$NON-NLS-1$
								refTA.getName(), pa.getName()));
			}

			// The hierarchy snapshot is taken once, before the loop, and used for every ref.
			if (!ProcessUtils.IsChildProcessArea(this, tah, pa, hRefTA)) {
				_trace.error(String
						.format("GitRepositoryRegistrationService.validateProcessAreaRelationships(): process area associated with ref %s is not child of process area %s", //$NON-NLS-1$
								refDescriptor.getRefName(), pa.getName()));
				throw new TeamRepositoryException(
						NLS.bind(
								Messages.getClientString("ref.teamarea.repo.processarea.not.child.message"), //$NON-NLS-1$
								refDescriptor.getRefName(), pa.getName()));
			}
		}
	}

	private IGitRepositoryDescriptor massageGitRepositoryDescriptor(
			IGitRepositoryDescriptor grd) throws TeamRepositoryException {
		GitServiceUtils.Assert(grd != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.massageGitRepositoryDescriptor()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// If the repository descriptor is not a working copy, convert it to
		// one. this is done to make the descriptor immutable
		IGitRepositoryDescriptor grdCopy = grd.isWorkingCopy() ? grd
				: (IGitRepositoryDescriptor) grd.getWorkingCopy();
		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				grdCopy.getOwner(), IProcessArea.class);

		// Determine if the user has permission to save the repository
		// descriptor, if not immediately make the descriptro immutable with the
		// "key" set to the item id
		IProcessServerService procServerSvc = GitServiceUtils.GetService(this,
				IProcessServerService.class);

		// Permission is evaluated against the owner of the descriptor, not against the caller's
		// area.
		boolean[] permittedActions = procServerSvc.getServerProcess(pa)
				.getPermittedActions(
						pa,
						"com.ibm.team.scm.git.operation.registering_git_repository", //$NON-NLS-1$
						new String[] { "registering.git.repository.save" }); //$NON-NLS-1$
		// A null or empty result is treated as denied. Element 0 is the answer for the single
		// action id passed above.
		if (permittedActions == null || permittedActions.length <= 0
				|| !permittedActions[0]) {
			_trace.debug("GitRepositoryRegistrationService.massageGitRepositoryDescriptor(): User has no permission to save the repository descriptor"); //$NON-NLS-1$

			// set the key to the item id to make it immutable
			((GitRepositoryDescriptor) grdCopy).setKey(grdCopy.getItemId()
					.getUuidValue());
		}

		// Only a copy made here is marked as not a working copy, made immutable and protected. A
		// descriptor that was already a working copy is returned as it is, and any key change was
		// applied to it directly.
		if (grdCopy != grd) {
			((GitRepositoryDescriptor) grdCopy).setWorkingCopy(false);
			grdCopy.makeImmutable();
			grdCopy.protect();
			grd = grdCopy;
		}

		return grd;
	}

	@Override
	public IGitRepositoryDescriptor getRegisteredGitRepository(String repoKey)
			throws TeamRepositoryException, IncorrectItemTypeException {
		// Validate the input
		GitServiceUtils.Assert(!StringUtils.IsNullOrEmpty(repoKey), NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitRepositoryRegistrationService.getRegisteredGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IGitRepositoryDescriptor grd = null;

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitRepositoryRegistrationService.getRegisteredGitRepository(): repo key = %s", //$NON-NLS-1$
							repoKey));
		}

		// First check if the key passed is itself an item id
		try {
			grd = (IGitRepositoryDescriptor) ItemUtils.FetchItemFromItemId(
					this, repoKey, IGitRepositoryDescriptor.ITEM_TYPE);
			return this.massageGitRepositoryDescriptor(grd);
		} catch (Exception e) {
			_trace.debug("GitRepositoryRegistrationService.getRegisteredGitRepository(): Retrieving as itemId failed"); //$NON-NLS-1$
		}

		// Not as an item-id, then retrieve as a key value
		BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel qm = BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel.ROOT;
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
		IServerQueryService srvQuerySvc = GitServiceUtils.GetService(this,
				IServerQueryService.class);

		q.filter(qm.key()._eq(repoKey));

		IItemQueryResult result = null;
		try {
			result = srvQuerySvc.queryItems(q,
					IServerQueryService.EMPTY_PARAMETERS);

			// Retrieve all matching entries to validate whether there is
			// more than one
			IItemHandle[] hResults = result.toHandleArray();
			// A key must identify exactly one descriptor. No match gives ItemNotFoundException,
			// and more than one match gives an error that reports the count.
			if ((hResults == null) || (hResults.length <= 0)) {
				_trace.error(String
						.format("GitRepositoryRegistrationService.getRegisteredGitRepository(): repository identified by key %s not found", //$NON-NLS-1$
								repoKey));
				throw new ItemNotFoundException(
						NLS.bind(
								Messages.getClientString("git.repository.not.found.with.key.message"), //$NON-NLS-1$
								repoKey));
			}

			if (hResults.length > 1) {
				_trace.error(String
						.format("GitRepositoryRegistrationService.getRegisteredGitRepository(): multiple items are identified by the key %s", //$NON-NLS-1$
								repoKey));
				throw new TeamRepositoryException(
						NLS.bind(
								Messages.getClientString("git.repository.multiple.found.with.key.message"), //$NON-NLS-1$
								hResults.length, repoKey));
			}

			grd = (IGitRepositoryDescriptor) ItemUtils.FetchItemFromHandle(
					this, hResults[0], IGitRepositoryDescriptor.class);
			return this.massageGitRepositoryDescriptor(grd);
		} finally {
			result.close();
		}
	}

	private IGitRepositoryDescriptor[] fetchAllRegisteredGitRepositories(
			IProcessAreaHandle[] hProcessAreas, String hintText)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(
				(hProcessAreas != null) && (hProcessAreas.length > 0),
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.fetchAllRegisteredGitRepositories()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel qm = BaseGitRepositoryDescriptorQueryModel.GitRepositoryDescriptorQueryModel.ROOT;
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(qm);
		IServerQueryService srvQuerySvc = GitServiceUtils.GetService(this,
				IServerQueryService.class);
		IRepositoryItemService repoItemSvc = GitServiceUtils.GetService(this,
				IRepositoryItemService.class);

		List<IGitRepositoryDescriptor> itemList = new LinkedList<IGitRepositoryDescriptor>();
		// One query runs per owner, and the results are appended in owner order.
		for (IProcessAreaHandle hOwner : hProcessAreas) {
			q.filter(qm.owner()._eq(hOwner));

			IItemQueryResult result = srvQuerySvc.queryItems(q,
					IServerQueryService.EMPTY_PARAMETERS);
			try {
				// The full items for all handles of one owner are fetched in a single call.
				if (result.hasNext()) {
					// retrieve all full items in one shot for all found items
					IItem[] repoDescriptorItems = repoItemSvc.fetchItems(result
							.toHandleArray(), IRepositoryItemService.COMPLETE);
					if ((repoDescriptorItems != null)
							&& (repoDescriptorItems.length > 0)) {
						for (IItem repoDescriptorItem : repoDescriptorItems) {
							IGitRepositoryDescriptor rd = (IGitRepositoryDescriptor) repoDescriptorItem;
							// A null or empty hint keeps every descriptor of the owner.
							if (StringUtils.IsNullOrEmpty(hintText)) {
								itemList.add(rd);
							} else if (GitServiceUtils.IsMatchingRepository(rd,
									hintText)) {
								itemList.add(rd);
							}
						}
					}
				}
			} catch (TeamRepositoryException tre) {
				_trace.error(
						String.format(
								"GitRepositoryRegistrationService.fetchAllRegisteredGitRepositories(): Error fetching Git Repositories with owner item id %s", //$NON-NLS-1$
								hOwner.getItemId().getUuidValue()), tre);
				throw tre;
			} finally {
				// The result is closed even when the fetch fails.
				result.close();
			}
		}

		// Massage each found descriptor before returning it
		IGitRepositoryDescriptor[] repoDescriptorArray = new IGitRepositoryDescriptor[itemList
				.size()];
		// Every returned descriptor goes through the same permission handling as a single lookup.
		for (int ix = 0; ix < itemList.size(); ix++) {
			repoDescriptorArray[ix] = this
					.massageGitRepositoryDescriptor(itemList.get(ix));
		}

		return repoDescriptorArray;
	}

	@Override
	public IGitRepositoryDescriptor[] getAllRegisteredGitRepositories(
			IProcessAreaHandle[] hOwners, String hintText,
			boolean findRecursively) throws TeamRepositoryException {
		// Validate the input
		GitServiceUtils.Assert(
				(hOwners != null) && (hOwners.length > 0),
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.getAllRegisteredGitRepositories()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String
					.format("GitRepositoryRegistrationService.getAllRegisteredGitRepositories(): hint = %s, find recursively = %s", //$NON-NLS-1$
							(hintText == null ? "" : hintText), Boolean.toString(findRecursively))); //$NON-NLS-1$
		}

		// This runs before the recursive branch, which takes one team area hierarchy snapshot from
		// the first owner's project area and reuses it for every owner.
		validateProcessAreas(hOwners);

		if (findRecursively) {
			// Build the entire hierarchy
			List<IProcessAreaHandle> hierarchyList = new LinkedList<IProcessAreaHandle>();
			ITeamAreaHierarchy tah = null;

			for (IProcessAreaHandle hOwner : hOwners) {
				// The snapshot is fetched only once, for the first owner.
				if (tah == null) {
					IProcessArea pa = (IProcessArea) ItemUtils
							.FetchItemFromHandle(this, hOwner,
									IProcessArea.class);
					IProjectArea projArea = (IProjectArea) ItemUtils
							.FetchItemFromHandle(this, pa.getProjectArea(),
									IProjectArea.class);
					tah = projArea.getTeamAreaHierarchySnapshot();
				}

				// Each owner contributes its part of the hierarchy to hierarchyList, and the
				// combined list is queried in one call below.
				ProcessUtils.BuildProcessAreaHierarchy(this, tah, hOwner,
						hierarchyList);
			}

			IProcessAreaHandle[] hierarchyArray = new IProcessAreaHandle[hierarchyList
					.size()];
			hierarchyList.toArray(hierarchyArray);

			return fetchAllRegisteredGitRepositories(hierarchyArray, hintText);
		}

		// Simply retrieve all the Git repository descriptors matching the
		// filter criteria
		return fetchAllRegisteredGitRepositories(hOwners, hintText);
	}

	private void validateProcessAreas(IProcessAreaHandle[] hProcessAreas)
			throws TeamRepositoryException {
		GitServiceUtils.Assert(
				(hProcessAreas != null) && (hProcessAreas.length > 0),
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.validateProcessAreas()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// A single process area has nothing to be compared against, so the project area check is
		// skipped.
		if (hProcessAreas.length == 1) {
			return;
		}

		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				hProcessAreas[0], IProcessArea.class);
		IProjectAreaHandle projArea = pa.getProjectArea();
		for (IProcessAreaHandle hProcessArea : hProcessAreas) {
			if (!hProcessArea.sameItemId(projArea)) {
				_trace.error("GitRepositoryRegistrationService.validateProcessAreas(): process areas given do not belong to same project area"); //$NON-NLS-1$
				throw new TeamRepositoryException(
						NLS.bind(
								Messages.getClientString("ref.processareas.not.same.projectarea.message"), //$NON-NLS-1$
								hProcessArea.getItemId().getUuidValue(), pa
										.getItemId().getUuidValue()));
			}
		}
	}

	@Override
	public void unregisterGitRepository(
			IGitRepositoryDescriptorHandle hRepositoryDescriptor)
			throws TeamRepositoryException {
		// Validate the inputs
		GitServiceUtils.Assert(
				hRepositoryDescriptor != null,
				NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitRepositoryRegistrationService.unregisterGitRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IGitRepositoryDescriptor rd = (IGitRepositoryDescriptor) ItemUtils
				.FetchItemFromHandle(this, hRepositoryDescriptor,
						IGitRepositoryDescriptor.class);

		// Retrieve the corresponding process area
		IProcessArea pa = (IProcessArea) ItemUtils.FetchItemFromHandle(this,
				rd.getOwner(), IProcessArea.class);

		UnregisterGitRepositoryOperation op = new UnregisterGitRepositoryOperation(
				this, pa, hRepositoryDescriptor, null);

		IProcessServerService procServerSvc = GitServiceUtils.GetService(this,
				IProcessServerService.class);
		procServerSvc.getServerProcess(pa).adviseAndExecute(op);
	}
}
