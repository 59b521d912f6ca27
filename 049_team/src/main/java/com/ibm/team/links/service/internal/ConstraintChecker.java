package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Utility class for checking whether or not certain link operations are permitted.
 */
class ConstraintChecker
{
    /** The new-line character for formatting error messages. */
    private static final char NEW_LINE = '\n';

    /** The tab character for formatting error messages. */
    private static final char INDENT = '\t';

    /** The ID of the component whose correctness is being checked.
     * Note that this may be <code>null</code>. */
    private final String componentId;

    /** A map from link type ID to an error message to throw if the link type mismatches componentId.
     * If an entry in this map maps to a zero-length String, then we know the
     * link type permits the link operation in question. */
    private final ConcurrentMap<String, String> okToTouch = new ConcurrentHashMap<String, String>();

    /**
     * Initializes a new instance of this checker.
     *
     * @param componentId
     *            The ID of the component whose correctness is being checked. Note that this may be
     *            <code>null</code>. A <code>null</code> value for this parameter indicates that the
     *            creator does not represent an Eclipse plugin but is instead a remote client. This
     *            is important for link types that limit link operations to a particular Eclipse
     *            plugin. Specifically, the link operation will be denied for a remote client.
     */
    public ConstraintChecker(String componentId)
    {
        // Null means a remote client, not a plugin component.
        this.componentId = componentId;
    }

    /**
     * Checks whether the component has permission to manipulate a link with the supplied item ID in
     * the ways performed by the caller, which is typically to update or delete the link.
     *
     * @param linkItemId
     *            The item ID of the link to be checked.
     * @param repoSvc
     *            The service with which to fetch data.
     * @param mustBeRegistered
     *            Whether or not this link type must have been registered in order to perform the
     *            requested operation. If <code>true</code>, failure to find the link type will
     *            result in an <code>InternalRepositoryException</code>.
     * @throws TeamRepositoryException
     *             If the component does not have permission to modify the link, or if anything
     *             else goes wrong. Note that mustBeRegistered may cause an exception to be thrown
     *             if the link type cannot be found.
     */
    public void checkComponentPermission(UUID linkItemId, IRepositoryItemService repoSvc,
            boolean mustBeRegistered) throws TeamRepositoryException
    {
        // The type comes from the stored link, fetched in full; a failed fetch propagates before
        // any permission check.
        final IItemHandle h = ILink.ITEM_TYPE.createItemHandle(linkItemId, null);
        final AuditableLink link = (AuditableLink) repoSvc.fetchItem(h,
                IRepositoryItemService.COMPLETE);
        final String linkTypeId = link.getLinkTypeId();
        checkComponentPermission(linkTypeId, mustBeRegistered);
    }

    /**
     * Checks whether the component has permission to manipulate a link of the given link type.
     *
     * @param linkTypeId
     *            The link type ID of the link whose manipulation needs to be checked.
     * @param mustBeRegistered
     *            Whether or not this link type must have been registered in order to perform the
     *            requested operation. If <code>true</code>, failure to find the link type will
     *            result in an <code>InternalRepositoryException</code>.
     * @throws InternalRepositoryException
     *             If the component does not have permission to modify the link. Note that
     *             mustBeRegistered may cause this exception to be thrown if the link type cannot
     *             be found.
     */
    public void checkComponentPermission(String linkTypeId, boolean mustBeRegistered)
            throws InternalRepositoryException
    {
        // Results are cached per link type ID for the life of this checker. An empty string means
        // allowed; any other text is the denial message, rethrown on every later call. A null
        // linkTypeId throws NullPointerException, since ConcurrentHashMap rejects null keys.
        String msg = okToTouch.get(linkTypeId);
        if (msg == null)
        {
            msg = ""; // ok until proven otherwise //$NON-NLS-1$

            // get the link type and determine whether it allows the operation.
            ILinkType linkType = null;
            try
            {
                // An unregistered type is reported by IllegalArgumentException. With
                // mustBeRegistered false, linkType stays null and the type is treated as allowed.
                linkType = LinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
            }
            catch(IllegalArgumentException e)
            {
                if (mustBeRegistered)
                {
                    final StringBuffer buffer = new StringBuffer(150);
                    buffer.append("Link type must be registered."); //$NON-NLS-1$
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Link Type: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           linkTypeId
                                   });
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Requesting Component:  {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           componentId
                                   });
                    buffer.append(msg);

                    msg = buffer.toString();
                    // This is thrown before anything is stored, so an unregistered type is looked
                    // up again on each call.
                    throw new InternalRepositoryException(msg);
                }
            }
            // Unconstrained types, and unregistered ones that got this far, are always allowed.
            if ((linkType != null) && linkType.isConstrained())
            {

                final String linkTypeComponentId = linkType.getComponentId();
                if (linkTypeComponentId == null)
                {
                    // A constrained type with no defining component is allowed, but this returns
                    // before caching, so the registry is consulted on every call for it.
                    return;
                }
                // A null componentId is the remote-client case: it is denied for every constrained
                // type that has a defining component.
                if (componentId == null)
                {
                    // the operation is being performed by a remote client
                    final StringBuffer buffer = new StringBuffer(150);
                    buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Link Type: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           linkTypeId
                                   });
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Defining Component: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           linkTypeComponentId
                                   });
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    buffer.append("Requestor:  remote client"); //$NON-NLS-1$
                    msg = buffer.toString();
                }
                else if (!linkTypeComponentId.equals(componentId))
                {
                    // the operation is being performed by a predetermined component,
                    // but that component does not define the link
                    final StringBuffer buffer = new StringBuffer(150);
                    buffer.append("Links of this type may only be modified by the defining component."); //$NON-NLS-1$
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Link Type: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           linkTypeId
                                   });
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Defining Component: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           linkTypeComponentId
                                   });
                    buffer.append(msg);
                    buffer.append(NEW_LINE);
                    buffer.append(INDENT);
                    msg = NLS.bind("Requesting Component: {0}", //$NON-NLS-1$
                                   new Object[]
                                   {
                                           componentId
                                   });
                    buffer.append(msg);
                    msg = buffer.toString();
                }
            }
            // store the message, taking care to ensure that this is the first
            // writer for the key so all threads all get the same result
            final String msg2 = okToTouch.putIfAbsent(linkTypeId, msg);
            // Another thread stored a result first; using it keeps every caller of this type on
            // the same answer.
            if (msg2 != null)
            {
                msg = msg2; // if there was an existing message, use that one
            }
        }
        // Only a non-empty message, fresh or cached, denies the operation.
        if (msg.length() > 0)
        {
            throw new InternalRepositoryException(msg);
        }
    }

    /**
     * Check whether the current component has permission to modify the supplied link handles.
     *
     * @param links the link handles to check
     * @param querySvc the query service to use for accessing links on the server
     * @param mustBeRegistered Whether or not this link type must have been registered in order to perform the
     *                         requested operation. If <code>true</code>, failure to find the link type will
     *                         result in an <code>InternalRepositoryException</code>.
     * @throws TeamRepositoryException if the current component is not allowed to modify the
     *             supplied links or any other error occurs
     */
    public void checkComponentPermission(ILinkHandle[] links, IQueryService querySvc,
            boolean mustBeRegistered) throws TeamRepositoryException
    {
        // A set, so each distinct type is checked once however many links share it. All chunks are
        // queried before any type is checked.
        Set<String> linkTypes = new HashSet<String>();
        // page through link handles, 50 at a time
        int pageSize = 50;
        // Handles go to the query in chunks of at most 50; 120 handles give [0,50), [50,100) and
        // [100,120). An empty array runs no query and checks nothing, so it always passes.
        for (int start = 0; start < links.length; start += pageSize) {
            int beyond = start + pageSize;
            if (beyond > links.length) {
                beyond = links.length;
            }
            determineLinkTypes(links, start, beyond, linkTypes, querySvc);
        }
        for (String linkTypeId : linkTypes) {
            checkComponentPermission(linkTypeId, mustBeRegistered);
        }
    }

    /**
     * Queries the link type IDs of the links in the range [start, beyond) and adds them to linkTypes.
     */
    private void determineLinkTypes(ILinkHandle[] links, int start, int beyond, Set<String> linkTypes,
            IQueryService querySvc) throws TeamRepositoryException
    {
        BaseAuditableLinkQueryModel.AuditableLinkQueryModel model =
            BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
        final IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

        // construct the list of input arguments from the supplied links
        List<Object> queryParams = new ArrayList<Object>();
        // One placeholder per handle. The handle at position ndx - start in queryParams binds to
        // placeholders[ndx - start], so both must keep the same order and size.
        IItemHandleInputArg[] placeholders = new IItemHandleInputArg[beyond - start];
        for (int ndx = start; ndx < beyond; ++ndx) {
            ILinkHandle handle = links[ndx];
            queryParams.add(handle);
            IItemHandleInputArg placeholder = query.newItemHandleArg();
            placeholders[ndx - start] = placeholder;
        }

        // add the filter
        final IPredicate inPred = model._in(placeholders);
        query.filter(inPred);

        // select specific information to minimize bandwidth usage.
        query.select(model.name());

        // execute the query
        IDataQueryPage page = querySvc.queryData(query, queryParams.toArray(), 512);

        int pageSize;
        do
        {
            pageSize = page.getSize();

            // deal with all items from this page
            for (int rowNum = 0; rowNum < pageSize; rowNum++)
            {
                final IDataRow row = page.getRow(rowNum);
                // Column 0 is the only selected column, the link type ID stored for the link.
                final String linkTypeId = row.getString(0);
                linkTypes.add(linkTypeId);
            }

            // still more pages to be handled?
            if (page.hasNext())
            {
                // More rows remain, so fetch the next page with the same page size and keep adding
                // to linkTypes.
                final IQueryPage nextpage = querySvc.fetchPage(page.getToken(),
                        page.getNextStartPosition(), page.getSize());
                page = (IDataQueryPage) nextpage;
            }
            else
            {
                // we're done if there nowhere left to go
                return;
            }
        }
        while (true);
    }

}
