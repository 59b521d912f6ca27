/*
 * Collects debug statistics for the filesystem REST daemon and returns them as DTOs.
 * installationNotification stores the controller and handler. postInstall, which needs that
 * handler, enables the statistics store once and registers this object as a listener on the HTTP
 * server and on the daemon's notification channel. handleEvent then counts connection opens and
 * closes, received requests by path, and queued notifications by type. getStatistics flattens
 * those counters into one list, while Metronome statistics and platform paths come from their own
 * shared sources.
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
import com.ibm.team.filesystem.client.internal.MetronomeEventModel;
import com.ibm.team.filesystem.client.internal.MetronomeModel;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.daemon.PlatformInformation;
import com.ibm.team.filesystem.client.rest.IDebugRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.NotificationQueuedEvent;
import com.ibm.team.filesystem.common.internal.rest.debug.core.DebugRestClientDTOFactory;
import com.ibm.team.filesystem.common.internal.rest.debug.core.MetronomeRootDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.PlatformInformationDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticDTO;
import com.ibm.team.filesystem.common.internal.rest.debug.core.StatisticsDTO;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.internal.Statistics;
import com.ibm.team.repository.common.LogFactory;

import java.util.List;

import org.apache.commons.logging.Log;

public class DebugRestClient extends JSONReceiver 
    implements IDebugRestClient, ILightweightEventListener<ILightweightEvent>
{
    /**
     * getDebugInformation reads this once into a local; a null source makes it return null.
     */
    private static volatile PlatformInformation.IPlatformInformationSource platformInfoSource = PlatformInformation
        .getPlatformInformation();
    private static final Log log = LogFactory.getLog(DebugRestClient.class.getName());

    IServerController controller;
    JSONHandler handler;
    
    /**
     * Counters keyed by context type, context object and statistic name, enabled only by
     * postInstall.
     */
    final IStatistics stats = new Statistics(null);
    
    // whether postInstall has already enabled statistics and registered the listeners
    private boolean enabled = false;

    public DebugRestClient() {
    }

    @Override
    public void installationNotification(IServerController controller, JSONHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public MetronomeRootDTO getMetronomeStatistics() {
        // A null model means Metronome tracking is off; the exception message names
        // MetronomeEventModel.ENV_VAR as the variable that must be defined.
        MetronomeEventModel model = MetronomeEventModel.getInstance();
        if (model == null)
            throw new IllegalStateException("Must define environment variable named " + MetronomeEventModel.ENV_VAR + " for tracking");
        return model.getStats();
    }
    
    
    /**
     * Produces one StatisticDTO for each context type, context and statistic name, with the
     * context stored as its toString form; an empty store gives a DTO with an empty list.
     */
    public StatisticsDTO getStatistics() {
        StatisticsDTO dto = DebugRestClientDTOFactory.eINSTANCE.createStatisticsDTO();
        List<StatisticDTO> list = dto.getStatistics();
        for (String ctxType : stats.getContextTypes()) {
            for (Object ctx : stats.getContexts(ctxType)) {
                for (String statisticName : stats.getStatisticNames(ctxType, ctx)) {
                    long value = stats.getStatisticValue(ctxType, ctx, statisticName);
                    StatisticDTO stat = DebugRestClientDTOFactory.eINSTANCE.createStatisticDTO();
                    stat.setContextType(ctxType);
                    stat.setContext(stringifyContext(ctx));
                    stat.setStatisticName(statisticName);
                    stat.setValue(value);
                    list.add(stat);
                }
            }
        }
        return dto;
    }

    private String stringifyContext(Object ctx) {
        return ctx.toString();
    }

    /**
     * The flag is checked and set under the lock, so only the first call enables statistics and
     * registers listeners; every later call returns at once. The handler must already be set by
     * installationNotification, since it supplies the server and the daemon.
     */
    public void postInstall() {
        synchronized(this) {
            if (enabled)
                return;
            enabled = true;
        }
        stats.enable();
        // Called only so the shared Metronome model is created; the returned instance is not kept.
        MetronomeModel.getInstance();
		IHttpServer server = handler.getHttpServer();
		server.addListener(this);
		FSDaemon fsd = handler.getFSDaemon();
		fsd.getNotificationChannel().addListener(this);
    }

	/**
	 * Each counter uses the server as its context and goes up by 1 per event. An unknown
	 * connection type is logged and counted under "<unknown>". Example: a request with path
	 * segments a and b adds 1 to "/a/b" under "Received Request". Event types other than the three
	 * checked are ignored.
	 */
	public void handleEvent(ILightweightEvent genericEvent) {
		if (genericEvent instanceof ConnectionEvent) {
			ConnectionEvent event = (ConnectionEvent)genericEvent;
			// Count connection opens and closes
			final String type;
			switch (event.getType()) {
			case OPENED:
				type = "Opened";
				break;
			case CLOSED:
				type = "Closed";
				break;
			default:
				type = "<unknown>";
				log.error("Unknown ConnectionEvent type: " + event.getType(), null);
				break;
			}
			stats.incStatisticValue("Connection", event.getServer(), type, 1L);
		} else if (genericEvent instanceof RequestEvent) {
			RequestEvent event = (RequestEvent)genericEvent;
			StringBuffer buf = new StringBuffer();
			for (String segment : event.getRequest().getPathSegments()) {
				buf.append('/');
				buf.append(segment);
			}
			stats.incStatisticValue("Received Request", event.getServer(), buf.toString(), 1L);
		} else if (genericEvent instanceof NotificationQueuedEvent) {
			NotificationQueuedEvent event = (NotificationQueuedEvent)genericEvent;
			// Uses the daemon's HTTP server, reached through the channel, as context, so
			// notification counts group under the same server object as connection and request
			// counts.
			stats.incStatisticValue("Notification", event.getChannel().getFSDaemon().getHttpServer(), event.getNotification().type, 1L);
		}
	}

    public PlatformInformationDTO getDebugInformation() {
        PlatformInformation.IPlatformInformationSource source = platformInfoSource;
        if (source == null)
            return null;
        PlatformInformationDTO dto = DebugRestClientDTOFactory.eINSTANCE.createPlatformInformationDTO();
        dto.setEclipseWorkspacePath(source.getEclipseWorkspacePath());
        dto.setUserConfigurationPath(source.getUserConfigurationPath());
        return dto;
    }
}
