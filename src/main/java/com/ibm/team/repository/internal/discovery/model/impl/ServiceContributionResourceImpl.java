package com.ibm.team.repository.internal.discovery.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.discovery.model.DiscoveryPackage;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResource;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle;
import com.ibm.team.repository.internal.discovery.model.ServiceDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <b>Service Contribution Resource</b><br><ul><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppName <em>App Name</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppId <em>App Id</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getUrl <em>Url</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getEtag <em>Etag</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getLastModified <em>Last Modified</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#isExternal <em>External</em>}</li><li>{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getServices <em>Services</em>}</li></ul>
 */
public class ServiceContributionResourceImpl extends SimpleItemImpl implements ServiceContributionResource {
	/**
	 * Bit flags recording which attributes have been set, plus the value of the External attribute.
	 * The default value is 0.
	 */
	@SuppressWarnings("hiding")
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getAppName() <em>App Name</em>}' attribute.
	 * @see #getAppName
	 * @see #setAppName
	 * @see #unsetAppName
	 * @see #isSetAppName
	 */
	protected static final String APP_NAME_EDEFAULT = null;
	/**
	 * The flag representing whether the App Name attribute has been set.
	 */
	protected static final int APP_NAME_ESETFLAG = 1 << 11;
	/**
	 * The cached value of the '{@link #getAppName() <em>App Name</em>}' attribute.
	 * @see #getAppName
	 * @see #setAppName
	 * @see #unsetAppName
	 * @see #isSetAppName
	 */
	protected String appName = APP_NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getAppId() <em>App Id</em>}' attribute.
	 * @see #getAppId
	 * @see #setAppId
	 * @see #unsetAppId
	 * @see #isSetAppId
	 */
	protected static final String APP_ID_EDEFAULT = null;
	/**
	 * The flag representing whether the App Id attribute has been set.
	 */
	protected static final int APP_ID_ESETFLAG = 1 << 12;
	/**
	 * The cached value of the '{@link #getAppId() <em>App Id</em>}' attribute.
	 * @see #getAppId
	 * @see #setAppId
	 * @see #unsetAppId
	 * @see #isSetAppId
	 */
	protected String appId = APP_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl
	 * @see #setUrl
	 * @see #unsetUrl
	 * @see #isSetUrl
	 */
	protected static final String URL_EDEFAULT = null;
	/**
	 * The flag representing whether the Url attribute has been set.
	 */
	protected static final int URL_ESETFLAG = 1 << 13;
	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl
	 * @see #setUrl
	 * @see #unsetUrl
	 * @see #isSetUrl
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The default value of the '{@link #getEtag() <em>Etag</em>}' attribute.
	 * @see #getEtag
	 * @see #setEtag
	 * @see #unsetEtag
	 * @see #isSetEtag
	 */
	protected static final String ETAG_EDEFAULT = null;
	/**
	 * The flag representing whether the Etag attribute has been set.
	 */
	protected static final int ETAG_ESETFLAG = 1 << 14;
	/**
	 * The cached value of the '{@link #getEtag() <em>Etag</em>}' attribute.
	 * @see #getEtag
	 * @see #setEtag
	 * @see #unsetEtag
	 * @see #isSetEtag
	 */
	protected String etag = ETAG_EDEFAULT;

	/**
	 * The default value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * @see #getLastModified
	 * @see #setLastModified
	 * @see #unsetLastModified
	 * @see #isSetLastModified
	 */
	protected static final Date LAST_MODIFIED_EDEFAULT = null;
	/**
	 * The flag representing whether the Last Modified attribute has been set.
	 */
	protected static final int LAST_MODIFIED_ESETFLAG = 1 << 15;
	/**
	 * The cached value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * @see #getLastModified
	 * @see #setLastModified
	 * @see #unsetLastModified
	 * @see #isSetLastModified
	 */
	protected Date lastModified = LAST_MODIFIED_EDEFAULT;

	/**
	 * The default value of the '{@link #isExternal() <em>External</em>}' attribute.
	 * @see #isExternal
	 * @see #setExternal
	 * @see #unsetExternal
	 * @see #isSetExternal
	 */
	protected static final boolean EXTERNAL_EDEFAULT = false;
	/**
	 * The flag representing the value of the External attribute.
	 * @see #isExternal
	 * @see #setExternal
	 */
	protected static final int EXTERNAL_EFLAG = 1 << 16;
	/**
	 * The flag representing whether the External attribute has been set.
	 */
	protected static final int EXTERNAL_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getServices() <em>Services</em>}' containment reference list.
	 * @see #getServices
	 */
	protected EList services;

	/**
	 * Offset correction: the difference between the feature ID the package assigns to the
	 * App Name attribute and the local ID 17 used in this class.
	 */
	private final static int EOFFSET_CORRECTION = DiscoveryPackage.Literals.SERVICE_CONTRIBUTION_RESOURCE.getFeatureID(DiscoveryPackage.Literals.SERVICE_CONTRIBUTION_RESOURCE__APP_NAME) - 17;

	/**
	 * Default Constructor
	 */
	protected ServiceContributionResourceImpl() {
		super();
	}

	/**
	 * @return the meta object for this class
	 */
	@Override
	protected EClass eStaticClass() {
		return DiscoveryPackage.Literals.SERVICE_CONTRIBUTION_RESOURCE;
	}

	/**
	 * Returns the value of the '<em><b>App Name</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The name of the app contributing the services.
	 * @return the value of the '<em>App Name</em>' attribute.
	 * @see #isSetAppName
	 * @see #unsetAppName
	 * @see #setAppName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppName <em>App Name</em>}' attribute.
	 * @param newAppName the new value of the '<em>App Name</em>' attribute.
	 * @see #isSetAppName
	 * @see #unsetAppName
	 * @see #getAppName
	 */
	public void setAppName(String newAppName) {
		// A null argument is stored as given and still counts as set; only unsetAppName clears the
		// set flag. Each call marks the attribute set, even when the value does not change.
		String oldAppName = appName;
		appName = newAppName;
		// The old set-state must be read before the flag is OR-ed in below. Read afterwards, it
		// would always be true, and the notification could not tell a first set from a repeated
		// one.
		boolean oldAppNameESet = (ALL_FLAGS & APP_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= APP_NAME_ESETFLAG;
		// The last argument reports a set-state change, which is true only when the attribute was
		// unset before. The notification is sent even when the new value equals the old one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldAppName, appName, !oldAppNameESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppName <em>App Name</em>}' attribute.
	 * @see #isSetAppName
	 * @see #setAppName
	 * @see #getAppName
	 */
	public void unsetAppName() {
		String oldAppName = appName;
		// For UNSET, a set-state change is reported only if the attribute was set before.
		// Unsetting an attribute that is already unset still notifies but reports no change. The
		// new value reported is always the null default.
		boolean oldAppNameESet = (ALL_FLAGS & APP_NAME_ESETFLAG) != 0;
		appName = APP_NAME_EDEFAULT;
		ALL_FLAGS &= ~APP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldAppName, APP_NAME_EDEFAULT, oldAppNameESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppName <em>App Name</em>}' attribute is set.
	 * @return whether the value of the '<em>App Name</em>' attribute is set.
	 * @see #unsetAppName
	 * @see #setAppName
	 * @see #getAppName
	 */
	public boolean isSetAppName() {
		return ((ALL_FLAGS & APP_NAME_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>App Id</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The unique identifier of the app.
	 * @return the value of the '<em>App Id</em>' attribute.
	 * @see #isSetAppId
	 * @see #unsetAppId
	 * @see #setAppId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppId <em>App Id</em>}' attribute.
	 * @param newAppId the new value of the '<em>App Id</em>' attribute.
	 * @see #isSetAppId
	 * @see #unsetAppId
	 * @see #getAppId
	 */
	public void setAppId(String newAppId) {
		// Same order as setAppName: the old value and old set-state are read first, then the flag
		// is set, and the notification uses local ID 18.
		String oldAppId = appId;
		appId = newAppId;
		boolean oldAppIdESet = (ALL_FLAGS & APP_ID_ESETFLAG) != 0;
		ALL_FLAGS |= APP_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldAppId, appId, !oldAppIdESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppId <em>App Id</em>}' attribute.
	 * @see #isSetAppId
	 * @see #setAppId
	 * @see #getAppId
	 */
	public void unsetAppId() {
		String oldAppId = appId;
		boolean oldAppIdESet = (ALL_FLAGS & APP_ID_ESETFLAG) != 0;
		appId = APP_ID_EDEFAULT;
		ALL_FLAGS &= ~APP_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldAppId, APP_ID_EDEFAULT, oldAppIdESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getAppId <em>App Id</em>}' attribute is set.
	 * @return whether the value of the '<em>App Id</em>' attribute is set.
	 * @see #unsetAppId
	 * @see #setAppId
	 * @see #getAppId
	 */
	public boolean isSetAppId() {
		return ((ALL_FLAGS & APP_ID_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Url</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The URL used to provide the service descriptions.
	 * @return the value of the '<em>Url</em>' attribute.
	 * @see #isSetUrl
	 * @see #unsetUrl
	 * @see #setUrl
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getUrl <em>Url</em>}' attribute.
	 * @param newUrl the new value of the '<em>Url</em>' attribute.
	 * @see #isSetUrl
	 * @see #unsetUrl
	 * @see #getUrl
	 */
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getUrl <em>Url</em>}' attribute.
	 * @see #isSetUrl
	 * @see #setUrl
	 * @see #getUrl
	 */
	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getUrl <em>Url</em>}' attribute is set.
	 * @return whether the value of the '<em>Url</em>' attribute is set.
	 * @see #unsetUrl
	 * @see #setUrl
	 * @see #getUrl
	 */
	public boolean isSetUrl() {
		return ((ALL_FLAGS & URL_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Etag</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The etag of the service definitions.
	 * @return the value of the '<em>Etag</em>' attribute.
	 * @see #isSetEtag
	 * @see #unsetEtag
	 * @see #setEtag
	 */
	public String getEtag() {
		return etag;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getEtag <em>Etag</em>}' attribute.
	 * @param newEtag the new value of the '<em>Etag</em>' attribute.
	 * @see #isSetEtag
	 * @see #unsetEtag
	 * @see #getEtag
	 */
	public void setEtag(String newEtag) {
		String oldEtag = etag;
		etag = newEtag;
		boolean oldEtagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		ALL_FLAGS |= ETAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldEtag, etag, !oldEtagESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getEtag <em>Etag</em>}' attribute.
	 * @see #isSetEtag
	 * @see #setEtag
	 * @see #getEtag
	 */
	public void unsetEtag() {
		String oldEtag = etag;
		boolean oldEtagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		etag = ETAG_EDEFAULT;
		ALL_FLAGS &= ~ETAG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldEtag, ETAG_EDEFAULT, oldEtagESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getEtag <em>Etag</em>}' attribute is set.
	 * @return whether the value of the '<em>Etag</em>' attribute is set.
	 * @see #unsetEtag
	 * @see #setEtag
	 * @see #getEtag
	 */
	public boolean isSetEtag() {
		return ((ALL_FLAGS & ETAG_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Last Modified</b></em>' attribute.
	 * The default value is <code>null</code>.
	 * The last modified date of the service definition resource.
	 * @return the value of the '<em>Last Modified</em>' attribute.
	 * @see #isSetLastModified
	 * @see #unsetLastModified
	 * @see #setLastModified
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getLastModified <em>Last Modified</em>}' attribute.
	 * @param newLastModified the new value of the '<em>Last Modified</em>' attribute.
	 * @see #isSetLastModified
	 * @see #unsetLastModified
	 * @see #getLastModified
	 */
	public void setLastModified(Date newLastModified) {
		// The Date reference is stored as passed, so later changes to that Date object show
		// through getLastModified.
		Date oldLastModified = lastModified;
		lastModified = newLastModified;
		boolean oldLastModifiedESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		ALL_FLAGS |= LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldLastModified, lastModified, !oldLastModifiedESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getLastModified <em>Last Modified</em>}' attribute.
	 * @see #isSetLastModified
	 * @see #setLastModified
	 * @see #getLastModified
	 */
	public void unsetLastModified() {
		Date oldLastModified = lastModified;
		boolean oldLastModifiedESet = (ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0;
		lastModified = LAST_MODIFIED_EDEFAULT;
		ALL_FLAGS &= ~LAST_MODIFIED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldLastModified, LAST_MODIFIED_EDEFAULT, oldLastModifiedESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getLastModified <em>Last Modified</em>}' attribute is set.
	 * @return whether the value of the '<em>Last Modified</em>' attribute is set.
	 * @see #unsetLastModified
	 * @see #setLastModified
	 * @see #getLastModified
	 */
	public boolean isSetLastModified() {
		return ((ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>External</b></em>' attribute.
	 * The default value is <code>false</code>.
	 * Indicates if this service contribution resource was fetched from an external resource.
	 * @return the value of the '<em>External</em>' attribute.
	 * @see #isSetExternal
	 * @see #unsetExternal
	 * @see #setExternal
	 */
	public boolean isExternal() {
		// This reads only the value bit. False reads the same whether External is set or unset, so
		// use isSetExternal to tell them apart.
		return (ALL_FLAGS & EXTERNAL_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#isExternal <em>External</em>}' attribute.
	 * @param newExternal the new value of the '<em>External</em>' attribute.
	 * @see #isSetExternal
	 * @see #unsetExternal
	 * @see #isExternal
	 */
	public void setExternal(boolean newExternal) {
		// External keeps its value in its own bit, EXTERNAL_EFLAG, separate from
		// EXTERNAL_ESETFLAG. The old value is read before the value bit changes. Setting false
		// still marks the attribute set.
		boolean oldExternal = (ALL_FLAGS & EXTERNAL_EFLAG) != 0;
		if (newExternal) ALL_FLAGS |= EXTERNAL_EFLAG; else ALL_FLAGS &= ~EXTERNAL_EFLAG;
		boolean oldExternalESet = (ALL_FLAGS & EXTERNAL_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldExternal, newExternal, !oldExternalESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#isExternal <em>External</em>}' attribute.
	 * @see #isSetExternal
	 * @see #setExternal
	 * @see #isExternal
	 */
	public void unsetExternal() {
		boolean oldExternal = (ALL_FLAGS & EXTERNAL_EFLAG) != 0;
		boolean oldExternalESet = (ALL_FLAGS & EXTERNAL_ESETFLAG) != 0;
		// Both bits are cleared, so after unsetting, isExternal returns false, matching
		// EXTERNAL_EDEFAULT, and isSetExternal also returns false.
		ALL_FLAGS &= ~EXTERNAL_EFLAG;
		ALL_FLAGS &= ~EXTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldExternal, EXTERNAL_EDEFAULT, oldExternalESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#isExternal <em>External</em>}' attribute is set.
	 * @return whether the value of the '<em>External</em>' attribute is set.
	 * @see #unsetExternal
	 * @see #setExternal
	 * @see #isExternal
	 */
	public boolean isSetExternal() {
		return ((ALL_FLAGS & EXTERNAL_ESETFLAG) != 0);
	}

	/**
	 * Returns the value of the '<em><b>Services</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.discovery.model.ServiceDescription}.
	 * A collection of ServiceDescriptions belonging to this contribution.
	 * @return the value of the '<em>Services</em>' containment reference list.
	 * @see #isSetServices
	 * @see #unsetServices
	 */
	public List getServices() {
		// The list is created lazily on first access and contains its ServiceDescription elements.
		// It is given the package ID 23 + EOFFSET_CORRECTION, so its notifications carry the right
		// feature. Any call here, including from eGet and eSet, creates the list.
		if (services == null) {
			services = new EObjectContainmentEList.Unsettable(ServiceDescription.class, this, 23 + EOFFSET_CORRECTION);
		}
		return services;
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getServices <em>Services</em>}' containment reference list.
	 * @see #isSetServices
	 * @see #getServices
	 */
	public void unsetServices() {
		// When the list was never created there is nothing to unset, and no list is created here.
		if (services != null) ((InternalEList.Unsettable)services).unset();
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.impl.ServiceContributionResourceImpl#getServices <em>Services</em>}' containment reference list is set.
	 * @return whether the value of the '<em>Services</em>' containment reference list is set.
	 * @see #unsetServices
	 * @see #getServices
	 */
	public boolean isSetServices() {
		// A list that was never created counts as unset. Otherwise the answer is the list's own
		// set-state, not whether it has elements.
		return services != null && ((InternalEList.Unsettable)services).isSet();
	}

	/**
	 * Inverse remove the model object from the container.
	 * @param otherEnd the object to remove.
	 * @param featureID the structural feature ID.
	 * @param msgs the notifications chain to add notifications to.
	 * @return the chain of notifications for this operation.
	 * @see org.eclipse.emf.ecore.InternalEObject#eInverseRemove
	 */
	@SuppressWarnings("unchecked")
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Services, local ID 23, is the only containment feature in this class. basicRemove takes
		// the child out of the list without calling back into the child, which is already
		// detaching itself. All other IDs go to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
				case 23:
					return ((InternalEList)getServices()).basicRemove(otherEnd, msgs);
				default:
					return super.eInverseRemove(otherEnd, featureID, msgs);
			}
	}

	/**
	 * Returns the value of the specified attribute.
	 * @param featureID the feature ID of the attribute to return.
	 * @param resolve whether the return value should be resolved.
	 * @param coreType whether the return value should be the wrapped core type.
	 * @return the value of the attribute.
	 * @see org.eclipse.emf.ecore.EObject#eGet
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs arrive in package numbering, and subtracting EOFFSET_CORRECTION maps them to
		// the local 17 to 23 used in these cases. For example, if the package gives App Name ID
		// 20, the correction is 3, so ID 22 lands on case 19 (Url) and ID 26 on case 23
		// (Services). IDs outside that range go to the superclass unchanged.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getAppName();
			case 18:
				return getAppId();
			case 19:
				return getUrl();
			case 20:
				return getEtag();
			case 21:
				return getLastModified();
			case 22:
				// The boolean is boxed because eGet returns Object; the shared Boolean constants
				// avoid allocating.
				return isExternal() ? Boolean.TRUE : Boolean.FALSE;
			case 23:
				return getServices();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Sets the specified attribute value.
	 * @param featureID the feature ID of the attribute to set.
	 * @param newValue the new value of the attribute.
	 * @see org.eclipse.emf.ecore.EObject#eSet
	 */
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		// Each cast requires newValue to have the feature's type. A mismatch throws
		// ClassCastException before anything is stored.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setAppName((String)newValue);
				return;
			case 18:
				setAppId((String)newValue);
				return;
			case 19:
				setUrl((String)newValue);
				return;
			case 20:
				setEtag((String)newValue);
				return;
			case 21:
				setLastModified((Date)newValue);
				return;
			case 22:
				// newValue must be a non-null Boolean here. Null throws NullPointerException when
				// unboxed and leaves External unchanged.
				setExternal(((Boolean)newValue).booleanValue());
				return;
			case 23:
				// This replaces the contents: clearing first removes the old children from this
				// container, then addAll adopts the new ones. newValue must be a Collection of
				// ServiceDescription. If it is null, addAll throws after the list has already been
				// cleared.
				getServices().clear();
				getServices().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsets the value of the specified attribute.
	 * @param featureID the feature ID of the attribute to unset.
	 * @see org.eclipse.emf.ecore.EObject#eUnset
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetAppName();
				return;
			case 18:
				unsetAppId();
				return;
			case 19:
				unsetUrl();
				return;
			case 20:
				unsetEtag();
				return;
			case 21:
				unsetLastModified();
				return;
			case 22:
				unsetExternal();
				return;
			case 23:
				unsetServices();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Returns whether the value of the specified attribute is set.
	 * @param featureID the feature ID of the attribute to return.
	 * @return whether the value of the specified attribute is set.
	 * @see org.eclipse.emf.ecore.EObject#eIsSet
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetAppName();
			case 18:
				return isSetAppId();
			case 19:
				return isSetUrl();
			case 20:
				return isSetEtag();
			case 21:
				return isSetLastModified();
			case 22:
				return isSetExternal();
			case 23:
				return isSetServices();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// ServiceContributionResourceHandle contributes no features here, so every ID asked for it
		// maps to -1.
		if (baseClass == ServiceContributionResourceHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ServiceContributionResource.class) {
			// IDs of ServiceContributionResource map to themselves, since this class uses the
			// package numbering directly. Any other ID for that class returns -1 rather than
			// falling through to the superclass.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * @return a string representation of this object.
	 */
	public String toString() {
		// For a proxy, only the superclass text is shown.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (appName: ");
		// An attribute never set prints "<unset>"; one explicitly set to null prints "null".
		if ((ALL_FLAGS & APP_NAME_ESETFLAG) != 0) result.append(appName); else result.append("<unset>");
		result.append(", appId: ");
		if ((ALL_FLAGS & APP_ID_ESETFLAG) != 0) result.append(appId); else result.append("<unset>");
		result.append(", url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", etag: ");
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) result.append(etag); else result.append("<unset>");
		result.append(", lastModified: ");
		if ((ALL_FLAGS & LAST_MODIFIED_ESETFLAG) != 0) result.append(lastModified); else result.append("<unset>");
		result.append(", external: ");
		// External prints its value bit only when its set flag is on.
		if ((ALL_FLAGS & EXTERNAL_ESETFLAG) != 0) result.append((ALL_FLAGS & EXTERNAL_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServiceContributionResourceImpl
