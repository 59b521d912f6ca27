/*
 * Supplies the OSLC TRS 1.0 versions of the hooks AbstractTRS declares for reading a tracked
 * resource set: structural checks on the TRS resource, the first base page, change log segments
 * and change events, plus lookups that locate the base, follow base pages and segments, and turn a
 * change event into a ChangeLogEntry. All RDF terms come from ITRS_1_0_Vocabulary, including the
 * next-page link. Every validator wraps unexpected runtime errors in InvalidTRSException, so
 * callers face one failure type. A segment's changes are read as an RDF collection, which is why
 * rdf:nil is tolerated as a change event.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSVersion;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.lqe.lib.indexer.common.ITRS_1_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * Represents a TRS 1.0 end point.
 * 
 */
public class TRS_1_0 extends AbstractTRS {

    /**
     * Used only by getBaseResource, for debug output when a linked base is fetched.
     */
    private static final Log            _logger = LogFactory.getLog(TRS_1_0.class);

    /**
     * Adds no state of its own; every argument goes unchanged to the AbstractTRS constructor.
     */
    public TRS_1_0(String trsURI, Resource trsResource, HttpClient httpClient,
            IHttpContextFactory httpContextFactory, ITaskController taskController,
            IRetryOnErrorAdvisor retryAdvisor)
        throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException {

        super(trsURI, trsResource, httpClient, httpContextFactory, taskController, retryAdvisor);
    }

    /*
     * methods implementing base or abstract methods
     */

    @Override
    public TRSVersion getTrsVersion() {
        return TRSVersion.TRS_1_0;
    }

    /**
     * Returns a new generic handle on each call.
     */
    @Override
    protected IBaseHandle createBaseHandle() throws InvalidTRSException {
        // no extra logic is necessary for TRS 1.0
        return new AbstractTRS.BaseHandle();
    }

    /**
     * getPropertyResourceValue yields null when the change log property is absent or its value is
     * not a resource; validateTRS rejects both cases.
     */
    @Override
    protected IChangeLogHandle createChangeLogHandle(Resource trsResource) throws InvalidTRSException {
        Resource changeLogResource = trsResource.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY);

        return new ChangeLogHandle(changeLogResource);
    }

    /**
     * Checks run in a fixed order (rdf:type, then base, then change log), so the first problem
     * found decides the message. Base and change log may be blank nodes, because only isResource
     * is required. When a property repeats, only the value getProperty returns is checked.
     */
    @Override
    public void validateTRS(Resource trsResource) throws InvalidTRSException {
        try {
            // first, just check that the trs has the right type
            if (!trsResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.TRS_RESOURCE))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs")); //$NON-NLS-1$

            // base property
            {
                if (!trsResource.hasProperty(ITRS_1_0_Vocabulary.BASE_PROPERTY))
                    throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.base.property")); //$NON-NLS-1$

                RDFNode baseObject = trsResource.getProperty(ITRS_1_0_Vocabulary.BASE_PROPERTY).getObject();
                if (!baseObject.isResource())
                    throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.base.property")); //$NON-NLS-1$
            }

            // changelog property
            {
                if (!trsResource.hasProperty(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY))
                    throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changelog.property")); //$NON-NLS-1$

                RDFNode changeLogObject = trsResource.getProperty(ITRS_1_0_Vocabulary.CHANGELOG_PROPERTY).getObject();
                if (!changeLogObject.isResource())
                    throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changelog.property")); //$NON-NLS-1$
            }

        }
        catch (Exception e) {
            // Any other exception, such as a Jena runtime error while reading the model, is
            // wrapped so callers only handle InvalidTRSException. Exceptions already of that type
            // are rethrown as they are, keeping their specific message.
            if (e instanceof InvalidTRSException)
                throw (InvalidTRSException) e;
            throw new InvalidTRSException(e);
        }
    }

    /**
     * The base-page checks run first and are empty for 1.0. The first page must then carry a
     * cutoff event that is a URI resource; unlike base and change log, a blank node is refused
     * here.
     */
    @Override
    public void validateFirstBase(Resource basePage) throws InvalidTRSException {
        try {
            validateBasePage(basePage);

            // cutoffEvent property
            if (!basePage.hasProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.cutoffevent.property")); //$NON-NLS-1$
            RDFNode cutOffEventObject = basePage.getProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY).getObject();
            if (!cutOffEventObject.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.cutoffevent.property")); //$NON-NLS-1$

        }
        catch (Exception e) {
            if (e instanceof InvalidTRSException)
                throw (InvalidTRSException) e;
            throw new InvalidTRSException(e);

        }
    }

    @Override
    public void validateBasePage(Resource basePage) throws InvalidTRSException {
        // no validation for OSLC TRS 1.0 base pages is done, so this is a no-op
    }

    /**
     * A missing changes property and a value that is not a list give different messages.
     */
    @Override
    public void validateChangeLogSegment(Resource segment) throws InvalidTRSException {
        try {
            // changes property
            if (!segment.hasProperty(ITRS_1_0_Vocabulary.CHANGES_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changes.property")); //$NON-NLS-1$
            RDFNode changesObject = segment.getProperty(ITRS_1_0_Vocabulary.CHANGES_PROPERTY).getObject();
            // A blank node with rdf:first and rdf:rest passes, and so does rdf:nil for an empty
            // change list. A literal makes asResource throw inside isList, and the catch below
            // wraps that error.
            if (!isList(changesObject))
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changes.property")); //$NON-NLS-1$

        }
        catch (Exception e) {
            if (e instanceof InvalidTRSException)
                throw (InvalidTRSException) e;
            throw new InvalidTRSException(e);
        }
    }

    /**
     * Checks run in order: the node must be a URI resource; rdf:nil returns early; the event must
     * be typed as a creation, deletion or modification; it needs a changed value that is a URI
     * resource; and it needs an order literal that parses as a BigInteger. The first failure
     * throws.
     */
    @Override
    public void validateChangeEvent(RDFNode changeEvent) throws InvalidTRSException {
        try {
            // check that the top node is a URI resource
            if (!changeEvent.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.missing.uri.change.event")); //$NON-NLS-1$

            Resource changeEventResource = changeEvent.asResource();
            if (RDF.nil.getURI().equals(changeEventResource.getURI()))
                return; // skip end of list (rdf:nil), that's not actually a change event

            // check that the change events are of the right rdf:type
            boolean typeOK = changeEventResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.CREATION_RESOURCE) ||
                    changeEventResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.DELETION_RESOURCE) ||
                    changeEventResource.hasProperty(RDF.type, ITRS_1_0_Vocabulary.MODIFICATION_RESOURCE);
            if (!typeOK)
                throw new InvalidTRSException(Messages.getServerString("validators.missing.type.change.event")); //$NON-NLS-1$

            // changed property
            if (!changeEventResource.hasProperty(ITRS_1_0_Vocabulary.CHANGED_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changed.property")); //$NON-NLS-1$
            RDFNode changedObject = changeEventResource.getProperty(ITRS_1_0_Vocabulary.CHANGED_PROPERTY).getObject();
            if (!changedObject.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changed.property")); //$NON-NLS-1$

            //order property
            {
            if (!changeEventResource.hasProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.order.property")); //$NON-NLS-1$
            RDFNode orderObject = changeEventResource.getProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY).getObject();
            // BigInteger takes an optional sign followed by decimal digits, so "42" and "-7" pass
            // while "4.2" and "" fail. A resource in place of a literal makes asLiteral throw, and
            // that lands in the same catch.
            try {
                // check that the order value can be parsed as an integer
                new BigInteger(orderObject.asLiteral().getString());
            }
            catch (Throwable t) {
                // The original error is kept as the cause, under the specific order-property
                // message.
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.order.property"), t); //$NON-NLS-1$
            }
            }

        }
        catch (Exception e) {
            if (e instanceof InvalidTRSException)
                throw (InvalidTRSException) e;
            throw new InvalidTRSException(e);
        }
    }

    /**
     * This is a shallow test: the node counts as a list if it is rdf:nil itself, has an rdf:first
     * or rdf:rest link, or is typed rdf:List. The collection is not walked to its end. Null
     * returns false, while a literal throws from asResource.
     */
    private static boolean isList(RDFNode resourceNode) {
        if (resourceNode == null)
            return false;
        return (resourceNode.asResource().equals(RDF.nil) ||
                resourceNode.asResource().hasProperty(RDF.first) ||
                resourceNode.asResource().hasProperty(RDF.rest) ||
                resourceNode.asResource().hasProperty(RDF.type, RDF.List));
    }

    /**
     * The base may be inlined in the TRS document or only linked. A cutoff event on it is taken to
     * mean the page is already in the model; otherwise a URI base is fetched through getResource.
     * A blank-node base without a cutoff event is returned unchanged, since there is no URI to
     * fetch.
     */
    @Override
    protected Resource getBaseResource(Resource trsResource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
            FetchException, InterruptedException, IOException {

        // dereference the <baseProperty> to get to the first base CSR resource
        Resource baseResource = trsResource.getPropertyResourceValue(ITRS_1_0_Vocabulary.BASE_PROPERTY);
        if (!baseResource.hasProperty(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY) && baseResource.isURIResource()) { // base is not inlined, fetch it
            if (_logger.isDebugEnabled())
                _logger.debug("Fetching base resource: " + baseResource.getURI()); //$NON-NLS-1$
            baseResource = getResource(baseResource, retryAdvisor);
        }
        return baseResource;
    }

    /**
     * Searches the whole model of the page, not just basePage's own properties, so any next-page
     * statement in that document counts; with several, the iterator's first one wins. Returns
     * null, meaning no further page, when there is none or when the value is a blank node or
     * literal.
     */
    @Override
    protected Resource getNextBasePage(Resource basePage) {

        // look for <next> property to find next base CSR
        NodeIterator nextStmts = basePage.getModel().listObjectsOfProperty(ITRS_1_0_Vocabulary.NEXT_PAGE_PROPERTY);
        if (!nextStmts.hasNext())
            return null;
        RDFNode nextNode = nextStmts.next();
        if (!nextNode.isURIResource())
            return null;

        return nextNode.asResource();
    }

    /**
     * Null when the base has no resource-valued cutoff event; validateFirstBase requires one on
     * the first page.
     */
    @Override
    protected Resource getCutoffEventResource(Resource base) {
        return base.getPropertyResourceValue(ITRS_1_0_Vocabulary.CUTOFFEVENT_PROPERTY);
    }

    /**
     * Collects the base page's rdfs:member values as strings through JenaUtil. Because the result
     * is a Set, a member listed twice appears once.
     */
    @Override
    protected Set<String> getMemberSet(Model model, Resource base) {
        return JenaUtil.getProperyResourceValueStrings(model, base, RDFS.member);
    }

    /**
     * Views the changes value as an RDF collection and copies it into a Java list in collection
     * order; rdf:nil gives an empty list. A missing property makes getPropertyResourceValue return
     * null and this call fail, a case validateChangeLogSegment reports.
     */
    @Override
    protected List<RDFNode> getChangeNodes(Resource segment) {
        RDFList changes = segment.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGES_PROPERTY).as(RDFList.class);
        List<RDFNode> changeNodes = changes.asJavaList();
        return changeNodes;
    }

    /**
     * Returns null to end the walk when there is no previous statement, or when its object is a
     * blank node or literal.
     */
    @Override
    protected Resource getNextSegment(Resource head) {
        // the next segment to read is linked via the previous property
        Statement nextSegmentStatement = head.getProperty(ITRS_1_0_Vocabulary.PREVIOUS_PROPERTY);
        return nextSegmentStatement != null && nextSegmentStatement.getObject().isURIResource() ? nextSegmentStatement.getObject()
                .asResource() : null;
    }

    /**
     * getRequiredProperty throws when the order is absent, which validateChangeEvent rules out for
     * validated events. The order is passed as its raw string, and all rdf:type values are passed,
     * not only the change kind.
     */
    @Override
    protected ChangeLogEntry createChangeLogEntry(Resource change) {
        Set<Resource> types = JenaUtil.getRDFTypes(change);
        Resource changedResource =  change.getPropertyResourceValue(ITRS_1_0_Vocabulary.CHANGED_PROPERTY);
        String orderString = change.getRequiredProperty(ITRS_1_0_Vocabulary.ORDER_PROPERTY).getLiteral().getString();
        String identifierString = change.getURI();
        return ChangeLogEntry.create(types, changedResource, orderString, identifierString);
    }
}
