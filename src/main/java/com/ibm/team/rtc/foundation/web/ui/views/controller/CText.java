package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.util.DebounceOperation;
import com.ibm.team.rtc.foundation.web.ui.views.TextView2;

/**
 * Standard input control.
 * 
 * @param <T>
 *            The type of data displayed in the text input.
 */

public class CText<T> extends Controller {

    private final TextView2.TextViewModel _viewModel;
    private final DebounceOperation _delayedUpdate;

    private IBindable<T> _value;
    private IConverter<String, T> _converter;
    private IRenderer<T, String> _renderer;
    /**
     * This default is used when readOnly() is not called before bind().
     */
    private IBindable<Boolean> _readonly = new Bindable<Boolean>(false);

    /**
     * The constructor should not be called directly, use the {@link #create()} API.
     * 
     * @param view the text view being controlled
     * 
     * @param model the model of data shown by the view
     */
    public CText(TextView2 view, TextView2.TextViewModel model) {
        // The listeners below use the converter, renderer and value, which only bind() checks are
        // set.
        super(view);
        this._viewModel = model;
        this._delayedUpdate = new DebounceOperation();

        // On focus loss the pending update is pushed at once, then the text is rewritten in the
        // renderer's form of the converted value. Text that does not convert stays as typed, with
        // its error still showing.
        own(view.onFocusLost.addListener(new CallBacks.ICallback<Void>() {
            @Override
            public void invokeCallback(Void callbackArg) {
                // Flush any pending updates
                flush();

                try {
                    final T modelValue = CText.this._converter.convert(CText.this._viewModel.value.getValue());
                    CText.this._viewModel.value.setValue(CText.this._renderer.render(modelValue));
                } catch (ConvertException e) {
                }
            }
        }));

        own(view.onChange.addListener(new CallBacks.ICallback<String>() {
            @Override
            public void invokeCallback(final String viewValue) {
                // A pending model update from an earlier keystroke is dropped first, so a stale
                // value cannot land after this one. This happens even when the new text fails to
                // convert, which leaves the model at the last value that was pushed.
                CText.this._delayedUpdate.cancel();
                CText.this._viewModel.value.setValue(viewValue);

                try {
                    final T modelValue = CText.this._converter.convert(viewValue);

                    CText.this._status.clear("view-validation");

                    CText.this._delayedUpdate.debounce(new Window.IDeferredRunnable() {
                        @Override
                        public void run() {
                            CText.this._value.setValue(modelValue);
                        }
                    });
                } catch (ConvertException e) {
                    // Invalid text shows an error under "view-validation" and never reaches the
                    // model. The same key is cleared as soon as the text converts again.
                    CText.this._status.put("view-validation", new Status(Severity.ERROR, e.getMessage()));
                }
            }
        }));
    }

    /**
     * Sets a converter to convert the data shown in the text input
     * 
     * @param converter The converter for the text input
     * @return CText This Text
     */
    public CText<T> converter(IConverter<String, T> converter) {
        this._converter = converter;
        return this;
    }

    /**
     * Sets a renderer to convert from a generic value type to a string.
     * 
     * @param renderer A renderer from a T type to a string
     * @return CText This Text
     */
    public CText<T> renderer(IRenderer<T, String> renderer) {
        this._renderer = renderer;
        return this;
    }

    /**
     * Sets whether the text view is read only
     * 
     * @param readonly The data to setup the read only state on the text view
     * @return CText This Text
     */
    public CText<T> readOnly(IBindable<Boolean> readonly) {
        this._readonly = readonly;
        return this;
    }

    /**
     * Sets a validation status for displaying a validation error with this associated text view
     * 
     * @param validation A bindable status with errors and warnings
     * @return this text view
     */
    public CText<T> validation(IBindable<IStatus> validation) {
        this._validation = validation;
        return this;
    }

    /**
     * Sets up the value for the text view
     * 
     * @param value The data to set the value of the text view
     * @return CText This Text
     */
    public CText<T> value(IBindable<T> value) {
        this._value = value;

        return this;
    }

    @Override
    public TextView2.TextViewModel getViewModel() {
        return this._viewModel;
    }

    @Override
    public CText<T> bind() {
        super.bind();

        if (this._converter == null)
            throw new com.ibm.jdojox.util.IllegalStateException("converter must be set before calling bind");
        if (this._renderer == null)
            throw new com.ibm.jdojox.util.IllegalStateException("renderer must be set before calling bind");
        if (this._value == null)
            throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");

        own(Bindings.bind(this._readonly, this._viewModel.readOnly));

        // A change to the model value rewrites the text unless the field has focus and its text
        // already converts to that value. With a converter that reads "007" as 7, typing "007"
        // sets the value to 7 after the debounce, and the text stays "007" instead of jumping to
        // the rendered form while the user types.
        own(Bindings.bindWithHandler(this._value, new Bindings.IHandler<T>() {
            @Override
            public void handle(T t) {
                T modelValue = null;
                try {
                    modelValue = CText.this._converter.convert(CText.this._viewModel.value.getValue());
                } catch (ConvertException e) {
                }

                if (!CText.this.getView().focused || !JDojoX.isEqual(modelValue, t))
                    CText.this._viewModel.value.setValue(CText.this._renderer.render(t));
            }
        }));

        return this;
    }

    /**
     * Pushes any pending updates to the model. Should be called when you need to retrieve a new value from the text view. This is a synchronous API to push updates
     * through.
     */
    public void flush() {
        this._delayedUpdate.flush();
    }

    @Overload
    public static <T> CText<T> create() {
        return create((HTMLElement) JSConstants.VOID);
    }

    /**
     * Creates a new text view
     * 
     * @param <T> The T Value of the display
     * @param domNode The dom node to create the text view with
     * @return a newly created text view
     */
    public static <T> CText<T> create(final HTMLElement domNode) {
        final TextView2.TextViewModel model = new TextView2.TextViewModel(new Bindable<String>(""),
                new Bindable<Boolean>(false),
                new Bindable<IStatus>(Status.OK_STATUS));
        final TextView2 view = new TextView2(new TextView2.TextViewParams(model), domNode);
        return new CText<T>(view, model);
    }
}
