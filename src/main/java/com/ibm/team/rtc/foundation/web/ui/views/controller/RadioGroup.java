package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Overload;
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
import com.ibm.team.rtc.foundation.web.ui.views.RadioGroupView;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;

/**
 * A Radio Group Controller handles the binding of data to the
 * {@link RadioGroupView}.
 * 
 * @param <T>
 *            the type of data displayed in the view
 */
public class RadioGroup<T> extends Controller {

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
	 * @PROPERTY(name=_PROPERTY_VALUE,type=com.ibm.team.rtc.foundation.web.model
	 *                                 .IBindable<T>)
	 * @PROPERTY_DESC A bindable containing the value that represents the
	 *                controllers raw data.
	 *                <p>
	 *                This property is required.
	 *                </p>
	 */
	public static final String PROPERTY_VALUE = "_PROPERTY_VALUE"; //$NON-NLS-1$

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

	private final RadioGroupView.RadioGroupViewModel _viewModel;

	private IBindable<T> _value;

	private IBindable<T[]> _valueSet;

	private IBindable<Promise<T[]>> _deferredValueSet;

	private IRenderer<T, RadioViewElement> _renderer;

	private IBindable<Boolean> _readonly = new Bindable<Boolean>(Boolean.valueOf(false));

	/**
	 * Maps view positions to raw values. Entry i is the value shown as the i-th radio button, and
	 * _updateValueSet rebuilds it.
	 */
	private T[] _syncedValueSet = JSArrays.<T> create();

	public RadioGroup(RadioGroupView view, RadioGroupView.RadioGroupViewModel model) {
		super(view);
		_viewModel = model;
		// The view reports the position of the chosen button, which is looked up in the list last
		// pushed to the view. Example: position 1 over [c, a, b] stores a.
		owns(view.onChange.addListener(new CallBacks.ICallback<Integer>() {

			public void invokeCallback(Integer index) {
				_value.setValue(_syncedValueSet[index.intValue()]);
			}
		}));
	}

	/**
	 * @SETTER(_PROPERTY_RENDERER)
	 */
	public RadioGroup<T> renderer(IRenderer<T, RadioViewElement> _renderer) {
		this._renderer = _renderer;
		return this;
	}

	/**
	 * @SETTER_DESCR(_PROPERTY_READ_ONLY)
	 */
	public RadioGroup<T> readOnly(IBindable<Boolean> readonly) {
		this._readonly = readonly;
		return this;
	}

	/**
	 * @SETTER_DESCR(_PROPERTY_VALIDATION)
	 */
	public RadioGroup<T> validation(IBindable<IStatus> validation) {
		this._validation = validation;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_VALUE)
	 */
	public RadioGroup<T> value(IBindable<T> value) {
		// The bindable must hold a value, because _updateValueSet renders it as soon as bind()
		// runs.
		if (value.getValue() == null) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("bindable value should not be null"); //$NON-NLS-1$
		}
		this._value = value;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_VALUE_SET)
	 */
	public RadioGroup<T> valueSet(IBindable<T[]> valueSet) {
		// The bindable must hold an array, because _updateValueSet iterates over it.
		if (valueSet.getValue() == null) {
			throw new com.ibm.jdojox.util.IllegalArgumentException("bindable value set should not be null"); //$NON-NLS-1$
		}
		this._valueSet = valueSet;
		return this;
	}

	/**
	 * @SETTER(_PROPERTY_DEFERRED_VALUE_SET)
	 */
	public RadioGroup<T> deferredValueSet(IBindable<Promise<T[]>> valueSet) {
		this._deferredValueSet = valueSet;
		return this;
	}

	/**
	 * @GETTER
	 */
	@Override
	public RadioGroupView.RadioGroupViewModel getViewModel() {
		return _viewModel;
	}

	@Override
	public RadioGroup<T> bind() {
		// The base bind() runs first, so the validation and status bindings exist even when one of
		// the checks below throws.
		super.bind();
		if (this._renderer == null) {
			throw new com.ibm.jdojox.util.IllegalStateException(PROPERTY_RENDERER + " must be set before binding"); //$NON-NLS-1$
		}
		if (this._value == null) {
			throw new com.ibm.jdojox.util.IllegalStateException(PROPERTY_VALUE + " must be set before binding"); //$NON-NLS-1$
		}
		if (this._valueSet == null && this._deferredValueSet == null) {
			throw new com.ibm.jdojox.util.IllegalStateException("Only one of " + PROPERTY_VALUE_SET + " or " //$NON-NLS-1$ //$NON-NLS-2$
					+ PROPERTY_DEFERRED_VALUE_SET + " can be set before calling bind"); //$NON-NLS-1$
		}
		if (this._valueSet != null && this._deferredValueSet != null) {
			throw new com.ibm.jdojox.util.IllegalStateException("Only one of " + PROPERTY_VALUE_SET + " or " //$NON-NLS-1$ //$NON-NLS-2$
					+ PROPERTY_DEFERRED_VALUE_SET + " can be set before calling bind"); //$NON-NLS-1$
		}
		if (this._valueSet == null) {
			// With a deferred set, this local bindable receives each resolved array, so
			// _updateValueSet always has an array.
			this._valueSet = new Bindable<T[]>(JSArrays.<T> create());
		}
		owns(Bindings.bind(this._readonly, this._viewModel.readOnly));
		// A change to either the value or the set rebuilds the list, because a value missing from
		// the set is added to it.
		owns(Bindings.bindWithHandler(this._value, new Bindings.IHandler<T>() {

			public void handle(T t) {
				_updateValueSet();
			}
		}));
		owns(Bindings.bindWithHandler(this._valueSet, new Bindings.IHandler<T[]>() {

			public void handle(T[] t) {
				_updateValueSet();
			}
		}));
		// The view's selection is the rendered form of the current value.
		owns(Bindings.bindWithAdapter(this._value, this._viewModel.value, new Bindings.IAdapter<T, RadioViewElement>() {

			public RadioViewElement adapt(T t) {
				return _renderer.render(t);
			}
		}));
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
							// list in place and shows a WARNING until a later promise succeeds.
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

	/**
	 * If the rendering of the current value is not in the set, the value is placed first so it
	 * stays selectable. Example: set [a, b] with value c gives [c, a, b], and value a leaves [a,
	 * b].
	 */
	private void _updateValueSet() {
		T[] valueSet = _valueSet.getValue();
		IList<T> newValueSet = new ArrayList<T>(valueSet);
		IList<RadioViewElement> renderedNewValueSet = new ArrayList<RadioViewElement>(_render(valueSet));
		T value = _value.getValue();
		RadioViewElement renderedValue = _renderer.render(value);
		if (!renderedNewValueSet.contains(renderedValue)) {
			renderedNewValueSet.addAt(0, renderedValue);
			newValueSet.addAt(0, value);
		}
		// Both arrays receive the same insertion, which keeps view position i tied to
		// _syncedValueSet[i].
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

	/**
	 * @OVERLOAD(RadioGroup)
	 */
	@Overload
	public static <T> RadioGroup<T> create() {
		// Same as create(domNode), but with no DOM node.
		return create((HTMLElement) JSConstants.VOID);
	}

	/**
	 * @CONTRUCTOR(name=RadioGroup,summary=Creates a new group of radio buttons)
	 * @PARAM(name=domNode,type=com.ibm.jdojo.dom.HTMLElement,summary=The HTML
	 *                     element to be processed into a view by
	 *                     {@link RadioGroupView})
	 */
	public static <T> RadioGroup<T> create(HTMLElement domNode) {
		// Every model bindable starts empty, as an empty array, false, or OK, so the view can
		// render before bind() is called.
		RadioGroupView.RadioGroupViewModel model = new RadioGroupView.RadioGroupViewModel(new Bindable<RadioViewElement>(), new Bindable<RadioViewElement[]>(
				JSArrays.<RadioViewElement> create()), new Bindable<Boolean>(Boolean.valueOf(false)), new Bindable<IStatus>(
				Status.OK_STATUS), new Bindable<Boolean>(Boolean.valueOf(false)));
		RadioGroupView view = new RadioGroupView(new RadioGroupView.RadioGroupViewParams(model), domNode);
		return new RadioGroup<T>(view, model);
	}
}
