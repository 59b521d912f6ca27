/*
 * Takes an HTTP request carrying serialized scope events, rebuilds them as a log, and passes each
 * event to every registered IEventHandler, choosing the callback by the event's class and event
 * type. The executor given to handle is kept in a field only while that call runs, so the per-type
 * dispatch methods can read it, and a finally block clears it. Events whose dispatch throws are
 * collected, and their ids are written space-separated into a 400 response body. If every event
 * succeeds, the response is not touched here.
 */
package com.ibm.team.vvc.sdk.core.services.internal;

import com.ibm.team.vvc.sdk.IEventHandler;
import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.shared.core.models.events.ChangesetEvent;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEvent;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class EventRequestHandler {
	/**
	 * Handlers are called in the order they were added. add does not check for duplicates, so a
	 * handler added twice is called twice, and remove drops only its first occurrence.
	 */
	private final List<IEventHandler> handlers = new LinkedList<IEventHandler>();
	/**
	 * Holds a value only during a handle call; it is null at other times.
	 */
	private IRequestExecutor executor;
	
	
	public synchronized void addEventHandler(IEventHandler handler) {
		handlers.add(handler);
	}
	
	public synchronized void removeEventHandler(IEventHandler handler) {
		handlers.remove(handler);
	}
	
	public void handle(IRequestExecutor executor, HttpRequest request, HttpResponse response) {
		if (executor == null)
			throw new IllegalArgumentException("executor is null");
		
		// Only entity-enclosing requests carry a body to deserialize. Any other request is logged
		// and skipped, and the response is left unchanged.
		if (!(request instanceof HttpEntityEnclosingRequest)) {
			Logger.warn("Ignoring scope event request %s because it is not an HttpEntityEnclosingRequest", request);
			return;
		}
		// Set only after the checks, so an early return or argument failure never leaves a value
		// behind.
		this.executor = executor;
		
		try {
			//Load serialized ScopeEvents to ScopeEventLog
			ScopeEventLog eventLog = new ScopeEventLog();
			eventLog.deserializeFromRequest((HttpEntityEnclosingRequest)request);
			
			List<ScopeEvent> events = eventLog.getAllEvents();
			// A null or empty event list means there is nothing to dispatch, and the response
			// keeps whatever status it already had.
			if (events != null && events.size() > 0) {
				//try to handle all incoming ScopeEvents
				List<ScopeEvent> failedEvents = handleScopeEvents (events);
				if (!failedEvents.isEmpty()) {
					String body = "";
					// The status is set before the ids are checked. If a failed event has a null
					// id, the exception is thrown with the status already 400 and no body set.
					response.setStatusCode(400);
					// For example, failed events with ids "a" and "b" give the body "a b".
					for (ScopeEvent failedEvent : failedEvents) {
						if (failedEvent.getId() == null) {
							throw new VvcRuntimeException("One or more unindentifiable events failed to get handled.");
						}
						if (!body.isEmpty())
							body += " ";
						body += failedEvent.getId();
					}
					try {
						response.setEntity(new StringEntity(body));
					} catch (Exception e) {
						throw VvcRuntimeException.wrap(e);
					}
				}
			}
		} finally {
			// Cleared even when deserializing or dispatching throws, so a later call never sees an
			// executor from an earlier request.
			this.executor = null;
		}
	}
	
	private List<ScopeEvent> handleScopeEvents(List<ScopeEvent> scopeEvents) {
		Logger.debug("Handling %d scope events...", scopeEvents.size());
		List<ScopeEvent> failedEvents = new LinkedList<ScopeEvent>();
		// Each event is tried on its own, so one failure does not stop the events after it.
		for (ScopeEvent scopeEvent : scopeEvents) {
			Logger.debug("Handling %s...", scopeEvent);
			try {
				// A ScopeEvent of any other subclass matches no branch, does nothing, and counts
				// as handled.
				if (scopeEvent instanceof ConfigurationEvent) {
					handleConfigurationEvent((ConfigurationEvent)scopeEvent);
				} else if (scopeEvent instanceof ChangesetEvent) {
					handleChangesetEvent((ChangesetEvent)scopeEvent);
				} else if (scopeEvent instanceof DependencyEvent) {
					handleDependencyEvent((DependencyEvent) scopeEvent);
				}
			} catch (Exception e) {
				failedEvents.add(scopeEvent);
				Logger.error(e, "Error handling scope event: %s", scopeEvent);
			}
		}
		return failedEvents;
	}
	
	private void handleConfigurationEvent (ConfigurationEvent event) {
		// Event types with no case do nothing. A null event type makes the switch throw
		// NullPointerException, which handleScopeEvents catches and records as a failure.
		switch (event.getEventType()) {
		case ADDED:
			handleConfigurationAdded(event);
			break;
		case DELETED:
			handleConfigurationDeleted(event);
			break;
		case UPDATED:
			handleConfigurationUpdated(event);
			break;
		case COMPLETED:
			handleConfigurationCompleted(event);
			break;
		case ARCHIVED:
			handleConfigurationArchived(event);
			break;
		case UNARCHIVED:
			handleConfigurationUnarchived(event);
			break;
		}
	}
	
	private void handleChangesetEvent (ChangesetEvent event) {
		switch (event.getEventType()) {
		case ADDED:
			handleChangesetAdded(event);
			break;
		case DELETED:
			handleChangesetDeleted(event);
			break;
		case UPDATED:
			handleChangesetUpdated(event);
			break;
		case COMMITTED:
			handleChangesetCommitted(event);
			break;
		}
	}
	
	private void handleDependencyEvent(DependencyEvent event) {
		switch (event.getEventType()) {
		case ADDED:
			handleDependencyAdded(event);
			break;
		case REMOVED:
			handleDependencyRemoved(event);
			break;
		}
	}
	
	private void handleDependencyAdded(DependencyEvent event) {
		try {
			// The first handler that throws ends the loop, so later handlers never see this event.
			// The wrapped exception makes handleScopeEvents mark the event as failed.
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleDependencyAddedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleDependencyRemoved(DependencyEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleDependencyRemovedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}

	private void handleConfigurationUnarchived(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				// Follows the same pattern as the other dispatch methods: every handler in order,
				// using the executor stored by handle, with the first exception wrapped and
				// rethrown.
				eventReceiver.handleConfigurationUnarchived(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}

	private void handleConfigurationArchived(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleConfigurationArchived(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}

	private void handleConfigurationAdded(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleConfigurationAdded(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleConfigurationUpdated(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleConfigurationUpdated(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleConfigurationDeleted(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleConfigurationDeleted(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleConfigurationCompleted(ConfigurationEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleConfigurationCompleted(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleChangesetAdded(ChangesetEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleChangesetAddedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleChangesetUpdated(ChangesetEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleChangesetUpdatedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleChangesetDeleted(ChangesetEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				eventReceiver.handleChangesetDeletedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private void handleChangesetCommitted(ChangesetEvent event) {
		try {
			for (IEventHandler eventReceiver : handlers) {
				// Like every dispatch method, this relies on handle having set executor, and it is
				// reached only from within that call.
				eventReceiver.handleChangesetCommittedEvent(executor, event);
			}
		} catch (Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
}
