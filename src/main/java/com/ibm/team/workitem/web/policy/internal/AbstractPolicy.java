package com.ibm.team.workitem.web.policy.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * Base policy that subscribes to topics such as "work item saved", "query saved", bookmark url and hash changes.
 */
public class AbstractPolicy extends DojoObject {	
	/**
	 * Each handle stays null until its matching subscribe method runs, and destroy skips the null
	 * ones, so a policy may subscribe to any subset of the topics.
	 */
	WindowContext.DestroyableSubscribeHandle _workItemSavedSubscribeHandle;
	WindowContext.DestroyableSubscribeHandle _querySavedSubscribeHandle;
	WindowContext.DestroyableSubscribeHandle _hashChangeSubscribeHandle;
	WindowContext.DestroyableSubscribeHandle _workItemUrlChangedSubscribeHandle;
	
	/**
	 * Subscriptions are made here, so an override of subscribeToEvents runs before any subclass
	 * constructor body or field initializer.
	 */
	public AbstractPolicy(){
		subscribeToEvents();
	}
		
	/**
	 * Hook for subclasses to subscribe to events.
	 * Policies that listen for the "work item saved" event should call the {@link #subscribeToWorkItemSavedEvent()}.
	 * Policies that listen for the "navigating away" event should call the {@link #subscribeToHashChangedEvent()}.
	 */
	public void subscribeToEvents(){
	}
	
	/***
	 * Hook for subclasses to override, but do not call this method directly. It is called <b>after</b> a work item is saved. 
	 * 
	 */
	public void onWorkItemSaved(final WorkItemProxyClient workingCopy){
	}
	
    /**
     * Called through the "builder/postSave" topic once subscribeToQuerySavedEvent has run. It does
     * nothing unless overridden.
     */
    public void onQuerySaved(final WorkItemProxyClient workingCopy){
    }

    /**
     * Called through the "workitem/url/changed" topic once subscribeToBookmarkUrlChangedEvent has
     * run. It does nothing unless overridden.
     */
    public void onBookmarkUrlChanged(){
    }
	/**
	 * Hook for subclasses to override, but do not call this method directly. It is called after the url is updated with a new hash
	 * 
	 */
	public void onHashChanged(final String context){
	}
	
	/***
	 * Subclasses can subscribe to the "work item saved" event by calling this method within the {@link #subscribeToEvents()} method. 
	 */
	public void subscribeToWorkItemSavedEvent(){
		_workItemSavedSubscribeHandle = new WindowContext.DestroyableSubscribeHandle();
		// Publishers use this subject
		_workItemSavedSubscribeHandle.subscribeHandle = dojo.subscribe("workitem/stored",this,"onWorkItemSaved");
	}
	
	/***
     * Subclasses can subscribe to the "query saved" event by calling this method within the {@link #subscribeToEvents()} method. 
     */
    public void subscribeToQuerySavedEvent(){
        _querySavedSubscribeHandle = new WindowContext.DestroyableSubscribeHandle();
        // Publishers use this subject
        _querySavedSubscribeHandle.subscribeHandle = dojo.subscribe("builder/postSave",this,"onQuerySaved");
    }
    
    public void subscribeToBookmarkUrlChangedEvent(){
        _workItemUrlChangedSubscribeHandle = new WindowContext.DestroyableSubscribeHandle();
        // Publishers use this subject
        _workItemUrlChangedSubscribeHandle.subscribeHandle = dojo.subscribe("workitem/url/changed",this,"onBookmarkUrlChanged");
    }
	
	/**
	 * Subclasses can subscribe to the hash-change event by calling this method within the {@link #subscribeToEvents()} method.
	 */
	public void subscribeToHashChangedEvent(){
		dojo.ITopicListener hashChangeHandler = new dojo.ITopicListener (){
			public void topicInvoked(Object... varArgs){
				// The first topic argument is taken as the new hash context. Concatenation always
				// hands a String on, and a null argument arrives as the text "null".
				String context = (String)varArgs[0];
				onHashChanged("" + context);
			}
		};
		_hashChangeSubscribeHandle = WindowContext.subscribeToHashChange(this, hashChangeHandler);		
	}
	
	/**
	 * 
	 * @param preserveDOM passed on to each subscribe handle's destroy
	 */
	public void destroy(boolean preserveDOM){
		// Only handles created by a subscribe call are released. Destroying a policy that never
		// subscribed does nothing.
		if(_workItemSavedSubscribeHandle != null){
			_workItemSavedSubscribeHandle.destroy(preserveDOM);
		}
		if(_querySavedSubscribeHandle != null){
		    _querySavedSubscribeHandle.destroy(preserveDOM);
	    }
		if(_hashChangeSubscribeHandle != null){
			_hashChangeSubscribeHandle.destroy(preserveDOM);
		}
		if(_workItemUrlChangedSubscribeHandle != null){
		    _workItemUrlChangedSubscribeHandle.destroy(preserveDOM);
		}
		
	}
}
