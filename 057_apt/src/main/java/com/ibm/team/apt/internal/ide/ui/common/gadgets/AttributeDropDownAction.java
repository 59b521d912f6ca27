package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.util.WorkItemAttributesHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@Deprecated
public abstract class AttributeDropDownAction<E> extends ValueSetDropDownAction<E> {

	/**
	 * Set only in slowResolveValues and only when caching is on; until then fastResolveValues
	 * returns null.
	 */
	private PlanItem fPlanItem;
	private IAttribute fAttribute;
	private boolean fCacheValues;
	private List<E> fCachedValues;

	/**
	 * Create drop-down action to select an attribute value.
	 * 
	 * @param planItem
	 *            The plan item for whose attribute the value set is controlled.
	 * @param attribute
	 *            The attribute to compute the value set for.
	 * @param cacheValues
	 *            whether to cache values or not. If <code>true</code>, the
	 *            values resolved by {@link #slowResolveValues(IProgressMonitor)}
	 *            are cached and returned by {@link #fastResolveValues()}. If
	 *            <code>false</code>, the value set is recomputed when needed.
	 */
	public AttributeDropDownAction(PlanItem planItem, IAttribute attribute,
			boolean cacheValues) {
		fPlanItem = planItem;
		fAttribute = attribute;
		fCacheValues = cacheValues;
	}

	/**
	 * @return the plan item.
	 */
	public PlanItem getPlanItem() {
		return fPlanItem;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation supports cached values using the flag passed into the
	 * constructor.
	 */
	@Override
	protected List<E> fastResolveValues() {
		// returns either a list of resolved values or <code>null</code>.
		return fCachedValues;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation supports caching values using the flag passed into
	 * the constructor.
	 */
	@Override
	protected List<E> slowResolveValues(IProgressMonitor monitor)
			throws TeamRepositoryException {

		// Get value set from client.
		Object[] values = getValueSet(monitor);
		// Sized for the raw values; extendValueSet may return a different list.
		List<E> result = new ArrayList<E>(values.length);
		for (Object value : values) {

			// Currently, we have to cast the value to E.
			// TODO: Better use correct attribute types instead of objects.
			@SuppressWarnings("unchecked")
			E castedValue = (E) value;
			result.add(castedValue);
		}

		// Let subclasses extend the value set.
		result = extendValueSet(result);

		// Cache values, if requested.
		if (fCacheValues) {
			// The cache holds the list after extendValueSet, so values added by subclasses are
			// also served by fastResolveValues.
			fCachedValues = result;
		}

		return result;
	}

	protected Object[] getValueSet(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return WorkItemAttributesHelper.getValueSet(fPlanItem, fAttribute,
				monitor);
	}

	/**
	 * Hook for subclasses. The returned list replaces the input, so it may be a new list; by
	 * default the same list comes back unchanged.
	 */
	protected List<E> extendValueSet(List<E> values) {
		return values;
	}

	/**
	 * @return the plan attribute
	 */
	protected IAttribute getAttribute() {
		return fAttribute;
	}
}
