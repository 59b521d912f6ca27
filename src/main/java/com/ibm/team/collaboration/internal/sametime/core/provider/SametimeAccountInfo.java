/*
 * Describes a locally run Sametime account with an executable path, an autostart flag and a
 * connection id. The short constructor generates the id from a fresh UUID, and clone passes the
 * existing one on. The three values are exported as string attributes under the public attribute
 * keys.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public final class SametimeAccountInfo extends CollaborationAccountInfo {

	public static final String ATTRIBUTE_SAMETIME_CONNECTION_ID = "sametime_connection_id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_EXECUTABLE = "executable"; //$NON-NLS-1$
	public static final String ATTRIBUTE_AUTOSTART = "autostart"; //$NON-NLS-1$
	public static final String VERSION_TAG = "1.1"; //$NON-NLS-1$

	private static String generateSametimeConnectionId() {
		String result = UUID.generate().getUuidValue();
		if (result.length() > 23)
			return result.substring(0, 23 + 1);
		return result;
	}

	private final boolean fAutoStart;
	private final String fExecutablePath;
	private final String fMqttClientId;

	public SametimeAccountInfo(CollaborationUser user, String providerName, String userId, String sametimeConnectionId, String executablePath, boolean autostart, boolean defaultAccount) {
		super(providerName, user, userId, defaultAccount);
		// A null path or id, or an id over 23 characters, fails these assertions with an exception
		// before any field is set.
		Assert.isNotNull(executablePath);
		Assert.isNotNull(sametimeConnectionId);
		Assert.isTrue(sametimeConnectionId.length() <= 23);
		fExecutablePath = executablePath;
		fMqttClientId = sametimeConnectionId;
		fAutoStart = autostart;
	}

	public SametimeAccountInfo(CollaborationUser user, String providerName, String sametimeUserId, String executablePath, boolean autostart, boolean defaultAccount) {
		this(user, providerName, sametimeUserId, generateSametimeConnectionId(), executablePath, autostart, defaultAccount);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SametimeAccountInfo clone() {
		// The copy reuses fMqttClientId instead of going through the short constructor, so it does
		// not receive a newly generated id.
		return new SametimeAccountInfo(getUser(), getProviderId(), getUserId(), fMqttClientId, fExecutablePath, fAutoStart, isDefault());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Map<String, String> doGetAttributeMap() {
		Map<String, String> result = new HashMap<String, String>(3);
		result.put(ATTRIBUTE_EXECUTABLE, fExecutablePath);
		// The flag is stored as the text "true" or "false".
		result.put(ATTRIBUTE_AUTOSTART, String.valueOf(fAutoStart));
		result.put(ATTRIBUTE_SAMETIME_CONNECTION_ID, fMqttClientId);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SametimeAccountInfo) {
			SametimeAccountInfo other = (SametimeAccountInfo) obj;
			// Equality adds the autostart flag and the executable path to the superclass check but
			// leaves out the connection id, matching hashCode.
			return super.equals(other)
					&& fAutoStart == other.fAutoStart
					&& fExecutablePath.equals(other.fExecutablePath);
		}
		return false;
	}

	public String getExecutablePath() {
		return fExecutablePath;
	}

	public String getSametimeConnectionId() {
		return fMqttClientId;
	}

	@Override
	public URI getServer() {
		try {
			// The server is always localhost. This literal parses, so the catch and its null
			// return are not reached in practice.
			return new URI("localhost"); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			Assert.isTrue(false);
			return null;
		}
	}

	@Override
	public String getVersion() {
		return VERSION_TAG;
	}

	@Override
	public int hashCode() {
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so with
		// autostart on the last term adds 31 * 1231 = 38161.
		return super.hashCode()
				+ 17 * fExecutablePath.hashCode()
				+ 31 * (fAutoStart ? 1231 : 1237);
	}

	public boolean isAutoStart() {
		return fAutoStart;
	}
}
