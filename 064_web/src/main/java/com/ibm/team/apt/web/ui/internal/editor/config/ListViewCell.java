/*
 * Adds plan model initialization to the base configuration element cell. The combo box is disabled
 * while the plan model initializes with no extra attributes and is enabled again when that
 * succeeds. Errors are ignored, so after a failure the box stays disabled. Without a plan model
 * the cell keeps whatever state the base class gave it.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * A configuration element cell which keeps its combo box disabled until the
 * plan model has been initialized.
 */
public class ListViewCell extends ConfigurationElementCell {

	public ListViewCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		super.doFillCellContent(container);
		IPlanModel planModel = fInput.planModel;
		if( planModel == null) {
			return;
		}
		// Only the success callback re-enables the combo box.
		Future<Void, Object> future = new Future<Void, Object>();
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result) {
				// errors are ignored
			}

		});
		future.setCallback(new IFuture.IResultCallback<Void>() {

			public void call(Void result) {
				fComboBox.setEnabled(true);
			}
		});
		// Disabled before the asynchronous initialize so the user cannot choose a value until the
		// plan model is ready.
		fComboBox.setEnabled(false);
		// The empty identifier array requests no particular attributes; only the plan model itself
		// is initialized.
		planModel.initialize(
				new IPlanningAttributeIdentifier[] { },
				new IPlanElement[] { planModel },
				future,
				new Flag[0]);
	}

	@Override
	protected void doDestroy() {
		super.doDestroy();
	}
}
