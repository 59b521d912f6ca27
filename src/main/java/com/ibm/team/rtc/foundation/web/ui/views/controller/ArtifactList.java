package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.model.SortedBindableList;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.views.ArtifactListView;
import com.ibm.team.rtc.foundation.web.ui.views.ImagePool;

/**
 * Implements a List view that represents a list of objects of type <T>.
 */
public class ArtifactList<T> extends Controller {

	/**
	 * Labels equal to this constant sort after every other label in DefaultComparator.
	 */
	public static final String NEW_VALUE= ""; 
	
	protected static final String ARTIFACT_LIST_VIEW_ADD_STATUS_ID = "list-view-add"; 
	
	private final ArtifactListView.ArtifactListViewModel _viewModel;

	private IBindableList<T> _values;
	private IConverter<ILabel, T> _converter;
	private IRenderer<T, ILabel> _renderer;
	private IBindable<Boolean> _readonly = new Bindable(false);
	private IBindable<Boolean> _compact = new Bindable(true);
	private IBindable<Boolean> _icons = new Bindable(true);
	private IBindable<ILabel> _header;
	private boolean _sort = false;

	public ArtifactList(ArtifactListView view, ArtifactListView.ArtifactListViewModel artifactListViewModel) {
		super(view);
		_viewModel = artifactListViewModel;
	}

	/**
	 * Set a converter that will turn a label into an object of T.
	 */
	public ArtifactList<T> converter(IConverter<ILabel, T> converter) {
		_converter = converter;
		return this;
	}

	/**
	 * Set a renderer that will turn an object of T into a Label.
	 */
	public ArtifactList<T> renderer(IRenderer<T, ILabel> renderer) {
		_renderer = renderer;
		return this;
	}

	/**
	 * Set a readOnly state on the ArtifactList.
	 */
	public ArtifactList<T> readOnly(IBindable<Boolean> readonly) {
		_readonly = readonly;
		return this;
	}

	public ArtifactList<T> compact(IBindable<Boolean> compact) {
		_compact = compact;
		return this;
	}

	/**
	 * Set a validation status for this ArtifactList.
	 */
	public ArtifactList<T> validation(IBindable<IStatus> validation) {
		_validation = validation;
		return this;
	}

	/**
	 * Set the values for this ArtifactList.
	 */
	public ArtifactList<T> values(IBindableList<T> values) {
		_values = values;
		return this;
	}

	/**
	 * Set the visible states for the icons of this ArtifactList.
	 */
	public ArtifactList<T> icons(IBindable<Boolean> icons) {
		_icons = icons;
		return this;
	}

	/**
	 * Set the header for this ArtifactList.
	 */
	public ArtifactList<T> header(IBindable<ILabel> headerMessage) {
		_header = headerMessage;
		return this;
	}

	/**
	 * Set the sort mode of this ArtifactList. If true, the ArtifactList rows will always be sorted alphabetically.
	 */
	public ArtifactList<T> sort(boolean sort) {
		_sort = sort;
		return this;
	}

	/**
	 * @see Controller#getViewModel()
	 */
	@Override
	public ArtifactListView.ArtifactListViewModel getViewModel() {
		return _viewModel;
	}

	public interface IValuesSelector<T> extends IJSFunction {
		/**
		 * Return a promise that is resolved when the list of values are returned by a user action.
		 */
		Promise<T[]> values();
	}

	/**
	 * Add a selector to the ArtifactList. Adding a selector provides an easy and consistent way for users to select a list
	 * of values to add.
	 */
	public ArtifactList<T> selector( final IValuesSelector<T> selector) {
		ListAction listAction = new ListAction();

		listAction.actionIcon(ImagePool.ADD);
		listAction.actionName("Add");
		listAction.actionInvoked(new CallBacks.INoArgsCallback() {

			public void invokeCallback() {
				selector.values().then(new Promise.IDeferredHandler<T[]>() {

					public T[] handle(T[] values) {
						_values.addAll(new ArrayList<T>(values));
						_status.clear(ARTIFACT_LIST_VIEW_ADD_STATUS_ID);
						return values;
					}
				}, new Promise.IDeferredHandler<JSError>() {

					public JSError handle(JSError object) {
						_status.put(ARTIFACT_LIST_VIEW_ADD_STATUS_ID, new Status(Severity.WARNING, object.message));
						_viewModel.status.setValue(new Status(Severity.WARNING, object.message));
						return object;
					}
				});
			}
		});

		return action(listAction);
	}

	/**
	 * Fluent setters for an action that action() hands to the view: an icon, a name and a click
	 * callback.
	 */
	public static class ListAction {
		public String actionName;
		public ImageSource actionIcon;
		public CallBacks.INoArgsCallback actionInvoked;

		public native ListAction actionName(String actionName);

		public native ListAction actionIcon(ImageSource actionIcon);

		public native ListAction actionInvoked(CallBacks.INoArgsCallback actionInvoker);
	}

	/**
	 * Add an action to this ArtifactList. Adding an action results in an icon being displayed in the ArtifactList. When
	 * clicked, the actionInvoked callback will be run.
	 */
	public ArtifactList<T> action(ListAction listAction) {
		ArtifactListView artifactListView = (ArtifactListView)_view;
		artifactListView.addAction(listAction.actionIcon, listAction.actionName, listAction.actionInvoked);
		return this;
	}

	/**
	 * Sets whether the ArtifactListView is editable.
	 */
	public ArtifactList<T> editable(boolean editable) {
		ArtifactListView artifactListView = (ArtifactListView)_view;
		artifactListView.setEditable(editable);
		return this;
	}

	/**
	 * If allowNewValue is true, the ArtifactListView shows an inline action to create new elements.
	 */
	public ArtifactList<T> allowNewValue(boolean allowNewValue) {
		if (allowNewValue){
			ArtifactListView artifactListView = (ArtifactListView)_view;
			artifactListView.showInlineAddAction();
		}
		return this;
	}

	/**
	 * @see Controller#bind()
	 */
	@Override
	public ArtifactList<T> bind() {
		super.bind();

		if (_renderer == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("renderer must be set before calling bind");
		}
		if (_values == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");
		}

		if (_header != null) {
			own(Bindings.bind(_header, _viewModel.header));
		}
		own(Bindings.bind(_compact, _viewModel.compact));
		own(Bindings.bind(_icons, _viewModel.icons));

		own(Bindings.bind(_readonly, _viewModel.readOnly));
		// Sorting replaces _values with a sorted view of the given list. This must happen before
		// the view binding and before _listenToView, so that view indices and the add, modify and
		// remove handlers all address the sorted order rather than the caller's order.
		if (_sort) {
			_values = own(new SortedBindableList<T>(_values, new DefaultComparator<T>(_renderer)));
		}
		owns(ListBindings.bindWithAdapter(_values, _viewModel.values, new Bindings.IAdapter<T, ILabel>() {

			public ILabel adapt(T value) {
				return _renderer.render(value);
			}
		}));

		_listenToView();
		return this;
	}

	/**
	 * Writes view edits back into _values by index. The indices are valid because _values is what
	 * the view's label list is bound to.
	 */
	private void _listenToView() {
		ArtifactListView view = (ArtifactListView)_view;
		view.valueAdded.addListener(new CallBacks.ICallback<ILabel>() {

			public void invokeCallback(ILabel value) {
				try {
					// Without a converter, added labels are dropped silently, because the thrown
					// ConvertException is caught just below. Conversion failures are dropped the
					// same way.
					if (_converter == null) {
						throw new ConvertException("Cannot convert label - " + value.getLabel());
					}
					T newValue = _converter.convert(value);
					_values.add(newValue);
				} catch (ConvertException e) {
					// a label that cannot be converted is ignored
				}
			}
		});
		view.valueModified.addListener(new CallBacks.ICallback<ArtifactListView.ValueChangeEvent>() {

			public void invokeCallback(ArtifactListView.ValueChangeEvent event) {
				try {
					// Same rule as for added labels: an unconverted edit leaves the list
					// unchanged.
					if (_converter == null) {
						throw new ConvertException("Cannot convert label - " + event.value.getLabel());
					}
					T newValue = _converter.convert(event.value);
					_values.modify(event.index, newValue);
				} catch (ConvertException e) {
					// a label that cannot be converted is ignored
				}
			}
		});
		view.valueRemoved.addListener(new CallBacks.ICallback<ArtifactListView.ValueChangeEvent>() {

			public void invokeCallback(ArtifactListView.ValueChangeEvent event) {
				// Removal needs no converter, so it works even when the list was set up without
				// one.
				_values.removeAt(event.index);
			}
		});
	}

	/**
	 * Orders rows by their rendered labels using locale-aware comparison, rendering both sides on
	 * every compare.
	 */
	private static class DefaultComparator<T> extends DojoObject implements JSArray.IComparator<T> {

		private final IRenderer<T, ILabel> _renderer;

		private DefaultComparator(IRenderer<T, ILabel> renderer) {
			_renderer = renderer;
		}

		public int compare(T left, T right) {
			String leftString = _renderer.render(left).getLabel();
			String rightString = _renderer.render(right).getLabel();
			if (leftString != NEW_VALUE && rightString !=NEW_VALUE) {
				return JSStrings.localeCompare(leftString, rightString);
			}

			// Both labels are NEW_VALUE, so they rank equal. If only one is, that one goes after
			// the other.
			if (leftString == NEW_VALUE && rightString ==NEW_VALUE) {
				return 0;
			}

			// empty labels are sorted last
			return leftString == NEW_VALUE ? 1 : -1;
		}

	}

	/**
	 * Factory method, creates an ArtifactList
	 */
	@Overload
	public static <T> ArtifactList<T> create() {
		// VOID yields a view with no given domNode, for callers that place the view's node
		// themselves.
		return create((HTMLElement) JSConstants.VOID);
	}

	/**
	 * Factory method, creates an ArtifactList that attaches its view to the given domNode.
	 */
	public static <T> ArtifactList<T> create(HTMLElement domNode) {
		// The view model starts with an empty list, readOnly false, compact and icons true, OK
		// status and an empty header label.
		ArtifactListView.ArtifactListViewModel artifactListViewModel = new ArtifactListView.ArtifactListViewModel(new BindableList<ILabel>(
				new ArrayList<ILabel>()), new Bindable<Boolean>(false), new Bindable<Boolean>(true), new Bindable<Boolean>(
				true), new Bindable<IStatus>(Status.OK_STATUS), new Bindable<ILabel>(Label.EMPTY_LABEL));

		ArtifactListView.ArtifactListViewParams artifactListViewParams = new ArtifactListView.ArtifactListViewParams(artifactListViewModel);
		ArtifactListView view = new ArtifactListView(artifactListViewParams, domNode);
		return new ArtifactList<T>(view, artifactListViewModel);
	}

}
