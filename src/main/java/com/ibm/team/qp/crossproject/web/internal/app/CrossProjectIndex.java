/*
 * Builds the HTML index page for the cross-project app by supplying the hooks of the IndexPage
 * template. It answers only its own app id and clears the React flag in the inherited
 * initialization JSON. It also provides localized page metadata and chooses minified, cache-busted
 * assets or debug assets. Banner scripts and the banner stylesheet come from servlet init
 * parameters, with root-relative defaults as fallback. The top banner URL carries the encoded
 * remote user and an encoded logout URL that redirects back to the current request.
 */
package com.ibm.team.qp.crossproject.web.internal.app;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.ITemplatedResource;
import com.ibm.team.qp.templated.index.IndexPage;
import com.ibm.team.qp.templated.index.IndexPageTemplate;
import com.ibm.team.qp.templated.index.IndexPageTemplate.CSS;
import com.ibm.team.qp.templated.index.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.templated.index.IndexPageTemplate.Config;
import com.ibm.team.qp.templated.index.IndexPageTemplate.JS;
import com.ibm.team.qp.templated.index.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class CrossProjectIndex extends IndexPage implements ITemplatedResource {
	
	/* Index HTML page variables */
	private static final String BANNER_TOP_KEY   = "bannerTopJs";
	/**
	 * These keys double as servlet init parameter names and, except the logout key, as the names
	 * of the CSS or JS entries handed to the template.
	 */
	private static final String BANNER_BOTTOM_KEY = "bannerBottomJs";
	private static final String BANNER_BOTTOM_CSS_KEY = "bannerCss";
	private static final String LOGOUT_SERVICE_PATH_KEY = "logoutServicePath";
	private static final String BANNER_MENU_KEY = "bannerMenuJs";
	
	/**
	 * Defaults are relative paths resolved through ContextRoot.getRootRelativeUrl, so they follow
	 * the server's context root.
	 */
	private static final String DEFAULT_VALUE_BANNER_TOP = "composition/banner-top.html"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_BANNER_BOTTOM = "composition/banner-bottom.html"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_BANNER_CSS = "composition/jazzone-banner.css"; //$NON-NLS-1$
	/**
	 * This default ends in "redirectURL=" so getLogoutPath can append the encoded redirect target
	 * directly.
	 */
	private static final String DEFAULT_VALUE_LOGOUT_SERVICE_PATH_KEY = "service/com.ibm.team.repository.service.internal.ILogoutRestService?redirectURL="; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_BANNER_MENU_KEY = "composition/Menu.js"; //$NON-NLS-1$
	
	@Override
	public boolean handlesUri(final String uri) {
		// Exact string match: only a uri equal to the app id is served by this page.
		return getAppId().equals(uri);
	}

	@Override
	protected JSONObject getInitializationJson(String uri, HttpServletRequest req, ISessionContext context)
			throws HttpException, IOException {
		JSONObject json = super.getInitializationJson(uri, req, context);
				
		// This app is not a React app and should not indicate enablement
		// of project and global React.
		Object configurations = json.get("configurations"); //$NON-NLS-1$
		// The cast assumes the inherited "configurations" value is a JSONObject; when the key is
		// absent, the JSON is returned unchanged.
		if (configurations != null) {
			((JSONObject) configurations).put("isReactEnabled", Boolean.FALSE); //$NON-NLS-1$
		}
		return json;
	}

	@Override
	protected MetaInformation getMetaInformation(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
		return new MetaInformation(
				Messages.getString("CrossProjectIndex_PageTitle"),  //$NON-NLS-1$
				Messages.getString("CrossProjectIndex_PageDescription"), //$NON-NLS-1$
				req.getLocale().getLanguage()
			);
	}

	@Override
	protected ClientScripts getClientScripts(final String uri, final HttpServletRequest req,
			final IServiceProvider serviceProvider) {
		// Debug mode switches to the unminified aggregate CSS and the Init.js entry module,
		// neither passed through the caching URI.
		final boolean isProdMode = !RequestUtil.inDebugMode(req); 
		final String cssPath = isProdMode
				? CacheSupport.toCachingUri("css/prod/crossproject.min.css") //$NON-NLS-1$
				: "css/dev/aggregate/crossproject.css"; //$NON-NLS-1$
		final String entryModule = isProdMode
				? CacheSupport.toCachingUri("js/app/crossproject.min.js") //$NON-NLS-1$
				: "js/app/crossproject/Init.js"; //$NON-NLS-1$
		
		// ContextRoot is built from the auditable server service and resolves every default banner
		// path below.
		final ContextRoot ctx = new ContextRoot(serviceProvider.getService(IAuditableServer.class));
		final ServletContext sContext = req.getSession().getServletContext();
		
		String topBannerJsUrl = getTopBannerJsUrl(req, ctx, sContext);
		String bottomBannerJsUrl = getBottomBannerJsUrl(ctx, sContext);
		// The callback query is appended with "?", so the result assumes the configured or default
		// menu URL carries no query of its own.
		String bannerMenuJsUrl = new StringBuilder(String.valueOf(getInitParam(sContext, BANNER_MENU_KEY,
				ctx.getRootRelativeUrl(DEFAULT_VALUE_BANNER_MENU_KEY))))
			.append("?callback=handleMenuJs").toString();//$NON-NLS-1$
		String bannerCss = getInitParam(sContext, BANNER_BOTTOM_CSS_KEY,
				ctx.getRootRelativeUrl(DEFAULT_VALUE_BANNER_CSS));
		
		return new ClientScripts("", //$NON-NLS-1$ cssProps
				cssPath,
				entryModule,
				isProdMode,
				Arrays.asList(new CSS[] {new CSS(BANNER_BOTTOM_CSS_KEY, bannerCss)}),
				Arrays.asList(new JS[] {new JS(BANNER_MENU_KEY, bannerMenuJsUrl),  //$NON-NLS-1$
						new JS(BANNER_TOP_KEY, topBannerJsUrl),  //$NON-NLS-1$
						new JS(BANNER_BOTTOM_KEY, bottomBannerJsUrl)} //$NON-NLS-1$
			)); 
	}

	@Override
	protected Config getConfig(String uri, HttpServletRequest req, IServiceProvider services) {
		return new Config(false, true);
	}
	
	@Override
	protected String getAppId() {
		return CrossProjectApp.ID;
	}
	
	private String getInitParam(ServletContext servletContext, String param, String defaultValue) {
		// A missing parameter yields null and falls back to the default, but a parameter set to an
		// empty string is returned as is.
		String value = servletContext.getInitParameter(param);

		if (value != null) {
			return value;
		} else {
			return defaultValue;
		}
	}
	
	private String getTopBannerJsUrl(HttpServletRequest req, ContextRoot ctx, ServletContext sContext) {
		String bannerTopJs = getInitParam(sContext, BANNER_TOP_KEY, ctx.getRootRelativeUrl(DEFAULT_VALUE_BANNER_TOP));
	
		StringBuilder bannerUrl = new StringBuilder(bannerTopJs);
		// The remote user is encoded, and the logout URL arrives already encoded by getLogoutPath,
		// so each stays inside its own query value.
		bannerUrl.append("?").append("username=") //$NON-NLS-1$ //$NON-NLS-2$
				.append(UriUtil.encode(req.getRemoteUser()))
				.append("&logoutUrl=") //$NON-NLS-1$
				.append(getLogoutPath(sContext, ctx, req.getRequestURL().toString()))
				.append("&callback=") //$NON-NLS-1$
				.append("handleTopBannerJs"); //$NON-NLS-1$	
		
		return bannerUrl.toString();
	}

	private String getBottomBannerJsUrl(ContextRoot ctx, ServletContext sContext) {
		String bannerUri = getInitParam(sContext, BANNER_BOTTOM_KEY, ctx.getRootRelativeUrl(DEFAULT_VALUE_BANNER_BOTTOM));

		// The selected banner entry is fixed and is not read from any init parameter.
		String selectedBanner = "trackAndPlan"; //$NON-NLS-1$
	
		StringBuilder bannerUrl = new StringBuilder(bannerUri);
		bannerUrl.append("?").append("selected=") //$NON-NLS-1$ //$NON-NLS-2$
				.append(selectedBanner)
				.append("&callback=") //$NON-NLS-1$
				.append("handleBottomBannerJs"); //$NON-NLS-1$
		
		return bannerUrl.toString();
	}

	private String getLogoutPath(ServletContext sContext, ContextRoot ctx, String logoutRedirectUrl) {
		String defaultLogoutServicePath = ctx.getRootRelativeUrl(DEFAULT_VALUE_LOGOUT_SERVICE_PATH_KEY);
		String logoutServicePath = getInitParam(sContext, LOGOUT_SERVICE_PATH_KEY, defaultLogoutServicePath);
		// The redirect target, which is the full current request URL, is encoded once and appended
		// after the service path. The whole logout URL is then encoded again so it travels as the
		// single logoutUrl parameter of the banner URL. As a result, the inner redirect value ends
		// up encoded twice.
		StringBuilder logoutUrl = new StringBuilder(String.valueOf(logoutServicePath)).append(UriUtil.encode(logoutRedirectUrl));
		return UriUtil.encode(logoutUrl.toString());
	}

}
