/*
 * Decides what each cell of the build report tree shows: its text, the link icon, the
 * qualifier-styled source text and the tooltip. The answer depends on the element type, the column
 * index and the flags given to the constructor. Column 4 of a leaf row is the build map link. When
 * the report is not personal, not a preview and not failed, that cell gets blank text plus an
 * external-link icon if the file has a build map URL. In every other case the node supplies its
 * own text. Tooltips cover columns 0, 1, 2 and 4, and column 2 looks its tooltip up through the
 * shared system definition map and repository.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.build.common.GatewayErrorMessages;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeLeafNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.IBuildReportNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * A viewer label provider for build report page. This is using StyledString
 * in order to set the style for the hyper link.
 *
 */
public class BuildReportStyledLabelProvider extends AbstractBuildStyledLabelProvider {

    /**
     * All flags except fNeedPrefix are fixed at construction. fNeedPrefix changes only through
     * setNeedPrefix, and until then it stays false.
     */
    private boolean fPersonal = false;
    private boolean fIsPreview = false;
    private boolean fNeedPrefix = false;
    private boolean fIsZos = true;
    private boolean fIsFailed = false;

    /**
     * Handed, together with fTeamRepository, to BuildReportUtil.getSystemDefinition whenever a
     * column 2 tooltip is built.
     */
    private Map<String, ISystemDefinition> fSystemDefMap;
    private ITeamRepository fTeamRepository;

    private String fResourcePrefix = null;

    /**
     * Constructor
     *
     * @param underLineSet
     * @param qualifierSet
     */
    public BuildReportStyledLabelProvider(
            Set<Integer> underLineSet,
            Set<Integer> qualifierSet,
            boolean personal,
            boolean isPreview,
            boolean isZos,
            boolean isFailed,
            ITeamRepository teamRepository,
            Map<String, ISystemDefinition> systemDefMap,
            String resourcePrefix) {
        super(underLineSet, qualifierSet);
        fPersonal = personal;
        fIsPreview = isPreview;
        fIsZos = isZos;
        fIsFailed = isFailed;
        fSystemDefMap = systemDefMap;
        fTeamRepository = teamRepository;
        fResourcePrefix = resourcePrefix;
    }

    /**
     * Returns an image only for column 4 of a leaf row, and only in the same non-personal,
     * non-preview, non-failed case in which getColumnText blanks that cell. Every other cell gets
     * null.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        Image result = null;

        if (element != null && element instanceof BuildReportTreeLeafNode && 4 == columnIndex && !fPersonal && (!fIsPreview & !fIsFailed)) {
            IReportBuildFile reportFile = ((BuildReportTreeLeafNode) element).getReportBuildFile();
            // A leaf whose file has no build map URL gets no icon, even though its text is still
            // blanked.
            if (reportFile.getBuildMapURL() != null)
                result = Activator.getImage("icons/misc/externalLink.gif"); //$NON-NLS-1$
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider#isLinkStyledElement(java.lang.Object)
     */
    public boolean isLinkStyledElement(Object element) {
        boolean result = false;
        // Every leaf node counts as link-styled whatever the column. Branch nodes and null never
        // do.
        result = element != null && element instanceof BuildReportTreeLeafNode;
        return result;
    }

    public String getColumnText(Object element, int columnIndex) {
        String result = null;

        if (element instanceof IBuildReportNode) {
            IBuildReportNode node = (IBuildReportNode) element;
            // A single space, not null or empty, goes into the link cell so the icon stands alone.
            // The listeners later test this text for length greater than 0, and " " passes that
            // test.
            if (element instanceof BuildReportTreeLeafNode && 4 == columnIndex && !fPersonal && !fIsPreview && !fIsFailed) {
                result = " "; //$NON-NLS-1$
            } else {
                // The second argument is true only for a z/OS personal build without a prefix
                // request. For example, with isZos and personal both true it is true, and after
                // setNeedPrefix(true) it becomes false.
                result = node.getColumnText(columnIndex, fIsZos && fPersonal && !fNeedPrefix, fResourcePrefix, fIsFailed);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider#isQualifierStyledElement(java.lang.Object, int)
     */
    protected boolean isQualifierStyledElement(Object element, int columnIndex) {
        // Both must hold: the element is a branch node, and the superclass accepts the element and
        // column.
        if (element != null && element instanceof BuildReportTreeNode) {
            if (super.isQualifierStyledElement(element, columnIndex))
                return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider#getQualifierStyledText(java.lang.Object, int)
     */
    protected StyledString getQualifierStyledText(Object element, int columnIndex) {
        StyledString st = null;
        if (element != null && element instanceof BuildReportTreeNode) {
            BuildReportTreeNode node = (BuildReportTreeNode) element;
            // Branch rows get their qualifier text built from the node's project name and
            // component name. Any other element gets null.
            st = BuildReportUtil.getQualifierSourceString(node.getProjectName(), node.getComponentName());
        }
        return st;
    }

    public Image getToolTipImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Only leaf rows get tooltips. Column 1 shows the reason code text, column 0 the source,
     * column 2 the language definition description and column 4 a gateway message. All other
     * columns, and non-leaf elements, return null.
     */
    public String getToolTipText(Object element, int columnIndex) {
        String result = null;

        if (element instanceof BuildReportTreeLeafNode) {
            BuildReportTreeLeafNode node = (BuildReportTreeLeafNode) element;
            IReportBuildFile buildFile = node.getReportBuildFile();
            if (1 == columnIndex) {
                int reason = buildFile.getReasonCode();
                // Only reason codes -1 through 7 have messages. Any other code, for example 8 or
                // -2, shows "N/A".
                switch (reason) {
                case -1:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_MINUS_1;
                    break;
                case 0:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_0;
                    break;
                case 1:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_1;
                    break;
                case 2:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_2;
                    break;
                case 3:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_3;
                    break;
                case 4:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_4;
                    break;
                case 5:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_5;
                    break;
                case 6:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_6;
                    break;
                case 7:
                    result = Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_7;
                    break;
                default:
                    result = "N/A"; //$NON-NLS-1$
                }
            } else if (columnIndex == 0) {
                result = BuildReportUtil.getTooltipForSource(buildFile.getProject(), buildFile.getComponent());
            } else if (2 == columnIndex) {
                ISystemDefinition sysDef = null;
                try {
                    // The lookup goes by the file's language definition UUID and state ID, of type
                    // "languagedefinition".
                    sysDef = BuildReportUtil.getSystemDefinition(
                            buildFile.getLangDefUUID(),
                            buildFile.getLangDefStateID(),
                            "languagedefinition", //$NON-NLS-1$
                            fSystemDefMap, fTeamRepository, null);
                } catch (TeamRepositoryException e) {
                    // A failed lookup is logged and leaves sysDef null, so this column's tooltip
                    // is null.
                    Activator.getDefault().logError(e);
                }
                if (sysDef != null) {
                    result = sysDef.getDescription();
                }
                // An empty description becomes null, so callers never get an empty string as a
                // tooltip.
                if (result != null && result.length() < 1) {
                    result = null;
                }
            } else if (4 == columnIndex) {
                // The tooltip is built from this provider's own column text. In the blank-link
                // case that text is " ", and otherwise it is the node's column text.
                // GatewayErrorMessages.msg then receives that text.
                result = getColumnText(element, columnIndex);
                result = GatewayErrorMessages.msg(result);
            }
        }

        return result;
    }

    /**
     * This only changes the flag that later getColumnText calls read. Nothing here refreshes the
     * viewer.
     */
    public void setNeedPrefix(boolean needPrefix) {
        this.fNeedPrefix = needPrefix;
    }
}
