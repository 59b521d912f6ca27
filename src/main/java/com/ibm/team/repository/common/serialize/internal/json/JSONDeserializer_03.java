/*
 * Rebuilds an EMF object graph from parsed JSON. Each JSON object names its EPackage by namespace
 * URI and its EClass by name; the package is looked up in the global EPackage registry, an
 * instance is created through its factory, and each structural feature whose name appears as a key
 * is filled in. Values are converted by deserializeObject according to the feature's type: nested
 * objects recurse into deserializeEObject, arrays become lists, and scalars are coerced to the
 * feature's instance class.
 */
package com.ibm.team.repository.common.serialize.internal.json;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.Util;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

public class JSONDeserializer_03 {

    //Keys
    private static final String KEY_EPACKAGE = JSONSerializer_03.KEY_EPACKAGE;
    /**
     * Keys are taken from JSONSerializer_03 so reader and writer use the same spelling.
     */
    private static final String KEY_ECLASS = JSONSerializer_03.KEY_ECLASS;

    public EObject deserializeEObject(JSONObject jsonObject) throws SerializeException {
        if (jsonObject == null)
            return null;

        //Check the obligatory fields
        Object ePackageName = jsonObject.get(KEY_EPACKAGE);
        Object eClassName = jsonObject.get(KEY_ECLASS);
        if (ePackageName == null) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorExpectedKey"), KEY_EPACKAGE));
        }
        if (eClassName == null) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorExpectedKey"), KEY_ECLASS));
        }
        if (!(ePackageName instanceof String)) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorExpectedString"), KEY_EPACKAGE));
        }
        if (!(eClassName instanceof String)) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorExpectedString"), KEY_ECLASS));
        }

        //Verify the registry has the class refered to by the two fields
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage((String) ePackageName);
        if (ePackage == null) {
            // NOTE: The package must be registered with the EPackage.Registry.INSTANCE 
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorMissingPackage"), ePackageName));
        }

        EClassifier eClassifier = ePackage.getEClassifier((String) eClassName);
        if (eClassifier == null)  {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorMissingClass"), eClassName));
        }
        // The name can resolve to a data type or enum in the package; only an EClass can be
        // instantiated, so those are rejected.
        if (!(eClassifier instanceof EClass)) {
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorWrongClassType"), eClassName));
        }

        EClass eClass = (EClass) eClassifier;
        EObject result = ePackage.getEFactoryInstance().create(eClass);

        List sfs = Util.getStructuralFeatures(eClass, null);
        // The loop runs over the class's features, not over the JSON keys, so JSON keys that match
        // no feature are ignored and features with no key keep the values the factory gave them.
        for (Iterator iter = sfs.iterator(); iter.hasNext(); ) {
            EStructuralFeature sf = (EStructuralFeature) iter.next();
            String sfName = sf.getName();

            // Fill in the next EStructuralFeature, if it is present.
            if (!jsonObject.containsKey(sfName))
                continue;

            Object value = jsonObject.get(sfName);
            EClassifier valueClassifier = sf.getEType();
            // The feature's declared type drives conversion; for a many-valued feature the same
            // type is applied to every array element.
            Object eValue = deserializeObject(value, valueClassifier);

            // A many-valued feature needs a JSON array: a scalar or a JSON null (which converts to
            // null) fails this check.
            if (sf.isMany()) {
                if (!(eValue instanceof List)) {
                    throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorUnexpectedListValue"), eValue));
                }
                // Elements are appended to the object's existing list from eGet rather than set,
                // so on a fresh object the list ends up holding exactly the array's elements in
                // order.
                List eValueList = (List) result.eGet(sf);
                eValueList.addAll((List) eValue);

            } else {
                // Single-valued features take the converted value directly, including null from a
                // JSON null.
                result.eSet(sf, eValue);
            }
        }
        return result;
    }

    /**
     * Branches on the JSON value's kind. A nested JSONObject ignores eClassifier because it names
     * its own class; an array passes eClassifier on to each element.
     */
    private Object deserializeObject(Object object, EClassifier eClassifier) throws SerializeException {
        if (object == null)
            return object;

        if (object instanceof JSONObject) {
            return deserializeEObject((JSONObject) object);

        } else if (object instanceof JSONArray) {
            return deserializeList((JSONArray) object, eClassifier);
        }

        Class expectedType = eClassifier.getInstanceClass();
        // A JSON boolean is accepted only where the feature type is boolean or Boolean.
        if (object instanceof Boolean) {
            if (Boolean.class == expectedType ||
                    boolean.class == expectedType) {
                return object;
            }
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorUnexpectedBooleanType"), object));
        
        } else if (object instanceof String) {
            // Strings pass through for String or Object types; for an EEnum the string is resolved
            // to that enum's literal instance.
            if (String.class == expectedType) {
                return object;
            
            } else if (Object.class == expectedType) {
                // a string was found in a location that expects "Object", so just return the object
                return object;
            
            } else if (eClassifier instanceof EEnum) {
                EEnum eEnum = (EEnum) eClassifier;
                return eEnum.getEEnumLiteral((String) object).getInstance();
            }

            // Other types, such as values the serializer wrote through a primitive handler's
            // objectToString, are rebuilt by the registered handler's stringToObject.
            IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(expectedType);
            if (primHandler != null)
                return primHandler.stringToObject((String) object);
            
            //If its not a String, an Object, or a primitive, we don't know what it is anymore...
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorUnexpectedPrimitiveType"), object));

        } else if (object instanceof Number) {
            Number number = (Number) object;
            // JSON numbers are narrowed to the expected type with Java's primitive conversions, so
            // out-of-range values wrap silently: 300 read as a byte gives 44 (300 minus 256).
            if (Byte.class == expectedType ||
                    byte.class == expectedType) {
                return new Byte(number.byteValue());

            } else if (Short.class == expectedType ||
                       short.class == expectedType) {
                return new Short(number.shortValue());

            } else if (Character.class == expectedType ||
                       char.class == expectedType) {
                // A char is read as a number: 65 goes through shortValue and the cast to become
                // 'A'.
                return new Character((char) number.shortValue());

            } else if (Integer.class == expectedType ||
                       int.class == expectedType) {
                return new Integer(number.intValue());

            } else if (Long.class == expectedType ||
                       long.class == expectedType) {
                return new Long(number.longValue());

            } else if (Float.class == expectedType ||
                       float.class == expectedType) {
                return new Float(number.floatValue());

            } else if (Double.class == expectedType ||
                       double.class == expectedType) {
                return new Double(number.doubleValue());
            }
            //If its not an expected numeric primitive, we don't know what it is anymore...
            throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorUnsupportedNumber"), object));
        
        }

        //If its not a JSONObject, a JSONArray, a Boolean, a String, or a Number, we don't know what it is anymore...
        throw new SerializeException(NLS.bind(Messages.getServerString("JSONDeserializer_03.ErrorUnsupportedPropertyValue"), object));
    }

    /**
     * Keeps element order and null elements; an empty array yields an empty list. Any element
     * failure aborts the whole list.
     */
    private List deserializeList(JSONArray array, EClassifier eClassifier) throws SerializeException {
        List result = new ArrayList();

        for (Iterator iter = array.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            Object eElement = deserializeObject(element, eClassifier);
            result.add(eElement);
        }

        return result;
    }
}
