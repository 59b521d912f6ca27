/*
 * Implements the TRS 2.0 flavour of the AbstractTRS hooks: validation and reading of the TRS
 * resource, base pages and change log segments through Jena. validateFirstBase also chooses the
 * property used to read base members and stores it in shared instance state. getMemberSet reads
 * that state, so it works only after validateFirstBase has run on the same instance. Base pages
 * are chained with the LDP next-page property and fetched through getLinkedResource, which adds a
 * NextPageLinkHandler. Change events are read as repeated change statements rather than as an RDF
 * list. An event carrying an RDF patch becomes a ChangeLogPatch instead of a plain entry.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.common.ILDPVocabulary;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_2_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * TRS 2.0 handler
 */
public class TRS_2_0 extends AbstractTRS
{
    private static final Log _logger = LogFactory.getLog(TRS_2_0.class);

    /**
     * Property used to read base members. It is null until determineMemberProperty runs from
     * validateFirstBase, and each later validateFirstBase call overwrites it.
     */
    private Property _memberProperty;

    public TRS_2_0(String url, Resource trs, HttpClient httpClient, IHttpContextFactory httpContextFactory,
        ITaskController taskController, IRetryOnErrorAdvisor onErrorAdvisor, AtomicLong stats)
        throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
    {
        super(url, trs, httpClient, httpContextFactory, taskController, onErrorAdvisor, stats);
    }

    @Override
    public TRSVersion getTrsVersion()
    {
        return TRSVersion.TRS_2_0;
    }

    @Override
    protected IBaseHandle createBaseHandle() throws InvalidTRSException
    {
        return new BaseHandle();
    }

    @Override
    protected IChangeLogHandle createChangeLogHandle(Resource trs) throws InvalidTRSException
    {
        // The change log root comes from the changelog property. Jena returns null when that
        // property is absent, which validateTRS rejects.
        Resource root = trs.getPropertyResourceValue(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY);
        return new ChangeLogHandle(root);
    }

    @Override
    public void validateTRS(Resource trs) throws InvalidTRSException
    {
        try
        {
            // Checks run in order and the first failure throws. isResource accepts blank nodes, so
            // an inline base or change log passes.
            if (!trs.hasProperty(RDF.type, ITRS_2_0_Vocabulary.TRS_RESOURCE))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs")); //$NON-NLS-1$
            if (!trs.hasProperty(ITRS_2_0_Vocabulary.BASE_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.base.property")); //$NON-NLS-1$

            if (!trs.getProperty(ITRS_2_0_Vocabulary.BASE_PROPERTY).getObject().isResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.base.property")); //$NON-NLS-1$

            if (!trs.hasProperty(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changelog.property")); //$NON-NLS-1$

            if (!trs.getProperty(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY).getObject().isResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changelog.property")); //$NON-NLS-1$
        }
        catch (InvalidTRSException ite)
        {
            // Rethrown unchanged so the catch-all below does not wrap it again. Any other runtime
            // error becomes a generic InvalidTRSException.
            throw ite;
        }
        catch (Exception e)
        {
            throw new InvalidTRSException(e);
        }
    }

    @Override
    public void validateFirstBase(Resource base) throws InvalidTRSException
    {
        try
        {
            // validateBasePage does nothing here. The first base must have a URI cutoff event
            // before its member property is chosen.
            validateBasePage(base);

            if (!base.hasProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.cutoffevent.property")); //$NON-NLS-1$
            if (!base.getProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY).getObject().isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.cutoffevent.property")); //$NON-NLS-1$
            // Runs only after the cutoff checks pass, so a base that fails them leaves the member
            // property as it was. getMemberSet depends on this step.
            determineMemberProperty(base);
        }
        catch (InvalidTRSException ite)
        {
            throw ite;
        }
        catch (Exception e)
        {
            throw new InvalidTRSException(e);
        }
    }

    private synchronized void determineMemberProperty(Resource base) throws InvalidTRSException
    {
        // default to legacy membership property
        _memberProperty = RDFS.member;

        // check for LDP direct membership properties
        if (base.hasProperty(RDF.type))
        {
            // getPropertyResourceValue returns a single rdf:type value, so only that one value is
            // compared with the direct-container type. For example, a direct-container base whose
            // has-member-relation names ex:contains makes members be read through ex:contains. Any
            // other type keeps rdfs:member.
            Resource type = base.getPropertyResourceValue(RDF.type);
            if (ILDPVocabulary.DIRECT_CONTAINER.equals(type))
            {
                Property hasMemberRelProp = ILDPVocabulary.HAS_MEMBER_RELATION;
                // A direct container without the relation is rejected instead of falling back. The
                // field has already been set to rdfs:member when this throws.
                if (!base.hasProperty(hasMemberRelProp))
                    throw new InvalidTRSException(Messages.getServerString("validators.missing.has.member.relation.property")); //$NON-NLS-1$
                Resource hasMemberRelResource = base.getPropertyResourceValue(hasMemberRelProp);
                String hasMemberRelUri = hasMemberRelResource.getURI();
                // The relation object's URI becomes the member property, so later member reads use
                // exactly the predicate the container declares.
                _memberProperty = ResourceFactory.createProperty(hasMemberRelUri);
            }
        }
    }

    /**
     * Synchronized like the setter, so a value written by one thread is visible to another.
     * Reading members before validateFirstBase raises IllegalStateException.
     */
    private synchronized Property getMemberProperty()
    {
        if (_memberProperty == null)
            throw new IllegalStateException("member property has not been set"); //$NON-NLS-1$
        return _memberProperty;
    }
    
    @Override
    public void validateBasePage(Resource base) throws InvalidTRSException
    {
    }

    /**
     * Nothing is checked for segments. Their events are repeated change statements, not a list, so
     * there is no list shape to verify.
     */
    @Override
    public void validateChangeLogSegment(Resource changeLog) throws InvalidTRSException
    {
    }

    @Override
    public void validateChangeEvent(RDFNode changeNode) throws InvalidTRSException
    {
        try
        {
            if (!changeNode.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.missing.uri.change.event")); //$NON-NLS-1$

            // Unlike TRS 1.0 there is no rdf:nil shortcut, because changes are not an RDF list;
            // every node must be a typed event.
            Resource change = changeNode.asResource();
            boolean crt = change.hasProperty(RDF.type, ITRS_2_0_Vocabulary.CREATION_RESOURCE);
            boolean del = change.hasProperty(RDF.type, ITRS_2_0_Vocabulary.DELETION_RESOURCE);
            boolean upd = change.hasProperty(RDF.type, ITRS_2_0_Vocabulary.MODIFICATION_RESOURCE);
            // At least one of the creation, deletion or modification types is needed. A node
            // carrying several of them is accepted.
            if (!(crt || del || upd))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.type.change.event")); //$NON-NLS-1$

            if (!change.hasProperty(ITRS_2_0_Vocabulary.CHANGED_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changed.property")); //$NON-NLS-1$

            if (!change.getProperty(ITRS_2_0_Vocabulary.CHANGED_PROPERTY).getObject().isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changed.property")); //$NON-NLS-1$

            if (!change.hasProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.order.property")); //$NON-NLS-1$

            try
            {
                // Only parsability matters. "42" passes, while "4.2", "" or a non-literal object
                // are caught as Throwable and reported with the order message.
                new BigInteger(change.getProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY).getObject().asLiteral()
                        .getString());
            }
            catch (Throwable t)
            {
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.order.property"), t); //$NON-NLS-1$
            }
        }
        catch (InvalidTRSException ite)
        {
            throw ite;
        }
        catch (Exception e)
        {
            throw new InvalidTRSException(e);
        }
    }

    @Override
    protected Resource getBaseResource(Resource trs, IRetryOnErrorAdvisor onErrorHandler) throws TaskAbortedException,
        FetchException, InterruptedException, IOException
    {
        Resource base = trs.getPropertyResourceValue(ITRS_2_0_Vocabulary.BASE_PROPERTY);
        // A base without an inline cutoff event is fetched by URI through getLinkedResource, which
        // attaches a NextPageLinkHandler. An inline or blank-node base is returned as found.
        if (!base.hasProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY) && base.isURIResource())
        {
            if (_logger.isDebugEnabled())
                _logger.debug("Fetching base resource: " + base.getURI()); //$NON-NLS-1$
            base = getLinkedResource(base, onErrorHandler);
        }
        return base;
    }

    @Override
    protected Resource getNextBasePage(Resource page)
    {
        // Searches the whole page model for the LDP next-page property and takes the first object
        // the iterator yields. A missing or non-URI link returns null and ends paging.
        NodeIterator it = page.getModel().listObjectsOfProperty(ILDPVocabulary.NEXT_PAGE_PROPERTY);
        if (!it.hasNext())
            return null;
        RDFNode node = it.next();
        if (!node.isURIResource())
            return null;
        return node.asResource();
    }

    @Override
    protected Resource getCutoffEventResource(Resource base)
    {
        return base.getPropertyResourceValue(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY);
    }

    @Override
    protected Set<String> getMemberSet(Model model, Resource base)
    {
        // Uses the property chosen by determineMemberProperty, so this throws
        // IllegalStateException if validateFirstBase has not run on this instance.
        return JenaUtil.getProperyResourceValueStrings(model, base, getMemberProperty());
    }

    @Override
    protected List<RDFNode> getChangeNodes(Resource segment)
    {
        List<RDFNode> changeNodes = new ArrayList<RDFNode>();
        // Each change statement adds one node. The list follows the model iterator's order, not
        // the events' order values, and a model holds each triple only once, so no node repeats.
        StmtIterator changes = segment.listProperties(ITRS_2_0_Vocabulary.CHANGE_PROPERTY);
        while (changes.hasNext())
            changeNodes.add(changes.next().getObject());
        return changeNodes;
    }

    @Override
    protected Resource getNextSegment(Resource segment)
    {
        // The walk moves to the segment named by the previous property. Returning null, for no
        // link or a blank-node link, ends it.
        Statement nsStmt = segment.getProperty(ITRS_2_0_Vocabulary.PREVIOUS_PROPERTY);
        if (nsStmt == null || !nsStmt.getObject().isURIResource())
            return null;
        return nsStmt.getObject().asResource();
    }

    @Override
    protected ChangeLogEntry createChangeLogEntry(Resource changeNode)
    {
        Set<Resource> types = JenaUtil.getRDFTypes(changeNode);
        Resource changed = changeNode.getPropertyResourceValue(ITRS_2_0_Vocabulary.CHANGED_PROPERTY);
        // getRequiredProperty throws when the order is missing. The order stays a string, already
        // checked by validateChangeEvent to parse as a BigInteger.
        String order = changeNode.getRequiredProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY).getLiteral().getString();
        String identifier = changeNode.getURI();

        // A change carrying an RDF patch becomes a ChangeLogPatch. Its before and after etags are
        // required, and getRequiredProperty throws if either is absent. The created-from value is
        // optional and stays null when missing.
        if (changeNode.hasProperty(ITRS_2_0_Vocabulary.RDF_PATCH))
        {
            String patch = changeNode.getRequiredProperty(ITRS_2_0_Vocabulary.RDF_PATCH).getLiteral().getString();
            String before = changeNode.getRequiredProperty(ITRS_2_0_Vocabulary.RDF_PATCH_BEFORE_ETAG).getLiteral()
                    .getString();
            String after = changeNode.getRequiredProperty(ITRS_2_0_Vocabulary.RDF_PATCH_AFTER_ETAG).getLiteral()
                    .getString();
            String createdFrom = null;
            Statement createdFromProp = changeNode.getProperty(ITRS_2_0_Vocabulary.RDF_PATCH_CREATED_FROM);
            if (createdFromProp != null)
                createdFrom = createdFromProp.getLiteral().getString();

            return ChangeLogPatch.create(types, changed, order, identifier, patch, before, after, createdFrom);
        }

        // Without a patch the event yields the same plain entry as in TRS 1.0.
        return ChangeLogEntry.create(types, changed, order, identifier);
    }

    @Override
    protected Resource getLinkedResource(String uri, IRetryOnErrorAdvisor onErrorHandler) throws TaskAbortedException,
        FetchException, InterruptedException, IOException
    {
        // Both overloads fetch by URI with a fresh NextPageLinkHandler; the Resource form just
        // passes its URI. getBaseResource relies on this when it fetches a linked base.
        return getResource(uri, onErrorHandler, new NextPageLinkHandler());
    }

    @Override
    protected Resource getLinkedResource(Resource resource, IRetryOnErrorAdvisor onErrorHandler)
        throws TaskAbortedException, FetchException, InterruptedException, IOException
    {
        return getResource(resource.getURI(), onErrorHandler, new NextPageLinkHandler());
    }
}
