/*
 * Declares the link operations the shared tests call: creating, saving, deleting and archiving
 * links, many query overloads, following links, reading and writing file contents, and the
 * auto-archiving switch. Each test suite plugs in its own implementation. AbstractCommonLinkTest
 * wraps any implementation in a delegating class that records saved links for deletion at
 * teardown, so a method added here must also be added to that wrapper.
 */
package com.ibm.team.links.common.test.framework;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IFichier;

import java.util.Collection;
import java.util.List;

/**
 * Wraps the way in which a link is created to allow all tests (system, common, rich) to
 * be run with minimal changes.
 */
public interface ILinkTestHelper {

    /**
     * The only member not declared to throw TeamRepositoryException;
     * AbstractCommonLinkTest.refFactory() reads it on every call.
     */
    IReferenceFactory referenceFactory();

	/**
	 * AbstractLinkTest.createLinkWithClonedReferences calls this with cloned endpoints. The
	 * returned link is tracked for teardown only after it is saved.
	 */
	ILink createLink(String linkTypeId, IReference source, IReference target)
			throws TeamRepositoryException;

	/**
	 * Overload with an extra string beside the second endpoint; the wrapper forwards the four
	 * arguments in order.
	 */
	ILink createLink(String linkTypeId,
			IReference endpoint1, String endpoint2Id, IReference endPoint2)
			throws TeamRepositoryException;

	/**
	 * In the common tests, a call to this or either other save method that returns normally adds
	 * the links to the teardown list.
	 */
	void saveLink(ILink link) throws TeamRepositoryException;

    void saveLinks(List<ILink> links) throws TeamRepositoryException;
	
	void saveUnregisteredLink(ILink link) throws TeamRepositoryException;

	/**
	 * doTearDown calls this once per recorded link and ignores an ItemNotFoundException from it.
	 */
	void deleteLink(ILink link) throws TeamRepositoryException;

	void deleteLinks(Collection<ILink> links) throws TeamRepositoryException;
	
	/**
	 * The wrapper does not track archive calls, so an archived link that was saved is still
	 * deleted at teardown.
	 */
	void archiveLink(ILink link) throws TeamRepositoryException;

	void archiveLinks(Collection<ILink> links) throws TeamRepositoryException;

    /**
     * Search for links having the given endpoint.
     *
     * @param endpoint   The endpoint to use in the search for matching links.
     * @return All the matching links.
     */
    ILinkCollection findAllLinkStates(IReference endpoint) throws TeamRepositoryException;
    
	ILinkCollection findLinksByEndPoint(IReference endpoint)
			throws TeamRepositoryException;

	ILinkCollection findLinksByEndPoint(String linkTypeId, IReference endpoint)
			throws TeamRepositoryException;

	ILinkCollection findLinksByEndPoint(String[] linkTypeIds, IReference endpoint)
			throws TeamRepositoryException;

	ILinkCollection findLinksByEndPoint(String[] linkTypeIds,
			IReference[] endpoints) throws TeamRepositoryException;

	ILinkCollection findLinksByItemType(String[] linkTypeIds, IItemType itemType)
			throws TeamRepositoryException;

	ILinkCollection findLinksBySource(IReference source)
			throws TeamRepositoryException;

	ILinkCollection findLinksBySource(IReference source,  boolean ignoreUriQueryParams)
			throws TeamRepositoryException;
	
	ILinkCollection findLinksBySource(String linkTypeId, IReference source)
			throws TeamRepositoryException;

	ILinkCollection findLinksBySource(String[] linkTypeIds, IReference source)
			throws TeamRepositoryException;

	ILinkCollection findLinksBySource(String[] linkTypeIds,
			IReference[] sources) throws TeamRepositoryException;

	ILinkCollection findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType)
			throws TeamRepositoryException;

	ILinkCollection findLinksByTarget(IReference target)
			throws TeamRepositoryException;

	ILinkCollection findLinksByTarget(IReference target, boolean ignoreUriQueryParams)
			throws TeamRepositoryException;

	ILinkCollection findLinksByTarget(String linkTypeId, IReference target)
			throws TeamRepositoryException;

	ILinkCollection findLinksByTarget(String[] linkTypeIds, IReference target)
			throws TeamRepositoryException;

	ILinkCollection findLinksByTarget(String[] linkTypeIds,
			IReference[] targets) throws TeamRepositoryException;

    ILinkCollection findLinksBySourceItemType(String[] linkTypeIds, IItemType sourceItemType)
            throws TeamRepositoryException;


    ILinkCollection findLinks(String[] linkTypeIds)
			throws TeamRepositoryException;

	ILinkCollection findLinks(IItemReference[] endpoints)
			throws TeamRepositoryException;

    /**
     * Takes every filter at once. The wrapper passes all eight arguments by position, so the two
     * booleans and the two reference arrays must keep their order in both places.
     */
    ILinkCollection findLinks(String[] linkTypeIds,
      boolean requireSourceAndTarget, 
      IReference[] sourceReferences,
      IItemType sourceItemType,
      boolean ignoreSourceUriQueryParams,
      IReference[] targetReferences,
      IItemType targetItemType,
      boolean ignoreTargetUriQueryParams)
			throws TeamRepositoryException;

    String getFileContents(IFichier file)
			throws TeamRepositoryException;

    void setFileContents(IFichier file, String contents)
			throws TeamRepositoryException;

    ILinkCollection followLinks(boolean up, boolean down, String[] linkTypeIds,
                                IItemHandle[] childItemHandles)
            throws TeamRepositoryException;
    
	void setAutoLinkArchivingEnabled(boolean b) throws TeamRepositoryException;

	boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException;

}
