/*
 * Turns server error data into typed client exceptions through one table, filled once in the
 * private constructor of the shared INSTANCE, that maps server class names to exception types;
 * createException reads it forward and createExceptionWithMessage reads it backward.
 */
package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSMap;

public class TeamRepositoryExceptionFactory extends DojoObject {

	public static TeamRepositoryExceptionFactory INSTANCE = new TeamRepositoryExceptionFactory();

	/**
	 * Maps a server class name to a client exception type; each type appears once, so the reverse
	 * lookup finds a single name.
	 */
	private final JSMap<Class<? extends TeamRepositoryException>> fMapping = new JSMap<Class<? extends TeamRepositoryException>>();

	private TeamRepositoryExceptionFactory() {
		fMapping.put("com.ibm.team.repository.common.ItemNotFoundException", ItemNotFoundException.class); //$NON-NLS-1$
		fMapping.put("com.ibm.team.repository.common.PermissionNotGrantedException", PermissionNotGrantedException.class); //$NON-NLS-1$
		fMapping.put("com.ibm.team.repository.common.StaleDataException", StaleDataException.class); //$NON-NLS-1$
		fMapping.put("com.ibm.team.apt.internal.common.InvalidConfigurationException", InvalidConfigurationException.class); //$NON-NLS-1$
		fMapping.put("com.ibm.team.process.common.advice.TeamOperationCanceledException", TeamOperationCanceledException.class); //$NON-NLS-1$
		fMapping.put("java.lang.IllegalArgumentException", IllegalArgumentException.class); //$NON-NLS-1$
	}

	public TeamRepositoryException createException(TeamRepositoryExceptionData data) {
		Class<? extends TeamRepositoryException> ctor = TeamRepositoryException.class;
		// A null or unlisted errorClass keeps the base type, so an unknown server class yields a
		// plain TeamRepositoryException.
		if (fMapping.contains(data.errorClass))
			ctor = fMapping.get(data.errorClass);
		return Types.newInstance(ctor, data);
	}

	public <T extends TeamRepositoryException> T createExceptionWithMessage(Class<T> ctor, String message) {
		TeamRepositoryExceptionData fakeData = new TeamRepositoryExceptionData();
		// Reverse lookup so the built data names the server class; for a type not in the table,
		// errorClass stays unset.
		for (String key : fMapping.keys()) {
			if (fMapping.get(key) == ctor) {
				fakeData.errorClass = key;
				break;
			}
		}
		fakeData.message = message;
		return Types.newInstance(ctor, fakeData);
	}
}
