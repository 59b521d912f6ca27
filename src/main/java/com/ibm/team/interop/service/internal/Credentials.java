package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public class Credentials implements ICredentialStrings {

	public IExternalRepositoryConnection normalize(IExternalRepositoryConnection conn, boolean clearPassword) throws TeamRepositoryException {
		String credentials = ((ExternalRepositoryConnection) conn).getCredentials();
		if (credentials == null || credentials.length() == 0) {
			conn.setUsername(null);
			conn.setPassword(null);
			return conn;
		}
		//decode
		String[] userPasswordTuple = decodeCredentials(credentials);  
		conn.setUsername(userPasswordTuple[0]);
		if (! clearPassword) {
			conn.setPassword(userPasswordTuple[1]);
		} else {
			conn.setPassword(userPasswordTuple[1] == null?null:EMPTY);
		}
		return conn;
	}

	private String[] decodeCredentials(String encodedCredentials) throws TeamRepositoryException {
		if (encodedCredentials == null || encodedCredentials.length() == 0) {
			throw new IllegalArgumentException("encodedCredentials must not be null or empty");  //$NON-NLS-1$
		}

		try {
			byte[] decodedBytes = ObfuscationHelper.decrypt(encodedCredentials.getBytes("UTF-8")); //$NON-NLS-1$
			String combinedString = new String(decodedBytes, "UTF-8"); //$NON-NLS-1$
			// username and password are separated by the \u0001 character
			int index = combinedString.indexOf(1);
			String username;
			String password;
			if (index == -1) {
				username = combinedString;
				password = null;
			} else {
				username = combinedString.substring(0, index);
				password = combinedString.substring(index + 1);
			}
			return new String[] { username, password};
		} catch (UnsupportedEncodingException e) {
			throw new InternalRepositoryException("Unexpected error encoding or decoding as UTF-8", e); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			throw new TeamRepositoryException(Messages.getServerString("InteropService.ERROR_DECODING_CREDENTIALS"), e); //$NON-NLS-1$
		}
	}

	public String encode(String username, String password) throws TeamRepositoryException {
		if (username == null || username.length() == 0) {
			throw new IllegalArgumentException("username must not be null or empty"); //$NON-NLS-1$
		}

		StringBuilder sb = new StringBuilder(username);
		if (password != null) {
			sb.append('\u0001');
			sb.append(password);
		}
		String combinedString = sb.toString();
		try {
			byte[] encodedBytes = ObfuscationHelper.encrypt(combinedString.getBytes("UTF-8")); //$NON-NLS-1$
			return new String(encodedBytes, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new InternalRepositoryException("Unexpected error encoding or decoding as UTF-8", e); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			throw new TeamRepositoryException(Messages.getServerString("InteropService.ERROR_ENCODING_CREDENTIALS"), e); //$NON-NLS-1$
		}
	}
}
