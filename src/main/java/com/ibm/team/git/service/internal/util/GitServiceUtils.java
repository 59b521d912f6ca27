package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRepositoryConnection;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.internal.IGitRepositoryRegistrationService;
import com.ibm.team.git.common.internal.util.JSONUtil;
import com.ibm.team.git.common.internal.util.Pair;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This class contains Utility methods for use with the git.service plugin that
 * are not illuminated in Teamserver repository APIs.
 */

public class GitServiceUtils {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	
	// URI Related
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";
	private static final String COLON = ":";
	private static final String SCHEME_POSTFIX = "://";
	private static final String FORWARD_SLASH = "/";
		
	/**
	 * Throws a TeamRepositoryException if condition is false. If condition is
	 * true, this method does nothing, otherwise a TeamRepositoryException is
	 * thrown.
	 * 
	 * @param condition
	 *            condition to be checked
	 * @param message
	 *            message for exception if condition fails
	 * @throws TeamRepositoryException
	 *             if condition fails
	 */
	public static void Assert(boolean condition, String message) throws TeamRepositoryException {
		Assert(condition, message, TeamRepositoryException.class);
	}

	/**
	 * Throws an exception generated from excClass if condition is false. If
	 * condition is true, this method does nothing, otherwise the exception
	 * excClass is thrown.
	 * 
	 * @param condition
	 *            condition to be checked
	 * @param message
	 *            message whose String is used to create the exception instance
	 * @param excClass
	 *            the exception class to be constructed
	 * @throws E
	 *             if condition fails
	 */
	public static <E extends Exception> void Assert(boolean condition, String message, Class<E> excClass)
			throws E {
		// Passing IllegalArgumentException.class, as most callers here do, raises an unchecked
		// exception, so those callers need not declare it.
		if (!condition) {
			_trace.error(String.format("GitServiceUtils.Assert(): Condition failed; %s", message));
			E exc = null;
			try {
				// generate exception from excClass
				Constructor<E> excClassConstructor = excClass.getConstructor(String.class);
				exc = excClassConstructor.newInstance(message);
				_trace.error(String.format("GitServiceUtils.Assert(): throwing %s", excClass.getName()));
			} catch (Exception e) {
				_trace.error("GitServiceUtils.Assert(): Error creating exception instance; throwing RuntimeException. Reason: ", e);
				throw new RuntimeException(message);
			}
			// The throw sits outside the try so the exception built here is not swallowed by the
			// catch below and turned into a RuntimeException.
			throw exc;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Item Methods
	// ///////////////////////////////////////////////////////////////////////

	public static IProjectArea getProjectArea(AbstractService baseService, String repoUUID)
			throws TeamRepositoryException {
		// An unknown item id returns null here instead of throwing.
		IGitRepositoryDescriptor rdes = fetchGitRepositoryByItemId(baseService, repoUUID);
		if (rdes != null) {
			// Get the owning project area
			IRepositoryItemService itemService = (IRepositoryItemService) baseService.getService(IRepositoryItemService.class);
			IProcessAreaHandle h = rdes.getOwner();
			IProcessArea processArea = (IProcessArea) itemService.fetchItem(h, null);

			// The owner may be a team area, so its project area is fetched in a second step. Only
			// the "name" property is requested.
			return (IProjectArea) itemService.fetchItem(processArea.getProjectArea(), new String[] { "name" }); //$NON-NLS-1$
		} else
			return null;
	}

	// Note - Desired behavior if optional process map fails to find match
	// - for Branch/Tag create/delete - repository process
	// - otherwise - repository process if so configured, otherwise null

	/**
	 * Return the Process Area to be used as the associated process for the
	 * given repository descriptor and remote ref.
	 * 
	 * @param baseService
	 *            The service used to read the repository configuration
	 * @param rd
	 *            The repository descriptor for which the Process Area to be
	 *            used should be retrieved
	 * @param remoteRef
	 *            The remote ref in the repository descriptor for which the
	 *            Process Area to be used should be retrieved
	 * @param opHint
	 *            A hint indicating which behavior to override from the default
	 *            based on operation
	 * @return The IProcessArea, or null
	 */
	public static IProcessAreaHandle getProcessArea(AbstractService baseService, IGitRepositoryDescriptor rd,
			String remoteRef, String opHint) {
		// Reads the preference from the repository configuration on every call; see
		// getUseRepoProcessAreaPreference for how missing or unreadable settings become false.
		return getProcessArea(getUseRepoProcessAreaPreference(baseService, rd), rd, remoteRef, opHint);
	}

	/**
	 * Return the Process Area to be used as the associated process for the
	 * given repository descriptor and remote ref.
	 * 
	 * @param useRepoProcess
	 *            Should the associated repository process be used. This will
	 *            override any configuration in the repository descriptor that
	 *            specifies whether the repository process should be used for
	 *            fallback.
	 * @param rd
	 *            The repository descriptor for which the Process Area to be
	 *            used should be retrieved
	 * @param remoteRef
	 *            The remote ref in the repository descriptor for which the
	 *            Process Area to be used should be retrieved
	 * @param opHint
	 *            A hint indicating which behavior to override from the default
	 *            based on operation
	 * @return The IProcessArea, or null
	 */
	public static IProcessAreaHandle getProcessArea(boolean useRepoProcess, IGitRepositoryDescriptor rd,
			String remoteRef, String opHint) {
		Assert(rd != null && !StringUtils.IsNullOrEmpty(remoteRef), NLS.bind(
				Messages.getServerString("illegal.argument.method.message"), "GitServiceUtils.getProcessArea()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);
		String action = PushCommitInfo.getActionFromHint(opHint);
		// Branch and tag create and delete always use the repository's own process area, even when
		// a ref mapping exists and whatever the use-repository-process preference says.
		if (StringUtils.areEqual("push.new.branch", action) //$NON-NLS-1$
				|| StringUtils.areEqual("push.delete.branch", action) //$NON-NLS-1$
				|| StringUtils.areEqual("push.new.tag", action) //$NON-NLS-1$
				|| StringUtils.areEqual("push.delete.tag", action)) { //$NON-NLS-1$
			// for Branch and Tag management operations - the Git Repository
			// process should be used
			return rd.getOwner();
		} else {
			// For all other actions a matching ref mapping takes priority. The repository owner is
			// used only as a fallback when the preference allows it, otherwise null is returned.
			IGitRefDescriptor refDescriptor = findRefMapping(remoteRef, rd.getRefDescriptors());
			if (refDescriptor != null) {
				_trace.debug(String.format(
						"GitServiceUtils.getProcessArea(): Found reference mapping %s for remoteRef %s", //$NON-NLS-1$
						refDescriptor.getRefName(), remoteRef));
				return refDescriptor.getOwner();
			} else {
				if (useRepoProcess) {
					return rd.getOwner();
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Returns a single IGitRefDescriptor instance from the list of candidates
	 * based on some comparison of each of these candidates to the specified
	 * inputRefName.
	 * 
	 * @param inputRefName
	 *            String containing the name of Git reference
	 * @param candidates
	 *            List of IGitRefDescriptor instances to be used as a basis for
	 *            the comparison to the inputRefName
	 * @return IGitRefDescriptor
	 * 			  ref descriptor corresponding to the most specific match
	 */
	public static IGitRefDescriptor findRefMapping(String inputRefName, List<IGitRefDescriptor> candidates) {
		return findRefMapping(inputRefName, candidates, 0);
	}

	/**
	 * Implementation-specific method designed to support the recursion required
	 * by findRefMapping.
	 * 
	 * @param inputRefName
	 *            String containing the name of a Git reference
	 * @param candidates
	 *            List of IGitRefDescriptor instances to be used as a basis for
	 *            the comparison to the inputRefName
	 * @param depth
	 *            int representing the depth to which inputRefName and the items
	 *            in candidates should be explored by splitting the name
	 * @return the most specific match
	 */
	private static IGitRefDescriptor findRefMapping(String inputRefName, List<IGitRefDescriptor> candidates, int depth) {
		Assert(inputRefName != null && candidates != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"), "GitServiceUtils.findRefMapping()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);

		// An empty list ends the recursion with no match; callers depend on null here, not an
		// exception.
		if (candidates.size() <= 0) {
			return null;
		}

		// split the input reference into its constituent parts
		String[] inputFragments = inputRefName.split("/"); //$NON-NLS-1$

		// fill a list with the fragments of each candidate reference name
		List<String[]> candidateFragments = new ArrayList<String[]>();
		for (int i = 0; i < candidates.size(); i++) {
			candidateFragments.add(candidates.get(i).getRefName().split("/")); //$NON-NLS-1$
		}

		// if we have reached the end of the input reference (there couldn't be
		// a better match)
		// OR if there is only one match
		if (depth >= inputFragments.length) {
			if (candidates.size() > 1) {
				_trace.debug("GitServiceUtils.findRefMapping(): Multiple matches found; returning first"); //$NON-NLS-1$
				for (int j = 0; j < candidates.size(); j++) {
					_trace.debug(candidates.get(j));
				}
			}
			//could still be a what-if however
			return candidates.get(0);
		}

		IGitRefDescriptor matchedCandidate = null;

		// filter the list of candidates to those whose current fragment matches
		// in case mapping causes name change make comparisons lower case
		List<IGitRefDescriptor> candidatesWithSameFragment = new ArrayList<IGitRefDescriptor>();
		for (int i = 0; i < candidateFragments.size(); i++) {
			String[] candFrags = candidateFragments.get(i);
			if (depth < candFrags.length && inputFragments[depth].toLowerCase().equals(candFrags[depth].toLowerCase())) {
				candidatesWithSameFragment.add(candidates.get(i));
			}
		}

		// if any candidates matched the current segment, find a better match
		// among these
		if (candidatesWithSameFragment.size() > 0) {
			// Exact segment matches are tried first and take priority; only if that branch finds
			// nothing deeper does the wildcard pass below get a chance at this depth.
			matchedCandidate = findRefMapping(inputRefName, candidatesWithSameFragment, depth + 1);
		}

		// if a better match was found, return
		if (matchedCandidate != null) {
			return matchedCandidate;
		}

		// otherwise, we have reached the most specific match possible--check if
		// any of the candidates match with wildcards

		// filter the list of candidates to those whose current fragment matches
		// (allowing for wildcards)
		List<IGitRefDescriptor> candidatesWithMatchingFragment = new ArrayList<IGitRefDescriptor>();
		// The wildcard pass runs over all candidates at this depth, including those that already
		// matched exactly but failed deeper, because a plain segment also matches itself as a
		// pattern.
		for (int i = 0; i < candidateFragments.size(); i++) {
			String[] candFrags = candidateFragments.get(i);
			if (depth < candFrags.length
					&& inputFragments[depth].matches(convertWildcardToRegEx(candFrags[depth]))) {
				candidatesWithMatchingFragment.add(candidates.get(i));
			}
		}

		// if there were no candidates with the current fragment matching,
		// return a null match
		if (candidatesWithMatchingFragment.size() > 0) {
			return findRefMapping(inputRefName, candidatesWithMatchingFragment, depth + 1);
		} else {
			return null;
		}
	}

	public static String convertWildcardToRegEx(String wildcardStr) {
		int len = wildcardStr.length();
		final StringBuffer s = new StringBuffer(len);
		// The pattern is anchored at both ends, so it must match the whole segment. Example:
		// "release-*" becomes "^release-.*$" and "v?" becomes "^v.$".
		s.append('^');
		for (int i = 0; i < len; i++) {
			final char c = wildcardStr.charAt(i);
			if (c == '*') {
				s.append(".*"); //$NON-NLS-1$
			} else if (c == '?') {
				s.append(".");  //$NON-NLS-1$
			} else {
				// Characters other than '*' and '?' are copied unchanged and keep their
				// regular-expression meaning, so a '.' in a mapping matches any character.
				s.append(c);
			}
		}
		s.append('$');
		return (s.toString());
	}

	/**
	 * Return the IGitRepositoryDescriptor for the repository with the supplied
	 * item id
	 * 
	 * @param baseService
	 *            An abstract service instance
	 * @param itemId
	 *            The String representation of the item id of the repository
	 *            descriptor to return
	 * @return The IGitRepositoryDescriptor with the given item id, or null if
	 *         not found
	 */
	public static IGitRepositoryDescriptor fetchGitRepositoryByItemId(AbstractService baseService, String itemId)
			throws TeamRepositoryException {
		Assert(baseService != null && itemId != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitServiceUtils.fetchGitRepositoryByItemId()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		return (IGitRepositoryDescriptor) ItemUtils.FetchItemFromItemId(baseService, itemId,
				IGitRepositoryDescriptor.ITEM_TYPE);
	}

	/**
	 * Fetches the registered repository descriptor with the specified key,
	 * validating that the key is not the item id
	 * 
	 * @param baseService
	 *            The abstract service used to get the Git repository
	 *            registration service
	 * @param repositoryKey
	 *            The unique identifier of the registered Git repository to be
	 *            returned
	 * @return IGitRepositoryDescriptor with the specified key
	 */
	public static IGitRepositoryDescriptor fetchRegisteredRepositoryByKey(AbstractService baseService,
			String repositoryKey) throws TeamRepositoryException {
		return fetchRegisteredRepositoryByKey(baseService, repositoryKey, true);
	}

	/**
	 * Fetches the registered repository descriptor with the specified key
	 * 
	 * @param baseService
	 *            The abstract service used to get the Git repository
	 *            registration service
	 * @param repositoryKey
	 *            The unique identifier of the registered Git repository to be
	 *            returned
	 * @param bValidateKey
	 *            Flag indicating whether or not the identifier should be
	 *            rejected when it equals the item id of the descriptor
	 * @return IGitRepositoryDescriptor with the specified key
	 */
	public static IGitRepositoryDescriptor fetchRegisteredRepositoryByKey(AbstractService baseService,
			String repositoryKey, boolean bValidateKey) throws TeamRepositoryException {
		Assert(baseService != null && repositoryKey != null, NLS.bind(
				Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitServiceUtils.fetchRegisteredRepositoryByKey()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		// Get the registered repository
		IGitRepositoryRegistrationService grrs = GetService(baseService,
				IGitRepositoryRegistrationService.class);
		// No null check follows, so the registration service must return a descriptor or throw for
		// an unknown key.
		IGitRepositoryDescriptor rd = grrs.getRegisteredGitRepository(repositoryKey);
		
		// validate the key if flag is set; the key must not be the item id
		if (bValidateKey && rd.getItemId().getUuidValue().equals(repositoryKey)) {
			_trace.error(String
					.format("GitServiceUtils.fetchRegisteredRepositoryByKey(): validation failed since key is item id; %s", //$NON-NLS-1$
							repositoryKey));
			throw new TeamRepositoryException(NLS.bind(
					Messages.getClientString("git.repository.not.found.with.key.message"), //$NON-NLS-1$
					repositoryKey));
		}
		return rd;
	}
	

	/**
	 * Fetch the Git Server Credentials configuration information from the
	 * repository (descriptor) configuration.
	 * 
	 * @param baseService
	 *            - service implementation currently used
	 * @param rDes
	 *            - Git Repository Descriptor
	 * @return Git Server Credentials, or null a parsing/retrieval error occurs
	 */
	public static GitRepositoryDescriptorConfig.GitServerCredentials getConfigGitServerCredentials(AbstractService baseService,
			IGitRepositoryDescriptor rDes) {
		try {
			if (rDes == null || baseService == null) {
				return null;
			}
			// RetrieveContent rejects null content, so a descriptor without configuration data
			// ends up in the catch below and returns null like any other failure.
			String cJson = RetrieveContent(baseService, rDes.getConfigurationData());
			GitRepositoryDescriptorConfig rdCfg = JSONUtil.parseRepositoryDescriptorConfig(cJson);
			if (rdCfg == null) {
				return null;
			}
			return rdCfg.getcom_ibm_team_git_config_git_server_credentials();
		} catch (Exception e) {
			_trace.warn(
					"GitServiceUtils.getConfigGitServerCredentials(): Error retrieving Git Server Credentials", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Return the commit url from the repository (descriptor) configuration.
	 * 
	 * @param baseService
	 *            Service implementation currently used
	 * @param rDes
	 *            Git Repository Descriptor
	 * 
	 * @return Commit URL, or null if a parsing/retrieval error occurs
	 */
	public static String getCommitUrl(AbstractService baseService, IGitRepositoryDescriptor rDes) {
		try {
			if (rDes == null || baseService == null) {
				return null;
			}
			String cJson = RetrieveContent(baseService, rDes.getConfigurationData());
			JSONObject jObj = JSONObject.parse(new StringReader(cJson));
			if (jObj == null) {
				return null;
			}
			if (!jObj.containsKey("com_ibm_team_git_config_commit_url_format")) { //$NON-NLS-1$
				return null;
			} else {
				// A non-string value under this key fails the cast and is caught, so the method
				// returns null.
				return (String) jObj.get("com_ibm_team_git_config_commit_url_format"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			_trace.error("GitServiceUtils.getCommitUrl(): exception getting commit url", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Method gets the boolean flag indicating whether the unmapped refs should
	 * be accepted into repository process area as Discards for Catch-All
	 * 
	 * @param baseService
	 *            - Abstract service instance
	 * @param rDes
	 *            - RepositoryDescriptor instance
	 * 
	 * @return java.lang.boolean flag indicating whether unmapped refs should be
	 *         accepted as discards into repository process area
	 */
	public static boolean getUseRepoProcessAreaPreference(AbstractService baseService, IGitRepositoryDescriptor rDes) {
		try {
			if (rDes == null || baseService == null) {
				return false;
			}
			// The value is expected as a JSON string. A stored JSON boolean fails the cast and is
			// caught, giving false. Boolean.parseBoolean accepts "true" in any case and treats
			// everything else as false.
			String cJson = RetrieveContent(baseService, rDes.getConfigurationData());
			JSONObject jObj = JSONObject.parse(new StringReader(cJson));
			if (jObj == null) {
				return false;
			}
			if (!jObj.containsKey("com_ibm_team_git_config_use_repository_process_area_unmapped_refs")) { //$NON-NLS-1$
				return false;
			} else {
				return Boolean.parseBoolean((String) jObj.get("com_ibm_team_git_config_use_repository_process_area_unmapped_refs")); //$NON-NLS-1$
			}
		} catch (Exception e) {
			_trace.error("GitServiceUtils.getUseRepoProcessAreaPreference(): exception", e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * Validates that the specified repository is owned by the process of a
	 * project area that the current user has the right to access
	 * 
	 * @param svc
	 *            The abstract service used for permission validation.
	 * @param repositoryKey
	 *            The unique identifier of the repository which to op on
	 */
	public static void ValidateRepositoryAccess(AbstractService svc, String repositoryKey)
			throws TeamRepositoryException {
		Assert(svc != null && !StringUtils.IsNullOrEmpty(repositoryKey), NLS.bind(
				Messages.getClientString("illegal.argument.method.message"),
				"GitServiceUtils.ValidateRepositoryAccess()"), IllegalArgumentException.class);
		// get the registered repository
		IGitRepositoryDescriptor rd = fetchRegisteredRepositoryByKey(svc, repositoryKey);
		ValidateRepositoryAccess(svc, rd);
	}

	/**
	 * Validates that the specified repository is owned by the process of a
	 * project area that the current user has the right to access
	 * 
	 * @param svc
	 *            The abstract service used for permission validation.
	 * @param grd
	 *            The Git repository descriptor object on which to determine
	 *            permissions
	 */
	public static void ValidateRepositoryAccess(AbstractService svc, final IGitRepositoryDescriptor grd)
			throws TeamRepositoryException {
		Assert(svc != null && grd != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"),
				"GitServiceUtils.ValidateRepositoryAccess()"), IllegalArgumentException.class);
		IProcessServerService procServerSvc = GetService(svc, IProcessServerService.class);
		// The owner may be any process area, so it is fetched as IProcessArea, and that area's
		// process decides access.
		IProcessArea procArea = ItemUtils.FetchItemFromHandle(svc, grd.getOwner(), IProcessArea.class);

		// adviseAndExecute applies the process permission check for the
		// "git.repository.access.read" action before run is called. run itself does nothing, so
		// the call only enforces access.
		procServerSvc.getServerProcess(procArea).adviseAndExecute(
				new AdvisableOperation("com.ibm.team.process.git.operation.git_repository_access", null, procArea) { //$NON-NLS-1$

					@Override
					public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
							throws TeamRepositoryException {
						return null;
					}

					@Override
					public String[] getActions() {
						return new String[] { "git.repository.access.read" }; //$NON-NLS-1$
					}

					@Override
					public boolean shouldThrowPermissionDeniedException() {
						// Makes a denied permission throw instead of only being recorded in an
						// operation report, so a normal return means access was granted.
						return true;
					}
				});
	}

	/**
	 * Validates a Git repository URL by attempting to parse the URI using the
	 * Java URI class. If the URL does not have a host or path fragment specified
	 * it is invalid. If the URL uses an unsupported protocol, an
	 * UnsupportedProtocolException is thrown.
	 * 
	 * @param repositoryUrl
	 *            String containing the Git repository URL, which is to be
	 *            validated
	 */
	public static void ValidateGitRepositoryURL(String repositoryUrl) throws TeamRepositoryException,
			UnsupportedProtocolException, MalformedURLException {
		Assert(!StringUtils.IsNullOrEmpty(repositoryUrl), NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), "GitServiceUtils.ValidateGitRepositoryURL()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);
		URI uri = null;
		boolean isValid = false;
		try {
			// URI.create wraps URISyntaxException in an IllegalArgumentException; the catch
			// unwraps it so callers only see MalformedURLException for bad syntax.
			uri = URI.create(repositoryUrl);
			// if no exception has been thrown, this URL is syntactically valid
			isValid = (uri != null);
		} catch (IllegalArgumentException e) {
			Throwable t = e.getCause();
			if (t instanceof URISyntaxException) {
				_trace.error("GitServiceUtils.ValidateGitRepositoryURL(): Invalid URL syntax: ", t); //$NON-NLS-1$
				throw new MalformedURLException(t.getMessage());
			} else {
				_trace.error("GitServiceUtils.ValidateGitRepositoryURL(): Unexpected error parsing Git repository URL", //$NON-NLS-1$
						t);
				throw new MalformedURLException(repositoryUrl);
			}
		}
		
		Assert(isValid, NLS.bind(Messages.getClientString("invalid.url.message"),
				"GitServiceUtils.ValidateGitRepositoryURL(): Error parsing URI"), //$NON-NLS-1$
				MalformedURLException.class);

		Assert(uri.getHost() != null && uri.getHost().length() > 0,
				NLS.bind(Messages.getClientString("invalid.url.message"), //$NON-NLS-1$
						"GitServiceUtils.ValidateGitRepositoryURL(): No host specified"), //$NON-NLS-1$
				MalformedURLException.class);

		Assert(uri.getPath() != null && uri.getPath().length() > 0,
				NLS.bind(Messages.getClientString("invalid.url.message"), //$NON-NLS-1$
						"GitServiceUtils.ValidateGitRepositoryURL(): No path specified"), //$NON-NLS-1$
				MalformedURLException.class);

		Assert(uri.getScheme() != null && uri.getScheme().length() > 0,
				NLS.bind(Messages.getClientString("invalid.url.message"), //$NON-NLS-1$
						"GitServiceUtils.ValidateGitRepositoryURL(): No protocol specified"), //$NON-NLS-1$
				MalformedURLException.class);

		Assert(IsSupportedProtocol(uri.getScheme()),
				NLS.bind(Messages.getClientString("unsupported.protocol.message"), uri.getScheme()), //$NON-NLS-1$
				UnsupportedProtocolException.class);
	}

	/**
	 * String array containing allowed protocols in URI strings
	 */
	public static final String[] SUPPORTED_PROTOCOLS = new String[] { HTTP_SCHEME, HTTPS_SCHEME };

	/**
	 * Returns flag indicating whether the specified protocol is supported,
	 * i.e., contained in the list of SUPPORTED_PROTOCOLS
	 * 
	 * @param protocol
	 *            The string representation of the protocol to check for support
	 * @return true if the specified protocol is supported
	 */
	public static boolean IsSupportedProtocol(String protocol) {
		Assert(!StringUtils.IsNullOrEmpty(protocol), NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitServiceUtils.IsSupportedProtocol()"), //$NON-NLS-1$
				IllegalArgumentException.class);
		// iterate through the supported protocol list to determine if this
		// protocol is supported
		for (String p : SUPPORTED_PROTOCOLS) {
			// Exact, case-sensitive comparison; only "http" and "https" are accepted.
			if (p.equals(protocol)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Utility method for retrieving a service while throwing a
	 * TeamRepositoryException on failure.
	 * 
	 * @param baseService
	 *            An AbstractService implementation instance
	 * @param serviceClass
	 *            The service interface class
	 * @return The service object returned by the base service
	 */
	public static <S> S GetService(AbstractService baseService, Class<S> serviceClass)
			throws TeamRepositoryException {
		Assert(baseService != null && serviceClass != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), "vGetService()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);
		S service = (S) baseService.getService(serviceClass);
		// This check has no exception class, so a missing service raises a checked
		// TeamRepositoryException rather than IllegalArgumentException.
		Assert(service != null,
				NLS.bind(Messages.getClientString("internal.error.message"), String.format( //$NON-NLS-1$
						"GitServiceUtils.GetService(): Could not get service %s", serviceClass))); //$NON-NLS-1$
		return service;
	}

	/**
	 * Run the given runnable object within a transaction.
	 * 
	 * @param readOnly
	 *            - True if the transaction is to be read-only
	 * @param baseService
	 *            - An AbstractService implementation instance
	 * @param runnable
	 *            - the code to run in the transaction
	 * @return The return value of the runnable.
	 * @see com.ibm.team.repository.service.ITransactionService#runInTransaction(boolean,
	 *      ITransactionRunnable<T>)
	 */
	public static <T> T RunInTransasction(boolean readOnly, AbstractService baseService, ITransactionRunnable<T> runnable)
			throws TeamRepositoryException {
		Assert(baseService != null && runnable != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$ 
				"GitServiceUtils.RunInTransaction()"), IllegalArgumentException.class); //$NON-NLS-1$
		ITransactionService txSvc = GetService(baseService, ITransactionService.class);
		return (T) txSvc.runInTransaction(readOnly, runnable);
	}

	/**
	 * Verify whether the provided hint string matches the supplied repository
	 * name or URL. This method performs a contains comparison. REVIEW: Is there
	 * a better way to do this comparison? For example, parse the URL and
	 * compare the individual host name, path, etc. to the hint? Or, should this
	 * return a weighted response - where an exact match counts better than a
	 * simple contains match?
	 * 
	 * @param rd
	 *            - The advisable repository
	 * @param sHint
	 *            - The repository name or URL to validate
	 * @return boolean - Returns true if the supplied hint is for the supplied
	 *         repository; otherwise, returns false.
	 */
	public static boolean IsMatchingRepository(IGitRepositoryDescriptor rd, String sHint)
			throws TeamRepositoryException {
		Assert(rd != null && !StringUtils.IsNullOrEmpty(rd.getUrl()) && !StringUtils.IsNullOrEmpty(sHint),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitServiceUtils.IsMatchingRepository()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		try {
			// A malformed descriptor URL counts as no match and is logged, not thrown.
			ValidateGitRepositoryURL(rd.getUrl());
		} catch (MalformedURLException e) {
			_trace.warn("GitServiceUtils.IsMatchingRepository(): Invalid URL", e); //$NON-NLS-1$
			return false;
		}

		// if repository name or URL equals or contains the
		// hint - this should be considered a match
		String repoUrl = rd.getUrl();
		// Name and URL are compared without case, and the contains test also covers equality.
		// Example: hint "core" matches a repository named "Core-Repo" and any URL containing
		// "core".
		return ((rd.getName().equalsIgnoreCase(sHint) || rd.getName().toLowerCase().contains(sHint.toLowerCase())) ? true
				: ((repoUrl.equalsIgnoreCase(sHint)) ? true : ((repoUrl.toLowerCase().contains(sHint.toLowerCase())) ? true
						: false)));
	}

	/**
	 * Store the supplied content string as type text/plain, using the default
	 * content encoding.
	 * 
	 * @param baseService
	 *            The service used to get the content service
	 * @param contentData
	 *            The content string to be stored
	 * @return An IContent instance, or null
	 */
	public static IContent StoreContent(AbstractService baseService, String contentData)
			throws TeamRepositoryException {
		Assert(baseService != null && contentData != null,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitServiceUtils.StoreContent()"), //$NON-NLS-1$
				IllegalArgumentException.class);
		IContentService contentSvc = GetService(baseService, IContentService.class);
		return contentSvc.storeText("text/plain", contentData, null); //$NON-NLS-1$
	}

	/**
	 * Retrieve the string content of the specified content object.
	 * 
	 * @param baseService
	 *            The service used to get the content service
	 * @param content
	 *            The IContent instance representing the stored content to be
	 *            retrieved as a String
	 * @return A String containing the content, or null
	 */
	public static String RetrieveContent(AbstractService baseService, IContent content)
			throws TeamRepositoryException {
		Assert(baseService != null && content != null,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitServiceUtils.RetrieveContent()"), //$NON-NLS-1$
				IllegalArgumentException.class);

		IContentService contentSvc = GetService(baseService, IContentService.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		contentSvc.retrieveContent(content, baos);
		// get the encoding used by the content; if unspecified - use UTF-8
		String encoding = content.getCharacterEncoding();
		// Content stored without a character encoding is decoded as UTF-8.
		if (encoding == null) {
			encoding = "UTF-8"; //$NON-NLS-1$
		}
		String contentStr = null;
		try {
			contentStr = baos.toString(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(NLS.bind(
					Messages.getClientString("internal.error.message"), //$NON-NLS-1$
					String.format("GitServiceUtils.RetrieveContent(): Unsupported encoding: %s", encoding))); //$NON-NLS-1$
		}
		return contentStr;
	}

	/**
	 * Run the given runnable as the contributor with the specified user id
	 * 
	 * @throws TeamRepositoryException
	 */
	public static void Impersonate(AbstractService baseService, IImpersonationService.ImpersonationRunnable runnable,
			String impersonateAs) throws TeamRepositoryException {
		Assert(runnable != null, NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
				"GitServiceUtils.Impersonate()"), IllegalArgumentException.class);

		Assert(impersonateAs != null && impersonateAs.length() > 0,
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), //$NON-NLS-1$
						"GitServiceUtils.Impersonate()"), IllegalArgumentException.class);

		try {
			IImpersonationService impersonationService = (IImpersonationService) GetService(baseService,
					IImpersonationService.class);
			// verify the impersonation name
			IContributorService contributorService = (IContributorService) GetService(baseService,
					IContributorService.class);
			// The user id is resolved before runAs so an unknown user fails with a clear "not
			// found" message.
			IContributorHandle contributorHandle = contributorService.fetchContributorByUserId(impersonateAs);
			if (contributorHandle == null) {
				_trace.error(String.format("GitServiceUtils.Impersonate(): could not retrieve contributor handle for %s", //$NON-NLS-1$
						impersonateAs));
				throw new TeamRepositoryException(new StringBuilder("User '") //$NON-NLS-1$
						.append(impersonateAs).append("' not found.").toString()); //$NON-NLS-1$
			}
			// Now run the operation as the specified user
			impersonationService.runAs(contributorHandle, runnable);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// A TeamRepositoryException thrown inside the runnable is rethrown as-is, so callers
			// see the original type and message; other causes are wrapped.
			if (cause instanceof TeamRepositoryException) {
				throw (TeamRepositoryException) cause;
			} else {
				throw new TeamRepositoryException(cause);
			}
		}
	}

	/**
	 * Code reuse root assert license method.
	 * 
	 * @baseService i.e., BasicService refrence in application
	 * @licenseOperation i.e., new operation instance you want to check if
	 *                   licensee present or not.
	 * @throws LicenseNotGrantedException
	 *             , TeamRepositoryException in case of error and not authorised
	 */
	@SuppressWarnings("nls")//contains a key maybe which doesn't have to be translated as it shows in a single phrase anyway
	public static void assertLicenses(AbstractService baseService, String operationId)
			throws LicenseNotGrantedException, TeamRepositoryException {
		IContributorHandle cHandle = baseService.getAuthenticatedContributor();
		ILicenseService ls = GetService(baseService, ILicenseService.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format(
					"GitServiceUtils.assertLicenses(): performing license check for %s",
					operationId));
		}
		try {
			ls.assertLicenseForContributor(operationId, cHandle);
		} catch (LicenseNotGrantedException e) {
			String msg = e.getLocalizedMessage();
			String message = null;

			// if it is for push operation
			if (operationId
					.equals("com.ibm.team.process.git.operation.push")) {

				// The operation id in the license message is replaced with readable text for push,
				// for work item linking, or for anything else. The original exception is kept as
				// the cause. If the message does not contain the id, it stays unchanged.
				message = msg
						.replace(
								operationId,
								Messages.getServerString("GitServiceUtils.LicenseErrorForGitOperation")); //$NON-NLS-1$
				// in case of WILink operation
			} else if (operationId.equals("com.ibm.team.scm.git.wilink")) {
				message = msg
						.replace(
								operationId,
								Messages.getServerString("GitServiceUtils.LicenseErrorForWILink")); //$NON-NLS-1$
				// any other operation
			} else {
				message = msg
						.replace(
								operationId,
								Messages.getServerString("GitServiceUtils.LicenseErrorForOther")); //$NON-NLS-1$
			}
			_trace.warn(String
					.format("GitServiceUtils.assertLicenses(): could not checkout license; %s",
							message));
			throw new LicenseNotGrantedException(message, e);
		}
	}

	/**
	 * Gets the repo UUID and the Git commit id strings from the path string
	 * 
	 * Example:
	 * /jts/com.ibm.irs.core/rtc-wi-attachments/service/com.ibm.team.git.common
	 * .rest.IGitRestService/issuableAttachments/repoUUID/AS022B931333DC/
	 * commitId/7697b21b18d8f83756b9f20c3dedbd327940e69c will return
	 * "AS022B931333DC" as repo UUID and 7697b21b18d8f83756b9f20c3dedbd327940e69c
	 * as Git commit id
	 * 
	 * @param path
	 * @return <"repoUUID", "commitID">
	 *         Pair holding Git repo id and commit id strings
	 */
	@SuppressWarnings("nls")//its common internal logic only
	public static Pair<String, String> getRepoUUIDAndCommitId(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		String repoKey = null;
		String commitId = null;
		String[] fragments = path.split("/");
		// Scans every segment, so if "repoUUID" or "commitId" appears more than once, the last
		// occurrence wins. A marker in the final segment has no value and is ignored.
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i].equals("repoUUID") && i + 1 < fragments.length)
				repoKey = fragments[i + 1];
			if (fragments[i].equals("commitId") && i + 1 < fragments.length)
				commitId = fragments[i + 1];
		}
		// Both values must be present and non-empty, otherwise the whole result is null.
		if (repoKey == null || repoKey.isEmpty() || commitId == null
				|| commitId.isEmpty()) {
			return null;
		}
		return new Pair<String, String>(repoKey, commitId);
	}

	/**
	 * Creates a {@code GitRepositoryConnection} based on the credentials
	 * configuration for the specified repository descriptor.
	 * 
	 * @param baseService
	 *            the service implementation currently used
	 * @param grd
	 *            the Git repository descriptor
	 * @return the Git repository connection
	 * @throws TeamRepositoryException
	 */
	public static GitRepositoryConnection getGitRemoteRepositoryConnection(AbstractService baseService,
			IGitRepositoryDescriptor grd) throws TeamRepositoryException {
		Assert(baseService != null && grd != null, NLS.bind(
				Messages.getClientString("illegal.argument.method.message"), "GitServiceUtils.getGitRemoteRepositoryConnection()"), //$NON-NLS-1$ //$NON-NLS-2$
				IllegalArgumentException.class);

		String sanitizedUri = null;

		try {
			// Only the URL's shape is checked here: it must be http or https and have a host and a
			// path. A URISyntaxException is reported as a TeamRepositoryException naming the
			// descriptor URL.
			sanitizedUri = getSanitizedGitRepositoryUri(grd.getUrl());

		} catch (URISyntaxException ex) {
			baseService.getLog().error(ex);
			throw new TeamRepositoryException(NLS.bind(
					Messages.getClientString("git.remote.invalid.uri"), grd.getUrl())); //$NON-NLS-1$
		}
		GitRepositoryConnection grc = new GitRepositoryConnection(sanitizedUri);

		// Any failure reading the configuration yields null here, and the connection is then
		// returned without credentials.
		GitRepositoryDescriptorConfig.GitServerCredentials gitServerCredsConfig = getConfigGitServerCredentials(baseService, grd);

		if (gitServerCredsConfig != null) {
			String userId = gitServerCredsConfig.getUserId();
			String encryptedPassword = gitServerCredsConfig.getEncryptedPassword();

			// Credentials are set only when both user id and encrypted password are present.
			// decryptString returns null when the salt does not match this descriptor, so the
			// password can end up null.
			if (!StringUtils.IsNullOrEmpty(userId) && !StringUtils.IsNullOrEmpty(encryptedPassword) ) {
				grc.setUserId(userId);
				String password = decryptString(grd, encryptedPassword);
				grc.setPassword(password);
			}
		}
		return grc;
	}

	/**
	 * Salt and encrypts the given string using the provided repository descriptor's item id
	 * 
	 * @param rd
	 *            repository descriptor whose item id will be used to salt the string.
	 * @param s
	 *            string to be encrypted
	 * @return encrypted string
	 * @throws TeamRepositoryException
	 */
	public static String encryptString(IGitRepositoryDescriptor rd, String s) throws TeamRepositoryException {
		// A null input stays null rather than encrypting an empty value; decryptString treats null
		// the same way.
		if (s == null) {
			return null;
		}
		// The salt prefix goes in before encryption so decryptString can verify and strip it. Both
		// methods must build the prefix the same way.
		String saltPrefix = getSaltedPrefix(rd);
		String saltedValue = saltPrefix + s;

		try {
			String obfuscatedValue = ObfuscationHelper.encryptString(saltedValue);
			return obfuscatedValue;
		} catch (UnsupportedEncodingException e) {
			_trace.error("GitServiceUtils.encryptString(): unsupported encoding exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		} catch (GeneralSecurityException e) {
			_trace.error("GitServiceUtils.encryptString(): general security exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Decrypts the given string and removes the salt made from the provided repository descriptor's item id
	 * 
	 * @param rd
	 *            repository descriptor whose item id was used to salt the string.
	 * @param obfuscatedValue
	 *            encrypted string to be decrypted 
	 * @return decrypted string, or null if the salt does not match
	 * @throws TeamRepositoryException
	 */
	public static String decryptString(IGitRepositoryDescriptor rd, String obfuscatedValue)
			throws TeamRepositoryException {
		if (obfuscatedValue == null) {
			return null;
		}
		String saltedValue = null;
		
		try {
			saltedValue = ObfuscationHelper.decryptString(obfuscatedValue);
			
			// check that the decrypted value contains the item id salt on 
			// a successful decryption. 
			String saltPrefix = getSaltedPrefix(rd);
			// The salt ties the ciphertext to one descriptor. A value encrypted for a different
			// descriptor decrypts but fails this prefix check and yields null instead of an
			// exception.
			if (!saltedValue.startsWith(saltPrefix)) {
				return null;
			}		
			return saltedValue.substring(saltPrefix.length());
		} catch(UnsupportedEncodingException e) {
			_trace.error("GitServiceUtils.decryptString(): unsupported encoding exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		} catch (GeneralSecurityException e) {
			_trace.error("GitServiceUtils.decryptString(): general security exception", e); //$NON-NLS-1$
			throw new TeamRepositoryException(e);
		}
	}

	@SuppressWarnings("nls")//its common logic only
	private static String getSaltedPrefix(IItemHandle itemHandle) {
		// The salt is the item UUID followed by "-". Example: UUID "_abc" and secret "pw" are
		// encrypted as "_abc-pw", and decryption strips the 5-character prefix to give back "pw".
		String saltPrefix = itemHandle.getItemId().getUuidValue() + "-";
		return saltPrefix;
	}
	

	/**
	 * Checks that the given Git repository URI has an http or https scheme, a
	 * host and a repository path. The encoded form of the path components is
	 * assembled while checking, but the URI returned is the input with its
	 * slashes trimmed.
	 * @param uri
	 *            the uri, which needs to be checked
	 * @return the URI with leading and trailing slashes trimmed
	 * @throws URISyntaxException
	 */
	@SuppressWarnings("nls")//contains specific error messages that don't need to be translated 
	private static String getSanitizedGitRepositoryUri(String uri) throws URISyntaxException {
		uri = UriUtil.trimSlashes(uri);
		String scheme = null;
		String host = null;
		String port = null;

		String remaining_uri = uri;
		StringBuilder finalUri = new StringBuilder();

		if (_trace.isDebugEnabled()){
			_trace.debug(String.format("GitServiceUtils.getSanitizedGitRepositoryUri(): uri = %s", uri)); //$NON-NLS-1$
		}

		// Step 1: Extract the scheme
		if (remaining_uri.contains(SCHEME_POSTFIX)) {
			// find the scheme
			int indexOfPostFix = remaining_uri.indexOf(SCHEME_POSTFIX);

			if (indexOfPostFix == -1) {
				_trace.error(String.format(
						"GitServiceUtils.getSanitizedGitRepositoryUri(): no scheme; %s", uri)); //$NON-NLS-1$
				throw new URISyntaxException(uri, "Invalid URI format");
			}

			String schemePrefix = remaining_uri.substring(0, indexOfPostFix);
			// The scheme comparison is case-sensitive, so only lower-case "http" and "https" pass.
			if (schemePrefix.equals(HTTPS_SCHEME)) { // if https URI
				scheme = HTTPS_SCHEME;
			} else if (schemePrefix.equals(HTTP_SCHEME)) { // if http URI
				scheme = HTTP_SCHEME;
			} else { // invalid scheme - throw exception
				_trace.error(String.format(
						"GitServiceUtils.getSanitizedGitRepositoryUri(): invalid URI scheme; %s", uri)); //$NON-NLS-1$
				throw new URISyntaxException(uri, "Unknown scheme. Should be http or https");
			}

			if (remaining_uri.length() > schemePrefix.length() + SCHEME_POSTFIX.length()) {
				remaining_uri = remaining_uri.substring(indexOfPostFix + SCHEME_POSTFIX.length());
			} else {
				_trace.error(String.format(
						"GitServiceUtils.getSanitizedGitRepositoryUri(): invalid URI format; %s", uri)); //$NON-NLS-1$
				throw new URISyntaxException(uri, "Invalid URI format");
			}

		} else { // scheme not present
			_trace.error(String.format(
					"GitServiceUtils.getSanitizedGitRepositoryUri(): no scheme post-fix; %s", uri)); //$NON-NLS-1$
			throw new URISyntaxException(uri, "Invalid URI format");
		}

		// Step: 2 Extract host and port from remaining uri
		// remaining_uri now looks like
		// user:credentials@localhost:8080/git_repo_name
		if (remaining_uri.contains(FORWARD_SLASH)) { // a repository name is
														// present
			int indexOfForwardSlash = remaining_uri.indexOf(FORWARD_SLASH);
			String hostPort = remaining_uri.substring(0, indexOfForwardSlash);
			remaining_uri = remaining_uri.substring(indexOfForwardSlash+1);

			if (StringUtils.IsNullOrEmpty(hostPort)) {
				_trace.error(String.format(
						"GitServiceUtils.getSanitizedGitRepositoryUri(): no host/port; %s", uri)); //$NON-NLS-1$
				throw new URISyntaxException(uri, "Invalid URI format. Hostname not specified.");
			}

			// Host and port are split at the first colon. A trailing colon with nothing after it,
			// as in "host:", leaves port null, so no port is appended.
			if (hostPort.contains(COLON)) {
				int indexOfColon = hostPort.indexOf(COLON);
				host = hostPort.substring(0, indexOfColon);
				if (indexOfColon < hostPort.length()-1 ) {
					port = hostPort.substring(indexOfColon + 1, hostPort.length());
				}
			} else {
				// only host present (no port)
				host = hostPort;
				port = null;
			}

			finalUri.append(scheme).append(SCHEME_POSTFIX).append(host);
			if (!StringUtils.IsNullOrEmpty(port)) {
				finalUri.append(COLON).append(port);
			}

			// remaining uri now just contains the repository name
			String[] pathComponents = remaining_uri.split(FORWARD_SLASH);
			for (String pathComponent : pathComponents) {
				if (pathComponent.equals(FORWARD_SLASH)){
					continue;
				}
				finalUri.append(FORWARD_SLASH);
				
				String encodedComponent = UriUtil.encode(pathComponent);
				finalUri.append(encodedComponent);
			}
			
			// trim the trailing "/" if present in the uri
			return UriUtil.trimTrailingSlash(uri.toString());
		}
		else {
			_trace.error(String.format(
					"GitServiceUtils.getSanitizedGitRepositoryUri(): no \'/\' found; %s", uri)); //$NON-NLS-1$
			throw new URISyntaxException(uri, "Invalid uri syntax. Git repository is not present in the URI");
		}
	}
}
