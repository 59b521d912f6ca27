package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An abstract implementation of the {@link IWidgetSet} interface.
 * 
 *
 */
public abstract class AbstractWidgetSet extends AbstractCommonWidgetSet implements IWidgetSet {
	
	//The property being displayed at some level of the editor
	protected TransportProperty property;
	//The parent of the property being displayed
	private TransportProperty parentProperty;
	//The toolkit used by the editor
	protected FormToolkit toolkit;
	//The parent composite that widgets are created under
	protected Composite parentComposite;
	
	//utilities
	protected String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Creates a new abstract widget set for a single property
	 * 
	 * @param toolkit the toolkit used in the editor
	 * @param parent the parent composite for this component
	 * @param property the property to display
	 * @param parentProperty the parent property
	 */
	public AbstractWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty) {
		// Set before the template steps below, which read these fields. Those steps run while
		// subclass field initializers have not yet executed.
		this.parentComposite = parent;
		this.parentProperty = parentProperty; 
		this.property = property;
		this.toolkit = toolkit;
		createWidgets();
		initializeWidgets();
		validateWidgets();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#getProperty()
	 */
	public TransportProperty getProperty() {		
		return this.property;
	}

	/**
	 * @return the parent property of this property
	 */
	public TransportProperty getParentProperty() {		
		return this.parentProperty;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IWidgetSet#isUserAdded()
	 */
	public boolean isUserAdded() {
		// Delegates to the single property, so a null property throws NullPointerException here.
		return this.property.isUserAdded();
	}
}
