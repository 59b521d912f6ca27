package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Implementation strategies for naming (& serialization) of member resources in Jazz Feeds
 */
public interface MemberNamingStrategy {

	/**
	 * Calculates new name segment (valid xs_anyURL char sequence), based on the provided slug and location.
	 *
	 *
	 * @param location
	 *            - existing collection being extended with new member (ex: /jazz/mypool)
	 * @param slug
	 *            - input client suggested name segment (ex: my_stupid_project)
	 * @return - name segment such that {location}/{name segment} is unique URL to which new member can be POST'ed
	 *         (ex: my_stupid_project.2)
	 * @throws TeamRepositoryException
	 */
	String calculateNewNameSegment(AtomCollection location, String slug) throws TeamRepositoryException;

    /**
     * Calculates the logical URI for a new Atom entry. This is just the plain URI,
     * whereas the real serializaed URI may be a relative URI in any location like feeds.
     * e.g. /foo.bar -> /jazz/entries/foo.bar
     *
     * @param location - existing collection or entry within which the new (atom) member resides
     * @throws TeamRepositoryException
     */
    String calculateNewEntryUri(AtomCollection location, String slug) throws TeamRepositoryException;

	/**
	 * Calculates URI for media member.
	 *
	 *
	 * @param location
	 *            - collection or projection that was marked as media
	 * @throws TeamRepositoryException
	 */
	String calculateNewMediaUri(AtomCollection location, String slug) throws TeamRepositoryException;

	/**
	 * Validates that slug can be used to introduce new member in a collection
	 *
	 * @throws JRSException
	 *             - if unable to use slug
	 */
	void validateSlug(String slug) throws JRSException;
}
