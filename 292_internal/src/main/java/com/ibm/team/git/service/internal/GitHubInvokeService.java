/*
 * Receives GitHub webhook POSTs, accepts only push events, and links the pushed commits to work
 * items on behalf of a matching contributor. perform_POST reads repokey and an optional rtcuser
 * from the query string, loads the registered repository descriptor as admin, reads the body once
 * with getRequestBody, and takes the JSON payload either from the raw body or from a form field
 * named payload. It then resolves a contributor, going through the HMAC check in
 * isSignatureMatching whenever a secret key or a signature header is present. It converts the
 * commits with getCommitInfo and calls the work-item link service under that contributor's service
 * context, restoring the saved context in a finally block. Each failure is reported with sendError
 * and the method returns early.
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
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.git.service.internal.util.InvokeUtils;
import com.ibm.team.git.service.internal.util.UserContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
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

/**
 * GitHubInvokeService invokes worklink service when there is a push event from
 * GitHub
 */
public class GitHubInvokeService extends TeamRawService implements IGitHubInvokeService {
	
	/** Trace component. */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	
	private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Header that carries the GitHub event name; perform_POST rejects every value other than push,
     * compared ignoring case.
     */
    private static final String GITHUB_EVENT_TYPE = "X-Github-Event";
    private static final String UTF8 = "UTF-8";
    /**
     * Query parameter names are matched ignoring case, so REPOKEY=x or RtcUser=y are accepted too.
     */
    private static final String REPOKEY = "repokey";
    private static final String RTCUSER = "rtcuser";
    /**
     * perform_POST always passes this header name; the RTC header is used only when
     * isSignatureMatching receives a null header name.
     */
    private static final String HUB_DIGEST_HEADER = "X-Hub-Signature";
    private static final String RTC_DIGEST_HEADER = "X-RTC-Signature";
    /**
     * The same algorithm name is used for the key spec and the Mac instance, so both agree on the
     * HMAC type.
     */
    private static final String HMACSHA1_ALGO = "HmacSHA1";


	/**
	 * Invokes work item association service when a push event from GitHub
	 * <p>
	 * This method gets the commit messages from the request and invokes the
	 * work item association service to associate the work items
	 * </p>
	 * 
     * @param uri
     *            the URI for this request
     * @param request
     *            the raw request
     * @param response
     *            the response to send
     * @throws IOException
     *             in case of IO errors
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
        if (_trace.isDebugEnabled()) {
            _trace.debug(String.format("Entering GithubInvoke service with uri= %s", uri));
        }	
		String repoKey = null;
        String gitUser = null;
        // A missing header and a non-push event both end with 400 before the query string or body
        // is touched.
        if (request.getHeader(GitHubInvokeService.GITHUB_EVENT_TYPE) == null
                || !request.getHeader(GitHubInvokeService.GITHUB_EVENT_TYPE).equalsIgnoreCase("push")) {
            _trace.error(new StringBuilder("RTC handles push events only, whereas it received an event of type -")
            .append(request.getHeader(GitHubInvokeService.GITHUB_EVENT_TYPE)).toString());
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString("GitHubInvokeService.push_only"));
            return;
        }

        //handle cases like http://hostname/context/service/GitService/invoke?repokey=gitrepokey&rtcuser=rtcuserid or
        // http://hostname/context/service/GitService/invoke?repokey=gitrepokey 
        //where rtcuser=GitUserId
        final String queryString = request.getQueryString();
        // When a parameter repeats, the loop overwrites the earlier value, so the last occurrence
        // wins, e.g. repokey=a&repokey=b gives b.
        List<NameValuePair> queryParams = URLEncodedUtils.parse(queryString, Charset.defaultCharset());
        for (NameValuePair param : queryParams) {
            if (param.getName().equalsIgnoreCase(GitHubInvokeService.REPOKEY)) {
                repoKey = param.getValue();
            }
            if(param.getName().equalsIgnoreCase(GitHubInvokeService.RTCUSER)){
                gitUser = param.getValue();
            }
            
        }
        
		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitResourcesRestService.perform_GET(): uri = %s repoKey = %s", uri, repoKey));
        }


		// Without a repository key no descriptor can be looked up, so the request stops here with
		// 400.
		if(StringUtils.IsNullOrEmpty(repoKey)){
			_trace.error("Repository key not passed as URL parameter, pass repo key in the web hooks URL parameter");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString("GitHubInvokeService.repokey_missing"));
			return;
		}
        
		// Final copies are needed because the anonymous runnable below can only read final locals.
		final String repKey = repoKey;
        final GitHubInvokeService invokeSvc = this;
        IGitRepositoryDescriptor rDes = null;
        try {
            /* gets the repository descriptor */
            rDes = TeamServiceContext.runAsAdmin(new ITransactionRunnable<IGitRepositoryDescriptor>() {
                public IGitRepositoryDescriptor run() throws TeamRepositoryException {
                    // Runs inside runAsAdmin, so the descriptor lookup is done with admin rights
                    // rather than the caller's.
                    return GitServiceUtils.fetchRegisteredRepositoryByKey(invokeSvc, repKey);
                }

            });
        } catch (TeamRepositoryException e) {
            // A lookup failure gives 500 with the exception message appended to the localized
            // server error text.
            _trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage()));
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new StringBuilder(String.valueOf(Messages.getServerString("GitHubInvokeService.server_error")))
            .append(e.getMessage())
            .toString());
            return;
        }
        String payload = null;
        // The body is read only once and the same string is used both for payload extraction and
        // for the HMAC, so both see identical bytes.
        String bodyContent = getRequestBody(request);
        // getRequestBody returns null only when closing the reader fails.
        if (bodyContent == null) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new StringBuilder(String.valueOf(Messages.getServerString("GitHubInvokeService.server_error")))
            .append("Error in ready request content")
            .toString());
            return;
        }
        // The Content-Type header is compared as a whole, so a value with parameters such as
        // application/json; charset=utf-8 matches neither type, payload stays null and the request
        // ends with 500 below.
        if (request.getContentType().equalsIgnoreCase(JSON_CONTENT_TYPE)) {
            payload = bodyContent;
        }
        if (request.getContentType().equalsIgnoreCase(FORM_CONTENT_TYPE)) {
            // For form bodies only the first field named payload, ignoring case, is used; the
            // break stops at it.
            List<NameValuePair> params = URLEncodedUtils.parse(bodyContent, Charset.defaultCharset());
            for (NameValuePair param : params) {
                if (param.getName().equalsIgnoreCase("payload")) {
                    payload = param.getValue();
                    break;
                }
            }
        }
        if (_trace.isDebugEnabled()) {
            _trace.debug(String.format("GitHubInvokeService.perform_GET(): payload = %s", payload));
        }

        if (StringUtils.IsNullOrEmpty(payload)) {
            _trace.error("No payload received, crosscheck the format of the content send for the event");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, Messages.getServerString("GitHubInvokeService.payload_missing"));
            return;
        }
        // sender.login is used only when no rtcuser parameter was given, while pusher.email is
        // always read and serves as the fallback identity.
        JSONObject payloadObject = (JSONObject) JSONObject.parse(new StringReader(payload));
        /* fetch the user who triggered the event, unless given as URL parameter */
        gitUser = gitUser != null ? gitUser : ((String) ((JSONObject) payloadObject.get("sender")).get("login"));
        /* fetch the emailId of the user who pushed the data to Git */
        String gitEmail = (String) (((JSONObject) payloadObject.get("pusher")).get("email"));
        try {
            /* fetch the contributor handle corresponding to the gitUser */
            IContributorHandle hContributor = null;
            // The descriptor's secret key and the presence of the signature header decide which of
            // the two lookup paths below runs.
            String secretKey = rDes.getSecretKey();
            /* If no secret key is configured and no signature is sent, look up and validate the contributor directly
             */
            if (StringUtils.IsNullOrEmpty(secretKey) && StringUtils.IsNullOrEmpty(request.getHeader(HUB_DIGEST_HEADER))) {
                // Path with neither key nor signature: tries gitUser first and falls back to
                // gitEmail when lookup or validation throws; a second failure propagates to the
                // outer catch and gives 500.
                try {
                    hContributor = InvokeUtils.getCorrespondingContributorHandle(this, gitUser);
                    InvokeUtils.validateContributorHandle(this, hContributor);
                } catch (TeamRepositoryException e) {
                    hContributor = InvokeUtils.getCorrespondingContributorHandle(this, gitEmail);
                    InvokeUtils.validateContributorHandle(this, hContributor);
                }
            } else {
                /* Matches the signature, find the contributor if signature matches and we are done */
                if (!isSignatureMatching(request, response, secretKey, bodyContent, HUB_DIGEST_HEADER)) {
                    // isSignatureMatching has already sent the 403 for a missing digest, missing
                    // key or mismatch, so here it is only logged; e.g. a key configured but no
                    // header gives no_digest_from_git.
                    _trace.error("Signature matching has some issue");
                    return;
                }
                // first try getting contributor by UserId
                hContributor = GitServiceUtils.getContributorByUserId(this, gitUser);
                // Lookup order: gitUser as user id, gitUser as email only if it contains '@',
                // gitEmail as user id, then gitEmail as email; the first non-null result wins.
                if (hContributor == null) {
                    // if first attempt failed then also try getting contributor email
                    // cos git might have send the email in gitUser information
                    if (gitUser.contains("@")) {
                        hContributor = GitServiceUtils.getContributorByUserEmail(this, gitUser);
                    }
                    if (hContributor == null) {
                        // if UserId passed in gitUser does not correspond to any Contributor, 
                        // then try to validate gitEmail, first check by mapping it to UserID and 
                        // if this fails then also try to match it by mapping it to email Id
                        hContributor = GitServiceUtils.getContributorByUserId(this, gitEmail);
                        if (hContributor == null) {
                            hContributor = GitServiceUtils.getContributorByUserEmail(this, gitEmail);
                        }
                    }
                }
                // None of the four lookups matched, so 403 is sent with both the user and email
                // values bound into the message.
                if (hContributor == null) {
                    _trace.error(String.format("GitHubInvokeService.perform_GET(): No user found with id %s and emailId %s", gitUser, gitEmail));
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, NLS.bind(Messages.getClientString("GitHubInvokeService.no_user_found"), gitUser, gitEmail));
                    return;
                }
            }
           
            JSONArray commits = (JSONArray) payloadObject.get("commits");
            List<CommitInfo> commitInfos = new LinkedList<CommitInfo>();
            // Fills commitInfos in payload order, one entry per element of the commits array.
            getCommitInfo(repoKey, commits, commitInfos);
            /* if there are commits information, let's pass it on to link work items and commits */
            if (commitInfos.size() > 0) {
                // Reached only when at least one commit was converted; with an empty commits array
                // nothing is written, so the response has no body text.
                CommitInfo[] commitInfoArray = commitInfos.toArray(new CommitInfo[commitInfos.size()]);
                WorkItemCommitLinksUpdateReport report = null;
                IGitWorkItemLinkService gwils = GitServiceUtils.GetService(this, IGitWorkItemLinkService.class);
                TeamServiceContext savedContext = null;
                try {
                    // setCurrent returns the previous context, which the finally block restores so
                    // the thread does not keep the contributor's context after linking.
                    UserContext uc = UserContext.createContext(this, hContributor);
                    TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);
                    savedContext = TeamServiceContext.setCurrent(svcContext);
                    // The link call runs as the resolved contributor; the String array has one
                    // null entry per commit and the remaining arguments are null.
                    report = gwils.updateWorkItemCommitLinks(repoKey, commitInfoArray, new String[commitInfoArray.length], null, null, null);
                } finally {
                    if (savedContext != null) {
                        TeamServiceContext.setCurrent(savedContext);
                    }
                }
                // Each failure is appended as " -  sha - message" after the link_error text; the
                // UTF-8 encoding is set before getWriter so it applies to the written text.
                if (report.isSetLinkFailures()) {
                    List<WorkItemCommitMessageTuple> linkFailures = report.getLinkFailures();
                    StringBuffer res = new StringBuffer();
                    res.append(Messages.getServerString("GitHubInvokeService.link_error"));
                    for (int j = 0; linkFailures.size() > j; j++) {
                        WorkItemCommitMessageTuple tuple = linkFailures.get(j);
                        res.append(" -  ");
                        res.append(tuple.getCommitSha1());
                        res.append(" - ");
                        res.append(tuple.getMessage());
                    }
                    response.setCharacterEncoding(UTF8);
                    response.getWriter().write(res.toString());
                } else {
                    // Success text is written without setting an encoding.
                    response.getWriter().write(Messages.getServerString("GitHubInvokeService.success"));
                }
            }
        } catch (TeamRepositoryException e) {
            // Covers TeamRepositoryException from contributor lookup, user context creation or
            // linking, all answered with 500 plus the exception message.
            _trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage()));
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new StringBuilder(String.valueOf(Messages.getServerString("GitHubInvokeService.server_error")))
            .append(e.getMessage())
            .toString());
        }
        if (_trace.isDebugEnabled()) {
            _trace.debug("Exiting GithubInvoke service with no failure");
        }
        return;
    }

	/**
	 * Reads the request body line by line; returns null if the reader cannot be closed.
	 */
	private String getRequestBody(HttpServletRequest request) throws IOException {
		
		// readLine strips line terminators, so lines are joined with nothing between them: a body
		// "a\nb" becomes "ab", and that joined text is what the HMAC is computed over.
		StringBuffer reqbody = new StringBuffer();
        String line = null;
        BufferedReader reader = null;
        try {
            reader = request.getReader();
            while ((line = reader.readLine()) != null)
                reqbody.append(line);
        } finally {
            if (reader != null) {
                try {
                    // If close fails, null is returned and the text already read is discarded;
                    // perform_POST answers that with 500.
                    reader.close();
                } catch (IOException e) {
                    _trace.error(String.format("GitHubInvokeService.perform_GET(): error= %s", e.getMessage()));
                    e.printStackTrace();
                    return null;
                }
            }
        }
		return reqbody.toString();
	}

	/**
	 * matches signature from the sender and compute on RTC side
	 */
    private boolean isSignatureMatching(HttpServletRequest request, HttpServletResponse response, String secretKey, String bodyContent, String digestHeader)
    throws IOException {

    	// A null header name falls back to the RTC signature header.
    	digestHeader = (digestHeader == null ? RTC_DIGEST_HEADER : digestHeader);
        String reqHexDigest = request.getHeader(digestHeader);
        //first check whether digest header is empty
        if (StringUtils.IsNullOrEmpty(reqHexDigest)) {
            // The digest header is checked before the key; each failure sends its own 403 and
            // returns false, so the caller must only return.
            _trace.error(String.format("GitHubInvokeService.isSignatureMatching(): error= %s",
                    "No Message digest passed in the request, make sure secret key is present on the Git side"));
            response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.no_digest_from_git"));
            return false;
        }
        //proceed only if a secret key is configured in RTC for this repository
        if (StringUtils.IsNullOrEmpty(secretKey)) {
            _trace.error(String.format("GitHubInvokeService.isSignatureMatching(): error= %s",
                    "No secret key is specified in RTC for this Git endpoint, whereas secret key is specified on the git side"));
            response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.no_secret_key_in_rtc"));
            return false;
        }

        // getBytes uses the platform default charset for both the key here and the body below.
        final SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), HMACSHA1_ALGO);
        try {
            final Mac mac = Mac.getInstance(HMACSHA1_ALGO);
            mac.init(keySpec);
            // HMAC of the request body with the repository's key, then hex-encoded for comparison
            // with the header.
            final byte[] payloadDigest = mac.doFinal(bodyContent.getBytes());
            String hexDigest = byteArrayToHex(payloadDigest);
            if (_trace.isDebugEnabled()) {
                _trace.debug(String.format("isSignatureMatching: digest = %s", hexDigest));
                _trace.debug(String.format("isSignatureMatching: digest header- = %s", reqHexDigest));
            }
            // GitHub specifies the hash algorithm in the digest header. Format: "sha1=xxxxxxxxxx"
            if (hexDigest.equalsIgnoreCase(reqHexDigest.substring(reqHexDigest.indexOf("sha1=") + 5))) {
                // The header text after "sha1=" is compared ignoring case: for "sha1=ab12" indexOf
                // gives 0 and the substring starts at index 5, "ab12"; without the prefix indexOf
                // gives -1, so the comparison starts at index 4.
                return true;
            } else {
                _trace.error(String.format("isSignatureMatching: error= %s",
                        "Message Digest dont match, check that the same secret key is used at RTC and Git end"));
                response.sendError(HttpServletResponse.SC_FORBIDDEN, Messages.getServerString("GitHubInvokeService.digest_dont_match"));
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            // Algorithm and key errors return false without calling sendError, so no error status
            // is set by this method for them.
            _trace.error(String.format("isSignatureMatching: error= %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (InvalidKeyException e) {
            _trace.error(String.format("isSignatureMatching: error= %s", e.getMessage()));
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Converts the commits of the push payload into CommitInfo entries.
	 */
    @SuppressWarnings("unchecked")
	private void getCommitInfo(String repoKey, JSONArray commits, List<CommitInfo> commitInfos) {
    	// Each element is cast to JSONObject; id, url and message come from the commit, name and
    	// email from its committer object, and the timestamp goes through HTTPUtil.replaceTab.
    	for (int i = 0; i < commits.size(); i++) {
            JSONObject commit = (JSONObject) commits.get(i);
            JSONObject committer = (JSONObject) commit.get("committer");
            commitInfos.add(new CommitInfo(repoKey, (String) commit.get("id"), (String) commit.get("url"), (String) commit.get("message"), (String) committer
                    .get("name"), (String) committer.get("email"),
                    HTTPUtil.replaceTab((String) commit.get("timestamp"))));
        }
		
	}
    /**
     * Two lowercase hex digits per byte; b & 0xff turns a negative byte into 0 to 255, e.g. byte
     * -1 becomes 255 and "ff", so a 20-byte HmacSHA1 result gives 40 characters.
     */
    private String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
