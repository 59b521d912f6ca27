package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class extends the metamodel for the LQE Metric model. The pseudo types
 * <code>Metric</code>, <code>Dimension</code> and <code>Date</code> of this
 * model are hidden.
 */
public class LqeMetricsExtension extends AbstractLQEExtension {

	/**
	 * The namespace in LQE for "metric" related resources.
	 */
	private static final String				NS_LQE_METRIC			= "http://galbenia.net/ns/lqe/metric#"; //$NON-NLS-1$

	/**
	 * This contains the URIs of the types that should be hidden.
	 */
	private static final List<String>	hiddenTypes	 			= new ArrayList<String>();

	/**
	 * Hide the following types for LQE metrics.
	 */
	static {
		hiddenTypes.add(NS_LQE_METRIC + "Metric"); //$NON-NLS-1$
		hiddenTypes.add(NS_LQE_METRIC + "Dimension"); //$NON-NLS-1$
		hiddenTypes.add(NS_LQE_METRIC + "Date"); //$NON-NLS-1$
	}

	/**
	 * @return the URI of the LQE metric model.
	 */
	@Override
	public String getOntologyURI() {
		// Equals the prefix of the three hidden type URIs, and the same namespace that
		// MetricResourceShapesExtension uses to recognise metric and date types.
		return NS_LQE_METRIC;
	}

	/**
	 * @return the prefix for the LQE metric model.
	 */
	@Override
	protected String getPrefix() {
		return "lqe_metric"; //$NON-NLS-1$
	}

	/**
	 * @return the URIs of the hidden types in the LQE metric model.
	 */
	@Override
	public List<String> getHiddenTypes() {
		// Every call returns the same static list instance, so a change made through it is seen by
		// all callers.
		return hiddenTypes;
	}

	@Override
	protected List<MetaProperty> getDefaultProperties() {
		// Collections.emptyList() is immutable; adding to the result throws
		// UnsupportedOperationException.
		final List<MetaProperty> result = Collections.emptyList();
		return result;
	}

}
