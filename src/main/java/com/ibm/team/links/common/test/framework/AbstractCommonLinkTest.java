/*
 * Base for link tests that run against any ILinkTestHelper implementation and remove the links
 * they save once the test ends. setHelper wraps the given helper in LinkTestHelperWrapper. The
 * wrapper forwards every call unchanged. It also appends each link passed to saveLink, saveLinks
 * or saveUnregisteredLink to the linksCreated list it shares with this test. A harness calls
 * setHelper, then doSetup, runs the test, and then calls doTearDown, which runs tearDown and
 * deletes every recorded link through the same wrapper. Links that are created but never saved are
 * not recorded.
 */
package com.ibm.team.links.common.test.framework;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IFichier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Superclass for the shared link tests.
 */
public abstract class AbstractCommonLinkTest extends AbstractLinkTest
{
    /**
     * Always holds the wrapper, never the raw helper. It stays null until setHelper runs, so
     * before that helper() returns null and refFactory() throws NullPointerException.
     */
    private ILinkTestHelper helper;
	/**
	 * The wrapper holds this same list instance, so links saved through helper() show up here for
	 * teardown. The wrapper's save methods only ever add to it.
	 */
	private Collection<ILink> linksCreated = new ArrayList();

    public AbstractCommonLinkTest(String name)
    {
        super(name);
    }

    public void setHelper(ILinkTestHelper helper)
    {
        // Each call builds a new wrapper around the same list, so replacing the helper keeps the
        // links recorded so far, and later deletions go through the newest helper.
        this.helper = new LinkTestHelperWrapper(helper, linksCreated);
    }

    public ILinkTestHelper helper()
    {
        return helper;
    }

    protected IReferenceFactory refFactory()
    {
        // Read through the wrapper, which forwards to the wrapped helper, so the factory always
        // matches the current implementation.
        return helper().referenceFactory();
    }

    /**
     *  Make #setUp and #tearDown publicly available.
     */
    public void doSetup() throws Exception
    {
        setUp();
    }

    /**
     *  Make #setUp and #tearDown publicly available.
     */
    public void doTearDown() throws Exception
    {
        // tearDown runs before any link is deleted. The deletions then go through the wrapper,
        // which forwards them without changing the list.
        tearDown();
        // A link saved twice is recorded twice, so it is deleted twice. Any
        // TeamRepositoryException other than ItemNotFoundException ends the loop and propagates,
        // and the remaining links are not deleted.
        for (ILink link : linksCreated)
        {
            try{
                helper.deleteLink(link);
            }catch(ItemNotFoundException e)
            {
                // This exception is only expected if the link has already been deleted.
            }
        }
    }
    
    /**
     * Each implementation has its own helper but we need a common helper for 
     * this test suite. The wrapper class simply delegates to the implementation
     * helper and keeps track of all the links created using the helper.
     * These links are deleted on teardown to ensure a clean repository for 
     * the next test. 
     */
    private static class LinkTestHelperWrapper implements ILinkTestHelper
    {
        /**
         * The implementation-specific helper that every call is forwarded to.
         */
        final ILinkTestHelper helper;
    	/**
    	 * The outer test's linksCreated instance; the wrapper appends to it but never clears it.
    	 */
    	final Collection<ILink> linksCreated;
    	
        LinkTestHelperWrapper(ILinkTestHelper helper, Collection<ILink> links)
        {
            this.helper = helper;
            linksCreated = links;
        }
        
		public ILink createLink(String linkTypeId, IReference source,
				IReference target) throws TeamRepositoryException {
			// Nothing is recorded here. Only a save that returns normally puts a link on the
			// teardown list, so a link that is created but never saved is not deleted at teardown.
			ILink result = helper.createLink(linkTypeId, source, target);
			return result;
		}

		public ILink createLink(String linkTypeId,
				IReference endpoint1, String endpoint2Id,
				IReference endPoint2) throws TeamRepositoryException {
			ILink result = helper.createLink(linkTypeId, endpoint1, endpoint2Id, endPoint2);
			return result;
		}

		/**
		 * Deleting does not take the link off the list, so teardown deletes it again and relies on
		 * its ItemNotFoundException catch.
		 */
		public void deleteLink(ILink link) throws TeamRepositoryException {
			helper.deleteLink(link);
		}

		public void deleteLinks(Collection<ILink> links) throws TeamRepositoryException {
			helper.deleteLinks(links);
			
		}

		public ILinkCollection findLinks(IItemReference[] endpoints)
				throws TeamRepositoryException {
			return helper.findLinks(endpoints);
		}

		public ILinkCollection findLinks(String[] linkTypeIds)
				throws TeamRepositoryException {
			return helper.findLinks(linkTypeIds);
		}

		public ILinkCollection findLinksByEndPoint(IReference endpoint)
				throws TeamRepositoryException {
			return helper.findLinksByEndPoint(endpoint);
		}

		public ILinkCollection findLinksByEndPoint(String linkTypeId,
				IReference endpoint) throws TeamRepositoryException {
			return helper.findLinksByEndPoint(linkTypeId, endpoint);
		}

		public ILinkCollection findLinksByEndPoint(String[] linkTypeIds,
				IReference endpoint) throws TeamRepositoryException {
			return helper.findLinksByEndPoint(linkTypeIds, endpoint);
		}

		public ILinkCollection findLinksByEndPoint(String[] linkTypeIds,
				IReference[] endpoints) throws TeamRepositoryException {
			return helper.findLinksByEndPoint(linkTypeIds, endpoints);
		}

		public ILinkCollection findLinksByItemType(String[] linkTypeIds,
				IItemType itemType) throws TeamRepositoryException {
			return helper.findLinksByItemType(linkTypeIds, itemType);
		}

		public ILinkCollection findLinksBySource(IReference source, boolean ignoreUriQueryParams)
				throws TeamRepositoryException {
			return helper.findLinksBySource(source, ignoreUriQueryParams);
		}

		public ILinkCollection findLinksBySource(IReference source)
				throws TeamRepositoryException {
			return helper.findLinksBySource(source);
		}

		public ILinkCollection findLinksBySource(String linkTypeId,
				IReference source) throws TeamRepositoryException {
			return helper.findLinksBySource(linkTypeId, source);
		}

		public ILinkCollection findLinksBySource(String[] linkTypeIds,
				IReference source) throws TeamRepositoryException {
			return helper.findLinksBySource(linkTypeIds, source);
		}

		public ILinkCollection findLinksBySource(String[] linkTypeIds,
				IReference[] sources) throws TeamRepositoryException {
			return helper.findLinksBySource(linkTypeIds, sources);
		}

		public ILinkCollection findLinksBySourceItemType(String[] linkTypeIds,
				IItemType sourceItemType) throws TeamRepositoryException {
			return helper.findLinksBySourceItemType(linkTypeIds, sourceItemType);
		}

		public ILinkCollection findLinksByTarget(IReference target, boolean ignoreUriQueryParams)
				throws TeamRepositoryException {
			return helper.findLinksByTarget(target, ignoreUriQueryParams);
		}

		public ILinkCollection findLinksByTarget(IReference target)
				throws TeamRepositoryException {
			return helper.findLinksByTarget(target);
		}

		public ILinkCollection findLinksByTarget(String linkTypeId,
				IReference target) throws TeamRepositoryException {
			return helper.findLinksByTarget(linkTypeId, target);
		}

		public ILinkCollection findLinksByTarget(String[] linkTypeIds,
				IReference target) throws TeamRepositoryException {
			return helper.findLinksByTarget(linkTypeIds, target);
		}

		public ILinkCollection findLinksByTarget(String[] linkTypeIds,
				IReference[] targets) throws TeamRepositoryException {
			return helper.findLinksByTarget(linkTypeIds, targets);
		}

		public ILinkCollection findLinksByTargetItemType(String[] linkTypeIds,
				IItemType targetItemType) throws TeamRepositoryException {
			return helper.findLinksByTargetItemType(linkTypeIds, targetItemType);
		}

		public ILinkCollection findLinks(String[] linkTypeIds,
		      boolean requireSourceAndTarget, IReference[] sourceReferences,
		      IItemType sourceItemType,
		      boolean ignoreSourceUriQueryParams,
		      IReference[] targetReferences,
		      IItemType targetItemType,
		      boolean ignoreTargetUriQueryParams)
		   throws TeamRepositoryException
		{
			// All eight filters are passed by position. Swapping the two IReference[] arguments or
			// the two ignore flags would still compile, but it would filter the wrong side.
			return helper.findLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, ignoreSourceUriQueryParams, targetReferences, targetItemType, ignoreTargetUriQueryParams);
		}
		
		public String getFileContents(IFichier file) throws TeamRepositoryException
		{
			return helper.getFileContents(file);
		}
		
		public IReferenceFactory referenceFactory()
		{
			return helper.referenceFactory();
		}

		public void saveLink(ILink link) throws TeamRepositoryException
		{
			// The link is recorded only after the save returns. If the save throws, the link is
			// not added and teardown will not try to delete it.
			helper.saveLink(link);
			linksCreated.add(link);
		}

		public void saveLinks(List<ILink> links) throws TeamRepositoryException
		{
			helper.saveLinks(links);
			// The whole batch is added only after saveLinks returns, so a batch that throws leaves
			// none of its links recorded.
			linksCreated.addAll(links);
		}

		public void saveUnregisteredLink(ILink link) throws TeamRepositoryException
		{
			helper.saveUnregisteredLink(link);
			// Unregistered links are tracked the same way, so they are also deleted at teardown.
			linksCreated.add(link);
		}

		public void setFileContents(IFichier file, String contents) throws TeamRepositoryException
		{
			helper.setFileContents(file, contents);
		}
		
		public ILinkCollection followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] childItemHandles)
				throws TeamRepositoryException{
			return helper.followLinks(up, down, linkTypeIds, childItemHandles);
		}

		public void archiveLink(ILink link) throws TeamRepositoryException {
			// Archiving leaves the list unchanged, so an archived link that was saved is still
			// deleted at teardown.
			helper.archiveLink(link);
		}

		public void archiveLinks(Collection<ILink> links) throws TeamRepositoryException {
			helper.archiveLinks(links);
		}
		
		public ILinkCollection findAllLinkStates(IReference endpoint) throws TeamRepositoryException {
			return helper.findAllLinkStates(endpoint);
		}

		public void setAutoLinkArchivingEnabled(boolean b) throws TeamRepositoryException {
			helper.setAutoLinkArchivingEnabled(b);
		}
		
		public boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException {
			return helper.isAutoLinkArchivingEnabled();
		}
    }
}
