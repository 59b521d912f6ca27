package com.ibm.team.server.monitoring.resources.serialize;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.IVisitableResource;
import com.ibm.team.server.monitoring.resources.advisors.IResourceSerializerAdvisor;
import com.ibm.team.server.monitoring.resources.serialize.rdf.EmbeddedProperties;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Id;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Ignore;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Property;
import com.ibm.team.server.monitoring.resources.serialize.rdf.RDFResource;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Type;
import com.ibm.team.server.monitoring.util.AnnotationUtil;
import com.ibm.team.server.monitoring.util.MBeanUtil;
import com.ibm.team.server.monitoring.util.RDFUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class TurtleSerializer implements ISerializer {
    /**
     * New line character used in serialization
     */
    public static final String NL = "\n";
    /** 
     * Tab character used in serialization
     */
    public static final String TAB = "\t";
    
    /**
     * Mapping of namespace prefixes to URLs
     */
    Map<String, String> nsMap = new HashMap<String, String>();
    
    /**
     * The buffer that is written out to the response.  This buffer contains
     * all of the generated statements.
     */
    StringBuffer buffer = new StringBuffer();
    
    /**
     * Logger for this class
     */
    private static final Log LOGGER = Activator.getLog(TurtleSerializer.class);
    
    /**
     * SimpleDateFormatter for date formatting.  This date format is the ISO_8601 format.
     * YYYY-MM-DDThh:mmTZD with an appended 'Z' to indicate of time zone.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    
    /**
     * Keeps track of all the resources that have been serialized as they are encountered
     */
    private Map<String, String> serializedResources = new HashMap<String, String>();
    
    /**
     * If a resource is referenced in the serialization process before it has been serialized,
     * it is put in the deferred map for later serialization.  Upon serializing a resource it
     * is removed from this map and added to the 'serializedResources' collection
     */
    private Map<String, Object> deferredResources = new ConcurrentHashMap<String, Object>();

    /**
     * The current options used in the serialization operation
     */
    private ISerializer.Options options = null;
    
    /**
     * Default constructor
     */
    public TurtleSerializer() {
        // nsMap must be filled before any serialization, because resolveType, resolve and
        // serializeNSMap all read it.
        initializeNamespaceMap();
    }
               
    /**
     * Adds all namespace mappings to internal map
     */
    private void initializeNamespaceMap() {
        for(NamespaceConstant constant : NamespaceConstant.values()) {
            nsMap.put(constant.getPrefix(), constant.getUrl());
        }
    }
    
    /**
     * @see com.ibm.team.server.monitoring.resources.serialize.ISerializer#serialize(java.lang.Object, java.io.OutputStream, com.ibm.team.server.monitoring.resources.serialize.ISerializer.Options)
     */
    @Override
    public void serialize(Object obj, OutputStream out, Options options) throws SerializationException {
        // The options are kept in a field so that addResource can pass them to the advisor check.
        // The buffer and the serialized-id map are never cleared, so one instance should serve one
        // output; a second call would write the earlier statements again and skip ids already
        // emitted.
        this.options = options;
        
        if(obj instanceof IVisitableResource) {
            ((IVisitableResource)obj).accept(new IResourceVisitor() {
                @Override
                public boolean visit(IVisitableResource resource) {
                    boolean shouldKeepGoing = true;
                    try {
                        // addResource returns false for a class without @RDFResource or one its
                        // advisor declines, and that false is passed back as the visit result.
                        shouldKeepGoing = addResource(resource);
                    }catch(SerializationException ex) {
                        // A failing resource is only logged, and visiting goes on with true.
                        LOGGER.error("Error during serialization", ex);
                    }
                    return shouldKeepGoing;
                }
            });
        } else {
            addResource(obj);
        }
        
        // Nothing reaches the stream until the whole graph, including deferred references, has
        // been collected.
        writeBuffer(out);
    }    
    
    /**
     * @see ISerializer#serialize(Object, OutputStream) 
     */
    @Override
    public void serialize(Object obj, OutputStream out) throws SerializationException {
        serialize(obj, out, ISerializer.DEFAULT_OPTIONS);
    }
        
    /**
     * Gets the ID method for a object.  Each object requires a single 
     * method that is labeled with the {@link Id} annotation.  This method
     * value will be used as the identifier for the object.
     * @param obj the object whose id method should be returned
     * @return the method with the Id annotation
     * @throws SerializationException thrown if the Id method declaration semantics are incorrect
     */
    private Method getIdMethod(Object obj) throws SerializationException {
        Collection<Method> methods = AnnotationUtil.findMethodsWithAnnotation(Id.class, obj.getClass());
        
        // Exactly one @Id method is required; zero or several fail the resource.
        if(methods.size() == 0) {
            throw new SerializationException(MessageFormat.format("There is no Id method declared for class: {0}", obj.getClass().getName()));
        } else if(methods.size() > 1) {
            throw new SerializationException(MessageFormat.format("There are multiple Id methods declared for class: {0}", obj.getClass().getName()));
        }
        return methods.iterator().next();
    }
    
    /**
     * Serializes all the deferred resources.  This method is called after every resource is serialized
     * and therefore, as more referenced resources are encountered, they are put in the deferred map. 
     * Once the current resource is finished being serialized, this method will serialize all the 
     * resources in the deferred map that have not yet been serialized (this implicitly asserts that 
     * any resources in this map will also add resources to the deferred map when they are serialized.
     * After all deferred resources have been serialized, there should be no remaining resources in the
     * deferred map.  If there are resources in this map then we have run into a reference resolution
     * failure.   
     * @throws SerializationException
     */
    private void serializeDeferredResources() throws SerializationException {        
        // Iterating while addResource adds to and removes from deferredResources is why that map
        // is a ConcurrentHashMap. Its iterator is weakly consistent and throws no
        // ConcurrentModificationException, though entries added during the loop may or may not be
        // seen.
        for(Map.Entry<String, Object> entry : deferredResources.entrySet()) {
            // Entries whose id was serialized in the meantime, for example by a nested call, are
            // skipped.
            if(!serializedResources.containsKey(entry.getKey())) {
                addResource(entry.getValue());
            }
        }        
    }
    
    /**
     * Writes all the centents of the internal buffer to the supplied OutputStream
     * @param out the OutputStream to write the buffer to
     */
    private void writeBuffer(OutputStream out) {
        try {
            out.write(serializeNSMap());
            out.write(buffer.toString().getBytes("UTF-8"));
            out.flush();
        } catch(UnsupportedEncodingException ex) {
            //Shouldn't happen except for very weird VMs
        } catch(IOException ex) {
            //Error writing to response output stream
        }
    }
    
    /**
     * Collects all property statements for a object and includes any embedded properties
     * @param resource the object to collect property statements for
     * @return a list of String statements to be used in the response
     * @throws SerializationException thrown if there is an error serializing
     */
    private List<String> collectProperties(Object resource) throws SerializationException {
        // A set, so a getter that is also annotated with @Property yields one statement. Statement
        // order follows HashSet iteration, not declaration order.
        Set<Method> propertyMethods = new HashSet<Method>();
        Class<?> beanClass = MBeanUtil.findBeanClass(resource);
        
        if(beanClass == null) {
            beanClass = resource.getClass();  
        } else {
            List<Method> methods = MBeanUtil.findGetterMethods(beanClass);
            propertyMethods.addAll(methods);
        }
        
        Map<Method, Property> annotatedMethods = AnnotationUtil.collectMethodsWithAnnotation(Property.class, resource.getClass());
        propertyMethods.addAll(annotatedMethods.keySet());
        // @Ignore removes a method even when it is both a bean getter and annotated with
        // @Property.
        removeIgnoreMethods(propertyMethods);
        List<String> propertyStatements = new ArrayList<String>();
        
        for(Iterator<Method> ii = propertyMethods.iterator(); ii.hasNext();) {
            Method method = ii.next();
            
            String statement = createPropertyStatement(method, resource);
            // A null statement, from a null value or a type with no XSD mapping, is left out.
            if(statement != null) {
                propertyStatements.add(statement);
            }
        }
        
        //Check to see if there are any embedded properties, and if so, collect those
        propertyStatements.addAll(checkForEmbeddedProperties(resource));
        return propertyStatements;
    }
    
    /**
     * Checks to see if a object has any methods that have an {@link EmbeddedProperties} 
     * annotation specified.  Methods that do have this annotation return an object
     * whose properties should be serialized into property statements.
     * This method will make those calls to this object and return all the collected
     * property statements in list format so that they can be added to the response.
     * @param obj the object to check for embedded properties
     * @return a list of String statements that should be included in the response
     * @throws SerializationException
     */
    private List<String> checkForEmbeddedProperties(Object obj) throws SerializationException {
        List<String> propertyStatements = new ArrayList<String>();
        Collection<Method> methods = AnnotationUtil.findMethodsWithAnnotation(EmbeddedProperties.class, obj.getClass());
        
        for(Method m : methods) {
            try {
                Object value = getMethodValue(obj, m, new Class[0]);
                // Embedded objects are flattened into this subject's properties, recursing through
                // their own embedded properties.
                propertyStatements.addAll(collectProperties(value));
            } catch (Exception e) {
                throw new SerializationException("Could not fetch value for embedded properties for method: " + m.getName());
            }
        }
        
        return propertyStatements;
    }
    
    /**
     * Adds a resource to the buffer.  This method will generate all the appropriate statements
     * for this resource and write them to the internal buffer 
     * @param resource the resource to add to the buffer
     * @throws SerializationException
     */    
    private boolean addResource(Object resource) throws SerializationException {
        //Skip any resources that are not marked with an RDFResource
        RDFResource rdfResourceAnnotation = AnnotationUtil.findAnnotation(RDFResource.class, resource.getClass());        
        if(rdfResourceAnnotation == null) {
            LOGGER.debug(MessageFormat.format("The resource being serialized is not marked as an RDF resource.  This item will be skipped.  Class: {0}", resource.getClass().getName()));
            return false;
        }
        
        if(!shouldSerialize(resource, options)) {
            return false;
        }
        
        // The type is resolved before the id is recorded, so a resource without any type fails
        // before it is marked as serialized.
        String type = findAndResolveType(resource);
        
        if(type != null) {            
            String idValue = getIdValue(resource);            
            // The id is recorded before properties are collected, so a reference cycle back to
            // this resource returns early here instead of recursing forever.
            if(!serializedResources.containsKey(idValue)) {
                serializedResources.put(idValue, idValue);
                
                //Create the type statement
                addStatement('<' + idValue + '>', resolve(NamespaceConstant.RDF, "type"), type);
                // Always ';', because the dc:identifier line follows.
                endStatement(false);
            } else {
                // Already emitted; true keeps the visitor going.
                return true;
            }

            //Create 'dc:identifier' field for quick access to resource ID without having to figure out URL structure
            buffer.append(createIdentifierStatement(resource));                        

            //Collect the property statements for this resource
            List<String> propertyStatements = collectProperties(resource);
            // The identifier line gets '.' only when there are no properties; otherwise it gets
            // ';'.
            endStatement(propertyStatements.isEmpty());
            
            for(Iterator<String> ii = propertyStatements.iterator(); ii.hasNext();) {
                buffer.append(ii.next());
                // Example: with three property statements, the separators after them are ';', ';'
                // and then '.'.
                endStatement(!ii.hasNext()); //If there are no more statements then write a '.' instead of a ';'
            }
            
            //Clean up the deferred list
            deferredResources.remove(idValue);
            serializeDeferredResources();
            return true;
        }
        
        //There must be a Type method declared in order for the class get serialized
        throw new SerializationException("RDFResource declaration without a type: " + resource.getClass().getName());
    }

    /**
     * Must find a Type annotation on a top level resource with after that every resource
     * specified as a property requires a type. This method will attempt to get the top
     * level type if it exists and if not it will look for a type in the property resources.  
     * If none of these exists then null is returned.
     * @param resource the resource to find a type for
     * @return the type for the given resource, or null if none was found
     * @throws SerializationException thrown if a type cannot be resolved for a resource
     */
    private String findAndResolveType(Object resource) throws SerializationException {
        try {            
            Method method = AnnotationUtil.findMethodWithAnnotation(resource.getClass(), Type.class);
            
            if(method != null) {
                return resolveType(resource, method); //This is a top-level resource type
            }
            
            //Attempt to get the type from an embedded property. The embedded property that has the
            //Type annotation is used to determine the type.  This is a little hacky, but to keep things
            //uniform we are essentially boosting the type of the embedded property to a top-level type.
            List<Object> embeddedPropObjs = findEmbeddedProperties(resource); 
            // The first embedded object that has a @Type method supplies the type.
            for(Object obj : embeddedPropObjs) {
                method = AnnotationUtil.findMethodWithAnnotation(obj.getClass(), Type.class);
                
                if(method != null) {
                    try {
                        return resolveType(obj, method);
                    } catch(Exception e) {
                        throw new SerializationException("Could not get type from method invocation: " + method.getName());
                    }
                }
            }
            
        } catch(Exception e) {
            // Every failure, including the SerializationException thrown just above, is wrapped
            // once more here.
            throw new SerializationException(e);
        }
        return null;        
    }
     
    /**
     * Scans the given resource for methods that have the {@link EmbeddedProperties}
     * annotation specified and invokes these methods and returns the values to 
     * the invoker of this method
     * @param resource the resource to find and get embedded property values from
     * @return a list of objects pulled out of embedded property methods
     * @throws SerializationException thrown if this method cannot retrieve the embedded objects
     */
    private List<Object> findEmbeddedProperties(Object resource) throws SerializationException {
        List<Object> objects = new ArrayList<Object>();
        Collection<Method> methods = AnnotationUtil.findMethodsWithAnnotation(EmbeddedProperties.class, resource.getClass());
        
        for(Method m : methods) {
            try {
                objects.add(getMethodValue(resource, m, new Class[0]));
            } catch(Exception ex) {
                throw new SerializationException(ex);
            }
        }
        
        return objects;
    }
    
    /**
     * Scans a collection of methods for {@link Ignore} annotation.  
     * This method will remove any methods items
     * with this annotation.
     * @param methods the collection of methods to scan
     */
    private void removeIgnoreMethods(Set<Method> methods) {
        for(Iterator<Method> ii = methods.iterator(); ii.hasNext();) {
            Method m = ii.next();
            
            if(m.isAnnotationPresent(Ignore.class))  {
                ii.remove();
            } 
        }
    }
     
    /**
     * Invokes the identifier method of a resource and returns its value
     * as a String.
     * 
     * @param resource the resource whose identifier should be returned
     * @return the String value of the identifier
     * @throws SerializationException thrown if the identifier cannot be retrieved or is null
     */
    private String getIdValue(Object resource) throws SerializationException {
        // Each call looks up the @Id method again by reflection.
        Method idMethod = getIdMethod(resource);
        
        try {
            Object idValue = getMethodValue(resource, idMethod, new Class[] {});
            
            if(idValue == null) {
                throw new SerializationException("The id value cannot be null");
            }
            
            return idValue.toString();
        } catch(Exception e) {
            // Any failure, including a null id, surfaces with this method-name message.
            throw new SerializationException(MessageFormat.format("Error occured getting value from method: {0}", idMethod.getName()));
        }        
    }
     
    /**
     * Invokes a method to get a value
     * @param obj the object to invoke the method on
     * @param method the method to invoke
     * @param parms the parameters to pass to the method
     * @return the value that was returned by this method
     * @throws IllegalArgumentException thrown if illegal arguments are passed to method
     * @throws IllegalAccessException thrown if illegal access occurs on method
     * @throws InvocationTargetException thrown if a target exceptions occurs during invocation
     */
    private Object getMethodValue(Object obj, Method method, Class<?>[] parms) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
         // The Class array is passed as the argument array, and callers always pass an empty one,
         // so only no-argument methods can be read.
         return method.invoke(obj, parms);
    }
         
    /**
     * Creates a property bean from a object and method
     * @param m the method to create the bean from
     * @param realObject the the object to create the bean from
     * @return a bean representing the method and object
     * @throws SerializationException
     */
    private IPropertyBean createPropertyBean(Method m, Object realObject) throws SerializationException {
        //Figure out the return type of the method and determine the
        //type of the value that this method represents.
		Class<?> returnClass = m.getReturnType();

		// A single array-valued property fails the whole resource.
		if(returnClass.isArray()) {
		    throw new SerializationException("Unable to serialize array");
		}		
        
		//See if its a collection and if so verify that it is a collection of types that can be converted to something meaningful
		if(Collection.class.isAssignableFrom(returnClass.getClass())) {
		    ParameterizedType returnType = (ParameterizedType)m.getGenericReturnType();
		    java.lang.reflect.Type collectionType = returnType.getActualTypeArguments()[0];
		    returnClass = collectionType.getClass();
		    
		    if(getXSDType(returnClass) != null) {
		        throw new SerializationException("Unable to serialize collection of type: " + collectionType.getClass().getName());
		    }
		}
		
		//Get the XSD type of the value that the method represents.
		String xsdType = getXSDType(returnClass);
		
		//This method is labeled as an RDF resource, so its value is a reference to another
		//resource.  The value is referenced by its String representation.
		if(m.isAnnotationPresent(RDFResource.class)) {
	        return new RDFResourcePropertyBean(realObject, m);
		}
		
		// A return type with no XSD mapping is treated as a reference to another resource,
		// serialized through that object's own @Id.
		return xsdType == null ? new ReferencePropertyBean(realObject, m) : new SimplePropertyBean(realObject, m);
    }

    /**
     * Creates a single property statement for a method and object
     * @param m the method to create the property for
     * @param realObject the object to create the property for
     * @return a String containing the property statement
     * @throws SerializationException
     */
    private String createPropertyStatement(Method m, Object realObject) throws SerializationException {
        IPropertyBean bean = createPropertyBean(m, realObject);
        return bean.createStatement();
    }

    /**
     * Creates the 'dc:identifier' statement for a object.
     * @param obj the object to create the 'dc:identifier' statement for
     * @return the 'dc:identifier' statement
     */
   private String createIdentifierStatement(Object obj) throws SerializationException {
        // The @Id method is invoked a second time here, after the type statement already used its
        // value.
        String idValue = getIdValue(obj);
        return createLiteralPropertyStatement(getNSPrefix(NamespaceConstant.DC), "identifier", idValue, "string");
    }
   
   /**
    * Creates a property statement with a literal value.  A literal value can 
    * be for example: "foo", "bar", "spork", or perhaps 10 or 99
    * @param propNS the namespace prefix of the property
    * @param propName the property name
    * @param literal the value that will be associated with the literal value
    * @param xsdType the XSD type to associate with this property value
    * @return a string statement representing the property statement
    */
   private String createLiteralPropertyStatement(String propNS, String propName, String literal, String xsdType) {	  
	   // A null here makes the caller drop the property.
	   if(xsdType == null || literal == null) return null;
	   
	   StringBuffer sb = new StringBuffer();
	   sb.append(TAB);	   
	   sb.append(propNS);
	   sb.append(":");
	   sb.append(propName);
	   sb.append(TAB);
	   // No escaping happens here; SimplePropertyBean.formatValue escapes double quotes before the
	   // value arrives.
	   sb.append(qoute(literal));
	   // Example: literal "42" with type "integer" gives TAB prefix:name TAB "42"^^ followed by
	   // the XSD prefix and ":integer".
	   sb.append("^^");
	   sb.append(resolve(NamespaceConstant.XSD, xsdType));
	   
	   return sb.toString();  
   }
   
   /**
    * Creates a property statement with a reference value.  A reference value links
    * this object to another object.  
    * @param propNS the namespace prefix of the property
    * @param propName the name of the property
    * @param urls a list of objects that this property references, or the ID of the 
    * object depending on the state of the system
    * @return a property statement for a reference
    */
   private String createReferencePropertyStatement(String propNS, String propName, List<String> urls) {
	   if(urls == null) return null;
		   
	   StringBuffer sb = new StringBuffer();
	   sb.append(TAB);
	   sb.append(propNS);
	   sb.append(":");
	   sb.append(propName);
	   sb.append(TAB);
	   
	   // One id is written inline as <id>. Two or more become a parenthesized Turtle list with one
	   // <id> per line.
	   if(urls.size() != 1) {
		   sb.append("(");		   		  
		   for(String url : urls) {
			   sb.append(NL);
			   sb.append("<");
			   sb.append(url);
			   sb.append(">");
		   }
		   sb.append(NL);
		   sb.append(TAB);
		   sb.append(")");
	   } else {
		   sb.append("<");
		   sb.append(urls.get(0));
		   sb.append(">");
	   }
	   
	   return sb.toString();
   }
   
   /**
    * Creates a String that is is surrounded by double quotes.
    * @param value the String to surround in double quotes
    * @return a double quoted String
    */
   private String qoute(String value) {
      return "\"" + value + "\"";
   }
   
   /**
    * Checks to see if a resource should be serialized or not.  If no
    * {@link IResourceSerializerAdvisor} is found for a resource then 'true'
    * is returned.
    */
   private boolean shouldSerialize(Object resource, Options options) {
	   // The advisor is looked up through the Eclipse adapter manager; when no adapter exists, the
	   // resource is always serialized.
	   IResourceSerializerAdvisor advisor = (IResourceSerializerAdvisor)Platform.getAdapterManager().getAdapter(resource, IResourceSerializerAdvisor.class);
	   return advisor == null ? true : advisor.shouldSerialize(options);	   
   }     
   
   /**
    * Resolves a reference to an RDF resource.  The string returned 
    * is either a prefixed namespace or a fully qualified URL representing
    * the value supplied in the preferred namespace constant.
    * @param constant the namespace constant to try and reference
    * @param value the value to associate a namespace or URL with
    * to use
    * @return a namespaced reference or a fully qualified URL
    */
   private String resolve(NamespaceConstant constant, String value) {
       return resolve(constant.getUrl(), value);
   }
   
   /**
    * Resolves a reference to a RDF resource.  This string returned
    * is either a prefixed namespace or a fully qualified URL representing
    * the value supplied.
    * @param url the URL of the namespace to try and reference
    * @param value the value to associate a namespace or URL with
    * to use
    * @return a namespace referenced value or a fully qualified URL
    */
   private String resolve(String url, String value) {
       String qName = null;    
       String prefix = getNSPrefix(url);
       
       if(prefix == null) {
           qName = "<" + prefix + value + ">";
       }else {
           // For example, a URL mapped to prefix p with value "type" gives "p:type".
           qName = prefix + ":" + value;
       }
       return qName;
   }
   
   /**
    * Gets the namespace prefix for a given URL
    * @param url the URL to query
    * @return the prefix that the URL maps to
    */
   private String getNSPrefix(String url) {
       // A linear reverse lookup. If two prefixes share a URL, whichever the HashMap yields first
       // is used; an unmapped URL gives null.
       for(Map.Entry<String, String> entry : nsMap.entrySet()) {
           if(entry.getValue().equals(url)) return entry.getKey();
       }
       
       return null;
   }
   
    /**
    * Gets the namespace prefix for a URL specifed by a constant
    * @param constant the constant to query for a prefix
    * @return the namespace prefix for this constant
    */
   private String getNSPrefix(NamespaceConstant constant) {
       return getNSPrefix(constant.getUrl());
   }
   
   /**
    * Gets a type string for a resource.  The type value is passed
    * through {@link RDFUtil#removeSpaces(String)} before it is prefixed.
    * 
    * @param resource the resource to resolve a type for
    * @param typeMethod the method to invoke and get a value from
    * @return the fully resolved type for this object
    * @throws SerializationException thrown if the type cannot be resolved
    */
   private String resolveType(Object resource, Method typeMethod) throws SerializationException {
       Type type = (Type)typeMethod.getAnnotation(Type.class);
        
       if(type != null) {            
           String ns = type.nsPrefix();
           String url = null;
           
           // The annotation's nsPrefix must be a key of nsMap, that is, a NamespaceConstant
           // prefix; otherwise the type cannot be resolved.
           if(ns != null) {
               url = nsMap.get(ns);
           }
           
           if(url != null) {
               try {
                   // A null type value throws on toString, is caught, and ends in the exception
                   // below.
                   String value = getMethodValue(resource, typeMethod, new Class[] {}).toString();            
                   // The type value is passed through RDFUtil.removeSpaces and prefixed with
                   // "ns:", where ns is the annotation's prefix.
                   return ns + ":" + RDFUtil.removeSpaces(value);
               } catch(Exception e) {
               }
           }            
       }
       
       throw new SerializationException("A resource must have a type method defined");
   }
   
   /**
    * Ends a statement. If the hardStop parameter is passed
    * as true then a '.' is added to the end of the statement, otherwise
    * a ';' is added to the end of the statement
    * @param hardStop true if the last statement added to the buffer
    * for a resource is finished
    */
   private void endStatement(boolean hardStop) {
       buffer.append(TAB);
       // In Turtle, ';' continues predicates for the same subject and '.' closes the subject
       // block.
       buffer.append(hardStop ? "." : ";");
       buffer.append(NL);
   }
   
   /**
    * Adds a statement to the buffer
    * @param subject the subject of the statements
    * @param predicate the predicate of the statement
    * @param object the object of the statement
    */
   private void addStatement(String subject, String predicate, String object) {
       // A null part becomes an empty string rather than the text "null".
       buffer.append(subject != null ? subject : "");
       buffer.append(TAB);
       buffer.append(predicate != null ? predicate : "");
       buffer.append(TAB);
       buffer.append(object != null ? object : "");
   }
   
   /**
    * Serializes all the namespace mappings as @prefix definitions.
    * @return a buffer that contains the serialized namespace mappings
    * @throws UnsupportedEncodingException
    */
   private byte[] serializeNSMap() throws UnsupportedEncodingException {
	   StringBuffer nsBuffer = new StringBuffer();
	   
	   // Prefix lines appear in HashMap order, one per namespace constant, whether or not it is
	   // used.
	   for(Map.Entry<String, String> entry : nsMap.entrySet()) {
		   nsBuffer.append("@prefix " + entry.getKey() + ": <" + entry.getValue() + "> .");
		   nsBuffer.append(NL);
	   }
	   
	   // A blank line separates the prefix block from the first subject.
	   if(nsBuffer.length() > 0) {
	       //Separate namespace mappings from statements with a blank line
	       nsBuffer.append(NL);
	   }
	   
	   // The prefixes must precede the buffer, because Turtle requires a prefix to be declared
	   // before use.
	   return nsBuffer.toString().getBytes("UTF-8");
   }    

   /**
    * Facility for mapping java datatypes to XSD.
    * @param type the java class to get the XSD type for
    * @return the XSD type for the given java type. null is returned if no suitable mapping is found.
    */
   private static String getXSDType(Class<?> type) {
       String xsdType = null;
       
       if(type.equals(Integer.class) || type.equals(int.class))  {
           xsdType = "integer";
       } else
       if(type.equals(Boolean.class) || type.equals(boolean.class)) {
           xsdType = "boolean";
       } else
       if(type.equals(Long.class) || type.equals(long.class)) {
           xsdType = "long";
       } else
       if(type.equals(Double.class) || type.equals(double.class))  {
           xsdType = "double";
       } else
       if(type.equals(Float.class) || type.equals(float.class))  {
           // Float maps to xsd:decimal, while Double keeps xsd:double.
           xsdType = "decimal";
       } else
       if((type.equals(String.class) || type.isAssignableFrom(IManagedItem.class))) {
           xsdType = "string";
       } else
       if(type.equals(Date.class)) {
           // Only java.util.Date itself maps to xsd:date; subclasses do not.
           xsdType = "date";
       } 
       
       return xsdType;
   }    
    
   /**
    * Bean for encapsulating a property
    */
    class SimplePropertyBean implements IPropertyBean { 
        /**
         * The method that was invoked
         */
        protected final Method method;
                
        /**
         * The object target of the method
         */
        protected final Object object;
        
        /**
         * Default constructor
         * @param obj the target object that contains this property
         * @param m the method used for looking up a property value
         */
        public SimplePropertyBean(Object obj, Method m) {
            this.method = m;
            this.object = obj;
        }
        
        /**
         * Gets the method associated with this property bean
         * @return the method used to lookup the value
         */
        protected Method getMethod() {
            return method;
        }
        
        /**
         * Gets the name of this property. The name of the 
         * property is figure out by trimming any "get" or "is"
         * from the beginning of the property.  If a camelCase like 
         * "myName" is used, then the property name "myname" would
         * be generated from this method.
         * 
         * @return the name of this property
         * 
         */
        protected String getName() {
            String methodName = method.getName();
            String propertyName = null;
            
            // For example, getFreeMemory gives "freememory" and isRunning gives "running"; other
            // names are only lowercased.
            if(methodName.startsWith("get")) {
                propertyName = methodName.substring(3);
            } else if(methodName.startsWith("is")) {
                propertyName = methodName.substring(2);
            } else {
                propertyName = methodName;
            }
            return propertyName.toLowerCase();
        }

        /**
         * Gets the namespace prefix for the property
         * @return the namespace prefix for the property
         */
        protected String getNSPrefix() {
            // Every bean property uses the SS namespace prefix.
            return TurtleSerializer.this.getNSPrefix(NamespaceConstant.SS);
        }
        
        /**
         * Invokes a given method with no parameters
         * @return the return value of the method invocation
         * @throws SerializationException thrown if the method invocation fails
         */
        protected Object invokeMethod() throws SerializationException {
            try {
                return getMethodValue(object, method, new Class[0]);
            } catch (Exception ex) {
                throw new SerializationException(ex);
            }
        }
        
        /**
         * Gets a String representation of this property value.
         * @return the value associated with this property
         * @throws SerializationException thrown if the value cannot be generated
         */
        protected String getValue() throws SerializationException {
            Object returnValue = invokeMethod();
            
            // A null value gives a null statement, so the property is omitted.
            return returnValue != null ? formatValue(returnValue) : null;
        }
        
        /**
         * Formats a property value
         * @param returnValue the object to format
         * @return the String representation of the object.
         */
        private String formatValue(Object returnValue) {
            // The date format is applied only when the declared return type is exactly Date. The
            // 'Z' is literal text; hours and minutes come from the JVM default time zone. For
            // example, 14:05 local time prints as ...T14:05Z.
            if(method.getReturnType().equals(Date.class) 
                    && returnValue instanceof Date) {
                return dateFormatter.format((Date)returnValue);
            }
            // Only double quotes are escaped, for example a"b becomes a\"b.
            return returnValue.toString().replace("\"", "\\\"");            
        }
        
        /**
         * Determines if the method that this bean is using to return a value is a collection or not
         * @return true if this property is a collection, false otherwise
         */
        protected boolean isCollection() {
            // This tests the declared return type, not the runtime value.
            return Collection.class.isAssignableFrom(method.getReturnType());
        }            
        
        /**
         * Creates a String representation of this bean in property statement 
         * format
         * 
         * @return a String statement representing this property
         * @throws SerializationException thrown if there is an error creating the statement
         */
        @Override
        public String createStatement() throws SerializationException {
            // A return type with no XSD mapping yields a null statement.
            return TurtleSerializer.this.createLiteralPropertyStatement(getNSPrefix(), getName(), getValue(), getXSDType(method.getReturnType()));            
        }
    }  
        
    /**
     * The concrete implementation of {@link SimplePropertyBean}.  This class differs
     * in that it represents a property that points to a class that has an {@link RDFResource}
     * annotation.
     */
    class RDFResourcePropertyBean extends SimplePropertyBean {
        /**
         * Default constructor
         * @param obj the object to associate with this bean
         * @param m the method that will be used to get the RDF resource identifier
         */
        public RDFResourcePropertyBean(Object obj, Method m) {
            super(obj, m);
        }    

        /**
         * @see SimplePropertyBean#createStatement()
         */
        @Override        
        public String createStatement() throws SerializationException {
            List<String> ids = new ArrayList<String>();                
            Object returnValue = invokeMethod();
            
            if(returnValue != null) {                          
                // The referenced object is not deferred or checked; only its toString appears as
                // <id>.
                ids.add(returnValue.toString());
                return createReferencePropertyStatement(getNSPrefix(), getName(), ids);
            }
            return null;            
        }
    }
    
    /**
     * The concrete implementation of {@link SimplePropertyBean}.  This class differs
     * from {@link SimplePropertyBean} in that it represents a reference to another
     * object that should be serialized as a resource within the system.
     */
    class ReferencePropertyBean extends SimplePropertyBean {                
        /**
         * Default constructor
         * @param obj the object to associate wtih this bean
         * @param m the method used to lookup the reference value
         */
        public ReferencePropertyBean(Object obj, Method m) {
            super(obj, m);
        }
        
        /**
         * Ensures that an object has been serialized.  If not this object
         * will be added to the deferred set
         * @param id the identifier to check
         * @param resource the resource to defer serialization
         */
        private void deferResourceIfNeeded(String id, Object resource) {
            // The first object seen for an id is kept; later objects with the same id do not
            // replace it.
            if(!serializedResources.containsKey(id) && !deferredResources.containsKey(id)) {
                deferredResources.put(id, resource);
            }            
        }
    
        /**
         * @see SimplePropertyBean#createStatement()
         */
        @Override        
        public String createStatement() throws SerializationException {
            List<String> ids = new ArrayList<String>();
                
            Object returnValue = invokeMethod();
            
            // Every element needs its own single @Id method, or the whole statement fails. A null
            // collection adds no ids.
            if(isCollection()) {
                @SuppressWarnings("unchecked")
                Collection<Object> collection = (Collection)returnValue;
                if(collection != null) {
                    for(Object obj : collection) {
                        String idValue = getIdValue(obj);
                        
                        if(idValue != null) {           
                            deferResourceIfNeeded(idValue, obj);
                            ids.add(idValue);
                        }                            
                    }
                }
            } else {
                // A single reference is deferred just like collection elements.
                String idValue = returnValue != null ? getIdValue(returnValue) : null;    
                
                if(idValue != null) {
                    deferResourceIfNeeded(idValue, returnValue);
                    ids.add(idValue);
                }                           
            }
            
            // An empty or null value produces no statement rather than an empty list.
            if(ids.size() > 0) {
                return createReferencePropertyStatement(getNSPrefix(), getName(), ids);
            }
            return null;            
        }
    }
    
    /**
     * Interface for creating a statement
     */
    interface IPropertyBean {
        /**
         * Creates a statement string
         * @return an String representing a statement
         * @throws SerializationException thrown if a problem occurs creating a statement
         */
        public String createStatement() throws SerializationException;
    }
}
