package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class InactivityTimingJob extends Job implements ILightweightEventListener<IHttpServerEvent> {

    /**
     * -1 means no deadline. timeToDie is an absolute time fixed when setTimeout is called, and
     * connection events never move it.
     */
    private volatile long timeToDie = -1;
    private volatile long timeout = -1; 

    private LifecycleRestClient controller;
    
    public InactivityTimingJob() {
        super("Inactivity timer");
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // We've had no activity for a while
        attemptShutdown();
        
        return Status.OK_STATUS ;
    }

    public void setTimeout(long millisOfInactivityBeforeShutdown) {
        this.timeout = millisOfInactivityBeforeShutdown;
        // Only exactly -1 clears the deadline; 30000 at time T sets it to T + 30000.
        if(millisOfInactivityBeforeShutdown == -1) {
            this.timeToDie = -1;
        } else {
            this.timeToDie = System.currentTimeMillis() + millisOfInactivityBeforeShutdown;
        }
    }

    void connect(LifecycleRestClient controller) {
        this.controller = controller;
    }

    @Override
    public void handleEvent(IHttpServerEvent e) {
        if(!(e instanceof ConnectionEvent)) {
            return;
        }
        final ConnectionEvent event = (ConnectionEvent)e;
        
        // If I have input, which I do, I can rule out the possibility of having my death scheduled.
        cancel();
        
        // Any connection event cancels a pending run. The job is rescheduled only when the last
        // connection closes and the timeout is not negative.
        final long t = this.timeout;
        if(event.getType().equals(ConnectionEvent.Type.CLOSED) && !e.getServer().hasConnections() && t >= 0) {
            // So, if this event was a connection closing AND no more open connections AND I am configured to expire
            // Then...
            schedule(t);
        }
    }

    public void attemptShutdown() {
        // Shutdown needs the deadline passed and every timeout blocker agreeing; otherwise this
        // run ends without rescheduling.
        if(timeToDie != -1 && timeToDie < System.currentTimeMillis() && controller.mayShutdownDueToTimeout()) {
            try {
                controller.shutdown();
            } catch (IOException e) {
                // A failed shutdown is retried after the same timeout.
                e.printStackTrace();
                // I could not kill myself; so I will try again later
                schedule(timeout);
            }
        }
    }
    
}
