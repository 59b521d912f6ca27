package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.FilterElement;
import com.ibm.team.repository.common.internal.queryast.IFilterElementSource;
import com.ibm.team.repository.common.internal.queryast.QueryastFactory;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * A field of a query model: an attribute of the items or helpers at a place in the model.
 */
public abstract class AbstractField implements IField, IFilterElementSource {

	private final IQueryPath extent;

	private final String name;

	/**
	 * @param anExtent the place in the model whose items have the field
	 * @param aName the name of the attribute
	 */
	protected AbstractField(IQueryPath anExtent, String aName) {
		this.extent = anExtent;
		this.name = aName;
	}

	/**
	 * @return the name of the attribute
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the path from the root of the model to the field, joined by dots
	 */
	public String getPath() {
		String extentPath = extent.toPathString();
		return extentPath.length() == 0 ? name : extentPath + "." + name; //$NON-NLS-1$
	}

	/**
	 * @return the kind of value the field holds
	 */
	public abstract ElementType getKind();

	/**
	 * @return a new feature path of the field
	 */
	public FeaturePath toFeaturePath() {
		FeaturePath path = QueryastFactory.eINSTANCE.createFeaturePath(getPath(), extent.getRoot().getItemType(), getKind(), null, false);
		if (extent instanceof AbstractQueryPathModel.Implementation) {
			path.setAllItemTypes(((AbstractQueryPathModel.Implementation) extent).getItemTypesOnPath());
		}
		return path;
	}

	public FilterElement toFilterElement() {
		return toFeaturePath();
	}

	public IPredicate _isNull() {
		return QueryastFactory.eINSTANCE.createIsNull(toFeaturePath());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getPath() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
