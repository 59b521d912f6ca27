package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Mapper;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.IllegalStateException;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.Bindings.IAdapter;
import com.ibm.team.rtc.foundation.web.model.Bindings.IHandler;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.rtc.foundation.web.ui.views.tags.TagsView;
import com.ibm.team.rtc.foundation.web.ui.views.tags.TagsView.TagChangeEvent;
import com.ibm.team.rtc.foundation.web.ui.views.tags.TagsView.TagsViewModel;
import com.ibm.team.rtc.foundation.web.ui.views.tags.TagsView.TagsViewParams;

/**
 * Controller for the {@link TagsView}
 */
public class Tags<T> extends Controller {

    private TagsViewModel _viewModel;
    private IBindableList<T> _values;
    private IBindable<Promise<IList<T>>> _deferredValueSet;
    private IBindable<T[]> _valueSet;
    private IConverter<String, T> _converter;
    private IRenderer<T, String> _renderer;
    private IBindable<Boolean> _readonly = new Bindable<Boolean>(false);

    /**
     * The listeners below read _values and _converter only when a tag event fires, so values() and
     * converter() may be called after construction but must be called before the view fires any
     * tag event.
     */
    public Tags(TagsView view, TagsViewModel model) {
        super(view);

        _viewModel = model;

        owns(view.tagAdded.addListener(new ICallback<TagChangeEvent>() {

            @Override
            public void invokeCallback(TagChangeEvent callbackArg) {
                // Converted tags are inserted in order starting at tagIndex. A tag that fails
                // conversion is inserted as null and its message is stored under
                // "view-validation". Any later successful conversion clears that entry, even one
                // in the same batch. For example, tags ["a", "bad", "c"] end with no stored error.
                _values.addAllAt(callbackArg.tagIndex, new ArrayList<T>(dojo.map(callbackArg.tags,
                        new Mapper<String, T>() {

                            @Override
                            public T map(String element, int index, String[] array) {
                                try {
                                    T convertResult = _converter.convert(element);
                                    _status.clear("view-validation");
                                    return convertResult;
                                } catch (ConvertException e) {
                                    _status.put("view-validation", new Status(Severity.ERROR,
                                            e.getMessage()));
                                    return null;
                                }
                            }
                        })));
            }
        }));

        owns(view.tagRemoved.addListener(new ICallback<TagChangeEvent>() {

            @Override
            public void invokeCallback(TagChangeEvent callbackArg) {
                // Only the single entry at tagIndex is removed.
                _values.removeAt(callbackArg.tagIndex);
            }
        }));

        owns(view.tagChanged.addListener(new ICallback<TagChangeEvent>() {

            @Override
            public void invokeCallback(TagChangeEvent callbackArg) {
                try {
                    // Tags map to consecutive positions: tagIndex 2 with three tags modifies
                    // entries 2, 3 and 4.
                    for (int i = 0; i < callbackArg.tags.length; i++) {
                        _values.modify(callbackArg.tagIndex + i,
                                _converter.convert(callbackArg.tags[i]));
                    }
                } catch (ConvertException e) {
                    // Conversion errors are ignored here; remaining tags are not modified.
                }
            }
        }));

    }

    /**
     * Required by bind(). Used to turn raw tag strings from the view into values of T.
     */
    public Tags<T> converter(IConverter<String, T> converter) {
        _converter = converter;
        return this;
    }

    /**
     * Renderer converts values T into strings for display.
     * 
     * @param tagRenderer
     * @return Tags<T>
     */
    public Tags<T> renderer(IRenderer<T, String> tagRenderer) {
        _renderer = tagRenderer;
        return this;
    }

    /**
     * IBindable that controls whether the underlying list is read-only.
     * 
     * @param readonly IBindable (default is false).
     * @return Tags<T>
     */
    public Tags<T> readOnly(IBindable<Boolean> readonly) {
        _readonly = readonly;
        return this;
    }

    /**
     * IBindable of the validation status of this view-model. Note this is status provide by the
     * model, it is not string validation errors that occurred during the syntax checking of the
     * raw-string->model-value conversion process done by this view.
     * 
     * @param status
     * @return this for chaining
     */
    public Tags<T> validation(IBindable<IStatus> status) {
        _validation = status;
        return this;
    }

    /**
     * IBindableList is for tracking the selected tags.
     * 
     * @param listItems
     * @return Tags<T>
     */
    public Tags<T> values(IBindableList<T> listItems) {
        _values = listItems;
        return this;
    }

    /**
     * Collection of related values that can be set on an object. List items can choose from the
     * items in this valueSet.
     * 
     * @param valueSet IBindable<T[]> Collection of related values.
     * @return this for chaining
     */
    public Tags<T> valueSet(IBindable<T[]> valueSet) {
        _valueSet = valueSet;
        return this;
    }

    /**
     * For more information on valueSet see {@link #valueSet}.
     * 
     * @param valueSet IBindable<Promise<IList<T>>>
     * @return this for chaining
     */
    public Tags<T> deferredValueSet(IBindable<Promise<IList<T>>> valueSet) {
        _deferredValueSet = valueSet;
        return this;
    }

    @Override
    public TagsViewModel getViewModel() {
        return _viewModel;
    }

    /**
     * Requires converter, renderer and values, plus exactly one of valueSet or deferredValueSet.
     * Otherwise it throws IllegalStateException.
     */
    @Override
    public Tags<T> bind() {
        super.bind();
        if (_converter == null) {
            throw new IllegalStateException("converter must be set before calling bind");
        }

        if (_renderer == null) {
            throw new IllegalStateException("renderer must be set before calling bind");
        }

        if (_values == null) {
            throw new IllegalStateException("value must be set before calling bind");
        }

        if ((_valueSet == null) && (_deferredValueSet == null)) {
            throw new IllegalStateException("value set must be set before calling bind");
        }

        if ((_valueSet != null) && (_deferredValueSet != null)) {
            throw new IllegalStateException("Only one of valueset or deferredValueSet can be set before calling bind");
        }

        // With only a deferred set, the bindable starts as an empty array so the valueSet binding
        // below has a source. The promise fills it later.
        if (_valueSet == null) {
            _valueSet = new Bindable<T[]>(JSArrays.<T> create());
        }

        // One-way binding: the read-only flag flows from _readonly into the view model.
        owns(Bindings.bind(_readonly, _viewModel.readOnly));

        // Perhaps we can make the ListBindings on the same _values two-way at some point.
        owns(ListBindings.bindWithAdapter(_values, _viewModel.value, new IAdapter<T, String>() {

            @Override
            public String adapt(T t) {
                return _renderer.render(t);
            }
        }));

        owns(Bindings.bindWithAdapter(_valueSet, _viewModel.valueSet, new IAdapter<T[], String[]>() {

            @Override
            public String[] adapt(T[] in) {
                // A new array is built on each change, so an empty value set yields an empty
                // string array.
                String[] results = new String[0];
                for (T val : in) {
                    JSArrays.push(results, _renderer.render(val));
                }
                return results;
            }
        }));

        if (_deferredValueSet != null) {

            // Each promise set on _deferredValueSet replaces _valueSet when it resolves, and that
            // change reaches the view through the binding above. A rejection is only logged, and
            // the value set keeps its previous contents.
            owns(Bindings.bindWithHandler(_deferredValueSet, new IHandler<Promise<IList<T>>>() {

                @Override
                public void handle(Promise<IList<T>> promise) {

                    promise.then(new Promise.IDeferredHandler<IList<T>>() {

                        @Override
                        public IList<T> handle(IList<T> t) {
                            _valueSet.setValue(t.<T> toArray());
                            // Returning t passes the resolved list on to any later handlers in the
                            // chain.
                            return t;
                        }
                    }).otherwise(new Promise.IDeferredHandler<JSError>() {

                        @Override
                        public JSError handle(JSError object) {
                            Console.error(object);
                            return null;
                        }
                    });
                }
            }));

        }

        return this;
    }

    /**
     * Convenience method to build a tag list view & controller
     * 
     * @param params The parameters object must be set before calling.
     * @param domNode the view will be added to the domNode.
     * @return The newly created controller
     */
    public static <T> Tags<T> create(TagsViewParams params, HTMLElement domNode) {
        // The same model is handed to the view through params and to the controller, so both
        // observe one instance.
        TagsViewModel model = new TagsViewModel(new BindableList<String>(new ArrayList<String>()), new Bindable(
                new String[0]), new Bindable<Boolean>(false), new Bindable<IStatus>(Status.OK_STATUS),
                new Bindable<Boolean>(false));
        // params.model must be set before the TagsView is constructed.
        params.model = model;
        TagsView view = new TagsView(params, domNode);
        return new Tags<T>(view, model);
    }
}
