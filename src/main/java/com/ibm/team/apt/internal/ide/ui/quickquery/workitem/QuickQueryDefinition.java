/*
 * Combines word consumers and attribute factories into one query definition. Free words go to an
 * ordered list of consumers, with a default consumer as the fallback. Attributes come from an
 * ordered list of factories, where an earlier factory wins for a given keyword. The three
 * collaborators are stored as the references passed in, without copying.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery.workitem;

import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttribute;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryAttributeFactory;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryContext;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryDefinition;
import com.ibm.team.apt.ide.ui.quickquery.IQuickQueryWordConsumer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class QuickQueryDefinition implements IQuickQueryDefinition {

    /**
     * Fallback consumer, consulted only after every consumer in fWordConsumers.
     */
    private final IQuickQueryWordConsumer fDefaultWordConsumer;

    private final List<IQuickQueryWordConsumer> fWordConsumers;

    private final List<IQuickQueryAttributeFactory> fAttributeFactories;

    public QuickQueryDefinition(IQuickQueryWordConsumer defaultWordConsumer,
            List<IQuickQueryWordConsumer> wordConsumers,
            List<IQuickQueryAttributeFactory> attributeFactories) {
        fDefaultWordConsumer = defaultWordConsumer;
        fWordConsumers = wordConsumers;
        fAttributeFactories = attributeFactories;
    }

    /**
     * Collects proposals from each consumer and then from the default one into a HashSet, so
     * duplicates collapse and no order is kept; each consumer, including the default, receives a
     * sub-monitor of one unit.
     */
    public Collection<String> getWordProposals(IQuickQueryContext context, IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor.beginTask(Messages.QuickQueryDefinition_MONITOR_RESOLVE_ITEMS, fWordConsumers
                .size());
        try {
            Set<String> wordProposals = new HashSet<String>();
            for (IQuickQueryWordConsumer wordConsumer : fWordConsumers) {
                wordProposals.addAll(wordConsumer.getWordProposals(context, new SubProgressMonitor(
                        monitor, 1)));
            }
            wordProposals.addAll(fDefaultWordConsumer.getWordProposals(context,
                    new SubProgressMonitor(monitor, 1)));
            return wordProposals;
        } finally {
            monitor.done();
        }
    }

    /**
     * The first consumer whose isWordHandled accepts the word builds the expression, so list order
     * decides between consumers that both accept it; if none does, the default consumer handles
     * the word. The outer monitor itself, not a sub-monitor, is passed down, and done() in finally
     * runs after the consumer returns.
     */
    public Expression buildWordExpression(IQuickQueryContext context, String word,
            IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.QuickQueryDefinition_MONITOR_BUILD_EPRESSION, fWordConsumers
                .size());
        try {
            for (IQuickQueryWordConsumer wordConsumer : fWordConsumers) {
                if (wordConsumer.isWordHandled(context, word)) {
                    return wordConsumer.buildExpression(context, word, monitor);
                }
            }
            return fDefaultWordConsumer.buildExpression(context, word, monitor);
        } finally {
            monitor.done();
        }
    }

    /**
     * Merges attributes from all factories, keyed by keyword; an attribute whose keyword is
     * already present is skipped. For example, if two factories both offer owner, the first
     * factory's attribute is kept. The result is the HashMap's values view, in no fixed order.
     */
    public Collection<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context)
            throws TeamRepositoryException {
        Map<String, IQuickQueryAttribute> allAttributes = new HashMap<String, IQuickQueryAttribute>();
        for (IQuickQueryAttributeFactory factory : fAttributeFactories) {
            for (IQuickQueryAttribute attribute : factory.findAllAttributes(context)) {
                if (!allAttributes.containsKey(attribute.getKeyword())) {
                    allAttributes.put(attribute.getKeyword(), attribute);
                }
            }
        }
        return allAttributes.values();
    }

    /**
     * Asks the factories in order and returns the first non-null attribute, matching the
     * precedence of findAllAttributes; returns null when no factory knows the keyword.
     */
    public IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword)
            throws TeamRepositoryException {
        for (IQuickQueryAttributeFactory factory : fAttributeFactories) {
            IQuickQueryAttribute result = factory.findAttribute(context, keyword);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
