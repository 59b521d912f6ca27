package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import java.net.URI;

import org.eclipse.core.runtime.IPath;

/**
 * The context for a particular configuration resource in a particular repository
 *
 * There are three representations of the URI of the resource
 * <ol>
 * <li>The real resource URI (see {@link #getResourceUri()}).
 * <li>The relative URI within the service (see {@link #getServiceRelativeUri()}).
 * <li>The full repository URI (see {@link #getRepositoryBaseUri()}).
 * </ol>
 */
public interface IResourceContext {
    /**
     * Get the resource URI. This is the full URI of the resource.
     * @return the resource URI
     */
    public URI getResourceUri();
    /**
     * Get the URI relative to the OSLC service.
     * @return a service-relative URI such as {@code config/snapshots/_uuuuu}
     */
    public IPath getServiceRelativeUri();
    /**
     * Get the base URI of the repository.
     * @return the repository base URI
     */
    public String getRepositoryBaseUri();
    /**
     * Get the item type described by the resource context, if any.
     * @return the item type, if set, or {@code null}.
     */
    public IItemType getItemType();
    /**
     * Get the item class in {@link #getItemType()}, if any.
     * @return the class, if set, or {@code null}.
     */
    public Class<? extends IItem> getItemClass();
    /**
     * Get an equivalent {@link IResourceContext} with a different resource type but same
     * resource class and id.
     * @param resourceType a non-null type
     * @return an equivalent {@link IResourceContext}
     */
    public IResourceContext asResourceType(ConfigResourceType resourceType);
    /**
     * Get a {@link IResourceContext resource context} for an equivalent URI but with
     * a different resource type, resource kind and resource id.
     *
     * <p> For example, given <code>{@link IResourceContext resourceContext} = /scm/stream &gt; /uuuuuuuu</code> and <code>itemHandle = /_vvvvv</code>,
     * <code>{@link #makeContextForItem(IItemHandle, ConfigResourceType, RtcResourceKind) resourceContext.makeContextForItem(itemHandle, snapshot, workspace)}</code> creates
     * the resource context for <code>/scm/snapshots/workspace/_vvvvv</code>.
     *
     * @param itemHandle the item handle describing the new item
     * @param resourceType the new item's resource type
     * @param resourceKind the new item's resource kind
     *
     * @return an equivalent {@link IResourceContext}
     */
    public IResourceContext makeContextForItem(IItemHandle itemHandle, ConfigResourceType resourceType,
            RtcResourceKind resourceKind);
    /**
     * Get the updater for this context.
     * @return a non-null updater that updates the item in this context.
     */
    public IItemUpdater getUpdater();
}
