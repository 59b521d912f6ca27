package com.ibm.team.integration.lqe.lib.dataset.configurations;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingHashMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArg;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArgType;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionEval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A SPARQL property function relating a selections resource (subject) to each URI it selects
 * (object), answered from IConfigurationDataProvider rather than from stored triples.
 * execEvaluated picks one of four cases by whether the subject and object are URIs or variables,
 * and builds one SelectionsBinding per match. It returns those bindings through
 * SelectionsIterator, which walks a copy of the list.
 */
public class RemoteSelectionsFunctionEval extends PropertyFunctionEval {

    private IConfigurationDataProvider configDataProvider;

    public RemoteSelectionsFunctionEval(IConfigurationDataProvider configDataProvider) {

        // Requires both the subject and the object to be single nodes, not lists.
        super(PropFuncArgType.PF_ARG_SINGLE, PropFuncArgType.PF_ARG_SINGLE);
        this.configDataProvider = configDataProvider;
    }

    @Override
    public void build(PropFuncArg argSubject, Node predicate, PropFuncArg argObject, ExecutionContext execCxt)
    {
        // Adds no checks of its own beyond the superclass build.
        super.build(argSubject, predicate, argObject, execCxt);
    }

    @Override
    public QueryIterator execEvaluated(Binding binding, PropFuncArg argSubject, Node predicate, PropFuncArg argObject,
            ExecutionContext context) {

        // All matches are gathered eagerly here. A subject or object that is neither a URI nor a
        // variable, such as a literal, leaves the list empty and yields no rows.
        List<SelectionsBinding> bindings = new ArrayList<SelectionsBinding>();

        if (argSubject.getArg().isURI()) {
            // Subject uri is set, object is either set or variable.
            Set<String> selected = configDataProvider.getSelectsFromSelections(argSubject.getArg().getURI());

            if (argObject.getArg().isURI()) {
                // check whether the subject selects the object
                if (selected.contains(argObject.getArg().getURI())) {
                    // With no variables to fill, the binding is just the parent, emitted once when
                    // the pair matches.
                    bindings.add(new SelectionsBinding(binding, argSubject, argObject));
                }
            } else if (argObject.getArg().isVariable()) {
                // find all selects from cs
                for (String curSelected : selected) {
                    // Passes one value, which fills the object variable.
                    bindings.add(new SelectionsBinding(binding, argSubject, argObject, curSelected));
                }
            }
        } else if (argSubject.getArg().isVariable()) {
            // Subject is a variable
            if (argObject.getArg().isURI()) {
                // find all cs that select cl
                Set<String> selected = configDataProvider.getSelectionsForSelect(argObject.getArg().getURI());

                for (String selections : selected) {
                    // Passes one value, which fills the subject variable.
                    bindings.add(new SelectionsBinding(binding, argSubject, argObject, selections));
                }
            } else if (argObject.getArg().isVariable()) {
                // find all cs and everything they select

                // Fetch all selections of the configurations
                for (String selections : configDataProvider.getConfigurationToSelectionsMap().values()) {
                    // Fetch what these selections select
                    Set<String> selected = configDataProvider.getSelectsFromSelections(selections);

                    for (String curSelected : selected) {
                        // Passes the subject value first and the object value second, the order
                        // SelectionsBinding consumes them in. Two configurations mapping to the
                        // same selections URI emit its pairs twice.
                        bindings.add(new SelectionsBinding(binding, argSubject, argObject, selections, curSelected));
                    }
                }
            }
        }

        // The iterator copies the list, so nothing later changes the rows it returns.
        return new SelectionsIterator(bindings, context);
    }

    /**
     * Extends the parent binding by taking values left to right, first for a variable subject,
     * then for a variable object. For example, with subject ?s and a URI object, values ["cs1"]
     * bind ?s to <cs1>. Too few values throws IllegalArgumentException, and extra values are
     * ignored.
     */
    class SelectionsBinding extends BindingHashMap {

        public SelectionsBinding(Binding parent, PropFuncArg argSubject, PropFuncArg argObject, String... values) {

            super(parent);

            int valuesIndex = 0;

            if (argSubject.getArg().isVariable()) {
                if (values.length <= valuesIndex) {
                    throw new IllegalArgumentException("Subject is a variable, but no value was specified");
                }

                // The increment lets a variable object take the next value rather than reuse this
                // one.
                add((Var) argSubject.getArg(), NodeFactory.createURI(values[valuesIndex++]));
            }

            if (argObject.getArg().isVariable()) {
                if (values.length <= valuesIndex) {
                    throw new IllegalArgumentException("Object is a variable, but no value was specified");
                }

                add((Var) argObject.getArg(), NodeFactory.createURI(values[valuesIndex++]));
            }
        }
    }

    class SelectionsIterator extends QueryIter {

        /**
         * Holds an iterator over a private copy, so changes to the caller's list do not reach it.
         */
        final Iterator<SelectionsBinding> bindings;

        public SelectionsIterator(List<SelectionsBinding> bindings, ExecutionContext execCxt) {
            super(execCxt);
            this.bindings = new ArrayList<SelectionsBinding>(bindings).iterator();
        }

        /**
         * All rows are already in memory, so there is nothing to release here or on cancel.
         */
        @Override
        protected void closeIterator() {
            // no op
        }

        @Override
        protected boolean hasNextBinding() {
            return bindings.hasNext();
        }

        @Override
        protected Binding moveToNextBinding() {
            return bindings.next();
        }

        @Override
        protected void requestCancel() {
            // no op
        }
    }
}
