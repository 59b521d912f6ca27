package com.ibm.team.enterprise.systemdefinition.common;

/**
 * An extension of the packaging that runs in some host (a client, or a build toolkit task) and
 * works against a repository. The host gives it the task object and the repository it runs with.
 *
 * @param <T> the type of the task object of the host.
 * @param <R> the type of the repository.
 */
public interface IPackagingExtension<T, R> {

	/**
	 * @return the task object, or null until it is set.
	 */
	T getTask();

	/**
	 * @return the repository, or null until it is set.
	 */
	R getRepository();

	void setTask(T task);

	void setRepository(R repository);
}
