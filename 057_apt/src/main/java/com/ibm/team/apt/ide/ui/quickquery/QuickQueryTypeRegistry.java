/*
 * Builds, once and lazily, a table of quick query types read from the Eclipse extension registry,
 * and hands out one definition object per type id. initialize groups every quickQueryType element
 * by id into a DefinitionProxy that only records its attributeFactory and wordConsumer child
 * elements; no class is loaded until the first getQuickQueryDefinition for that id. The proxy then
 * sorts those children by descending priority, instantiates them through createFactory, which
 * shares one instance per class name across all types, and passes them with the default word
 * consumer to a QuickQueryDefinition that it keeps. Unknown ids and instantiation failures yield a
 * shared do-nothing definition.
 */
package com.ibm.team.apt.ide.ui.quickquery;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.quickquery.workitem.QuickQueryDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Registry for new query types create by reading the extension point
 * 'quickQueryType'. It finds all types and instantiates the described service
 * providers.
 * 
 */
public class QuickQueryTypeRegistry {

	// Extension point and element names
	private static final String QUERYTYPE_EXTENSION_POINT_ID = PlanningUIPlugin.getPluginId() + '.' + "quickQueryType"; //$NON-NLS-1$
	private static final String QUERYTYPE_EXTENSION_NAME = "quickQueryType"; //$NON-NLS-1$
	
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	private static final String DEFAULT_WORD_CONSUMER_ATTRIBUTE = "defaultWordConsumer"; //$NON-NLS-1$
	private static final String ATTRIBUTE_FACTORY_ELEMENT = "attributeFactory"; //$NON-NLS-1$
	private static final String WORD_CONSUMER_ELEMENT = "wordConsumer"; //$NON-NLS-1$
	private static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$
	private static final String PRIORITY_ATTRIBUTE = "priority"; //$NON-NLS-1$

	
	/**
	 * Maps id to proxy; it stays null until initialize runs, which is how that method tells that
	 * it has already run.
	 */
	private static Map<String, DefinitionProxy> fgQueryDefinitions;
	/**
	 * Maps class name to created instance, shared by every proxy and by both the attribute factory
	 * and word consumer roles, so a class named twice is created once.
	 */
	private static Map<String, Object> fgInstantiatedFactories= new HashMap<String, Object>();
	
	/**
	 * Returned to callers instead of null: it finds no attributes, proposes no words and builds no
	 * expression.
	 */
	private static final IQuickQueryDefinition fgNullDefinition= new IQuickQueryDefinition() {
		public IQuickQueryAttribute findAttribute(IQuickQueryContext context, String keyword) throws TeamRepositoryException {
			return null;
		}
		public List<IQuickQueryAttribute> findAllAttributes(IQuickQueryContext context) throws TeamRepositoryException {
			return Collections.emptyList();
		}
		public Expression buildWordExpression(IQuickQueryContext context, String word, IProgressMonitor monitor) throws TeamRepositoryException {
			return null;
		}
		public Collection<String> getWordProposals(IQuickQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
			return Collections.emptySet();
		}
	};

	
	/**
	 * Never returns null; the fallback covers both an id with no registered type and a proxy whose
	 * classes fail to load.
	 */
	public static IQuickQueryDefinition getQuickQueryDefinition(String id) {
		initialize();
		DefinitionProxy proxy = fgQueryDefinitions.get(id);
		if(proxy != null) {
			try {
				return proxy.getQuickQueryDefinition();
			} catch (CoreException e) {
				// The proxy keeps no result after a failure, so the next call for this id tries
				// the instantiation again.
				PlanningUIPlugin.log(e);
				// fall through to the null definition
			}
		}
		return fgNullDefinition;
	}
	
	
	private static synchronized void initialize() {
		if(fgQueryDefinitions != null) return;
		// The map is set before the registry lookup, so a missing extension point leaves it empty
		// and later calls do not search again.
		fgQueryDefinitions = new HashMap<String, DefinitionProxy>();
		IExtensionPoint extensionPoint = RegistryFactory.getRegistry().getExtensionPoint(QUERYTYPE_EXTENSION_POINT_ID);
		if (extensionPoint == null) return;

		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				final IConfigurationElement definitionConfig = configElements[j];
				
				if (!definitionConfig.getName().equals(QUERYTYPE_EXTENSION_NAME)) {
					continue;
				}

				String id = definitionConfig.getAttribute(ID_ATTRIBUTE);
				// Several quickQueryType elements with the same id, even from different
				// extensions, merge into one proxy; only the first one's element is kept, so its
				// defaultWordConsumer is the one used.
				DefinitionProxy proxy = fgQueryDefinitions.get(id);
				
				if (proxy == null) {
					proxy = new DefinitionProxy(definitionConfig);
					fgQueryDefinitions.put(id, proxy);
				}
				IConfigurationElement[] attributeFactoryConfigs = definitionConfig.getChildren(ATTRIBUTE_FACTORY_ELEMENT);
				for (IConfigurationElement attributeFactoryConfig : attributeFactoryConfigs) {
					proxy.addAttributeFactoryConfig(attributeFactoryConfig);
				}

				IConfigurationElement[] wordConsumerConfigs = definitionConfig.getChildren(WORD_CONSUMER_ELEMENT);
				for (IConfigurationElement wordConsumerConfig : wordConsumerConfigs) {
					proxy.addWordConsumerConfig(wordConsumerConfig);
				}
			}
		}
	}

	/**
	 * Reads the class name held in the given attribute and reuses the instance already made for
	 * that name; otherwise Eclipse creates the executable extension and caches it. A CoreException
	 * from creation propagates and nothing is cached.
	 */
	private static Object createFactory(IConfigurationElement factoryConfig, String attributeName) throws CoreException {
		String clazz= factoryConfig.getAttribute(attributeName);
		Object result= fgInstantiatedFactories.get(clazz);
		if(result == null) {
			result= factoryConfig.createExecutableExtension(attributeName);
			fgInstantiatedFactories.put(clazz, result);
		}
		return result;
	}
	
	/**
	 * Holds the configuration elements for one query type id until first use, then builds the
	 * definition and keeps it.
	 */
	static class DefinitionProxy {

		private final List<IConfigurationElement>  fAttributeFactoryConfigs= new ArrayList<IConfigurationElement>();

		private final  List<IConfigurationElement> fWordConsumerConfigs= new ArrayList<IConfigurationElement>();

		private final IConfigurationElement fDefinitionConfig;

		/**
		 * Null until the first successful getQuickQueryDefinition; once set, both add methods
		 * reject further children.
		 */
		private IQuickQueryDefinition fInstantiatedDefinition;
		
		public DefinitionProxy(IConfigurationElement definitionConfig) {
			this.fDefinitionConfig= definitionConfig;
		}

		public void addAttributeFactoryConfig(IConfigurationElement attributeFactoryConfig) {
			if(fInstantiatedDefinition != null) throw new IllegalStateException("Can't add factories requisites after creation");
			fAttributeFactoryConfigs.add(attributeFactoryConfig);
		}

		public void addWordConsumerConfig(IConfigurationElement wordConsumerConfig) {
			if(fInstantiatedDefinition != null) throw new IllegalStateException("Can't add factories requisites after creation");
			fWordConsumerConfigs.add(wordConsumerConfig);
		}

		/**
		 * Returns the cached definition when present; otherwise sorts both child lists in place
		 * and creates their classes in that order, so the lists handed to QuickQueryDefinition
		 * keep priority order.
		 */
		public IQuickQueryDefinition getQuickQueryDefinition() throws CoreException {
			if(fInstantiatedDefinition != null) return fInstantiatedDefinition;

			// higher priority first
			final Comparator<IConfigurationElement> comparator = new Comparator<IConfigurationElement>() {
				public int compare(IConfigurationElement o1, IConfigurationElement o2) {
					// Operands are swapped to sort in descending order: o1 with priority 10 and o2
					// with priority 5 give 5 - 10 = -5, so o1 comes first. A missing or
					// non-numeric priority makes parseInt throw NumberFormatException.
					int p1 = Integer.parseInt(o2.getAttribute(PRIORITY_ATTRIBUTE));
					int p2 = Integer.parseInt(o1.getAttribute(PRIORITY_ATTRIBUTE));
					return p1 - p2;
				};
			};
			
			// sort the attribute handlers
			Collections.sort(fAttributeFactoryConfigs, comparator);
			List<IQuickQueryAttributeFactory> attributeFactories = new ArrayList<IQuickQueryAttributeFactory>();
			for (IConfigurationElement attributeFactoryConfig : fAttributeFactoryConfigs) {
				IQuickQueryAttributeFactory quickQueryAttributeFactory = (IQuickQueryAttributeFactory) createFactory(attributeFactoryConfig, CLASS_ATTRIBUTE);
				attributeFactories.add(quickQueryAttributeFactory);
			}
			
			// sort the word handlers
			Collections.sort(fWordConsumerConfigs, comparator);
			List<IQuickQueryWordConsumer> wordConsumers= new ArrayList<IQuickQueryWordConsumer>();
			for(IConfigurationElement wordConsumerConfig : fWordConsumerConfigs) {
				IQuickQueryWordConsumer wordConsumer = (IQuickQueryWordConsumer) createFactory(wordConsumerConfig, CLASS_ATTRIBUTE);
				wordConsumers.add(wordConsumer);
			}

			// most word consumers need a fall back. They get it thus:
			final IQuickQueryWordConsumer defaultWordConsumer= (IQuickQueryWordConsumer) createFactory(this.fDefinitionConfig, DEFAULT_WORD_CONSUMER_ATTRIBUTE);
			fInstantiatedDefinition= new QuickQueryDefinition(defaultWordConsumer, wordConsumers, attributeFactories);
			return fInstantiatedDefinition;
		}
		
	}
}
