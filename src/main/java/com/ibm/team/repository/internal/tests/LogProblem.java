/*
 * Declares an auditable problem that is also its own handle and implements IProblem. Each feature
 * has a getter plus unset and isSet methods, and most have a setter too. The list-valued features
 * (reports, emergency contacts, attachments, interested parties) have no setter here, only get,
 * unset and isSet. State, responsible team, duplicate link, summary, severity, first-report date
 * and archive location are single-valued.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IProblemHandle;
import com.ibm.team.repository.tests.common.ITeamHandle;

import java.util.Date;
import java.util.List;

public interface LogProblem extends Auditable, LogProblemHandle, IProblem {
	@Override
	ProblemState getProblemstate();
	@Override
	void setProblemstate(ProblemState value);
	void unsetProblemstate();
	boolean isSetProblemstate();
	@Override
	ITeamHandle getTeamResponsible();
	@Override
	void setTeamResponsible(ITeamHandle value);
	void unsetTeamResponsible();
	boolean isSetTeamResponsible();
	/**
	 * Typed as the common IProblemHandle, so any IProblem handle is accepted, not only a
	 * LogProblemHandle.
	 */
	IProblemHandle getDuplicateOf();
	void setDuplicateOf(IProblemHandle value);
	void unsetDuplicateOf();
	boolean isSetDuplicateOf();
	@Override
	List getReports();
	void unsetReports();
	boolean isSetReports();
	String getSummary();
	@Override
	void setSummary(String value);
	void unsetSummary();
	boolean isSetSummary();
	@Override
	int getSeverity();
	@Override
	void setSeverity(int value);
	void unsetSeverity();
	boolean isSetSeverity();
	/**
	 * Uses java.util.Date, while LogRecord's time uses java.sql.Timestamp.
	 */
	java.util.Date getInitiallyReported();
	void setInitiallyReported(java.util.Date value);
	void unsetInitiallyReported();
	boolean isSetInitiallyReported();
	String getArchiveLocation();
	void setArchiveLocation(String value);
	void unsetArchiveLocation();
	boolean isSetArchiveLocation();
	List getEmergencyContacts();
	void unsetEmergencyContacts();
	boolean isSetEmergencyContacts();
	@Override
	List getAttachments();
	void unsetAttachments();
	boolean isSetAttachments();
	List getInterestedParties();
	void unsetInterestedParties();
	boolean isSetInterestedParties();

		/**
		 * Takes no arguments and returns nothing; what archiving does is up to the implementing
		 * class.
		 */
		void archive();
}
