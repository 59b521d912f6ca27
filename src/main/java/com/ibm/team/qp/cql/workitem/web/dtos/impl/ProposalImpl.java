/*
 * Represents one proposal as an EMF object with four string attributes, a marker reference, a list
 * of follow-on proposal references and a map of additional info. Each string attribute and the
 * marker keep their set state as one bit of ALL_FLAGS, using bits 0 to 4 in that order. The list
 * and the map are built on first access and track their set state themselves. Feature IDs 0 to 6
 * link the typed accessors to the reflective switches and to the notifications sent, and unknown
 * IDs go to the superclass.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.proposals.IMarker;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class ProposalImpl extends EObjectImpl implements Proposal {

	/**
	 * The flag representing which EAttributes have been set.
	 */
	protected int ALL_FLAGS = 0;
	protected ProposalImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtosPackage.Literals.PROPOSAL;
	}

	/**
	 * The default value of the '{@link #getDisplayString() <em>Display String</em>}' attribute.
	 * @see #getDisplayString()
	 */
	protected static final String DISPLAY_STRING_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getDisplayString() <em>Display String</em>}' attribute.
	 * @see #getDisplayString()
	 */
	protected String displayString = DISPLAY_STRING_EDEFAULT;
	/**
	 * The flag representing whether the Display String EAttribute has been set.
	 */
	protected static final int DISPLAY_STRING_ESETFLAG = 1 << 0;

	public String getDisplayString() {
		return displayString;
	}

	/**
	 * Example: on a fresh object, setDisplayString("x") reads the flag as clear and ORs in bit 0,
	 * so ALL_FLAGS becomes 1. It then notifies with feature ID 0 and a set-state change of true. A
	 * second call sends false for that change, and a call with null still counts as set.
	 */
	public void setDisplayString(String newDisplayString) {
		String oldDisplayString = displayString;
		displayString = newDisplayString;
		boolean oldDisplayStringESet = (ALL_FLAGS & DISPLAY_STRING_ESETFLAG) != 0;
		ALL_FLAGS |= DISPLAY_STRING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDisplayString, displayString, !oldDisplayStringESet));
	}

	/**
	 * Resetting to the null default and clearing the bit is what keeps an explicit set to null
	 * distinguishable from never set. The notification flags a set-state change only if the bit
	 * was on.
	 */
	public void unsetDisplayString() {
		String oldDisplayString = displayString;
		boolean oldDisplayStringESet = (ALL_FLAGS & DISPLAY_STRING_ESETFLAG) != 0;
		displayString = DISPLAY_STRING_EDEFAULT;
		ALL_FLAGS &= ~DISPLAY_STRING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldDisplayString, DISPLAY_STRING_EDEFAULT, oldDisplayStringESet));
	}

	public boolean isSetDisplayString() {
		return (ALL_FLAGS & DISPLAY_STRING_ESETFLAG) != 0;
	}

	/**
	 * The default value of the '{@link #getText() <em>Text</em>}' attribute.
	 * @see #getText()
	 */
	protected static final String TEXT_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getText() <em>Text</em>}' attribute.
	 * @see #getText()
	 */
	protected String text = TEXT_EDEFAULT;
	/**
	 * The flag representing whether the Text EAttribute has been set.
	 */
	protected static final int TEXT_ESETFLAG = 1 << 1;

	public String getText() {
		return text;
	}

	/**
	 * Same pattern as the display string, but on bit 1 (value 2) and feature ID 1. After both have
	 * been set, ALL_FLAGS is 3.
	 */
	public void setText(String newText) {
		String oldText = text;
		text = newText;
		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
		ALL_FLAGS |= TEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldText, text, !oldTextESet));
	}

	public void unsetText() {
		String oldText = text;
		boolean oldTextESet = (ALL_FLAGS & TEXT_ESETFLAG) != 0;
		text = TEXT_EDEFAULT;
		ALL_FLAGS &= ~TEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldText, TEXT_EDEFAULT, oldTextESet));
	}

	public boolean isSetText() {
		return (ALL_FLAGS & TEXT_ESETFLAG) != 0;
	}

	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected static final String TYPE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected String type = TYPE_EDEFAULT;
	/**
	 * The flag representing whether the Type EAttribute has been set.
	 */
	protected static final int TYPE_ESETFLAG = 1 << 2;

	public String getType() {
		return type;
	}

	/**
	 * Uses bit 2 (value 4) and feature ID 2. After all three strings have been set, ALL_FLAGS is
	 * 7.
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldType, type, !oldTypeESet));
	}

	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	public boolean isSetType() {
		return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
	}

	/**
	 * The default value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected static final String ICON_URL_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected String iconUrl = ICON_URL_EDEFAULT;
	/**
	 * The flag representing whether the Icon Url EAttribute has been set.
	 */
	protected static final int ICON_URL_ESETFLAG = 1 << 3;

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Uses bit 3 (value 8) and feature ID 3.
	 */
	public void setIconUrl(String newIconUrl) {
		String oldIconUrl = iconUrl;
		iconUrl = newIconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIconUrl, iconUrl, !oldIconUrlESet));
	}

	public void unsetIconUrl() {
		String oldIconUrl = iconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconUrl = ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIconUrl, ICON_URL_EDEFAULT, oldIconUrlESet));
	}

	public boolean isSetIconUrl() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
	}

	/**
	 * The cached value of the '{@link #getSelection() <em>Selection</em>}' reference.
	 * @see #getSelection()
	 */
	protected IMarker selection;

	/**
	 * The flag representing whether the Selection EReference has been set.
	 */
	protected static final int SELECTION_ESETFLAG = 1 << 4;

	/**
	 * Resolves a proxy marker on demand and stores the result in the field, so later calls return
	 * the resolved object directly. A RESOLVE notification is sent only when resolution produced a
	 * different object. The set flag is left as it was.
	 */
	public IMarker getSelection() {
		if (selection != null && ((EObject)selection).eIsProxy()) {
			InternalEObject oldSelection = (InternalEObject)selection;
			selection = (IMarker)eResolveProxy(oldSelection);
			if (selection != oldSelection) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldSelection, selection));
			}
		}
		return selection;
	}

	/**
	 * Returns the field as stored, which may be an unresolved proxy. eGet uses it when the caller
	 * asks for no resolution.
	 */
	public IMarker basicGetSelection() {
		return selection;
	}

	/**
	 * Uses bit 4 (value 16) and feature ID 4, so with every attribute and the marker set,
	 * ALL_FLAGS is 31. Setting null still counts as set.
	 */
	public void setSelection(IMarker newSelection) {
		IMarker oldSelection = selection;
		selection = newSelection;
		boolean oldSelectionESet = (ALL_FLAGS & SELECTION_ESETFLAG) != 0;
		ALL_FLAGS |= SELECTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldSelection, selection, !oldSelectionESet));
	}

	/**
	 * Clears the reference to null and drops bit 4. The notification flags a set-state change only
	 * if the marker had been set.
	 */
	public void unsetSelection() {
		IMarker oldSelection = selection;
		boolean oldSelectionESet = (ALL_FLAGS & SELECTION_ESETFLAG) != 0;
		selection = null;
		ALL_FLAGS &= ~SELECTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldSelection, null, oldSelectionESet));
	}

	public boolean isSetSelection() {
		return (ALL_FLAGS & SELECTION_ESETFLAG) != 0;
	}

	/**
	 * The cached value of the '{@link #getNext() <em>Next</em>}' reference list.
	 * @see #getNext()
	 */
	protected EList next;

	/**
	 * Built lazily with feature ID 5. The list resolves proxy proposals when its elements are read
	 * and keeps its own set state instead of using a bit in ALL_FLAGS.
	 */
	public List getNext() {
		if (next == null) {
			next = new EObjectResolvingEList.Unsettable(IProposal.class, this, 5);
		}
		return next;
	}

	/**
	 * Without a list there is nothing to unset, and isSetNext already reports false.
	 */
	public void unsetNext() {
		if (next != null) ((InternalEList.Unsettable) next).unset();
	}

	public boolean isSetNext() {
		return next != null && ((InternalEList.Unsettable) next).isSet();
	}

	/**
	 * The cached value of the '{@link #getAdditionalInfo() <em>Additional Info</em>}' map.
	 * @see #getAdditionalInfo()
	 */
	protected EMap additionalInfo;

	/**
	 * Creates the backing EMap on first use, with the ENTRY metaclass, EntryImpl as entry class
	 * and feature ID 6, then returns its Map view. Code that needs the EMap itself, such as eGet
	 * with coreType and eInverseRemove, unwraps that view through InternalMapView.eMap().
	 */
	public Map getAdditionalInfo() {
		if (additionalInfo == null) {
			additionalInfo = new EcoreEMap.Unsettable(DtosPackage.Literals.ENTRY, EntryImpl.class, this, 6);
		}
		return additionalInfo.map();
	}

	/**
	 * The EMap is cast to an unsettable list, which is how its set state is cleared here and read
	 * by isSetAdditionalInfo.
	 */
	public void unsetAdditionalInfo() {
		if (additionalInfo != null) ((InternalEList.Unsettable)additionalInfo).unset();
	}

	public boolean isSetAdditionalInfo() {
		return additionalInfo != null && ((InternalEList.Unsettable)additionalInfo).isSet();
	}

	/**
	 * Only the additional-info map takes part. An entry being detached is removed with basicRemove
	 * from the entry list behind the map view, and the notification chain is returned so the
	 * caller can dispatch it. Other IDs go to the superclass.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 6:
				return ((InternalEList)((EMap.InternalMapView)getAdditionalInfo()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Case 4 honours resolve and returns a possibly unresolved proxy when it is false. Case 6
	 * returns the EMap of entries when coreType is true and the Map view otherwise. The string and
	 * list features ignore both flags.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getDisplayString();
			case 1:
				return getText();
			case 2:
				return getType();
			case 3:
				return getIconUrl();
			case 4:
				if (resolve) return getSelection();
				return basicGetSelection();
			case 5:
				return getNext();
			case 6:
				if (coreType) return ((EMap.InternalMapView)getAdditionalInfo()).eMap();
				else return getAdditionalInfo();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setDisplayString((String)newValue);
				return;
			case 1:
				setText((String)newValue);
				return;
			case 2:
				setType((String)newValue);
				return;
			case 3:
				setIconUrl((String)newValue);
				return;
			case 4:
				setSelection((IMarker)newValue);
				return;
			case 5:
				// Replaces the whole list of next proposals with the elements of the given
				// collection, in order.
				getNext().clear();
				getNext().addAll((Collection)newValue);
				return;
			// Passes the new value to the EMap's own Setting.set rather than copying entries here.
			case 6:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getAdditionalInfo()).eMap()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetDisplayString();
				return;
			case 1:
				unsetText();
				return;
			case 2:
				unsetType();
				return;
			case 3:
				unsetIconUrl();
				return;
			case 4:
				unsetSelection();
				return;
			case 5:
				unsetNext();
				return;
			case 6:
				unsetAdditionalInfo();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetDisplayString();
			case 1:
				return isSetText();
			case 2:
				return isSetType();
			case 3:
				return isSetIconUrl();
			case 4:
				return isSetSelection();
			case 5:
				return isSetNext();
			case 6:
				return isSetAdditionalInfo();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Lists only the four string attributes, showing "<unset>" for any whose bit is clear.
	 * Selection, next and additional info are left out.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (displayString: ");
		if ((ALL_FLAGS & DISPLAY_STRING_ESETFLAG) != 0) result.append(displayString); else result.append("<unset>");
		result.append(", text: ");
		if ((ALL_FLAGS & TEXT_ESETFLAG) != 0) result.append(text); else result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", iconUrl: ");
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0) result.append(iconUrl); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProposalImpl
