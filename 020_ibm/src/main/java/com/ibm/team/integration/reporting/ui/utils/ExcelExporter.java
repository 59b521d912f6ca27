package com.ibm.team.integration.reporting.ui.utils;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.data.cache.ExportDataCache;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.data.utils.HTMLDetector;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Builds an Excel workbook from a template in four steps: unzip it to a temp folder, rewrite
 * sheet2.xml, sharedStrings.xml and docProps/core.xml with StAX, then zip the result into the
 * response. Each rewritten part takes two passes through a temp file, because a file cannot be
 * read and written in place.
 */
public class ExcelExporter {
    private static final String BLANK = ""; //$NON-NLS-1$

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /** Excel workbook template, including macros. */
    private static final String Live_Workbook_Template = "/WEB-INF/templates/ExcelWorkbook_live.xlsm";   //$NON-NLS-1$
    private static final String Live_Workbook_Extension = ".xlsm";   //$NON-NLS-1$

    /** Excel workbook template, without macros. */
    private static final String Static_Workbook_Template = "/WEB-INF/templates/ExcelWorkbook_static.xlsx";  //$NON-NLS-1$
    private static final String Static_Workbook_Extension = ".xlsx";  //$NON-NLS-1$

    /** Location of workbook files within template. */
    private static final String WorkbookFolder = "workbook"; //$NON-NLS-1$

    /** Location of "Query Results" worksheet within template. */
    private static final String QueryResults_Sheet = 
        new StringBuilder(WorkbookFolder).append( "/xl/worksheets/sheet2.xml").toString(); //$NON-NLS-1$

    /** Temporary file name used for translation when creating "Query Results" worksheet. */
    private static final String QueryResults_Temp = "sheet2.temp"; //$NON-NLS-1$

    /** Location of "shared strings" file within template. */
    private static final String SharedStrings_File = 
        new StringBuilder(WorkbookFolder).append( "/xl/sharedStrings.xml").toString(); //$NON-NLS-1$

    /** Temporary file name used for shared strings processing. */
    private static final String SharedStrings_Temp = "sharedStrings.temp"; //$NON-NLS-1$

    /** Location of "core document properties" file within template. */
    private static final String DocProperties_File = 
        new StringBuilder(WorkbookFolder).append( "/docProps/core.xml").toString(); //$NON-NLS-1$

    /** Temporary file name used for document properties processing. */
    private static final String DocProperties_Temp = "docProps_core.temp"; //$NON-NLS-1$

    /** Element representing a table cell ("c"). */
    private static final String T_C = "c"; //$NON-NLS-1$
    /** Element representing a table column descriptor ("col"). */
    private static final String T_Col = "col"; //$NON-NLS-1$
    /** Element representing the table column descriptors ("cols"). */
    private static final String T_Cols = "cols"; //$NON-NLS-1$
    /** Element representing a table row ("row"). */
    private static final String T_Row = "row"; //$NON-NLS-1$
    /** Element representing a set of table rows ("sheetData"). */
    private static final String T_SheetData = "sheetData"; //$NON-NLS-1$
    /** Element representing a table cell value ("v"). */
    private static final String T_V = "v"; //$NON-NLS-1$

    /** Attribute representing a table cell reference ("r"). */
    private static final String A_R = "r"; //$NON-NLS-1$
    /** Attribute representing a column span ("spans"). */
    private static final String A_Spans = "spans"; //$NON-NLS-1$
    /** Attribute representing a cell type ("t"). */
    private static final String A_T = "t"; //$NON-NLS-1$

    /** Namespace for "x14ac" namespace identifier. */
    private static final String X14AC_NsURI = "http://schemas.microsoft.com/office/spreadsheetml/2009/9/ac"; //$NON-NLS-1$
    /** Namespace prefix for "x14ac" namespace. */
    private static final String X14AC_Prefix = "x14ac"; //$NON-NLS-1$

    /** Element representing a shared string item ("si"). */
    private static final String T_SI = "si"; //$NON-NLS-1$
    /** Element representing a set of shared strings ("sst"). */
    private static final String T_SST = "sst"; //$NON-NLS-1$
    /** Element representing a shared string. */
    private static final String T_T = "t"; //$NON-NLS-1$

    /** Attribute representing a count of strings ("count"). */
    private static final String A_Count = "count"; //$NON-NLS-1$
    /** Attribute representing a count of unique strings ("uniqueCount"). */
    private static final String A_UniqueCount = "uniqueCount"; //$NON-NLS-1$

    /** Placeholder for query title ("%QueryTitle%"). */
    private static final String P_QueryTitle = "%QueryTitle%"; //$NON-NLS-1$
    /** Placeholder for query description ("%QueryDescription%"). */
    private static final String P_QueryDescription = "%QueryDescription%"; //$NON-NLS-1$
    /** Placeholder for query URL ("%QueryURL%"). */
    private static final String P_QueryURL = "%QueryURL%"; //$NON-NLS-1$
    /** Placeholder for user name ("%UserName%"). */
    private static final String P_UserName = "%UserName%"; //$NON-NLS-1$
    /** Placeholder for creation date ("%CreateDate%"). */
    private static final String P_CreateDate = "%CreateDate%"; //$NON-NLS-1$

    private XMLInputFactory inputFactory = null;
    private XMLOutputFactory outputFactory = null;
    private XMLEventFactory eventFactory = null;

    /**
     * In each group the "old" file is the one being read and the "new" file is the one being
     * written. The pair swaps roles between the two passes.
     */
    private File oldSheetFile;
    private File newSheetFile;
    private XMLEventReader sheetReader;
    private XMLEventWriter sheetWriter;
    private FileOutputStream sheetOutputStream;

    private File oldStringsFile;
    private File newStringsFile;
    private XMLEventReader stringsReader;
    private XMLEventWriter stringsWriter;
    private FileOutputStream stringsOutputStream;

    private File oldDocPropFile;
    private File newDocPropFile;
    private XMLEventReader docPropReader;
    private XMLEventWriter docPropWriter;
    private FileOutputStream docPropOutputStream;

    private Map<String, String> translatedLabels = new HashMap<String, String>();

    private File tempFolder;
    private File workbookFolder;
    /**
     * Number of si entries written so far, which is also the index the next shared string will
     * get.
     */
    private int sharedStringIndex = 0;

    /**
     * Indexed by 1-based column number, so slot 0 is never used. Each slot holds the longest cell
     * text length seen for that column, capped at 100.
     */
    private int[] columnWidth;

    private DataServiceUtil.TypeFormatsForLocale typeFormats = null;
    /**
     * Last row number written. The header row is 1, so data rows start at 2.
     */
    private int rowNum = 0;

    public ExcelExporter() {
        inputFactory  = XMLInputFactory.newInstance();
        eventFactory  = XMLEventFactory.newInstance();
        outputFactory = XMLOutputFactory.newInstance();
        inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE); // external entities are never resolved
        inputFactory.setProperty( XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE); // required to preserve namespace information 
        inputFactory.setProperty( XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE); // required to merge character data
        inputFactory.setProperty( XMLInputFactory.IS_COALESCING, Boolean.TRUE); // required to merge character data
    }

    /**
     * Method that exports an Excel workbook containing the given query results.
     * <p>
     * A live workbook is built from the template including macros, otherwise
     * a static workbook (without macros) is built.
     * 
     * @param query The query
     * @param request The request
     * @param response The response, into which the workbook will be streamed
     * @param queryResults The query results to be exported
     * @param liveWorkbook Whether the created workbook is required to be live or not
     * @param reportDefinition The report definition providing translated labels, may be null
     * @throws Exception
     */
    public void exportExcelWorkbook(QueryBean query, 
            HttpServletRequest request, 
            HttpServletResponse response, 
            IQueryResults queryResults, 
            boolean liveWorkbook, ReportDefinitionBean reportDefinition) throws Exception {

        /*
         * Pick the correct workbook to be exported.
         */
        String workbookTemplate = liveWorkbook ? Live_Workbook_Template : Static_Workbook_Template;
        String workbookExtension = liveWorkbook ? Live_Workbook_Extension : Static_Workbook_Extension;

        // Must be set before processQueryResults, which uses it to localise every value.
        this.typeFormats = new DataServiceUtil.TypeFormatsForLocale(request.getLocale()); 
        // Must run before openSharedStringsFile and openResultsSheet, because both read
        // translatedLabels.
        buildTranslatedStrings(reportDefinition, query, request.getLocale());

        ServletContext servletContext = ServletThreadContext.getCurrent().getServlet().getServletContext();
        InputStream wbStream = servletContext.getResourceAsStream(workbookTemplate);

        /*
         * Unzip the workbook to a temp folder
         */
        tempFolder = ExportDataCache.INSTANCE.createExportFolder("excel_export"); //$NON-NLS-1$
        // Temp files are created in tempFolder itself, outside workbookFolder, so they are never
        // included in the zip.
        workbookFolder = new File(new StringBuilder(tempFolder.getAbsolutePath()).append('/').append(WorkbookFolder).toString());
        workbookFolder.mkdirs();
        ExportUtil.unzip(wbStream, workbookFolder.getAbsolutePath());

        // The strings file must be open before any cell is written, because addColumn writes each
        // cell's text through stringsWriter.
        openSharedStringsFile(query);

        openResultsSheet(query);
        processQueryResults(query, queryResults);
        closeResultsSheet();

        // Closed only after the sheet is finished, so that sharedStringIndex counts every cell
        // string when count and uniqueCount are written.
        closeSharedStringsFile();

        updateDocPropertiesFile(request);

        /*
         * Zip the workbook.
         */
        String fileName = ExportUtil.computeQueryFilename(query, workbookExtension);
        response.setCharacterEncoding(UTF_8);
        response.setContentType("application/download"); //$NON-NLS-1$
        response.setHeader( //$NON-NLS-1$
                "Content-Disposition",  //$NON-NLS-1$
                new StringBuilder("attachment; filename=\"").append(fileName).append("\"; filename*=UTF-8''").append(fileName).toString());  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ExportUtil.createZipFromDirectory(response, workbookFolder);

        /*
         * Delete the temp folder
         */
        ExportDataCache.INSTANCE.deleteExportFolder(tempFolder);       
    }

    /**
     * Opens the workbook sheet which contains the query results for processing.
     * 
     * @param query The query
     * @throws Exception
     */
    private void openResultsSheet(QueryBean query) throws Exception {

        /*
         * Copy all XML data up to the sheetData tag to the new file, and add in the header row
         */

        oldSheetFile = new File(tempFolder, QueryResults_Sheet);
        newSheetFile = new File(tempFolder, QueryResults_Temp);

        sheetReader = inputFactory.createXMLEventReader(new FileInputStream(oldSheetFile), UTF_8);

        sheetOutputStream = new FileOutputStream(newSheetFile);
        OutputStreamWriter osw = new OutputStreamWriter(sheetOutputStream, UTF_8);
        sheetWriter = outputFactory.createXMLEventWriter(osw);
        boolean copyXmlData = true;

        while (copyXmlData && sheetReader.hasNext()) {
            XMLEvent event = sheetReader.nextEvent();
            if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_SheetData)) {
                sheetWriter.add(event);

                /*
                 * Read the Row element.
                 */
                event = sheetReader.nextTag();
                if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_Row)) {

                    /*
                     * Initialise the column widths
                     */
                    List<VariableBean> variables = query.getDataTypes();
                    // One extra slot because columns are 1-based.
                    columnWidth = new int[variables.size()+1];
                    for(int i=0; i<columnWidth.length; i++) {
                        columnWidth[i] = 1;
                    }

                    /*
                     * Read the row start tag and insert the correct spans attribute.
                     */

                    String spansValue = new StringBuilder("1:").append(variables.size()).toString(); //$NON-NLS-1$
                    StartElement rowStart = event.asStartElement();
                    List<Attribute> rowAttrs = new ArrayList<Attribute>();
                    Iterator<?> iter = rowStart.getAttributes();
                    while(iter.hasNext()) {
                        Attribute attribute = (Attribute)iter.next();
                        if (attribute.getName().getLocalPart().equals(A_Spans)) {
                            // Only an existing spans attribute is replaced. None is added if the
                            // template row has none.
                            attribute = eventFactory.createAttribute(new QName(A_Spans), spansValue);
                        }
                        rowAttrs.add(attribute);
                    }
                    rowStart = eventFactory.createStartElement(BLANK, null, T_Row, rowAttrs.iterator(), null);
                    sheetWriter.add(rowStart);


                    /*
                     * Determine some column cell attributes that are common to all.
                     */
                    List<Attribute> colAttrs = new ArrayList<Attribute>();
                    // The first cell of the template header row supplies the style attributes
                    // reused by every header cell. The r and t attributes are dropped because
                    // addColumn sets its own.
                    event = sheetReader.nextTag();
                    if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_C)) {
                        iter = event.asStartElement().getAttributes();
                        while(iter.hasNext()) {
                            Attribute attribute = (Attribute)iter.next();
                            if (!attribute.getName().getLocalPart().equals(A_R)
                                    && !attribute.getName().getLocalPart().equals(A_T)) 
                            {
                                colAttrs.add(attribute);
                            }
                        }
                    }

                    /*
                     * Add in the label cells
                     */

                    rowNum = 1;
                    int column = 0;
                    String previousCellText = null;
                    for(VariableBean variable : variables) {
                        String cellText = translatedLabels.get(variable.getName());
                        if (cellText == null || cellText.length() == 0) {
                            cellText = variable.getName();
                        }
                        // Consecutive variables with the same header text produce a single header
                        // cell, matching the merged data cells written by addRow.
                        if(previousCellText != null && previousCellText.equals(cellText)) {
                           continue;
                        }
                        previousCellText = cellText;
                        
                        column += 1;
                        addColumn(rowNum, column, cellText, colAttrs);
                    }

                    EndElement endElement = eventFactory.createEndElement(BLANK, null, T_Row);
                    sheetWriter.add(endElement);
                }

                // Drops the rest of the template rows but leaves the end sheetData tag unread. The
                // data rows written by processQueryResults then land inside sheetData, and the end
                // tag is copied later by flushAndClose.
                skipXmlUpToTag(sheetReader, T_SheetData, false);
                copyXmlData = false;
            }
            else {
                sheetWriter.add(event);
            }
        }
    }

    /**
     * Finalise the workbook sheet which contains the query results, and copy
     * the final results to the actual sheet file.
     * 
     * @throws Exception
     */
    private void closeResultsSheet() throws Exception {
        // Copies the remainder, including the end sheetData tag, into the temp file, then deletes
        // the original sheet2.xml so it can be written again.
        flushAndClose(sheetReader, sheetWriter, sheetOutputStream, oldSheetFile);

        /*
         * Perform final translation of result sheet
         */

        oldSheetFile = new File(tempFolder, QueryResults_Temp);
        newSheetFile = new File(tempFolder, QueryResults_Sheet);

        sheetReader = inputFactory.createXMLEventReader(new FileInputStream(oldSheetFile), UTF_8);

        sheetOutputStream = new FileOutputStream(newSheetFile);
        OutputStreamWriter osw = new OutputStreamWriter(sheetOutputStream, UTF_8);
        sheetWriter = outputFactory.createXMLEventWriter(osw);

        XMLEvent sheetData = null;

        /*
         * Copy all to the sheet data
         */

        while(sheetData == null && sheetReader.hasNext()) {
            XMLEvent event = sheetReader.nextEvent();
            if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_SheetData)) {
                sheetData = event;
            }
            else {
                sheetWriter.add(event);
            }
        }

        /*
         * Add the column elements
         */
        sheetWriter.add(eventFactory.createStartElement(BLANK, null, T_Cols));

        // Widths are known only once every row has been written, which is why cols is added in
        // this second pass.
        for(int i=1; i<columnWidth.length; i++) {
            int width = columnWidth[i] + 2;
            // For example, a longest text of 10 gives (10+2)*1.2 = 14.4, truncated to 14. The cap
            // of 100 gives 122 at most.
            width = (int)(width*1.2);
            List<Attribute> colAttrs = new ArrayList<Attribute>(4);
            // min and max are equal, so each col element describes exactly one column.
            colAttrs.add(eventFactory.createAttribute(new QName("min"), Integer.toString(i)));
            colAttrs.add(eventFactory.createAttribute(new QName("max"), Integer.toString(i)));
            colAttrs.add(eventFactory.createAttribute(new QName("width"), Integer.toString(width)));
            colAttrs.add(eventFactory.createAttribute(new QName("customWidth"), "1"));
            StartElement cellStart = eventFactory.createStartElement(BLANK, null, T_Col, colAttrs.iterator(), null);
            sheetWriter.add(cellStart);
            sheetWriter.add(eventFactory.createEndElement(BLANK, null, T_Col));
        }

        sheetWriter.add(eventFactory.createEndElement(BLANK, null, T_Cols));

        /*
         * Add the sheetData
         */

        sheetWriter.add(sheetData);

        flushAndClose(sheetReader, sheetWriter, sheetOutputStream, oldSheetFile);
    }

    /**
     * Processes the given query results, and writes them to the query results sheet.
     * 
     * @param query The query
     * @param queryResults The query results
     * @throws Exception
     */
    private void processQueryResults(QueryBean query, IQueryResults queryResults) throws Exception {

        List<VariableBean> variables = query.getDataTypes();

        // Entries become rows in iteration order, numbered from 2.
        Iterator<IQueryResults.QueryResultsEntry> iter = queryResults.iterator();
        while(iter.hasNext()) {
            IQueryResults.QueryResultsEntry resultData = iter.next();
            addRow(variables, resultData);
        }
    }

    private void addRow(List<VariableBean> variables, Map<String, String> resultData) throws XMLStreamException {

        // An empty entry writes no row and does not advance rowNum.
        if (resultData.size() > 0) {
            rowNum += 1;

            // Always spans every variable, even when merged labels produce fewer cells.
            String spans = new StringBuilder("1:").append(Integer.toString(variables.size())).toString(); //$NON-NLS-1$

            NamespaceContext nsContext = sheetWriter.getNamespaceContext();

            List<Attribute> rowAttrs = new ArrayList<Attribute>(3);
            rowAttrs.add(eventFactory.createAttribute(new QName(A_R), Integer.toString(rowNum)));
            rowAttrs.add(eventFactory.createAttribute(new QName(A_Spans), spans));
            rowAttrs.add(eventFactory.createAttribute(new QName(X14AC_NsURI, "dyDescent", X14AC_Prefix), "0.25")); //$NON-NLS-1$ //$NON-NLS-2$
            // The writer's namespace context is passed so that the x14ac prefix resolves against
            // the bindings already written from the worksheet root.
            sheetWriter.add(eventFactory.createStartElement(BLANK, null, T_Row, rowAttrs.iterator(), null, nsContext));

            String previousLabel = null;

            List<String> cellTextList = new ArrayList<String>();
            for(int i=0; i<variables.size(); i++ ) {
                VariableBean variable = variables.get(i);

                String varName = variable.getName();
                String varType = variable.getType();
                String label = variable.getLabel();

                String cellText = resultData.get(varName);
                // A variable with no value in this entry gives a blank cell.
                if (cellText == null) {
                    cellText = BLANK;
                }
                cellText = DataServiceUtil.getLocalizedValueForType(varType, cellText, null, typeFormats).trim();

                
                if (varType.endsWith("string")) { //$NON-NLS-1$
                    cellText = Utils.decodeForHTML(cellText);
                }

                // A variable whose label equals the previous one is folded into the previous cell,
                // joined with ", ". Empty values add no separator. For example, two "Owner"
                // columns holding "a" and "b" give "a, b".
                if (i > 0 && previousLabel != null && label != null && label.equals(previousLabel)) {
                    if (cellText.length() > 0) {
                        int lastIndex = cellTextList.size()-1;
                        String combineColumnText = cellTextList.get(lastIndex);
                        if (combineColumnText.length() > 0) {
                            combineColumnText = new StringBuilder(combineColumnText).append(", ").append(cellText).toString(); //$NON-NLS-1$
                        }
                        else {
                            combineColumnText = cellText;
                        }
                        cellTextList.set(lastIndex, combineColumnText);
                    }
                }
                else {
                    // HTML tags are stripped only from non-numeric values that start a new cell.
                    boolean isNumeric = XSDTypeMap.isNumericType(varType);
                    
                                        if ( ! isNumeric && HTMLDetector.isHTMLText(cellText)) {
                                                cellText = HTMLDetector.stripHTMLTags(cellText);
                                        }

                    cellTextList.add(cellText);
                    previousLabel = label;
                }
            }

            /*
             * Add in a cell for each column
             */   
            int column = 0;
            // Cells are numbered 1..n in list order, one per distinct label group.
            for (String cellText : cellTextList) {
                column += 1;
                addColumn(rowNum, column, cellText, null);            
            }

            sheetWriter.add(eventFactory.createEndElement(BLANK, null, T_Row));
        }
    }

    /**
     * Writes out a column cell with the given text, adding the text as a new shared string.
     * 
     * @param row The row number
     * @param column The column number
     * @param cellText The cell text
     * @param extraAttrs Any extra attributes to write out as part of the column cell XML.
     * @throws XMLStreamException
     */
    private void addColumn(int row, int column, String cellText, List<Attribute> extraAttrs) throws XMLStreamException {

        String cellRef = computeCellReference(row, column);
        // Every cell adds a new shared string with no de-duplication, so count and uniqueCount end
        // up equal.
        int stringIndex = addSharedString(cellText);
        // Width is tracked in characters and capped at 100.
        int width = Math.max(columnWidth[column], cellText.length());
        columnWidth[column] = Math.min(width, 100);

        List<Attribute> cellAttrs = new ArrayList<Attribute>(3);
        cellAttrs.add(eventFactory.createAttribute(new QName(A_R), cellRef));
        // Type "s" means the v element holds an index into sharedStrings.xml. Numeric values are
        // written the same way.
        cellAttrs.add(eventFactory.createAttribute(new QName(A_T), "s")); //$NON-NLS-1$

        // Only header cells pass extra attributes: the style copied from the template.
        if (extraAttrs != null) {
            cellAttrs.addAll(extraAttrs);
        }

        StartElement cellStart = eventFactory.createStartElement(BLANK, null, T_C, cellAttrs.iterator(), null);
        sheetWriter.add(cellStart);

        sheetWriter.add(eventFactory.createStartElement(BLANK, null, T_V));
        sheetWriter.add(eventFactory.createCharacters(Integer.toString(stringIndex)));
        sheetWriter.add(eventFactory.createEndElement(BLANK, null, T_V));

        sheetWriter.add(eventFactory.createEndElement(BLANK, null, T_C));
    }

    /**
     * Method for computing the Excel spreadsheet reference for the specified 
     * row and column numbers.  Note that the first row and column in a workbook
     * are (1,1).  Examples:
     * <p>
     * (1,1) => A1
     * (2,2) => B2
     * (20,30) => AD20
     * 
     * @param row The row number, 1-based.
     * @param column The column number, 1-based.
     * 
     * @return The cell reference.
     */
    private String computeCellReference(int row, int column) {

        // Converts the column to 0-based so that 'A' + mod gives the last letter.
        column -= 1;

        // Gives at most two letters, so columns must be in the range 1..702. For example, 27 gives
        // div 1 and mod 0, so "AA". 702 gives div 26 and mod 25, so "ZZ".
        int colDiv = column / 26;
        int colMod = column % 26;
        int colChar = 'A' + colMod;

        StringBuilder cellRef = new StringBuilder();
        cellRef.append((char)colChar);
        cellRef.append(row);

        if (colDiv > 0) {
            int prefixChar = 'A' + colDiv - 1;
            cellRef.insert(0, (char)prefixChar);
        }
        return cellRef.toString();
    }

    /**
     * Prepares the shared string file for processing.  The template's strings are
     * copied to a temporary file, with placeholder strings replaced by their values,
     * and the {@link #sharedStringIndex} value counts the entries so that strings
     * added downstream are referenced correctly.
     * 
     * @param query The query definitiion
     * @throws Exception
     */
    private void openSharedStringsFile(QueryBean query) throws Exception {

        /*
         * Copy all XML data up to the end of the sst (shared string table) tag to the new file
         */

        oldStringsFile = new File(tempFolder, SharedStrings_File);
        newStringsFile = new File(tempFolder, SharedStrings_Temp);

        // Template entries are counted from 0, so the strings added for cells follow them.
        sharedStringIndex = 0;

        stringsReader = inputFactory.createXMLEventReader(new FileInputStream(oldStringsFile), UTF_8);

        stringsOutputStream = new FileOutputStream(newStringsFile);
        OutputStreamWriter osw = new OutputStreamWriter(stringsOutputStream, UTF_8);
        stringsWriter = outputFactory.createXMLEventWriter(osw);

        boolean processEvents = true;

        while (processEvents && stringsReader.hasNext()) {

            // Peeks so that the end sst tag stays unread. Strings added later by addSharedString
            // then land before it, and flushAndClose copies the tag.
            XMLEvent event = stringsReader.peek();
            if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(T_SST)) {
                processEvents = false;
                continue;
            }

            /*
             * Read the next start tag.
             */
            event = stringsReader.nextEvent();
            if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_SI)) {

                /*
                 * See what the start tag is.
                 */
                event = stringsReader.nextTag();
                if (event.isStartElement()) {

                    StartElement start = event.asStartElement();
                    // Only a plain t element with no attributes is rewritten. Any other si, such
                    // as rich-text runs or a t with attributes, is copied as is.
                    if (start.getName().getLocalPart().equals(T_T) && !start.getAttributes().hasNext()) {

                        String cellString = null;

                        // Coalescing, set in the constructor, delivers the whole text as one
                        // Characters event. An empty t yields its end tag instead, leaving
                        // cellString null, which becomes blank.
                        event = stringsReader.nextEvent();
                        if (event.isCharacters()) {
                            cellString = event.asCharacters().getData();

                            // A placeholder must be the entire text of the entry. Any other text
                            // is re-added unchanged.
                            if(P_QueryTitle.equals(cellString)) {
                                cellString = translatedLabels.get(P_QueryTitle);
                            }
                            else if(P_QueryDescription.equals(cellString)) {
                                cellString = translatedLabels.get(P_QueryDescription);
                            }
                            else if(P_QueryURL.equals(cellString)) {
                                // The URL comes from the query itself, not from translatedLabels.
                                cellString = query.getDataservice();
                            }
                        }

                        // The rest of the original si is discarded, because addSharedString writes
                        // a fresh one.
                        boolean skipData = true;
                        while(skipData && stringsReader.hasNext()) {
                            event = stringsReader.nextEvent();
                            if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(T_SI)) {
                                skipData = false;
                            }
                        }

                        if (cellString == null) {
                            cellString = BLANK;
                        }

                        // Re-added at the same position, so the indexes the template's cells use
                        // still point to the same entries.
                        addSharedString(cellString);
                    }
                    else {

                        // A copied entry still occupies an index, so it must be counted.
                        sharedStringIndex += 1;
                        stringsWriter.add(eventFactory.createStartElement(BLANK, null, T_SI));
                        stringsWriter.add(event);

                        boolean copyToSi = true;
                        while(copyToSi && stringsReader.hasNext()) {
                            event = stringsReader.nextEvent();
                            if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(T_SI)) {
                                copyToSi = false;
                            }
                            stringsWriter.add(event);
                        }
                    }
                }
            }
            else {
                // Whitespace and other events between entries are copied unchanged.
                stringsWriter.add(event);
            }
        }
    }

    /**
     * Flushes and closes the shared strings file.
     * 
     * @throws Exception
     */
    private void closeSharedStringsFile() throws Exception {
        // Copies the rest into the temp file and deletes the original sharedStrings.xml.
        flushAndClose(stringsReader, stringsWriter, stringsOutputStream, oldStringsFile);

        /*
         * Perform final translation of shared strings sheet to update count,uniqueCount attributes.
         */
        oldStringsFile = new File(tempFolder, SharedStrings_Temp);
        newStringsFile = new File(tempFolder, SharedStrings_File);

        stringsReader = inputFactory.createXMLEventReader(new FileInputStream(oldStringsFile), UTF_8);

        stringsOutputStream = new FileOutputStream(newStringsFile);
        OutputStreamWriter osw = new OutputStreamWriter(stringsOutputStream, UTF_8);
        stringsWriter = outputFactory.createXMLEventWriter(osw);

        boolean processEvents = true;

        while(processEvents && stringsReader.hasNext()) {

            XMLEvent event = stringsReader.nextEvent();
            if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(T_SST)) {

                StartElement sstStart = event.asStartElement();

                // Both attributes are set to the total number of entries, template plus added.
                String count = Integer.toString(sharedStringIndex);
                List<Attribute> sstAttrs = new ArrayList<Attribute>(3);
                Iterator<?> iter = sstStart.getAttributes();
                while(iter.hasNext()) {
                    Attribute attribute = (Attribute)iter.next();
                    // Only attributes already present on sst are updated. Neither is added if
                    // missing.
                    if (attribute.getName().getLocalPart().equals(A_Count)) {
                        attribute = eventFactory.createAttribute(new QName(A_Count), count);
                    }
                    else if (attribute.getName().getLocalPart().equals(A_UniqueCount)) {
                        attribute = eventFactory.createAttribute(new QName(A_UniqueCount), count);
                    }
                    sstAttrs.add(attribute);
                }

                // Keeps the namespace declarations of the original sst element.
                sstStart = eventFactory.createStartElement(BLANK, null, T_SST, sstAttrs.iterator(), sstStart.getNamespaces());
                stringsWriter.add(sstStart);

                // Everything after the sst start tag is copied by flushAndClose.
                processEvents = false;
            }
            else {
                stringsWriter.add(event);
            }
        }

        flushAndClose(stringsReader, stringsWriter, stringsOutputStream, oldStringsFile);

    }

    /**
     * Adds a shared string to the workbook's shared string file.  The index of the entry is returned
     * for use in the sheet XML itself. 
     * 
     * @param cellString The string to be added to the shared strings file.
     * 
     * @return The index of the string in the shared strings file, or -1 if the string is null.
     * 
     * @throws XMLStreamException
     */
    private int  addSharedString(String cellString) throws XMLStreamException {
        int index = -1;
        if (cellString != null) {
            // Returns the index before incrementing, so the first string gets the current count.
            index  = sharedStringIndex++;
            stringsWriter.add(eventFactory.createStartElement(BLANK, null, T_SI));
            stringsWriter.add(eventFactory.createStartElement(BLANK, null, T_T));
            stringsWriter.add(eventFactory.createCharacters(cellString));
            stringsWriter.add(eventFactory.createEndElement(BLANK, null, T_T));
            stringsWriter.add(eventFactory.createEndElement(BLANK, null, T_SI));
        }
        return index;
    }

    /**
     * Updates the workbook's document properties file.  This updates the user
     * name and creation date.
     * 
     * @param request The servlet request.
     * @throws Exception
     */
    private void updateDocPropertiesFile(HttpServletRequest request) throws Exception {

        // Falls back to this message text when the request has no user account.
        String userName = SGSMessages.getClientString("navbar.title", request);
        UserAccountBean user = HttpUtil.getUserAccountFromRequest(request);
        if(user != null) {
            userName = user.getUserName();
        }

        // The 'Z' is a literal, which is correct only because the time zone is set to GMT below.
        // Example result: 2014-03-05T09:07:00Z.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$
        // The locale affects only the calendar type. The instant formatted is always the current
        // time.
        Calendar date = Calendar.getInstance(request.getLocale());

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
        String createDate = dateFormat.format(date.getTime());

        oldDocPropFile = new File(tempFolder, DocProperties_File);
        newDocPropFile = new File(tempFolder, DocProperties_Temp);

        docPropReader = inputFactory.createXMLEventReader(new FileInputStream(oldDocPropFile), UTF_8);

        docPropOutputStream = new FileOutputStream(newDocPropFile);
        OutputStreamWriter osw = new OutputStreamWriter(docPropOutputStream, UTF_8);
        docPropWriter = outputFactory.createXMLEventWriter(osw);

        while(docPropReader.hasNext()) {
            XMLEvent event = docPropReader.nextEvent();

            // Only a text node exactly equal to a placeholder is replaced. Coalescing keeps each
            // node whole.
            if(event.isCharacters()) {
                boolean modified = false;
                String propString = event.asCharacters().getData();
                if(P_UserName.equals(propString)) {
                    propString = userName;
                    modified = true;
                }
                else if(P_CreateDate.equals(propString)) {
                    propString = createDate;
                    modified = true;
                }
                if(modified) {
                    event = eventFactory.createCharacters(propString);
                }
            }

            docPropWriter.add(event);
        }

        // The first pass leaves the result in the temp file and deletes core.xml.
        flushAndClose(docPropReader, docPropWriter, docPropOutputStream, oldDocPropFile);
        oldDocPropFile = new File(tempFolder, DocProperties_Temp);
        newDocPropFile = new File(tempFolder, DocProperties_File);
        // The second pass copies the temp file back to core.xml unchanged and then deletes the
        // temp file.
        docPropReader = inputFactory.createXMLEventReader(new FileInputStream(oldDocPropFile), UTF_8);

        docPropOutputStream = new FileOutputStream(newDocPropFile);
        osw = new OutputStreamWriter(docPropOutputStream, UTF_8);
        docPropWriter = outputFactory.createXMLEventWriter(osw);

        flushAndClose(docPropReader, docPropWriter, docPropOutputStream, oldDocPropFile);
    }

    /**
     * Skips all XML events up to the the specified tag (start or end).
     * 
     * @param reader The XML reader
     * @param tag The tag to search for
     * @param start Whether to search for a start tag or an end tag
     * @return The XMLEvent which represents the tag requested.
     * @throws XMLStreamException
     */
    private XMLEvent skipXmlUpToTag(XMLEventReader reader, String tag, boolean start) throws XMLStreamException {
        XMLEvent tagEvent = null;
        while(tagEvent == null && reader.hasNext()) {
            // Peeks, so the matching tag is not consumed and stays next in the reader.
            XMLEvent event = reader.peek();
            if (start && event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(tag)) {
                tagEvent = event;
            } else if (!start && event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(tag)) {
                tagEvent = event;
            }
            else {
                event = reader.nextEvent();
            }
        }

        // Null when the reader runs out without finding the tag.
        return tagEvent;
    }

    /**
     * Flushes and closes the specified XML objects prior to 
     * progressing to the next file.
     * 
     * @param reader read{@link XMLEventReader} instance
     * @param writer {@link XMLEventWriter} instance
     * @param writerOS {@link FileOutputStream} instance
     * @param fileToDelete The file to be deleted
     * @throws Exception
     */
    private void flushAndClose(XMLEventReader reader, XMLEventWriter writer, FileOutputStream writerOS, File fileToDelete) throws Exception {

        /*
         * Flush remainder of file.
         */

        while(reader.hasNext()) {
            XMLEvent event = reader.nextEvent();
            writer.add(event);
        }

        /*
         * Flush and close.
         */

        reader.close();
        writer.flush();
        writerOS.flush();
        writer.close();
        writerOS.close();

        if (fileToDelete != null) {
            // The old content is overwritten before delete(). If the delete fails, whose result is
            // ignored, the file no longer holds the old XML.
            FileWriter fw = new FileWriter(fileToDelete);
            fw.write("# This file should have been deleted.\n"); //$NON-NLS-1$
            fw.flush();
            fw.close();
            fw = null;
            fileToDelete.delete();
        }
    }
    
    private void buildTranslatedStrings(ReportDefinitionBean report, QueryBean query, Locale locale) {
        // For example, "en_US". Titles are matched by language-tag prefix against this string.
        String language = locale.toString();

                if (report != null) {
                        // Must be set before getTitle and getDescription so they return text for
                        // this locale.
                        report.setLocale(language);
                        translatedLabels.put(P_QueryTitle, report.getTitle());
                        translatedLabels.put(P_QueryDescription, report.getDescription());
                        
                        Model repDefModel = report.getReportDefinitionModel();
                        ResIterator columns = repDefModel.listResourcesWithProperty(RDF.type, SparqlReporting.ReportQueryDataItem);
                        while(columns.hasNext()) {
                                Resource column = columns.next();
                        String columnTitle = null;
                        String defaultTitle = null;
                    
                     Statement variableProperty = column.getProperty(SparqlReporting.reportQueryDisplayValueVariable);
                     // Items without a display-value variable contribute no label.
                     if ( variableProperty != null) {
                 		String variableName = variableProperty.getString();
        	       		StmtIterator titleIter = column.listProperties(DCTerms.title);
                        while(titleIter.hasNext()) {
                        		Statement stmt = titleIter.next();
                            String lang = stmt.getLanguage();
                            String title = stmt.getString();

                            // An untagged title is kept as the fallback. The last one seen before
                            // a match wins.
                            if (lang == null || lang.length() == 0) {
                            	defaultTitle = title;
                            	continue;
                            }
                            // A prefix test, so a title tagged "en" matches "en_US". The first
                            // match ends the search.
                            if(language.startsWith(lang)) {
                            	// Use locale match as preferred title and skip the rest
                            	columnTitle = title;
                            	break;
                            }
                         }
                     
                         if(columnTitle == null) {
                           	columnTitle = defaultTitle;
                         }
                         // May store null when no title matched and none was untagged. The loop
                         // below then supplies the variable's label.
                         translatedLabels.put(variableName, columnTitle);
                     }
                    
                        }
                } 
                else {
                        translatedLabels.put(P_QueryTitle, query.getTitle());
                        translatedLabels.put(P_QueryDescription, query.getDescription());
                }
                
                List<VariableBean> variables = query.getDataTypes();
                for(VariableBean variable : variables) {
                        // Report titles take precedence. Variables with no title, or an empty one,
                        // fall back to their own label.
                        String existingLabel = translatedLabels.get(variable.getName());
                        if(existingLabel == null || existingLabel.length() == 0) {
                                translatedLabels.put(variable.getName(), variable.getLabel());                          
                        }
                }
    }

}
