/*
 * Extends the OAuth library's validator with a replay cache and a lenient signature retry. Each
 * request's nonce is checked against a UsedNonces value stored in a distributed map under the
 * consumer key, or the consumer key plus "-" plus the token. These values are immutable and are
 * swapped by compare-and-set, and each version's fresh uuid is the identity that replace and
 * remove compare. After a check, a per-key timer task is rescheduled one timestamp window ahead;
 * when it fires it drops its own registration, stops the shared timer if no tasks remain, and
 * prunes nonces received before that window. Nonces sent over HTTPS are checked but not recorded,
 * and PLAINTEXT requests skip the nonce and timestamp checks.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.distributed.DataBasedValueSerializer;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Validator extends SimpleOAuthValidator {

    /**
     * Orders nonces by ascending OAuth timestamp so the queue head is the oldest by the client's
     * clock; it is Serializable because a PriorityQueue serializes its comparator along with it.
     */
    static class NonceComparator implements Comparator<Nonce>, Serializable  {
        private static final long serialVersionUID = -7579456549974545566L;

        public int compare(Nonce o1, Nonce o2) {
            if (o1.timestamp < o2.timestamp) {
                return -1;
            } else if (o1.timestamp > o2.timestamp) {
                return 1;
            } else{
                return 0;
            }
        }
    }

    /**
     * Immutable snapshot of one key's nonces: the set answers membership, the queue holds the same
     * nonces ordered by timestamp for eviction, and latestTimestamp is the highest timestamp
     * recorded. Mutators return a new instance rather than changing this one.
     */
    static class UsedNonces {
        private final PriorityQueue<Nonce> usedQueue;
        private final Set<String> used;
        private final long latestTimestamp;
        /**
         * Version identity: equals and hashCode use only this, so the map's replace and remove
         * succeed only if the stored value is still the version the caller read.
         */
        private final String uuid;

        /**
         * Wire format is latestTimestamp, uuid, entry count, then each Nonce's fields; deserialize
         * must read them in the same order.
         */
        static class UsedNonceSerializer extends DataBasedValueSerializer<UsedNonces> {

            @Override
            protected UsedNonces deserialize(DataInput input) throws DistributedOperationException, IOException {
                long lastestTimestamp = input.readLong();
                String uuid = input.readUTF();
                int size = input.readInt();
                // The set is rebuilt from the queue entries rather than written separately;
                // PriorityQueue rejects a capacity below one, so an empty cache gets capacity 1.
                Set<String> usedSet = new HashSet<String>(size * 2);
                PriorityQueue<Nonce> queue = new PriorityQueue<Nonce>(size < 1 ? 1 : size, new NonceComparator());
                for (int i = 0; i < size; i++) {
                    Nonce nonce = Nonce.deserialize(input);
                    queue.add(nonce);
                    usedSet.add(nonce.nonce);
                }
                // Keeps the serialized uuid so a value read back from the map still equals the
                // stored version.
                return new UsedNonces(uuid, lastestTimestamp, queue, usedSet);
            }

            @Override
            protected void serialize(UsedNonces originalInput, DataOutput output) throws IOException, DistributedOperationException {
                output.writeLong(originalInput.latestTimestamp);
                output.writeUTF(originalInput.uuid);
                output.writeInt(originalInput.usedQueue.size());

                // The queue's iterator does not follow priority order, which is harmless because
                // deserialize re-adds every entry to a fresh queue.
                for (Nonce nonce : originalInput.usedQueue) {
                    nonce.serialize(output);
                }
            }

        }

        /**
         * Starts with latestTimestamp 0, so the age check in validateUsedNonce accepts any
         * non-negative timestamp on a new key.
         */
        public UsedNonces() {
            this(0, new PriorityQueue<Nonce>(10, new NonceComparator()), new HashSet<String>());
        }

        /**
         * Every value built through this constructor gets a new uuid, so any changed copy counts
         * as a different version.
         */
        private UsedNonces(long timestamp, PriorityQueue<Nonce> usedQueue, Set<String> used) {
            this(UUID.generate().getUuidValue(), timestamp, usedQueue, used);
        }

        private UsedNonces(String uuid, long timestamp, PriorityQueue<Nonce> usedQueue, Set<String> used) {
            this.used = used;
            this.usedQueue = usedQueue;
            this.latestTimestamp = timestamp;
            this.uuid = uuid;
        }

        /**
         * Rejects a timestamp more than the cache period older than the newest recorded one, then
         * a nonce already recorded. Example: latestTimestamp 1000 and period 5 refuse timestamp
         * 994 (difference 6) but accept 995 (difference 5). The check uses the nonce string alone,
         * so a reused nonce is refused whatever its timestamp.
         */
        public void validateUsedNonce(long timestamp, String nonce, long nonceCachePeriodInSec) throws OAuthProblemException {
            long cachePeriod = nonceCachePeriodInSec;

            if (latestTimestamp - timestamp >  cachePeriod) {
                OAuthProblemException problem = new OAuthProblemException("timestamp_refused");
                problem.setParameter("oauth_earliest_accepted_timestamp",
                                     Long.toString(latestTimestamp - cachePeriod));
                problem.setParameter("oauth_recieved_timestamp", timestamp);

                throw problem;
            } else if (used.contains(nonce)) {
                throw new OAuthProblemException("invalid_used_nonce");
            }
        }


        /**
         * Returns a copy with the nonce added; only when the timestamp advances latestTimestamp
         * does it evict queue entries older than the new latest minus the period, along with their
         * set entries. Example: latest 100, period 5, adding 110 sets the floor to 105, so entries
         * at 100 and 103 go and one at 106 stays.
         */
        public UsedNonces addUsedNonce(long timestamp, String nonce, long nonceCachePeriodInSec) throws OAuthProblemException {
            long cachePeriod = nonceCachePeriodInSec;
            long newTimestamp = latestTimestamp;
            Set<String> newUsed = new HashSet<String>(used);
            PriorityQueue<Nonce> newQueue = new PriorityQueue<Nonce>(usedQueue);


            newUsed.add(nonce);
            newQueue.add(new Nonce(timestamp, nonce));
            if (timestamp > newTimestamp ) {
                newTimestamp = timestamp;
                long oldestTimestamp = newTimestamp - cachePeriod;
                Nonce oldNonce = null;
                // Poll also removes the first entry that is new enough, so it is put back after
                // the loop; the nonce just added has timestamp newTimestamp, at or above the floor
                // for a non-negative period, so the loop stops on a real entry.
                while ((oldNonce = newQueue.poll()) != null) {
                    if (oldNonce.timestamp < oldestTimestamp) {
                        newUsed.remove(oldNonce.nonce);
                    } else {
                        break;
                    }
                }
                newQueue.add(oldNonce);
            }
            return new UsedNonces(newTimestamp, newQueue, newUsed);
        }

        /**
         * Returns a copy without the entries received, by local clock, before the given time, or
         * null when nothing remains so the caller can delete the key. The walk starts at the queue
         * head, which is ordered by OAuth timestamp, and stops at the first entry received at or
         * after the cutoff.
         */
        public UsedNonces pruneRecievedBefore(long timestamp) {
            Set<String> newUsed = new HashSet<String>(used);
            PriorityQueue<Nonce> newQueue = new PriorityQueue<Nonce>(usedQueue);
            Nonce topNonce = null;
            while ((topNonce = newQueue.peek()) != null) {
                if (topNonce.whenRecievedTimestamp < timestamp) {
                    newQueue.remove(topNonce);
                    newUsed.remove(topNonce.nonce);
                } else {
                    break;
                }
            }

            if (newQueue.isEmpty()) {
                return null;
            } else {
                return new UsedNonces(latestTimestamp, newQueue, newUsed);
            }
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            UsedNonces other = (UsedNonces) obj;
            if (uuid == null) {
                if (other.uuid != null)
                    return false;
            } else if (!uuid.equals(other.uuid))
                return false;
            return true;
        }
    }

    private final static Log LOG = LogFactory.getLog(Validator.class);
    private static final String PLAINTEXT_SIGNATURE_METHOD = "PLAINTEXT";

    /**
     * Shared across servers through the distributed service; keys are the consumer key, or the
     * consumer key, "-" and the token.
     */
    private IDistributedOperationService.IDistributedMap<String, UsedNonces> tokenToNonces;

    /**
     * Maximum amount, in oauth_timestamp units, that a timestamp may trail the newest one seen for
     * a key; volatile so a setter call is seen by request threads without locking.
     */
    private volatile long nonceCachePeriodInSec;
    
    /**
     * The timer on which nonce cleanup tasks will run.
     */
    private Timer nonceCleanupTimer;
    
    /**
     * When a nonce cleanup task is scheduled, an entry is created with a key equal to the nonce key and a value equal
     * to the task.  When a task is cancelled the entry is removed.
     */
    private Map<String, TimerTask> nonceCleanupTasks = new HashMap<String, TimerTask>();

    /**
     * The description service.
     */
    private final IBaseServerDescriptionService descriptionService;

    /**
     * Binds to the distributed map named after this class and starts the nonce cache period at 5,
     * which setNonceCachePeriod can change.
     */
    public Validator(IDistributedOperationService service, IBaseServerDescriptionService descriptionService) throws TeamRepositoryException {
        tokenToNonces = service.getStringKeyedMap(Validator.class.getName() + ".tokenToNonces", new UsedNonces.UsedNonceSerializer());
        nonceCachePeriodInSec = 5;
        this.descriptionService = descriptionService;
    }

    /**
     * Retries a failed signature check once with the URL's reserved characters percent-encoded,
     * for clients that signed the encoded form. If the retry also fails, the first exception is
     * rethrown; message.URL keeps the encoded URL in either case.
     */
    @Override
    protected void validateSignature(OAuthMessage message, OAuthAccessor accessor) throws OAuthException, IOException, URISyntaxException {
        try {
            super.validateSignature(message, accessor);
        } catch (OAuthException exception) {
            /* In case of a signature verification failure, encode the URL to see if it is an non-conformant encoding problem */
            String messageURL = message.URL;
            String newURL = encodeMessage(messageURL);
            LOG.debug(NLS.bind("Validating signature using URL {0} instead of orignal URL {1} because signature validation failed with the originial URL", newURL, messageURL));
            message.URL = newURL;
            try {
                super.validateSignature(message, accessor);
            } catch (Exception e) {
                // if the encoded URL fails as well, report the original failure
                throw exception;
            }
        }
    }

    /*
     * Percent-encodes reserved characters that some clients leave unencoded in the URL.
     */
    private String encodeMessage(String message) {
        // The replacements only introduce '%', digits and letters, none of which is replaced
        // later, so their order does not matter; '%' itself is left alone so existing escapes
        // survive. Example: "a=b&c" becomes "a%3db%26c".
        message = message.replace("!", "%21"); 
        message = message.replace("$", "%24");
        message = message.replace("&", "%26");
        message = message.replace("'", "%27");
        message = message.replace("(", "%28");
        message = message.replace(")", "%29");
        message = message.replace("+", "%2b");
        message = message.replace(",", "%2c");
        message = message.replace(";", "%3b");
        message = message.replace("<", "%3c");
        message = message.replace("=", "%3d");
        message = message.replace(">", "%3e");
        message = message.replace("@", "%40");
        return message;
    }

    /**
     * timestampWindow is inherited from SimpleOAuthValidator; here it is used as milliseconds,
     * both as the timer delay and as the age cutoff for pruning.
     */
    private long getTimestampWindow() {
        return timestampWindow;
    }


    /**
     * Affects only later checks; stored values keep their contents until the next add evicts with
     * the new period.
     */
    public void setNonceCachePeriod(long cachePeriodInSec) {
        this.nonceCachePeriodInSec = cachePeriodInSec;
    }

    /**
     * Runs the library's checks first, then requires the request's consumer key to match the
     * accessor's consumer key.
     */
    @Override
    public void validateMessage(OAuthMessage message, OAuthAccessor accessor)
    throws OAuthException, IOException, URISyntaxException {
        super.validateMessage(message, accessor);
        validateConsumerKey(message, accessor);
    }

    private void validateConsumerKey(OAuthMessage message, OAuthAccessor accessor) throws IOException, OAuthProblemException {
        String consumerKey = message.getConsumerKey();
        if (!consumerKey.equals(accessor.consumer.consumerKey)) {
           throw new OAuthProblemException("invalid_consumer_key");
        }
    }

    /**
     * PLAINTEXT requests return before any check, including the library's own timestamp and nonce
     * check.
     */
    @Override
    protected void validateTimestampAndNonce(OAuthMessage message) throws IOException, OAuthProblemException  {
        if (PLAINTEXT_SIGNATURE_METHOD.equals(message.getSignatureMethod())) {
            return;
        }

        // The library's window check runs first, so only timestamps it accepts reach the
        // distributed cache.
        super.validateTimestampAndNonce(message);

        long timestamp = Long.parseLong(message.getParameter("oauth_timestamp"));
        String nonce = message.getParameter("oauth_nonce");
        String consumerKey = message.getConsumerKey();
        
        // Nonces are tracked per consumer, or per consumer and token, so one nonce string can
        // appear under different tokens.
        String nonceLookup = consumerKey;
        if (message.getToken() != null) {
            nonceLookup = nonceLookup + "-" + message.getToken();
        }

        try {
            boolean done = false;

            // Compare-and-set loop: putIfAbsent returns the value another thread or server stored
            // first, and replace succeeds only if the stored value still has the uuid read here.
            // On failure the loop rereads and revalidates, so two racing tracked requests with one
            // nonce cannot both pass.
            do {
                UsedNonces usedNonces = tokenToNonces.get(nonceLookup);
                if (usedNonces == null) {
                    UsedNonces newUsedNonces = new UsedNonces();
                    usedNonces = tokenToNonces.putIfAbsent(nonceLookup, newUsedNonces);
                    if (usedNonces == null) {
                        usedNonces = newUsedNonces;
                    }
                }
                // Validation runs even when the nonce will not be stored, so an HTTPS request
                // still fails on a nonce recorded by an earlier non-HTTPS request.
                usedNonces.validateUsedNonce(timestamp, nonce, nonceCachePeriodInSec);

                if (shouldStoreTrackNonce(message, nonce)) {
                    UsedNonces newNonces = usedNonces.addUsedNonce(timestamp, nonce, nonceCachePeriodInSec);
                    done = tokenToNonces.replace(nonceLookup, usedNonces, newNonces);
                } else {
                    /*
                     * If we're not going to store and track the nonce then there's no need to do a CAS
                     * because the map has not been modified.
                     */
                    done = true;
                }
            } while (!done);
        } catch (TeamRepositoryException exp) {
            // Map failures surface as an unchecked exception because the overridden method may
            // only throw IOException and OAuthProblemException.
            throw new RuntimeException(exp);
        }

        // Scheduled for every checked request, tracked or not, so a key's entry, including an
        // empty one added by putIfAbsent, is pruned one window after the key's last request.
        scheduleCleanupTask(nonceLookup);
    }

    /**
     * Basic logic is to only track the nonce value if the url is not using https as the protocol.
     * If the decision can not be made then the nonce value should be tracked
     * 
     * Returns true if the nonce value should be tracked, false otherwise.
     */
    private static boolean shouldStoreTrackNonce(OAuthMessage message, String nonce) {
        try {
            URL url = new URL(message.URL);
            if ("HTTPS".equalsIgnoreCase(url.getProtocol())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(NLS.bind("Not tracking nonce value \"{0}\" in request for \"{1}\" because a secure protocol is used.",
                                        nonce, message.URL));
                }
                return false;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(NLS.bind("Tracking nonce value \"{0}\" in request for \"{1}\" because an insecure protocol is used.",
                                    nonce, message.URL));
            }
            return true;
        } catch (MalformedURLException e) {
            /* Don't know what the protocol is so track it out of an abundance of caution */
            if (LOG.isDebugEnabled()) {
                LOG.debug(NLS.bind("Tracking nonce value \"{0}\" in request for \"{1}\" because the protocol could not be detected.",
                                    nonce, message.URL));
            }
            return true;
        }
    }

    /**
     * Unschedules the cleanup task for a given nonce key.
     * 
     * This is called by a task when it runs.
     * 
     * @param nonceLookup the nonce key.
     */
    private void unscheduleCleanupTask(String nonceLookup) {
        // The lock guards both the task map and the timer field, which scheduleCleanupTask also
        // changes.
        synchronized (nonceCleanupTasks) {
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer != null) {
                oldTimer.cancel();
            }
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next
            // schedule creates a fresh one; when this runs inside the timer's own task,
            // Timer.cancel still lets that task finish.
            if (nonceCleanupTasks.size() == 0 && nonceCleanupTimer != null) {
                nonceCleanupTimer.cancel();
                nonceCleanupTimer = null;
            }
        }        
    }

    /**
     * Schedules a task to run and cleanup the nonces stored for a nonce key.
     * 
     * @param nonceLookup the nonce key.
     */
    private void scheduleCleanupTask(String nonceLookup) {
        // A TimerTask can be scheduled only once, so rescheduling cancels the old task and
        // registers a new one; each request thus pushes the cleanup back a full window.
        synchronized (nonceCleanupTasks) {
            // If a task is already scheduled, cancel it, the new task should be scheduled for the timestamp window from the time it was scheduled
            TimerTask oldTimer = nonceCleanupTasks.remove(nonceLookup);
            if (oldTimer != null) {
                oldTimer.cancel();
            }
            
            TimerTask newTask = new NonceCleanupTask(nonceLookup);
            nonceCleanupTasks.put(nonceLookup, newTask);
            
            if (nonceCleanupTimer == null) {
                String timerName = ThreadHelper.getThreadNameForURIRoot("OAuth nonce cleanup timer", descriptionService); //$NON-NLS-1$
                
                // A daemon thread, so the timer does not keep the JVM alive.
                nonceCleanupTimer = new Timer(timerName, true);
            }
            // Though scheduled at a fixed rate, the task unschedules itself on its first run, so
            // it acts as one delayed cleanup.
            nonceCleanupTimer.scheduleAtFixedRate(newTask, getTimestampWindow(), getTimestampWindow());
        }
    }
  
    /**
     * Counts from the set of the stored value; 0 when the key has no entry.
     */
    public int getNonceCount(String key) throws TeamRepositoryException {
        UsedNonces usedNonces = tokenToNonces.get(key);
        if (usedNonces == null) {
            return 0;
        } else {
            return usedNonces.used.size();
        }        
    }

    /**
     * Prunes the nonce cache.
     */
    public void prunceNonces(String key) {
        // Repeats until the compare-and-set in prunceNoncesBefore succeeds, recomputing the cutoff
        // each pass. Example: with a window of 300000 and current time T, nonces received before T
        // minus 300000 are dropped. Map errors end the loop with a warning instead of reaching the
        // timer thread.
        try  {
            while (true) {
                long whenToPrune = System.currentTimeMillis() - getTimestampWindow();
                if (prunceNoncesBefore(key, whenToPrune)) {
                    return;
                }
            }
        } catch (TeamRepositoryException exp) {
            LOG.warn(Messages.getServerString("Validator_ErrorCleaningUpState"), exp); //$NON-NLS-1$
        }
    }

    /**
     * Prunces the nonce value stored up for the given key of any nonces that have a received timestamp before the given
     * number in milliseconds.
     */
    public boolean prunceNoncesBefore(String key, long when) throws TeamRepositoryException {
        // Returns true when there is nothing to prune or the update landed, and false only when
        // another writer changed the entry first, since remove and replace compare by uuid.
        UsedNonces usedNonces = tokenToNonces.get(key);
        if (usedNonces == null) {
            return true;
        }

        UsedNonces newUsedNonces = usedNonces.pruneRecievedBefore(when);
        if (newUsedNonces == null) {
            // An emptied cache removes the key entirely instead of storing an empty value.
            if (tokenToNonces.remove(key, usedNonces)) {
                return true;
            }
        } else if (tokenToNonces.replace(key, usedNonces, newUsedNonces)) {
            return true;
        }
        return false;
    }

    /**
     * One recorded nonce: whenRecievedTimestamp is the local clock in milliseconds at recording
     * and drives pruning, while timestamp is the request's oauth_timestamp and drives ordering and
     * eviction.
     */
    static class Nonce implements Serializable {
        private static final long serialVersionUID = -9030276140255652487L;
        final long whenRecievedTimestamp;
        final long timestamp;
        final String nonce;

        public Nonce(long timestamp, String nonce) {
            // Stamps the local receive time; deserialize uses the other constructor so the
            // original receive time survives a trip through the map.
            this(System.currentTimeMillis(), timestamp, nonce);
        }

        public Nonce(long whenRecieved, long timestamp, String nonce) {
            this.whenRecievedTimestamp = whenRecieved;
            this.timestamp = timestamp;
            this.nonce = nonce;
        }

        static Nonce deserialize(DataInput input) throws IOException {
            long when = input.readLong();
            long time = input.readLong();
            String nonce = input.readUTF();
            return new Nonce(when, time, nonce);
        }

        /**
         * Field order must match deserialize.
         */
        void serialize(DataOutput output) throws IOException {
            output.writeLong(whenRecievedTimestamp);
            output.writeLong(timestamp);
            output.writeUTF(nonce);
        }
    }
    
    /**
     * Inner class so run can reach this validator's cleanup registry and nonce map.
     */
    class NonceCleanupTask extends TimerTask {

        private final String lookupKey;

        public NonceCleanupTask(String lookupKey) {
            this.lookupKey = lookupKey;
        }

        @Override
        public void run() {
            // Deregisters before pruning so a task scheduled by a request arriving during the
            // prune stays registered instead of being removed along with this one.
            unscheduleCleanupTask(lookupKey);
            prunceNonces(lookupKey);
        }
    }



}
