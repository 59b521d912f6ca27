/*
 * Configures the persistent multi-user chat room behind a team meeting; joining and messaging come
 * from the parent class. configureChat follows the same steps as the N-way meeting: assert the
 * chat exists, fetch the configuration form, give visible named fields their defaults, then
 * override options and submit. It differs in taking the room name and description from the
 * meeting's scope and in keeping the room persistent. When the server offers no form, nothing is
 * submitted.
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
final class JabberTeamChatMeeting extends AbstractJabberMultiChatMeeting {

	JabberTeamChatMeeting(JabberChatSession session, String meetingId, String conferenceName, URIReference scope,
			Collection<URIReference> topics) {
		super(session, meetingId, conferenceName, scope, topics);
	}

	protected void configureChat(IProgressMonitor monitor) throws XMPPException {
		Assert.isNotNull(fJabberChat);
		// A null form means the room cannot be configured, so the method returns without
		// submitting anything.
		Form form = fJabberChat.getConfigurationForm();
		if (form == null) {
			return;
		}
		Form submitForm = form.createAnswerForm();
		for (Iterator<?> i = form.getFields(); i.hasNext();) {
			FormField field = (FormField) i.next();
			String variable = field.getVariable();
			if ("hidden".equals(field.getType())) { //$NON-NLS-1$
				continue;
			}
			if (variable == null) {
				continue;
			}
			submitForm.setDefaultAnswer(variable);
		}
		// The scope may be null; in that case both the room name and the description fall back to
		// the meeting id.
		URIReference scope = getScope();
		JabberChatSession session = getSession();
		// The current user's resolved address becomes the only room owner, given as a one-element
		// list.
		submitForm.setAnswer("muc#roomconfig_roomowners", Arrays.asList(session.getUserAddress(session.getUser(), monitor))); //$NON-NLS-1$ 
		submitForm.setAnswer("muc#roomconfig_roomname", scope != null ? scope.getName() : getId()); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_changesubject", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_enablelogging", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_allowinvites", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_membersonly", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_moderatedroom", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_publicroom", true); //$NON-NLS-1$
		submitForm.setAnswer("muc#roomconfig_roomdesc", scope != null ? scope.getDetails() : getId()); //$NON-NLS-1$
		// The room persists on the server after its occupants leave, unlike the N-way room, which
		// sets this option to false.
		submitForm.setAnswer("muc#roomconfig_persistentroom", true); //$NON-NLS-1$
		fJabberChat.sendConfigurationForm(submitForm);
	}

	public int getCapabilities() {
		return 1029;
	}

}
