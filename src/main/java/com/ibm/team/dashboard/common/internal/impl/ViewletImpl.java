package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.IMemento;
import com.ibm.team.dashboard.common.IPreference;
import com.ibm.team.dashboard.common.IViewlet;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.dashboard.common.internal.JSONMemento;
import com.ibm.team.dashboard.common.internal.Scope;
import com.ibm.team.dashboard.common.internal.Viewlet;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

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
 * An implementation of the model object '<em><b>Viewlet</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getDefinitionId <em>Definition Id</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getIcon <em>Icon</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getRawMemento <em>Memento</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getOrigin <em>Origin</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getScope <em>Scope</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getScopeItem <em>Scope Item</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isScopeSubteams <em>Scope Subteams</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isShowBackground <em>Show Background</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getViewletTrim <em>Viewlet Trim</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isUserTitle <em>User Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getPreferences <em>Preferences</em>}</li>
 * </ul>
 */
public class ViewletImpl extends HelperImpl implements Viewlet {
	/**
	 * Bit flags for the attributes of the receiver.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getDefinitionId() <em>Definition Id</em>}' attribute.
	 * @see #getDefinitionId()
	 */
	protected static final String DEFINITION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDefinitionId() <em>Definition Id</em>}' attribute.
	 * @see #getDefinitionId()
	 */
	protected String definitionId = DEFINITION_ID_EDEFAULT;

	/**
	 * The flag representing whether the Definition Id attribute has been set.
	 */
	protected static final int DEFINITION_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected static final String ICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected String icon = ICON_EDEFAULT;

	/**
	 * The flag representing whether the Icon attribute has been set.
	 */
	protected static final int ICON_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag representing whether the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getRawMemento() <em>Memento</em>}' attribute.
	 * @see #getRawMemento()
	 */
	protected static final String MEMENTO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRawMemento() <em>Memento</em>}' attribute.
	 * @see #getRawMemento()
	 */
	protected String memento = MEMENTO_EDEFAULT;

	/**
	 * The flag representing whether the Memento attribute has been set.
	 */
	protected static final int MEMENTO_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getOrigin() <em>Origin</em>}' attribute.
	 * @see #getOrigin()
	 */
	protected static final String ORIGIN_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getOrigin() <em>Origin</em>}' attribute.
	 * @see #getOrigin()
	 */
	protected String origin = ORIGIN_EDEFAULT;

	/**
	 * The flag representing whether the Origin attribute has been set.
	 */
	protected static final int ORIGIN_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getScope() <em>Scope</em>}' attribute.
	 * @see #getScope()
	 */
	protected static final Scope SCOPE_EDEFAULT = Scope.CONTRIBUTOR_LITERAL;

	/**
	 * The cached value of the '{@link #getScope() <em>Scope</em>}' attribute.
	 * @see #getScope()
	 */
	protected Scope scope = SCOPE_EDEFAULT;

	/**
	 * The flag representing whether the Scope attribute has been set.
	 */
	protected static final int SCOPE_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getScopeItem() <em>Scope Item</em>}' reference.
	 * @see #getScopeItem()
	 */
	protected IItemHandle scopeItem;

	/**
	 * The flag representing whether the Scope Item reference has been set.
	 */
	protected static final int SCOPE_ITEM_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #isScopeSubteams() <em>Scope Subteams</em>}' attribute.
	 * @see #isScopeSubteams()
	 */
	protected static final boolean SCOPE_SUBTEAMS_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isScopeSubteams() <em>Scope Subteams</em>}' attribute.
	 * @see #isScopeSubteams()
	 */
	protected static final int SCOPE_SUBTEAMS_EFLAG = 1 << 8;

	/**
	 * The flag representing whether the Scope Subteams attribute has been set.
	 */
	protected static final int SCOPE_SUBTEAMS_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #isShowBackground() <em>Show Background</em>}' attribute.
	 * @see #isShowBackground()
	 */
	protected static final boolean SHOW_BACKGROUND_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isShowBackground() <em>Show Background</em>}' attribute.
	 * @see #isShowBackground()
	 */
	protected static final int SHOW_BACKGROUND_EFLAG = 1 << 10;

	/**
	 * The flag representing whether the Show Background attribute has been set.
	 */
	protected static final int SHOW_BACKGROUND_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The flag representing whether the Title attribute has been set.
	 */
	protected static final int TITLE_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
	protected static final String VERSION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
	protected String version = VERSION_EDEFAULT;

	/**
	 * The flag representing whether the Version attribute has been set.
	 */
	protected static final int VERSION_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getViewletTrim() <em>Viewlet Trim</em>}' attribute.
	 * @see #getViewletTrim()
	 */
	protected static final int VIEWLET_TRIM_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getViewletTrim() <em>Viewlet Trim</em>}' attribute.
	 * @see #getViewletTrim()
	 */
	protected int viewletTrim = VIEWLET_TRIM_EDEFAULT;

	/**
	 * The flag representing whether the Viewlet Trim attribute has been set.
	 */
	protected static final int VIEWLET_TRIM_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #isUserTitle() <em>User Title</em>}' attribute.
	 * @see #isUserTitle()
	 */
	protected static final boolean USER_TITLE_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isUserTitle() <em>User Title</em>}' attribute.
	 * @see #isUserTitle()
	 */
	protected static final int USER_TITLE_EFLAG = 1 << 15;

	/**
	 * The flag representing whether the User Title attribute has been set.
	 */
	protected static final int USER_TITLE_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getPreferences() <em>Preferences</em>}' containment reference list.
	 * @see #getPreferences()
	 */
	protected EList preferences;

	/**
	 * Feature IDs in the EClass count inherited features first, so this class's local numbers 1 to
	 * 14 are shifted by this amount. Definition Id is local feature 1, hence the minus one. For
	 * example, if the EClass gives Definition Id the ID 6, the correction is 5 and Title (local
	 * 10) has ID 15. Every notification, the preferences list and every switch add or subtract it,
	 * so the local numbers used here must follow the feature order of the model.
	 */
	private static final int EOFFSET_CORRECTION = DashboardPackage.Literals.VIEWLET.getFeatureID(DashboardPackage.Literals.VIEWLET__DEFINITION_ID) - 1;
	
	/**
	 * Created on the first getMemento call from the raw memento at that moment; later calls return
	 * this same instance.
	 */
	private JSONMemento jsonMemento;


	protected ViewletImpl() {
		super();
	}

	/**
	 * The EClass whose feature IDs the switch statements and EOFFSET_CORRECTION are based on.
	 */
	protected EClass eStaticClass() {
		return DashboardPackage.Literals.VIEWLET;
	}

	/**
	 * Returns the value of the '<em><b>Definition Id</b></em>' attribute.
	 * @return the value of the '<em>Definition Id</em>' attribute.
	 * @see #isSetDefinitionId()
	 * @see #unsetDefinitionId()
	 * @see #setDefinitionId(String)
	 */
	public String getDefinitionId() {
		return definitionId;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getDefinitionId <em>Definition Id</em>}' attribute.
	 * @param newDefinitionId the new value of the '<em>Definition Id</em>' attribute.
	 * @see #isSetDefinitionId()
	 * @see #unsetDefinitionId()
	 * @see #getDefinitionId()
	 */
	public void setDefinitionId(String newDefinitionId) {
		String oldDefinitionId = definitionId;
		definitionId = newDefinitionId;
		// Each unsettable feature keeps a set bit in ALL_FLAGS, and the three boolean features
		// also keep their value in a second bit, using bits 1 to 16. The old set state is read
		// before the bit is raised, so the notification can report whether this call moved the
		// feature from unset to set.
		boolean oldDefinitionIdESet = (ALL_FLAGS & DEFINITION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= DEFINITION_ID_ESETFLAG;
		// The last argument tells listeners whether the set state changed. It is true only on the
		// first set since construction or since the last unset.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDefinitionId, definitionId, !oldDefinitionIdESet));
	}

	public void unsetDefinitionId() {
		String oldDefinitionId = definitionId;
		// Old value and set state are captured before clearing, so the UNSET notification carries
		// what was there and whether it had been set.
		boolean oldDefinitionIdESet = (ALL_FLAGS & DEFINITION_ID_ESETFLAG) != 0;
		definitionId = DEFINITION_ID_EDEFAULT;
		ALL_FLAGS &= ~DEFINITION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDefinitionId, DEFINITION_ID_EDEFAULT, oldDefinitionIdESet));
	}

	/**
	 * Reports only whether a setter ran since the last unset; setting null, the default, still
	 * counts as set.
	 */
	public boolean isSetDefinitionId() {
		if ((ALL_FLAGS & DEFINITION_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Icon</b></em>' attribute.
	 * @return the value of the '<em>Icon</em>' attribute.
	 * @see #isSetIcon()
	 * @see #unsetIcon()
	 * @see #setIcon(String)
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getIcon <em>Icon</em>}' attribute.
	 * @param newIcon the new value of the '<em>Icon</em>' attribute.
	 * @see #isSetIcon()
	 * @see #unsetIcon()
	 * @see #getIcon()
	 */
	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldIcon, icon, !oldIconESet));
	}

	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldIcon, ICON_EDEFAULT, oldIconESet));
	}

	public boolean isSetIcon() {
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @return the value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #setId(String)
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getId <em>Id</em>}' attribute.
	 * @param newId the new value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #getId()
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Memento</b></em>' attribute.
	 * @return the value of the '<em>Memento</em>' attribute.
	 * @see #isSetMemento()
	 * @see #unsetMemento()
	 * @see #setRawMemento(String)
	 */
	public String getRawMemento() {
		return memento;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getRawMemento <em>Memento</em>}' attribute.
	 * @param newMemento the new value of the '<em>Memento</em>' attribute.
	 * @see #isSetMemento()
	 * @see #unsetMemento()
	 * @see #getRawMemento()
	 */
	public void setRawMemento(String newMemento) {
		String oldMemento = memento;
		memento = newMemento;
		boolean oldMementoESet = (ALL_FLAGS & MEMENTO_ESETFLAG) != 0;
		ALL_FLAGS |= MEMENTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldMemento, memento, !oldMementoESet));
	}

	public void unsetMemento() {
		String oldMemento = memento;
		boolean oldMementoESet = (ALL_FLAGS & MEMENTO_ESETFLAG) != 0;
		memento = MEMENTO_EDEFAULT;
		ALL_FLAGS &= ~MEMENTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldMemento, MEMENTO_EDEFAULT, oldMementoESet));
	}

	public boolean isSetMemento() {
		if ((ALL_FLAGS & MEMENTO_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Origin</b></em>' attribute.
	 * The default value is <code>""</code>.
	 * @return the value of the '<em>Origin</em>' attribute.
	 * @see #isSetOrigin()
	 * @see #unsetOrigin()
	 * @see #setOrigin(String)
	 */
	public String getOrigin() {
		return origin;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getOrigin <em>Origin</em>}' attribute.
	 * @param newOrigin the new value of the '<em>Origin</em>' attribute.
	 * @see #isSetOrigin()
	 * @see #unsetOrigin()
	 * @see #getOrigin()
	 */
	public void setOrigin(String newOrigin) {
		String oldOrigin = origin;
		origin = newOrigin;
		boolean oldOriginESet = (ALL_FLAGS & ORIGIN_ESETFLAG) != 0;
		ALL_FLAGS |= ORIGIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldOrigin, origin, !oldOriginESet));
	}

	public void unsetOrigin() {
		String oldOrigin = origin;
		boolean oldOriginESet = (ALL_FLAGS & ORIGIN_ESETFLAG) != 0;
		// Unset restores the empty-string default rather than null. getOrigin can still return
		// null after setOrigin(null).
		origin = ORIGIN_EDEFAULT;
		ALL_FLAGS &= ~ORIGIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldOrigin, ORIGIN_EDEFAULT, oldOriginESet));
	}

	public boolean isSetOrigin() {
		if ((ALL_FLAGS & ORIGIN_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Scope</b></em>' attribute.
	 * The literals are from the enumeration {@link com.ibm.team.dashboard.common.internal.Scope}.
	 * @return the value of the '<em>Scope</em>' attribute.
	 * @see com.ibm.team.dashboard.common.internal.Scope
	 * @see #isSetScope()
	 * @see #unsetScope()
	 * @see #setScope(Scope)
	 */
	public Scope getScope() {
		return scope;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getScope <em>Scope</em>}' attribute.
	 * @param newScope the new value of the '<em>Scope</em>' attribute.
	 * @see com.ibm.team.dashboard.common.internal.Scope
	 * @see #isSetScope()
	 * @see #unsetScope()
	 * @see #getScope()
	 */
	public void setScope(Scope newScope) {
		Scope oldScope = scope;
		// A null scope is replaced by the default CONTRIBUTOR_LITERAL, so getScope never returns
		// null. The set bit is still raised, so isSetScope is true even though the value equals
		// the default.
		scope = newScope == null ? SCOPE_EDEFAULT : newScope;
		boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldScope, scope, !oldScopeESet));
	}

	public void unsetScope() {
		Scope oldScope = scope;
		boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
		scope = SCOPE_EDEFAULT;
		ALL_FLAGS &= ~SCOPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldScope, SCOPE_EDEFAULT, oldScopeESet));
	}

	public boolean isSetScope() {
		if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the scope item, resolving it first if it is a proxy.
	 */
	public IItemHandle getScopeItem() {
		// A stored proxy is replaced by its resolved object on access, and the field keeps the
		// result.
		if (scopeItem != null && ((EObject)scopeItem).eIsProxy()) {
			InternalEObject oldScopeItem = (InternalEObject)scopeItem;
			scopeItem = (IItemHandle)eResolveProxy(oldScopeItem);
			// RESOLVE is sent only when resolution produced a different object; a proxy that
			// cannot be resolved is returned as it is.
			if (scopeItem != oldScopeItem) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 7 + EOFFSET_CORRECTION, oldScopeItem, scopeItem));
			}
		}
		return scopeItem;
	}

	/**
	 * Returns the stored handle without resolving a proxy; eGet uses it when resolve is false.
	 */
	public IItemHandle basicGetScopeItem() {
		return scopeItem;
	}

	/**
	 * Null is accepted and still marks the reference as set.
	 */
	public void setScopeItem(IItemHandle newScopeItem) {
		IItemHandle oldScopeItem = scopeItem;
		scopeItem = newScopeItem;
		boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldScopeItem, scopeItem, !oldScopeItemESet));
	}

	public void unsetScopeItem() {
		IItemHandle oldScopeItem = scopeItem;
		boolean oldScopeItemESet = (ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0;
		// A reference has no default constant, so unset always clears it to null.
		scopeItem = null;
		ALL_FLAGS &= ~SCOPE_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldScopeItem, null, oldScopeItemESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getScopeItem <em>Scope Item</em>}' reference is set.
	 * @return whether the value of the '<em>Scope Item</em>' reference is set.
	 * @see #getScopeItem()
	 */
	public boolean isSetScopeItem() {
		if ((ALL_FLAGS & SCOPE_ITEM_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Scope Subteams</b></em>' attribute.
	 * The default value is <code>"false"</code>.
	 * @return the value of the '<em>Scope Subteams</em>' attribute.
	 * @see #isSetScopeSubteams()
	 * @see #unsetScopeSubteams()
	 * @see #setScopeSubteams(boolean)
	 */
	public boolean isScopeSubteams() {
		// The value lives in a bit of ALL_FLAGS rather than in a field. It is false whenever that
		// bit is clear, which matches the false default.
		return (ALL_FLAGS & SCOPE_SUBTEAMS_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isScopeSubteams <em>Scope Subteams</em>}' attribute.
	 * @param newScopeSubteams the new value of the '<em>Scope Subteams</em>' attribute.
	 * @see #isSetScopeSubteams()
	 * @see #unsetScopeSubteams()
	 * @see #isScopeSubteams()
	 */
	public void setScopeSubteams(boolean newScopeSubteams) {
		// The old value is read before the bit changes so the SET notification can carry it. The
		// new value is passed on as given rather than reread from the flags.
		boolean oldScopeSubteams = (ALL_FLAGS & SCOPE_SUBTEAMS_EFLAG) != 0;
		if (newScopeSubteams) ALL_FLAGS |= SCOPE_SUBTEAMS_EFLAG; else ALL_FLAGS &= ~SCOPE_SUBTEAMS_EFLAG;
		boolean oldScopeSubteamsESet = (ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0;
		ALL_FLAGS |= SCOPE_SUBTEAMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldScopeSubteams, newScopeSubteams, !oldScopeSubteamsESet));
	}

	public void unsetScopeSubteams() {
		boolean oldScopeSubteams = (ALL_FLAGS & SCOPE_SUBTEAMS_EFLAG) != 0;
		boolean oldScopeSubteamsESet = (ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0;
		// Both bits are cleared. The value bit returns the attribute to its false default and the
		// set bit marks it unset.
		ALL_FLAGS &= ~SCOPE_SUBTEAMS_EFLAG;
		ALL_FLAGS &= ~SCOPE_SUBTEAMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldScopeSubteams, SCOPE_SUBTEAMS_EDEFAULT, oldScopeSubteamsESet));
	}

	public boolean isSetScopeSubteams() {
		if ((ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Show Background</b></em>' attribute.
	 * The default value is <code>"false"</code>.
	 * @return the value of the '<em>Show Background</em>' attribute.
	 * @see #isSetShowBackground()
	 * @see #unsetShowBackground()
	 * @see #setShowBackground(boolean)
	 */
	public boolean isShowBackground() {
		return (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isShowBackground <em>Show Background</em>}' attribute.
	 * @param newShowBackground the new value of the '<em>Show Background</em>' attribute.
	 * @see #isSetShowBackground()
	 * @see #unsetShowBackground()
	 * @see #isShowBackground()
	 */
	public void setShowBackground(boolean newShowBackground) {
		boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
		if (newShowBackground) ALL_FLAGS |= SHOW_BACKGROUND_EFLAG; else ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
		boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
		ALL_FLAGS |= SHOW_BACKGROUND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldShowBackground, newShowBackground, !oldShowBackgroundESet));
	}

	public void unsetShowBackground() {
		boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
		boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
		ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
		ALL_FLAGS &= ~SHOW_BACKGROUND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldShowBackground, SHOW_BACKGROUND_EDEFAULT, oldShowBackgroundESet));
	}

	public boolean isSetShowBackground() {
		if ((ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Title</b></em>' attribute.
	 * @return the value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #setTitle(String)
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getTitle <em>Title</em>}' attribute.
	 * @param newTitle the new value of the '<em>Title</em>' attribute.
	 * @see #isSetTitle()
	 * @see #unsetTitle()
	 * @see #getTitle()
	 */
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
	}

	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	public boolean isSetTitle() {
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Version</b></em>' attribute.
	 * The default value is <code>""</code>.
	 * @return the value of the '<em>Version</em>' attribute.
	 * @see #isSetVersion()
	 * @see #unsetVersion()
	 * @see #setVersion(String)
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getVersion <em>Version</em>}' attribute.
	 * @param newVersion the new value of the '<em>Version</em>' attribute.
	 * @see #isSetVersion()
	 * @see #unsetVersion()
	 * @see #getVersion()
	 */
	public void setVersion(String newVersion) {
		String oldVersion = version;
		version = newVersion;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldVersion, version, !oldVersionESet));
	}

	public void unsetVersion() {
		String oldVersion = version;
		boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
		version = VERSION_EDEFAULT;
		ALL_FLAGS &= ~VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
	}

	public boolean isSetVersion() {
		if ((ALL_FLAGS & VERSION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Viewlet Trim</b></em>' attribute.
	 * The default value is <code>"0"</code>.
	 * @return the value of the '<em>Viewlet Trim</em>' attribute.
	 * @see #isSetViewletTrim()
	 * @see #unsetViewletTrim()
	 * @see #setViewletTrim(int)
	 */
	public int getViewletTrim() {
		return viewletTrim;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#getViewletTrim <em>Viewlet Trim</em>}' attribute.
	 * @param newViewletTrim the new value of the '<em>Viewlet Trim</em>' attribute.
	 * @see #isSetViewletTrim()
	 * @see #unsetViewletTrim()
	 * @see #getViewletTrim()
	 */
	public void setViewletTrim(int newViewletTrim) {
		int oldViewletTrim = viewletTrim;
		viewletTrim = newViewletTrim;
		boolean oldViewletTrimESet = (ALL_FLAGS & VIEWLET_TRIM_ESETFLAG) != 0;
		ALL_FLAGS |= VIEWLET_TRIM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12 + EOFFSET_CORRECTION, oldViewletTrim, viewletTrim, !oldViewletTrimESet));
	}

	public void unsetViewletTrim() {
		int oldViewletTrim = viewletTrim;
		boolean oldViewletTrimESet = (ALL_FLAGS & VIEWLET_TRIM_ESETFLAG) != 0;
		viewletTrim = VIEWLET_TRIM_EDEFAULT;
		ALL_FLAGS &= ~VIEWLET_TRIM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12 + EOFFSET_CORRECTION, oldViewletTrim, VIEWLET_TRIM_EDEFAULT, oldViewletTrimESet));
	}

	public boolean isSetViewletTrim() {
		if ((ALL_FLAGS & VIEWLET_TRIM_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>User Title</b></em>' attribute.
	 * The default value is <code>"false"</code>.
	 * @return the value of the '<em>User Title</em>' attribute.
	 * @see #isSetUserTitle()
	 * @see #unsetUserTitle()
	 * @see #setUserTitle(boolean)
	 */
	public boolean isUserTitle() {
		return (ALL_FLAGS & USER_TITLE_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.dashboard.common.internal.impl.ViewletImpl#isUserTitle <em>User Title</em>}' attribute.
	 * @param newUserTitle the new value of the '<em>User Title</em>' attribute.
	 * @see #isSetUserTitle()
	 * @see #unsetUserTitle()
	 * @see #isUserTitle()
	 */
	public void setUserTitle(boolean newUserTitle) {
		boolean oldUserTitle = (ALL_FLAGS & USER_TITLE_EFLAG) != 0;
		if (newUserTitle) ALL_FLAGS |= USER_TITLE_EFLAG; else ALL_FLAGS &= ~USER_TITLE_EFLAG;
		boolean oldUserTitleESet = (ALL_FLAGS & USER_TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= USER_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13 + EOFFSET_CORRECTION, oldUserTitle, newUserTitle, !oldUserTitleESet));
	}

	public void unsetUserTitle() {
		boolean oldUserTitle = (ALL_FLAGS & USER_TITLE_EFLAG) != 0;
		boolean oldUserTitleESet = (ALL_FLAGS & USER_TITLE_ESETFLAG) != 0;
		ALL_FLAGS &= ~USER_TITLE_EFLAG;
		ALL_FLAGS &= ~USER_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13 + EOFFSET_CORRECTION, oldUserTitle, USER_TITLE_EDEFAULT, oldUserTitleESet));
	}

	public boolean isSetUserTitle() {
		if ((ALL_FLAGS & USER_TITLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Preferences</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.dashboard.common.IPreference}.
	 * @return the value of the '<em>Preferences</em>' containment reference list.
	 * @see #isSetPreferences()
	 * @see #unsetPreferences()
	 */
	public List getPreferences() {
		// Created on first access, so a fresh viewlet holds no list until something asks for it.
		// The Unsettable list tracks its own set state instead of a bit in ALL_FLAGS. The shifted
		// feature ID lets containment notifications name this feature.
		if (preferences == null) {
			preferences = new EObjectContainmentEList.Unsettable(IPreference.class, this, 14 + EOFFSET_CORRECTION);
		}
		return preferences;
	}

	public void unsetPreferences() {
		// Without a list nothing has been set, so there is nothing to clear.
		if (preferences != null) ((InternalEList.Unsettable)preferences).unset();
	}

	public boolean isSetPreferences() {
		// A list that was never created counts as unset, and this check does not create it.
		if (preferences != null) return ((InternalEList.Unsettable)preferences).isSet();
		return false;
	}

	/**
	 * Called when a contained preference is detached from this viewlet. The list removes it
	 * directly and adds any resulting notification to msgs.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 14:
				return ((InternalEList)getPreferences()).basicRemove(otherEnd, msgs);
			default:
				return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	/**
	 * Maps the absolute feature ID back to the local numbers 1 to 14; any other ID goes to the
	 * superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getDefinitionId();
			case 2:
				return getIcon();
			case 3:
				return getId();
			case 4:
				return getRawMemento();
			case 5:
				return getOrigin();
			case 6:
				return getScope();
			case 7:
				// With resolve false, a stored proxy comes back unresolved.
				if (resolve) return getScopeItem();
				return basicGetScopeItem();
			case 8:
				// Booleans and the int are boxed because eGet returns Object.
				return isScopeSubteams() ? Boolean.TRUE : Boolean.FALSE;
			case 9:
				return isShowBackground() ? Boolean.TRUE : Boolean.FALSE;
			case 10:
				return getTitle();
			case 11:
				return getVersion();
			case 12:
				return new Integer(getViewletTrim());
			case 13:
				return isUserTitle() ? Boolean.TRUE : Boolean.FALSE;
			case 14:
				return getPreferences();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Values are cast to the feature's type. A value of the wrong type throws ClassCastException,
	 * and null for a boolean or int feature throws NullPointerException when unboxed.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setDefinitionId((String)newValue);
				return;
			case 2:
				setIcon((String)newValue);
				return;
			case 3:
				setId((String)newValue);
				return;
			case 4:
				setRawMemento((String)newValue);
				return;
			case 5:
				setOrigin((String)newValue);
				return;
			case 6:
				setScope((Scope)newValue);
				return;
			case 7:
				setScopeItem((IItemHandle)newValue);
				return;
			case 8:
				setScopeSubteams(((Boolean)newValue).booleanValue());
				return;
			case 9:
				setShowBackground(((Boolean)newValue).booleanValue());
				return;
			case 10:
				setTitle((String)newValue);
				return;
			case 11:
				setVersion((String)newValue);
				return;
			case 12:
				setViewletTrim(((Integer)newValue).intValue());
				return;
			case 13:
				setUserTitle(((Boolean)newValue).booleanValue());
				return;
			case 14:
				// The list is replaced, not merged: existing preferences are removed from
				// containment before the new collection is added. Going through getPreferences
				// creates the list if needed.
				getPreferences().clear();
				getPreferences().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case mirrors eSet. For Preferences the list's own unset is used, which does nothing if
	 * the list was never created.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetDefinitionId();
				return;
			case 2:
				unsetIcon();
				return;
			case 3:
				unsetId();
				return;
			case 4:
				unsetMemento();
				return;
			case 5:
				unsetOrigin();
				return;
			case 6:
				unsetScope();
				return;
			case 7:
				unsetScopeItem();
				return;
			case 8:
				unsetScopeSubteams();
				return;
			case 9:
				unsetShowBackground();
				return;
			case 10:
				unsetTitle();
				return;
			case 11:
				unsetVersion();
				return;
			case 12:
				unsetViewletTrim();
				return;
			case 13:
				unsetUserTitle();
				return;
			case 14:
				unsetPreferences();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits and the list's set state, not by comparing values with their
	 * defaults.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetDefinitionId();
			case 2:
				return isSetIcon();
			case 3:
				return isSetId();
			case 4:
				return isSetMemento();
			case 5:
				return isSetOrigin();
			case 6:
				return isSetScope();
			case 7:
				return isSetScopeItem();
			case 8:
				return isSetScopeSubteams();
			case 9:
				return isSetShowBackground();
			case 10:
				return isSetTitle();
			case 11:
				return isSetVersion();
			case 12:
				return isSetViewletTrim();
			case 13:
				return isSetUserTitle();
			case 14:
				return isSetPreferences();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * IViewlet declares no structural features, so every ID for it maps to -1. Viewlet feature IDs
	 * come back unchanged, since this class defines them in the same order. IDs outside 1 to 14
	 * after the correction map to -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IViewlet.class) {
			return -1;
		}
		if (baseClass == Viewlet.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				case 11: return 11 + EOFFSET_CORRECTION;
				case 12: return 12 + EOFFSET_CORRECTION;
				case 13: return 13 + EOFFSET_CORRECTION;
				case 14: return 14 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the base description, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (definitionId: "); //$NON-NLS-1$
		// Each field prints "<unset>" when its set bit is clear, even if the field holds a value
		// such as the empty-string default of Origin or Version.
		if ((ALL_FLAGS & DEFINITION_ID_ESETFLAG) != 0) result.append(definitionId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", icon: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", id: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", memento: "); //$NON-NLS-1$
		if ((ALL_FLAGS & MEMENTO_ESETFLAG) != 0) result.append(memento); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", origin: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ORIGIN_ESETFLAG) != 0) result.append(origin); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", scope: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0) result.append(scope); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", scopeSubteams: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0) result.append((ALL_FLAGS & SCOPE_SUBTEAMS_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", showBackground: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0) result.append((ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", title: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", version: "); //$NON-NLS-1$
		if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", viewletTrim: "); //$NON-NLS-1$
		if ((ALL_FLAGS & VIEWLET_TRIM_ESETFLAG) != 0) result.append(viewletTrim); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", userTitle: "); //$NON-NLS-1$
		if ((ALL_FLAGS & USER_TITLE_ESETFLAG) != 0) result.append((ALL_FLAGS & USER_TITLE_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * Returns a memento backed by the raw memento string; changes to the
	 * memento are serialized back into the raw memento.
	 */
	public IMemento getMemento() {
		// The raw string is read only here, on the first call. A null raw memento starts from an
		// empty JSON object.
		if (jsonMemento == null) {
			String rawMemento = getRawMemento();
			if (rawMemento != null) {
				jsonMemento = new JSONMemento(getRawMemento());
			} else {
				jsonMemento = new JSONMemento(new JSONObject());	
			}
			// Each time the memento notifies its observers, the whole memento is serialized back
			// into the raw attribute through setRawMemento. This raises the memento set bit and
			// sends a SET notification.
			jsonMemento.addObserver(new Observer() {
				public void update(Observable o, Object arg) {
					StringWriter writer = new StringWriter();
					jsonMemento.serialize(writer);
					setRawMemento(writer.toString());					
				}
				
			});
		}
		// Later calls return this instance without consulting the raw string again.
		return jsonMemento;
	}

} //ViewletImpl
