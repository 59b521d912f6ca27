package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.internal.AdaptableDataObject;
import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedPackage;
import com.ibm.team.feed.core.model.NewsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Channel</b></em>'.
 */
public class ChannelImpl extends AdaptableDataObject implements Channel {
	
	private static final long serialVersionUID = 1;

	/**
	 * The cached value of the '{@link #getInternalContents() <em>Internal Contents</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInternalContents()
	 * @generated
	 * @ordered
	 */
	protected EList internalContents = null;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The default value of the '{@link #getHomepage() <em>Homepage</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHomepage()
	 * @generated
	 * @ordered
	 */
	protected static final String HOMEPAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getHomepage() <em>Homepage</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getHomepage()
	 * @generated
	 * @ordered
	 */
	protected String homepage = HOMEPAGE_EDEFAULT;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The default value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected static final String CATEGORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected String category = CATEGORY_EDEFAULT;

	/**
	 * The default value of the '{@link #getUpdateInterval() <em>Update Interval</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUpdateInterval()
	 * @generated
	 * @ordered
	 */
	protected static final int UPDATE_INTERVAL_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getUpdateInterval() <em>Update Interval</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUpdateInterval()
	 * @generated
	 * @ordered
	 */
	protected int updateInterval = UPDATE_INTERVAL_EDEFAULT;

	/**
	 * The default value of the '{@link #getLastError() <em>Last Error</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLastError()
	 * @generated
	 * @ordered
	 */
	protected static final String LAST_ERROR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLastError() <em>Last Error</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLastError()
	 * @generated
	 * @ordered
	 */
	protected String lastError = LAST_ERROR_EDEFAULT;

	/**
	 * The default value of the '{@link #getETag() <em>ETag</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getETag()
	 * @generated
	 * @ordered
	 */
	protected static final String ETAG_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getETag() <em>ETag</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getETag()
	 * @generated
	 * @ordered
	 */
	protected String eTag = ETAG_EDEFAULT;

	/**
	 * The default value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLastModified()
	 * @generated
	 * @ordered
	 */
	protected static final String LAST_MODIFIED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLastModified() <em>Last Modified</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLastModified()
	 * @generated
	 * @ordered
	 */
	protected String lastModified = LAST_MODIFIED_EDEFAULT;

	/**
	 * The default value of the '{@link #getColor() <em>Color</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getColor()
	 * @generated
	 * @ordered
	 */
	protected static final int COLOR_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getColor() <em>Color</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getColor()
	 * @generated
	 * @ordered
	 */
	protected int color = COLOR_EDEFAULT;

	/**
	 * The default value of the '{@link #isForceDownload() <em>Force Download</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isForceDownload()
	 * @generated
	 * @ordered
	 */
	protected static final boolean FORCE_DOWNLOAD_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isForceDownload() <em>Force Download</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isForceDownload()
	 * @generated
	 * @ordered
	 */
	protected boolean forceDownload = FORCE_DOWNLOAD_EDEFAULT;

	/**
	 * The cached value of the '{@link #getCustomFields() <em>Custom Fields</em>}' map.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCustomFields()
	 * @generated
	 * @ordered
	 */
	protected EMap customFields = null;

	/**
	 * The default value of the '{@link #getAgeLimit() <em>Age Limit</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAgeLimit()
	 * @generated
	 * @ordered
	 */
	protected static final long AGE_LIMIT_EDEFAULT = -1L;

	/**
	 * The cached value of the '{@link #getAgeLimit() <em>Age Limit</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAgeLimit()
	 * @generated
	 * @ordered
	 */
	protected long ageLimit = AGE_LIMIT_EDEFAULT;

	/**
	 * The default value of the '{@link #getItemLimit() <em>Item Limit</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getItemLimit()
	 * @generated
	 * @ordered
	 */
	protected static final int ITEM_LIMIT_EDEFAULT = 400;

	/**
	 * The cached value of the '{@link #getItemLimit() <em>Item Limit</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getItemLimit()
	 * @generated
	 * @ordered
	 */
	protected int itemLimit = ITEM_LIMIT_EDEFAULT;

	/**
	 * <code>true</code> while the {@link Channel} is loading.
	 */
	private boolean fIsLoading;
	private int fUnreadCount = 0;
	private String fPreviousURL;
	private final Object fgLock = new Object();
	
	private boolean fExplicitRefresh;

	protected ChannelImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.CHANNEL;
	}

	public List getInternalContents() {
		if (internalContents == null) {
			internalContents = new EObjectContainmentEList(NewsItem.class, this, 0);
		}
		return internalContents;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTitle, title));
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String newHomepage) {
		String oldHomepage = homepage;
		homepage = newHomepage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldHomepage, homepage));
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		Assert.isNotNull(newUrl);
		String oldUrl = url;
		url = newUrl;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldUrl, url));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDescription, description));
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldCategory, category));
	}

	public int getUpdateInterval() {
		return updateInterval;
	}

	public void setUpdateInterval(int newUpdateInterval) {
		int oldUpdateInterval = updateInterval;
		updateInterval = newUpdateInterval;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldUpdateInterval, updateInterval));
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String newLastError) {
		String oldLastError = lastError;
		lastError = newLastError;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldLastError, lastError));
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String newETag) {
		String oldETag = eTag;
		eTag = newETag;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldETag, eTag));
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String newLastModified) {
		String oldLastModified = lastModified;
		lastModified = newLastModified;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldLastModified, lastModified));
	}

	public int getColor() {
		return color;
	}

	public void setColor(int newColor) {
		int oldColor = color;
		color = newColor;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldColor, color));
	}

	public boolean isForceDownload() {
		return forceDownload;
	}

	public void setForceDownload(boolean newForceDownload) {
		boolean oldForceDownload = forceDownload;
		forceDownload = newForceDownload;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldForceDownload, forceDownload));
	}

	public Map getCustomFields() {
		if (customFields == null) {
			customFields = new EcoreEMap(FeedPackage.Literals.CUSTOM_FIELD_ENTRY, CustomFieldEntryImpl.class, this, 12);
		}
		return customFields.map();
	}

	public long getAgeLimit() {
		return ageLimit;
	}

	public void setAgeLimit(long newAgeLimit) {
		long oldAgeLimit = ageLimit;
		ageLimit = newAgeLimit;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldAgeLimit, ageLimit));
	}

	public int getItemLimit() {
		return itemLimit;
	}

	public void setItemLimit(int newItemLimit) {
		int oldItemLimit = itemLimit;
		itemLimit = newItemLimit;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 14, oldItemLimit, itemLimit));
	}

	/**
	 * Returns all items of this channel that are not marked as deleted.
	 */
	public NewsItem[] getItems() {
		NewsItem[] allItems = getAllItems();
		List items = new ArrayList(allItems.length);
		for (int i = 0; i < allItems.length; i++) {
			if (!allItems[i].isDeleted())
				items.add(allItems[i]);
		}
		return (NewsItem[]) items.toArray(new NewsItem[items.size()]);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || !(obj instanceof Channel)) {
			return false;
		}
		Channel channel = (Channel)obj;
		if (channel.getUrl() != null && channel.getUrl().equals(getUrl())) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime= 31;
		int result= 1;
		result= prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	public boolean contains(NewsItem item) {
		NewsItem[] items;
		synchronized (fgLock) {
			List<NewsItem> contents= this.getInternalContents();
			items= contents.toArray(new NewsItem[contents.size()]);
		}
		for (NewsItem contentItem : items) {
			if (contentItem.equals(item)) {
				return true;
			}
		}
		return false;
	}

	public String getCustomAttribute(String namespace, String name) {
		String key= new StringBuilder(String.valueOf(namespace)).append(':').append(name).toString();
		final Object value= getCustomFields().get(key);
		if (value != null) {
			return (String)value;
		}
		return null;
	}

	public void clearCustomAttributes() {
		this.getCustomFields().clear();
	}

	public NewsItem[] getRelated(NewsItem item) {
		if (!this.equals(item.getChannel())) {
			return new NewsItem[0];
		}
		List relatedItems= new ArrayList();
		NewsItem[] items= getItems();
		for (int i= 0; i < items.length; i++) {
			NewsItem containedItem= items[i];
			if (item.getLink() != null && item.getLink().equals(containedItem.getLink())) {
				relatedItems.add(containedItem);
			}
		}
		return (NewsItem[]) relatedItems.toArray(new NewsItem[relatedItems.size()]);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList) getInternalContents()).basicRemove(otherEnd, msgs);
			case 12:
				return ((InternalEList) ((EMap.InternalMapView) getCustomFields()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getInternalContents();
			case 1:
				return getTitle();
			case 2:
				return getHomepage();
			case 3:
				return getUrl();
			case 4:
				return getDescription();
			case 5:
				return getCategory();
			case 6:
				return new Integer(getUpdateInterval());
			case 7:
				return getLastError();
			case 8:
				return getETag();
			case 9:
				return getLastModified();
			case 10:
				return new Integer(getColor());
			case 11:
				return isForceDownload() ? Boolean.TRUE : Boolean.FALSE;
			case 12:
				if (coreType) return ((EMap.InternalMapView) getCustomFields()).eMap();
				else return getCustomFields();
			case 13:
				return new Long(getAgeLimit());
			case 14:
				return new Integer(getItemLimit());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getInternalContents().clear();
				getInternalContents().addAll((Collection) newValue);
				return;
			case 1:
				setTitle((String) newValue);
				return;
			case 2:
				setHomepage((String) newValue);
				return;
			case 3:
				setUrl((String) newValue);
				return;
			case 4:
				setDescription((String) newValue);
				return;
			case 5:
				setCategory((String) newValue);
				return;
			case 6:
				setUpdateInterval(((Integer) newValue).intValue());
				return;
			case 7:
				setLastError((String) newValue);
				return;
			case 8:
				setETag((String) newValue);
				return;
			case 9:
				setLastModified((String) newValue);
				return;
			case 10:
				setColor(((Integer) newValue).intValue());
				return;
			case 11:
				setForceDownload(((Boolean) newValue).booleanValue());
				return;
			case 12:
				((EStructuralFeature.Setting) ((EMap.InternalMapView) getCustomFields()).eMap()).set(newValue);
				return;
			case 13:
				setAgeLimit(((Long) newValue).longValue());
				return;
			case 14:
				setItemLimit(((Integer) newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getInternalContents().clear();
				return;
			case 1:
				setTitle(TITLE_EDEFAULT);
				return;
			case 2:
				setHomepage(HOMEPAGE_EDEFAULT);
				return;
			case 3:
				setUrl(URL_EDEFAULT);
				return;
			case 4:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case 5:
				setCategory(CATEGORY_EDEFAULT);
				return;
			case 6:
				setUpdateInterval(UPDATE_INTERVAL_EDEFAULT);
				return;
			case 7:
				setLastError(LAST_ERROR_EDEFAULT);
				return;
			case 8:
				setETag(ETAG_EDEFAULT);
				return;
			case 9:
				setLastModified(LAST_MODIFIED_EDEFAULT);
				return;
			case 10:
				setColor(COLOR_EDEFAULT);
				return;
			case 11:
				setForceDownload(FORCE_DOWNLOAD_EDEFAULT);
				return;
			case 12:
				getCustomFields().clear();
				return;
			case 13:
				setAgeLimit(AGE_LIMIT_EDEFAULT);
				return;
			case 14:
				setItemLimit(ITEM_LIMIT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return internalContents != null && !internalContents.isEmpty();
			case 1:
				return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
			case 2:
				return HOMEPAGE_EDEFAULT == null ? homepage != null : !HOMEPAGE_EDEFAULT.equals(homepage);
			case 3:
				return URL_EDEFAULT == null ? url != null : !URL_EDEFAULT.equals(url);
			case 4:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case 5:
				return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
			case 6:
				return updateInterval != UPDATE_INTERVAL_EDEFAULT;
			case 7:
				return LAST_ERROR_EDEFAULT == null ? lastError != null : !LAST_ERROR_EDEFAULT.equals(lastError);
			case 8:
				return ETAG_EDEFAULT == null ? eTag != null : !ETAG_EDEFAULT.equals(eTag);
			case 9:
				return LAST_MODIFIED_EDEFAULT == null ? lastModified != null : !LAST_MODIFIED_EDEFAULT.equals(lastModified);
			case 10:
				return color != COLOR_EDEFAULT;
			case 11:
				return forceDownload != FORCE_DOWNLOAD_EDEFAULT;
			case 12:
				return customFields != null && !customFields.isEmpty();
			case 13:
				return ageLimit != AGE_LIMIT_EDEFAULT;
			case 14:
				return itemLimit != ITEM_LIMIT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (title: ");
		result.append(title);
		result.append(", homepage: ");
		result.append(homepage);
		result.append(", url: ");
		result.append(url);
		result.append(", description: ");
		result.append(description);
		result.append(", category: ");
		result.append(category);
		result.append(", updateInterval: ");
		result.append(updateInterval);
		result.append(", lastError: ");
		result.append(lastError);
		result.append(", eTag: ");
		result.append(eTag);
		result.append(", lastModified: ");
		result.append(lastModified);
		result.append(", color: ");
		result.append(color);
		result.append(", forceDownload: ");
		result.append(forceDownload);
		result.append(", ageLimit: ");
		result.append(ageLimit);
		result.append(", itemLimit: ");
		result.append(itemLimit);
		result.append(')');
		return result.toString();
	}

	/**
	 * @return whether the channel is loading.
	 */
	public boolean isLoading() {
		return fIsLoading;
	}

	/**
	 * @param loading whether the channel is loading.
	 */
	public void setIsLoading(boolean loading) {
		fIsLoading= loading;
	}

	public int getUnreadCount() {
		return fUnreadCount;
	}

	public void setUnreadCount(int unreadcount) {
		if (unreadcount < 0) {
			FeedCorePlugin.getDefault().logOnce(url, new IllegalArgumentException("Invalid negative count= " + unreadcount)); //$NON-NLS-1$
		}
		this.fUnreadCount= unreadcount;
		if (this.fUnreadCount < 0) {
			this.fUnreadCount= 0;
		}
	}

	public void increaseUnreadCount(int count) {
		if (this.fUnreadCount + count < 0) {
			FeedCorePlugin.getDefault().logOnce(url + "1", new IllegalArgumentException("fUnreadcound= " + this.fUnreadCount + " count= " + count)); //$NON-NLS-1$
		}
		this.fUnreadCount+= count;
		if (this.fUnreadCount < 0) {
			this.fUnreadCount= 0;
		}
	}

	public String getPreviousURL() {
		return fPreviousURL;
	}

	public void setPreviousURL(String previousURL) {
		this.fPreviousURL= previousURL;
	}

	public boolean addNewsItem(NewsItem item) {
		synchronized (fgLock) {
			return getInternalContents().add(item);
		}
	}

	public NewsItem[] getAllItems() {
		synchronized (fgLock) {
			return (NewsItem[]) getInternalContents().toArray(new NewsItem[getInternalContents().size()]);
		}
	}

	public boolean removeNewsItem(NewsItem item) {
		synchronized (fgLock) {
			return getInternalContents().remove(item);
		}
	}

	public void clearNewsItems() {
		synchronized (fgLock) {
			getInternalContents().clear();
			fUnreadCount= 0;
		}
	}
	
	public boolean isExplicitRefresh() {
		return fExplicitRefresh;
	}
	
	public void setExplicitRefresh(boolean explicit) {
		this.fExplicitRefresh= explicit;
	}

} //ChannelImpl
