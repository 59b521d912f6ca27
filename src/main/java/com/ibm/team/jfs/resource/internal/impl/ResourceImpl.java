package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.Ancestor;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.ResourceHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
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
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Resource</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getContent <em>Content</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getContentType <em>Content Type</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#isArchived <em>Is Archived</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getContextUri <em>Context Uri</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getCreator <em>Creator</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getCreated <em>Created</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getAncestors <em>Ancestors</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getMergePredecessorUri <em>Merge Predecessor Uri</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getCopiedFromUri <em>Copied From Uri</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getExpiresOn <em>Expires On</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getStorageArea <em>Storage Area</em>}</li>
 *   <li>{@link com.ibm.team.jfs.resource.internal.impl.ResourceImpl#getChangeId <em>Change Id</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ResourceImpl extends AuditableImpl implements Resource {
    /**
     * Bit field holding the archived value and the "is set" state of each feature.
     * @generated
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
     * The flag representing whether the Uri attribute has been set.
     * @generated
     */
	protected static final int URI_ESETFLAG = 1 << 14;

    /**
     * The cached value of the '{@link #getContent() <em>Content</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getContent()
     * @generated
     * @ordered
     */
	protected IContent content;

    /**
     * The flag representing whether the Content containment reference has been set.
     * @generated
     */
	protected static final int CONTENT_ESETFLAG = 1 << 15;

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
     * The flag representing whether the Content Type attribute has been set.
     * @generated
     */
	protected static final int CONTENT_TYPE_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #isArchived() <em>Is Archived</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isArchived()
     * @generated
     * @ordered
     */
	protected static final boolean ARCHIVED_EDEFAULT = false;

    /**
     * The flag representing the value of the Is Archived attribute.
     * @generated
     */
	protected static final int ARCHIVED_EFLAG = 1 << 17;

    /**
     * The flag representing whether the Is Archived attribute has been set.
     * @generated
     */
	protected static final int ARCHIVED_ESETFLAG = 1 << 18;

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
     * The flag representing whether the Context Uri attribute has been set.
     * @generated
     */
	protected static final int CONTEXT_URI_ESETFLAG = 1 << 19;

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
     * The flag representing whether the Creator reference has been set.
     * @generated
     */
	protected static final int CREATOR_ESETFLAG = 1 << 20;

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
     * The flag representing whether the Created attribute has been set.
     * @generated
     */
	protected static final int CREATED_ESETFLAG = 1 << 21;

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
     * The flag representing whether the Merge Predecessor Uri attribute has been set.
     * @generated
     */
	protected static final int MERGE_PREDECESSOR_URI_ESETFLAG = 1 << 22;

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
     * The flag representing whether the Copied From Uri attribute has been set.
     * @generated
     */
	protected static final int COPIED_FROM_URI_ESETFLAG = 1 << 23;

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
     * The flag representing whether the Expires On attribute has been set.
     * @generated
     */
	protected static final int EXPIRES_ON_ESETFLAG = 1 << 24;

    /**
     * The cached value of the '{@link #getStorageArea() <em>Storage Area</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getStorageArea()
     * @generated
     * @ordered
     */
	protected IResourceHandle storageArea;

    /**
     * The flag representing whether the Storage Area reference has been set.
     * @generated
     */
	protected static final int STORAGE_AREA_ESETFLAG = 1 << 25;

    /**
     * The default value of the '{@link #getChangeId() <em>Change Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getChangeId()
     * @generated
     * @ordered
     */
	protected static final String CHANGE_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getChangeId() <em>Change Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getChangeId()
     * @generated
     * @ordered
     */
	protected String changeId = CHANGE_ID_EDEFAULT;

    /**
     * The flag representing whether the Change Id attribute has been set.
     * @generated
     */
	protected static final int CHANGE_ID_ESETFLAG = 1 << 26;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.RESOURCE.getFeatureID(ResourcePackage.Literals.RESOURCE__URI) - 20;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected ResourceImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.RESOURCE;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public void fixDerivedProperties() 
    {
		super.fixDerivedProperties();
		if (getCreated() == null) setCreated(getModified());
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
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + ResourceImpl.EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + ResourceImpl.EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetUri() {
        if ((ALL_FLAGS & URI_ESETFLAG) != 0) return true;
        return false;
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
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + ResourceImpl.EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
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
                msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 21 - ResourceImpl.EOFFSET_CORRECTION, null, msgs);
            if (newContent != null)
                msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 21 - ResourceImpl.EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetContent(newContent, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 21 + ResourceImpl.EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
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
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + ResourceImpl.EOFFSET_CORRECTION, oldContent, null, oldContentESet);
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
            msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 21 - ResourceImpl.EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetContent(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + ResourceImpl.EOFFSET_CORRECTION, null, null, oldContentESet));
        }
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetContent() {
        if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) return true;
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + ResourceImpl.EOFFSET_CORRECTION, oldContentType, contentType, !oldContentTypeESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + ResourceImpl.EOFFSET_CORRECTION, oldContentType, CONTENT_TYPE_EDEFAULT, oldContentTypeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetContentType() {
        if ((ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isArchived() {
        if ((ALL_FLAGS & ARCHIVED_EFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setArchived(boolean newArchived) {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + ResourceImpl.EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetArchived() {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS &= ~ARCHIVED_EFLAG;
        ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + ResourceImpl.EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetArchived() {
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) return true;
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + ResourceImpl.EOFFSET_CORRECTION, oldContextUri, contextUri, !oldContextUriESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + ResourceImpl.EOFFSET_CORRECTION, oldContextUri, CONTEXT_URI_EDEFAULT, oldContextUriESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetContextUri() {
        if ((ALL_FLAGS & CONTEXT_URI_ESETFLAG) != 0) return true;
        return false;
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
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + ResourceImpl.EOFFSET_CORRECTION, oldCreator, creator));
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
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + ResourceImpl.EOFFSET_CORRECTION, oldCreator, creator, !oldCreatorESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + ResourceImpl.EOFFSET_CORRECTION, oldCreator, null, oldCreatorESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetCreator() {
        if ((ALL_FLAGS & CREATOR_ESETFLAG) != 0) return true;
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + ResourceImpl.EOFFSET_CORRECTION, oldCreated, created, !oldCreatedESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + ResourceImpl.EOFFSET_CORRECTION, oldCreated, CREATED_EDEFAULT, oldCreatedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetCreated() {
        if ((ALL_FLAGS & CREATED_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getAncestors() {
        if (ancestors == null) {
            ancestors = new EObjectContainmentEList.Unsettable(Ancestor.class, this, 27 + ResourceImpl.EOFFSET_CORRECTION);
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
        if (ancestors != null) return ((InternalEList.Unsettable)ancestors).isSet();
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + ResourceImpl.EOFFSET_CORRECTION, oldMergePredecessorUri, mergePredecessorUri, !oldMergePredecessorUriESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + ResourceImpl.EOFFSET_CORRECTION, oldMergePredecessorUri, MERGE_PREDECESSOR_URI_EDEFAULT, oldMergePredecessorUriESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetMergePredecessorUri() {
        if ((ALL_FLAGS & MERGE_PREDECESSOR_URI_ESETFLAG) != 0) return true;
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 29 + ResourceImpl.EOFFSET_CORRECTION, oldCopiedFromUri, copiedFromUri, !oldCopiedFromUriESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + ResourceImpl.EOFFSET_CORRECTION, oldCopiedFromUri, COPIED_FROM_URI_EDEFAULT, oldCopiedFromUriESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetCopiedFromUri() {
        if ((ALL_FLAGS & COPIED_FROM_URI_ESETFLAG) != 0) return true;
        return false;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 30 + ResourceImpl.EOFFSET_CORRECTION, oldExpiresOn, expiresOn, !oldExpiresOnESet));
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
            eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + ResourceImpl.EOFFSET_CORRECTION, oldExpiresOn, EXPIRES_ON_EDEFAULT, oldExpiresOnESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetExpiresOn() {
        if ((ALL_FLAGS & EXPIRES_ON_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IResourceHandle getStorageArea() {
        if (storageArea != null && ((EObject)storageArea).eIsProxy()) {
            InternalEObject oldStorageArea = (InternalEObject)storageArea;
            storageArea = (IResourceHandle)eResolveProxy(oldStorageArea);
            if (storageArea != oldStorageArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 31 + ResourceImpl.EOFFSET_CORRECTION, oldStorageArea, storageArea));
            }
        }
        return storageArea;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public IResourceHandle basicGetStorageArea() {
        return storageArea;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setStorageArea(IResourceHandle newStorageArea) {
        IResourceHandle oldStorageArea = storageArea;
        storageArea = newStorageArea;
        boolean oldStorageAreaESet = (ALL_FLAGS & STORAGE_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= STORAGE_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 31 + ResourceImpl.EOFFSET_CORRECTION, oldStorageArea, storageArea, !oldStorageAreaESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetStorageArea() {
        IResourceHandle oldStorageArea = storageArea;
        boolean oldStorageAreaESet = (ALL_FLAGS & STORAGE_AREA_ESETFLAG) != 0;
        storageArea = null;
        ALL_FLAGS &= ~STORAGE_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + ResourceImpl.EOFFSET_CORRECTION, oldStorageArea, null, oldStorageAreaESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetStorageArea() {
        if ((ALL_FLAGS & STORAGE_AREA_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getChangeId() {
        return changeId;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setChangeId(String newChangeId) {
        String oldChangeId = changeId;
        changeId = newChangeId;
        boolean oldChangeIdESet = (ALL_FLAGS & CHANGE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CHANGE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 32 + ResourceImpl.EOFFSET_CORRECTION, oldChangeId, changeId, !oldChangeIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetChangeId() {
        String oldChangeId = changeId;
        boolean oldChangeIdESet = (ALL_FLAGS & CHANGE_ID_ESETFLAG) != 0;
        changeId = CHANGE_ID_EDEFAULT;
        ALL_FLAGS &= ~CHANGE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + ResourceImpl.EOFFSET_CORRECTION, oldChangeId, CHANGE_ID_EDEFAULT, oldChangeIdESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetChangeId() {
        if ((ALL_FLAGS & CHANGE_ID_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns true if this resource type is an application resource
     * <!-- end-model-doc -->
     * @model kind="operation"
     * @generated NOT
     */
    public boolean isApplicationStorageArea() {
    	return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - ResourceImpl.EOFFSET_CORRECTION) {
            case 21:
                return basicUnsetContent(msgs);
            case 27:
                return ((InternalEList)getAncestors()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - ResourceImpl.EOFFSET_CORRECTION) {
            case 20:
                return getUri();
            case 21:
                return getContent();
            case 22:
                return getContentType();
            case 23:
                return isArchived() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return getContextUri();
            case 25:
                if (resolve) return getCreator();
                return basicGetCreator();
            case 26:
                return getCreated();
            case 27:
                return getAncestors();
            case 28:
                return getMergePredecessorUri();
            case 29:
                return getCopiedFromUri();
            case 30:
                return getExpiresOn();
            case 31:
                if (resolve) return getStorageArea();
                return basicGetStorageArea();
            case 32:
                return getChangeId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - ResourceImpl.EOFFSET_CORRECTION) {
            case 20:
                setUri((String)newValue);
                return;
            case 21:
                setContent((IContent)newValue);
                return;
            case 22:
                setContentType((String)newValue);
                return;
            case 23:
                setArchived(((Boolean)newValue).booleanValue());
                return;
            case 24:
                setContextUri((String)newValue);
                return;
            case 25:
                setCreator((IContributorHandle)newValue);
                return;
            case 26:
                setCreated((Timestamp)newValue);
                return;
            case 27:
                getAncestors().clear();
                getAncestors().addAll((Collection)newValue);
                return;
            case 28:
                setMergePredecessorUri((String)newValue);
                return;
            case 29:
                setCopiedFromUri((String)newValue);
                return;
            case 30:
                setExpiresOn((Date)newValue);
                return;
            case 31:
                setStorageArea((IResourceHandle)newValue);
                return;
            case 32:
                setChangeId((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - ResourceImpl.EOFFSET_CORRECTION) {
            case 20:
                unsetUri();
                return;
            case 21:
                unsetContent();
                return;
            case 22:
                unsetContentType();
                return;
            case 23:
                unsetArchived();
                return;
            case 24:
                unsetContextUri();
                return;
            case 25:
                unsetCreator();
                return;
            case 26:
                unsetCreated();
                return;
            case 27:
                unsetAncestors();
                return;
            case 28:
                unsetMergePredecessorUri();
                return;
            case 29:
                unsetCopiedFromUri();
                return;
            case 30:
                unsetExpiresOn();
                return;
            case 31:
                unsetStorageArea();
                return;
            case 32:
                unsetChangeId();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - ResourceImpl.EOFFSET_CORRECTION) {
            case 20:
                return isSetUri();
            case 21:
                return isSetContent();
            case 22:
                return isSetContentType();
            case 23:
                return isSetArchived();
            case 24:
                return isSetContextUri();
            case 25:
                return isSetCreator();
            case 26:
                return isSetCreated();
            case 27:
                return isSetAncestors();
            case 28:
                return isSetMergePredecessorUri();
            case 29:
                return isSetCopiedFromUri();
            case 30:
                return isSetExpiresOn();
            case 31:
                return isSetStorageArea();
            case 32:
                return isSetChangeId();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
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
            switch (baseFeatureID - ResourceImpl.EOFFSET_CORRECTION) {
                case 20: return 20 + ResourceImpl.EOFFSET_CORRECTION;
                case 21: return 21 + ResourceImpl.EOFFSET_CORRECTION;
                case 22: return 22 + ResourceImpl.EOFFSET_CORRECTION;
                case 23: return 23 + ResourceImpl.EOFFSET_CORRECTION;
                case 24: return 24 + ResourceImpl.EOFFSET_CORRECTION;
                case 25: return 25 + ResourceImpl.EOFFSET_CORRECTION;
                case 26: return 26 + ResourceImpl.EOFFSET_CORRECTION;
                case 27: return 27 + ResourceImpl.EOFFSET_CORRECTION;
                case 28: return 28 + ResourceImpl.EOFFSET_CORRECTION;
                case 29: return 29 + ResourceImpl.EOFFSET_CORRECTION;
                case 30: return 30 + ResourceImpl.EOFFSET_CORRECTION;
                case 31: return 31 + ResourceImpl.EOFFSET_CORRECTION;
                case 32: return 32 + ResourceImpl.EOFFSET_CORRECTION;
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
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (uri: ");
        if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
        result.append(", contentType: ");
        if ((ALL_FLAGS & CONTENT_TYPE_ESETFLAG) != 0) result.append(contentType); else result.append("<unset>");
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
        result.append(", changeId: ");
        if ((ALL_FLAGS & CHANGE_ID_ESETFLAG) != 0) result.append(changeId); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // ResourceImpl
