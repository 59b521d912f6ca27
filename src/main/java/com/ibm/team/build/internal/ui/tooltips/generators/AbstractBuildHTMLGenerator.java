package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildResultTextHelper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;

import java.net.URI;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;

/**
 * Superclass for all build-related HTML generators.
 */
public abstract class AbstractBuildHTMLGenerator extends HTMLGenerator {

    /**
     * string constant identifying the general CSS style for all build html
     */
    public static final String GENERAL_CSS = "BUILD_CSS"; //$NON-NLS-1$

    /**
     * Specifies the max number of build results to show for each build definition.  If there are more, then a message
     * will indicate that not all of them are shown.
     */
    protected static final int MAX_RESULT_COUNT = 10;


    /**
     * This class is used to arrange controls in a table. Each time a new control is
     * added, it is placed in a cell of the table in the next position. The table
     * wraps back to the left margin when the next added component would start
     * a new row.
     *
     */
    public class CustomTable extends  HTMLGenerator.Composite {

        private int fColumns;
        private String fFirstRowCss;
        private String fBorderCss;

        /**
         * @param parent
         * @param columns
         */
        public CustomTable(Composite parent, int columns) {
            // Cells are collected through the Composite superclass. appendTo lays them out in the
            // order they were added, left to right and then row by row.
            super(parent);
            fColumns= columns;
        }

        /**
         * If there are several rows, then all the cells in the first row will be
         * associated with this CSS class.
         * @param clazz
         */
        public void setFirstRowCSSClass(String clazz) {
            this.fFirstRowCss = clazz;
        }

        /**
         * All the cells of the table will be
         * associated with this CSS class.
         * @param clazz
         */
        public void setBorderCSSClass(String clazz) {
            this.fBorderCss = clazz;
        }

        /* (non-Javadoc)
         * @see com.ibm.team.jface.preview.HTMLGenerator.Composite#appendTo(java.lang.StringBuffer)
         */
        public void appendTo(StringBuffer buffer) {

            int row = 0;
            int column = 0;

            buffer.append("<table"); //$NON-NLS-1$
            if (getCSSClass() != null) {
            	buffer.append(" class=\""); //$NON-NLS-1$
            	buffer.append(getCSSClass());
            	buffer.append("\""); //$NON-NLS-1$
            }
            buffer.append(">"); //$NON-NLS-1$
            Control[] components = getComponents();
            for (int i = 0; i < components.length; i++) {
                Control control = components[i];

                // start row
                if (column == 0) {
					buffer.append("\n <tr"); //$NON-NLS-1$
					// Only the first row gets fFirstRowCss. With "first", the head style removes
					// the top border of those cells.
					if ((row == 0) && (fFirstRowCss != null)) {
						buffer.append(" class=\""); //$NON-NLS-1$
						buffer.append(fFirstRowCss);
						buffer.append("\""); //$NON-NLS-1$
					}
					buffer.append(">"); //$NON-NLS-1$
				}

                // column layout
                buffer.append("\n    <td"); //$NON-NLS-1$
                // fBorderCss is applied to every cell, first row included.
                if (fBorderCss != null) {
                	buffer.append(" class=\""); //$NON-NLS-1$
                	buffer.append(fBorderCss);
                	buffer.append("\""); //$NON-NLS-1$
                }
                buffer.append(">"); //$NON-NLS-1$
                control.appendTo(buffer);
                buffer.append("</td>"); //$NON-NLS-1$

                // move one cell right or start a new row
                column++;
                // Closes the row after fColumns cells and starts a new one. With columns of 1 or
                // less, every control gets a row of its own.
                if (column >= fColumns) {
                	buffer.append("\n  </tr>"); //$NON-NLS-1$
                	column = 0;
                	row++;
                }

            }
            buffer.append("\n</table>"); //$NON-NLS-1$
        }

    }

    /**
     * A table cell that renders all of its components one after another.
     */
    protected class Cell extends HTMLGenerator.Composite {
        public Cell(CustomTable parent) {
            super(parent);
        }
        public void appendTo(StringBuffer buffer) {
            Control[] controls = getComponents();
            // Components are written one after another with no separator, so each one has to carry
            // its own spacing.
            for (int i = 0; i < controls.length; i++) {
                Control control = controls[i];
                control.appendTo(buffer);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.jface.preview.HTMLGenerator#generateHead(java.util.HashMap)
     */
    public void generateHead(HashMap map) {
        // Only generate the head once.
        if (map.containsKey(GENERAL_CSS)) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("<style type=\"text/css\">"); //$NON-NLS-1$

        /* default body settings */
        buf.append("body { overflow: auto; }\n"); //$NON-NLS-1$

        /* common for all paragraphs */
        buf.append("p.teaser { ").append(MarkupUtil.getDefaultFont()).append (" }\n"); //$NON-NLS-1$ //$NON-NLS-2$

        buf.append(".boldgrey { font-weight: bold; color: #666666}\n"); //$NON-NLS-1$

        /* text styles */
        buf.append(".").append("bold").append(" { font-weight: bold;}\n");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        buf.append(".").append("red").append(" { color: red;}\n"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

        /* default table settings */
        buf.append("table.").append("properties").append(" { border-collapse: collapse; empty-cells: show; border: 1px solid #E5E5E5; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

        buf.append("table.").append("details").append(" { empty-cells:hide; border: 1px solid #E5E5E5; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

        buf.append("table.").append("results").append(" { empty-cells:hide; ").append(MarkupUtil.getDefaultFont()).append(" }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

        buf.append("table.").append("layout").append(" { empty-cells:hide; margin-left: -1px; ").append(MarkupUtil.getDefaultFont()).append(" }\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        buf.append("table.").append("nowrap").append(" { empty-cells:hide; ").append(MarkupUtil.getDefaultFont()).append(" }\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        buf.append("table.").append("nowrap").append(".td {white-space:nowrap; }\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        /* default cell settings */
        buf.append("td { border-top: 1px solid #CCCCCC; vertical-align: top; }\n"); //$NON-NLS-1$
        buf.append("td.").append("borderless").append(" {border: 0px; text-align: left; vertical-align: top; padding-left: 0px; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("td.").append("all").append(" { border: 1px solid #CCCCCC; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("td.").append("padded-right").append(" { padding-right: 8px;} \n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

        /* special hints for first row of tables */
        buf.append("tr.").append("first").append(" td { border-top: 0px; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

        /* common division classes, for example for sections */
        buf.append("div.").append("outermost").append(" {margin: 8px 8px 8px 8px }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("div.").append("noindent").append(" {margin: 0px 0px 0px 0px }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

        /* --- divisions for 3 status areas --- */
        buf.append("div.").append("okstatus").append(" {background: lightgreen; float: left; clear: left; width: 50%; left: 55%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("div.").append("warningstatus").append(" {background: yellow; float: left; clear: left; width: 50%; left: 55%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("div.").append("errorstatus").append(" {background: mistyrose; float: left; clear: left; width: 50%; left: 55%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        /* --- */

        buf.append("div.").append("right").append(" {float: right; width: 50%; left: 55%; padding-bottom: 5%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        buf.append("div.").append("left").append(" {float: left; clear: left; width: 50%; left: 55%; padding-bottom: 5%; }\n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

        /* hyperlinks */
        if (getInfo().isHoverTooltip) {
            buf.append("a:link { text-decoration: none; color: black; }\n"); //$NON-NLS-1$
        } else {
            buf.append("a:link { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
        }
        if (getInfo().isHoverTooltip) {
            buf.append("a:visited { color: black; text-decoration: none; }\n"); //$NON-NLS-1$
        } else {
            buf.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
        }
        buf.append("a:hover { color: #000080; text-decoration: underline; }\n"); //$NON-NLS-1$
        buf.append("ul { list-style-type: none; }\n"); //$NON-NLS-1$


        buf.append("</style>"); //$NON-NLS-1$

        map.put(GENERAL_CSS, buf.toString());
    }

    /**
     * Creates the contents of a focus tooltip.
     * @param parent
     * @param monitor
     */
    protected abstract void createFocusControl(Composite parent, IProgressMonitor monitor);

	/**
	 * Creates the contents of a hover tooltip.
	 */
	protected abstract void createHoverControl(Composite parent, IProgressMonitor monitor);

    /**
     * Returns null when the handle is null or its origin is not an ITeamRepository. Callers must
     * handle a null result.
     */
    protected ITeamRepository getTeamRepository(IItemHandle handle){
    	ITeamRepository teamRepository = null;
    	if(handle != null){
    		Object origin = handle.getOrigin();
    		if(origin != null && origin instanceof ITeamRepository){
    			teamRepository = (ITeamRepository) origin;
    		}
    	}
    	return teamRepository;
    }

    protected String getStatusImageURL(BuildStatus status) {
        ImageDescriptor imageDescriptor;
        // Any status other than ERROR or WARNING, including null, gets the success icon.
        if (status == BuildStatus.ERROR) {
            imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$
            // The path is registered before createDataURLForImageDescriptor is called, the same
            // order used in every branch here and in getStateImageURL.
            JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/ovr16/failed_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (status == BuildStatus.WARNING) {
            imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$
            JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/ovr16/warn_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/ovr16/success_ovr.gif"); //$NON-NLS-1$
            JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/ovr16/success_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return JazzResources.createDataURLForImageDescriptor(imageDescriptor);
    }

    protected Link createItemLink(Composite parent, IItemHandle item,
            ITeamRepository teamRepository, IProgressMonitor monitor) {
        // A null reference means no application-specific hyperlink was found. The link then points
        // to the item's repository location instead, which requires a non-null teamRepository.
        URIReference ref = Hyperlinks.create(item, monitor);
        // try to use application specific hyperlink,
        // defaults to web ui referencing if no specific application is found
        if (ref == null) {
            URI itemUri = Location.itemLocation(item, teamRepository.getRepositoryURI()).toAbsoluteUri();

            return new Link(parent, itemUri.toString());
        }

        return new Link(parent, ref.getURI().toString());
    }

    /**
     * Creates the actual HTML for the tooltip/preview contents.
     * @param composite The HTMLGenerator's Composite that all HTML should be
     * added to.
     * @param progressMonitor
     */
    protected void createControl(Composite composite, IProgressMonitor progressMonitor) {
        // Hover is tested first, so if both flags are set, only the hover content is built. If
        // neither is set, nothing is added.
        if (getInfo().isHoverTooltip) {
            createHoverControl(composite, progressMonitor);
        } else if (getInfo().isFocusTooltip){
            createFocusControl(composite, progressMonitor);
        }
    }

    protected void createControl(Composite composite) {
        // Callers without progress reporting get a NullProgressMonitor, so subclasses never
        // receive a null monitor from this path.
        createControl(composite, new NullProgressMonitor());
    }

    /**
     * Creates a new section in the given composite, with a hyperlink to each build result
     * displayed.  If there are more than {@link #MAX_RESULT_COUNT} results, a more appropriate title
     * will be provided and only {@value #MAX_RESULT_COUNT} records will be shown.
     * @param composite This must not be null
     * @param records This must not be null or contain null elements
     * @param totalNumRecords The total number of build results, which will be compared with the size of
     * the records array to determine if we must say "xx out of yy".  Must not be less than the size of the records array.
     * @param teamRepository
     * @param monitor This must not be null if there are any results
     */
    protected void createBuildsSection(Composite composite, final IBuildResultRecord[] records, int totalNumRecords, ITeamRepository teamRepository, IProgressMonitor monitor) {
        ValidationHelper.validateNotNull("composite", composite); //$NON-NLS-1$
        ValidationHelper.validateNotNull("records", records); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("records", records); //$NON-NLS-1$

        final String title;
        // Caps the rows at MAX_RESULT_COUNT. For example, with 25 records and a total of 40, 10
        // rows are shown and the title reports 10 out of 40.
        final int numberOfResultsToShow = Math.min(MAX_RESULT_COUNT, records.length);
        // The truncated title is chosen when fewer rows are shown than totalNumRecords, so the
        // total may exceed records.length.
        if (numberOfResultsToShow < totalNumRecords) {
        	title = NLS.bind(TooltipsGeneratorsMessages.AbstractBuildHTMLGenerator_BUILD_SECTION_TITLE_TRUNCATED_LIST,
        						MAX_RESULT_COUNT, totalNumRecords);
        } else {
            title = TooltipsGeneratorsMessages.BuildDefinitionHTMLGenerator_BUILD_SECTION_TITLE;
        }
        Section resultSection = new Section(composite, createLabel(title));

        if (records.length > 0) {
            // Must equal the number of cells createResultTableRowHTML adds per record: status
            // icon, state icon, name or link, and activity or blank. Any other count makes rows
            // wrap in the middle of a record.
            final int columns = 4;
            // Without a repository, item links cannot be resolved, so the section keeps only its
            // title: no table and no "no builds" label.
            if (teamRepository != null) {
                CustomTable table = createResultsTable(resultSection, columns);
                for (int i = 0; i < numberOfResultsToShow; i++) {
                    createResultTableRowHTML(table, records[i], teamRepository, monitor);
                }
            }
        } else {
        	// Reached only when records is empty, regardless of totalNumRecords.
        	createLabel(resultSection, TooltipsGeneratorsMessages.AbstractBuildHTMLGenerator_NO_BUILDS);
        }
    }

    /**
     * Creates all html needed for one row of the results table.  This method assumes that the table's composite is not null
     */
    protected void createResultTableRowHTML(CustomTable table, IBuildResultRecord record, ITeamRepository teamRepository, IProgressMonitor monitor) {

        IBuildResult result = record.getBuildResult();


        createLabel(table, "").setImage(getStatusImageURL(result.getStatus())); //$NON-NLS-1$

        createLabel(table, "").setImage(getStateImageURL(result)); //$NON-NLS-1$

        // A build that has not started is shown by its definition id as plain text, without a
        // link. All other states get a link to the result.
        if (result.getState() == BuildState.NOT_STARTED){
        	createLabel(table, record.getBuildDefinition().getId());
        }else{
        	Link link = createItemLink(table, result, teamRepository, monitor);
        	createLabel(link, BuildResultTextHelper.getLabel(result));
        }


        // The fourth cell is always filled, even when there is no activity text, so every record
        // takes exactly one table row.
        if (result.getState() == BuildState.IN_PROGRESS) {
            String label = BuildActivityHelper.getCurrentActivityText(record.getCurrentBuildActivities());
            // Assumes getCurrentActivityText never returns null. An empty string means there is
            // nothing to report.
            if (!label.equals("")) { //$NON-NLS-1$
                createLabel(table, NLS.bind(TooltipsGeneratorsMessages.BuildEngineHTMLGenerator_CURRENT_ACTIVITY_INTRO, label));
            }  else {
                createBlankCell(table);
            }
        } else {
        	createBlankCell(table);
        }
    }

    protected CustomTable createResultsTable(Composite composite, int columns) {
        CustomTable table = new CustomTable(composite, columns);
        // "results" hides empty cells. The "first" row class removes the top border of the first
        // row.
        table.setCSSClass("results"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        return table;

    }

    protected CustomTable createLayoutTable(Composite composite, int columns) {
        CustomTable table = new CustomTable(composite, columns);
        // "layout" shifts the table 1px left. "borderless" removes cell borders and left padding.
        table.setCSSClass("layout"); //$NON-NLS-1$
        table.setFirstRowCSSClass("first"); //$NON-NLS-1$
        table.setBorderCSSClass("borderless"); //$NON-NLS-1$
        return table;
    }

    /**
     * Creates a section that doesn't have the default indentation and added it to the the parent.
     * @param parent must not be null.
     * @param header must not be null.
     * @return a new section
     */
    protected Section createNonIndentedSection(Composite parent, Control header) {
        Section section = new Section(parent, header);
        // "noindent" sets all margins to 0px in the head style, in place of the section's default
        // indentation.
        section.setCSSClass("noindent"); //$NON-NLS-1$
        return section;
    }

    protected Label createLabel(String plainText) {
    	// The label is created with a null parent. createBuildsSection uses this form for the
    	// title it passes to the Section as its header.
    	return createLabel(null, plainText);
    }

    protected Label createLabel(Composite parent, String plainText) {
        // The text is treated as plain text, so markup characters appear literally rather than
        // being interpreted.
        return new Label(parent, XMLString.createFromPlainText(plainText));
    }

    protected Label createLabelFromXML(Composite parent, String xmlText) {
    	// The text is taken as XML as it stands. Callers must pass well-formed, already escaped
    	// markup.
    	return new Label(parent, XMLString.createFromXMLText(xmlText));
    }


    /**
     * Inserts an empty table cell.  This method assumes the table passed in is valid.
     * @param table
     */
    protected void createEmptyCell(CustomTable table) {
        // Unlike createBlankCell, this cell is truly empty, so tables styled with
        // "empty-cells:hide" draw no border for it.
        createLabel(table, ""); //$NON-NLS-1$
    }

    /**
     * Inserts an empty cell (one with a space in it) table cell.  This method assumes the table passed in is valid.
     * @param table
     */
    protected void createBlankCell(CustomTable table) {
        // The non-breaking space keeps the cell visible under the "empty-cells:hide" rule of the
        // results and layout tables. It goes through the XML factory because plain text would
        // escape the ampersand.
        createLabelFromXML(table, "&nbsp;"); //$NON-NLS-1$
    }

    protected LineBreak createLineBreak(Composite parent) {
    	return new LineBreak(parent);
    }

    /**
     * Escapes the given plain text so that it can be safely stored
     * in HTML. This performs general escaping, so make sure that the input is
     * plain text without escape sequences.
     */
    protected String escape(String text) {
        // Escaping is applied once. Text that already holds entities would have its ampersands
        // escaped a second time.
        return XMLString.createFromPlainText(text).getXMLText();
    }

    protected String getStateImageURL(IBuildResult result) {
        BuildState state = result.getState();
        // The default icon is registered first and kept for every state not tested below, for
        // example a completed build.
        ImageDescriptor imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/bld_rslt.gif"); //$NON-NLS-1$
        JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/obj16/bld_rslt.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        if (state == BuildState.IN_PROGRESS) {
            imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/rung_bld.gif"); //$NON-NLS-1$
            JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/obj16/rung_bld.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (state == BuildState.INCOMPLETE) {
            imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/bldrsltabandoned_obj.gif"); //$NON-NLS-1$
            JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/obj16/bldrsltabandoned_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (state == BuildState.CANCELED){
        	imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/build_result_obj.gif"); //$NON-NLS-1$
        	JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/obj16/build_result_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (state == BuildState.NOT_STARTED){
        	imageDescriptor = BuildUIPlugin.getImageDescriptor("icons/obj16/pendingblds_obj.gif"); //$NON-NLS-1$
        	JazzResources.registerPath(imageDescriptor, "com.ibm.team.build.ui", "icons/obj16/pendingblds_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return JazzResources.createDataURLForImageDescriptor(imageDescriptor);
    }

    protected SubProgressMonitor createSubMonitor(IProgressMonitor parentMonitor, int work) {
        // A null parent monitor is replaced so that a SubProgressMonitor can always be built.
        if (parentMonitor == null) parentMonitor = new NullProgressMonitor();
        return new SubProgressMonitor(parentMonitor, work);
    }
}
