package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.CheckboxGroupView;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;

/**
 * A Checkbox Group Controller handles the binding of data to the
 * {@link CheckboxGroupView}.
 * 
 * @param <T>
 *            The type of values contained in the group
 */
public class CheckboxGroup<T> extends Controller {

	/**
	 * @PROPERTY(name=_PROPERTY_RENDERER,type=com.ibm.team.rtc.foundation.web.ui
	 *                                    .views.controller.IRenderer)
	 * @PROPERTY_DESC Converts the raw value into a {@link RadioViewElement}
	 *                instance which is used to render the value in the view
	 *                model.
	 *                <p>
	 *                This property is required.
	 *                </p>
	 */
	public static final String PROPERTY_RENDERER = "_PROPERTY_RENDERER"; //$NON-NLS-1$

	/**
	 * @PROPERTY(name=_PROPERTY_VALUES,type=com.ibm.team.rtc.foundation.web.
	 *                                  model.IBindable<T[]>)
	 * @PROPERTY_DESC A bindable containing the values that represent the
	 *                controllers raw data.
	 *                <p>
	 *                This property is required.
	 *                </p>
	 */
	public static final String PROPERTY_VALUES = "_PROPERTY_VALUES"; //$NON-NLS-1$

	/**
	 * @PROPERTY(name=_PROPERTY_VALUE_SET,type=com.ibm.team.rtc.foundation.web.
	 *                                      model.IBindable<T[]>)
	 * @PROPERTY_DESC A bindable containing all the values that can be selected.
	 *                <p>
	 *                Exactly one of {@link #PROPERTY_VALUE_SET} or
	 *                {@link #PROPERTY_DEFERRED_VALUE_SET} must be set for a
	 *                binding.
	 *                </p>
	 */
	public static final String PROPERTY_VALUE_SET = "_PROPERTY_VALUE_SET"; //$NON-NLS-1$

	/**
	 * @PROPERTY(name
	 *                =_PROPERTY_DEFERRED_VALUE_SET,type=com.ibm.team.rtc.foundation
	 *                .web.model.IBindable<Promise<T[]>>)
	 * @PROPERTY_DESC A bindable containing all the values that can be selected.
	 *                The controller will watch for changes. The group will show
	 *                a retrieval indicator at the time a new promise is set and
	 *                until that promise has resolved. Any error objects will be
	 *                translated to a {@link Status} with {@link Severity#WARNING}
	 *                and displayed until a later retrieval succeeds.
	 *                <p>
	 *                Exactly one of {@link #PROPERTY_VALUE_SET} or
	 *                {@link #PROPERTY_DEFERRED_VALUE_SET} must be set for a
	 *                binding.
	 *                </p>
	 */
	public static final String PROPERTY_DEFERRED_VALUE_SET = "_PROPERTY_DEFERRED_VALUE_SET"; //$NON-NLS-1$	

	private final CheckboxGroupView.CheckboxGroupViewModel _viewModel;

	private IBindable<T[]> _values;

	private IBindable<T[]> _valueSet;

	private IBindable<Promise<T[]>> _deferredValueSet;

	private IRenderer<T, RadioViewElement> _renderer;

	private IBindable<Boolean> _readonly = new Bindable<Boolean>(Boolean.valueOf(false));

	/**
	 * Maps view positions to raw values. Entry i is the value shown as the i-th checkbox, and
	 * _updateValueSet rebuilds it together with the view's valueSet.
	 */
	private T[] _syncedValueSet = JSArrays.<T> create();

	public CheckboxGroup(CheckboxGroupView view, CheckboxGroupView.CheckboxGroupViewModel model) {
		super(view);
		_viewModel = model;
		// The view reports the positions of the checked boxes. Each position is looked up in
		// _syncedValueSet, so positions must refer to the list that was last pushed to the view.
		// Example: checked [0, 2] over [a, b, c] stores [a, c].
		owns(view.onChange.addListener(new CallBacks.ICallback<Integer[]>() {

			public void invokeCallback(Integer[] checked) {
				Object[] values = JSArrays.create();
				for (Integer index : checked) {
					JSArrays.push(values, _syncedValueSet[index.intValue()]);
				}
				_values.setValue((T[]) values);
			}
		}));
	}

	/**
	 * @SETTER(_PROPERTY_RENDERER)
	 */
	public CheckboxGroup<T> renderer(IRenderer<T, RadioViewElement> _renderer) {
		this._renderer = _renderer;
		return this;
	}

	/**
	 * @SETTER_DESCR(_PROPERTY_READ_ONLY)
	 */
	public CheckboxGroup<T> readOnly(IBindable<Boolean> readonly) {
		this._readonly = readonly;
		return this;
	}

	/**
	 * @SETTER_DESCR(_PROPERTY_VALIDATION)
	 */
	public CheckboxGroup<T> validation(IBindable<IStatus> validation) {
		this._validation = validation;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_VALUES)
	 */
	public CheckboxGroup<T> value(IBindable<T[]> value) {
		// The bindable must already hold an array, because _updateValueSet and _render iterate
		// over it without a null check.
		if (value.getValue() == null) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("bindable value should not be null"); //$NON-NLS-1$
		}
		this._values = value;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_VALUE_SET)
	 */
	public CheckboxGroup<T> valueSet(IBindable<T[]> valueSet) {
		// Same precondition as for the values: the current set is iterated as soon as bind() runs.
		if (valueSet.getValue() == null) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("bindable value set should not be null"); //$NON-NLS-1$
		}
		this._valueSet = valueSet;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_DEFERRED_VALUE_SET)
	 */
	public CheckboxGroup<T> deferredValueSet(IBindable<Promise<T[]>> valueSet) {
		this._deferredValueSet = valueSet;
		return this;
	}

	/**
	 * @GETTER
	 */
	@Override
	public CheckboxGroupView.CheckboxGroupViewModel getViewModel() {
		return _viewModel;
	}

	@Override
	public CheckboxGroup<T> bind() {
		// The base bind() runs first, so the validation and status bindings exist even when one of
		// the checks below throws.
		super.bind();
		if (this._renderer == null)
			throw new com.ibm.jdojox.util.IllegalStateException(PROPERTY_RENDERER + " must be set before binding"); //$NON-NLS-1$
		if (this._values == null)
			throw new com.ibm.jdojox.util.IllegalStateException(PROPERTY_VALUES + " must be set before binding"); //$NON-NLS-1$
		if (this._valueSet == null && this._deferredValueSet == null)
			throw new com.ibm.jdojox.util.IllegalStateException("Only one of " + PROPERTY_VALUE_SET + " or " //$NON-NLS-1$ //$NON-NLS-2$
					+ PROPERTY_DEFERRED_VALUE_SET + " can be set before calling bind"); //$NON-NLS-1$
		if (this._valueSet != null && this._deferredValueSet != null) {
			throw new com.ibm.jdojox.util.IllegalStateException("Only one of " + PROPERTY_VALUE_SET + " or " //$NON-NLS-1$ //$NON-NLS-2$
					+ PROPERTY_DEFERRED_VALUE_SET + " can be set before calling bind"); //$NON-NLS-1$
		}
		if (this._valueSet == null) {
			// With a deferred set, this local bindable receives each resolved array, so
			// _updateValueSet always has an array to read.
			this._valueSet = new Bindable<T[]>(JSArrays.<T> create());
		}
		owns(Bindings.bind(this._readonly, this._viewModel.readOnly));
		// A change to either the selection or the set rebuilds the list, because selected values
		// that are missing from the set are added to it.
		owns(Bindings.bindWithHandler(this._values,
				(Bindings.IHandler<T[]>) Functions.getFunction(this, "_updateValueSet"))); //$NON-NLS-1$
		owns(Bindings.bindWithHandler(this._valueSet,
				(Bindings.IHandler<T[]>) Functions.getFunction(this, "_updateValueSet"))); //$NON-NLS-1$
		// The view's checked state is the rendered form of every selected value.
		owns(Bindings.bindWithAdapter(this._values, this._viewModel.value,
				(Bindings.IAdapter<T[], RadioViewElement[]>) Functions.getFunction(this, "_render"))); //$NON-NLS-1$
		if (this._deferredValueSet != null) {
			owns(Bindings.bindWithHandler(this._deferredValueSet, new Bindings.IHandler<Promise<T[]>>() {

				public void handle(Promise<T[]> promise) {
					// A promise that is already fulfilled neither shows the indicator nor empties
					// the list. Its result is still applied through then() below.
					boolean isRetrieving = !promise.isFulfilled();
					if (isRetrieving) {
						_viewModel.retrieving.setValue(isRetrieving);
						_valueSet.setValue(JSArrays.<T> create());
					}
					promise.then(new Promise.IDeferredHandler<T[]>() {

						public T[] handle(T[] t) {
							// A success clears any earlier retrieval warning. A failure leaves the
							// current list in place and shows a WARNING until a later promise
							// succeeds.
							_viewModel.retrieving.setValue(false);
							_status.clear(VALUE_SET_RETRIEVIAL_STATUS_ID);
							_valueSet.setValue(t);
							return t;
						}
					}, new Promise.IDeferredHandler<JSError>() {

						public JSError handle(JSError e) {
							_status.put(VALUE_SET_RETRIEVIAL_STATUS_ID, new Status(Severity.WARNING, e.message));
							return e;
						}
					});
				}
			}));
		}
		return this;
	}

	// Looked up by name in bind(); the parameter is the changed bindable's value
	private void _updateValueSet(T[] t) {
		T[] valueSet = _valueSet.getValue();
		IList<T> newValueSet = new ArrayList<T>(valueSet);
		IList<RadioViewElement> renderedNewValueSet = new ArrayList<RadioViewElement>(_render(valueSet));
		T[] values = _values.getValue();
		RadioViewElement[] renderedValues = _render(values);
		int index = 0;
		for (int i = 0; i < renderedValues.length; i++) {
			if (!renderedNewValueSet.contains(renderedValues[i])) {
				renderedNewValueSet.addAt(index, renderedValues[i]);
				newValueSet.addAt(index, values[i]);
				index++;
			}
		}
		// Both arrays receive the same insertions at the same positions, which keeps view position
		// i tied to _syncedValueSet[i].
		_viewModel.valueSet.setValue((RadioViewElement[]) renderedNewValueSet.toArray());
		_syncedValueSet = (T[]) newValueSet.toArray();
	}

	private RadioViewElement[] _render(T[] values) {
		RadioViewElement[] rendered = JSArrays.<RadioViewElement> create();
		for (T t : values) {
			JSArrays.push(rendered, _renderer.render(t));
		}
		return rendered;
	}

	public void selectAll() {
		// Selects every shown entry, including selected values that were added in front of the
		// set.
		_values.setValue(_syncedValueSet);
	}

	public void deselectAll() {
		_values.setValue(JSArrays.<T> create());
	}

	/**
	 * @OVERLOAD(CheckboxGroup)
	 */
	@Overload
	public static <T> CheckboxGroup<T> create() {
		// Same as create(domNode), but with no DOM node.
		return create((HTMLElement) JSConstants.VOID);
	}

	/**
	 * @CONTRUCTOR(name=CheckboxGroup,summary=Creates a new group of check
	 *                                    boxes)
	 * @PARAM(name=domNode,type=com.ibm.jdojo.dom.HTMLElement,summary=The HTML
	 *                     element to be processed into a view by
	 *                     {@link CheckboxGroupView})
	 */
	public static <T> CheckboxGroup<T> create(HTMLElement domNode) {
		// Every model bindable starts as an empty array, false, or OK, so the view can render
		// before bind() is called.
		CheckboxGroupView.CheckboxGroupViewModel model = new CheckboxGroupView.CheckboxGroupViewModel(new Bindable<RadioViewElement[]>(
				JSArrays.<RadioViewElement> create()), new Bindable<RadioViewElement[]>(JSArrays
				.<RadioViewElement> create()), new Bindable<Boolean>(Boolean.valueOf(false)), new Bindable<IStatus>(
				Status.OK_STATUS), new Bindable<Boolean>(Boolean.valueOf(false)));
		CheckboxGroupView view = new CheckboxGroupView(new CheckboxGroupView.CheckboxGroupViewParams(model), domNode);
		return new CheckboxGroup<T>(view, model);
	}
}
