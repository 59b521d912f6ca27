/*
 * Turns persisted enumerations into model literals and reconciles a literal value with the
 * literals of an enumeration. toModelledEnumeration passes each stored literal to
 * toModelledLiteral. That method flags the literal as the unassigned or default one by comparing
 * identifiers, and resolves its icon to a project-area URL. It builds an
 * ExternalValueRepresentationItem when the literal has a non-empty external value and a
 * ConfigurationItem otherwise. matchValueFromEnumeration replaces a literal that the enumeration
 * does not contain with the enumeration's literal that has the same string identifier. The class
 * also supplies the create-literal operation and action IDs and the enumeration item type lookup.
 */
package com.ibm.team.workitem.common.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.enumeration.EnumerationPackage;
import com.ibm.team.workitem.common.internal.enumeration.Literal;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.internal.model.ExternalValueRepresentationItem;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helper class for work with enumerations.
 */
public class EnumerationsHelper {

    /** The operation Id */
    public static final String CREATE_LITERAL_OPERATION_ID = "com.ibm.team.workitem.operation.createLiteral"; //$NON-NLS-1$
    /** The Action id for the create literal dialog and operations to provide an object to the dialog */
    public static final String CREATE_LITERAL_ACTION_ID = "createliteral"; //$NON-NLS-1$

    /**
     * Converts a persistent
     * {@link com.ibm.team.workitem.common.internal.enumeration.Enumeration} into
     * its external model.
     */
    public static IEnumeration<ILiteral> toModelledEnumeration(final IAuditableCommon common,
            final com.ibm.team.workitem.common.internal.enumeration.Enumeration enumeration) {

        // getLiterals returns an untyped list, so each element is cast to Literal below.
        List literals = enumeration.getLiterals();
        List<ILiteral> modeledLiterals = new ArrayList<ILiteral>(literals.size());

        for (Object obj : literals) {
            final Literal literal = (Literal) obj;
            final ILiteral modeledLiteral = toModelledLiteral(common, enumeration, literal);
            modeledLiterals.add(modeledLiteral);
        }

        // The raw cast lets the list-backed Enumeration be returned as IEnumeration<ILiteral>.
        return (IEnumeration) new Enumeration(modeledLiterals, true);
    }

    private static ILiteral toModelledLiteral(final IAuditableCommon common,
            final com.ibm.team.workitem.common.internal.enumeration.Enumeration enumeration, final Literal literal) {
        String nullLiteralId = enumeration.getUnassignedLiteralId();
        String defaultLiteralId = enumeration.getDefaultLiteralId();
        // A missing unassigned or default ID marks no literal; if both IDs name the same literal,
        // it is flagged as both null and default.
        final boolean isNull = nullLiteralId != null && nullLiteralId.equals(literal.getIdentifier());
        final boolean isDefault = defaultLiteralId != null && defaultLiteralId.equals(literal.getIdentifier());
        final boolean isArchived = literal.isArchived();
        final int sequenceValue = literal.getSequenceValue();
        final String externalValue = literal.getExternalValue();
        final URL iconUrl;
        // A URL is resolved only when the literal names an icon, and the lookup runs without a
        // progress monitor.
        if (literal.getIconUrl() != null) {
            iconUrl = EnumerationsHelper.createResourceURL(common, enumeration.getProjectArea(), literal.getIconUrl(),
                    null);
        } else {
            iconUrl = null;
        }
        // An empty external value counts as none; for example, "" produces a ConfigurationItem
        // rather than an ExternalValueRepresentationItem.
        if (externalValue != null && externalValue.length() > 0) {
            return new ExternalValueRepresentationItem(enumeration.getProjectArea(), literal.getIdentifier(),
                    literal.getName(), externalValue, iconUrl, sequenceValue, isDefault, isNull, isArchived);
        } else {
            return new ConfigurationItem(enumeration.getProjectArea(), literal.getIdentifier(), literal.getName(),
                    iconUrl, sequenceValue, isDefault, isNull, isArchived);
        }
    }

    /**
     * Create URL for the icon resource of the given project area.
     */
    private static URL createResourceURL(IAuditableCommon common, IProjectAreaHandle projectArea, String icon,
            IProgressMonitor monitor) {
        return Utils.createResourceURL(common, projectArea, icon, monitor);
    }

    /**
     * Get the IItemType for EnumerationModel.
     */
    public static IItemType getEnumerationItemType() {
        // The item type is looked up by the name of the enumeration model class within the work
        // item enumeration namespace.
        return IItemType.IRegistry.INSTANCE.getItemType(EnumerationPackage.eINSTANCE.getEnumeration().getName(),
                "com.ibm.team.workitem.enumeration"); //$NON-NLS-1$
    }

    /**
     * If the enumeration contains a value that matches the value passed in the
     * returned value is the one in the enumeration.
     */
    @SuppressWarnings("unchecked")
    public static Object matchValueFromEnumeration(IEnumeration<? extends ILiteral> enumeration, Object value) {
        // Replacement happens only when all three checks hold: the enumeration is non-null, the
        // value is an ILiteral, and the value is not already among the literals. Non-literal
        // values, null values and literals that are already present come back unchanged.
        if (enumeration != null && value instanceof ILiteral && !CollectionUtils.contains(
                enumeration.getEnumerationLiterals(false).toArray(), value)) {
            String valueIdentifier = ((ILiteral) value).getIdentifier2().getStringIdentifier();
            // The first literal whose string identifier equals the value's wins; if none match,
            // the original value is returned.
            for (ILiteral literal : enumeration.getEnumerationLiterals(false)) {

                if (literal.getIdentifier2().getStringIdentifier().equals(valueIdentifier))
                    return literal;
            }
        }
        return value;
    }
}
