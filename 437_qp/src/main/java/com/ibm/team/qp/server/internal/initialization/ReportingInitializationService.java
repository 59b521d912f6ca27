/*
 * Supplies the "reports" initialization entry, whose single url property holds the reporting
 * service URL looked up through the session's service provider on every call. The tag is a
 * constant empty string.
 */
package com.ibm.team.qp.server.internal.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.reports.common.internal.service.IReportRestService;

import javax.servlet.http.HttpServletRequest;

public class ReportingInitializationService implements IInitializationService {

    @Override
    public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        return ""; //$NON-NLS-1$
    }

    @Override
    public Data getInitializationData(String uri, HttpServletRequest request, ISessionContext sessionContext) {
        JSONObject result = new JSONObject();
        result.put("url", getReportingUrl(sessionContext.getServiceProvider())); //$NON-NLS-1$
        return new Data("reports", result); //$NON-NLS-1$
    }

    /**
     * Any exception thrown by getReportingServiceURL is swallowed and yields null. The value
     * written for url is then null, instead of the whole initialization request failing.
     */
    private String getReportingUrl(IServiceProvider serviceProvider) {
        IReportRestService reportService = (IReportRestService)serviceProvider.getService(IReportRestService.class);
        try {
            return reportService.getReportingServiceURL();
        } catch (Exception e) {
            return null;
        }
    }
    
}
