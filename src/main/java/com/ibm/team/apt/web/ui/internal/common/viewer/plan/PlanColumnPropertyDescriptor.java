/*
 * Describes a fixed plan column that is not backed by a single planning attribute: it holds an id,
 * label, dependent attributes, a cell gadget class and an optional sorter, all set once in the
 * constructor. The grid viewer uses it to create one cell gadget per row by reflectively
 * instantiating the stored class, and a plain header gadget per column.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;

public class PlanColumnPropertyDescriptor extends DojoObject implements IColumnPropertyDescriptor, IColumnGadgetCreator, IPlanningAttributeDependent {

	private final String fId;
	private final String fName;
	/**
	 * Returned as is by getDependentAttributes, without copying; it may be empty, as for group
	 * progress.
	 */
	private final IPlanningAttributeIdentifier[] fDependencies;
	private final Class<? extends CellGadget> fCellType;
	/**
	 * May be null; PlanColumnContext passes null for every column it creates with this class.
	 */
	private final IColumnViewEntryComparator fSorter;
	
	public PlanColumnPropertyDescriptor(String id, String label, IPlanningAttributeIdentifier[] dependencies, Class<? extends CellGadget> cellType, IColumnViewEntryComparator sorter) {
		fId= id;
		fName= label;
		fDependencies= dependencies;
		fCellType= cellType;
		fSorter= sorter;
	}
	
	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public IColumnViewEntryComparator getSorter() {
		return fSorter;
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return fDependencies;
	}

	/**
	 * The cell class must have a constructor taking column, rowEntry and gridViewer in that order,
	 * since Types.newInstance passes exactly these three arguments.
	 */
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer gridViewer) {
		return (CellGadget) Types.newInstance(fCellType, new Object[] { column, rowEntry, gridViewer });
	}

	/**
	 * Always a plain ColumnHeaderGadget; the columnMoveController argument is not passed on.
	 */
	public ColumnHeaderGadget newHeaderGadget(IPropertyColumn column, GridViewer gridViewer, IColumnMoveController columnMoveController) {
		return new ColumnHeaderGadget(column, gridViewer);
	}
	
}
