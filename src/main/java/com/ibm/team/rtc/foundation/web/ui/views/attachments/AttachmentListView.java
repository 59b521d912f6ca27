/*
 * Displays a model's existing and pending attachments as two lists of AttachmentWidgets and
 * reports user actions through event sources instead of changing the model. postCreate binds each
 * model list to a change handler that creates, inserts or destroys widgets to mirror list changes,
 * then reindexes them, hides the overflow and updates the shared show-all counter. Files picked
 * through the add action end in addAttachments, which fires onFilesAdded, and a widget's delete
 * fires onValueRemoved. Whether both lists are empty is tracked in a bindable that relays to
 * onContentEmptied.
 */
package com.ibm.team.rtc.foundation.web.ui.views.attachments;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.file.File;
import com.ibm.jdojo.file.FileList;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.View;

public class AttachmentListView extends View implements IAttachmentManager {

	public static class AttachmentListViewParams extends View.ViewParams {
		public AttachmentListViewParams(View.ViewModel model) {
			super(model);
		}
	}

	public static class AttachmentListViewModel extends View.ViewModel {
		public final IBindableList<AttachmentWidget.AttachmentViewModel> values;
		public final IBindableList<AttachmentWidget.NewAttachmentViewModel> newValues;
		public AttachmentListViewModel(IBindableList<AttachmentWidget.AttachmentViewModel> values, IBindableList<AttachmentWidget.NewAttachmentViewModel> newValues, IBindable<IStatus> status) {
			super(status);
			this.values = values;
			this.newValues = newValues;
		}
	}

	@Override
	protected AttachmentListViewModel _model() {
		// Narrows the base model so that the values and newValues lists can be reached; the model
		// passed in is expected to be an AttachmentListViewModel.
		return (AttachmentListViewModel) super._model();
	}

	private static final int LARGE_USER_MESSAGE_THRESHOLD = 60;
	private static final String LARGE_USER_MESSAGE_CLASS = "LargeUserMessage";
	private static final String COLLAPSED_CLASS = "Collapsed";
	private static final String HIDDEN_ATTACHMENT_CLASS = "HiddenAttachment";
	/**
	 * When a list holds more than this many widgets, every widget after index MAX_SHOWING / 2 is
	 * hidden and the show-all node shows a +N count.
	 */
	private static final int MAX_SHOWING = 10;

	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "views/attachments/templates/AttachmentListView.html");

	@InitializeInPrototype
	private final boolean isAttachmentManager = true;

	private final Class<Messages> messages = Messages.class;

	public EventSource<Integer> onValueRemoved = new EventSource<Integer>();
	public EventSource<File[]> onFilesAdded = new EventSource<File[]>();
	public EventSource<Boolean> onContentEmptied = new EventSource<Boolean>();

	/**
	 * Starts true; each list change recomputes it from both model lists, and the binding in
	 * postCreate relays each value to onContentEmptied.
	 */
	private IBindable<Boolean> _onContentEmptied = new Bindable<Boolean>(true);

	private HTMLElement _valueNode;
	private HTMLElement _pendingNode;
	private HTMLElement _addAction;
	private HTMLElement _showAllNode;

	/**
	 * Parallel to the model's values list: widget i renders element i, and _handler keeps the two
	 * aligned through inserts and removals.
	 */
	private IList<AttachmentWidget> _attachmentWidgets = new ArrayList<AttachmentWidget>();
	private IList<AttachmentWidget> _pendingAttachmentWidgets = new ArrayList<AttachmentWidget>();

	/**
	 * The delegate calls back into addAttachments on this instance; own returns its argument
	 * array, so [0] yields the delegate while also registering it for teardown.
	 */
	private FileInputDelegate _inputDelegate = own(new FileInputDelegate((CallBacks.ICallback<FileList>) Functions.getFunction(this, "addAttachments")))[0];

	public AttachmentListView(AttachmentListViewParams params, HTMLElement node) {
		super(params, node);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The message has 47 characters, which is under the threshold of 60, so the large-message
		// class is left off.
		dojo.toggleClass(_addAction, LARGE_USER_MESSAGE_CLASS, "Drop files to add them or click here to browse.".length() > LARGE_USER_MESSAGE_THRESHOLD);
		own(Bindings.bindWithHandler(_onContentEmptied, (Bindings.IHandler<Boolean>) Functions.getFunction(onContentEmptied, "fire")));
		// Both lists use the same handler factory, each with its own container node and widget
		// list, but both write to the shared show-all node.
		own(ListBindings.bindWithHandler(_model().values, _handler(_valueNode, _model().values, _attachmentWidgets)));
		own(ListBindings.bindWithHandler(_model().newValues, _handler(_pendingNode, _model().newValues, _pendingAttachmentWidgets)));

		connect(_addAction, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_inputDelegate.perform();
			}
		});

		connect(_showAllNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				dojo.toggleClass(domNode, COLLAPSED_CLASS);
			}
		});
	}

	public void addAttachments(FileList files) {
		// Drops the collapsed state so the list is expanded when files are added.
		dojo.removeClass(domNode, COLLAPSED_CLASS);
		// Copies the FileList into a plain array before firing; for example, three picked files
		// become a three-element File array.
		File[] result = (File[]) JSArrays.create();
		for(int i = 0; i < files.length; ++i) {
			JSArrays.push(result, files.item(i));
		}
		this.onFilesAdded.fire(result);
	}

	public void cancelUploadInProgress() {
		// no op
	}

	public boolean isUploadInProgress() {
		// A non-empty newValues list is what this view reports as an upload in progress.
		return !_model().newValues.isEmpty();
	}

	private <T extends AttachmentWidget.AttachmentViewModel> Bindings.IHandler<IBindableList.ChangeEvent<T>> _handler(final HTMLElement valueNode, final IList<T> attachmentViews, final IList<AttachmentWidget> attachmentWidgets) {
		Bindings.IHandler<IBindableList.ChangeEvent<T>> handler = new Bindings.IHandler<IBindableList.ChangeEvent<T>>() {
			public void handle(IBindableList.ChangeEvent<T> callbackArg) {
				switch(callbackArg.type) {
					case INSERT:
						DocumentFragment documentFragment = dojo.doc.createDocumentFragment();
						for(int i = 0; i < callbackArg.count; ++i) {
							// Widgets are created at consecutive indices starting at the event
							// index, so addAt keeps the widget list aligned with the model list.
							int index = callbackArg.index + i;
							documentFragment.appendChild(_createValueElement(index, attachmentViews.at(index), attachmentWidgets).domNode);
						}

						// Inserting the fragment before the node currently at the event index puts
						// the new elements in model order; past the end, the null reference
						// appends them.
						valueNode.insertBefore(documentFragment, callbackArg.index < valueNode.childNodes.length ? valueNode.childNodes.item(callbackArg.index) : null);

						break;
					case REMOVE:
						// Removing from the highest index down keeps the lower indices valid; for
						// index 2 and count 3, it removes 4, then 3, then 2.
						for(int i = callbackArg.count-1; i >= 0; --i) {
							attachmentWidgets.removeAt(callbackArg.index + i).destroy(false);
						}
						break;
					case MODIFY:
						throw new com.ibm.jdojox.util.UnsupportedOperationException("AttachmentList does not support modify operation.");
				}

				// After each change every widget is reindexed, so each widget's index matches its
				// position in the list.
				int numberOfAttachments = attachmentWidgets.size();
				for (int i = 0; i < numberOfAttachments; i++) {
					AttachmentWidget attachmentWidget = attachmentWidgets.at(i);
					attachmentWidget.setIndex(i);
					//with more than MAX_SHOWING attachments, everything after index MAX_SHOWING / 2 is hidden
					boolean showingMore = numberOfAttachments > MAX_SHOWING && i > MAX_SHOWING / 2;

					dojo.toggleClass(attachmentWidget.domNode, HIDDEN_ATTACHMENT_CLASS, showingMore);
					// Each pass rewrites the show-all text, so the last pass wins. With 12
					// widgets, indices 6 to 11 are hidden and the text becomes +(12 - 5 - 1) = +6;
					// with 10 or fewer, the text is empty.
					dojo.place(dojo.doc.createTextNode((showingMore ? "+" + (numberOfAttachments - MAX_SHOWING / 2 - 1) : "")), _showAllNode, dojo.Position.only);
				}

				// Computed from both model lists rather than only the list that changed, so the
				// flag is true only when no existing or pending attachment remains.
				_onContentEmptied.setValue(_model().values.isEmpty() && _model().newValues.isEmpty());
			}
		};

		return handler;
	}

	private AttachmentWidget _createValueElement(int index, AttachmentWidget.AttachmentViewModel attachmentView, IList<AttachmentWidget> attachmentWidgets) {
		AttachmentWidget valueElement = new AttachmentWidget(new AttachmentWidget.AttachmentWidgetParms().attachmentView(attachmentView));
		// Adds the widget at its model index, which is what lets the REMOVE branch remove widgets
		// by index.
		attachmentWidgets.addAt(index, valueElement);

		// The listener is owned by the widget, so it goes away when the REMOVE branch destroys
		// that widget.
		valueElement.own(valueElement.attachmentDeleted.addListener(new CallBacks.ICallback<Integer>() {
			public void invokeCallback(Integer callbackArg) {
				dojo.removeClass(domNode, COLLAPSED_CLASS);
				onValueRemoved.fire(callbackArg);
			}
		}));

		return valueElement;
	}

	public void destroy(boolean preserveDom) {
		// Destroys each child widget of both lists and replaces both lists, then lets the base
		// widget tear down the owned bindings, delegate and listeners.
		for (AttachmentWidget valueElement : _attachmentWidgets) {
			valueElement.destroy(false);
		}

		for (AttachmentWidget valueElement : _pendingAttachmentWidgets) {
			valueElement.destroy(false);
		}

		_attachmentWidgets = new ArrayList<AttachmentWidget>();
		_pendingAttachmentWidgets = new ArrayList<AttachmentWidget>();
		super.destroy(preserveDom);
	}
}
