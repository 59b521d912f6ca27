/*
 * Holds seven optional string attributes describing a picker as an EMF object that remembers, for
 * each attribute, whether it was explicitly set. Each attribute has four methods: a getter, a
 * setter that stores the value and raises its bit in ALL_FLAGS, an unset method that restores null
 * and clears the bit, and an isSet query that reads the bit. The reflective eGet, eSet, eUnset and
 * eIsSet methods map feature numbers 0 to 6 onto those typed methods. Each setter and unset method
 * sends that same number in its change notification when observers are attached. toString reads
 * the same bits, so its output reflects set state rather than only the stored value.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PickerDescriptionDTOImpl extends EObjectImpl implements PickerDescriptionDTO {
    /**
     * Bit set of explicitly set attributes, where bit n belongs to the attribute with feature
     * number n; setting title and then url leaves it at 1 | 4 = 5. It starts at 0 (nothing set),
     * and despite its constant-style name it is a per-instance field.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The null default is used both by the field initializer and by unsetTitle, so a cleared title
     * and a never-touched title both read as null; only the flag tells them apart from an explicit
     * setTitle(null).
     */
    protected static final String TITLE_EDEFAULT = null;
    protected String title = TITLE_EDEFAULT;
    /**
     * Each ESETFLAG constant is a distinct single bit, 1 << 0 through 1 << 6, used to test, raise
     * or clear one attribute's state in ALL_FLAGS; a new attribute would need the next unused
     * shift to avoid sharing a bit.
     */
    protected static final int TITLE_ESETFLAG = 1 << 0;

    protected static final String LABEL_EDEFAULT = null;
    protected String label = LABEL_EDEFAULT;
    protected static final int LABEL_ESETFLAG = 1 << 1;

    protected static final String URL_EDEFAULT = null;
    protected String url = URL_EDEFAULT;
    protected static final int URL_ESETFLAG = 1 << 2;

    protected static final String WIDTH_HINT_EDEFAULT = null;
    protected String widthHint = WIDTH_HINT_EDEFAULT;
    protected static final int WIDTH_HINT_ESETFLAG = 1 << 3;

    protected static final String HEIGHT_HINT_EDEFAULT = null;
    protected String heightHint = HEIGHT_HINT_EDEFAULT;
    protected static final int HEIGHT_HINT_ESETFLAG = 1 << 4;

    protected static final String NAMESPACE_EDEFAULT = null;
    protected String namespace = NAMESPACE_EDEFAULT;
    protected static final int NAMESPACE_ESETFLAG = 1 << 5;

    protected static final String PICKER_TYPE_EDEFAULT = null;
    protected String pickerType = PICKER_TYPE_EDEFAULT;
    protected static final int PICKER_TYPE_ESETFLAG = 1 << 6;

    /**
     * Protected, so outside this package and its subclasses instances come from
     * RestFactoryImpl.createPickerDescriptionDTO, which calls this constructor.
     */
    protected PickerDescriptionDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Supplies the metaclass from RestPackage.Literals that EObjectImpl uses when this object
        // is handled reflectively.
        return RestPackage.Literals.PICKER_DESCRIPTION_DTO;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String newTitle) {
        // The old value and old set state are captured before anything changes, so the
        // notification can report both the previous value and whether this call moved the
        // attribute from unset to set.
        String oldTitle = title;
        title = newTitle;
        // Must be read before the bit is raised on the next line; swapping the two would always
        // report the attribute as already set.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        // A notification is built only when eNotificationRequired reports listeners. Its last
        // argument is true only for the first set after construction or after an unset. No
        // equality check is made, so setting the same value again, or null, still marks the
        // attribute set and notifies.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitle, title, !oldTitleESet));
    }

    @Override
    public void unsetTitle() {
        String oldTitle = title;
        // Captured before clearing so the UNSET notification can tell listeners whether the
        // attribute had been set; a second unsetTitle in a row reports false.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        // The value is reset to the null default and the bit is cleared, so afterwards getTitle
        // returns null and isSetTitle returns false.
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    @Override
    public boolean isSetTitle() {
        // Answers from the flag alone: after setTitle(null) this returns true even though getTitle
        // returns the same null an unset title reads.
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String newLabel) {
        String oldLabel = label;
        label = newLabel;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        ALL_FLAGS |= LABEL_ESETFLAG;
        // Feature number 1 here must match label's case in the four reflective switches below, or
        // listeners would see the change reported against a different attribute.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLabel, label, !oldLabelESet));
    }

    @Override
    public void unsetLabel() {
        String oldLabel = label;
        boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
        label = LABEL_EDEFAULT;
        ALL_FLAGS &= ~LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldLabel, LABEL_EDEFAULT, oldLabelESet));
    }

    @Override
    public boolean isSetLabel() {
        return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String newUrl) {
        String oldUrl = url;
        url = newUrl;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldUrl, url, !oldUrlESet));
    }

    @Override
    public void unsetUrl() {
        String oldUrl = url;
        boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
        url = URL_EDEFAULT;
        ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldUrl, URL_EDEFAULT, oldUrlESet));
    }

    @Override
    public boolean isSetUrl() {
        return (ALL_FLAGS & URL_ESETFLAG) != 0;
    }

    @Override
    public String getWidthHint() {
        return widthHint;
    }

    @Override
    public void setWidthHint(String newWidthHint) {
        // The hints are plain strings, so nothing here parses or range-checks them; any text,
        // including null, is stored and marked set.
        String oldWidthHint = widthHint;
        widthHint = newWidthHint;
        boolean oldWidthHintESet = (ALL_FLAGS & WIDTH_HINT_ESETFLAG) != 0;
        ALL_FLAGS |= WIDTH_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldWidthHint, widthHint, !oldWidthHintESet));
    }

    @Override
    public void unsetWidthHint() {
        String oldWidthHint = widthHint;
        boolean oldWidthHintESet = (ALL_FLAGS & WIDTH_HINT_ESETFLAG) != 0;
        widthHint = WIDTH_HINT_EDEFAULT;
        ALL_FLAGS &= ~WIDTH_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldWidthHint, WIDTH_HINT_EDEFAULT, oldWidthHintESet));
    }

    @Override
    public boolean isSetWidthHint() {
        return (ALL_FLAGS & WIDTH_HINT_ESETFLAG) != 0;
    }

    @Override
    public String getHeightHint() {
        return heightHint;
    }

    @Override
    public void setHeightHint(String newHeightHint) {
        String oldHeightHint = heightHint;
        heightHint = newHeightHint;
        boolean oldHeightHintESet = (ALL_FLAGS & HEIGHT_HINT_ESETFLAG) != 0;
        ALL_FLAGS |= HEIGHT_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldHeightHint, heightHint, !oldHeightHintESet));
    }

    @Override
    public void unsetHeightHint() {
        String oldHeightHint = heightHint;
        boolean oldHeightHintESet = (ALL_FLAGS & HEIGHT_HINT_ESETFLAG) != 0;
        heightHint = HEIGHT_HINT_EDEFAULT;
        ALL_FLAGS &= ~HEIGHT_HINT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldHeightHint, HEIGHT_HINT_EDEFAULT, oldHeightHintESet));
    }

    @Override
    public boolean isSetHeightHint() {
        return (ALL_FLAGS & HEIGHT_HINT_ESETFLAG) != 0;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public void setNamespace(String newNamespace) {
        String oldNamespace = namespace;
        namespace = newNamespace;
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        ALL_FLAGS |= NAMESPACE_ESETFLAG;
        // Same flow as setTitle under feature number 5; the namespace string is stored without
        // validation.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldNamespace, namespace, !oldNamespaceESet));
    }

    @Override
    public void unsetNamespace() {
        String oldNamespace = namespace;
        boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
        namespace = NAMESPACE_EDEFAULT;
        ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
    }

    @Override
    public boolean isSetNamespace() {
        return (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
    }

    @Override
    public String getPickerType() {
        return pickerType;
    }

    @Override
    public void setPickerType(String newPickerType) {
        String oldPickerType = pickerType;
        pickerType = newPickerType;
        boolean oldPickerTypeESet = (ALL_FLAGS & PICKER_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= PICKER_TYPE_ESETFLAG;
        // Feature number 6 is the highest this class handles; the reflective switches pass any
        // larger number to the superclass.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldPickerType, pickerType, !oldPickerTypeESet));
    }

    @Override
    public void unsetPickerType() {
        String oldPickerType = pickerType;
        boolean oldPickerTypeESet = (ALL_FLAGS & PICKER_TYPE_ESETFLAG) != 0;
        pickerType = PICKER_TYPE_EDEFAULT;
        ALL_FLAGS &= ~PICKER_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldPickerType, PICKER_TYPE_EDEFAULT, oldPickerTypeESet));
    }

    @Override
    public boolean isSetPickerType() {
        return (ALL_FLAGS & PICKER_TYPE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Dispatches by feature number to the typed getters. resolve and coreType play no part for
        // these string attributes, and numbers outside 0 to 6 fall through to EObjectImpl.
        switch (featureID) {
            case 0:
                return getTitle();
            case 1:
                return getLabel();
            case 2:
                return getUrl();
            case 3:
                return getWidthHint();
            case 4:
                return getHeightHint();
            case 5:
                return getNamespace();
            case 6:
                return getPickerType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // newValue is cast to String before the setter runs, so a non-string value throws
        // ClassCastException with no state changed. A null value passes the cast and is recorded
        // as explicitly set.
        switch (featureID) {
            case 0:
                setTitle((String)newValue);
                return;
            case 1:
                setLabel((String)newValue);
                return;
            case 2:
                setUrl((String)newValue);
                return;
            case 3:
                setWidthHint((String)newValue);
                return;
            case 4:
                setHeightHint((String)newValue);
                return;
            case 5:
                setNamespace((String)newValue);
                return;
            case 6:
                setPickerType((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Goes through the typed unset methods, so reflective clearing also clears the flag bit
        // and notifies, just like a direct call.
        switch (featureID) {
            case 0:
                unsetTitle();
                return;
            case 1:
                unsetLabel();
                return;
            case 2:
                unsetUrl();
                return;
            case 3:
                unsetWidthHint();
                return;
            case 4:
                unsetHeightHint();
                return;
            case 5:
                unsetNamespace();
                return;
            case 6:
                unsetPickerType();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the flag bit rather than comparing the value with the default, so an explicitly
        // set null counts as set here too.
        switch (featureID) {
            case 0:
                return isSetTitle();
            case 1:
                return isSetLabel();
            case 2:
                return isSetUrl();
            case 3:
                return isSetWidthHint();
            case 4:
                return isSetHeightHint();
            case 5:
                return isSetNamespace();
            case 6:
                return isSetPickerType();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // For a proxy only the superclass form is printed, with no attributes.
        if (eIsProxy())
            return super.toString();

        // With only title set to "Pick", the text after the superclass part is " (title: Pick,
        // label: <unset>, url: <unset>, widthHint: <unset>, heightHint: <unset>, namespace:
        // <unset>, pickerType: <unset>)"; an explicitly set null prints as null, not <unset>.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
            result.append(title);
        else
            result.append("<unset>");
        result.append(", label: ");
        if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
            result.append(label);
        else
            result.append("<unset>");
        result.append(", url: ");
        if ((ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(url);
        else
            result.append("<unset>");
        result.append(", widthHint: ");
        if ((ALL_FLAGS & WIDTH_HINT_ESETFLAG) != 0)
            result.append(widthHint);
        else
            result.append("<unset>");
        result.append(", heightHint: ");
        if ((ALL_FLAGS & HEIGHT_HINT_ESETFLAG) != 0)
            result.append(heightHint);
        else
            result.append("<unset>");
        result.append(", namespace: ");
        if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0)
            result.append(namespace);
        else
            result.append("<unset>");
        result.append(", pickerType: ");
        if ((ALL_FLAGS & PICKER_TYPE_ESETFLAG) != 0)
            result.append(pickerType);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //PickerDescriptionDTOImpl
