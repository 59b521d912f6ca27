/*
 * Renders table rows for contributor data by asking the factory for the underlying IContributor
 * and passing the first column's image, text, colours and font to a StandardLabelProvider. Other
 * columns take their text from the factory and get no image, colour or font. An inner listener
 * turns label changes reported by the standard provider into updates of the matching viewer rows,
 * converting changed contributors into the factory's row objects. dispose removes that listener
 * before disposing the standard provider.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.client.workingcopies.IWorkingCopy;
import com.ibm.team.repository.common.IContributor;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class ContributorListLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {
	private class Listener implements ILabelProviderListener {
		private StructuredViewer fViewer;
		public Listener(StructuredViewer viewer) {
			this.fViewer = viewer;
		}
		/**
		 * Does nothing unless the viewer's input is a working copy, which is then used to build
		 * the row data; only IContributor elements of the event are kept, and no update happens if
		 * none remain.
		 */
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			if (fViewer != null) {
				Object modelObject = fViewer.getInput();
				if (modelObject instanceof IWorkingCopy) {
					IWorkingCopy workingCopy = (IWorkingCopy) modelObject;
					ArrayList contributors = new ArrayList();
					Object[] elements = event.getElements();
					if (elements != null) {
						for (int i = 0; i < elements.length; i++) {
							Object element = elements[i];
							if (element instanceof IContributor) {
								contributors.add(element);
							}
						}
						if (!contributors.isEmpty()) {
							// Null properties ask the viewer to update every label aspect of these
							// rows.
							fViewer.update(fFactory.createContributorData(contributors,workingCopy).toArray(), null);
						}
					}
				}
			}
		}
	}
	private ILabelProviderListener fListener;
	/**
	 * Owned by this provider: created in the constructor, listened to, and disposed in dispose.
	 */
	private StandardLabelProvider fLabelProvider;
	private final IContributorDataFactory fFactory;
	public ContributorListLabelProvider(StructuredViewer viewer, IContributorDataFactory factory) {
		fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		fFactory = factory; 
		fListener = new Listener(viewer);
		fLabelProvider.addListener(fListener);
	}
	/**
	 * Only column 0 shows the contributor image; elements the factory maps to no contributor fall
	 * back to LabelProvider's default image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		IContributor contributor = fFactory.getContributor(element);
		if (contributor != null) {
			Image ret = columnIndex == 0 ? fLabelProvider.getImage(contributor) : null;
			return ret;
			
		} else {
			return super.getImage(element);
		}
	}
	public String getColumnText(Object element, int columnIndex) {
		IContributor contributor = fFactory.getContributor(element);

		if (contributor != null) {
			// Column 0 uses the standard contributor text; other columns, or a null standard text,
			// take their text from the factory, so columnIndex 2 yields
			// fFactory.getContributorDataColumn(element, 2).
			String ret = columnIndex == 0 ? fLabelProvider.getText(contributor) : null;
			if (ret == null) {
				ret = fFactory.getContributorDataColumn(element,columnIndex);
			}
			return ret;
		} else {
			// Elements that are not contributors use LabelProvider's default text.
			return super.getText(element);
		}
		
	}
	
	/**
	 * Nulling the fields makes a second dispose skip straight to super.dispose; after dispose, the
	 * column-0 getters must not be called because fLabelProvider is null.
	 */
	public void dispose() {
		if (fLabelProvider != null) {
			if (fListener != null) {
				fLabelProvider.removeListener(fListener);
				fListener = null;
			}
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		super.dispose();
	}
	/**
	 * Colours and fonts apply only to column 0 of contributor rows; everything else returns null,
	 * so the viewer's defaults are used.
	 */
	public Color getBackground(Object element, int columnIndex) {
		IContributor contributor = fFactory.getContributor(element);	
		if (contributor != null && columnIndex == 0) {
			return fLabelProvider.getBackground(contributor);
		}
		return null;
	}
	public Color getForeground(Object element, int columnIndex) {
		IContributor contributor = fFactory.getContributor(element);
		if (contributor != null && columnIndex == 0) {
			return fLabelProvider.getForeground(contributor);
		}
		return null;
	}
	public Font getFont(Object element, int columnIndex) {
		IContributor contributor = fFactory.getContributor(element);
		if (contributor != null && columnIndex == 0) {
			return fLabelProvider.getFont(contributor);
		}
		return null;
	}
}
