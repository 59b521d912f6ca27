package com.ibm.rqm.integration.handler;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.integration.service.internal.IntegrationService;
import com.ibm.rqm.integration.service.internal.URIHandlerRegistryReader;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.service.IJAXBContextService;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Base class for URI handlers of one item type. The URI prefix and the DOM helpers are set only in
 * activate(), so they are null on an instance that has not been activated. Rich text parsing uses
 * a per-thread builder that is not tied to any instance.
 */
public abstract class AbstractURIHandler<T> extends AbstractService implements IURIHandler<T>, IntegrationFrameworkConstants
{
    @Override
    public abstract IItemType getItemType();

    private String uriPrefix = null;

    private String iriPrefix = null;

    protected Log log = LogFactory.getLog(AbstractURIHandler.class.getName());

    protected ITracer logger = RlmTracer.getTracer("com.ibm.rqm.integration.service");

    protected XPathFactory xFactory = XPathFactory.newInstance();

    protected DocumentBuilder documentBuilder;

    protected DOMImplementationLS lsimpl; // DOM Level 3 Load and Save interface implementation

    protected LSSerializer xhtmlSerializer; // for converting an rich text document to a string

    protected DOMImplementationLS xhtmlLS; // DOM Level 3 Load and Save interface implementation for XHTML string <-> DOM transformations

    protected static final String EXTERNAL_GENERAL_ENTITIES_PROPERTY = "http://xml.org/sax/features/external-general-entities";
    
    /**
     * DocumentBuilder instances are not thread-safe, so each thread gets its own lazily built
     * parser. It is shared by all handler instances on that thread and is never reset between
     * uses.
     */
    private static final ThreadLocal<DocumentBuilder> silentDocumentBuilderThreadLocal = new ThreadLocal<DocumentBuilder>()
    {
        @Override
        protected DocumentBuilder initialValue()
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(true);
            try
            {
                // If the parser rejects this feature, the builder is still created with the
                // parser's default entity handling.
                documentBuilderFactory.setFeature(EXTERNAL_GENERAL_ENTITIES_PROPERTY, false);
            }
            catch (ParserConfigurationException e)
            {
                // the parser does not support this feature
            }
            DocumentBuilder silentDocumentBuilder;
            try
            {
                silentDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
            }
            catch (ParserConfigurationException e)
            {
                throw new RuntimeException("An error occurred while attempting to create a new document builder.", e); //$NON-NLS-1$
            }
            // Warnings are dropped, and errors and fatal errors are rethrown. Malformed input
            // therefore aborts the parse with a SAXParseException instead of only being reported
            // by the default handler.
            silentDocumentBuilder.setErrorHandler(new ErrorHandler()
            {
                public void warning(SAXParseException exception) throws SAXException
                {
                    // no warnings
                }

                public void fatalError(SAXParseException exception) throws SAXException
                {
                    throw exception;
                }

                public void error(SAXParseException exception) throws SAXException
                {
                    throw exception;
                }
            });
            return silentDocumentBuilder;
        }
    };

    @Override
    protected void activate()
    {
        super.activate();

        // Until activation, log is the class-named logger from the field initializer. From here on
        // it is the service's own log.
        log = super.getLog();

        // getExternalId builds its fallback id from this prefix, so ids built before activation
        // contain "null".
        uriPrefix = URIHandlerRegistryReader.getInstance().getPath(this);

        try
        {
            // This namespace-aware builder backs createPlainTextElement and the escaping path of
            // createRichTextElement, which both use createElementNS.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            try
            {
                dbf.setFeature(EXTERNAL_GENERAL_ENTITIES_PROPERTY, false);
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            }
            catch (ParserConfigurationException e)
            {
                log.warn("An unexpected exception was caught while trying to set properties to the DocumentBuilderFactory", e); // $NON-NLS-1$
            }
            documentBuilder = dbf.newDocumentBuilder();
            DOMImplementation domImpl = documentBuilder.getDOMImplementation();
            lsimpl = (DOMImplementationLS) domImpl.getFeature("LS", "3.0"); //$NON-NLS-1$ //$NON-NLS-2$

            // initialize objects to convert rich text documents to strings
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            try
            {
                dbf.setFeature(EXTERNAL_GENERAL_ENTITIES_PROPERTY, false);
                dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            }
            catch (ParserConfigurationException e)
            {
                log.warn("An unexpected exception was caught while trying to set properties to the DocumentBuilderFactory", e); // $NON-NLS-1$
            }
            domImpl = dbf.newDocumentBuilder().getDOMImplementation();
            xhtmlLS = (DOMImplementationLS) domImpl.getFeature("LS", "3.0"); //$NON-NLS-1$ //$NON-NLS-2$
            xhtmlSerializer = xhtmlLS.createLSSerializer();
            xhtmlSerializer.getDomConfig().setParameter("namespaces", false); //$NON-NLS-1$
            xhtmlSerializer.getDomConfig().setParameter("xml-declaration", false); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            this.log.error("cannot initialize DOM implementation", e);
        }
    }

    /**
     * returns whether the item is archived; <code>true</code> if no item is given.
     * 
     * @param item
     * @return
     * @throws TeamRepositoryException
     */
    public boolean isArchived(IItem item) throws TeamRepositoryException
    {
        // This throws if the item type has no boolean "archived" attribute. It returns true for a
        // null item.
        Object isArchived = this.resolveStructuralFeature(item, "archived", boolean.class);
        if (isArchived != null)
        {
            return ((Boolean) isArchived).booleanValue();
        }
        return true;
    }
    
    /**
     * returns whether the item is archived and purged; <code>true</code> if no item is given.
     * 
     * @param item
     * @return
     * @throws TeamRepositoryException
     */
    public boolean isPurged(IItem item) throws TeamRepositoryException
    {
        // "purged" is read only for archived items. A non-archived item is never reported as
        // purged, and its type need not define "purged".
        if (isArchived(item)) 
        {
            Object isPurged = this.resolveStructuralFeature(item, "purged", boolean.class);
            if (isPurged != null)
            {
                return ((Boolean) isPurged).booleanValue();
            }
            return true;
        }
        return false;
    }    

    /**
     * This returns null only for a null item. The attribute's instance class must equal the
     * requested class exactly, so boolean.class does not match an attribute typed Boolean. A
     * missing attribute or a type mismatch throws.
     */
    protected Object resolveStructuralFeature(IItem item, String structuralFeatureName, Class<?> structuralFeatureType)
            throws TeamRepositoryException
    {
        if (item != null)
        {
            EObject resource = (EObject) item.getAdapter(EObject.class);
            EStructuralFeature structuralFeature = resource.eClass().getEStructuralFeature(structuralFeatureName);
            if (structuralFeature != null && structuralFeature.getEType().getInstanceClass() == structuralFeatureType)
            {
                return resource.eGet(structuralFeature);
            }
            IItemType itemType = item.getItemType();
            throw new TeamRepositoryException("Item type '" + itemType.getNamespaceURI() + "." + itemType.getName()
                    + "' does not define an attribute '" + structuralFeatureName + "' of type '"
                    + structuralFeatureType.getCanonicalName() + "'");
        }
        return null;
    }

    public String getURIPrefix()
    {
        return uriPrefix;
    }

    protected String getIRIPrefix()
    {
        // The lazy set is unsynchronized. Concurrent first calls only write the same constant.
        if (iriPrefix == null)
        {
            iriPrefix = "urn:com.ibm.rqm:";
        }
        return iriPrefix;
    }

    /**
     * @see com.ibm.rqm.integration.service.internal.IntegrationService#getMaxUploadFeedEntries()
     * @return the maximum number of entries in an uploaded feed document
     */
    protected int getMaxUploadFeedEntries()
    {
        return IntegrationService.getMaxUploadFeedEntries();
    }

    /**
     * @see com.ibm.rqm.integration.service.internal.IntegrationService#getMaxFeedEntries()
     * @return the maximum number of entries to be returned in a feed document
     */
    protected int getMaxFeedEntries()
    {
        return IntegrationService.getMaxFeedEntries();
    }

    /**
     * @see com.ibm.rqm.integration.service.internal.IntegrationService#getFeedExpiry()
     * @return the feed expiry
     */
    protected int getFeedExpiry()
    {
        return IntegrationService.getFeedExpiry();
    }

    /**
     * @see com.ibm.rqm.integration.service.internal.IntegrationService#isXssProtection()
     * @return whether cross-site-scripting protection is switched on
     */
    protected boolean isXssProtection()
    {
        return IntegrationService.isXssProtection();
    }
    
    /**
     * @see com.ibm.rqm.integration.service.internal.IntegrationService#isFormatXml()
     * @return whether atom feed text content is formatted
     */
    protected boolean isFormatXml()
    {
        return IntegrationService.isFormatXml();
    }

    private String getAuthenticatedUserId(IRepositoryItemService repoService) throws TeamRepositoryException
    {
        IContributorHandle authenticatedHandle = getAuthenticatedContributor();
        // Only the userId property is fetched, because that is all that is read.
        IContributor authenticated = (IContributor) RepositoryUtils.fetchItem(repoService, authenticatedHandle, new String[]
        { "userId" });
        String authenticatedId = authenticated.getUserId();
        return authenticatedId;
    }

    /**
     * Validates given userId
     * 
     * @param userId
     * @param contributorService
     * @return userId if found. If userId is not found then the userID of authenticated user.
     * @throws TeamRepositoryException
     */
    protected String userId2ValidUserId(String userId, IContributorService contributorService, IRepositoryItemService repoService)
            throws TeamRepositoryException
    {
        if (log.isTraceEnabled())
        {
            log.trace("ENTRY:" + AbstractURIHandler.class + ":userId2ValidUserId(" + userId + ")");
        }

        // A null, empty or whitespace-only id falls back to the authenticated user. A non-blank id
        // is returned untrimmed.
        if (userId == null || userId.trim().length() == 0)
        {
            userId = getAuthenticatedUserId(repoService);
            if (log.isDebugEnabled())
            {
                log.debug("null userId provided. Using authenticated user ID " + userId);
            }
        }
        else
        {
            IContributorHandle handle = null;
            try 
            {
                // An IllegalArgumentException or a TeamRepositoryException from the lookup counts
                // as "unknown user", so this method never fails because of a bad id.
                handle = contributorService.fetchContributorByUserId(userId);
            }
            catch (IllegalArgumentException e) 
            {
                // handled below as an unknown user id
            }
            catch (TeamRepositoryException e) 
            {
                // handled below as an unknown user id
            }
            
            if (handle == null)
            {
                userId = getAuthenticatedUserId(repoService);
                if (log.isDebugEnabled())
                {
                    log.debug("invalid userId provided. Using authenticated user ID " + userId);
                }
            }            
        }

        if (log.isTraceEnabled())
        {
            log.trace("EXIT:" + AbstractURIHandler.class + ":userId2ValidUserId(" + userId + ")");
        }

        return userId;
    }

    /**
     * @param userId
     * @param useDefaultUser
     *            if true then the authenticated user is used when <code>userId</code> is not found. Otherwise, it returns <code>null</code>.
     * @param contributorService
     * @return
     * @throws TeamRepositoryException
     */
    protected String userId2UUID(String userId, boolean useDefaultUser, IContributorService contributorService)
            throws TeamRepositoryException
    {
        UUID userItemId = userId2ItemID(userId, useDefaultUser, contributorService);
        return userItemId != null ? userItemId.getUuidValue() : null;
    }

    /**
     * @param userId
     * @param useDefaultUser
     *            if true then the authenticated user is used when <code>userId</code> is not found. Otherwise, it returns <code>null</code>.
     * @param contributorService
     * @return
     * @throws TeamRepositoryException
     */
    protected UUID userId2ItemID(String userId, boolean useDefaultUser, IContributorService contributorService)
            throws TeamRepositoryException
    {
        if (log.isTraceEnabled())
        {
            log.trace("ENTRY:" + AbstractURIHandler.class + ":userId2UUID(" + userId + ")");
        }

        UUID uuid = null;

        IContributorHandle contributor = null;
        if (userId != null && userId.trim().length() != 0)
        {
            // Unlike userId2ValidUserId, exceptions from this lookup are not caught and reach the
            // caller.
            contributor = contributorService.fetchContributorByUserId(userId);
        }

        // With useDefaultUser false, an unknown or blank id yields null rather than the caller's
        // identity.
        if ((contributor == null) && useDefaultUser)
        {
            contributor = getAuthenticatedContributor();
        }

        if (contributor != null)
        {
            uuid = contributor.getItemId();
        }

        if (log.isTraceEnabled())
        {
            log.trace("userId" + userId + "was not found");
            log.trace("EXIT:" + AbstractURIHandler.class + ":userId2UUID(" + userId + ")");
        }
        return uuid;
    }

    /**
     * If <code>userId</code> is not found then it returns UUID of authenticated user
     * 
     * @param userId
     * @param contributorService
     * @return
     * @throws TeamRepositoryException
     */
    protected String userId2UUID(String userId, IContributorService contributorService) throws TeamRepositoryException
    {
        return userId2UUID(userId, true, contributorService);
    }

    /**
     * returns externalId of the referenced item or <code>null</code> if the item is archived and <code>getIfArchived</code> is false
     * 
     * @param itemHandle
     * @param getIfArchived
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public String getExternalId(IItemHandle itemHandle, boolean getIfArchived) throws TeamRepositoryException
    {
        if (log.isTraceEnabled())
        {
            log.trace("ENTRY:" + AbstractURIHandler.class + ":getExternalId(" + (itemHandle != null ? itemHandle.getItemId()
                    .getUuidValue() : null) + "," + getIfArchived);
        }

        // Asserts run only with -ea. Without them, a null handle fails at hasFullState() with a
        // NullPointerException.
        assert itemHandle != null;

        // fetch the item only if the handle comes without a full state
        IRepositoryItemService itemService;
        String externalId = null;
        IItem item;
        // A handle that already carries full state avoids a repository round trip.
        if (itemHandle.hasFullState())
        {
            item = itemHandle.getFullState();
        }
        else
        {
            itemService = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
            item = RepositoryUtils.fetchItem(itemService, itemHandle);
        }

        // Archived items still get an id when getIfArchived is true. isArchived throws for types
        // without an "archived" attribute.
        if (!getIfArchived && isArchived(item))
        {
            return null;
        }

        EObject eobject = (EObject) item.getAdapter(EObject.class);
        EStructuralFeature externalIdFeature = eobject.eClass().getEStructuralFeature("externalId");
        if (externalIdFeature != null && String.class == externalIdFeature.getEType().getInstanceClass())
        {
            externalId = (String) eobject.eGet(externalIdFeature);
        }

        // Fallback for a missing or blank externalId: the IRI prefix, the URI prefix, ':' and the
        // numeric id. For example, URI prefix "testcase" and id 42 give
        // "urn:com.ibm.rqm:testcase:42".
        if (externalId == null || externalId.trim().length() == 0)
        {
            EStructuralFeature idFeature = eobject.eClass().getEStructuralFeature("id");
            if (idFeature != null && int.class == idFeature.getEType().getInstanceClass())
            {
                int id = ((Integer) eobject.eGet(idFeature)).intValue();
                externalId = getIRIPrefix() + getURIPrefix() + ':' + id;
            }
        }

        // The result is null only when the type has no usable externalId and no int "id". A blank
        // externalId on a type without "id" is returned as-is, with no warning.
        if (externalId == null)
        {
            log.warn("cannot determine externalId of item " + item.getItemType().getNamespaceURI() + ':'
                    + item.getItemType().getName() + ':' + itemHandle.getItemId().getUuidValue());
        }

        if (log.isTraceEnabled())
        {
            log.trace("EXIT:" + AbstractURIHandler.class + ":getExternalId(" + (itemHandle != null ? itemHandle.getItemId()
                    .getUuidValue() : null) + "," + getIfArchived);
        }

        return externalId;
    }

    /**
     * parses the string representation of a long.
     * 
     * @param s
     *            the string to parse
     * @return the parsed value or -1 if <code>s</code> is not set or not parseable as long
     */
    protected long parseLong(String s)
    {
        return parseLong(s, -1);
    }

    /**
     * parses the string representation of a long.
     * 
     * @param s
     *            the string to parse
     * @param defaultLong
     *            returned if <code>s</code> is not set or not parseable as long
     */
    protected long parseLong(String s, long defaultLong)
    {
        // The default is returned for null, blank or unparseable input. Out-of-range values count
        // as unparseable: "9223372036854775808" gives the default. Surrounding whitespace is
        // allowed, so " 12 " gives 12.
        long myLong = defaultLong;

        if (s != null)
        {
            s = s.trim();
            if (s.length() > 0)
            {
                try
                {
                    myLong = Long.parseLong(s);
                }
                catch (NumberFormatException nfe)
                {
                    log.warn("cannot parse number " + s, nfe);
                    log.warn("using default value " + defaultLong);
                }
            }
        }

        return myLong;
    }

    /**
     * parses the string representation of an int.
     * 
     * @param s
     *            the string to parse
     * @return the parsed value or -1 if <code>s</code> is not set or not parseable as int
     */
    protected int parseInt(String s)
    {
        return parseInt(s, -1);
    }

    /**
     * parses the string representation of an int.
     * 
     * @param s
     *            the string to parse
     * @param defaultInt
     *            returned if <code>s</code> is not set or not parseable as int
     */
    protected int parseInt(String s, int defaultInt)
    {
        // Same rules as parseLong, on the int range. "2147483648" gives the default, and " -7 "
        // gives -7.
        int myInt = defaultInt;

        if (s != null)
        {
            s = s.trim();
            if (s.length() > 0)
            {
                try
                {
                    myInt = Integer.parseInt(s);
                }
                catch (NumberFormatException nfe)
                {
                    log.warn("cannot parse number " + s, nfe);
                    log.warn("using default value " + defaultInt);
                }
            }
        }

        return myInt;
    }

    /**
     * Returns a <code>FeedEntry</code> object.
     * 
     * @param id
     * @param title
     * @param summary
     * @param updated
     * @param archived
     * @param purged
     * @param etlMode
     * @return the object with initialized values.
     */
    protected FeedEntry createFeedEntry(String id, String title, String summary, String updated, boolean archived,
            boolean purged, boolean etlMode)
    {
        FeedEntry entry = new FeedEntry();
        entry.setFormatXml(isFormatXml());
        entry.setId(id);
        entry.setUpdated(updated);
        // Title and summary are left out only when an ETL-mode entry is purged. Otherwise they are
        // always set.
        if (!etlMode || !purged)
        {
            entry.setTitle(title);
            entry.setSummary(summary);
        }
        if (archived)
        {
            // The purged flag is set only on archived entries. Purged without archived produces
            // neither flag.
            if (purged)
            {
                entry.setPurged(true);
            }
            entry.setArchived(true);
        }
        return entry;
    }

    protected IJAXBContextService getJAXBContextService()
    {
        return ((IJAXBContextService) this.getService(IJAXBContextService.class));
    }

    /**
     * recursionGuard collects every node visited, and it is never cleared. Visiting the same node
     * twice throws, so pass a fresh list for each top-level call. contains() is linear, so cost
     * grows quadratically with the node count.
     */
    protected Node cloneWithoutNamespaces(Node node, List<Node> recursionGuard) throws TeamRepositoryException
    {
        if (recursionGuard.contains(node))
        {
            throw new TeamRepositoryException("recursion detected while cloning a node");
        }
        recursionGuard.add(node);

        if (node.getNodeType() == Node.ATTRIBUTE_NODE)
        {
            Attr attrNode = (Attr) node;

            // The clone is created in the source node's document under its local name, so its
            // prefix and namespace are dropped and its value is kept.
            Attr clone = attrNode.getOwnerDocument().createAttribute(attrNode.getLocalName());

            clone.setNodeValue(attrNode.getNodeValue());

            return clone;
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element elementNode = (Element) node;

            // clone all attributes except namespace declarations
            Element clone = elementNode.getOwnerDocument().createElement(elementNode.getLocalName());

            NamedNodeMap attributes = elementNode.getAttributes();
            int length = attributes.getLength();
            for (int i = 0; i < length; i++)
            {
                Attr attribute = (Attr) attributes.item(i);
                // Only prefixed declarations ("xmlns:p") are skipped. A default "xmlns" attribute
                // does not start with "xmlns:" and is cloned like any other attribute.
                if (!attribute.getNodeName().startsWith(XMLConstants.XMLNS_ATTRIBUTE + ':'))
                {
                    Attr attributeClone = (Attr) cloneWithoutNamespaces(attribute, recursionGuard);
                    clone.setAttributeNode(attributeClone);
                }
            }

            // clone all children
            NodeList children = elementNode.getChildNodes();
            length = children.getLength();
            for (int i = 0; i < length; i++)
            {
                Node child = children.item(i);
                Node childClone = cloneWithoutNamespaces(child, recursionGuard);
                clone.appendChild(childClone);
            }

            return clone;
        }
        else
        {
            // Text, comment, CDATA and other non-element nodes are copied with their subtrees
            // unchanged.
            return node.cloneNode(true);
        }
    }

    /**
     * returns whether the given attribute is set / useful.
     * 
     * @param attribute
     * @return
     */
    protected boolean isSet(String attribute)
    {
        // Whitespace-only strings count as set, unlike the blank checks on user ids.
        if (attribute != null && attribute.length() != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * decodes a URL encoded string into a plain string.
     * 
     * @param url
     * @return
     * @throws TeamRepositoryException
     */
    protected String decode(String url) throws TeamRepositoryException
    {
        try
        {
            // URLDecoder turns '+' into a space. A malformed %-escape throws
            // IllegalArgumentException, which is not wrapped here.
            return URLDecoder.decode(url, "UTF-8"); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException u)
        {
            throw new TeamRepositoryException(u);
        }
    }

    /**
     * retrieves a team area of the expected project area. returns <code>null</code> if the URL is invalid or the
     * team area belongs to another project area.
     * 
     * @param url
     * @param expectedProjectArea
     * @param itemSvc
     * @return
     */
    protected ITeamAreaHandle getTeamArea(String url, IProjectAreaHandle expectedProjectArea, IRepositoryItemService itemSvc)
    {
        if (url == null)
        {
            return null;
        }
        try
        {
            // The UUID is taken after the last '/'. A string without '/' is used whole. A trailing
            // '/' yields an empty string, which fails in UUID.valueOf and ends in the null return
            // below.
            int index = url.lastIndexOf("/") + 1;
            String uuid = url.substring(index, url.length());

            // retrieve team area
            ITeamAreaHandle handle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
            ITeamArea teamArea = (ITeamArea) RepositoryUtils.fetchItem(itemSvc, handle, IRepositoryItemService.COMPLETE);

            // make sure team area is in our project
            if (!teamArea.getProjectArea().getItemId().equals(expectedProjectArea.getItemId()))
            {
                // This is thrown only to reach the catch below. A team area from another project
                // area is logged and reported as null, like a bad URL.
                throw new IntegrationServiceURIException("Team area does not belong to the expected project area ("
                        + expectedProjectArea.getItemId().getUuidValue() + ").");
            }
            return teamArea;
        }
        catch (Exception e)
        {
            getLog().warn("Invalid team area URL " + url, e);
        }
        return null;
    }

    /**
     * checks whether the iteration belongs to the project area development time line.
     * 
     * @param projectAreaHandle
     * @param iterationHandle
     * @return
     * @throws TeamRepositoryException
     */
    protected boolean isValidProjectDevelopmentTimelineIteration(IProjectAreaHandle projectAreaHandle,
            IIterationHandle iterationHandle) throws TeamRepositoryException
    {
        // Returns false if either handle is null or the project's development line is archived.
        if (projectAreaHandle != null && iterationHandle != null)
        {
            IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IProjectArea projectArea = (IProjectArea) RepositoryUtils.fetchItem(repositoryItemService, projectAreaHandle,
                    IRepositoryItemService.COMPLETE);
            IDevelopmentLine projectDevelopmentTimeline = (IDevelopmentLine) RepositoryUtils.fetchItem(repositoryItemService,
                    projectArea.getProjectDevelopmentLine(), IRepositoryItemService.COMPLETE);
            if (!projectDevelopmentTimeline.isArchived())
            {
                return isChildIteration(projectDevelopmentTimeline.getIterations(), iterationHandle);
            }
        }
        return false;
    }

    /**
     * Depth-first search through the iteration tree, fetching each visited iteration. Archived
     * iterations are skipped together with their children, so an iteration below an archived
     * parent is not found.
     */
    private boolean isChildIteration(IIterationHandle[] childIterationHandles, IIterationHandle iterationHandle)
            throws TeamRepositoryException
    {
        if (childIterationHandles != null && childIterationHandles.length > 0 && iterationHandle != null)
        {
            IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            for (IIterationHandle childIterationHandle : childIterationHandles)
            {
                IIteration childIteration = (IIteration) RepositoryUtils.fetchItem(repositoryItemService,
                        childIterationHandle, IRepositoryItemService.COMPLETE);
                if (!childIteration.isArchived())
                {
                    if (iterationHandle.getItemId().equals(childIterationHandle.getItemId())
                            || isChildIteration(childIteration.getChildren(), iterationHandle))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getSchemaLocation()
    {
        // A null location is passed through. Otherwise surrounding whitespace from the registry
        // entry is removed.
        String schemaLocation = URIHandlerRegistryReader.getInstance().getSchemaLocation(this);
        if (schemaLocation != null)
        {
            schemaLocation = schemaLocation.trim();
        }
        return schemaLocation;
    }

    /**
     * create new Error document.
     * 
     * @param statusCode
     * @param message
     * @return
     */
    protected com.ibm.rqm.xml.bind.Error createError(int statusCode, String message)
    {
        return createError(statusCode, message, null);
    }

    /**
     * create new Error document.
     * 
     * @param statusCode
     * @param message
     * @param throwable
     * @return
     */
    protected com.ibm.rqm.xml.bind.Error createError(int statusCode, String message, Throwable throwable)
    {
        com.ibm.rqm.xml.bind.Error error = new com.ibm.rqm.xml.bind.Error();

        error.setStatusCode(statusCode);
        error.setMessage(message);
        if (throwable != null)
        {
            try
            {
                // The stack trace is written to memory and attached to the error document as its
                // trace text.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                throwable.printStackTrace(ps);
                String trace = new String(baos.toByteArray(), "UTF-8");
                error.setTrace(trace);
            }
            catch (UnsupportedEncodingException e)
            {
                log.warn("Cannot write trace to error response", e);
            }
        }
        return error;
    }

    /**
     * creates a Node with richtext content.
     * 
     * @param content
     *            content to be converted
     * @param encoding
     *            content encoding
     * @return the node or <code>null</code> if the content cannot be converted to XHTML
     * @throws TeamRepositoryException
     */
    protected Node getRichTextContentNode(byte[] content, String encoding) throws TeamRepositoryException
    {
        // This one-element array is an out-parameter for toXHTML. Only the returned document is
        // used here.
        String[] richTextContentStr = new String[1];
        Document document = createRichTextDocument(content, encoding, richTextContentStr);
        if (document != null)
        {
            // The first child of the parsed document is the converted content root.
            return document.getFirstChild();
        }
        return null;
    }

    /**
     * Creates XHTML document from character or HTML input.
     * 
     * @param content
     * @param encoding
     * @param richTextContentStr
     * @return
     * @throws TeamRepositoryException
     */
    protected Document createRichTextDocument(byte[] content, String encoding, String[] richTextContentStr)
            throws TeamRepositoryException
    {
        Log log = this.getLog();
        // This is the per-thread builder from above. The tidy setting is read anew on each call,
        // so changes apply without reactivation.
        DocumentBuilder docBuilder = silentDocumentBuilderThreadLocal.get();
        boolean shouldTidy = IntegrationService.isTidyGet();
        RichText richText = new RichText(log, docBuilder, shouldTidy);
        return richText.toXHTML(content, encoding, richTextContentStr);
    }

    /**
     * creates a DOM <code>Element</code> with richtext content.
     * 
     * @param elementName
     *            name of the element to be created
     * @param elementNamespace
     *            namespace of the element to be created
     * @param content
     *            content to be converted
     * @param encoding
     *            content encoding
     * @return the DOM element
     * @throws TeamRepositoryException
     */
    protected Element createRichTextElement(String elementName, String elementNamespace, byte[] content, String encoding)
            throws TeamRepositoryException
    {
        Log log = this.getLog();
        boolean debug = log.isDebugEnabled();

        Element richTextContainerElement = null;
        String[] richTextContentStr = new String[1];
        Document document = createRichTextDocument(content, encoding, richTextContentStr);
        if (document != null)
        {
            // appendChild moves the content root out of the document into the new container. The
            // container is owned by that document but not attached to it.
            Node richtextContent = document.getFirstChild();

            richTextContainerElement = document.createElementNS(elementNamespace, elementName);
            richTextContainerElement.appendChild(richtextContent);
        }

        // A null document means the content could not be converted to XHTML. The text handed back
        // through richTextContentStr is then stored as escaped plain text.
        if (richTextContainerElement == null)
        {
            // escaping
            if (debug)
            {
                log.debug("escaping rich text content.");
            }
            // This uses the activation-time builder, so it needs activate() to have succeeded.
            document = this.documentBuilder.newDocument();
            richTextContainerElement = document.createElementNS(elementNamespace, elementName);
            richTextContainerElement.setTextContent(richTextContentStr[0]);
        }

        return richTextContainerElement;
    }

    /**
     * creates a DOM <code>Element</code> with plain text content.
     * 
     * @param elementName
     *            name of the element to be created
     * @param elementNamespace
     *            namespace of the element to be created
     * @param textContent
     *            content to be set
     * @return the DOM element
     * @throws TeamRepositoryException
     */
    protected Element createPlainTextElement(String elementName, String elementNamespace, String textContent)
            throws TeamRepositoryException
    {
        Document document = this.documentBuilder.newDocument();
        Element plainTextContainerElement = document.createElementNS(elementNamespace, elementName);
        plainTextContainerElement.setTextContent(textContent);
        return plainTextContainerElement;
    }

    /**
     * &nbsp; is an HTML entity that XML does not predefine. Replacing it with the numeric
     * reference &#160; lets the XML text parse. If the encoding is unsupported, the content is
     * returned unchanged.
     */
    private byte[] escapeNbsp(byte[] content, String encoding)
    {
        try
        {
            String fixup = new String(content, encoding);
            fixup = fixup.replaceAll("&nbsp;", "&#160;");
            content = fixup.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            log.warn("cannot replace &nbsp; characters", e);
        }
        return content;
    }

    /**
     * creates a Richtext XML content node for Jaxb based objects
     * 
     * @param content
     * @param encoding
     * @param stripRichtextTags
     * @param maxLength
     * @return
     * @throws TeamRepositoryException
     */
    protected Richtext createRichtext(byte[] content, String encoding, boolean stripRichtextTags, long maxLength)
            throws TeamRepositoryException
    {
        Richtext richtext = new Richtext();
        try
        {
            // Null or empty content gives an empty Richtext. A negative maxLength means no limit.
            // Length is counted in bytes, and content of exactly maxLength bytes is dropped: with
            // maxLength 100, 99 bytes are kept and 100 are not.
            if (content != null && content.length > 0)
            {
                if (maxLength < 0 || content.length < maxLength)
                {
                    if (stripRichtextTags)
                    {
                        // In stripping mode, markup is reduced to plain text. &nbsp; is replaced
                        // first so the XML text can be read.
                        content = escapeNbsp(content, encoding);
                        richtext.getContent().add(XMLString.createFromXMLText(new String(content, encoding)).getPlainText());
                    }
                    else
                    {
                        // Unlike createRichTextElement, there is no escaping fallback here. If
                        // conversion fails, the Richtext stays empty.
                        Node richTextNode = getRichTextContentNode(content, encoding);
                        if (richTextNode != null)
                        {
                            richtext.getContent().add(richTextNode);
                        }
                    }
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // The encoding name comes from the caller, so an unknown name surfaces as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
        return richtext;
    }

    public String getExternalId(IItemHandle itemHandle, boolean getIfArchived, boolean getIfCopyForSnapshot)
            throws TeamRepositoryException
    {
        return getExternalId(itemHandle, getIfArchived);
    }
}
