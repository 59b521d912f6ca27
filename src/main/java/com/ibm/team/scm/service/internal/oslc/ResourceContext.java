package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Immutable, since all fields are final. Derived contexts are new instances.
 */
public final class ResourceContext implements IResourceContext {

    /**
     * Create a resource context.  This parses the relative URI
     * to create the context.
     * @param resourcePath the resource path relative to the repository base.
     * @param repositoryBaseUri the repository base URI absolute path (see {@link IResourceContext#getRepositoryBaseUri()}.
     * @return a non-<code>null</code> resource context.
     * @throws OslcException if there was an error constructing the context
     */
    public static IResourceContext create(IPath resourcePath, String repositoryBaseUri) throws OslcException {
        // The URI is built before the path is parsed. A path without a valid type or kind fails in
        // ItemUpdater.create with an OslcException.
        final URI requestedUrl = ResourceUtils.createResourceUri(repositoryBaseUri, resourcePath);
        final IItemUpdater updater = ItemUpdater.create(resourcePath);
        final RtcResourceKind kind = RtcResourceKind.getKindFromPath(resourcePath);
        final ResourceContext context = new ResourceContext(requestedUrl, resourcePath, repositoryBaseUri,
                kind.getItemType(), kind.getItemClass(), updater);
        return context;
    }

    /**
     * Create a resource context.  This parses the relative URI
     * to create the context.
     * @param resourcePath the resource URI relative to the repository base.
     * @param repositoryBaseUri the repository base URI absolute path (see {@link IResourceContext#getRepositoryBaseUri()}.
     * @return a non-<code>null</code> resource context.
     * @throws OslcException if there was an error constructing the context
     */
    public static IResourceContext create(String resourcePath, String repositoryBaseUri) throws OslcException {
        // A null path fails here, before a Path is built from it.
        if (resourcePath == null) {
            throw new NullPointerException();
        }
        return create(new Path(resourcePath), repositoryBaseUri);
    }

    /**
     * The path is "scm", then the type's path part, then the kind's path part, then the item id.
     */
    public static IPath makeResourcePath(String itemId, ConfigResourceType resourceType, RtcResourceKind resourceKind) {
        final IPath resourcePath = new Path("scm") //$NON-NLS-1$
        .append(resourceType.getUriPathPart()).append(resourceKind.getUriPathPart()) //
        .append(itemId);
        return resourcePath;
    }

    private final URI resourceUri;

    private final IPath resourcePath;

    private final String repositoryBaseUri;

    private final IItemType itemType;

    private final Class<? extends IItem> itemClass;

    private final IItemUpdater updater;

    /**
     * Create a immutable context.
     *
     * @param resourceUri a non-<code>null</code> Resource URI
     * @param relativeUri a non-<code>null</code> service-relative path
     * @param repositoryBaseUri a non-<code>null</code> repository base URI
     * @param itemType the item type of this resource
     * @param itemClass the item class of this resource
     * @param updater the updater for the item of this resource
     */
    private ResourceContext(URI resourceUri, IPath relativeUri, String repositoryBaseUri, IItemType itemType,
            Class<? extends IItem> itemClass, IItemUpdater updater) {
        super();
        this.resourceUri = resourceUri;
        this.resourcePath = relativeUri;
        this.repositoryBaseUri = repositoryBaseUri;
        this.itemType = itemType;
        this.itemClass = itemClass;
        this.updater = updater;
    }

    @Override
    public URI getResourceUri() {
        return this.resourceUri;
    }

    @Override
    public IPath getServiceRelativeUri() {
        return this.resourcePath;
    }

    @Override
    public String getRepositoryBaseUri() {
        return this.repositoryBaseUri;
    }

    @Override
    public IItemType getItemType() {
        return this.itemType;
    }

    @Override
    public Class<? extends IItem> getItemClass() {
        return this.itemClass;
    }

    @Override
    public IItemUpdater getUpdater() {
        return this.updater;
    }

    @Override
    public IResourceContext asResourceType(ConfigResourceType resourceType) {
        try {
            // The last segment of the service-relative path is taken as the item id.
            final String itemId = getServiceRelativeUri().lastSegment();
            final RtcResourceKind resourceKind = RtcResourceKind.getKindFromPath(getServiceRelativeUri());
            return makeContextForItem(itemId, resourceType, resourceKind);
        } catch (OslcException e) {
            // The interface method cannot throw OslcException, so the failure is wrapped
            // unchecked.
            throw new RuntimeException(String.format("Failed to get kind from path \"%s\"", getServiceRelativeUri()), e); //$NON-NLS-1$
        }
    }

    @Override
    public IResourceContext makeContextForItem(IItemHandle itemHandle, ConfigResourceType resourceType, RtcResourceKind resourceKind) {
        return makeContextForItem(itemHandle.getItemId().getUuidValue(), resourceType, resourceKind);
    }

    /**
     * Keeps everything in the URI except the path. The service-relative part is swapped for a path
     * built from the new id, type and kind.
     */
    private IResourceContext makeContextForItem(String itemId, ConfigResourceType resourceType, RtcResourceKind resourceKind) {
        final URI templateURI = getResourceUri();
        // strip the service-relative part of the path to get the service base path
        IPath templatePath = new Path(templateURI.getPath());
        final IPath relativeURI = getServiceRelativeUri();
        // Example: template path "/a/b/scm/t/k/_u" (6 segments) minus relative "scm/t/k/_u" (4
        // segments) leaves base "/a/b".
        IPath itemPath = templatePath.removeLastSegments(relativeURI.segmentCount());
        // With the base "/a/b" this is 2. It is used below to cut the new relative path back out
        // of the full path.
        final int toBaseSegments = itemPath.segmentCount();
        itemPath = itemPath.append(makeResourcePath(itemId, resourceType, resourceKind));
        try {
            // Scheme, user info, host, port, query and fragment are copied from this context's
            // URI. Only the path changes.
            final URI itemURI = new URI(templateURI.getScheme(), templateURI.getUserInfo(), templateURI.getHost(),
                    templateURI.getPort(), itemPath.toString(), templateURI.getQuery(), templateURI.getFragment());
            // The relative path is the part appended after the base. A fresh updater is built for
            // the new type and kind rather than reusing this one.
            return new ResourceContext(itemURI, itemPath.removeFirstSegments(toBaseSegments), getRepositoryBaseUri(),
                    resourceKind.getItemType(), resourceKind.getItemClass(),
                    ItemUpdater.create(resourceType, resourceKind));
        } catch (URISyntaxException e) {
            // Wrapped unchecked, because the public caller declares no checked exception.
            throw new RuntimeException(String.format("Failed to make URI for %1$s from template <%2$s>", itemId, //$NON-NLS-1$
                    templateURI), e);
        }
    }

}
