/*
 * Builds the votes widget for a work item editor: it refuses to run when voting is disabled, then
 * binds the working copy's voters attribute (or an empty list) to a new votes controller and
 * returns that controller's view, which owns the controller.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.WorkItemConfigurations;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.NonAttributePresentation;

public class VotesPresentation extends NonAttributePresentation {
	@Override
	public _Widget createView(WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> viewParams, HTMLElement domNode) {
		// The check comes before any access to the working copy, so a disabled feature fails with
		// a message instead of building a partial view.
		if (!WorkItemConfigurations.isVotingEnabled()) {
			throw new JavaScriptException(Messages.VotesPresentation_FEATURE_NOT_ENABLED);
		}
		WorkItemWorkingCopy workItem = context.editorContext.workingCopy;
		AttributeModel<IList<IContributor>> attributeModel = workItem
				.getAttributeModel(VotingConstants.VOTERS_LIST_ATTRIBUTE_ID);
		// Values are populated only when the working copy has a voters attribute model; a null
		// model skips this step.
		if (attributeModel != null) {
			attributeModel.populateValues();
		}
		// With no attribute model, an empty list that is not backed by any attribute stands in, so
		// the controller still gets a non-null list.
		BindableList<IContributor> value = (attributeModel != null) ? new BindableListValue<IContributor>(
				attributeModel) : new BindableList<IContributor>(new ArrayList<IContributor>());

		VotesController votesController = VotesController.create(domNode).value(value).bind();
		AbstractView<?> votesView = votesController.getView();
		// Handing the controller to the view ties its lifetime to the returned widget.
		votesView.own(votesController);

		return votesView;
	}

	@Override
	public String getId() {
		return VotingConstants.VOTES_PRESENTATION_KIND;
	}
}
