/*
 * Converts between attribute values and their display labels, and between attribute labels and
 * queryable attributes, within a project area. Value conversions find the attribute by id, ask the
 * attribute-type service provider for a matching values resolver, and delegate to it. If no
 * resolver is found, they fail with IllegalArgumentException. A label lookup prefers built-in
 * attributes when names clash, and the reverse direction adds an identifier only when the name
 * alone is not unique.
 */
package com.ibm.team.qp.cql.workitem.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.services.IResolverService;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.IQueryableAttributesService;
import com.ibm.team.qp.workitem.services.IQueryableValueSetService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.List;

/**
 * This service allows to resolve values to value labels and value labels to values.
 * This service is accepting only {@link IProjectAreaHandle} project area parameter.
 */
public class ResolverService extends AbstractService implements IResolverService {

    // Value

    @Override
    public List<Object> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // This fails with IllegalArgumentException when no resolver exists for the attribute id.
        IValuesResolver<Object> valuesResolver = getValueResolver(attributeId, projectArea, sessionContext);
        return valuesResolver.resolveLabelsToValues(attributeId, labels, projectArea, sessionContext);
    }

    @Override
    public List<Object> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // The resolver lookup is the same as above; the only difference from resolveLabelsToValues
        // lies in the resolver's own method.
        IValuesResolver<Object> valuesResolver = getValueResolver(attributeId, projectArea, sessionContext);
        return valuesResolver.resolveLabelsToValuesIgnoreMissing(attributeId, labels, projectArea, sessionContext);
    }

    @Override
    public List<String> resolveValuesToLabels(String attributeId, List<Object> stateIds, IProjectAreaHandle projectArea, ISessionContext sessionContext)
            throws TeamRepositoryException {
        // This is the reverse of resolveLabelsToValues, through the same resolver chosen by
        // attribute id.
        IValuesResolver<Object> valuesResolver = getValueResolver(attributeId, projectArea, sessionContext);
        return valuesResolver.resolveValuesToLabels(attributeId, stateIds, projectArea, sessionContext);
    }

    // Attribute

    @Override
    public IQueryableAttribute resolveAttributeByLabel(String attributeLabel, IProjectAreaHandle projectArea, ISessionContext sessionContext)  throws TeamRepositoryException {
        IQueryableValueSetService queryableAttributesService = (IQueryableValueSetService) getService(IQueryableValueSetService.class);
        List<IQueryableAttribute> attributes = queryableAttributesService.getAttributesByName(attributeLabel, projectArea, sessionContext);

        // When nothing matches, the result is null rather than an exception, so callers must check
        // it.
        if (attributes.isEmpty()) {
            return null;
        }

        // A built-in match wins over custom ones: with [custom A, built-in B], B is returned even
        // though it comes second.
        for (IQueryableAttribute attribute : attributes) {
            if (isBuiltIn(attribute)) {
                return attribute;
            }
        }

        // If no match is built-in, the first one in the service's order is taken.
        return attributes.get(0);
    }

    @Override
    public String resolveLabelForAttribute(IQueryableAttribute attribute, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // A built-in attribute is labelled by its display name alone, with no lookup, because
        // resolveAttributeByLabel already prefers built-ins for that name.
        if (isBuiltIn(attribute)) {
            return ParserUtil.createProposalText(attribute.getDisplayName());
        }

        IQueryableValueSetService queryableAttributesService = (IQueryableValueSetService) getService(IQueryableValueSetService.class);
        List<IQueryableAttribute> attributes = queryableAttributesService.getAttributesByName(attribute.getDisplayName(), projectArea, sessionContext);

        // With exactly one match, the plain name resolves back to this attribute. With none or
        // several matches, the label carries an identifier so that it can be told apart.
        if (attributes.size() == 1) {
            return ParserUtil.createProposalText(attribute.getDisplayName());
        }
        return ParserUtil.createAttributeLabelWithIdentifier(attribute);
    }

    // Internal

    @SuppressWarnings("rawtypes")
    private IValuesResolver<Object> getValuesResolver(String attributeId, IProjectAreaHandle projectArea,
                                                      ISessionContext sessionContext)
            throws TeamRepositoryException {
        IQueryableAttributesService queryableAttributesService = (IQueryableAttributesService) getService(IQueryableAttributesService.class);
        // The attribute is picked by id from everything the service returns for the project.
        IQueryableAttribute attr = (IQueryableAttribute) queryableAttributesService.getAttributes(projectArea, sessionContext).get(attributeId);

        IAttributeTypeServiceProvider attrTypeServiceProvider = (IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class);

        // The provider is asked for an IValuesResolver for this attribute, with this service
        // passed along; the raw cast is why rawtypes warnings are suppressed.
        return (IValuesResolver) attrTypeServiceProvider.getServiceFor(attr, IValuesResolver.class, this, sessionContext);
    }

    private boolean isBuiltIn(IQueryableAttribute attribute) {
        // Only a QueryableWorkItemAttribute exposes an IAttribute whose built-in flag can be read,
        // so any other kind counts as not built-in.
        if (!(attribute instanceof QueryableWorkItemAttribute)) {
            return false;
        }
        IAttribute internalAttribute = ((QueryableWorkItemAttribute) attribute).getAttribute();
        return internalAttribute.isBuiltIn();
    }

    private IValuesResolver<Object> getValueResolver(String attributeId, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        IValuesResolver<Object> valuesResolver = getValuesResolver(attributeId, projectArea, sessionContext);
        // A null resolver becomes an IllegalArgumentException whose message is the attribute id,
        // so the public methods never call through null.
        if (valuesResolver == null)
            throw new IllegalArgumentException(attributeId);
        return valuesResolver;
    }
}
