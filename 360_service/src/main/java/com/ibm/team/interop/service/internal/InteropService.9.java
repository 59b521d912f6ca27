/*
 * Keeps the link service's links between external URIs, ExternalProxy items and local repository
 * items, and the blocking and depends-on links between proxies. Each lookup builds a reference to
 * an item or URI, queries one link type by source or by target, and checks the other end's
 * reference kind and item type, throwing InternalRepositoryException when either is unexpected.
 * When resolving the proxy for a URI or for a local item, proxies scheduled for deletion or no
 * longer existing are skipped, and more than one remaining proxy is an error. Blocking and
 * depends-on links are created inside a transaction, and creation is skipped when a link to the
 * same proxy id already exists. The fetch helpers resolve proxies, external states, sync rules and
 * connections to complete state through the item service.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class InteropService extends AbstractInteropService implements IInteropService,IInternalInteropService,ICredentialStrings {

    /**
     * Uses the state already carried on the handle when that state is complete, and otherwise
     * fetches the complete item, so callers get a complete ExternalProxy whether the handle
     * arrived bare, partial or full.
     */
    private ExternalProxy getFullProxyState( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        ExternalProxy proxy = null;
        if (proxyHandle.hasFullState())
            proxy = (ExternalProxy) proxyHandle.getFullState();
        
        // Reached with null when the handle had no state, and with a partial proxy when the
        // carried state was incomplete; both cases fall back to a complete fetch.
        if (proxy == null || !proxy.isComplete())
            proxy = (ExternalProxy) itemService().fetchItem( proxyHandle, IRepositoryItemService.COMPLETE );
        
        return proxy;
    }

    /**
     * Ensure the specified external state is fully resolved.
     */
    private ExternalState getFullExternalState(IExternalStateHandle xstateHandle)
            throws TeamRepositoryException {
        ExternalState xstate;
        // A handle that names a state id gets that exact historical state through fetchState; a
        // handle without one gets the item's current state through fetchItem.
        if (xstateHandle.hasStateId())
            xstate = (ExternalState)itemService().fetchState(xstateHandle, IRepositoryItemService.COMPLETE);
        else
            xstate = (ExternalState)itemService().fetchItem(xstateHandle, IRepositoryItemService.COMPLETE);
        return xstate;
    }

    /**
     * Create a link from the specified URI to the specified ExternalProxy.
     */
    private void linkExternalToProxy(URI uri, IExternalProxyHandle proxyh) throws TeamRepositoryException {
        // The message is built only when debug logging is on, so the NLS formatting costs nothing
        // otherwise.
        Log log = getLog();
        if (log.isDebugEnabled())
            log.debug(NLS.bind("Creating a link from URI {0} to ExternalProxy [{1}]", //$NON-NLS-1$
                uri, new Object[] { proxyh.getItemId() } ));
            
        // The URI is the link source and the proxy the target under the "external" link type;
        // getExternalLinkUri and findProxyHandleForUri read this link type from the opposite ends,
        // so this direction must stay as it is.
        IReference source = linkService().referenceFactory().createReferenceFromURI(uri);
        IReference target = linkService().referenceFactory().createReferenceToItem(proxyh);
        ILink link = linkService().createLink("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            source, target);
        linkService().saveLink(link);
    }

    /**
     * Reverse of linkExternalToProxy: finds "external" links whose target is the proxy and returns
     * the URI of the first link's source, or null when there is none; when several links exist,
     * only the first one the iterator yields is used.
     */
    private URI getExternalLinkUri( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(proxyHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;

        ILink link = (ILink) links.iterator().next();
        IReference source = link.getSourceRef();
        // Sources of this link type are expected to be URI references, so any other kind is
        // reported as an internal error instead of being cast.
        if (!source.isURIReference())
            throw new InternalRepositoryException(NLS.bind(
                "unexpected source reference type: {0}", //$NON-NLS-1$
                source.getClass().getName()));

        return ((IURIReference)source).getURI();
    }
    
    /**
     * Create a link from the specified ExternalProxy to the specified item.
     */
    private void linkProxyToItem(IExternalProxyHandle proxyh, IItemHandle itemh, String comment)
            throws TeamRepositoryException {
        // The comment is optional; with null, the proxy reference is created without one instead
        // of carrying a null comment.
        IReference source = comment == null ? linkService().referenceFactory().createReferenceToItem(proxyh) : linkService().referenceFactory().createReferenceToItem(proxyh, comment);
        IReference target = linkService().referenceFactory().createReferenceToItem(itemh);
        // The proxy is the source and the local item the target; getLinkedItemHandle reads this
        // link type by source and findProxyLinkForItem reads it by target.
        ILink link = linkService().createLink("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            source, target);
        linkService().saveLink(link);
    }

    /**
     * Delegates to the static variant so the static verifyLinkedExternalProxyHandles can resolve
     * linked items with a link service passed in explicitly.
     */
    protected IItemHandle getLinkedItemHandle( IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        return getLinkedItemHandle( linkService(), proxyHandle );
    }
    
    /**
     * Follows the "item" link from a proxy to its local item and returns null when the proxy has
     * no such link; when several exist, only the first one the iterator yields is used.
     */
    private static IItemHandle getLinkedItemHandle( ILinkServiceLibrary linkService, IExternalProxyHandle proxyHandle ) throws TeamRepositoryException {
        IReference source = linkService.referenceFactory().createReferenceToItem(proxyHandle);
        ILinkCollection links = linkService.findLinksBySource("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;

        ILink link = (ILink) links.iterator().next();
        IReference target = link.getTargetRef();
        if (!target.isItemReference())
            throw new InternalRepositoryException(NLS.bind(
                "unexpected target reference type: {0}", //$NON-NLS-1$
                target.getClass().getName()));

        IItemHandle itemHandle = ((IItemReference)target).getReferencedItem();
        // Return a plain handle without a state id.
        if (itemHandle.hasStateId())
        {
            // Rebuilding the handle from its item type and id with a null state id stops it
            // pointing at one stored state, so the caller gets a handle to the item as a whole.
            itemHandle = (IItemHandle)itemHandle.getItemType().createItemHandle(itemHandle.getItemId(), null);
        }
        return itemHandle;
    }

    /**
     * Create a comment that will be placed on the link from the change item to the external connection.
     * The passed in syncRule supplies the external type name and identifier.
     */
    private String createItemLinkComment(IExternalState xstate, ISyncRule syncRule, URI uri) {
        // The type name and id come from the sync rule when one is given; without a rule, or when
        // the rule yields no id, the id falls back to the URI decoded as UTF-8, so a "%20" in the
        // URI becomes a space.
        String externalTypeName = null, externalId = null;
        if (syncRule != null) {
            externalTypeName = syncRule.getExternalTypeName();
            externalId = getExternalIdentifier(xstate, syncRule);
        }
        if (externalId == null && uri != null) {
            // Every Java platform must support UTF-8, so the exception cannot be thrown for this
            // charset name.
            try { externalId = URLDecoder.decode(uri.toString(),"UTF-8"); } catch (UnsupportedEncodingException e) {}//$NON-NLS-1$
        }

        final String comment;
        // The message is chosen as follows: no id and no type gives the UNKNOWN message; a type
        // but no id gives the NO_ID message bound with the type name; any id gives the NO_TYPE
        // message bound with the id alone, and the type name is then left out even when it is
        // known.
        if (externalId == null) {
            if (externalTypeName == null)
                comment = Messages.getServerString("InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_UNKNOWN"); //$NON-NLS-1$
            else
                comment = NLS.bind(Messages.getServerString(
                    "InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_NO_ID"), //$NON-NLS-1$
                    (externalTypeName)
                );
        }
        else {
            comment = NLS.bind(Messages.getServerString(
                "InteropService.EXTERNAL_CONNECTION_LINK_COMMENT_NO_TYPE"), //$NON-NLS-1$
                (externalId)
            );
        }
        return comment;
    }

    /**
     * Provide the external proxy corresponding to the specified information,
     * or null if none exists.
     */
    private IExternalProxy findProxyForUri(URI uri) throws TeamRepositoryException {
        // Returns null when no live proxy is linked to the URI; the call below it throws when more
        // than one is.
        IExternalProxyHandle proxyHandle = findProxyHandleForUri(uri);
        if (proxyHandle == null)
            return null;
        return (IExternalProxy)itemService().fetchItem(proxyHandle, IRepositoryItemService.COMPLETE);
    }

    @Override
    protected ILink findProxyLinkForItem(IItemHandle itemHandle) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(itemHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.item", //$NON-NLS-1$
            target).getAllLinksFromHereOn();

        if (links == null || links.size() == 0)
            return null;

        ILink proxyLink = null;
        for (ILink link : links){
            IReference source = link.getSourceRef();
            // The source of an "item" link must be an item reference to an ExternalProxy; anything
            // else is treated as an internal error rather than skipped.
            if (!source.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "Unexpected source reference type: {0}", //$NON-NLS-1$
                    source.getClass().getName()));    
            IItemHandle sourceItemHandle = ((IItemReference)source).getReferencedItem();
            if( !( sourceItemHandle instanceof IExternalProxyHandle ) ){
                throw new InternalRepositoryException( NLS.bind(
                        "Unexpected source object type: {0}", //$NON-NLS-1$
                        sourceItemHandle.getClass().getName() ) );
            }
            // Checked before existence, so a proxy that is pending deletion does not count as a
            // second proxy for the item even when it still exists.
            if( ProxySyncTask.isDeletionScheduled( (IExternalProxyHandle)sourceItemHandle, distributedService() ) ){
                continue;
            }
            if( itemService().itemExists(sourceItemHandle) ){
                // multiple proxies should never point to the same item
                if( null != proxyLink ){
                    throw new InternalRepositoryException( NLS.bind(
                        "More than one item is linked to the same proxy for item id {0}", //$NON-NLS-1$
                        itemHandle.getItemId().getUuidValue() ) );
                }
                proxyLink = link;    
            }
        }
        return proxyLink;
    }

    /**
     * Collects the live proxies that the URI links to, fails through
     * verifyLinkedExternalProxyHandles when more than one distinct proxy remains, and otherwise
     * returns the single one or null.
     */
    private IExternalProxyHandle findProxyHandleForUri(URI uri) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceFromURI(uri);
        ILinkCollection links = linkService().findLinksBySource("com.ibm.team.interop.linktype.external", //$NON-NLS-1$
            source).getAllLinksFromHereOn();

        if (links == null || links.size() == 0)
            return null;

        // Keying by item id makes two links from the URI to the same proxy collapse into one
        // entry, so duplicate links alone do not raise the multiple-proxy error.
        Map<UUID,IExternalProxyHandle> proxyHandles = new HashMap<UUID,IExternalProxyHandle>();
        for (ILink link : links){
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "Unexpected target reference type: {0}", //$NON-NLS-1$
                    target.getClass().getName()));    
            IItemHandle targetItemHandle = ((IItemReference)target).getReferencedItem();
            if( !( targetItemHandle instanceof IExternalProxyHandle ) ){
                throw new InternalRepositoryException( NLS.bind(
                        "Unexpected target object type: {0}", //$NON-NLS-1$
                        targetItemHandle.getClass().getName() ) );
            }
            if( ProxySyncTask.isDeletionScheduled( (IExternalProxyHandle)targetItemHandle, distributedService() ) ){
                continue;
            }
            if( itemService().itemExists(targetItemHandle) ){
                proxyHandles.put(targetItemHandle.getItemId(), (IExternalProxyHandle)targetItemHandle);
            }
        }
        // Verification must run before the first value is taken; without it, one of several
        // proxies would be returned in arbitrary HashMap order.
        verifyLinkedExternalProxyHandles(linkService(), uri, proxyHandles.values(), getPublicRepositoryURL(), getLog());
        // The map is empty when every linked proxy was scheduled for deletion or no longer exists,
        // which yields null just as having no links does.
        return proxyHandles.size() != 0 ? proxyHandles.values().iterator().next() : null;
    }

    /**
     * Does nothing for zero or one handle; with two or more it builds a message listing one
     * location per proxy, logs it at debug level when a logger is given, and throws, so the caller
     * never continues with an ambiguous URI.
     */
    public static void verifyLinkedExternalProxyHandles(final ILinkServiceLibrary linkService, final URI uri, final Collection<IExternalProxyHandle> proxyHandles, String publicRepoURL, Log logger) throws TeamRepositoryException {
        if (proxyHandles.size() > 1 ){
             StringBuffer items = new StringBuffer();
             for (IExternalProxyHandle proxyHandle : proxyHandles) {
                 IItemHandle itemHandle = getLinkedItemHandle(linkService, proxyHandle);
                 // The location shown is that of the proxy's linked local item, or of the proxy
                 // itself when it has no item link; it is absolute when a public repository URL is
                 // known and relative otherwise.
                 Location loc = Location.itemLocation(itemHandle != null ? itemHandle : proxyHandle, publicRepoURL);
                 items.append('\n').append( publicRepoURL != null ? loc.toAbsoluteUri() : loc.toRelativeUri());
             }
             String msg = NLS.bind(
                     Messages.getServerString("InteropService.ERROR_MULTIPLE_LINK_TO_EXTERNAL_URI"), uri,  //$NON-NLS-1$
                     items.toString()); 
             if (logger != null && logger.isDebugEnabled())
                 logger.debug(msg); 
             throw new InternalRepositoryException( msg );
         }
    }
    
    /**
     * Locate the sync rule corresponding to the specified proxy.
     */
    private ISyncRule getSyncRule( IExternalProxy proxy ) throws TeamRepositoryException {
        // The cast to ExternalProxy reaches the sync rule handle; a proxy without a rule yields
        // null instead of a fetch.
        ISyncRuleHandle syncRuleHandle = ((ExternalProxy)proxy).getSyncRule();
        if (syncRuleHandle == null)
            return null;
        return (ISyncRule)itemService().fetchItem((IItemHandle)syncRuleHandle, IRepositoryItemService.COMPLETE);
    }

    /**
     * Navigate from the sync rule to the corresponding external repository connection.
     */
    private IExternalRepositoryConnection getSyncRuleExternalRepositoryConnection(ISyncRule syncRule) throws TeamRepositoryException {

        IExternalRepositoryConnection externalConnection;
        // A sync rule without an external repository handle yields null rather than a fetch.
        IExternalRepositoryConnectionHandle externalConnectionHandle = syncRule.getExternalRepository();
        if (externalConnectionHandle != null)
             externalConnection = fetchExternalRepositoryConnection(externalConnectionHandle, false);
        else
            externalConnection = null;
        return externalConnection;
        
    }

    /**
     * Returns null when the rule names no item manager, either null or empty; otherwise it
     * resolves the manager by that name and lets it decide the linked item's process area.
     */
    @Override
    public IProcessArea getLinkedItemProcessArea(ISyncRule syncRule, IItemHandle linkedItemHandle) throws TeamRepositoryException{
        //get item manager for rule 
        if( syncRule.getItemManager() == null || syncRule.getItemManager().length() == 0 )
            return null;
        IInteropItemManager itemManager = getItemManager( syncRule.getItemManager() );
        // query item  manager with item to return the process area
        return  itemManager.getProcessArea(linkedItemHandle);
    }

    /**
     * Returns the first development line, in the order the fetch yields them, that has a current
     * iteration; it returns null when the project area has no lines or none has a current
     * iteration, and the length check skips the fetch for an empty array.
     */
    private IDevelopmentLine findCurrentDevelopmentLine(IProjectArea projectArea) throws TeamRepositoryException {
        IDevelopmentLineHandle[] devLineHandles = projectArea.getDevelopmentLines();
        if (devLineHandles.length == 0)
            return null;
        for (IItem item : itemService().fetchItems(devLineHandles, IRepositoryItemService.COMPLETE)) {
            IDevelopmentLine devLine = (IDevelopmentLine) item; 
            if (devLine.getCurrentIteration() != null)
                return devLine;
        }
        return null;
    }
    
    
    /**
     * Runs in a transaction so that the duplicate check and the new link happen together; the link
     * goes from the blocking proxy to the blocked proxy, under the incoming or outgoing link type
     * chosen by the flag.
     */
    private void linkBlockingProxy( final IExternalProxyHandle blockingProxyHandle, final IExternalProxyHandle blockedProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                @SuppressWarnings("unchecked")
                Set<IExternalProxyHandle> blockedProxies = findBlockedProxies( blockingProxyHandle, incoming );
                // findBlockedProxies returns null rather than an empty set when there are no
                // links, so this check is needed before iterating.
                if( null != blockedProxies ) {
                    for (IExternalProxyHandle blockedProxy : blockedProxies) {
                        // Matching by item id treats handles to different states of the same proxy
                        // as the same proxy, so a second link is not created for it.
                        if( blockedProxyHandle.sameItemId( blockedProxy ) )
                            return null;
                    }
                }
                IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxyHandle);
                IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxyHandle);
                // The same incoming flag picks the link type in findBlockedProxies,
                // findBlockingProxies and both unlink methods, so links created here are only
                // found when the flag given there matches.
                ILink link = linkService().createLink(incoming?
                        "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
                    source, target );
                linkService().saveLink(link);
                return null;
            }
        });
    }

    /**
     * Creates a depends-on link within a transaction and returns early when findDependentProxies
     * for the depended-on proxy already includes the dependent proxy's item id.
     */
    private void linkDependsOnProxy( final IExternalProxyHandle dependsOnProxyHandle, final IExternalProxyHandle dependentProxyHandle ) throws TeamRepositoryException {
        runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                @SuppressWarnings("unchecked")
                Set<IExternalProxyHandle> dependentProxies = findDependentProxies( dependsOnProxyHandle );
                if( null != dependentProxies ) {
                    for (IExternalProxyHandle dependentProxy : dependentProxies) {
                        if( dependentProxyHandle.sameItemId( dependentProxy ) )
                            return null;
                    }
                }
                // The dependent proxy is the source and the depended-on proxy the target,
                // reversing the parameter order; findDependsOnProxies reads by source and
                // unlinkDependsOnProxy deletes by target, both relying on this direction.
                IReference source = linkService().referenceFactory().createReferenceToItem(dependentProxyHandle);
                IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxyHandle);
                ILink link = linkService().createLink("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
                    source, target );
                linkService().saveLink(link);
                return null;
            }
        });
    }

    /**
     * Deletes every blocking link of the chosen direction whose source is this proxy, removing all
     * its blocked relations at once; it does nothing when there is none.
     */
    private void unlinkBlockingProxy( final IExternalProxyHandle blockingProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxyHandle);
        ILinkCollection links = linkService().findLinksBySource(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Deletes every depends-on link that targets this proxy, so all proxies depending on it lose
     * that link; it does nothing when there is none.
     */
    private void unlinkDependsOnProxy( final IExternalProxyHandle dependsOnProxyHandle ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(dependsOnProxyHandle);
        ILinkCollection links = linkService().findLinksByTarget("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Deletes every blocking link of the chosen direction that targets this proxy, removing it
     * from all of its blockers' lists.
     */
    private void unlinkBlockedProxy( final IExternalProxyHandle blockedProxyHandle, final boolean incoming ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxyHandle);
        ILinkCollection links = linkService().findLinksByTarget(incoming ?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ +
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return;
        linkService().deleteLinks(links);
    }

    /**
     * Returns the source proxies of blocking links that target the given proxy, or null rather
     * than an empty set when no link exists, so callers must check for null.
     */
    private Set<IExternalProxyHandle> findBlockingProxies( IExternalProxyHandle blockedProxy, boolean incoming ) throws TeamRepositoryException {
        IReference target = linkService().referenceFactory().createReferenceToItem(blockedProxy);
        ILinkCollection links = linkService().findLinksByTarget(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ +
            target).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        // The set is sized to the link count, since each link adds at most one handle.
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference source = link.getSourceRef();
            if (!source.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected source reference type: {0}",  //$NON-NLS-1$
                    source.getClass().getName()));
            IItemHandle sourceItem = ((IItemReference)source).getReferencedItem();
            if( !(sourceItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected source object type: {0}", //$NON-NLS-1$
                     sourceItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)sourceItem);
        }
        return proxySet;
    }

    /**
     * Follows depends-on links from the dependent proxy, as source, to the proxies it depends on,
     * as targets; it returns null when there are none.
     */
    private Set<IExternalProxyHandle> findDependsOnProxies( IExternalProxyHandle dependentProxy ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(dependentProxy);
        ILinkCollection links = linkService().findLinksBySource("com.ibm.team.interop.linktype.incomingDependsOn", //$NON-NLS-1$
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target reference type: {0}", //$NON-NLS-1$
                    target.getClass().getName()));
            IItemHandle targetItem = ((IItemReference)target).getReferencedItem();
            if( !(targetItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target object type: {0}", //$NON-NLS-1$
                     targetItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)targetItem);
        }
        return proxySet;
    }

    /**
     * Mirror of findBlockingProxies: it returns the target proxies of blocking links whose source
     * is the given proxy, or null when none exist; linkBlockingProxy uses it to avoid creating a
     * duplicate link.
     */
    private Set<IExternalProxyHandle> findBlockedProxies( IExternalProxyHandle blockingProxy, boolean incoming ) throws TeamRepositoryException {
        IReference source = linkService().referenceFactory().createReferenceToItem(blockingProxy);
        ILinkCollection links = linkService().findLinksBySource(incoming?
                "com.ibm.team.interop.linktype.incomingBlocking":"com.ibm.team.interop.linktype.outgoingBlocking", //$NON-NLS-1$ + 
            source).getAllLinksFromHereOn();
        if (links == null || links.size() == 0)
            return null;
        final Set<IExternalProxyHandle> proxySet = new HashSet<IExternalProxyHandle>(links.size());
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            ILink link = (ILink) iter.next();
            IReference target = link.getTargetRef();
            if (!target.isItemReference())
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target reference type: {0}",  //$NON-NLS-1$
                    target.getClass().getName()));
            IItemHandle targetItem = ((IItemReference)target).getReferencedItem();
            if( !(targetItem instanceof IExternalProxyHandle) )
                throw new InternalRepositoryException(NLS.bind(
                    "unexpected target object type: {0}", //$NON-NLS-1$
                    targetItem.getClass().getName()));
            proxySet.add((IExternalProxyHandle)targetItem);
        }
        return proxySet;
    }

}
