package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.ReadOnly;

import java.lang.reflect.Field;

/**
 * Reflection utilities for representation classes.
 */
public class RepresentationUtil
{
    /**
     * Find {@link TextContentReferenceRepresentation} with a given language.
     *
     * @param modelRepresentation
     * @param language the language code
     *
     * @return the {@link TextContentReferenceRepresentation} or null
     */
    public final static TextContentReferenceRepresentation getTextContentReference(ModelRepresentation modelRepresentation, String language) {

        // Both textContents and language must be non-null, or this throws NullPointerException.
        // The first entry whose lang matches wins.
        for (TextContentReferenceRepresentation textContent : modelRepresentation.textContents) {
            if (language.equals(textContent.lang)) {
                return textContent;
            }
        }

        return null;
    }

    /**
     * @param field
     * @return true if the field is annotated with {@link ReadOnly}
     */
    public final static boolean isReadOnly(Field field) {

        return field.isAnnotationPresent(ReadOnly.class);
    }

    /**
     * @param field
     * @return true if the field is annotated Attribute and the actual field
     *         name or @{link Attribute#value()} equals rdf:about
     */
    public final static boolean isRdfAboutAttribute(Field field) {

        Attribute attrAnnotation = field.getAnnotation(Attribute.class);
        if (attrAnnotation != null) {
            // An empty @Attribute value falls back to the Java field name.
            String name = StringUtils.isEmpty(attrAnnotation.value()) ? field.getName() : attrAnnotation.value();
            if ("about".equals(name)) {
                Namespace nsAnnotation = field.getAnnotation(Namespace.class);
                // Both the local name "about" and the RDF namespace are required. An
                // @Attribute("about") without a matching @Namespace returns false.
                if (nsAnnotation != null && "http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(nsAnnotation.uri())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @param field
     * @param type
     * @return true if field is an array of instances of "type"
     */
    public final static boolean isArrayOfType(final Field field, Class<?> type) {

        final Class<?> fieldType = field.getType();
        if (fieldType.isArray()) {
            final Class<?> componentType = fieldType.getComponentType();
            // Subtypes count: type Object matches any array of objects, but not a primitive array
            // such as int[].
            if (type.isAssignableFrom(componentType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param lhsField the field to check for assignment
     *
     * @param rhsField the field to check if it can be assigned
     * @return true if the left-hand side field can be assigned the right-hand side field
     */
    public final static boolean isAssignable(final Field lhsField, final Field rhsField) {

        Class<?> lhsFieldType = lhsField.getType();
        if (lhsFieldType.isAssignableFrom(rhsField.getType())) {
            return true;
        }

        // Class.isAssignableFrom does not cover unboxing, so only int from Integer and boolean
        // from Boolean are added by hand. Other primitives and the boxing direction (Integer from
        // int) return false.
        if (lhsFieldType.getName().equals(int.class.getName())) {
            return rhsField.getType().getName().equals(Integer.class.getName());
        }

        if (lhsFieldType.getName().equals(boolean.class.getName())) {
            return rhsField.getType().getName().equals(Boolean.class.getName());
        }

        return false;
    }

    /**
     * @param <T>
     * @param modelRepresentation
     * @param presentationClass
     * @return the first instance of the specified presentation class found in this model, otherwise null
     */
    public static <T> T findPresentation(ModelRepresentation modelRepresentation, final Class<T> presentationClass) {

        // A missing presentations container or list gives null instead of an exception.
        if (modelRepresentation.presentations != null && modelRepresentation.presentations.presentations != null) {
            for (Object p : modelRepresentation.presentations.presentations) {
                if (presentationClass.isInstance(p)) {
                    return presentationClass.cast(p);
                }
            }
        }

        return null;
    }

}
