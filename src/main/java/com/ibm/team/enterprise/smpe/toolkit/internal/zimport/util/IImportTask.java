/*
 * Exposes what import workers need from the running task: counters for submitted and completed
 * requests and for gets that worked or failed, BASE and TEST symbol properties, host connection
 * details and code page, and boolean switches for the optional processing steps.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import java.util.Properties;

@SuppressWarnings({ "javadoc", "nls" })
public interface IImportTask {
	// The counters can only be incremented through the interface, since it offers no method to
	// read or reset them.
	public void incrementGetFailed();

	public void incrementGetWorked();

	public void incrementRequestCompleted();

	public void incrementRequestSubmitted();
	
	public Properties getGlobalSymbolsBASE();

	public Properties getGlobalSymbolsTEST();

	public String getzCodePage();

	public String getzHost();

	public String getzPassword();

	public String getzSymbols();

	public String getzUser();

	public boolean isDoCharsNS();

	public boolean isDoCharsSB();

	public boolean isDoCreates();

	public boolean isDoDeletes();

	public boolean isDoFormats();
	
	public boolean isDoNumbers();

	public boolean isDoReplace();

	public boolean isDoSymbols();
	
	public boolean isDoSymbolsTesting();
	
	public boolean isDoWorkspaceDeliver();

	public boolean isRtcCheckinOnly();
}
