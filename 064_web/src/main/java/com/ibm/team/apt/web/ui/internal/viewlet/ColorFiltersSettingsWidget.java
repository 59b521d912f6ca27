/*
 * Provides a dashboard preference editor for a plan statistics widget's color filters. It shows
 * the stored filters as a read-only text input and opens a dialog to edit them. Filters are stored
 * as one string of label~~expression~~color triples joined by @@. getLabel parses that string into
 * ColorizeDescription objects, and the dialog's close callback writes the string back through the
 * chooser callback. When a plan is set, opening the chooser first reads the group mode and then
 * loads the plan model, both asynchronously, before the dialog is built.
 */
package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.dashboard.web.ui.CustomPreferenceProvider;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IGroupModeDescription;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.api.ui.essentials.tags.ColorizeTag;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.ui.internal.quickqueries.QuickQueryDefinition;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PseudoRandomUUID;
import com.ibm.team.apt.web.client.internal.items.planning.ColorizeDescription;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.viewlet.internal.ColorFiltersDialog;

class ColorFiltersSettingsWidget extends CustomPreferenceProvider {

	/**
	 * Generated once per instance, so the input built by buildLabel keeps the same id that
	 * getLabelId returns.
	 */
	private final String fLabelId = PseudoRandomUUID.generate().getUuidValue();
	private ColorFiltersDialog fColorFiltersDialog;
	private Dialog fDialog;
	private IPlanModel fPlanModel;
	private IUIItemHandle<IPlanRecord> fPlanHandle;
	/**
	 * Reads fPlanModel each time getPlanModel is called, so the QuickQueryDefinition sees a model
	 * that loadPlanModel sets later.
	 */
	private final IPlanModelContext fPlanModelContext = new PlanModelContext(this); 
	private IChooserCallback fOnOk;
	
	private static class PlanModelContext extends DojoObject implements IPlanModelContext {
		private final ColorFiltersSettingsWidget fOuter;
		
		private PlanModelContext(ColorFiltersSettingsWidget outer) {
			fOuter = outer;
		}
		
		@Override
		public IPlanModel getPlanModel() {
			return fOuter.fPlanModel;
		}
	}
	
	// For ColorFilters
	private JSArray<Object> fColorFilters = new JSArray<Object>();
		
	// For Group By
	private boolean fNoColorFiltersSupportForGroup = true;
	
	
	public ColorFiltersSettingsWidget() {
		
	}
	
	/**
	 * Without a plan in the settings, the dialog opens at once. Otherwise the group mode is
	 * fetched from the item store, the support flag is set from its id, and loadPlanModel carries
	 * on to the dialog. A failed fetch goes to onError.
	 */
	@Override
	public void createChooser(IChooserCallback onOk, Viewlet.ViewletSettings settings,
			Viewlet viewlet) {
		if (fColorFilters == null)
			fColorFilters = new JSArray<Object>();
		
		// The viewlet must be a PlanStatisticsViewlet, because it supplies both the plan handle
		// and the group mode handle.
		PlanStatisticsViewlet planStatsViewlet = (PlanStatisticsViewlet) viewlet;
		fOnOk = onOk;
		fPlanHandle = planStatsViewlet.getPlanHandleInSettings();
		if (fPlanHandle == null) {
			this.showColorFiltersDialog();
		} else {
			IUIItemHandle<IGroupModeDescription> handle = planStatsViewlet.getGroupedByInSettings();
	    	Future<IGroupModeDescription, Object> onRecord = new Future<IGroupModeDescription, Object>();
	    	onRecord.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(this, "onError"));
	    	onRecord.setCallback(new IFuture.IResultCallback<IGroupModeDescription>(){
				@Override
				public void call(IGroupModeDescription groupMode) {
					// Only the quick-query group mode enables color filters; every other group
					// mode leaves the flag true.
					if (groupMode.getId() != "com.ibm.team.apt.groupmode.quickQuery") { //$NON-NLS-1$
						fNoColorFiltersSupportForGroup = true;
					} else {
						fNoColorFiltersSupportForGroup = false;
					}
					loadPlanModel();
				}});
	    	PlanningClient2.getInstance().getItemStore().withItem(handle, onRecord, new Flag[0]);
		}
	}

	@Override
	public String getLoadingLabel() {
		return Messages.ItemPreferenceWidget_NONE;
	}

	/**
	 * Parsing the value replaces fColorFilters, which showColorFiltersDialog and
	 * getLastUpdatedLabel read later. A null value gives an empty list and the not-defined text,
	 * and so does a group mode without filter support.
	 */
	@Override
	public String getLabel(Object value) {
		String colorFiltersLabel;
		fColorFilters = ColorFiltersSettingsWidget.deserializeColorFilters((String) value);
		if (value != null && !fNoColorFiltersSupportForGroup) {
			colorFiltersLabel = this.getColorFiltersLabel();
		} else {
			colorFiltersLabel = Messages.ColorFiltersChooserWidget_COLOR_FILTERS_NOT_DEFINED;
		}

		return this.buildLabel(colorFiltersLabel);
	}

	/**
	 * Joins the labels of non-null filters with a comma and a space, so filters labelled Late and
	 * Blocked give "Late, Blocked". When no filter has a label, the not-defined text is returned.
	 */
	private String getColorFiltersLabel() {
		JSArray<String> labels = new JSArray<String>();
		for (int i = 0; i < fColorFilters.length; i++) {
			ColorizeDescription colorFilter = (ColorizeDescription) fColorFilters.get(i);

			if (colorFilter != null && colorFilter.getLabel() != null) {
				labels.push(colorFilter.getLabel());
			}

		}

		String colorFilterLabel;
		if (labels.length > 0) {
			colorFilterLabel = labels.join(", "); //$NON-NLS-1$
		} else {
			colorFilterLabel = Messages.ColorFiltersChooserWidget_COLOR_FILTERS_NOT_DEFINED;
		}
		return  colorFilterLabel;
	}
	
	private String buildLabel(String filterLabel) {
		// Apostrophes become &#39; because the value attribute is quoted with single quotes.
		return new StringBuilder("<input id='").append(fLabelId).append("' type='text' readonly='readonly' value='").append(filterLabel.replace("'", "&#39;")).append("'/>").toString(); //$NON-NLS-1$
	}

	/**
	 * Reuses the current plan model unless it is missing or disposed. Otherwise it loads the model
	 * for fPlanHandle and stores it in fPlanModel before the dialog is shown.
	 */
	private void loadPlanModel() {
		final ColorFiltersSettingsWidget widget = this;
		if (fPlanModelContext.getPlanModel() != null && !fPlanModelContext.getPlanModel().isDisposed()) {
			this.showColorFiltersDialog();
		} else {
			Future<IPlanModel, Object> future = new Future<IPlanModel, Object>();
			future.setErrCallback((IFuture.IResultCallback<Object>) Functions.getFunction(widget, "onError")); //$NON-NLS-1$
			future.setCallback(new IFuture.IResultCallback<IPlanModel>() {

				@Override
				public void call(IPlanModel planModel) {
					fPlanModel = planModel;
					// Hands fCondition, which turns true once fPlanModel is set, and
					// showColorFiltersDialog to Await.condition, so showing the dialog is tied to
					// the model being present.
					Await.condition(fCondition, Types.getName(ColorFiltersSettingsWidget.class), (Window.IDeferredRunnable)Functions.getFunction(widget, "showColorFiltersDialog")); //$NON-NLS-1$
				}
			});

			PlanningClient2.getInstance().getPlanModelManager().load(this.fPlanHandle, null, future);
		}
	}
	
	/**
	 * Builds the dialog content from the current plan handle, support flag and fColorFilters, then
	 * wraps its DOM node in a Dialog. The close callback below is what closes fDialog.
	 */
	private void showColorFiltersDialog() {
		final QuickQueryDefinition quickQueryDefinition = new QuickQueryDefinition(fPlanModelContext);
		ColorFiltersDialog.ColorFiltersDialogParams params = new ColorFiltersDialog.ColorFiltersDialogParams();
		params.planHandle(this.fPlanHandle);
		params.noColorFiltersSupportForGroup(this.fNoColorFiltersSupportForGroup);
		params.quickQueryDefinition(quickQueryDefinition);
		
		params.onCloseCallback(new ColorFiltersDialog.IOnCloseCallback() {
			
			@Override
			public void onClose(JSArray<Object> colorFiltersChanged, JSArray<Object> colorFiltersOld) {
				// A non-null changed list is serialized and reported under the ColorFilters
				// preference key. A null list means no change, so the pre-edit list is put back.
				// The dialog closes in both cases.
				if (colorFiltersChanged != null) {
					String colorFiltersValueSerialized = serializeColorFilters(colorFiltersChanged);
					fOnOk.onOk(colorFiltersValueSerialized, Preferences.ColorFilters.fqn());
				} else {
					fColorFilters = colorFiltersOld;
				}
				fDialog.close(null);
			}
		});
		
		params.colorFilters(this.fColorFilters);
		
		this.fColorFiltersDialog = new ColorFiltersDialog(params);
		Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
		dialogParams.primaryTitle = Messages.ColorFiltersChooserWidget_COLOR_FILTERS_CHOOSER_TITLE;
		dialogParams.contentNode = this.fColorFiltersDialog.domNode;
		this.fDialog = new Dialog(dialogParams);

	}
	
	
	private String serializeColorFilters(JSArray<Object> colorFilters) {
		String result = ""; //$NON-NLS-1$
		JSArray<String> patternSegments = new JSArray<String>();
		for (Object filter : colorFilters.toArray()) {
			ColorizeDescription colorFilter = (ColorizeDescription) filter;
			if (colorFilter != null && colorFilter.getLabel() != null && colorFilter.getExpression() != null && colorFilter.getColor() != null) {
				String segment = new StringBuilder(String.valueOf(colorFilter.getLabel())).append("~~").append(colorFilter.getExpression()).append("~~").append(colorFilter.getColor()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				patternSegments.push(segment);
				if (patternSegments.length > 0) {
					result = patternSegments.join("@@"); //$NON-NLS-1$
				} else {
					result = ""; //$NON-NLS-1$
				}
			}
		}
		return result; 
	}
	
	/**
	 * Reverses serializeColorFilters and returns an empty list for null input. Each filter is
	 * built with true and the settings-widget priority from ColorizeTag.
	 */
	public static JSArray<Object> deserializeColorFilters(String serializedString) {
		JSArray<Object> colorFilters = new JSArray<Object>();
		
		if (serializedString != null) {
			String[] patternSegments = JSStrings.split(serializedString, "@@"); //$NON-NLS-1$
			for (int i = 0; i < patternSegments.length; i++) {
				String pattern = patternSegments[i];
				if (pattern != null) {
					// A segment that does not split into exactly three parts on ~~ is skipped
					// without an error.
					String[] patternTriple = JSStrings.split(pattern, "~~", 3); //$NON-NLS-1$
					if (patternTriple.length == 3) {
						String label = patternTriple[0];
						String expression = patternTriple[1];
						String color = patternTriple[2];
						colorFilters.push(new ColorizeDescription(label, expression, color, true, ColorizeTag.PRIORITY.SETTINGS_WIDGET.getPriority()));
					}
				}
			}
			
			return colorFilters;
		}
		return colorFilters;
	}

	/**
	 * Reads whatever list getLabel or a cancelled dialog last left in fColorFilters. Unlike
	 * getLabel, it ignores the group support flag.
	 */
	@Override
	public String getLastUpdatedLabel() {
		String label = Messages.ColorFiltersChooserWidget_COLOR_FILTERS_NOT_DEFINED;
		if (fColorFilters.length > 0) {
			label = this.getColorFiltersLabel();
		} 
		return label;
	}
	
	public String getLabelId() {
		return fLabelId;
	}

	public void setNoColorFiltersSupportForGroup(boolean value) {
		fNoColorFiltersSupportForGroup = value;
	}
	
	/**
	 * Reached by name through Functions.getFunction as the error callback of both futures; it only
	 * logs the error.
	 */
	private void onError(Object error) {
    	Console.log(error);
	}

	
	private final Await.ICondition fCondition = new Await.ICondition() {

		@Override
		public boolean evaluate() {
			if (fPlanModel != null)
				return true;
			return false;
		}};
	
}
