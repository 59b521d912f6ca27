/*
 * Base class for attribute presentations in the work item editor. It builds a view for one
 * attribute, and that view is either a read-only label or an editable view. createView delegates
 * to doCreateView. doCreateView picks _createReadOnlyView when the editor presentation is
 * read-only, and otherwise picks _createAttributeView, which subclasses override. If a subclass
 * flags the attribute's type as deprecated and the view is an AbstractView, createView then puts a
 * warning status on the view. The read-only path binds the attribute model to a label or list
 * controller, and that controller owns the bindables it creates.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CLabel;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Controller;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValueBindable;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public abstract class AttributePresentation extends WorkItemEditorPresentation {
    public _Widget createView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params,
            HTMLElement domNode) {
        _Widget view = doCreateView(context, params, domNode);
        // The warning is set only when the view is an AbstractView, so a null view from either
        // creation path passes through without a status.
        if (_isDeprecatedType(params.attributeModel.getAttributeTypeId()) && view instanceof AbstractView) {
            ((AbstractView) view).setStatus(new Status(Severity.WARNING, NLS.bind("Deprecated: This presentation does not support type ${0}",
                    params.attributeModel.getAttributeTypeId())));
        }
        return view;
    }

    protected _Widget doCreateView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params,
            HTMLElement domNode) {
        // This assumes the context carries a non-null editor presentation; its read-only flag
        // alone chooses the path.
        if (context.editorPresentation.isReadOnly()) {
            return _createReadOnlyView(context, params, domNode);
        }

        return _createAttributeView(context, params, domNode);
    }

    /**
     * The default flags no type as deprecated, so createView adds no warning unless a subclass
     * overrides this for particular type ids.
     */
    protected boolean _isDeprecatedType(String attributeTypeId) {
        return false;
    }

    protected _Widget _createReadOnlyView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params,
            HTMLElement domNode) {
        // This collects the bindables created below so they can be disposed together with the
        // controller that displays them.
        Destroyable destroyables = new Destroyable();
        AttributeType attributeType = params.attributeModel.getAttributeType();

        final ILabelProvider labelProvider;
        // For list attributes the label provider comes from the base (element) type, so each item
        // in the list is labelled on its own and not the list as a whole.
        if (attributeType instanceof ListAttributeType) {
            labelProvider = ((ListAttributeType) attributeType).getBaseType().getLabelProvider();
        } else {
            labelProvider = attributeType.getLabelProvider();
        }
        if (labelProvider != null) {
            IRenderer<Object, ILabel> renderer = new IRenderer<Object, ILabel>() {
                public ILabel render(Object item) {
                    return labelProvider.getLabel(item);
                }
            };

            Controller readOnlyLabel;
            if (attributeType instanceof ListAttributeType) {
                ArtifactList<Object> readOnlyLabelList = ArtifactList.create(domNode);

                AttributeModel<IList<Object>> attributeModel = (AttributeModel<IList<Object>>) params.attributeModel;
                // The list is bound with a constant true read-only flag, and the validation and
                // value bindables are owned by the shared Destroyable.
                readOnlyLabelList.readOnly(new Bindable<Boolean>(true)).renderer(renderer)
                        .sort(attributeType.getIdentifier() == "stringList")
                        .validation((IBindable) destroyables.own(new AttributeValidation(attributeModel)))
                        .values((IBindableList) destroyables.own(new BindableListValue<Object>(attributeModel))).bind();
                readOnlyLabel = readOnlyLabelList;
            } else {
                CLabel<Object> label = CLabel.create(domNode);
                label.validation((IBindable) destroyables.own(new AttributeValidation(params.attributeModel))).renderer(renderer)
                        .value((IBindable) destroyables.own(new AttributeValueBindable<>(params.attributeModel))).bind();
                readOnlyLabel = label;
            }
            // Handing the Destroyable to the controller ties the lifetime of the validation and
            // value bindables to the controller.
            readOnlyLabel.own(destroyables);
            return readOnlyLabel.getView();
        }
        // A type without a label provider yields no read-only view, and the caller receives null.
        return null;
    }

    protected _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params,
            HTMLElement domNode) {
        // The default has no editable view, so subclasses that support editing must override this.
        return null;
    }
}
