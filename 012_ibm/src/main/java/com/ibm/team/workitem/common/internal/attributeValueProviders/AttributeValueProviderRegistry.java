/*
 * Resolves attribute value providers, value set providers, default value providers, validators and
 * conditions that are contributed through the attributeValueProviders extension point. Contributed
 * descriptors are kept in one map per ProviderType, keyed by descriptor id. A lookup uses the
 * configuration's providerId when it has one; otherwise it uses the default descriptor that
 * handles the attribute's identifier. The chosen descriptor must then handle the attribute's type.
 * By default the result is wrapped in a Safe* decorator that logs any exception and answers
 * through a FallbackProvider; when no descriptor resolves, the shared FallbackProvider itself is
 * returned.
 */
package com.ibm.team.workitem.common.internal.attributeValueProviders;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemCommonPlugin;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AttributeValueProviderRegistry extends ExtensionRegistryReader<AttributeValueProviderDescriptor> {

	/**
	 * Lazily created singleton; it is assigned and started only inside the synchronized
	 * getInstance.
	 */
	private static AttributeValueProviderRegistry fgRegistry;
	
	private static final String EXTENSION_POINT_ID = "attributeValueProviders"; //$NON-NLS-1$
	
	/**
	 * One shared instance serves as the answer for every provider kind when no descriptor
	 * resolves, which is why the getters cast it to the requested interface.
	 */
	private final FallbackProvider fDefaultValueProvider= new FallbackProvider();
	
	/**
	 * Outer key is the provider kind, inner key is the descriptor id. getMap creates both levels
	 * on first use, so the field stays null until the first lookup or extension event.
	 */
	private Map<ProviderType, Map<String, AttributeValueProviderDescriptor>> fDescriptorMaps;
		
	/**
	 * Being synchronized makes concurrent first callers create and start exactly one registry;
	 * start() runs before any caller receives the instance.
	 */
	public synchronized static AttributeValueProviderRegistry getInstance() {
		if (fgRegistry == null) {
			fgRegistry= new AttributeValueProviderRegistry();
			fgRegistry.start();
		}
		return fgRegistry;
	}
	
	protected AttributeValueProviderRegistry() {
		// Reads the attributeValueProviders extension point declared by the
		// com.ibm.team.workitem.common plugin.
		super("com.ibm.team.workitem.common", EXTENSION_POINT_ID); //$NON-NLS-1$
	}
	
	/**
	 * Each single-argument-set overload here and below delegates with safe=true, so callers get
	 * the exception-guarding wrapper unless they ask otherwise.
	 */
	public IValueProvider<?> getValueProvider(IConfiguration cfg, IAttribute attribute) {
		return getValueProvider(cfg, attribute, true);
	}
	
	/**
	 * With safe=false the raw contributed provider is returned, so its exceptions reach the
	 * caller.
	 */
	public IValueProvider<?> getValueProvider(IConfiguration cfg, IAttribute attribute, boolean safe) {
		AttributeValueProviderDescriptor descriptor= getDescriptor(ProviderType.VALUE_PROVIDER, cfg, attribute);
        if (descriptor != null) {
		    return safe ? new SafeValueProvider((IValueProvider<?>) descriptor.getProvider()) : (IValueProvider<?>) descriptor.getProvider();
        }
		return (IValueProvider<?>) fDefaultValueProvider;
	}
	
	public IValueSetProvider<?> getValueSetProvider(IConfiguration cfg, IAttribute attribute) {
		return getValueSetProvider(cfg, attribute, true);
	}
	
	public IValueSetProvider<?> getValueSetProvider(IConfiguration cfg, IAttribute attribute, boolean safe) {
		AttributeValueProviderDescriptor descriptor= getDescriptor(ProviderType.VALUE_SET_PROVIDER, cfg, attribute);
        if (descriptor != null) {
		    IValueSetProvider<?> provider= (IValueSetProvider<?>) descriptor.getProvider();
			// Order matters: IValueSetProvider2 is tested first, so a provider that also
			// implements IFilteredValueSetProvider is wrapped as SafeValueSetProvider2 and its
			// filtered method is not exposed. Only providers matching neither interface get the
			// plain SafeValueSetProvider.
			return safe ? 
			        (provider instanceof IValueSetProvider2) ? new SafeValueSetProvider2((IValueSetProvider2<?>)provider):
			        (provider instanceof IFilteredValueSetProvider)? new SafeFilteredValueSetProvider((IFilteredValueSetProvider<?>)provider):
		            new SafeValueSetProvider(provider) : 
		            provider;
		}
		return (IValueSetProvider<?>) fDefaultValueProvider;
	}
	
	public IDefaultValueProvider<?> getDefaultValueProvider(IConfiguration cfg, IAttribute attribute) {
		return getDefaultValueProvider(cfg, attribute, true);
	}
	
	public IDefaultValueProvider<?> getDefaultValueProvider(IConfiguration cfg, IAttribute attribute, boolean safe) {
		AttributeValueProviderDescriptor descriptor= getDescriptor(ProviderType.DEFAULT_VALUE_PROVIDER, cfg, attribute);
        if (descriptor != null) {
		    return safe ? new SafeDefaultValueProvider((IDefaultValueProvider<?>) descriptor.getProvider()) : (IDefaultValueProvider<?>) descriptor.getProvider();
        }
		return (IDefaultValueProvider<?>) fDefaultValueProvider;
	}
	
	public ICondition getCondition(IConfiguration cfg) {
		return getCondition(cfg, true);
	}
	
	/**
	 * Conditions are looked up with a null attribute. Without a providerId there is no default
	 * descriptor, and the FallbackProvider condition is returned. No type check is made either.
	 */
	public ICondition getCondition(IConfiguration cfg, boolean safe) {
		AttributeValueProviderDescriptor descriptor= getDescriptor(ProviderType.CONDITION, cfg, null);
        if (descriptor != null) {
			return safe ? new SafeWorkItemFilter((ICondition) descriptor.getProvider()) : (ICondition) descriptor.getProvider();
		}
		return fDefaultValueProvider;
	}
	
	public IValidator getValidator(IConfiguration cfg, IAttribute attribute) {
		return getValidator(cfg, attribute, true);
	}
	
	public IValidator getValidator(IConfiguration cfg, IAttribute attribute, boolean safe) {
		AttributeValueProviderDescriptor descriptor= getDescriptor(ProviderType.VALIDATOR, cfg, attribute);
        if (descriptor != null) {
		    return safe ? new SafeValidator((IValidator) descriptor.getProvider()) : (IValidator) descriptor.getProvider();
        }
		return fDefaultValueProvider;
	}

	/**
	 * Unlike getDescriptor, this selects the map by the configuration's element name and looks up
	 * the raw providerId without a default or type check. It returns null when the element name is
	 * not a known provider kind or the id is not registered. cfg must not be null here.
	 */
	public AttributeValueProviderDescriptor getProviderDescriptor(IConfiguration cfg) {
		Map<String, AttributeValueProviderDescriptor> map= getMap(cfg.getElementName());
        if (map != null) {
            return map.get(getProviderId(cfg));
        }
        return null;
	}
	
	/**
	 * Example: a configuration with providerId "x" looks only in the map for the requested kind
	 * and logs a not-found message if "x" is absent. A null configuration or missing providerId
	 * falls back to the default descriptor for the attribute's identifier. In both cases a
	 * descriptor that cannot handle the attribute's type is dropped to null.
	 */
	private AttributeValueProviderDescriptor getDescriptor(ProviderType valueProvider, IConfiguration configuration, IAttribute attribute) {
		String id= getProviderId(configuration);
		AttributeValueProviderDescriptor descriptor= id != null ? (AttributeValueProviderDescriptor) getMap(valueProvider).get(id) : getDefaultDescriptor(valueProvider, attribute);
		// Only an explicitly named but unregistered provider is logged; a missing default
		// descriptor returns null silently.
		if (id != null && descriptor == null) {
			WorkItemCommonPlugin.log(NLS.bind(getNotFoundMessagePattern(valueProvider), id, new Object[] { attribute != null ? attribute.getDisplayName() : null }), null);
		}
        // With no attribute there is no type to check against, so the descriptor is returned as
        // found.
        if (attribute == null) {
            return descriptor; // not much we can validate for filter
        }
		return validateType(descriptor, attribute.getAttributeType());
	}
	
	/**
	 * Returns the first descriptor that is marked default and handles the attribute identifier, in
	 * HashMap iteration order. If several qualify, which one is chosen is not fixed by this code.
	 * A null attribute yields null.
	 */
	private AttributeValueProviderDescriptor getDefaultDescriptor(ProviderType valueProvider, IAttribute attribute) {
		if (attribute == null) {
			return null;
		}
		for (Iterator iter= getMap(valueProvider).values().iterator(); iter.hasNext();) {
			AttributeValueProviderDescriptor descriptor= (AttributeValueProviderDescriptor) iter.next();
			if (descriptor.handlesAttributeId(attribute.getIdentifier()) && descriptor.isDefault()) {
				return descriptor;
			}
		}
		return null;
	}
	
	/**
	 * Returning null on a type mismatch makes the public getters hand out the FallbackProvider
	 * instead; the mismatch is logged with the descriptor id and the attribute type.
	 */
	private AttributeValueProviderDescriptor validateType(AttributeValueProviderDescriptor descriptor, String attributeType) {
		if (descriptor != null && !descriptor.handlesCompatibleType(attributeType)) {
			WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.CANNOT_HANDLE_TYPE"), descriptor.getId(), new Object[] { attributeType }), null); //$NON-NLS-1$
			return null;
		}
		return descriptor;
	}
	
	/**
	 * Picks the localized not-found message for each provider kind. A ProviderType constant not
	 * listed here throws IllegalStateException, so a new kind needs its own case.
	 */
	private String getNotFoundMessagePattern(ProviderType valueProvider) {
		switch (valueProvider) {
			case VALUE_PROVIDER:
				return Messages.getString("AttributeValueProviderRegistry.VALUE_PROVIDER_NOT_FOUND"); //$NON-NLS-1$
			case DEFAULT_VALUE_PROVIDER:
				return Messages.getString("AttributeValueProviderRegistry.DEFAULTVALUE_PROVIDER_NOT_FOUND"); //$NON-NLS-1$
			case VALUE_SET_PROVIDER:
				return Messages.getString("AttributeValueProviderRegistry.VALUESET_PROVIDER_NOT_FOUND"); //$NON-NLS-1$
			case CONDITION:
				return Messages.getString("AttributeValueProviderRegistry.WORKITEM_FILTER_NOT_FOUND"); //$NON-NLS-1$
			case VALIDATOR:
				return Messages.getString("AttributeValueProviderRegistry.VALIDATOR_NOT_FOUND"); //$NON-NLS-1$
			default:
				throw new IllegalStateException();
		}
	}
	
	/**
	 * The element name selects the map. A descriptor whose name maps to no ProviderType is still
	 * created and returned to the base reader but is not stored for lookup. A second descriptor
	 * with the same id replaces the first.
	 */
	protected AttributeValueProviderDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		AttributeValueProviderDescriptor descriptor= new AttributeValueProviderDescriptor(element);
		Map<String, AttributeValueProviderDescriptor> map= getMap(element.getName());
		if (map != null) {
			map.put(descriptor.getId(), descriptor);
		}
		return descriptor;
	}

	/**
	 * Removes by the descriptor's id from the map chosen by the element name, so a replaced
	 * duplicate id can remove the newer entry.
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, AttributeValueProviderDescriptor descriptor) throws Exception {
		Map<String, AttributeValueProviderDescriptor> map= getMap(element.getName());
		if (map != null) {
			map.remove(descriptor.getId());
		}
	}

	/**
	 * Returns null for names ProviderType.fromId does not recognize; callers that use this
	 * overload check for null.
	 */
	private Map<String, AttributeValueProviderDescriptor> getMap(String name) {
		ProviderType providerType= ProviderType.fromId(name);
		return providerType == null ? null : getMap(providerType);
	}
	
	/**
	 * Never returns null: the outer and inner maps are created on demand. getDescriptor and
	 * getDefaultDescriptor rely on this when they call get and values directly.
	 */
	private Map<String, AttributeValueProviderDescriptor> getMap(ProviderType providerType) {
		if (fDescriptorMaps == null) {
			fDescriptorMaps= new HashMap<>();
		}
		Map<String, AttributeValueProviderDescriptor> map= fDescriptorMaps.get(providerType);
		if (map == null) {
			map= new HashMap<>();
			fDescriptorMaps.put(providerType, map);
		}
		return map;
	}
	
	/**
	 * A null configuration yields a null id, which getDescriptor treats as a request for the
	 * default descriptor.
	 */
	private String getProviderId(IConfiguration configuration) {
		return configuration != null ? configuration.getString("providerId") : null; //$NON-NLS-1$
	}

	/**
	 * Each Safe* class below follows the same pattern. It catches any Exception from the delegate,
	 * including TeamRepositoryException, and logs it with the configuration label and, where an
	 * attribute is available, its display name and project area UUID. It then returns what a fresh
	 * FallbackProvider gives for the same arguments. An exception thrown by the fallback itself,
	 * or while building the log message, is not caught.
	 */
	private static final class SafeDefaultValueProvider implements IDefaultValueProvider<Object> {
		
		private final IDefaultValueProvider<?> fDelegate;
		
		private SafeDefaultValueProvider(IDefaultValueProvider<?> delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		
		public Object getDefaultValue(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				return fDelegate.getDefaultValue(attribute, workItem, workItemCommon, configuration, monitor);
			} catch (Exception e) {
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_DEFAULTVALUE_PROVIDER"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
				return new FallbackProvider().getDefaultValue(attribute, workItem, workItemCommon, configuration, monitor);
			}
		}
	}
	
    /**
     * Lets a filtered provider also serve plain value-set requests. In both methods a failure
     * falls back to the unfiltered FallbackProvider value set, so the filter string is ignored on
     * error.
     */
    private static final class SafeFilteredValueSetProvider implements IFilteredValueSetProvider<Object> {
        
        private final IFilteredValueSetProvider<?> fDelegate;

        private SafeFilteredValueSetProvider(IFilteredValueSetProvider<?> delegate) {
            Assert.isNotNull(delegate);
            fDelegate = delegate;
        }

        public List<?> getValueSet(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
            try {
                // The unfiltered request is answered as a filtered request with an empty filter
                // string.
                return fDelegate.getFilteredValueSet(attribute, workItem, workItemCommon, configuration, "", monitor); //$NON-NLS-1$
            } catch (Exception e) {
                WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_VALUESET_PROVIDER"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
                return new FallbackProvider().getValueSet(attribute, workItem, workItemCommon, configuration, monitor);
            }
        }
        
        public List<?> getFilteredValueSet(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, String filterString, IProgressMonitor monitor) throws TeamRepositoryException {
            try {
                return fDelegate.getFilteredValueSet(attribute, workItem, workItemCommon, configuration, filterString, monitor); 
            } catch (Exception e) {
                // Uses a separate message key so failures of filtered lookups can be told apart in
                // the log.
                WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_FILTEREDVALUESET_PROVIDER"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
                return new FallbackProvider().getValueSet(attribute, workItem, workItemCommon, configuration, monitor);
            }
        }
    }
    private static final class SafeValueSetProvider implements IValueSetProvider<Object> {
		
		private final IValueSetProvider<?> fDelegate;
		
		private SafeValueSetProvider(IValueSetProvider<?> delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		
		public List<?> getValueSet(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				return fDelegate.getValueSet(attribute, workItem, workItemCommon, configuration, monitor);
			} catch (Exception e) {
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_VALUESET_PROVIDER"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
				return new FallbackProvider().getValueSet(attribute, workItem, workItemCommon, configuration, monitor);
			}
		}
	}
	
	/**
	 * Overrides only the input-based getValueSet; the other members come from
	 * AbstractValueSetProvider.
	 */
	private static final class SafeValueSetProvider2 extends AbstractValueSetProvider<Object> {
		
		private final IValueSetProvider2<?> fDelegate;
		
		private SafeValueSetProvider2(IValueSetProvider2<?> delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		

        public List<?> getValueSet(IValueSetProvider2.ValueSetProviderInput input, IProgressMonitor monitor) throws TeamRepositoryException  {
			try {
				return fDelegate.getValueSet(input, monitor);
			} catch (Exception e) {
				// The input-based call carries no attribute to describe, so the message gets an
				// empty argument array.
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_VALUESET_PROVIDER"), getProviderConfigurationLabel(input.getConfiguration()), new Object[] {}), e); //$NON-NLS-1$
				return  new FallbackProvider().getValueSet(input, monitor);
			}
		}
	}
	
	/**
	 * A failing validator is replaced by the fallback's status, not rethrown to the caller.
	 */
	private static final class SafeValidator implements IValidator {
		
		private final IValidator fDelegate;
		
		private SafeValidator(IValidator delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		
		public IStatus validate(IAttribute attribute, IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				return fDelegate.validate(attribute, workItem, workItemCommon, configuration, monitor);
			} catch (Exception e) {
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_VALIDATOR"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
				return new FallbackProvider().validate(attribute, workItem, workItemCommon, configuration, monitor);
			}
		}
	}
	
	/**
	 * Guards a contributed single-value provider in the same way as the other wrappers.
	 */
	private static final class SafeValueProvider implements IValueProvider<Object> {
		
		private final IValueProvider<?> fDelegate;
		
		private SafeValueProvider(IValueProvider<?> delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		
		public Object getValue(IAttribute attribute, IWorkItem workItem,  IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				return fDelegate.getValue(attribute, workItem, workItemCommon, configuration, monitor);
			} catch (Exception e) {
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_VALUE_PROVIDER"), getProviderConfigurationLabel(configuration), new Object[] { attribute.getDisplayName(), attribute.getProjectArea().getItemId().getUuidValue() }), e); //$NON-NLS-1$
				return new FallbackProvider().getValue(attribute, workItem, workItemCommon, configuration, monitor);
			}
		}
	}
	
	/**
	 * Conditions have no attribute, so the failure message carries only the configuration label.
	 */
	private static final class SafeWorkItemFilter implements ICondition {
		
		private final ICondition fDelegate;
		
		private SafeWorkItemFilter(ICondition delegate) {
			Assert.isNotNull(delegate);
			fDelegate= delegate;
		}
		
		public boolean matches(IWorkItem workItem, IWorkItemCommon workItemCommon, IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
			try {
				return fDelegate.matches(workItem, workItemCommon, configuration, monitor);
			} catch (Exception e) {
				WorkItemCommonPlugin.log(NLS.bind(Messages.getString("AttributeValueProviderRegistry.ERROR_INVOKING_WORKITEM_FILTER"), getProviderConfigurationLabel(configuration), new Object[] { }), e); //$NON-NLS-1$
				return new FallbackProvider().matches(workItem, workItemCommon, configuration, monitor);
			}
		}
	}
	
	/**
	 * A null configuration is logged as "default", which happens when the provider was reached
	 * without one.
	 */
	private static String getProviderConfigurationLabel(IConfiguration configuration) {
		return configuration != null ? configuration.getLabel() : "default"; //$NON-NLS-1$
	}
}
