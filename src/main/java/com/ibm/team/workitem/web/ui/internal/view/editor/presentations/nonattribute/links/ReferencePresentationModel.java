package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;

/**
 * 
 * Model class for any reference presentation
 * 
 */
public class ReferencePresentationModel extends Destroyable {

	private IBindableList<IReference>	_presentationReferences;
	private IBindable<Boolean>			_isReadOnly;
	private IEndPointDescriptor			_configuredEndpoint;

	public ReferencePresentationModel(final EditorPresentation editorPresentation,
			final WorkItemReferences workItemReferences, Promise<IList<IEndPointDescriptor>> linkTypes) {
		_presentationReferences = new BindableList<IReference>();
		// The model stays read-only until the link types resolve. After that, the flag follows the
		// configured endpoint's isUserWriteable().
		_isReadOnly = new Bindable<Boolean>(true);
		// otherwise() is attached to the promise that then() returns, so errors thrown in this
		// handler are only logged. That includes the RuntimeException from _getConfiguredEndPoint.
		// In that case the list stays empty, the endpoint stays unset and the model stays
		// read-only.
		linkTypes.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
			public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
				_configuredEndpoint = _getConfiguredEndPoint(editorPresentation, object);

				// The endpoint is guaranteed to be an existing endpoint in WorkItemReferences for which there is a link
				// type available
				final IBindableList<IReference> _modelReferences = workItemReferences.getReferences(_configuredEndpoint);
				// Owning the binding ties its lifetime to this model, so destroying the model
				// unbinds it.
				ReferencePresentationModel.this.own(ListBindings.bind(_modelReferences, _presentationReferences));
				ReferencePresentationModel.this.own(_presentationReferences.onListChanged().addListener(
						new CallBacks.ICallback<IBindableList.ChangeEvent<IReference>>() {
							public void invokeCallback(IBindableList.ChangeEvent<IReference> callbackArg) {
								// This listener also sees changes that the binding copies in from
								// the model list. Only when the two lists differ, meaning the user
								// edited the presentation list, is a change pushed back to
								// WorkItemReferences.
								if (!JDojoX.isEqual(_presentationReferences, _modelReferences)) {
									if (callbackArg.type == IBindableList.ChangeType.REMOVE) {
										// Only single-element removals are expected here. Elements
										// beyond the first would not be removed from
										// WorkItemReferences.
										assert callbackArg.count == 1;
										workItemReferences.remove(_configuredEndpoint, callbackArg.elements[0]);
									}
									// Ignore insertion
								}
							}

						}));
				_isReadOnly.setValue(!_configuredEndpoint.isUserWriteable());
				return object;
			}
		}).otherwise(new Promise.IDeferredHandler<JSError>() {

			public JSError handle(JSError object) {
				Console.error(object);
				return object;
			}
		});
	}

	/**
	 * This stays unset until the linkTypes promise resolves.
	 */
	public IEndPointDescriptor getConfiguredEndpoint() {
		return _configuredEndpoint;
	}

	public IBindableList<IReference> getReferences() {
		return _presentationReferences;
	}

	public IBindable<Boolean> isReadOnly() {
		return _isReadOnly;
	}

	protected IEndPointDescriptor _getConfiguredEndPoint(EditorPresentation editorPresentation,
			IList<IEndPointDescriptor> object) {

		// Example: "a/b" splits into ["a","b"] and matches the first descriptor with link type "a"
		// and endpoint "b". For "a" or "a/", the first symmetric descriptor of link type "a" is
		// returned.
		String endPoint = editorPresentation.getProperty(PresentationProperty.ENDPOINT_ID);

		// Two possible configuration options via a string
		// Option 1: "linktypeId" - in this case the endpoint is undefined and the link type must be symmetric
		// Option 2: "linktypeId/endpointId" - in this case the endpointid is the one provided

		if (endPoint == null) {
			// Programming error
			throw new com.ibm.jdojox.util.IllegalArgumentException("ReferencePresentation should be configured with an endpoint"); //$NON-NLS-1$
		}

		String[] split = JSStrings.split(endPoint, "/"); //$NON-NLS-1$

		// Try to locate an endpoint
		for (IEndPointDescriptor ed : object) {
			if (ed.getLinkTypeId() == split[0]) {
				String configuredEndPointId = split[1];
				if (configuredEndPointId != null && configuredEndPointId != "") { //$NON-NLS-1$
					// if there is an endpoint just go with it
					if (configuredEndPointId == ed.getEndpointId()) {
						return ed;
					}
				} else {
					// If there is no endpoint then the linktype should be symmetric
					if (ed.isSymmetric()) {
						return ed;
					}
				}
			}
		}
		// This is reached when no descriptor matches the link type and endpoint rules above.
		throw new RuntimeException("Invalid end point - " + endPoint); //$NON-NLS-1$
	}

}
