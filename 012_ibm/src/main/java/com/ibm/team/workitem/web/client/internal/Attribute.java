/*
 * Wraps an attribute DTO for the web work item client, exposing its identity, type and value-set
 * metadata and running the script-based providers configured for it. The constructor turns each
 * value provider entry into a ScriptProvider keyed by its type, so the "valueProvider" and
 * "validator" keys decide which lookups succeed. getValue and validate run providers synchronously
 * and fall back to the work item's stored value or an OK status. validateValue instead loads the
 * provider script asynchronously through _fetchProviders before validating. Value sets themselves
 * are fetched through the WorkItem.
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
    private static final String VALUE_PROVIDER = "valueProvider"; //$NON-NLS-1$
    private static final String VALIDATOR = "validator"; //$NON-NLS-1$

    /**
     * Passed as a string in the contributorLimit parameter of each batched value-set request built
     * by ValueSetProvider.
     */
    public static final int CONTRIBUTOR_LIMIT = 50;

    private AttributeDTO _attribute;
    /**
     * Script providers keyed by the type string of each value provider DTO, so a later entry with
     * the same type replaces an earlier one; only the keys VALUE_PROVIDER and VALIDATOR are read
     * back.
     */
    private JSMap<ScriptProvider<?>> _descriptors;

    public Attribute(AttributeDTO attribute) {
        _attribute = attribute;
        _descriptors = new JSMap<ScriptProvider<?>>();

        // A DTO without value providers leaves the map empty, so every provider lookup returns
        // null and getValue and validate use their fallbacks.
        if (attribute.valueProvider != null) {
            for (int i = 0; i < attribute.valueProvider.length; i++) {
                ValueProviderDTO valueProvider = attribute.valueProvider[i];

                // The configuration property holds JSON that is parsed into the Context handed to
                // the provider on each call; the Context gets null as its second argument here.
                String propertyString = findPropertyValue(valueProvider.properties, "configuration"); //$NON-NLS-1$
                Context cfg = new Context(dojo.fromJson(propertyString), null);

                _descriptors.put(valueProvider.type, new ScriptProvider<IValueProvider<?>>(cfg, valueProvider.scriptClass));
            }
        }
    }

    /**
     * Linear scan that returns the value of the first property whose key matches, or null when
     * none does.
     */
    private String findPropertyValue(Property[] properties, String propertyKey) {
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
     * True when the id appears in dependentAttributes; dojo.indexOf gives -1 when it is absent,
     * and a null dependency list counts as no dependencies.
     */
    public boolean dependsOn(String attributeId) {
        String[] dependencies = _attribute.dependentAttributes;

        if (dependencies != null) {
            return dojo.indexOf(dependencies, attributeId) > -1;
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
     * Runs the value provider if one is registered and returns its result as is, even null.
     * Without a provider, or when creating or running it throws, the error is logged and the work
     * item's own stored value is returned instead.
     */
    public Object getValue(IWorkItem workItem) {
        String attributeId = getIdentifier();
        ScriptProvider<?> descriptor = (ScriptProvider<?>) _descriptors.get(VALUE_PROVIDER);

        try {
            // A new provider instance is created on every call; _createProvider returns null when
            // no descriptor is registered, which skips straight to the fallback.
            IValueProvider<?> valueProvider = (IValueProvider<?>) _createProvider(descriptor);
            if (valueProvider != null) {
                return valueProvider.getValue(attributeId, workItem, descriptor.getContext());
            }
        } catch (Exception e) {
            ExceptionHelper.logException(JSStrings.substitute("Problems executing value provider {0}", new String[] { descriptor.getScriptClass() }), e); //$NON-NLS-1$
        }

        return workItem.getValue(attributeId);
    }

    /**
     * Mirrors getValue: the validator runs synchronously and its status is returned, but OK_STATUS
     * is reported when no validator is registered or it throws, so a failing validator never marks
     * the attribute invalid here.
     */
    public IStatus validate(IWorkItem workItem) {
        String attributeId = getIdentifier();
        ScriptProvider<?> descriptor = (ScriptProvider<?>) _descriptors.get(VALIDATOR);
        try {
            IValidator validator = (IValidator) _createProvider(descriptor);
            if (validator != null) {
                return validator.validate(attributeId, workItem, descriptor.getContext());
            }
        } catch (Exception e) {
            ExceptionHelper.logException(JSStrings.substitute("Problems executing validator {0}", new String[] { descriptor.getScriptClass() }), e); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }


    public boolean hasValueSet() {
        return _attribute.hasValueSet;
    }

    public Object getNullValue() {
        return _attribute.nullValue;
    }

    /**
     * Return an array of attribute IDs representing the attributes that this attributes value set depends on.
     * 
     * @return String[] attribute ID array; an empty array is returned if there are no dependent attributes.
     */
    public String[] getDependentAttributes() {
        String[] dependencies = _attribute.dependentAttributes;
        return (dependencies != null) ? dependencies : new String[0];
    }

    public void getValueSet(WorkItem workItem, ServiceResponseHandler<UIItemDTO[]> responseHandler) {
        workItem.getValueSet(getIdentifier(), responseHandler);
    }

    public boolean isEnumeration() {
        return _attribute.isEnumeration;
    }

    /**
     * Path segments that address this attribute, for example ["attributes", "summary"] for an
     * attribute whose id is summary.
     */
    public String[] _getPath() {
        return new String[] { "attributes", //$NON-NLS-1$
                getIdentifier() };
    }

    private Object _createProvider(ScriptProvider<?> descriptor) throws Exception {
        if (descriptor != null) {
            return descriptor.instantiate();
        }
        return null;
    }

    /**
     * Resolves a provider instance and hands it to responseHandler. It tries the constructor
     * cached on the descriptor first, then a global object found by the script class name through
     * dojo.getObject, and finally loads the project area's provider scripts and looks the name up
     * again.
     */
    private void _fetchProviders(String projectAreaId, final ScriptProvider<?> descriptor, final ServiceResponseHandler<Object> responseHandler) {
        if (descriptor.getConstructor() != null) {
            Object instance = Types.newInstance(descriptor.getConstructor(), new Object[0]);
            responseHandler.doCallback(instance);
            return;
        }

        if (descriptor.getScriptClass() != null) {
            final String clazz = descriptor.getScriptClass();

            final Class<?> ctor = (Class<?>) dojo.getObject(clazz);
            if (ctor != null) {
                Object instance = Types.newInstance(ctor, new Object[0]);
                responseHandler.doCallback(instance);
                return;
            }

            ScriptProviderClient.fetchProviderScripts(projectAreaId).then(new Promise.IDeferredHandler<Void>() {
                @Override
                public Void handle(Void v) {
                    // Caching the constructor on the descriptor lets later calls take the first
                    // branch and skip both the lookup and the script fetch.
                    descriptor.setConstructor((Class<?>) dojo.getObject(clazz));

                    // The scripts loaded but did not define the class, so the failure goes to the
                    // error callback instead of an instance.
                    if (descriptor.getConstructor() == null) {
                        String errorMessage = JSStrings.substitute("Failed to load ${0}", new Object[] { clazz }); //$NON-NLS-1$
                        Console.error(errorMessage);

                        TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
                        data.message = errorMessage;

                        responseHandler.doErrorCallback(data);
                    } else {
                        Object instance = Types.newInstance(descriptor.getConstructor(), new Object[0]);
                        responseHandler.doCallback(instance);
                    }
                    return v;
                }
            }).otherwise(new Promise.IDeferredHandler<JSError>() {
                @Override
                public JSError handle(JSError object) {
                    // A rejected script fetch is written to the console.
                    Console.error(object);
                    return null;
                }
            });

        }
    }

    /**
     * Execute this attribute's validator provider using the passed WorkItem. An {@link IStatus} instance is returned in responseHandler. If status has a severity of WARNING or ERROR then the attribute failed its validator check.
     * 
     * @param workItem WorkItem
     * @param responseHandler ServiceResponseHandler<IStatus>
     */
    public void validateValue(final WorkItem workItem, final ServiceResponseHandler<IStatus> responseHandler) {
        final ScriptProvider<?> descriptor = (ScriptProvider<?>) _descriptors.get(VALIDATOR);

        if (descriptor == null) {
            // No validator ... return ok
            responseHandler.doCallback(Status.OK_STATUS);
            return;
        }

        // Bridges provider creation to validation: a created instance is validated against the
        // work item. A thrown validator exception and a provider-loading failure both reach the
        // caller's error callback as TeamRepositoryExceptionData.
        ServiceResponseHandler<Object> providerCreationHandler = new ServiceResponseHandler<Object>(new ServiceResponseHandler.IServiceResponseCallback<Object>() {
            public void invoke(Object provider) {
                IValidator validator = (IValidator) provider;

                try {
                    IStatus status = validator.validate(getIdentifier(), workItem, descriptor.getContext());
                    responseHandler.doCallback(status);
                } catch (Exception e) {
                    String errorMessage = JSStrings.substitute("Failed to validate", e); //$NON-NLS-1$
                    TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
                    data.message = errorMessage;

                    responseHandler.doErrorCallback(data);
                }
            }
        }, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData data) {
                responseHandler.doErrorCallback(data);
            }
        });

        // The project area id selects which provider scripts are fetched when the class is not yet
        // loaded.
        _fetchProviders(workItem.getProjectAreaItemId(), descriptor, providerCreationHandler);

    }

    /**
     * Chooses the property name that carries this attribute's value. String-based types give
     * "content", except the ids internalState and internalResolution, which go on to the later
     * checks; list types give "items"; everything else gives "id". For example, a string-typed
     * attribute with id summary yields "content".
     */
    public String getIdSegment() {
        String type = getAttributeTypeId();
        if (AttributeTypes.isStringBasedType(type) && !getIdentifier().equals("internalState") && !getIdentifier().equals("internalResolution")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return "content"; //$NON-NLS-1$
        }

        if (AttributeTypes.isListType(type)) {
            return "items"; //$NON-NLS-1$
        }

        return "id"; //$NON-NLS-1$
    }
}
