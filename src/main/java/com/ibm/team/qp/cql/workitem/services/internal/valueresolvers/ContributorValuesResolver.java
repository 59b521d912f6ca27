package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.ContributorTypeService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Only converts contributor handles to user id labels. Turning labels back into values is not
 * supported.
 */
public class ContributorValuesResolver extends ContributorTypeService implements IContributorValuesResolver, IValuesResolver<IContributorHandle> {

    public static final ItemProfile<IContributor> RESOLVER_PROFILE = ItemProfile.createProfile(IContributor.ITEM_TYPE, IContributor.USERID_PROPERTY);

    @Override
    public List<IContributorHandle> resolveLabelsToValues(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // resolveLabelsToValuesIgnoreMissing delegates here, so both label-to-value methods throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IContributorHandle> resolveLabelsToValuesIgnoreMissing(String attributeId, List<String> labels, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        return resolveLabelsToValues(attributeId, labels, projectArea, sessionContext);
    }

    /**
     * Resolves to List of String each being a label by which given values can be shown in a UI or by which these values can be represented. Labels can be set in a UI or text of these labels can be used in
     * query.
     * 
     * @param values
     *            List of IItemHandle to be resolved
     * 
     * @return List of String
     */
    @Override
    public List<String> resolveValuesToLabels(String attributeId, List<IContributorHandle> values, IProjectAreaHandle projectArea, ISessionContext sessionContext) throws TeamRepositoryException {
        // Empty input is rejected. Each contributor's user id passes through createProposalText.
        // Unlike the category resolver, the returned list can be modified.
        if (values.isEmpty()) {
            throw new IllegalArgumentException();
        }

        List<String> labels = new ArrayList<String>();
        // This uses ItemProfile.CONTRIBUTOR_DEFAULT, not RESOLVER_PROFILE.
        List<IContributor> resolved = ResolverUtil.resolve((List) values, ItemProfile.CONTRIBUTOR_DEFAULT, sessionContext);

        for (IContributor item : resolved) {
            String text = item.getUserId();
            labels.add(ParserUtil.createProposalText(text));
        }

        return labels;
    }

}
