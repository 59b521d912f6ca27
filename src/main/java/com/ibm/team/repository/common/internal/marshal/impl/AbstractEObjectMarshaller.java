package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Abstract class for marshalling EObject instances.
 */
public abstract class AbstractEObjectMarshaller extends ComplexTypeMarshallerImpl {

    /**
     * Option key read by the options constructor. Only a value equal to Boolean.TRUE turns type
     * information on.
     */
    public static final String OPTION_SAVE_TYPE_INFORMATION = "SAVE_TYPE_INFORMATION"; //$NON-NLS-1$

    protected AbstractEObjectMarshaller(Class clazz, MarshallerType marshallerType) {
        super();
        setSupportedType(clazz);
        setMarshallerType(marshallerType);
    }

    protected AbstractEObjectMarshaller(Class clazz, MarshallerType marshallerType, Map options) {
        super();
        setSupportedType(clazz);
        setMarshallerType(marshallerType);
        // The options map must not be null. A missing key, or a non-Boolean value such as the
        // string "true", leaves saveTypeInformation false.
        if (Boolean.TRUE.equals(options.get(OPTION_SAVE_TYPE_INFORMATION)))
            saveTypeInformation = true;
    }

    /**
     * While this is false, type information is left out whenever an element's class matches the
     * type of the reference that holds it.
     */
    protected boolean saveTypeInformation = false;
    
    protected static final String EMF_TYPE_NAME = "org.eclipse.emf.EObject"; //$NON-NLS-1$
    protected static final String EOBJECT_REGISTRATION_NAME = "org.eclipse.emf.ecore.EObject"; //$NON-NLS-1$
    protected static final String NAME_ANNOTATION_KEY = "name"; //$NON-NLS-1$
    protected static final String NAMESPACE_ANNOTATION_KEY = "namespace"; //$NON-NLS-1$
    protected static final String EXTENDED_METADATA_ANNOTATION = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData"; //$NON-NLS-1$

    public String getRegistrationName() {
        return EOBJECT_REGISTRATION_NAME;
    }

    public boolean canMarshal(Object object) {
        return object instanceof EObject;
    }

    public boolean canMarshal(Class type) {
        return EObject.class.isAssignableFrom(type);
    }

    public boolean canMarshal(String supportedType) throws MarshallingException {
        // Matches only the exact string EMF_TYPE_NAME, not the registration name. A null
        // supportedType throws NullPointerException.
        return supportedType.equals(EMF_TYPE_NAME);
    }

    /**
     * create a namespace uri for the eclass of this element
     * @param eclass the element class
     * @return a namespace uri for the element class
     */
    protected String getQualifiedEClassName(EClass eclass) {
        return getQualifiedEClassName(eclass, eclass.getEPackage().getNsURI());
    }

    /**
     * create a namespace uri for the eclass of this element
     * @param element the eobject
     * @return a namespace uri for the element class
     */
    @Deprecated
    protected String getQualifiedEClassName(EObject element) {
        return getQualifiedEClassName(element.eClass(), element.eClass().getEPackage().getNsURI());
    }

    /**
     * create the xnamespace uri for <code>element</code>
     * @param element the element being serialized
     * @param nsPrefixMap
     * @return a namespace uri
     */
    protected String getQualifiedEClassName(EObject element, Map<String, String> nsPrefixMap) {
        return getQualifiedEClassName(element.eClass(), nsPrefixMap);
    }

    /**
     * create the xnamespace uri for <code>eClass</code>
     * @param eClass the class of the element being serialized
     * @param nsPrefixMap
     * @return a namespace uri, consists of "prefix:name"
     */
    protected String getQualifiedEClassName(EClass eClass, Map<String, String> nsPrefixMap) {
        // A prefix found in the map for this namespace URI takes priority over the package's own
        // prefix.
        String nsURI = eClass.getEPackage().getNsURI();
        String prefix = nsPrefixMap.get(nsURI);
        // The package's own nsPrefix is used only when the map has no entry for the URI.
        if (prefix == null)
            prefix = eClass.getEPackage().getNsPrefix();
        return getQualifiedEClassName(eClass, prefix);
    }

    /**
     * create the xnamespace uri for <code>element</code>
     * @param eClass
     * @param prefix
     * @return the qualified eclass name uri "prefix:name"
     */
    protected String getQualifiedEClassName(EClass eClass, String prefix) {
        // Builds "prefix:name", e.g. prefix "repo" and class "Item" give "repo:Item". A null
        // prefix becomes the text "null", as in "null:Item".
        return new StringBuilder(String.valueOf(prefix)).append(':').append(eClass.getName()).toString();
    }

    /**
     * create the xnamespace uri for <code>element</code> using <code>name</code> for the
     * actual element name
     * @param element the element
     * @param name the name to use for the element
     * @return the xml uri
     */
    protected String getQualifieldEClassName(EObject element, String name) {
        // Always uses the owner's package prefix and ignores any prefix map.
        return new StringBuilder(String.valueOf(element.eClass().getEPackage().getNsPrefix())).append(':').append(name).toString();
    }

    /**
     * methods to allow subclasses to override the attributes/elements that are marshalled as XML attributes
     * @param eAttr the attribute to examine
     * @return true if <code>eAttr</code> should be marshalled as XML attribute
     */
    protected boolean shouldMarshalAsXMLAttribute(EAttribute eAttr) {
        // Compared by identity with the item-id attribute. By default only that attribute is
        // written as an XML attribute.
        if (eAttr == RepositoryPackage.eINSTANCE.getItemHandle_ItemId())
            return true;
        return false;
    }

    /**
     * determine if type information is being serialized too
     * @param element the object to examine
     * @param containingReferenceType the name of the type of reference pointing at the object
     * @param nsUriToNsPrefix map used to lookup uris to prefixes
     * @return <code>true</code> if type information is needed for this object
     */
    protected boolean shouldAddTypeInformation(EObject element, String containingReferenceType, Map nsUriToNsPrefix) {
        String eObjectReferenceType = getQualifiedEClassName(element, nsUriToNsPrefix);
        // Returns false only when the option is off and the element's qualified class name equals
        // the reference's type name. For example, reference type "repo:Item" with an element of
        // class "repo:Item" gives false, while an element of a subclass gives true.
        if (!saveTypeInformation && eObjectReferenceType.equals(containingReferenceType))
            return false;
        return true;
    }
    
    protected boolean shouldBeMarshalled(EObject eObject, EStructuralFeature eFeature) {
        return MarshallerUtil.shouldBeMarshalled(eObject, eFeature);
    }

    /**
     * use the packages factory method to serailize to a string
     * @param eo the eobject
     * @param attr the attribute
     * @param value the value to serialize
     * @return the string value
     */
    protected String getStringValueUsingFactory(EObject eo, EAttribute attr, Object value) {
        return eo.eClass().getEPackage().getEFactoryInstance().convertToString(attr.getEAttributeType(), value);
    }

    /**
     * serialize the value of <code>attribute</code> on <code>owner</code> to a string.
     * @param owner
     * @param attribute
     * @return the string value, or <code>null</code> if the value is <code>null</code>
     */
    protected String serializeEAttributeValue(EObject owner, EAttribute attribute) throws MarshallingException {
        Object value = owner.eGet(attribute);
        if (value == null) {
            // return null so we create a nullDataArg from the calling code
            return null;
        }
        // A type with no Java instance class is converted by its own package's factory.
        Class instanceClass = attribute.getEType().getInstanceClass();
        String stringValue = null;
        if (instanceClass == null) {
            stringValue = getStringValueUsingFactory(owner, attribute, value);
        }
        else {
            // A marshaller registered for the instance class takes priority over the factory.
            Marshaller m = MarshalFactory.eINSTANCE.getMarshaller(instanceClass);
            if (m != null) {
                stringValue = m.marshalObjectToString(value);
            }
            else {
		// we allow an EAttribute of type Object to be marshalled using the default factory
		// this factory will convert the object to a string and convert it back to the proper object (ECollection)
		// upon deserialization
		if (attribute.getEType().getName().equals(Object.class.getSimpleName())) {
		    stringValue = getStringValueUsingFactory(owner, attribute, value);
		} else {
                    // Any other instance class without a marshaller fails with
                    // CANNOT_MARSHAL_LITERAL.
                    String message = this.createCannotMarshalAttributeMessage(owner, attribute);
                    throw new MarshallingException(MarshallingExceptionReasonCode.CANNOT_MARSHAL_LITERAL, message);
		}
            }
        }
        return stringValue;
    }

    /**
     * create a reasonable error message that can be used when the instance class of an attribute's type is not marshaled
     * @param eObj
     * @param eAttribute
     * @return the error message
     */
    protected final String createCannotMarshalAttributeMessage(EObject eObj, EAttribute eAttribute) {
        Class instanceClass = eAttribute.getEType().getInstanceClass();
        // Falls back to the EMF type name when the type has no Java instance class.
        String typeName = instanceClass == null ? eAttribute.getEType().getName() : instanceClass.getName();
        String message = NLS.bind(Messages.getServerString("AbstractEObjectMarshaller.MarshallerNotFound"), eObj.eClass().getName(), new Object[] { eAttribute.getName(), typeName }); //$NON-NLS-1$
        return message;
    }

    /**
     * get the xml name to use for the reference <code>eRef</code>
     * 
     * @param owner
     * @param eRef
     * @return the name
     */
    protected String getReferenceName(EObject owner, EStructuralFeature eRef) {
        // Annotations are read only when the feature has any. Otherwise the feature's plain name
        // is used.
        if (eRef.getEAnnotations().size() > 0) {
            String name = MarshallerUtil.getAnnotation(eRef, EXTENDED_METADATA_ANNOTATION, NAME_ANNOTATION_KEY);
            String namespace = MarshallerUtil.getAnnotation(eRef, EXTENDED_METADATA_ANNOTATION, NAMESPACE_ANNOTATION_KEY);
            // The namespace value only has to be present. The prefix still comes from the owner's
            // package.
            if (name != null && namespace != null) {
                // only if both name and namespace specified use it
                return getQualifieldEClassName(owner, name);
            }
        }
        return eRef.getName();
    }

    protected String createHREFs(EObject rootEOobj, EReference eRef) {
        // only supports static references to static types

        // create something like: href = "http://org.eclipse/xsi/2002/#//EString"
        EClassifier eClassifer = (EClassifier) rootEOobj.eGet(eRef);
        // The referenced value must be an EClassifier, or the cast throws ClassCastException.
        StringBuffer hRefURI = new StringBuffer("href = \""); //$NON-NLS-1$
        hRefURI.append(eClassifer.getEPackage().getNsURI());
        hRefURI.append("#//"); //$NON-NLS-1$
        hRefURI.append(eClassifer.getName());
        hRefURI.append("\""); //$NON-NLS-1$

        return hRefURI.toString();
    }
}
