package com.ibm.team.apt.shared.client.internal.model.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;

/**
 * Factory for creating {@link IReference references}.
 */
public class ReferenceFactory extends DojoObject {

    /**
     * The single instance of the reference factory.
     */
    public static final ReferenceFactory INSTANCE = new ReferenceFactory();

    /**
     * Returns a new {@link IReference} that is not yet stored.
     * <p>
     * Each endpoint must be specified by either an {@link IUIItemHandle item handle}, a {@link IUIItem UI item} or a
     * {@link String URI}. A null comment may be specified for an endpoint. In that case the endpoint's comment will be
     * its item's label, its handle value or its URI.
     * </p>
     * 
     * @param linkType the {@link ILinkType link type} of the reference
     * @param source the source of the link (either an {@link IUIItem UI item}, {@link IUIItemHandle item handle} or a
     *            {@link String URI})
     * @param sourceComment the comment of the source
     * @param target the target of the link (either an {@link IUIItem UI item}, {@link IUIItemHandle item handle} or a
     *            {@link String URI})
     * @param targetComment the comment of the target
     * @param endpoint the endpoint viewpoint of the reference.
     * @return a new instance of {@link IReference} with the given endpoint viewpoint
     */
    public IReference create(ILinkType linkType, Object source, String sourceComment, Object target, String targetComment, Endpoint endpoint) {
        // The link always runs source to target, and is swapped unless the viewpoint is Target.
        // Either way the reference reads its handle or URI from the target argument: with Source,
        // target is stored in the link's Source slot.
        NewLink link;
        if (endpoint == Endpoint.Target) {
            link = new NewLink(linkType, source, sourceComment, target, targetComment);
        } else {
            link = new NewLink(linkType, target, targetComment, source, sourceComment);
        }
        return new NewReference(this, link, endpoint);
    }

    /**
     * Returns <code>true</code> if the two references are equal. The references are equal if they have the same
     * endpoint, link type and URI/item handle(s).
     * 
     * @param left the first reference to compare
     * @param right the second reference to compare
     * @return <code>true</code> the references are equal otherwise <code>false</code>
     */
    public boolean isEqual(IReference left, IReference right) {
        // Same instance, or both null, is equal. Beyond that only left is checked for null.
        if (left == right) {
            return true;
        }
        if (left == null) {
            return false;
        }
        if (right.getEndpoint() != left.getEndpoint()) {
            return false;
        }
        if (right.getLink().getLinkType().getItemId() != left.getLink().getLinkType().getItemId()) {
            return false;
        }
        // URIs are compared only when both or neither are set. A reference with a URI and one
        // without are not told apart here; the handle checks below decide.
        if (!((right.getUri() != null) ^ (left.getUri() != null)) && right.getUri() != left.getUri()) {
            return false;
        }
        // One reference with a handle and one without are unequal.
        if (right.getItemHandle() == null ^ left.getItemHandle() == null) {
            return false;
        }
        // Handles are compared by handle value, not by instance.
        if (right.getItemHandle() != null && right.getItemHandle().getHandleValue() != left.getItemHandle().getHandleValue()) {
            return false;
        }
        return true;
    }

    /**
     * Returns <code>true</code> if both references have the same {@link IReference#getEndpoint() endpoint} and the same
     * {@link IReference#getUri() uri}.
     */
    public boolean isSameUriReference(IReference left, IReference right) {
        if (left == right) {
            return true;
        }
        if (left == null) {
            return false;
        }
        if (right.getEndpoint() != left.getEndpoint()) {
            return false;
        }
        // A reference with a URI never equals one without.
        if (right.getUri() == null ^ left.getUri() == null) {
            return false;
        }
        if (right.getUri() != left.getUri()) {
            return false;
        }
        return true;
    }

    /**
     * Returns <code>true</code> if both references have the same {@link IReference#getEndpoint() endpoint} and the same
     * {@link IReference#getItemHandle() item handle}.
     */
    public boolean isSameItemReference(IReference left, IReference right) {
        if (left == right) {
            return true;
        }
        if (left == null) {
            return false;
        }
        if (right.getEndpoint() != left.getEndpoint()) {
            return false;
        }
        if (right.getItemHandle() == null ^ left.getItemHandle() == null) {
            return false;
        }
        // Both handles are non-null here, because the check above ruled out exactly one being
        // null.
        if (right.getItemHandle() != null && right.getItemHandle().getHandleValue() != left.getItemHandle().getHandleValue()) {
            return false;
        }
        return true;
    }

    /**
     * Unsaved link. Each endpoint's handle, URI and comment are kept in maps keyed by the
     * endpoint's name.
     */
    private static class NewLink extends DojoObject implements ILink {
        private static int fgIdPool = 1;
        /**
         * The counter is shared by all links, never reset and pre-incremented, so the first id
         * ends in 2.
         */
        private String fItemId = Types.getName(NewLink.class) + ++fgIdPool;

        private JSMap<IUIItemHandle<IUIItem>> fHandles;
        private JSMap<String> fComments;
        private ILinkType fLinkType;
        private JSMap<String> fUris;

        private NewLink(ILinkType linkType, Object source, String sourceComment, Object target, String targetComment) {
            fHandles = new JSMap<IUIItemHandle<IUIItem>>();
            fComments = new JSMap<String>();
            fUris = new JSMap<String>();
            fLinkType = linkType;
            init(source, sourceComment, Endpoint.Source);
            init(target, targetComment, Endpoint.Target);
        }

        /**
         * Fills the handle map or the URI map depending on the object's kind. Any other kind
         * leaves the endpoint with no handle, URI or comment. A null comment falls back to the
         * item label, the handle value or the URI.
         */
        private void init(Object object, String comment, Endpoint endpoint) {
            String key = endpoint.name();
            if (object instanceof IUIItem) {
                // Items are stored as handles, so both input kinds are read back the same way.
                fHandles.put(key, UIItemHandle.itemHandleFor((IUIItem)object));
                fComments.put(key, comment != null ? comment : (((IUIItem)object).getLabel()));
            } else if (object instanceof IUIItemHandle) {
                fHandles.put(key, (IUIItemHandle<IUIItem>)object);
                fComments.put(key, comment != null ? comment : ((IUIItemHandle<?>)object).getHandleValue());
            } else if (Types.isString(object)) {
                fUris.put(key, (String)object);
                fComments.put(key, comment != null ? comment : (String)object);
            }
        }

        public ItemType getItemType() {
            return ItemType.Link;
        }

        public String getItemId() {
            return fItemId;
        }

        public String getStateId() {
            return null;
        }

        public boolean isNew() {
            return true;
        }

        public boolean isArchived() {
            return false;
        }

        public String getLabel() {
            // The link type's item id serves as the label.
            return fLinkType.getItemId();
        }

        public String getIconUri() {
            return null;
        }

        public IEndpointDescriptor getEndpointDescriptor(Endpoint endpoint) {
            return fLinkType.getEndpointDescriptor(endpoint);
        }

        @Override
        public IUIItemHandle<ILinkType> getLinkType() {
            return UIItemHandle.itemHandleFor(fLinkType);
        }

        public String getComment(Endpoint endpoint) {
            return fComments.get(endpoint.name());
        }

        public String getIconUrl(Endpoint endpoint) {
            return fLinkType.getEndpointDescriptor(endpoint).getIconUri();
        }

        public String getUri(Endpoint endpoint) {
            return fUris.get(endpoint.name());
        }

        public IUIItemHandle<IUIItem> getItemHandle(Endpoint endpoint) {
            return fHandles.get(endpoint.name());
        }

    }

    /**
     * One endpoint's view of a NewLink. Every getter reads the link slot for fEndpoint.
     */
    private static class NewReference extends DojoObject implements IReference {

        private final ReferenceFactory fFactory;
        private final NewLink fLink;
        private final Endpoint fEndpoint;
        private NewReference fOtherReference;

        public NewReference(ReferenceFactory factory, NewLink link, Endpoint endpoint) {
            fFactory = factory;
            fLink = link;
            fEndpoint = endpoint;
        }

        @Override
        public Endpoint getEndpoint() {
            return fEndpoint;
        }

        @Override
        public String getUri() {
            return fLink.getUri(fEndpoint);
        }

        public String getIconUri() {
            return fLink.fLinkType.getEndpointDescriptor(fEndpoint).getIconUri();
        }

        public String getComment() {
            return fLink.getComment(fEndpoint);
        }

        @Override
        public IUIItemHandle<IUIItem> getItemHandle() {
            return fLink.getItemHandle(fEndpoint);
        }

        @Override
        public ILink getLink() {
            return fLink;
        }

        /**
         * Created lazily and cross-linked. Both views share the same link and reach each other,
         * and repeated calls return the same instance.
         */
        public IReference getOtherRef() {
            if (fOtherReference == null) {
                fOtherReference = new NewReference(fFactory, fLink, fEndpoint.other());
                fOtherReference.fOtherReference = this;
            }
            return fOtherReference;
        }

        @Override
        public boolean isEqual(IReference other) {
            return fFactory.isEqual(this, other);
        }
    }
}
