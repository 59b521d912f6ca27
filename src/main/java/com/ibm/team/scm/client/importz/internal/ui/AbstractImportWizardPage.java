/*
 * Base wizard page for import pages, where a subclass supplies the ImportConfiguration and builds
 * option areas in createPageAreas, registering each with addArea. createPageBody lays out one
 * column, builds the areas, then runs initControls. initControls loads each area's controls,
 * subscribes the page to configuration property changes and refreshes enablement. Every later
 * property change refreshes enablement again until dispose unsubscribes. Page validation is
 * delegated to the configuration.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractImportWizardPage extends AbstractWizardPage implements IPropertyChangeListener {

    private List<AbstractOptionsArea> areas= new ArrayList<AbstractOptionsArea>();

	public List<AbstractOptionsArea> getAreas() {
		return areas;
	}

	protected AbstractImportWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	protected IStatus validatePageState() {
	    return getConfiguration().validateState();
	}

	protected abstract ImportConfiguration getConfiguration();

	protected void addArea(AbstractOptionsArea area) {
	    areas.add(area);
	}

	@Override
	protected void createPageBody(Composite composite) {
		composite.setLayout(new GridLayout(1, false));
		createPageAreas(composite);
		// Runs after createPageAreas so the loop in initControls sees every area added there.
		initControls();
	}

	protected abstract void createPageAreas(Composite composite);

	protected void initControls() {
	    for (AbstractOptionsArea area : areas) {
            area.initControls();
        }
		getConfiguration().addPropertyChangeListener(this);
		updateEnablements();
	}

    public void propertyChange(PropertyChangeEvent event) {
		updateEnablements();
	}

	@Override
	public void dispose() {
		super.dispose();
		getConfiguration().removePropertyChangeListener(this);
	}

}
