/*
 * Provides an abstract REST resource base that registers serializers and parsers for many content
 * types. It also registers filters that turn EMF objects, log4j levels and repository UUIDs into
 * maps or strings and back, and it adds shared endpoints for options, debug levels and log
 * viewing. On output, EObjectFilter walks an EObject's attributes and references into an ObjectMap
 * tagged with its package namespace and class name. On input, it reads that tag back, creates the
 * class through the package's factory and fills each feature recursively. The debug GET and PUT
 * and the log GET all act on the classes that getDebugClasses returns, which subclasses can
 * override.
 */
package com.ibm.team.repository.service;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.filters.IteratorFilter;
import com.ibm.juno.core.html.HtmlDocSerializer;
import com.ibm.juno.core.html.HtmlParser;
import com.ibm.juno.core.html.HtmlStrippedDocSerializer;
import com.ibm.juno.core.jena.RdfParser;
import com.ibm.juno.core.jena.RdfSerializer;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.plaintext.PlainTextParser;
import com.ibm.juno.core.plaintext.PlainTextSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.urlencoding.UonParser;
import com.ibm.juno.core.urlencoding.UonSerializer;
import com.ibm.juno.core.urlencoding.UrlEncodingParser;
import com.ibm.juno.core.urlencoding.UrlEncodingSerializer;
import com.ibm.juno.core.xml.XmlDocSerializer;
import com.ibm.juno.core.xml.XmlParser;
import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.LogParser;
import com.ibm.team.repository.common.internal.util.LogUtils;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.rest.JazzAdminsOrDebugGuard;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * The filters listed here let every serializer and parser handle EObject, Level and UUID values as
 * maps and strings. allowMethodParam lets GET, HEAD and OPTIONS be picked by a request parameter,
 * which is what the options link in the HTML page relies on with ?method=OPTIONS. The default
 * headers ask clients not to cache any response.
 */
@RestResource(
	serializers={
		HtmlDocSerializer.class, 
		HtmlStrippedDocSerializer.class, 
		JsonSerializer.class,
		JsonSerializer.Simple.class, 
		XmlDocSerializer.class, 
		XmlDocSerializer.Simple.class,
		UonSerializer.class, 
		UrlEncodingSerializer.class, 
		PlainTextSerializer.class,
		RdfSerializer.Xml.class, 
		RdfSerializer.XmlAbbrev.class, 
		RdfSerializer.N3.class, 
		RdfSerializer.NTriple.class,
		RdfSerializer.Turtle.class
	},
	parsers={
		JsonParser.class, 
		XmlParser.class, 
		HtmlParser.class,
		UonParser.class, 
		UrlEncodingParser.class, 
		PlainTextParser.class,
		RdfParser.Xml.class, 
		RdfParser.N3.class, 
		RdfParser.NTriple.class,
		RdfParser.Turtle.class
	},
	filters={
			JazzDefaultRestResource.UuidFilter.class, 
			JazzDefaultRestResource.EObjectFilter.class,
			JazzDefaultRestResource.LevelFilter.class,
			IteratorFilter.class
		},
	properties={
		@Property(name="BeanContext.ignoreUnknownBeanProperties",value="true"),
		@Property(name="HtmlDocSerializer.nowrap",value="true"),
		@Property(name="RestServlet.allowMethodParam",value="GET,HEAD,OPTIONS"),
		@Property(name="HtmlSerializer.title", value="$R{servletLabel}"),
		@Property(name="HtmlSerializer.description", value="$R{servletDescription}"),
		@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',options:'$R{servletURI}?method=OPTIONS',debug:'$R{servletURI}/debug',log:'$R{servletURI}/log'}"),
	},
	messages="nls/messages",
	defaultResponseHeaders = {"Cache-control: no-store","Pragma: no-cache", "X-Robots-Tag: nofollow"}
)
public abstract class JazzDefaultRestResource extends JazzRestResource {

	private static final long serialVersionUID = 1L;
	
	// The _eQualifiedClassName key written by filter is the only key unfilter needs to pick the
	// class to create, so both directions must keep the same format: namespace URI, a colon, then
	// the class name.
	public static class EObjectFilter extends PojoFilter<EObject,ObjectMap> {
				
		/**
		 * Annotation source whose name and namespace details getReferenceName reads to build
		 * prefixed feature names.
		 */
		private static final String EXTENDED_METADATA_ANNOTATION = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData";

		/**
		 * Only features that MarshallerUtil.shouldBeMarshalled accepts are written. A null
		 * attribute value is still written, as a null entry. A MarshallingException from any
		 * marshaller is rethrown as a SerializeException.
		 */
		@Override
		public ObjectMap filter(EObject eObject) throws SerializeException {
			try {
				ObjectMap m = new ObjectMap();
				
				EClass eClass = eObject.eClass();
				EPackage ePackage = eClass.getEPackage();
				// An nsURI U and class name C give "U:C". convertMapToEObject splits on the last
				// colon, so colons inside the URI survive the round trip.
				m.put("_eQualifiedClassName", new StringBuilder().append(ePackage.getNsURI()).append(':').append(eClass.getName()).toString());
				
				// Item handle subtypes also get a readable type name. unfilter skips this key on
				// the way back.
				if (RepositoryPackage.eINSTANCE.getItemHandle().isSuperTypeOf(eClass)) {
					ItemType itemType = ItemUtil.itemTypeFor(eClass);
					m.put("com.ibm.team.repository.typeName", ItemUtil.typeToName(itemType));
				}
				
				// Loop through attributes
				for (EAttribute attr : eClass.getEAllAttributes()) {
					
					if (MarshallerUtil.shouldBeMarshalled(eObject, attr)) {
						
						Object attrVal = eObject.eGet(attr);
						if (attrVal != null) {
							
							Class c = attr.getEType().getInstanceClass();
	
							// Each list element goes through the marshaller for the element class,
							// and null elements stay null. A value that is not a List is kept as
							// it is.
							if (attr.isMany()) {
								Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(c);
								if (attrVal instanceof List) {
									ObjectList attrList = new ObjectList();
									for (Object value : (List) attrVal) {
										// Feature-map entries are never added, so a feature-map
										// attribute comes out as an empty list.
										if (c != FeatureMap.Entry.class) {
											attrList.add((value==null) ? null : marshaller.marshalAttributeValue(value));
										}
									}
									attrVal = attrList;
								}
							}
							else if (c == null) {
								// URI? File?
								attrVal = getStringUsingFactory(eObject, attr, attrVal);
							}
							else {
								// Without a marshaller, only a type named Object falls back to the
								// factory's string form. Any other type stops serialization with
								// an error naming the attribute and class.
								Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(c);
								if (marshaller != null)
									attrVal = marshaller.marshalAttributeValue(attrVal);
								else if (attr.getEType().getName().equals(Object.class.getSimpleName()))
									attrVal = getStringUsingFactory(eObject, attr, attrVal);
								else
									throw new SerializeException("Cannot marshal attribute '%s' on EObject '%s'", attr.getName(), eObject.eClass().getName());
							}
						}
						// The key is the attribute's own name, not the prefixed form from
						// getReferenceName.
						m.put(attr.getName(), attrVal);
					}
				}
				
				for (EReference ref : eClass.getEAllReferences()) {

					if (MarshallerUtil.shouldBeMarshalled(eObject, ref)) {
						
						// A many-valued containment list is stored as it is, so each child is
						// turned into a map when the serializer applies this filter again. A
						// single child is keyed through getReferenceName with the child's package
						// prefix, unless it is an Ecore classifier.
						if (MarshallerUtil.shouldConsiderAsContainment(ref)) {
							// Containment
							if (ref.isMany()) {
								m.put(ref.getName(), eObject.eGet(ref));
							}
							else {
								Object attrVal = eObject.eGet(ref);
								if (!marshalEClassifiersUsingHREFs(eObject, ref, m))
									m.put(getReferenceName((EObject)attrVal, ref), attrVal);
							}
						}
						else {
							// Non-containment
							if (ref.isMany()) {
								// Only ItemHandle elements are kept, each reduced to a small
								// reference map instead of the whole object. A null list is
								// written as a null entry.
								List attrVal = (List) eObject.eGet(ref);
								ObjectList attrList = null;
								if (attrVal != null) {
									attrList = new ObjectList();
									for (Object element : attrVal) {
										if (element instanceof ItemHandle)
											attrList.add(marshalItemHandleAssociationReference((ItemHandle) element));
									}
								}
								m.put(ref.getName(), attrList);
							}
							else if (!marshalEClassifiersUsingHREFs(eObject, ref, m)) {
								Object attrVal = eObject.eGet(ref);
								if (attrVal instanceof ItemHandle) {
									attrVal = marshalItemHandleAssociationReference((ItemHandle) attrVal);
								}
								m.put(ref.getName(), attrVal);
							}
						}
					}
				}
				return m;
				
			} catch (MarshallingException e) {
				throw new SerializeException(e);
			}
		}
		
		/**
		 * The hint is ignored, because the class to build comes from the map's own tag.
		 */
		@Override
		public EObject unfilter(ObjectMap o, ClassMeta<?> hint) throws ParseException {
			return convertMapToEObject(getBeanContext(), o);
		}
		
		/**
		 * Uses the factory of the EObject's own package together with the attribute's data type.
		 */
		private String getStringUsingFactory(EObject eObject, EAttribute attribute, Object objectValue) {
			return eObject.eClass().getEPackage().getEFactoryInstance().convertToString(attribute.getEAttributeType(), objectValue);
		}
		
		/**
		 * For references typed EDataType, EClass or EEnum, the target is written as a string, for
		 * example href = "U#//Foo" for classifier Foo in package U. Returning true tells the
		 * caller to skip its normal handling.
		 */
		private boolean marshalEClassifiersUsingHREFs(EObject eObject, EReference reference, ObjectMap m) {
			
			EClass refType = reference.getEReferenceType();
			if (refType.equals(EcorePackage.eINSTANCE.getEDataType()) ||
					refType.equals(EcorePackage.eINSTANCE.getEClass()) ||
					refType.equals(EcorePackage.eINSTANCE.getEEnum())) {
				
				EClassifier eClassifier = (EClassifier) eObject.eGet(reference);
			
	    		StringBuilder sb = new StringBuilder();
	    		sb.append("href = \"").append(eClassifier.getEPackage().getNsURI()).append("#//").append(eClassifier.getName()).append("\"");
	    		
	    		m.put(reference.getName(), sb.toString());
	    		return true;
			}
			return false;
		}
		
		/**
		 * The result holds the class tag and type name, plus itemId and stateId only when they are
		 * set, so a handle without a state id has no stateId key.
		 */
		private ObjectMap marshalItemHandleAssociationReference(ItemHandle itemHandle) {
			
			UUID itemId = itemHandle.getItemId();
			UUID stateId = itemHandle.getStateId();
			
			EObject eObject = (EObject)itemHandle;
			EClass eClass = eObject.eClass();
			EPackage ePackage = eClass.getEPackage();
			
	    	ObjectMap m = new ObjectMap()
	    		.append("_eQualifiedClassName", new StringBuilder().append(ePackage.getNsURI()).append(':').append(eClass.getName()).toString())
	    		.append("com.ibm.team.repository.typeName", ItemUtil.typeToName(itemHandle.getItemType()));
			
	    	if (itemId != null)
	    		m.put("itemId", itemId.getUuidValue());
	    	if (stateId != null)
	    		m.put("stateId", stateId.getUuidValue());
	    	
			return m;
		}
		
		/**
		 * A feature annotated with both name n and namespace details gives "p:n", where p is the
		 * nsPrefix of the given object's package. Otherwise the plain feature name is returned.
		 * The same rule builds the lookup keys in getAttrMappings.
		 */
		private String getReferenceName(EObject eObject, EStructuralFeature structuralFeature) {
			
			if (structuralFeature.getEAnnotations().size() > 0) {

				String name = MarshallerUtil.getAnnotation(structuralFeature, EXTENDED_METADATA_ANNOTATION, "name");
				String namespace = MarshallerUtil.getAnnotation(structuralFeature, EXTENDED_METADATA_ANNOTATION, "namespace");

				if (name != null && namespace != null) {
					String prefix = eObject.eClass().getEPackage().getNsPrefix();
					return new StringBuilder().append(prefix).append(':').append(name).toString();
				}
			}
			return structuralFeature.getName();
		}

		/**
		 * A null or empty map yields null, which fillEObjectFromJSON then sets on the parent
		 * feature. Any key that matches no feature reaches fillEObjectFromJSON with a null feature
		 * and raises IllegalArgumentException.
		 */
		private EObject convertMapToEObject(BeanContext beanContext, ObjectMap map) throws ParseException {
			
			if  (map == null || map.isEmpty())
				return null;

			String qualifiedName = (String) map.get("_eQualifiedClassName");
			int colonIndex = qualifiedName.lastIndexOf(':');
			String namespaceURI = qualifiedName.substring(0, colonIndex);
			String typeName = qualifiedName.substring(colonIndex+1);
			
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
			if (ePackage == null)
				throw new ParseException("Missing package ''{0}''", namespaceURI);
			
			// The classifier is cast to EClass, so the tag must name a class rather than a data
			// type.
			EClass eClass = (EClass) ePackage.getEClassifier(typeName);
			EObject eObject = ePackage.getEFactoryInstance().create(eClass);
			// Mappings are built from the new object's class, so keys must match the names that
			// getReferenceName gives that class's features.
			Map<String, EStructuralFeature> attrMappings = getAttrMappings(eObject);
			
			for (Map.Entry<String,Object> entry : map.entrySet()) {

				String key = entry.getKey();
				// The two tag keys written by filter have no matching feature and are skipped.
				if (!key.equals("com.ibm.team.repository.typeName") && !key.equals("_eQualifiedClassName"))
					fillEObjectFromJSON(beanContext, eObject, attrMappings.get(key), entry.getValue());
			}
			return eObject;
		}
		
		private Map<String,EStructuralFeature> getAttrMappings(EObject object) {
			// LinkedHashMap keeps feature order. If two features produce the same name, the later
			// one replaces the earlier.
			Map<String,EStructuralFeature> m = new LinkedHashMap<>();
			
			for (EStructuralFeature feature : object.eClass().getEAllStructuralFeatures()) {
				m.put(getReferenceName(object, feature), feature);
			}
			return m;
		}
		
		/**
		 * The ItemHandle immutable flag is never taken from input and is silently skipped. A
		 * many-valued feature expects an ObjectList value. A single attribute is rebuilt from
		 * value.toString(), so JSON numbers and booleans pass through their text form. References
		 * recurse through convertMapToEObject.
		 */
		private void fillEObjectFromJSON(BeanContext beanContext, EObject eObject, EStructuralFeature feature, Object value) throws ParseException {
			
			if (feature == null)
				throw new IllegalArgumentException("Attribute name must not be null");
			
			if (feature.equals(RepositoryPackage.eINSTANCE.getItemHandle_Immutable()))
				return;
			
			if (value == null)
				eObject.eSet(feature, null);
			else if (feature instanceof EAttribute) {

				if (feature.isMany()) {
					
					ObjectList list = new ObjectList();
					Class<?> targetType = feature.getEType().getInstanceClass();
					
					for (Object element : (ObjectList)value)
						list.add(beanContext.convertToType(element, targetType));

					eObject.eSet(feature, list);
				}
				else {
					EDataType dataType = ((EAttribute)feature).getEAttributeType();
					EFactory eFactory = dataType.getEPackage().getEFactoryInstance();
					Object converted = eFactory.createFromString(dataType, value.toString());
					eObject.eSet(feature, converted);
				}
			}
			else if (feature instanceof EReference) {

				if (feature.isMany()) {
					
					ObjectList list = new ObjectList();
					for (Object element : (ObjectList)value)
						list.add(convertMapToEObject(beanContext, (ObjectMap) element));
					eObject.eSet(feature, list);
				}
				else {
					EObject child = convertMapToEObject(beanContext, (ObjectMap) value);
					eObject.eSet(feature, child);
				}
			}
			else {
				throw new ParseException("Unexpected feature type ''{0}''", feature.getName());
			}
		}
	}
	
	// Serializes with Level.toString. Parsing is an exact-case lookup among the eight names below,
	// so a name such as "warn" yields null.
	public static class LevelFilter extends PojoFilter<Level,String> {
		/**
		 * Double-brace initialization fills an anonymous HashMap subclass once, when the class
		 * loads.
		 */
		private static final Map<String,Level> levels = new HashMap<String,Level>(){{
			put("OFF", Level.OFF);
			put("FATAL", Level.FATAL);
			put("ERROR", Level.ERROR);
			put("WARN", Level.WARN);
			put("INFO", Level.INFO);
			put("DEBUG", Level.DEBUG);
			put("TRACE", Level.TRACE);
			put("ALL", Level.ALL);
		}};

		@Override
		public String filter(Level level) throws SerializeException {
			return level.toString();
		}

		@Override
		public Level unfilter(String name, ClassMeta<?> hint) throws ParseException {
			return levels.get(name);
		}
	}
	
	// A null or empty string parses to null rather than failing. A malformed value is rethrown as
	// a ParseException quoting it.
	public static class UuidFilter extends PojoFilter<UUID,String> {

		@Override
		public String filter(UUID uuid) throws SerializeException {
			return uuid.getUuidValue();
		}

		@Override
		public UUID unfilter(String value, ClassMeta<?> hint) throws ParseException {
			try {
				if (value == null || value.isEmpty())
					return null;
				return UUID.valueOf(value);
			}
			catch (IllegalArgumentException e) {
				throw new ParseException("Invalid UUID value: ''{0}''", value);
			}
		}
	}
	
	// Answers OPTIONS on any path below the resource with a description of this resource for the
	// request.
	@RestMethod(
		name="OPTIONS", 
		path="/*",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{back:'$R{servletURI}'}"),
			@Property(name="HtmlSerializer.description", value="$L{options}"),
		}
	)
	public ResourceOptions getOptions(RestRequest req) {
		return new ResourceOptions(this, req);
	}
	
	// Maps each debug class name to its logger's own level, in getDebugClasses order. The value is
	// null when no level is set on that logger directly.
	@RestMethod(
		name="GET",
		path="/debug",
		properties={
			@Property(name="HtmlDocSerializer.links", value="{back:'$R{servletURI}'}"),
			@Property(name="HtmlSerializer.description", value="$L{debug}"),
		}
	)
	public Map<String,String> getDebug() {
		Map<String,String> m = new LinkedHashMap<>();
		for (Class c : getDebugClasses()) {
			Logger l = Logger.getLogger(c);
			if (l != null)
				m.put(c.getName(), l.getLevel() == null ? null : l.getLevel().toString());
		}
		return m;
	}
	
	// The request body is parsed into a Level by LevelFilter. That one level is set on each debug
	// class's logger, and the response then redirects to the debug page so the new levels show.
	@RestMethod(
		name="PUT",
		path="/debug",
		guards=JazzAdminsOrDebugGuard.class
	)
	public Redirect setDebug(@Content Level level) {
		for (Class c : getDebugClasses()) {
			Logger l = Logger.getLogger(c);
			if (l != null)
				l.setLevel(level);
		}
		return new Redirect("debug");
	}
	
	// Filters the log by ISO 8601 start and end times, thread, severities and the loggers of the
	// debug classes.
	@RestMethod(
		name="GET", 
		path="/log",
		guards=JazzAdminsOrDebugGuard.class,
		properties={
			@Property(name="HtmlDocSerializer.links", value="{back:'$R{servletURI}'}"),
			@Property(name="HtmlSerializer.description", value="$L{log}"),
		}
	)
	public LogParser getLogEntries(
			@Param("start") String start, 
			@Param("end") String end, 
			@Param("thread") String thread, 
			@Param("severity") String[] severity) throws IOException {
		Date startDate = StringUtils.parseISO8601Date(start);
		Date endDate = StringUtils.parseISO8601Date(end);
		
		// Loggers are matched by simple class names, not fully qualified ones.
		Class[] classes = getDebugClasses();
		String[] loggers = new String[classes.length];
		for (int i = 0; i < classes.length; i++)
			loggers[i] = classes[i].getSimpleName();

		String ctx = getRepositoryContextRoot();
		// Strips the first and last character of the context root, so "/ccm/" becomes "ccm" and
		// the file looked up is "ccm.log".
		ctx = ctx.substring(1,ctx.length()-1);
		File logFile = LogUtils.getClmLogFile(ctx + ".log");

		// A missing log file gives a 404 with its absolute path.
		if (!logFile.exists())
			throw new RestException(404, "Log file {0} not found", logFile.getAbsolutePath());

		return new LogParser(logFile, startDate, endDate, thread, loggers, severity);
	}
	
	// By default only the runtime class of the resource, that is the concrete subclass. Overriding
	// it widens what the debug and log endpoints cover.
	protected Class[] getDebugClasses() {
		return new Class[] { getClass() };
	}

	// Writes each request passed in to the resource log at debug level.
	protected void onPreCall(RestRequest req) {
		getLog().debug(req);
	}
}
