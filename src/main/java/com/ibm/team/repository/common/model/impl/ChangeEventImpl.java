/*
 * Records a change event as eleven features: ten single values, each in a field with its own bit
 * in eSetFlags, and a contributors list that is created on first use and tracks its own set state.
 * Each setter saves the old value and bit, writes the new value, sets the bit and, if anything is
 * listening, sends a SET notification. Each unset method puts back the null default, clears the
 * bit and sends an UNSET notification. The reflective eGet, eSet, eUnset and eIsSet route a
 * feature id to these accessors and pass any other id to the superclass. The shorter-named
 * accessors at the end forward to the event-prefixed ones, so both routes share one state and one
 * notification path.
 */
package com.ibm.team.repository.common.model.impl;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * A change event: its properties are kept in its event features.
 */
public class ChangeEventImpl extends UnmanagedItemImpl implements ChangeEvent {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Every single-valued feature here defaults to null, so an unset feature and one set to null
	 * both read as null from its getter; only the matching isSet method tells them apart.
	 */
	protected static final IItemHandle ITEM_EDEFAULT = null;

	protected IItemHandle item = ITEM_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags. The other single-valued features take bit 1 and bits 3 to 10, one each,
	 * so the largest mask is 1 << 10 and fits easily in the int.
	 */
	private static final int ITEM_ESETFLAG = 1 << 0;

	protected static final IContributorHandle EVENT_AUTHOR_EDEFAULT = null;

	protected IContributorHandle eventAuthor = EVENT_AUTHOR_EDEFAULT;

	private static final int EVENT_AUTHOR_ESETFLAG = 1 << 1;

	/**
	 * None of the masks belongs to this feature, because the unsettable list records its own set
	 * state; that is why the masks jump from 1 << 1 to 1 << 3.
	 */
	protected EList<IContributorHandle> eventContributors;

	protected static final IAuditableHandle EVENT_PROCESS_AREA_EDEFAULT = null;

	protected IAuditableHandle eventProcessArea = EVENT_PROCESS_AREA_EDEFAULT;

	private static final int EVENT_PROCESS_AREA_ESETFLAG = 1 << 3;

	protected static final String EVENT_CATEGORY_EDEFAULT = null;

	protected String eventCategory = EVENT_CATEGORY_EDEFAULT;

	private static final int EVENT_CATEGORY_ESETFLAG = 1 << 4;

	protected static final String EVENT_TITLE_EDEFAULT = null;

	protected String eventTitle = EVENT_TITLE_EDEFAULT;

	private static final int EVENT_TITLE_ESETFLAG = 1 << 5;

	protected static final String EVENT_DESCRIPTION_EDEFAULT = null;

	protected String eventDescription = EVENT_DESCRIPTION_EDEFAULT;

	private static final int EVENT_DESCRIPTION_ESETFLAG = 1 << 6;

	protected static final String EVENT_PRIORITY_EDEFAULT = null;

	protected String eventPriority = EVENT_PRIORITY_EDEFAULT;

	private static final int EVENT_PRIORITY_ESETFLAG = 1 << 7;

	protected static final String EVENT_OWNER_NS_EDEFAULT = null;

	protected String eventOwnerNS = EVENT_OWNER_NS_EDEFAULT;

	private static final int EVENT_OWNER_NS_ESETFLAG = 1 << 8;

	protected static final Timestamp EVENT_TIME_EDEFAULT = null;

	protected Timestamp eventTime = EVENT_TIME_EDEFAULT;

	private static final int EVENT_TIME_ESETFLAG = 1 << 9;

	protected static final Timestamp EVENT_EXPIRATION_EDEFAULT = null;

	protected Timestamp eventExpiration = EVENT_EXPIRATION_EDEFAULT;

	private static final int EVENT_EXPIRATION_ESETFLAG = 1 << 10;

	/**
	 * Field initializers run after this super call returns, so a new event starts with every field
	 * at its null default, every bit clear and no contributors list.
	 */
	protected ChangeEventImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The feature ids that the reflective methods below switch on are the CHANGE_EVENT__
		// constants of this same package.
		return RepositoryPackage.Literals.CHANGE_EVENT;
	}

	public IItemHandle getItem() {
		return item;
	}

	/**
	 * The old value and the old bit are both read before anything is written, so the notification
	 * can report the previous state. Its last argument is true only when this call turns an unset
	 * feature into a set one: a first setItem(h) sends old null, new h and true, and a second
	 * setItem sends false.
	 */
	public void setItem(IItemHandle newValue) {
		IItemHandle old = item;
		item = newValue;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		eSetFlags |= ITEM_ESETFLAG;
		// A notification object is built only when eNotificationRequired says something is
		// listening, so an object with no adapters allocates nothing here.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__ITEM, old, item, !oldESet));
	}

	/**
	 * Resets to ITEM_EDEFAULT and clears the bit even if the feature was never set; in that case
	 * the UNSET notification carries false, because the set state did not change.
	 */
	public void unsetItem() {
		IItemHandle old = item;
		boolean oldESet = (eSetFlags & ITEM_ESETFLAG) != 0;
		item = ITEM_EDEFAULT;
		eSetFlags &= ~ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__ITEM, old, ITEM_EDEFAULT, oldESet));
	}

	/**
	 * Reads only the bit, not the field: after setItem(null) this returns true even though
	 * getItem() returns null.
	 */
	public boolean isSetItem() {
		return (eSetFlags & ITEM_ESETFLAG) != 0;
	}

	public IContributorHandle getEventAuthor() {
		return eventAuthor;
	}

	/**
	 * All single-valued features share the one eSetFlags int, so each |= and &= ~ step must use
	 * this feature's own mask; any other mask would change another feature's set state.
	 */
	public void setEventAuthor(IContributorHandle newValue) {
		IContributorHandle old = eventAuthor;
		eventAuthor = newValue;
		boolean oldESet = (eSetFlags & EVENT_AUTHOR_ESETFLAG) != 0;
		eSetFlags |= EVENT_AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR, old, eventAuthor, !oldESet));
	}

	public void unsetEventAuthor() {
		IContributorHandle old = eventAuthor;
		boolean oldESet = (eSetFlags & EVENT_AUTHOR_ESETFLAG) != 0;
		eventAuthor = EVENT_AUTHOR_EDEFAULT;
		eSetFlags &= ~EVENT_AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR, old, EVENT_AUTHOR_EDEFAULT, oldESet));
	}

	public boolean isSetEventAuthor() {
		return (eSetFlags & EVENT_AUTHOR_ESETFLAG) != 0;
	}

	/**
	 * Creates the list on the first call, so any read, including a reflective eGet, allocates it.
	 * The list is given this object and the contributors feature id, so its changes are reported
	 * as changes to this event.
	 */
	public List<IContributorHandle> getEventContributors() {
		if (eventContributors == null) {
			eventContributors = new EObjectResolvingEList.Unsettable<IContributorHandle>(IContributorHandle.class, this, RepositoryPackage.CHANGE_EVENT__EVENT_CONTRIBUTORS);
		}
		return eventContributors;
	}

	/**
	 * Does nothing if the list was never created, because a missing list already counts as unset;
	 * otherwise the list clears itself and drops its set state.
	 */
	public void unsetEventContributors() {
		if (eventContributors != null) ((InternalEList.Unsettable<?>) eventContributors).unset();
	}

	/**
	 * The null check comes first so that asking about the set state never creates the list.
	 */
	public boolean isSetEventContributors() {
		return eventContributors != null && ((InternalEList.Unsettable<?>) eventContributors).isSet();
	}

	public IAuditableHandle getEventProcessArea() {
		return eventProcessArea;
	}

	public void setEventProcessArea(IAuditableHandle newValue) {
		IAuditableHandle old = eventProcessArea;
		eventProcessArea = newValue;
		boolean oldESet = (eSetFlags & EVENT_PROCESS_AREA_ESETFLAG) != 0;
		eSetFlags |= EVENT_PROCESS_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA, old, eventProcessArea, !oldESet));
	}

	public void unsetEventProcessArea() {
		IAuditableHandle old = eventProcessArea;
		boolean oldESet = (eSetFlags & EVENT_PROCESS_AREA_ESETFLAG) != 0;
		eventProcessArea = EVENT_PROCESS_AREA_EDEFAULT;
		eSetFlags &= ~EVENT_PROCESS_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA, old, EVENT_PROCESS_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetEventProcessArea() {
		return (eSetFlags & EVENT_PROCESS_AREA_ESETFLAG) != 0;
	}

	public String getEventCategory() {
		return eventCategory;
	}

	/**
	 * Strings are stored as given, with no trimming or checks, so an empty string and null are
	 * different values, and both count as set.
	 */
	public void setEventCategory(String newValue) {
		String old = eventCategory;
		eventCategory = newValue;
		boolean oldESet = (eSetFlags & EVENT_CATEGORY_ESETFLAG) != 0;
		eSetFlags |= EVENT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY, old, eventCategory, !oldESet));
	}

	public void unsetEventCategory() {
		String old = eventCategory;
		boolean oldESet = (eSetFlags & EVENT_CATEGORY_ESETFLAG) != 0;
		eventCategory = EVENT_CATEGORY_EDEFAULT;
		eSetFlags &= ~EVENT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY, old, EVENT_CATEGORY_EDEFAULT, oldESet));
	}

	public boolean isSetEventCategory() {
		return (eSetFlags & EVENT_CATEGORY_ESETFLAG) != 0;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public void setEventTitle(String newValue) {
		String old = eventTitle;
		eventTitle = newValue;
		boolean oldESet = (eSetFlags & EVENT_TITLE_ESETFLAG) != 0;
		eSetFlags |= EVENT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_TITLE, old, eventTitle, !oldESet));
	}

	public void unsetEventTitle() {
		String old = eventTitle;
		boolean oldESet = (eSetFlags & EVENT_TITLE_ESETFLAG) != 0;
		eventTitle = EVENT_TITLE_EDEFAULT;
		eSetFlags &= ~EVENT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_TITLE, old, EVENT_TITLE_EDEFAULT, oldESet));
	}

	public boolean isSetEventTitle() {
		return (eSetFlags & EVENT_TITLE_ESETFLAG) != 0;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String newValue) {
		String old = eventDescription;
		eventDescription = newValue;
		boolean oldESet = (eSetFlags & EVENT_DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= EVENT_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION, old, eventDescription, !oldESet));
	}

	public void unsetEventDescription() {
		String old = eventDescription;
		boolean oldESet = (eSetFlags & EVENT_DESCRIPTION_ESETFLAG) != 0;
		eventDescription = EVENT_DESCRIPTION_EDEFAULT;
		eSetFlags &= ~EVENT_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION, old, EVENT_DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetEventDescription() {
		return (eSetFlags & EVENT_DESCRIPTION_ESETFLAG) != 0;
	}

	public String getEventPriority() {
		return eventPriority;
	}

	/**
	 * The priority is free text; nothing here limits it to a fixed set of values.
	 */
	public void setEventPriority(String newValue) {
		String old = eventPriority;
		eventPriority = newValue;
		boolean oldESet = (eSetFlags & EVENT_PRIORITY_ESETFLAG) != 0;
		eSetFlags |= EVENT_PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY, old, eventPriority, !oldESet));
	}

	public void unsetEventPriority() {
		String old = eventPriority;
		boolean oldESet = (eSetFlags & EVENT_PRIORITY_ESETFLAG) != 0;
		eventPriority = EVENT_PRIORITY_EDEFAULT;
		eSetFlags &= ~EVENT_PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY, old, EVENT_PRIORITY_EDEFAULT, oldESet));
	}

	public boolean isSetEventPriority() {
		return (eSetFlags & EVENT_PRIORITY_ESETFLAG) != 0;
	}

	public String getEventOwnerNS() {
		return eventOwnerNS;
	}

	public void setEventOwnerNS(String newValue) {
		String old = eventOwnerNS;
		eventOwnerNS = newValue;
		boolean oldESet = (eSetFlags & EVENT_OWNER_NS_ESETFLAG) != 0;
		eSetFlags |= EVENT_OWNER_NS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS, old, eventOwnerNS, !oldESet));
	}

	public void unsetEventOwnerNS() {
		String old = eventOwnerNS;
		boolean oldESet = (eSetFlags & EVENT_OWNER_NS_ESETFLAG) != 0;
		eventOwnerNS = EVENT_OWNER_NS_EDEFAULT;
		eSetFlags &= ~EVENT_OWNER_NS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS, old, EVENT_OWNER_NS_EDEFAULT, oldESet));
	}

	public boolean isSetEventOwnerNS() {
		return (eSetFlags & EVENT_OWNER_NS_ESETFLAG) != 0;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy, so a change the caller makes to it goes
	 * around setEventTime and sends no notification.
	 */
	public Timestamp getEventTime() {
		return eventTime;
	}

	/**
	 * Keeps the caller's Timestamp object as it is, so later changes to that object change this
	 * event's time.
	 */
	public void setEventTime(Timestamp newValue) {
		Timestamp old = eventTime;
		eventTime = newValue;
		boolean oldESet = (eSetFlags & EVENT_TIME_ESETFLAG) != 0;
		eSetFlags |= EVENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_TIME, old, eventTime, !oldESet));
	}

	public void unsetEventTime() {
		Timestamp old = eventTime;
		boolean oldESet = (eSetFlags & EVENT_TIME_ESETFLAG) != 0;
		eventTime = EVENT_TIME_EDEFAULT;
		eSetFlags &= ~EVENT_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_TIME, old, EVENT_TIME_EDEFAULT, oldESet));
	}

	public boolean isSetEventTime() {
		return (eSetFlags & EVENT_TIME_ESETFLAG) != 0;
	}

	public Timestamp getEventExpiration() {
		return eventExpiration;
	}

	/**
	 * Any Timestamp or null is accepted; nothing here compares the expiration with eventTime.
	 */
	public void setEventExpiration(Timestamp newValue) {
		Timestamp old = eventExpiration;
		eventExpiration = newValue;
		boolean oldESet = (eSetFlags & EVENT_EXPIRATION_ESETFLAG) != 0;
		eSetFlags |= EVENT_EXPIRATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION, old, eventExpiration, !oldESet));
	}

	public void unsetEventExpiration() {
		Timestamp old = eventExpiration;
		boolean oldESet = (eSetFlags & EVENT_EXPIRATION_ESETFLAG) != 0;
		eventExpiration = EVENT_EXPIRATION_EDEFAULT;
		eSetFlags &= ~EVENT_EXPIRATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION, old, EVENT_EXPIRATION_EDEFAULT, oldESet));
	}

	public boolean isSetEventExpiration() {
		return (eSetFlags & EVENT_EXPIRATION_ESETFLAG) != 0;
	}

	/**
	 * Maps a feature id to its getter, and any id not handled here falls through to the
	 * superclass. The resolve and coreType arguments are not used for these features; for
	 * contributors it returns the live list and creates it if needed.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CHANGE_EVENT__ITEM:
			return getItem();
		case RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR:
			return getEventAuthor();
		case RepositoryPackage.CHANGE_EVENT__EVENT_CONTRIBUTORS:
			return getEventContributors();
		case RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA:
			return getEventProcessArea();
		case RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY:
			return getEventCategory();
		case RepositoryPackage.CHANGE_EVENT__EVENT_TITLE:
			return getEventTitle();
		case RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION:
			return getEventDescription();
		case RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY:
			return getEventPriority();
		case RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS:
			return getEventOwnerNS();
		case RepositoryPackage.CHANGE_EVENT__EVENT_TIME:
			return getEventTime();
		case RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION:
			return getEventExpiration();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For the single-valued features the value is cast before the setter runs, so a value of the
	 * wrong type throws ClassCastException and leaves the field and its bit unchanged.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CHANGE_EVENT__ITEM:
			setItem((IItemHandle) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR:
			setEventAuthor((IContributorHandle) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_CONTRIBUTORS:
			// The contents are replaced inside the existing list rather than by a new list, so
			// callers holding the list keep the same object and listeners see a clear followed by
			// an add.
			getEventContributors().clear();
			getEventContributors().addAll((Collection<? extends IContributorHandle>) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA:
			setEventProcessArea((IAuditableHandle) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY:
			setEventCategory((String) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_TITLE:
			setEventTitle((String) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION:
			setEventDescription((String) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY:
			setEventPriority((String) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS:
			setEventOwnerNS((String) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_TIME:
			setEventTime((Timestamp) newValue);
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION:
			setEventExpiration((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case puts one feature back to its default and unset state; for contributors, a list
	 * that was never created stays uncreated.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CHANGE_EVENT__ITEM:
			unsetItem();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR:
			unsetEventAuthor();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_CONTRIBUTORS:
			unsetEventContributors();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA:
			unsetEventProcessArea();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY:
			unsetEventCategory();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_TITLE:
			unsetEventTitle();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION:
			unsetEventDescription();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY:
			unsetEventPriority();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS:
			unsetEventOwnerNS();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_TIME:
			unsetEventTime();
			return;
		case RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION:
			unsetEventExpiration();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The answer comes from the bits or from the list's own flag, never from comparing the value
	 * with its default, so a feature set to its null default still reports true.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CHANGE_EVENT__ITEM:
			return isSetItem();
		case RepositoryPackage.CHANGE_EVENT__EVENT_AUTHOR:
			return isSetEventAuthor();
		case RepositoryPackage.CHANGE_EVENT__EVENT_CONTRIBUTORS:
			return isSetEventContributors();
		case RepositoryPackage.CHANGE_EVENT__EVENT_PROCESS_AREA:
			return isSetEventProcessArea();
		case RepositoryPackage.CHANGE_EVENT__EVENT_CATEGORY:
			return isSetEventCategory();
		case RepositoryPackage.CHANGE_EVENT__EVENT_TITLE:
			return isSetEventTitle();
		case RepositoryPackage.CHANGE_EVENT__EVENT_DESCRIPTION:
			return isSetEventDescription();
		case RepositoryPackage.CHANGE_EVENT__EVENT_PRIORITY:
			return isSetEventPriority();
		case RepositoryPackage.CHANGE_EVENT__EVENT_OWNER_NS:
			return isSetEventOwnerNS();
		case RepositoryPackage.CHANGE_EVENT__EVENT_TIME:
			return isSetEventTime();
		case RepositoryPackage.CHANGE_EVENT__EVENT_EXPIRATION:
			return isSetEventExpiration();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text, without this class's features.
		if (eIsProxy()) return super.toString();
		// Only the seven string and timestamp features are printed; item, author, process area and
		// contributors are left out. With only the title set to Fix, the appended text begins "
		// (eventCategory: <unset>, eventTitle: Fix, eventDescription: <unset>".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (eventCategory: "); //$NON-NLS-1$
		// The bit, not a null test, chooses between the value and <unset>, so a category set to
		// null prints as null.
		if ((eSetFlags & EVENT_CATEGORY_ESETFLAG) != 0) result.append(eventCategory); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventTitle: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_TITLE_ESETFLAG) != 0) result.append(eventTitle); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventDescription: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_DESCRIPTION_ESETFLAG) != 0) result.append(eventDescription); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventPriority: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_PRIORITY_ESETFLAG) != 0) result.append(eventPriority); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventOwnerNS: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_OWNER_NS_ESETFLAG) != 0) result.append(eventOwnerNS); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventTime: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_TIME_ESETFLAG) != 0) result.append(eventTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", eventExpiration: "); //$NON-NLS-1$
		if ((eSetFlags & EVENT_EXPIRATION_ESETFLAG) != 0) result.append(eventExpiration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * From here on, the interface-named accessors forward to the event-prefixed ones, so they
	 * share the same fields, bits and notifications.
	 */
	public IContributorHandle getAuthor() {
		return getEventAuthor();
	}

	/**
	 * Unlike unsetEventAuthor, setAuthor(null) leaves the author marked as set, with a null value.
	 */
	public void setAuthor(IContributorHandle author) {
		setEventAuthor(author);
	}

	/**
	 * The list is cleared first, so passing null leaves it empty and set; only
	 * unsetEventContributors returns it to the unset state.
	 */
	public void setContributors(List<? extends IContributorHandle> contributors) {
		getEventContributors().clear();
		if (contributors != null) {
			getEventContributors().addAll(contributors);
		}
	}

	public IAuditableHandle getProcessArea() {
		return getEventProcessArea();
	}

	public void setProcessArea(IAuditableHandle processArea) {
		setEventProcessArea(processArea);
	}

	public String getCategory() {
		return getEventCategory();
	}

	public void setCategory(String category) {
		setEventCategory(category);
	}

	public String getTitle() {
		return getEventTitle();
	}

	public void setTitle(String title) {
		setEventTitle(title);
	}

	public String getDescription() {
		return getEventDescription();
	}

	public void setDescription(String description) {
		setEventDescription(description);
	}

	public String getPriority() {
		return getEventPriority();
	}

	public void setPriority(String priority) {
		setEventPriority(priority);
	}

	/**
	 * Reads the eventOwnerNS feature, which is the same value that toString prints under
	 * eventOwnerNS.
	 */
	public String getOwnerNamespace() {
		return getEventOwnerNS();
	}

	public void setOwnerNamespace(String ownerNamespace) {
		setEventOwnerNS(ownerNamespace);
	}

	public Timestamp getTime() {
		return getEventTime();
	}

	/**
	 * Stores the caller's Timestamp object itself, exactly as setEventTime does.
	 */
	public void setTime(Timestamp time) {
		setEventTime(time);
	}

	public Timestamp getExpiration() {
		return getEventExpiration();
	}

	/**
	 * Sends the same SET notification, with the CHANGE_EVENT__EVENT_EXPIRATION id, as a direct
	 * call to setEventExpiration.
	 */
	public void setExpiration(Timestamp expiration) {
		setEventExpiration(expiration);
	}

}
