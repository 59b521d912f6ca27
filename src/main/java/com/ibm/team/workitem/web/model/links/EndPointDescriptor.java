/*
 * Describes one end of a link type, either its source or its target role, identified by the link
 * type id plus that role. A descriptor starts unresolved, holding only those two values,
 * permissive defaults and an empty provider list. It becomes resolved either through
 * createDescriptor, which sets every property at once, or through resolve, which copies them from
 * an already resolved descriptor. The getters read the fields directly. The display name has a
 * fallback, and the multi-valued, target and item-reference flags are derived from other fields.
 */
package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.calm.foundation.web.model.ICalmServiceProvider;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;

public class EndPointDescriptor extends DojoObject implements IEndPointDescriptor {

    /**
     * The linkTypeid for a source endpoint, or a target endpoint if sourceEndpoint is false.
     */
    private String _linkTypeid;

    /**
     * Separates the link type id from the end in the endPoint identifier.
     */
    private static final String DELIMITER = "$";

    /**
     * True if this is full defined end-point,
     */
    private boolean _isResolved = false;

    /**
     * @see IEndPointDescriptor#getDisplayName()
     */
    private String _displayName;

    /**
     * the endpointId for this end-point.
     */
    private String _endpointId;

    /**
     * @see IEndPointDescriptor#getIcon()
     */
    private ImageSource _icon;

    /**
     * @see IEndPointDescriptor#getReferencedItemType()
     */
    private IReferenceFactory.IReferenceType _itemType;

    /**
     * @see IEndPointDescriptor#getProjectLinkType()
     */
    private String _projectLinkType;

    /**
     * @see IEndPointDescriptor#getServiceProviders()
     */
    private IList<ICalmServiceProvider> _serviceProviders;

    /**
     * @see IEndPointDescriptor#isSource()
     */
    private boolean _isSource;

    /**
     * @see IEndPointDescriptor#isSingleValued()
     */
    private boolean _isSingleValued;

    /**
     * @see IEndPointDescriptor#isUserDeleteable()
     */
    private boolean _isUserDeleteable = true;

    /**
     * @see IEndPointDescriptor#isUserWriteable()
     */
    private boolean _isUserWriteable = true;

    /**
     * @see IEndPointDescriptor#isSymmetric()
     */
    private boolean _isSymmetric;

    /**
     * The properties should be set by
     * {@link LinksClient#getLinkTypes(String)} or by {@link #resolve(IEndPointDescriptor)}.
     */
    public EndPointDescriptor(String linkTypeId, boolean isSource) {
        super();
        // Until resolve or createDescriptor replaces it, the provider list is empty rather than
        // null.
        this._serviceProviders = new ArrayList<ICalmServiceProvider>();
        this._linkTypeid = linkTypeId;
        this._isSource = isSource;
    }

    @Override
       public boolean isSource() {
        return _isSource;
    }

    @Override
       public String getLinkTypeId() {
        return _linkTypeid;
    }

    @Override
       public ImageSource getIcon() {
        return _icon;
    }

    @Override
       public String getIdentifier() {
        // The identifier is rebuilt on each call from the two constructor values, so it is the
        // same before and after resolving. For example, link type id "a.b" with isSource true
        // gives "a.b$source", and with false gives "a.b$target".
        return getEndPointIdentifier(_linkTypeid, _isSource);
    }

    @Override
       public String getEndpointId() {
        return _endpointId;
    }

    @Override
       public String getDisplayName() {
        // Falls back to the link type id, which is all an unresolved descriptor has.
        return _displayName != null ? _displayName : _linkTypeid;
    }

    @Override
       public String getProjectLinkType() {
        return _projectLinkType;
    }

    @Override
       public IList<ICalmServiceProvider> getServiceProviders() {
        // Callers get a read-only view; the list is replaced only through resolve or
        // createDescriptor.
        return Collections.unmodifiableList(_serviceProviders);
    }

    @Override
       public boolean isSingleValued() {
        return _isSingleValued;
    }

    @Override
       public boolean isMultiValued() {
        return !_isSingleValued;
    }

    @Override
       public boolean isTarget() {
        return !_isSource;
    }

    @Override
       public boolean isSymmetric() {
        return _isSymmetric;
    }

    @Override
       public boolean isUserWriteable() {
        return _isUserWriteable;
    }

    @Override
       public boolean isUserDeleteable() {
        return _isUserDeleteable;
    }

    @Override
       public IReferenceFactory.IReferenceType getReferencedItemType() {
        return _itemType;
    }

    @Override
       public boolean isItemReference() {
        // Only descriptors with a referenced item type count as item references, so an unresolved
        // descriptor, whose item type is null, returns false.
        if (_itemType != null)
            return true;
        return false;
    }

    /**
     * Return true, when the EndPoints properties are fully defined.
     */
    @Override
       public boolean isResolved() {
        return _isResolved;
    }

    /**
     * Resolve this end point with the properties from he specified end point.
     *
     * @param other
     *            a full defined link end point.
     */
    public void resolve(IEndPointDescriptor other) {
        assert other.isResolved();
        // The link type id and role are not copied, so the identifier stays this descriptor's own;
        // every other property is taken from other.
        this._endpointId = other.getEndpointId();
        this._displayName = other.getDisplayName();
        this._icon = other.getIcon();
        this._itemType = other.getReferencedItemType();
        this._isUserWriteable = other.isUserWriteable();
        this._isUserDeleteable = other.isUserDeleteable();
        this._isSymmetric = other.isSymmetric();
        this._isSingleValued = other.isSingleValued();
        this._projectLinkType = other.getProjectLinkType();
        // Builds a new list from the array of other's providers instead of keeping other's list
        // object.
        this._serviceProviders = new ArrayList<ICalmServiceProvider>((ICalmServiceProvider[]) other.getServiceProviders()
                .toArray());
        // The resolved flag is set last, after every property has been copied.
        this._isResolved = true;
    }

    @Override
       public boolean equals(Object o) {
        if (o instanceof IEndPointDescriptor) {
            IEndPointDescriptor other = (IEndPointDescriptor) o;
            return other.getIdentifier() == getIdentifier()
                    && other.isResolved() == other.isResolved();
        }
        return false;
    }

    public static EndPointDescriptor createDescriptor(String linkTypeId, boolean isSource,
            boolean isUserWriteable, boolean isUserDeleteable, boolean isSymmetric,
            boolean isSingleValued, String endpointId, String displayName, ImageSource icon,
            IReferenceFactory.IReferenceType itemType, String projectLinkType,
            IList<ICalmServiceProvider> serviceProviders) {
        // Goes through the constructor for the link type id, role and empty provider list, then
        // overwrites every other field, so the result is resolved at once.
        EndPointDescriptor result = new EndPointDescriptor(linkTypeId, isSource);
        result._endpointId = endpointId;
        result._displayName = displayName;
        result._icon = icon;
        result._itemType = itemType;
        result._isUserWriteable = isUserWriteable;
        result._isUserDeleteable = isUserDeleteable;
        result._isSymmetric = isSymmetric;
        result._isSingleValued = isSingleValued;
        result._projectLinkType = projectLinkType;
        // The caller's list is stored as given, not copied; getServiceProviders still hands out
        // only a read-only view of it.
        result._serviceProviders = serviceProviders;
        result._isResolved = true;
        return result;
    }

    public static String getEndPointIdentifier(String linkTypeId, boolean isSource) {
        // String.valueOf turns a null link type id into "null", so the result is never null. The
        // role is always spelled out as "source" or "target" after the $ delimiter.
        return new StringBuilder(String.valueOf(linkTypeId)).append(DELIMITER).append(isSource ? "source" : "target")
                .toString();
    }
}
