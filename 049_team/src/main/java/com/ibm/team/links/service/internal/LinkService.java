package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.common.internal.ReferenceUtils;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.links.internal.links.query.BaseReferenceQueryModel;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.links.service.internal.nls.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.lang.reflect.Array;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 *  The real implementation of the contents of ILinkService.
 *
 *  Users of ILinkService methods should read the javadoc for
 *  those methods for information about the methods and their
 *  usage.
 *
 */
public class LinkService extends AbstractService implements ILinkService {
    private static final String NLS_LINK_TYPE_IS_REGISTERED = "LinkService.LinkTypeIsRegistered"; //$NON-NLS-1$
    private static final String NLS_QUERY_IS_TOO_COMPLEX = "LinkService.QueryIsTooComplex"; //$NON-NLS-1$

    /**
     *  The maximum number of parameters for a query.
     */
    private static final int MAX_QUERY_PARAMETERS = 75;

    /**
     *  The maximum complexity of a single query.  A memo that
     *  has a simple reference has a complexity of 1.
     */
    private static final int MAX_COMPLEXITY = MAX_QUERY_PARAMETERS*2;

    private final ILinkServiceLibrary linkServiceLibrary = new AuditableLinkServiceLibrary(this);

    @SuppressWarnings("unchecked")
    @Override public Object getServiceLibrary(Class clazz) {
        final Object rv;

        // Only ILinkServiceLibrary is served. Any other class throws IllegalArgumentException.
        if (clazz == ILinkServiceLibrary.class) {
            rv = linkServiceLibrary;
        } else {
            String pattern = "The class {0} is not supported.  Only {1} is supported.";
            String message = NLS.bind(pattern, new Object[]{clazz, ILinkServiceLibrary.class.getName()});
            throw new IllegalArgumentException(message);
        }

        return rv;
    }

    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }
    
    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }
    
	@Override
    public void saveAuditableLink(final ILink link) throws TeamRepositoryException {
		// Validation runs before the transaction starts, so an invalid link saves nothing.
		AuditableLinkUtils.INSTANCE.validateLink(link, false);
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                try {
                    getRepoItemService().saveItem(link);
                } catch (PropertyConstraintException e) {
                    handlePropertyConstraintException(e, link);
                }
                return null;
            }
        });
	}

    @Override
    public void saveAuditableLinks(final ILink[] links) throws TeamRepositoryException {
        // An empty array returns without opening a transaction.
        if (links.length==0) {
            return;
        }
        // Every link is validated before the transaction, so one invalid link means none of them
        // is saved.
        for (ILink link : links) {
            AuditableLinkUtils.INSTANCE.validateLink(link, false);
        }
        // All links are saved in one transaction.
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                for (ILink link : links) {
                    try {
                        getRepoItemService().saveItem(link);
                    } catch (PropertyConstraintException e) {
                        handlePropertyConstraintException(e, link);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Adds the link type, and each set source and target URI with its length, to the message. Then
     * logs it and throws a new exception that keeps the original as its cause.
     */
    private void handlePropertyConstraintException(PropertyConstraintException e, ILink link) throws PropertyConstraintException {
        StringBuilder msg = new StringBuilder("Link URI Details: ");
        boolean logMsg = true;
        if (link == null) {
            msg.append("Link is null.");
            return;
        }
        else {
            String typeId = link.getLinkTypeId();
            String message = NLS.bind("Link type id: {0}.", new Object[] {typeId});
            msg.append(message);

            // Cast to Reference for isSetUri.
            Reference src = (Reference) link.getSourceRef();
            if (src != null && src.isSetUri() && src.getUri() != null) {
                String uri = src.getUri();
                int length = uri.length();
                message = NLS.bind("Source reference length: {0}, uri: {1}. ", new Object[] {length, uri});
                msg.append(' ');
                msg.append(message);
                logMsg = true;
            }

            Reference trg =  (Reference) link.getTargetRef();
            if (trg != null && trg.isSetUri() && trg.getUri() != null) {
                String uri = trg.getUri();
                int length = uri.length();
                message = NLS.bind("Target reference length: {0}, uri: {1}. ", new Object[] {length, uri});
                msg.append(' ');
                msg.append(message);
                logMsg = true;
            }
        }

        if (logMsg) {
            String message = NLS.bind("LinkService caught PropertyConstraintException. Reference URI details: {0}", new Object[] {msg});
            Log log = getLog();
            log.info(message, e);

            String exceptionMessage = e.getMessage();
            String thrownMessage = NLS.bind("{0} [{1}]", new Object[] {exceptionMessage, msg});
            throw new PropertyConstraintException(thrownMessage, e);
        }

        throw e;
    }

	@Override
	public void deleteAuditableLink(final ILink link) throws TeamRepositoryException {
		runInTransaction(false, new ITransactionRunnable() {
			@Override
			public Object run() throws TeamRepositoryException {
				getRepoItemService().deleteItemInTxn(link);
				return null;
			}
		});
	}
	
	@Override
    public void deleteAuditableLinks(final ILinkHandle[] links) throws TeamRepositoryException {
        // All handles are deleted in one transaction.
        runInTransaction(false, new ITransactionRunnable() {
            @Override
            public Object run() throws TeamRepositoryException {
                for (ILinkHandle element : links) {
                    getRepoItemService().deleteItemInTxn(element);
                }
                return null;
            }
        });
    }

	@Override
	public ILink[] findAuditableLinks(String[] linkTypeIds, 
									  boolean requireSourceAndTarget,
									  IReference[] sourceReferences, 
									  IItemType sourceItemType, 
									  boolean ignoreSourceUriQueryParams,
									  IReference[] targetReferences,
									  IItemType targetItemType, 
									  boolean ignoreTargetUriQueryParams)
	throws TeamRepositoryException {
	    // A null array counts as zero.
	    int numLinkTypeIds = arrayLength(linkTypeIds);
	    int numSourceRefs = arrayLength(sourceReferences);
	    int numTargetRefs = arrayLength(targetReferences);
	    
	    // The both-ends requirement is kept only when both reference arrays are non-empty. Item
	    // types alone do not keep it.
	    requireSourceAndTarget = requireSourceAndTarget && numSourceRefs>0 && numTargetRefs>0;
	    
	    int numParameters = numLinkTypeIds + numSourceRefs + numTargetRefs;
	    if (sourceItemType!=null) {
	        numParameters++;
	    }
        if (targetItemType!=null) {
            numParameters++;
        }
        
        // 100 times 75, that is 7500.
        final int MAX_PARAMETERS = 100*MAX_QUERY_PARAMETERS;
        
	    // A query that must match both a source and a target joins its two sides with AND, which
	    // cannot be split into OR-ed batches, so it is rejected above 75 parameters. Any query is
	    // rejected above 7500. For example, 40 source and 40 target references with both ends
	    // required give 80 and fail.
	    if (numParameters>MAX_PARAMETERS || (numParameters>MAX_QUERY_PARAMETERS && requireSourceAndTarget)) {
	        String pattern = Messages.getServerString(NLS_QUERY_IS_TOO_COMPLEX);
	        String msg = NLS.bind(pattern, new Object[]{numParameters});
	        throw new TeamRepositoryException(new UnsupportedOperationException(msg));
	    }
	    
	    // Only OR-ed queries reach here. Running each batch of link types against each batch of
	    // endpoint memos and taking the union returns exactly the links of the one large query,
	    // with none extra.
	    if (numParameters>MAX_QUERY_PARAMETERS && !requireSourceAndTarget)  {
	        /*
	         * Split the query into subsets and run & concatenate the results.
	         * 
	         * So as not to "miss" results, we split on linkTypeIds and
	         * references.  This will not result in any EXTRA links coming 
	         * back.
	         * 
	         * Note that nextLinkType denotes the index of the next link-type 
	         * id to split on.
	         * nextParameter denotes the index of the next reference memo 
	         * to split on.
	         */
	        
	        List<IPredicateMemo> refPredicateMemos = new ArrayList<IPredicateMemo>(numParameters);
	        EndpointPredicateMemo.addMemos(refPredicateMemos, true, sourceReferences, ignoreSourceUriQueryParams);
	        ItemTypePredicateMemo.addMemo(refPredicateMemos, true, sourceItemType);
	        EndpointPredicateMemo.addMemos(refPredicateMemos, false, targetReferences, ignoreTargetUriQueryParams);
	        ItemTypePredicateMemo.addMemo(refPredicateMemos, false, targetItemType);
	        
	        /*
	         * This is a tree set ordered by item id in order to avoid
	         * duplicates across the separate queries.
	         */
	        Comparator<ILink> cmp = new Comparator<ILink>() {
                @Override
                public int compare(ILink o1, ILink o2) {
                    UUID uuid1 = o1.getItemId();
                    UUID uuid2 = o2.getItemId();
                    int result = uuid1.compareTo(uuid2);
                    return result;
                };
            };
	        // Links are ordered by item id, so a link matched by several batches appears once in
	        // the result.
	        Set<ILink> completeResults = new TreeSet<ILink>(cmp);
	        
	        // Counts memos, not their complexity.
	        int numNonLinkTypeParameters = refPredicateMemos.size();
	               
	        int nextLinkType = 0;
	        
	        while (true) {
	            final int MAX_LINK_TYPES_PER_QUERY = 37;
	            // At most 37 link type ids go into one query.
	            final String[] theseLinkTypeIds = subset(linkTypeIds, nextLinkType, MAX_LINK_TYPES_PER_QUERY);
	            int numTheseLinkTypeIds = arrayLength(theseLinkTypeIds);
	            nextLinkType += numTheseLinkTypeIds;
	            
	            int nextParameter = 0;
	            
	            while (true) {
	                // The endpoint budget for one query is what the link-type batch leaves of 150.
	                // With a full batch of 37 ids that is 113.
	                final List<IPredicateMemo> theseReferenceMemos = subset(refPredicateMemos, nextParameter, MAX_COMPLEXITY-numTheseLinkTypeIds);
	                nextParameter += theseReferenceMemos.size();

	                BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
	                // Each batch builds a new query, since arguments are created from the query
	                // they are used in.
	                IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
	                List<Object> queryParams = new ArrayList<Object>();
	                setQueryFilter(query, queryParams, theseLinkTypeIds, theseReferenceMemos);

	                // Each batch asks for distinct links.
	                query.distinct();
	                ILink[] intermediateResult = queryItems(query, queryParams.toArray());
	                for (ILink link : intermediateResult) {
	                    completeResults.add(link);
	                }
	                
	                // This compares memo counts, not complexity, because nextParameter advances by
	                // the number of memos taken.
	                if (numNonLinkTypeParameters>0 && nextParameter<numNonLinkTypeParameters) {
	                    continue; // Get more reference memos.
	                }
	                
	                // With no link type ids, subset yields null and no link-type condition is
	                // added, so one pass over the endpoint memos covers everything.
	                if (numLinkTypeIds<=0 || nextLinkType>=numLinkTypeIds) {
	                    // All link types were requested, so done now.
	                    ILink[] result = completeResults.toArray(new ILink[0]);
	                    return result;
	                }
	                // Get more link types.
	                break;
	            }
	        }
	    }

	    BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		List<Object> queryParams = new ArrayList<Object>();
        setQueryFilter(query, queryParams, linkTypeIds, 
                       requireSourceAndTarget, 
                       sourceReferences, sourceItemType, ignoreSourceUriQueryParams, 
                       targetReferences, targetItemType, ignoreTargetUriQueryParams);

		query.distinct();
		
		ILink[] result = queryItems(query, queryParams.toArray());
		return result;
	}
	
	private static <E> int arrayLength(E[] array) {
        if (array==null) {
            return 0;
        }
        return array.length;
    }

    /**
     * Copies at most maxToCopy elements starting at from, keeping the array's element type. A null
     * array stays null. For example, 80 ids read from index 74 with a maximum of 37 give 6.
     */
    private static <E> E[] subset(E[] array, int from, int maxToCopy) {
	    if (array==null) {
	        return null;
	    }
	    int length = array.length;
	    int numToCopy = length - from;
	    if (numToCopy>maxToCopy) {
	        numToCopy = maxToCopy;
	    }
	    @SuppressWarnings("unchecked")
        Class<E> componentType = (Class<E>) array.getClass().getComponentType();
	    E[] copy = (E[]) Array.newInstance(componentType, numToCopy);
	    for (int ndx=0; ndx<numToCopy; ndx++) {
	        copy[ndx] = array[from++];
	    }
	    return copy;
    }

    private List<IPredicateMemo> subset(List<IPredicateMemo> predicateMemos, int from, int maxToCopy) {
        int length = predicateMemos.size();
        // An empty list is returned as is. The inner loop then still runs one query per link-type
        // batch, filtered by link type only.
        if (length==0) {
            return predicateMemos;
        }
        List<IPredicateMemo> result = new ArrayList<IPredicateMemo>(maxToCopy);
        while (maxToCopy>0 && from<length) {
            IPredicateMemo memo = predicateMemos.get(from++);
            result.add(memo);
            // Memos are taken until the budget reaches zero or below, so the last memo may
            // overshoot it. A budget of 113 filled with memos of complexity 3 takes 38 memos, for
            // a complexity of 114.
            maxToCopy -= memo.complexity();
        }
        return result;
    }

    @Override
	public Object[] findAuditableLinksBySource(IReference source)
			throws TeamRepositoryException {
	    boolean ignoreUriQueryParams = false;
	    ILink[] result = findAuditableLinks(null, false, new IReference[]{source}, null, ignoreUriQueryParams, null, null, ignoreUriQueryParams);
		return result;
	}

    @Override public Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException {
        ILink[] result = findAuditableLinks(null, false, new IReference[]{source}, null, ignoreUriQueryParams, null, null, ignoreUriQueryParams);
        return result;
    }

    @Override
	public Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds,
			IReference source) throws TeamRepositoryException {
		checkLinkTypeIdsAndReference(linkTypeIds, source, "source"); //$NON-NLS-1$

		boolean isBySource = true; // in other words, source query is desired, target query is not
		boolean ignoreUriQueryParams = false;
		return findAuditableLinks(linkTypeIds, source, isBySource, ignoreUriQueryParams);
	}

	@Override
    public Object[] findAuditableLinksByNamesBySources(String[] linkTypeIds, IReference[] sources) throws TeamRepositoryException {
	    checkLinkTypeIdsAndReference(linkTypeIds, sources, "sources"); //$NON-NLS-1$

	    boolean ignoreUriQueryParams = false;
	    
		ILink[] results = findAuditableLinks(linkTypeIds, false, sources, null, ignoreUriQueryParams, null, null, false);

		return results;
	}

	@Override
	public Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException {
		checkLinkTypeIdsAndReference(linkTypeIds, targetItemType, "targetItemType"); //$NON-NLS-1$

		boolean isBySource = false; // in other words, target query is desired, source query is not
		return findAuditableLinks(linkTypeIds, isBySource, targetItemType);
	}

	@Override
	public Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException {
		checkLinkTypeIdsAndReference(linkTypeIds, sourceItemType, "sourceItemType"); //$NON-NLS-1$

		boolean isBySource = true; // in other words, source query is desired, target query is not
		return findAuditableLinks(linkTypeIds, isBySource, sourceItemType);
	}

	private Object[] findAuditableLinks(String[] linkTypeIds, boolean isBySource, IItemType itemType) throws TeamRepositoryException {

		if (linkTypeIds == null)
			throw new IllegalArgumentException("linkTypeIds must not be null"); //$NON-NLS-1$

		boolean ignoreUriQueryParams = false;
		Object[] results = findAuditableLinks(linkTypeIds, null, itemType, isBySource, !isBySource, ignoreUriQueryParams);

		return results;
	}

	private void checkLinkTypeIdsAndReference(String[] linkTypeIds, Object reference, String referenceName) {
		// Rejects null or empty link type ids, a null reference, or an empty array of references.
		// A single reference or item type passes once it is non-null.
		boolean valid = linkTypeIds!=null && linkTypeIds.length!=0 && reference!=null;
		if (valid) {
		    Class clazz = reference.getClass();
		    boolean referenceIsArray = clazz.isArray();
		    if (referenceIsArray) {
		        Object[] array = (Object[]) reference;
		        valid = array.length!=0;
		    }
        }
        if (valid) {
            return;
        }

		String pattern = "Illegal link type, names: {0}, {1}: {2}";
		String message = NLS.bind(pattern, new Object[]{linkTypeIds, reference, referenceName});
		throw new IllegalArgumentException(message);
	}

	

	@Override
	public Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException {
		checkLinkTypeIdsAndReference(linkTypeIds, target, "target"); //$NON-NLS-1$

		boolean isBySource = false; // in other words, target query is desired, source query is not
		boolean ignoreUriQueryParams = false;
		return findAuditableLinks(linkTypeIds, target, isBySource, ignoreUriQueryParams);
	}
	
	@Override
    public Object[] findAuditableLinksByNamesByTargets(String[] linkTypeIds, IReference[] targets) throws TeamRepositoryException {
	    checkLinkTypeIdsAndReference(linkTypeIds, targets, "targets"); //$NON-NLS-1$

	    Object[] results = findAuditableLinks(linkTypeIds, targets, null, false, true, false);

		return results;
	}

	private Object[] findAuditableLinks(String[] linkTypeIds, IReference reference, boolean isReferenceSource, boolean ignoreUriQueryParams) throws TeamRepositoryException {
		// The reference is checked before it is wrapped into an array.
		ReferenceUtils.INSTANCE.checkValidity(reference);
		IReference[] refs = new IReference[]{reference};
		IReference[] sourceRefs = isReferenceSource ? refs : null;
		IReference[] targetRefs = isReferenceSource ? null : refs;
		ILink[] result = findAuditableLinks(linkTypeIds, false, sourceRefs, null, ignoreUriQueryParams, targetRefs, null, ignoreUriQueryParams);
		return result;
	}
	
	/**
	 * Builds the single-query filter: the link types AND the endpoint condition.
	 */
	private void setQueryFilter(IQuery query, List<Object> queryParams, String[] linkTypeIds, boolean requireSourceAndTarget,
							    IReference[] sourceReferences, IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
							    IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams) 
	throws InternalRepositoryException {
		IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);
		
		// Construct the source|target reference predicates that are requested.  If none are requested,
		// then null will be returned
		
		// Construct the source predicates
		IPredicate sourceReferencesPredicate = constructEndpointPredicate(true, false, ignoreSourceUriQueryParams, query, queryParams, sourceReferences);
		IPredicate sourceTypesPredicate = constructItemTypePredicate(true, false, query, queryParams, sourceItemType);
		
		// Construct the target predicates
		IPredicate targetReferencesPredicate = constructEndpointPredicate(false, true, ignoreTargetUriQueryParams, query, queryParams,targetReferences);
		IPredicate targetTypesPredicate = constructItemTypePredicate(false, true, query, queryParams, targetItemType);
				
		// Construct the predicates that specify the source of the links for the query
		IPredicate sourcePredicates = OR(sourceReferencesPredicate, sourceTypesPredicate);

		// Construct the predicates that specify the target of the links for the query
		IPredicate targetPredicates = OR(targetReferencesPredicate, targetTypesPredicate);

		// Construct the end point predicates
		// For the case where the query must construct links where both the source and target could be
		// specified AND where one of them was specified (otherwise the query result will be empty),
		// we need to ensure that only links that had BOTH references are retrieved.
		// For the case where only the source OR target was specified, we want to return any link
		// that had at least one of the references that were specified
		IPredicate endpointPredicates = requireSourceAndTarget
			                            ? AND(sourcePredicates, targetPredicates)
						  			    : OR(sourcePredicates, targetPredicates);

		// Place the complete predicate on the query
		IPredicate filter = AND(linkTypePredicate, endpointPredicates);
		// The filter is null when neither link types nor endpoints were given, and the query then
		// has no filter.
		if (filter != null) {
			query.filter(filter);
		}
	}
	
	private void setQueryFilter(IItemQuery query, 
	                            List<Object> queryParams, 
	                            String[] linkTypeIds,
	                            List<IPredicateMemo> endpointPredicateMemos)
	throws InternalRepositoryException {
	    IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);
	    
	    final int MAX_MERGABLE_ENDPOINTS = 10;
	    
	    // Above ten memos, runs of adjacent compatible memos are folded into grouped memos so
	    // their references share one predicate. Memos were added in the order source references,
	    // source type, target references, target type, so compatible references sit next to each
	    // other.
	    if (endpointPredicateMemos.size()>MAX_MERGABLE_ENDPOINTS) {
	        List<IPredicateMemo> temporary = new ArrayList<IPredicateMemo>();
	        for (IPredicateMemo currentMemo : endpointPredicateMemos) {
	            if (temporary.size()>0) {
	                IPredicateMemo lastMemo = temporary.get(temporary.size()-1);
	                IPredicateMemo merged = lastMemo.merge(currentMemo);
	                // The last memo is a group that absorbed the current memo in place, so nothing
	                // is added.
	                if (merged==lastMemo) {
	                    continue;
	                }
	                if (merged!=null) {
	                    temporary.set(temporary.size()-1, merged);
	                    continue;
	                }
	            }
	            temporary.add(currentMemo);
	        }
	        endpointPredicateMemos = temporary;
	    }
	        
        // Construct the endpoint predicates
        IPredicate endpointPredicates = null;
        for (IPredicateMemo predicateMemo : endpointPredicateMemos) {
            IPredicate endpointPredicate = predicateMemo.constructPredicate(query, queryParams);
            endpointPredicates = OR(endpointPredicates, endpointPredicate);
        }

        IPredicate filter = AND(linkTypePredicate, endpointPredicates);
        if (filter != null) {
            query.filter(filter);
        }
	}
	
	private ILink[] queryItems(final IItemQuery query, Object[] params) throws TeamRepositoryException {
	    // Results are paged 512 at a time. Each page's items are fetched completely before the
	    // next page is requested.
	    IItemQueryPage page = getQueryService().queryItems(query, params, 512);
        List<ILink> results = new ArrayList<ILink>(page.getResultSize());
        while (true) {
            IItemHandle[] handles = (IItemHandle[]) page.getItemHandles().toArray(new IItemHandle[page.getItemHandles().size()]);

            IItem[] items = getRepoItemService().fetchItems(handles, IRepositoryItemService.COMPLETE);
            for (IItem item : items) {
                // Null entries returned by fetchItems are skipped.
                if (item!=null) {
                    ILink link = (ILink) item;
                    results.add(link);
                }
            }

            if (!page.hasNext())
                break;

            page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
        }

        ILink[] result = results.toArray(new ILink[results.size()]);
        return result;
	}
	
	/**
	 * Validates the given references and queries for links whose source and/or target
	 * matches them or the given item type.
	 */
	private Object[] findAuditableLinks(String[] linkTypeIds, 
									    IReference[] references, 
									    IItemType itemType, 
									    boolean querySourceRef,
									    boolean queryTargetRef,
									    boolean ignoreUriQueryParams)
	throws TeamRepositoryException {
		if (references != null) {
			// Every reference is checked before the query is built.
			for (IReference reference : references) {
				ReferenceUtils.INSTANCE.checkValidity(reference);
			}
		}
		IReference[] sourceRefs = querySourceRef ? references : null;
		IReference[] targetRefs = queryTargetRef ? references : null;
		IItemType sourceType = querySourceRef ? itemType : null;
		IItemType targetType = queryTargetRef ? itemType : null;
	    
		ILink[] result = findAuditableLinks(linkTypeIds, 
		                                    false, 
		                                    sourceRefs, 
		                                    sourceType, 
		                                    ignoreUriQueryParams, 
		                                    targetRefs, 
		                                    targetType, 
		                                    ignoreUriQueryParams);
		return result;
	}
	
	/**
	 * Condition on one source or target reference.
	 */
	private static class EndpointPredicateMemo implements IPredicateMemo {
        private boolean querySourceRef;
        private IReference referenceParameter;
        private boolean ignoreUriQueryParams;
	    
        public EndpointPredicateMemo(boolean querySourceRef, IReference referenceParameter, boolean ignoreUriQueryParams) {
            this.querySourceRef = querySourceRef;
            this.referenceParameter = referenceParameter;
            // The flag is kept only for URI references. Item references therefore always count 1
            // and merge with each other whatever the caller passed.
            this.ignoreUriQueryParams = ignoreUriQueryParams && referenceParameter.isURIReference();
        }

        @Override
        public IPredicate constructPredicate(IQuery query, List<Object> parameters) throws InternalRepositoryException {
            IPredicate result = constructEndpointPredicate(querySourceRef, !querySourceRef, ignoreUriQueryParams, query, parameters, referenceParameter);
            return result;
        }

        @Override
        public int complexity() {
            // A prefix match on a URI is charged 3 and an exact match 1.
            if (ignoreUriQueryParams) {
                return 3;
            }
            return 1;
        }
        
        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo other) {
            if (!(other instanceof EndpointPredicateMemo)) {
                return null;
            }
            EndpointPredicateMemo that = (EndpointPredicateMemo) other;
            if (querySourceRef!=that.querySourceRef) {
                return null;
            }
            if (ignoreUriQueryParams!=that.ignoreUriQueryParams) {
                return null;
            }
            if (referenceParameter.isItemReference() != that.referenceParameter.isItemReference()) {
                return null;
            }
            if (referenceParameter.isURIReference() != that.referenceParameter.isURIReference()) {
                return null;
            }
            // The new group takes its flags from this memo. The checks above ensure the other memo
            // has the same ones.
            EndpointsPredicateMemo newMemo = new EndpointsPredicateMemo(this, that);
            return newMemo;
        }

        public static void addMemos(List<IPredicateMemo> predicateMemos, boolean querySourceRef, IReference[] references, boolean ignoreUriQueryParams) {
            if (references==null) {
                return;
            }
            for (IReference reference : references) {
                IPredicateMemo memo = new EndpointPredicateMemo(querySourceRef, reference, ignoreUriQueryParams);
                predicateMemos.add(memo);
            }
        }
    }
	
	/**
	 * Condition on the item type at the source or at the target.
	 */
	private static class ItemTypePredicateMemo implements IPredicateMemo {
        private boolean querySourceRef;
        private IItemType itemType;
        
        public ItemTypePredicateMemo(boolean querySourceRef, IItemType itemType) {
            this.querySourceRef = querySourceRef;
            this.itemType = itemType;
        }

        @Override
        public IPredicate constructPredicate(IQuery query, List<Object> parameters) throws InternalRepositoryException {
            IPredicate result = constructItemTypePredicate(querySourceRef, !querySourceRef, query, parameters, itemType);
            return result;
        }

        @Override
        public int complexity() {
            return 1;
        }
        
        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo that) {
            return null;
        }

        public static void addMemo(List<IPredicateMemo> predicateMemos, boolean querySourceRef, IItemType itemType) {
            if (itemType==null) {
                return;
            }
            IPredicateMemo memo = new ItemTypePredicateMemo(querySourceRef, itemType);
            predicateMemos.add(memo);
        }
    }
	
	/**
	 * Several references of the same end and kind, matched together.
	 */
	private static class EndpointsPredicateMemo implements IPredicateMemo {
        private boolean querySourceRef;
        private boolean ignoreUriQueryParams;
        private boolean itemRefs;
        private List<IReference> referenceParameters = new ArrayList<IReference>();
        
        private EndpointsPredicateMemo(EndpointPredicateMemo memo1, EndpointPredicateMemo memo2) {
            this.querySourceRef = memo1.querySourceRef;
            this.ignoreUriQueryParams = memo1.ignoreUriQueryParams;
            this.itemRefs = memo1.referenceParameter.isItemReference();
            add(memo1);
            add(memo2);
        }
        
        private void add(EndpointPredicateMemo memo) {
            referenceParameters.add(memo.referenceParameter);
        }

        @Override
        public IPredicate constructPredicate(IQuery query, List<Object> parameters) throws InternalRepositoryException {
            IReference[] asArray = referenceParameters.toArray(new IReference[0]);
            IPredicate result = constructEndpointPredicate(querySourceRef, !querySourceRef, ignoreUriQueryParams, query, parameters, asArray);
            return result;
        }

        @Override
        public int complexity() {
            if (ignoreUriQueryParams) {
                return 3*referenceParameters.size();
            }
            // Merged exact matches share one IN predicate, so 2 references count 2 and 10 count 6.
            // Prefix matches still count 3 each.
            return 1+referenceParameters.size()/2;
        }
        
        @Override
        public EndpointsPredicateMemo merge(IPredicateMemo other) {
            if (!(other instanceof EndpointPredicateMemo)) {
                return null;
            }
            EndpointPredicateMemo that = (EndpointPredicateMemo) other;
            if (querySourceRef!=that.querySourceRef) {
                return null;
            }
            if (ignoreUriQueryParams!=that.ignoreUriQueryParams) {
                return null;
            }
            if (itemRefs != that.referenceParameter.isItemReference()) {
                return null;
            }
            // A group of URI references accepts only URI references, and a group of item
            // references only item references.
            if (!itemRefs != that.referenceParameter.isURIReference()) {
                return null;
            }
            // Adds the reference to this group and returns the group itself, which the caller
            // reads as absorbed.
            this.add(that);
            return this;
        }

        public static void addMemos(List<IPredicateMemo> predicateMemos, boolean querySourceRef, IReference[] references, boolean ignoreUriQueryParams) {
            if (references==null) {
                return;
            }
            for (IReference reference : references) {
                IPredicateMemo memo = new EndpointPredicateMemo(querySourceRef, reference, ignoreUriQueryParams);
                predicateMemos.add(memo);
            }
        }
    }

	/**
	 * One OR-ed endpoint condition of a split query, with a cost estimate used to size the
	 * batches.
	 */
	private interface IPredicateMemo {
        public IPredicate constructPredicate(IQuery query, List<Object> parameters)
        throws InternalRepositoryException;
        
        /**
         * Determines an estimate of how many query parameters make up this element.
         * @return the complexity
         */
        public int complexity();
        
        /**
         * 
         * @param other 
         * @return  null if not mergable, otherwise the memo that combines this and other
         */
        public EndpointsPredicateMemo merge(IPredicateMemo other);
	}

	/**
	 * Construct the query predicates that match endpoint references using item references.
	 * 
	 * @param querySourceRef If true, then add predicates that match item references to individual source refs.
	 * @param queryTargetRef If true, then add predicates that match item references to individual target refs.
	 * @param query The query for which predicates will be added
	 * @param queryParams The query parameters, to which the item handles are added
	 * @param itemHandles the handles of the items to be matched.
	 * @throws InternalRepositoryException 
	 */
	protected static IPredicate constructItemEndpointPredicate(
			boolean querySourceRef,
			boolean queryTargetRef,
			IQuery query,
			List<Object> queryParams,
			Collection<IItemHandle> itemHandles)
	throws InternalRepositoryException {
		
		if (itemHandles.isEmpty()) {
			// Optimization -- if no item handles then no query on item handles
			return null;
		}
		
		checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);
		
		List<IItemHandleInputArg> argRefs = new ArrayList<IItemHandleInputArg>(itemHandles.size());
		for (IItemHandle handle : itemHandles) {
			// Each handle adds one parameter and one argument in the same order, which keeps the
			// parameters aligned with the arguments.
			queryParams.add(handle);
			argRefs.add(query.newItemHandleArg());
		}
		IItemHandleInputArg[] argRefsArray = argRefs.toArray(new IItemHandleInputArg[argRefs.size()]);

		IPredicate sourcePredicate = null;
		IPredicate targetPredicate = null;
		
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		if (querySourceRef) {
			sourcePredicate = model.sourceRef().referencedItem()._in(argRefsArray);
			argRefsArray = null; // null this out to force a new copy if needed
		}
		if (queryTargetRef) {
			if (argRefsArray == null) {
			    // The target predicate gets copies of the argument nodes, so no node is shared
			    // between the two predicates. The parameter list still holds each handle once.
			    Collection<IItemHandleInputArg> argRefsCopy = EcoreUtil.copyAll(argRefs);
				argRefsArray = argRefsCopy.toArray(new IItemHandleInputArg[argRefsCopy.size()]); // make another collection so each will be distinct
			}
			targetPredicate = model.targetRef().referencedItem()._in(argRefsArray);
		}

		IPredicate result = OR(sourcePredicate, targetPredicate);
		return result;
	}
	
	private static void checkQueryingSourceOrTarget(boolean querySourceRef, boolean queryTargetRef) 
	throws InternalRepositoryException {
		if (querySourceRef) {
			return; // if querying the source then this check is met
		}
		if (queryTargetRef) {
			return; // if querying the target then this check is met
		}
			throw new InternalRepositoryException("Need to query at least the source or the target");
	}

	/**
	 * Construct the query predicates that match endpoint references using item types.
	 * 
	 * @param querySourceRef If true, then add predicates that match item types of item references that are sources.
	 * @param queryTargetRef If true, then add predicates that match item types of item references that are targets.
     * @param query The query for which predicates will be added
     * @param queryParams The query parameters, to which the item type is added
	 * @param itemType the item type to be matched.
	 * @throws InternalRepositoryException 
	 */
	private static IPredicate constructItemTypePredicate(
			boolean querySourceRef,
			boolean queryTargetRef,
			IQuery query,
			List<Object> queryParams,
			IItemType itemType)
	throws InternalRepositoryException {
		
		if (itemType == null) {
			// Optimization -- if no item type then no query on item type
			return null;
		}
		
		checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);
		
		queryParams.add(itemType);
		IItemTypeInputArg arg = query.newItemTypeArg();

		IPredicate sourcePredicate = null;
		IPredicate targetPredicate = null;

		BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		if (querySourceRef) {
            BaseItemHandleQueryModel.ItemHandleQueryModel handleModel = model.sourceRef().referencedItem();
            // The same type argument serves source and target, with the single parameter added
            // above.
            sourcePredicate = handleModel._isTypeOf(arg);
		}
		if (queryTargetRef) {
            BaseItemHandleQueryModel.ItemHandleQueryModel handleModel = model.targetRef().referencedItem();
            targetPredicate = handleModel._isTypeOf(arg);
		}
		
        IPredicate result = OR(sourcePredicate, targetPredicate);
		return result;
	}
	
	/**
	 * Construct the query predicates that match endpoint references using item references and URI references.
	 * 
	 * @param querySourceRef If true, then add predicates that match individual source refs.
	 * @param queryTargetRef If true, then add predicates that match individual target refs.
	 * @param ignoreUriQueryParams If true, then URI references are matched without their query part.
     * @param query The query for which predicates will be added
     * @param queryParams The query parameters, to which the values are added
	 * @param references the references to be matched.
	 * @throws InternalRepositoryException 
	 */
	protected static <T extends IReference>
	IPredicate constructEndpointPredicate(
			boolean querySourceRef,
			boolean queryTargetRef,
			boolean ignoreUriQueryParams,
			IQuery query,
			List<Object> queryParams,
			T... references)
	throws InternalRepositoryException {
        
        if (references == null) {
            return null;
        }
        
        if (references.length==0) {
            // Optimization -- if no references then no query on items or URIs
            return null;
        }

        List<IItemHandle> itemReferences = new ArrayList<IItemHandle>();
        List<String> uriReferences = new ArrayList<String>();
		for (T ref : references) {
			if (ref != null) {
				if (ref.isItemReference()) {
				    IItemReference iRef = (IItemReference) ref;
                    // Item references that do not resolve, and URI references without a URI, are
                    // skipped. If every entry is skipped, null is returned and no endpoint
                    // condition is added.
                    if (iRef.resolve()!=null && iRef.getReferencedItem()!=null) {
	                    itemReferences.add(iRef.getReferencedItem());
                    }
				} else if (ref.isURIReference()) {
				    IURIReference uriRef = (IURIReference) ref;
				    URI uri = uriRef.getURI();
				    if (uri!=null) {
	                    String s = uriRef.getURI().toString();
	                    uriReferences.add(s);
				    }
				} else {
					// A reference that is neither an item nor a URI reference stops the query with
					// an exception.
					String pattern = "Unexpected type of reference: {0}";
					String message = NLS.bind(pattern, new Object[]{ref});
					throw new InternalRepositoryException(message);
				}
			}
		}
		IPredicate itemRefPred = constructItemEndpointPredicate(querySourceRef, queryTargetRef, query, queryParams, itemReferences);
		IPredicate uriRefPred = constructURIEndpointPredicate(querySourceRef, queryTargetRef, ignoreUriQueryParams, query, queryParams, uriReferences);
		IPredicate result = OR(itemRefPred, uriRefPred);
		return result;
	}
	
	/**
	 * Construct the query predicates that match endpoint references using URIs.
	 * 
	 * @param querySourceRef If true, then add predicates that match URIs of individual source refs.
	 * @param queryTargetRef If true, then add predicates that match URIs of individual target refs.
	 * @param ignoreUriQueryParams If true, then the URIs are matched without their query part.
	 * @param query The query for which predicates will be added
	 * @param queryParams The query parameters, to which the URIs are added
	 * @param uris the URIs to be matched.
	 * @throws InternalRepositoryException 
	 */
	private static IPredicate constructURIEndpointPredicate(
			boolean querySourceRef,
			boolean queryTargetRef,
			boolean ignoreUriQueryParams,
			IQuery query,
			List<Object> queryParams,
			List<String> uris)
	throws InternalRepositoryException {
		
		if (uris.isEmpty()) {
			// Optimization -- if no URIs then no query on URIs
			return null;
		}
		
		checkQueryingSourceOrTarget(querySourceRef, queryTargetRef);
		
		IPredicate sourcePredicate = null;
		IPredicate targetPredicate = null;
		BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		if (querySourceRef) {
		    BaseReferenceQueryModel.ReferenceQueryModel refModel = model.sourceRef();
		    sourcePredicate = constructURIEndpointPredicate(ignoreUriQueryParams, query, queryParams, uris, refModel);
		}
		if (queryTargetRef) {
		    BaseReferenceQueryModel.ReferenceQueryModel refModel= model.targetRef();
		    // When both ends are queried, the URIs are added to the parameters a second time, once
		    // for each end.
		    targetPredicate = constructURIEndpointPredicate(ignoreUriQueryParams, query, queryParams, uris, refModel);
		}

		IPredicate result = OR(sourcePredicate, targetPredicate);
		return result;
	}
	
	private static IPredicate constructURIEndpointPredicate(boolean ignoreUriQueryParams, IQuery query, List<Object> queryParams,
                                                            List<String> uris,
                                                            BaseReferenceQueryModel.ReferenceQueryModel refModel) {
        if (uris.isEmpty()) {
            return null;
        }
        // Exact matching uses one IN over all URIs. Prefix matching needs one LIKE per URI, OR-ed
        // together.
        if (!ignoreUriQueryParams) {
            List<IStringInputArg> argRefs = new ArrayList<IStringInputArg>(uris.size());
            for (String uri : uris) {
                queryParams.add(uri);
                argRefs.add(query.newStringArg());
            }
            IStringInputArg[] argRefsArray = argRefs.toArray(new IStringInputArg[argRefs.size()]);
            IPredicate result = refModel.uri()._in(argRefsArray);
            return result;
        }
        else {
            IPredicate result = null;
            for (String fullUri : uris) {
                String uriParam = fullUri;
                int ind = fullUri.indexOf('?');
                if (ind != -1) {
                    uriParam = fullUri.substring(0, ind);
                }
                /*
                 * Match any URI that starts with the part before the query.
                 */
                uriParam = uriParam + '%';
                IPredicate pred = refModel.uri()._like(query.newStringArg());
                queryParams.add(uriParam);
                result = OR(result, pred);
            }
            return result;
        }
    }

	/**
	 * Construct the query predicate that matches links with specific type(s) of reference(s).
	 * 
	 * @param query The query for which predicates will be added
	 * @param queryParams The query parameters, to which the link type ids are added
	 * @param linkTypeIds The types of links to be matched; all are matched if empty.
	 */
	protected static IPredicate constructLinkTypePredicate(IQuery query, List<Object> queryParams, String... linkTypeIds) {
		// Null or empty means no link-type condition, so every link type matches.
		if ((linkTypeIds == null) || (linkTypeIds.length == 0)) {
			return null;
		}
		// A single id uses equality and several use IN, with one parameter per id.
		if (linkTypeIds.length == 1) {
			IStringInputArg arg = query.newStringArg();
			IPredicate result = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT.name()._eq(arg);
			queryParams.add(linkTypeIds[0]);
			return result;
		}
		IStringInputArg[] args = new IStringInputArg[linkTypeIds.length];
		int ndx = 0;
		for (String linkType : linkTypeIds) {
			args[ndx++] = query.newStringArg();
			queryParams.add(linkType);
		}
		IPredicate result = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT.name()._in(args);
		return result;
	}

	/**
	 * A null side counts as absent, so OR and AND of two nulls stay null.
	 */
	private static IPredicate OR(IPredicate left, IPredicate right) {
		if (left == null) {
			return right;
		}
		if (right == null){
			return left;
		}
		IPredicate result = left._or(right);
		return result;
	}

	private static IPredicate AND(IPredicate left, IPredicate right) {
		if (left == null) {
			return right;
		}
		if (right == null){
			return left;
		}
		IPredicate result = left._and(right);
		return result;
	}

	@Override
	public Object[] findAuditableLinksByTarget(IReference target) throws TeamRepositoryException {
	    boolean isBySource = false;
	    boolean ignoreUriQueryParams = false;
	    return findAuditableLinks(null, target, isBySource, ignoreUriQueryParams);
	}

	@Override
	public Object[] findAuditableLinksByNames(
			String[] linkNames) throws TeamRepositoryException {
	    // Neither end is queried, so only the link type filters. Null or empty names match all
	    // links.
	    Object[] results = findAuditableLinks(linkNames, null, null, false, false, false);
        return results;
	}
	
	@Override
	public ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException {
		// Only link types unknown to the registry may be searched. A registered one throws.
		boolean isObsolete = !ILinkTypeRegistry.INSTANCE.isRegistered(unregisteredLinkTypeId);
		if (!isObsolete) {
			String pattern = Messages.getServerString(NLS_LINK_TYPE_IS_REGISTERED); 
			String message = NLS.bind(pattern, new Object[]{unregisteredLinkTypeId});
			throw new TeamRepositoryException(message);
		}

		ILink[] result = queryItems(QueryDefinitions.IQRY_LINKS_BY_NAME, new String[] { unregisteredLinkTypeId });
		return result;
	}
	
    @Override
	public Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException {
	    boolean ignoreUriQueryParams = false;
	    // Item references are passed as general references and matched at either end.
	    Object[] result = findAuditableLinks(null, (IReference[])endpoints, null, true, true, ignoreUriQueryParams);
		return result;
	}
	
	@Override
	public Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException {
	    IReference[] endpoints = new IReference[]{endpoint};
	    boolean ignoreUriQueryParams = false;
	    Object[] result = findAuditableLinks(null, endpoints, null, true, true, ignoreUriQueryParams);
	    return result;
	}
	
	@Override
	public Object[] findAuditableLinksByNameByEndpoint(String linkTypeId, IReference endpoint) throws TeamRepositoryException {
        String[] linkTypeIds = new String[]{linkTypeId};
	    IReference[] endpoints = new IReference[]{endpoint};
	    boolean ignoreUriQueryParams = false;
	    Object[] result = findAuditableLinks(linkTypeIds, endpoints, null, true, true, ignoreUriQueryParams);
	    return result;
	}
    
	@Override
	public Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException {
        IReference[] endpoints = new IReference[]{endpoint};
        boolean ignoreUriQueryParams = false;
        Object[] result = findAuditableLinks(linkTypeIds, endpoints, null, true, true, ignoreUriQueryParams);
        return result;
    }

    @Override
	public Object[] findAuditableLinksByNamesByEndpoints(String[] linkTypeIds, IReference[] endpoints) throws TeamRepositoryException {
        boolean ignoreUriQueryParams = false;
		Object[] result = findAuditableLinks(linkTypeIds, endpoints, null, true, true, ignoreUriQueryParams);
		return result;
	}

	@Override
	public Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType itemType) throws TeamRepositoryException {
	    // The item type is matched at either end. The flag to ignore URI query parameters has no
	    // effect without references.
	    Object[] result = findAuditableLinks(linkTypeIds, null, itemType, true, true, true);
		return result;
	}

	@Override
	public ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds,
			IItemHandle[] initialHandles) throws TeamRepositoryException {
		
		// All three checks reject the call before any query runs.
		if (linkTypeIds == null || linkTypeIds.length == 0) {
			throw new IllegalArgumentException("Must specify some link type ids"); //$NON-NLS-1$
		}
		
		if (initialHandles == null || initialHandles.length == 0) {
			throw new IllegalArgumentException("Must specify some item handles"); //$NON-NLS-1$
		}
		
		if (!up && !down) {
			throw new IllegalArgumentException("Must specify up and/or down"); //$NON-NLS-1$
		}
		
		List<IItemHandle> initialHandlesList = Arrays.asList(initialHandles);
		List<ILink> upLinks = Collections.emptyList();
		List<ILink> downLinks = Collections.emptyList();
		
		if (up) {
			upLinks = internalFollowLinks(true, linkTypeIds, initialHandlesList);
		}
		
		if (down) {
			downLinks = internalFollowLinks(false, linkTypeIds, initialHandlesList);
		}
		
		Collection<ILink> allLinks = Collections.emptyList();
		if (upLinks.isEmpty()) {
			allLinks = downLinks;
		}
		else if (downLinks.isEmpty()) {
			allLinks = upLinks;
		} else {
			// When both directions found links, they are merged by item id, so a link found both
			// ways appears once.
			Set<ILink> mergedLinks = new TreeSet<ILink>(ItemUtil.itemIdComparator);
			mergedLinks.addAll(upLinks);
			mergedLinks.addAll(downLinks);
			allLinks = mergedLinks;
		}
		
		ILink[] result = allLinks.toArray(new ILink[0]);
		return result;
	}

	private List<ILink> internalFollowLinks(boolean up, String[] linkTypeIds,
			List<IItemHandle> initialHandles) throws TeamRepositoryException {
		/*
		 * The set of item handles that still need to be searched for is
		 * initially the set of initial handles.  As linked items get
		 * discovered, they are added.
		 */
		Set<IItemHandle> handlesToSearchFor = new TreeSet<IItemHandle>(ItemUtil.itemIdComparator);
		handlesToSearchFor.addAll(initialHandles);
		
		/*
		 * After a link is discovered we need to determine if its endpoint should be used
		 * in another search.  We only want to search for a given item once.
		 */
		Set<IItemHandle> searchedForHandles = new TreeSet<IItemHandle>(ItemUtil.itemIdComparator);
		
		/* The total set of links found by this method.  When all linked items are traced,
		 * this result will be returned to the caller.
		 */
		List<ILink> foundLinks = new ArrayList<ILink>();
		
		// The query parameters that can be reused in multiple
		// iterations of following links; should be of type Object.
		List<Object> queryParams = new ArrayList<Object>();
		
		while (!handlesToSearchFor.isEmpty()) {
		    
			// The handles in the current query
            List<IItemHandle> currentHandles = new ArrayList<IItemHandle>(MAX_COMPLEXITY);

            // Pick a batch for the current query and remove it from the
			// set that are left to process
            Iterator<IItemHandle> itr = handlesToSearchFor.iterator();
            while (itr.hasNext()) {
                IItemHandle target = itr.next();
                itr.remove();
                currentHandles.add(target);
                // At most 150 handles go into one query.
                if (currentHandles.size()>=MAX_COMPLEXITY) {
                    break;
                }
            }
            
            BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
            IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
            // Parameters are rebuilt for every query because each new query creates its own
            // arguments.
            queryParams.clear();
            // Going up matches links whose target is in the batch and then follows their sources.
            // Going down matches on the source and follows targets.
            IPredicate endpointPredicate = constructItemEndpointPredicate(!up, up, query, queryParams, currentHandles);
            IPredicate linkTypePredicate = constructLinkTypePredicate(query, queryParams, linkTypeIds);
            IPredicate filter = AND(linkTypePredicate, endpointPredicate);
            query.filter(filter);
            query.distinct();

            ILink[] result = queryItems(query, queryParams.toArray());
            // Batch handles are marked as searched before the results are read, so a link leading
            // back into the batch does not queue them again.
            searchedForHandles.addAll(currentHandles);
            for (ILink link : result) {
                foundLinks.add(link);
                IReference ref = up ? link.getSourceRef() : link.getTargetRef();
	            // URI endpoints cannot be followed further and end that branch.
	            if (ref.isItemReference()) {
	            	IItemHandle handle = ((IItemReference)ref).getReferencedItem();
	            	// An item is queued only the first time it is seen. Each item is therefore
	            	// searched once, and cycles end the walk.
	            	if (searchedForHandles.add(handle)) {
	            		handlesToSearchFor.add(handle);
	            	}
	            }
            }
		}
		
		return foundLinks;
	}
}
