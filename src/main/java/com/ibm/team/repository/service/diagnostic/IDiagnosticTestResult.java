/*
 * Diagnostic result item. It records a test id, one of three status strings, a long description,
 * optional service file content, when the test ran and how long it took. It also carries typed
 * extension maps, each with get, unset and isSet accessors.
 */
package com.ibm.team.repository.service.diagnostic;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.ISimpleItem;

import java.sql.Timestamp;
import java.util.Map;

public interface IDiagnosticTestResult extends IExtensibleItem, ISimpleItem, IDiagnosticTestResultHandle {
	
	/**
	 * AbstractDiagnostic sets OK by default and ERROR when the test throws; WARN is left to
	 * subclasses.
	 */
	public static final String STATUS_OK = "OK";
	
	public static final String STATUS_WARN = "WARN";
	
	public static final String STATUS_ERROR = "ERROR";
	
	public String getTestId();
	
	public String getStatus();
	
	public void setStatus(String status);
	
	public String getLongStatusDescription();
	
	public void setLongStatusDescription(String statusMsg);
	
	public IContent getServiceFileOutput();
	
	public void setServiceFileOutput(IContent io);
	
	public Timestamp getExecutionTime();
	
	/**
	 * saveResult sets this to the current time if it is still null at save.
	 */
	public void setExecutionTime(Timestamp timestamp);
	
	public int getExecutionDuration();
	
	/**
	 * Whole seconds, truncated by AbstractDiagnostic; exception results record 0.
	 */
	public void setExecutionDuration(int executionDurationSeconds);
	
	public Map getStringExtensions();
	public void unsetStringExtensions();
	public boolean isSetStringExtensions();

	public Map getIntExtensions();
	public void unsetIntExtensions();
	public boolean isSetIntExtensions();

	public Map getBooleanExtensions();
	public void unsetBooleanExtensions();
	public boolean isSetBooleanExtensions();

	public Map getTimestampExtensions();
	public void unsetTimestampExtensions();
	public boolean isSetTimestampExtensions();

	public Map getLongExtensions();
	public void unsetLongExtensions();
	public boolean isSetLongExtensions();

	public Map getLargeStringExtensions();
	public void unsetLargeStringExtensions();
	public boolean isSetLargeStringExtensions();

	public Map getMediumStringExtensions();
	public void unsetMediumStringExtensions();
	public boolean isSetMediumStringExtensions();

	public Map getBigDecimalExtensions();
	public void unsetBigDecimalExtensions();
	public boolean isSetBigDecimalExtensions();

}
