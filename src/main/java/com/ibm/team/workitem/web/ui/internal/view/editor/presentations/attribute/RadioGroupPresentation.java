/*
 * Shows an enumeration or type attribute as a radio group bound directly to the AttributeModel,
 * without an AttributeViewModel. Separate bindables supply the value, the set of options, the
 * read-only state and validation. Each option object is turned into a RadioViewElement by a binder
 * chosen from the normalized attribute type id. All bindables are collected in one Destroyable
 * owned by the group, so they are released with it.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.rtc.foundation.web.ui.views.controller.RadioGroup;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValueBindable;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.LiteralToRadioGroupBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.TypeToRadioBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class RadioGroupPresentation extends AttributePresentation {
    @Inline("\"" + RadioGroupPresentation.ID + "\"")
    public static final String ID = "com.ibm.team.workitem.kind.radiogroup";

    @Override
    public _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        // Collects every bindable created below so that a single destroy releases all of them.
        Destroyable destroyables = new Destroyable();
        RadioGroup<Object> radioGroup = RadioGroup.create(domNode);
        final AttributeModel attributeModel = params.attributeModel;
        final IViewModelBinder<RadioViewElement, Object> binder = (IViewModelBinder<RadioViewElement, Object>) this._getBinder(attributeModel.getAttributeTypeId());
        // The renderer converts each option through the binder, and the options come from the
        // value-set bindable. bind() is called last, after value, options, read-only and
        // validation have all been configured.
        radioGroup.renderer(new IRenderer<Object, RadioViewElement>() {
            public RadioViewElement render(Object t) {
                return binder.asViewValue(t);
            }
        }).value(destroyables.own(new AttributeValueBindable<Object>(attributeModel))).deferredValueSet(destroyables.own(new AttributeValueSetArrayBindable<Object>(attributeModel))).readOnly(destroyables.own(new AttributeReadOnly(attributeModel)))
                .validation(destroyables.own(new AttributeValidation(attributeModel))).bind();
        // Handing the Destroyable to the group ties the bindables' lifetime to the radio group.
        radioGroup.own(destroyables);
        return radioGroup.getView();
    }

    private IViewModelBinder<RadioViewElement, ?> _getBinder(String attributeTypeId) {
        // The type id is normalized first, so the comparisons below only need to match the two
        // normalized names.
        attributeTypeId = AttributeTypes.normalize(attributeTypeId);
        if ("enumeration" == attributeTypeId) {
            return new LiteralToRadioGroupBinder();
        } else if ("type" == attributeTypeId) {
            return new TypeToRadioBinder();
        } else {
            // Any other attribute type fails here with a RuntimeException when the view is
            // created.
            throw new RuntimeException("RatioGroup presentation cannot be used with an attribute of type " + attributeTypeId);
        }
    }

    public String getId() {
        return ID;
    }
}
