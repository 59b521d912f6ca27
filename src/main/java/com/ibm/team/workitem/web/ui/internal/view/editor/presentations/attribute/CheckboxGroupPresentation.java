/*
 * Shows an enumeration-list attribute as a group of checkboxes, one for each allowed literal. The
 * widget is built on the given DOM node and given a renderer and four bindables tied to the
 * attribute model, then bound. All the bindables belong to one owner, and the widget owns that
 * owner, so their lifetime ends with the widget's.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CheckboxGroup;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeArrayValueBindable;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.LiteralToRadioGroupBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class CheckboxGroupPresentation extends AttributePresentation {
	
    @Override
	public _Widget _createAttributeView(
		WorkItemEditorPresentation.InstantiateContext context,
		final AttributeViewModel.AttributeViewModelParams<?> params,
		HTMLElement domNode
    ) {
    	Destroyable destroyables;
    	
    	// Gathers every bindable created below so they can all be destroyed together.
    	destroyables = new Destroyable();

    	final CheckboxGroup<ILiteral> checkboxGroup = CheckboxGroup.create(domNode);
        final LiteralToRadioGroupBinder binder = new LiteralToRadioGroupBinder();

        // This unchecked cast takes the attribute's value to be a list of literals, and the value
        // bindable below depends on that element type.
        @SuppressWarnings("unchecked")
		final AttributeModel<IList<ILiteral>> attributeModel = (AttributeModel<IList<ILiteral>>) params.attributeModel;
        
        // The chained setup must be finished before bind(). The value holds the checked literals,
        // deferredValueSet supplies the options asynchronously, and readOnly and validation follow
        // the model's state.
        checkboxGroup
        	.renderer(new IRenderer<ILiteral, RadioViewElement>() {
				// The literal binder turns each literal into its checkbox view element.
				public RadioViewElement render(ILiteral t) {
					return binder.asViewValue(t);
				}
        	})
            .value((IBindable<ILiteral[]>) destroyables.own(
            		new AttributeArrayValueBindable<ILiteral>(attributeModel)))
            .deferredValueSet((IBindable<Promise<ILiteral[]>>) destroyables.own(new AttributeValueSetArrayBindable<>(params.attributeModel)))
            .readOnly((IBindable<Boolean>) destroyables.own(new AttributeReadOnly(attributeModel)))
            .validation((IBindable<IStatus>) destroyables.own(new AttributeValidation(attributeModel)))
            .bind();

        // Because the widget owns the group of bindables, destroying the widget also destroys all
        // four of them, including the value-set listener.
        checkboxGroup.own(destroyables);
        
		return checkboxGroup.getView();
	}

    /**
     * The inlined text must stay the same as the constant's value.
     */
    @Inline("\"com.ibm.team.workitem.kind.enumerationList\"")
	public static final String ID = "com.ibm.team.workitem.kind.enumerationList";

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation#getId()
	 */
	@Override
	public String getId() {
		// Identifies this presentation with the enumeration-list kind.
		return ID;
	}
	
}
