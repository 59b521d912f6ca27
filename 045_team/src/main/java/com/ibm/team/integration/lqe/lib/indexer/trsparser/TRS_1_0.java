/*
 * Implements the TRS 1.0 flavour of the AbstractTRS hooks: validation of the TRS resource, its
 * base, change log segments and change events, plus reading of the RDF these describe through
 * Jena. validateTRS and validateChangeEvent check the vocabulary terms that the matching readers
 * later rely on. Base members are read with rdfs:member. Base pages are chained by a next-page
 * link anywhere in the page model. Change log segments hold their events as an RDF list and are
 * chained by the previous link. All validators throw InvalidTRSException, wrapping any unexpected
 * runtime error.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * TRS 1.0 handler
 */
public class TRS_1_0 extends AbstractTRS
{
    private static final Log _logger = LogFactory.getLog(TRS_1_0.class);

    public TRS_1_0(String url, Resource trs, HttpClient httpClient, IHttpContextFactory httpContextFactory,
        ITaskController taskController, IRetryOnErrorAdvisor onErrorAdvisor, AtomicLong stats)
        throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException
    {
        super(url, trs, httpClient, httpContextFactory, taskController, onErrorAdvisor, stats);
    }

    @Override
    public TRSVersion getTrsVersion()
    {
        return TRSVersion.TRS_1_0;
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
        Resource root = trs.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY);
        return new ChangeLogHandle(root);
    }

    @Override
    public void validateTRS(Resource trs) throws InvalidTRSException
    {
        // Checks run in order and the first failure throws, so the message names only the first
        // problem found. isResource accepts both URI and blank nodes, so a base or change log
        // given inline in the same document passes.
        try
        {
            if (!trs.hasProperty(RDF.type, ITRS_1_0_Vocabulary.TRS_RESOURCE))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs")); //$NON-NLS-1$
            if (!trs.hasProperty(ITRS_1_0_Vocabulary.BASE_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.base.property")); //$NON-NLS-1$

            if (!trs.getProperty(ITRS_1_0_Vocabulary.BASE_PROPERTY).getObject().isResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.base.property")); //$NON-NLS-1$

            if (!trs.hasProperty(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changelog.property")); //$NON-NLS-1$

            if (!trs.getProperty(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY).getObject().isResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changelog.property")); //$NON-NLS-1$
        }
        catch (InvalidTRSException ite)
        {
            // Rethrown unchanged so the catch-all below does not wrap an already specific error a
            // second time.
            throw ite;
        }
        catch (Exception e)
        {
            // Any other runtime error from Jena, such as reading a literal as a resource, becomes
            // a generic InvalidTRSException.
            throw new InvalidTRSException(e);
        }
    }

    @Override
    public void validateFirstBase(Resource base) throws InvalidTRSException
    {
        try
        {
            // validateBasePage is empty in this class, so for the first base only the cutoff event
            // is actually checked.
            validateBasePage(base);

            if (!base.hasProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.cutoffevent.property")); //$NON-NLS-1$
            // Unlike the base and change log links, the cutoff event must be a URI resource; a
            // blank node fails here.
            if (!base.getProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY).getObject().isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.cutoffevent.property")); //$NON-NLS-1$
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
    public void validateBasePage(Resource base) throws InvalidTRSException
    {
    }

    @Override
    public void validateChangeLogSegment(Resource changeLog) throws InvalidTRSException
    {
        try
        {
            // The changes value must look like an RDF list (see isList). A literal value makes
            // asResource throw, and the catch-all turns that into InvalidTRSException.
            if (!changeLog.hasProperty(ITRS_1_0_Vocabulary.CHANGES_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changes.property")); //$NON-NLS-1$
            if (!isList(changeLog.getProperty(ITRS_1_0_Vocabulary.CHANGES_PROPERTY).getObject()))
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changes.property")); //$NON-NLS-1$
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
    public void validateChangeEvent(RDFNode changeNode) throws InvalidTRSException
    {
        try
        {
            if (!changeNode.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.missing.uri.change.event")); //$NON-NLS-1$

            Resource change = changeNode.asResource();
            // rdf:nil is the list terminator rather than an event, so it passes with no further
            // checks.
            if (RDF.nil.getURI().equals(change.getURI()))
                return;

            boolean crt = change.hasProperty(RDF.type, ITRS_1_0_Vocabulary.CREATION_RESOURCE);
            boolean del = change.hasProperty(RDF.type, ITRS_1_0_Vocabulary.DELETION_RESOURCE);
            boolean upd = change.hasProperty(RDF.type, ITRS_1_0_Vocabulary.MODIFICATION_RESOURCE);
            // At least one of the creation, deletion or modification types is required. A node
            // carrying several of them is not rejected.
            if (!(crt || del || upd))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.type.change.event")); //$NON-NLS-1$

            if (!change.hasProperty(ITRS_1_0_Vocabulary.CHANGED_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changed.property")); //$NON-NLS-1$

            if (!change.getProperty(ITRS_1_0_Vocabulary.CHANGED_PROPERTY).getObject().isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changed.property")); //$NON-NLS-1$

            if (!change.hasProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.order.property")); //$NON-NLS-1$

            try
            {
                // Only parsability matters, and the parsed value is discarded. "42" and "-7" pass.
                // "4.2", "" or a non-literal object (asLiteral throws) are caught as Throwable and
                // reported with the order message.
                new BigInteger(change.getProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY).getObject().asLiteral()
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

    // A node is a list if it is rdf:nil, has rdf:first or rdf:rest, or is typed rdf:List
    private static boolean isList(RDFNode node)
    {
        if (node == null)
            return false;
        // Any one of the four tests is enough, so a node with only rdf:rest counts as a list even
        // without rdf:first.
        return node.asResource().equals(RDF.nil) || node.asResource().hasProperty(RDF.first)
                || node.asResource().hasProperty(RDF.rest) || node.asResource().hasProperty(RDF.type, RDF.List);
    }

    @Override
    protected Resource getBaseResource(Resource trs, IRetryOnErrorAdvisor onErrorHandler) throws TaskAbortedException,
        FetchException, InterruptedException, IOException
    {
        Resource base = trs.getPropertyResourceValue(ITRS_1_0_Vocabulary.BASE_PROPERTY);
        // The base is fetched with the inherited getResource only when the TRS model lacks its
        // cutoff event. A base already described inline with a cutoff event is used as found, and
        // so is a blank node, which has no URI to fetch.
        if (!base.hasProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY) && base.isURIResource())
        {
            if (_logger.isDebugEnabled())
                _logger.debug("Fetching base resource: " + base.getURI()); //$NON-NLS-1$
            base = getResource(base, onErrorHandler);
        }
        return base;
    }

    @Override
    protected Resource getNextBasePage(Resource page)
    {
        // Searches the whole page model, not only statements about page, and takes the first
        // next-page object the iterator yields. A null result, from no link or a non-URI link,
        // means no further page.
        NodeIterator it = page.getModel().listObjectsOfProperty(ITRS_1_0_Vocabulary.NEXT_PAGE_PROPERTY);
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
        return base.getPropertyResourceValue(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY);
    }

    @Override
    protected Set<String> getMemberSet(Model model, Resource base)
    {
        // Members are read with the fixed rdfs:member property and returned as strings.
        return JenaUtil.getProperyResourceValueStrings(model, base, RDFS.member);
    }

    @Override
    protected List<RDFNode> getChangeNodes(Resource segment)
    {
        // The changes object is viewed as an RDF list, so the returned nodes keep the list order.
        // validateChangeLogSegment checks that the property exists and looks like a list.
        return segment.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGES_PROPERTY).as(RDFList.class).asJavaList();
    }

    @Override
    protected Resource getNextSegment(Resource segment)
    {
        // The walk moves from a segment to the one its previous property names. Returning null,
        // for no link or a blank-node link, ends the walk.
        Statement nsStmt = segment.getProperty(ITRS_1_0_Vocabulary.PREVIOUS_PROPERTY);
        if (nsStmt == null || !nsStmt.getObject().isURIResource())
            return null;
        return nsStmt.getObject().asResource();
    }

    @Override
    protected ChangeLogEntry createChangeLogEntry(Resource changeNode)
    {
        Set<Resource> types = JenaUtil.getRDFTypes(changeNode);
        Resource changed = changeNode.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGED_PROPERTY);
        // getRequiredProperty throws if the order is missing. The order is kept as a string here;
        // validateChangeEvent has checked that it parses as a BigInteger.
        String order = changeNode.getRequiredProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY).getLiteral().getString();
        String identifier = changeNode.getURI();

        return ChangeLogEntry.create(types, changed, order, identifier);
    }
}
