package com.ibm.team.links.common;

import java.util.List;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * One page of the links that a link query found.
 */
public interface ILinkQueryPage {

	/**
	 * @return the links on this page
	 */
	List<ILink> getLinks();

	/**
	 * @return the number of links on this page
	 */
	int getSize();

	/**
	 * @return the number of links that the whole query found
	 */
	int getResultSize();

	/**
	 * @return true when more pages follow this one
	 */
	boolean hasNext();

	/**
	 * @return the page that follows this one
	 * @throws TeamRepositoryException when the next page can't be fetched
	 */
	ILinkQueryPage next() throws TeamRepositoryException;

	/**
	 * @return the links on this page and on all pages that follow it
	 * @throws TeamRepositoryException when a following page can't be fetched
	 */
	ILinkCollection getAllLinksFromHereOn() throws TeamRepositoryException;
}
