/*
 * Builds the table columns for the work item attributes of one project area, each with a width
 * and, for some, a short header text and an alignment. getInstance creates a factory and resolves
 * it at once: resolve fetches every queryable work item attribute through the repository's
 * auditable client and passes each one to createColumn. Non-null columns are stored by attribute
 * identifier. After that, getColumn and getColumns only read that map. A null project area means
 * nothing is fetched and the factory holds no columns.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;

public class AttributeColumnFactory {
    /**
     * Keyed by attribute identifier, so if two attributes share an identifier, the one put later
     * replaces the earlier one.
     */
    private HashMap<String, AttributeColumn> fColumns = new HashMap<String, AttributeColumn>();
    private IProjectAreaHandle fProjectAreaFilter;
    private ITeamRepository fRepository;

    /**
     * Private, so getInstance is the only way to create an instance, and every instance has
     * already been resolved when a caller receives it.
     */
    private AttributeColumnFactory(ITeamRepository repository, IProjectAreaHandle projectAreaFilter) {
        fRepository = repository;
        fProjectAreaFilter = projectAreaFilter;
        fColumns = new HashMap<String, AttributeColumn>();
    }
    
    /** Creates a factory holding the columns of all work item attributes of the given project area. */
    public static synchronized AttributeColumnFactory getInstance(ITeamRepository repository, IProjectAreaHandle projectAreaFilter, IProgressMonitor monitor) throws TeamRepositoryException {
        // Each call builds a new factory and fetches the attributes again; the class-level lock
        // runs these calls one at a time but no instance is shared between them.
        AttributeColumnFactory columns = new AttributeColumnFactory(repository, projectAreaFilter);
        columns.resolve(monitor);
        return columns;
    }
    
    /**
     * A TeamRepositoryException from the attribute lookup propagates out of getInstance, so the
     * caller gets no factory in that case.
     */
    private void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
        IQueryableAttributeFactory factory = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE);
        IAuditableClient auditableClient = (IAuditableClient) fRepository.getClientLibrary(IAuditableClient.class);

        // With no project area filter the lookup is skipped, leaving the map empty, so getColumns
        // returns an empty array.
        if (fProjectAreaFilter != null) {
            List<IQueryableAttribute> attributes = factory.findAllAttributes(fProjectAreaFilter, auditableClient, monitor);

            for (IQueryableAttribute attribute : attributes) {
                AttributeColumn column = createColumn(attribute);
                // Attributes that createColumn rejects are left out, so getColumn returns null for
                // their identifiers.
                if (column != null)
                    fColumns.put(attribute.getIdentifier(), column);
            }
        }
    }

    public AttributeColumn getColumn(String attributeIdentifier) {
        // Returns null for an identifier that was never fetched or whose attribute was rejected by
        // createColumn.
        return fColumns.get(attributeIdentifier);
    }

    public AttributeColumn[] getColumns() {
        // Builds a new array on each call, in HashMap iteration order rather than attribute order,
        // so callers that need a stable column order must sort it themselves.
        return fColumns.values().toArray(new AttributeColumn[fColumns.size()]);
    }
    
    /**
     * The checks run in order and the first match decides the column. For example, the summary
     * attribute gets width 320 from the identifier check, even though its type may be one of the
     * string types that would otherwise give width 140 further down.
     */
    private AttributeColumn createColumn(IQueryableAttribute attribute) {
        // Reference attributes are accepted before the synthetic filter, so a synthetic reference
        // attribute still gets a column.
        if ("reference".equals(attribute.getAttributeType())) {
            return new AttributeColumn(attribute, 140);
        }
        
        // Other synthetic attributes are kept only if their identifier is listed in
        // COLUMN_ATTRIBUTES.
        if (attribute.isSynthetic() && 
                !SyntheticAttributeIdentifiers.COLUMN_ATTRIBUTES.contains(attribute.getIdentifier()))
        {
            return null;
        }
        
        // All of the type-based checks below read this resolved type; eSignature attributes get no
        // column.
        AttributeType attributeType = AttributeTypes.getAttributeType(attribute.getAttributeType()); 

        if ("eSignature".equals(attributeType.getIdentifier()))
            return null;
        
        // Checks on specific identifiers come before the type checks so that they override the
        // width their type would give.
        if (attribute.getIdentifier().equals(IWorkItem.STATE_PROPERTY)) {
            return new AttributeColumn(attribute, 70);
        }
        if (attribute.getIdentifier().equals(IWorkItem.SUMMARY_PROPERTY))
            return new AttributeColumn(attribute, 320);
        // Priority, severity and type get a narrow, left-aligned column of width 16 whose header
        // is a short text from Messages.
        if (attribute.getIdentifier().equals(IWorkItem.PRIORITY_PROPERTY))
            return new AttributeColumn(attribute, 16, true, SWT.LEFT, Messages.AttributeColumnFactory_PRIORITY_SHORT);
        if (attribute.getIdentifier().equals(IWorkItem.SEVERITY_PROPERTY))
            return new AttributeColumn(attribute, 16, true, SWT.LEFT, Messages.AttributeColumnFactory_SEVERITY_SHORT);
        if (attribute.getIdentifier().equals(IWorkItem.TYPE_PROPERTY))
            return new AttributeColumn(attribute, 16, true, SWT.LEFT, Messages.AttributeColumnFactory_TYPE_SHORT);

        if (attribute.getIdentifier().equals("score")) {
            // Score is right-aligned, with width 50 and no header override.
            return new AttributeColumn(attribute, 50, false, SWT.RIGHT, null);
        }
        if (attributeType.getIdentifier().equals("contributor")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("integer")) {
            return new AttributeColumn(attribute, 40);
        }
        if (attributeType.getIdentifier().equals("long")) {
            return new AttributeColumn(attribute, 40);
        }
        if (attributeType.getIdentifier().equals("decimal")) {
            return new AttributeColumn(attribute, 40);
        }
        if (attributeType.getIdentifier().equals("duration")) {
            return new AttributeColumn(attribute, 70);
        }
        if (attributeType.getIdentifier().equals("timestamp")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("boolean")) {
            return new AttributeColumn(attribute, 50);
        }
        // Checked before the generic String instance-type rule further down, so string-typed
        // attributes get width 140 rather than 70.
        if (AttributeTypes.STRING_TYPES.contains(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("category")) {
            return new AttributeColumn(attribute, 140);
        }
        if (AttributeTypes.HTML_TYPES.contains(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("interval")) {
            return new AttributeColumn(attribute, 70);
        }
        if (attributeType.getIdentifier().equals("tags")) {
            return new AttributeColumn(attribute, 70);
        }
        if (attributeType.getIdentifier().equals("teamArea")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("processArea")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("projectArea")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("item")) {
            return new AttributeColumn(attribute, 140);
        }
        if (attributeType.getIdentifier().equals("workItem")) {
            return new AttributeColumn(attribute, 210);
        }
        if (attributeType.getIdentifier().equals("deliverable")) {
            return new AttributeColumn(attribute, 70);
        }
        // Enumerations get width 140 and enumeration lists get width 150.
        if (AttributeTypes.isEnumerationAttributeType(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if (AttributeTypes.isEnumerationListAttributeType(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 150);
        }
        // Catch-all for any remaining type whose values are Strings. It sits above the context id
        // check, so that check is reached only when the context id type did not match any earlier
        // rule.
        if (attributeType.getInstanceType().equals(String.class)) {
            return new AttributeColumn(attribute, 70);
        }
        if (attribute.getIdentifier().equals(IItem.CONTEXT_ID_PROPERTY))
            return new AttributeColumn(attribute, 140);
        // List types are checked late and get wider columns; item and work item lists get width
        // 350.
        if ("itemList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 350);
        }
        if ("workItemList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 350);
        }
        if ("processAreaList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if ("projectAreaList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if ("teamAreaList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 140);
        }
        if ("contributorList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 210);
        }
        if ("stringList".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 210);
        }
        if ("approvals".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 210);
        }
        if ("eSignatureRecords".equals(attributeType.getIdentifier())) {
            return new AttributeColumn(attribute, 210);
        }
        
        if ("comments".equals(attributeType.getIdentifier())) {
            // Comments get the widest column (500), left-aligned, with a header name taken from
            // Messages.
            return new AttributeColumn(attribute, 500, false, SWT.LEFT, Messages.AttributeColumnFactory_COMMENTS_NAME);
        }

        // Types with no rule give no column, and resolve then leaves the attribute out.
        return null;
    }
}
