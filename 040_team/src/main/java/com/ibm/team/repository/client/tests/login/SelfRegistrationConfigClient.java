package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provide a method to change selfRegistration setting
 */
public class SelfRegistrationConfigClient extends BaseRepositoryClient {

	/**
	 * This is the same property and class that SecureLoginTest sets through its
	 * ClientModifiedProperty annotation.
	 */
	private static final String SELF_REGISTRATION_PROPERTY_NAME = "ws.allow.self.registration";
	private static final String SELF_REGISTRATION_PROPERTY_CLASS = "com.ibm.team.repository.service.internal.ServletConfigurationService";

	public SelfRegistrationConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
		super(client, serverRootUri);
	}

	/**
	 * Update the servlet configuration service to change self registration
	 * setting.
	 * 
	 * @param val
	 *            if true, self registration is enabled, if false it is not
	 * @throws TeamRepositoryException
	 */
	public void enableSelfRegistration(boolean val)
			throws TeamRepositoryException {
		try {

			// Boolean.toString gives "true" or "false" as the property value. URISyntaxException
			// and IOException are wrapped, so callers only handle TeamRepositoryException.
			updateConfig(new ConfigUpdate[] { new ConfigUpdate(
					SELF_REGISTRATION_PROPERTY_NAME, Boolean.toString(val),
					SELF_REGISTRATION_PROPERTY_CLASS) });
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Update the mailer service to send email via localhost
	 * 
	 * @param localPort
	 *            the localPort that the test SMTP server should listen to
	 * @throws TeamRepositoryException
	 */
	public void enableEmailNotifications(int localPort)
			throws TeamRepositoryException {
		// All seven mailer settings go to the server in one updateConfig call. SMTP user, SMTP
		// password and sender display name are set to empty strings. Mail is enabled, and the
		// server is localhost on the given port; for example, 2525 is sent as "2525".
		List<ConfigUpdate> updates = new ArrayList<ConfigUpdate>();
		updates.add(createMailerServiceUpdate(
				"notification.mail.smtp.password", ""));
		updates.add(createMailerServiceUpdate("notification.mail.smtp.server",
				"localhost"));
		updates.add(createMailerServiceUpdate("notification.mail.smtp.user", ""));
		updates.add(createMailerServiceUpdate("notification.mail.from",
				"from@test.com"));
		updates.add(createMailerServiceUpdate("notification.mail.from_name", ""));
		updates.add(createMailerServiceUpdate("notification.mail.enabled",
				Boolean.TRUE.toString()));
		updates.add(createMailerServiceUpdate(
				"notification.mail.smtp.server.port", String.valueOf(localPort)));

		try {
			updateConfig(updates.toArray(new ConfigUpdate[updates.size()]));
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Sets the addresses to which new user registration notifications will be
	 * sent if self registration is enabled.
	 * 
	 * @param value
	 *            the comma seperated email addresses to send notifications to
	 * @throws TeamRepositoryException
	 */
	public void setSelfRegistrationAdminEmailAddresses(String value)
			throws TeamRepositoryException {
		try {
			// The value is passed through unchanged as one comma separated string. Nothing here
			// splits or checks the addresses.
			updateConfig(new ConfigUpdate[] { createServletConfigServiceUpdate(
					"self.registration.adminEmaiList", value) });
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Create a config update for the MailerService
	 * 
	 * @param name
	 *            the name of the config property
	 * @param value
	 *            the value to set
	 * @return the config update
	 */
	private ConfigUpdate createMailerServiceUpdate(String name, String value) {
		// Every mailer update targets the MailerService implementation class, with the name and
		// value unchanged.
		return new ConfigUpdate(name,
				value,
				"com.ibm.team.repository.service.jts.internal.mailer.MailerService");
	}

	/**
	 * Create a config update for the ServletConfigurationService
	 * 
	 * @param name
	 *            the name of the config property
	 * @param value
	 *            the value to set
	 * @return the config update
	 */
	private ConfigUpdate createServletConfigServiceUpdate(String name,
			String value) {
		// Targets the same class as SELF_REGISTRATION_PROPERTY_CLASS.
		return new ConfigUpdate(
				name,
				value,
				"com.ibm.team.repository.service.internal.ServletConfigurationService");
	}
}
