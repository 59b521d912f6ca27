package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.internal.AdaptableDataObject;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedPackage;
import com.ibm.team.feed.core.model.NewsItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>News Item</b></em>'. Two items are equal when
 * they stand for the same entry of a feed: the same guid, or with no guid the same link and
 * title. {@link #sameContent(Object)} also compares what the entry says.
 */
public class NewsItemImpl extends AdaptableDataObject implements NewsItem {

	private static final long serialVersionUID = 1;

	protected static final String TITLE_EDEFAULT = null;

	protected String title = TITLE_EDEFAULT;

	protected static final String LINK_EDEFAULT = null;

	protected String link = LINK_EDEFAULT;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final Date PUBLISH_DATE_EDEFAULT = null;

	protected Date publishDate = PUBLISH_DATE_EDEFAULT;

	protected static final String CATEGORY_EDEFAULT = "Unknown";

	protected String category = CATEGORY_EDEFAULT;

	protected static final boolean IS_READ_EDEFAULT = false;

	protected boolean isRead = IS_READ_EDEFAULT;

	protected EMap customFields = null;

	protected static final boolean DELETED_EDEFAULT = false;

	protected boolean deleted = DELETED_EDEFAULT;

	protected static final Date RECEIVE_DATE_EDEFAULT = null;

	protected Date receiveDate = RECEIVE_DATE_EDEFAULT;

	protected static final String GUID_EDEFAULT = null;

	protected String guid = GUID_EDEFAULT;

	protected NewsItemImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.NEWS_ITEM;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitle, title));
	}

	public String getLink() {
		return link;
	}

	public void setLink(String newLink) {
		String oldLink = link;
		link = newLink;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLink, link));
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description));
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date newPublishDate) {
		Date oldPublishDate = publishDate;
		publishDate = newPublishDate;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPublishDate, publishDate));
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldCategory, category));
	}

	public boolean isIsRead() {
		return isRead;
	}

	public void setIsRead(boolean newIsRead) {
		boolean oldIsRead = isRead;
		isRead = newIsRead;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIsRead, isRead));
	}

	public Map getCustomFields() {
		if (customFields == null) {
			customFields = new EcoreEMap(FeedPackage.Literals.CUSTOM_FIELD_ENTRY, CustomFieldEntryImpl.class, this, 6);
		}
		return customFields.map();
	}

	public Object getCustomField(String key) {
		return getCustomFields().get(key);
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean newDeleted) {
		boolean oldDeleted = deleted;
		deleted = newDeleted;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldDeleted, deleted));
	}

	public Date getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(Date newReceiveDate) {
		Date oldReceiveDate = receiveDate;
		receiveDate = newReceiveDate;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldReceiveDate, receiveDate));
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String newGuid) {
		String oldGuid = guid;
		guid = newGuid;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldGuid, guid));
	}

	/**
	 * Custom fields are stored under "namespace:name", as the channel's are.
	 */
	public String getCustomAttribute(String namespace, String name) {
		String key = new StringBuilder(String.valueOf(namespace)).append(':').append(name).toString();
		final Object value = getCustomFields().get(key);
		if (value != null) {
			return (String) value;
		}
		return null;
	}

	/**
	 * The channel that contains this item, or null before it is added to one.
	 */
	public Channel getChannel() {
		Object container = eContainer();
		if (container instanceof Channel) {
			return (Channel) container;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof NewsItem)) {
			return false;
		}
		NewsItem item = (NewsItem) obj;
		if (!same(guid, item.getGuid())) {
			return false;
		}
		return guid != null || (same(link, item.getLink()) && same(title, item.getTitle()));
	}

	@Override
	public int hashCode() {
		if (guid != null) {
			return guid.hashCode();
		}
		return link == null ? 0 : link.hashCode();
	}

	public boolean sameContent(Object obj) {
		if (!equals(obj)) {
			return false;
		}
		NewsItem item = (NewsItem) obj;
		return same(title, item.getTitle()) && same(link, item.getLink())
				&& same(description, item.getDescription()) && same(publishDate, item.getPublishDate())
				&& same(category, item.getCategory())
				&& new HashMap(getCustomFields()).equals(new HashMap(item.getCustomFields()));
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 6:
				return ((InternalEList) ((EMap.InternalMapView) getCustomFields()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getTitle();
			case 1:
				return getLink();
			case 2:
				return getDescription();
			case 3:
				return getPublishDate();
			case 4:
				return getCategory();
			case 5:
				return isIsRead() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				if (coreType) return ((EMap.InternalMapView) getCustomFields()).eMap();
				else return getCustomFields();
			case 7:
				return isDeleted() ? Boolean.TRUE : Boolean.FALSE;
			case 8:
				return getReceiveDate();
			case 9:
				return getGuid();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTitle((String) newValue);
				return;
			case 1:
				setLink((String) newValue);
				return;
			case 2:
				setDescription((String) newValue);
				return;
			case 3:
				setPublishDate((Date) newValue);
				return;
			case 4:
				setCategory((String) newValue);
				return;
			case 5:
				setIsRead(((Boolean) newValue).booleanValue());
				return;
			case 6:
				((EStructuralFeature.Setting) ((EMap.InternalMapView) getCustomFields()).eMap()).set(newValue);
				return;
			case 7:
				setDeleted(((Boolean) newValue).booleanValue());
				return;
			case 8:
				setReceiveDate((Date) newValue);
				return;
			case 9:
				setGuid((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setTitle(TITLE_EDEFAULT);
				return;
			case 1:
				setLink(LINK_EDEFAULT);
				return;
			case 2:
				setDescription(DESCRIPTION_EDEFAULT);
				return;
			case 3:
				setPublishDate(PUBLISH_DATE_EDEFAULT);
				return;
			case 4:
				setCategory(CATEGORY_EDEFAULT);
				return;
			case 5:
				setIsRead(IS_READ_EDEFAULT);
				return;
			case 6:
				getCustomFields().clear();
				return;
			case 7:
				setDeleted(DELETED_EDEFAULT);
				return;
			case 8:
				setReceiveDate(RECEIVE_DATE_EDEFAULT);
				return;
			case 9:
				setGuid(GUID_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
			case 1:
				return LINK_EDEFAULT == null ? link != null : !LINK_EDEFAULT.equals(link);
			case 2:
				return DESCRIPTION_EDEFAULT == null ? description != null : !DESCRIPTION_EDEFAULT.equals(description);
			case 3:
				return PUBLISH_DATE_EDEFAULT == null ? publishDate != null : !PUBLISH_DATE_EDEFAULT.equals(publishDate);
			case 4:
				return CATEGORY_EDEFAULT == null ? category != null : !CATEGORY_EDEFAULT.equals(category);
			case 5:
				return isRead != IS_READ_EDEFAULT;
			case 6:
				return customFields != null && !customFields.isEmpty();
			case 7:
				return deleted != DELETED_EDEFAULT;
			case 8:
				return RECEIVE_DATE_EDEFAULT == null ? receiveDate != null : !RECEIVE_DATE_EDEFAULT.equals(receiveDate);
			case 9:
				return GUID_EDEFAULT == null ? guid != null : !GUID_EDEFAULT.equals(guid);
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (title: ");
		result.append(title);
		result.append(", link: ");
		result.append(link);
		result.append(", publishDate: ");
		result.append(publishDate);
		result.append(", isRead: ");
		result.append(isRead);
		result.append(", deleted: ");
		result.append(deleted);
		result.append(", guid: ");
		result.append(guid);
		result.append(')');
		return result.toString();
	}

} //NewsItemImpl
