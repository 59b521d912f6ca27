package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.ui.views.LabelView;

/**
 * Label control
 * 
 * @param <T> The type of the value to be used to work out how to render the label
 */
public class CLabel<T> extends Controller {

    private final LabelView.LabelViewModel _viewModel;
    private IBindable<T> _value;
    private IRenderer<T, ILabel> _renderer;
    /**
     * These are used when icons() or compact() is not called, and at bind() they are bound into
     * the view model in place of the initial values set by create().
     */
    private IBindable<Boolean> _compact = new Bindable<Boolean>(true);
    private IBindable<Boolean> _icons = new Bindable<Boolean>(true);

    /**
     * The constructor should not be called directly, use the {@link #create()} API.
     * 
     * @param view the view being controlled
     * @param model the model of data to be rendered by view
     */
    public CLabel(LabelView view, LabelView.LabelViewModel model) {
        super(view);

        this._viewModel = model;
    }

    @Override
    public LabelView.LabelViewModel getViewModel() {
        return this._viewModel;
    }

    /**
     * Sets a renderer for this label
     * 
     * @param renderer
     * @return this label
     */
    public CLabel<T> renderer(IRenderer<T, ILabel> renderer) {
        this._renderer = renderer;
        return this;
    }

    /**
     * Sets a validation status for displaying a validation error with this associated label
     * 
     * @param validation A bindable status with errors and warnings
     * @return this label
     */
    public CLabel<T> validation(IBindable<IStatus> validation) {
        this._validation = validation;
        return this;
    }

    /**
     * Sets the value for the label
     * 
     * @param value to be rendered by the label
     * @return this label
     */
    public CLabel<T> value(IBindable<T> value) {
        this._value = value;
        return this;
    }

    /**
     * Sets the boolean to determine whether icons should be used or not
     * 
     * @param icons to be set or not set
     * @return this label
     */
    public CLabel<T> icons(IBindable<Boolean> icons) {
        this._icons = icons;
        return this;
    }

    /**
     * Sets the boolean to determine whether the compact form should be used or not
     * 
     * @param compact to be set or not set
     * @return this label
     */
    public CLabel<T> compact(IBindable<Boolean> compact) {
        this._compact = compact;
        return this;
    }

    /**
     * Binds the view to the data set on this label
     * 
     * @return this label
     */
    @Override
    public CLabel<T> bind() {
        super.bind();
        // Only renderer and value are required; validation, icons and compact may be left unset.
        if (this._renderer == null)
            throw new com.ibm.jdojox.util.IllegalStateException("renderer must be set before calling bind");
        if (this._value == null)
            throw new com.ibm.jdojox.util.IllegalStateException("value must be set before calling bind");

        // Every change to the value is passed through the renderer into the view model's label.
        // The value bindable is captured here, so calling value() after bind() has no effect. The
        // renderer is read on each change.
        owns(new IDestroyable[] { Bindings.bindWithAdapter(this._value, this._viewModel.value, new Bindings.IAdapter<T, ILabel>() {
            @Override
            public ILabel adapt(final T t) {
                return CLabel.this._renderer.render(t);
            }
        }) });

        // Icons and compact are optional. Their bindables are bound as they stand when bind()
        // runs, so replacing them afterwards does not reach the view.
        owns(new IDestroyable[] { Bindings.bind(this._icons, this._viewModel.icons) });
        owns(new IDestroyable[] { Bindings.bind(this._compact, this._viewModel.compact) });

        return this;
    }

    @Overload
    public static <T> CLabel<T> create() {
        return create((HTMLElement) JSConstants.VOID);
    }

    /**
     * Creates a new label control
     * 
     * @param <T> The type of the value to be used to work out how to render the label
     * @param domNode
     * @return a newly created label
     */
    public static <T> CLabel<T> create(final HTMLElement domNode) {
        // The label stays EMPTY_LABEL until bind() renders the value.
        final LabelView.LabelViewModel model = new LabelView.LabelViewModel(new Bindable<ILabel>(Label.EMPTY_LABEL),
                new Bindable<Boolean>(true),
                new Bindable<Boolean>(false),
                new Bindable<IStatus>(Status.OK_STATUS));
        final LabelView view = new LabelView(new LabelView.LabelViewParams(model), domNode);
        return new CLabel<T>(view, model);
    }

}
