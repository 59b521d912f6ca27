/*
 * Supplies the OSLC TRS 2.0 versions of the hooks AbstractTRS declares: structural checks on the
 * TRS resource, the first base page and change events, and lookups that locate the base, follow
 * base pages and change log segments, and build a ChangeLogEntry for each change event. Terms come
 * from ITRS_2_0_Vocabulary, except the next-page link, which is taken from ILDPVocabulary. Unlike
 * 1.0, segments are not validated. A segment lists its changes as repeated change statements
 * rather than an RDF collection, so no rdf:nil terminator needs skipping. Validators wrap
 * unexpected runtime errors in InvalidTRSException.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSVersion;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.jis.lqe.espresso.common.ILDPVocabulary;
import com.ibm.team.jis.lqe.espresso.common.ITRS_2_0_Vocabulary;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

/**
 * Represents a TRS 2.0 end point.
 * 
 */
public class TRS_2_0 extends AbstractTRS {

    /**
     * Used only by getBaseResource, for debug output when a linked base is fetched.
     */
    private static final Log            _logger = LogFactory.getLog(TRS_2_0.class);

    /**
     * Adds no state; every argument goes unchanged to the AbstractTRS constructor.
     */
    public TRS_2_0(String trsURI, Resource trsResource, HttpClient httpClient,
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
        return TRSVersion.TRS_2_0;
    }

    @Override
    protected IBaseHandle createBaseHandle() throws InvalidTRSException {
        // no extra logic is necessary for TRS 2.0
        return new AbstractTRS.BaseHandle();
    }

    /**
     * getPropertyResourceValue yields null when the change log property is absent or not a
     * resource; validateTRS rejects both cases.
     */
    @Override
    protected IChangeLogHandle createChangeLogHandle(Resource trsResource) throws InvalidTRSException {
        Resource changeLogResource = trsResource.getPropertyResourceValue(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY);

        return new ChangeLogHandle(changeLogResource);
    }

    /**
     * Checks rdf:type first, then base, then change log, so the first problem decides the message.
     * Base and change log may be blank nodes, since only isResource is required.
     */
    @Override
    public void validateTRS(Resource trsResource) throws InvalidTRSException {
        try {
            // first, just check that the trs has the right type
            if (!trsResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.TRS_RESOURCE))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs")); //$NON-NLS-1$

            // base property
            {
                if (!trsResource.hasProperty(ITRS_2_0_Vocabulary.BASE_PROPERTY))
                    throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.base.property")); //$NON-NLS-1$

                RDFNode baseObject = trsResource.getProperty(ITRS_2_0_Vocabulary.BASE_PROPERTY).getObject();
                if (!baseObject.isResource())
                    throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.base.property")); //$NON-NLS-1$
            }

            // changelog property
            {
                if (!trsResource.hasProperty(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY))
                    throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changelog.property")); //$NON-NLS-1$

                RDFNode changeLogObject = trsResource.getProperty(ITRS_2_0_Vocabulary.CHANGELOG_PROPERTY).getObject();
                if (!changeLogObject.isResource())
                    throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changelog.property")); //$NON-NLS-1$
            }

        }
        catch (Exception e) {
            // Other exceptions, such as Jena runtime errors, are wrapped so callers only handle
            // InvalidTRSException; InvalidTRSException itself is rethrown as it is to keep its
            // message.
            if (e instanceof InvalidTRSException)
                throw (InvalidTRSException) e;
            throw new InvalidTRSException(e);
        }
    }

    /**
     * After the (empty) base-page checks, the first page must carry a cutoff event that is a URI
     * resource; a blank node is refused.
     */
    @Override
    public void validateFirstBase(Resource basePage) throws InvalidTRSException {
        try {
            validateBasePage(basePage);

            // cutoffEvent property
            if (!basePage.hasProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.cutoffevent.property")); //$NON-NLS-1$
            RDFNode cutOffEventObject = basePage.getProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY).getObject();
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
        // no validation for OSLC TRS 2.0 base pages is done, so this is a no-op
    }

    /**
     * Any segment is accepted; malformed change values are caught per event by
     * validateChangeEvent.
     */
    @Override
    public void validateChangeLogSegment(Resource segment) throws InvalidTRSException {
        // no validation is done for segments, so this is a no-op
    }

    /**
     * Checks in order: the node is a URI resource; it is typed as a creation, deletion or
     * modification; it has a changed value that is a URI resource; and it has an order literal
     * that parses as a BigInteger. The first failure throws. There is no rdf:nil shortcut here,
     * because getChangeNodes reads no collection.
     */
    @Override
    public void validateChangeEvent(RDFNode changeEvent) throws InvalidTRSException {
        try {
            // check that the top node is a URI resource
            if (!changeEvent.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.missing.uri.change.event")); //$NON-NLS-1$

            Resource changeEventResource = changeEvent.asResource();

            // check that the change events are of the right rdf:type
            boolean typeOK = changeEventResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.CREATION_RESOURCE) ||
                    changeEventResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.DELETION_RESOURCE) ||
                    changeEventResource.hasProperty(RDF.type, ITRS_2_0_Vocabulary.MODIFICATION_RESOURCE);
            if (!typeOK)
                throw new InvalidTRSException(Messages.getServerString("validators.missing.type.change.event")); //$NON-NLS-1$

            // changed property
            if (!changeEventResource.hasProperty(ITRS_2_0_Vocabulary.CHANGED_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.changed.property")); //$NON-NLS-1$
            RDFNode changedObject = changeEventResource.getProperty(ITRS_2_0_Vocabulary.CHANGED_PROPERTY).getObject();
            if (!changedObject.isURIResource())
                throw new InvalidTRSException(Messages.getServerString("validators.invalid.trs.changed.property")); //$NON-NLS-1$

            //order property
            {
            if (!changeEventResource.hasProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY))
                throw new InvalidTRSException(Messages.getServerString("validators.missing.trs.order.property")); //$NON-NLS-1$
            RDFNode orderObject = changeEventResource.getProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY).getObject();
            // BigInteger accepts an optional sign and decimal digits, so "42" passes while "4.2"
            // or "" fail. A resource value makes asLiteral throw into the same catch.
            try {
                // check that the order value can be parsed as an integer
                new BigInteger(orderObject.asLiteral().getString());
            }
            catch (Throwable t) {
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
     * A base carrying a cutoff event is taken as already present in the model; otherwise a URI
     * base is fetched through getResource. A blank-node base without a cutoff event is returned
     * unchanged.
     */
    @Override
    protected Resource getBaseResource(Resource trsResource, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException,
            FetchException, InterruptedException, IOException {

        // dereference the <baseProperty> to get to the first base CSR resource
        Resource baseResource = trsResource.getPropertyResourceValue(ITRS_2_0_Vocabulary.BASE_PROPERTY);
        if (!baseResource.hasProperty(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY) && baseResource.isURIResource()) { // base is not inlined, fetch it
            if (_logger.isDebugEnabled())
                _logger.debug("Fetching base resource: " + baseResource.getURI()); //$NON-NLS-1$
            baseResource = getResource(baseResource, retryAdvisor);
        }
        return baseResource;
    }

    /**
     * Scans the page's whole model for the LDP next-page property; with several values the
     * iterator's first one wins. Returns null when there is none or when the value is not a URI
     * resource.
     */
    @Override
    protected Resource getNextBasePage(Resource basePage) {
        // look for <next> property to find next base CSR
        NodeIterator nextStmts = basePage.getModel().listObjectsOfProperty(ILDPVocabulary.NEXT_PAGE_PROPERTY);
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
        return base.getPropertyResourceValue(ITRS_2_0_Vocabulary.CUTOFFEVENT_PROPERTY);
    }

    /**
     * Collects rdfs:member values as strings through JenaUtil; being a Set, duplicates collapse.
     */
    @Override
    protected Set<String> getMemberSet(Model model, Resource base) {
        return JenaUtil.getProperyResourceValueStrings(model, base, RDFS.member);
    }

    /**
     * Each change is its own statement, so events arrive in whatever order listProperties yields
     * them, not in log order. A segment with no change statements gives an empty list, and literal
     * values are included here for validateChangeEvent to reject.
     */
    @Override
    protected List<RDFNode> getChangeNodes(Resource segment) {
        List<RDFNode> changeNodes = new ArrayList<RDFNode>();
        StmtIterator changes = segment.listProperties(ITRS_2_0_Vocabulary.CHANGE_PROPERTY);
        while (changes.hasNext()) {
            changeNodes.add(changes.nextStatement().getObject());
        }
        return changeNodes;
    }

    /**
     * Returns null to end the walk when there is no previous statement, or when its object is a
     * blank node or literal.
     */
    @Override
    protected Resource getNextSegment(Resource head) {
        // the next segment to read is linked via the previous property
        Statement nextSegmentStatement = head.getProperty(ITRS_2_0_Vocabulary.PREVIOUS_PROPERTY);
        return nextSegmentStatement != null && nextSegmentStatement.getObject().isURIResource() ? nextSegmentStatement.getObject()
                .asResource() : null;
    }

    /**
     * getRequiredProperty throws when the order is missing, which validateChangeEvent rules out.
     * The order is kept as its raw string alongside every rdf:type of the event.
     */
    @Override
    protected ChangeLogEntry createChangeLogEntry(Resource change) {
        Set<Resource> types = JenaUtil.getRDFTypes(change);
        Resource changedResource =  change.getPropertyResourceValue(ITRS_2_0_Vocabulary.CHANGED_PROPERTY);
        String orderString = change.getRequiredProperty(ITRS_2_0_Vocabulary.ORDER_PROPERTY).getLiteral().getString();
        String identifierString = change.getURI();
        return ChangeLogEntry.create(types, changedResource, orderString, identifierString);
    }
}
