/*
 * Builds a text view for one work item attribute and links it both ways to an attribute view
 * model, whose binder is picked from the attribute's type id. _createAttributeView makes the view
 * through _createView and sets the binder from _getBinder. It then sends view edits to the model,
 * and sends the model's value, sync, read-only and validity changes back to the view. Integer and
 * long attributes get a fixed read-only view, HTML types count as deprecated, and any other
 * unsupported type id makes _getBinder throw.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.TextView;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.IntegerToStringBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.LongToStringBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.RichTextToStringBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.StringToStringBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

/**
 * Presents String, Integer, Long, and deprecated Rich Text attributes in a text view.
 * Integer and Long attributes are always shown read-only.
 *
 */
public class StringPresentation extends AttributePresentation {

	public static final @Inline("\"com.ibm.team.workitem.kind.string\"") String ID= "com.ibm.team.workitem.kind.string"; //$NON-NLS-1$

	@Override
	protected _Widget _createAttributeView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams attrViewModel, HTMLElement containerNode) {

		final TextView textView= _createView(context, containerNode);
		final AttributeViewModel<String> viewModel= new AttributeViewModel<String>(attrViewModel);
		// An unsupported type id throws here, after the TextView has already been created in the
		// container.
		viewModel.setBinder(_getBinder(attrViewModel.attributeModel.getAttributeTypeId()));

		// Destroying the view also destroys its view model, so the model's listeners do not
		// outlive the view.
		textView.onDestroy(Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$

		// attach listeners
		textView.onValueChanged(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
			@Override
			public void invokeCallback(AbstractView.ViewChangedEvent<String> event) {
				// Edits the user makes in the view become the model's value.
				viewModel.setValue(event.value);
			}
		});
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<String>>() {
			@Override
			public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<String> viewValueChangedEvent) {
				// A change of value coming from the model is shown in the view.
				textView.setValue(viewValueChangedEvent.newValue);
			}
		});

		viewModel.addSyncModelListener(new CallBacks.ICallback<String>() {

			@Override
			public void invokeCallback(String viewValue) {
				// The view is re-synced with the value the model hands over.
				textView.syncView(viewValue);
			}
		});


		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean isReadOnly) {
				// This read-only state follows the model at runtime, apart from the fixed
				// isStaticReadOnly set in _createView.
				textView.setDynamicReadOnly(isReadOnly);
			}
		});

		viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
			@Override
			public void invokeCallback(IStatus validity) {
				textView.setStatus(validity);
			}
		});

		return textView;
	}
	
	/**
	 * Override this function to add binder types for the different attribute types
	 */
	protected IViewModelBinder _getBinder(String attributeTypeId) {
		// String types are checked first, so an id found in both STRING_TYPES and HTML_TYPES gets
		// a StringToStringBinder. For example, "integer" misses this list and gets an
		// IntegerToStringBinder.
		if (JSArrays.indexOf(AttributeTypes.STRING_TYPES, attributeTypeId) != -1) {
			return new StringToStringBinder();
		} else if (attributeTypeId == "integer"){ //$NON-NLS-1$
			return new IntegerToStringBinder();
		} else if (attributeTypeId == "long"){ //$NON-NLS-1$
			return new LongToStringBinder();
		}  else if (JSArrays.indexOf(AttributeTypes.HTML_TYPES, attributeTypeId) != -1) {
			return new RichTextToStringBinder();
		} 
		// An id in neither list and not "integer" or "long" ends up here, and the message names
		// that id.
		throw new RuntimeException("AttributeType " + attributeTypeId + " is not supported by this presentation")
		;
	}

	/**
	 * A String presentation can be used to handle deprecated "html" attribute types
	 */
	@Override
	protected boolean _isDeprecatedType(String attributeTypeId) {
		// Only ids listed in HTML_TYPES are reported as deprecated.
		if (JSArrays.indexOf(AttributeTypes.HTML_TYPES, attributeTypeId) != -1) {
			return true;
		}
		return false;
	}
	
	protected TextView _createView(WorkItemEditorPresentation.InstantiateContext context, HTMLElement containerNode) {
		final TextView.TextViewParams params= new TextView.TextViewParams();
		params.ariaLabel= context.editorPresentation.getAttributeLabel();
		// The label and the fixed read-only flag come from the editor presentation.
		params.isStaticReadOnly= context.editorPresentation.isReadOnly();

		String attributeTypeId= context.editorPresentation.getAttribute().getAttributeTypeId();
		
		// The type id is read from the presentation's attribute here, not from the view model
		// params. Integer and long views are always read-only, even when the editor itself is
		// editable.
		if (attributeTypeId == "integer" || attributeTypeId == "long" ) { //$NON-NLS-1$ //$NON-NLS-2$
			params.isStaticReadOnly = true;
		}
		return new TextView(params, containerNode);
	}

	@Override
	public String getId() {
		return ID;
	}

}
