package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Oslc Dialog DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getDialogUri <em>Dialog Uri</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getHintWidth <em>Hint Width</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getHintHeight <em>Hint Height</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getResourceTypeUri <em>Resource Type Uri</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.OslcDialog_DTOImpl#getDomainUsageUri <em>Domain Usage Uri</em>}</li>
 * </ul>
 *
 */
 
public class OslcDialog_DTOImpl extends EObjectImpl implements OslcDialog_DTO {
  /**
     * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
     *
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     *
     * @see #getTitle()
     */
    protected String title = TITLE_EDEFAULT;
    /**
     * The flag representing whether the title attribute has been set.
     *
     */
    protected static final int TITLE_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
     *
     * @see #getLabel()
     */
    protected static final String LABEL_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
     *
     * @see #getLabel()
     */
    protected String label = LABEL_EDEFAULT;
    /**
     * The flag representing whether the label attribute has been set.
     *
     */
    protected static final int LABEL_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getDialogUri() <em>Dialog Uri</em>}' attribute.
     *
     * @see #getDialogUri()
     */
    protected static final String DIALOG_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getDialogUri() <em>Dialog Uri</em>}' attribute.
     *
     * @see #getDialogUri()
     */
    protected String dialogUri = DIALOG_URI_EDEFAULT;
    /**
     * The flag representing whether the dialogUri attribute has been set.
     *
     */
    protected static final int DIALOG_URI_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getHintWidth() <em>Hint Width</em>}' attribute.
     *
     * @see #getHintWidth()
     */
    protected static final String HINT_WIDTH_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getHintWidth() <em>Hint Width</em>}' attribute.
     *
     * @see #getHintWidth()
     */
    protected String hintWidth = HINT_WIDTH_EDEFAULT;
    /**
     * The flag representing whether the hintWidth attribute has been set.
     *
     */
    protected static final int HINT_WIDTH_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getHintHeight() <em>Hint Height</em>}' attribute.
     *
     * @see #getHintHeight()
     */
    protected static final String HINT_HEIGHT_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getHintHeight() <em>Hint Height</em>}' attribute.
     *
     * @see #getHintHeight()
     */
    protected String hintHeight = HINT_HEIGHT_EDEFAULT;
    /**
     * The flag representing whether the hintHeight attribute has been set.
     *
     */
    protected static final int HINT_HEIGHT_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getResourceTypeUri() <em>Resource Type Uri</em>}' attribute.
     *
     * @see #getResourceTypeUri()
     */
    protected static final String RESOURCE_TYPE_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getResourceTypeUri() <em>Resource Type Uri</em>}' attribute.
     *
     * @see #getResourceTypeUri()
     */
    protected String resourceTypeUri = RESOURCE_TYPE_URI_EDEFAULT;
    /**
     * The flag representing whether the resourceTypeUri attribute has been set.
     *
     */
    protected static final int RESOURCE_TYPE_URI_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getDomainUsageUri() <em>Domain Usage Uri</em>}' attribute.
     *
     * @see #getDomainUsageUri()
     */
    protected static final String DOMAIN_USAGE_URI_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getDomainUsageUri() <em>Domain Usage Uri</em>}' attribute.
     *
     * @see #getDomainUsageUri()
     */
    protected String domainUsageUri = DOMAIN_USAGE_URI_EDEFAULT;
    /**
     * The flag representing whether the domainUsageUri attribute has been set.
     *
     */
    protected static final int DOMAIN_USAGE_URI_ESETFLAG = 1 << 6;

    /**
     * Each of the seven attributes owns one bit of ALL_FLAGS, bits 0 to 6. A new attribute must
     * take bit 7 or higher, since a shared bit would let one attribute's set or unset change
     * another's isSet result. For example, after only setTitle and setDialogUri, ALL_FLAGS is 1 +
     * 4 = 5.
     */
    protected OslcDialog_DTOImpl() {
      super();
    }

    @Override
    protected EClass eStaticClass() {
      return RestPackage.Literals.OSLC_DIALOG_DTO;
    }

    @Override
    public String getTitle() {
      return title;
    }

    @Override
    public void setTitle(String newTitle) {
      String oldTitle = title;
      title = newTitle;
      // The old set state is read before the flag is raised, so the notification can report
      // whether this call changed the attribute from unset to set. Setting null still marks the
      // title as set.
      boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
      ALL_FLAGS |= TITLE_ESETFLAG;
      // Feature ID 0 must equal the title's case in eGet, eSet, eUnset and eIsSet. A repeated
      // value is not filtered out and still notifies.
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitle, title, !oldTitleESet));
    }

    @Override
    public void unsetTitle() {
      String oldTitle = title;
      boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
      // Unset restores the null default and clears bit 0. The notification flags a set-state
      // change only if the title had been set.
      title = TITLE_EDEFAULT;
      ALL_FLAGS &= ~TITLE_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    @Override
    public boolean isSetTitle() {
      // Only the flag decides this. After setTitle(null), getTitle() returns null yet isSetTitle()
      // returns true.
      if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) return true;
      return false;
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
      // Label uses feature ID 1 and bit 1 (value 2). Here the ID and the bit position coincide,
      // and both must change together with the switch cases if attributes are reordered.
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
      if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public String getDialogUri() {
      return dialogUri;
    }

    @Override
    public void setDialogUri(String newDialogUri) {
      String oldDialogUri = dialogUri;
      dialogUri = newDialogUri;
      boolean oldDialogUriESet = (ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0;
      ALL_FLAGS |= DIALOG_URI_ESETFLAG;
      // Dialog URI uses feature ID 2 and bit 2 (value 4). The string is stored as given, with no
      // URI parsing or check.
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDialogUri, dialogUri, !oldDialogUriESet));
    }

    @Override
    public void unsetDialogUri() {
      String oldDialogUri = dialogUri;
      boolean oldDialogUriESet = (ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0;
      dialogUri = DIALOG_URI_EDEFAULT;
      ALL_FLAGS &= ~DIALOG_URI_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDialogUri, DIALOG_URI_EDEFAULT, oldDialogUriESet));
    }

    @Override
    public boolean isSetDialogUri() {
      if ((ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public String getHintWidth() {
      return hintWidth;
    }

    @Override
    public void setHintWidth(String newHintWidth) {
      String oldHintWidth = hintWidth;
      hintWidth = newHintWidth;
      // Width and height hints are held as strings. Nothing here parses them or checks a range, so
      // any text, empty or null, is stored as given.
      boolean oldHintWidthESet = (ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0;
      ALL_FLAGS |= HINT_WIDTH_ESETFLAG;
      // Feature ID 3 must match case 3 below; hint height uses 4.
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 3, oldHintWidth, hintWidth, !oldHintWidthESet));
    }

    @Override
    public void unsetHintWidth() {
      String oldHintWidth = hintWidth;
      boolean oldHintWidthESet = (ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0;
      hintWidth = HINT_WIDTH_EDEFAULT;
      ALL_FLAGS &= ~HINT_WIDTH_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldHintWidth, HINT_WIDTH_EDEFAULT, oldHintWidthESet));
    }

    @Override
    public boolean isSetHintWidth() {
      if ((ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public String getHintHeight() {
      return hintHeight;
    }

    @Override
    public void setHintHeight(String newHintHeight) {
      String oldHintHeight = hintHeight;
      hintHeight = newHintHeight;
      boolean oldHintHeightESet = (ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0;
      ALL_FLAGS |= HINT_HEIGHT_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 4, oldHintHeight, hintHeight, !oldHintHeightESet));
    }

    @Override
    public void unsetHintHeight() {
      String oldHintHeight = hintHeight;
      boolean oldHintHeightESet = (ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0;
      hintHeight = HINT_HEIGHT_EDEFAULT;
      ALL_FLAGS &= ~HINT_HEIGHT_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldHintHeight, HINT_HEIGHT_EDEFAULT, oldHintHeightESet));
    }

    @Override
    public boolean isSetHintHeight() {
      if ((ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public String getResourceTypeUri() {
      return resourceTypeUri;
    }

    @Override
    public void setResourceTypeUri(String newResourceTypeUri) {
      String oldResourceTypeUri = resourceTypeUri;
      resourceTypeUri = newResourceTypeUri;
      boolean oldResourceTypeUriESet = (ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0;
      ALL_FLAGS |= RESOURCE_TYPE_URI_ESETFLAG;
      // Resource type URI is feature ID 5 with bit 5 (value 32). Domain usage URI is feature ID 6
      // with bit 6 (value 64).
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 5, oldResourceTypeUri, resourceTypeUri, !oldResourceTypeUriESet));
    }

    @Override
    public void unsetResourceTypeUri() {
      String oldResourceTypeUri = resourceTypeUri;
      boolean oldResourceTypeUriESet = (ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0;
      resourceTypeUri = RESOURCE_TYPE_URI_EDEFAULT;
      ALL_FLAGS &= ~RESOURCE_TYPE_URI_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldResourceTypeUri, RESOURCE_TYPE_URI_EDEFAULT, oldResourceTypeUriESet));
    }

    @Override
    public boolean isSetResourceTypeUri() {
      if ((ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0) return true;
      return false;
    }

    @Override
    public String getDomainUsageUri() {
      return domainUsageUri;
    }

    @Override
    public void setDomainUsageUri(String newDomainUsageUri) {
      String oldDomainUsageUri = domainUsageUri;
      domainUsageUri = newDomainUsageUri;
      boolean oldDomainUsageUriESet = (ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0;
      ALL_FLAGS |= DOMAIN_USAGE_URI_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDomainUsageUri, domainUsageUri, !oldDomainUsageUriESet));
    }

    @Override
    public void unsetDomainUsageUri() {
      String oldDomainUsageUri = domainUsageUri;
      boolean oldDomainUsageUriESet = (ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0;
      domainUsageUri = DOMAIN_USAGE_URI_EDEFAULT;
      ALL_FLAGS &= ~DOMAIN_USAGE_URI_ESETFLAG;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldDomainUsageUri, DOMAIN_USAGE_URI_EDEFAULT, oldDomainUsageUriESet));
    }

    @Override
    public boolean isSetDomainUsageUri() {
      if ((ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0) return true;
      return false;
    }

    // Feature IDs 0..6 follow the order of the attributes above.
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
      // IDs outside 0 to 6 fall through to the inherited handling.
      switch (featureID) {
        case 0:
          return getTitle();
        case 1:
          return getLabel();
        case 2:
          return getDialogUri();
        case 3:
          return getHintWidth();
        case 4:
          return getHintHeight();
        case 5:
          return getResourceTypeUri();
        case 6:
          return getDomainUsageUri();
      }
      return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
      // Each cast accepts a String or null. Any other type throws ClassCastException before the
      // setter runs, leaving the attribute unchanged.
      switch (featureID) {
        case 0:
          setTitle((String)newValue);
          return;
        case 1:
          setLabel((String)newValue);
          return;
        case 2:
          setDialogUri((String)newValue);
          return;
        case 3:
          setHintWidth((String)newValue);
          return;
        case 4:
          setHintHeight((String)newValue);
          return;
        case 5:
          setResourceTypeUri((String)newValue);
          return;
        case 6:
          setDomainUsageUri((String)newValue);
          return;
      }
      super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
      // Each case restores the null default and clears that attribute's bit, the same as calling
      // the unset method directly.
      switch (featureID) {
        case 0:
          unsetTitle();
          return;
        case 1:
          unsetLabel();
          return;
        case 2:
          unsetDialogUri();
          return;
        case 3:
          unsetHintWidth();
          return;
        case 4:
          unsetHintHeight();
          return;
        case 5:
          unsetResourceTypeUri();
          return;
        case 6:
          unsetDomainUsageUri();
          return;
      }
      super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
      // This reports the set bit, not whether the value is non-null.
      switch (featureID) {
        case 0:
          return isSetTitle();
        case 1:
          return isSetLabel();
        case 2:
          return isSetDialogUri();
        case 3:
          return isSetHintWidth();
        case 4:
          return isSetHintHeight();
        case 5:
          return isSetResourceTypeUri();
        case 6:
          return isSetDomainUsageUri();
      }
      return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
      // A proxy prints only the inherited form.
      if (eIsProxy()) return super.toString();

      StringBuffer result = new StringBuffer(super.toString());
      result.append(" (title: ");
      // Unset attributes print "<unset>" and ones set to null print "null". With only the title
      // set to "A", the output continues " (title: A, label: <unset>, dialogUri: <unset>, ...)".
      if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
      result.append(", label: ");
      if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
      result.append(", dialogUri: ");
      if ((ALL_FLAGS & DIALOG_URI_ESETFLAG) != 0) result.append(dialogUri); else result.append("<unset>");
      result.append(", hintWidth: ");
      if ((ALL_FLAGS & HINT_WIDTH_ESETFLAG) != 0) result.append(hintWidth); else result.append("<unset>");
      result.append(", hintHeight: ");
      if ((ALL_FLAGS & HINT_HEIGHT_ESETFLAG) != 0) result.append(hintHeight); else result.append("<unset>");
      result.append(", resourceTypeUri: ");
      if ((ALL_FLAGS & RESOURCE_TYPE_URI_ESETFLAG) != 0) result.append(resourceTypeUri); else result.append("<unset>");
      result.append(", domainUsageUri: ");
      if ((ALL_FLAGS & DOMAIN_USAGE_URI_ESETFLAG) != 0) result.append(domainUsageUri); else result.append("<unset>");
      result.append(')');
      return result.toString();
    }

} // OslcDialog_DTOImpl
