package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.MementoFauxXmlNode;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract Aspect Editor for OperationDetailAdvisors with configs of type ComponentScopedAdvisorConfig.
 * Enables specifying a set of operation data components, and whether those components match or not.
 *
 */
public abstract class ComponentScopedAdvisorAspectEditor extends
		OperationDetailsAspectEditor {

	private ComponentMatchBlockPart componentPicker;
	private ComponentScopedAdvisorConfig config;
	
	/**
	 * Constructs an empty ComponentScopedAdvisorAspectEditor.
	 */
	public ComponentScopedAdvisorAspectEditor() {
		super();
	}
	
	/**
	 * Retrieve configuration for use by subclasses.
	 * @return configuration object
	 */
	public ComponentScopedAdvisorConfig getConfig() {
		return config;
	}
	
	/**
	 * @return Class subclass must return to be a superclass.  In general, this should be the config field's static type.
	 */
	protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
		return ComponentScopedAdvisorConfig.class;
	}
	
	/**
	 * Creates the picker only on the first call. If deserialization fails, config keeps its
	 * earlier value, or gets a fresh default instance when it has none. After this method config
	 * is never null, and createControl relies on that.
	 */
	@Override
	public void restoreState(IMemento memento) {
		if (componentPicker == null) {
			componentPicker = new ComponentMatchBlockPart(this, true);
		}
		
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		try {
			config = (ComponentScopedAdvisorConfig) deserializer.deserialize(new MementoFauxXmlNode(memento), getConfigClass());
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.ide.ui", e);
		}
		// Ensure config is initialized.
		if (config == null) {
			try {
				config = getConfigClass().newInstance();
			} catch (IllegalAccessException | InstantiationException e) {
				// Thrown only when getConfigClass() cannot be instantiated with no arguments.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Implemented by subclasses for additional validation during saveState.
	 * @return true if the state is valid and saveState should continue.
	 */
	abstract protected boolean validateState();
	
	@Override
	public boolean saveState(IMemento memento) {
		// Nothing is written if subclass validation fails.
		if (!validateState()) {
			return false;
		}
		// The picker's current state is copied into config before serializing, so the saved data
		// always reflects the UI.
		config.setComponentMatchBlock(componentPicker.getResult());
		
		IFauxXmlNode node = new MementoFauxXmlNode(memento);
		ProcessConfigSerializer serializer = new ProcessConfigSerializer();
		try {
			serializer.serialize(node, config);
		} catch (ProcessConfigSerializer.SerializationException e) {
			StatusUtil.log("com.ibm.team.filesystem.ide.ui", e);
			return false;
		}

		return true;
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * Renders the Aspect Editor to the page.  Subclasses should call super first, then add additional widgets below.
	 * Component Scoped Advisors should have the process description area in row 0, but nothing else should occupy that row.
	 */
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		// Depends on restoreState having run, because componentPicker and config are created
		// there.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
		
		Label heading = toolkit.createLabel(parent, Messages.ComponentScopedAdvisorAspectEditor_0);
		heading.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		GridDataFactory.fillDefaults().span(2, 1).applyTo(heading);
		
		Composite matcherRoot = toolkit.createComposite(parent);
		componentPicker.createControl(config.getComponentMatchBlock(), matcherRoot, toolkit);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(matcherRoot);
	}
}
