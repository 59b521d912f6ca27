/*
 * Exposes one bean-style property of an arbitrary model as a data-binding observable value, using
 * reflection. The constructor looks up a getter, trying the get prefix first and then the is
 * prefix. It also finds a setter that takes the getter's return type, plus the model's add and
 * remove property-change-listener methods. It then registers a listener that turns matching JFace
 * property events into value-change notifications. doGetValue and doSetValue call the reflected
 * accessors, and dispose unregisters the listener.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ObservableJFacePropertyValue extends AbstractObservableValue {

    private final Object model;

    private final String fieldName;

    /**
     * Holds the getter's return type, which is also the exact parameter type required of the
     * setter and the type reported by getValueType.
     */
    private Class<?> returnType;

    private Method setterMethod;

    private Method getterMethod;

    /**
     * This name is compared with PropertyChangeEvent.getProperty() and may differ from fieldName,
     * which only drives the accessor lookup.
     */
    private final String property;

    private IPropertyChangeListener listener;

    /**
     * Kept from construction so that dispose can unregister the same listener instance.
     */
    private Method removePropertyListenerMethod;

    private static String getSetterName(String fieldName) {
        return "set" + toMethodSuffix(fieldName); //$NON-NLS-1$
    }

    private static String getGetterName(String fieldName) {
        return "get" + toMethodSuffix(fieldName); //$NON-NLS-1$
    }

    private static String getBooleanGetterName(String fieldName) {
        return "is" + toMethodSuffix(fieldName); //$NON-NLS-1$
    }

    /**
     * Only the first character is capitalised: "readOnly" becomes "ReadOnly", so the getter looked
     * up is getReadOnly. A name that already starts uppercase is used unchanged, and an empty name
     * throws StringIndexOutOfBoundsException.
     */
    private static String toMethodSuffix(String fieldName) {
        if (Character.isLowerCase(fieldName.charAt(0))) {
            return Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        }
        return fieldName;
    }

    public ObservableJFacePropertyValue(Object model, String fieldName, String property) {
        // Binds to whatever Realm.getDefault() returns at construction time.
        this(Realm.getDefault(), model, fieldName, property);
    }

    public ObservableJFacePropertyValue(Realm realm, Object model, String fieldName, String property) {
        super(realm);
        this.model = model;
        this.fieldName = fieldName;
        this.property = property;
        try {
            try {
                String getterName = getGetterName(fieldName);
                // getMethod finds only public methods, inherited ones included; if getX is
                // missing, isX is tried, and a missing isX escapes to the outer catch.
                getterMethod = model.getClass().getMethod(getterName);
            }
            catch (NoSuchMethodException e) {
                String getterName = getBooleanGetterName(fieldName);
                getterMethod = model.getClass().getMethod(getterName);
            }
            returnType = getterMethod.getReturnType();
            // For a primitive getter such as boolean isEnabled(), this looks up
            // setEnabled(boolean), not setEnabled(Boolean).
            setterMethod = model.getClass().getMethod(getSetterName(fieldName), returnType);
            listener = new IPropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getProperty().equals(property)) {
                        // The diff is built from the event's old and new values rather than by
                        // re-reading the getter.
                        fireValueChange(Diffs.createValueDiff(event.getOldValue(), event.getNewValue()));
                    }
                }
            };
            Method addPropertyListenerMethod = model.getClass().getMethod("addPropertyChangeListener", IPropertyChangeListener.class); //$NON-NLS-1$
            removePropertyListenerMethod = model.getClass().getMethod("removePropertyChangeListener", IPropertyChangeListener.class);  //$NON-NLS-1$
            // Registration is the last step, so a failed method lookup never leaves a listener
            // attached to the model.
            addPropertyListenerMethod.invoke(model, listener);
        }
        catch (NoSuchMethodException e) {
            // Every reflection failure in the constructor surfaces as IllegalArgumentException, so
            // callers handle a single unchecked type.
            throw new IllegalArgumentException(e);
        }
        catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        try {
            // super.dispose() has already run at this point, and the reflection failures caught
            // below are logged rather than rethrown.
            removePropertyListenerMethod.invoke(model, listener);
        }
        catch (IllegalArgumentException e) {
            StatusUtil.log(this, e);
        }
        catch (IllegalAccessException e) {
            StatusUtil.log(this, e);
        }
        catch (InvocationTargetException e) {
            StatusUtil.log(this, e);
        }
    }

    @Override
    protected Object doGetValue() {
        try {
            // An exception thrown by the model's own getter arrives as InvocationTargetException
            // and is rethrown as IllegalStateException.
            return getterMethod.invoke(model);
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void doSetValue(Object value) {
        try {
            // The value must fit the setter's parameter type; a mismatch makes invoke throw
            // IllegalArgumentException, which is not caught here.
            setterMethod.invoke(model, value);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For example, this returns boolean.class for an isX getter that returns a primitive boolean.
     */
    public Object getValueType() {
        return returnType;
    }

    public String getFieldName() {
        return fieldName;
    }

}
