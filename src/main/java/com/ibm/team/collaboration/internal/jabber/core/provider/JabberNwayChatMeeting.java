/*
 * Configures the server-side multi-user chat room behind a meeting with many participants; joining
 * and messaging come from the parent class. configureChat may run only once fJabberChat is set,
 * which it asserts. It fetches the room configuration form, gives each visible named field its
 * default answer, overrides a fixed set of room options and submits the result. If the server
 * offers no form, nothing is sent and the room keeps its server settings.
 */
package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.foundation.common.URIReference;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;

/**
 * Implementation of a meeting with many participants. This
 * meeting maps directly to a multi-user chat (or MUC).
 */
final class JabberNwayChatMeeting extends AbstractJabberMultiChatMeeting {

	JabberNwayChatMeeting(JabberChatSession session, String meetingId, String conferenceName, URIReference scope,
			Collection<URIReference> topics) {
		super(session, meetingId, conferenceName, scope, topics);
	}

	protected void configureChat(final IProgressMonitor monitor) throws XMPPException {
		Assert.isNotNull(fJabberChat);
		Form form = fJabberChat.getConfigurationForm();
		if (form == null) {
			return;
		}
		// The answer form is built from the server's form, so only fields the server declared can
		// be answered.
		Form submitForm = form.createAnswerForm();
		for (Iterator<?> i = form.getFields(); i.hasNext();) {
			FormField field = (FormField) i.next();
			String variable = field.getVariable();
			// Hidden fields, and fields without a variable name, get no default answer in this
			// loop.
			if ("hidden".equals(field.getType())) { //$NON-NLS-1$
				continue;
			}
			if (variable == null) {
				continue;
			}
			submitForm.setDefaultAnswer(variable);
		}
		JabberChatSession session = getSession();
		// The current user's resolved address becomes the only room owner; the answer takes a
		// list, hence Arrays.asList.
		submitForm.setAnswer("muc#roomconfig_roomowners", Arrays.asList(session.getUserAddress(session.getUser(), //$NON-NLS-1$
				monitor))); 
		// Unlike the team meeting, the room name is always the meeting id, whatever the scope.
		submitForm.setAnswer("muc#roomconfig_roomname", getId()); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_changesubject", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_enablelogging", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_allowinvites", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_membersonly", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_moderatedroom", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_publicroom", true); //$NON-NLS-1$
		// The room is not persistent here, while JabberTeamChatMeeting sets the same option to
		// true.
		submitForm.setAnswer("muc#roomconfig_persistentroom", false); //$NON-NLS-1$
		fJabberChat.sendConfigurationForm(submitForm);
	}

	public int getCapabilities() {
		return 517;
	}

}
