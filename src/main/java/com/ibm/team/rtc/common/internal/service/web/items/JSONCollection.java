/*
 * Encodes attribute values as JSON-ready objects and hands each one to an element callback; handle
 * values are also reported to a separate reference callback. The constructor indexes every public
 * single-argument method named add by its parameter type. addUnknown uses that index through
 * reflection to route a value whose type is known only as a Class, and supports uses the same
 * lookup so callers can check first. Timestamps become epoch milliseconds, UUIDs become strings,
 * and handles become objects of the form {"$handle": ...}.
 */
package com.ibm.team.rtc.common.internal.service.web.items;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility methods to add various types of values as JSON representations.
 */
public class JSONCollection {
    
    /**
     * Keyed by parameter type; it starts with the add overloads and also caches subtype matches
     * found later, so it grows as new classes are looked up.
     */
    private final Map<Class<?>, Method> fAddMethods;
    private final ICallback<Object> fElementCallback;
    /**
     * May be null, in which case handles are encoded without being reported.
     */
    private final ICallback<Handle> fReferenceCallback;
    
    interface ICallback<T> {
        
        /**
         * A call back for an item added with one of the <code>add</code> methods or the
         * {@link JSONCollection#addUnknown(Class, Object)} method. The parameter is the same {@link Object} that
         * was created for the JSON representation
         */
        void onItem(T item);
    }
    
    JSONCollection(ICallback<Object> callback, ICallback<Handle> handles) {
        
        fElementCallback = callback;
        fReferenceCallback = handles;
        
        fAddMethods = new HashMap<Class<?>, Method>();
        // addList is not indexed because its name differs, so addUnknown never routes values to
        // it.
        for (Method method : JSONCollection.class.getMethods()) {
            if (method.getName().equals("add")) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 1) {
                    Class<?> type = types[0];
                    fAddMethods.put(type, method);
                }
            }
        }
    }
    
    public boolean supports(Class<?> type) {
        if (addMethodFor(type) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public void addNull() {
        fElementCallback.onItem(null);
    }
    
    public void addUnknown(Class<?> type, Object value) throws TeamRepositoryException {

        // The value must be an instance of the chosen method's parameter type; otherwise
        // reflection raises IllegalArgumentException, which safeInvoke wraps in
        // TeamRepositoryException.
        Method method = addMethodFor(type);
        if (method == null) {
            throw new TeamRepositoryException(NLS.bind("Don't know how to add type {0} <<{1}>>", type.getName(), value));
        }
        
        safeInvoke(method, this, value);
    }
   
    private Method addMethodFor(Class<?> type) {
        
        // The exact type is tried first, then the first registered parameter type that the class
        // is assignable to. For example, Integer has no overload of its own, but
        // Number.isAssignableFrom(Integer) holds, so add(Number) is chosen and cached under
        // Integer. When several supertypes match, the pick follows HashMap iteration order.
        Method method = fAddMethods.get(type);
        if (method == null) {
            Iterator<Map.Entry<Class<?>, Method>> iter = fAddMethods.entrySet().iterator();
            while (iter.hasNext() && method == null) {
                Map.Entry<Class<?>, Method> entry = iter.next();
                if (entry.getKey().isAssignableFrom(type)) {
                    method = entry.getValue();
                }
            }
            if (method != null) {
                fAddMethods.put(type, method);
            }
        }
        return method;
    }
    
    private static void safeInvoke(Method method, Object obj, Object arg) throws TeamRepositoryException {
        try {
			// All three reflective failures, including exceptions thrown inside the add method
			// itself, surface as TeamRepositoryException.
			method.invoke(obj, arg);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		} catch (InvocationTargetException e) {
			throw new TeamRepositoryException(e);
		}
    }
    
    public void add(Number value) {
        fElementCallback.onItem(value);
    }
    
    public void add(Boolean value) {
        fElementCallback.onItem(value);
    }
    
    public void add(Character value) {
        fElementCallback.onItem(value);
    }
    
    public void add(String value) {
        fElementCallback.onItem(value);
    }
    
    public void add(Timestamp value) {
        if (value == null) {
            addNull();
        } else {
            // Timestamps become epoch milliseconds; a null timestamp is recorded as a null
            // element.
            fElementCallback.onItem(value.getTime());
        }
    }
    
    public void add(UUID value) {
        if (value == null) {
            addNull();
        } else {
            fElementCallback.onItem(value.getUuidValue());
        }
    }
    
    public void add(Handle value) {
        if (value == null) {
            addNull();
        } 
        else {
            // {"$handle" : "handle-string" }
            JSONObject $handle = new JSONObject();
            $handle.put("$handle", value.getHandleValue());
            // The element callback receives the wrapping JSONObject before the reference callback
            // receives the handle itself.
            add($handle);
            
            if (fReferenceCallback != null) {
                fReferenceCallback.onItem(value);
            }
        }
    }
    
    /**
     * @param value the list elements have to be of type {@link Handle}.
     */
    public void addList(List<Handle> value) {
        // [ { "$handle" : "handle-string" } ... ]
        JSONArray array = new JSONArray();
        for (Object cur : value) {
            // Each element is cast to Handle, so any other element type fails with
            // ClassCastException. Every handle is reported to the reference callback, and the
            // element callback receives the whole array once.
            Handle handle = (Handle)cur;
            JSONObject $handle = new JSONObject();
            $handle.put("$handle", handle.getHandleValue());
            array.add($handle);
            
            if (fReferenceCallback != null) {
                fReferenceCallback.onItem(handle);
            }
        }
        add(array);
    }
    
    public void add(JSONArray value) {
        fElementCallback.onItem(value);
    }
       
    /**
     * Adds the {@link JSONObject}. The implementation is agnostic about
     * the structure, so take care of that yourself.
     */
    public void add(JSONObject jsonObject) {
        fElementCallback.onItem(jsonObject);
    }
    
}
