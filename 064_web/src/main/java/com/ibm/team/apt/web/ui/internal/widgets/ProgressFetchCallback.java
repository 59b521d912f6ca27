/*
 * Turns a server progress DTO into cached progress data and then redraws the widget. For every
 * Configuration constant, including ones the widget does not show, it wraps the DTO in a fresh
 * DTOBasedProgressInformation and picks the matching label provider built with the shared options.
 * It stores the pair in the static cache under the constant's name, so the following doUpdate
 * finds data for all configured presentations and draws the bars.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.LoadLabelProvider2;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.StoryPointProgressLabelProvider;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.web.client.internal.progress.DTOBasedProgressInformation;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget.Configuration;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget.ProgressData;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget.ProgressModel;

class ProgressFetchCallback implements IFuture.IResultCallback<IterationPlanProgressDTO> {
	final ProgressModel progressModel;
	private final AbstractProgressLabelProvider.LabelProviderOptions labelProviderOptions;

	ProgressFetchCallback(ProgressModel model, AbstractProgressLabelProvider.LabelProviderOptions options) {
		this.progressModel = model;
		this.labelProviderOptions = options;
	}

	@Override
	public void call(IterationPlanProgressDTO result) {
		for (Configuration presentation : Configuration.values()) {
			ProgressData data = new ProgressData();
			data.progressInformation = new DTOBasedProgressInformation(-1L, -1L, result);
			
			switch (presentation) {
			case ProgressComplexity:
				data.labelProvider = new StoryPointProgressLabelProvider(this.labelProviderOptions);
				break;
			case ProgressHours:
				data.labelProvider = new ProgressLabelProvider(this.labelProviderOptions);
				break;
			case Load:
				data.labelProvider = new LoadLabelProvider2(this.labelProviderOptions);
				break;
			default: 
				// Reached only if a Configuration constant has no case above.
				throw new RuntimeException();
			}
			// The map is static, so this data is seen by every ProgressModel, not only this
			// callback's model.
			ProgressModel.fProgressData.put(presentation.name(), data);
		}
		progressModel.fProgressWidget.doUpdate();
	}
}
