package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.jfs.DashboardClient;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.util.ProcessUtil;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import net.galbenia.ajax.BootstrapProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task responsible for upgrading QM dashboards. A SPARQL query is run against the JTS dashboard query service to find
 * personal dashboards from this server that still have a project area context. The project area's name is appended to
 * the dashboard title and the context is removed. If a project area cannot be found for a dashboard,
 * the dashboard will continue to appear in the personal dashboard list without a project title.
 */
@AwareOfApplicationMigrationMode
public class DashboardUpdateTaskQM extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {

    private static final String APP_ID_QM = "http://galbenia.net/application/qm"; //$NON-NLS-1$
    /**
     * The Delay for this task. The delay is in seconds.
     */
    private static final long DELAY = 120l; // we update every 120 seconds
    
    private static final int TEN_SECONDS = 10*1000;
    
	private static final String BINDING_CONTEXT = "context"; //$NON-NLS-1$
	private static final String[] NAME_PROPERTY = new String[] { "name" }; //$NON-NLS-1$

	private static final String SPARQL_QUERY_TEMPLATE = "" //$NON-NLS-1$
	  + "PREFIX dc: <http://purl.org/dc/terms/>\n" //$NON-NLS-1$
	  + "PREFIX jdb: <http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/>\n" //$NON-NLS-1$
	  + "SELECT ?resource ?context\n" //$NON-NLS-1$
	  + "WHERE {\n" //$NON-NLS-1$
	  + "\t?resource a jdb:Dashboard ;\n" //$NON-NLS-1$
	  + "\t          dc:type \"com.ibm.team.dashboard\" ;\n" //$NON-NLS-1$
	  + "\t          dc:relation ?relation ;\n" //$NON-NLS-1$
	  + "\t          dc:source \"{0}\" ;\n" //$NON-NLS-1$
	  + "\t          jdb:context ?context .\n" //$NON-NLS-1$
	  + "\t \tFILTER regex(str(?relation), \"https?://.*/users/[^/]+\")\n" //$NON-NLS-1$
	  + "}"; //$NON-NLS-1$
    
    final private Log LOG = LogFactory.getLog(this.getClass());
    private boolean stopExecuting = false;
    
    @Override
    public String getTaskId() {
        return this.getClass().getSimpleName();
    }

	@Override
	public long getFixedDelay() {
		String appId = BootstrapProperties.getApplicationIdentifier();
		IServerDescriptionService serverDescriptionService = getService(IServerDescriptionService.class);
		if (serverDescriptionService.isThisApplication() && APP_ID_QM.equals(appId)) {
			//If this is QM, then we should run this task and make sure there are no dashboards in need of update
			return DELAY;
		} else {
			//We are not QM, permanently cancelling task.
			setCancelled(true);
			return -1;
		}
	}

    @Override
    protected void runTask() throws TeamRepositoryException {
        LOG.debug("Checking if updates are required for QM dashboards"); //$NON-NLS-1$
        DashboardClient client = newDashboardClient();
        String serviceUrl = client.getQueryServiceUrl();
        IServerDescriptionService serverDescriptionService = getService(IServerDescriptionService.class);
        String prefix = serverDescriptionService.getPublicUriRoot();
		if (prefix != null) {
			String queryString = SPARQL_QUERY_TEMPLATE.replace("{0}", prefix); //$NON-NLS-1$
			
			int updateCount = 0;
			try {
				IQueryResults results = client.runSparqlQuery(queryString, 0, null, null);
				while (results != null && !stopExecuting) {
					Iterator<QueryResult> iter = results.iterator();
					while (iter.hasNext() && !stopExecuting) {
						QueryResult result = iter.next();
						QueryResult.Binding resourceBinding = result.getBindings().get("resource"); //$NON-NLS-1$
						String dashboardUrl = resourceBinding.getValue();
						QueryResult.Binding contextBinding = result.getBindings().get(BINDING_CONTEXT);
						String contextUrl = contextBinding.getValue();
						boolean retry = true;
						while(retry) { // Loop is executed again if the update hits a conflict; the dashboard is then fetched anew
							DashboardResource dashboard;
							try {
								dashboard = client.getResource(dashboardUrl, "application/rdf+xml", null, DashboardResource.class); //$NON-NLS-1$
							} catch (HttpGoneException e) {
								retry = false;
								continue;
							} catch (HttpNotFoundException e) {
							    retry = false;
							    continue;
							}
							
							//Since the QM JRS is in the paramaters of the query, we do not have to worry about stale entries from other servers
							contextUrl = dashboard.getContext();
	
					        if (contextUrl == null) {
					            retry = false;
					            continue;
					        }
							String title = dashboard.getTitle();
							if (title != null) {
							    IProjectArea projectArea = ProcessUtil.getProjectAreaForURI(contextUrl, NAME_PROPERTY, this);
							    if (projectArea != null) {
							        String appendix = new StringBuilder(" (").append(projectArea.getName()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
							        if (!title.endsWith(appendix)) {
							            dashboard.setTitle(title + appendix);
							        }
							    } else {
							        LOG.warn(new StringBuilder("Unable to update QM dashboard \"").append(title).append("\" (").append(dashboardUrl).append(") to append project name. The associated project area ").append(contextUrl).append(" could not be found. The dashboard will be skipped and will appear in the list of personal dashboards without the project title.").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							    }
							} else {
							    LOG.debug(new StringBuilder("QM dashboard ").append(dashboardUrl).append(" had null title; skipping").toString()); //$NON-NLS-1$ //$NON-NLS-2$
							}
							dashboard.setContext(null);
	    					try {
	    					    client.putResource(dashboardUrl, dashboard, dashboard.getSecurityContext(), null);
	    					    updateCount++;
	    					    LOG.debug(new StringBuilder("Updated QM dashboard \"").append(title).append("\" (").append(dashboardUrl).append(") with title \"").append(dashboard.getTitle()).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    					    retry=false;
	    					} catch (HttpConflictException e) {
	    					    //Do nothing; the loop will retry with a fresh copy
	    					} catch (HttpPreconditionFailedException e) {
	    					    //Do nothing; the loop will retry with a fresh copy
	    					}
						}
					}
					String nextPage = results.getLink(IQueryResults.LinkType.NEXT);
					if (nextPage == null) {
						break;
					}
	
					nextPage = resolveUrl(serviceUrl, nextPage);
					results = client.getQueryPage(nextPage, null);
				}
				//We finished the query pages or were stopped, so write to the log and cancel the task
				setCancelled(true);
	            LOG.debug(new StringBuilder("QM Dashboard update completed successfully. ").append(updateCount).append(" dashboards updated.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (HttpForbiddenException e) {
			    LOG.debug("QM Dashboard update received a 403 Forbidden while trying to update a dashboard, possibly due to the JTS being in migration mode (read-only). Will try again"); //$NON-NLS-1$
			} catch (HttpServiceUnavailableException e) {
			    LOG.debug("One or more services required for QM dashboard update were unavailable. Will try again"); //$NON-NLS-1$
			} catch (Exception e) {
				//We hit some unexpected exception; stop the task
				setCancelled(true);
				LOG.error("An error occured while updating QM dashboards. Please resolve the error and restart the server. The update will continue on server restart.", e); //$NON-NLS-1$
			}
		} else {
			LOG.debug("The server has not been configured with a public URL yet. Will try again"); //$NON-NLS-1$
			return;
		}
    }

	@Override
	public int shouldKillAfter() {
		return TEN_SECONDS;
	}

	@Override
	public void stopExecuting() {
		stopExecuting = true;
	}
	
	private static String resolveUrl(String base, String ref) throws URISyntaxException {
		URI uri = new URI(base).resolve(ref);
		return uri.toString();
	}
	
    private String getJtsFrontsideUrl() {
        IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);

        // Chop off the trailing character (the slash) from the end of the JTS URL
        String jtsUrl = serverDescriptionService.getJazzTeamServerURI();
        return jtsUrl.substring(0, jtsUrl.length() - 1);
    }

    private DashboardClient newDashboardClient() {
        ICrossServerHttpClientService clientService = (ICrossServerHttpClientService) getService(ICrossServerHttpClientService.class);
        String svcBase = getJtsFrontsideUrl() + "/dashboards"; //$NON-NLS-1$
        String queryServiceUrl = getJtsFrontsideUrl() + "/dashboard-query"; //$NON-NLS-1$
        return new DashboardClient(clientService, svcBase, queryServiceUrl);
    }
}
