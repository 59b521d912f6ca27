package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.TableTextProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * {@code NumberListLabelProvider} is a {@link LabelProvider} implementation of 
 * {@link ITableLabelProvider}.
 * 
 * <p>The {@code NumberListLabelProvider} provides a column list, which includes
 * both, the original label and a numbered list, starting with the number &quot;1&quot;.
 * The order of the columns can be changed during instantiation.
 */
public class NumberListLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * If centered, column 0 holds the element text and column 1 its number. Otherwise the two
	 * columns are swapped.
	 */
	private final boolean		centered;
	private final List<Object>	labelList;
	private final TableTextProvider textProvider;
	
	/**
	 * Creates a new {@code NumberListLabelProvider}.
	 * 
	 * @param labelList	List of elements, the displayed index is refering to.
	 */
	public NumberListLabelProvider(List<?> labelList) {
		this(labelList, false, null);
	}
	
	/**
	 * Creates a new {@code NumberListLabelProvider}. If the column order is centered,
	 * the element text will be placed in the first column. Otherwise, the element 
	 * text will be placed in the second column.
	 * 
	 * @param labelList	List of elements, the displayed index is refering to.
	 * @param centered	If {@code true}, the first column contains the element.
	 * It is otherwise located in the second column.
	 */
	public NumberListLabelProvider(List<?> labelList, boolean centered) {
		this(labelList, centered, null);
	}
	
	/**
	 * Creates a new {@code NumberListLabelProvider}.
	 * 
	 * @param labelList	List of elements, the displayed index is refering to.
	 */
	public NumberListLabelProvider(List<?> labelList, TableTextProvider textProvider) {
		this(labelList, false, textProvider);
	}

	/**
	 * Creates a new {@code NumberListLabelProvider}. If the column order is centered,
	 * the element text will be placed in the first column. Otherwise, the element 
	 * text will be placed in the second column.
	 * 
	 * @param labelList	List of elements, the displayed index is refering to.
	 * @param centered	If {@code true}, the first column contains the element.
	 * It is otherwise located in the second column.
	 */
	public NumberListLabelProvider(List<?> labelList, boolean centered, TableTextProvider textProvider) {
		// Copies the list so later changes to the caller's list do not alter numbering. A null
		// list throws NullPointerException here.
		this.labelList = new ArrayList<Object>(labelList); 
		this.centered = centered;
		this.textProvider = textProvider;
	}

	/**
	 * {@inheritDoc}
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getColumnText(Object element, int columnIndex) {

		// Null elements and elements not in the list get null in every column. contains and
		// indexOf scan the list, so each cell costs linear time.
		if (element != null && this.labelList.contains(element)) {
			if (this.centered) {
				switch (columnIndex) {
				case 0:
					// Without a text provider the element's toString is shown.
					if (this.textProvider == null) {
						return element.toString();
					};
					
					return this.textProvider.getText(element);  
					
				case 1:
					// One-based position, so the third element shows "3". indexOf uses equals and
					// returns the first match, so equal duplicates all show the first one's
					// number.
					return Integer.toString(this.labelList.indexOf(element) + 1);
				}
				
			} else {
				// Column indexes above 1 fall through to null.
				switch (columnIndex) {
				case 0:
					return Integer.toString(this.labelList.indexOf(element) + 1);
					
				case 1:
					if (this.textProvider == null) {
						return element.toString();
					};
					
					return this.textProvider.getText(element);  
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Replaces the current label list with a label list passed as parameter.
	 * 
	 * @param labelList
	 *            The list with the new elements.
	 */
	public void setLabelList(List<?> labelList) {
		// Refills the same list instance, which stays final, instead of replacing it.
		this.labelList.clear();
		this.labelList.addAll(labelList);
	}
}
