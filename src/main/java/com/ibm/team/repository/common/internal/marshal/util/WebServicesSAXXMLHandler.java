/*
 * Adapts EMF's SAX loading to SOAP web-service messages. The handler rejects entity resolution,
 * maps the SOAP envelope's Body and Fault elements to the plain body and fault features, and swaps
 * facade classes for their target classes when objects are built from a factory. For an abstract
 * feature type, it builds the concrete type the attribute had before it was generalized.
 * WebServicesXMLLoadImpl creates it as the default handler. The three create overrides call back
 * into the superclass for the actual construction, and shouldConsiderAsContainment decides which
 * type-name path applies.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.Map;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.PackageNotFoundException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebServicesSAXXMLHandler extends SAXXMLHandler {

	/**
	 * Source URI of the annotation read by getAnnotation; a value of "true" under the containment
	 * key makes a non-containment reference count as containment.
	 */
	public static final String MARSHALLER_ANNOTATION = "http:///com/ibm/team/core/marshal";
	public static final String MARSHALLER_CONTAINMENT_ANNOTATION_KEY = "containment";
	public static final String MARSHALLER_ELEMENT_ANNOTATION_KEY = "element";

    public WebServicesSAXXMLHandler(XMLResource xmiResource, XMLHelper helper, Map options) {
        super(xmiResource, helper, options);
    }
    
    /**
     * Any entity that needs resolving makes the parse fail with a SAXException instead of being
     * resolved.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        throw new SAXException("Entities are not allowed in SOAP request");
    }

    protected void handleFeature(String prefix, String name) {
    	// Only soapenv-prefixed Body and Fault are renamed, to the unprefixed features body and
    	// fault; every other element reaches the superclass unchanged.
    	if (prefix.equals("soapenv") && name.equals("Body")) {
    		prefix = "";
    		name = "body";
    		super.handleFeature(prefix, name);
    		return;
    	} else if (prefix.equals("soapenv") && name.equals("Fault")) {
    		prefix = "";
    		name = "fault";
    	}
    	super.handleFeature(prefix, name);
    }

    protected EObject createObjectFromFactory(EFactory factory, String typeName) {
    	// Facade classes are replaced by their target class
    	if (factory != null) {
    		// Looks up typeName in the factory's own package; a missing or non-EClass classifier
    		// leaves typeName as given, and a null factory skips the lookup.
    		EClassifier target = factory.getEPackage().getEClassifier(typeName);
    		if (target instanceof EClass) {
    			target = ItemUtil.getTargetClassIfFacade((EClass)target);
    			typeName = target.getName();
    		}
    	}
    	return super.createObjectFromFactory(factory, typeName);
    }
    
    protected EObject createObjectFromTypeName(EObject peekObject, String typeQName,
            EStructuralFeature feature) {
    	// Containments (and non-handle references) are left to the default behaviour
    	if (shouldConsiderAsContainment(feature)) {
    		return super.createObjectFromTypeName(peekObject, typeQName, feature);
    	}
    	
        String typeName = null;
        String prefix = "";
        // Splits at the first colon, so "ns:Item" gives prefix "ns" and type "Item"; with no
        // colon, or a colon at position 0, the whole string is the type name and the prefix stays
        // empty.
        int index = typeQName.indexOf(":");
        if (index > 0) {
          prefix = typeQName.substring(0, index);
          typeName = typeQName.substring(index + 1);
        }
        else {
          typeName = typeQName;
        }
        // contextFeature is set only around the inherited factory lookup so that lookup can see
        // the feature, then cleared so later lookups do not.
        contextFeature = feature;
        EFactory eFactory = getFactoryForPrefix(prefix);
        contextFeature = null;

        // With no factory, no prefix and no default namespace bound, the superclass's
        // missing-package handling may supply a package; if it returns none an error is reported
        // and eFactory stays null.
        if (eFactory == null && prefix.equals("") && helper.getURI(prefix) == null) {
          contextFeature = feature;
          EPackage ePackage = handleMissingPackage(null);
          contextFeature = null;
          if (ePackage == null) {
            error(new PackageNotFoundException(null, getLocation(), getLineNumber(), getColumnNumber()));
          }
          else {
            eFactory = ePackage.getEFactoryInstance();
          }
        }
        // A prefixed type whose prefix maps to no factory aborts the load with a localized message
        // naming the prefix.
        if (eFactory == null && prefix.length() != 0) {
        	String message = NLS.bind(Messages.getServerString("WebServicesSAXXMLHandler.MissingPackage"), prefix);
        	throw new RuntimeException(message);
        }
        
        String oldTypeName = typeName;
        // Look for the Handle variant
        if (!typeName.endsWith("Handle")) {
            typeName = typeName + "Handle"; //$NON-NLS-1$
        }
        EClassifier type = helper.getType(eFactory, typeName);
        EObject obj = null;
        if (type != null) {
	        obj = helper.createObject(eFactory, type);
	        if (obj == null) {
	        	typeName = oldTypeName;
	        }
        }
        obj = null;

      // The object is built by the superclass from the original qualified name.
      return super.createObjectFromTypeName(peekObject, typeQName, feature);
    }
    
    protected EObject createObjectFromFeatureType(EObject peekObject, EStructuralFeature feature) {
        // Only a feature without extended metadata gets the abstract-type handling; a null feature
        // or present metadata goes straight to the superclass.
        if (feature != null && extendedMetaData == null) {
          EClassifier eType = feature.getEType();
          if (eType == null) {
            return super.createObjectFromFeatureType(peekObject, feature);
          }
          // The cast assumes that any feature with a non-null type reaching this point has a class
          // type.
          EClass eClass = (EClass)eType;
          if (!eClass.isAbstract()) { // not an abstract class then just do parent.
        	  return super.createObjectFromFeatureType(peekObject, feature);
          } else {
        	  // for an abstract class, use the type the attribute had before it was generalized
        	  EClass containingClass = feature.getEContainingClass();
        	  // The containing class's namespace URI identifies the component in
        	  // ComponentRegistry; models it does not accept fall back to the superclass.
        	  String modelURI = containingClass.getEPackage().getNsURI();
        	  if (!ComponentRegistry.INSTANCE.isValidComponent(modelURI)) {
                return super.createObjectFromFeatureType(peekObject, feature);
        	  }
        	  
        	  String containingClassTypeName = containingClass.getName();
        	  String attribName = feature.getName();
        	  IType type = ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(modelURI).getModelElementDescriptor().getNamespaceAndTypeBeforeAttributeWasGeneralized(containingClassTypeName, attribName);
        	  if (type == null) {
              	return super.createObjectFromFeatureType(peekObject, feature);
        	  }
        	  
        	  EPackage ePackage = eClass.getEPackage();
        	  String prefix = helper.getPrefix(ePackage);
        	  // The prefix comes from the abstract class's package, so prefix "p" and a
        	  // pre-generalization type "Foo" give "p:Foo"; super.createObjectFromTypeName is
        	  // called directly, bypassing this class's override.
        	  String fqName = prefix + ":"+ type.getName();
        	  return super.createObjectFromTypeName(peekObject, fqName, feature);
        	  
          }
        }
        else { // no feature
          return super.createObjectFromFeatureType(peekObject, feature);
        }
    }
    
    /**
     * Returns false only for a class-typed reference that is not a containment, lacks the
     * containment "true" annotation, and is reported as a handle by ItemUtil; features whose type
     * is not a class count as containment.
     */
    private boolean shouldConsiderAsContainment(EStructuralFeature structuralFeature) {
		boolean containment = true;
		if (structuralFeature.getEType() instanceof EClass) {
			String marshallerAnnotation = getAnnotation(structuralFeature, MARSHALLER_ANNOTATION, MARSHALLER_CONTAINMENT_ANNOTATION_KEY);
			// Casting to EReference relies on every class-typed feature being a reference.
			containment = ((EReference) structuralFeature).isContainment() || (marshallerAnnotation != null && marshallerAnnotation.equals(String.valueOf(true)));
			if (!containment) {
				return !ItemUtil.isHandle((EReference) structuralFeature);
			}
		}
		return containment;
	}
	
	private String getAnnotation(EStructuralFeature structuralFeature, String sourceAnnotationName, String detailsKey) {
		// Yields null when the feature has no annotation with that source or its details lack the
		// key.
		EAnnotation annotation = structuralFeature.getEAnnotation(sourceAnnotationName);
		if (annotation == null) return null;
		return (String) annotation.getDetails().get(detailsKey);
	}

}
