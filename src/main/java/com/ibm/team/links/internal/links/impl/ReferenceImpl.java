/*
 * Holds a Reference's seven features in plain fields and tracks, with one bit per feature in
 * eSetFlags, whether each has been set. An unset feature therefore reports false from its isSet
 * method and prints as <unset>, whatever its field holds. Every setter and unsetter updates the
 * field and its bit and, when listeners exist, sends an EMF notification that also tells whether
 * the set state changed. The reflective eGet, eSet, eUnset and eIsSet switch on the feature ids to
 * these accessors, and the IReference methods read the fields, with the reference type choosing
 * between the item handle and the URI string.
 */
package com.ibm.team.links.internal.links.impl;

import java.net.URI;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.ReferenceSide;
import com.ibm.team.links.internal.links.ReferenceType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A reference, with its features kept in fields. Its reference type tells whether it refers to an
 * item (by its handle) or to a resource (by its URI).
 */
public class ReferenceImpl extends HelperImpl implements Reference {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String COMMENT_EDEFAULT = null;

	protected String comment = COMMENT_EDEFAULT;

	/**
	 * The seven flags use bits 0 to 6 of eSetFlags, one per feature in feature order, so an added
	 * feature needs the next unused bit.
	 */
	private static final int COMMENT_ESETFLAG = 1 << 0;

	/**
	 * A new reference defaults to a source-side item reference; the side and type fields never
	 * hold null, because their setters replace null with these defaults and their unsetters
	 * restore them.
	 */
	protected static final ReferenceSide REFERENCE_SIDE_EDEFAULT = ReferenceSide.SRC_LITERAL;

	protected ReferenceSide referenceSide = REFERENCE_SIDE_EDEFAULT;

	private static final int REFERENCE_SIDE_ESETFLAG = 1 << 1;

	protected static final ReferenceType REFERENCE_TYPE_EDEFAULT = ReferenceType.ITEM_REFERENCE_LITERAL;

	protected ReferenceType referenceType = REFERENCE_TYPE_EDEFAULT;

	private static final int REFERENCE_TYPE_ESETFLAG = 1 << 2;

	protected static final IItemHandle REFERENCED_ITEM_EDEFAULT = null;

	protected IItemHandle referencedItem = REFERENCED_ITEM_EDEFAULT;

	private static final int REFERENCED_ITEM_ESETFLAG = 1 << 3;

	protected static final String URI_EDEFAULT = null;

	protected String uri = URI_EDEFAULT;

	private static final int URI_ESETFLAG = 1 << 4;

	protected static final String EXTRA_INFO_EDEFAULT = null;

	protected String extraInfo = EXTRA_INFO_EDEFAULT;

	private static final int EXTRA_INFO_ESETFLAG = 1 << 5;

	protected static final String CONTENT_TYPE_EDEFAULT = null;

	protected String contentType = CONTENT_TYPE_EDEFAULT;

	private static final int CONTENT_TYPE_ESETFLAG = 1 << 6;

	/**
	 * The constructor is protected, so instances come from LinksFactoryImpl or from subclasses.
	 */
	protected ReferenceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return LinksPackage.Literals.REFERENCE;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Setting null still marks the comment as set, unlike unsetComment. The notification's last
	 * argument is true when this call turned the feature from unset to set.
	 */
	public void setComment(String newValue) {
		String old = comment;
		comment = newValue;
		boolean oldESet = (eSetFlags & COMMENT_ESETFLAG) != 0;
		eSetFlags |= COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__COMMENT, old, comment, !oldESet));
	}

	/**
	 * Unsetting restores the default and clears the bit; the notification's last argument reports
	 * whether the feature was set before this call.
	 */
	public void unsetComment() {
		String old = comment;
		boolean oldESet = (eSetFlags & COMMENT_ESETFLAG) != 0;
		comment = COMMENT_EDEFAULT;
		eSetFlags &= ~COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__COMMENT, old, COMMENT_EDEFAULT, oldESet));
	}

	public boolean isSetComment() {
		return (eSetFlags & COMMENT_ESETFLAG) != 0;
	}

	public ReferenceSide getReferenceSide() {
		return referenceSide;
	}

	public void setReferenceSide(ReferenceSide newValue) {
		ReferenceSide old = referenceSide;
		// A null side is stored as SRC_LITERAL, yet the feature still counts as set, and the
		// notification carries the stored value rather than the null that was passed.
		referenceSide = newValue == null ? REFERENCE_SIDE_EDEFAULT : newValue;
		boolean oldESet = (eSetFlags & REFERENCE_SIDE_ESETFLAG) != 0;
		eSetFlags |= REFERENCE_SIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__REFERENCE_SIDE, old, referenceSide, !oldESet));
	}

	public void unsetReferenceSide() {
		ReferenceSide old = referenceSide;
		boolean oldESet = (eSetFlags & REFERENCE_SIDE_ESETFLAG) != 0;
		referenceSide = REFERENCE_SIDE_EDEFAULT;
		eSetFlags &= ~REFERENCE_SIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__REFERENCE_SIDE, old, REFERENCE_SIDE_EDEFAULT, oldESet));
	}

	public boolean isSetReferenceSide() {
		return (eSetFlags & REFERENCE_SIDE_ESETFLAG) != 0;
	}

	public ReferenceType getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(ReferenceType newValue) {
		ReferenceType old = referenceType;
		// The same null rule applies: setReferenceType(null) stores ITEM_REFERENCE_LITERAL, so
		// isItemReference then returns true.
		referenceType = newValue == null ? REFERENCE_TYPE_EDEFAULT : newValue;
		boolean oldESet = (eSetFlags & REFERENCE_TYPE_ESETFLAG) != 0;
		eSetFlags |= REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__REFERENCE_TYPE, old, referenceType, !oldESet));
	}

	public void unsetReferenceType() {
		ReferenceType old = referenceType;
		boolean oldESet = (eSetFlags & REFERENCE_TYPE_ESETFLAG) != 0;
		referenceType = REFERENCE_TYPE_EDEFAULT;
		eSetFlags &= ~REFERENCE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__REFERENCE_TYPE, old, REFERENCE_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetReferenceType() {
		return (eSetFlags & REFERENCE_TYPE_ESETFLAG) != 0;
	}

	public IItemHandle getReferencedItem() {
		return referencedItem;
	}

	/**
	 * The handle is stored as passed, whatever the reference type; on a URI reference it is kept
	 * but ignored by resolve, createURI and the comparisons.
	 */
	public void setReferencedItem(IItemHandle newValue) {
		IItemHandle old = referencedItem;
		referencedItem = newValue;
		boolean oldESet = (eSetFlags & REFERENCED_ITEM_ESETFLAG) != 0;
		eSetFlags |= REFERENCED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__REFERENCED_ITEM, old, referencedItem, !oldESet));
	}

	public void unsetReferencedItem() {
		IItemHandle old = referencedItem;
		boolean oldESet = (eSetFlags & REFERENCED_ITEM_ESETFLAG) != 0;
		referencedItem = REFERENCED_ITEM_EDEFAULT;
		eSetFlags &= ~REFERENCED_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__REFERENCED_ITEM, old, REFERENCED_ITEM_EDEFAULT, oldESet));
	}

	public boolean isSetReferencedItem() {
		return (eSetFlags & REFERENCED_ITEM_ESETFLAG) != 0;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The string is not parsed here, so an ill-formed URI is only noticed when getURI parses it.
	 */
	public void setUri(String newValue) {
		String old = uri;
		uri = newValue;
		boolean oldESet = (eSetFlags & URI_ESETFLAG) != 0;
		eSetFlags |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__URI, old, uri, !oldESet));
	}

	public void unsetUri() {
		String old = uri;
		boolean oldESet = (eSetFlags & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		eSetFlags &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__URI, old, URI_EDEFAULT, oldESet));
	}

	public boolean isSetUri() {
		return (eSetFlags & URI_ESETFLAG) != 0;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String newValue) {
		String old = extraInfo;
		extraInfo = newValue;
		boolean oldESet = (eSetFlags & EXTRA_INFO_ESETFLAG) != 0;
		eSetFlags |= EXTRA_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__EXTRA_INFO, old, extraInfo, !oldESet));
	}

	public void unsetExtraInfo() {
		String old = extraInfo;
		boolean oldESet = (eSetFlags & EXTRA_INFO_ESETFLAG) != 0;
		extraInfo = EXTRA_INFO_EDEFAULT;
		eSetFlags &= ~EXTRA_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__EXTRA_INFO, old, EXTRA_INFO_EDEFAULT, oldESet));
	}

	public boolean isSetExtraInfo() {
		return (eSetFlags & EXTRA_INFO_ESETFLAG) != 0;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String newValue) {
		String old = contentType;
		contentType = newValue;
		boolean oldESet = (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
		eSetFlags |= CONTENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, LinksPackage.REFERENCE__CONTENT_TYPE, old, contentType, !oldESet));
	}

	public void unsetContentType() {
		String old = contentType;
		boolean oldESet = (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
		contentType = CONTENT_TYPE_EDEFAULT;
		eSetFlags &= ~CONTENT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, LinksPackage.REFERENCE__CONTENT_TYPE, old, CONTENT_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetContentType() {
		return (eSetFlags & CONTENT_TYPE_ESETFLAG) != 0;
	}

	/**
	 * Both kind tests read only the stored type, not whether referencedItem or uri is filled.
	 * Because that field is never null and has two literals, exactly one of the two tests is true.
	 */
	public boolean isItemReference() {
		return getReferenceType() == ReferenceType.ITEM_REFERENCE_LITERAL;
	}

	public boolean isURIReference() {
		return getReferenceType() == ReferenceType.URI_REFERENCE_LITERAL;
	}

	/**
	 * @return the URI of a URI reference, or null when it has none
	 */
	public URI getURI() {
		// The string is parsed on every call; URI.create throws IllegalArgumentException for a
		// malformed string, for example "a b" with its space.
		return uri == null ? null : URI.create(uri);
	}

	/**
	 * @return the handle of the referenced item for an item reference, the URI for a URI reference
	 */
	public Object resolve() {
		// An item reference yields its handle, or null when none is set; any other reference
		// yields getURI, including its parse failure.
		return isItemReference() ? getReferencedItem() : getURI();
	}

	/**
	 * @return the link this reference is an end of, or null when it is not in a link
	 */
	public ILink getLink() {
		// The container is returned only when it implements ILink; a reference inside anything
		// else, or inside nothing, gives null.
		EObject container = eContainer();
		return container instanceof ILink ? (ILink) container : null;
	}

	/**
	 * @return the URI of a URI reference; for an item reference, the location of the referenced
	 *         item relative to its repository
	 */
	public URI createURI() {
		// For an item reference the result is the item's location made relative. When no item is
		// set, the result is null rather than an exception.
		if (isItemReference()) {
			IItemHandle item = getReferencedItem();
			return item == null ? null : Location.itemLocation(item, null).toRelativeUri();
		}
		return getURI();
	}

	/**
	 * The comments are compared last, with two null comments counting as equal.
	 */
	public boolean sameDetailsAs(IReference other) {
		return sameDetailsExcludingCommentAs(other) && same(getComment(), other.getComment());
	}

	/**
	 * @return true when the other reference is of the same kind and refers to the same item (by
	 *         item id) or URI, with the same extra information
	 */
	public boolean sameDetailsExcludingCommentAs(IReference other) {
		// A null other is unequal, and so is one of the other kind. The kind is checked through
		// other's own isItemReference and isURIReference answers, because other may be any
		// IReference implementation.
		if (other == null || other.isItemReference() != isItemReference() || other.isURIReference() != isURIReference()) {
			return false;
		}
		// Extra information must be equal, with null matching only null; content type and
		// reference side take no part in the comparison.
		if (!same(getExtraInfo(), other.getExtraInfo())) {
			return false;
		}
		if (isItemReference()) {
			if (!(other instanceof IItemReference)) {
				return false;
			}
			IItemHandle item = getReferencedItem();
			IItemHandle otherItem = ((IItemReference) other).getReferencedItem();
			// Items are compared with sameItemId, so handles that differ in anything but the item
			// id still match. Two references without an item match each other; a reference with an
			// item and one without do not.
			return item == null ? otherItem == null : otherItem != null && item.sameItemId(otherItem);
		}
		return other instanceof IURIReference && same(getURI(), ((IURIReference) other).getURI());
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return a copy of this reference with all its details, that is in no link and has no
	 *         internal id yet
	 */
	public IReference makeClone() {
		// EcoreUtil.copy copies only the features that are set, so set state carries over, and the
		// copy has no container, so its getLink returns null. unsetInternalId then drops the
		// internal id held by the original.
		Reference copy = (Reference) EcoreUtil.copy(this);
		copy.unsetInternalId();
		return copy;
	}

	/**
	 * The ids must match the feature order of LinksPackageImpl.createPackageContents; any other id
	 * is passed to HelperImpl.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case LinksPackage.REFERENCE__COMMENT:
			return getComment();
		case LinksPackage.REFERENCE__REFERENCE_SIDE:
			return getReferenceSide();
		case LinksPackage.REFERENCE__REFERENCE_TYPE:
			return getReferenceType();
		case LinksPackage.REFERENCE__REFERENCED_ITEM:
			return getReferencedItem();
		case LinksPackage.REFERENCE__URI:
			return getUri();
		case LinksPackage.REFERENCE__EXTRA_INFO:
			return getExtraInfo();
		case LinksPackage.REFERENCE__CONTENT_TYPE:
			return getContentType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each cast follows the feature's type, so a value of the wrong type throws
		// ClassCastException before any field changes. A null side or type becomes its default
		// through the setter.
		switch (featureID) {
		case LinksPackage.REFERENCE__COMMENT:
			setComment((String) newValue);
			return;
		case LinksPackage.REFERENCE__REFERENCE_SIDE:
			setReferenceSide((ReferenceSide) newValue);
			return;
		case LinksPackage.REFERENCE__REFERENCE_TYPE:
			setReferenceType((ReferenceType) newValue);
			return;
		case LinksPackage.REFERENCE__REFERENCED_ITEM:
			setReferencedItem((IItemHandle) newValue);
			return;
		case LinksPackage.REFERENCE__URI:
			setUri((String) newValue);
			return;
		case LinksPackage.REFERENCE__EXTRA_INFO:
			setExtraInfo((String) newValue);
			return;
		case LinksPackage.REFERENCE__CONTENT_TYPE:
			setContentType((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case LinksPackage.REFERENCE__COMMENT:
			unsetComment();
			return;
		case LinksPackage.REFERENCE__REFERENCE_SIDE:
			unsetReferenceSide();
			return;
		case LinksPackage.REFERENCE__REFERENCE_TYPE:
			unsetReferenceType();
			return;
		case LinksPackage.REFERENCE__REFERENCED_ITEM:
			unsetReferencedItem();
			return;
		case LinksPackage.REFERENCE__URI:
			unsetUri();
			return;
		case LinksPackage.REFERENCE__EXTRA_INFO:
			unsetExtraInfo();
			return;
		case LinksPackage.REFERENCE__CONTENT_TYPE:
			unsetContentType();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// eIsSet reports the flag bits, not whether a value differs from its default, so a feature
		// explicitly set to its default value still counts as set.
		switch (featureID) {
		case LinksPackage.REFERENCE__COMMENT:
			return isSetComment();
		case LinksPackage.REFERENCE__REFERENCE_SIDE:
			return isSetReferenceSide();
		case LinksPackage.REFERENCE__REFERENCE_TYPE:
			return isSetReferenceType();
		case LinksPackage.REFERENCE__REFERENCED_ITEM:
			return isSetReferencedItem();
		case LinksPackage.REFERENCE__URI:
			return isSetUri();
		case LinksPackage.REFERENCE__EXTRA_INFO:
			return isSetExtraInfo();
		case LinksPackage.REFERENCE__CONTENT_TYPE:
			return isSetContentType();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base description.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (comment: "); //$NON-NLS-1$
		// Each feature prints its value only when its bit is set, and <unset> otherwise;
		// referencedItem is not printed. For example, a reference made by
		// ReferenceFactory.createReferenceFromURI(URI.create("a")) ends with "uri: a, extraInfo:
		// <unset>, contentType: <unset>)".
		if ((eSetFlags & COMMENT_ESETFLAG) != 0) result.append(comment); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", referenceSide: "); //$NON-NLS-1$
		if ((eSetFlags & REFERENCE_SIDE_ESETFLAG) != 0) result.append(referenceSide); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", referenceType: "); //$NON-NLS-1$
		if ((eSetFlags & REFERENCE_TYPE_ESETFLAG) != 0) result.append(referenceType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", uri: "); //$NON-NLS-1$
		if ((eSetFlags & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", extraInfo: "); //$NON-NLS-1$
		if ((eSetFlags & EXTRA_INFO_ESETFLAG) != 0) result.append(extraInfo); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", contentType: "); //$NON-NLS-1$
		if ((eSetFlags & CONTENT_TYPE_ESETFLAG) != 0) result.append(contentType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
