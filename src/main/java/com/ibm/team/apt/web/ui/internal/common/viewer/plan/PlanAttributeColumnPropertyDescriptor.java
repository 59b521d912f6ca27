/*
 * Describes one plan attribute as a grid column. The column id comes from the attribute, except
 * that the new ranking attribute takes the ranking column's id. Label and type come from the
 * attribute's description, and a sorter is offered only when the attribute adapts to a value
 * comparator. For the grid, cell classes are picked by attribute type in getCell and created by
 * reflection, and header gadgets depend on whether the column is the summary column. Editor gadget
 * factories are created by reflection from getGadgetFactory and given the attribute, the plan
 * element and the column label.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.AttributeGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.AttributeGadgetFactory;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MovableColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;

public class PlanAttributeColumnPropertyDescriptor extends DojoObject implements IColumnPropertyDescriptor, IColumnGadgetCreator, IPlanningAttributeDependent {
	
	protected final IPlanningAttribute<?> fAttribute;
	protected final IColumnDescription fColumnDescription;
	protected final String fColumnId;
	
	public PlanAttributeColumnPropertyDescriptor(IColumnDescription columnDesc, IPlanningAttribute<?> attribute) {
		this.fAttribute = attribute;
		this.fColumnDescription = columnDesc;
		// This must follow the assignment of fAttribute, because getColumnId reads the field and
		// ignores its argument.
		this.fColumnId = getColumnId(this.fAttribute.getId());
	}

	/**
	 * Maps the new ranking attribute to the ranking column id, so that both ranking columns match.
	 */
	private String getColumnId(String id) {
		String attributeId = this.fAttribute.getId();
		// Any other attribute keeps its own id unchanged.
		if (attributeId == IPlanItem.HUMAN_READABLE_NEW_RANKING.getId()) {
			return IPlanItem.HUMAN_READABLE_RANKING.getId();
		}
		return attributeId;
	}
	
	public String getId() {
		return this.fColumnId;
	}

	public String getName() {
		return this.fAttribute.getDescription().getLabel();
	}
	
	public IPlanningAttribute<?> getColumnAttribute() {
		return this.fAttribute;
	}
	
	public IColumnDescription getColumnDescription() {
		return this.fColumnDescription;
	}
	
	public PlanningAttributeType getAttributeType() {
		return this.fAttribute.getDescription().getAttributeType();
	}
	
	public IColumnViewEntryComparator getSorter() {
		// Without a comparator adapter this returns null, so no sorter is supplied for the column.
		if (this.fAttribute.getAdapter(IAttributeValueComparator.class) != null) {
			return new ColumnSorter(this.fAttribute);
		}
		return null;
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// The column reports both its own attribute and the item type as attributes it depends on.
		return new IPlanningAttributeIdentifier[] {this.fAttribute, IPlanItem.ITEM_TYPE};
	}

	/**
	 * Subclasses may override this to supply another factory class; newGadgetFactory instantiates
	 * it with no constructor arguments.
	 */
	protected Class<? extends IHTMLGadgetFactory> getGadgetFactory() {
		return AttributeGadgetFactory.class;
	}
	
	protected Class<? extends CellGadget> getCell() {
		// Subclasses may override this method to map attribute types to other cell classes.
		PlanningAttributeType attributeType = this.fAttribute.getDescription().getAttributeType();
		
		// Types not handled by the switch keep this default. STRING and BOOLEAN share
		// AttributeCell, and WORKFLOW_RESOLUTION and ITEM share ItemCell.
		Class<? extends CellGadget> cellType = UnsupportedCell.class;
		switch(attributeType) {
			case STRING:
				cellType = AttributeCell.class;
				break;
			case INTEGER:
				cellType = IntegerCell.class;
				break;
			case DECIMAL:
				cellType = DecimalCell.class;
				break;
			case BOOLEAN:
				cellType = AttributeCell.class;
				break;
			case INSTANT:
				cellType = DateCell.class;
				break;
			case DURATION:
				cellType = DurationCell.class;
				break;
			case TAGS:
				cellType = TagsCell.class;
				break;
			case WORKITEM_TYPE:
				cellType = WorkItemTypeCell.class;
				break;
			case WORKFLOW_STATE:
				cellType = StateCell.class;
				break;
			case WORKFLOW_RESOLUTION:
				cellType =  ItemCell.class;
				break;
			case ITEM:
				cellType =  ItemCell.class;
				break;
			case REFERENCE:
				cellType =  ReferenceCell.class;
				break;
			case ENUMERATION:
				cellType =  EnumerationCell.class;
				break;
		}
		return cellType;
	}
	
	public IHTMLGadgetFactory<? extends IHTMLGadget> newGadgetFactory(IPropertyColumn column, IPlanElement element) {
		IHTMLGadgetFactory<? extends IHTMLGadget> factory = Types.newInstance(getGadgetFactory());
		
		// Only an AttributeGadgetFactory receives the attribute, element and column label; a
		// factory of another class from an override is returned without them.
		if (factory instanceof AttributeGadgetFactory) {
			((AttributeGadgetFactory)factory).setAttributeGadgetParameters(new AttributeGadget.AttributeGadgetParameters().fAttribute(this.fAttribute).fElement(element).fAttributeLabel(column.getLabel()));
		}

		return factory;
	}
	
	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer gridViewer) {		
		Class<? extends CellGadget> cell = getCell();
		
		// UnsupportedCell is built from column, row and viewer only, while every other cell class
		// is given the attribute as its first constructor argument, so a new cell class must
		// accept that argument list.
		if(cell == UnsupportedCell.class){
			return Types.newInstance(cell, column, rowEntry, gridViewer);
		} else {
			return Types.newInstance(cell, this.fAttribute, column, rowEntry, gridViewer);			
		}
	}
	
	@Override
	public ColumnHeaderGadget newHeaderGadget(IPropertyColumn column,
			GridViewer gridViewer,
			IColumnMoveController columnMoveController) {
		// The summary column gets a fixed header; every other column gets a movable header wired
		// to the move controller.
		if(column.getId() == IPlanItem.SUMMARY.getId()){
			return new ColumnHeaderGadget(column, gridViewer);
		} else {
			return new MovableColumnHeaderGadget(column, gridViewer, columnMoveController);
		}
	}
	
}
