package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.util.IMappable;

/**
 * Every column is an IMappable and can be keyed by its identifier.
 */
public interface IColumn extends IMappable {
	
	/**
	 * Pairs a length with its unit. Neither sign nor range is checked here.
	 */
	public static class Size {
		/**
		 * A magnitude in the given unit, e.g. Size(2, Unit.em) is two em.
		 */
		public final double size;
		public final Unit unit;
		
		public Size(double size, Unit unit) {
			this.size= size;
			this.unit= unit;
		}
	}
	/**
	 * Constant names are lowercase and equal the unit abbreviations, so name() yields "px", "em"
	 * or "ex".
	 */
	public enum Unit {
		px,
		em,
		ex
	}
	/**
	 * May be null, meaning the value is taken from the enclosing column (see setSize).
	 */
	public Size getMinimalSize();
	/**
	 * May be null, with the same inheritance rule as getMinimalSize. A maximal size below the
	 * minimal size is treated as the minimal size.
	 */
	public Size getMaximalSize();
	
	/**
	 * The weight of this column. Specifies how other columns' sizes are
	 * compared to this column's.<br>
	 * <br>
	 * For example, for a set of three columns with the weights {@code 3},
	 * {@code 2} and {@code 1}, the sizes of the columns will be in a ratio of
	 * {@code 3:2:1}. <br>
	 * <br>
	 * Columns with minimal sizes or maximal sizes that are not {@code null} are
	 * ignored.<br>
	 * <br>
	 * If none of the columns is weighted a distribution of {@code 1,1,1,...,1}
	 * is assumed. Any weight that is less than or equal to 0 will trigger this
	 * behavior.<br>
	 * <br>
	 * If any but not all weights are less than or equal to 0, the behavior is
	 * undefined.<br>
	 * <br>
	 * The weights of all columns must add up to 1. If they don't weights will
	 * be scaled accordingly.<br>
	 * <br>
	 * If any but not all weights are set the behavior is undefined.<br>
	 */
	public double getWeight();

	public String getId();
	
	
	public String getLabel();
	
	public String getIconUri();
	
	/** Returns whether this columns is collapsible. That is, one or more of its
	 * sub-columns can have an arbitrary size (even zero). It does, however, remain visible.<br>
	 * <br>
	 * The behavior of this function is undefined for pure property columns, i.e. columns without sub-columns.<br>
	 * <br>
	 * @return {@code true} when the column should be collapsible.
	 */
	public boolean isCollapsible();

	/** Sets the size preferences of this column.<br>
	 * <br>
	 * If the minimal size of a column is set to {@code null} the value from the enclosing column might be used.<br>
	 * <br>
	 * If the maximal size of a column is set to {@code null} the value from the enclosing column might be used.<br>
	 * <br>
	 * A minimal size that with a higher value than the maximal size is treated as the maximal size.<br>
	 * <br>
	 * A maximal size that is smaller than minimal size is treated as the minimal size.<br>
	 * <br>
	 * An explicit minimal size of {@code 0} will be respected unless the column is a non-collapsible column that contains a column that is collapsible.<br>
	 * <br>
	 * A maximal size of {@code 0} will always be interpreted as {@code null} unless the column is a collapsible column that has the root column of an entry among its sub-columns.<br>
	 * <br>
	 * @param minimalSize minimal size, {@code null} inherits from enclosing column.
	 * @param maximalSize maximal size, {@code null} inherits from enclosing column.
	 * @param weight weight relative to the pixel sizes of other columns. (see also {@link #getWeight()})
	 * @param updater an updater obtained from an ongoing model update.<br>
	 */
	public void setSize(Size minimalSize, Size maximalSize, double weight, IViewModelUpdater updater);
	
	/** Returns the column list this column is contained in.<br>
	 * <br>
	 * @return {@code null} For all root columns.<br>
	 */
	public IColumnList getColumnList();
}
