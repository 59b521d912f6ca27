package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.Util;
import com.ibm.team.workitem.web.mvvm.model.providers.ContributorDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers.ContributorProposalProvider;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.ContributorToComboBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Overrides doCreateView, so read-only presentations get this combo with isStaticReadOnly set
 * instead of the base label view.
 */
public class ContributorPresentation extends AttributePresentation {

    public final static @Inline("\"com.ibm.team.workitem.kind.contributor\"")
    String ID = "com.ibm.team.workitem.kind.contributor";

    @Override
    protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params,
            final HTMLElement domNode) {
        final QueryableComboView view = _createView(context, params, domNode);
        final AttributeViewModel<Contributor> viewModel = new AttributeViewModel<Contributor>((AttributeViewModel.AttributeViewModelParams<Contributor>) params);
        viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));

        // Destroying the view also destroys the view model, so the listeners below are released
        // with it.
        view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$
        // Selection and model value are kept in sync in both directions, and value-set changes
        // replace the combo's input.
        view.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AbstractView.ViewChangedEvent<QueryableComboAction> viewChangedEvent) {
                viewModel.setValue(viewChangedEvent.value);
            }
        });
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.setValue(viewValueChangedEvent.newValue);
            }
        });
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>() {
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> viewValueChangedEvent) {
                view.setInput(viewValueChangedEvent.currentValue, viewValueChangedEvent.newValueSet);
            }
        });
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                view.setDynamicReadOnly(isReadOnly);
            }
        });

        // The configured warning is read once, at creation. When none is configured, the
        // replacement status is OK_STATUS.
        final String warningMessage = context.editorPresentation.getProperty(PresentationProperty.WARNING_MESSAGE);
        final IStatus ownerOutsideTeam = warningMessage != null ? new Status(Severity.WARNING, warningMessage) : Status.OK_STATUS;

        // Only the NONAPPLICABLE_VALUE_STATUS instance, compared by identity, is replaced. So when
        // no warning is configured, a non-applicable owner is shown as OK.
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            public void invokeCallback(IStatus validity) {
                // a non-applicable value is reported with the configured warning instead
                validity = validity == Util.NONAPPLICABLE_VALUE_STATUS ? ownerOutsideTeam : validity;
                view.setStatus(validity);
            }
        });

        return view;
    }

    /**
     * The type id is not used; every contributor attribute gets the same binder.
     */
    private IViewModelBinder<QueryableComboAction, Contributor> _getBinder(String attributeTypeId) {
        return new ContributorToComboBinder();
    }

    private QueryableComboView _createView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        QueryableComboView.QueryableComboViewParams comboParams = new QueryableComboView.QueryableComboViewParams();
        comboParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        comboParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        // Proposals come from a data provider built for this attribute.
        comboParams.proposalProvider = new ContributorProposalProvider(new ContributorDataProvider(params.attributeModel._getAttribute()));
        // The contributor picker is limited to the working copy's project area and titled with the
        // attribute label.
        comboParams.pickerContext = new IPickerProvider.PickerContext().id(PickerDelegate.PickerId.CONTRIBUTOR)
                .attributeLabel(context.editorPresentation.getAttributeLabel()).projectAreaId(context.editorContext.workingCopy.getProjectAreaItemId());

        return new QueryableComboView(comboParams, domNode);
    }

    public String getId() {
        return ID;
    }
}
