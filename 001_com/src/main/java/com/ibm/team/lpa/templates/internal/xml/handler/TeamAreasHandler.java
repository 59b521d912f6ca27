/*
 * Collects team areas from SAX events and queues their creation when the document ends. Start and
 * end tags fill the TeamArea in fCurrentTeamArea and its members in fCurrentMember, and a closing
 * teamArea tag moves the team into fTeamAreas. endDocument validates the combined member refs
 * once, then gives each team a monitored composite holding a dependent chain from admin lookup,
 * through creation, to member and admin assignment.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.tasks.*;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.Member;
import com.ibm.team.lpa.templates.internal.model.TeamArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TeamAreasHandler extends AbstractTemplateHandler {
	/**
	 * Completed teams in document order.
	 */
	private List<TeamArea>	fTeamAreas;
	/**
	 * Team between its start and end tags, null otherwise.
	 */
	private TeamArea		fCurrentTeamArea;
	private Member			fCurrentMember;

	public TeamAreasHandler(final TemplateContext context,
							final Map<String, String> wildcards,
							final CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/teamAreas", context, wildcards, compositeTask);
		fTeamAreas = new ArrayList<>();
	}

	@Override
	public void startElement(final String uri,
							 final String localName,
							 final String qName,
							 final Attributes attributes) throws SAXException {
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "teamArea".equals(localName)) {
			validateAttributes(qName, attributes, "id"); //$NON-NLS-1$

			// A team must be attached to an application, so parsing fails when none is configured;
			// otherwise the first one the iterator yields is used.
			if (fContext.getApplications().isEmpty()) {
				throw new SAXException(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"ProjectAreasHandler.NO_JTS_SERVERS", // $NON-NLS-1$
						fContext.getLocales()));
			}

			fCurrentTeamArea = new TeamArea((Application) fContext.getApplications()
												  			.iterator()
												  			.next());
			registerElement(attributes.getValue("id"),
							fCurrentTeamArea);
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "member".equals(localName)) {
			validateAttributes(qName,
			                   attributes,
			                   "ref");

			fCurrentMember = new Member();
			final String ref = attributes.getValue("ref");
			// A team member is registered under its ref value, so two teams that list the same ref
			// register it under the same key.
			registerElement(ref, fCurrentMember);

			fCurrentMember.setMemberRef(attributes.getValue("ref"));

			fCurrentTeamArea.addMember(fCurrentMember);
		}
	}

	@Override
	public void endElement(final String uri,
						   final String localName,
						   final String qName) throws SAXException {
		// The end-tag tests form an else-if chain, so each end event matches at most one case.
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "name".equals(localName)) {
			fCurrentTeamArea.setTitle(parseText(getText()));
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "description".equals(localName)) {
			// Description text goes through appendFormattedText and then through parseText.
			fCurrentTeamArea.setDescription(parseText(appendFormattedText(getText())));
		} else if ("http://purl.org/dc/terms/".equals(uri) && "identifier".equals(localName)) {
			fCurrentTeamArea.setIdentifier(parseText(getText()));
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "teamArea".equals(localName)) {
			// Only closed teams are stored, and the open slot is cleared for the next team.
			fTeamAreas.add(fCurrentTeamArea);
			fCurrentTeamArea = null;
		} else if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "role".equals(localName)) {
			// Sets the role on the member opened most recently.
			fCurrentMember.setRole(parseText(getText()));
		}

	}

	@Override
	public void endDocument() throws SAXException {
		if (!fTeamAreas.isEmpty()) {
			// Validate members
			Set<String> memberRefs = new HashSet<>();
			for (TeamArea fTeamArea : fTeamAreas) {
				Set<String> members = fTeamArea.getMemberRefs();
				memberRefs.addAll(members);
			}

			validateMembers(memberRefs);

			for (TeamArea fTeamArea : fTeamAreas) {
				// Each team gets a fresh composite, created in list order.
				createTeamArea(fTeamArea, new CompositeTask());
			}
		}
	}

	/**
	 * Adds the composite as a monitored task, sets the pretty name from the application title and
	 * the team name, then queues five tasks that each depend on the one before: admin search, team
	 * creation, a data read without feedback, member setup and admin setup.
	 */
	private void createTeamArea(final TeamArea team,
								final CompositeTask createTeamCompositeTask) {
		addMonitoredTask(ClientMessages.getString(this,
				"com.ibm.team.lpa.templates.internal.xml.handler.messages",
				"TeamAreasHandler.TASK_FEEDBACK", //$NON-NLS-1$
				team.getApplication().getName(),
				team.getName(),
				fContext.getLocales()),
				createTeamCompositeTask);
		team.setPrettyName(ClientMessages.getString(this,
				"com.ibm.team.lpa.templates.internal.xml.handler.messages",
				"TeamAreasHandler.PRETTY_NAME", //$NON-NLS-1$
				team.getApplication().getTitle(),
				team.getName(),
				fContext.getLocales()));

		SearchUserTask searchUserTask = new SearchUserTask(fClient, fContext.getHttpContext());
		searchUserTask.setPattern(fContext.getAdminId())
				.setId(team)
				.setText(ClientMessages.getString(this,
						"com.ibm.team.lpa.templates.internal.xml.handler.messages",
						"GENERIC.SEARCH_USER", //$NON-NLS-1$
						fContext.getAdminId(),
						team.getApplication().getName(),
						team.getName(),
						fContext.getLocales()));
		createTeamCompositeTask.addTask(searchUserTask);

		CreateTeamTask createTeamTask = new CreateTeamTask(fClient, fContext.getHttpContext());
		createTeamTask.setId(team)
				.setDependsOn(searchUserTask)
				.setText(ClientMessages.getString(this,
								"com.ibm.team.lpa.templates.internal.xml.handler.messages",
								"TeamAreasHandler.TASK_CREATE", //$NON-NLS-1$
								team.getApplication().getName(),
								team.getName(),
								fContext.getLocales()));
		createTeamCompositeTask.addTask(createTeamTask);

		GetTeamDataTask getTeamDataTask = new GetTeamDataTask(fClient, fContext.getHttpContext());
		getTeamDataTask.setId(team)
				.setDependsOn(createTeamTask)
				.setShowFeedback(false)
				.setText(ClientMessages.getString(this,
								"com.ibm.team.lpa.templates.internal.xml.handler.messages",
								"TeamAreasHandler.TASK_DATA", //$NON-NLS-1$
								team.getApplication().getName(),
								team.getName(),
								fContext.getLocales()));
		createTeamCompositeTask.addTask(getTeamDataTask);

		SetMembersTask setMembersTask = new SetMembersTask(fClient, fContext.getHttpContext(), fContext);
		setMembersTask.setId(team)
				.setDependsOn(getTeamDataTask)
				.setText(ClientMessages.getString(this,
								"com.ibm.team.lpa.templates.internal.xml.handler.messages",
								"TeamAreasHandler.TASK_MEMBERS", //$NON-NLS-1$
								team.getApplication().getName(),
								team.getName(),
								fContext.getLocales()));
		createTeamCompositeTask.addTask(setMembersTask);

		SetAdminsTask setAdminsTask = new SetAdminsTask(fClient, fContext.getHttpContext());
		// The admin step uses the same message key as the member step.
		setAdminsTask.setId(team)
				.setDependsOn(setMembersTask)
				.setText(ClientMessages.getString(this,
								"com.ibm.team.lpa.templates.internal.xml.handler.messages",
								"TeamAreasHandler.TASK_MEMBERS", //$NON-NLS-1$
								team.getApplication().getName(),
								team.getName(),
								fContext.getLocales()));
		createTeamCompositeTask.addTask(setAdminsTask);
	}

}
