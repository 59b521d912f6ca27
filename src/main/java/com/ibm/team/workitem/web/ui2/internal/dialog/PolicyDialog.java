/*
 * Declares a templated Dojo widget for policy dialogs, together with the parameter classes that
 * configure it. PolicyDialogParameters carry the OK label, the OK and cancel handlers and the
 * request working copy for the constructor. Presentation parameter classes describe child parts,
 * with message and list variants extending a shared base. The constructor body is empty, and every
 * other widget method is native, so no widget behaviour is written in Java.
 */
package com.ibm.team.workitem.web.ui2.internal.dialog;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.cache.internal.PolicyRequestProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.ui2.internal.widget.DialogListWidget;

@Stub
public class PolicyDialog extends _Widget implements _Templated
{
	PolicyRequestProxy workingCopy;
	HTMLElement okButton;
	String dialogTitle;
	public String height;
	public String width;
	String secondaryTitle;

	public static class PolicyDialogParameters extends _WidgetParameters{
		public String okLabel;
		/**
		 * okButtonHandler is an untyped Object, unlike onOk and onCancel, which are deferred
		 * handlers over Object.
		 */
		public Object okButtonHandler;
		public Deferred.IDeferredHandler<Object> onOk;
		public Deferred.IDeferredHandler<Object> onCancel;
		public PolicyRequestProxy workingCopy;
	}

	public static class PolicyDialogListItem extends _WidgetParameters {
		public String id;
		public String iconUrl; 		//iconURL for list icons
		public String label;		//display label for the list item. For radio button, this the name of the button 
		public String message;  	// message to be displayed  
		public String details;		// details to be displayed
		public boolean isDisabled;	// disable the list item? 
	}

	/**
	 * Carries the OK button as an HTMLButtonElement, while the dialog's own okButton field is
	 * typed only as HTMLElement.
	 */
	public static class EnableOkButtonParameters extends _WidgetParameters
	{
		public HTMLButtonElement okButton;
		public PolicyRequestProxy workingCopy;
		public PolicyDialog parentWidget;
	}

	/**
	 * Unlike PolicyDialogParameters, its workingCopy is a WorkItemProxyClient rather than a
	 * PolicyRequestProxy, and initialize on the presentation parameters receives this type.
	 */
	public static class PolicyDialogInitializeParameters extends DojoObject {
		public PolicyDialogCaller caller;
		public WorkItemProxyClient workingCopy;
	}

	public static class PolicyDialogCaller {
		public _Widget parentWidget;
	}

	public static class PolicyDialogPresentationParameter extends _WidgetParameters {
		public String id;
		public boolean isWide;
		public String widget;
		public String attributeId;
		public String width;
		public String height;				
		public String label;		
		
		/**
		 * Does nothing here, and neither the message nor the list subclass overrides it, so
		 * calling it on them also has no effect.
		 */
		public void initialize(PolicyDialogInitializeParameters parms){
			// to be optionally implemented in subclasses
		}
	}

	public static class PolicyDialogMessagePresentationParameter extends PolicyDialogPresentationParameter
	{
		public String message;
		public int severity;
		public int iconSize;
	}

	public static class PolicyDialogListPresentationParameter extends PolicyDialogPresentationParameter{
		public String widgetCssClass; // radio group CSS class
		public Object[] possibleValues;
		public UIItemDTO currentValue;
		public boolean isCurrentValueDisabled;
		public String messageSelector;
		public String detailsSelector;
		public boolean isErrorList;
		public int size;
		
		public Deferred.IDeferredHandler<Object> onClick;
		/**
		 * A handler that is called on double click.
		 */
		public Deferred.IDeferredHandler<Object> onDoubleClick;
		
		/**
		 * Callback that is called when the DialogListWidget is loaded.
		 */
		public Deferred.IDeferredHandler<DialogListWidget> onLoading;
	}
	
	public PolicyDialog (PolicyDialogParameters parameters) {
		// Stub
	}
	
	public native _Widget getChildWidget(String id);
	
	public native boolean isOkButtonDisabled ();
	
	protected native void _handleOkClick(final Object base);
	
	protected native void _handleCancelClick();
	
}
