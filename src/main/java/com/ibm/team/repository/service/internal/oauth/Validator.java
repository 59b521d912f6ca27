package com.ibm.team.repository.service.internal.oauth;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

/**
 * Extends OAuth validation with a consumer key check and per-consumer
 * tracking of used nonces.
 */
public class Validator extends SimpleOAuthValidator {
	private ConcurrentMap<String, UsedNonces> consumerToNonces = new ConcurrentHashMap<String, UsedNonces>();
	
	public Validator() {
	}
	
	@Override
	public void validateMessage(OAuthMessage message, OAuthAccessor accessor)
	throws OAuthException, IOException, URISyntaxException {
		super.validateMessage(message, accessor);
		validateConsumerKey(message, accessor);
	}
	
	private void validateConsumerKey(OAuthMessage message, OAuthAccessor accessor) throws IOException, OAuthProblemException {
        String consumer_key = message.getConsumerKey();

        if (!consumer_key.equals(accessor.consumer.consumerKey)) {
            OAuthProblemException problem = new OAuthProblemException("invalid_consumer_key");
            throw problem;
        }
	}
    @Override
    protected void validateTimestampAndNonce(OAuthMessage message)
    throws IOException, OAuthProblemException {
    	super.validateTimestampAndNonce(message);
    	long logicalTimestamp = Long.parseLong(message.getParameter("oauth_timestamp"));
    	String nonce = message.getParameter("oauth_nonce");
    	String consumerKey = message.getConsumerKey();
    	UsedNonces usedNonces = consumerToNonces.get(consumerKey);
    	if (usedNonces == null) {
    		UsedNonces newUsedNonces = new UsedNonces(logicalTimestamp, nonce);
    		usedNonces = consumerToNonces.putIfAbsent(consumerKey, newUsedNonces);
    		if (usedNonces == null) return; // success, we added the nonce
    		
    	}
    	usedNonces.addUsedNonce(logicalTimestamp, nonce);
    }
    
    /**
     * Maintains state of used nonces for a particular timestamp for a particular consumer.
     */
    class UsedNonces {
    	private long timestamp;
    	private Set<String> nonces; // the nonces for this timestamp
    	
    	public UsedNonces(long timestamp, String nonce) {
    		this.timestamp = timestamp;
    		nonces = new HashSet<String>();
    		nonces.add(nonce);
    	}
    	
    	/**
    	 * Adds a used nonce, clearing the set of nonces if the timestamp is newer.
    	 * @param timestamp the logical timestamp to add
    	 * @param nonce the nonce to add
    	 * @throws OAuthProblemException if the timestamp is older or the nonce was already used
    	 */
    	public void addUsedNonce(long timestamp, String nonce) throws OAuthProblemException {
    		synchronized(nonces) {
    			if  (timestamp < this.timestamp) {
    				throw new OAuthProblemException("timestamp_refused");    				
    			}
    			else if (timestamp == this.timestamp) {
    				if (!nonces.add(nonce)) {
        				throw new OAuthProblemException("invalid_used_nonce");    					
    				}
    			}
    			else {
    				this.timestamp = timestamp;
    				nonces.clear();
    				nonces.add(nonce);
    			}
    		}
    	}
    }
}
