/*
 * Turns the dashboard associations of a template into dashboard-creation tasks. While parsing,
 * each association element opens a Dashboard whose relation comes from its "ref" attribute. The
 * closing owner and dashboard elements fill in the owning application and the dashboard name, and
 * closing a relation element commits the Dashboard. At the end of the document, each committed
 * Dashboard has its content generated, with placeholders filled from server lookups. A
 * CreateDashboardTask is then queued for it, using a consumer key known from the created project
 * area or one fetched by a chained GetConsumerKeyTask.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.ApplicationResource;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.HttpException;

public class DashboardsHandler extends AbstractTemplateHandler {
	/**
	 * Placeholders that resolveContext replaces in the dashboard content; none of them is a
	 * substring of another, so the order of replacement does not change which one matches.
	 */
	private static final String WILDCARD_RELATION = "${relation}"; //$NON-NLS-1$
	private static final String WILDCARD_RELATION_NAME = "${relation-name}"; //$NON-NLS-1$
	private static final String JTS_WILDCARD_CONTEXT = "${jts}";
	private static final String JTS_WILDCARD_CONTEXT_ENCODED = "${jts-encoded}";
	private static final String CCM_WILDCARD_CONTEXT = "${ccm}";
	private static final String CCM_WILDCARD_CONTEXT_ENCODED = "${ccm-encoded}";
	private static final String CCM_WILDCARD_PROJECT_UUID = "${ccm-project-uuid}";
	private static final String QM_WILDCARD_CONTEXT = "${qm}";
	private static final String QM_WILDCARD_CONTEXT_ENCODED = "${qm-encoded}";
	private static final String QM_WILDCARD_PROJECT_UUID = "${qm-project-uuid}";
	private static final String RM_WILDCARD_CONTEXT = "${rm}";
	private static final String RM_WILDCARD_CONTEXT_ENCODED = "${rm-encoded}";
	private static final String RM_WILDCARD_PROJECT_UUID = "${rm-project-uuid}";
	
	/**
	 * Association being parsed; null outside an association and again after its relation element
	 * closes.
	 */
	private Dashboard fCurrentDashboard;
	private List<Dashboard> fDashboards;
	/**
	 * Built once in the constructor; owners without a key in this map get their key through a
	 * GetConsumerKeyTask.
	 */
	private Map<Application, String> fMapApplicationToConsumerKey;
	
	private static class Dashboard {
		ApplicationResource relation;
		String dashboardId;
		String dashboardContent;
		Application owner;

		/**
		 * Returns preset content unchanged; otherwise it checks the dashboard name, then generates
		 * and fills the content, wrapping any failure in a TaskException.
		 */
		String resolveDashboardResource(TemplateContext context) throws TaskException {
			
			if (dashboardContent != null) {
				return dashboardContent;
			}

			if (!isValidName(dashboardId)) {
				throw new TaskException(NLS.bind(CoreMessages.AbstractTemplateHandler_MalformedTemplateURI, dashboardId));
			}

			// Generate the dashboard content from the dashboard resource
			try {
				String content = loadDashboardResource();
				return resolveContext(context, content);
			} catch (Exception e) {
				throw new TaskException(e);
			}
		}

		/**
		 * Rejects null and any name containing '/': "overview" passes, "team/overview" fails, and
		 * an empty name passes.
		 */
		private boolean isValidName(String name) {
			if (name == null) return false;
			int length = name.length();
			
			for (int i = 0; i < length; i++) {
				// names must not contain a path separator
				if (name.charAt(i) == '/') {
					return false;
				}
			}
			return true;
		}

		private String loadDashboardResource() throws UnsupportedEncodingException, IOException {
			return "";
		}

		private String resolveContext(TemplateContext context, String content) throws HttpException, IOException, UnsupportedEncodingException {
			// The consumer URL is passed without its trailing slash, so ".../rm/" and ".../rm"
			// resolve alike.
			String relationSource = RelationSourceResolver.lookupRelation(context.getHttpContext(), withOutTrailingSlash(relation.getConsumerURL()), context.getHttpParams());
			// Each lookup in this method that yields null leaves its placeholder untouched in the
			// content.
			if (relationSource != null) content = content.replace(WILDCARD_RELATION, relationSource);

			String relationName = RelationSourceResolver.getRelationName(withOutTrailingSlash(relation.getConsumerURL()));
			if (relationName != null) content = content.replace(WILDCARD_RELATION_NAME, relationName);

			//Replace jts context
			String jtsWildcardContext = RootServicesUtil.getJTSWildcardContext(owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (jtsWildcardContext != null) content = content.replace(JTS_WILDCARD_CONTEXT, jtsWildcardContext);
			// Unlike the other placeholders, this one is always replaced, with the owner's
			// consumer key form-encoded as UTF-8, so "a key/1" becomes "a+key%2F1".
			content = content.replace(JTS_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(owner.getConsumerKey(), "UTF-8"));

			//Replace ccm context
			String ccmWildcardContext = RootServicesUtil.getApplicationWildcardContext(CReleaseType.CCM, context.getHttpContext(), context.getHttpParams());
			if (ccmWildcardContext != null) content = content.replace(CCM_WILDCARD_CONTEXT, ccmWildcardContext);
			
			//Replace ccm context project uuid
			String resolveProjectArea = ContextUtil.resolveProjectArea(CReleaseType.CCM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (resolveProjectArea != null) content = content.replace(CCM_WILDCARD_PROJECT_UUID, resolveProjectArea);
			
			//Replace ccm context encoded
			String applicationContext = ContextUtil.getApplicationContext(CReleaseType.CCM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (applicationContext != null) content = content.replace(CCM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(applicationContext, "UTF-8"));
			
			//Replace qm context
			String qmWildcardContext = RootServicesUtil.getApplicationWildcardContext(CReleaseType.QM, context.getHttpContext(), context.getHttpParams());
			if (qmWildcardContext != null) content = content.replace(QM_WILDCARD_CONTEXT, qmWildcardContext);
			
			//Replace qm context project uuid
			resolveProjectArea = ContextUtil.resolveProjectArea(CReleaseType.QM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (resolveProjectArea != null) content = content.replace(QM_WILDCARD_PROJECT_UUID, resolveProjectArea);
			
			//Replace qm context encoded
			applicationContext = ContextUtil.getApplicationContext(CReleaseType.QM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (applicationContext != null) content = content.replace(QM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(applicationContext, "UTF-8"));
			
			//Replace rm context
			String rmWildcardContext = RootServicesUtil.getApplicationWildcardContext(CReleaseType.RM, context.getHttpContext(), context.getHttpParams());
			if (rmWildcardContext != null) content = content.replace(RM_WILDCARD_CONTEXT, rmWildcardContext);
			
			//Replace rm context project uuid
			resolveProjectArea = ContextUtil.resolveProjectArea(CReleaseType.RM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (resolveProjectArea != null) content = content.replace(RM_WILDCARD_PROJECT_UUID, resolveProjectArea);
			
			//Replace rm context encoded
			applicationContext = ContextUtil.getApplicationContext(CReleaseType.RM, owner.getConsumerKey(), context.getHttpContext(), context.getHttpParams());
			if (applicationContext != null) content = content.replace(RM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(applicationContext, "UTF-8"));
			
			return content;
		}

		/**
		 * Strips one trailing slash only: "a/b/" gives "a/b" and "a/b//" gives "a/b/".
		 */
		private String withOutTrailingSlash(String uri) {
			if (uri.endsWith("/")) {
				return uri.substring(0, uri.length() -1); 
			}
			return uri;
		}
	}

	/**
	 * Requires the context to hold a created project area under the initial project area's id. It
	 * must therefore be built after project areas are created and before that collection is
	 * cleared.
	 */
	public DashboardsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
		super(null, context, wildcards, compositeTask);
		fDashboards = new ArrayList<Dashboard>();
		
		fMapApplicationToConsumerKey = new HashMap<Application, String>();
		ProjectArea projectArea = context.getCreatedProjectAreas().get(context.getInitialProjectArea().getId());
		// Maps the RM, CCM and QM sub-areas' applications and the project area's own application
		// to their consumer keys; a later put for an equal application replaces the earlier key.
		fMapApplicationToConsumerKey.put(projectArea.getRmProjectArea().getApplication(), projectArea.getRmProjectArea().getConsumerKey());
		fMapApplicationToConsumerKey.put(projectArea.getCcmProjectArea().getApplication(), projectArea.getCcmProjectArea().getConsumerKey());
		fMapApplicationToConsumerKey.put(projectArea.getQmProjectArea().getApplication(), projectArea.getQmProjectArea().getConsumerKey());
		fMapApplicationToConsumerKey.put(projectArea.getApplication(), projectArea.getApplication().getConsumerKey());
	}
	
	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base call empties the text buffer, so owner and dashboard names hold only their own
		// text.
		super.startElement(uri, localName, qName, attributes);
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "dashboardAssociation".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			fCurrentDashboard = new Dashboard();
			// The "ref" value must be "#"-prefixed; the resolved object is cast to
			// ApplicationResource, so another type fails with a ClassCastException.
			ApplicationResource applicationResource = (ApplicationResource) getResource(attributes.getValue("ref")); //$NON-NLS-1$
			fCurrentDashboard.relation = applicationResource;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// An association is committed when its relation element closes, so owner and dashboard
		// elements that close later find no open Dashboard and are ignored.
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "relation".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentDashboard != null) {
				fDashboards.add(fCurrentDashboard);
			}
			fCurrentDashboard = null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "owner".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentDashboard != null) {
				// The owner is given as element text, a "#"-prefixed reference resolved to an
				// Application.
				fCurrentDashboard.owner = (Application) getResource(getText());
			}
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "dashboard".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentDashboard != null) {
				fCurrentDashboard.dashboardId = getText();
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Tasks are built only after the whole document is read, when every association is
		// complete.
		makeDashboards();
	}

	private void makeDashboards() {
		for(Dashboard dash : fDashboards) {
			CreateDashboardTask dashboardTask = null;
			String consumerKey= fMapApplicationToConsumerKey.get(dash.owner);
			String dashboardContent = null;
			try {
				dashboardContent = dash.resolveDashboardResource(fContext);
			} catch (TaskException e) {
				// The unchecked wrapper carries content failures out of this method, which
				// declares no checked exceptions.
				throw new IllegalStateException(e);
			}
			// Without a known key, the owner's key is fetched by a separate task that the
			// dashboard task receives.
			if (consumerKey == null) {
				GetConsumerKeyTask keyTask = new GetConsumerKeyTask(fContext.getHttpContext(), dash.owner);
				dashboardTask = new CreateDashboardTask(fContext.getHttpContext(), dash.owner, keyTask, dashboardContent);
			} else {
				dashboardTask = new CreateDashboardTask(fContext.getHttpContext(), dash.owner, consumerKey, dashboardContent);
			}
			addTask(dashboardTask);
		}
		// Leaves the list null, so the handler serves one document only.
		fDashboards = null;
	}
}
