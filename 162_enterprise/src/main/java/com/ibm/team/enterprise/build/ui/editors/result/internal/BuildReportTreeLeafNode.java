/*
 * Represents one built file as a leaf row of the build report tree, turning the file's fields into
 * the text of columns 0 to 6 for a viewer. It holds the file and a reference back to its parent
 * node. It never keeps children, so getChildren yields null and setChildren does nothing. Equality
 * is decided by the build file alone. Cloning produces a copy with no parent that shares the same
 * build file object.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class BuildReportTreeLeafNode implements IBuildReportNode {
	private IReportBuildFile fReportBuildFile = null;
	private IBuildReportNode fParentNode = null;

	public BuildReportTreeLeafNode(IBuildReportNode parentNode, IReportBuildFile reportBuildFile) {
		this.fParentNode = parentNode;
		this.fReportBuildFile = reportBuildFile;
	}

	@Override
	public List<IBuildReportNode> getChildren() {
		// A null child list marks this node as a leaf.
		return null;
	}

	@Override
	public void setChildren(List<IBuildReportNode> children) {
		// nothing to do
	}

	@Override
	public IBuildReportNode getParentNode() {
		return fParentNode;
	}

	@Override
	public void setParentNode(IBuildReportNode parent) {
		this.fParentNode = parent;
	}

	@Override
	public Image getColumnImage(int columnIndex) {
		return null;
	}

	public IReportBuildFile getReportBuildFile() {
		return fReportBuildFile;
	}

	@Override
	public String getColumnText(int columnIndex, boolean removePrefix, String prefix, boolean isFailed) {
		String result = null;

		switch (columnIndex) {
			case 0:
				result = fReportBuildFile.getBuildFileFullPath();
				if (removePrefix && (null != prefix) && (null != result)) {
					// The +1 also drops the separator after the prefix, e.g. prefix "/ws" and path
					// "/ws/proj/a.cbl" give "proj/a.cbl". A path no longer than the prefix plus
					// one character, such as "/ws/", is left whole rather than cut to an empty
					// string.
					if (result.startsWith(prefix) && (result.length() > (prefix.length() + 1))) {
						result = result.substring(prefix.length() + 1);
					}
				}
				break;

			case 1:
				int reason = fReportBuildFile.getReasonCode();
				// A reason code of -2 means none was set, so the cell reads N/A instead of the
				// number.
				if (-2 == reason) {
					// Reason code not found/not initialized
					result = "N/A";
				} else {
					// Reason code found/initialized
					result = String.valueOf(reason);
				}
				break;

			case 2:
				result = fReportBuildFile.getLangDefName();
				break;

			case 3:
				result = fReportBuildFile.getOutputFullPath();
				break;

			case 4:
				// Column 4 is only filled for failed files; otherwise the cell text stays null.
				if (isFailed) {
					int maxRC = fReportBuildFile.getMaxRC();
					// A maximum return code of -1 means none was recorded and is shown as N/A.
					if (-1 == maxRC) {
						result = "N/A";
					} else {
						result = String.valueOf(maxRC);
					}
				}
				break;

			case 5:
				long timeStamp = fReportBuildFile.getOutputTimestamp();
				// A zero or negative timestamp leaves the cell empty instead of formatting a date.
				if (timeStamp <= 0) {
					result = ""; // intentionally empty for nothing to show...
				} else {
					result = TimeFormatHelper.getDateString(timeStamp);
				}
				break;

			case 6:
				// Unlike column 4, column 6 shows the maximum return code whether or not isFailed
				// is set.
				int maxRC = fReportBuildFile.getMaxRC();
				if (-1 == maxRC) {
					result = "N/A";
				} else {
					result = String.valueOf(maxRC);
				}
				break;

			// Any other column index yields null.
			default:
				break;
		}

		return result;
	}

	@Override
	public int hashCode() {
		// The hash is built from the build file and then the parent node, each folded into the
		// running value by the shared helper.
		int result = BuildReportConstants.HASHCODE_INITIAL;

		result = BuildReportUtil.hashCode(result, fReportBuildFile);
		result = BuildReportUtil.hashCode(result, fParentNode);

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		boolean result = Boolean.FALSE;

		// Only the build file is compared, null-safely; the parent node plays no part in equality.
		if (obj instanceof BuildReportTreeLeafNode) {
			BuildReportTreeLeafNode leafNode = (BuildReportTreeLeafNode) obj;

			if ((null == fReportBuildFile && null == leafNode.getReportBuildFile()) || (null != fReportBuildFile && fReportBuildFile.equals(leafNode.getReportBuildFile()))) {
				result = Boolean.TRUE;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		if (null != fParentNode) {
			// The parent is labelled by its column 0 text with no prefix removal.
			builder.append("Parent Node: ").append(fParentNode.getColumnText(0, false, null, false));
		}

		if (null != fReportBuildFile) {
			builder.append(" | Build File \n\t[ ").append(fReportBuildFile).append("]");
		}

		return builder.toString();
	}

	@Override
	public IBuildReportNode clone() throws CloneNotSupportedException {
		// The copy has no parent and reuses the same build file reference. The caller must attach
		// it, as the tree node clone does for its children.
		return new BuildReportTreeLeafNode(null, getReportBuildFile());
	}
}
