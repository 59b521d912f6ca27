/*
 * Keeps compare results in memory under random UUID keys, so clients can read, renew or delete
 * them over HTTP by id. putResult stores a string and returns its key, and both GET and the
 * keepAlive PUT push that entry's expiration forward by
 * DeliverFrontService.DEFAULT_EXPIRE_TIME_IN_MINUTES. A background Job started in onInit removes
 * expired entries and reschedules itself every REFRESH_TIME_INTERVAL minutes until it is
 * cancelled. Every method that touches the shared map is synchronized on the service instance.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.core.services.internal.deliver.DeliverFrontService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@com.ibm.team.vvc.server.common.services.fronting.annotation.Path("/compare-interim-result")
public class CompareInterimResultService implements FrontingService, SetupService, SingletonService{
/////////////////////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////////////////////
    private static final int REFRESH_TIME_INTERVAL = 10;
    
    /**
     * Entry stored per id; expirationTime is an absolute epoch time in milliseconds and is changed
     * in place when the entry is read or kept alive.
     */
    private static class InterimResult {
        String result;
        long expirationTime;
        
        public InterimResult(String result, long expirationTime) {
            this.result = result;
            this.expirationTime = expirationTime;
        }
    }
    
    /**
     * A plain HashMap, so it is only read or changed inside synchronized methods that lock this
     * service.
     */
    private Map<String, InterimResult> idsToInterimResults = new HashMap<String, InterimResult>();
    
    private class ExpireCompareResults extends Job {

    public ExpireCompareResults() {
        super("Check if compare results have expired.");
    }

    /**
     * Sweeps first, then reschedules itself unless cancelled, so the single schedule call in
     * onInit keeps the sweeps going.
     */
    protected IStatus run(IProgressMonitor monitor) {
        refreshIds();
        if (!monitor.isCanceled())
            schedule(1000 * 60 * REFRESH_TIME_INTERVAL);
        return Status.OK_STATUS;
    }
}
    private ExpireCompareResults job;


/////////////////////////////////////////////////////////////////////////////////
// SetupService
/////////////////////////////////////////////////////////////////////////////////

    public void onSetup() {
        // Setup performs the same start-up as init: it creates and schedules a new sweep job.
        onInit();
    }

/////////////////////////////////////////////////////////////////////////////////
// SingletonService
/////////////////////////////////////////////////////////////////////////////////

    public void onInit() {
        job = new ExpireCompareResults();
        // Scheduling with no delay runs the first sweep right away.
        job.schedule();
    }

    public void stopExpirationJob() {
        if (job != null) {
            // Cancelling a waiting job stops its next run; a running sweep sees the cancelled
            // monitor and does not reschedule.
            job.cancel();
        }
    }

/////////////////////////////////////////////////////////////////////////////////
// FrontingService
/////////////////////////////////////////////////////////////////////////////////

    public String getFrontingName() {
        return "compare-interim-result";
    }

    public boolean includeInRootServices() {
        return false;
    }

/////////////////////////////////////////////////////////////////////////////////
// Ids to Result Methods
/////////////////////////////////////////////////////////////////////////////////

    public synchronized String putResult(String result) {
        boolean exists = true;
        String uuid = UUID.randomUUID().toString();
        // exists is never set false, so the loop just draws new UUIDs until one is not already a
        // key.
        while (exists && idsToInterimResults.containsKey(uuid))
            uuid = UUID.randomUUID().toString();
        InterimResult sessionAndResult = new InterimResult(result, generateExpirationDate());
        idsToInterimResults.put(uuid, sessionAndResult);
        return uuid;
    }
    
    @PUT
    @Path("/{resourceName}/keepAlive")
    @Comment("Keeps a session alive.")
    public synchronized void doKeepAlive(@PathParam("resourceName") String resourceName,
            @Inject RequestContext context) {
        // resourceName is a key returned by putResult; an unknown or already swept id gives a
        // not-found error.
        InterimResult value = idsToInterimResults.get(resourceName);
        if (value != null)
            value.expirationTime = generateExpirationDate();
        else
            throw new ServerRuntimeException(new HttpNotFoundException());
    }

    @GET
    @Path("/{resourceName}")
    @Produces({"text/plain", "application/json", "text/json"})
    public synchronized String getResult(@PathParam("resourceName") String resourceName) {
        InterimResult value = idsToInterimResults.get(resourceName);
        if (value != null) {
            // Reading also renews the entry, so a client that keeps polling keeps its result
            // alive.
            value.expirationTime = generateExpirationDate();
            return value.result;
        }
        else {
            throw new ServerRuntimeException(new HttpNotFoundException());
        }
    }

    @DELETE
    @Path("/{resourceName}")
    public synchronized void deleteResult(@PathParam("resourceName") String resourceName) {
        // Removing an id that is not present does nothing and raises no not-found error, unlike
        // GET and keepAlive.
        idsToInterimResults.remove(resourceName);
    }
    
    private synchronized void refreshIds() {
        long currentTime = new Date().getTime();
        Iterator<InterimResult> iterator = idsToInterimResults.values().iterator();
        while (iterator.hasNext()) {
            InterimResult value = iterator.next();
            // The comparison is strict, and sweeps are ten minutes apart, so an entry can stay
            // readable for up to one interval past its expiration.
            if (currentTime > value.expirationTime)
                iterator.remove();
        }
    }
    
    private long generateExpirationDate() {
        // The result is the current time plus the default minutes converted to milliseconds; each
        // minute adds 60000 ms.
        return new Date().getTime() 
                + DeliverFrontService.DEFAULT_EXPIRE_TIME_IN_MINUTES * 60 * 1000;
    }

}
