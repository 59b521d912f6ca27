package com.ibm.team.repository.common.serialize.internal.xml;

import com.ibm.team.repository.common.serialize.IPrimitiveHandler;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.NamespaceRegistry;
import com.ibm.team.repository.common.serialize.internal.ObjectGraphVisitor;
import com.ibm.team.repository.common.serialize.internal.ObjectGraphVisitorInfo;
import com.ibm.team.repository.common.serialize.internal.ObjectGraphWalker;
import com.ibm.team.repository.common.serialize.internal.Serializer;
import com.ibm.team.repository.common.serialize.internal.SerializingWriter;
import com.ibm.team.repository.common.serialize.internal.Util;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Serializer which generates an XML representation of the supplied object. This
 * is version 0.3 of the serialized output. All registered namespaces are
 * declared on the root element of the document.
 * 
 */
public class XMLSerializer_03 extends Serializer {

    private static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;
    private static final NamespaceRegistry NamespaceReg = NamespaceRegistry.INSTANCE;

    /**
     * These tag strings are built once at class load from the prefix the registry returns then.
     */
    public static final String STRING_SER_PREFIX = NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer/0.3");
    public static final String STRING_LIST_TAG = "list";
    public static final String STRING_ITEM_TAG = "item";
    public static final String STRING_NULL_TAG = "null";

    public static final String STRING_LIST_BEGIN = "<" + STRING_SER_PREFIX + ":" + STRING_LIST_TAG + ">";
    public static final String STRING_LIST_END = "</" + STRING_SER_PREFIX + ":" + STRING_LIST_TAG + ">";
    public static final String STRING_ITEM_BEGIN = "<" + STRING_SER_PREFIX + ":" + STRING_ITEM_TAG + ">";
    public static final String STRING_ITEM_END = "</" + STRING_SER_PREFIX + ":" + STRING_ITEM_TAG + ">";
    public static final String STRING_ITEM_NULL = "<" + STRING_SER_PREFIX + ":" + STRING_NULL_TAG + "/>";

    @Override
    public String getFormat() {
        return "xml";
    }

    @Override
    public String getVersion() {
        return "0.3";
    }

    @Override
    public void serializeEObject(SerializingWriter sWriter, EObject eObject, Class expectedType) throws SerializeException {
        try {
            // IOException from the writer is wrapped so callers only deal with SerializeException.
            serializeEObject(sWriter, eObject, expectedType, true);
        } catch (IOException e) {
            throw SerializeException.from(e);
        }
    }

    private void serializeEObject(SerializingWriter sWriter, EObject eObject, Class expectedType, boolean first) throws SerializeException, IOException {
        // Allow null objects but do not write anything
        if (eObject == null)
            return;

        // morph the item to its handle representation if required
        if (shouldMorphItemToHandle(eObject, expectedType)) {
            // Morphing happens before eClass is read, so the element name and prefix are those of
            // the handle's class.
            eObject = morphItemToHandle(eObject);
        }

        EClass eClass = eObject.eClass();
        // possibly register helpful short serialization prefixes for the URIs
        String nsPrefix = NamespaceReg.getPrefix(eClass.getEPackage());

        // write out the object as a complex element: qName, structural
        // features, close qname
        sWriter.indent();
        sWriter.write("<");
        sWriter.write(nsPrefix);
        sWriter.write(":");
        sWriter.write(eClass.getName());

        // The attribute lines are indented one level past the element name. This push is popped
        // before the closing '>' so the feature elements start at the expected depth.
        sWriter.indentPush();
        // Namespace declarations and the serializeVersion attribute are written only on the root
        // element. Nested EObjects are serialized with first=false and rely on the prefixes
        // declared here.
        if (first) {
            // Write out the namespace representation
            sWriter.nl();
            sWriter.indent();
            sWriter.write(" xmlns:");
            sWriter.write(NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer"));
            sWriter.write("=\"");
            sWriter.write("http://www.ibm.com/team/1.0.0/Serializer");
            sWriter.write("\"");

            // write out version of serializer
            sWriter.nl();
            sWriter.indent();
            sWriter.write(" xmlns:");
            sWriter.write(NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer/0.3"));
            sWriter.write("=\"");
            sWriter.write("http://www.ibm.com/team/1.0.0/Serializer/0.3");
            sWriter.write("\"");

            // this version of the serializer uses the ns mappings at the top
            // of the document
            List ePackages = gatherNsURIs(eObject);
            for (Iterator iter = ePackages.iterator(); iter.hasNext();) {
                EPackage ePackage = (EPackage) iter.next();
                String prefix = NamespaceReg.getPrefix(ePackage);
                String nsURI = ePackage.getNsURI();
                sWriter.nl();
                sWriter.indent();
                sWriter.write(" xmlns:");
                sWriter.write(prefix);
                sWriter.write("=\"");
                sWriter.write(nsURI);
                sWriter.write("\"");
            }
            sWriter.nl();
            sWriter.indent();

            sWriter.write(" ");
            sWriter.write(NamespaceReg.getPrefix("http://www.ibm.com/team/1.0.0/Serializer"));
            sWriter.write(":");
            sWriter.write("serializeVersion");
            sWriter.write("=\"");
            sWriter.write("0.3");
            sWriter.write("\"");

            sWriter.nl();
            sWriter.indent();
        }
        sWriter.indentPop();
        sWriter.write(">");
        sWriter.nl();
        sWriter.indentPush();

        List sfs = Util.getStructuralFeatures(eClass, null /* dw need */);
        for (Iterator iter = sfs.iterator(); iter.hasNext();) {
            EStructuralFeature sf = (EStructuralFeature) iter.next();

            // skip unset structural features
            if (!eObject.eIsSet(sf)) {
                continue;
            }
            Object value = eObject.eGet(sf);

            // <prefix:myFeature>object</prefix:myFeature>
            sWriter.indent();
            sWriter.write("<");
            // Feature elements use the prefix of the owning object's class, not that of the
            // feature's containing class.
            sWriter.write(nsPrefix);
            sWriter.write(":");
            sWriter.write(sf.getName());
            sWriter.write(">");

            // don't indent this first level or white space will occur along with
            // the data
            serializeObject(sWriter, value, sf.getEType().getInstanceClass());

            // start close tag
            sWriter.write("</");
            sWriter.write(nsPrefix);
            sWriter.write(":");
            sWriter.write(sf.getName());
            sWriter.write(">");

            // end close tag
            sWriter.nl();
        }

        sWriter.indentPop();
        sWriter.indent();
        sWriter.write("</");
        // The closing name comes from getPrefixedName, while the opening tag joins nsPrefix and
        // the class name. Both must give the same text or the element will not close.
        sWriter.write(NamespaceReg.getPrefixedName(eClass));
        sWriter.write(">");
        sWriter.nl();
    }

    private void serializeObject(SerializingWriter sWriter, Object object, Class expectedType) throws SerializeException, IOException {
        // null objects are written as a null tag
        if (object == null) {
            sWriter.write(STRING_ITEM_NULL);
            return;
        }

        // primitives
        if (PrimitiveReg.isPrimitive(object.getClass())) {
            serializePrimitive(sWriter, object);
        }

        // EDataType Enumerator
        else if (object instanceof Enumerator) {
            writeEscapedString(((Enumerator) object).getLiteral(), sWriter);
        }

        // list
        else if (object instanceof List) {
            serializeArrayOrList(sWriter, object, expectedType);
        }

        // array
        else if (object.getClass().isArray()) {
            serializeArrayOrList(sWriter, object, expectedType);
        }

        // EObject
        else if (object instanceof EObject) {
            EObject eObject = (EObject) object;
            sWriter.nl();
            sWriter.indentPush();
            {
                serializeEObject(sWriter, eObject, expectedType, false);
            }
            sWriter.indentPop();
            sWriter.indent();
        } else {
            throw new SerializeException(NLS.bind(Messages.getServerString("XMLSerializer_03.ErrorUnserializableObject"), object)); //$NON-NLS-1$
        }

    }

    private void serializePrimitive(SerializingWriter sWriter, Object object) throws SerializeException, IOException {
        // Ask the registry for the primitive handler for this object
        IPrimitiveHandler primHandler = IPrimitiveRegistry.INSTANCE.getHandler(object.getClass());

        // Reached if isPrimitive reports a class that has no handler.
        if (primHandler == null) {
            // This shouldn't happen
            throw new SerializeException(NLS.bind(Messages.getServerString("XMLSerializer_03.ErrorMissingHandler"), object.getClass())); //$NON-NLS-1$
        }

        // At this stage we have an appropriate handler to use, so use its
        // objectToStringMethod to convert the object to a String, then write
        // this.
        String value = primHandler.objectToString(object);
        // protect XML and escape the String
        writeEscapedString(value, sWriter);
    }

    private void serializeArrayOrList(SerializingWriter sWriter, Object arrayOrList, Class expectedType) throws SerializeException, IOException {
        // Either object is an array, or it's a java.util.List
        List list = null;
        Object array = null;
        int length;

        if (arrayOrList instanceof List) {
            list = (List) arrayOrList;
            length = list.size();
        } else {
            array = arrayOrList;
            length = Array.getLength(array);
        }

        // Two pushes here are matched by the two pops at the end, leaving the indent level as it
        // was on entry.
        sWriter.indentPush();
        sWriter.nl();
        sWriter.indent();
        sWriter.write(STRING_LIST_BEGIN);
        sWriter.indentPush();
        sWriter.nl();

        for (int index = 0; index < length; index++) {
            Object element;

            if (list != null) {
                element = list.get(index);
            } else {
                element = Array.get(array, index);
            }

            sWriter.indent();
            sWriter.write(STRING_ITEM_BEGIN);
            // Every element is serialized with the same expectedType that was given for the whole
            // list or array.
            serializeObject(sWriter, element, expectedType);
            sWriter.write(STRING_ITEM_END);
            sWriter.nl();
        }

        sWriter.indentPop();
        sWriter.indent();
        sWriter.write(STRING_LIST_END);
        sWriter.nl();
        sWriter.indentPop();
        sWriter.indent();
    }

    // collects the EPackages of all registered namespace URIs
    private List gatherNsURIs(Object object) throws SerializeException {
        List ePackages = new ArrayList();
        List uris = NamespaceRegistry.INSTANCE.getAllURIs();
        for (Iterator iter = uris.iterator(); iter.hasNext();) {
            String uri = (String) iter.next();
            EPackage ePackage = (EPackage) EPackage.Registry.INSTANCE.getEPackage(uri);
            if (ePackage == null)
                continue;
            ePackages.add(ePackage);
        }
        return ePackages;
    }

    /**
     * Gather only the shortest list of namespaces needed instead of gathering
     * all registered namespaces.
     * 
     * @param object
     *            the object for whom namespace URIs will be gathered
     * 
     * @return a list of EPackage instances corresponding to the namespaces that
     *         need to be mapped
     * 
     * @throws SerializeException
     */
    @SuppressWarnings("unused")
    private List gatherNsURIsShortest(Object object) throws SerializeException {
        // A HashSet drops duplicate packages, so the returned list has no defined order.
        final Set ePackages = new HashSet();
        ObjectGraphVisitor visitor = new ObjectGraphVisitor() {
            public void visit(ObjectGraphVisitorInfo info) throws SerializeException {
                if (info.object == null) {
                    return;
                }
                if (info.structuralFeature != null) {
                    // For each feature, both the containing class's package and the type's package
                    // are added.
                    ePackages.add(info.structuralFeature.getEContainingClass().getEPackage());
                    ePackages.add(info.structuralFeature.getEType().getEPackage());
                }
                if (!(info.object instanceof EObject)) {
                    return;
                }

                EObject eObject = (EObject) info.object;
                EClass eClass = eObject.eClass();
                if (eClass == null) {
                    return;
                }
                ePackages.add(eClass.getEPackage());
            }
        };
        ObjectGraphWalker walker = ObjectGraphWalker.newInstance(object);
        walker.walk(visitor);
        return new ArrayList(ePackages);
    }

    // method for escaping XML Strings in Data
    private void writeEscapedString(String string, SerializingWriter sWriter) throws SerializeException, IOException {
        // Escapes only '<', '>' and '&'. After each replacement the index jumps past the inserted
        // entity so its own '&' is not escaped again. For example, "a<b" becomes "a&lt;b": the '<'
        // at index 1 becomes four chars, i goes to 4, and the loop's increment lands on 'b' at
        // index 5.
        StringBuffer sb = new StringBuffer(string);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            switch (c) {
            case '<':
                // (&#60;)
                sb.replace(i, i + 1, "&lt;");
                i += 3; // length of string - 1
                break;
            case '>':
                sb.replace(i, i + 1, "&gt;");
                i += 3; // length of string - 1
                break;
            case '&':
                sb.replace(i, i + 1, "&amp;");
                i += 4; // length of string - 1
                break;

            default:
                break;
            }
        }

        sWriter.write(sb.toString());
    }

}
