package com.ibm.es.nuvo.crawler.web.configuration.validator;

import com.ibm.es.nuvo.crawler.framework.configuration.validator.HistoryEntry;
import com.ibm.es.nuvo.crawler.web.bucket.TmpBucketManager;
import com.ibm.es.nuvo.crawler.web.configuration.CrawlerConfig;
import com.ibm.es.nuvo.crawler.web.configuration.space.CrawlSpaceConfig;
import com.ibm.es.nuvo.crawler.web.error.WCException;
import com.ibm.es.nuvo.logging.ExtendedLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/** 
 * The WCValidator is a plugin-based utility to check configurations. 
 * The basic assumption is that a configuration is invalid, if the corresponding
 * web site is just not be crawled by given configurations. Thus it tries to 
 * download root of given web sites. If the test succeeds, then the configurations 
 * is OK, and if fails (bad URL, unknown host, redirected and so on), 
 * then the problem are reported.
 * 
 */
public class WCValidator {
    private static final String copyright = "Copyright notice placeholder. All Rights Reserved.";	
	
    private static final ExtendedLogger tracer = ExtendedLogger
            .getLogger("NuvoTracer." + WCValidator.class.getName());

    /**
     * Enumeration for correction types 
     */
    public static enum Type {
        INVALID_URL,    // The seed URL cannot be canonized (usually bad IRI)
        UNKNOWN_HOST,   // The host name cannot be resolved.

        // Domain/Prefix problems
        EXCLUDE_DOMAIN, // The seed is excluded by domain. Change configuration.
        EXCLUDE_PREFIX, // The seed is excluded by prefix. Change configuration
        NEW_DOMAIN,
        NEW_PREFIX,
        EXCLUDE_ADDRESS, // The seed is excluded by address. Change configuration
        EXCLUDE_SUFFIX, // The seed is cut off by a suffix

        // Site availability problems 
        BAD_DNS,        //DNS resolution is temporally failed (misc reason)
        BAD_ROBOTS,     //Getting robots.txt is temporally failed
        ROBOTS_DISALLOW,//The seed is disallowed by robots.txt. Check rules

        // HTTP return code problems
        REDIRECTED,     // A server returns user code 3xx;
        PAGE_NOT_FOUND, // A server returns 404 for the seed URL
        
        NEW_START_URL,   // a new start url is found 
        
        BAD_PROXY,//The proxy is not a real proxy   
        PROXY_AUTHENTICATION_REQUIRED ,// The connection is blocked by the proxy
        NO_LINK_FOUND,//no link has been found  
        UNAUTHORIZED, //need authentication 
        UNSUPPORTED_DIGEST_AUTH;//digest authentication is not supported

    }

    private CrawlerConfig global;

    private CrawlSpaceConfig space;

    private List<HistoryEntry<Type>> history = new ArrayList<HistoryEntry<Type>>();
    /**
     * Start URLs, which the validators may correct
     */
    private List<String> startURLs = new ArrayList<String>();

    private TmpBucketManager manager;

    private boolean enableSuggestion;
    
    private boolean updated;
    
    
    private Map<String,String> realms = new HashMap<String,String>(); 

    public WCValidator(Properties config) {
        global = (CrawlerConfig) config.get("crawler.global.configured.object");
        space = (CrawlSpaceConfig) config.get("crawler.configured.object");

        // If construction fails, manager stays null and getManager returns null.
        try {
            manager = new TmpBucketManager(space);
        } catch (WCException e) {
            // Do nothing
        }
        if (space != null) {
            // update may throw a non-fatal error; ignore it
            try {
                space.update();
            } catch (WCException e) {
                //do nothing
                }
            // Validators edit this copy; it is merged back only when suggestions are requested.
            startURLs.addAll(space.getStartURLs());
        } 
    }
    
    public void validate(boolean suggestion) {
        // Only turns the flag on; a value set earlier through the setter is not cleared.
        if (suggestion)
            enableSuggestion = true;

        List<ValidatorBase> list = new ArrayList<ValidatorBase>();
        list.add(new URLValidator());
        RuleValidator rule = new RuleValidator();
        list.add(rule);
        list.add(new DNSValidator());
        list.add(new ProxyValidator());
        list.add(new RobotsValidator());
        list.add(new StartURLValidator());

        // The rule validator is added a second time so it runs again after the other validators
        // have applied their suggestions.
        if (enableSuggestion)
            list.add(rule);
        
        int limit = 5;
        
        try {
            // Post-decrement against 0 allows at most 5 passes.
            while(limit-- > 0){
                // Validators call updated() to ask for another pass; a pass with no change ends
                // the loop.
                updated = false;
                for (ValidatorBase validator : list) {
                    validator.validate(this);
                }
                //repeat only while suggestions changed the configuration
                if(!updated || !enableSuggestion)
                    break;
                else {
                    space.update();
                    global.update();
                }
           }
        } catch (WCException e) {
            if (tracer.isLoggable(Level.FINE))
                tracer.log(Level.FINE, "", e);
        }
        // Start URLs are only added to the space, never removed. Duplicates are skipped by exact
        // string match.
        if(suggestion){
            HashSet<String> starts = new HashSet<String>();
            starts.addAll(space.getStartURLs());
            for(String url : startURLs){
                if(!starts.contains(url)){
                    space.addStartURL(url);
                }
            }
        }
    }
    
    // Add changes into the history
    protected void addChanges(String key, String newValue, Type type) {
        // The severity stored with each entry is derived from the type through getLevel.
        history.add(new HistoryEntry<Type>(key, newValue, type,getLevel(type))); 
    }

    public CrawlerConfig getGlobal() {
        return global;
    }

    public CrawlSpaceConfig getSpace() {
        return space;
    }

    public List<String> getStartURLs() {
        return startURLs;
    }

    public TmpBucketManager getManager() {
        return manager;
    }

    public boolean isEnableSuggestion() {
        return enableSuggestion;
    }

    public void setEnableSuggestion(boolean enableSuggestion) {
        this.enableSuggestion = enableSuggestion;
    }

    public void updated() {
        updated = true;
    }

    public List<HistoryEntry<Type>> getHistory() {
        return history;
    }
    
    Map<String, String> getRealms() {
        return realms;
    }
    
    
    public String getRealm(String url){
        return realms.get(url);
    }

    /**
     * NEW_DOMAIN, NEW_PREFIX and NEW_START_URL fall through to INFO.
     */
    protected Level getLevel(Type type){
       switch (type) {
       case BAD_DNS:              
       case BAD_PROXY:         
       case BAD_ROBOTS:           
       case INVALID_URL:          
       case PAGE_NOT_FOUND:      
       case PROXY_AUTHENTICATION_REQUIRED:    
       case ROBOTS_DISALLOW:  
       case UNKNOWN_HOST: 
       case UNAUTHORIZED:
       case UNSUPPORTED_DIGEST_AUTH:
           return Level.SEVERE;
           
       case EXCLUDE_ADDRESS:      
       case EXCLUDE_DOMAIN:       
       case EXCLUDE_PREFIX:       
       case EXCLUDE_SUFFIX:    
       case NO_LINK_FOUND:       
       case REDIRECTED:
           return Level.WARNING;
           
       default:
       }
       return Level.INFO;
    }
}
