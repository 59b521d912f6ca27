package com.ibm.team.integration.reporting.model.stores;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.stores.TemplateStore;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * {@code GadgetTemplateStore} provides access to Gadget related templates.
 * 
 * <p>
 * This class loads in templates under 'gadgetTemplates'.<br />
 * For methods which are passed a String, this is cross referenced to the
 * available properties file - the string which is returned is set to the
 * property value for the key passed which is found in the properties file.
 * </p>
 */
public class GadgetTemplateStore extends TemplateStore {

    /**
     * Sub-directory in which we place the templates
     */
    public static final String STORE_DIRECTORY = "WEB-INF/gadgetTemplates";

    /**
     * Store name
     */
    public static final String STORE_NAME = "gadgetTemplates";

    /**
     * Gadget xml template
     */
    public static final String TEMPLATE_GADGET_XML = "gadget_xml";

    /**
     * Page for displaying rendered gadget inside appserver
     */
    public static final String TEMPLATE_GADGET_PAGE = "gadget_page_html";

    /**
     * Wraps the rendered gadget page, which is passed in under ATTRIB_GADGET_PAGE_HTML, when the
     * request asks for a preview.
     */
    public static final String TEMPLATE_PREVIEW_PAGE = "preview_page_html";

    public static final String ATTRIB_GADGET_TITLE = "GADGET_TITLE";

    public static final String ATTRIB_GADGET_DESCRIPTION = "GADGET_DESCRIPTION";

    public static final String ATTRIB_GADGET_PAGE_HTML = "GADGET_PAGE_HTML";

    public static final String ATTRIB_REPORT_DEFINITION_URL = "REPORT_DEFINITION_URL";

    public static final String ATTRIB_OAUTH = "OAUTH";

    private HttpServletRequest _request;

    /**
     * Construct a template store by loading in all the properties files under
     * 'gadgetTemplates' and get the servlet context from the passed session.
     * This context is used to locate this store's base directory.
     * 
     * @param request
     *            HttpServletRequest. Used to get the servlet context and the
     *            report definition.
     */
    public GadgetTemplateStore(HttpServletRequest request) {
        _request = request;
        // getSession() creates a session if the request has none.
        ServletContext context = request.getSession().getServletContext();
        loadTemplateStore(STORE_NAME,
                context.getRealPath(STORE_DIRECTORY));
    }

    @Override
    public String getTemplateString(String templateName)
            throws ModelHandleException {
        // A fresh attribute map is built on every call, so request parameters and the report
        // definition are read at call time.
        return super.getTemplateString(templateName, getAttributesMap());
    }

    /**
     * Returns the contents of the Gadget declaration xml.<br />
     * The attributes from the current report definition are merged into the
     * template.
     * 
     * @return The xml for the gadget declaration.
     * @throws ModelHandleException
     */
    public String getGadgetXml() throws ModelHandleException {
        return getTemplateString(TEMPLATE_GADGET_XML);
    }

    /**
     * Returns the contents of the Gadget page.<br />
     * If the request has a 'preview' parameter set to true then the merge the
     * rendered gadget page template into the preview page template.<br />
     * The attributes from the current report definition are merged into the
     * template.
     * 
     * @return The html page for rendering a gadget.
     * @throws ModelHandleException
     */
    public String getGadgetPage() throws ModelHandleException {
        // The same map feeds both templates, so the preview page gets every gadget attribute plus
        // the rendered page.
        Map<String, Object> attribs = getAttributesMap();
        String gadgetPage = getTemplateString(TEMPLATE_GADGET_PAGE, attribs);
        boolean previewPage = getBooleanArgument("preview");

        if (!previewPage) {
            return gadgetPage;
        }

        attribs.put(ATTRIB_GADGET_PAGE_HTML, gadgetPage);
        return getTemplateString(TEMPLATE_PREVIEW_PAGE, attribs);
    }

    /**
     * Only the path of the JTS root URL is used, with at most one trailing slash removed. For
     * example, a path of "/jts/" gives "/jts".
     */
    private String getJtsContextRoot() {
        AppConfiguration instance = AppConfiguration.getInstance();
        String jtsRootUrl = instance.getJTSRootURL();
        URI jtsRootUri = URI.create(jtsRootUrl);
        String jtsContextRoot = jtsRootUri.getPath();
        if (jtsContextRoot.endsWith("/")) {
            jtsContextRoot = jtsContextRoot.substring(0,
                    jtsContextRoot.length() -1);
        }
        return jtsContextRoot;
    }

    private Map<String, Object> getAttributesMap() {
        ReportDefinitionBean defnBean = (ReportDefinitionBean) _request
                .getAttribute("reportDefinitionBean");

        Map<String, Object> map = new HashMap<String, Object>();
        // "Definition" is present only when the request carries a "reportDefinitionBean"
        // attribute.
        if (defnBean != null) {
            map.put("Definition", defnBean);
        }
        
        map.put("OAUTH", SR_Utils.getOAuthServiceUrlSection());
        
        boolean debugMode = isDebugMode();
        map.put("isDebug", debugMode);
        // Debug mode is on only when the "debug" parameter is exactly "true". It switches these
        // suffixes from empty strings to debug values.
        map.put("DEBUG_MODE",debugMode ? "?debug=true" : "");        

    	map.put("DEBUG_MODULE_EXT", debugMode ? ".js.uncompressed" : "");
    
        // If debug mode is set to true, the uncompressed .js files will be included
        // otherwise the compressed ones are included.
    	map.put("DEBUG_EXTENSION", debugMode ? ".uncompressed.js" : "");

        // False when there is no definition. Any visualization kind other than
        // "Table-Visualization" counts as a chart.
        map.put("usesChartVisualization", usesChartVisualization(defnBean));        
        
        map.put("JTS_CONTEXT_ROOT", getJtsContextRoot());
        AppConfiguration instance = AppConfiguration.getInstance();
        map.put("JTS_ROOT_URL", instance.getJTSRootURL());
        
        // The message is localized for this request.
        addMessage(map, "WebUI_LoadingPleaseWait");
        
        return map;
    }
    
 private void addMessage(Map<String, Object> map, String messageId) {

        map.put(messageId, SGSMessages.getClientString(messageId, _request));
    }

    
private boolean usesChartVisualization(ReportDefinitionBean bean) {
       return bean != null && ! bean
                .getVisualizationKind()
                .equals("Table-Visualization");
}

    private boolean isDebugMode() {
        return getBooleanArgument("debug");
    }

    private boolean getBooleanArgument(String name) {
        boolean flag = false;
        String arg = _request.getParameter(name);
        // Case-sensitive: "TRUE", "1" or a missing parameter all give false.
        if (arg != null && arg.equals("true")) {
            flag = true;
        }
        return flag;
    }

}
