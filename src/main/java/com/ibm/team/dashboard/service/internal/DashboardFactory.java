package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.registry.Template;
import com.ibm.team.dashboard.service.internal.util.StringUtil;
import com.ibm.team.jfs.app.xml.util.XmlUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.xml.sax.SAXException;

/**
 * This internal class provides APIs to create new dashboards.
 */
public class DashboardFactory {
    
    /**
     * Creates a new dashboard resource from a template, with the given variables substituted.
     * @param template the dashboard template whose content is used. Must not be null.
     * @param variables the values to substitute into the template; they are made XML safe first
     * @return the new dashboard resource
     */
    public DashboardResource newDashboard(Template template, Map<String, String> variables)
            throws SAXException, UnsupportedEncodingException {
        Map<String, String> safeVariables = new HashMap<String, String>(variables);
        Iterator<Map.Entry<String, String>> iter = safeVariables.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            entry.setValue(XmlUtil.xmlSafe(entry.getValue()));
        }
        String content = StringUtil.substitute(template.getContent(), safeVariables);
        DashboardResource resource = new DashboardResource();
        resource.setEntity(new StringEntity(content, "UTF-8"));
        return resource;
    }
    
}
