/*
 * Static helpers that map repository type names and EMF model classes to registered item or helper
 * types, and classify those types as hidden, handle, helper, persistent or extension. They also
 * translate EMF data types to XML Schema type names. Both getType lookups try the item registry
 * first and the helper registry second. getActualClass follows a facade annotation and then strips
 * a Handle suffix to reach the class that carries data. Dates are formatted and parsed through one
 * shared formatter, so the two date methods use the same pattern.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Resource utility helper
 * 
 */
public class ResourceUtil {
    /**
     * Pattern has millisecond precision and a numeric zone offset from Z, so strings made by
     * dateToString parse back with stringToDate to the same millisecond.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    
    public static final EReference ITEM_STRING_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_StringExtensions();
    public static final EReference ITEM_INT_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_IntExtensions();
    public static final EReference ITEM_BOOLEAN_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_BooleanExtensions();
    public static final EReference ITEM_TIMESTAMP_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_TimestampExtensions();
    public static final EReference ITEM_LONG_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_LongExtensions();
    public static final EReference ITEM_MEDIUM_STRING_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_MediumStringExtensions();
    public static final EReference ITEM_LARGE_STRING_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_LargeStringExtensions();
    public static final EReference ITEM_BIG_DECIMAL_EXTENSIONS = RepositoryPackage.eINSTANCE.getItem_BigDecimalExtensions();

    
    /**
     * Holds the eight extension references declared above, filled once in the static block;
     * isExtension answers by membership in this set.
     */
    public final static Set<EReference> EXTENSIONS_FEATURES = new HashSet<EReference>(10);
    static {
        EXTENSIONS_FEATURES.add(ITEM_STRING_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_INT_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_BOOLEAN_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_TIMESTAMP_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_LONG_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_MEDIUM_STRING_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_LARGE_STRING_EXTENSIONS);
        EXTENSIONS_FEATURES.add(ITEM_BIG_DECIMAL_EXTENSIONS);        
    }

    private static final String TEAM_CLASS_ANNOTATION = "teamClass";
    private static final String FACADE_FOR_CLASS_DETAIL = "facadeForClass";

    /**
     * Returns null for a null name, and also when neither registry knows the name.
     */
    public static IType getType(String qualifiedName) {
    	if(null == qualifiedName) {
    		return null;
    	}
    	
        // The split is at the last dot, so dots inside the namespace are kept: "a.b.Foo" gives
        // name "Foo" and namespace "a.b". Input with no dot makes the namespace substring end at
        // -1, which throws StringIndexOutOfBoundsException.
        String name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1,qualifiedName.length());
        String namespace = qualifiedName.substring(0,qualifiedName.lastIndexOf('.'));
        
        // Item types win over helper types of the same name and namespace; the helper registry is
        // only consulted when the item lookup returns null.
        IType type = IItemType.IRegistry.INSTANCE.getItemType(name,namespace);
        if (type == null) {
            type = IHelperType.IRegistry.INSTANCE.getHelperType(name,namespace);
        }
        
        return type;
    }

    /**
     * Check if a type is not intended to be used by clients. These kind of types
     * should not be described or exposed in a feed.
     * @param itemType
     * @return
     */
    public static boolean isHidden(IType itemType) {
        // Helper types are never hidden, while item types are hidden only when unmanaged, internal
        // or application-managed. Any other value, including null because instanceof fails, falls
        // to the final branch and is hidden.
        if (itemType instanceof IHelperType) {
            return false;
        } else if (itemType instanceof IItemType) {
            IItemType ty = (IItemType) itemType;

            //Check for internal/unmanaged/applicationManaged types to filter out
            if (ty.isUnmanaged() || ty.isInternal() || ty.isApplicationManaged()) {
                return true;
            }

            return false;

        } else {
            return true;
        }
    }

    public static String getQualifiedName(IType type) {
        // Produces the namespace URI, a dot and the name, the form getType(String) splits again at
        // the last dot. A null namespace becomes the text "null".
        return new StringBuilder(String.valueOf(type.getNamespaceURI())).append('.').append(type.getName()).toString();
    }

    public static String dateToString(Date src) {
    	return DATE_FORMATTER.format(src);
    }

    public static Date stringToDate(String src) throws ParseException {
    	return DATE_FORMATTER.parse(src);
    } 
    
    /**
     * Lowers the first letter of a string.
     * @param string
     * @return - strings with lower case first letter
     */
    public static String lowerFirstChar(String string) {
    	// Empty and null input both return null rather than an empty string.
    	if(string == null || string.length() == 0) {
    		return null;
    	}
    	
    	// Only the first character changes: "URLPath" becomes "uRLPath".
    	char firstChar = Character.toLowerCase(string.charAt(0));
    	string = new StringBuilder(String.valueOf(firstChar)).append(string.substring(1)).toString();
    	
    	return string;
    }
    
    public static EClass getEClass(IType type) {
        // The package comes from the global EMF registry keyed by namespace URI. The result is
        // null when the package is unregistered or the named classifier is missing or is a data
        // type rather than a class.
        EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(type.getNamespaceURI());
        if(null != ePackage) {
            EClassifier c = ePackage.getEClassifier(type.getName());
            if(c instanceof EClass) {
                return (EClass)c;
            }
        }
        
        return null;
    }

    /**
     * A handle object is one that does not contain data.
     * @param eClass
     * @return
     */
    public static boolean isHandle(EClass eClass) {
        // Item classes also pass the ItemHandle check, so the second condition excludes them and
        // only pure handle classes return true.
        if (RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(eClass) && !RepositoryPackage.eINSTANCE.getItem().isSuperTypeOf(eClass)) {
            return true;
        }

        return false;
    }
    
    /**
     * Checks if the class derives from the repository helper class.
     * @param eClass
     * @return
     */
    public static boolean isHelper(EClass eClass) {
        if (RepositoryPackage.eINSTANCE.getHelper().isSuperTypeOf(eClass)) {
            return true;
        }

        return false;
    }
    
    /**
     * Resolves a facade class to the class it stands for, and a handle class
     * to its item class.
     */
    public static EClass getActualClass(EClass eClass) {
        // A non-empty facadeForClass detail on the teamClass annotation names the real class in
        // the same package; an empty value is treated like a missing one.
        String className = getAnnotationValue(eClass, TEAM_CLASS_ANNOTATION, FACADE_FOR_CLASS_DETAIL);
        if (className != null && className.length() > 0) {
            eClass = (EClass) eClass.getEPackage().getEClassifier(className);
        }
        String name = eClass.getName();

        if (isHandle(eClass)) {
            // A handle class named "FooHandle" is replaced by the classifier "Foo" from the same
            // package; handle classes without the suffix are returned unchanged.
            if (name.endsWith("Handle")) {
                name = name.substring(0, name.length() - "Handle".length());
                eClass = (EClass) eClass.getEPackage().getEClassifier(name);
            }               
        }
        
        return eClass;
    }
    
    public static boolean isPersistent(EStructuralFeature feature) {
    	// A feature counts as persistent only when all four hold: changeable, not transient, not
    	// volatile and not derived.
    	if (feature.isChangeable() && !feature.isTransient() && !feature.isVolatile() && ! feature.isDerived()) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Checks if a given eReference representes an extension feature
     * @param eReference
     * @return
     */
    public static boolean isExtension(EReference eReference) {
        // Only the eight item extension references are recognised; any other reference, including
        // one from a subclass, returns false.
        return EXTENSIONS_FEATURES.contains(eReference);
    }
    
    /**
     * Retrieve the string that describes an attribute's type 
     * in the xml schema.
     * 
     * @param attributeType
     * @return
     */
    public static String getType(EDataType attributetType) {
        // Comparison is by identity against the singleton Ecore and repository package literals.
        // Primitive and boxed forms map to the same schema name, char and UUID map to xs:string,
        // Timestamp maps to xs:time, and any unlisted type returns null.
        EcorePackage ecorePackage = EcorePackage.eINSTANCE;
        RepositoryPackage repositoryPackage = RepositoryPackage.eINSTANCE;
        
        /*
         * Prim types
         */
        if (attributetType == ecorePackage.getEBoolean()) return "xs:boolean";  
        if (attributetType == ecorePackage.getEInt()) return "xs:integer"; 
        if (attributetType == ecorePackage.getELong()) return "xs:long";   
        if (attributetType == ecorePackage.getEFloat()) return "xs:float";        
        if (attributetType == ecorePackage.getEDouble()) return "xs:double";        
        if (attributetType == ecorePackage.getEString()) return "xs:string";
        if (attributetType == ecorePackage.getEBigDecimal()) return "xs:decimal";       
        if (attributetType == ecorePackage.getEDate()) return "xs:date";       
        if (attributetType == ecorePackage.getEChar()) return "xs:string";
        if (attributetType == repositoryPackage.getUUID()) return "xs:string";      
        if (attributetType == repositoryPackage.getTimestamp()) return "xs:time";       
        
        /*
         * Obj types
         */
        if (attributetType == ecorePackage.getEBooleanObject()) return "xs:boolean";  
        if (attributetType == ecorePackage.getEIntegerObject()) return "xs:integer"; 
        if (attributetType == ecorePackage.getELongObject()) return "xs:long";   
        if (attributetType == ecorePackage.getEFloatObject()) return "xs:float";        
        if (attributetType == ecorePackage.getEDoubleObject()) return "xs:double";  
        if (attributetType == ecorePackage.getECharacterObject()) return "xs:string";        
        
        return null;
    }

    public static String getQualifiedName(EClassifier eClassifier) {
        // Same dotted form as getQualifiedName(IType), but taken from the classifier's package
        // nsURI, so the result can be fed back to getType(String).
        return new StringBuilder(String.valueOf(eClassifier.getEPackage().getNsURI())).append('.').append(eClassifier.getName()).toString();
    }

    public static String getAnnotationValue(EModelElement eModelElement, String source, String detail) {
        // Null means either no annotation with that source or no entry for that detail key in its
        // details map.
        EAnnotation annotation = eModelElement.getEAnnotation(source);
        if (annotation == null) {
            return null;
        }
        
        return annotation.getDetails().get(detail);
    }

    public static IType getType(EClass eClass) {
        // Same lookup order as getType(String), keyed by the class name and its package nsURI
        // instead of a parsed string.
        IType type = IItemType.IRegistry.INSTANCE.getItemType(eClass.getName(), eClass.getEPackage().getNsURI());
        if (type == null) {
            type = IHelperType.IRegistry.INSTANCE.getHelperType(eClass.getName(), eClass.getEPackage().getNsURI());
        }
        return type;
    }

    public static String getIdProperty(IType type) {
        if (type instanceof IItemType) {
            // The IItemType is cast to the model ItemType to reach idPropertyName. Unmanaged item
            // types, helper types and any other type get null.
            ItemType item = (ItemType) type;
            if (!item.isUnmanaged()) {
                return item.idPropertyName();
            }
        }
        return null;
    }    
}
