/*
 * Maps annotated Java objects to and from Jena RDF models, using reflection over every field of a
 * class and its superclasses. Loading walks each named subject of a model, asks a CreationFactory
 * for an object and fills its annotated fields, recursing into the resources that a collection
 * property points to. Serializing does the reverse: the resource id field picks the subject URI,
 * or a blank node when it is null, and each annotated field adds statements to the model.
 * rdfObjectToJava and addObject hold the type mapping in each direction, and setField applies the
 * rules for primitives, final fields and VvcUri fields. Within one object, single-value
 * annotations are processed before the collection and catch-all ones, and loading depends on that
 * order.
 */
package com.ibm.team.vvc.shared.common.rdf;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RdfSerializer {

    /**
     * These datatype URIs are compared against a literal's datatype in rdfObjectToJava:
     * xsd:integer maps to BigInteger and xsd:int maps to Integer.
     */
    private static final String XSD_INTEGER = "http://www.w3.org/2001/XMLSchema#integer";
    private static final String XSD_INT = "http://www.w3.org/2001/XMLSchema#int";

    /**
     * Supplies the object for each named subject that load(Model, CreationFactory) finds. It is
     * called once per subject, so it must return a new instance on each call unless every subject
     * is meant to fill one object.
     */
    public static interface CreationFactory<T> {
        T create();
    }

    public static <T> Collection<T> load(InputStream is, final CreationFactory<T> factory) {
        Model model = ModelFactory.createDefaultModel();
        // The stream is parsed with Jena's default language, RDF/XML, and no base URI.
        model.read(is, null);
        return load(model, factory);
    }

    public static <T> Collection<T> load(Model model, final CreationFactory<T> factory) {
        Collection<T> result = new ArrayList<T>();

        // Every named subject becomes one result object, including resources that are also reached
        // as items of an RdfPersistentCollection. Blank-node subjects are loaded only through such
        // collections, and the result order follows the model's subject iteration.
        ResIterator iter = model.listSubjects();
        while (iter.hasNext()) {
            Resource resource = iter.next();
            if (!resource.isAnon()) {
                try {
                    T objectToLoad = factory.create();
                    // The object is added before it is filled, but any failure while filling
                    // aborts the whole load as a RuntimeException, so a partial result is never
                    // returned.
                    result.add(objectToLoad);
                    loadObject(objectToLoad, model, resource);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    /**
     * Every call to the factory returns the same object, so each named subject in the stream is
     * loaded into it in turn and later subjects overwrite the fields that earlier ones set. The
     * returned collection is discarded.
     */
    public static void load(final Object objectToLoad, InputStream is) {
        CreationFactory<Object> factory = new CreationFactory<Object>() {
            @Override
            public Object create() {
                return objectToLoad;
            }
        };
        load(is, factory);
    }

    /**
     * Does the same single-object loading as the stream overload, but over a model that is already
     * parsed.
     */
    public static void load(final Object objectToLoad, Model model) {
        CreationFactory<Object> factory = new CreationFactory<Object>() {
            @Override
            public Object create() {
                return objectToLoad;
            }
        };
        load(model, factory);
    }

    public static void loadObject(final Object objectToLoad, final Model model, final Resource resource)
            throws Exception {
        // Fields come subclass first and then each superclass, so when several fields carry one
        // annotation, the subclass field is handled first.
        Field[] fields = getAllFields(objectToLoad.getClass());
        // Collects the predicates already bound to a single-value field, so that the
        // RdfPersistentProperties and RdfPersistentPairs handlers can leave them out; those two
        // handlers run last for this reason. Collection annotations do not add their predicates
        // here, so their values also reach the catch-all fields.
        final Set<String> handledProperties = new HashSet<String>();
        handle(fields, RdfResourceId.class, new Handler<RdfResourceId>() {
            @Override
            public void handle(Field f, RdfResourceId annotation) throws Exception {
                // getURI() is null for a blank node, and every field annotated RdfResourceId
                // receives this value.
                setField(f, objectToLoad, resource.getURI());
            }
        });
        handle(fields, RdfPersistent.class, new Handler<RdfPersistent>() {
            @Override
            public void handle(Field f, RdfPersistent annotation) throws Exception {
                handledProperties.add(annotation.value());
                // Only the first value of the predicate is read. When there is none, or its type
                // does not suit the field, rdfObjectToJava gives null; setField then leaves a
                // primitive unchanged but sets a reference field to null. Example: an xsd:integer
                // value for an int field yields null, since only a BigInteger or untyped target
                // accepts that datatype.
                setField(f, objectToLoad, readProperty(f.getType(), model, resource, annotation.value()));
            }
        });
        handle(fields, RdfPersistentUri.class, new Handler<RdfPersistentUri>() {
            @Override
            public void handle(Field f, RdfPersistentUri annotation) throws Exception {
                handledProperties.add(annotation.value());
                // A URI-resource value reaches only a String field, as its URI text. For any other
                // field type, java.net.URI included, rdfObjectToJava returns null.
                setField(f, objectToLoad, readProperty(f.getType(), model, resource, annotation.value()));
            }
        });
        handle(fields, RdfPersistentDate.class, new Handler<RdfPersistentDate>() {
            @Override
            public void handle(Field f, RdfPersistentDate annotation) throws Exception {
                handledProperties.add(annotation.value());
                // An xsd:dateTime literal is converted only for a long field (milliseconds since
                // the epoch) or a java.util.Date field; any other field type receives null.
                setField(f, objectToLoad, readProperty(f.getType(), model, resource, annotation.value()));
            }
        });
        handle(fields, RdfPersistentStringCollection.class, new Handler<RdfPersistentStringCollection>() {
            @Override
            public void handle(Field f, RdfPersistentStringCollection annotation) throws Exception {
                List<String> list = new ArrayList<String>(4);
                // The new list is stored first and filled afterwards through the same reference. A
                // predicate with no values therefore leaves an empty list rather than null, and
                // any list the field held before is replaced.
                setField(f, objectToLoad, list);
                NodeIterator nodeIterator = model.listObjectsOfProperty(resource,
                        model.createProperty(annotation.value()));
                while (nodeIterator.hasNext()) {
                    RDFNode node = nodeIterator.next();
                    // Each value, literal or resource, is kept as its toString text, in the
                    // model's iteration order.
                    list.add(node.toString());
                }
            }
        });
        handle(fields, RdfPersistentUriCollection.class, new Handler<RdfPersistentUriCollection>() {
            @Override
            public void handle(Field f, RdfPersistentUriCollection annotation) throws Exception {
                List<String> list = new ArrayList<String>(4);
                setField(f, objectToLoad, list);
                NodeIterator nodeIterator = model.listObjectsOfProperty(resource,
                        model.createProperty(annotation.value()));
                while (nodeIterator.hasNext()) {
                    RDFNode node = nodeIterator.next();
                    // A resource value gives its URI text here, so this annotation loads the same
                    // way as the string collection; the two differ only when serializing.
                    list.add(node.toString());
                }
            }
        });
        handle(fields, RdfPersistentCollection.class, new Handler<RdfPersistentCollection>() {
            @Override
            public void handle(Field f, RdfPersistentCollection annotation) throws Exception {
                // Each value of the property must be a resource; it is built as a contentType
                // instance and loaded recursively.
                setField(f,
                        objectToLoad,
                        readCollection(model, resource, annotation.property(), annotation.contentType()));
            }
        });
        handle(fields, RdfPersistentProperties.class, new Handler<RdfPersistentProperties>() {
            @Override
            public void handle(Field f, RdfPersistentProperties annotation) throws Exception {
                // A predicate with several values keeps only the last one put into the map,
                // whereas RdfPersistentPairs keeps every value.
                Map<String, Object> properties = new HashMap<String, Object>();
                setField(f, objectToLoad, properties);

                for (StmtIterator it = resource.listProperties(); it.hasNext();) {
                    Statement statement = it.nextStatement();
                    String predicate = statement.getPredicate().toString();
                    if (!handledProperties.contains(predicate)) {
                        // With no target type, xsd:integer becomes BigInteger, xsd:int becomes
                        // Integer, other literals become their toString text and URI resources
                        // become java.net.URI. xsd:dateTime literals and blank nodes come back
                        // null and are left out.
                        Object value = rdfObjectToJava(statement.getObject(), null);
                        if (value != null) {
                            properties.put(predicate, value);
                        }
                    }
                }
            }
        });
        handle(fields, RdfPersistentPairs.class, new Handler<RdfPersistentPairs>() {
            @Override
            public void handle(Field f, RdfPersistentPairs annotation) throws Exception {
                Collection<RdfPair> properties = new ArrayList<RdfPair>();
                setField(f, objectToLoad, properties);

                for (StmtIterator it = resource.listProperties(); it.hasNext();) {
                    Statement statement = it.nextStatement();
                    String predicate = statement.getPredicate().toString();
                    if (!handledProperties.contains(predicate)) {
                        Object value = rdfObjectToJava(statement.getObject(), null);
                        if (value != null) {
                            // One pair is added per remaining statement, so a repeated predicate
                            // keeps all of its values.
                            properties.add(new RdfPair(predicate, value));
                        }
                    }
                }
            }
        });
    }

    /**
     * Callback that runs once for each field carrying the annotation type passed to handle.
     */
    private static interface Handler<T> {
        public void handle(Field f, T annotation) throws Exception;
    }

    /**
     * Calls the handler for each annotated field in array order; an exception from the handler
     * stops the walk and propagates to the caller.
     */
    private static <T extends Annotation> void handle(Field[] fields,
        Class<T> annotationClass,
        Handler<T> handler) throws Exception {
        for (Field f : fields) {
            T annotation = f.getAnnotation(annotationClass);
            if (annotation != null) {
                handler.handle(f, annotation);
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
    protected static Object rdfObjectToJava(RDFNode rdfObject, Class<?> javaType) {
        try {
            if (rdfObject.isLiteral()) {
                RDFDatatype dt = rdfObject.asLiteral().getDatatype();
                // A typed literal enters only the branch for its own datatype, so a javaType that
                // the branch does not accept falls through to the final null instead of trying the
                // string cases below.
                if (dt != null && XSD_INTEGER.equals(dt.getURI())) {
                    if (javaType == null || javaType == BigInteger.class) {
                        // Going through the value's text keeps the full magnitude, so
                        // 12345678901234567890 stays exact.
                        return new BigInteger(rdfObject.asLiteral().getValue().toString());
                    }
                } else if (dt != null && XSD_INT.equals(dt.getURI())) {
                    if (javaType == null || javaType == Integer.class || javaType == int.class) {
                        return Integer.valueOf(rdfObject.asLiteral().getValue().toString());
                    }
                } else if (dt != null && XSD.dateTime.getURI().equals(dt.getURI())) {
                    Object obj = rdfObject.asLiteral().getValue();
                    if (obj instanceof com.hp.hpl.jena.datatypes.xsd.XSDDateTime) {
                        if (javaType == long.class) {
                            return ((com.hp.hpl.jena.datatypes.xsd.XSDDateTime) obj).asCalendar().getTimeInMillis();
                        } else if (javaType == java.util.Date.class) {
                            return ((com.hp.hpl.jena.datatypes.xsd.XSDDateTime) obj).asCalendar().getTime();
                        }
                    }
                } else if (javaType == null || javaType == String.class) {
                    // Untyped literals, and typed ones outside the three datatypes above, end here
                    // as their toString text.
                    return rdfObject.toString();
                } else if (javaType == boolean.class) {
                    return rdfObject.asLiteral().getBoolean();
                } else if (javaType.isEnum()) {
                    // The literal text must equal a constant name exactly, for example OPEN for a
                    // constant OPEN. Otherwise Enum.valueOf throws IllegalArgumentException, which
                    // is not caught here.
                    return Enum.valueOf((Class) javaType, rdfObject.toString());
                }
            }
            // This is reached for resources and for literals that no branch above returned; a
            // literal is never a URI resource, so those literals end in null.
            if (rdfObject.isURIResource()) {
                if (javaType == null) {
                    // A URI that Jena accepted but java.net.URI rejects raises URISyntaxException,
                    // which the catch below wraps as a RuntimeException.
                    return new java.net.URI(rdfObject.toString());
                }
                if (javaType == String.class) {
                    return rdfObject.toString();
                }
            }
            return null;
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object readProperty(Class<?> javaType,
        Model model,
        Resource resource,
        String propertyName) {
        // With a null resource, the property is looked up across every subject in the model. Only
        // the first value the iterator yields is converted, so for a multi-valued property, which
        // value is used depends on the model.
        NodeIterator nodeIterator = resource == null ? model.listObjectsOfProperty(model.createProperty(propertyName))
                : model.listObjectsOfProperty(resource, model.createProperty(propertyName));
        if (nodeIterator.hasNext()) {
            return rdfObjectToJava(nodeIterator.next(), javaType);
        }
        return null;
    }

    /**
     * Returns the first RdfResourceId field in getAllFields order even when its value is null,
     * unlike getResourceId, which skips fields holding null. Returns null when the class has no
     * such field.
     */
    private static Field getIdField(Class<?> clazz) {
        Field[] fields = getAllFields(clazz);
        for (Field f : fields) {
            RdfResourceId annotation = f.getAnnotation(RdfResourceId.class);
            if (annotation != null) {
                return f;
            }
        }
        return null;
    }

    private static List<?> readCollection(Model model,
        Resource parentResource,
        String propertyName,
        Class<?> contentType) throws Exception {
        // contentType must have a public no-argument constructor, because getConstructor finds
        // only public ones. Named and blank-node items are both accepted, and blank ones leave the
        // id field null.
        List<Object> res = new ArrayList<Object>(4);
        StmtIterator listProperties = parentResource.listProperties(model.createProperty(propertyName));
        Field idField = getIdField(contentType);
        while (listProperties.hasNext()) {
            final Statement statement = listProperties.next();
            RDFNode object = statement.getObject();
            if (object instanceof Resource) {
                Resource resource = (Resource) object;
                Object obj = contentType.getConstructor().newInstance();
                if (idField != null) {
                    setField(idField, obj, resource.getURI());
                }
                // Nested items load recursively with no record of visited resources, so a cycle
                // through collection properties would recurse without end.
                loadObject(obj, model, resource);
                res.add(obj);
            } else {
                // A literal value aborts the whole load instead of being skipped.
                throw new RuntimeException(object + " should have been Resource but was something else.");
            }
        }
        return res;
    }

    /**
     * Builds a fresh model; a Collection argument serializes each element as its own top-level
     * resource.
     */
    public static Model serialize(Object objectToSerialize) {
        Model model = ModelFactory.createDefaultModel();
        serialize(objectToSerialize, model, null);
        return model;
    }

    public static Resource serialize(Object objectToSerialize, Model model) {
        try {
            // A null id from getResourceId makes Jena create a blank node, so an object whose id
            // field is not set still gets a subject.
            Resource resource = model.createResource(getResourceId(objectToSerialize));
            serialize(objectToSerialize, model, resource);
            return resource;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({ "rawtypes" })
    private static void serialize(final Object objectToSerialize, final Model model, final Resource r) {
        try {
            // Collections are flattened: each element gets its own resource from its id, and a
            // nested collection is expanded the same way. The resource r passed in is not used for
            // these elements.
            if (objectToSerialize instanceof Collection) {
                Collection<?> collectionToSerialize = (Collection<?>) objectToSerialize;
                for (Object obj : collectionToSerialize) {
                    serialize(obj, model, null);
                }
                return;
            }
            // The caller's resource takes precedence over the id field, which lets
            // RdfPersistentCollection items use the resource they were already linked to.
            final Resource resource = r != null ? r : model.createResource(getResourceId(objectToSerialize));
            serializeObject(objectToSerialize, model, resource);

            Field[] fields = getAllFields(objectToSerialize.getClass());
            handle(fields, RdfPersistentStringCollection.class, new Handler<RdfPersistentStringCollection>() {
                @SuppressWarnings("unchecked")
                @Override
                public void handle(Field f, RdfPersistentStringCollection annotation) throws Exception {
                    Property prop = model.createProperty(annotation.value());
                    // A null list field throws NullPointerException here, which the catch below
                    // wraps. Each string becomes a plain literal.
                    for (String collectionItem : (List<String>) f.get(objectToSerialize)) {
                        model.add(resource, prop, collectionItem);
                    }
                }
            });
            handle(fields, RdfPersistentUriCollection.class, new Handler<RdfPersistentUriCollection>() {
                @SuppressWarnings("unchecked")
                @Override
                public void handle(Field f, RdfPersistentUriCollection annotation) throws Exception {
                    Property prop = model.createProperty(annotation.value());
                    for (String collectionItem : (List<String>) f.get(objectToSerialize)) {
                        // Each string is written as a resource URI rather than a literal, which is
                        // the only difference from the string collection.
                        model.add(resource, prop, model.createResource(collectionItem));
                    }
                }
            });
            handle(fields, RdfPersistentCollection.class, new Handler<RdfPersistentCollection>() {
                @SuppressWarnings("unchecked")
                @Override
                public void handle(Field f, RdfPersistentCollection annotation) throws Exception {
                    // The id field is looked up on contentType, not on each item's runtime class.
                    // Without one, every item becomes a fresh blank node, and an item whose id
                    // field is null throws NullPointerException.
                    Field idField = getIdField(annotation.contentType());
                    for (Object collectionItem : (List) f.get(objectToSerialize)) {
                        Resource collectionItemResource = idField == null ? model.createResource() : model
                                .createResource(idField.get(collectionItem).toString());
                        // The link statement is added before the item's own statements, and the
                        // recursion receives the linked resource so the item does not get a second
                        // subject.
                        model.add(resource, model.createProperty(annotation.property()), collectionItemResource);
                        serialize(collectionItem, model, collectionItemResource);
                    }
                }
            });
            handle(fields, RdfPersistentProperties.class, new Handler<RdfPersistentProperties>() {
                @SuppressWarnings("unchecked")
                @Override
                public void handle(Field f, RdfPersistentProperties annotation) throws Exception {
                    // Every entry is written through addObject, so a null map or a null value
                    // throws NullPointerException, which the catch below wraps.
                    for (Map.Entry<String, Object> entryItem : ((Map<String, Object>) f.get(objectToSerialize))
                            .entrySet()) {
                        addObject(model, resource, entryItem.getKey(), entryItem.getValue());
                    }
                }
            });
            handle(fields, RdfPersistentPairs.class, new Handler<RdfPersistentPairs>() {
                @SuppressWarnings("unchecked")
                @Override
                public void handle(Field f, RdfPersistentPairs annotation) throws Exception {
                    // Pairs may repeat a predicate, and each pair produces its own statement.
                    for (RdfPair rdfPair : (Collection<RdfPair>) f.get(objectToSerialize)) {
                        addObject(model, resource, rdfPair.predicate, rdfPair.target);
                    }
                }
            });
        } catch (Exception e) {
            // Checked reflection errors and runtime failures from any handler are rethrown
            // unchecked, which aborts serialization midway; statements already added stay in the
            // model.
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses the literal type from the value's runtime class. Integer, BigInteger and Date are
     * written as xsd:int, xsd:integer and xsd:dateTime, which rdfObjectToJava reads back into
     * Integer, BigInteger and Date fields. value must not be null, because the final branch calls
     * toString on it.
     */
    private static void addObject(Model model, Resource resource, String property, Object value) {
        Property prop = model.createProperty(property);
        if (value instanceof Boolean) {
            model.addLiteral(resource, prop, ((Boolean) value).booleanValue());
        } else if (value instanceof java.net.URI) {
            model.add(resource, prop, model.createResource(value.toString()));
        } else if (value instanceof BigInteger) {
            model.addLiteral(resource, prop, model.createTypedLiteral(value));
        } else if (value instanceof Integer) {
            model.addLiteral(resource, prop, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            model.addLiteral(resource, prop, ((Long) value).longValue());
        } else if (value instanceof Double) {
            model.addLiteral(resource, prop, ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            model.addLiteral(resource, prop, ((Float) value).floatValue());
        } else if (value instanceof Character) {
            model.addLiteral(resource, prop, ((Character) value).charValue());
        } else if (value instanceof java.util.Date) {
            // The calendar carries the Date's instant so that Jena types the literal as
            // xsd:dateTime.
            Calendar created = new GregorianCalendar();
            created.setTime((Date) value);
            model.addLiteral(resource, prop, model.createTypedLiteral(created));
        } else {
            // Everything else, strings and enums included, is written as a plain literal of its
            // toString text; an enum's default toString is its name, which Enum.valueOf accepts on
            // load.
            model.add(resource, prop, value.toString());
        }

    }

    /**
     * Uses the first RdfResourceId field whose value is non-null and returns its toString text.
     * Returns null when there is none, which callers turn into a blank node.
     */
    private static String getResourceId(Object objectToSerialize) throws IllegalArgumentException,
            IllegalAccessException {
        for (Field f : getAllFields(objectToSerialize.getClass())) {
            RdfResourceId annotation = f.getAnnotation(RdfResourceId.class);
            if (annotation != null && f.get(objectToSerialize) != null) {
                return f.get(objectToSerialize).toString();
            }
        }
        return null;
    }

    /**
     * Writes the single-value fields. A null field adds no statement, so on load it reads back as
     * null for a reference field and leaves a primitive untouched.
     */
    private static void serializeObject(final Object object, final Model model, final Resource resource)
            throws Exception {
        Field[] fields = getAllFields(object.getClass());
        handle(fields, RdfPersistent.class, new Handler<RdfPersistent>() {
            @Override
            public void handle(Field f, RdfPersistent annotation) throws Exception {
                Object value = f.get(object);
                if (value != null) {
                    addObject(model, resource, annotation.value(), value);

                }
            }
        });
        handle(fields, RdfPersistentDate.class, new Handler<RdfPersistentDate>() {
            @Override
            public void handle(Field f, RdfPersistentDate annotation) throws Exception {
                Object value = f.get(object);
                if (value != null) {
                    addObject(model, resource, annotation.value(), value);

                }
            }
        });
        handle(fields, RdfPersistentUri.class, new Handler<RdfPersistentUri>() {
            @Override
            public void handle(Field f, RdfPersistentUri annotation) throws Exception {
                Object value = f.get(object);
                if (value != null) {
                    Property prop = model.createProperty(annotation.value());
                    // The value's toString text becomes the URI of a resource object, so VvcUri,
                    // java.net.URI and String fields are all written the same way.
                    model.add(resource, prop, model.createResource(value.toString()));
                }
            }
        });
    }

    /**
     * Collects the declared fields of the class and of every superclass below Object, static and
     * private ones included, and makes them accessible so that later get and set calls can reach
     * private fields.
     */
    private static Field[] getAllFields(Class<?> clazz) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Class<?> c = clazz;
        while (c != null && !Object.class.equals(c)) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
            c = c.getSuperclass();
        }
        for (Field field : fields) {
            field.setAccessible(true);
        }
        return fields.toArray(new Field[fields.size()]);
    }

    private static void setField(Field f, Object obj, Object value) throws IllegalAccessException {
        // a missing value leaves primitive fields at their current value
        if (value != null || !f.getType().isPrimitive()) {
            // A VvcUri field gets a new VvcUri built from the value, which must then be a String
            // or the cast throws ClassCastException. In the other branch, a final field of any
            // other type is silently left as it is.
            if (f.getType() == VvcUri.class) {
                f.setAccessible(true);
                f.set(obj, new VvcUri((String) value));
            } else if (!Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(obj, value);
            }
        }
    }

}
