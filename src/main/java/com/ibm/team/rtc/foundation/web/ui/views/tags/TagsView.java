/*
 * Shows a list of string tags as a row of editable tag widgets kept in step with a TagsViewModel.
 * Changes to the model's value list create, remove or update widgets. User edits in the widgets
 * are not written to the model here; they are reported through the tagAdded, tagChanged and
 * tagRemoved events for a listener to apply. An empty widget acts as the entry cursor, and
 * _syncIndices renumbers the widgets and finds it again after every insertion or removal.
 * postCreate sets up the model bindings, the shared autocomplete and the focus handling that the
 * rest of the code relies on.
 */
package com.ibm.team.rtc.foundation.web.ui.views.tags;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Mapper;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.Bindings.IHandler;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.IBindableList.ChangeEvent;
import com.ibm.team.rtc.foundation.web.ui.util.FocusManager;
import com.ibm.team.rtc.foundation.web.ui.views.View;
import com.ibm.team.rtc.foundation.web.ui.views.autocomplete.AutoComplete;
import com.ibm.team.rtc.foundation.web.ui.views.tags.DecoratedTagWidget.DecoratedTagEvent;
import com.ibm.team.rtc.foundation.web.ui.views.tags.DecoratedTagWidget.DecoratedTagWidgetParameters;

public class TagsView extends View {
	
	/**
	 * Payload of the three tag events: the affected index and, for additions and changes, the new
	 * tag strings, set through the chained native setters.
	 */
	public static class TagChangeEvent {
		public String[] tags;
		public int tagIndex; 
		public native TagChangeEvent tags(String[] p);
		public native TagChangeEvent tagIndex(int p);
	}
	
	public static class TagsViewParams extends ViewParams {

		public TagsViewParams() {
			// Passes an undefined view model to ViewParams.
			super((ViewModel) JSConstants.VOID);
		}
	}
	
	/**
	 * Module URL of the HTML template, initialized once on the prototype.
	 */
	@InitializeInPrototype
	private final String templatePath = dojo.moduleUrl(
			"com.ibm.team.rtc.foundation.web.ui",
			"views/tags/templates/TagsView.html");
	
	public final EventSource<TagChangeEvent> tagChanged = new EventSource<TagChangeEvent>();
	public final EventSource<TagChangeEvent> tagAdded = new EventSource<TagChangeEvent>();
	public final EventSource<TagChangeEvent> tagRemoved = new EventSource<TagChangeEvent>();
	
	/**
	 * Element that receives the tag nodes; setRequired skips the ARIA update while it is null.
	 */
	private HTMLElement _tagsContainer;
	/**
	 * Index of the last empty widget, or NO_CURSOR when there is none; only _syncIndices
	 * recomputes it.
	 */
	private int _cursorIndex = NO_CURSOR;
	private AutoComplete _autoComplete;
	private TagsProposalProvider _tagsProposalProvider = new TagsProposalProvider();
	/**
	 * Widgets in display order; the index a widget reports in its events is its position here, and
	 * the list-change handler uses the model's indices directly as positions in this array.
	 */
	protected DecoratedTagWidget[] _tagWidgets = JSArrays.<DecoratedTagWidget> create();
	private FocusManager _focusManager;

	public TagsView(TagsViewParams params, HTMLElement templateContainer) {
		super(params, templateContainer);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// Applies read-only state to the container class and to every existing widget; new widgets
		// get it in _createTagWidgets.
		own(Bindings.bindWithHandler(_model().readOnly,
				new IHandler<Boolean>() {
					@Override
					public void handle(Boolean isReadOnly) {
						dojo.toggleClass(domNode, "DynamicReadOnly", isReadOnly);
						for (DecoratedTagWidget tagWidget : _tagWidgets) {
							tagWidget.setReadOnly(isReadOnly);
						}
					}
				}));
		own(Bindings.bindWithHandler(_model().valueSet,
				new IHandler<String[]>() {
					@Override
					public void handle(String[] t) {
						_tagsProposalProvider.setPossibleTags(t);
					}
				}));
		own(_model().value.onListChanged().addListener(
				new ICallback<ChangeEvent<String>>() {
					@Override
					public void invokeCallback(ChangeEvent<String> callbackArg) {
						switch (callbackArg.type) {
						// Reads the inserted values back from the model, starting at the event
						// index, and inserts matching widgets at that same position.
						case INSERT:
							String[] newTags = JSArrays.create();
							for (int i = 0; i < callbackArg.count; i++) {
								JSArrays.push(newTags, _model().value.at(callbackArg.index + i));
							}
							_placeTagWidgets(callbackArg.index,
									_createTagWidgets(newTags));
							break;
						case REMOVE:
							// Removes from the highest index down so the lower indices still point
							// at the right widgets; for example, index 2 with count 3 removes 4,
							// then 3, then 2.
							for (int i = callbackArg.count - 1; i >= 0; i--) {
								_removeTagWidget(callbackArg.index + i);
							}
							break;
						case MODIFY:
							_tagWidgets[callbackArg.index].setValue(_model().value.at(callbackArg.index));
							break;
						default:
							break;
						}
					}
				}));
		
		_autoComplete = AutoComplete.create(_tagsProposalProvider);
		// The autocomplete node goes under the document body rather than under domNode, so destroy
		// has to dispose of it separately.
		BrowserEnvironment.window.document.body.appendChild(_autoComplete.getWidget().domNode);
		
		this.connect(domNode, EventType.FOCUS, new IEventHandler<Event>(){

			@Override
			public void handle(Event event) {
				// The zero-delay timeout runs _moveToCursor after the current focus event has been
				// handled, putting the caret in the entry widget.
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

					@Override
					public void run() {
						_moveToCursor();
					}
				}, 0);
			}
			
		});
		
		_focusManager = new FocusManager(domNode);
		_focusManager.connect();
		_focusManager.onFocus.addListener(new ICallback<Void>(){

			@Override
			public void invokeCallback(Void arg) {
				// While focus is inside the view, the container leaves the tab order so tabbing
				// moves between tags; on blur it becomes a tab stop again, and focusing it leads
				// back to the cursor.
				dojo.attr(domNode, "tabIndex", "-1");
				dojo.addClass(domNode, "Focused");
			}
			
		});
		_focusManager.onBlur.addListener(new ICallback<Void>(){

			@Override
			public void invokeCallback(Void arg) {
				dojo.removeClass(domNode, "Focused");
				dojo.attr(domNode, "tabIndex", "0");
			}
			
		});
	}
	
	private DecoratedTagWidget[] _createTagWidgets(String... newTags) {
		return dojo.map(newTags, new Mapper<String, DecoratedTagWidget>() {

			@Override
			public DecoratedTagWidget map(String element, int index, String[] array) {
				// All widgets share the one autocomplete instance, and read-only state is copied
				// at creation because the binding only updates widgets that already exist.
				DecoratedTagWidget decoratedTag = new DecoratedTagWidget(new DecoratedTagWidgetParameters().tagContent(element).autoComplete(_autoComplete), null);
				_bindTagEventHandlers(decoratedTag);
				decoratedTag.setReadOnly(_model().readOnly.getValue());
				return decoratedTag;
			}
		});
	}
	
	@Override
	public void setRequired(boolean isRequired) {
		if (_tagsContainer != null) {
			if (isRequired) {
				dojo.attr(_tagsContainer, "aria-required", "true");
			} else {
				dojo.removeAttr(_tagsContainer, "aria-required");
			}
		}
	}

	private void _placeTagWidgets(int tagIndex,
			DecoratedTagWidget... tagWidgets) {
		// Nodes are gathered in a fragment so they are inserted with a single DOM placement.
		DocumentFragment tags = dojo.doc.createDocumentFragment();
		for (DecoratedTagWidget decoratedTagWidget : tagWidgets) {
			tags.appendChild(decoratedTagWidget.domNode);
		}
		if (_tagWidgets.length == 0) {
			_tagsContainer.appendChild(tags);
			if(Undefined.isDefined(_ariaLabel)){
				dojo.attr(_tagsContainer, "aria-label", _ariaLabel);
			}
		} else if (_cursorIndex != NO_CURSOR) {
			dojo.place(tags, _tagWidgets[_cursorIndex].domNode, dojo.Position.before);
		} else if (tagIndex == 0) {
			dojo.place(tags, _tagWidgets[0].domNode, dojo.Position.before);
		} else {
			dojo.place(tags, _tagWidgets[tagIndex - 1].domNode, dojo.Position.after);
		}

		// Splicing in reverse order at the same index leaves the new widgets in their original
		// order; inserting [X, Y] at 1 into [A, B] gives [A, Y, B], then [A, X, Y, B].
		for (int i = tagWidgets.length - 1; i >= 0; i--) {
			JSArrays.splice(_tagWidgets, tagIndex, 0, new DecoratedTagWidget[]{tagWidgets[i]});
		}
		_syncIndices();
	}

	private void _removeTagWidget(int removedIndex) {
		_tagWidgets[removedIndex].destroy(false);
		JSArrays.splice(_tagWidgets, removedIndex, 1);
		_syncIndices();
	}
	
	private void _bindTagEventHandlers(final DecoratedTagWidget tagWidget) {
		own(tagWidget.onBlurOut.addListener(new ICallback<DecoratedTagEvent>() {
			@Override
			public void invokeCallback(DecoratedTagEvent callbackArg) {
				int tagIndex = callbackArg.tagIndex;
				// An empty widget that is the cursor is simply dropped; any other emptied widget
				// is reported as removed so the listener can delete that tag.
				if (tagWidget.getValue() == EMPTY_TAG) {
					if (tagIndex == _cursorIndex) {
						_removeTagWidget(tagIndex);
					} else {
						tagRemoved.fire(new TagChangeEvent().tagIndex(tagIndex));
					}
				} else {
					if (tagWidget.isChanged()) {
						_handleNewTags(tagIndex);
					}
					// After committing, the cursor widget is discarded when focus leaves it, and
					// any other widget returns to display mode.
					if (tagWidget.getIndex() == _cursorIndex) {
						_removeTagWidget(_cursorIndex);
					} else {
						tagWidget.setEditable(false);
					}
				}
			}
		}));

		own(tagWidget.onNavigateNext.addListener(new ICallback<DecoratedTagEvent>() {
			@Override
			public void invokeCallback(DecoratedTagEvent callbackArg) {
				int tagIndex = callbackArg.tagIndex;
				// When the text parses into several tags, navigation continues from the index
				// _handleNewTags returns instead of from the edited widget.
				int targetTag = tagIndex;
				if (tagWidget.isChanged() && tagWidget.getValue() != EMPTY_TAG) {
					targetTag = _handleNewTags(tagIndex, true);
				}
				_moveNext(targetTag);
			}
		}));

		own(tagWidget.onNavigateBack.addListener(new ICallback<DecoratedTagEvent>() {
			@Override
			public void invokeCallback(DecoratedTagEvent callbackArg) {
				int tagIndex = callbackArg.tagIndex;
				if (tagWidget.isChanged() && tagWidget.getValue() != EMPTY_TAG) {
					_handleNewTags(tagIndex);
				}
				_moveBack(tagIndex);
			}
		}));

		own(tagWidget.onMergeLeft.addListener(new ICallback<DecoratedTagEvent>() {

			@Override
			public void invokeCallback(DecoratedTagEvent callbackArg) {
				int tagIndex = callbackArg.tagIndex;
				// Merging needs a left neighbour; with "ab" and "cd" the left tag becomes "abcd",
				// this tag is removed, and the caret lands at offset 2 at the join.
				if (tagIndex > 0) {
					String leftTagValue = _tagWidgets[tagIndex - 1].getValue();
					String rightTagValue = tagWidget.getValue();
					tagChanged.fire(new TagChangeEvent().tagIndex(tagIndex - 1).tags(new String[]{leftTagValue + rightTagValue}));
					tagRemoved.fire(new TagChangeEvent().tagIndex(tagIndex));
					_tagWidgets[tagIndex - 1].setEditable(true, leftTagValue.length());
				}
			}
		}));

		own(tagWidget.onMergeRight.addListener(new ICallback<DecoratedTagEvent>() {

			@Override
			public void invokeCallback(DecoratedTagEvent callbackArg) {
				int tagIndex = callbackArg.tagIndex;
				// Mirror of the left merge, guarded so the last widget has no right neighbour to
				// absorb.
				if (tagIndex < _tagWidgets.length - 1) {
					String leftTagValue = tagWidget.getValue();
					String rightTagValue = _tagWidgets[tagIndex + 1].getValue();
					tagChanged.fire(new TagChangeEvent().tagIndex(tagIndex).tags(new String[]{leftTagValue + rightTagValue}));
					tagRemoved.fire(new TagChangeEvent().tagIndex(tagIndex + 1));
					tagWidget.setEditable(true, leftTagValue.length());
				}
			}
		}));

		own(tagWidget.onTagRemoved
				.addListener(new ICallback<DecoratedTagEvent>() {
					@Override
					public void invokeCallback(DecoratedTagEvent callbackArg) {
						tagRemoved
								.fire(new TagChangeEvent().tagIndex(callbackArg.tagIndex));
					}
				}));
	}

	@Overload
	private int _handleNewTags(int tagIndex) {
		// Passing undefined as createNewTag means the one-tag branch that inserts an empty widget
		// is never taken from this overload.
		return _handleNewTags(tagIndex, (Boolean) JSConstants.VOID);
	}
	
	private int _handleNewTags(int tagIndex, boolean createNewTag) {
		int targetFocusTag = tagIndex;
		// The first parsed tag replaces or adds the edited tag; any further parsed tags are
		// announced as additions right after it.
		String[] newTags = TagsFormatter.parse(_tagWidgets[tagIndex].getValue());

		// Text typed in the cursor widget is reported as a new tag and the widget is cleared for
		// the next entry.
		if (tagIndex == _cursorIndex) {
			_tagWidgets[_cursorIndex].reset();
			tagAdded.fire(new TagChangeEvent().tagIndex(tagIndex).tags(new String[]{newTags[0]}));
		} else if (newTags.length == 1 && createNewTag) {
			_placeTagWidgets(tagIndex + 1, _createTagWidgets(EMPTY_TAG));
		} else {
			tagChanged.fire(new TagChangeEvent().tagIndex(tagIndex).tags(new String[]{newTags[0]}));
		}
		if (newTags.length > 1) {
			tagAdded.fire(new TagChangeEvent().tagIndex(tagIndex + 1).tags(JSArrays.<String>slice(newTags, 1)));
			// Returns the index just before the last added tag, so _moveNext edits the last one;
			// with tagIndex 3 and three parsed tags, tags go to 4 and 5 and the result is 4.
			targetFocusTag = tagIndex + newTags.length - 2;
		}
		return targetFocusTag;
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		for (DecoratedTagWidget tagWidget : _tagWidgets) {
			tagWidget.destroy(preserveDom);
		}
		// The array is replaced so later list events find no destroyed widgets.
		_tagWidgets = JSArrays.create();
		if(_autoComplete != null) {
			_autoComplete.destroy();
			_autoComplete = null;
		}
		if(_focusManager != null){
			_focusManager.destroy();
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Re-numbers the tag widgets; the cursor becomes the last empty one.
	 */
	private void _syncIndices() {
		// Starting at NO_CURSOR means a list with no empty widget ends with no cursor; for values
		// "a", "", "b", "" the cursor ends at 3.
		_cursorIndex = NO_CURSOR;
		for (int i = 0; i < _tagWidgets.length; i++) {
			DecoratedTagWidget tagWidget = _tagWidgets[i];
			tagWidget.setIndex(i);
			_cursorIndex = (tagWidget.getValue() == EMPTY_TAG) ? i : _cursorIndex;
		}
	}

	private void _moveNext(Integer tagIndex) {
		// Past the last widget, or given a negative index, navigation falls through to the cursor,
		// which is created if needed.
		if (tagIndex < _tagWidgets.length - 1 && tagIndex >= 0) {
			_tagWidgets[tagIndex + 1].setEditable(true, 0);
		} else {
			_moveToCursor();
		}
	}

	private void _moveBack(Integer tagIndex) {
		// The upper bound allows tagIndex equal to the length, which still selects the last
		// widget.
		if (tagIndex > 0 && tagIndex <= _tagWidgets.length) {
			_tagWidgets[tagIndex - 1].setEditable(true);
		}
	}

	private void _moveToCursor() {
		// Only in editable mode: a new empty widget is appended unless the last widget is already
		// empty, and then the last widget gets the caret.
		if (!_model().readOnly.getValue()) {
			if (_tagWidgets.length == 0 || _tagWidgets[_tagWidgets.length - 1].getValue() != EMPTY_TAG) {
				_placeTagWidgets(_tagWidgets.length, _createTagWidgets(EMPTY_TAG));
			}
			_tagWidgets[_tagWidgets.length - 1].setEditable(true);
		}
	}

	private static final String EMPTY_TAG = "";
	private static final int NO_CURSOR = -1;

	@Override
	protected TagsViewModel _model() {
		// Narrows the inherited model; the view expects to be built with a TagsViewModel.
		return (TagsViewModel) super._model();
	}
	
	public static class TagsViewModel extends ViewModel {

		/**
		 * Ordered tag values whose list-change events drive the widget insertions, removals and
		 * updates.
		 */
		public final IBindableList<String> value;
		/**
		 * Candidate tags handed to the proposal provider for autocomplete.
		 */
		public final IBindable<String[]> valueSet;
		public final IBindable<Boolean> readOnly;
		public final IBindable<Boolean> retrieving;

		/**
		 * Creates the model.
		 * 
		 * @param value
		 *            our current values to use for tags
		 * @param valueSet
		 *            the possible set of values to tag
		 * @param readOnly
		 *            true if not editable
		 * @param status
		 *            the current status
		 * @param retrieving
		 *            true while retrieving
		 */
		public TagsViewModel(IBindableList<String> value,
				IBindable<String[]> valueSet, IBindable<Boolean> readOnly,
				IBindable<IStatus> status, IBindable<Boolean> retrieving) {
			super(status);
			this.value = value;
			this.valueSet = valueSet;
			this.readOnly = readOnly;
			this.retrieving = retrieving;
		}
	}
}
