package com.ibm.team.integration.lqe.lib.dataset.configurations;

import com.hp.hpl.jena.sparql.pfunction.PropertyFunction;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionFactory;

/**
 * Creates the remote-selections property function, sharing the configuration data provider
 * supplied at construction.
 */
public class RemoteSelectionsPropertyFunctionFactory implements PropertyFunctionFactory {

    private final IConfigurationDataProvider configDataProvider;

    public RemoteSelectionsPropertyFunctionFactory(IConfigurationDataProvider configDataProvider) {
        this.configDataProvider = configDataProvider;
    }

    @Override
    public PropertyFunction create(String uri) {
        // The uri argument is ignored, so each call returns a fresh evaluator over the same
        // provider whatever URI it is registered under.
        return new RemoteSelectionsFunctionEval(configDataProvider);
    }
}
