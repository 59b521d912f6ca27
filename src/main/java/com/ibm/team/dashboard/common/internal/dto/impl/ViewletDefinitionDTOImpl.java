/*
 * Holds one viewlet definition as an EMF object with twenty unsettable features, numbered 0 to 19,
 * and a containment list of preference definitions. Every boolean feature keeps two bits in the
 * shared ALL_FLAGS word: one for its value and one for "explicitly set". Each non-boolean feature
 * keeps its own field plus a "set" bit. Typed setters, unsetters and isSet queries update that
 * state and, when listeners are attached, send SET or UNSET notifications carrying the feature
 * number. The reflective eGet, eSet, eUnset and eIsSet switches route each number to those typed
 * methods, and toString prints every scalar feature or "<unset>".
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.TrimNameDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletAudienceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The feature numbers used in notifications and in the eInverseRemove, eGet, eSet, eUnset and
 * eIsSet switches must agree with one another. Renumbering one place without the others would
 * route reflective access and listener events to the wrong feature.
 */
public class ViewletDefinitionDTOImpl extends EObjectImpl implements ViewletDefinitionDTO {
    /**
     * Per-instance bit word shared by all features. Bits 0 to 28 are used, so everything fits in a
     * positive int. A fresh object starts at 0, which means every boolean is false and every
     * feature reads as unset.
     */
    protected int ALL_FLAGS = 0;

    protected static final boolean ALLOW_REMOTE_EDEFAULT = false;
    /**
     * Each boolean feature has a value bit (EFLAG) and the next bit up as its set marker
     * (ESETFLAG). Together they give three states: unset, set to false, and set to true.
     */
    protected static final int ALLOW_REMOTE_EFLAG = 1 << 0;
    protected static final int ALLOW_REMOTE_ESETFLAG = 1 << 1;
    /**
     * The appliesTo field is never null. It starts at this literal, and both setAppliesTo(null)
     * and unsetAppliesTo put it back here.
     */
    protected static final ViewletAudienceDTO APPLIES_TO_EDEFAULT = ViewletAudienceDTO.TEAMS_LITERAL;
    protected ViewletAudienceDTO appliesTo = APPLIES_TO_EDEFAULT;
    protected static final int APPLIES_TO_ESETFLAG = 1 << 2;
    protected static final boolean CLOSABLE_EDEFAULT = false;
    protected static final int CLOSABLE_EFLAG = 1 << 3;
    protected static final int CLOSABLE_ESETFLAG = 1 << 4;
    protected static final boolean COLLAPSABLE_EDEFAULT = false;
    protected static final int COLLAPSABLE_EFLAG = 1 << 5;
    protected static final int COLLAPSABLE_ESETFLAG = 1 << 6;
    protected static final String ICON_EDEFAULT = null;
    protected String icon = ICON_EDEFAULT;
    protected static final int ICON_ESETFLAG = 1 << 7;
    protected static final String ID_EDEFAULT = null;
    protected String id = ID_EDEFAULT;
    protected static final int ID_ESETFLAG = 1 << 8;
    protected static final boolean SCOPE_SENSITIVE_EDEFAULT = false;
    protected static final int SCOPE_SENSITIVE_EFLAG = 1 << 9;
    protected static final int SCOPE_SENSITIVE_ESETFLAG = 1 << 10;
    protected static final String WIDGET_EDEFAULT = null;
    protected String widget = WIDGET_EDEFAULT;
    protected static final int WIDGET_ESETFLAG = 1 << 11;
    protected static final boolean ZOOMABLE_EDEFAULT = false;
    protected static final int ZOOMABLE_EFLAG = 1 << 12;
    protected static final int ZOOMABLE_ESETFLAG = 1 << 13;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final int NAME_ESETFLAG = 1 << 14;
    protected static final boolean EDITABLE_EDEFAULT = false;
    protected static final int EDITABLE_EFLAG = 1 << 15;
    protected static final int EDITABLE_ESETFLAG = 1 << 16;
    protected static final boolean TITLE_AS_HYPERLINK_EDEFAULT = false;
    protected static final int TITLE_AS_HYPERLINK_EFLAG = 1 << 17;
    protected static final int TITLE_AS_HYPERLINK_ESETFLAG = 1 << 18;
    /**
     * Created lazily by getPreferenceDefinitions, so it stays null until the list is first read or
     * written reflectively. isSetPreferenceDefinitions and unsetPreferenceDefinitions both check
     * for null before using it.
     */
    protected EList preferenceDefinitions;
    /**
     * No range is enforced on the interval. Zero is the default, and any int, including a negative
     * one, is stored unchanged by setRefreshInterval.
     */
    protected static final int REFRESH_INTERVAL_EDEFAULT = 0;
    protected int refreshInterval = REFRESH_INTERVAL_EDEFAULT;
    protected static final int REFRESH_INTERVAL_ESETFLAG = 1 << 19;
    protected static final String SCOPE_SUBTEAMS_EDEFAULT = null;
    protected String scopeSubteams = SCOPE_SUBTEAMS_EDEFAULT;
    protected static final int SCOPE_SUBTEAMS_ESETFLAG = 1 << 20;
    protected static final boolean DYNAMIC_TITLE_EDEFAULT = false;
    protected static final int DYNAMIC_TITLE_EFLAG = 1 << 21;
    protected static final int DYNAMIC_TITLE_ESETFLAG = 1 << 22;
    /**
     * Like appliesTo, trim is never null, because setTrim maps null to this literal and unsetTrim
     * restores it.
     */
    protected static final TrimNameDTO TRIM_EDEFAULT = TrimNameDTO.BLUE_LITERAL;
    protected TrimNameDTO trim = TRIM_EDEFAULT;
    protected static final int TRIM_ESETFLAG = 1 << 23;
    protected static final String VERSION_EDEFAULT = null;
    protected String version = VERSION_EDEFAULT;
    protected static final int VERSION_ESETFLAG = 1 << 24;
    protected static final boolean FILTERABLE_EDEFAULT = false;
    protected static final int FILTERABLE_EFLAG = 1 << 25;
    protected static final int FILTERABLE_ESETFLAG = 1 << 26;
    protected static final boolean GADGETABLE_EDEFAULT = false;
    protected static final int GADGETABLE_EFLAG = 1 << 27;
    protected static final int GADGETABLE_ESETFLAG = 1 << 28;

    /**
     * Protected, so only subclasses or code in the same package can construct instances. All
     * fields start at their defaults, with ALL_FLAGS at 0.
     */
    protected ViewletDefinitionDTOImpl() {
        super();
    }

    /**
     * Gives EMF the metaclass that describes this object. EObjectImpl relies on it to turn feature
     * objects into the integer numbers the switches below use.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.VIEWLET_DEFINITION_DTO;
    }

    public boolean isAllowRemote() {
        return (ALL_FLAGS & ALLOW_REMOTE_EFLAG) != 0;
    }

    /**
     * Stores the value bit first, then marks the feature as set, so even setAllowRemote(false)
     * makes isSetAllowRemote return true. Example: from ALL_FLAGS 0, setAllowRemote(false) leaves
     * bit 0 clear and sets bit 1, giving 2.
     */
    public void setAllowRemote(boolean newAllowRemote) {
        // The previous value is read before the bit changes so the notification can report both
        // old and new values.
        boolean oldAllowRemote = (ALL_FLAGS & ALLOW_REMOTE_EFLAG) != 0;
        if (newAllowRemote) ALL_FLAGS |= ALLOW_REMOTE_EFLAG; else ALL_FLAGS &= ~ALLOW_REMOTE_EFLAG;
        // Captured before the set bit is raised. The notification's last argument then tells
        // listeners whether the feature went from unset to set, which is true only on the first
        // set after construction or an unset.
        boolean oldAllowRemoteESet = (ALL_FLAGS & ALLOW_REMOTE_ESETFLAG) != 0;
        ALL_FLAGS |= ALLOW_REMOTE_ESETFLAG;
        // Notifications are built only when delivery is on and an adapter is attached. Without
        // listeners, a setter just updates the bits.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAllowRemote, newAllowRemote, !oldAllowRemoteESet));
    }

    /**
     * Clears both the value bit and the set bit, so afterwards the getter returns the false
     * default and isSet returns false. Calling it twice is harmless; the second notification
     * reports that the set state did not change.
     */
    public void unsetAllowRemote() {
        boolean oldAllowRemote = (ALL_FLAGS & ALLOW_REMOTE_EFLAG) != 0;
        boolean oldAllowRemoteESet = (ALL_FLAGS & ALLOW_REMOTE_ESETFLAG) != 0;
        ALL_FLAGS &= ~ALLOW_REMOTE_EFLAG;
        ALL_FLAGS &= ~ALLOW_REMOTE_ESETFLAG;
        // For UNSET the last argument is the previous set state. Listeners learn that the set
        // state changed only if the feature had been set.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAllowRemote, ALLOW_REMOTE_EDEFAULT, oldAllowRemoteESet));
    }

    /**
     * Reads only the set marker, not the value. That is how an explicit false is told apart from
     * the default false.
     */
    public boolean isSetAllowRemote() {
        return (ALL_FLAGS & ALLOW_REMOTE_ESETFLAG) != 0;
    }

    public ViewletAudienceDTO getAppliesTo() {
        return appliesTo;
    }

    /**
     * A null argument is replaced by the default literal, but the feature is still marked as set.
     * So getAppliesTo() never returns null, and after setAppliesTo(null), isSetAppliesTo() returns
     * true.
     */
    public void setAppliesTo(ViewletAudienceDTO newAppliesTo) {
        ViewletAudienceDTO oldAppliesTo = appliesTo;
        appliesTo = newAppliesTo == null ? APPLIES_TO_EDEFAULT : newAppliesTo;
        boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
        ALL_FLAGS |= APPLIES_TO_ESETFLAG;
        // The notification carries the stored value, not the raw argument, so listeners see the
        // default literal rather than null.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAppliesTo, appliesTo, !oldAppliesToESet));
    }

    /**
     * Restores the default literal and clears bit 2. The old value is captured first so the UNSET
     * notification can report what was removed.
     */
    public void unsetAppliesTo() {
        ViewletAudienceDTO oldAppliesTo = appliesTo;
        boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
        appliesTo = APPLIES_TO_EDEFAULT;
        ALL_FLAGS &= ~APPLIES_TO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldAppliesTo, APPLIES_TO_EDEFAULT, oldAppliesToESet));
    }

    public boolean isSetAppliesTo() {
        return (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
    }

    public boolean isClosable() {
        return (ALL_FLAGS & CLOSABLE_EFLAG) != 0;
    }

    /**
     * Example trace from ALL_FLAGS 0: setClosable(true) sets bit 3 (8) and bit 4 (16), giving 24.
     * isClosable then finds 24 & 8 nonzero and returns true. A later unsetClosable() clears both
     * bits and returns ALL_FLAGS to 0.
     */
    public void setClosable(boolean newClosable) {
        boolean oldClosable = (ALL_FLAGS & CLOSABLE_EFLAG) != 0;
        if (newClosable) ALL_FLAGS |= CLOSABLE_EFLAG; else ALL_FLAGS &= ~CLOSABLE_EFLAG;
        boolean oldClosableESet = (ALL_FLAGS & CLOSABLE_ESETFLAG) != 0;
        ALL_FLAGS |= CLOSABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldClosable, newClosable, !oldClosableESet));
    }

    public void unsetClosable() {
        boolean oldClosable = (ALL_FLAGS & CLOSABLE_EFLAG) != 0;
        boolean oldClosableESet = (ALL_FLAGS & CLOSABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~CLOSABLE_EFLAG;
        ALL_FLAGS &= ~CLOSABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldClosable, CLOSABLE_EDEFAULT, oldClosableESet));
    }

    public boolean isSetClosable() {
        return (ALL_FLAGS & CLOSABLE_ESETFLAG) != 0;
    }

    /**
     * Same layout as the other booleans: bit 5 holds the value and bit 6 marks it set. Only those
     * two bits of the shared word are read or written here.
     */
    public boolean isCollapsable() {
        return (ALL_FLAGS & COLLAPSABLE_EFLAG) != 0;
    }

    public void setCollapsable(boolean newCollapsable) {
        boolean oldCollapsable = (ALL_FLAGS & COLLAPSABLE_EFLAG) != 0;
        if (newCollapsable) ALL_FLAGS |= COLLAPSABLE_EFLAG; else ALL_FLAGS &= ~COLLAPSABLE_EFLAG;
        boolean oldCollapsableESet = (ALL_FLAGS & COLLAPSABLE_ESETFLAG) != 0;
        ALL_FLAGS |= COLLAPSABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldCollapsable, newCollapsable, !oldCollapsableESet));
    }

    public void unsetCollapsable() {
        boolean oldCollapsable = (ALL_FLAGS & COLLAPSABLE_EFLAG) != 0;
        boolean oldCollapsableESet = (ALL_FLAGS & COLLAPSABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~COLLAPSABLE_EFLAG;
        ALL_FLAGS &= ~COLLAPSABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldCollapsable, COLLAPSABLE_EDEFAULT, oldCollapsableESet));
    }

    public boolean isSetCollapsable() {
        return (ALL_FLAGS & COLLAPSABLE_ESETFLAG) != 0;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Null is accepted and stored as is, and it still marks the icon as set. After setIcon(null),
     * getIcon() returns null while isSetIcon() returns true.
     */
    public void setIcon(String newIcon) {
        String oldIcon = icon;
        icon = newIcon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        ALL_FLAGS |= ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIcon, icon, !oldIconESet));
    }

    /**
     * Resets to the null default and clears bit 7. Callers must use isSetIcon, not a null check,
     * to tell "never set" from "set to null".
     */
    public void unsetIcon() {
        String oldIcon = icon;
        boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
        icon = ICON_EDEFAULT;
        ALL_FLAGS &= ~ICON_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIcon, ICON_EDEFAULT, oldIconESet));
    }

    public boolean isSetIcon() {
        return (ALL_FLAGS & ICON_ESETFLAG) != 0;
    }

    public String getId() {
        return id;
    }

    /**
     * String features behave alike: null is stored, the set bit (bit 8 here) is raised, and the
     * notification reports the old and the stored value under feature number 5.
     */
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    /**
     * Bits 9 and 10 hold the value and set marker for scopeSensitive. Feature number 6 identifies
     * it in notifications and in the reflective switches.
     */
    public boolean isScopeSensitive() {
        return (ALL_FLAGS & SCOPE_SENSITIVE_EFLAG) != 0;
    }

    public void setScopeSensitive(boolean newScopeSensitive) {
        boolean oldScopeSensitive = (ALL_FLAGS & SCOPE_SENSITIVE_EFLAG) != 0;
        if (newScopeSensitive) ALL_FLAGS |= SCOPE_SENSITIVE_EFLAG; else ALL_FLAGS &= ~SCOPE_SENSITIVE_EFLAG;
        boolean oldScopeSensitiveESet = (ALL_FLAGS & SCOPE_SENSITIVE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_SENSITIVE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldScopeSensitive, newScopeSensitive, !oldScopeSensitiveESet));
    }

    public void unsetScopeSensitive() {
        boolean oldScopeSensitive = (ALL_FLAGS & SCOPE_SENSITIVE_EFLAG) != 0;
        boolean oldScopeSensitiveESet = (ALL_FLAGS & SCOPE_SENSITIVE_ESETFLAG) != 0;
        ALL_FLAGS &= ~SCOPE_SENSITIVE_EFLAG;
        ALL_FLAGS &= ~SCOPE_SENSITIVE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldScopeSensitive, SCOPE_SENSITIVE_EDEFAULT, oldScopeSensitiveESet));
    }

    public boolean isSetScopeSensitive() {
        return (ALL_FLAGS & SCOPE_SENSITIVE_ESETFLAG) != 0;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String newWidget) {
        String oldWidget = widget;
        widget = newWidget;
        boolean oldWidgetESet = (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
        ALL_FLAGS |= WIDGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldWidget, widget, !oldWidgetESet));
    }

    public void unsetWidget() {
        String oldWidget = widget;
        boolean oldWidgetESet = (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
        widget = WIDGET_EDEFAULT;
        ALL_FLAGS &= ~WIDGET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldWidget, WIDGET_EDEFAULT, oldWidgetESet));
    }

    public boolean isSetWidget() {
        return (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
    }

    public boolean isZoomable() {
        return (ALL_FLAGS & ZOOMABLE_EFLAG) != 0;
    }

    /**
     * Bits 12 and 13 hold the value and the set marker. The old set state is read before bit 13 is
     * raised so the first set after construction reports a set-state change.
     */
    public void setZoomable(boolean newZoomable) {
        boolean oldZoomable = (ALL_FLAGS & ZOOMABLE_EFLAG) != 0;
        if (newZoomable) ALL_FLAGS |= ZOOMABLE_EFLAG; else ALL_FLAGS &= ~ZOOMABLE_EFLAG;
        boolean oldZoomableESet = (ALL_FLAGS & ZOOMABLE_ESETFLAG) != 0;
        ALL_FLAGS |= ZOOMABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldZoomable, newZoomable, !oldZoomableESet));
    }

    public void unsetZoomable() {
        boolean oldZoomable = (ALL_FLAGS & ZOOMABLE_EFLAG) != 0;
        boolean oldZoomableESet = (ALL_FLAGS & ZOOMABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~ZOOMABLE_EFLAG;
        ALL_FLAGS &= ~ZOOMABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldZoomable, ZOOMABLE_EDEFAULT, oldZoomableESet));
    }

    public boolean isSetZoomable() {
        return (ALL_FLAGS & ZOOMABLE_ESETFLAG) != 0;
    }

    public String getName() {
        return name;
    }

    /**
     * The name field is independent of id; each has its own set bit, bits 14 and 9 respectively. A
     * notification under feature number 9 is sent only when listeners are attached.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public boolean isEditable() {
        return (ALL_FLAGS & EDITABLE_EFLAG) != 0;
    }

    /**
     * Bits 15 and 16 belong to editable. Feature number 10 routes here from eSet.
     */
    public void setEditable(boolean newEditable) {
        boolean oldEditable = (ALL_FLAGS & EDITABLE_EFLAG) != 0;
        if (newEditable) ALL_FLAGS |= EDITABLE_EFLAG; else ALL_FLAGS &= ~EDITABLE_EFLAG;
        boolean oldEditableESet = (ALL_FLAGS & EDITABLE_ESETFLAG) != 0;
        ALL_FLAGS |= EDITABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldEditable, newEditable, !oldEditableESet));
    }

    public void unsetEditable() {
        boolean oldEditable = (ALL_FLAGS & EDITABLE_EFLAG) != 0;
        boolean oldEditableESet = (ALL_FLAGS & EDITABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~EDITABLE_EFLAG;
        ALL_FLAGS &= ~EDITABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldEditable, EDITABLE_EDEFAULT, oldEditableESet));
    }

    public boolean isSetEditable() {
        return (ALL_FLAGS & EDITABLE_ESETFLAG) != 0;
    }

    public boolean isTitleAsHyperlink() {
        return (ALL_FLAGS & TITLE_AS_HYPERLINK_EFLAG) != 0;
    }

    /**
     * Uses bits 17 and 18. The same pattern holds: the value bit is written, the old set marker is
     * read, then the marker is raised.
     */
    public void setTitleAsHyperlink(boolean newTitleAsHyperlink) {
        boolean oldTitleAsHyperlink = (ALL_FLAGS & TITLE_AS_HYPERLINK_EFLAG) != 0;
        if (newTitleAsHyperlink) ALL_FLAGS |= TITLE_AS_HYPERLINK_EFLAG; else ALL_FLAGS &= ~TITLE_AS_HYPERLINK_EFLAG;
        boolean oldTitleAsHyperlinkESet = (ALL_FLAGS & TITLE_AS_HYPERLINK_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_AS_HYPERLINK_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldTitleAsHyperlink, newTitleAsHyperlink, !oldTitleAsHyperlinkESet));
    }

    public void unsetTitleAsHyperlink() {
        boolean oldTitleAsHyperlink = (ALL_FLAGS & TITLE_AS_HYPERLINK_EFLAG) != 0;
        boolean oldTitleAsHyperlinkESet = (ALL_FLAGS & TITLE_AS_HYPERLINK_ESETFLAG) != 0;
        ALL_FLAGS &= ~TITLE_AS_HYPERLINK_EFLAG;
        ALL_FLAGS &= ~TITLE_AS_HYPERLINK_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldTitleAsHyperlink, TITLE_AS_HYPERLINK_EDEFAULT, oldTitleAsHyperlinkESet));
    }

    public boolean isSetTitleAsHyperlink() {
        return (ALL_FLAGS & TITLE_AS_HYPERLINK_ESETFLAG) != 0;
    }

    /**
     * Creates the list on first call. It is bound to this object as container under feature number
     * 12 and accepts PreferenceDefinitionDTO elements. Because it is a containment list, adding an
     * element makes this object that element's container. Because it is unsettable, the list
     * itself tracks whether it has been set.
     */
    public List getPreferenceDefinitions() {
        if (preferenceDefinitions == null) {
            preferenceDefinitions = new EObjectContainmentEList.Unsettable(PreferenceDefinitionDTO.class, this, 12);
        }
        return preferenceDefinitions;
    }

    /**
     * Does nothing while the list has never been created. Otherwise the unsettable list is cleared
     * and marked unset, which sends any notifications through the list itself rather than through
     * eNotify here.
     */
    public void unsetPreferenceDefinitions() {
        if (preferenceDefinitions != null) ((InternalEList.Unsettable)preferenceDefinitions).unset();
    }

    /**
     * Checks for null before asking, so an object whose list was never touched reports the feature
     * as unset without creating the list.
     */
    public boolean isSetPreferenceDefinitions() {
        return preferenceDefinitions != null && ((InternalEList.Unsettable)preferenceDefinitions).isSet();
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    /**
     * Stores the int unchanged and marks bit 19. The notification uses feature number 13, which
     * must match the refreshInterval case in the reflective switches.
     */
    public void setRefreshInterval(int newRefreshInterval) {
        int oldRefreshInterval = refreshInterval;
        refreshInterval = newRefreshInterval;
        boolean oldRefreshIntervalESet = (ALL_FLAGS & REFRESH_INTERVAL_ESETFLAG) != 0;
        ALL_FLAGS |= REFRESH_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 13, oldRefreshInterval, refreshInterval, !oldRefreshIntervalESet));
    }

    /**
     * Restores 0 and clears bit 19. After this, an explicit setRefreshInterval(0) is the only way
     * to make a zero interval count as set.
     */
    public void unsetRefreshInterval() {
        int oldRefreshInterval = refreshInterval;
        boolean oldRefreshIntervalESet = (ALL_FLAGS & REFRESH_INTERVAL_ESETFLAG) != 0;
        refreshInterval = REFRESH_INTERVAL_EDEFAULT;
        ALL_FLAGS &= ~REFRESH_INTERVAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldRefreshInterval, REFRESH_INTERVAL_EDEFAULT, oldRefreshIntervalESet));
    }

    public boolean isSetRefreshInterval() {
        return (ALL_FLAGS & REFRESH_INTERVAL_ESETFLAG) != 0;
    }

    public String getScopeSubteams() {
        return scopeSubteams;
    }

    /**
     * Stores the string unchanged, null included, and raises bit 20. No parsing or checking of the
     * content happens here.
     */
    public void setScopeSubteams(String newScopeSubteams) {
        String oldScopeSubteams = scopeSubteams;
        scopeSubteams = newScopeSubteams;
        boolean oldScopeSubteamsESet = (ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_SUBTEAMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 14, oldScopeSubteams, scopeSubteams, !oldScopeSubteamsESet));
    }

    public void unsetScopeSubteams() {
        String oldScopeSubteams = scopeSubteams;
        boolean oldScopeSubteamsESet = (ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0;
        scopeSubteams = SCOPE_SUBTEAMS_EDEFAULT;
        ALL_FLAGS &= ~SCOPE_SUBTEAMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 14, oldScopeSubteams, SCOPE_SUBTEAMS_EDEFAULT, oldScopeSubteamsESet));
    }

    public boolean isSetScopeSubteams() {
        return (ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0;
    }

    public boolean isDynamicTitle() {
        return (ALL_FLAGS & DYNAMIC_TITLE_EFLAG) != 0;
    }

    /**
     * Bits 21 and 22 hold the value and the set marker. Feature number 15 identifies dynamicTitle
     * in notifications.
     */
    public void setDynamicTitle(boolean newDynamicTitle) {
        boolean oldDynamicTitle = (ALL_FLAGS & DYNAMIC_TITLE_EFLAG) != 0;
        if (newDynamicTitle) ALL_FLAGS |= DYNAMIC_TITLE_EFLAG; else ALL_FLAGS &= ~DYNAMIC_TITLE_EFLAG;
        boolean oldDynamicTitleESet = (ALL_FLAGS & DYNAMIC_TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= DYNAMIC_TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 15, oldDynamicTitle, newDynamicTitle, !oldDynamicTitleESet));
    }

    public void unsetDynamicTitle() {
        boolean oldDynamicTitle = (ALL_FLAGS & DYNAMIC_TITLE_EFLAG) != 0;
        boolean oldDynamicTitleESet = (ALL_FLAGS & DYNAMIC_TITLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~DYNAMIC_TITLE_EFLAG;
        ALL_FLAGS &= ~DYNAMIC_TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 15, oldDynamicTitle, DYNAMIC_TITLE_EDEFAULT, oldDynamicTitleESet));
    }

    public boolean isSetDynamicTitle() {
        return (ALL_FLAGS & DYNAMIC_TITLE_ESETFLAG) != 0;
    }

    public TrimNameDTO getTrim() {
        return trim;
    }

    /**
     * Mirrors setAppliesTo: null becomes the default trim literal, bit 23 is raised, and the
     * notification reports the stored literal.
     */
    public void setTrim(TrimNameDTO newTrim) {
        TrimNameDTO oldTrim = trim;
        trim = newTrim == null ? TRIM_EDEFAULT : newTrim;
        boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
        ALL_FLAGS |= TRIM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 16, oldTrim, trim, !oldTrimESet));
    }

    /**
     * Restores the default literal and clears bit 23. getTrim() keeps returning a non-null value.
     */
    public void unsetTrim() {
        TrimNameDTO oldTrim = trim;
        boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
        trim = TRIM_EDEFAULT;
        ALL_FLAGS &= ~TRIM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 16, oldTrim, TRIM_EDEFAULT, oldTrimESet));
    }

    public boolean isSetTrim() {
        return (ALL_FLAGS & TRIM_ESETFLAG) != 0;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Uses bit 24 and feature number 17. The stored string is not validated or compared with the
     * old one, so setting an equal value still sends a SET notification.
     */
    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17, oldVersion, version, !oldVersionESet));
    }

    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    public boolean isSetVersion() {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    public boolean isFilterable() {
        return (ALL_FLAGS & FILTERABLE_EFLAG) != 0;
    }

    /**
     * Bits 25 and 26 hold the value and the set marker for filterable.
     */
    public void setFilterable(boolean newFilterable) {
        boolean oldFilterable = (ALL_FLAGS & FILTERABLE_EFLAG) != 0;
        if (newFilterable) ALL_FLAGS |= FILTERABLE_EFLAG; else ALL_FLAGS &= ~FILTERABLE_EFLAG;
        boolean oldFilterableESet = (ALL_FLAGS & FILTERABLE_ESETFLAG) != 0;
        ALL_FLAGS |= FILTERABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18, oldFilterable, newFilterable, !oldFilterableESet));
    }

    public void unsetFilterable() {
        boolean oldFilterable = (ALL_FLAGS & FILTERABLE_EFLAG) != 0;
        boolean oldFilterableESet = (ALL_FLAGS & FILTERABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~FILTERABLE_EFLAG;
        ALL_FLAGS &= ~FILTERABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18, oldFilterable, FILTERABLE_EDEFAULT, oldFilterableESet));
    }

    public boolean isSetFilterable() {
        return (ALL_FLAGS & FILTERABLE_ESETFLAG) != 0;
    }

    public boolean isGadgetable() {
        return (ALL_FLAGS & GADGETABLE_EFLAG) != 0;
    }

    /**
     * Uses bits 27 and 28, the highest bits in ALL_FLAGS. Adding more boolean features would need
     * bits 29 and up, and bit 31 is the int's sign bit.
     */
    public void setGadgetable(boolean newGadgetable) {
        boolean oldGadgetable = (ALL_FLAGS & GADGETABLE_EFLAG) != 0;
        if (newGadgetable) ALL_FLAGS |= GADGETABLE_EFLAG; else ALL_FLAGS &= ~GADGETABLE_EFLAG;
        boolean oldGadgetableESet = (ALL_FLAGS & GADGETABLE_ESETFLAG) != 0;
        ALL_FLAGS |= GADGETABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19, oldGadgetable, newGadgetable, !oldGadgetableESet));
    }

    /**
     * Clears bits 27 and 28. The UNSET notification reports the old value and the false default
     * under feature number 19.
     */
    public void unsetGadgetable() {
        boolean oldGadgetable = (ALL_FLAGS & GADGETABLE_EFLAG) != 0;
        boolean oldGadgetableESet = (ALL_FLAGS & GADGETABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~GADGETABLE_EFLAG;
        ALL_FLAGS &= ~GADGETABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19, oldGadgetable, GADGETABLE_EDEFAULT, oldGadgetableESet));
    }

    public boolean isSetGadgetable() {
        return (ALL_FLAGS & GADGETABLE_ESETFLAG) != 0;
    }

    /**
     * Called by EMF when a contained preference definition leaves this container, for example when
     * it is added to another container. basicRemove drops it from the list without sending the
     * inverse update back to the child. Other feature numbers go to the superclass.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 12:
                // getPreferenceDefinitions() is used, not the field, so the call also works if the
                // list has not been created yet.
                return ((InternalEList)getPreferenceDefinitions()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Reflective read keyed by feature number. The resolve and coreType flags are ignored for
     * these features, since none is a resolvable reference; they are passed on only for numbers
     * not handled here.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                // Booleans are returned as the shared Boolean constants, so callers receive an
                // object even though the value lives in a bit.
                return isAllowRemote() ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return getAppliesTo();
            case 2:
                return isClosable() ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                return isCollapsable() ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return getIcon();
            case 5:
                return getId();
            case 6:
                return isScopeSensitive() ? Boolean.TRUE : Boolean.FALSE;
            case 7:
                return getWidget();
            case 8:
                return isZoomable() ? Boolean.TRUE : Boolean.FALSE;
            case 9:
                return getName();
            case 10:
                return isEditable() ? Boolean.TRUE : Boolean.FALSE;
            case 11:
                return isTitleAsHyperlink() ? Boolean.TRUE : Boolean.FALSE;
            case 12:
                // Returns the live containment list, creating it if needed. Changes made to the
                // returned list go straight into this object.
                return getPreferenceDefinitions();
            case 13:
                // The int is boxed into a new Integer on each call, so two reads give equal but
                // possibly distinct objects.
                return new Integer(getRefreshInterval());
            case 14:
                return getScopeSubteams();
            case 15:
                return isDynamicTitle() ? Boolean.TRUE : Boolean.FALSE;
            case 16:
                return getTrim();
            case 17:
                return getVersion();
            case 18:
                return isFilterable() ? Boolean.TRUE : Boolean.FALSE;
            case 19:
                return isGadgetable() ? Boolean.TRUE : Boolean.FALSE;
        }
        // Any number outside 0 to 19 is handled by EObjectImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Reflective write keyed by feature number. Each case casts newValue to the feature's type, so
     * a value of the wrong type throws ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // Unboxing means a null newValue for a boolean feature throws NullPointerException
                // instead of being treated as false.
                setAllowRemote(((Boolean)newValue).booleanValue());
                return;
            case 1:
                // Null is allowed here and becomes the default literal inside setAppliesTo.
                setAppliesTo((ViewletAudienceDTO)newValue);
                return;
            case 2:
                setClosable(((Boolean)newValue).booleanValue());
                return;
            case 3:
                setCollapsable(((Boolean)newValue).booleanValue());
                return;
            case 4:
                setIcon((String)newValue);
                return;
            case 5:
                setId((String)newValue);
                return;
            case 6:
                setScopeSensitive(((Boolean)newValue).booleanValue());
                return;
            case 7:
                setWidget((String)newValue);
                return;
            case 8:
                setZoomable(((Boolean)newValue).booleanValue());
                return;
            case 9:
                setName((String)newValue);
                return;
            case 10:
                setEditable(((Boolean)newValue).booleanValue());
                return;
            case 11:
                setTitleAsHyperlink(((Boolean)newValue).booleanValue());
                return;
            // Replaces the whole list content: existing children are cleared first, then every
            // element of the given collection is added in its order. newValue must be a Collection
            // of PreferenceDefinitionDTO.
            case 12:
                getPreferenceDefinitions().clear();
                getPreferenceDefinitions().addAll((Collection)newValue);
                return;
            case 13:
                // As with the booleans, a null Integer throws NullPointerException when unboxed.
                setRefreshInterval(((Integer)newValue).intValue());
                return;
            case 14:
                setScopeSubteams((String)newValue);
                return;
            case 15:
                setDynamicTitle(((Boolean)newValue).booleanValue());
                return;
            case 16:
                // Null is accepted and becomes the default trim literal inside setTrim.
                setTrim((TrimNameDTO)newValue);
                return;
            case 17:
                setVersion((String)newValue);
                return;
            case 18:
                setFilterable(((Boolean)newValue).booleanValue());
                return;
            case 19:
                setGadgetable(((Boolean)newValue).booleanValue());
                return;
        }
        // Numbers not handled here are passed to EObjectImpl.
        super.eSet(featureID, newValue);
    }

    /**
     * Reflective unset keyed by feature number. Each case delegates to the typed unsetter, so the
     * defaults, cleared bits and UNSET notifications are the same as when the typed method is
     * called directly.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetAllowRemote();
                return;
            case 1:
                unsetAppliesTo();
                return;
            case 2:
                unsetClosable();
                return;
            case 3:
                unsetCollapsable();
                return;
            case 4:
                unsetIcon();
                return;
            case 5:
                unsetId();
                return;
            case 6:
                unsetScopeSensitive();
                return;
            case 7:
                unsetWidget();
                return;
            case 8:
                unsetZoomable();
                return;
            case 9:
                unsetName();
                return;
            case 10:
                unsetEditable();
                return;
            case 11:
                unsetTitleAsHyperlink();
                return;
            // Only clears and marks the list unset if it already exists; it never creates it.
            case 12:
                unsetPreferenceDefinitions();
                return;
            case 13:
                unsetRefreshInterval();
                return;
            case 14:
                unsetScopeSubteams();
                return;
            case 15:
                unsetDynamicTitle();
                return;
            case 16:
                unsetTrim();
                return;
            case 17:
                unsetVersion();
                return;
            case 18:
                unsetFilterable();
                return;
            case 19:
                unsetGadgetable();
                return;
        }
        // Numbers outside 0 to 19 are passed to EObjectImpl.
        super.eUnset(featureID);
    }

    /**
     * Reflective set-state query. For scalar features it reads the set bit, not whether the value
     * differs from the default, so an explicit default value still counts as set.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetAllowRemote();
            case 1:
                return isSetAppliesTo();
            case 2:
                return isSetClosable();
            case 3:
                return isSetCollapsable();
            case 4:
                return isSetIcon();
            case 5:
                return isSetId();
            case 6:
                return isSetScopeSensitive();
            case 7:
                return isSetWidget();
            case 8:
                return isSetZoomable();
            case 9:
                return isSetName();
            case 10:
                return isSetEditable();
            case 11:
                return isSetTitleAsHyperlink();
            case 12:
                // Returns false when the list was never created, without creating it.
                return isSetPreferenceDefinitions();
            case 13:
                return isSetRefreshInterval();
            case 14:
                return isSetScopeSubteams();
            case 15:
                return isSetDynamicTitle();
            case 16:
                return isSetTrim();
            case 17:
                return isSetVersion();
            case 18:
                return isSetFilterable();
            case 19:
                return isSetGadgetable();
        }
        // Numbers outside 0 to 19 are passed to EObjectImpl.
        return super.eIsSet(featureID);
    }

    /**
     * Builds a one-line description: the superclass text, then each scalar feature as "name:
     * value" in feature-number order, or "<unset>" when its set bit is clear. Example: a fresh
     * object prints "(allowRemote: <unset>, appliesTo: <unset>, ...)". The preference definitions
     * list is not printed.
     */
    public String toString() {
        // A proxy has not been resolved, so its feature values are not printed and only the
        // superclass description is returned.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (allowRemote: ");
        // Booleans are printed from their bits, so an explicitly set false prints "false" while a
        // never-set one prints "<unset>".
        if ((ALL_FLAGS & ALLOW_REMOTE_ESETFLAG) != 0) result.append((ALL_FLAGS & ALLOW_REMOTE_EFLAG) != 0); else result.append("<unset>");
        result.append(", appliesTo: ");
        // A set enum prints the literal's string form. After setAppliesTo(null), this shows the
        // default literal because the set bit is raised.
        if ((ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0) result.append(appliesTo); else result.append("<unset>");
        result.append(", closable: ");
        if ((ALL_FLAGS & CLOSABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & CLOSABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", collapsable: ");
        if ((ALL_FLAGS & COLLAPSABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & COLLAPSABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", icon: ");
        // A string feature set to null prints "null", which is different from "<unset>".
        if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>");
        result.append(", id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", scopeSensitive: ");
        if ((ALL_FLAGS & SCOPE_SENSITIVE_ESETFLAG) != 0) result.append((ALL_FLAGS & SCOPE_SENSITIVE_EFLAG) != 0); else result.append("<unset>");
        result.append(", widget: ");
        if ((ALL_FLAGS & WIDGET_ESETFLAG) != 0) result.append(widget); else result.append("<unset>");
        result.append(", zoomable: ");
        if ((ALL_FLAGS & ZOOMABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & ZOOMABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", editable: ");
        if ((ALL_FLAGS & EDITABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & EDITABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", titleAsHyperlink: ");
        if ((ALL_FLAGS & TITLE_AS_HYPERLINK_ESETFLAG) != 0) result.append((ALL_FLAGS & TITLE_AS_HYPERLINK_EFLAG) != 0); else result.append("<unset>");
        result.append(", refreshInterval: ");
        // The interval is printed as a plain int when set, including an explicit 0.
        if ((ALL_FLAGS & REFRESH_INTERVAL_ESETFLAG) != 0) result.append(refreshInterval); else result.append("<unset>");
        result.append(", scopeSubteams: ");
        if ((ALL_FLAGS & SCOPE_SUBTEAMS_ESETFLAG) != 0) result.append(scopeSubteams); else result.append("<unset>");
        result.append(", dynamicTitle: ");
        if ((ALL_FLAGS & DYNAMIC_TITLE_ESETFLAG) != 0) result.append((ALL_FLAGS & DYNAMIC_TITLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", trim: ");
        if ((ALL_FLAGS & TRIM_ESETFLAG) != 0) result.append(trim); else result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>");
        result.append(", filterable: ");
        if ((ALL_FLAGS & FILTERABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & FILTERABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", gadgetable: ");
        if ((ALL_FLAGS & GADGETABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & GADGETABLE_EFLAG) != 0); else result.append("<unset>");
        // Closes the parenthesis opened before allowRemote so the feature list reads as one group
        // after the superclass text.
        result.append(')');
        return result.toString();
    }

}
