/*
 * Bridges the internal attribute-value-provider interfaces to providers written as scripts. Each
 * entry point builds a ProviderCall, which loads the script class named in the configuration into
 * the project area's script environment and wraps the work item and configuration as API facades.
 * It then invokes the matching script method and routes any failure through handleException, which
 * always throws TeamRepositoryException. Value and value-set results are then converted into the
 * attribute's Java representation. Most entry points split their monitor into two units, one for
 * setup and one for conversion, and mark the caller's monitor done in a finally block.
 */
package com.ibm.team.workitem.shared.common.internal.valueProviders;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.api.common.connectors.ConnectorException;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.api.common.providers.Literal;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderDescriptor;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderRegistry;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ICondition;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IDefaultValueProvider;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IFilteredValueSetProvider;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IValidator;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IValueProvider;
import com.ibm.team.workitem.common.internal.attributeValueProviders.IValueSetProvider;
import com.ibm.team.workitem.common.internal.attributeValueProviders.Messages;
import com.ibm.team.workitem.common.internal.attributeValueProviders.ValueSetLiteral;
import com.ibm.team.workitem.common.internal.scripting.WorkItemAPIType;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.shared.common.internal.ScriptEnvironmentManager;
import com.ibm.team.workitem.shared.common.internal.scripting.facades.ContextAPIType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * One script-backed implementation serves six provider roles. The role depends on which API
 * interface ProviderCall asks ScriptUtilities.newInstance to instantiate.
 */
public class ScriptAttributeValueProvider implements IValueProvider<Object>,
        IDefaultValueProvider<Object>, IValueSetProvider<Object>, IFilteredValueSetProvider<Object>,
        IValidator, ICondition {

    @Override
    public Object getValue(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon,
            IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        // Two units of work: one for building the provider call (script environment and
        // instantiation) and one for converting the result.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        try {
            ProviderCall<com.ibm.team.workitem.api.common.providers.IValueProvider> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.IValueProvider>(
                com.ibm.team.workitem.api.common.providers.IValueProvider.class, attribute,
                workItem, workItemCommon, configuration, subMonitor.newChild(1));
            // Null here can only mean the script returned null, because handleException never
            // returns normally. Convert then maps null to the attribute type's null value.
            Object value = null;
            try {
                value = provider.fProvider.getValue(provider.fAttributeId, provider.fWorkItem,
                    provider.fContext);
            } catch (Exception e) {
                handleException(e);
            }
            return convert(attribute, value, workItemCommon.getAuditableCommon(),
                subMonitor.newChild(1));
        } finally {
            // The caller's monitor is completed even when setup, the script or the conversion
            // throws.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    @Override
    public Object getDefaultValue(IAttribute attribute, IWorkItem workItem,
            IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor)
            throws TeamRepositoryException {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        try {
            ProviderCall<com.ibm.team.workitem.api.common.providers.IDefaultValueProvider> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.IDefaultValueProvider>(
                com.ibm.team.workitem.api.common.providers.IDefaultValueProvider.class, attribute,
                workItem, workItemCommon, configuration, subMonitor.newChild(1));
            Object value = null;
            try {
                value = provider.fProvider.getDefaultValue(provider.fAttributeId, provider.fWorkItem,
                    provider.fContext);
            } catch (Exception e) {
                handleException(e);
            }
            // Uses the same conversion as getValue, so a default value and a computed value of the
            // same script output come out identical.
            return convert(attribute, value, workItemCommon.getAuditableCommon(),
                subMonitor.newChild(1));
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    @Override
    public List<Object> getValueSet(IAttribute attribute, IWorkItem workItem,
            IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor)
            throws TeamRepositoryException {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        try {
            ProviderCall<com.ibm.team.workitem.api.common.providers.IValueSetProvider> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.IValueSetProvider>(
                com.ibm.team.workitem.api.common.providers.IValueSetProvider.class, attribute,
                workItem, workItemCommon, configuration, subMonitor.newChild(1));
            List<?> values = null;
            try {
                values = provider.fProvider.getValueSet(provider.fAttributeId, provider.fWorkItem,
                    provider.fContext);
            } catch (Exception e) {
                handleException(e);
            }
            // Each element is converted on its own, and elements that convert to null are left out
            // of the result.
            return convert(attribute, values, workItemCommon.getAuditableCommon(),
                subMonitor.newChild(1));
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    @Override
    public List<Object> getFilteredValueSet(IAttribute attribute, IWorkItem workItem,
        IWorkItemCommon workItemCommon, IConfiguration configuration, String filter,
        IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
        try {
            // The filtered script API is used only when the configuration's "script" child has
            // filtered set to "true" in any letter case. For example, "TRUE" takes the filtered
            // path, while a missing child, a missing setting or "yes" falls back to the full value
            // set and ignores the filter string.
            IConfiguration classCfg = configuration.getChild("script"); //$NON-NLS-1$
            String filtered = classCfg != null ? classCfg.getString("filtered") : null; //$NON-NLS-1$
            if (filtered == null || !filtered.equalsIgnoreCase("true")) { //$NON-NLS-1$
                // The fallback gets one unit of this method's two-unit monitor, and the outer
                // finally still completes the caller's monitor.
                return getValueSet(attribute, workItem, workItemCommon, configuration,
                    subMonitor.newChild(1));
            }

            ProviderCall<com.ibm.team.workitem.api.common.providers.IFilteredValueSetProvider> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.IFilteredValueSetProvider>(
                com.ibm.team.workitem.api.common.providers.IFilteredValueSetProvider.class,
                attribute, workItem, workItemCommon, configuration, subMonitor.newChild(1));
            List<?> values = null;
            try {
                // The filter text reaches the script exactly as the caller passed it.
                values = provider.fProvider.getFilteredValueSet(provider.fAttributeId,
                    provider.fWorkItem, provider.fContext, filter);
            } catch (Exception e) {
                handleException(e);
            }
            return convert(attribute, values, workItemCommon.getAuditableCommon(),
                subMonitor.newChild(1));
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    @Override
    public IStatus validate(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon,
        IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

        // Unlike the value methods, validate hands the caller's monitor straight to setup without
        // splitting it.
        ProviderCall<com.ibm.team.workitem.api.common.providers.IValidator> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.IValidator>(
            com.ibm.team.workitem.api.common.providers.IValidator.class, attribute, workItem,
            workItemCommon, configuration, monitor);
        com.ibm.team.rtc.foundation.api.common.IStatus status = null;

        try {
            status = provider.fProvider.validate(provider.fAttributeId, provider.fWorkItem,
                provider.fContext);
        } catch (Exception e) {
            handleException(e);
        }
        // The plug-in id of the descriptor registered for this configuration becomes the plug-in
        // id of the returned Eclipse status.
        AttributeValueProviderDescriptor descriptor = AttributeValueProviderRegistry.getInstance()
                .getProviderDescriptor(configuration);
        // Only the severity and the message of the script's status are carried over into the
        // Eclipse Status.
        return new Status(getSeverity(status), descriptor.getOriginatingPluginId(),
                status.getMessage());
    }

    @Override
    public boolean matches(IWorkItem workItem, IWorkItemCommon workItemCommon,
        IConfiguration configuration, IProgressMonitor monitor)
        throws TeamRepositoryException {
        // A condition has no attribute, so the project area can come only from the work item.
        ProviderCall<com.ibm.team.workitem.api.common.providers.ICondition> provider = new ProviderCall<com.ibm.team.workitem.api.common.providers.ICondition>(
            com.ibm.team.workitem.api.common.providers.ICondition.class, null, workItem,
            workItemCommon, configuration, monitor);

        // The initial true only satisfies definite assignment. Since handleException always
        // throws, a returned value is always the script's own answer.
        boolean match = true;
        try {
            match = provider.fProvider.matches(provider.fWorkItem, provider.fContext);
        } catch (Exception e) {
            handleException(e);
        }
        return match;
    }

    private Object convert(IAttribute attribute, Object value, IAuditableCommon auditableCommon,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // The type id picks the numeric conversions, and the AttributeType object supplies null
        // values and string conversion.
        String attributeTypeId = attribute.getAttributeType();
        final AttributeType attributeType = AttributeTypes.getAttributeType(attributeTypeId);
        if (value == null) {
            return attributeType.getNullValue(auditableCommon, attribute, monitor);
        }
        try {
            // Scripts may hand back any Number. For example, 3.0 for an "integer" attribute
            // becomes Integer 3, and 7.9 becomes 7 by truncation. A non-Number value here fails
            // with ClassCastException.
            if ("integer".equals(attributeTypeId)) { //$NON-NLS-1$
                return ((Number) value).intValue();
            } else if ("long".equals(attributeTypeId) || "duration".equals(attributeTypeId)) { //$NON-NLS-1$//$NON-NLS-2$
                return ((Number) value).longValue();
            } else if (value instanceof Literal) {
                // Script literals are rebound to the attribute's project area as ValueSetLiteral
                // values.
                return new ValueSetLiteral(attribute.getProjectArea(), (Literal) value);
            } else {
                // Anything else, such as a Boolean, is rendered with toString and passed to
                // attributeType.valueOf together with the attribute's origin.
                return attributeType.valueOf(value.toString(), attribute.getOrigin());
            }
        } finally {
            // The monitor is completed even though this method reports no progress of its own, so
            // a parent SubMonitor always sees its child finish.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    private List<Object> convert(IAttribute attribute, List<?> values,
            IAuditableCommon auditableCommon, IProgressMonitor monitor)
            throws TeamRepositoryException {
        List<Object> converted = new ArrayList<Object>(values.size());
        // One tick per element, so progress advances evenly across the list.
        SubMonitor subMonitor = SubMonitor.convert(monitor, values.size());
        try {
            for (Object object : values) {
                Object convertedValue = convert(attribute, object, auditableCommon,
                    subMonitor.newChild(1));
                // A null element first becomes the type's null value. The element is dropped only
                // when its conversion yields null, so the result can be shorter than the script's
                // list.
                if (convertedValue != null) {
                    converted.add(convertedValue);
                }
            }
            return converted;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Maps the foundation Severity values one-to-one onto the Eclipse IStatus constants; any other
     * severity throws IllegalStateException.
     */
    private int getSeverity(com.ibm.team.rtc.foundation.api.common.IStatus status) {
        switch (status.getSeverity()) {
            case OK:
                return IStatus.OK;
            case INFO:
                return IStatus.INFO;
            case WARNING:
                return IStatus.WARNING;
            case ERROR:
                return IStatus.ERROR;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Always throws, and surfaces the underlying TeamRepositoryException wherever one exists. A
     * ScriptException caused by a ConnectorException yields the connector's repository cause or a
     * new exception carrying the connector's message. A ScriptException with a direct repository
     * cause rethrows that cause. Other script failures, bare repository exceptions and all
     * remaining types are rethrown or wrapped in that order.
     */
    private void handleException(Exception e) throws TeamRepositoryException {
        if (e instanceof ScriptException) {
            if (e.getCause() instanceof ConnectorException) {
                ConnectorException ce = (ConnectorException) e.getCause();
                if (ce.getCause() instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException) ce.getCause();
                } else {
                    // Keeps the connector's message but chains the connector's cause rather than
                    // the connector exception itself.
                    throw new TeamRepositoryException(ce.getMessage(), ce.getCause());
                }
            } else if (e.getCause() instanceof TeamRepositoryException) {
                throw (TeamRepositoryException) e.getCause();
            } else {
                throw new TeamRepositoryException("Executing Javascript failed.", e); //$NON-NLS-1$
            }
        } else if (e instanceof TeamRepositoryException) {
            throw (TeamRepositoryException) e;
        } else {
            throw new TeamRepositoryException("Unexpected exception type", e); //$NON-NLS-1$
        }
    }

    /**
     * Collects everything one script invocation needs. A new one is built for every entry-point
     * call, so each call asks ScriptUtilities.newInstance for a fresh provider.
     */
    private static class ProviderCall<T> {

        public T fProvider = null;
        public WorkItem fWorkItem = null;
        public String fAttributeId = null;
        public IContext fContext = null;
        /**
         * Taken from the work item first and the attribute second; it stays null when neither is
         * given.
         */
        private IProjectAreaHandle fProjectArea = null;

        public ProviderCall(Class<T> apiType, IAttribute attribute, IWorkItem workItem,
                IWorkItemCommon workItemCommon, IConfiguration configuration,
                IProgressMonitor monitor) throws TeamRepositoryException {
            // The work item is exposed to the script as a WorkItem facade. With no work item,
            // fWorkItem stays null and the project area must come from the attribute.
            if (workItem != null) {
                fProjectArea = workItem.getProjectArea();
                fWorkItem = new WorkItemAPIType(workItem, workItemCommon, monitor);
            }
            if (attribute != null) {
                fAttributeId = attribute.getIdentifier();
                if (fProjectArea == null) {
                    fProjectArea = attribute.getProjectArea();
                }
            }
            // The script environment is chosen by the resolved project area.
            fProvider = getProvider(apiType, workItemCommon, fProjectArea, configuration, monitor);
            // Scripts see a workflow action only when the configuration carries a provider
            // context; otherwise they see null.
            String workflowAction = configuration.getProviderContext() != null ? configuration
                .getProviderContext().getWorkflowAction() : null;
            fContext = new ContextAPIType(configuration, fProjectArea, workflowAction,
                workItemCommon);
        }

        private T getProvider(Class<T> apiType, IWorkItemCommon workItemCommon,
                IProjectAreaHandle projectArea, IConfiguration configuration,
                IProgressMonitor monitor)
                throws TeamRepositoryException {
            final String providerClass = configuration.getScriptClass();
            // A configuration without a script class fails with IllegalArgumentException rather
            // than TeamRepositoryException, and before any script environment is requested.
            if (providerClass == null) {
                throw new IllegalArgumentException(
                    Messages.getString("ScriptAttributeValueProvider.MISSING_ATTRIBUTE")); //$NON-NLS-1$
            }

            // A null monitor is replaced so the environment lookup always receives one.
            IScriptEnvironment scriptEngine = ScriptEnvironmentManager.getScriptEnvironment(
                workItemCommon.getAuditableCommon(), projectArea, monitor == null ? new NullProgressMonitor()
                        : monitor);

            // Instantiates the configured script class in that environment as an implementation of
            // apiType.
            return ScriptUtilities.newInstance(scriptEngine, apiType, providerClass);
        }

    }
}
