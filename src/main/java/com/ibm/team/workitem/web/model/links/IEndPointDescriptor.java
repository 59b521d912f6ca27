package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.IList;
import com.ibm.team.calm.foundation.web.model.ICalmServiceProvider;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;

/**
 * Describes one end of a link type. Each link type has a source end and a target end that share
 * getLinkTypeId but have different getEndpointId values and opposite isSource and isTarget. By
 * contract isSingleValued and isMultiValued are opposites too. Descriptors are used as map keys,
 * in LinksClient.linkTypeDtos and in AbstractWorkItemReferencesListener, which is why the type is
 * IMappable and IEqualable. Until isResolved returns true, only the link type id and the role can
 * be relied on; display name, icon, item type, flags and service providers may still hold
 * defaults.
 */
public interface IEndPointDescriptor extends IMappable, IEqualable {

    /**
     * This is the linkTypeId, which is the same for source end-point and target end-point.
     *
     * @return The LinkTypeId
     */
    public String getLinkTypeId();

    /**
     * This is the GUID for this end-point. This identifier is different for the source and the target link.
     *
     * @return The endPointId.
     */
    public String getEndpointId();

    /**
     * See {@link LinkTypeDTO#displayName}
     *
     * @return See {@link LinkTypeDTO#displayName}.
     */
    public String getDisplayName();

    /**
     * See {@link LinkTypeDTO#itemType}
     *
     * @return See {@link LinkTypeDTO#itemType}
     */
    public IReferenceFactory.IReferenceType getReferencedItemType();

    /**
     * See {@link LinkTypeDTO#iconUrl}
     *
     * @return See {@link LinkTypeDTO#iconUrl}
     */
    public ImageSource getIcon();

    /**
     * Returns true if there can only be one endpoint of this type and role. Returns false if there may be multiple endpoints of this type
     * and role.
     *
     * @return true if there can only be one endpoint of this type and role. Returns false if there may be multiple endpoints of this type
     *         and role.
     */
    public boolean isSingleValued();

    /**
     * Returns true of the link type associated with this endpoint has the same endpoint type in both roles (source and target).
     *
     * @return true of the link type associated with this endpoint has the same endpoint type in both roles (source and target).
     */
    public boolean isSymmetric();

    /**
     * Returns true if the link's type allows the endpoint to be edited by the client. Returns false if the link's type does not allow the
     * endpoint to be edited by the client.
     *
     * @return true if the link's type allows the endpoint to be edited by the client. Returns false if the link's type does not allow the
     *         endpoint to be edited by the client.
     */
    public boolean isUserWriteable();

    /**
     * Returns true if the link of the this endpoint may be deleted by the client.
     *
     * @return true if the link may be deleted by the user.
     */
    public boolean isUserDeleteable();

    /**
     * Return the opposite of {@link IEndPointDescriptor#isSingleValued()}.
     *
     * @return true, when the end can hold multiple items.
     */
    public boolean isMultiValued();

    /**
     * Returns true if this end-point is the source of a link.
     *
     * @return true if this end-point is the source of a link.
     */
    public boolean isSource();

    /**
     * Returns true if this end-point is the target of a link.
     *
     * @return true if this end-point is the target of a link.
     */
    public boolean isTarget();

    /**
     * Returns true if this end-point is an item-reference. If not it will point to some external resource.
     *
     * @return true if this end-point is an item-reference. If not it will point to some external resource.
     */
    public boolean isItemReference();

    /**
     * This is a custom field that can be interpreted by external clients. See {@link LinkTypeDTO#projectLinkType}
     *
     * @return See {@link LinkTypeDTO#projectLinkType}
     */
    public String getProjectLinkType();

    /**
     * Returns the service providers used to return data for when a link of this kind is clicked.
     *
     * @return the service providers used to return data for when a link of this kind is clicked.
     * @see CalmServiceProvider for additional information to the link providers.
     */
    IList<ICalmServiceProvider> getServiceProviders();

    /**
     * Return true if this end point is fully defined otherwise false.
     *
     * @return true if this end point is fully defined, otherwise false.
     */
    boolean isResolved();
}
