/*
 * Builds the editor widget for a list of enumeration literals. An ArtifactList view is bound to
 * the attribute model through bindables for the list contents, the read-only state and validation.
 * Typed labels are converted to literals, and literals are rendered back through the element
 * type's label provider. A picker dialog is used to choose values, and getId reports this
 * presentation's kind id.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ConvertException;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IConverter;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.api.common.ILiteral;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.model.Literal;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeReadOnly;
import com.ibm.team.workitem.web.mvvm.model.bindables.AttributeValidation;
import com.ibm.team.workitem.web.mvvm.model.bindables.BindableListValue;
import com.ibm.team.workitem.web.mvvm.model.bindables.EnumerationListBindableValue;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class EnumerationListPresentation extends AttributePresentation {

    @Inline("\"com.ibm.team.workitem.kind.enumerationListPicker\"")
    public static final String ID = "com.ibm.team.workitem.kind.enumerationListPicker"; //$NON-NLS-1$
    
    @Override
	public _Widget _createAttributeView(
			final WorkItemEditorPresentation.InstantiateContext context,
			final AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement node) {
    	    	
		// Gathers every bindable created below so they are destroyed together once the view owns
		// this holder.
		final Destroyable destroyables = new Destroyable();
		@SuppressWarnings("unchecked")
		final AttributeModel<IList<ILiteral>> attributeModel = (AttributeModel<IList<ILiteral>>)params.attributeModel;
		final ListAttributeType listType = (ListAttributeType)attributeModel.getAttributeType();
		@SuppressWarnings("unchecked")
		final ILabelProvider<ILiteral> labelProvider = (ILabelProvider<ILiteral>)listType.getBaseType().getLabelProvider();
		
		final ArtifactList<ILiteral> view = ArtifactList.create(node);
		final BindableListValue<ILiteral> values = destroyables.own(new EnumerationListBindableValue(attributeModel));
		
		view.converter(new IConverter<ILabel, ILiteral>() {
			public ILiteral convert(ILabel t) throws ConvertException {
				// Text that matches the empty string maps to the shared empty literal rather than
				// a new one.
				if(t.getLabel() == "")
					return Literal.EMPTY_LITERAL;
				// Any other label becomes a new literal, with the label text passed as both
				// constructor arguments and the label's icon kept.
				return (ILiteral)new Literal(t.getLabel(), t.getLabel()).iconUrl(t.getIconUrl());
			}
		})
		.renderer(new IRenderer<ILiteral, ILabel>() {
			public ILabel render(ILiteral t) {
				return labelProvider.getLabel(t);
			}
		})
		.values(values)
		.readOnly((IBindable) destroyables.own(new AttributeReadOnly(attributeModel)))
		.validation((IBindable) destroyables.own(new AttributeValidation(attributeModel)))
		.allowNewValue(params.editorPresentation.allowAnyValue())
		.selector(new ArtifactList.IValuesSelector<ILiteral>() {
			public Promise<ILiteral[]> values() {
				final Deferred<ILiteral[]> result = new Deferred<ILiteral[]>();
				// The dialog receives an unmodifiable view of the current values, and the deferred
				// is returned unresolved until the dialog's callback supplies the chosen literals.
				params.dialogLauncher.createEnumerationListPicker(attributeModel.getAttributeId(), Collections.unmodifiableList(values), new CallBacks.ICallback<ILiteral[]>() {
					@Override
					public void invokeCallback(ILiteral[] arg) {
						result.resolve(arg);						
					}
				});
				return result;
			}
		})
		.bind();
		// Ties the bindables' lifetime to the view's.
		view.own(destroyables);
		return view.getView();

	}

    @Override
    public String getId() {
        return ID;
    }

}
