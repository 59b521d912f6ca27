/*
 * A controller that connects a dropdown button view to a bindable list of value sections and one
 * current value. It is configured through chained setters: renderer and values are required and
 * defaultValue is optional, followed by bind(). During bind, each section inserted into the values
 * list is rendered to a list of MenuItems and appended to the view model, and the current value is
 * rendered into the view model's value. Picking a menu row stores that value as current and fires
 * valueChosen. Clicking the button itself fires valueChosen again with the unchanged current
 * value.
 */
package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.ActionDropdownView;

/**
 * Implements a Dropdown Button - i.e. a button with an arrow that can dropdown more options for user to select.
 */
public class ActionDropdown<T> extends Controller {

	/**
	 * Fired for both menu picks and button clicks; for a button click the payload is the current
	 * value, which is null until something is chosen or a default is bound.
	 */
	public EventSource<T> valueChosen = new EventSource<T>();

	private final ActionDropdownView.ActionDropdownViewModel _viewModel;

	/**
	 * Final and filled in the instance initializer, so the listeners registered in the constructor
	 * can use it before bind() runs.
	 */
	private final IBindable<T> _currentValue;
	private IBindableList<IList<T>> _values;
	private IBindable<T> _defaultValue;
	private IRenderer<T, MenuItem> _renderer;

	{
		_currentValue =new Bindable();
	}

	public ActionDropdown(ActionDropdownView view, ActionDropdownView.ActionDropdownViewModel viewModel) {
		super(view);
		_viewModel = viewModel;
		own(view.menuItemChosen.addListener(new CallBacks.ICallback<ActionDropdownView.ValueChosenEvent>() {
			public void invokeCallback(ActionDropdownView.ValueChosenEvent callbackArg) {
				// The view reports a section index and then a row index; sectionIndex 1 with
				// itemIndex 0 picks the first value of the second section. This needs _values to
				// have been set.
				IList<T> section = _values.at(callbackArg.sectionIndex);
				T chosen = section.at(callbackArg.itemIndex);
				// The value is stored before listeners are notified, so once bind() has run, the
				// rendered item is already in the view model when valueChosen listeners run.
				_currentValue.setValue(chosen);
				valueChosen.fire(chosen);
			}
		}));
		own(view.itemChosen.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg) {
				valueChosen.fire(_currentValue.getValue());
			}
		}));
	}

	@Override
	public ActionDropdownView.ActionDropdownViewModel getViewModel() {
		return _viewModel;
	}

	/**
	 * Set a renderer that will turn an object of T to a MenuItem.
	 */
	public ActionDropdown<T> renderer(IRenderer<T, MenuItem> renderer) {
		_renderer = renderer;
		return this;
	}

	/**
	 * Set the default value of the ActionDropdown. DO NOT change this afterwards.
	 */
	public ActionDropdown<T> defaultValue(IBindable<T> defaultValue) {
		// Read only inside bind(), so a default set after bind() has no effect.
		_defaultValue = defaultValue;
		return this;
	}

	/**
	 * Set all values for the dropdown. The top node is the array of dropdown sections (typically one, but can be more). Each
	 * section is an array of values which will render as rows and the end-user will be able to choose one of these values.
	 */
	public ActionDropdown<T> values(IBindableList<IList<T>> values) {
		// Also indexed directly by the menu-choice listener, while the view model only mirrors
		// sections that reach it through the binding made in bind().
		_values = values;
		return this;
	}

	/**
	 * @see Controller#bind()
	 */
	@Override
	public ActionDropdown<T> bind() {
		super.bind();
		
		// Both checks come after super.bind(), so a missing renderer or missing values fails only
		// after the base binding has run.
		if (_renderer == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("converter must be set before calling bind");
		}
		if (_values == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");
		}

		own(ListBindings.bindWithHandler(_values, new Bindings.IHandler<IBindableList.ChangeEvent<IList<T>>>() {
			public void handle(IBindableList.ChangeEvent<IList<T>> callbackArg) {
				// Only insertions are mirrored, and any modify or remove event fails immediately.
				if (callbackArg.type == IBindableList.ChangeType.MODIFY || callbackArg.type == IBindableList.ChangeType.REMOVE) {
					throw new JavaScriptException("Can only add values to the list.");
				}

				// Each event covers count sections starting at index; index 2 with count 1 renders
				// only _values.at(2). addAll appends to the end whatever the index, so view order
				// matches _values only while sections are appended at its end.
				IList<IList<MenuItem>> allValues = new ArrayList<IList<MenuItem>>();
				for (int i = callbackArg.index; i < callbackArg.index + callbackArg.count; i++) {
					allValues.add(new ArrayList<MenuItem>(dojo.map(_values.at(i).toArray(), new dojo.Mapper<T, MenuItem>() {
						public MenuItem map(T element, int index, T[] array) {
							return _renderer.render(element);
						}
					})));
				}
				_viewModel.values.addAll(allValues);
			}
		}));
		if(_defaultValue !=null){
			// Without a default, the current value changes only through menu picks.
			own(Bindings.bind( _defaultValue, _currentValue));
		}
		own(Bindings.bindWithAdapter( _currentValue, _viewModel.value, new Bindings.IAdapter<T, MenuItem>() {
			public MenuItem adapt(T value) {
				// A null current value shows as a blank item, which matches the placeholder that
				// create() puts in the view model.
				return value !=null ? _renderer.render(value):new MenuItem(new MenuItem.MenuItemAttrs(""));
			}
		}));
	
		return this;
	}
	
	public static <T> ActionDropdown<T> create(ActionDropdownView.ActionDropdownViewParams actionDropdownViewParams,
		HTMLElement domNode) {
		ActionDropdownView.ActionDropdownViewModel actionDropdownViewModel = new ActionDropdownView.ActionDropdownViewModel(
				new BindableList<IList<MenuItem>>(new ArrayList<IList<MenuItem>>()), new Bindable<MenuItem>(new MenuItem(
						new MenuItem.MenuItemAttrs(""))), new Bindable<IStatus>(Status.OK_STATUS));
		// The same model instance goes to the view through its params and to the controller, so
		// both work on one shared state.
		actionDropdownViewParams.model = actionDropdownViewModel;
		ActionDropdownView view = new ActionDropdownView(actionDropdownViewParams, domNode);
		return new ActionDropdown<T>(view, actionDropdownViewModel);
	}
	

}
