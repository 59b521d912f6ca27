package com.ibm.team.scm.service.internal.oslc;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.OslcBadRequestException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.extension.MediaExtensionRegistry;
import com.ibm.team.rtc.service.oslc.util.ArrayListMultimap;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.ListMultimap;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * An {@link IItemUpdater} based upon a collection of {@link IOslcProperty}s.
 */
class ItemUpdater implements IItemUpdater {

    /**
     * The exception thrown if we failed to find a property
     */
    private static final class UnknownPropertyException extends OslcException {

        private static final long serialVersionUID = 1L;

        public UnknownPropertyException() {
            // Status 400, because an unknown property is a client error. updateProperty catches it
            // and reports the predicate instead.
            super(400);
        }

    }

    /**
     * Returns an updater with the property updaters registered for this type and kind.
     */
    public static ItemUpdater create(ConfigResourceType resourceType, RtcResourceKind resourceKind) {
        final ItemUpdater updater = new ItemUpdater();
        ResourceUpdaters.addPropertyUpdaters(updater, resourceType, resourceKind);
        return updater;
    }

    /**
     * Type and kind are both parsed from the path. An OslcException from either parse propagates.
     */
    public static ItemUpdater create(IPath resourcePath) throws OslcException {
        final ConfigResourceType type = ConfigResourceType.getTypeFromPath(resourcePath);
        final RtcResourceKind kind = RtcResourceKind.getKindFromPath(resourcePath);
        final ItemUpdater updater = create(type, kind);
        return updater;
    }

    /**
     * Fallback for any property without a registered updater. It always throws, so the predicate
     * can be named in the error.
     */
    private static final IItemPropertyUpdater UNKOWN_PROPERTY_UPDATER = new IItemPropertyUpdater() {

        @Override
        public void updateProperty(IItemGetter<?> itemGetter, Collection<RDFNode> value) throws OslcException,
                TeamRepositoryException {
            throw new UnknownPropertyException();
        }

    };

    private final Map<IOslcProperty, IItemPropertyUpdater> propertyUpdaters;

    /**
     * Maps request predicates to OSLC properties. registerVaildProperties fills it, and only
     * registered predicates resolve.
     */
    private final Map<Property, IOslcProperty> propertyMap;

    protected IItemPropertyUpdater getPropertyUpdater(IOslcProperty property) {
        IItemPropertyUpdater updater = this.propertyUpdaters.get(property);
        if (updater == null) {
            updater = UNKOWN_PROPERTY_UPDATER;
        }
        return updater;
    }

    /**
     * Adding updaters also registers their keys as valid predicates, which keeps both maps in
     * step. A later updater for the same property replaces the earlier one.
     */
    protected void addPropertyUpdaters(Map<IOslcProperty, IItemPropertyUpdater> updaters) {
        this.propertyUpdaters.putAll(updaters);
        registerVaildProperties(updaters.keySet());
    }

    ItemUpdater() {
        super();
        this.propertyUpdaters = Factories.hashMap();
        this.propertyMap = Factories.hashMap();
    }

    /**
     * Register valid properties. Create a map from properties collection that has been set.
     *
     * @param properties a non-null collection of properties
     */
    void registerVaildProperties(Collection<IOslcProperty> properties) {
        // This model is only used to create Property objects. Lookups work because Jena properties
        // compare equal by URI, not by owning model.
        final Model m = ModelFactory.createDefaultModel();
        for (IOslcProperty p : properties) {
            final Property jenaProperty = m.createProperty(p.getPropertyUri().toString());
            this.propertyMap.put(jenaProperty, p);
        }
    }

    @Override
    public IOslcResource update(IItemGetter<?> itemGetter, HttpServletRequest request) throws OslcException {
        final Model model = MediaExtensionRegistry.buildModel(request);
        // Only statements whose subject is this context's resource URI are applied. Statements
        // about other subjects in the body are ignored.
        final Resource subject = model.createResource(itemGetter.getResourceContext().getResourceUri().toString());
        // Objects are grouped by predicate, so a multi-valued property reaches its updater as one
        // collection.
        final ListMultimap multimap = ArrayListMultimap.create();
        final StmtIterator i = model.listStatements(subject, null, (RDFNode) null);
        while (i.hasNext()) {
            final Statement s = i.next();
            multimap.put(s.getPredicate(), s.getObject());
        }
        // update all properties in any order
        for (Map.Entry<Property, Collection<RDFNode>> e : (Iterable<Map.Entry<Property, Collection<RDFNode>>>) (Iterable) multimap
                .multiEntries()) {
            // An exception stops the loop, and properties already processed are not undone here.
            try {
                updateProperty(itemGetter, e.getKey(), e.getValue());
            } catch (PermissionDeniedException ex) {
                // Permission failures map to 403. Any other repository error maps to 400.
                throw new OslcException(ex, 403);
            } catch (TeamRepositoryException ex) {
                throw new OslcBadRequestException(ex);
            }
        }
        // compute actual visible state
        return ResourceFactory.createResource(itemGetter.getResourceContext(), itemGetter.getServiceGetter());
    }

    /**
     * Update a single property.
     *
     * @param itemGetter the getter to use to locate and fetch the item being
     *            updated.
     * @param jenaProperty the property to update
     * @param value the updated value
     * @throws OslcException if there was an RTC Service error
     * @throws TeamRepositoryException if there was a Team RTC error
     */
    private void updateProperty(IItemGetter<?> itemGetter, Property jenaProperty, Collection<RDFNode> value)
            throws OslcException, TeamRepositoryException {
        final IOslcProperty property = getProperty(jenaProperty);
        final IItemPropertyUpdater updater = getPropertyUpdater(property);
        try {
            updater.updateProperty(itemGetter, value);
        } catch (UnknownPropertyException e) {
            // The message names the predicate URI that had no updater.
            throw new OslcBadRequestException(MessageFormat.format(Messages.ItemUpdater_INVALID_PROPERTY, jenaProperty),
                    e);
        }
    }

    /**
     * Get the property that matches this predicate.
     *
     * @param jenaProperty the property being set
     * @return an OSLC property representing the property, or {@code null} if unknown
     */
    private IOslcProperty getProperty(Property jenaProperty) {
        return this.propertyMap.get(jenaProperty);
    }

}
