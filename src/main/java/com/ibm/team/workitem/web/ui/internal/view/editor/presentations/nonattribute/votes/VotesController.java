package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.api.common.model.IContributor;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Controller;

/**
 * Binds a contributor list to the votes view model and toggles the current user's vote on click.
 * value() must be called before bind().
 */
public class VotesController extends Controller {

	private VotesView.VotesViewModel _viewModel;
	private IBindableList<IContributor> _value;
	private VotesView _votesView;

	public VotesController(VotesView v, VotesView.VotesViewModel viewModel) {
		super(v);
		_votesView = v;
		_viewModel = viewModel;
	}

	@Override
	protected VotesView.VotesViewModel getViewModel() {
		return _viewModel;
	}

	public VotesController value(IBindableList<IContributor> _value) {
		this._value = _value;
		return this;
	}
	
	public VotesController bind() {
		if (this._value == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("Value must be set before calling bind"); //$NON-NLS-1$
		}
		// On each list change, recomputes whether the authenticated contributor has voted and the
		// vote count.
		own(ListBindings.bindWithHandler(this._value, new Bindings.IHandler<IBindableList.ChangeEvent<IContributor>>() {
			public void handle(IBindableList.ChangeEvent<IContributor> n) {
				_viewModel.voted.setValue(_value.contains(Contributor.getAuthenticatedContributor()));
				_viewModel.votes.setValue(_value.size());
			}
		}));
		// A vote click adds or removes the authenticated contributor. The list change handler
		// above then refreshes the count and the flag.
		own(_votesView.onVoted.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void arr) {
				IContributor loggedInUser = Contributor.getAuthenticatedContributor();
				if (_value.contains(loggedInUser)) {
					_value.remove(loggedInUser);
				} else {
					_value.add(loggedInUser);
				}
			}
		}));
		
		
		this._viewModel.votesHoverRenderer.value(this._value);
		return this;
	}
	
	@Overload
	public static VotesController create() {
		return VotesController.create((HTMLElement) JSConstants.VOID);
	}
	public static VotesController create(HTMLElement domNode) {
		// Starts with OK status, zero votes and not voted, until bind() supplies the real list.
		VotesView.VotesViewModel votesViewModel = new VotesView.VotesViewModel(new Bindable(Status.OK_STATUS), new Bindable(0), new Bindable(false), new VotesHoverRenderer());
		VotesView votesView = new VotesView(new VotesView.VotesViewParams(votesViewModel), domNode);
		return new VotesController(votesView, votesViewModel);
	}
}
