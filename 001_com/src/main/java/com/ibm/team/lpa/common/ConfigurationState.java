/*
 * Tracks the application's lifecycle state in one shared object, INSTANCE, together with an
 * optional message and two flags that can only be turned on. Every state change goes through
 * setCurrentState. That method swaps in the new state, replaces the message, and calls each
 * registered listener with the old state, the new state and the message. All of this happens on
 * the caller's thread while it holds the listener set's lock. All state setters except
 * setUninitialized(Message) clear the message to null.
 */
package com.ibm.team.lpa.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigurationState {

	/**
	 * No transition rules are enforced: any state may follow any other, including itself, and
	 * listeners are still notified each time.
	 */
	public static enum State {
		UNINITIALIZED, READY_FOR_BUSINESS, FINALIZATION_NEEDED, SHUTDOWN
	}
	
	private final AtomicReference<State> currentState = new AtomicReference<State>(State.UNINITIALIZED);
	private final AtomicReference<Message> currentMessage = new AtomicReference<Message>(null);
	/**
	 * Both flags start false and have setters only, so once set they stay true.
	 */
	private boolean registrationAttempted = false;
	private boolean licenseAssignmentAttempted = false;
	/**
	 * A HashSet, so adding the same listener twice keeps it once. The synchronized wrapper locks
	 * the set for each add and remove.
	 */
	private final Set<ConfigurationStateListener> stateListeners =
		Collections.synchronizedSet(
			new HashSet<ConfigurationStateListener>());
	
	private ConfigurationState() {
		
	}
	
	public static ConfigurationState INSTANCE = new ConfigurationState();
	
	public void setRegistrationAttempted () {
		this.registrationAttempted = true;
	}
	
	public boolean registrationAttempted () { return this.registrationAttempted; }
	
	public void setLicenseAssignmentAttempted () { this.licenseAssignmentAttempted = true; }
	
	public boolean licenseAssignmentAttempted () { return this.licenseAssignmentAttempted; }
	
	public void setUninitialized () { setCurrentState (State.UNINITIALIZED, null); }
	
	public void setUninitialized (Message message) { setCurrentState (State.UNINITIALIZED, message); }
	
	public void setReadyForBusiness () { setCurrentState (State.READY_FOR_BUSINESS, null); }
	
	public void setFinalizationNeeded () { setCurrentState (State.FINALIZATION_NEEDED, null); }
	
	public void setShutdown () { setCurrentState (State.SHUTDOWN, null); }
	
	public State getCurrentState () { return this.currentState.get(); }
	
	public Message getCurrentMessage () { return this.currentMessage.get(); }
	
	public void addConfigurationStateListener (ConfigurationStateListener listener) {
		
		stateListeners.add (listener);
	}
	
	public void removeConfigurationStateListener (ConfigurationStateListener listener) {
		
		stateListeners.remove (listener);
	}
	
	private void setCurrentState (State newState, Message newMessage) {
		
		// Iterating a synchronized set requires holding its lock. Holding it also keeps the swap,
		// the message update and the notifications of one change from interleaving with another
		// change. Listeners must not add or remove listeners from inside the callback, because the
		// running iteration would then fail. If a listener throws, later listeners are skipped,
		// but the state has already changed.
		synchronized (stateListeners) {
			// getAndSet supplies the old state for the listeners. From UNINITIALIZED,
			// setReadyForBusiness() makes each listener receive (UNINITIALIZED,
			// READY_FOR_BUSINESS, null).
			State oldState = this.currentState.getAndSet (newState);
			this.currentMessage.set (newMessage);
		
			for (ConfigurationStateListener l : stateListeners) {
			
				l.configurationStateChanged (oldState, newState, newMessage);
			}
		}
	}
	
	public static interface ConfigurationStateListener {
		
		public void configurationStateChanged (State oldState, State newState, Message newMessage);
	}
	public static class Message {
		private String id = null;
		private Object[] bindings = null;
		private Object receiver = null;
		private String bundleName = null;
		
		public Message (String id, Object receiver, String bundleName) {
			// A single null passed to the Object... parameter is taken as the array itself, so
			// bindings ends up null rather than an empty array.
			this (id, receiver, bundleName, null);
		}
		
		public Message (String id, Object receiver, String bundleName, Object ...bindings) {
			
			this.id = id;
			this.receiver = receiver;
			this.bundleName = bundleName;
			this.bindings = bindings;
		}
		
		public String getId () { return this.id; }
		/**
		 * Returns the stored array itself, which is null when the three-argument constructor was
		 * used.
		 */
		public Object[] getBindings () { return this.bindings; }
		public Object getReceiver () { return this.receiver; }
		public String getBundleName () { return this.bundleName; }
	}
}
