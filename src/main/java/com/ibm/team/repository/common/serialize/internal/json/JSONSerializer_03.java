/*
 * Writes an EMF object graph as JSON in the "0.3" layout that JSONDeserializer_03 reads. Each
 * object becomes a JSONObject holding its package namespace URI, class name, an absolute location
 * for item handles, and one entry per set structural feature. serializeObject converts feature
 * values recursively into JSON-ready values, and the top-level call adds "@serializeVersion"
 * before writing to the SerializingWriter. An item handle needs the repository URI from the base
 * Serializer.
 */
package com.ibm.team.repository.common.serialize.internal.json;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.Serializer;
import com.ibm.team.repository.common.serialize.internal.SerializingWriter;
import com.ibm.team.repository.common.serialize.internal.Util;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class JSONSerializer_03 extends Serializer {
    private static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;

    //Keys
    public static final String KEY_EPACKAGE = "@EPackage";
    /**
     * Shared with JSONDeserializer_03, which reads KEY_EPACKAGE and KEY_ECLASS through these
     * constants.
     */
    public static final String KEY_ECLASS = "@EClass";
    public static final String KEY_LOCATION = "@Location";


    @Override
    public String getFormat() {
        return "json";
    }
    
    /**
     * Must equal the version string JSONDeserializer accepts, or written documents cannot be read
     * back.
     */
    @Override
    public String getVersion() {
        return "0.3";
    }

    @Override
    protected void serializeEObject(SerializingWriter sWriter, EObject object, Class expectedType) throws SerializeException {
        // The version key goes on the top-level object only; nested objects built by the private
        // overload never carry it.
        JSONObject jsonObject = serializeEObject(object, expectedType);
        jsonObject.put("@serializeVersion", "0.3");
        try {
            // Verbose output is controlled by the writer's own flag; an IOException while writing
            // is rethrown as SerializeException.
            jsonObject.serialize(sWriter, sWriter.isVerbose());
        } catch (IOException e) {
            throw SerializeException.from(e);
        }
    }

    /**
     * Returns null for a null object. The object may be swapped for its handle form first, so the
     * class and package written below describe what is actually serialized.
     */
    private JSONObject serializeEObject(EObject object, Class expectedType) throws SerializeException {
        if (object == null)
            return null;

        //If the object was not yet morfed,
        //  then ensure that the object's interface is a handle
        JSONObject jsonObject = new JSONObject();
        if (shouldMorphItemToHandle(object, expectedType))
            object = morphItemToHandle(object);

        EClass eClass = object.eClass();
        jsonObject.put(KEY_EPACKAGE, eClass.getEPackage().getNsURI());
        jsonObject.put(KEY_ECLASS, eClass.getName());

        // Handles with a state id get a state location, others an item location, both as absolute
        // URIs built from the repository URI.
        if (object instanceof IItemHandle) {
            IItemHandle item = (IItemHandle) object;
            if (getRepoUri() == null) {
                // NOTE: When serializing IItemHandle one needs to specify the repo URI to use for the serialization 
                throw new SerializeException(Messages.getServerString("JSONSerializer_03.ErrorMissingRepository"));
            }
            Location loc = null;
            if (item.hasStateId())
                loc = Location.stateLocation(item, getRepoUri());
            else
                loc = Location.itemLocation(item, getRepoUri());
            jsonObject.put(KEY_LOCATION, loc.toAbsoluteUri().toString());
        }

        List sfs = Util.getStructuralFeatures(eClass, null);
        for (Iterator iter = sfs.iterator(); iter.hasNext(); ) {
            EStructuralFeature sf = (EStructuralFeature) iter.next();
            // Unset features are left out, so on reading they keep their factory defaults.
            if (!object.eIsSet(sf))
                continue;

            Object value = object.eGet(sf);

            String key = sf.getName();
            // The feature's instance class is passed down so nested objects, list elements and
            // array elements can make their own handle-morph decision against it.
            Class valueExpectedType = sf.getEType().getInstanceClass();
            Object serializedValue = serializeObject(value, valueExpectedType);
            jsonObject.put(key, serializedValue);
        }
        return jsonObject;
    }

    //Returns a primitive value, a String, a JSONObject or a JSONArray
    private Object serializeObject(Object value, Class expectedType) throws SerializeException {
        if (value == null)
            return null;

        Class valueClass = value.getClass();
        if (value instanceof EObject) {
            EObject eValue = (EObject) value;
            return serializeEObject(eValue, expectedType);
            
        } else if (value instanceof List){
            return serializeList((List) value, expectedType); 

        } else if (valueClass.isArray()) {
            return serializeArray(value, expectedType); 
            
        } else if (PrimitiveReg.isPrimitive(valueClass)) {
            return serializePrimitive(value, valueClass); // extract the numeric, boolean, etc data from the primitive object
            
        } else if (value instanceof Enumerator) {
            return ((Enumerator) value).getLiteral();
        }
        throw new SerializeException(NLS.bind(Messages.getServerString("JSONSerializer_03.ErrorUnserializableValue"), value));
    }


    /**
     * Boolean, String and any Number subclass go out as native JSON values; every other primitive
     * needs a registry handler and is written as that handler's string form.
     */
    private Object serializePrimitive(Object value, Class valueClass) throws SerializeException {
        if (value == null)
            return null;

        //e.g. value == java.lang.Boolean.TRUE/FALSE
        if (valueClass == Boolean.class)
            return value;

        //e.g. value == "a String"
        if (valueClass == String.class)
            return value;

        //e.g. value == 2.75 or value = 5
        if (Number.class.isAssignableFrom(valueClass))
            return value;

        IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(valueClass);
        if (primHandler == null) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONSerializer_03.ErrorMissingHandler"), valueClass.getName()));
        }

        // e.g. Date() object value
        return primHandler.objectToString(value);
    }

    /**
     * Each element is serialized with the list feature's expected type; null elements become JSON
     * nulls.
     */
    private JSONArray serializeList(List list, Class expectedType) throws SerializeException {
        JSONArray result = new JSONArray(list.size());
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            Object serializedElement = serializeObject(element, expectedType);
            result.add(serializedElement);
        }
        return result;
    }

    /**
     * Uses reflection so primitive arrays work too: Array.get boxes each element, so int[]{1, 2}
     * becomes Integer 1 and 2, which then pass through as numbers.
     */
    private JSONArray serializeArray(Object array, Class expectedType) throws SerializeException {
        int length = Array.getLength(array);
        JSONArray result = new JSONArray(length);

        for (int i=0; i < length; i++) {
            Object element = Array.get(array, i);
            Object serializedElement = serializeObject(element, expectedType);
            result.add(serializedElement);
        }
        return result;
    }
}
