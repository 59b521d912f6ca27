/*
 * Describes the query model for report items: two scalar fields, an enum field and a numeric order
 * field, are created and registered by initProperties, while the two references, to a component
 * analysis report and to a selected resolution, are only registered by name there and built lazily
 * on first access. getReference maps those reference names to the lazy accessors, so lookup by
 * name and direct calls return the same child model.
 */
package com.ibm.team.projectmove.internal.projectmove.query.impl;

import com.ibm.team.projectmove.internal.projectmove.query.BaseReportItemQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ReportItemQueryModelImpl extends SimpleItemQueryModelImpl implements BaseReportItemQueryModel.ManyReportItemQueryModel, BaseReportItemQueryModel.ReportItemQueryModel {

	private EnumField type;


	private ComponentAnalysisReportQueryModelImpl componentAnalysisReport;


	private NumericField order;


	private HelperQueryModelImpl selectedResolution;


	public ReportItemQueryModelImpl(IQueryPath anExtent, String aField) {
		super(anExtent, aField);
		_implementation.setItemType("ReportItem", "com.ibm.team.projectmove");
	}


	/**
	 * Returns null until initProperties has assigned the field.
	 */
	public EnumField type() {
		return type;
	}


	public ComponentAnalysisReportQueryModelImpl componentAnalysisReport() {
		ComponentAnalysisReportQueryModelImpl componentAnalysisReport;
		// Locking on this ensures concurrent callers create at most one child model per instance
		// and all see the same one; the child is rooted at this model's _implementation under the
		// name "componentAnalysisReport".
		synchronized (this){
			if (this.componentAnalysisReport == null) {
				this.componentAnalysisReport = new ComponentAnalysisReportQueryModelImpl(_implementation, "componentAnalysisReport");
			}
			componentAnalysisReport = this.componentAnalysisReport;
		}
		return componentAnalysisReport;
	}


	public NumericField order() {
		return order;
	}


	public HelperQueryModelImpl selectedResolution() {
		HelperQueryModelImpl selectedResolution;
		synchronized (this){
			if (this.selectedResolution == null) {
				this.selectedResolution = new HelperQueryModelImpl(_implementation, "selectedResolution");
			}
			selectedResolution = this.selectedResolution;
		}
		return selectedResolution;
	}


	@Override
	@SuppressWarnings({"rawtypes","unchecked"})
	protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
		// The superclass registers its own names first, so the lists hold inherited entries before
		// these.
		super.initProperties(allFieldNames, allReferenceNames, allFields);
		type = new EnumField(_implementation, "type");
		allFieldNames.add("type");
		allFields.put("type", type);
		// References are added by name only and never put into allFields; their models come from
		// getReference when needed.
		allReferenceNames.add("componentAnalysisReport");
		// The numeric field is typed by the Long class name, so order values are handled as longs.
		order = new NumericField(_implementation, "order", Long.class.getName());
		allFieldNames.add("order");
		allFields.put("order", order);
		allReferenceNames.add("selectedResolution");
	}

	@Override
	protected AbstractQueryPathModel getReference(String name) {
		// These strings must match the names added in initProperties; any other name falls through
		// to the superclass.
		if ("componentAnalysisReport".equals(name)) {
			return this.componentAnalysisReport();
		}
		if ("selectedResolution".equals(name)) {
			return this.selectedResolution();
		}
		return super.getReference(name);
	}

}
