/*
 * Helper record holding a Timestamp time, an owning contributor and a text string, each with get,
 * set, unset and isSet methods.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

public interface NewLogEntryForTestingMigration extends Helper {
	Timestamp getTime();
	void setTime(Timestamp value);
	void unsetTime();
	boolean isSetTime();
	IContributorHandle getOwner();
	void setOwner(IContributorHandle value);
	void unsetOwner();
	boolean isSetOwner();
	String getText();
	void setText(String value);
	void unsetText();
	boolean isSetText();
}
