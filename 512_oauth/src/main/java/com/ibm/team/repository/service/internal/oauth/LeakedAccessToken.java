package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

/**
 * An AccessToken that rejects messages with a reused nonce or with a
 * timestamp older than the tracking period allows.
 */
public class LeakedAccessToken extends AccessToken {

    /**
     * Previously seen nonces within the tracking period, kept so that
     * their exact values are not accepted again.
     */
    final Queue<Nonce> nonceHistory = new ConcurrentLinkedQueue<Nonce> ();
    /**
     * Highest timestamp seen so far; the acceptance window is measured back from it, not from the
     * clock.
     */
    volatile long latest;
    
    /**
     * Static, so one period applies to every token. It is 0 until setNonceTrackingPeriod is
     * called, which makes cutoff equal latest.
     */
    private static long nonceTrackingPeriod;
    
    LeakedAccessToken(UserIdentity user, ImmutableConsumer consumer, String token, String secret) {
        super(user, consumer, token, secret);
    }

    @Override
    void validateMessage(OAuthMessage message) throws OAuthProblemException {
        Nonce nonce = new Nonce(message);
        
        // Track the latest timestamp seen
        if (nonce.timestamp > this.latest) {
            // Updated before the cutoff check, so a newer message moves the window forward before
            // it is judged.
            this.latest = nonce.timestamp;
        }

        // Determine whether the nonce is too early or if it is valid
        long cutoff = this.latest - nonceTrackingPeriod;
        // Example: latest 1000 and period 300 give cutoff 700, so timestamp 699 is refused and 700
        // passes.
        if (nonce.timestamp < cutoff) {
            OAuthProblemException refused = new OAuthProblemException("timestamp_refused");
            refused.setParameter("oauth_earliest_accepted_timestamp", cutoff);
            refused.setParameter("oauth_recieved_timestamp", nonce.timestamp);
            throw refused;
        }
        
        // Then, make sure that the nonce has not been used before
        for (Iterator<Nonce> i = this.nonceHistory.iterator(); i.hasNext();) {
            Nonce previous = i.next();
            if (previous.equals(nonce)) {
                throw new OAuthProblemException("invalid_used_nonce");
            }
            // Old entries are pruned during the same scan. A duplicate is detected before its
            // entry could be removed.
            if (previous.timestamp < cutoff) {
                i.remove();
            }
        }
        
        // The timestamp is valid and it has not been used.  Save it in the history.
        this.nonceHistory.add(nonce);
    }
    
    static void setNonceTrackingPeriod(long nonceTrackingPeriod) {
        LeakedAccessToken.nonceTrackingPeriod = nonceTrackingPeriod;
    }
    
    static class Nonce {

        final long timestamp;
        final String nonce;
        /**
         * A missing or non-numeric oauth_timestamp surfaces as a RuntimeException, not an
         * OAuthProblemException.
         */
        Nonce(OAuthMessage message) {
            try {
                this.timestamp = Long.parseLong(message.getParameter("oauth_timestamp"));
                this.nonce = message.getParameter("oauth_nonce");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Nonce)) {
                return false;
            }
            Nonce other = (Nonce) obj;
            // The same nonce string with a different timestamp counts as new.
            if (this.timestamp == other.timestamp && this.nonce.equals(other.nonce)) {
                return true;
            }
            return false;
        }
        @Override
        public int hashCode() {
            // Nonces are compared only through equals in a queue. hashCode throws, so they cannot
            // go into hash-based collections.
            throw new UnsupportedOperationException();
        }
    }
}
