/*
 * Receives push webhook deliveries over HTTP POST and turns the pushed commits into a work item
 * link update for a registered Git repository. perform_POST checks the event header, reads the
 * repository key and options from the query string, and loads the repository descriptor as admin.
 * It then extracts the JSON payload from a raw or form-encoded body and identifies the pushing
 * contributor, either by name and email alone or after an HMAC-SHA1 signature check. Commits built
 * by getCommitInfo go to the work item link service under that contributor's service context, and
 * its report is written back as plain text.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitHubInvokeService;
import com.ibm.team.git.common.internal.IGitWorkItemLinkService;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.git.service.internal.util.InvokeUtils;
import com.ibm.team.git.service.internal.util.UserContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.eclipse.osgi.util.NLS;

public class GitHubInvokeService extends TeamRawService implements IGitHubInvokeService {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	private static final String JSON_CONTENT_TYPE = "application/json"; //$NON-NLS-1$

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

	private static final String GITHUB_EVENT_TYPE = "X-Github-Event"; //$NON-NLS-1$

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private static final String REPOKEY = "repokey"; //$NON-NLS-1$

	private static final String RTCUSER = "rtcuser"; //$NON-NLS-1$

	/**
	 * Serves both as the query parameter name that sets ignoreHash and as the marker value placed
	 * in workItemIdsToLink for commits that are not work item creations.
	 */
	private static final String IGNORE_HASH_AS_WIKEYWORD = "ignoreHashAsWiKeyword"; //$NON-NLS-1$

	/**
	 * Header carrying the webhook signature, expected as sha1= followed by hex;
	 * isSignatureMatching falls back to RTC_DIGEST_HEADER only when it is called with a null
	 * header name.
	 */
	private static final String HUB_DIGEST_HEADER = "X-Hub-Signature"; //$NON-NLS-1$

	private static final String RTC_DIGEST_HEADER = "X-RTC-Signature"; //$NON-NLS-1$

	private static final String HMACSHA1_ALGO = "HmacSHA1"; //$NON-NLS-1$

	/**
	 * Defaults to true and changes only through the ignoreHashAsWiKeyword query parameter: "false"
	 * in any letter case sets it false, and any other value sets it true. The field lives on the
	 * service instance, so a request without the parameter sees the value left by an earlier
	 * request.
	 */
	private boolean ignoreHash = true;

	@Override
	public void perform_POST(String uri, final HttpServletRequest request, HttpServletResponse response) throws IOException {

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("Entering GithubInvoke service with uri= %s", uri)); //$NON-NLS-1$

		// The event check ignores case, so "Push" passes; a missing header and any other event
		// type both get 400 before the body is read.
		if (request.getHeader(GITHUB_EVENT_TYPE) == null || !request.getHeader(GITHUB_EVENT_TYPE).equalsIgnoreCase("push")) { //$NON-NLS-1$
			_trace.error("RTC handles push events only, whereas it received an event of type -" + request.getHeader(GITHUB_EVENT_TYPE)); //$NON-NLS-1$
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString("GitHubInvokeService.push_only")); //$NON-NLS-1$			
			return;
		}
		String repoKey = null;
		String gitUser = null;
		// check if repokey is passed
		String queryString = request.getQueryString();
		// Parameter names match case-insensitively; when a name repeats, the last occurrence wins
		// because the loop keeps overwriting.
		List<NameValuePair> queryParams = URLEncodedUtils.parse(queryString, Charset.defaultCharset());
		for (NameValuePair nameValuePair : queryParams) {
			if (nameValuePair.getName().equalsIgnoreCase(REPOKEY))
				repoKey = nameValuePair.getValue();
			if (nameValuePair.getName().equalsIgnoreCase(RTCUSER))
				gitUser = nameValuePair.getValue();
			if (nameValuePair.getName().equalsIgnoreCase(IGNORE_HASH_AS_WIKEYWORD)) {
				if (nameValuePair.getValue().equalsIgnoreCase("false")) //$NON-NLS-1$
					ignoreHash = false;
				else
					ignoreHash = true;
			}
		}

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitResourcesRestService.perform_GET(): uri = %s repoKey = %s", uri, repoKey)); //$NON-NLS-1$

		// A missing or empty repokey ends the request with 400, since the descriptor lookup below
		// needs it.
		if (StringUtils.IsNullOrEmpty(repoKey)) {
			_trace.error("Repository key not passed as URL parameter, pass repo key" + " in the web hooks URL parameter"); //$NON-NLS-1$ //$NON-NLS-2$
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString("GitHubInvokeService.repokey_missing")); //$NON-NLS-1$
			return;
		}
		final AbstractService invokeSvc = this;
		final String repKey = repoKey;
		IGitRepositoryDescriptor rDes = null;
		try {
			// The descriptor lookup runs as admin inside a transaction, independent of who pushed;
			// a TeamRepositoryException becomes a 500 with the exception message appended.
			rDes = TeamServiceContext.runAsAdmin(new ITransactionRunnable<IGitRepositoryDescriptor>() {

				@Override
				public IGitRepositoryDescriptor run() throws TeamRepositoryException {
					IGitRepositoryDescriptor rDes = GitServiceUtils.fetchRegisteredRepositoryByKey(invokeSvc, repKey);
					return rDes;
				}
			});
		} catch (TeamRepositoryException e) {
			_trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage())); //$NON-NLS-1$
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getServerString("GitHubInvokeService.server_error") + e.getMessage()); //$NON-NLS-1$
			return;
		}

		String payload = null;
		// get body
		String bodyContent = getRequestBody(request);
		if (bodyContent == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getServerString("GitHubInvokeService.server_error") + "Error in ready request content"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// Content types are compared whole and case-insensitively, so a value with parameters such
		// as a charset matches neither branch and leaves payload null, which ends in the 500
		// below. Form bodies carry the JSON in the first field named payload.
		if (request.getContentType().equalsIgnoreCase(JSON_CONTENT_TYPE))
			payload = bodyContent;
		if (request.getContentType().equalsIgnoreCase(FORM_CONTENT_TYPE)) {
			List<NameValuePair> params = URLEncodedUtils.parse(bodyContent, Charset.defaultCharset());
			for (NameValuePair nameValuePair : params) {
				if (nameValuePair.getName().equalsIgnoreCase("payload")) { //$NON-NLS-1$
					payload = nameValuePair.getValue();
					break;
				}
			}
		}
		
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitHubInvokeService.perform_GET(): payload = %s", payload)); //$NON-NLS-1$

		if (StringUtils.IsNullOrEmpty(payload)) {
			_trace.error("No payload received, crosscheck the format of the " + "content send for the event"); //$NON-NLS-1$ //$NON-NLS-2$
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getServerString("GitHubInvokeService.payload_missing")); //$NON-NLS-1$
			return;
		}

		JSONObject payloadObject = (JSONObject) JSONObject.parse(new StringReader(payload));

		// The rtcuser query parameter overrides the sender login from the payload; the email
		// always comes from the pusher object.
		gitUser = gitUser == null ? (String) ((JSONObject) payloadObject.get("sender")).get("login") : gitUser; //$NON-NLS-1$ //$NON-NLS-2$
		String gitEmail = (String) ((JSONObject) payloadObject.get("pusher")).get("email"); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			String secretKey = rDes.getSecretKey();
			IContributorHandle hContributor = null;
			// With no configured secret key and no signature header, the caller is identified by
			// name alone. The user name is tried first; if its lookup or validation throws, the
			// email is tried, and a second failure propagates to the outer catch as a 500. If
			// either a key or a header is present, the signature path runs instead.
			if (StringUtils.IsNullOrEmpty(secretKey) && StringUtils.IsNullOrEmpty(request.getHeader(HUB_DIGEST_HEADER))) {
				try {
					hContributor = InvokeUtils.getCorrespondingContributorHandle(this, gitUser);
					InvokeUtils.validateContributorHandle(this, hContributor);
				} catch (TeamRepositoryException e) {
					hContributor = InvokeUtils.getCorrespondingContributorHandle(this, gitEmail);
					InvokeUtils.validateContributorHandle(this, hContributor);
				}
			} else {
				// isSignatureMatching has already sent the error response whenever it returns
				// false, so only logging remains here.
				if (!isSignatureMatching(request, response, secretKey, bodyContent, HUB_DIGEST_HEADER)) {
					_trace.error("Signature matching has some issue"); //$NON-NLS-1$
					return;
				}

				// Lookup order is user id by name, user email by name when it contains @, user id
				// by pusher email, then user email by pusher email. The first non-null match wins,
				// and no match at all gives 403.
				hContributor = GitServiceUtils.getContributorByUserId(this, gitUser);
				if (hContributor == null) {
					if (gitUser.contains("@")) //$NON-NLS-1$
						hContributor = GitServiceUtils.getContributorByUserEmail(this, gitUser);
					if (hContributor == null) {
						hContributor = GitServiceUtils.getContributorByUserId(this, gitEmail);
						if (hContributor == null)
							hContributor = GitServiceUtils.getContributorByUserEmail(this, gitEmail);
					}
				}

				if (hContributor == null) {
					_trace.error(String.format("GitHubInvokeService.perform_GET(): No user found with id %s and emailId %s", gitUser, gitEmail)); //$NON-NLS-1$
					response.sendError(HttpServletResponse.SC_FORBIDDEN, NLS.bind(Messages.getClientString("GitHubInvokeService.no_user_found"), gitUser, gitEmail)); //$NON-NLS-1$
					return;
				}
			}

			JSONArray commits = (JSONArray) payloadObject.get("commits"); //$NON-NLS-1$
			List<CommitInfo> commitInfos = new LinkedList<CommitInfo>();

			// commitInfos is filled in the payload's commit order, and the arrays built below are
			// indexed in that same order.
			getCommitInfo(repoKey, commits, commitInfos);

			// An empty commit list skips linking entirely and writes no response body.
			if (commitInfos.size() > 0) {
				CommitInfo[] commitInfoArray = commitInfos.toArray(new CommitInfo[commitInfos.size()]);

				WorkItemCommitLinksUpdateReport report = null;
				IGitWorkItemLinkService gwils = (IGitWorkItemLinkService) GitServiceUtils.GetService(this, IGitWorkItemLinkService.class);
				TeamServiceContext savedContext = null;
				try {
					UserContext uc = UserContext.createContext(this, hContributor);
					TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);
					// setCurrent returns the previous context, which the finally block restores so
					// the thread leaves this request in its original context even when linking
					// throws.
					savedContext = TeamServiceContext.setCurrent(svcContext);

					// Each slot pairs with the commit at the same index. It holds the commit
					// message when that message requests work item creation, the marker constant
					// when ignoreHash is true, and null otherwise. For example, with ignoreHash
					// false and a plain message, the slot stays null.
					String[] workItemIdsToLink = new String[commitInfoArray.length];
					for (int i = 0; i < commitInfoArray.length; i++) {
						CommitInfo info = commitInfoArray[i];

						if (GitUtils.isWiCreation(info.getCommitComment())) {
							workItemIdsToLink[i] = info.getCommitComment();
						} else {

							if (ignoreHash) {
								workItemIdsToLink[i] = IGNORE_HASH_AS_WIKEYWORD;
							}

						}

					}
					report = gwils.updateWorkItemCommitLinks(repoKey, commitInfoArray, workItemIdsToLink, null, null, null, null, null);
				} finally {
					if (savedContext != null) {
						TeamServiceContext.setCurrent(savedContext);
					}
				}

				// Link failures take precedence over creations; the body lists each failure as " -
				// sha - message" after the localized error prefix.
				if (report.isSetLinkFailures()) {
					List<WorkItemCommitMessageTuple> linkFailures = report.getLinkFailures();
					StringBuffer res = new StringBuffer();
					res.append(Messages.getServerString("GitHubInvokeService.link_error")); //$NON-NLS-1$
					for (int j = 0; linkFailures.size() > j; j++) {
						WorkItemCommitMessageTuple tuple = linkFailures.get(j);
						res.append(" -  ").append(tuple.getCommitSha1()).append(" - ").append(tuple.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					response.setCharacterEncoding(UTF8);
					response.getWriter().write(res.toString());
				} else if (report.isSetWorkItemCreations()) {
					List<WorkItemCommitMessageTuple> wiCreations = report.getWorkItemCreations();
					StringBuffer res = new StringBuffer();
					// Each creation is written on its own line as message, commit SHA-1 and work
					// item id.
					for (int j = 0; wiCreations.size() > j; j++) {
						WorkItemCommitMessageTuple tuple = wiCreations.get(j);
						res.append(tuple.getMessage()).append(" -  ").append(tuple.getCommitSha1()).append(" - ").append(tuple.getWiId() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					response.setCharacterEncoding(UTF8);
					response.getWriter().write(res.toString());
				} else {
					response.getWriter().write(Messages.getServerString("GitHubInvokeService.success")); //$NON-NLS-1$
				}
			}
		} catch (TeamRepositoryException e) {
			// Covers errors from contributor lookup and linking; the response becomes 500 with the
			// exception message appended.
			_trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage())); //$NON-NLS-1$
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getServerString("GitHubInvokeService.server_error") + e.getMessage()); //$NON-NLS-1$
		}

		if (_trace.isDebugEnabled())
			_trace.debug("Exiting GithubInvoke service with no failure"); //$NON-NLS-1$
	}

	/**
	 * Reads the whole body line by line. readLine drops line terminators, so the lines are joined
	 * with no separators, and isSignatureMatching computes its HMAC over that joined text. Returns
	 * null only when closing the reader fails.
	 */
	private String getRequestBody(HttpServletRequest request) throws IOException {
		StringBuffer reqbody = new StringBuffer();
		String line = null;
		BufferedReader reader = null;
		try {
			reader = request.getReader();
			while ((line = reader.readLine()) != null) {
				reqbody.append(line);
			}
		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					_trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage())); //$NON-NLS-1$
					e.printStackTrace();
					return null;
				}
			}
		}

		return reqbody.toString();
	}

	/**
	 * Checks that the header holds the hex HMAC-SHA1 of bodyContent, keyed with the repository
	 * secret; key and body are both turned into bytes with the platform default charset. Each
	 * rejection sends 403 itself, while an unknown algorithm or invalid key only logs and returns
	 * false without sending a response.
	 */
	private boolean isSignatureMatching(HttpServletRequest request, HttpServletResponse response, String secretKey, String bodyContent, String digestHeader) throws IOException {
		digestHeader = digestHeader != null ? digestHeader : RTC_DIGEST_HEADER;
		String reqHexDigest = request.getHeader(digestHeader);
		if (StringUtils.IsNullOrEmpty(reqHexDigest)) {
			_trace.error(String.format("GitHubInvokeService.isSignatureMatching(): error= %s", "No Message digest passed in the request, make sure secret key is present" + " on the Git side")); //$NON-NLS-1$ //$NON-NLS-2$
			response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.no_digest_from_git")); //$NON-NLS-1$
			return false;
		}

		if (StringUtils.IsNullOrEmpty(secretKey)) {
			_trace.error(String.format("GitHubInvokeService.isSignatureMatching(): error= %s", "No secret key is specified in RTC for this Git endpoint, whereas " + "secret key is specified on the git side")); //$NON-NLS-1$ //$NON-NLS-2$
			response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.no_secret_key_in_rtc")); //$NON-NLS-1$
			return false;
		}

		SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), HMACSHA1_ALGO);
		try {
			Mac mac = Mac.getInstance(HMACSHA1_ALGO);
			mac.init(keySpec);

			byte[] payloadDigest = mac.doFinal(bodyContent.getBytes());
			String hexDigest = byteArrayToHex(payloadDigest);

			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format("isSignatureMatching: digest = %s", hexDigest)); //$NON-NLS-1$
				_trace.debug(String.format("isSignatureMatching: digest header- = %s", reqHexDigest)); //$NON-NLS-1$
			}

			// The comparison starts five characters after "sha1=" and ignores hex letter case. For
			// "sha1=0a1b..." indexOf gives 0, so comparison starts at index 5; without that prefix
			// indexOf gives -1, so it starts at index 4.
			if (hexDigest.equalsIgnoreCase(reqHexDigest.substring(reqHexDigest.indexOf("sha1=") + 5))) { //$NON-NLS-1$
				return true;
			} else {
				_trace.error(String.format("isSignatureMatching: error= %s", "Message Digest dont match, check that the same secret key" + " is used at RTC and Git end")); //$NON-NLS-1$ //$NON-NLS-2$
				response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.digest_dont_match")); //$NON-NLS-1$
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			_trace.error(String.format("isSignatureMatching: error= %s", e.getMessage())); //$NON-NLS-1$
			e.printStackTrace();
			return false;
		} catch (InvalidKeyException e) {
			_trace.error(String.format("isSignatureMatching: error= %s", e.getMessage())); //$NON-NLS-1$
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Each byte becomes two lowercase hex digits. Masking with 0xff turns a signed byte such as -1
	 * into 255, printed as "ff", so a 20-byte SHA-1 digest gives 40 characters.
	 */
	private String byteArrayToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Appends one CommitInfo per element of commits, in array order. It takes id, url, message and
	 * timestamp from the commit and name and email from its committer object; the timestamp passes
	 * through HTTPUtil.replaceTab first.
	 */
	private void getCommitInfo(String repoKey, JSONArray commits, List<CommitInfo> commitInfos) {

		for (int i = 0; i < commits.size(); i++) {
			JSONObject commit = (JSONObject) commits.get(i);
			JSONObject committer = (JSONObject) commit.get("committer"); //$NON-NLS-1$
			commitInfos.add(new CommitInfo(repoKey, (String) commit.get("id"), //$NON-NLS-1$
					(String) commit.get("url"), (String) commit.get("message"), //$NON-NLS-1$ //$NON-NLS-2$
					(String) committer.get("name"), (String) committer.get("email"), //$NON-NLS-1$ //$NON-NLS-2$
					HTTPUtil.replaceTab((String) commit.get("timestamp")))); //$NON-NLS-1$
		}

	}

}
