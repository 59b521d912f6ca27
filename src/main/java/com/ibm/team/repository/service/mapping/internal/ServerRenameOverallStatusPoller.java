/*
 * Runs on its own thread to move unfinished server-rename mapping events forward once the
 * subclass-supplied polling reports that applications have finished renaming. On the Jazz Team
 * Server only, run collects the trailing events not yet COMPLETED and the internal friend
 * applications. If either set is empty it hands off to handleNothingToProcess. Otherwise it calls
 * performPrePollingSteps, then poll and performPostPollingSteps inside one transaction. When poll
 * succeeds, each pending event is saved as READ_ONLY if validation is enabled, or as COMPLETED if
 * not. processingState records how run ended, and the latch is counted down on every exit so a
 * waiting caller is released even after an error.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.mapping.QueryDuringServerRenameAccessController;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

/**
 * This class, on a thread, polls the status of the server name change (overall process and for each individual
 * application).
 */
public abstract class ServerRenameOverallStatusPoller extends Thread {
	/* Message keys */
	private final static String NLS_ERROR_GETTING_FRIENDS = "ServerRenameOverallStatusRestService.ErrorGettingFriends"; //$NON-NLS-1$
	/**
	 * Key of the info message logged after events are saved as COMPLETED.
	 */
	private final static String NLS_COMPLETED_MAPPING_EVENTS = "ServerRenameOverallStatusRestService.CompletedMappingEvents"; //$NON-NLS-1$
	/**
	 * Key of the info message logged after events are saved as READ_ONLY for the validation phase.
	 */
	private final static String NLS_VALIDATE_MAPPING_EVENTS = "ServerRenameOverallStatusRestService.ValidateMappingEvents"; //$NON-NLS-1$

	/* Possible states of processing for this thread */
	public enum PROCESSING_STATE {
        /**
         * UNDEFINED holds from construction until run picks one of the other states.
         */
        UNDEFINED,
        NOTHING_TO_PROCESS,
        IN_PROGRESS_PROCESSING,
	    ERROR_PROCESSING,
		SUCCESS_PROCESSING
	}

	/**
	 * The static block below forces INFO only when no level is configured for this logger, so an
	 * explicit configuration still wins.
	 */
	private static final Logger LOGGER = Logger.getLogger(ServerRenameOverallStatusPoller.class);
	/** Remember the incomplete mapping events */
	private List<MappingEvent> incompleteMappingEvents;	
	/** Latch that is count down on finish */
	private CountDownLatch latch;

	/**
	 * Each service is injected through the constructor and used by run and the helper methods.
	 */
	private IInternalPrimitiveTransactionService transactionService;
	private IInternalMappingEventService mappingEventService;
	private IServerDescriptionService serverDescriptionService;
    private IInternalFriendsService friendsService;
    
    /**
     * Cache of the internal friends, filled by the first call to initializeRegisteredApplications.
     */
    private FriendDTO[] fRegisteredApps;
    /**
     * Set to true by the first initializeRegisteredApplications call, so later calls return the
     * cache instead of fetching again.
     */
    private AtomicBoolean areRegisteredAppsInitialized;
    
    /** whether we run the validation app rename state phase */
    private boolean isValidationEnabled;
    /**
     * Written by run at each branch and read through getProcessingState; protected so subclasses
     * can see it too.
     */
    protected PROCESSING_STATE processingState;

    static {
        if (LOGGER.getLevel() == null) {
            LOGGER.setLevel(Level.INFO);
        }
    }

    /**
     * Constructor.
     * @param transactionService
     * @param mappingEventService
     * @param serverDescriptionService
     * @param friendsService
     * @param latch the latch counted down on completion
     * @param isValidationEnabled convenience parameter, if true the validation phase is run
     */
	public ServerRenameOverallStatusPoller(IInternalPrimitiveTransactionService transactionService,
											IInternalMappingEventService mappingEventService,
											IServerDescriptionService serverDescriptionService,
											IInternalFriendsService friendsService,
											CountDownLatch latch,
											boolean isValidationEnabled) {
    	super();
		// The list is created here because the helpers synchronize on this object, so it must
		// exist before run starts.
		incompleteMappingEvents = new ArrayList<MappingEvent>();
		areRegisteredAppsInitialized = new AtomicBoolean(false);
		processingState = PROCESSING_STATE.UNDEFINED;
    	
		this.transactionService = transactionService;
		this.mappingEventService = mappingEventService;
		this.serverDescriptionService = serverDescriptionService;
		this.friendsService = friendsService;
		this.latch = latch;
		
		this.isValidationEnabled = isValidationEnabled;
    }


    
	 /* Abstract Methods */

    protected abstract void performPrePollingSteps() throws TeamRepositoryException;
    
    /**
     * A true result means the application rename succeeded and makes run save the pending events
     * with the new status; false leaves the events unchanged.
     */
    protected abstract boolean poll() throws TeamRepositoryException;

    protected abstract void performPostPollingSteps() throws TeamRepositoryException;
    
    /**
     * Receives the TeamRepositoryException caught by run, after processingState is already
     * ERROR_PROCESSING.
     */
    protected abstract void handleError(Throwable error) throws TeamRepositoryException;

    /**
     * Called in three cases: this is not the Jazz Team Server, no event is incomplete, or no
     * internal application is registered.
     */
    protected abstract void handleNothingToProcess() throws TeamRepositoryException;
    
    @Override
	public void run() {
		// Captured in a final local so the anonymous transaction runnable can tag its log lines
		// with it.
		final long threadId = Thread.currentThread().getId();

		// Grants access to the current thread through QueryDuringServerRenameAccessController
		// before any service call in this run.
		QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();
		
		TeamServiceContext tsc = TeamServiceContext.getCurrent();
		// Points the thread's service context at the server's public URI root before any service
		// is used.
		tsc.setRepositoryURL(serverDescriptionService.getPublicUriRoot()); 

		try {
			// Only the Jazz Team Server processes the mapping events
			//
			if (!serverDescriptionService.isThisJazzTeamServer()) {
		        processingState = PROCESSING_STATE.NOTHING_TO_PROCESS;
				handleNothingToProcess();
			} else {
				// If there is no incomplete events currently, nothing to do
				initializeIncompleteMappingEvents();
				// Reads the list that was just filled, so an empty result means every event up to
				// the newest is COMPLETED.
				if (!isMappingEventToProcess()) {
			        processingState = PROCESSING_STATE.NOTHING_TO_PROCESS;
					LOGGER.debug(NLS.bind("Thread {0} is returning because there are no incomplete mapping events", threadId)); //$NON-NLS-1$
			        processingState = PROCESSING_STATE.NOTHING_TO_PROCESS;
					handleNothingToProcess();
				} else {
					// If there is no applications currently registered, nothing to do
					FriendDTO[] registeredApps = initializeRegisteredApplications();
					// Both a null result and an empty array count as no registered applications.
					if ((registeredApps == null) || (registeredApps.length == 0)) {
						LOGGER.debug(NLS.bind("Thread {0} is returning because there are no registered applications", threadId)); //$NON-NLS-1$
				        processingState = PROCESSING_STATE.NOTHING_TO_PROCESS;
				        handleNothingToProcess();
					} else {
		                processingState = PROCESSING_STATE.IN_PROGRESS_PROCESSING;

			            // Pre-polling runs before the transaction opens, so it is not rolled back
			            // with it.
			            performPrePollingSteps();
						transactionService.runInTransaction(false, new IRepositoryRunnable<Object>() {
    						@Override
    						public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
    							/** Whether this node will process the DB update */
    							boolean isNodeProcessingRequest = false;
		
    							isNodeProcessingRequest = true;
    							if (isNodeProcessingRequest) {
    								LOGGER.debug(NLS.bind("Thread {0} is processing the request", threadId)); //$NON-NLS-1$

    								// Poll runs inside the transaction, so the status saves that
    								// follow share that transaction.
    								boolean isApplicationRenameSuccess = poll();
    								
    	                            if (isApplicationRenameSuccess) {
    	                                if (isValidationEnabled) {
    	                                    // Update the mapping events with read only
    	                                    //
    	                                    updateMappingEventStatus(AppRenameStatus.READ_ONLY_LITERAL);
    	                                    logValidateMappingEvents();
    	                                } else {
    	                                    // Update the mapping events, plus log a message
    	                                    //
    	                                    updateMappingEventStatus(AppRenameStatus.COMPLETED_LITERAL);
    	                                    logCompletedMappingEvents();
    	                                }
    	                            }
    							} else {
    								LOGGER.debug(NLS.bind("Thread {0} is NOT processing the request", threadId)); //$NON-NLS-1$								
    							}
                                    								
                                // Post-polling runs whether poll returned true or false, and
                                // SUCCESS_PROCESSING is set in both cases.
                                performPostPollingSteps();
                                
                                processingState = PROCESSING_STATE.SUCCESS_PROCESSING;
                                return null;
    						}
						});
					}
				}
			}
		} catch (TeamRepositoryException e) {
	        // Only TeamRepositoryException reaches this branch; any other throwable skips
	        // handleError, but the finally block still runs.
	        processingState = PROCESSING_STATE.ERROR_PROCESSING;
            try {
                handleError(e);
            } catch (TeamRepositoryException e1) {
                // No code
            }
		} finally {
	        // In the finally block so the latch is counted down on every exit path, including the
	        // nothing-to-process branches and errors.
	        latch.countDown();
		}
	}

	public ServerRenameOverallStatusPoller.PROCESSING_STATE getProcessingState() throws TeamRepositoryException {
	    return processingState;
	}
	
	
	 /* Utility Methods */
	
	private boolean isMappingEventToProcess() {
		synchronized (incompleteMappingEvents) {
			return (incompleteMappingEvents.size() != 0);
		}
	}
	
	/**
	 * Walks the events from the last to the first and collects them until it meets one that is
	 * COMPLETED. It then reverses the result back into service order. For statuses [COMPLETED,
	 * COMPLETED, A, B], it collects B then A, and the reverse gives [A, B]. If no event is
	 * COMPLETED, all events are collected.
	 */
	private void initializeIncompleteMappingEvents() throws TeamRepositoryException {
		synchronized (incompleteMappingEvents) {
			List<MappingEvent> mappingEvents = mappingEventService.getMappingEvents(null);
			for (int i = mappingEvents.size() - 1; i >= 0; i--) {
				MappingEvent mappingEvent = mappingEvents.get(i);
				AppRenameStatus mappingEventStatus = mappingEvent.getAppRenameStatus();
				// Compares by identity, so only the COMPLETED_LITERAL instance itself stops the
				// scan.
				if (AppRenameStatus.COMPLETED_LITERAL == mappingEventStatus) {
					break;
				} else {
					incompleteMappingEvents.add(mappingEvent);
				}
			}
			Collections.reverse(incompleteMappingEvents);
		}
	}
	
	/**
	 * Update the status of existing mapping event.
	 * Only modify the state of the status of the mapping events
	 * 
	 * @param renameStatus
	 * @throws TeamRepositoryException 
	 */
	private void updateMappingEventStatus(AppRenameStatus renameStatus) throws TeamRepositoryException {
		synchronized (incompleteMappingEvents) {
			logUpdateMappingEventStatus(renameStatus, true);
			// Collects the saved copies returned by the service, in the same order as the pending
			// list.
			List<MappingEvent> newMappingEvents = new ArrayList<MappingEvent>(incompleteMappingEvents.size());
			for (MappingEvent mappingEvent : incompleteMappingEvents) {
				MappingEvent newMappingEvent = doUpdateMappingEventStatus(mappingEvent, renameStatus);
				newMappingEvents.add(newMappingEvent);
				try {
					// Pauses 2 ms between saves; an interrupt only ends that pause early.
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
			}
			// Replaces the pending list with the saved copies so later reads see the stored state.
			incompleteMappingEvents = newMappingEvents;
			logUpdateMappingEventStatus(renameStatus, false);
		}
	}
	
	/**
	 * The isBefore flag chooses between the before and after wording, and isValidationEnabled
	 * chooses between the validation and complete wording.
	 */
	private void logUpdateMappingEventStatus(AppRenameStatus renameStatus, boolean isBefore) {
		if (isBefore) {
            if (isValidationEnabled) {
                LOGGER.debug(NLS.bind("Thread {0} before updating mapping events to validation state to {1}",
                                      Thread.currentThread().getId(), renameStatus)); //$NON-NLS-1$
            } else {
                LOGGER.debug(NLS.bind("Thread {0} before updating mapping events to complete state to {1}",
                                      Thread.currentThread().getId(), renameStatus)); //$NON-NLS-1$
            }
		} else {
            if (isValidationEnabled) {
                LOGGER.debug(NLS.bind("Thread {0} after updating mapping events to validation state to {1}",
                        Thread.currentThread().getId(), renameStatus)); //$NON-NLS-1$
            } else {
                LOGGER.debug(NLS.bind("Thread {0} after updating mapping events to complete state to {1}",
                        Thread.currentThread().getId(), renameStatus)); //$NON-NLS-1$

            }
		}
	}
	
	private MappingEvent doUpdateMappingEventStatus(MappingEvent mappingEvent, AppRenameStatus renameStatus) throws TeamRepositoryException {
		LOGGER.debug(NLS.bind("Thread {0} before saveMappingEvent, current state {1}",
				Thread.currentThread().getId(), mappingEvent.getAppRenameStatus())); //$NON-NLS-1$
		// The status is set on a working copy, and the object returned by saveMappingEvent is what
		// callers keep.
		MappingEvent mappingEventWorkingCopy = (MappingEvent) mappingEvent.getWorkingCopy();
		mappingEventWorkingCopy.setAppRenameStatus(renameStatus);
		MappingEvent newMappingEvent = mappingEventService.saveMappingEvent(mappingEventWorkingCopy);
		LOGGER.debug(NLS.bind("Thread {0} after saveMappingEvent, new state {1}",
				Thread.currentThread().getId(), newMappingEvent.getAppRenameStatus())); //$NON-NLS-1$
		return newMappingEvent;
	}


	/**
	 * Only the first caller fetches the friends, as admin, and keeps those marked internal. Every
	 * later call returns the cached array. The result is public, so run and subclasses share the
	 * same cache.
	 */
	public FriendDTO[] initializeRegisteredApplications() throws TeamRepositoryException {
		if (!areRegisteredAppsInitialized.getAndSet(true)) {
			FriendDTO[] friends = TeamServiceContext.runAsAdmin(new ITransactionRunnable<FriendDTO[]>() {
		               @Override
		               public FriendDTO[] run() throws TeamRepositoryException {
		                   try {
		                       FriendDTO[] getFriends = friendsService.getFriends(true);
		                       return getFriends;
		                   } catch (TeamRepositoryException e) {
		                       // A service failure and an I/O failure, just below, are both
		                       // wrapped with the same localized message and keep the original
		                       // cause.
		                       String message = Messages.getServerString(NLS_ERROR_GETTING_FRIENDS);
		                       throw new TeamRepositoryException(message, e);
		                   } catch (IOException e) {
	                           String message = Messages.getServerString(NLS_ERROR_GETTING_FRIENDS);
	                           throw new TeamRepositoryException(message, e);
	                       }
		               }
		            });
	    	List<FriendDTO> registeredApps = new ArrayList<FriendDTO>();
	    	for (FriendDTO friendDTO : friends) {
	    		// Only friends marked internal count as registered applications; the rest are
	    		// dropped.
	    		boolean isRegisterdApp = friendDTO.isInternal();
	    		if (isRegisterdApp) {
	    			registeredApps.add(friendDTO);
	    		}
	    	}
	    	fRegisteredApps = registeredApps.toArray(new FriendDTO[registeredApps.size()]);
		}
		return fRegisteredApps;
    }
    
    /**
     * Logged at INFO after the events are saved as COMPLETED, when validation is disabled.
     */
    private void logCompletedMappingEvents() {
        String message = Messages.getServerString(NLS_COMPLETED_MAPPING_EVENTS);
        LOGGER.info(message); 
    }

    /**
     * Logged at INFO after the events are saved as READ_ONLY, when validation is enabled.
     */
    private void logValidateMappingEvents() {
        String message = Messages.getServerString(NLS_VALIDATE_MAPPING_EVENTS);
        LOGGER.info(message); 
    }
    
}
