/*
 * Supports the owner keyword by matching typed text against contributors already held in the
 * auditable client's cache. Proposals and expression building both read that cache through
 * getContributors, so only contributors cached at call time are offered or matched, and nothing is
 * fetched from the repository here. A match becomes an EQUALS expression on
 * IWorkItem.OWNER_PROPERTY whose value is the contributor item itself.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryParameter;
import com.ibm.team.apt.ide.ui.quickquery.QuickQueryOperator;
import com.ibm.team.apt.internal.ide.ui.quickquery.AbstractQuickQueryAttribute;
import com.ibm.team.apt.internal.ide.ui.quickquery.SimpleQuickQueryParameter;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.AuditableClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class OwnerAttribute extends AbstractQuickQueryAttribute {

    public OwnerAttribute(IQuickQueryContext context) {
        super("owner", Messages.OwnerAttribute_DESCRIPTION, context); //$NON-NLS-1$
    }

    /**
     * Returns one proposal per cached contributor, labelled with the name and ordered by the ICU
     * Collator for locale-aware sorting; importantOnly and operator are not consulted, so every
     * call yields the full list.
     */
    @Override
    public Collection<IQuickQueryParameter> getParameterProposals(boolean importantOnly,
            QuickQueryOperator operator, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IContributor> cachedContributors = getContributors();
        // Collections.sort reorders, in place, the list that the cache lookup returned.
        Collections.sort(cachedContributors, new Comparator<IContributor>() {
            public int compare(IContributor o1, IContributor o2) {
                return Collator.getInstance().compare(o1.getName(), o2.getName());
            }
        });

        List<IQuickQueryParameter> result = new ArrayList<IQuickQueryParameter>(
                cachedContributors.size());
        for (IContributor contributor : cachedContributors) {
            String label = contributor.getName();
            // The contributor name fills the {0} placeholder of the proposal pattern.
            String description = MessageFormat.format(
                    Messages.OwnerAttribute_DESCRIPTION_PROPOSAL, label);
            result.add(new SimpleQuickQueryParameter(label, description));
        }
        return result;
    }

    /**
     * The first cached contributor whose name or user id equals the parameter, ignoring case,
     * wins. The operator is never checked, so every operator gives the same EQUALS filter. A null
     * parameter matches nobody, because equalsIgnoreCase returns false for null, and the method
     * then returns null after done() runs.
     */
    @Override
    public Expression buildExpression(QuickQueryOperator operator, String parameter,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.OwnerAttribute_MONITOR_BUILD_EXPRESSION, 2);
        try {
            IQueryableAttribute ownerAttribute = findWorkItemQueryableAttribute(
                    IWorkItem.OWNER_PROPERTY, new SubProgressMonitor(monitor, 1));

            List<IContributor> cachedContributors = getContributors();
            for (IContributor contributor : cachedContributors) {
                if (contributor.getName().equalsIgnoreCase(parameter)
                        || contributor.getUserId().equalsIgnoreCase(parameter)) {
                    return new AttributeExpression(ownerAttribute, AttributeOperation.EQUALS,
                            contributor);
                }
            }
        } finally {
            monitor.done();
        }
        return null;
    }

    /**
     * Casts to the internal AuditableClient to reach findAllCachedAuditables with the default
     * contributor profile.
     */
    private List<IContributor> getContributors() {
        AuditableClient auditableClient = (AuditableClient) getAuditableClient();
        List<IContributor> cachedContributors = auditableClient.findAllCachedAuditables(ItemProfile.CONTRIBUTOR_DEFAULT);
        return cachedContributors;
    }

}
