/*
 * Declares a Helper that implements IReport, holding who reported, the symptoms, a date and a
 * response, plus three lists. Single-valued features have get, set, unset and isSet methods. The
 * lists for standard tags, interested teams and custom tags have no setter here.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.tests.common.IReport;

import java.util.Date;
import java.util.List;

public interface LogReport extends Helper, IReport {
	@Override
	IContributorHandle getReporter();
	@Override
	void setReporter(IContributorHandle value);
	void unsetReporter();
	boolean isSetReporter();
	@Override
	String getSymptoms();
	@Override
	void setSymptoms(String value);
	void unsetSymptoms();
	boolean isSetSymptoms();
	@Override
	java.util.Date getDate();
	@Override
	void setDate(java.util.Date value);
	void unsetDate();
	boolean isSetDate();
	String getResponse();
	@Override
	void setResponse(String value);
	void unsetResponse();
	boolean isSetResponse();
	/**
	 * The three list features from here on are reached only through their getters and cleared or
	 * tested with unset and isSet.
	 */
	List getStandardTags();
	void unsetStandardTags();
	boolean isSetStandardTags();
	List getInterestedTeams();
	void unsetInterestedTeams();
	boolean isSetInterestedTeams();
	List getCustomTags();
	void unsetCustomTags();
	boolean isSetCustomTags();
}
