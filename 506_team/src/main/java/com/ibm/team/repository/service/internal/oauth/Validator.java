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

import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An OAuth validator that also rejects reused nonces and mismatched consumer keys.
 */
public class Validator extends SimpleOAuthValidator {

    /**
     * One used nonce. timestamp is the message's oauth_timestamp, and whenRecievedTimestamp is the
     * local clock in milliseconds at creation.
     */
    class Nonce {
        long whenRecievedTimestamp = System.currentTimeMillis();
        long timestamp;
        String nonce;
        
        public Nonce(long timestamp, String nonce)
        {
            this.timestamp=timestamp;
            this.nonce=nonce;
        }
    }

    /**
     * Orders by message timestamp only; equal timestamps compare as 0.
     */
    class NonceComparator implements Comparator<Nonce> {

        public int compare(Nonce o1, Nonce o2) {
            if (o1.timestamp<o2.timestamp)
            {
                return -1;
            }
            if (o1.timestamp>o2.timestamp)
            {
                return 1;
            }
            return 0;
        }

    }

    
    
    
    /**
     * Nonces seen for one lookup key. The queue yields the smallest message timestamp first, and
     * the set gives fast duplicate checks. All fields are guarded by the lock on used.
     */
    class UsedNonces {
        private PriorityQueue<Nonce> usedQueue;
        private Set<String> used;
        private long latestTimestamp;


        public UsedNonces()
        {
            usedQueue = new PriorityQueue<Nonce>(10, new NonceComparator());
            used = new HashSet<String>();
            latestTimestamp=0;
        }

        public void addUsedNonce(long timestamp, String nonce) throws OAuthProblemException {
            // The volatile period is read once so a concurrent setNonceCachePeriod cannot change
            // it midway. The period and the timestamps are both in seconds.
            long cachePeriod = nonceCachePeriodInSec;
            synchronized(used)
            {
               //Notes:
               //-Timestamps more than cachePeriod before the latest timestamp are refused
               //-Otherwise, duplicates are not allowed
               
               if ((latestTimestamp-timestamp)>cachePeriod)
               {
                   // E.g. with latest 1000 and period 5, timestamp 994 is refused (6 > 5) and 995
                   // is accepted.
                   throw new OAuthProblemException("timestamp_refused"); //$NON-NLS-1$
               }
               
                // A nonce counts as used regardless of its timestamp until it is dropped from the
                // set.
                if (!used.add(nonce))
                {
                    throw new OAuthProblemException("invalid_used_nonce"); //$NON-NLS-1$
                }
                usedQueue.add(new Nonce(timestamp,nonce));

                if (timestamp> latestTimestamp)
                {
                    latestTimestamp=timestamp;

                    //Drop the nonces that have fallen out of the cache period
                    long oldestTimestamp = latestTimestamp - cachePeriod;
                    Nonce oldNonce;
                    // Polling stops at the first nonce stamped at or after latest minus the
                    // period. E.g. when latest becomes 1010 with period 5, nonces stamped before
                    // 1005 are dropped.
                    while (((oldNonce=usedQueue.poll())!=null)&&(oldNonce.timestamp<oldestTimestamp)) {
                        used.remove(oldNonce.nonce);
                    }
                    //Put back the first polled nonce that is still within the period
                    usedQueue.add(oldNonce);
                }
            }
        }

        /**
         * Removes nonces received before the given local time in milliseconds. Only the queue head
         * is examined, and the head is chosen by message timestamp, so pruning stops at the first
         * head received at or after the cutoff.
         */
        public void pruneRecievedBefore(long timestamp) {
            synchronized(used)
            {
                while (true)
                {
                    Nonce topNonce  = usedQueue.peek();
                    if ((topNonce==null)||(topNonce.whenRecievedTimestamp>=timestamp))
                    {
                        return;
                    }
                    usedQueue.remove(topNonce);
                    used.remove(topNonce.nonce);
                }
            }
        }
    }
    
    /**
     * Logger
     */
    private static final Log LOG = LogFactory.getLog(Validator.class);


    /**
     * Used nonces
     */
    private ConcurrentMap<String, UsedNonces> tokenToNonces = new ConcurrentHashMap<String, UsedNonces>();
  
    /**
     * How far a nonce's timestamp may lie before the latest timestamp seen for the same lookup key
     */
    private volatile long nonceCachePeriodInSec;

    /**
     * Created on demand and cancelled when no cleanup task remains. It is guarded, together with
     * nonceCleanupTasks, by the lock on that map.
     */
    private Timer nonceCleanupTimer;

    private Map<String, TimerTask> nonceCleanupTasks = new HashMap<String,TimerTask>();
    
    /**
     * Creates a new OAuth Validator
     */
    public Validator() {
        nonceCachePeriodInSec=5;
    }

    /**
     * Verifies a message's signature.
     * <p>
     * If verification fails, it is retried once with reserved characters in the message URL
     * percent-encoded. If that also fails, the original exception is thrown.
     * </p>
     * @param message the OAuth message
     * @param accessor the OAuth accessor
     * @throws OAuthException if signature is invalid
     * @throws IOException if an error occurs reading some data from the message
     * @throws URISyntaxException if the URI syntax is incorrect
     */
    @Override
    protected void validateSignature(OAuthMessage message, OAuthAccessor accessor) throws OAuthException, IOException, URISyntaxException {
        try {
          super.validateSignature(message, accessor);  
        }
        catch (OAuthException exception) {
          String messageURL = message.URL;

          LOG.warn("Validating signature using decoded url" + messageURL); //$NON-NLS-1$

          String newURL = encodeMessage(messageURL);
          message.URL = newURL;

          try {
              super.validateSignature(message, accessor); 
          }
          catch(Exception e) {
              // The first exception is rethrown, so the caller sees the failure for the URL as
              // received.
              throw exception;
          }
        }
    }

    private String encodeMessage(String message) {
        // replaceAll takes a regular expression, hence the escaped $, (, ) and +. The whole URL is
        // rewritten, including & and = in the query. % is left alone, so existing escapes stay.
        message = message.replaceAll("!", "%21"); //$NON-NLS-1$ //$NON-NLS-2$
        
        message = message.replaceAll("\\$", "%24"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("&", "%26"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("'", "%27"); //$NON-NLS-1$ //$NON-NLS-2$
        
        message = message.replaceAll("\\(", "%28"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("\\)", "%29"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("\\+", "%2b"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll(",", "%2c"); //$NON-NLS-1$ //$NON-NLS-2$

        message = message.replaceAll(";", "%3b"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("<", "%3c"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll("=", "%3d"); //$NON-NLS-1$ //$NON-NLS-2$
        message = message.replaceAll(">", "%3e"); //$NON-NLS-1$ //$NON-NLS-2$
        
        message = message.replaceAll("@", "%40"); //$NON-NLS-1$ //$NON-NLS-2$
       
       return message; 
    }

    /**
     * Returns the timestamp window, in millis
     */
    private long getTimestampWindow()
    {
        // Inherited from SimpleOAuthValidator and used here as milliseconds for the cleanup timer.
        return timestampWindow;
    }

    /**
     * Sets the nonce cache period, in seconds
     */
    public void setNonceCachePeriod(long cachePeriodInSec) {
    	nonceCachePeriodInSec = cachePeriodInSec;
    }

    /**
     * Validate the message, and make sure that the consumer key the message claims to have is the one
     * that was loaded in the accessor (which should enforce the message had been signed with this consumer key) 
     */
    @Override
    public void validateMessage(OAuthMessage message, OAuthAccessor accessor)
            throws OAuthException, IOException, URISyntaxException {
        // Base validation runs first; the consumer key check is reached only if it passes.
        super.validateMessage(message, accessor);
        
        validateConsumerKey(message, accessor);
    }

    private void validateConsumerKey(OAuthMessage message, OAuthAccessor accessor) throws IOException, OAuthProblemException {
        String consumerKey = message.getConsumerKey();
        // The key claimed in the message must equal the accessor's consumer key exactly.
        if (!consumerKey.equals(accessor.consumer.consumerKey) )
        {
            throw new OAuthProblemException("invalid_consumer_key"); //$NON-NLS-1$
        }
    }

    @Override
    protected void validateTimestampAndNonce(OAuthMessage message)
            throws IOException, OAuthProblemException 
    {
        // The base timestamp check runs before the nonce is recorded.
        super.validateTimestampAndNonce(message);
        long timestamp = Long.parseLong(message.getParameter("oauth_timestamp")); //$NON-NLS-1$
        String nonce = message.getParameter("oauth_nonce"); //$NON-NLS-1$
        
        String consumerKey = message.getConsumerKey();
        // Nonces are tracked per consumer key, or per "key-token" when a token is present.
        String nonceLookup=consumerKey;
        if (message.getToken()!=null)
        {
            nonceLookup=nonceLookup+"-"+message.getToken(); //$NON-NLS-1$
        }
        
        UsedNonces usedNonces = tokenToNonces.get(nonceLookup);
        if (usedNonces==null)
        {
            UsedNonces newUsedNonces = new UsedNonces();
            // If another thread registered an entry first, putIfAbsent returns it and that shared
            // entry is used, so both threads check the same set.
            usedNonces = tokenToNonces.putIfAbsent(nonceLookup, newUsedNonces); 
            if (usedNonces==null)
            {
                usedNonces=newUsedNonces;
            }
        }
        
        //Make sure no duplicates are allowed and we didn't go past the nonce time window-this throws the exceptions if either is the case
        usedNonces.addUsedNonce(timestamp, nonce);
        
        //Always push out the cleanup task
        scheduleCleanupTask(nonceLookup);
    }

    private void unscheduleCleanupTask(String nonceLookup) {
        synchronized (nonceCleanupTasks) {
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer!=null)
            {
                oldTimer.cancel();
            }
            // The timer thread is released when no key has a pending task; scheduleCleanupTask
            // creates a new one when needed.
            if ((nonceCleanupTasks.size()==0)&&(nonceCleanupTimer!=null))
            {
                nonceCleanupTimer.cancel();
                nonceCleanupTimer = null;
            }
        }
        
    }

    private void scheduleCleanupTask(String nonceLookup) {
        synchronized (nonceCleanupTasks) {
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer!=null)
            {
                oldTimer.cancel();
            }

            NonceCleanupTask newTask = new NonceCleanupTask(nonceLookup);
            nonceCleanupTasks.put(nonceLookup, newTask);
            
            if (nonceCleanupTimer==null)
            {
                // A daemon thread, so it does not keep the JVM running.
                nonceCleanupTimer = new Timer("OAuth nonce cleanup timer", true); //$NON-NLS-1$
            }
            
            // Any earlier task for the key has been cancelled, so cleanup fires one window after
            // the key's latest message. The fixed-rate period does not matter because run
            // unschedules the task first.
            nonceCleanupTimer.scheduleAtFixedRate(newTask, getTimestampWindow(), getTimestampWindow());
        }
    }

    class NonceCleanupTask extends TimerTask
    {
        private String lookupKey;

        public NonceCleanupTask(String lookupKey)
        {
            this.lookupKey=lookupKey;
        }

        public void run() {
            unscheduleCleanupTask(lookupKey);
            // Both values are in milliseconds, so nonces received more than one timestamp window
            // ago are pruned.
            long whenToPrune = System.currentTimeMillis()-getTimestampWindow();
            UsedNonces usedNonces = tokenToNonces.get(lookupKey);
            if (usedNonces!=null)
            {
                usedNonces.pruneRecievedBefore(whenToPrune);
            }
        }
    }

}
