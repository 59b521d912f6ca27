/*
 * Tracks this node's lifecycle state, mirrors it into a value shared across the cluster, and tells
 * registered listeners about each change. Every public state setter goes through setCurrentState.
 * That method swaps the local state, writes the new state's name to the shared token, stores the
 * accompanying message and notifies the listeners, all under the listener set's lock.
 * getCurrentState lets a node stuck in FINALIZATION_NEEDED adopt READY_FOR_BUSINESS once the
 * shared value shows another node reached it. A second shared value separately records whether
 * registration was attempted anywhere.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.distributed.StringValueSerializer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("nls")
public class ConfigurationState {
	/**
	 * Carries an id, a receiver, a bundle name and optional bindings, handed to listeners together
	 * with a state change; its fields are set only by the constructors.
	 */
	public static class Message {
		private String id = null;
		private Object[]  bindings = null;
		private Object	  receiver = null;
		private String	  bundleName = null;
		
		public Message(String id, Object receiver, String bundleName) {
			// The cast passes null as the whole varargs array, so bindings stays null instead of
			// becoming a one-element array holding null.
			this(id, receiver, bundleName, (Object[]) null);
		}
		
		public Message(String id, Object receiver, String bundleName, Object... bindings) {
			this.id = id;
			this.receiver = receiver;
			this.bundleName = bundleName;
			this.bindings = bindings;
		}
		
		public String getId() { return id; }
		/**
		 * Returns the stored array itself, which is the same array given to the constructor, so
		 * changes made through it are seen by every holder.
		 */
		public Object[] getBindings() { return bindings; }
		public Object getReceiver() { return receiver; }
		public String getBundleName() { return bundleName; }
	}


	public static interface ConfigurationStateListener {
		public void configurationStateChanged(State oldState, State newState, Message message);
	}
	
	public static enum State { UNINITIALIZED, READY_FOR_BUSINESS, FINALIZATION_NEEDED, SHUTDOWN };

	/**
	 * SharedName to keep track of the current state. The cluster needs to know what state the
	 * registration is in.
	 */
	private SharedDataManager.Token<String> SHARED_STATE_TOKEN = SharedDataManager
			.getInstance()
			.registerName(
					"com.ibm.team.lpa.common.ConfigurationState.sharedConfigurationState", //$NON-NLS-1$
					new StringValueSerializer());

	/**
	 * Shared flag recording whether registration has been attempted somewhere on the cluster.
	 */
	private SharedDataManager.Token<String> REGISTRATION_ATTEMPTED_TOKEN = SharedDataManager
			.getInstance()
			.registerName(
					"com.ibm.team.lpa.common.ConfigurationState.registrationAttempted", //$NON-NLS-1$
					new StringValueSerializer());
		
	/**
	 * Starts as UNINITIALIZED until a setter runs; the AtomicReference lets getCurrentState read
	 * and update it without taking the listener lock.
	 */
	private final AtomicReference<State> currentState = new AtomicReference<State>(State.UNINITIALIZED);
	
	private final AtomicReference<Message> currentMessage = new AtomicReference<Message>(null);
	
	/**
	 * This set's monitor also guards setCurrentState, so add and remove wait while a change is
	 * being applied and listeners are being notified.
	 */
	private final Set<ConfigurationStateListener> stateListeners = Collections.synchronizedSet(new HashSet<ConfigurationStateListener>());
	
	private ConfigurationState() {
		// force use of instance
	}

	public static ConfigurationState INSTANCE = new ConfigurationState();
	
	public void setRegistrationAttempted() {
		SharedDataManager.getInstance().updateValue(Boolean.TRUE.toString(), REGISTRATION_ATTEMPTED_TOKEN);
	}
	
	public boolean registrationAttempted() {
		// parseBoolean gives false for null or for anything other than "true" in any case, so a
		// flag never written reads as not attempted.
		return Boolean.parseBoolean(SharedDataManager.getInstance().getValue(REGISTRATION_ATTEMPTED_TOKEN));
	}
	
	public void setUninitialized() {
		setCurrentState(State.UNINITIALIZED, null);
	}

	public void setUninitialized(Message message) {
		setCurrentState(State.UNINITIALIZED, message);
	}

	public void setReadyForBusiness() {
		setCurrentState(State.READY_FOR_BUSINESS, null);
	}
	
	public void setFinalizationNeeded() {
		setCurrentState(State.FINALIZATION_NEEDED, null);
	}
	
	public void setShutdown() {
		setCurrentState(State.SHUTDOWN, null);
	}
		
	public State getCurrentState() {
		State state = currentState.get();
		// Only FINALIZATION_NEEDED looks at the shared value. For example, a local
		// FINALIZATION_NEEDED with a shared value of "READY_FOR_BUSINESS" is switched locally and
		// returned as READY_FOR_BUSINESS, while any other shared value leaves it unchanged.
		if (State.FINALIZATION_NEEDED == state) {
			// check the shared state, to see if someone finished the job
			String sharedState = SharedDataManager.getInstance().getValue(SHARED_STATE_TOKEN);
			if (State.READY_FOR_BUSINESS.toString().equals(sharedState)) {
				// someone somewhere on the cluster finished the finalization for us, let's just
				// accept it.
				state = State.READY_FOR_BUSINESS;
				currentState.set(state);
			}
		}
		return state;
	}
	
	public Message getCurrentMessage() {
		return currentMessage.get();
	}
	
	public void addConfigurationStateListener(ConfigurationStateListener listener) {
		stateListeners.add(listener);
	}
	
	public void removeConfigurationStateListener(ConfigurationStateListener listener) {
		stateListeners.remove(listener);
	}

	/**
	 * Holding the set's lock keeps the swap, the shared write, the message update and the
	 * notification together, so two concurrent changes cannot interleave their listener calls.
	 */
	private void setCurrentState(State newState, Message message) {
		synchronized (stateListeners) {
			// getAndSet hands back the replaced state, so each listener receives the exact old and
			// new pair for this change.
			State oldState = currentState.getAndSet(newState);

			SharedDataManager.getInstance().updateValue(newState.toString(), SHARED_STATE_TOKEN);
			
			// Each change replaces the message, so setters that pass null clear any message left
			// by an earlier setUninitialized(Message).
			currentMessage.set(message);
			
			for (ConfigurationStateListener listener : stateListeners)
				listener.configurationStateChanged(oldState, newState, message);
		}
	}
}
