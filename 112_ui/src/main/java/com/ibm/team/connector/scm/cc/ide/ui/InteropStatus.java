package com.ibm.team.connector.scm.cc.ide.ui;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCc;
import com.ibm.team.connector.scm.cc.syncviabuild.BuildClientForCcSync;
import com.ibm.team.connector.scm.client.FB;
import com.ibm.team.repository.common.util.NLS;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.widgets.Display;

/**
 * Provides an easy way to access processed state information about an interop stream.
 * Uses information and status from the build client (for status from the build).
 * 
 */
public class InteropStatus implements IInteropStatus
{

	/**
	 * This stream's current interop stream state.
	 */
	private InteropCore.InteropStreamState m_thisState;
	
	/**
	 * The last operation performed on this stream.
	 */
	private InteropCore.InteropStreamOperation m_operation;
	
	/**
	 * The timestamp of the last attempted sync.
	 */
	private long m_lastAttemptedSyncDate;
	
	/**
	 * The timestamp of the last successful sync.
	 */
	private long m_lastSyncDate;
	
	
	/**
	 * The build client that can be used to query the build system for status.  Checked for null.
	 */
	private BuildClientForCcSync m_buildClient;
	
	/**
	 * The sync engine status.  Fetched from the build client
	 */
	private BuildClientForCc.SyncEngineStatus m_syncEngineStatus;
	
	/**
	 * Each constant holds one message per operation, looked up through getOpStatusMsg(operation,
	 * kind).
	 */
	private enum StatusKind
	{
		// note the specific format of the strings below is dependent on usage.
		SUCCEEDED(	   Messages.InteropStatus_INITIALIZE_SUCCEEDED_MSG,
					   Messages.InteropStatus_SYNCHRONIZE_SUCCEEDED_MSG,
					   Messages.InteropStatus_IMPORT_SUCCEEDED_MSG,
					   Messages.InteropStatus_EXPORT_SUCCEEDED_MSG   ),
		
		PENDING(	   Messages.InteropStatus_INITIALIZE_PENDING_MSG,
					   Messages.InteropStatus_SYNCHRONIZE_PENDING_MSG,
					   Messages.InteropStatus_IMPORT_PENDING_MSG,
					   Messages.InteropStatus_EXPORT_PENDING_MSG  ),
		
		ACTIVE(        Messages.InteropStatus_INITIALIZE_ACTIVE_MSG,
					   Messages.InteropStatus_SYNCHRONIZE_ACTIVE_MSG,
					   Messages.InteropStatus_IMPORT_ACTIVE_MSG,
					   Messages.InteropStatus_EXPORT_ACTIVE_MSG   ),
		
		BLOCKED(       Messages.InteropStatus_INITIALIZE_BLOCKED_MSG,
					   Messages.InteropStatus_SYNCHRONIZE_BLOCKED_MSG,
					   Messages.InteropStatus_IMPORT_BLOCKED_MSG,
					   Messages.InteropStatus_EXPORT_BLOCKED_MSG  ),
		
	    SENDOVER_BLOCKED(Messages.InteropStatus_INITIALIZE_SENDOVER_BLOCKED_MSG,
	    		       Messages.InteropStatus_SYNCHRONIZE_SENDOVER_BLOCKED_MSG,
	    		       Messages.InteropStatus_IMPORT_SENDOVER_BLOCKED_MSG,
	    		       Messages.InteropStatus_EXPORT_SENDOVER_BLOCKED_MSG    ),
	    		       
		// if the state is some other state other than one of the above, it is a kind of fatal error, finished state
		FINISHED_STATE(Messages.InteropStatus_INITIALIZE_FINISHED_STATE_MSG,
					   Messages.InteropStatus_SYNCHRONIZE_FINISHED_STATE_MSG,
					   Messages.InteropStatus_IMPORT_FINISHED_STATE_MSG,
					   Messages.InteropStatus_EXPORT_FINISHED_STATE_MSG    ),
		
		CANCELED(	   Messages.InteropStatus_INITIALIZE_CANCELED_STATE_MESSAGE,
					   Messages.InteropStatus_SYNCHRONIZE_CANCELED_STATE_MESSAGE,
					   Messages.InteropStatus_IMPORT_CANCELED_STATE_MESSAGE,
					   Messages.InteropStatus_EXPORT_CANCELED_STATE_MESSAGE    );
		
		
		// The way this enum works is we have both this primary map (enum by operation) and a
		// secondary map (enum by status and then operation).  The primary map just gives
		// the strings shown above but the secondary map collects them by status so that we
		// can just do a look-up.  Basically, caching the status messages.
		//
		// Also, we do a bit of code that checks for new enums on the InteropStreamState or the
		// InteropStreamOperation and reports an error so we know we must handle the new enum.
		
		/**
		 * Map of operation and status message.  Used only during static initialization.
		 */
		private final Map <InteropCore.InteropStreamOperation, String> m_opToStatusMap = new EnumMap<InteropCore.InteropStreamOperation, String>(InteropCore.InteropStreamOperation.class);
		
		/**
		 * The map of string status messages.  First level is by the status kind, second
		 * is by the operation that the status is for.
		 */
		private static final Map <StatusKind, Map <InteropCore.InteropStreamOperation, String>>m_statusToOpMap;
		
		/**
		 * Enum constructors may not read the non-constant static m_statusToOpMap. Each constant
		 * therefore fills its own instance map, and the static block below gathers those maps once
		 * all constants exist.
		 */
		private StatusKind(String initMsg, String syncMsg, String importMsg, String exportMsg)
		{
			m_opToStatusMap.put(InteropCore.InteropStreamOperation.INITIALIZE, initMsg);
			m_opToStatusMap.put(InteropCore.InteropStreamOperation.SYNCHRONIZE, syncMsg);
			m_opToStatusMap.put(InteropCore.InteropStreamOperation.IMPORT, importMsg);
			m_opToStatusMap.put(InteropCore.InteropStreamOperation.EXPORT, exportMsg);
			
		}
		
		/**
		 * Get this value's operation to status message map.
		 * 
		 * @return the map
		 */
		public Map <InteropCore.InteropStreamOperation, String> getOpToStatusMap()
		{
			return m_opToStatusMap;
		}
		
		/**
		 * static initializer - initialize the status to operation map.
		 */
		static
		{
			// Runs once, when StatusKind is first used. Gaps in the handled set are only reported
			// in a dialog and class initialization still completes, so an unlisted state falls
			// through to the FINISHED_STATE branch of getStatusMsg.
			final EnumSet<InteropCore.InteropStreamState> enumStateSet = EnumSet.of(
					InteropCore.InteropStreamState.MERGE_NEEDED,
					InteropCore.InteropStreamState.OK, InteropCore.InteropStreamState.OPERATION_ACTIVE,
					InteropCore.InteropStreamState.OPERATION_ERROR,
					InteropCore.InteropStreamState.OPERATION_PENDING,
					InteropCore.InteropStreamState.OPERATION_CANCELED);

			final Set<InteropCore.InteropStreamState> unknownStateMemberSet = EnumSet
					.complementOf(enumStateSet);
			if (unknownStateMemberSet.size() > 0) {
				String states = InteropConstants.EMPTY_STRING;
				for (final InteropCore.InteropStreamState state : unknownStateMemberSet) {
					// Names are joined with a trailing space after each, e.g. "A B ".
					states = states + state.toString() + " "; //$NON-NLS-1$
				}

				MessageController
						.showError(
								"One or more new enums were added to the InteropStreamState enum:", //$NON-NLS-1$
								new IllegalArgumentException(
										"Unknown Interop Stream State(s): " + states)); //$NON-NLS-1$
			}

			// These four are the only operations the constructor maps. getOpStatusMsg returns null
			// for any other operation, and for a null operation, since EnumMap.get(null) returns
			// null.
			final EnumSet<InteropCore.InteropStreamOperation> enumSet = EnumSet.of(
					InteropCore.InteropStreamOperation.INITIALIZE,
					InteropCore.InteropStreamOperation.SYNCHRONIZE,
					InteropCore.InteropStreamOperation.IMPORT, InteropCore.InteropStreamOperation.EXPORT);
			
				final Set<InteropCore.InteropStreamOperation> unknownMemberSet = EnumSet
						.complementOf(enumSet);
				if (unknownMemberSet.size() > 0) {
					String operations = InteropConstants.EMPTY_STRING;
					for (final InteropCore.InteropStreamOperation op : unknownMemberSet) {
						operations = operations + op.toString() + " "; //$NON-NLS-1$
					}

					MessageController.showError(
							"One or more new enums were added to the InteropStreamOperation enum:", //$NON-NLS-1$
							new IllegalArgumentException(
									"Unknown Interop Stream Operation(s): " + operations)); //$NON-NLS-1$
				}
			
			m_statusToOpMap = new EnumMap <StatusKind, Map <InteropCore.InteropStreamOperation, String>> (StatusKind.class);
			
			for (StatusKind status : values())
			{
				// The instance maps themselves are stored, not copies.
				m_statusToOpMap.put (status, status.getOpToStatusMap());
			}
		}
		
		/**
		 * Get the status message based on the passed status and operation.
		 * 
		 * @param op the operation in question
		 * @param status the status that the return message should represent
		 */
		public static String getOpStatusMsg(InteropCore.InteropStreamOperation op, StatusKind status)
		{
			// Note: may throw exception if the passe operation is not support (unlikely given
			// all possiblities of the operation enum have statuses.)
			return m_statusToOpMap.get(status).get(op);
		}
	}
	
	
	/**
	 * Creates a displayable status of the latest interoperability between two streams.
	 * 
	 * @param thisState The current interop state of this stream.
	 * @param operation The last operation performed
	 * @param lastAttemptedSyncDate The timestamp of the last sync attempt.
	 * @param lastSyncDate The timestamp of the last successful sync. 
	 * @param buildClient The build client to authorize and initialize communication to the build management system.
	 */
	public InteropStatus( InteropCore.InteropStreamState thisState, InteropCore.InteropStreamOperation operation,
			long lastAttemptedSyncDate, long lastSyncDate, BuildClientForCcSync buildClient)
	{
		m_thisState = thisState;
		m_operation = operation;
		m_lastAttemptedSyncDate = lastAttemptedSyncDate;
		m_lastSyncDate = lastSyncDate;
		m_buildClient = buildClient;
		// Stays null until updateBuildStatus succeeds off the UI thread; until then
		// getSyncEngineStatus shows only the generic pending text.
		m_syncEngineStatus = null;
	}
	
	/**
	 * Get one detailed message based on possible status.  If the state is OK, return timestamp and "in sync"
	 * string.  Otherwise return a message describing the problem state.
	 * 
	 * @return The processed status message
	 */
	@Override
	public String getStatusMsg()
	{
		String statusString;
		
		// if things are ok, show a simple message
		if ( isOK() )
		{
			// The SUCCEEDED text takes one argument, the last successful sync time. The problem
			// branches below bind the last attempted time instead.
			statusString = NLS.bind(StatusKind.getOpStatusMsg(m_operation, StatusKind.SUCCEEDED), formatDateTime(m_lastSyncDate));
		}
		else
		// some problem, show warning + last attempted timestamp
		{
			// if the state is merge needed, msg
			if ( m_thisState == InteropCore.InteropStreamState.MERGE_NEEDED )
			{
				// Used as is; no time is bound when a merge is needed.
				statusString = Messages.InteropStatus_MERGE_REQUIRED_MSG;
			}
			else if ( m_thisState == InteropCore.InteropStreamState.OPERATION_PENDING )
			{
				// display more detailed information from the sync engine -- if we know it
				// Note:  sync engine may report not being contact recently when it has not
				// been contacted at all ("never")
				statusString = getSyncEngineStatus();
			}
			else if ( m_thisState == InteropCore.InteropStreamState.OPERATION_ACTIVE )
			{
				statusString = StatusKind.getOpStatusMsg(m_operation, StatusKind.ACTIVE);
			}
			else if ( m_thisState == InteropCore.InteropStreamState.OPERATION_CANCELED )
			{
				statusString = NLS.bind(StatusKind.getOpStatusMsg(m_operation, StatusKind.CANCELED), formatDateTime(m_lastAttemptedSyncDate));
			}
			else if ( m_thisState == InteropCore.InteropStreamState.OPERATION_ERROR )
			{
				statusString = NLS.bind(StatusKind.getOpStatusMsg(m_operation, StatusKind.BLOCKED), formatDateTime(m_lastAttemptedSyncDate));
			}
			else
			{
				// FINISHED_STATE texts take two arguments: the state name as {0} and the last
				// attempted time as {1}. Any state not matched above ends here.
				statusString = NLS.bind( StatusKind.getOpStatusMsg(m_operation, StatusKind.FINISHED_STATE),
						       m_thisState.toString(),
						       formatDateTime(m_lastAttemptedSyncDate));
			}
		}
			
		return statusString;
	}
	
	/**
	 * Get the sync engine status as reported by the build client.
	 * 
	 * @return the sync engine status as appropriate for the pending state.
	 */
	private String getSyncEngineStatus()
	{
		// The build client may be null.
		String retMsg = StatusKind.getOpStatusMsg(m_operation, StatusKind.PENDING);
		// The generic pending text stays unless a build client exists and updateBuildStatus has
		// already fetched a status. A CONTACTED_RECENTLY status also keeps the generic text.
		if (m_buildClient != null && m_syncEngineStatus != null )
		{
			if ( !m_syncEngineStatus.equals( BuildClientForCc.SyncEngineStatus.CONTACTED_RECENTLY ))
			{
				// Ask the build client for the "not contacted recently" warning message.
				InteropUtilities.ChildException childEx = new InteropUtilities.ChildException();
				// An error is collected in childEx rather than thrown. The returned text replaces
				// the pending message even when an error was reported.
				retMsg = m_buildClient.getNotContactedRecentlyMsg(childEx);
				if (childEx.ex != null)
				{	
		    		MessageController.showError(Messages.InteropStatus_CANT_FETCH_SYNC_ENGINE_NAME_ERROR, childEx.ex);
				}
			}
		}
		return retMsg;
	}
	
	/**
	 * Update the status of this instance's embedded build client.  If we're running on the UI thread,
	 * don't do the update.

	 * @param monitor the progress monitor used to show running status
	 */
	@Override
	public void updateBuildStatus (IProgressMonitor monitor)
	{
		// Don't query the build system from the UI thread.
		if ( Display.getCurrent() != null ) 
		{
			return;
		}
	
		try
		{
					
			if (m_buildClient != null)
			{
				m_syncEngineStatus = m_buildClient.getBestSyncEngineStatus (new FB(100, monitor));
			}
		}
		catch (WvcmException except)
		{
			// ABORTED means the monitor was canceled. Rethrowing it as OperationCanceledException
			// hands cancellation to the caller instead of showing an error dialog. Other failures
			// are shown and leave the previous status in place.
			if ( except.getReasonCode() == javax.wvcm.WvcmException.ReasonCode.ABORTED)
			{
				// Monitor has been canceled.
				throw new OperationCanceledException();
			}
			// just display the error to notify the user something is wrong
			MessageController.showError(Messages.InteropStatus_CANT_GET_SYNC_ENGINE_STATUS_ERROR, except);
		}
	}

	/**
	 * Return (as a string) the formatted date and time string of Date(long)
	 * 
	 * @param syncDate String representation of date like Date(long) - value may be -1 for unknown date
	 * 
	 * @return The locale specific date/time string
	 */
    private String formatDateTime( long syncDate )
    {
    	String strVal = Messages.InteropStatus_UNKNOWN_DATE_MSG; // default string if date value is unknown
    	
    	// Zero and negative values such as -1 count as unknown and give the unknown-date text
    	// rather than an epoch time.
    	if ( syncDate > 0 /* known date */ )
    	{
    		Date date = new Date(syncDate);
    	
	    	// Format the date & time
			DateFormat df = DateFormat.getDateTimeInstance(
    			DateFormat.MEDIUM, DateFormat.MEDIUM);
    	
			// Return the date
			strVal = df.format(date);
    	}
    	    	 
    	return strVal;
    }
    
    /**
     * Determine whether the overall (or top-level) status is OK.
     * 
     * @return true if everything ok, else false
     */
	@Override
	public boolean isOK()
	{
		// Only OK counts; MERGE_NEEDED is a finished state but not OK.
		if ( m_thisState == InteropCore.InteropStreamState.OK )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determine if the current state including the operation are final for this round of updates. 
	 * It is possible for the operation state to be active and the Interop state to be OK.
	 * 
	 * @return true if the state is final, else false.
	 */
	@Override
	public boolean isFinishedState()
	{
		return isInteropStreamStateFinished();
	}
		
	/**
	 * Is the Interop stream state finished?  The OK, MERGE_NEEDED, OPERATION_ERROR and
	 * OPERATION_CANCELED states are finished states.
	 * 
	 * @return true of finished, false if not.
	 */
	private boolean isInteropStreamStateFinished()
	{
		// OPERATION_PENDING, OPERATION_ACTIVE and any state not listed here count as not finished.
		if ( m_thisState == InteropCore.InteropStreamState.OK ||
			 m_thisState == InteropCore.InteropStreamState.MERGE_NEEDED ||
			 m_thisState == InteropCore.InteropStreamState.OPERATION_ERROR ||
			 m_thisState == InteropCore.InteropStreamState.OPERATION_CANCELED )
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Return a string describing the current state of this instance.
	 * 
	 * @param monitor progress indicator to send to post messages, handle cancellations
	 * 
	 * @return the current processing state
	 */
	@Override
	public String getCurrentStateString ( IProgressMonitor monitor ) 
	{
		BuildClientForCcSync.ActivityInfo info = null;
		// Any Exception, runtime ones included, yields InteropConstants.EMPTY_STRING. A
		// cancellation is not rethrown here as it is in updateBuildStatus.
		try
		{
			if (m_buildClient != null)
			{			
				info = m_buildClient.getCurrentActivityInfo (new FB(100,monitor));
			}
		}
		catch (Exception except)
		{
			// ignored; an empty string is returned instead
		}
		
		return (info != null) ? info.getMessage() : InteropConstants.EMPTY_STRING;
	}
	
	/**
	 * Has a sync been run?
	 * 
	 * @return true if the stream has been sync-ed, otherwise false.
	 */
	@Override
	public boolean hasSyncRun()
	{
		// Any operation other than INITIALIZE counts as a sync having run, and so does a null
		// operation.
		if ( m_operation != InteropCore.InteropStreamOperation.INITIALIZE )
		{
			return true;
		}
		
		return false;
	}
}
