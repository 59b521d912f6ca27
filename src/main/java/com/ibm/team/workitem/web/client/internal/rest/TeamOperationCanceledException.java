/*
 * Describes a canceled team operation and turns the server's error data into readable lines.
 * getDescription reads an operation report from the error data and makes one "summary -
 * description" line for each participant report. If no line is produced, it falls back to the base
 * message.
 */
package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSArrays;

public class TeamOperationCanceledException extends TeamRepositoryException {

	private static class OperationReport {

		int severity;
		String identifier;
		String name;
		Object internalData;
		ParticipantReport[] internalReportInfos;

	}

	private static class ParticipantReport {

		int severity;
		String identifier;
		String summary;
		String description;
		Object data;

	}

	TeamOperationCanceledException(TeamRepositoryExceptionData data) {
		super(data);
	}

	public String[] getDescription() {
		String[] result = new String[0];
		OperationReport report = fData == null ? null : (OperationReport) fData.errorData;

		if (report != null && report.internalReportInfos != null) {
			for (ParticipantReport participant : report.internalReportInfos) {
				// Participants that lack a summary or a description are skipped. For example,
				// summary "Check" and description "Failed" give "Check - Failed".
				if (participant != null && participant.summary != null && participant.description != null) {
					JSArrays.push(result, new StringBuilder().append(participant.summary).append(" - ").append(participant.description).toString(),
							new String[0]);
				}
			}
		}

		if (result.length == 0) {
			JSArrays.push(result, super.getMessage(), new String[0]);
		}

		return result;
	}
}
