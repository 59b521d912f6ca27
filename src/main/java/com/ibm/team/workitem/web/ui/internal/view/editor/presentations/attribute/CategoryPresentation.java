package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.CategoryDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.view.ComboWithButtonView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.SlashBasedIndentProvider;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.CategoryToComboBinder;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * The editable view is a category combo with a "Guess Category" button; read-only presentations
 * fall back to the base label view.
 */
public class CategoryPresentation extends AttributePresentation {

    public static final @Inline("\"com.ibm.team.workitem.kind.internal.category\"")
    String ID = "com.ibm.team.workitem.kind.internal.category";

    @Override
    protected _Widget _createAttributeView(final InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        IViewModelBinder<QueryableComboAction, Category> binder = _getBinder(params.attributeModel.getAttributeTypeId());
        final AttributeViewModel<Category> viewModel = new AttributeViewModel<Category>((AttributeViewModel.AttributeViewModelParams<Category>) params);
        viewModel.setBinder(binder);

        final ComboWithButtonView view = _createView(context, binder, viewModel, domNode);

        // Destroying the view also destroys the view model, so the listeners below are released
        // with it.
        view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
        // User selection flows into the view model, and model value changes flow back into the
        // combo, keeping both in sync.
        view.combo.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<QueryableComboAction> viewChangedEvent) {
                viewModel.setValue(viewChangedEvent.value);
            }
        });
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.combo.setValue(viewValueChangedEvent.newValue);
            }
        });
        // When the set of choices changes, the combo gets the new set together with the current
        // value.
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.combo.setInput(viewValueChangedEvent.currentValue, viewValueChangedEvent.newValueSet);
            }
        });
        // Dynamic read-only follows the model, while static read-only was fixed when the view was
        // created.
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                view.setDynamicReadOnly(isReadOnly);
            }
        });
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                view.setStatus(validity);
            }
        });

        return view;
    }

    private ComboWithButtonView _createView(final InstantiateContext context, IViewModelBinder<QueryableComboAction, Category> binder,
            final AttributeViewModel<Category> viewModel, HTMLElement domNode) {

        QueryableComboView.QueryableComboViewParams comboParams = new QueryableComboView.QueryableComboViewParams();
        comboParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        comboParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        comboParams.indentProvider = new SlashBasedIndentProvider();

        // The combo gets no DOM node of its own; ComboWithButtonView places it in domNode together
        // with the button.
        QueryableComboView comboView = new QueryableComboView(comboParams, null);

        Button button = new Button(new Button.ButtonParameters().title("Guess Category").imgClass(Sprites.cssClassName(ImagePool.GUESS_CATEGORY))
                .onClick(new IEventHandler<MouseEvent>() {
                    public void handle(MouseEvent event) {
                        // The proxy is read at click time, so the guess uses the working copy as
                        // it is at that moment.
                        WorkItemProxy wip = context.editorContext.workingCopy._getProxy();

                        WorkItemClient.guessCategory(
                                new ServiceResponseHandler(
                                        new ServiceResponseHandler.IServiceResponseCallback<CategoryDTO>() {
                                            public void invoke(CategoryDTO result) {
                                                // A null result leaves the value unchanged.
                                                // Otherwise the DTO is converted with the
                                                // attribute's null value as fallback and set on the
                                                // attribute model.
                                                if (result != null) {
                                                    viewModel.getAttributeModel().setValue(
                                                            AttributeTypes.toValue2(viewModel.getAttributeModel().getAttributeType(), result,
                                                                    (Category) viewModel.getAttributeModel().getNullValue()));
                                                }
                                            }
                                        },
                                        new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                                            public void invoke(TeamRepositoryExceptionData error) {
                                                // Shows the server message when there is one, and a
                                                // fixed text otherwise.
                                                BrowserEnvironment.window.alert(error.message != null ? error.message
                                                        : "Guessing the category did not achieve a result."); //$NON-NLS-1$
                                            }
                                        }), wip);
                    }
                }));

        return new ComboWithButtonView(new ComboWithButtonView.ComboWithButtonViewParams(comboView, button), domNode);
    }

    /**
     * The type id is not used; every category attribute gets the same binder.
     */
    private IViewModelBinder<QueryableComboAction, Category> _getBinder(String attributeTypeId) {
        return new CategoryToComboBinder();
    }

    public String getId() {
        return ID;
    }
}
