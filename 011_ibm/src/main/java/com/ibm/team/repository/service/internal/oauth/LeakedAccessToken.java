package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

/**
 * An {@link AccessToken} that has been in the queue for a long time,
 * and thus is more likely to be compromised. For additional level of security,
 * we do nonce bookkeeping. 
 */
public class LeakedAccessToken extends AccessToken {

    /**
     * The tracking period for nonce. Because this takes memory, using bigger value would restrict the total number of token
     * we can support. 
     */
    private static long nonceTrackingPeriod; 

    /**
     * Nonces that we've verified the uniqueness of.
     * The thread safety of this collection doesn't matter from the correctness standpoint, so no synchronization.
     */
    final Queue<Nonce> nonceHistory = new ConcurrentLinkedQueue<Nonce>();
    
    /**
     * Most recent timestamp value we've received.
     */
    volatile long latest;
    
    LeakedAccessToken(UserIdentity user, ImmutableConsumer consumerKey, String token, String secret) {
        super(user,consumerKey,token,secret);
    }

    /**
     * Create a leaked version from the active token.
     */
    public LeakedAccessToken(AccessToken at) {
        super(at.user, at.consumerKey, at.consumerSecret, at.token, at.secret, at.superUser, at.lastQueued, at.lastUsed);
    }

    void validateMessage(OAuthMessage msg) throws IOException, OAuthProblemException {
        // PLAINTEXT messages skip all timestamp and nonce bookkeeping and are never recorded.
        if ("PLAINTEXT".equals(msg.getSignatureMethod()))
            return;
        
        Nonce n = new Nonce(msg);
        // latest is raised before earliest is computed, so a message that sets a new maximum is
        // never refused as too old. For example, latest 10000 and period 3000 give earliest 7000:
        // timestamp 6999 is refused and 7000 is accepted.
        if (n.timestamp>latest)
            latest = n.timestamp;
        
        // this logic assumes that the thread that receives the most recent timestamp is also ahead of any other thread
        // that's using the older timestamp, so the time-out check is based on 'latest' and not on the wall clock.
        
        long earliest = latest-nonceTrackingPeriod;
        
        // seen a request too old for us to remember?
        if (n.timestamp<earliest) {
            OAuthProblemException ex = new OAuthProblemException("timestamp_refused");
            ex.setParameter("oauth_earliest_accepted_timestamp", earliest);
            ex.setParameter("oauth_recieved_timestamp", n.timestamp);
            throw ex;
        }
        
        // A single pass both rejects a repeated timestamp and nonce pair and drops entries older
        // than earliest.
        for (Iterator<Nonce> itr = nonceHistory.iterator(); itr.hasNext();) {
            Nonce prev = itr.next();
            if (prev.equals(n))
                throw new OAuthProblemException("invalid_used_nonce");
            
            if (prev.timestamp<earliest) {
                // remove stale nonces
                // correctness of this is a bit subtle. I believe it's safe to remove nonces from this collection
                // as long as it's safe to remove them from the internal Nonce collection inside OAuthMessage,
                // which should behave the same way, so it's guaranteed that the nonce values we removed from
                // here are NOT going to appear in a subsequent request.
                // thread-safety here doesn't really matter either
                itr.remove();
            }
        }

        // The nonce is added only after the scan, so it is never compared with itself.
        nonceHistory.add(n);
    }

    /**
     * The period is shared by all instances. Until it is set it is 0, so earliest equals latest
     * and any timestamp below latest is refused.
     */
    static void setNonceTrackingPeriod(long millis) {
        nonceTrackingPeriod = millis;
    }

    static class Nonce {
        final long timestamp;
        final String nonce;

        Nonce(OAuthMessage msg) {
            // error checking is done before this is called
            try {
                // A missing or non-numeric oauth_timestamp surfaces as a RuntimeException that
                // wraps the parse error.
                timestamp = Long.parseLong(msg.getParameter("oauth_timestamp"));
                nonce = msg.getParameter("oauth_nonce");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        Nonce(long t, String n) {
            this.timestamp = t;
            this.nonce = n;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Nonce)) return false;
            Nonce that = (Nonce)o;
            return this.timestamp == that.timestamp && this.nonce.equals(that.nonce);
        }

        public int hashCode() {
            // This always throws, so a Nonce cannot be used as a key in hash-based collections.
            throw new UnsupportedOperationException(); // not needed
        }
    }

}
