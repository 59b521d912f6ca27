/*
 * Base connection data, a string data item labelled as the connection, that records a connection's
 * state for display. It holds whether the link is alive, the total bytes received and when data
 * last arrived, and the last error and its exception. Errors replace the displayed value and set
 * PROBLEM status. Subclasses supply spawnSources, which connect calls before adding this item to
 * the marshaller's root data.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ConnectionDataImpl extends StringDataImpl implements ConnectionDataBuilder {

	private static final String bytes_TEMPLATE = Messages
			.getString("ConnectionDataImpl.bytes"); //$NON-NLS-1$
	private static final String KB_TEMPLATE = Messages.getString("ConnectionDataImpl.kb"); //$NON-NLS-1$
	private static final String MB_TEMPLATE = Messages.getString("ConnectionDataImpl.mb"); //$NON-NLS-1$
	/**
	 * Byte unit sizes used by formatAmountOfDataReceived.
	 */
	private static final int KB = 1024;
	private static final int MB = 1024 * 1024;
	/**
	 * Returned by getMaximumNotificationFrequency.
	 */
	private static final int MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY = 100;
	
	private static final Logger TRACE = LogFactory.getTrace(ConnectionDataImpl.class);
	protected boolean isConnectionAlive;
	/**
	 * Running sum of every amount passed to dataReceived; never reset here.
	 */
	private long totalDataReceived = 0;
	private final String connectionDescription;
	
	// Errors may occur multiple times. We don't want to report the same error repeatedly
	private ArrayList<String> loggedErrors;
	/**
	 * Cause from the most recent errorOccurred call, kept even when the message was a duplicate
	 * and not logged.
	 */
	private Throwable exception;
	private long lastUpdated ;

	protected ConnectionDataImpl(String description) {
		super(JVMLabels.CONNECTION);
		connectionDescription = description;
		lastUpdated = System.currentTimeMillis();
	}
	
	/**
	 * Always reports non-empty, whatever value it holds.
	 */
	public boolean isEmpty() {
		return false;
	}
		
	public boolean isConnectionAlive() {
		return isConnectionAlive;
	}
	
	/**
	 * The log is written once per distinct details message; a repeat skips logging but still marks
	 * the connection dead and replaces the value. For example, two identical failures give one log
	 * entry and two status updates.
	 */
	public void errorOccurred(String timelineErrorDescription,
			String connectionDetailsErrorDescription1, Throwable exceptionCause) {
		if (loggedErrors==null) {
			loggedErrors = new ArrayList<String>();
		}
		
		if (!loggedErrors.contains(connectionDetailsErrorDescription1)) {
			Level level = Level.WARNING;
			// Remote exceptions are only logged at FINE
			if (exceptionCause instanceof RemoteException) {
				level = Level.FINE;
			}
			TRACE.log(level, connectionDetailsErrorDescription1);
			loggedErrors.add(connectionDetailsErrorDescription1);
			if (timelineErrorDescription != null && !timelineErrorDescription.equals(connectionDetailsErrorDescription1)) {
				TRACE.log(level, timelineErrorDescription);
			}
		}
		isConnectionAlive=false;
		this.exception = exceptionCause;

		// Notifications stay off while the old value is cleared and the new one added. Listeners
		// then get a single notification with the final state instead of seeing an empty value in
		// between.
		disableNotifications();
		setStatus(Status.PROBLEM);
		
    	//clearing values and adding the timelineErrorDescription is done while notifications are disabled
		clearValue(); 
		addValue(timelineErrorDescription);

    	enableNotifications();
		notifyListeners();
				
	}

    public Throwable getException() {
    	return exception;
    }

	/**
	 * Uses the same formatted message for both descriptions, so only one log line is written.
	 */
	public void errorOccurred(Throwable exception){
		String errorMessage = MessageFormat.format(Messages.getString("ConnectionDataImpl.problem.occurred"), exception.toString());  //$NON-NLS-1$
		errorOccurred(errorMessage, errorMessage, exception);
	}

	/**
	 * Refreshes lastUpdated on every call, even for a zero amount, and notifies listeners.
	 */
	public void dataReceived(long amountOfDataReceived) {
		totalDataReceived += amountOfDataReceived;
		lastUpdated = System.currentTimeMillis();
		
		notifyListeners();
	}
	
	public long getAmountOfDataReceived() {
		return totalDataReceived;
	}
	
	public Date getLastUpdated() {
		return new Date(lastUpdated);
	}
	
	/**
	 * Picks a unit by size. For example, 3,000 bytes (above 2,048) gives 3000/1024, about 2.93,
	 * shown in KB with no decimals. 5,000,000 bytes (above 2 MB, not above 10 MB) gives about
	 * 4.77, shown in MB to one decimal. Exactly 2,048 bytes stays in the bytes template.
	 */
	public String formatAmountOfDataReceived() {
		double amount = getAmountOfDataReceived();
		String template = bytes_TEMPLATE;
		String formattedString;
		if (amount>MB*10) {
			formattedString = NumberFormatter.prettyString(amount/((double)MB), 0);
			template = MB_TEMPLATE;
		} else if (amount>MB*2) {
			formattedString = NumberFormatter.prettyString(amount/((double)MB), 1);
			template = MB_TEMPLATE;
		} else if (amount>KB*2) {
			formattedString = NumberFormatter.prettyString(amount/((double)KB), 0);
			template = KB_TEMPLATE;
		} else {
			formattedString = String.valueOf((long)amount);
		}
		return MessageFormat.format(template, formattedString);
	}

	public String getDetails() {
		return connectionDescription;
	}
	
	/**
	 * Cancellation is detected only by the word "cancelled" appearing in the current value text.
	 */
	public boolean isCancelled() {
		return getValue()!=null && getValue().contains("cancelled"); //$NON-NLS-1$
	}
	
	/**
	 * Overridden to notify listeners after every clear; in errorOccurred this runs while
	 * notifications are disabled.
	 */
	public void clearValue() {
		super.clearValue();
		notifyListeners();
	}
	
	/**
	 * Spawn appropriate DataSource(s) to feed data into the marshaller for analysis.
	 * @param marshaller The marshaller to add the sources to
	 * @return true if at least one source was added
	 */
	public abstract boolean spawnSources(Marshaller marshaller);
	
	/**
	 * Sources are spawned before this item is added to the marshaller's root data, and the item is
	 * added even if no source was spawned. A null marshaller returns false with nothing done.
	 */
	public boolean connect(Marshaller marshaller) {
		boolean success = false;
		if (marshaller!=null) {
			success = spawnSources(marshaller);
			isPostProcessedData=false;
			((DataBuilder)marshaller.getData(null)).addData(this);
		}
		return success;
	}
	
	protected int getMaximumNotificationFrequency() {
		return MAXIMUM_CONNECTIONDATA_NOTIFICATION_FREQUENCY;
	}

}
