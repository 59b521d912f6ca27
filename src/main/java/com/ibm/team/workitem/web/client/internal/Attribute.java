/*
 * Wraps an attribute description from the server and runs the script-based value providers and
 * validators attached to it. The constructor turns each provider entry into a ScriptProvider keyed
 * by its type. Lookups then use the keys valueProvider and validator. getValue and validate create
 * the provider synchronously and fall back to the stored value or an OK status. validateValue may
 * first load the project area's provider scripts, and it always reports through a response
 * handler.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.api.common.providers.IValidator;
import com.ibm.team.workitem.api.common.providers.IValueProvider;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.ValueProviderDTO;
import com.ibm.team.workitem.web.model.types.AttributeTypes;

public class Attribute extends DojoObject {

	private static final String VALUE_PROVIDER = "valueProvider";

	private static final String VALIDATOR = "validator";

	private AttributeDTO _attribute;

	private JSMap<ScriptProvider<?>> _descriptors;

	/**
	 * Each provider's "configuration" property is parsed from JSON into a Context. A later entry
	 * with the same type replaces an earlier one in the map.
	 */
	public Attribute(AttributeDTO attribute) {
		_attribute = attribute;
		_descriptors = new JSMap<ScriptProvider<?>>();
		ValueProviderDTO[] valueProviders = _attribute.valueProvider;
		if (valueProviders != null) {
			for (int i = 0; i < valueProviders.length; i++) {
				ValueProviderDTO valueProvider = valueProviders[i];
				String propertyString = findPropertyValue(valueProvider.properties, "configuration");
				Context cfg = new Context(dojo.fromJson(propertyString), null);
				_descriptors.put(valueProvider.type, new ScriptProvider<Object>(cfg, valueProvider.scriptClass));
			}
		}

	}

	/**
	 * Returns the value of the first property whose key matches, or null when none does.
	 * properties must be non-null, because the loop reads it directly.
	 */
	private String findPropertyValue(Property[] properties, final String propertyKey) {
		for (Property property : properties) {
			if (property.key == propertyKey) {
				return property.value;
			}
		}
		return null;
	}

	public String getIdentifier() {
		return _attribute.id;
	}

	public String getLabel() {
		return _attribute.label;
	}

	public String getAttributeTypeId() {
		return _attribute.attributeTypeId;
	}

	/**
	 * True only when the dependent-attributes array exists and contains attributeId. A null array
	 * counts as having no dependencies.
	 */
	public boolean dependsOn(String attributeId) {
		String[] dependencies = _attribute.dependentAttributes;
		if (dependencies != null) {
			if (dojo.indexOf(dependencies, attributeId) > -1) {
				return true;
			}
			return false;
		}
		return false;
	}

	public ScriptProvider<IValueProvider<?>> getValueProvider() {
		return (ScriptProvider<IValueProvider<?>>) _descriptors.get(VALUE_PROVIDER);
	}

	public ScriptProvider<IValidator> getValidatorProvider() {
		return (ScriptProvider<IValidator>) _descriptors.get(VALIDATOR);
	}

	public boolean hasValueProvider() {
		if (_descriptors.get(VALUE_PROVIDER) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the value provider when one can be created. With no provider, the work item's stored
	 * value for this attribute is returned. When creating or running the provider throws, the
	 * exception is logged and the same stored value is returned.
	 */
	public Object getValue(IWorkItem workItem) {
		String attributeId = getIdentifier();
		ScriptProvider<IValueProvider<?>> descriptor = (ScriptProvider<IValueProvider<?>>) _descriptors
				.get(VALUE_PROVIDER);
		try {
			IValueProvider<?> valueProvider = (IValueProvider<?>) _createProvider(descriptor);
			if (valueProvider != null) {
				return valueProvider.getValue(attributeId, workItem, descriptor.getContext());
			}
		} catch (Exception e) {
			ExceptionHelper.logException(JSStrings.substitute("Problems executing value provider {0}",
					new String[] { descriptor.getScriptClass() }), e);
		}
		return workItem.getValue(attributeId);
	}

	/**
	 * Follows the same fallback as getValue. Without a validator the result is Status.OK_STATUS,
	 * and a validator that throws is logged and also yields OK.
	 */
	public IStatus validate(IWorkItem workItem) {
		String attributeId = getIdentifier();
		ScriptProvider<IValidator> descriptor = (ScriptProvider<IValidator>) _descriptors.get(VALIDATOR);
		try {
			IValidator validator = (IValidator) _createProvider(descriptor);
			if (validator != null) {
				return validator.validate(attributeId, workItem, descriptor.getContext());
			}
		} catch (Exception e) {
			ExceptionHelper.logException(JSStrings.substitute("Problems executing validator {0}",
					new String[] { descriptor.getScriptClass() }), e);
		}
		return Status.OK_STATUS;
	}

	public boolean hasValueSet() {
		return _attribute.hasValueSet;
	}

	public Object getNullValue() {
		return _attribute.nullValue;
	}

	public String[] getDependentAttributes() {
		String[] dependencies = _attribute.dependentAttributes;
		// Returns an empty array instead of null so callers can loop without a null check.
		return dependencies != null ? dependencies : new String[0];
	}

	public void getValueSet(WorkItem workItem,
			final ServiceResponseHandler<UIItemDTO[]> responseHandler) {	
		workItem.getValueSet(getIdentifier(), responseHandler);
	}

	public boolean isEnumeration() {
		return _attribute.isEnumeration;
	}

	/**
	 * Path for this attribute: for example, attribute "summary" yields ["attributes", "summary"].
	 */
	public String[] _getPath() {
		return new String[] { "attributes", getIdentifier() };
	}

	/**
	 * A null descriptor yields null instead of an exception, which getValue and validate treat as
	 * having no provider.
	 */
	private Object _createProvider(ScriptProvider<?> descriptor) throws Exception {
		return descriptor != null ? descriptor.instantiate() : null;
	}

	/**
	 * Resolves a provider instance in three steps. It first reuses a constructor cached on the
	 * descriptor. Otherwise it looks the script class up as a global object, and failing that it
	 * loads the project area's provider scripts and looks the class up again. When the descriptor
	 * has neither a constructor nor a script class, responseHandler is not called.
	 */
	private void _fetchProviders(String projectAreaId, final ScriptProvider<?> descriptor,
			final ServiceResponseHandler<Object> responseHandler) {
		if (descriptor.getConstructor() != null) {
			Object instance = Types.newInstance(descriptor.getConstructor(), new Object[0]);
			responseHandler.doCallback(instance);
		} else {
			if (descriptor.getScriptClass() != null) {
				final String clazz = descriptor.getScriptClass();
				Class<?> ctor = (Class<?>) dojo.getObject(clazz);
				if (ctor != null) {
					Object instance = Types.newInstance(ctor, new Object[0]);
					responseHandler.doCallback(instance);
					// Returning here skips the script fetch when the class is already defined
					// globally.
					return;
				}
				ScriptProviderClient.fetchProviderScripts(projectAreaId).then(new Promise.IDeferredHandler<Void>() {
					public Void handle(Void object) {
						// The constructor is cached on the descriptor, so later calls take the
						// first branch without fetching again.
						descriptor.setConstructor((Class<Object>) dojo.getObject(clazz));
						if (descriptor.getConstructor() == null) {
							String errorMessage = JSStrings.substitute("Failed to load ${0}", new Object[] { clazz });
							Console.error(errorMessage);
							TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
							data.message = errorMessage;
							responseHandler.doErrorCallback(data);
						} else {
							Object instance = Types.newInstance(descriptor.getConstructor(), new Object[0]);
							responseHandler.doCallback(instance);
						}
						return object;
					}
				}).otherwise(new Promise.IDeferredHandler<JSError>() {

					// A rejected fetch is only written to the console, and responseHandler
					// receives no callback in that case.
					public JSError handle(JSError object) {
						Console.error(object);
						return null;
					}
				});
			}
		}
	}

	/**
	 * Invokes any provider validation code and passes the provider-specified status to the response handler.
	 */
	public void validateValue(final WorkItem workItem, final ServiceResponseHandler<IStatus> responseHandler) {
		// With no validator configured, the handler receives OK at once. Otherwise the validator
		// is created asynchronously and run in the success callback.
		final ScriptProvider<?> descriptor = _descriptors.get(VALIDATOR);
		if (descriptor == null) {
			responseHandler.doCallback(Status.OK_STATUS);
		} else {
			ServiceResponseHandler<Object> providerCreationHandler = new ServiceResponseHandler<Object>(
					new ServiceResponseHandler.IServiceResponseCallback<Object>() {
						public void invoke(Object provider_) {
							IValidator validator = (IValidator) provider_;
							// Here an exception from the validator becomes an error callback
							// carrying a TeamRepositoryExceptionData, unlike validate, which logs
							// it and returns OK.
							try {
								final IStatus status = validator.validate(getIdentifier(), workItem,
										descriptor.getContext());
								responseHandler.doCallback(status);
							} catch (Exception e) {
								String errorMessage = JSStrings.substitute("Failed to validate", e);
								TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
								data.message = errorMessage;
								responseHandler.doErrorCallback(data);
							}
						}
					}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
						// Errors raised while loading the provider are passed straight on to the
						// caller's handler.
						public void invoke(TeamRepositoryExceptionData message) {
							responseHandler.doErrorCallback(message);
						}
					});
			_fetchProviders(workItem.getProjectAreaItemId(), descriptor, providerCreationHandler);
		}

	}

	/**
	 * Picks the segment name from the attribute type. String-based types give "content", except
	 * internalState and internalResolution, list types give "items", and everything else gives
	 * "id". For example, internalState moves on to the list check and gets "id" unless its type is
	 * a list type.
	 */
	public String getIdSegment() {
		String type = getAttributeTypeId();
		if (AttributeTypes.isStringBasedType(type) && !getIdentifier().equals("internalState")
				&& !getIdentifier().equals("internalResolution")) {
			return "content";
		}
		if (AttributeTypes.isListType(type)) {
			return "items";
		}
		return "id";
	}

}
