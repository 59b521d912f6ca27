/*
 * Prepares the request and page attributes that the personal dashboard JSP reads. The constructor
 * looks up the item, dashboard-storage and contributor services from the OSGi registry and loads
 * the contributor record of the current service context. It then picks the dashboard named by the
 * last segment of the request path and publishes it together with the application name and the
 * titles. Each stage is a checkpoint of one benchmark, which is closed in finally even when a step
 * throws.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ajax.internal.util.TraceSupport;
import net.galbenia.ajax.service.internal.util.AboutServices;

import org.xml.sax.SAXException;

public class PersonalDashboardPage
{

    public static final TraceSupport LOG = TraceSupport.create("com.ibm.team.dashboard.service/PersonalDashboardService");
    
    final IRepositoryItemService itemService;
    final IDashboardStorageService dashboardStorage;
    final IContributorService contributorService;
    IContributor contributor;
    
    public PersonalDashboardPage(final JspContext context,
                                 final HttpServletRequest request)
            throws TeamRepositoryException,
                   TeamServiceRegistryException,
                   IllegalStateException,
                   IOException,
                   ParserConfigurationException,
                   SAXException,
                   TransformerException
    {
        final Object token = LOG.startBenchmark("PersonalDashboardPage constructor");
        try
        {
            itemService = getService(IRepositoryItemService.class);
            dashboardStorage = getService(IDashboardStorageService.class);
            contributorService = getService(IContributorService.class);
            final ITeamServiceContext context_ = TeamServiceContext.getCurrent();
            LOG.checkpoint(token, "Grabbed services");
            // Builds a handle from the contributor UUID of the current service context; the fetch
            // on the next line resolves it to the full item.
            final IItemHandle who = IContributor.ITEM_TYPE.createItemHandle(context_.getContributorUUID(), null);
            contributor = item(who);
            LOG.checkpoint(token, "Fetched Contributor");
            context.setAttribute("contributor", contributor, PageContext.REQUEST_SCOPE);
            // The small preview URL is the contributor's URI with "/smallPreview" appended.
            context.setAttribute("contributorSmallPreviewURL", (contributorService.getURIForContributor(contributor)+"/smallPreview"), PageContext.REQUEST_SCOPE);


            String requestedDashboard = request.getPathInfo();
            // Keeps only the text after the last slash as the dashboard id. For example
            // "/dashboard/abc" gives "abc", while a path with no slash gives -1 + 1 = 0 and so the
            // whole string. getPathInfo must be non-null here, or this throws
            // NullPointerException.
            requestedDashboard = requestedDashboard.substring(requestedDashboard.lastIndexOf("/") + 1);
            LOG.checkpoint(token, "Fetching Dashboard");
            final DashboardResource dashboard = dashboardStorage.getDashboard(requestedDashboard, null);
            // Unlike the request-scoped attributes, this one and the two title attributes use the
            // one-argument setAttribute, which stores them in page scope. ViewletPageTag reads
            // "dashboard" back from the JspContext.
            context.setAttribute("dashboard", dashboard);
            LOG.checkpoint(token, "Fetched Dashboard");
            context.setAttribute("applicationInstance", AboutServices.getInstanceName(request), PageContext.REQUEST_SCOPE);
            context.setAttribute("applicationName", BootstrapProperties.getApplicationName(request.getLocale()), PageContext.REQUEST_SCOPE);
            LOG.checkpoint(token, "Fetched application instance");
            // For example, a dashboard titled "Team" yields pageTitle "Personal Dashboard: Team"
            // and bannerTitle "Team".
            context.setAttribute("pageTitle", "Personal Dashboard: " + dashboard.getTitle());
            context.setAttribute("bannerTitle", dashboard.getTitle());
        }
        finally
        {
            LOG.endBenchmark(token);
        }
    }

    <T extends IItem> T item(final IItemHandle handle)
            throws TeamRepositoryException
    {
        // The cast to T is unchecked, so a handle of a different item type surfaces as
        // ClassCastException where the caller assigns the result.
        return (T)itemService.fetchItem(handle, null);
    }

    static <T> T getService(final Class<T> clazz)
            throws TeamServiceRegistryException
    {
        // Resolves the service registered under the given interface class; the cast to T is
        // unchecked.
        return (T)OsgiServicesManager.INSTANCE.getServiceByClass(clazz);
    }

}
