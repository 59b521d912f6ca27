/*
 * Builds a LinkDTO for a link handle. After the superclass fills the common fields, the complete
 * link is fetched, and the link type is filled in along with each end's comment, endpoint icon
 * URL, URI and, where one can be found, a serialized item. Item references give the item directly
 * and an absolute repository location URI. URI references are resolved best-effort, falling back
 * to a location-service lookup for URIs under this repository. Icon URLs are rewritten against the
 * repository URL.
 */
package com.ibm.team.apt.internal.service.rest.serialize.repository;

import com.ibm.team.apt.internal.common.rest.dto.LinkDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * {@link ILink} serializable.
 */
public class LinkSerializable extends AbstractItemUIItemSerializable<ILinkHandle, LinkDTO> {

    public LinkSerializable(ILinkHandle target) {
        super(target);
    }
    @Override
    public LinkDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        LinkDTO result = super.serialize(cx);

        WebUISerializer serializer = cx.getSerializer();
        // The fetched item is cast to ILink, so the handle must refer to a link.
        ILink link = (ILink)cx.getItemStore().fetchCompleteItem(fTarget, null);
        
        IReference sourceRef = link.getSourceRef();
        IReference targetRef = link.getTargetRef();
        
        result.setLinkType(serializer.linkType(link.getLinkType(), 2));

        result.setSourceComment(sourceRef.getComment());

        result.setSourceIconUrl(getEndpointIconUrl(cx, link.getThisEndpointDescriptor(sourceRef)));
        
        if (sourceRef.isItemReference()) {
            IItemHandle item = ((IItemReference)sourceRef).getReferencedItem();
            result.setSourceItem(serializer.item(item, 1));
            // The URI comes from the item's location against the repository URL, not from the
            // reference's own URI.
            result.setSourceUri(Location.itemLocation(item, cx.getRepositoryUrl()).toAbsoluteUri().toString());
        } else {
            // Resolution is attempted before the URI is set. If nothing resolves, or the result is
            // not an item handle, only the URI is filled and the source item stays unset.
            Object resolved = resolveUriReference((IURIReference) sourceRef, cx);
            result.setSourceUri(sourceRef.createURI().toString());
            if (resolved instanceof IItemHandle) {
                result.setSourceItem(serializer.item((IItemHandle) resolved, 1));
            }
        }
        
        result.setTargetComment(targetRef.getComment());

        result.setTargetIconUrl(getEndpointIconUrl(cx, link.getThisEndpointDescriptor(targetRef)));
        
        // The target end is handled exactly like the source end above.
        if (targetRef.isItemReference()) {
            IItemHandle item = ((IItemReference)targetRef).getReferencedItem();
            result.setTargetItem(serializer.item(item, 1));
            result.setTargetUri(Location.itemLocation(item, cx.getRepositoryUrl()).toAbsoluteUri().toString());
        } else {
            Object resolved = resolveUriReference((IURIReference) targetRef, cx);
            result.setTargetUri(targetRef.createURI().toString());
            if (resolved instanceof IItemHandle) {
                result.setTargetItem(serializer.item((IItemHandle) resolved, 1));
            }
        }

        return result;
    }
    
    /**
     * Returns what the reference resolves to, or null. When resolve() gives null and the URI
     * string starts with the repository URL, the URI is parsed as a Location and looked up as an
     * item handle. Any exception is swallowed, and since resolved is only assigned on success, the
     * result is then null.
     */
    private Object resolveUriReference(IURIReference uriReference, WebUISerializationContext cx) {
        Object resolved = null;
        try {
            resolved = uriReference.resolve();
            if (resolved == null) {
                URI uri = uriReference.createURI();
                if (uri.toString().startsWith(cx.getRepositoryUrl())) {
                    Location location = Location.location(uri);
                    ILocationService locationService = cx.getService(ILocationService.class);
                    resolved = locationService.resolveItemHandle(location);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return resolved;
    }
    
    /**
     * Returns null when the endpoint has no icon or when converting the icon URL fails; failures
     * are logged through the plugin rather than thrown.
     */
    private String getEndpointIconUrl(WebUISerializationContext cx, IEndPointDescriptor descriptor) {
        URL iconUrl = descriptor.getIcon();
        if (iconUrl == null) {
            return null;
        }
        String result = null;
        try {
            // Maps the icon URL to a remote resource URL relative to the repository URL.
            URL resourceLocation = ResourceLocation.getRemoteResourceURL(iconUrl.toURI(), cx.getRepositoryUrl());
            result = resourceLocation.toString();
            return result;
        } catch (MalformedURLException e) {
            APTServicePlugin.getDefault().log(e.getMessage(), e);
        } catch (URISyntaxException e) {
            APTServicePlugin.getDefault().log(e.getMessage(), e);
        }
        return null;
    }

    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        // The label is the link type id, read from a fresh complete fetch through the context.
        return ((ILink)cx.fetchItem(fTarget)).getLinkTypeId();
    }

    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        // Always null, so the link itself carries no item icon; endpoint icons are set separately
        // in serialize.
        return null;
    }
    @Override
    protected LinkDTO createDTO() {
        return RestFactory.eINSTANCE.createLinkDTO();
    }
}
