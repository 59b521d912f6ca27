/*
 * Looks up the picker descriptions the server offers for a project area and link type, chooses the
 * one matching a requested picker type, and opens it as a remote item picker dialog inside a given
 * parent node. findAndOpenPicker sends an asynchronous request; its success callback runs the
 * returned array through findPicker and hands the match to openPicker, while failures go only to
 * the test log. The project id, parent node and logger are set once at construction and shared by
 * both steps. A picked result reaches the caller's callback first and is then logged as JSON.
 */
package com.ibm.team.calm.foundation.web.calmdialogs.testapp;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.PickerResult;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.RemoteItemPickerParameters;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient.ParmsGetPickerDescription;
import com.ibm.team.calm.foundation.web.client.dtos.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.web.client.dtos.PickerType;

public class RemoteItemPickerOpener extends DojoObject {


    public static class RemoteItemPickerTestObjectParams extends _Widget._WidgetParameters {

        public String projectId;
		public Node parentContainer;
		public ITestLog logger;
    }

    private String fProjectID;
	private Node fParentContainer;
	private final ITestLog fLogger;

    /**
     * Copies the three settings from the params object; the logger is final and is used by both
     * the failure path and the result logging.
     */
    public RemoteItemPickerOpener(RemoteItemPickerTestObjectParams params) {
    	this.fProjectID = params.projectId;
    	this.fParentContainer = params.parentContainer;
    	this.fLogger = params.logger;
    }
    
    

    /**
     * Returns before any picker opens: the dialog is opened later, inside the onSuccess callback,
     * so the caller learns the outcome only through pickerResultCallback or the log. A null
     * serviceDoc leaves serviceDocumentUrl unset on the request.
     */
    public void findAndOpenPicker(String itemLinkType, String serviceDoc, final PickerType pickerType, 
    		final RemoteItemPicker.IPickerResultCallback pickerResultCallback) {

		ParmsGetPickerDescription parms = new ParmsGetPickerDescription();
		parms.projectAreaItemId = this.fProjectID;
		parms.itemLinkType = itemLinkType;
    	if (serviceDoc != null) {
    		parms.serviceDocumentUrl = serviceDoc;
    	}
    	
		@SuppressWarnings("rawtypes")
		JSMap<IServiceResponseCallback> context = new JSMap<IServiceResponseCallback>();
        context.put("onSuccess", new IServiceResponseCallback<PickerDescriptionDTO[]>() {
			@Override
			public void invoke(PickerDescriptionDTO[] result) {
				// When no description has the requested type, findPicker yields null and
				// openPicker shows an alert instead of a dialog.
				openPicker(findPicker(result, pickerType), pickerResultCallback);
			}
        });
        context.put("onFailure", new IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData error) {
            	// On failure the error is only written to the log; pickerResultCallback is never
            	// called.
            	fLogger.handleError(error);
            }
    	});
        
        @SuppressWarnings("rawtypes")
		ServiceResponseHandler<PickerDescriptionDTO[]> sh = new ServiceResponseHandler<PickerDescriptionDTO[]>((JSMap)context, "onSuccess", "onFailure");
		CALMFoundationClient.getAllPickerDescriptions(sh, parms);
    }

    
	/**
	 * Maps the description's title, size hints, namespace and URL onto the dialog parameters,
	 * optionally adding a debug flag to the URL when the page itself was loaded with debug=true.
	 */
	public void openPicker(PickerDescriptionDTO pickerDescription, final RemoteItemPicker.IPickerResultCallback pickerResultCallback) {
	
		if (pickerDescription == null) {
			BrowserEnvironment.window.alert("No picker available.");
			return;
		}
		
	    String pickerUrl = pickerDescription.url;
	    
	    // adjust URL for easier debugging
	    if (BrowserEnvironment.window.location.search.indexOf("debug=true") != -1) {
	    	String querySeparator = "";
	    	int qIndex = pickerUrl.indexOf('?');
	    	if (qIndex == -1) {
	    		querySeparator = "?";
	    		qIndex = pickerUrl.indexOf('#');
	    		if (qIndex == -1) {
	    			qIndex = pickerUrl.length();
	    		}
	    	} else {
	    		qIndex++;  // after '?'
	    	}
	    	// insert debug=true at start of query string
	    	pickerUrl = pickerUrl.substring(0, qIndex) + querySeparator + "debug=true&" + pickerUrl.substring(qIndex);
	    }
		
		RemoteItemPickerParameters args = new RemoteItemPickerParameters();
		args.dialogTitle = pickerDescription.title;
		args.secondaryTitle = "";
		args.height = pickerDescription.heightHint;
		args.width = pickerDescription.widthHint;
		args.namespace = pickerDescription.namespace;
		args.pickerURL = pickerUrl;
		// Wraps the caller's callback so each result is logged after the caller has handled it.
		args.onOk = new RemoteItemPicker.IPickerResultCallback() {
			@Override
			public void onResult(PickerResult[] result) {
				pickerResultCallback.onResult(result);
				fLogger.log("Picker result: " + dojo.toJson(result, true));
			}
		};
		args.parentElement = this.fParentContainer;
		
		// substitute fills ${0}, ${1} and ${2} from the array in order, so the size is logged as
		// width first, then height.
		fLogger.log(JSStrings.substitute("Opening ${0}, size: [${1}, ${2}]", 
						new String[] { pickerUrl, pickerDescription.widthHint, pickerDescription.heightHint }));
		
		@SuppressWarnings("unused")
		RemoteItemPicker picker = new RemoteItemPicker(args);
	}


	/**
	 * Linear scan returning the first description whose pickerType equals the requested one by
	 * reference; an empty array, or one with no match, yields null.
	 */
	private PickerDescriptionDTO findPicker(PickerDescriptionDTO[] pickerDescriptions, PickerType pickerType) {
		for (PickerDescriptionDTO pickerDescription : pickerDescriptions) {
			if (pickerDescription.pickerType == pickerType) {
				return pickerDescription;
			}
		}
		return null;
	}

}
