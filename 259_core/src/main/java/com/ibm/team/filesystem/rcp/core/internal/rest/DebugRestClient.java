/*
 * Counts HTTP connection, request and notification events and serves those counts, plus optional
 * platform paths, as DTOs. installationNotification stores the controller and handler; postInstall
 * then turns on the statistics store and registers this object on the handler's HTTP server and on
 * the daemon's notification channel, so it must follow installation and may run only once.
 * handleEvent adds one to a counter keyed by category, server and label, and getStatistics
 * flattens every counter into a list of StatisticDTOs. The platform source is static, shared by
 * all instances, set separately and read by getDebugInformation.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.daemon.IHttpServer;
import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.RequestEvent;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.rest.IDebugRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.NotificationQueuedEvent;
import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.debug.core.PlatformInformationDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.internal.Statistics;
import com.ibm.team.repository.common.LogFactory;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Implementation of {@link IDebugRestClient}
 */
public class DebugRestClient extends JSONReceiver implements IDebugRestClient, ILightweightEventListener<ILightweightEvent>  {
    /**
     * Volatile so a source set on one thread is seen by getDebugInformation on another; while it
     * is null, getDebugInformation returns null.
     */
    private static volatile IPlatformInformationSource platformInfoSource = null; 
    
    private static final Log log = LogFactory.getLog(DebugRestClient.class.getName());
    
    IServerController controller;
    JSONHandler handler;
    /**
     * Counters are grouped by context type, then context object, then statistic name; postInstall
     * uses the enabled flag as its "already installed" marker.
     */
    final IStatistics stats = new Statistics(null);
    
    public static void setPlatformInformationSource(IPlatformInformationSource src){
        platformInfoSource = src; 
    }
    
    @Override
    public void installationNotification(IServerController controller, JSONHandler handler) {
        // postInstall reads the HTTP server and FSDaemon from this handler, so calling it before
        // this method fails with a NullPointerException.
        this.controller = controller;
        this.handler = handler;
    }
    
    public StatisticsDTO getStatistics() {
        // Walks the three levels of the store and emits one StatisticDTO per counter; for example,
        // two servers that each have Opened and Closed counts under "Connection" give four
        // entries, and an empty store gives an empty list.
        StatisticsDTO dto = DebugRestClientDTOFactory.eINSTANCE.createStatisticsDTO();
        final List<StatisticDTO> list = dto.getStatistics();
        for(String ctxType : stats.getContextTypes()) {
            for(Object ctx : stats.getContexts(ctxType)) {
                for(String statisticName : stats.getStatisticNames(ctxType, ctx)) {
                    final long value = stats.getStatisticValue(ctxType, ctx, statisticName);
                    
                    final StatisticDTO stat = DebugRestClientDTOFactory.eINSTANCE.createStatisticDTO();
                    stat.setContextType(ctxType);
                    // Contexts are arbitrary objects such as servers, so the DTO keeps only their
                    // toString form.
                    stat.setContext(stringifyContext(ctx));
                    stat.setStatisticName(statisticName);
                    stat.setValue(value);
                    
                    list.add(stat);
                }
            }
        }
        return dto;
    }
    
    private String stringifyContext(Object ctx) { return ctx.toString(); }

    public void postInstall() {
        // A second call throws, so the listeners are never registered twice and events are not
        // counted twice.
        if(stats.enabled()) {
            throw new IllegalStateException("Already installed");
        }
        stats.enable();
        
        final IHttpServer server = handler.getHttpServer();
        server.addListener(this);
        
        final FSDaemon fsDaemon = handler.getFSDaemon();
        
        // Notification events come through this channel, not the HTTP server, and are handled by
        // the NotificationQueuedEvent branch.
        fsDaemon.getNotificationChannel().addListener(this);
    }

    /**
     * Each recognised event adds exactly one to a counter; events of any other type are ignored.
     */
    public void handleEvent(ILightweightEvent genericEvent) {
        if(genericEvent instanceof ConnectionEvent){
            ConnectionEvent event = (ConnectionEvent)genericEvent;
            String type = null;
            
            switch(event.getType()){
            case OPENED:
                type = "Opened";
                break;
            case CLOSED:
                type = "Closed";
                break;
            default:
                // Unrecognised connection types are still counted, under "<unknown>", as well as
                // logged.
                type = "<unknown>";
                log.error("Unknown ConnectionEvent type: " + event.getType(), null);
            }
            // The event's server is the context, so counts are kept per server.
            stats.incStatisticValue("Connection", event.getServer(), type, 1);
        } else if(genericEvent instanceof RequestEvent) {
            RequestEvent event = (RequestEvent)genericEvent;
            // Rebuilds the request path from its segments; segments "a" and "b" give "/a/b", and a
            // request with no segments is counted under the empty name.
            StringBuffer buf = new StringBuffer();
            for(String segment : event.getRequest().getPathSegments()) {
                buf.append('/');
                buf.append(segment);
            }
            stats.incStatisticValue("Received Request", event.getServer(), buf.toString(), 1);
        } else if(genericEvent instanceof NotificationQueuedEvent) {
            NotificationQueuedEvent event = (NotificationQueuedEvent)genericEvent;
            // The counter name is the notification type, and the context is the HTTP server of the
            // channel's daemon, matching how the other branches use a server as context.
            stats.incStatisticValue("Notification", event.getChannel().getFSDaemon().getHttpServer(), event.getType(), 1);
        }
    }

   
    /**
     * This Interface exists to allow plugins with no dependencies allow their code to add information to this DTO.
     */
    public static interface IPlatformInformationSource {
    
        /**
         * Returns the path to the local workspace for this eclipse instance.
         * 
         * @return a string describing a local path.
         */
        public String getEclipseWorkspacePath();
        
        /**
         * Returns the path to the user configuration for this eclipse instance.
         * 
         * @return a string describing a local path.
         */
        public String getUserConfigurationPath();
        
    }

    @Override
    public PlatformInformationDTO getDebugInformation() {
        // Reads the volatile field once, so the null check and the two getter calls use the same
        // source even if it is replaced in the meantime.
        IPlatformInformationSource source = platformInfoSource; 
        if(source == null){
            return null; 
        } else {
           PlatformInformationDTO dto = DebugRestClientDTOFactory.eINSTANCE.createPlatformInformationDTO(); 
           dto.setEclipseWorkspacePath(source.getEclipseWorkspacePath());
           dto.setUserConfigurationPath(source.getUserConfigurationPath());
           return dto;   
        }
    }
  
}
