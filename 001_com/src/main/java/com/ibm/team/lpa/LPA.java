package com.ibm.team.lpa;

import com.ibm.team.lpa.collections.IApplications;
import com.ibm.team.lpa.events.IEventDispatcher;
import com.ibm.team.lpa.feeds.FeedPoller;
import com.ibm.team.lpa.indexing.LPAIndexer;
import com.ibm.team.lpa.resources.Application;

import unnamed.HttpContext;
import unnamed.HttpParams;

/**
 * Application object kept as an HttpContext attribute. LPAInitializer fills its collaborators
 * through the protected fields.
 */
@SuppressWarnings("deprecation")
public class LPA extends Application {
    public static final String LPA_APPLICATION_ATTRIBUTE = "com.ibm.team.lpa.LPAApplication";
    
    /**
     * Return the LPA instance associated with this HttpContext.
     * 
     * @param context
     * @return the HttpContext's LPA instance, or <code>null</code> if it is not set
     */
    static public LPA getInstance(HttpContext context) {
        // Returns null when nothing is stored under the key. The cast fails if an object of
        // another type is stored there.
        return (LPA) context.getAttribute(LPA_APPLICATION_ATTRIBUTE);
    }
    
    /**
     * Set the LPA instance associated with this HttpContext.
     * 
     * @param context
     * @param lpaInstance
     */
    static public void setInstance(HttpContext context, LPA lpaInstance) {
        context.setAttribute(LPA_APPLICATION_ATTRIBUTE, lpaInstance);
    }
    
    /**
     * Assigned by LPAInitializer.init and set back to null by destroy.
     */
    protected IEventDispatcher _eventDispatcher;
    protected LPAIndexer _indexer;
    protected IApplications _applications;
    protected FeedPoller _feedPoller;
    
    
    /**
     * LPA Application Constructor called by LPA bootstrap.
     * 
     * @param config LPA config
     * @param context builtin context
     */
    public LPA(HttpParams config, HttpContext context) {
        // Neither argument is kept, and the superclass receives null for all four parameters.
        super(null, null, null, null);
    }

    
    /**
     * @return Returns the eventDispatcher.
     */
    public IEventDispatcher getEventDispatcher() {
        return this._eventDispatcher;
    }

    /**
     * @return Returns the indexer.
     * @category accessor
     */
    public LPAIndexer getIndexer() {
        return _indexer;
    }

    /**
     * @return Returns the applications registry.
     * @category accessor
     */
    public IApplications getApplications() {
        return _applications;
    }

}
