package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * This class extends EObjectImpl directly, so it uses feature ids 0 to 4 with no offset: label,
 * enabled, color, priority, expression. These ids are taken to match the ids COLORIZE_DTO reports.
 * ALL_FLAGS uses bits 0 to 5: label set, enabled value, enabled set, color set, priority set and
 * expression set. Example: a fresh object after setEnabled(true) and setPriority(5) holds 2 + 4 +
 * 16 = 22.
 */
public class ColorizeDTOImpl extends EObjectImpl implements ColorizeDTO {

    /**
     * Bit field holding the boolean attribute values and the set states of
     * the attributes.
     */
    protected int ALL_FLAGS = 0;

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
     */
    protected static final int LABEL_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #isEnabled() <em>Enabled</em>}'
     * attribute.
     * 
     * @see #isEnabled()
     */
    protected static final boolean ENABLED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isEnabled()
     * <em>Enabled</em>}' attribute.
     */
    protected static final int ENABLED_EFLAG = 1 << 1;

    /**
     * The flag representing whether the enabled attribute has been set.
     */
    protected static final int ENABLED_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getColor() <em>Color</em>}' attribute.
     * 
     * @see #getColor()
     */
    protected static final String COLOR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getColor() <em>Color</em>}' attribute.
     * 
     * @see #getColor()
     */
    protected String color = COLOR_EDEFAULT;

    /**
     * The flag representing whether the color attribute has been set.
     */
    protected static final int COLOR_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getPriority() <em>Priority</em>}'
     * attribute.
     * 
     * @see #getPriority()
     */
    protected static final int PRIORITY_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getPriority() <em>Priority</em>}'
     * attribute.
     * 
     * @see #getPriority()
     */
    protected int priority = PRIORITY_EDEFAULT;

    /**
     * The flag representing whether the priority attribute has been set.
     */
    protected static final int PRIORITY_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getExpression() <em>Expression</em>}'
     * attribute.
     * 
     * @see #getExpression()
     */
    protected static final String EXPRESSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getExpression() <em>Expression</em>}'
     * attribute.
     * 
     * @see #getExpression()
     */
    protected String expression = EXPRESSION_EDEFAULT;

    /**
     * The flag representing whether the expression attribute has been set.
     */
    protected static final int EXPRESSION_ESETFLAG = 1 << 5;

    /**
     * Protected, so only subclasses and code in this package can construct it directly.
     */
    protected ColorizeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.COLORIZE_DTO;
    }

    /**
     * Returns the value of the '<em><b>Label</b></em>' attribute.
     * 
     * @return the value of the '<em>Label</em>' attribute.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Sets the value of the '{@link ColorizeDTO#getLabel <em>Label</em>}'
     * attribute.
     * 
     * @param newLabel
     *            the new value of the '<em>Label</em>' attribute.
     * @see #isSetLabel()
     * @see #getLabel()
     * @see #unsetLabel()
     */
    public void setLabel(String newLabel) {
        String oldLabel = this.label;
        this.label = newLabel;
        // The set state is read before the bit is raised, so the notification's last argument is
        // true only on the first set since construction or the last unset. Setting null still
        // counts as set and notifies.
        boolean oldLabelESet = (this.ALL_FLAGS & LABEL_ESETFLAG) != 0;
        this.ALL_FLAGS |= LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldLabel, this.label, !oldLabelESet));
    }

    /**
     * Unsets the value of the '{@link ColorizeDTO#getLabel <em>Label</em>}'
     * attribute.
     * 
     * @see #isSetLabel()
     * @see #getLabel()
     * @see #setLabel(String)
     */
    public void unsetLabel() {
        // Value and set state are captured before clearing, so the UNSET notification reports
        // them. Its last argument is true only if the label had been set.
        String oldLabel = this.label;
        boolean oldLabelESet = (this.ALL_FLAGS & LABEL_ESETFLAG) != 0;
        this.label = LABEL_EDEFAULT;
        this.ALL_FLAGS &= ~LABEL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldLabel, LABEL_EDEFAULT, oldLabelESet));
    }

    /**
     * Returns whether the value of the '{@link ColorizeDTO#getLabel
     * <em>Label</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Label</em>' attribute is set.
     * @see #unsetLabel()
     * @see #getLabel()
     * @see #setLabel(String)
     */
    public boolean isSetLabel() {
        return ((this.ALL_FLAGS & LABEL_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Enabled</b></em>' attribute.
     * 
     * @return the value of the '<em>Enabled</em>' attribute.
     */
    public boolean isEnabled() {
        // A cleared bit reads as false, which is ENABLED_EDEFAULT. Unset relies on the default
        // being false.
        return ((this.ALL_FLAGS & ENABLED_EFLAG) != 0);
    }

    /**
     * Sets the value of the '{@link ColorizeDTO#isEnabled <em>Enabled</em>}'
     * attribute.
     * 
     * @param newEnabled
     *            the new value of the '<em>Enabled</em>' attribute.
     * @see #isSetEnabled()
     * @see #isEnabled()
     * @see #unsetEnabled()
     */
    public void setEnabled(boolean newEnabled) {
        // The old value is read before the bit changes, so the notification reports the value that
        // was replaced. On a fresh object, setEnabled(true) adds 2 + 4 = 6 to ALL_FLAGS.
        boolean oldEnabled = (this.ALL_FLAGS & ENABLED_EFLAG) != 0;
        if (newEnabled)
            this.ALL_FLAGS |= ENABLED_EFLAG;
        else
            this.ALL_FLAGS &= ~ENABLED_EFLAG;
        boolean oldEnabledESet = (this.ALL_FLAGS & ENABLED_ESETFLAG) != 0;
        this.ALL_FLAGS |= ENABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldEnabled, newEnabled, !oldEnabledESet));
    }

    /**
     * Unsets the value of the '{@link ColorizeDTO#isEnabled <em>Enabled</em>}'
     * attribute.
     * 
     * @see #isSetEnabled()
     * @see #isEnabled()
     * @see #setEnabled(boolean)
     */
    public void unsetEnabled() {
        boolean oldEnabled = (this.ALL_FLAGS & ENABLED_EFLAG) != 0;
        boolean oldEnabledESet = (this.ALL_FLAGS & ENABLED_ESETFLAG) != 0;
        // After unset, isEnabled() is false, as with setEnabled(false), but isSetEnabled() is also
        // false. toString shows "<unset>" rather than "false".
        this.ALL_FLAGS &= ~ENABLED_EFLAG;
        this.ALL_FLAGS &= ~ENABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldEnabled, ENABLED_EDEFAULT,
                    oldEnabledESet));
    }

    /**
     * Returns whether the value of the '{@link ColorizeDTO#isEnabled
     * <em>Enabled</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Enabled</em>' attribute is set.
     * @see #unsetEnabled()
     * @see #isEnabled()
     * @see #setEnabled(boolean)
     */
    public boolean isSetEnabled() {
        return ((this.ALL_FLAGS & ENABLED_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Color</b></em>' attribute.
     * 
     * @return the value of the '<em>Color</em>' attribute.
     */
    public String getColor() {
        return this.color;
    }

    /**
     * Sets the value of the '{@link ColorizeDTO#getColor <em>Color</em>}'
     * attribute.
     * 
     * @param newColor
     *            the new value of the '<em>Color</em>' attribute.
     * @see #isSetColor()
     * @see #getColor()
     * @see #unsetColor()
     */
    public void setColor(String newColor) {
        String oldColor = this.color;
        this.color = newColor;
        boolean oldColorESet = (this.ALL_FLAGS & COLOR_ESETFLAG) != 0;
        this.ALL_FLAGS |= COLOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldColor, this.color, !oldColorESet));
    }

    /**
     * Unsets the value of the '{@link ColorizeDTO#getColor <em>Color</em>}'
     * attribute.
     * 
     * @see #isSetColor()
     * @see #getColor()
     * @see #setColor(String)
     */
    public void unsetColor() {
        String oldColor = this.color;
        boolean oldColorESet = (this.ALL_FLAGS & COLOR_ESETFLAG) != 0;
        this.color = COLOR_EDEFAULT;
        this.ALL_FLAGS &= ~COLOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldColor, COLOR_EDEFAULT, oldColorESet));
    }

    /**
     * Returns whether the value of the '{@link ColorizeDTO#getColor
     * <em>Color</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Color</em>' attribute is set.
     * @see #unsetColor()
     * @see #getColor()
     * @see #setColor(String)
     */
    public boolean isSetColor() {
        return ((this.ALL_FLAGS & COLOR_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Priority</b></em>' attribute.
     * 
     * @return the value of the '<em>Priority</em>' attribute.
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Sets the value of the '{@link ColorizeDTO#getPriority <em>Priority</em>}
     * ' attribute.
     * 
     * @param newPriority
     *            the new value of the '<em>Priority</em>' attribute.
     * @see #isSetPriority()
     * @see #getPriority()
     * @see #unsetPriority()
     */
    public void setPriority(int newPriority) {
        // setPriority(0) marks the attribute set even though 0 equals PRIORITY_EDEFAULT.
        // isSetPriority() then returns true, and toString prints 0 instead of "<unset>".
        int oldPriority = this.priority;
        this.priority = newPriority;
        boolean oldPriorityESet = (this.ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
        this.ALL_FLAGS |= PRIORITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldPriority, this.priority, !oldPriorityESet));
    }

    /**
     * Unsets the value of the '{@link ColorizeDTO#getPriority <em>Priority</em>}
     * ' attribute.
     * 
     * @see #isSetPriority()
     * @see #getPriority()
     * @see #setPriority(int)
     */
    public void unsetPriority() {
        // After unset, getPriority() returns 0, the same as an explicit setPriority(0). Only
        // isSetPriority() tells the two apart.
        int oldPriority = this.priority;
        boolean oldPriorityESet = (this.ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
        this.priority = PRIORITY_EDEFAULT;
        this.ALL_FLAGS &= ~PRIORITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldPriority, PRIORITY_EDEFAULT,
                    oldPriorityESet));
    }

    /**
     * Returns whether the value of the '{@link ColorizeDTO#getPriority
     * <em>Priority</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Priority</em>' attribute is set.
     * @see #unsetPriority()
     * @see #getPriority()
     * @see #setPriority(int)
     */
    public boolean isSetPriority() {
        return ((this.ALL_FLAGS & PRIORITY_ESETFLAG) != 0);
    }

    /**
     * Returns the value of the '<em><b>Expression</b></em>' attribute.
     * 
     * @return the value of the '<em>Expression</em>' attribute.
     */
    public String getExpression() {
        return this.expression;
    }

    /**
     * Sets the value of the '{@link ColorizeDTO#getExpression <em>Expression</em>}
     * ' attribute.
     * 
     * @param newExpression
     *            the new value of the '<em>Expression</em>' attribute.
     * @see #isSetExpression()
     * @see #getExpression()
     * @see #unsetExpression()
     */
    public void setExpression(String newExpression) {
        String oldExpression = this.expression;
        this.expression = newExpression;
        boolean oldExpressionESet = (this.ALL_FLAGS & EXPRESSION_ESETFLAG) != 0;
        this.ALL_FLAGS |= EXPRESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldExpression, this.expression,
                    !oldExpressionESet));
    }

    /**
     * Unsets the value of the '{@link ColorizeDTO#getExpression
     * <em>Expression</em>}' attribute.
     * 
     * @see #isSetExpression()
     * @see #getExpression()
     * @see #setExpression(String)
     */
    public void unsetExpression() {
        String oldExpression = this.expression;
        boolean oldExpressionESet = (this.ALL_FLAGS & EXPRESSION_ESETFLAG) != 0;
        this.expression = EXPRESSION_EDEFAULT;
        this.ALL_FLAGS &= ~EXPRESSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldExpression, EXPRESSION_EDEFAULT,
                    oldExpressionESet));
    }

    /**
     * Returns whether the value of the '{@link ColorizeDTO#getExpression
     * <em>Expression</em>}' attribute is set.
     * 
     * @return whether the value of the '<em>Expression</em>' attribute is set.
     * @see #unsetExpression()
     * @see #getExpression()
     * @see #setExpression(String)
     */
    public boolean isSetExpression() {
        return ((this.ALL_FLAGS & EXPRESSION_ESETFLAG) != 0);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Ids are used as given. Any id outside 0 to 4 goes to EObjectImpl. Priority is boxed into
        // a new Integer on every call, so two calls give equal but not identical objects.
        switch (featureID) {
            case 0:
                return getLabel();
            case 1:
                return isEnabled() ? Boolean.TRUE : Boolean.FALSE;
            case 2:
                return getColor();
            case 3:
                return new Integer(getPriority());
            case 4:
                return getExpression();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Enabled needs a non-null Boolean and priority a non-null Integer. A null or wrongly
        // typed value for them throws. The string attributes accept null and record it as set.
        switch (featureID) {
            case 0:
                setLabel((String)newValue);
                return;
            case 1:
                setEnabled(((Boolean)newValue).booleanValue());
                return;
            case 2:
                setColor((String)newValue);
                return;
            case 3:
                setPriority(((Integer)newValue).intValue());
                return;
            case 4:
                setExpression((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Resets to the defaults: null for label, color and expression, false for enabled and 0
        // for priority.
        switch (featureID) {
            case 0:
                unsetLabel();
                return;
            case 1:
                unsetEnabled();
                return;
            case 2:
                unsetColor();
                return;
            case 3:
                unsetPriority();
                return;
            case 4:
                unsetExpression();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bit, not whether the value differs from the default.
        switch (featureID) {
            case 0:
                return isSetLabel();
            case 1:
                return isSetEnabled();
            case 2:
                return isSetColor();
            case 3:
                return isSetPriority();
            case 4:
                return isSetExpression();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the EObjectImpl form, without attribute values.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (label: ");
        // Each attribute prints its value only while its set bit is on. An explicitly set null
        // prints "null", while a never-set attribute prints "<unset>".
        if ((this.ALL_FLAGS & LABEL_ESETFLAG) != 0)
            result.append(this.label);
        else
            result.append("<unset>");
        result.append(", enabled: ");
        if ((this.ALL_FLAGS & ENABLED_ESETFLAG) != 0)
            result.append((this.ALL_FLAGS & ENABLED_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", color: ");
        if ((this.ALL_FLAGS & COLOR_ESETFLAG) != 0)
            result.append(this.color);
        else
            result.append("<unset>");
        result.append(", priority: ");
        if ((this.ALL_FLAGS & PRIORITY_ESETFLAG) != 0)
            result.append(this.priority);
        else
            result.append("<unset>");
        result.append(", expression: ");
        if ((this.ALL_FLAGS & EXPRESSION_ESETFLAG) != 0)
            result.append(this.expression);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ColorizeDTOImpl
