/*
 * Writes an EMF object graph as an XML response document: an XML header, a response element in the
 * serializer namespace, the root object as an item element, then the closing response tag. Each
 * EObject becomes an item element that declares its class's namespace prefix. Inside it come an
 * href with the absolute location when the object is an item handle, a type element for items and
 * helpers, and one child element per set structural feature. Feature values pass through
 * serializeObject, which handles null, primitives, enumerators, lists, arrays and nested EObjects,
 * recursing into serializeEObject for the last. Text values are escaped for &, < and > before they
 * reach the writer.
 */
package com.ibm.team.repository.common.serialize.internal.xml;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.NamespaceRegistry;
import com.ibm.team.repository.common.serialize.internal.Serializer;
import com.ibm.team.repository.common.serialize.internal.SerializingWriter;
import com.ibm.team.repository.common.serialize.internal.Util;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * An object graph serializer implementation that uses XML format.
 */
public class XMLSerializer_04 extends Serializer {

    private static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;
    private static final NamespaceRegistry NamespaceReg = NamespaceRegistry.INSTANCE;

    /**
     * Static fields initialize in textual order, so NamespaceReg must stay declared above this
     * line; otherwise the lookup here would run against a null registry.
     */
    public static final String NS_PREFIX = NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer/0.4");
    
    public static final String NS = "http://www.ibm.com/team/1.0.0/Serializer/0.4"; 
    
    /**
     * Looked up with the same namespace URI as NS_PREFIX, and used to build the list, item and
     * null tag constants below.
     */
    public static final String STRING_SER_PREFIX = NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer/0.4");
	public static final String STRING_LIST_TAG = "list";
	public static final String STRING_ITEM_TAG = "item";
	public static final String STRING_NULL_TAG = "null";
	
	/**
	 * With a prefix p, these constants read "<p:list>", "</p:list>", "<p:item>", "</p:item>" and
	 * "<p:null/>".
	 */
	public static final String STRING_LIST_BEGIN = "<" + STRING_SER_PREFIX + ":" + STRING_LIST_TAG + ">";
	public static final String STRING_LIST_END = "</" + STRING_SER_PREFIX + ":" + STRING_LIST_TAG + ">";
	public static final String STRING_ITEM_BEGIN = "<" + STRING_SER_PREFIX + ":" + STRING_ITEM_TAG + ">";
	public static final String STRING_ITEM_END = "</" + STRING_SER_PREFIX + ":" + STRING_ITEM_TAG + ">";
	public static final String STRING_ITEM_NULL = "<" + STRING_SER_PREFIX + ":" + STRING_NULL_TAG + "/>";

	public static final String RESPONSE_CLOSE = "</"+ NS_PREFIX +":response>";
	public static final String ITEM_CLOSE = "</"+ NS_PREFIX +":item>";

	public static final String HREF_OPEN = "<"+ NS_PREFIX + ":href>";	
	public static final String HREF_CLOSE = "</"+ NS_PREFIX + ":href>";


	public static final String ITEMTYPE_OPEN = "<"+ NS_PREFIX +":type>";
	public static final String ITEMTYPE_CLOSE = "</"+ NS_PREFIX +":type>";
	public static final String ITEMTYPE_NS_OPEN = "<"+ NS_PREFIX + ":typeNS>";
	public static final String ITEMTYPE_NS_CLOSE = "</"+ NS_PREFIX + ":typeNS>";
	public static final String ITEMTYPE_NAME_OPEN = "<"+ NS_PREFIX + ":typeName>";
	public static final String ITEMTYPE_NAME_CLOSE = "</"+ NS_PREFIX + ":typeName>";


    @Override
    public String getFormat() {
        return "xml";
    }

    @Override
    public String getVersion() {
        return "0.4";
    }

    @Override
    public void serializeEObject(SerializingWriter sWriter, EObject eObject, Class expectedType)
    throws SerializeException {

        // Any IOException from the writer, at any depth of the recursion, is wrapped into a
        // SerializeException here.
        try {
            sWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            sWriter.write(XMLSerializer_04.responseOpen(eObject));

            serializeEObject(sWriter, eObject, expectedType, true);
            
            sWriter.write(RESPONSE_CLOSE);

        } catch (IOException e) {
            throw SerializeException.from(e);
        }
    }

    /**
     * Writes one item element in a fixed order: opening tag, optional href, optional type, then
     * the set features, then the closing tag. A null object writes nothing, so a null root leaves
     * an empty response element.
     */
    private void serializeEObject(SerializingWriter sWriter, EObject eObject, Class expectedType, boolean first) throws SerializeException, IOException {

        if (eObject == null) {
            return;
        }

        sWriter.write(itemOpen(eObject));

		// write the absolute location of item handles as href
        IItemHandle item = eObjectToItemHandle(eObject);
        // Only objects whose runtime class implements IItemHandle get an href; other EObjects skip
        // straight to the type check.
        if (item != null) {
        	sWriter.write(HREF_OPEN);

        	Location loc = Location.itemLocation(item, getRepoUri());
        	String absUri  = null;
        	// Any failure while building the absolute URI, checked or not, is rethrown as a
        	// SerializeException so callers see one exception type.
        	try {
        		absUri = loc.toAbsoluteUri().toString();
        	} catch (Exception e) {
        		throw SerializeException.from(e);
        	}
			sWriter.write(absUri);
        	sWriter.write(HREF_CLOSE);
        }

		// serialize the type info for the item or helper objects
        if (isItemOrHelper(eObject)) {
        	String[] typeInfo = getTypeInfo(eObject);
        	sWriter.write(ITEMTYPE_OPEN);
        	sWriter.write(ITEMTYPE_NS_OPEN);
        	// getTypeInfo returns the namespace URI at index 1 and the type name at index 0, so
        	// the namespace element is written first.
        	sWriter.write(typeInfo[1]);
        	sWriter.write(ITEMTYPE_NS_CLOSE);
        	sWriter.write(ITEMTYPE_NAME_OPEN);
        	sWriter.write(typeInfo[0]);
        	sWriter.write(ITEMTYPE_NAME_CLOSE);
        	sWriter.write(ITEMTYPE_CLOSE);
        }

        // The morph happens after the href and type have been written, so those describe the
        // original object while the feature values below are read from the morphed one.
        if (shouldMorphItemToHandle(eObject, expectedType)){
        	eObject = morphItemToHandle(eObject);
        }
        
        EClass eClass = eObject.eClass();
        String nsPrefix = NamespaceReg.getPrefix(eClass.getEPackage());
        List sfs = Util.getStructuralFeatures(eClass, null);
        for (Iterator iter = sfs.iterator(); iter.hasNext(); ) {

            EStructuralFeature sf = (EStructuralFeature) iter.next();
            // The value is read before the set check, but unset features are skipped entirely: no
            // element is written, so the reader cannot tell an unset feature from an absent one.
            Object value = eObject.eGet(sf);
            if (!eObject.eIsSet(sf)) {
                    continue;
            }
           // Each feature becomes an element named by the package prefix and feature name; for
           // prefix p and feature "name" the output is "<p:name>value</p:name>".
           sWriter.write("<");
           sWriter.write(nsPrefix);
           sWriter.write(":");
           sWriter.write(sf.getName());
           sWriter.write(">");
           // The feature's instance class is passed as the expected type; for list features it is
           // handed unchanged to every element.
           serializeObject(sWriter, value, sf.getEType().getInstanceClass());
           sWriter.write("</");
           sWriter.write(nsPrefix);
           sWriter.write(":");
           sWriter.write(sf.getName());
           sWriter.write(">");
        }

        sWriter.write(itemClose(eObject));
    }

    /**
     * Checks run in a fixed order: a class the registry calls primitive is written as text even if
     * it also is a List or EObject, and EMF enumerator literals are written as their literal
     * string before the EObject check. Anything unmatched raises a SerializeException.
     */
    private void serializeObject(SerializingWriter sWriter, Object object, Class expectedType)
    throws SerializeException, IOException {

        if (object == null) {

            // Null becomes the self-closing null element, so it stays distinct from an empty
            // string, which writes no text at all.
            sWriter.write(STRING_ITEM_NULL);
            return;
        }
        if (PrimitiveReg.isPrimitive(object.getClass())) {

            serializePrimitive(sWriter, object);
            return;
        }
        if (object instanceof Enumerator) {
            
        	writeEscapedString(((Enumerator) object).getLiteral(), sWriter);
            return;
        }
        if (object instanceof List) {

            serializeArrayOrList(sWriter, object, expectedType);
            return;
        }
        if (object.getClass().isArray()) {
            
        	serializeArrayOrList(sWriter, object, expectedType);
            return;
        }
        if (object instanceof EObject) {

            EObject eObject = (EObject) object;
            serializeEObject(sWriter, eObject, expectedType, false);
            return;
        }

        throw new SerializeException(NLS.bind(Messages.getServerString("XMLSerializer_04.ErrorUnserializableObject"), object)); //$NON-NLS-1$
    }

    private void serializePrimitive(SerializingWriter sWriter, Object object)
    throws SerializeException, IOException {

        // The handler is looked up by the exact runtime class; if isPrimitive accepted a class
        // with no handler registered, serialization fails here.
        IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(object.getClass());
        if (primHandler == null) {

            throw new SerializeException(NLS.bind(Messages.getServerString("XMLSerializer_04.ErrorMissingHandler"), object.getClass())); //$NON-NLS-1$
        }
        String value = primHandler.objectToString(object);

        // this might need to be conditional
        writeEscapedString(value, sWriter);

    }
    /**
     * Lists and arrays share one loop. Elements are written back to back inside the list tags with
     * no wrapper per element, and an empty container writes just the begin and end tags.
     */
    private void serializeArrayOrList(SerializingWriter sWriter, Object arrayOrList,
            Class expectedType) throws SerializeException, IOException {

    	List list = null;
        Object array = null;
        int length;
        if (arrayOrList instanceof List) {

            list = (List) arrayOrList;
            length = list.size();
        }
        else {

            array = arrayOrList;
            length = Array.getLength(array);
        }
        sWriter.write(STRING_LIST_BEGIN);
        for (int index = 0; index < length; index++) {

            Object element;
            if (list != null) {

                element = list.get(index);
            }
            else {

                // Array.get boxes primitive elements, so an int[] of {1, 2} yields Integer values
                // that then go through the primitive registry.
                element = Array.get(array, index);
            }

            serializeObject(sWriter, element, expectedType);
        }
        sWriter.write(STRING_LIST_END);
    }

    /**
     * Gather the ns pkgs that must be declared on this element.
     * Only the package of the object's own class is added.
     */
    private static List gatherNsURIs(EObject object) throws SerializeException {

        // The list always holds exactly the package of the object's own class, never packages of
        // referenced objects.
        List ePackages = new ArrayList();
        ePackages.add(object.eClass().getEPackage());

        return ePackages;
    }

    private void writeEscapedString(String string, SerializingWriter sWriter)
    throws SerializeException, IOException {

        // Escaping edits a copy of the string in place; only &, < and > are replaced, and quotes
        // pass through unchanged.
        StringBuffer sb = new StringBuffer(string);
        for (int i = 0; i < sb.length(); ++i) {

            char c = sb.charAt(i);
            switch (c) {
                case '&':
                    sb.replace(i, i + 1, "&amp;");
                    // Each skip moves i onto the last character of the inserted entity, and the
                    // loop's ++i then steps past it, so the new '&' is never escaped again. For
                    // "a&b", the replace at i=1 gives "a&amp;b", i becomes 5 (';'), and the next
                    // pass reads 'b' at 6.
                    i += 4;
                    break;
                case '<':
                    // For "<b" the replace at i=0 gives "&lt;b", i becomes 3 (';'), and the loop's
                    // ++i reads 'b' at 4.
                    sb.replace(i, i + 1, "&lt;");
                    // "&lt;" and "&gt;" are four characters, so the skip is 3.
                    i += 3;
                    break;
                case '>':
                    sb.replace(i, i + 1, "&gt;");
                    i += 3;
                    break;
            }
        }
        sWriter.write(sb.toString());
    }

    /**
     * Builds one namespace declaration; prefix p and uri u give xmlns:p="u". Null arguments throw
     * IllegalArgumentException.
     */
    private static String formatNamespace(String prefix, String uri) {

        if (prefix == null) {

            throw new IllegalArgumentException("prefix must not be null");
        }
        if (uri == null) {

            throw new IllegalArgumentException("uri must not be null");
        }

        StringBuffer buf = new StringBuffer();
        buf.append("xmlns:");
        buf.append(prefix);
        buf.append("=");

        // quote the uri unless it is already quoted
        if (!uri.startsWith("\"")) {

            buf.append("\"");
            buf.append(uri);
            buf.append("\"");
        }
        else {

            buf.append(uri);
        }
        return buf.toString();
    }

    private static String formatNamespaces(EObject eObject) throws SerializeException {

        // Every declaration is followed by a space, so a non-empty result ends with a trailing
        // space.
        StringBuffer buf = new StringBuffer();
        List ePackages = gatherNsURIs(eObject);
        for (Iterator iter = ePackages.iterator(); iter.hasNext(); ) {

            EPackage ePackage = (EPackage) iter.next();
            String prefix = NamespaceReg.getPrefix(ePackage);
            String nsURI = ePackage.getNsURI();
            buf.append(formatNamespace(prefix, nsURI));
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * Produces "<p:response xmlns:p=\"...\">" with p being NS_PREFIX and the serializer namespace
     * URI; the content of eObject does not affect the output.
     */
    private static String responseOpen(EObject eObject) throws SerializeException {

        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(NS_PREFIX + ":response ");
        buf.append(formatNamespace(NS_PREFIX, "http://www.ibm.com/team/1.0.0/Serializer/0.4"));
        buf.append(">");

        return buf.toString();
    }

    private static String itemOpen(EObject eObject) throws SerializeException {

        StringBuffer buf = new StringBuffer();

        // The URI is resolved back from the prefix through the registry rather than taken from the
        // class's package, and each item element repeats its own declaration.
        String prefix = NamespaceReg.getPrefix(eObject.eClass());
        String ns = NamespaceReg.getURI(prefix);
        buf.append("<");
        buf.append(prefix + ":item ");
        buf.append(formatNamespace(prefix, ns));
        buf.append(">");

        return buf.toString();
    }

    /**
     * Must yield the same prefix as itemOpen for the element to be well formed, since both derive
     * it from the object's class.
     */
    private static String itemClose(EObject eObject) throws SerializeException {

        StringBuffer buf = new StringBuffer();

        String prefix = NamespaceReg.getPrefix(eObject.eClass());
        buf.append("</");
        buf.append(prefix + ":item>");

        return buf.toString();
    }
    
	// *************************************************
	// * IItemHandles	
	// *************************************************

	private static IItemHandle eObjectToItemHandle(EObject eObject){
		
		// A null object yields null, and serializeEObject then writes no href.
		if (eObject == null) {
			return null;
		}

		// Checks the runtime class, which gives the same answer as an instanceof test; non-handles
		// yield null.
		if (IItemHandle.class.isAssignableFrom(eObject.getClass())) {

			return (IItemHandle) eObject;
		}		
		
		return null;
	}
	
	private static boolean isItem(EObject eObject){
		if (eObject instanceof IItemHandle){
			return true;
		}
		return false;
	}
	
	private static boolean isHelper(EObject eObject){
		if (eObject instanceof IHelper){
			return true;
		}
		return false;
	}
	
	private static boolean isItemOrHelper(EObject eObject){
		if ( !isItem(eObject) && !isHelper(eObject)){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a two-element array: index 0 holds the type name and index 1 its namespace URI. An
	 * object that is neither an item nor a helper throws IllegalArgumentException.
	 */
	private static String[] getTypeInfo(EObject eObject){
		if (!isItemOrHelper(eObject)){
			throw new IllegalArgumentException("referenced eObject must be handle or helper");
		}
		
		String[] result = new String[2];
		// An object that is both a handle and a helper is described by its item type, since that
		// branch is tested first.
		if (isItem(eObject)){
			IItemHandle itemHandle = (IItemHandle) eObject;
			result[0] = itemHandle.getItemType().getName();
			result[1] = itemHandle.getItemType().getNamespaceURI();
		} else {  // must be a helper
			IHelper helper = (IHelper) eObject;
			result[0] = helper.getHelperType().getName();
			result[1] = helper.getHelperType().getNamespaceURI();			
		}
		
		return result;
	}


}
