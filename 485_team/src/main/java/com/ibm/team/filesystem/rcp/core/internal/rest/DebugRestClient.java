/*
 * Counts HTTP server connections, received requests and queued notifications in a statistics
 * store, and returns those counts, the metronome model's statistics and platform paths as DTOs.
 * The counts are only collected once the object is set up: installationNotification must run
 * before postInstall, because postInstall reads the stored handler to reach the HTTP server and
 * the daemon's notification channel. postInstall then registers this object as a listener on both.
 * From then on, handleEvent turns each event into a counter increment, and getStatistics flattens
 * every counter into a list.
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

public class DebugRestClient extends JSONReceiver implements IDebugRestClient, ILightweightEventListener<ILightweightEvent> {
    /**
     * Static and volatile; getDebugInformation copies it into a local first, so its null check and
     * later reads all see the same value.
     */
    private static volatile PlatformInformation.IPlatformInformationSource platformInfoSource = PlatformInformation.getPlatformInformation();

    private static final Log log = LogFactory.getLog(DebugRestClient.class.getName());

    /**
     * Both fields stay null until installationNotification runs; calling postInstall before that
     * fails with a NullPointerException on handler.
     */
    IServerController controller;
    JSONHandler handler;

    /**
     * Counters are keyed by context type, context object and statistic name; handleEvent writes
     * them and getStatistics reads them.
     */
    final IStatistics stats = new Statistics(null);

    @Override
    public void installationNotification(IServerController controller, JSONHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    public MetronomeRootDTO getMetronomeStatistics() {
        MetronomeEventModel metronome = MetronomeEventModel.getInstance();
        // A missing model is reported as an IllegalStateException that names the required
        // environment variable, rather than returning null.
        if (metronome == null) {
            throw new IllegalStateException("Must define environment variable named " + MetronomeEventModel.ENV_VAR + " for tracking"); //$NON-NLS-1$//$NON-NLS-2$
        }
        return metronome.getStats();
    }

    public StatisticsDTO getStatistics() {
        // This local shadows the field, so the loop below must use this.stats to reach the
        // counters.
        StatisticsDTO stats = DebugRestClientDTOFactory.eINSTANCE.createStatisticsDTO();

        List<StatisticDTO> list = stats.getStatistics();

        // Emits one DTO for each (type, context, name) triple. For example, two requests to path
        // segments a and b on one server give a single "Received Request" entry named "/a/b" with
        // value 2.
        for (String type : this.stats.getContextTypes()) {
            for (Object context : this.stats.getContexts(type)) {
                for (String name : this.stats.getStatisticNames(type, context)) {
                    long value = this.stats.getStatisticValue(type, context, name);
                    StatisticDTO stat = DebugRestClientDTOFactory.eINSTANCE.createStatisticDTO();
                    stat.setContextType(type);
                    stat.setContext(stringifyContext(context));
                    stat.setStatisticName(name);
                    stat.setValue(value);
                    list.add(stat);
                }
            }
        }

        return stats;
    }

    private String stringifyContext(Object context) {
        return context.toString();
    }

    public void postInstall() {
        // The enabled flag doubles as an installed marker, so a second postInstall call throws
        // instead of registering the listeners twice.
        if (stats.enabled()) {
            throw new IllegalStateException("Already installed");
        }

        stats.enable();

        // Make sure the metronome model is created
        MetronomeModel.getInstance();

        IHttpServer s = handler.getHttpServer();
        s.addListener(this);

        FSDaemon fsd = handler.getFSDaemon();

        fsd.getNotificationChannel().addListener(this);
    }

    public void handleEvent(ILightweightEvent genericEvent) {
        if (genericEvent instanceof ConnectionEvent) {
            ConnectionEvent event = ((ConnectionEvent) genericEvent);
            String type;
            switch (event.getType()) {
            case OPENED:
                type = "Opened";
                break;
            case CLOSED:
                type = "Closed";
                break;
            // Unexpected types are logged but still counted, under "<unknown>".
            default:
                type = "<unknown>";
                log.error("Unknown ConnectionEvent type: " + event.getType(), null); //$NON-NLS-1$
            }
            stats.incStatisticValue("Connection", event.getServer(), type, 1); //$NON-NLS-1$
        } else if (genericEvent instanceof RequestEvent) {
            RequestEvent event = ((RequestEvent) genericEvent);
            // Rebuilds the path by putting '/' before each segment. For example, a and b give
            // "/a/b", and no segments give an empty name.
            StringBuffer buf = new StringBuffer();
            for (String segment : event.getRequest().getPathSegments()) {
                buf.append('/');
                buf.append(segment);
            }
            stats.incStatisticValue("Received Request", event.getServer(), buf.toString(), 1); //$NON-NLS-1$
        } else if (genericEvent instanceof NotificationQueuedEvent) {
            NotificationQueuedEvent event = ((NotificationQueuedEvent) genericEvent);
            // The context is the HTTP server reached through the channel's daemon, and the
            // statistic name is the notification's type.
            stats.incStatisticValue("Notification", event.getChannel().getFSDaemon().getHttpServer(), //$NON-NLS-1$
                    event.getNotification().type, 1);
        }
    }

    public PlatformInformationDTO getDebugInformation() {
        PlatformInformation.IPlatformInformationSource source = platformInfoSource;
        if (source == null) {
            return null;
        }

        PlatformInformationDTO pi = DebugRestClientDTOFactory.eINSTANCE.createPlatformInformationDTO();
        pi.setEclipseWorkspacePath(source.getEclipseWorkspacePath());
        pi.setUserConfigurationPath(source.getUserConfigurationPath());
        return pi;
    }
}
