package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.JrsLink;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.ResourceHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Resource</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getContent <em>Content</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getReferencedResource <em>Referenced Resource</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getContentType <em>Content Type</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getLinks <em>Links</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getParent <em>Parent</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#isArchived <em>Archived</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getContextUri <em>Context Uri</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getCreator <em>Creator</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getCreated <em>Created</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getAncestors <em>Ancestors</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getMergePredecessorUri <em>Merge Predecessor Uri</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getCopiedFromUri <em>Copied From Uri</em>}</li>
 *   <li>{@link com.ibm.team.jrs.internal.impl.ResourceImpl#getExpiresOn <em>Expires On</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ResourceImpl extends AuditableImpl implements Resource {
	/**
	 * <!-- begin-user-doc -->
	 * Holds one bit for each isSet flag.
	 * <!-- end-user-doc -->
	 * @ generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected static final String URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected String uri = URI_EDEFAULT;

	/**
	 * This is true if the Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int URI_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContent()
	 * @generated
	 * @ordered
	 */
	protected IContent content;

	/**
	 * This is true if the Content reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getReferencedResource() <em>Referenced Resource</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReferencedResource()
	 * @generated
	 * @ordered
	 */
	protected IResourceHandle referencedResource;

	/**
	 * This is true if the Referenced Resource reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REFERENCED_RESOURCE_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getContentType() <em>Content Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContentType()
	 * @generated
	 * @ordered
	 */
	protected static final String CONTENT_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getContentType() <em>Content Type</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContentType()
	 * @generated
	 * @ordered
	 */
	protected String contentType = CONTENT_TYPE_EDEFAULT;

	/**
	 * This is true if the Content Type attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTENT_TYPE_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getLinks() <em>Links</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLinks()
	 * @generated
	 * @ordered
	 */
    protected EList links;

	/**
	 * The default value of the '{@link #getParent() <em>Parent</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParent()
	 * @generated
	 * @ordered
	 */
	protected static final String PARENT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getParent() <em>Parent</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParent()
	 * @generated
	 * @ordered
	 */
	protected String parent = PARENT_EDEFAULT;

	/**
	 * This is true if the Parent attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PARENT_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isArchived()
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 19;

	/**
	 * This is true if the Archived attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 20;

	/**
	 * The default value of the '{@link #getContextUri() <em>Context Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContextUri()
	 * @generated
	 * @ordered
	 */
	protected static final String CONTEXT_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getContextUri() <em>Context Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContextUri()
	 * @generated
	 * @ordered
	 */
	protected String contextUri = CONTEXT_URI_EDEFAULT;

	/**
	 * This is true if the Context Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTEXT_URI_ESETFLAG = 1 << 21;

	/**
	 * The cached value of the '{@link #getCreator() <em>Creator</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreator()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle creator;

	/**
	 * This is true if the Creator reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CREATOR_ESETFLAG = 1 << 22;

	/**
	 * The default value of the '{@link #getCreated() <em>Created</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreated()
	 * @generated
	 * @ordered
	 */
	protected static final Timestamp CREATED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCreated() <em>Created</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCreated()
	 * @generated
	 * @ordered
	 */
	protected Timestamp created = CREATED_EDEFAULT;

	/**
	 * This is true if the Created attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CREATED_ESETFLAG = 1 << 23;

	/**
	 * The cached value of the '{@link #getAncestors() <em>Ancestors</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAncestors()
	 * @generated
	 * @ordered
	 */
    protected EList ancestors;

	/**
	 * The default value of the '{@link #getMergePredecessorUri() <em>Merge Predecessor Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMergePredecessorUri()
	 * @generated
	 * @ordered
	 */
	protected static final String MERGE_PREDECESSOR_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMergePredecessorUri() <em>Merge Predecessor Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMergePredecessorUri()
	 * @generated
	 * @ordered
	 */
	protected String mergePredecessorUri = MERGE_PREDECESSOR_URI_EDEFAULT;

	/**
	 * This is true if the Merge Predecessor Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int MERGE_PREDECESSOR_URI_ESETFLAG = 1 << 24;

	/**
	 * The default value of the '{@link #getCopiedFromUri() <em>Copied From Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCopiedFromUri()
	 * @generated
	 * @ordered
	 */
	protected static final String COPIED_FROM_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCopiedFromUri() <em>Copied From Uri</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCopiedFromUri()
	 * @generated
	 * @ordered
	 */
	protected String copiedFromUri = COPIED_FROM_URI_EDEFAULT;

	/**
	 * This is true if the Copied From Uri attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COPIED_FROM_URI_ESETFLAG = 1 << 25;

	/**
	 * The default value of the '{@link #getExpiresOn() <em>Expires On</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExpiresOn()
	 * @generated
	 * @ordered
	 */
	protected static final Date EXPIRES_ON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getExpiresOn() <em>Expires On</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getExpiresOn()
	 * @generated
	 * @ordered
	 */
	protected Date expiresOn = EXPIRES_ON_EDEFAULT;

	/**
	 * This is true if the Expires On attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int EXPIRES_ON_ESETFLAG = 1 << 26;

	/**
	 * <!-- begin-user-doc -->
	 * This is the offset correction for this model object class's features.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.RESOURCE.getFeatureID(JrsPackage.Literals.RESOURCE__URI) - 20;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected ResourceImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return JrsPackage.Literals.RESOURCE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getUri() {
        return uri;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setUri(String newUri) {
        String oldUri = uri;
        uri = newUri;
        boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
        ALL_FLAGS |= URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetUri() {
        String oldUri = uri;
        boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
        uri = URI_EDEFAULT;
        ALL_FLAGS &= ~URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetUri() {
        return (ALL_FLAGS & URI_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public IContent getContent() {
        return content;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
        IContent oldContent = content;
        content = newContent;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setContent(IContent newContent) {
        if (newContent != content) {
            NotificationChain msgs = null;
            if (content != null)
                msgs = ((InternalEObject)content).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            if (newContent != null)
                msgs = ((InternalEObject)newContent).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetContent(newContent, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
        }
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public NotificationChain basicUnsetContent(NotificationChain msgs) {
        IContent oldContent = content;
        content = null;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetContent() {
        if (content != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)content).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetContent(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null, oldContentESet));
        }
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetContent() {
        return (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public IResourceHandle getReferencedResource() {
        if (referencedResource != null && ((EObject)referencedResource).eIsProxy()) {
            InternalEObject oldReferencedResource = (InternalEObject)referencedResource;
            referencedResource = (IResourceHandle)eResolveProxy(oldReferencedResource);
            if (referencedResource != oldReferencedResource) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldReferencedResource, referencedResource));
            }
        }
        return referencedResource;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public IResourceHandle basicGetReferencedResource() {
        return referencedResource;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setReferencedResource(IResourceHandle newReferencedResource) {
        IResourceHandle oldReferencedResource = referencedResource;
        referencedResource = newReferencedResource;
        boolean oldReferencedResourceESet = (ALL_FLAGS & REFERENCED_RESOURCE_ESETFLAG) != 0;
        ALL_FLAGS |= REFERENCED_RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldReferencedResource, referencedResource, !oldReferencedResourceESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetReferencedResource() {
        IResourceHandle oldReferencedResource = referencedResource;
        boolean oldReferencedResourceESet = (ALL_FLAGS & REFERENCED_RESOURCE_ESETFLAG) != 0;
        referencedResource = null;
        ALL_FLAGS &= ~REFERENCED_RESOURCE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldReferencedResource, null, oldReferencedResourceESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetReferencedResource() {
        return (ALL_FLAGS & REFERENCED_RESOURCE_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getContentType() {
        return contentType;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setContentType(String newContentType) {
        String oldContentType = contentType;
        contentType = newContentType;
        boolean oldContentTypeESet = (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldContentType, contentType, !oldContentTypeESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetContentType() {
        String oldContentType = contentType;
        boolean oldContentTypeESet = (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
        contentType = CONTENT_TYPE_EDEFAULT;
        ALL_FLAGS &= ~CONTENT_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldContentType, CONTENT_TYPE_EDEFAULT, oldContentTypeESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetContentType() {
        return (ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public List getLinks() {
        if (links == null) {
            links = new EObjectResolvingEList.Unsettable(JrsLink.class, this, 24 + EOFFSET_CORRECTION);
        }
        return links;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetLinks() {
        if (links != null) ((InternalEList.Unsettable)links).unset();
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetLinks() {
        return links != null && ((InternalEList.Unsettable)links).isSet();
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getParent() {
        return parent;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setParent(String newParent) {
        String oldParent = parent;
        parent = newParent;
        boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
        ALL_FLAGS |= PARENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldParent, parent, !oldParentESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetParent() {
        String oldParent = parent;
        boolean oldParentESet = (ALL_FLAGS & PARENT_ESETFLAG) != 0;
        parent = PARENT_EDEFAULT;
        ALL_FLAGS &= ~PARENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldParent, PARENT_EDEFAULT, oldParentESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetParent() {
        return (ALL_FLAGS & PARENT_ESETFLAG) != 0;
    }

    /**
	 * The archived value is kept as a bit in ALL_FLAGS.
	 *
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
    public boolean isArchived() {
        return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
    }

	/**
	 * The archived value is kept as a bit in ALL_FLAGS.
	 *
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
    public void setArchived(boolean newArchived) {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        if (newArchived) {
            ALL_FLAGS |= ARCHIVED_EFLAG;
        } else {
            ALL_FLAGS &= ~ARCHIVED_EFLAG;
        }
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
    }

	/**
	 * The archived value is kept as a bit in ALL_FLAGS.
	 *
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
    public void unsetArchived() {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS &= ~ARCHIVED_EFLAG;
        ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
    }

	/**
	 * The archived value is kept as a bit in ALL_FLAGS.
	 *
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
    public boolean isSetArchived() {
        return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getContextUri() {
        return contextUri;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setContextUri(String newContextUri) {
        String oldContextUri = contextUri;
        contextUri = newContextUri;
        boolean oldContextUriESet = (ALL_FLAGS & CONTEXT_URI_ESETFLAG) != 0;
        ALL_FLAGS |= CONTEXT_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldContextUri, contextUri, !oldContextUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetContextUri() {
        String oldContextUri = contextUri;
        boolean oldContextUriESet = (ALL_FLAGS & CONTEXT_URI_ESETFLAG) != 0;
        contextUri = CONTEXT_URI_EDEFAULT;
        ALL_FLAGS &= ~CONTEXT_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldContextUri, CONTEXT_URI_EDEFAULT, oldContextUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetContextUri() {
        return (ALL_FLAGS & CONTEXT_URI_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public IContributorHandle getCreator() {
        if (creator != null && ((EObject)creator).eIsProxy()) {
            InternalEObject oldCreator = (InternalEObject)creator;
            creator = (IContributorHandle)eResolveProxy(oldCreator);
            if (creator != oldCreator) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldCreator, creator));
            }
        }
        return creator;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public IContributorHandle basicGetCreator() {
        return creator;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setCreator(IContributorHandle newCreator) {
        IContributorHandle oldCreator = creator;
        creator = newCreator;
        boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
        ALL_FLAGS |= CREATOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetCreator() {
        IContributorHandle oldCreator = creator;
        boolean oldCreatorESet = (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
        creator = null;
        ALL_FLAGS &= ~CREATOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetCreator() {
        return (ALL_FLAGS & CREATOR_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Timestamp getCreated() {
        return created;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setCreated(Timestamp newCreated) {
        Timestamp oldCreated = created;
        created = newCreated;
        boolean oldCreatedESet = (ALL_FLAGS & CREATED_ESETFLAG) != 0;
        ALL_FLAGS |= CREATED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldCreated, created, !oldCreatedESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetCreated() {
        Timestamp oldCreated = created;
        boolean oldCreatedESet = (ALL_FLAGS & CREATED_ESETFLAG) != 0;
        created = CREATED_EDEFAULT;
        ALL_FLAGS &= ~CREATED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldCreated, CREATED_EDEFAULT, oldCreatedESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetCreated() {
        return (ALL_FLAGS & CREATED_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public List getAncestors() {
        if (ancestors == null) {
            ancestors = new EObjectContainmentEList.Unsettable(Ancestor.class, this, 30 + EOFFSET_CORRECTION);
        }
        return ancestors;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetAncestors() {
        if (ancestors != null) ((InternalEList.Unsettable)ancestors).unset();
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetAncestors() {
        return ancestors != null && ((InternalEList.Unsettable)ancestors).isSet();
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getMergePredecessorUri() {
        return mergePredecessorUri;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setMergePredecessorUri(String newMergePredecessorUri) {
        String oldMergePredecessorUri = mergePredecessorUri;
        mergePredecessorUri = newMergePredecessorUri;
        boolean oldMergePredecessorUriESet = (ALL_FLAGS & MERGE_PREDECESSOR_URI_ESETFLAG) != 0;
        ALL_FLAGS |= MERGE_PREDECESSOR_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldMergePredecessorUri, mergePredecessorUri, !oldMergePredecessorUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetMergePredecessorUri() {
        String oldMergePredecessorUri = mergePredecessorUri;
        boolean oldMergePredecessorUriESet = (ALL_FLAGS & MERGE_PREDECESSOR_URI_ESETFLAG) != 0;
        mergePredecessorUri = MERGE_PREDECESSOR_URI_EDEFAULT;
        ALL_FLAGS &= ~MERGE_PREDECESSOR_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldMergePredecessorUri, MERGE_PREDECESSOR_URI_EDEFAULT, oldMergePredecessorUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetMergePredecessorUri() {
        return (ALL_FLAGS & MERGE_PREDECESSOR_URI_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public String getCopiedFromUri() {
        return copiedFromUri;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setCopiedFromUri(String newCopiedFromUri) {
        String oldCopiedFromUri = copiedFromUri;
        copiedFromUri = newCopiedFromUri;
        boolean oldCopiedFromUriESet = (ALL_FLAGS & COPIED_FROM_URI_ESETFLAG) != 0;
        ALL_FLAGS |= COPIED_FROM_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 32 + EOFFSET_CORRECTION, oldCopiedFromUri, copiedFromUri, !oldCopiedFromUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetCopiedFromUri() {
        String oldCopiedFromUri = copiedFromUri;
        boolean oldCopiedFromUriESet = (ALL_FLAGS & COPIED_FROM_URI_ESETFLAG) != 0;
        copiedFromUri = COPIED_FROM_URI_EDEFAULT;
        ALL_FLAGS &= ~COPIED_FROM_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + EOFFSET_CORRECTION, oldCopiedFromUri, COPIED_FROM_URI_EDEFAULT, oldCopiedFromUriESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetCopiedFromUri() {
        return (ALL_FLAGS & COPIED_FROM_URI_ESETFLAG) != 0;
    }

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public Date getExpiresOn() {
        return expiresOn;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void setExpiresOn(Date newExpiresOn) {
        Date oldExpiresOn = expiresOn;
        expiresOn = newExpiresOn;
        boolean oldExpiresOnESet = (ALL_FLAGS & EXPIRES_ON_ESETFLAG) != 0;
        ALL_FLAGS |= EXPIRES_ON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldExpiresOn, expiresOn, !oldExpiresOnESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public void unsetExpiresOn() {
        Date oldExpiresOn = expiresOn;
        boolean oldExpiresOnESet = (ALL_FLAGS & EXPIRES_ON_ESETFLAG) != 0;
        expiresOn = EXPIRES_ON_EDEFAULT;
        ALL_FLAGS &= ~EXPIRES_ON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldExpiresOn, EXPIRES_ON_EDEFAULT, oldExpiresOnESet));
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
    public boolean isSetExpiresOn() {
        return (ALL_FLAGS & EXPIRES_ON_ESETFLAG) != 0;
    }

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return basicUnsetContent(msgs);
			case 30:
				return ((InternalEList<?>)getAncestors()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getUri();
			case 21:
				return getContent();
			case 22:
				if (resolve) return getReferencedResource();
				return basicGetReferencedResource();
			case 23:
				return getContentType();
			case 24:
				return getLinks();
			case 25:
				return getParent();
			case 26:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 27:
				return getContextUri();
			case 28:
				if (resolve) return getCreator();
				return basicGetCreator();
			case 29:
				return getCreated();
			case 30:
				return getAncestors();
			case 31:
				return getMergePredecessorUri();
			case 32:
				return getCopiedFromUri();
			case 33:
				return getExpiresOn();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setUri((String)newValue);
				return;
			case 21:
				setContent((IContent)newValue);
				return;
			case 22:
				setReferencedResource((IResourceHandle)newValue);
				return;
			case 23:
				setContentType((String)newValue);
				return;
			case 24:
				getLinks().clear();
				getLinks().addAll((Collection)newValue);
				return;
			case 25:
				setParent((String)newValue);
				return;
			case 26:
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case 27:
				setContextUri((String)newValue);
				return;
			case 28:
				setCreator((IContributorHandle)newValue);
				return;
			case 29:
				setCreated((Timestamp)newValue);
				return;
			case 30:
				getAncestors().clear();
				getAncestors().addAll((Collection)newValue);
				return;
			case 31:
				setMergePredecessorUri((String)newValue);
				return;
			case 32:
				setCopiedFromUri((String)newValue);
				return;
			case 33:
				setExpiresOn((Date)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetUri();
				return;
			case 21:
				unsetContent();
				return;
			case 22:
				unsetReferencedResource();
				return;
			case 23:
				unsetContentType();
				return;
			case 24:
				unsetLinks();
				return;
			case 25:
				unsetParent();
				return;
			case 26:
				unsetArchived();
				return;
			case 27:
				unsetContextUri();
				return;
			case 28:
				unsetCreator();
				return;
			case 29:
				unsetCreated();
				return;
			case 30:
				unsetAncestors();
				return;
			case 31:
				unsetMergePredecessorUri();
				return;
			case 32:
				unsetCopiedFromUri();
				return;
			case 33:
				unsetExpiresOn();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetUri();
			case 21:
				return isSetContent();
			case 22:
				return isSetReferencedResource();
			case 23:
				return isSetContentType();
			case 24:
				return isSetLinks();
			case 25:
				return isSetParent();
			case 26:
				return isSetArchived();
			case 27:
				return isSetContextUri();
			case 28:
				return isSetCreator();
			case 29:
				return isSetCreated();
			case 30:
				return isSetAncestors();
			case 31:
				return isSetMergePredecessorUri();
			case 32:
				return isSetCopiedFromUri();
			case 33:
				return isSetExpiresOn();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IResourceHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ResourceHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IResource.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == Resource.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				case 30: return 30 + EOFFSET_CORRECTION;
				case 31: return 31 + EOFFSET_CORRECTION;
				case 32: return 32 + EOFFSET_CORRECTION;
				case 33: return 33 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
		result.append(", contentType: ");
		if ((ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0) result.append(contentType); else result.append("<unset>");
		result.append(", parent: ");
		if ((ALL_FLAGS & PARENT_ESETFLAG) != 0) result.append(parent); else result.append("<unset>");
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(", contextUri: ");
		if ((ALL_FLAGS & CONTEXT_URI_ESETFLAG) != 0) result.append(contextUri); else result.append("<unset>");
		result.append(", created: ");
		if ((ALL_FLAGS & CREATED_ESETFLAG) != 0) result.append(created); else result.append("<unset>");
		result.append(", mergePredecessorUri: ");
		if ((ALL_FLAGS & MERGE_PREDECESSOR_URI_ESETFLAG) != 0) result.append(mergePredecessorUri); else result.append("<unset>");
		result.append(", copiedFromUri: ");
		if ((ALL_FLAGS & COPIED_FROM_URI_ESETFLAG) != 0) result.append(copiedFromUri); else result.append("<unset>");
		result.append(", expiresOn: ");
		if ((ALL_FLAGS & EXPIRES_ON_ESETFLAG) != 0) result.append(expiresOn); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
