/*
 * Serves attachment resources over the integration service. A request with an id either returns
 * the attachment's XML representation or streams its stored content, and a request without an id
 * runs a paged query. Attachments are resolved by numeric id or by external id, both through
 * queries that skip archived items and keep only the first fetched match. marshal turns a fetched
 * attachment into the Attachment binding object, filling only the properties the fields selection
 * asks for. runPagedQuery builds the filtered, sorted page for listings, and
 * getPredicateBindingMap maps the webId field onto the attachment id.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IntegerPredicateBinding;
import com.ibm.rqm.planning.common.IAttachment;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.service.internal.Messages;
import com.ibm.rqm.xml.bind.Attachment;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("nls")
public final class AttachmentURIGETHandler extends AbstractGetHandler<Attachment>
{

    private static final String CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$

    private static final String ATTACHMENT_CONTENT_DISPOSITION_PREAMBLE = "attachment; filename="; //$NON-NLS-1$

    private static final String DOWNLOAD_CANCELLED_MSG = "IOException; download may have been cancelled by user."; //$NON-NLS-1$

    private static final String LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$

    private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

    private static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$

    /**
     * Shared by all instances and built lazily by getPredicateBindingMap; null means the map has
     * not been built yet.
     */
    private static HashMap<String, IPredicateBinding> predicateBindingMap = null;

    /**
     * Dispatch order matters: the Accept check comes before any lookup, so an XML request never
     * streams content, and a URI without an id is handled as a collection query rather than a
     * single resource.
     */
    public void handle(IIntegrationServiceURI iuri, HttpServletRequest request, HttpServletResponse response)
    throws TeamRepositoryException
    {

        if (iuri.hasId())
        {
            IAttachment attachment = null;

            String id = iuri.getId();

            // Next step is to service any subordinate requests:
            if (isApplicationXmlRequest(iuri, request))
            {

                // Only an Accept header exactly equal to application/xml reaches this branch; a
                // header listing several types falls through to the download path.
                handleResourceRequest(iuri, id, request, response, isXmlOutput(request, iuri));
            }
            else
            {

                // An internal id is looked up as the numeric attachment id; otherwise the URI id
                // is matched against the stored external id.
                if (iuri.hasInternalId())
                {
                    attachment = getAttachmentbyId(iuri.getInternalId());
                }
                else
                {
                    attachment = getAttachmentByExternalId(iuri.getId());
                }

                // Null here means we've not been able to resolve the Attachment item
                // from the OSLC Resource URI
                if (attachment == null)
                {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);

                }
                else
                {
                    IContentService contentService = (IContentService) getService(IContentService.class);
                    String queryString = request.getQueryString();
                    // The raw query string is passed on so doDownload can check it for attach=0.
                    doDownload(contentService, attachment, response, queryString);
                }
            }
        }
        else
        {

            // No id means a collection request; whether the output is XML is decided by
            // isXmlOutput.
            handleQueryRequest(iuri, request, response, isXmlOutput(request, iuri));
        }
    }

    /**
     * Writes the headers before the body: Content-Disposition (unless suppressed), Last-Modified,
     * then type and length, and only after those does it copy the stored bytes into the response
     * stream. Any IOException, such as one from a closed client connection, is rethrown as a
     * TeamRepositoryException that carries the download-cancelled text and the cause's message.
     */
    private void doDownload(IContentService contentService, IAttachment attachment, HttpServletResponse response,
    String queryString) throws TeamRepositoryException
    {
        try
        {
            String fileName = new String(attachment.getName().getBytes(UTF8), UTF8);
            if (queryString == null || queryString.indexOf("attach=0") == -1) { //$NON-NLS-1$
                // "attach=0" in the query suppresses the attachment disposition;
                // the file name is escaped so it cannot break out of the quoted header value
                String headerFileName = fileName.replace("\r", "").replace("\n", "").replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
                response.setHeader(CONTENT_DISPOSITION, new StringBuilder(ATTACHMENT_CONTENT_DISPOSITION_PREAMBLE)
                .append("\"").append(headerFileName).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Last-Modified is taken from the attachment's modified timestamp in milliseconds.
            long lastModifiedTime = attachment.modified().getTime();

            response.setDateHeader(LAST_MODIFIED, lastModifiedTime);

            IContent content = attachment.getContent();
            String lengthString;
            // Without stored content the response gets an explicit zero length and no content type
            // or body.
            if (content != null)
            {
                response.setContentType(content.getContentType());
                // The length is sent twice: once as an explicit header string and once through
                // setContentLength, which takes an int.
                lengthString = new String(Long.toString(content.getRawLength()).getBytes(UTF8), UTF8);
                response.setHeader(CONTENT_LENGTH, lengthString);
                response.setContentLength((int) content.getRawLength());
                contentService.retrieveContent(content, response.getOutputStream());
            }
            else
            {
                response.setHeader(CONTENT_LENGTH, "0");
                response.setContentLength(0);
            }
        }
        catch (IOException e)
        {
            throw new TeamRepositoryException(Messages.getClientString("Planning_AttachmentRestService_3", new Object[] { DOWNLOAD_CANCELLED_MSG,
            e.getMessage() }));
        }

    }

    /**
     * Builds the identifier as IRI prefix + resource type + ':' + numeric attachment id, so
     * attachment 42 of type attachment becomes <prefix>attachment:42. It lets the URI resolve that
     * value and returns the result's string form. The item must be an IAttachment, or the cast
     * throws ClassCastException.
     */
    protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException
    {
        return uri.resolve(uri.getResourceType(), new StringBuilder(String.valueOf(getIRIPrefix())).append(uri.getResourceType()).append(":")
        .append(((IAttachment) item).getId()).toString()).toString(true);
    }

    /**
     * Each property is set only when fields is null (meaning every property) or when fields
     * selects that property name; unselected properties stay unset on the binding object. The
     * handle passed in must be a full IAttachment item, because every branch casts it.
     */
    @Override
    protected Attachment marshal(IItemHandle attachment, IIntegrationServiceURI iuri, boolean abbreviate, IFields fields)
    throws TeamRepositoryException
    {
        Attachment attachmentJaxb = new Attachment();

        // Try to fetch an IRepositoryItemService so we can fetch item handles as required by the marshaller
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        if (fields == null || fields.select("identifier"))
        {
            attachmentJaxb.setIdentifier(resolveIdentifierProperty(iuri, (IAttachment) attachment));
        }

        if (fields == null || fields.select("webId"))
        {
            attachmentJaxb.setWebId(((IAttachment) attachment).getId());
        }

        if (fields == null || fields.select("title"))
        {
            attachmentJaxb.setTitle(((IAttachment) attachment).getName());
        }

        if (fields == null || fields.select("creationDate"))
        {
            Date creationDate = ((IAttachment) attachment).getCreationDate();
            attachmentJaxb.setCreationDate(Util.getGregorianCalendar(creationDate, iuri.isEtlMode()));
        }

        if (fields == null || fields.select("creator"))
        {
            // The creator handle is fetched as a full contributor; if that yields null, the
            // creator element is left out rather than written empty.
            IContributor originatorContributor = RepositoryUtils.fetchItem(itemService,
            ((IAttachment) attachment).getCreator(), null);
            if (originatorContributor != null)
            {
                Creator creator = new Creator();
                creator.setResource(getContributorURI(originatorContributor));
                creator.setContent(originatorContributor.getUserId());
                attachmentJaxb.setCreator(creator);
            }
        }

        if (fields == null || fields.select("description"))
        {
            attachmentJaxb.setDescription(((IAttachment) attachment).getDescription());
        }

        if (fields == null || fields.select("fileSize"))
        {
            IContent content = ((IAttachment) attachment).getContent();
            if (content != null)
            {
                // Converts bytes to kilobytes rounded to two decimals: 1000 bytes gives 0.9765625,
                // times 100 is 97.65625, which rounds to 98 and divides back to 0.98.
                float size = content.getRawLength() / 1024.0f;
                attachmentJaxb.setFileSize(Math.round(size * 100.0f) / 100.0f);
            }
            else
            {
                attachmentJaxb.setFileSize(0.0f);
            }
        }

        if (fields == null || fields.select("updated"))
        {
            Date updated = ((IAttachment) attachment).getCreationDate();
            attachmentJaxb.setUpdated(Util.getGregorianCalendar(updated, iuri.isEtlMode()));
        }

        return attachmentJaxb;
    }

    private boolean isApplicationXmlRequest(IIntegrationServiceURI uri, HttpServletRequest request)
    {
        // Compares the whole Accept header with application/xml, case-sensitively; a missing
        // header yields false.
        String acceptHeader = request.getHeader("Accept"); //$NON-NLS-1$
        if ("application/xml".equals(acceptHeader))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the predicate binding map for singular resources. The predicate binding map is
     * a map between field names and the corresponding predicate for each field for the singular resource.
     * 
     * @return the predicate binding map for singular resources.
     */
    protected HashMap<String, IPredicateBinding> getPredicateBindingMap()
    {
        // Created once under the class lock. The second null check stops two threads that both
        // passed the first check from each building the map. Only webId is bound, to an integer
        // predicate on the attachment id.
        if (predicateBindingMap == null)
        {
            synchronized (AttachmentURIGETHandler.class)
            {
                if (predicateBindingMap == null)
                {
                    BaseAttachmentQueryModel.AttachmentQueryModel attachmentModel = BaseAttachmentQueryModel.AttachmentQueryModel.ROOT;
                    predicateBindingMap = new HashMap<String, IPredicateBinding>();

                    predicateBindingMap.put("webId", new IntegerPredicateBinding(attachmentModel.id()));

                }
            }
        }
        return predicateBindingMap;
    }

    /**
     * Builds the listing query in order. The fields filter, if any, is resolved first and fills
     * parameters. Archived attachments are then excluded with an AND unless includeArchived is
     * set. The result is sorted and made distinct before one page of at most maxPageSize is
     * fetched. The parameters are passed positionally, so they must line up with the arguments the
     * filter created.
     */
    public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map requestHeaders, int maxPageSize,
    boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException
    {
        // Perform the query
        BaseAttachmentQueryModel. AttachmentQueryModel model = BaseAttachmentQueryModel. AttachmentQueryModel.ROOT;

        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);

        List<Object> parameters = new ArrayList<Object>();

        // Apply the filter expression
        IPredicate predicate = null;
        // Resolve predicate and parameters for the fields filter if requested.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

        // Reject the deleted items unless they specifically mentioned to
        // include them
        if (!includeArchived)
        {
            // With no other filter, the archived test becomes the whole predicate; otherwise it is
            // ANDed onto the existing one.
            if (predicate == null)
            {
                predicate = model. archived()._isFalse();
            }
            else
            {
                predicate = predicate._and(model. archived()._isFalse());
            }
        }
        if (predicate != null)
        {
            query.filter(predicate);
        }

        sortQueryResults(iuri, query, model);

        query.distinct();

        // Get the page
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);
        page = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]),
        maxPageSize);

        return page;
    }

    /**
     * Accepts either form of id. An id starting with IRI prefix + URI prefix + ':' has that prefix
     * cut off, and the rest is looked up as a numeric id, so <prefix>:42 becomes 42. Anything else
     * is treated as an external id. Returns null when nothing matches.
     */
    public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException
    {
        IAttachment attachment = null;
        String externalId = iuri.getId();
        String iriPrefix = new StringBuilder(String.valueOf(getIRIPrefix())).append(getURIPrefix()).append(":").toString();
        if (externalId.startsWith(iriPrefix))
        {
            attachment = getAttachmentbyId(externalId.substring(iriPrefix.length()));
        }
        else
        {
            attachment = getAttachmentByExternalId(externalId);
        }

        return attachment != null ? attachment.getItemHandle() : null;
    }

    /**
     * Looks up a non-archived attachment by numeric id. The id must parse as an int, or
     * Integer.valueOf throws NumberFormatException. All result pages are fetched as full items and
     * collected, and the first collected item is returned, or null when nothing matches.
     */
    protected final IAttachment getAttachmentbyId(String id) throws TeamRepositoryException
    {
        IItemQuery query = createAttachmentByIdQuery();
        Object[] params = { Integer.valueOf(id).intValue() };
        IItemQueryPage page = getQueryService().queryItems(query, params, 1000);
        List<IItem> results = new ArrayList<IItem>(page.getResultSize());
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The first page holds up to 1000 handles; each later page is requested with no practical
        // size limit until hasNext is false.
        while (true)
        {
            for (IItem item : RepositoryUtils.fetchItems(rSvc, page.handlesAsArray(), IRepositoryItemService.COMPLETE))
            {
                results.add(item);
            }
            if (!page.hasNext())
            {
                break;
            }
            IQueryService qSvc = (IQueryService) getService(IQueryService.class);
            page = (IItemQueryPage) qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
        }

        if (results.size() > 0)
        {
            return (IAttachment) results.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Works like getAttachmentbyId but matches the string external id; later pages are fetched 512
     * at a time through the query service obtained for the first call.
     */
    protected final IAttachment getAttachmentByExternalId(String externalId) throws TeamRepositoryException
    {
        IItemQuery query = createAttachmentByExternalIdQuery();
        Object[] params = { externalId };
        IQueryService queryService;
        IItemQueryPage page = (queryService = getQueryService()).queryItems(query, params,
        1000);

        List<IItem> results = new ArrayList<IItem>(page.getResultSize());
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        while (true)
        {
            for (IItem item : RepositoryUtils.fetchItems(rSvc, page.handlesAsArray(), IRepositoryItemService.COMPLETE))
            {
                results.add(item);
            }
            if (!page.hasNext())
            {
                break;
            }
            page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(),
                    512);
        }

        if (results.size() > 0)
        {
            return (IAttachment) results.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * The id is an integer placeholder filled positionally from the caller's params array;
     * archived attachments never match, even by exact id.
     */
    private static IItemQuery createAttachmentByIdQuery()
    {
        BaseAttachmentQueryModel.AttachmentQueryModel model = BaseAttachmentQueryModel.AttachmentQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = model.id()._eq(query.newIntegerArg())._and(model.archived()._isFalse());
        query.filter(predicate);
        return query;
    }

    /**
     * Same shape as the id query, but with one string placeholder for the external id.
     */
    private static IItemQuery createAttachmentByExternalIdQuery()
    {
        BaseAttachmentQueryModel.AttachmentQueryModel model = BaseAttachmentQueryModel.AttachmentQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        IPredicate predicate = model.externalId()._eq(query.newStringArg())._and(model.archived()._isFalse());
        query.filter(predicate);
        return query;
    }

    protected final IQueryService getQueryService()
    {
        return ((IQueryService) getService(IQueryService.class));
    }

    public IItemType getItemType()
    {
        return IAttachment.ITEM_TYPE;
    }

    @Override
    protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model)
    {
        return super.getCreatorSelectionElements(model);
    }

    @Override
    protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model)
    {
        return super.getOwnerSelectionElements(model);
    }

}
