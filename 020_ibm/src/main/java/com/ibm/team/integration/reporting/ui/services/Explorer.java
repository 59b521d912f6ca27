/*
 * Serves the report explorer of a servlet. It renders the page shell through a JSP and answers the
 * page's table requests with JSON built by hand. getTableRows turns the visibility, show and tag
 * parameters into an owner filter and a resource visibility. It then either returns fixed folder
 * rows, or loads queries and report definitions from the "model2" store in the servlet context,
 * filters them per user, groups them by tag and writes one JSON object per row. getTags returns
 * every tag from the same store as a sorted JSON array, and several inherited actions are
 * overridden to throw UnsupportedOperationException or to do nothing.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.ui.messages.SGSMessages;
import com.ibm.team.integration.reporting.ui.utils.ViewQueryUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handle actions from the explorer page.
 *
 */
public class Explorer extends com.ibm.team.integration.reporting.model.services.ReportDefinition {

	private static final long serialVersionUID = -1956082098064320869L;

	private static final String JSP_ROOT = "/WEB-INF/jsp";
	/**
	 * The full page that listReportDefinitions forwards to; the partial path is only handed to
	 * that page as its "partial" attribute for table refreshes.
	 */
	private static final String EXPLORER_LIST_JSP = JSP_ROOT + "/explorer-page.jsp";
	private static final String EXPLORER_PARTIAL_JSP = JSP_ROOT + "/explorer-partial.jsp";

	private static final String PARAM_VISIBILITY = "visibility";
	/**
	 * Accepted values of the visibility parameter; getTableRows treats any other value, including
	 * a missing one, as "all".
	 */
	private static final String VISIBILITY_MINE_GROUP = "mine-group";
	private static final String VISIBILITY_MINE = "mine";
	private static final String VISIBILITY_PUBLIC = "public";
	private static final String VISIBILITY_PUBLIC_MINE = "public-mine";
	private static final String VISIBILITY_PRIVATE = "private";
	private static final String VISIBILITY_PRIVATE_MINE = "private-mine";
	private static final String VISIBILITY_GROUP = "group";
	private static final String VISIBILITY_ALL = "all";
	/**
	 * Literal a client may send in place of a missing parameter; show and tag treat it the same as
	 * null or empty.
	 */
	private static final String UNDEFINED = "undefined";

	// Load page parameters
	static final String PARAM_SHOW = "show";
	/**
	 * SHOW_ALL loads both queries and report definitions, while SHOW_GROUP returns two folder rows
	 * before anything is loaded.
	 */
	private static final String SHOW_ALL = "all";
	private static final String SHOW_GROUP = "group";
	private static final String SHOW_QUERY = "query";
	private static final String SHOW_REPORT_DEFINITION = "reportdefinition";
	static final String PARAM_TAG = "tag";
	/**
	 * Sentinels for the tag parameter. Both stop the store from filtering by tag, but only TAG_ALL
	 * turns tagged resources into Group rows.
	 */
	private static final String TAG_ALL = "__all__";
	private static final String TAG_NONE = "__none__";

	/**
	 * The segment after the context path, used to compute an index into the request URI.
	 */
	private static final String EXPLORER_PATH = "/explore";
	private static final String REPDEF_ADD_EDIT_JSP = JSP_ROOT + "/reportdefinition-page.jsp"; // Add Report Definition page

	/**
	 * Writes content with status 200 as UTF-8. Content-Length is the encoded byte count rather
	 * than the character count, so "é" counts as 2. Closing the writer in the finally block also
	 * closes the response output stream, and any failure on close is ignored.
	 */
	private static void sendResponse(String content, String contentType, HttpServletResponse response)
		throws UnsupportedEncodingException, IOException {
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(contentType);
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Content-Length", String.valueOf(content.getBytes("UTF-8").length));
		Writer writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
		try {
			writer.write(content);
		} finally {
			try {
				writer.close();
			} catch (IOException ioe) {
				// Ignore
			}
		}
	}


	/**
	 * Get the rows of the table and send them to the UI.
	 *
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws SGGeneralException
	 */
	protected void getTableRows(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException, SGGeneralException {

		// The resource store is shared application state, fetched from the servlet context under
		// "model2" on every call.
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		// The language is only passed on to the report definition listing below.
		String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
		ServletContext sc = getServletContext();

		request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());

		// Get the path
		String contextPath = request.getContextPath();

		// We need to find out the string that follows the directory
		int index = contextPath.length() + EXPLORER_PATH.length() + 1;

		// If it doesn't follow the EXPLORER_PATH, we will just leave index set to request.getRequestURI().length()
		if (index > request.getRequestURI().length()) {
			index = request.getRequestURI().length();
		}

		// Get our user. Check if they are an admin.
		UserAccountBean userAccount = HttpUtil.getUserAccountFromRequest(request);
		String userURL = HttpUtil.getUserURL(userAccount);
		// Either role counts as admin. Admins pass the per-item check whenever no single
		// visibility is requested, and are not limited to their own items for "private".
		boolean userIsAdmin = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");

		// Do we restrict what we will show by creator?
		String ownerURL = null;
		String visibility = request.getParameter(PARAM_VISIBILITY);
		// Any value outside the seven known ones, null, "undefined" and empty included, becomes
		// "all" here.
		if (!VISIBILITY_MINE_GROUP.equals(visibility)
				&& !VISIBILITY_MINE.equals(visibility)
				&& !VISIBILITY_PUBLIC.equals(visibility)
				&& !VISIBILITY_PUBLIC_MINE.equals(visibility)
				&& !VISIBILITY_PRIVATE.equals(visibility)
				&& !VISIBILITY_PRIVATE_MINE.equals(visibility)
				&& !VISIBILITY_GROUP.equals(visibility)) {

			// No known visibility was sent
			visibility = VISIBILITY_ALL;
		}
		// Because && binds tighter than ||, the admin test only applies to "private". The owner
		// filter becomes the caller's URL for mine, private-mine and public-mine, and for private
		// only when the caller is not an admin. Example: a non-admin asking for private gets
		// ownerURL = userURL, while an admin gets null.
		if (VISIBILITY_PRIVATE.equals(visibility) && !userIsAdmin || 	// For private folder, only an admin can see all the resources
			VISIBILITY_MINE.equals(visibility) ||
			VISIBILITY_PRIVATE_MINE.equals(visibility) ||
			VISIBILITY_PUBLIC_MINE.equals(visibility)) {

			ownerURL = userURL;
		} else if (visibility == null || visibility.equals(UNDEFINED) || visibility.isEmpty()) {

			// No visibility was sent
			visibility = VISIBILITY_ALL;
		}

		String resourceVisibility = null;
		// Narrows items to exactly private or public. For all, mine and the group values it stays
		// null, and each item is then checked against the admin/public/creator rule instead.
		if (VISIBILITY_PRIVATE.equals(visibility) || VISIBILITY_PRIVATE_MINE.equals(visibility)) {
			resourceVisibility = VISIBILITY_PRIVATE;
		} else if (VISIBILITY_PUBLIC.equals(visibility) || VISIBILITY_PUBLIC_MINE.equals(visibility)) {
			resourceVisibility = VISIBILITY_PUBLIC;
		}

		// Do we restrict what we will show by type?
		String show = request.getParameter(PARAM_SHOW);	// This can be all, group, query, reportdefinition
		if (show == null || show.equals(UNDEFINED) || show.isEmpty()) {
			show = SHOW_ALL;
		}

		// Do we restrict things to those with a particular tag?
		String tag = request.getParameter(PARAM_TAG);
		if (tag == null || tag.equals(UNDEFINED) || tag.isEmpty()) {
			tag = TAG_ALL;
		}

		// Group visibilities never list resources. They return a Private folder and a Public
		// folder whose visibility values the client sends back on the next call. With mine-group
		// the folders carry private-mine and public-mine, so that next call is limited to the
		// caller's own resources.
		if (VISIBILITY_GROUP.equals(visibility) || VISIBILITY_MINE_GROUP.equals(visibility)) {

			// Return the private and public folders if the visibility type is a group
			String prvFolderVisibility = VISIBILITY_MINE_GROUP.equals(visibility) ? VISIBILITY_PRIVATE_MINE : VISIBILITY_PRIVATE;
			String pubFolderNameKey = VISIBILITY_MINE_GROUP.equals(visibility) ? "WebUI_Visibility_Public_Mine" : "WebUI_Visibility_Public";
			String pubFolderVisibility = VISIBILITY_MINE_GROUP.equals(visibility) ? VISIBILITY_PUBLIC_MINE : VISIBILITY_PUBLIC;

			StringBuffer rowBuffer = new StringBuffer();
			rowBuffer.append("[{\"title\":\"" + SGSMessages.getClientString("WebUI_Visibility_Private", request) + "\",");
			rowBuffer.append("\"visibility\":\"" + prvFolderVisibility + "\",");
			rowBuffer.append("\"type\":\"Folder\",");
			// tag and show are echoed back so that opening a folder keeps the current filters.
			rowBuffer.append("\"tag\":\"" + Utils.forJSON(tag) + "\",");
			rowBuffer.append("\"show\":\"" + Utils.forJSON(show) + "\"},");

			rowBuffer.append("{\"title\":\"" + SGSMessages.getClientString(pubFolderNameKey, request) + "\",");
			rowBuffer.append("\"visibility\":\"" + pubFolderVisibility + "\",");
			rowBuffer.append("\"type\":\"Folder\",");
			rowBuffer.append("\"tag\":\"" + Utils.forJSON(tag) + "\",");
			rowBuffer.append("\"show\":\"" + Utils.forJSON(show) + "\"}]");
			sendResponse(rowBuffer.toString(), "application/json", response);
			return;
		}

		// Returns a Queries folder and a Report Definitions folder, each with its own show value,
		// so the next call lists only that type under the same visibility and tag.
		if (SHOW_GROUP.equals(show)) {

			// Return the query and report definition folders rather than resources
			StringBuffer rowBuffer = new StringBuffer();
			rowBuffer.append("[{\"title\":\"" + SGSMessages.getClientString("WebUI_Queries", request) + "\",");
			rowBuffer.append("\"type\":\"Folder\",");
			rowBuffer.append("\"visibility\":\"" + visibility + "\",");
			rowBuffer.append("\"tag\":\"" + Utils.forJSON(tag) + "\",");
			rowBuffer.append("\"show\":\"" + SHOW_QUERY + "\"},");

			rowBuffer.append("{\"title\":\"" + SGSMessages.getClientString("WebUI_ReportDefinitions", request) + "\",");
			rowBuffer.append("\"type\":\"Folder\",");
			rowBuffer.append("\"visibility\":\"" + visibility + "\",");
			rowBuffer.append("\"tag\":\"" + Utils.forJSON(tag) + "\",");
			rowBuffer.append("\"show\":\"" + SHOW_REPORT_DEFINITION + "\"}]");
			sendResponse(rowBuffer.toString(), "application/json", response);
			return;
		}

		// Tell the model to ignore the tag if it is all or none.
		String queryTag = tag;
		if (TAG_ALL.equals(tag) || TAG_NONE.equals(tag)) {
			queryTag = null;
		}

		// Fill members with all/group/query/reportdefinition (based on the following if clause).
		List<IndividualResourceBean> members = new ArrayList<>();
		List<IndividualResourceBean> unTaggedmembers = new ArrayList<>();
		Set<String> usedTags = new HashSet<>();

		if (SHOW_ALL.equals(show) || SHOW_GROUP.equals(show) || SHOW_QUERY.equals(show)) {

			// Get query list
			for (ResourceBean bean: model2.getQueryList(ownerURL, queryTag).getMembers()) {
				IndividualResourceBean individualResourceBean = (IndividualResourceBean)bean;

				boolean showResource = false;
				// With no resource visibility, a query is shown to admins, when it is public, or
				// to its creator. Otherwise its visibility must match exactly, and ownerURL has
				// already been handed to the store.
				if (resourceVisibility == null) {
					showResource = userIsAdmin ||
									individualResourceBean.getVisibility().equals(VISIBILITY_PUBLIC) ||
									userURL.equals(individualResourceBean.getCreator());
				} else {
					showResource = individualResourceBean.getVisibility().equals(resourceVisibility);
				}

				if (showResource) {

					// Remember untagged queries separately and collect the used tags
					List<String> resourceTags = individualResourceBean.getTags();
					// An untagged resource goes into both lists; a tagged one goes into members
					// and adds its tags to the set.
					if (resourceTags.isEmpty()) { // No tags at all
						unTaggedmembers.add(individualResourceBean);
					} else {
						usedTags.addAll(resourceTags);
					}
					members.add(individualResourceBean);
				}
			}
		}
		if (SHOW_ALL.equals(show) || SHOW_GROUP.equals(show) || SHOW_REPORT_DEFINITION.equals(show)) {

			// Get report list
			ReportDefinitionListBean repDefList = TDBReportDefinitionResourceOperations.getReportDefinitionList(model2, sc, language, ownerURL, userURL, queryTag);

			for (ResourceBean bean: repDefList.getMembers()) {
				IndividualResourceBean individualResourceBean = (IndividualResourceBean)bean;

				boolean showResource = false;
				if (resourceVisibility == null) {
					// Unlike queries, report definitions are also shown to users found in their
					// contributors list.
					showResource = userIsAdmin ||
									individualResourceBean.getVisibility().equals(VISIBILITY_PUBLIC) ||
									userURL.equals(individualResourceBean.getCreator()) ||
									individualResourceBean.getContributors().contains(userURL);
				} else {
					showResource = individualResourceBean.getVisibility().equals(resourceVisibility);
				}

				if (showResource) {
					// Remember untagged report definitions separately and collect the used tags
					List<String> resourceTags = individualResourceBean.getTags();
					if (resourceTags.isEmpty()) {
						unTaggedmembers.add(individualResourceBean);
					} else {
						usedTags.addAll(resourceTags);
					}
					members.add(individualResourceBean);
				}
			}
		}

		// i counts the rows written so far and decides when a comma is needed. It carries over
		// from the Group rows to the resource rows so that both form one JSON array.
		int i = 0;
		StringBuffer rowBuffer = new StringBuffer();
		rowBuffer.append("[");

		// With TAG_ALL, tagged resources are not listed directly: each used tag becomes a Group
		// row and only untagged resources follow. Example: items tagged [b] and [A] plus one
		// untagged item give rows A, b, then that item.
		if (TAG_ALL.equals(tag)) {

			// Get the list from the tags hash
			List<String> sortTags = new ArrayList<>();
			sortTags.addAll(usedTags);

			// Sort the list and output the tags
			Comparator<String> compareLower = new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {

					// Compares lowercased copies, so tag order ignores case and "A" sorts before
					// "b".
					return o1.toLowerCase().compareTo(o2.toLowerCase());
				}
			};
			Collections.sort(sortTags, compareLower);
			for (String group: sortTags) {
				// The tag is escaped once and then used both as the row title and as the tag value
				// sent back.
				group = Utils.forJSON(group); // Just in case
				if (i != 0) {
					rowBuffer.append(",");
				}

				i++;
				rowBuffer.append("{\"title\":\"" + group + "\",");
				rowBuffer.append("\"type\":\"Group\",");
				rowBuffer.append("\"visibility\":\"" + visibility + "\",");
				rowBuffer.append("\"tag\":\"" + group + "\",");
				rowBuffer.append("\"show\":\"" + Utils.forJSON(show) + "\"}");
			}

			// Add ungrouped items
			if (unTaggedmembers.isEmpty()) {
				rowBuffer.append("]");
				sendResponse(rowBuffer.toString(), "application/json", response);
				return;
			}
			// Replaces the list so that only untagged resources are written below. For a specific
			// tag or TAG_NONE, every visible resource stays in the list.
			members = unTaggedmembers;
		}

		// Sort the members by title
		Collections.sort(members, new Comparator<IndividualResourceBean>(){
		    @Override
			public int compare(IndividualResourceBean b1, IndividualResourceBean b2)
		    {
		        // Rows are ordered by title, ignoring case.
		        return b1.getTitle().compareToIgnoreCase(b2.getTitle());
		    }
		});

		Iterator<IndividualResourceBean> iter = members.iterator();
		while (iter.hasNext()) {

			IndividualResourceBean individualResourceBean = iter.next();

			// Get report definition index
			ReportDefinitionBean repDefBean = null;
			// getIndex gives -1 for any bean that is neither a QueryBean nor a
			// ReportDefinitionReferenceBean.
			int resourceID = getIndex(individualResourceBean);

			// Only report definition references are loaded in full, in TURTLE format. A failed
			// load is logged and that row is skipped without affecting the others.
			if (individualResourceBean.getType().equals(ReportDefinitionReferenceBean.class.getSimpleName())) {
				try {
					repDefBean = TDBReportDefinitionResourceOperations.getReportDefinition(model2, resourceID, "TURTLE");
				} catch (Exception e) {
					// Something went wrong or the report definition wasn't in a format we could read. Skip this one.
					repDefLogger.error(SGSMessages.getString("Explorer_loadReportDef_catch_exception",
							new String[] {individualResourceBean.getTitle4UI(), resourceID + ""}), e);
					continue;
				}
			}

			// Get query
			QueryBean queryBean = null;
			if (repDefBean != null) {
				String queryURL = repDefBean.getReportQueryURL();
				// The query index is the last path segment of the report's query URL, so ".../42"
				// gives 42.
				int queryIndex = Integer.parseInt(queryURL.substring(queryURL.lastIndexOf(
						"/") + 1));
				queryBean = model2.getQuery(queryIndex);

				// A report definition whose query cannot be found is left out and logged only at
				// debug level.
				if (queryBean == null) {

					// The query of this report definition is missing, so skip it
					repDefLogger.debug(SGSMessages.getString("Explorer_loadReportDef_missing_query",
						new String[] {individualResourceBean.getTitle4UI(), "" + repDefBean.getReportDefinitionURL(), queryURL}));

					continue;
				}
			}

			// A comma goes before every row except the first one written, Group rows included.
			if (i != 0) {
				rowBuffer.append(",");
			}

			i++;
			rowBuffer.append("{");
			rowBuffer.append("\"title\":\"" + Utils.forJSON(individualResourceBean.getTitle4UI()) + "\",");
			rowBuffer.append("\"type\":\"" + individualResourceBean.getType() + "\",");
			rowBuffer.append("\"index\":\"" + resourceID + "\",");
			rowBuffer.append("\"description\":\"" + Utils.forJSON(individualResourceBean.getDescription4UI()) + "\",");

			String userURI = individualResourceBean.getCreator();
			String userName = null;

			// The owner name comes from the user account when one is found. Otherwise it is the
			// last path segment of the decoded creator URI, so ".../users/user1" gives "user1".
			UserAccountBean user = AuthenticationUtil.getUserAccount(userURI, request.getServletContext());
			if (user != null) {
				userName = user.getName();
			}

			String decodedUserURI = URLDecoder.decode(userURI, "UTF-8");
			if (userName == null) {
				// The user account is null; just use what is in the URI
				userName = decodedUserURI.substring(decodedUserURI.lastIndexOf("/") + 1);
			}
			// Functional users get only a placeholder owner and no owneruri, and no trailing
			// comma; the iconURL field below starts with its own comma.
			if (user != null && user.isFunctionalUser()) {

				// For functional users we don't want to reveal any information about the user
				rowBuffer.append("\"owner\":\"" + Utils.encodeForHTML(SGSMessages.getClientString("FunctionalUser", request)) + "\"");
			} else {

				// Else this is a normal user - use the actual information
				rowBuffer.append("\"owner\":\"" + Utils.forJSON(Utils.encodeForHTML(userName)) + "\",");
				rowBuffer.append("\"owneruri\":\"" + Utils.forJSON(Utils.encodeForHTML(userURI)) + "\"");
			}

			// Get thumbnail image
			if (repDefBean != null) {
				ViewQueryUtil chartParams = new ViewQueryUtil(request, repDefBean);
				Map<String, Object> previewParams = chartParams.getPreviewImageParameters();

				boolean firstParam = true;
				// The thumbnail URL is the app URL plus "reports/thumb", with each non-null
				// preview parameter added as a URL-encoded pair. The first pair uses "?" and the
				// rest "&".
				String iconURL = AppConfiguration.getInstance().getAppURL() + "reports" + "/thumb";
				for (String parm: previewParams.keySet()) {
					Object obj = previewParams.get(parm);
					if (obj != null) {

						iconURL += (firstParam) ? "?" : "&";
						iconURL += parm + "=" + URLEncoder.encode(obj.toString(), "UTF-8");
						firstParam = false;
					}
				}
				rowBuffer.append(",\"iconURL\":\"" + iconURL + "\",");

				// The same check is run twice, and the result with the extra true argument is
				// reported as deleteable.
				boolean modifiable = com.ibm.team.integration.reporting.model.utils.Utils.checkModifiableResource(userURL, repDefBean, request, null);
				boolean deleteable = com.ibm.team.integration.reporting.model.utils.Utils.checkModifiableResource(userURL, repDefBean, request, null, true);
				rowBuffer.append("\"visibility\":\"" + repDefBean.getComputedVisibility() + "\",");
				// queryBean is non-null here, because a report definition whose query was missing
				// has already been skipped.
				rowBuffer.append("\"usesQB\":\"" + queryBean.usesQueryBuilder() + "\",");
				rowBuffer.append("\"modifiable\":\"" + modifiable + "\",");
				rowBuffer.append("\"deleteable\":\"" + deleteable + "\",");

				// Without a user account, the guest flag is sent as "false".
				if(userAccount != null) {
					rowBuffer.append(
						"\"isGuestUser\":\"" + userAccount.isGuestUser() + "\"");
				} else {
					rowBuffer.append("\"isGuestUser\":\"false\"");
				}


			}
			rowBuffer.append("}");
		}

		// Closes the array; if nothing passed the filters, the response is just "[]".
		rowBuffer.append("]");
		sendResponse(rowBuffer.toString(), "application/json", response);
	}

	/*
	 * Get a list of tags
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @throws ModelHandleException
	 */
	public static void getTags(ITDBResourceStore model2, HttpServletRequest request, HttpServletResponse response) {
		// Any failure is logged and answered with status 420 instead of being thrown, so callers
		// of this static form never see an exception from it.
		try {
			// Get a list of tags and output them
			String language = StringUtils.getLanguage(request.getHeader("Accept-Language"));
			Set<String> tags = model2.getAllTags(language);
			List<String> sortedTags = new ArrayList<>();
			sortedTags.addAll(tags);
			// Natural String order, which is case-sensitive, unlike the case-insensitive ordering
			// of the tag Group rows.
			Collections.sort(sortedTags);

			//Build JSON
			StringBuffer tagsBuffer = new StringBuffer();

			tagsBuffer.append("[");
			int i = 0;

			for (String tag: sortedTags) {

				if (i != 0) tagsBuffer.append(",");
				i++;

				tagsBuffer.append("\"" + Utils.forJSON(tag) + "\"");
			}
			tagsBuffer.append("]");
			sendResponse(tagsBuffer.toString(), "application/json", response);
		} catch (Exception e) {
			repDefLogger.error(e);
			response.setStatus(420);
		}
	}
	/**
	 * The instance form looks up the shared store and delegates to the static form.
	 */
	protected void getTags(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, ModelHandleException {
		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		getTags(model2, request, response);
	}

	@Override
	protected void tagSelected(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Tagging actions are not supported from the explorer.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void untagSelected(HttpServletRequest request, HttpServletResponse response) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void deleteTagAllReports(HttpServletRequest request, HttpServletResponse response) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * Returns the store index of a query or a report definition reference, or -1 for any other
	 * bean type.
	 */
	private int getIndex(ResourceBean bean) {
		//Get Resource Index
		int index = -1;
		if (bean instanceof QueryBean) {
			index = ((QueryBean) bean).getIndex();
		} else if (bean instanceof ReportDefinitionReferenceBean) {
			index = ((ReportDefinitionReferenceBean) bean).getIndex();
		}
		return index;
	}

	@Override
	protected void listReportDefinitions(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException, ModelHandleException
	{
		// When query editing is disabled, the request is redirected to the setup page and nothing
		// else is set or forwarded.
		if (!AppConfiguration.getInstance().shouldAllowQueryEditing()) {
			response.sendRedirect("setup"); //$NON-NLS-1$
			return;
		}

		repDefLogger.trace("listReportDefinition: listing report definitions in HTML");

		request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());

		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");
		// The endpoint count is exposed to the page as a request attribute.
		request.setAttribute("numEndpoints", model2.sizeEndpoint());
		// Get the path
		String contextPath = request.getContextPath();

		// We need to find out the string that follows the directory
		int index = contextPath.length() + EXPLORER_PATH.length() + 1;

		// If it doesn't follow the EXPLORER_PATH, we will just leave index set to request.getRequestURI().length()
		if (index > request.getRequestURI().length()) {
			index = request.getRequestURI().length();
		}

		// Do we restrict what we will show by type?
		String show = request.getParameter(PARAM_SHOW);
		// Each filter parameter is copied into a request attribute only when it is present, and
		// left unset otherwise.
		if (show != null) {
			request.setAttribute(PARAM_SHOW, show);
		}

		String visibility = request.getParameter(PARAM_VISIBILITY);
		if (visibility != null) {
			request.setAttribute(PARAM_VISIBILITY, visibility);
		}


		// Do we restrict things to those with a particular tag?
		String tag = request.getParameter(PARAM_TAG);
		if (tag != null) {
			request.setAttribute(PARAM_TAG, tag);
		}

		// Pass on the nonce
		request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());
		// Tells the page which partial JSP to use when it refreshes its table.
		request.setAttribute("partial", EXPLORER_PARTIAL_JSP);	// Set the table refresh page
		request.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());

		// Display the list
		request.getRequestDispatcher(EXPLORER_LIST_JSP).forward(request, response);
	}

	@Override
	protected void addToDashboard(
		HttpServletRequest request,
		HttpServletResponse response,
		int reportDefinitionIndex)
		throws ServletException, IOException, ModelHandleException {

		// Adding to a dashboard is not supported from the explorer.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void showAddReportDefinitionPage(
		HttpServletRequest request,
		HttpServletResponse response,
		UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException {

		repDefLogger.trace("showAddQuery: Displaying the add/update query page");
		// Marks the page as being in add mode before forwarding to the report definition page.
		request.setAttribute("isAddPage", "True");

		RequestDispatcher rd = request.getRequestDispatcher(REPDEF_ADD_EDIT_JSP);
		repDefLogger.trace(SGSMessages.getString("Redirect_message", new String[] {REPDEF_ADD_EDIT_JSP}));
		rd.forward(request,response);
	}

	@Override
	protected void switchMetamodel(
		HttpServletRequest request,
		HttpServletResponse response,
		UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException {

		// no-op
	}

	@Override
	protected String getMetamodelGroups(
		HttpServletRequest request,
		HttpServletResponse response,
		UserAccountBean userAccount) throws ServletException, IOException, ModelHandleException {

		// The explorer has no metamodel groups and always returns null.
		return null;
	}
}
