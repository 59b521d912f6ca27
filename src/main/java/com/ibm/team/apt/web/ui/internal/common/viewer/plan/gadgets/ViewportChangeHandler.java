/*
 * Shares a single scroll and resize watcher across the page and turns those events into debounced
 * calls to registered listeners. The instance is created lazily by the first static call and
 * destroyed once its last listener is removed. Scroll events and ResizeNotifier callbacks both
 * route through update, which debounces with a 150 ms DebounceOperation before invoking the
 * listeners. notifyViewportHasChanged lets other code request a refresh by poking ResizeNotifier.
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
	private ListenerCollection<Void, Void> _listeners = new ListenerCollection<Void, Void>();
	private DebounceOperation _debounceUpdate = new DebounceOperation(150);
	/**
	 * Static, so calls to notifyViewportHasChanged from any caller share one 150 ms debounce.
	 */
	private static DebounceOperation _debounceViewportChange = new DebounceOperation(150);
	private static ViewportChangeHandler _instance = null;
	
	public ViewportChangeHandler() {
		// Owning the connect handle means destroy() disconnects the window scroll listener.
		own(Destroyables.fromHandle(dojo.connect(BrowserEnvironment.window,EventType.SCROLL, new IEventHandler<Event>() {
            public void handle(Event event) {
                ViewportChangeHandler.this.update();
            }
        })));
		
		final String handle = ResizeNotifier.register(new ResizeNotifier.ResizeNotifierParameters(new Window.IDeferredRunnable() {
			public void run() {
				ViewportChangeHandler.this.update();
			}
		}).browserEvents(true).force(true));
		
		// Runs on destroy: unregisters the resize callback and drops the listener collection.
		own(Destroyables.wrap(new Destroyables.IDestroyableCallback(){
			public void destroy() {
				ResizeNotifier.unregister(handle);
				_listeners = null;
			}
		}));
	}
	
	private static ViewportChangeHandler getInstance() {
		if (_instance == null)
			_instance = new ViewportChangeHandler();
		return _instance;
	}

	/**
	 * Debounces a ResizeNotifier.poke; this class then reaches update through its own
	 * ResizeNotifier registration.
	 */
	public static void notifyViewportHasChanged(){
		_debounceViewportChange.debounce(new Window.IDeferredRunnable() {
            public void run() {
                ResizeNotifier.poke();
            }
        });
	}

    public static ListenerCollection.IListenerHandle addListener(ListenerCollection.IListener<Void, Void> listener) {
		return getInstance()._listeners.addListener(ViewportChangeHandler.class.getName(), listener);
	}

	/**
	 * Removing the last listener destroys the shared instance, and the next addListener builds a
	 * fresh one.
	 */
	public static void removeListener(ListenerCollection.IListenerHandle handle) {
		getInstance()._listeners.removeListener(handle);
		getInstance().releaseIfEmpty();
	}

	private static void callListeners() {
		getInstance()._listeners.callListeners(ViewportChangeHandler.class.getName(), null);
	}

	private void update() {
		// With no listeners, nothing is scheduled.
		if (!_listeners.hasListeners(ViewportChangeHandler.class.getName())) {
			return;
		}
		_debounceUpdate.debounce(new Window.IDeferredRunnable() {
			public void run() {
				ViewportChangeHandler.callListeners();
			}
		});
	}

	/**
	 * Only the top-left corner is tested: a node counts as visible when that corner lies within
	 * 0..innerWidth and 0..innerHeight, even if the rest of the node is off screen.
	 */
	public static boolean isNodeVisible(HTMLElement node) {
		ClientRect rect = node.getBoundingClientRect();
		if (rect.top >= 0 && rect.left >= 0
				&& rect.top <= BrowserEnvironment.window.innerHeight
				&& rect.left <= BrowserEnvironment.window.innerWidth)
			return true;
		else
			return false;
	}

	public void releaseIfEmpty() {
		if (!_listeners.hasListeners(ViewportChangeHandler.class.getName())) {
			releaseInstance();
		}
	}

	private static void releaseInstance() {
		if (_instance != null) {
			_instance.destroy();
			_instance = null;
		}
	}
}
