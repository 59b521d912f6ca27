/*
 * Wraps one attribute as a result column, optionally linked to a select clause, with equality by
 * attribute id and a locale-aware comparator that sorts columns by the attribute's full display
 * name.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.icu.text.Collator;

import java.util.Comparator;
import java.util.Locale;

public class AttributeColumn
{
	private IAttribute attribute;
	private SelectClause selectClause;
	
	public AttributeColumn(IAttribute attribute)
	{
		super();
		this.attribute = attribute;
	}

	public IAttribute getAttribute()
	{
		return attribute;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two columns are equal when their attributes have equal ids, whatever their select
		// clauses.
		if (obj instanceof AttributeColumn)
		{
			AttributeColumn aCol = (AttributeColumn) obj;
			return aCol.getAttribute().getAttributeId().equals(attribute.getAttributeId());
		}
		return false;
	}
	
	public static Comparator<AttributeColumn> createComparator()
	{
		return createComparator(Locale.getDefault());
	}
	
	/**
	 * Each comparator holds its own ICU Collator for the locale, so ordering follows that locale's
	 * collation rules rather than raw character codes.
	 */
	public static Comparator<AttributeColumn> createComparator(Locale locale)
	{
		return new Comparator<AttributeColumn>() 
		{
			private Collator collator = Collator.getInstance(locale);

			public int compare(AttributeColumn o1, AttributeColumn o2)
			{
				return collator.compare(o1.getAttribute().getFullDisplayName(), o2.getAttribute().getFullDisplayName());
			}
		};
	}

	public void setSelectClause(SelectClause selectClause)
	{
		this.selectClause = selectClause;
	}
	
	public SelectClause getSelectClause()
	{
		return selectClause;
	}
}
