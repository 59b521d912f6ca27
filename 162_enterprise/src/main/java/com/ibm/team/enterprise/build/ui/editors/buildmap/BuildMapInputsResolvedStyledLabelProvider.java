/*
 * Supplies cell text and qualifier styling for the resolved build inputs viewer. In that viewer,
 * ResolvedInputRootNode rows group ResolvedInputNode rows. Child row text depends on
 * fResourcePrefix, so setResourcePrefix must be called before labels are drawn for the prefix to
 * apply. No images, tooltips or link styling are provided.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * This class implements the styled label provider for resolved build inputs
 */
public class BuildMapInputsResolvedStyledLabelProvider extends AbstractBuildStyledLabelProvider {
	
	/**
	 * Handed to each ResolvedInputNode when its column text is built. It stays null until
	 * setResourcePrefix is called.
	 */
	private String fResourcePrefix = null;
	
	public BuildMapInputsResolvedStyledLabelProvider(Set<Integer> underLineSet, Set<Integer> qualifierSet) {
		super(underLineSet, qualifierSet);
	}
	
	public void setResourcePrefix(String fResourcePrefix) {
		this.fResourcePrefix = fResourcePrefix;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}


	@Override
	public boolean isLinkStyledElement(Object element) {
		return false;
	}

	@Override
	protected boolean isQualifierStyledElement(Object element, int columnIndex) {
		if (element != null) {
			// Only root rows get qualifier styling, and only when the superclass check also
			// accepts the element and column.
			if (element instanceof ResolvedInputRootNode && super.isQualifierStyledElement(element, columnIndex)) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected StyledString getQualifierStyledText(Object element, int columnIndex) {
		StyledString st = null;
		if (element != null) {
			if (element instanceof ResolvedInputRootNode) {
				ResolvedInputRootNode node = (ResolvedInputRootNode) element;
				// The qualifier text pairs the root row's project name with its component name.
				st = BuildReportUtil.getQualifierSourceString(node.getProjectName(), node.getComponentName());
			}
		}
		return st;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		if (element instanceof ResolvedInputNode) { // columns data
			ResolvedInputNode node = (ResolvedInputNode) element;
			result = node.getColumnText(columnIndex, fResourcePrefix);

		} else if (element instanceof ResolvedInputRootNode) {
			ResolvedInputRootNode node = (ResolvedInputRootNode) element;
			result = node.getColumnText(columnIndex);
		}
		// Unknown element types and null node text both become an empty string, so the viewer is
		// never given null.
		if (result == null) {
			result = ""; //$NON-NLS-1$
		}
		return result;
	}

	@Override
	public String getToolTipText(Object element, int columnIndex) {
		return null;
	}

	@Override
	public Image getToolTipImage(Object element, int columnIndex) {
		return null;
	}
}
