package com.ibm.team.rtc.common.scriptengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Base class implementation for wrapper types for objects as exposed to the script environment. Instances of subtypes
 * of this class can be directly accessed and manipulated from Javascript.
 */
public abstract class AbstractScriptable implements Scriptable {

    /**
     * Possible script property attributes.
     */
    public enum PropertyAttribute {
        /**
         * Equivalent to element with attribute {@link ScriptableObject#READONLY} set.
         */
        READONLY,
        /**
         * Equivalent to element with attribute {@link ScriptableObject#DONTENUM} set.
         */
        DONTENUM,
        /**
         * Equivalent to element with attribute {@link ScriptableObject#PERMANENT} set.
         */
        PERMANENT
    }

    /**
     * Abstraction for a custom property getter/setter.
     */
    public interface PropertyAccessor {
        /**
         * @return Flag that indicates whether this property is readonly.
         */
        boolean isReadonly();

        /**
         * Retrieves the property value.
         */
        Object getValue(Scriptable start);

        /**
         * Sets this property.
         */
        void setValue(Scriptable start, Object value);
    }

    /**
     * Holds one property's value together with its attributes. The attribute set is kept as
     * passed, not copied.
     */
    private abstract static class PropertyContainer {
        private final EnumSet<PropertyAttribute> fAttributes;

        public PropertyContainer(EnumSet<PropertyAttribute> attributes) {
            fAttributes = attributes;
        }

        /**
         * Plain values are always writable; only accessor-backed properties can report otherwise.
         */
        public boolean canWrite() {
            return true;
        }

        public abstract Object getValue(Scriptable start);

        public abstract boolean setValue(Scriptable start, Object value);

        public boolean isAttribute(PropertyAttribute attribute) {
            return fAttributes.contains(attribute);
        }
    }

    /**
     * Property backed by a stored value. The one-argument constructor gives no attributes and is
     * used for properties created by script assignment.
     */
    private static class ValuePropertyContainer extends PropertyContainer {
        private Object fValue;

        public ValuePropertyContainer(Object value) {
            this(value, EnumSet.noneOf(PropertyAttribute.class));
        }

        public ValuePropertyContainer(Object value, EnumSet<PropertyAttribute> attributes) {
            super(attributes);
            fValue = value;
        }

        @Override
        public Object getValue(Scriptable start) {
            return fValue;
        }

        @Override
        public boolean setValue(Scriptable start, Object value) {
            fValue = value;
            return true;
        }
    }

    /**
     * Property whose reads and writes go to a PropertyAccessor, passing the start object through
     * unchanged.
     */
    private static class PropertyAccessorPropertyContainer extends PropertyContainer {
        private PropertyAccessor fPropertyAccessor;

        public PropertyAccessorPropertyContainer(PropertyAccessor propertyAccessor, EnumSet<PropertyAttribute> attributes) {
            super(attributes);
            fPropertyAccessor = propertyAccessor;
        }

        @Override
        public boolean canWrite() {
            return !fPropertyAccessor.isReadonly();
        }

        @Override
        public Object getValue(Scriptable start) {
            return fPropertyAccessor.getValue(start);
        }

        @Override
        public boolean setValue(Scriptable start, Object value) {
            // A readonly accessor drops the write but still reports it as handled, so put() never
            // forwards it to the start object.
            if (fPropertyAccessor.isReadonly()) {
                // TODO ignore in readonly mode?
                return true;
            }
            fPropertyAccessor.setValue(start, value);
            return true;
        }
    }

    /**
     * Concurrent map. A null property name throws rather than being stored, and iteration order is
     * unspecified.
     */
    private final Map<String, PropertyContainer> fProperties;
    private Scriptable fParentScope;
    private Scriptable fPrototype;

    protected AbstractScriptable() {
        fProperties = new ConcurrentHashMap<String, PropertyContainer>();
    }

    /**
     * Register a property that is backed by a plain value. Does nothing if a readonly property of that name exists.
     */
    public void defineProperty(String name, Object value, EnumSet<PropertyAttribute> attributes) {
        PropertyContainer propertyContainer = fProperties.get(name);
        // Any existing non-readonly property is replaced, attributes included. A READONLY property
        // can never be redefined through either overload.
        if (propertyContainer == null || !propertyContainer.isAttribute(PropertyAttribute.READONLY)) {
            fProperties.put(name, new ValuePropertyContainer(value, attributes));
        }
    }

    /**
     * Register a property that is backed by a custom accessor. Does nothing if a readonly property of that name exists.
     */
    public void defineProperty(String name, PropertyAccessor propertyAccessor, EnumSet<PropertyAttribute> attributes) {
        PropertyContainer propertyContainer = fProperties.get(name);
        if (propertyContainer == null || !propertyContainer.isAttribute(PropertyAttribute.READONLY)) {
            fProperties.put(name, new PropertyAccessorPropertyContainer(propertyAccessor, attributes));
        }
    }

    public Scriptable getParentScope() {
        return fParentScope;
    }

    public void setParentScope(Scriptable parent) {
        this.fParentScope = parent;
    }

    public Scriptable getPrototype() {
        return fPrototype;
    }

    public void setPrototype(Scriptable prototype) {
        this.fPrototype = prototype;
    }

    public Object get(int index, Scriptable start) {
        // Index access uses the decimal string form, so index 3 and name "3" are the same
        // property.
        return get(Integer.toString(index), start);
    }

    public Object get(String name, Scriptable start) {
        // Missing names return NOT_FOUND so the runtime goes on to search the prototype chain.
        PropertyContainer propertyContainer = fProperties.get(name);
        return propertyContainer != null
            ? propertyContainer.getValue(start)
            : NOT_FOUND;
    }

    public boolean has(int index, Scriptable start) {
        return has(Integer.toString(index), start);
    }

    public boolean has(String name, Scriptable start) {
        // Only own properties count; the start object is ignored.
        return fProperties.containsKey(name);
    }

    public void put(int index, Scriptable start, Object value) {
        put(Integer.toString(index), start, value);
    }

    public void put(String name, Scriptable start, Object value) {
        // doPut declines only when start is a different object, such as one that has this as its
        // prototype. The write then lands on that object instead.
        if (!doPut(name, start, value)) {
            // TODO do we need this behaviour?
            // or wouldn't that introduce an infinite recursion for objects that do not handle the put() call either?
            Assert.isTrue(start != this);
            start.put(name, start, value);
        }
    }

    // returns TRUE to indicate that no further processing of the put() call is required
    private boolean doPut(String name, Scriptable start, Object value) {
        PropertyContainer propertyContainer = fProperties.get(name);

        if (propertyContainer == null) {
            // New names are created only on the object the write was aimed at. A write reaching
            // here through a prototype chain goes back to the start object.
            if (this != start) {
                return false;
            }
            // TODO investigate for potential extension point
            // i.e. subclasses should be able to implement their custom strategy of handling properties that are not yet defined
            fProperties.put(name, new ValuePropertyContainer(value));
            return true;
        }
        // Direct writes to a readonly property are dropped without error. Writes aimed at another
        // object are passed back to it.
        if (propertyContainer.isAttribute(PropertyAttribute.READONLY)) {
            // if put() is called on this instance -> property is readonly -> do nothing
            if (start == this) {
                return true;
            }
            return false;
        }
        // values are only set on this instance directly; accessors handle any start object
        if (start == this || propertyContainer instanceof PropertyAccessorPropertyContainer) {
            return propertyContainer.setValue(start, value);
        }
        return false;
    }

    public void delete(int index) {
        delete(Integer.toString(index));
    }

    public void delete(String name) {
        PropertyContainer propertyContainer = fProperties.get(name);
        // PERMANENT properties survive delete silently, and unknown names are ignored.
        if (propertyContainer != null && !propertyContainer.isAttribute(PropertyAttribute.PERMANENT)) {
            fProperties.remove(name);
        }
    }

    public Object getDefaultValue(Class hint) {
        // Conversion to a primitive follows Rhino's default algorithm, using this object's
        // toString and valueOf properties.
        return ScriptableObject.getDefaultValue(this, hint);
    }

    public Object[] getIds() {
        // The list is created lazily, so an object with no enumerable properties returns the
        // shared empty array without allocating.
        List<Object> result = null;
        for (Iterator<Map.Entry<String, PropertyContainer>> iterator = fProperties.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, PropertyContainer> entry = iterator.next();
            if (!entry.getValue().isAttribute(PropertyAttribute.DONTENUM)) {
                if (result == null) {
                    result = new ArrayList<Object>(fProperties.size());
                }
                result.add(entry.getKey());
            }

        }
        return result != null ? result.toArray() : ScriptRuntime.emptyArgs;
    }

    /**
     * Returns all property names, including non-enumerable ones, sorted.
     */
    public Object[] getAllIds() {
        // Unlike getIds, DONTENUM properties are included here.
        List<Object> result = new ArrayList<Object>(fProperties.size());
        for (Iterator<Map.Entry<String, PropertyContainer>> iterator = fProperties.entrySet().iterator(); iterator.hasNext();) {
            result.add(iterator.next().getKey());

        }
        // Sorting gives a stable order, since the map's iteration order is unspecified.
        Collections.sort(result, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (!o1.getClass().equals(o2.getClass())) {
                    // Keys of different classes put Strings first. A String against a non-String
                    // gives 0 - 1 = -1.
                    return (String.class.equals(o1.getClass()) ? 0 : 1) - (String.class.equals(o2.getClass()) ? 0 : 1);
                }
                // Keys of the same class use natural order, so strings sort lexicographically,
                // e.g. "10" before "9".
                return ((Comparable) o1).compareTo(o2);
            }
        });
        return result.toArray();
    }

    public boolean hasInstance(Scriptable instance) {
        // This implements script instanceof: true when this object appears in the instance's
        // prototype chain.
        return ScriptRuntime.jsDelegatesTo(instance, this);
    }
}
