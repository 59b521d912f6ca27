/*
 * Supplies the cell text for a three-column table of importer datasets: the dataset name, then its
 * zFolder flag and its existing flag as text.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider for the language dataset table.
 */
public class LanguageDatasetLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Columns 0 to 2 map to dataset, zFolder flag and existing flag. Boolean.toString gives "true"
	 * or "false", so a dataset with a zFolder gets "true" in column 1.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IImporterDataset) {
			IImporterDataset languageDataset = (IImporterDataset) element;
			
			switch (columnIndex) {
				case 0 : return languageDataset.getDataset();
				case 1 : return Boolean.toString(languageDataset.iszFolder());
				case 2 : return Boolean.toString(languageDataset.isExisting());
			}
		}
		
		// A column index outside 0 to 2, or an element that is not an importer dataset, gets null
		// text.
		return null;
	} 
}
