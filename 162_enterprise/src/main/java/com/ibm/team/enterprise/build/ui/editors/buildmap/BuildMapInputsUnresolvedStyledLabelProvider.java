/*
 * Labels the rows of the unresolved build inputs viewer, each an IBuildFile, showing name, build
 * path and type in columns 0 to 2. A row gets qualifier styling when one of its candidate full
 * paths equals the full path of a generated source. That list comes from setGeneratedSources, and
 * while it is null no row is styled. Every IBuildFile row is drawn as a link. No images or
 * tooltips are provided.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * This class implements the styled label provider for unresolved build inputs
 */
public class BuildMapInputsUnresolvedStyledLabelProvider extends AbstractBuildStyledLabelProvider {

	/**
	 * The generated sources that isQualifierStyledElement matches against. Null turns qualifier
	 * styling off.
	 */
	private List<IBuildFile> fGeneratedSources = null;

	public BuildMapInputsUnresolvedStyledLabelProvider(Set<Integer> underLineSet, Set<Integer> qualifierSet) {
		super(underLineSet, qualifierSet);
	}

	@Override
	protected boolean isQualifierStyledElement(Object element, int columnIndex) {
		boolean result = false;
		if (element != null) {
			// Styling needs three things: an IBuildFile element, the superclass's approval for
			// this column, and a generated source list.
			if (element instanceof IBuildFile && super.isQualifierStyledElement(element, columnIndex) && fGeneratedSources != null) {
				IBuildFile fUnresolvedInput = (IBuildFile) element;
				String buildPath = fUnresolvedInput.getBuildPath();
				// The build path may list several directories separated by colons, and each is
				// tried in turn. For example, "dirA:dirB" gives two candidate full paths for the
				// same file name.
				String[] pathArray = buildPath != null ? buildPath.split(":") : null; //$NON-NLS-1$
				if (pathArray != null && pathArray.length > 0) {
					for (String path : pathArray) {
						String fullPath = BuildReportUtil.generateBuildFileFullPath(path, fUnresolvedInput.getBuildFile(),
								fUnresolvedInput.getOutputType(), fUnresolvedInput.getSequential(), fUnresolvedInput.isHFS());
						// Each candidate path is compared with every generated source's full path.
						// Every generated path is rebuilt for each candidate, so the cost is
						// candidates times sources.
						for (IBuildFile fGeneratedSource : fGeneratedSources) {
							String gFullPath = BuildReportUtil.generateBuildFileFullPath(fGeneratedSource.getBuildPath(),
									fGeneratedSource.getBuildFile(), fGeneratedSource.getOutputType(), fGeneratedSource.getSequential(), fGeneratedSource.isHFS());
							// A null generated path never matches. The first equal path sets
							// result, and the break below then also ends the outer loop.
							if (gFullPath != null && gFullPath.equals(fullPath)) {
								result = true;
								break;
							}
						}
						if (result) {
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	protected StyledString getQualifierStyledText(Object element, int columnIndex) {
		StyledString st = null;
		if (element != null) {
			if (element instanceof IBuildFile) {
				IBuildFile node = (IBuildFile) element;
				// The qualifier shows the file name with the generated sources label.
				st = BuildReportUtil.getQualifierSourceString(node.getBuildFile(), Messages.BuildMapEditor_INPUTS_UNRESOLVED_GENERATED_SOURCES_LABEL);
			}
		}
		return st;
	}

	public void setGeneratedSources(List<IBuildFile> fGeneratedSources) {
		this.fGeneratedSources = fGeneratedSources;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}


	@Override
	public boolean isLinkStyledElement(Object element) {
		boolean result = false;
		// Link styling applies to every IBuildFile row and to no other element.
		if (element instanceof IBuildFile) {
			result = true;
		}
		return result;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String result = null;
		if (element instanceof IBuildFile) {
			IBuildFile buildFile = (IBuildFile) element;
			// Column 1 shows the raw build path, including any colon-separated list. Columns above
			// 2 leave result null, which becomes an empty string below.
			switch (columnIndex) {
			case 0:
				result = buildFile.getBuildFile();
				break;
			case 1:
				result = buildFile.getBuildPath();
				break;
			case 2:
				result = buildFile.getType();
				break;
			}
		}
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
