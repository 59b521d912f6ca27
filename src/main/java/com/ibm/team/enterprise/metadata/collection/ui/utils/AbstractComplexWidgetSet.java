package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An abstract implementation of the {@link IComplexWidgetSet} interface.
 * 
 *
 */
public abstract class AbstractComplexWidgetSet extends AbstractCommonWidgetSet implements IComplexWidgetSet {

	//Flag indicating whether a certain property should be added on the widget set
	private boolean booleanFlag;
	//The list of properties to be displayed at some level in the editor
	protected List<TransportProperty> property;
	//The toolkit used in the editor
	protected FormToolkit toolkit;
	//The parent composite that widgets are created under
	protected Composite parentComposite;

	//utilities
	protected String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Creates a new abstract widget set for a list of properties
	 * 
	 * @param toolkit the toolkit used in the editor
	 * @param parent the parent composite for this widget set
	 * @param propertyList the property list containing the properties to display
	 */
	public AbstractComplexWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList) {
		// A widget set built without the flag behaves as if the flag were false.
		this(toolkit, parent, propertyList, false);
	}
	
	/**
	 * Creates a new abstract widget set for a list of properties
	 * 
	 * @param toolkit the toolkit used in the editor
	 * @param parent the parent composite for this widget set
	 * @param propertyList the property list containing the properties to display
	 * @param booleanFlag indicates whether the property exists on this parent or needs to have it added
	 */
	public AbstractComplexWidgetSet(FormToolkit toolkit, Composite parent, List<TransportProperty> propertyList, boolean booleanFlag) {
		// Assign the fields before the template steps run, because those steps read them. Subclass
		// fields are not yet initialized at this point, so overrides must not depend on them.
		this.parentComposite = parent;
		this.property = propertyList;
		this.toolkit = toolkit;
		this.booleanFlag = booleanFlag;

		// Widgets must exist before they are filled from the properties, and validation needs the
		// filled values.
		createWidgets();
		initializeWidgets();
		validateWidgets();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IComplexWidgetSet#getProperty()
	 */
	public List<TransportProperty> getProperty() {		
		return this.property;
	}

	/**
	 * @return the flag to determine if a component should be added to the widget set
	 */
	protected boolean getBooleanFlag() {
		return booleanFlag;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.metadata.collection.ui.utils.IComplexWidgetSet#isUserAdded()
	 */
	public boolean isUserAdded() {
		// True if at least one property in the list was added by the user. An empty list gives
		// false; a null list throws NullPointerException.
		for (TransportProperty currProp : this.property) {
			if (currProp.isUserAdded()) {
				return true;
			}
		}
		return false;
	}
}
