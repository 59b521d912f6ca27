/*
 * Builds the editor for an attribute holding a list of strings, using an ArtifactList bound to the
 * attribute model. Values are displayed through the label provider of the list's base type and
 * read back as label text. Read-only state, validation and the values themselves come from
 * bindables created on the attribute model. When the attribute has a value set, values can also be
 * chosen through a picker dialog, and new values may be entered as well.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ConvertException;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IConverter;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue2;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class StringListPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.stringList\"")
    public final static String ID = "com.ibm.team.workitem.kind.stringList"; //$NON-NLS-1$

    /**
     * TYPE is the same literal as ID.
     */
    @Inline("\"com.ibm.team.workitem.kind.stringList\"")
    public final static String TYPE = ID;

    /**
     * Every bindable created here is registered in one Destroyable, which is handed to the list at
     * the end so all of them are released along with it.
     */
    @Override
    public _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> viewParams, HTMLElement domParent) {
        Destroyable destroyables = new Destroyable();
        
        ArtifactList<String> list = ArtifactList.create(domParent);
        
        @SuppressWarnings("unchecked")
        final AttributeModel<IList<String>> attributeModel = (AttributeModel<IList<String>>)viewParams.attributeModel;
        // Assumes the attribute type is a ListAttributeType; its base type's label provider turns
        // each string element into a displayed label.
        final ILabelProvider<String> labelProvider = ((ListAttributeType)attributeModel.getAttributeType()).getBaseType().getLabelProvider();
        // own returns the object it registers, which is why the result is cast back before
        // bindable() is used.
        final BindableListValue2<String> values = (BindableListValue2<String>) destroyables.own(new BindableListValue2<String>(attributeModel, false));
        final AttributeViewModel.AttributeViewModelParams<?> params = viewParams;
        // The selector is installed only for attributes with a value set; without one there is no
        // picker and values are typed in.
        if (attributeModel.hasValueSet()) {
            list.selector(new ArtifactList.IValuesSelector<String>(){
                public Promise<String[]> values() {
                    // The deferred is resolved only when the picker closes, with the names of the
                    // items it reports, e.g. picking items named a and b resolves to [a, b]. If
                    // onClose is never called the promise stays pending.
                    final Deferred<String[]> result = new Deferred<String[]>();
                    params.dialogLauncher.createValueSetPickerDialog(attributeModel.getAttributeId(),
                            attributeModel.getAttributeLabel(), new IPickerProvider.IOnCloseCallback() {

                                @Override
                                public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
                                    result.resolve(dojo.map(
                                            value.toArray(),
                                            new dojo.Mapper<IPickerProvider.ModifiedItem, String>() {

                                                @Override
                                                public String map(IPickerProvider.ModifiedItem element, int index, IPickerProvider.ModifiedItem[] array) {
                                                    return element.name;
                                                }
                                            }));
                                }
                            });
                    return result;
                }
            });
        }
        
        // Converter and renderer are inverses: a string is rendered to a label through the label
        // provider, and a label is converted back by taking its text. The list also accepts values
        // outside the set, is editable and keeps entries sorted.
        list.converter(new IConverter<ILabel, String>() {
            @Override
            public String convert(ILabel t) throws ConvertException {
                return t.getLabel();
            }
        })
        .renderer(new IRenderer<String, ILabel>() {
            @Override
            public ILabel render(String context) {
                return labelProvider.getLabel(context);
            }
        })
        .readOnly((IBindable) destroyables.own(new AttributeReadOnly(attributeModel)))
        .validation((IBindable) destroyables.own(new AttributeValidation(attributeModel)))
        .values(values.bindable())
        .allowNewValue(true)
        .editable(true)
        .sort(true)
        .bind();

        // Hands ownership of the registered bindables to the list so they are destroyed with it.
        list.own(destroyables);
        
        return list.getView();
    }

    @Override
    public String getId() {
        return ID;
    }
}
