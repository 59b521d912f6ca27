/*
 * Builds the editor widget for an attribute that holds a list of string tags, in two forms. The
 * editable form is a Tags control bound to the attribute's current values, its allowed value set,
 * its read-only flag and its validation status. The read-only form is a label that renders the
 * whole list through the attribute type's label provider. In both forms, each bindable is
 * registered with a Destroyable, and that Destroyable is then handed to the widget, so tearing
 * down the widget also disposes of every bindable.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.ui.views.controller.CLabel;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Defaults;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.rtc.foundation.web.ui.views.controller.Tags;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValueBindable;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValueSetBindable;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class TagsPresentation extends AttributePresentation {

    /**
     * The annotation's string must stay identical to the field value, because getId reports this
     * ID for the presentation.
     */
    @Inline("\"com.ibm.team.workitem.kind.internal.tags\"")
    public static final String ID = "com.ibm.team.workitem.kind.internal.tags";

    @Override
    public _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {

        // Collects every bindable created below so they can be disposed of as one unit once the
        // widget takes ownership of it.
        final Destroyable destroyables = new Destroyable();

        Tags<String> attributeTags = Tags.<String>create(domNode);
        // Unchecked cast: this presentation assumes the attribute's value is a list of strings.
        final AttributeModel<IList<String>> attributeModel = (AttributeModel<IList<String>>) params.attributeModel;

        // Each bindable is wrapped in destroyables.own, and the result is cast back to the type
        // each setter expects. The value set is built from the uncast params.attributeModel.
        // bind() comes last, after the converter, renderer and all bindables are configured.
        attributeTags.converter(Defaults.<String>converter())
        			 .renderer(Defaults.<String>renderer())
                     .values((IBindableList<String>) destroyables.own(new BindableListValue<String>(attributeModel)))
    			     .deferredValueSet((IBindable<IList<String>>) destroyables.own(new AttributeValueSetBindable<String>(params.attributeModel)))
                     .readOnly((IBindable<Boolean>) destroyables.own(new AttributeReadOnly(attributeModel)))
                     .validation((IBindable<IStatus>) destroyables.own(new AttributeValidation(attributeModel))).bind();
        // Transfers ownership so that destroying the Tags widget also destroys the four bindables
        // created above.
        attributeTags.own(destroyables);
        return attributeTags.getView();
    }

    @Override
    protected _Widget _createReadOnlyView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        final Destroyable destroyables = new Destroyable();
       
        @SuppressWarnings("unchecked")
        AttributeModel<IList<String>> attributeModel = (AttributeModel<IList<String>>) params.attributeModel;
               
        // The label provider turns the entire tag list into a single label, rather than one label
        // per tag.
        final ILabelProvider<IList<String>> labelProvider = attributeModel.getAttributeType().getLabelProvider();
        final CLabel<IList<String>> readOnlyTagsList = CLabel.<IList<String>> create(domNode);
        
        // Only validation and the current value are bound here, because the label offers no
        // editing, value set or read-only toggle.
        readOnlyTagsList.validation((IBindable<IStatus>) destroyables.own(new AttributeValidation(params.attributeModel)))
                        .renderer(new IRenderer<IList<String>, ILabel>(){
                             public ILabel render(IList<String> t) {
                                 return labelProvider.getLabel(t);
                             }
                         })
                        .value((IBindable<IList<String>>)destroyables.own(new AttributeValueBindable<IList<String>>(attributeModel))).bind();
        
        readOnlyTagsList.own(destroyables);
        return (_Widget) readOnlyTagsList.getView();
    }

    @Override
    public String getId() {
        // Same literal as the ID constant above.
        return ID;
    }
}
