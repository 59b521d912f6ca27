/*
 * Hands out millisecond times that do not fall below the largest value any node has published in a
 * distributed string-keyed map under a single key. activate must run first, because it fetches the
 * map from the distributed operation service, and deactivate drops it. getCurrentTimeMillis
 * compares the local clock with the stored value, returns the larger one and publishes the local
 * value when it is ahead. getCurrentTimestamp wraps that result in a java.sql.Timestamp.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;

@ServiceName("TimeService") //$NON-NLS-1$
@ServiceDescription("Provides services for getting the highest timestamp of a (potentially clustered with unsynchronized times) app.") //$NON-NLS-1$
@ArchitecturalComment("It is important in distributed systems to have a consistent clock that always increases. " + //$NON-NLS-1$
    "This allows a consistent ordering of events.  " + //$NON-NLS-1$
    "Note: This service can return a value that was returned previously on another node.")  //$NON-NLS-1$
@Visibility("Private")
@ServiceMotivation("Created to provide highest time values in a distributed setup.") //$NON-NLS-1$
@Comment("Always use this class for getting the highest timestamp.") //$NON-NLS-1$
public class TimeService extends AbstractService implements ITimeService {
    /**
     * Single key shared by every node, so all of them read and advance one stored value.
     */
    private static final String KEY = "lastTime"; //$NON-NLS-1$
    /**
     * Set in activate and cleared in deactivate; a call outside that window fails on the null map
     * and surfaces through the catch in getCurrentTimeMillis.
     */
    private IDistributedOperationService.IDistributedMap<String, Long> distributedMap;

    protected void activate() {
        super.activate();
        IDistributedOperationService service = (IDistributedOperationService) getService(IDistributedOperationService.class);
        try {
            // The map is named after this class, so every instance of the service shares it; a
            // lookup failure is rethrown unchecked, which makes activation fail.
            distributedMap =  service.getStringKeyedMap(TimeService.class.getName(), (IDistributedMap.Serializer) new LongValueSerializer());
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
    }
    protected void deactivate() {
        distributedMap = null;
        super.deactivate();
    }

    /**
     * Loops only when the key is absent and another node wins the putIfAbsent race; every other
     * path returns on its first pass. For example, local 1000 against stored 1005 returns 1005,
     * and local 1010 against stored 1005 replaces 1005 with 1010 and returns 1010. Any exception,
     * including runtime ones, is wrapped in a TeamRepositoryException.
     */
    public long getCurrentTimeMillis() throws TeamRepositoryException {
        try {
            while(true) {
                long localTimeMillis = System.currentTimeMillis();

                Long lastDistributedTime = distributedMap.get(KEY);
                if(lastDistributedTime != null) {
                    long lastDistributedTimeMillis = lastDistributedTime.longValue();
                    if(localTimeMillis == lastDistributedTimeMillis) {
                        // It already is the same as the distributed time
                        return localTimeMillis;
                    }
                    if(localTimeMillis < lastDistributedTimeMillis) {
                        // Our time is behind, return the one from the distributed map
                        return lastDistributedTimeMillis;
                    }

                    // Advance the distributed value to our newer local value
                    distributedMap.replace(KEY, lastDistributedTime, localTimeMillis);
                    // The local value is returned after the conditional replace, whatever the
                    // replace's outcome.
                    return localTimeMillis;

                } else {
                    // Attempt to set the distributed value to our new local value, but only
                    // if someone else didn't set their own value first
                    if(distributedMap.putIfAbsent(KEY, localTimeMillis) == null) {
                        // Successfully set the value
                        return localTimeMillis;
                    }

                    // Race condition, try all over again
                }
            }
        } catch(Exception e) {
            throw new TeamRepositoryException(Messages.getClientString("TimeService.ErrorSynchronzingTime"), e); //$NON-NLS-1$            
        }
    }

    public Timestamp getCurrentTimestamp() throws TeamRepositoryException {
        long currentTime = getCurrentTimeMillis();
        return new Timestamp(currentTime);
    }
}
