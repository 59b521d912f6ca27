/*
 * Callback that ClearCaseInteropManager.fireNotifyEvent invokes on each registered listener.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

public interface INotifyEventListener 
{
	public void handleNotifyEvent(NotifyEvents events);
}
