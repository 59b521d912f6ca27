/*
 * Previews the votes view using local state instead of stored votes. Each onVoted event toggles
 * the voted flag and then sets the count from it. The view model is built over these two
 * bindables, with an OK status and a standard hover renderer.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.presentation.parts;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes.VotesHoverRenderer;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes.VotesView;

public class VotesPreview extends VotesView {
	public VotesPreview(VotesViewParams params, HTMLElement valueNode) {
		super(params, valueNode);

		Bindable<Integer> votes = new Bindable<Integer>(0);
		Bindable<Boolean> voted = new Bindable<Boolean>(false);
		
		own(onVoted.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				// Toggle first, then derive the count: false to true gives 1 vote, and true to
				// false gives 0.
				voted.setValue(voted.getValue() ? false : true);
				votes.setValue(voted.getValue() ? 1 : 0);
			}			
		}));

		// The count starts at 0 and voted starts false, so the preview opens unvoted.
		_viewModel = new VotesViewModel(new Bindable(Status.OK_STATUS),
											votes,
											voted,
											new VotesHoverRenderer());
	}
}
