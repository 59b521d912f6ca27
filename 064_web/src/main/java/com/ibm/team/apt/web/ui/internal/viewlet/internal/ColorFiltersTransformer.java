/*
 * Turns a color filter list into grid view model entries. inputChanged stores the list, and
 * refreshModel, which does nothing until that list is set, declares column lists on the root
 * column. It then adds one top-level entry per ColorizeDescription, followed by one entry holding
 * an AddColorFilterAction. Each entry is wrapped in a MappableObject whose identity comes from
 * IdentityDelegate.getIdentifier, and is tagged with the column list it renders in.
 * provideColumnInfo returns the column tag that refreshModel builds only when the list is empty.
 */
package com.ibm.team.apt.web.ui.internal.viewlet.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

import java.util.List;

public class ColorFiltersTransformer extends DojoObject implements IViewModelTransformer {
	/**
	 * Each constant's name() becomes the column id in defineColumn, and the constant itself is
	 * also passed to addColumn.
	 */
	public static enum Columns {
		Content, Action
	}
	
	/**
	 * Set only through inputChanged, which casts the new input, so any input other than a
	 * ColorFiltersList fails there.
	 */
	private ColorFiltersList fInput;
	private final GridViewer fViewer;
	
	/**
	 * Assigned only in the empty-list branch of refreshModel; when filters are present it keeps
	 * whatever an earlier refresh left, or null.
	 */
	private ColumnTag fColumnsTag;
	
	public ColorFiltersTransformer(GridViewer viewer) {
		fViewer= viewer;
	}
	
	public void inputChanged(IViewModel model, Object newInput) {
		fInput= (ColorFiltersList) newInput;
	}
	
	/**
	 * An empty path places every added entry at the top level of the content domain.
	 */
	private static final Object[] PATH= new Object[0];
	public void refreshModel(IViewModelUpdater updateAccessor) {
		if(fInput == null)
			return;
		IEntryColumn root= updateAccessor.getRootColumn();
		IPropertyColumnList filterColumns= root.addPropertyColumnList("__row_configuration", updateAccessor); //$NON-NLS-1$
		defineColumn(filterColumns, Columns.Content, null, null, null, 8, updateAccessor);
		defineColumn(filterColumns, Columns.Action, null, new IColumn.Size(80, IColumn.Unit.px), new IColumn.Size(100, IColumn.Unit.px), 2, updateAccessor);
		ColumnTag filterColumnTag = new ColumnTag(filterColumns, null);
		
		// With filters, each row uses the Content and Action columns weighted eight to two; with
		// none, the refresh instead sets up labelled Width and Actions columns.
		if(fInput.getColorFilters().length > 0) {
			for(Object element: fInput.getColorFilters().toArray()) {
				ColorizeDescription colorFilter= (ColorizeDescription)element;
				MappableObject<Object> mappable= new MappableObject<Object>((MappableObject.IMapping) Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), colorFilter);
				updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, PATH, mappable), filterColumnTag);
			}
		} else {
			IPropertyColumnList columns= root.addPropertyColumnList("__row_attributes", updateAccessor); //$NON-NLS-1$
			defineColumn(columns, Columns.Content, "Width", new IColumn.Size(25, IColumn.Unit.em), new IColumn.Size(25, IColumn.Unit.em), 2, updateAccessor);
			defineColumn(columns, Columns.Action, "Actions", new IColumn.Size(80, IColumn.Unit.px), new IColumn.Size(100, IColumn.Unit.px), 2, updateAccessor);
			fColumnsTag= new ColumnTag(columns, null);
		}	
		
		IPropertyColumnList action= root.addPropertyColumnList("__row_actions", updateAccessor); //$NON-NLS-1$ 
		defineColumn(action, Columns.Action, null, new IColumn.Size(80, IColumn.Unit.px), null, 2, updateAccessor);
		ColumnTag actionTag = new ColumnTag(action, null);
		
		// Added after the filter rows, so the add action is the last entry each refresh creates.
		MappableObject<Object> mappable = new MappableObject<Object>((MappableObject.IMapping) Functions.getFunction(IdentityDelegate.INSTANCE, "getIdentifier"), new AddColorFilterAction(fViewer));
		updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, PATH, mappable), actionTag);
	}

	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		return fColumnsTag;
	}

	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return null;
	}
	
	private IPropertyColumn defineColumn(IPropertyColumnList columns, Columns columnId, String label, IColumn.Size minSize, IColumn.Size maxSize, double weight, IViewModelUpdater updater) {
		IPropertyColumn column= columns.addColumn(columnId.name(), label, null, columnId, updater);
		column.setSize(minSize, maxSize, weight, updater);
		return column;
	}


}
