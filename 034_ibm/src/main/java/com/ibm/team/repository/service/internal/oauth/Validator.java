package com.ibm.team.repository.service.internal.oauth;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

/**
 * 
 * OAuth Validation with attempts to handle replays.
 *
 */
public class Validator extends SimpleOAuthValidator {

	private ConcurrentMap<String, UsedNonces> tokenToNonces = new ConcurrentHashMap<String, UsedNonces>();
    private volatile long nonceCachePeriodInSec;
    
    private Timer nonceCleanupTimer;
    private Map<String, TimerTask> nonceCleanupTasks = new HashMap<String, TimerTask>();
    
    class UsedNonces {
    	private PriorityQueue<Nonce> usedQueue;
    	private Set<String> used;
    	private long latestTimestamp;

    	public UsedNonces() {
    		usedQueue = new PriorityQueue<Nonce>(10, new NonceComparator());
    		used = new HashSet<String>();
    		latestTimestamp = 0L;
    	}
    	
    	public void addUsedNonce(long timestamp, String nonce) throws OAuthProblemException {
    		long cachePeriod = nonceCachePeriodInSec;
    		
    		synchronized (used) {
				// If the timestamp is too far in the past compared to the most recent timestamp we've seen, fail it
				if ((latestTimestamp - timestamp) > cachePeriod) {
					throw new OAuthProblemException("timestamp_refused");
				}

				if (!used.add(nonce)) {
					throw new OAuthProblemException("invalid_used_nonce");
				}
				
				// Add the nonce to the pq.  We use timestamp rather than creation timestamp as it is
				// possible for a new nonce to be submitted with a timestamp in the recent past within
				// the acceptable range (without being considered a replay)
				usedQueue.add(new Nonce(timestamp, nonce));
				
				if (timestamp > latestTimestamp)
				{
					// Keep track of what the most recent timestamp we've seen is
					latestTimestamp = timestamp;
					
					// Clean up nonces whose timestamp is older than the cache period
					long oldestTimestamp = latestTimestamp - cachePeriod;
	
					// remove any old entries - ensure we keep the last one that doesn't match the criteria
					Nonce oldNonce;
					while ((oldNonce = usedQueue.poll()) != null
							&& oldNonce.timestamp < oldestTimestamp) {
						// Remove it from the used set so the slot can be recycled
						used.remove(oldNonce.nonce);
					}
					// Put the last nonce removed from the queue back on
					usedQueue.add(oldNonce);
				}
			}
		}

		/**
		 * Prune nonces received before the specified time
		 * @param timestamp the time (in millis) before which nonces should be pruned
		 */
		public void pruneRecievedBefore(long timestamp)
		{
	    	synchronized (used) {
	    		Nonce topNonce;
	    		// Check nonces from the top of the queue (i.e. smallest timestamp values) to determine
	    		// whether they should be pruned.
	    		// We loop from the top of the queue rather than from the bottom of the queue as the
	    		// timestamps aren't necessarily in date order when received, and thus delete the
	    		// nonces with the smallest timestamp value first.
				while ((topNonce = usedQueue.peek()) != null && topNonce.getWhenRecievedTimestamp() < timestamp)
				{
					// Remove it from the used set so the slot can be recycled
					usedQueue.remove(topNonce);
					used.remove(topNonce.nonce);
				}
			}
		}    	
    }
    
    class NonceComparator implements Comparator<Nonce> {
		@Override
		public int compare(Nonce o1, Nonce o2) {
			if(o1.timestamp < o2.timestamp)
				return -1;
			if(o1.timestamp > o2.timestamp)
				return 1;
			return 0;
		}
    }

    class Nonce {
    	public Nonce(long timestamp, String nonce) {
    		this.timestamp = timestamp;
    		this.nonce = nonce;
    	}
    	
    	long timestamp;
    	String nonce;
    	
    	private long whenRecievedTimestamp = System.currentTimeMillis();
    	
    	public long getWhenRecievedTimestamp()
    	{
    		return whenRecievedTimestamp;
    	}
    }
    
    public Validator() {
        super();
        this.nonceCachePeriodInSec = 5;
    }
    
    /**
     * @return The current timestamp window being used (in ms)
     */
    private long getTimestampWindow()
    {
    	return timestampWindow;
    }

    /**
     * The amount of time in seconds to keep track of nonces in the dynamic validator
     */
    public void setNonceCachePeriod(long cachePeriodInSec) {
        this.nonceCachePeriodInSec = cachePeriodInSec;
    }
    
    @Override
    public void validateMessage(OAuthMessage message, OAuthAccessor accessor) throws OAuthException,
            IOException, URISyntaxException {
        super.validateMessage(message, accessor);
        validateConsumerKey(message, accessor);
    }
    
    private void validateConsumerKey(OAuthMessage message, OAuthAccessor accessor) throws IOException,
            OAuthProblemException {
        String consumerKey = message.getConsumerKey();
        if (!consumerKey.equals(accessor.consumer.consumerKey)) {
            throw new OAuthProblemException("invalid_consumer_key");
        }
    }


    @Override
    protected void validateTimestampAndNonce(OAuthMessage message) throws IOException,
            OAuthProblemException {
        super.validateTimestampAndNonce(message); // throws if not in range
        
        long timestamp = Long.parseLong(message.getParameter(OAuth.OAUTH_TIMESTAMP));
        String nonce = message.getParameter(OAuth.OAUTH_NONCE);
        
        // This is the "lookup name" to track the nonces for this token
        String consumerKey = message.getConsumerKey();
        String nonceLookup = consumerKey;
        if (message.getToken() != null) {
            nonceLookup += "-" + message.getToken();
        }
        
        UsedNonces usedNonces = tokenToNonces.get(nonceLookup);
        if (usedNonces == null) {
	        UsedNonces newUsedNonces = new UsedNonces();
	        usedNonces = tokenToNonces.putIfAbsent(nonceLookup, newUsedNonces);
	        if (usedNonces == null) {
	        	usedNonces = newUsedNonces;
	        }
        }
	        
		usedNonces.addUsedNonce(timestamp, nonce);

        // reset the cleanup tasks if necessary
        scheduleCleanupTask(nonceLookup);
    }

    private void unscheduleCleanupTask(String nonceLookup) {
        synchronized (nonceCleanupTasks) {
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer != null) {
                oldTimer.cancel();
            }
            if (nonceCleanupTasks.size() == 0 && nonceCleanupTimer != null) {
                nonceCleanupTimer.cancel();
                nonceCleanupTimer = null;
            }
        }
    }
    
    private void scheduleCleanupTask(String nonceLookup) {
        synchronized (nonceCleanupTasks) {
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer != null) {
                oldTimer.cancel();
            }
            
            // kick off the timer task to clean up this consumer's bucket
            NonceCleanupTask newTask = new NonceCleanupTask(nonceLookup);
            nonceCleanupTasks.put(nonceLookup, newTask);

            if (nonceCleanupTimer == null) {
                nonceCleanupTimer = new Timer("OAuth nonce cleanup timer", true);
            }
            nonceCleanupTimer.scheduleAtFixedRate(newTask, getTimestampWindow(), getTimestampWindow());
        }
    }
    
    class NonceCleanupTask extends TimerTask {
        
        private String lookupKey;
        
        public NonceCleanupTask(String lookupKey) {
            this.lookupKey = lookupKey;
        }
        
        @Override
        public void run() {
        	unscheduleCleanupTask(lookupKey);
        	
        	long whenToPrune = System.currentTimeMillis()
        			- getTimestampWindow();

        	UsedNonces usedNonces = tokenToNonces.get(lookupKey);
        	if (usedNonces != null) {
            	usedNonces.pruneRecievedBefore(whenToPrune);
        	}
        }
    }
}
