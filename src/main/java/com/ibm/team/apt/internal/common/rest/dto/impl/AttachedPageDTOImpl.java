/*
 * Holds four optional string attributes of an attached page (page content, wiki source, wiki id,
 * owner) on top of the inherited item DTO state, and tracks for each whether it was explicitly
 * set, apart from its value. Each setter or unsetter stores the value, flips that attribute's bit
 * in ALL_FLAGS and, when listeners need notice, sends an EMF SET or UNSET notification tagged with
 * the shifted feature ID. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from an incoming ID, route local IDs 7 to 10 to the typed accessors, and pass
 * any other ID to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Each attribute's set state lives in its own bit of ALL_FLAGS, so an attribute explicitly set to
 * null can be told apart from one never set.
 */
public class AttachedPageDTOImpl extends UIItemDTOImpl implements AttachedPageDTO {
	/**
	 * The flag representing whether the Page Content attribute has been set.
	 */
	protected static final int PAGE_CONTENT_ESETFLAG = 1 << 7;

	/**
	 * The flag representing whether the Wiki Source attribute has been set.
	 */
	protected static final int WIKI_SOURCE_ESETFLAG = 1 << 8;

	/**
	 * The flag representing whether the Wiki Id attribute has been set.
	 */
	protected static final int WIKI_ID_ESETFLAG = 1 << 9;

	/**
	 * The flag representing whether the Owner attribute has been set.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 10;

	/**
	 * Bit field holding the set states of the attributes.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getPageContent() <em>Page Content</em>}' attribute.
	 * @see #getPageContent()
	 */
	protected static final String PAGE_CONTENT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPageContent() <em>Page Content</em>}' attribute.
	 * @see #getPageContent()
	 */
	protected String pageContent = PAGE_CONTENT_EDEFAULT;

	/**
	 * The default value of the '{@link #getWikiSource() <em>Wiki Source</em>}' attribute.
	 * @see #getWikiSource()
	 */
	protected static final String WIKI_SOURCE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWikiSource() <em>Wiki Source</em>}' attribute.
	 * @see #getWikiSource()
	 */
	protected String wikiSource = WIKI_SOURCE_EDEFAULT;

	/**
	 * The default value of the '{@link #getWikiId() <em>Wiki Id</em>}' attribute.
	 * @see #getWikiId()
	 */
	protected static final String WIKI_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWikiId() <em>Wiki Id</em>}' attribute.
	 * @see #getWikiId()
	 */
	protected String wikiId = WIKI_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getOwner() <em>Owner</em>}' attribute.
	 * @see #getOwner()
	 */
	protected static final String OWNER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' attribute.
	 * @see #getOwner()
	 */
	protected String owner = OWNER_EDEFAULT;

	/**
	 * Offset between the local feature IDs (7..10) and the actual feature IDs of this class.
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.ATTACHED_PAGE_DTO.getFeatureID(RestPackage.Literals.ATTACHED_PAGE_DTO__PAGE_CONTENT) - 7;

	/**
	 * A new instance starts with all four values null and none of the four bits set, so each of
	 * the four isSet methods returns false until a setter runs.
	 */
	protected AttachedPageDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective EMF lookups resolve feature IDs against this metaclass, which is also where
		// EOFFSET_CORRECTION takes its page content ID from.
		return RestPackage.Literals.ATTACHED_PAGE_DTO;
	}

	public String getPageContent() {
		return pageContent;
	}

	public void setPageContent(String newPageContent) {
		String oldPageContent = pageContent;
		pageContent = newPageContent;
		// The old set state is read before the bit is ORed in, so the notification's last argument
		// is true only on the first set since construction or the last unset; for example, on a
		// fresh object setPageContent(null) reports a set-state change, and a second identical
		// call does not.
		boolean oldPageContentESet = (ALL_FLAGS & PAGE_CONTENT_ESETFLAG) != 0; 
		ALL_FLAGS |= PAGE_CONTENT_ESETFLAG;
		// The notification object is built only when some listener needs it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldPageContent, pageContent, !oldPageContentESet));
	}

	/**
	 * Resets the value to null and clears the bit; the notification carries the prior set state,
	 * so unsetting an attribute that was never set reports no set-state change.
	 */
	public void unsetPageContent() {
		String oldPageContent = pageContent;
		boolean oldPageContentESet = (ALL_FLAGS & PAGE_CONTENT_ESETFLAG) != 0; 
		pageContent = PAGE_CONTENT_EDEFAULT;
		ALL_FLAGS &= ~PAGE_CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldPageContent, PAGE_CONTENT_EDEFAULT, oldPageContentESet));
	}

	/**
	 * Looks only at the bit, not the value: after setPageContent(null) this returns true even
	 * though getPageContent returns null.
	 */
	public boolean isSetPageContent() {
		if((ALL_FLAGS & PAGE_CONTENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getWikiSource() {
		return wikiSource;
	}

	/**
	 * Same pattern as setPageContent, on local feature 8 and WIKI_SOURCE_ESETFLAG.
	 */
	public void setWikiSource(String newWikiSource) {
		String oldWikiSource = wikiSource;
		wikiSource = newWikiSource;
		boolean oldWikiSourceESet = (ALL_FLAGS & WIKI_SOURCE_ESETFLAG) != 0; 
		ALL_FLAGS |= WIKI_SOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldWikiSource, wikiSource, !oldWikiSourceESet));
	}

	public void unsetWikiSource() {
		String oldWikiSource = wikiSource;
		boolean oldWikiSourceESet = (ALL_FLAGS & WIKI_SOURCE_ESETFLAG) != 0; 
		wikiSource = WIKI_SOURCE_EDEFAULT;
		ALL_FLAGS &= ~WIKI_SOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldWikiSource, WIKI_SOURCE_EDEFAULT, oldWikiSourceESet));
	}

	public boolean isSetWikiSource() {
		if((ALL_FLAGS & WIKI_SOURCE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getWikiId() {
		return wikiId;
	}

	/**
	 * Same pattern on local feature 9 and WIKI_ID_ESETFLAG.
	 */
	public void setWikiId(String newWikiId) {
		String oldWikiId = wikiId;
		wikiId = newWikiId;
		boolean oldWikiIdESet = (ALL_FLAGS & WIKI_ID_ESETFLAG) != 0; 
		ALL_FLAGS |= WIKI_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldWikiId, wikiId, !oldWikiIdESet));
	}

	public void unsetWikiId() {
		String oldWikiId = wikiId;
		boolean oldWikiIdESet = (ALL_FLAGS & WIKI_ID_ESETFLAG) != 0; 
		wikiId = WIKI_ID_EDEFAULT;
		ALL_FLAGS &= ~WIKI_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldWikiId, WIKI_ID_EDEFAULT, oldWikiIdESet));
	}

	public boolean isSetWikiId() {
		if((ALL_FLAGS & WIKI_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * Same pattern on local feature 10 and OWNER_ESETFLAG.
	 */
	public void setOwner(String newOwner) {
		String oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0; 
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
	}

	public void unsetOwner() {
		String oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0; 
		owner = OWNER_EDEFAULT;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldOwner, OWNER_EDEFAULT, oldOwnerESet));
	}

	public boolean isSetOwner() {
		if((ALL_FLAGS & OWNER_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Worked example: if the package gives page content feature ID 12, EOFFSET_CORRECTION is
		// 12 - 7 = 5, so an incoming ID of 13 becomes case 8 and returns the wiki source.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getPageContent();
			case 8:
				return getWikiSource();
			case 9:
				return getWikiId();
			case 10:
				return getOwner();
		}
		// IDs that do not land on 7 to 10 belong to inherited features and are answered by the
		// superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				// The cast means a non-String value throws ClassCastException before any state
				// changes.
				setPageContent((String)newValue);
				return;
			case 8:
				setWikiSource((String)newValue);
				return;
			case 9:
				setWikiId((String)newValue);
				return;
			case 10:
				setOwner((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unset methods so the bit is cleared and an UNSET notification goes
		// out, not just the value reset.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetPageContent();
				return;
			case 8:
				unsetWikiSource();
				return;
			case 9:
				unsetWikiId();
				return;
			case 10:
				unsetOwner();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the set bits, not from whether the value differs from its null default.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetPageContent();
			case 8:
				return isSetWikiSource();
			case 9:
				return isSetWikiId();
			case 10:
				return isSetOwner();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// When asked about AttachedPageDTO itself, IDs 7 to 10 after the offset map back to the
		// same ID and any other ID yields -1.
		if (baseClass == AttachedPageDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, without the attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (pageContent: ");
		// An attribute whose bit is clear prints as <unset>, while one explicitly set to null
		// prints as null.
		if ((ALL_FLAGS & PAGE_CONTENT_ESETFLAG) != 0) result.append(pageContent); else result.append("<unset>");
		result.append(", wikiSource: ");
		if ((ALL_FLAGS & WIKI_SOURCE_ESETFLAG) != 0) result.append(wikiSource); else result.append("<unset>");
		result.append(", wikiId: ");
		if ((ALL_FLAGS & WIKI_ID_ESETFLAG) != 0) result.append(wikiId); else result.append("<unset>");
		result.append(", owner: ");
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0) result.append(owner); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AttachedPageDTOImpl
