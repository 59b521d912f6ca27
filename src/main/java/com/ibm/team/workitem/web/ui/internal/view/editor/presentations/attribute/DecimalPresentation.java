/*
 * Builds the editing widget for decimal attributes as a CText controller over the given DOM node.
 * The controller is wired to the attribute model's read-only state, validation and value. A single
 * DecimalToStringBinder handles both conversion and rendering. The bindables are collected in a
 * Destroyable that the controller then owns, so their cleanup is tied to the controller.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CText;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValueBindable;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.DecimalToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class DecimalPresentation extends AttributePresentation {

    public static final String ID = "com.ibm.team.workitem.kind.decimal"; //$NON-NLS-1$

    @Override
    public _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        // Gathers the three bindables so they can be released together; the result of each own
        // call is cast back to IBindable before it goes to the controller.
        final Destroyable destroyables = new Destroyable();

        final CText<BigDecimal> text = CText.create(domNode);
        // One binder instance serves as both converter and renderer for this widget.
        DecimalToStringBinder binder = _getBinder();
        text.converter(binder);
        text.renderer(binder);
        text.readOnly((IBindable) destroyables.own(new AttributeReadOnly(params.attributeModel)));
        text.validation((IBindable) destroyables.own(new AttributeValidation(params.attributeModel)));
        text.value((IBindable) destroyables.own(new AttributeValueBindable<>(params.attributeModel)));
        // bind runs only after the converter, the renderer and all three bindables have been set.
        text.bind();

        // This ties the release of the bindables to the controller; otherwise nothing shown here
        // would release them.
        text.own(destroyables);
        return text.getView();
    }

    /**
     * Returns a new binder on each call, so no two widgets share one.
     */
    private DecimalToStringBinder _getBinder() {
        return new DecimalToStringBinder();
    }

    @Override
    public String getId() {
        return ID;
    }

}
