/*
 * Shows a vote count with a hover list of voters and a toggle button for voting. postCreate binds
 * the model's votes count into the count label and its voted flag into the button's pressed state,
 * then attaches a hover popup. A click is reported only through onVoted; the view itself does not
 * change the model.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.votes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.toolbar.TwoStateButton;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.View;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class VotesView extends View implements _Templated {

	public static class VotesViewParams extends View.ViewParams {

		public VotesViewParams(VotesViewModel viewModel) {
			super(viewModel);
		}

	}

	/**
	 * Carries the bindables the view reads: the count to show, whether the button shows as
	 * pressed, and the renderer for the hover list.
	 */
	public static class VotesViewModel extends View.ViewModel {

		public IBindable<Integer> votes;

		public IBindable<Boolean> voted;

		public VotesHoverRenderer votesHoverRenderer;

		public VotesViewModel(IBindable<IStatus> status, IBindable<Integer> votes, IBindable<Boolean> voted,
				VotesHoverRenderer votesHoverRenderer) {
			super(status);
			this.votes = votes;
			this.voted = voted;
			this.votesHoverRenderer = votesHoverRenderer;
		}

	}

	/**
	 * Resolved against the com.ibm.team.workitem.web module URL.
	 */
	@InitializeInPrototype
	private final String			templatePath	= dojo.moduleUrl("com.ibm.team.workitem.web", //$NON-NLS-1$
															"ui/internal/view/editor/presentations/nonattribute/votes/templates/VotesView.html"); //$NON-NLS-1$
	/**
	 * Fired with no payload each time the vote button is clicked; listeners decide what a vote
	 * does.
	 */
	public final EventSource<Void>	onVoted			= new EventSource<Void>();

	private HTMLElement				_votesCountLabel;
	private HTMLElement				_votesButton;

	public VotesView(VotesViewParams params, HTMLElement valueNode) {
		super(params, valueNode);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		own(Bindings.bindWithHandler(_model().votes, new Bindings.IHandler<Integer>() {
			public void handle(Integer value) {
				// Position.only replaces the label's contents, so each count change shows a single
				// number instead of appending.
				dojo.place(dojo.doc.createTextNode(String.valueOf(value)), _votesCountLabel, dojo.Position.only);
			}
		}));
		TwoStateButton.TwoStateButtonParameters params = (TwoStateButton.TwoStateButtonParameters) new TwoStateButton.TwoStateButtonParameters()
				.titlePressed(Messages.VotesView_VOTE_BUTTON_TOGGLED_TOOLTIP)
				.title(Messages.VotesView_VOTE_BUTTON_TOOLTIP).imgClass(Sprites.cssClassName(ImagePool.THUMB_UP))
				.onClick(new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent event) {
						onVoted.fire(null);
					}
				});
		// own returns its arguments as an array, so [0] gives back the button, kept for the voted
		// binding below.
		final TwoStateButton voteButton = own(new TwoStateButton(params, _votesButton))[0];
		own(Bindings.bindWithHandler(_model().voted, new Bindings.IHandler<Boolean>() {
			public void handle(Boolean value) {
				voteButton.setPressed(value);
			}
		}));
		_attachPopup();
	}

	private void _attachPopup() {
		HoverPopup.HoverPopupConstructorParameters params = new HoverPopup.HoverPopupConstructorParameters()
				.around(_votesCountLabel).orientation(HoverPopup.Orientation.BOTTOM)
				.onOpen(new HoverPopup.IOpenCallback() {
					// Runs on each opening, so the list reflects the renderer's current value and
					// replaces whatever the popup showed before.
					public void invoke(HoverPopup hoverPopup, long lastOpened) {
						VotesView view = VotesView.this;
						VotesViewModel votesViewModel = (VotesViewModel) view._model();
						Node contentNode = votesViewModel.votesHoverRenderer.render();
						dojo.place(contentNode, hoverPopup.content, dojo.Position.only);
					}

				}).createContents(new HoverPopup.ICreateContentsCallback() {
					// Only an empty div is created up front; onOpen fills it.
					public Node invoke(HoverPopup hoverPopup) {
						return (Node) dojo.create(HTMLTags.DIV);
					}
				});
		own(new HoverPopup(params));
	}

	/**
	 * Narrows the base model to VotesViewModel so the bindings can reach votes and voted.
	 */
	@Override
	protected VotesViewModel _model() {
		return (VotesViewModel) super._model();
	}

}
