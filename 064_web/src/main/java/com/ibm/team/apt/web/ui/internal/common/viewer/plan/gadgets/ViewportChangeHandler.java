/*
 * Keeps one shared handler that turns window scroll and resize events into calls to registered
 * listeners. The handler is created lazily by addListener or removeListener and destroyed once
 * removeListener leaves no listeners, so only one instance is ever held in _instance. Scroll and
 * resize events go through update, which does nothing when no listener exists and otherwise waits
 * 150 ms of quiet before calling every listener once. Outside code can report a layout change with
 * notifyViewportHasChanged, which pokes ResizeNotifier after its own 150 ms debounce.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.ClientRect;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.util.DebounceOperation;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;

public class ViewportChangeHandler extends Destroyable {
	private ListenerCollection<Void,Void>	_listeners		= new ListenerCollection<Void,Void>();
	private DebounceOperation				_debounceUpdate	= new DebounceOperation(150);
	/**
	 * Static, so calls from every caller share one 150 ms window and collapse into a single poke.
	 */
	private static DebounceOperation		_debounceViewportChange = new DebounceOperation(150);
	private static ViewportChangeHandler	_instance		= null;
	
	public ViewportChangeHandler() {
			//Add in handler for scrolling.
		this.own(Destroyables.fromHandle(dojo.connect(BrowserEnvironment.window, EventType.SCROLL, new IEventHandler<Event>() {
			@Override
			public void handle(Event evt_) {
				ViewportChangeHandler.this.update();
			}
		})));
		
			//Add in handler for resize
		String handle = ResizeNotifier.register(new ResizeNotifier.ResizeNotifierParameters(new Window.IDeferredRunnable() {
			public void run() {
				ViewportChangeHandler.this.update();
			}
		}).browserEvents(true).force(true));
		
		// Destroying the instance unregisters the resize callback and drops the listeners; the
		// scroll connection is released through the earlier own call.
		this.own(Destroyables.wrap(new Destroyables.IDestroyableCallback() {
		    public void destroy() {
		        ResizeNotifier.unregister(handle);
		        ViewportChangeHandler.this._listeners = null;
		    }
		}));
	}
	
	private static ViewportChangeHandler getInstance(){
		if (_instance == null){
			_instance = new ViewportChangeHandler();
		}
		
		return _instance;
	}
	
	public static void notifyViewportHasChanged(){
		_debounceViewportChange.debounce(new Window.IDeferredRunnable() {
			@Override
			public void run() {
				ResizeNotifier.poke();
			}
		});
	}
	
	public static ListenerCollection.IListenerHandle addListener(ListenerCollection.IListener<Void, Void> listener_){
		// Listeners are stored under this class's name as their key, which update, callListeners
		// and releaseIfEmpty all check.
		return getInstance()._listeners.addListener(ViewportChangeHandler.class.getName(), listener_);
	}
	
	public static void removeListener(ListenerCollection.IListenerHandle token_){
		getInstance()._listeners.removeListener(token_);
		// Destroys the shared instance as soon as the last listener leaves; a later addListener
		// builds a fresh one with new event hooks.
		getInstance().releaseIfEmpty();
	}

	private static void callListeners(){
		getInstance()._listeners.callListeners(ViewportChangeHandler.class.getName(), null);
	}
	
	private void update(){
		if (!_listeners.hasListeners(ViewportChangeHandler.class.getName())){
			return;
		}
		
		_debounceUpdate.debounce(new Window.IDeferredRunnable() {
			@Override
			public void run() {
				callListeners();
			}
		});
	}
	
	/**
	 * Tests only the element's top-left corner against the window, so with innerHeight 800 a node
	 * whose top is -5 counts as hidden and one whose top is exactly 800 counts as visible.
	 */
	public static boolean isNodeVisible(HTMLElement node_){
		 ClientRect rect = node_.getBoundingClientRect();
		 return(
			//Check the top left of the screen.
			rect.top >= 0.0 &&
			rect.left >= 0.0 &&
			//Check the bottom right of the screen
			rect.top <= (double)BrowserEnvironment.window.innerHeight &&
			rect.left <= (double)BrowserEnvironment.window.innerWidth
		);
	}
	
	public void releaseIfEmpty(){
		if (!_listeners.hasListeners(ViewportChangeHandler.class.getName())){
			releaseInstance();
		}
	}
	
	private static void releaseInstance(){
		if (_instance != null){
			_instance.destroy();
			_instance = null;
		}
	}

}
