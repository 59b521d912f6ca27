/*
 * Builds the editor widget for list-valued item attributes. An ArtifactList is bound to the
 * attribute model through owned bindables for its values, read-only state and validation, and each
 * entry is rendered with the label provider of the list's base type. New entries are added through
 * a picker dialog chosen from the attribute type id. The dialog's selection is filtered against
 * the current values and handed back to the list as a promise. All bindables are collected in one
 * Destroyable that the list owns, so they are released together with the widget.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.mvvm.dialog.DialogLauncher;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class ItemListPresentation extends AttributePresentation {

    /**
     * The annotation carries the same literal as the field value, so the two must be changed
     * together.
     */
    @Inline("\"com.ibm.team.workitem.kind.itemList\"") //$NON-NLS-1$
    public static final String ID = "com.ibm.team.workitem.kind.itemList"; //$NON-NLS-1$

    @Override
    public _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        // Collects each bindable created below; it is handed to the list at the end so they are
        // destroyed with it.
        final Destroyable destroyables = new Destroyable();
        @SuppressWarnings("unchecked")
        final AttributeModel<IList<Item>> attributeModel = (AttributeModel<IList<Item>>) params.attributeModel;
        final String attributeTypeId = attributeModel.getAttributeTypeId();
        // Labels come from the element (base) type of the list type, since each rendered row is a
        // single Item.
        final ILabelProvider<Item> labelProvider = ((ListAttributeType) attributeModel.getAttributeType()).getBaseType().getLabelProvider();

        final ArtifactList<Item> itemList = ArtifactList.create(domNode);
        final BindableListValue<Item> values = (BindableListValue<Item>) destroyables.own(new BindableListValue<Item>(attributeModel));

        itemList.renderer(new IRenderer<Item, ILabel>() {
            public ILabel render(Item t) {
                return labelProvider.getLabel(t);
            }
        })
        .values(values)
        .readOnly((IBindable) destroyables.own(new AttributeReadOnly(attributeModel)))
        .validation((IBindable) destroyables.own(new AttributeValidation(attributeModel)))
        .allowNewValue(params.editorPresentation.allowAnyValue())
        .compact(new Bindable<Boolean>(attributeTypeId != "subscriptions")) //$NON-NLS-1$
        .icons(new Bindable<Boolean>(attributeTypeId != "subscriptions")) //$NON-NLS-1$
        .sort(attributeTypeId == "subscriptions") //$NON-NLS-1$
        .selector(new ArtifactList.IValuesSelector<Item>() {
            // Opens the picker and returns a promise that is settled from the dialog's close
            // callback, so the list receives the chosen items asynchronously.
            public Promise<Item[]> values() {
                final Deferred<Item[]> result = new Deferred<Item[]>();
                params.dialogLauncher.launchDialog(_getDialogType(attributeTypeId), attributeModel.getAttributeLabel(), new IPickerProvider.IOnCloseCallback2() {
                    public void onClose(Item[] items) {
                        JSError error = null;
                        IList<Item> resultValues = (IList<Item>) new ArrayList<Item>();
                        // Items already present in the bound values are dropped and recorded as an
                        // error; only new items are collected.
                        for (Item item : items) {
                            if(values.contains(item))
                                error = new JSError("Duplicate entries for item lists are not allowed."); //$NON-NLS-1$
                            else
                                resultValues.add(item);
                        }
                        // The duplicate error rejects only when nothing new remains: picking A and
                        // B while A is present resolves with [B], but picking only A rejects.
                        if (error != null && resultValues.isEmpty())
                            result.reject(error);
                        else
                            result.resolve((Item[]) resultValues.toArray());
                    }
                });
                return result;
            }
        }).bind();
        // Giving the Destroyable to the list ties disposal of the owned bindables to the widget's
        // lifetime.
        itemList.own(destroyables);
        return itemList.getView();
    }

    /**
     * Maps the attribute type id to a picker dialog type, with contributor lists and subscriptions
     * sharing the contributor picker. Any id other than these seven throws, so the selector can
     * open a dialog only for them.
     */
    protected DialogLauncher.DialogType _getDialogType(String attributeTypeId) {
        if (attributeTypeId == "itemList") //$NON-NLS-1$
            return DialogLauncher.DialogType.ITEM;
        if (attributeTypeId == "processAreaList") //$NON-NLS-1$
            return DialogLauncher.DialogType.PROCESS_AREA_PICKER;
        if (attributeTypeId == "projectAreaList") //$NON-NLS-1$
            return DialogLauncher.DialogType.PROJECT_AREA;
        if (attributeTypeId == "teamAreaList") //$NON-NLS-1$
            return DialogLauncher.DialogType.TEAM_AREA;
        if (attributeTypeId == "workItemList") //$NON-NLS-1$
            return DialogLauncher.DialogType.WORKITEM;
        if (attributeTypeId == "contributorList" || attributeTypeId == "subscriptions") //$NON-NLS-1$ //$NON-NLS-2$
            return DialogLauncher.DialogType.CONTRIBUTOR;
        throw new JavaScriptException("Cannot open picker for a non item-list attribute");
    }

    @Override
    public String getId() {
        return ID;
    }

}
