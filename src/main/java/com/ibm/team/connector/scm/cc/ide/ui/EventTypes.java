/*
 * Event kinds; the wizard kind is sent when files are to be selected.
 */
package com.ibm.team.connector.scm.cc.ide.ui;

public enum EventTypes 
{
	NEW_SYNC_PAIR,
	UPDATE_VIEW,
	MONITOR_STREAM,
	NEW_SYNC_PAIR_START_WIZARD;
}
