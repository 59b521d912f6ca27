/*
 * Turns stored report designs into parameter descriptions, selectable parameter values and
 * rendered output, using the BIRT engine. Each public entry point fetches the project area when
 * the report is stored in the repository, opens the design into a ReportEngine, and creates a
 * parameter-definition task. It fills a context map whose service, project-area, archive and
 * server-URL entries are handed to the engine before lists are computed or a report runs.
 * Rendering first fills missing parameters from design defaults, then sets each value, converted
 * by its declared data type, on a run-and-render task. Design metadata also feeds back into the
 * report descriptor as data-set entries, a data-caching flag and per-parameter flag extensions.
 */
package com.ibm.team.reports.service.birt.internal;

import com.ibm.team.datawarehouse.common.IDataDescriptor;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.IItemDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.ISnapshotService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroup;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.service.AbstractReportEngineService;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.IReportEngineService;
import com.ibm.team.reports.service.birt.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.ICascadingParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefn;
import org.eclipse.birt.report.engine.api.IParameterDefnBase;
import org.eclipse.birt.report.engine.api.IParameterGroupDefn;
import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.IScalarParameterDefn;
import org.eclipse.birt.report.engine.api.RenderOption;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ParameterGroupHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation of the report engine service backed by the BIRT report engine.
 */
public class BirtReportEngineService extends AbstractReportEngineService implements IReportEngineService
{
    /**
     * Handle built from the snapshot service's NULL_ID and stored under PROJECT_AREA for
     * bundle-based reports, which belong to no project area.
     */
    private static final IProjectAreaHandle NULL_PROJECT_AREA = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(ISnapshotService.NULL_ID, null);

    public IReportBaseParameter[] getParameters(IReportDescriptor reportDescriptor) throws TeamRepositoryException
    {
        // Linked list collects the results in design order before they are copied into the
        // returned array.
        List<IReportBaseParameter> parameterDTOs = new LinkedList<IReportBaseParameter>();

        InputStream reportStream = openReport(getContentService(), reportDescriptor);
        ReportEngine engine = new ReportEngine(getContentService(), reportDescriptor, getServletContext());

        try
        {
            IReportRunnable design = engine.openReportDesign(reportStream);
            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());
            // Passing true asks BIRT to keep parameter groups as group definitions, so top-level
            // entries are either groups or ungrouped scalars.
            @SuppressWarnings("unchecked")
            Collection<IParameterDefnBase> definitions = parameterTask.getParameterDefns(true);
            for (Iterator defnIter = definitions.iterator(); defnIter.hasNext();)
            {
                Object obj = defnIter.next();
                // A group becomes a group DTO holding only its scalar members, each built with the
                // group so group-level data-set properties can supply its flags; other member
                // kinds are dropped.
                if (obj instanceof IParameterGroupDefn)
                {
                    IParameterGroupDefn group = (IParameterGroupDefn)obj;
                    IReportParameterGroup paramGroupDTO = createReportParameterGroup();
                    paramGroupDTO.setName(group.getName());
                    paramGroupDTO.setDisplayName(group.getPromptText());
                    for (Object content : group.getContents())
                    {
                        if (content instanceof IScalarParameterDefn)
                        {
                            IScalarParameterDefn parameter = (IScalarParameterDefn)content;
                            paramGroupDTO.getParameters().add(createParameterDTO(group, parameter));
                        }
                    }
                    parameterDTOs.add(paramGroupDTO);
                }
                else if (obj instanceof IScalarParameterDefn)
                {
                    IScalarParameterDefn parameter = (IScalarParameterDefn)obj;
                    parameterDTOs.add(createParameterDTO(null, parameter));
                }
            }

        }
        catch (Exception e)
        {
            // Any failure while opening the design or reading definitions reaches the caller as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

        return parameterDTOs.toArray(new IReportBaseParameter[parameterDTOs.size()]);
    }

    public IReportParameterValues getParameterValues(IReportDescriptor reportDescriptor, String parameterName, boolean showArchived) throws TeamRepositoryException
    {
        if (reportDescriptor == null)
            throw new IllegalArgumentException();

        if (parameterName == null)
            throw new IllegalArgumentException();

        IRepositoryItemService itemService = getItemService();
        // The complete project area is fetched up front because setupContextMap stores it in the
        // context the engine sees while computing selection lists.
        IProjectArea projectArea = (IProjectArea) itemService.fetchItem(reportDescriptor.getProjectArea(), IRepositoryItemService.COMPLETE);

        try
        {
            InputStream reportStream = openReport(getContentService(), reportDescriptor);
            ReportEngine engine = new ReportEngine(getContentService(), reportDescriptor, getServletContext());
            IReportRunnable design = engine.openReportDesign(reportStream);

            HashMap contextMap = new HashMap();
            // No server URL is needed to list values, so an empty string fills SERVER_URL.
            setupContextMap(contextMap, projectArea, showArchived, ""); //$NON-NLS-1$

            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());

            try
            {
                IParameterDefnBase parameter = parameterTask.getParameterDefn(parameterName);
                // Groups and unknown names fail this test; the IllegalArgumentException thrown
                // below is still inside the outer try, so callers receive it wrapped in a
                // TeamRepositoryException.
                if (parameter instanceof IParameterDefn)
                {
                    IReportParameterValues dto = createReportParameterValues();

                    // Return the selection list values
                    parameterTask.setAppContext(contextMap);

                    Collection selectionList = parameterTask.getSelectionList(parameterName);

                    dto.setParameterName(parameterName);
                    addParameterDTOValues((IParameterDefn)parameter, dto, selectionList);
                    return dto;
                }
                else
                    throw new IllegalArgumentException(parameterName + " is not a parameter"); //$NON-NLS-1$
            }
            finally
            {
                // Closed in finally so the task is released whether the lookup returns or throws.
                parameterTask.close();
            }
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    public IReportParameterGroupValues getParameterGroupValues(IReportDescriptor reportDescriptor, String groupName, boolean showArchived) throws TeamRepositoryException
    {
        if (reportDescriptor == null)
            throw new IllegalArgumentException();

        if (groupName == null)
            throw new IllegalArgumentException();

        IRepositoryItemService itemService = getItemService();
        IProjectArea projectArea = (IProjectArea) itemService.fetchItem(reportDescriptor.getProjectArea(), IRepositoryItemService.COMPLETE);

        try
        {
            InputStream reportStream = openReport(getContentService(), reportDescriptor);
            ReportEngine engine = new ReportEngine(getContentService(), reportDescriptor, getServletContext());
            IReportRunnable design = engine.openReportDesign(reportStream);

            HashMap contextMap = new HashMap();
            setupContextMap(contextMap, projectArea, showArchived, ""); //$NON-NLS-1$

            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());

            try
            {
                // Same lookup as for single parameters, but only a group definition is accepted
                // here.
                IParameterDefnBase parameter = parameterTask.getParameterDefn(groupName);
                if (parameter instanceof IParameterGroupDefn)
                {
                    IReportParameterGroupValues dto = createReportParameterGroupValues();
                    dto.setGroupName(groupName);
                    IParameterGroupDefn group = (IParameterGroupDefn)parameter;

                    @SuppressWarnings("unchecked")
                    List contents = group.getContents();

                    // An empty group returns a DTO with a name and no parameters, and no selection
                    // tree is requested.
                    if (!contents.isEmpty())
                    {
                        // Return the cascading selection tree values
                        parameterTask.setAppContext(contextMap);

                        // Recursion starts at the group's first member (index 0) with the whole
                        // cascading tree and writes DTOs into the group DTO's parameter list.
                        addParameterGroupDTOValues(projectArea, group, dto.getParameters(), contents, 0, parameterTask.getSelectionTreeForCascadingGroup(groupName));
                    }
                    return dto;
                }
                else
                    throw new IllegalArgumentException(groupName + " is not a parameter group"); //$NON-NLS-1$
            }
            finally
            {
                parameterTask.close();
            }
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    public String getRenderedReport(IReportDescriptor reportDescriptor, Map<String, String> parameters, boolean showArchived, String urlPrefix, String serverURL) throws TeamRepositoryException
    {
        IRepositoryItemService itemService = getItemService();
        IProjectArea projectArea = (IProjectArea) itemService.fetchItem(reportDescriptor.getProjectArea(), IRepositoryItemService.COMPLETE);

        final CharArrayWriter mainWriter = new CharArrayWriter();
        final PrintWriter writer = new PrintWriter(mainWriter);
        try
        {
            // The report item's UUID names the image folder, keeping each report's images apart on
            // disk and in URLs.
            String imageFolder = reportDescriptor.getItemId().getUuidValue();

            HTMLRenderOption options = new HTMLRenderOption();

            // Images are written to the temp folder below and served back through the content
            // service path built from urlPrefix, so both paths must end in the same folder name.
            options.setBaseImageURL(urlPrefix + "service/com.ibm.team.reports.service.internal.IReportsContentService/images/" + imageFolder);//$NON-NLS-1$
            options.setEnableInlineStyle(true);

            String imagesDirectory = getReportService().getTempFolder() + "/" + imageFolder; //$NON-NLS-1$

            File directory = new File(imagesDirectory);
            // The image folder must exist before BIRT writes chart or image files into it.
            ensureDirectoryExists(directory);
            options.setImageDirectory(directory.getAbsolutePath());

            HashMap contextMap = new HashMap();
            setupContextMap(contextMap, projectArea, showArchived, serverURL);

            // The HTTP request is added only to the run context, and only when a service context
            // supplies one.
            HttpServletRequest req = getHttpRequest();
            if (req != null)
                contextMap.put("BIRT_VIEWER_HTTPSERVET_REQUEST", req); //$NON-NLS-1$

            InputStream reportStream = openReport(getContentService(), reportDescriptor);
            ReportEngine engine = new ReportEngine(getContentService(), reportDescriptor, getServletContext());
            IReportRunnable design = engine.openReportDesign(reportStream);
            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());

            // A second map with the same entries serves the definition task, so default and
            // selection computations see the same project area and archive setting as the run.
            final HashMap parameterMap = new HashMap();
            setupContextMap(parameterMap, projectArea, showArchived, serverURL);
            parameterTask.setAppContext(parameterMap);

            // Returns a copy with defaults added, or null when a visible required parameter has
            // neither a value nor a default.
            parameters = processRequiredParameters(parameterTask, parameters);

            String reportString = null;
            // With null parameters the report is not run, and getHtml returns only the empty
            // report wrapper, letting the caller prompt for values.
            if (parameters != null)
                reportString = internalGetRenderedReport(engine, design, parameterTask, parameters, options, contextMap);

            // getHtml also closes the parameter task, so it must be the last use of parameterTask
            // here.
            return getHtml(parameterTask, mainWriter, writer, reportString);
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    public String getRenderedReportFromBundle(String bundleSymbolicName, String path, Map<String, String> parameters, boolean showArchived, String urlPrefix, String serverURL)
        throws TeamRepositoryException
    {
        final CharArrayWriter mainWriter = new CharArrayWriter();
        final PrintWriter writer = new PrintWriter(mainWriter);
        try
        {
            // Bundle name plus path stands in for the UUID used for stored reports, e.g. bundle
            // "a.b" with path "/r.rptdesign" gives folder "a.b/r.rptdesign".
            String imageFolder = bundleSymbolicName + path;

            HTMLRenderOption options = new HTMLRenderOption();

            options.setBaseImageURL(urlPrefix + "service/com.ibm.team.reports.service.internal.IReportsContentService/images/" + imageFolder);//$NON-NLS-1$
            options.setEnableInlineStyle(true);

            String imagesDirectory = getReportService().getTempFolder() + "/" + imageFolder; //$NON-NLS-1$

            File directory = new File(imagesDirectory);
            ensureDirectoryExists(directory);
            options.setImageDirectory(directory.getAbsolutePath());

            HashMap contextMap = new HashMap();
            // Bundle reports use NULL_PROJECT_AREA, so no repository fetch happens in this method.
            setupContextMap(contextMap, NULL_PROJECT_AREA, showArchived, serverURL);

            HttpServletRequest req = getHttpRequest();
            if (req != null)
                contextMap.put("BIRT_VIEWER_HTTPSERVET_REQUEST", req); //$NON-NLS-1$

            InputStream reportStream = openReport(bundleSymbolicName, path);
            // The engine is built from the OSGi bundle rather than from repository content, so
            // resources resolve against that bundle.
            ReportEngine engine = new ReportEngine(Platform.getBundle(bundleSymbolicName), getServletContext());
            IReportRunnable design = engine.openReportDesign(reportStream);
            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());

            final HashMap parameterMap = new HashMap();
            setupContextMap(parameterMap, NULL_PROJECT_AREA, showArchived, serverURL);
            parameterTask.setAppContext(parameterMap);

            parameters = processRequiredParameters(parameterTask, parameters);

            String reportString = null;
            if (parameters != null)
                reportString = internalGetRenderedReport(engine, design, parameterTask, parameters, options, contextMap);

            return getHtml(parameterTask, mainWriter, writer, reportString);
        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    public void rawRenderReport(IReportDescriptor reportDescriptor, final String format, Map<String, String> parameters, boolean showArchived, String urlPrefix, HttpServletRequest req,
        HttpServletResponse resp) throws TeamRepositoryException
    {
        // Unlike getRenderedReport, output goes straight to the servlet response in the requested
        // format instead of being buffered into a string.
        IProjectArea projectArea = (IProjectArea) getItemService().fetchItem(reportDescriptor.getProjectArea(), IRepositoryItemService.COMPLETE);

        try
        {
            String imageFolder = reportDescriptor.getItemId().getUuidValue();

            Map contextMap = new HashMap();
            setupContextMap(contextMap, projectArea, showArchived, ""); //$NON-NLS-1$

            // The request is always added here, taken from the caller rather than from the service
            // context.
            contextMap.put("BIRT_VIEWER_HTTPSERVET_REQUEST", req); //$NON-NLS-1$
            InputStream reportStream = openReport(getContentService(), reportDescriptor);
            ReportEngine engine = new ReportEngine(getContentService(), reportDescriptor, getServletContext());
            IReportRunnable design = engine.openReportDesign(reportStream);
            IGetParameterDefinitionTask parameterTask = engine.createGetParameterDefinitionTask(design, getClientLocales());

            parameterTask.setAppContext(contextMap);

            List<String> parameterNames = new ArrayList<String>();
            List<String[]> parameterValues = new ArrayList<String[]>();
            Map<String, Boolean> parametersMap = new HashMap<String, Boolean>();

            for (Map.Entry<String, String> entry : parameters.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys starting with two underscores carry request settings rather than report
                // parameters and are skipped in both loops.
                if (key.startsWith("__")) // skip internal values //$NON-NLS-1$
                    continue;

                parameterNames.add(key);

                List<String> result = new ArrayList<String>();
                boolean isSet = false;
                // Splits a value on commas and strips one leading and one trailing quote per
                // piece; empty pieces are dropped. Example: "'a',,'b'" yields ["a","b"] with isSet
                // true, while "''" becomes a single empty string and isSet stays false.
                for (String next : value.split(",")) //$NON-NLS-1$
                {
                    if (next.length() != 0)
                    {
                        if (next.startsWith("'")) //$NON-NLS-1$
                            next = next.substring(1);
                        if (next.endsWith("'")) //$NON-NLS-1$
                            next = next.substring(0, next.length() - 1);
                        result.add(next);
                        if (!isSet && next != null && next.length() > 0)
                            isSet = true;
                    }
                }
                parametersMap.put(key, isSet);
                parameterValues.add(result.toArray(new String[result.size()]));
            }

            IRunAndRenderTask task = engine.createRunAndRenderTask(design, getClientLocales());
            task.setAppContext(contextMap);

            // Format picks the renderer; any unrecognised format falls back to HTML with images
            // under the report's UUID folder.
            RenderOption options = createRenderOptions(format, imageFolder, urlPrefix);
            options.setOutputStream(resp.getOutputStream());
            task.setRenderOption(options);

            // Each non-internal parameter is set from its raw request value, with conversion left
            // to setParameterValue by the definition's data type.
            for (Map.Entry<String, String> entry : parameters.entrySet())
            {
                String param = entry.getKey();
                String value = entry.getValue();
                if (param.startsWith("__")) // skip internal values //$NON-NLS-1$
                    continue;

                IParameterDefnBase defn = parameterTask.getParameterDefn(param);
                setParameterValue(task, defn, param, value);
            }

            // Runs and renders in one step, writing into the response stream set above.
            task.run();
            task.close();

        }
        catch (Exception e)
        {
            throw new TeamRepositoryException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.reports.service.IReportEngineService#getReportEngineDescriptor
     * ()
     */
    public IReportEngineDescriptor getReportEngineDescriptor()
    {
        // Export values are the format keys that createRenderOptions recognises, and each label is
        // added right after its value so the two lists stay index-aligned.
        IReportEngineDescriptor descriptor = createReportEngineDescriptor();
        descriptor.setTitleHidden(false);
        descriptor.getExportValues().add("pdf"); //$NON-NLS-1$
        descriptor.getExportLabels().add(Messages.getString("BirtReportEngineService.1")); //$NON-NLS-1$
        descriptor.getExportValues().add("ps"); //$NON-NLS-1$
        descriptor.getExportLabels().add(Messages.getString("BirtReportEngineService.3")); //$NON-NLS-1$
        descriptor.getExportValues().add("xls"); //$NON-NLS-1$
        descriptor.getExportLabels().add(Messages.getString("BirtReportEngineService.5")); //$NON-NLS-1$
        descriptor.getExportValues().add("doc"); //$NON-NLS-1$
        descriptor.getExportLabels().add(Messages.getString("BirtReportEngineService.7")); //$NON-NLS-1$
        descriptor.getExportValues().add("ppt"); //$NON-NLS-1$
        descriptor.getExportLabels().add(Messages.getString("BirtReportEngineService.9")); //$NON-NLS-1$
        return descriptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.reports.service.IReportEngineService#processReportDescriptor
     * (com.ibm.team.reports.common.IReportDescriptor, int)
     */
    public void processReportDescriptor(IReportDescriptor descriptor, int options) throws TeamRepositoryException
    {
        if (descriptor == null)
            throw new IllegalArgumentException();

        try
        {
            // Rebuilds the descriptor's data-set list and caching flag from the design before
            // parameter flags are recorded.
            computeDataSets(descriptor, options);
        }
        catch (Exception e)
        {
            // Repository exceptions pass through unchanged; anything else, such as an I/O or
            // engine failure, is wrapped.
            if (e instanceof TeamRepositoryException)
                throw (TeamRepositoryException)e;
            else
                throw new TeamRepositoryException(e);
        }
        finally
        {
            // check for special handling of certain parameters
            IReportBaseParameter[] parameters = getParameters(descriptor);
            if (parameters != null)
                checkForSpecialParameters(descriptor, Arrays.asList(parameters));
        }
    }

    private void computeDataSets(IReportDescriptor descriptor, int options) throws IOException, TeamRepositoryException, EngineException
    {
        IContent content = descriptor.getDesignContent();
        // The design is read directly from the descriptor's stored content item rather than
        // through openReport.
        final InputStream reportStream = getContentService().get(content.getContentId().getUuidValue()).getInputStream();

        IReportRunnable design = new ReportEngine(getContentService(), descriptor, getServletContext()).openReportDesign(reportStream);

        List<IDataSet> dataSets = descriptor.getDataSets();
        // The list is cleared and refilled in place, so prior entries never survive a reprocess.
        dataSets.clear();

        // Keys are "snapshot.table", e.g. snapshot "S" with fact "T" gives "S.T"; a second data
        // set on the same table adds no entry and is not rechecked.
        Set<String> visited = new HashSet<String>(); // Use to prevent duplicate
        // entries
        boolean supportsDataCaching = descriptor.supportsDataCaching();

        ReportDesignHandle designHandle = (ReportDesignHandle)design.getDesignHandle();
        for (Object s : designHandle.getDataSets().getContents())
        {
            // Only ODA data sets whose source has a String "snapshot" property and whose set has a
            // String "fact" property are recorded; all others are ignored.
            if (s instanceof OdaDataSetHandle)
            {
                DataSetHandle dataSetHandle = (DataSetHandle)s;
                DataSourceHandle dataSourceHandle = dataSetHandle.getDataSource();
                Object snapshot = dataSourceHandle.getProperty("snapshot"); //$NON-NLS-1$
                if (snapshot instanceof String)
                {
                    String snapshotName = (String)snapshot;
                    ISnapshotDescriptor snapshotDescriptor = getDataWarehouseService().fetchSnapshotDescriptorByName(snapshotName);
                    Object table = dataSetHandle.getProperty("fact"); //$NON-NLS-1$
                    if (table instanceof String)
                    {
                        String tableName = (String)table;
                        String tableQName = snapshotName + '.' + tableName;
                        if (!visited.contains(tableQName))
                        {
                            // Test for supports caching
                            ITableDescriptor tableDescriptor = snapshotDescriptor.getTableDescriptor(tableName);
                            // A design naming a table absent from its snapshot fails the whole
                            // process with the table's qualified name in the message.
                            if (tableDescriptor == null)
                                throw new TeamRepositoryException(Messages.getString("ReportEngine.3") + ' ' + tableQName); //$NON-NLS-1$
                            if (supportsDataCaching)
                            {
                                // bit 1 of the options enables the caching checks
                                if ((options & 1) != 0)
                                {
                                    // Item and data table descriptors switch caching off outright;
                                    // other tables are checked for a project-area column.
                                    if (tableDescriptor instanceof IItemDescriptor || tableDescriptor instanceof IDataDescriptor)
                                    {
                                        // We don't support caching of entity or
                                        // data tables
                                        supportsDataCaching = false;
                                    }
                                    else
                                    {
                                        // Check the tables for columns representing a project
                                        // area.
                                        if (hasProjectAreaColumn(tableDescriptor))
                                        {
                                            // check to see if we have a "Current
                                            // Project Area" somewhere
                                            boolean currentProjectArea = false;
                                            // Flattened parameters may still include group
                                            // handles, so group members are scanned as well; a
                                            // default containing "{Current Project Area}" keeps
                                            // caching on.
                                            for (Object o : designHandle.getFlattenParameters())
                                            {
                                                if (o instanceof ParameterGroupHandle)
                                                {
                                                    ParameterGroupHandle group = (ParameterGroupHandle)o;
                                                    for (Object c : group.getParameters().getContents())
                                                    {
                                                        if (c instanceof ParameterHandle)
                                                        {
                                                            ParameterHandle p = (ParameterHandle) c;
                                                            Object property = p.getProperty("defaultValue"); //$NON-NLS-1$
                                                            if (property != null && property instanceof String)
                                                            {
                                                                String string = (String)property;
                                                                if (string.indexOf("{Current Project Area}") != -1) //$NON-NLS-1$
                                                                {
                                                                    currentProjectArea = true;
                                                                    // This break leaves only the member loop; the outer
                                                                    // loop keeps scanning, but the flag is already true
                                                                    // and cannot be reset.
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                else if (o instanceof ParameterHandle)
                                                {
                                                    ParameterHandle p = (ParameterHandle)o;
                                                    Object property = p.getProperty("defaultValue"); //$NON-NLS-1$
                                                    if (property != null && property instanceof String)
                                                    {
                                                        String string = (String)property;
                                                        if (string.indexOf("{Current Project Area}") != -1) //$NON-NLS-1$
                                                        {
                                                            currentProjectArea = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // A table with a project-area column and no parameter
                                            // defaulting to the current project area disables
                                            // caching for the report.
                                            if (!currentProjectArea)
                                                supportsDataCaching = false;
                                        }
                                    }
                                }
                            }

                            visited.add(tableQName);
                            IDataSet dataSet = (IDataSet)IDataSet.HELPER_TYPE.createHelper();
                            dataSet.setSnapshot(snapshotName);
                            dataSet.setTable(tableName);
                            dataSets.add(dataSet);
                        }
                    }
                }
            }
        }
        // The final flag reflects every table checked; one failing table turns caching off for the
        // whole report.
        descriptor.setDataCachingSupport(supportsDataCaching);
    }

    /**
     * Walks parameter DTOs depth-first, descending into groups, so nested parameters are recorded
     * like top-level ones.
     */
    private void checkForSpecialParameters(IReportDescriptor descriptor, List<IReportBaseParameter> parameters)
    {
        for (IReportBaseParameter baseParameter : parameters)
        {
            if (baseParameter instanceof IReportParameterGroup)
            {
                IReportParameterGroup group = (IReportParameterGroup)baseParameter;
                checkForSpecialParameters(descriptor, group.getParameters());
            }
            else if (baseParameter instanceof IReportParameter)
            {
                IReportParameter parameter = (IReportParameter)baseParameter;
                int flags = parameter.getFlags();

                // Stored under "com.ibm.team.reports." plus the name, e.g. parameter "owner" gives
                // key "com.ibm.team.reports.owner"; flags of 0 are stored too, and a later
                // parameter with the same name overwrites the earlier value.
                descriptor.setIntExtension("com.ibm.team.reports." + parameter.getName(), flags); //$NON-NLS-1$
            }
        }
    }

    /**
     * Returns null when no request or no session is available, in which case the engine is built
     * without a servlet context.
     */
    private ServletContext getServletContext()
    {
        HttpServletRequest req = getHttpRequest();
        if (req == null)
            return null;
        HttpSession session = req.getSession();
        if (session == null)
            return null;
        return session.getServletContext();
    }

    /**
     * Reads the request bound to the current service call; outside a service call there is no
     * context and null is returned.
     */
    private HttpServletRequest getHttpRequest()
    {
        TeamServiceContext current = TeamServiceContext.getCurrent();
        if (current == null)
            return null;
        return current.getHttpServletRequest();
    }

    /**
     * Depth-first search over fields and the tables they reference: a field with flag 0x100000 is
     * skipped without following its reference, and a field with 0x4000 or 0x80 set counts as a
     * match.
     */
    private boolean hasProjectAreaColumn(ITableDescriptor table)
    {
        for (IFieldDescriptor field : table.getFieldDescriptors())
        {
            if ((field.getFlags() & 0x100000) != 0)
                continue;
            if ((field.getFlags() & 0x4000) != 0 || (field.getFlags() & 0x80) != 0)
                return true;
            ITableDescriptor reference = field.getReference();
            // A match found anywhere in a referenced table counts for the table that references
            // it.
            if (reference != null && hasProjectAreaColumn(reference))
                return true;
        }
        return false;
    }

    private String internalGetRenderedReport(ReportEngine engine, IReportRunnable design, IGetParameterDefinitionTask parameterTask, Map<String, String> parameters, HTMLRenderOption options,
        HashMap contextMap) throws ParseException, EngineException, UnsupportedEncodingException
    {
        IRunAndRenderTask task = engine.createRunAndRenderTask(design, getClientLocales());
        task.setAppContext(contextMap);

        // Embeddable HTML output is a fragment meant to be placed inside another page, which
        // getHtml then wraps in its report div.
        options.setOutputFormat("html"); //$NON-NLS-1$
        ByteArrayOutputStream reportOutputStream = new ByteArrayOutputStream();
        options.setOutputStream(reportOutputStream);
        options.setEmbeddable(true);

        task.setRenderOption(options);

        // Every entry is set, including defaults that processRequiredParameters added, so the run
        // sees the same values the completeness check accepted.
        for (Iterator<Map.Entry<String, String>> i = parameters.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<String, String> entry = i.next();
            final String param = entry.getKey();
            final String value = entry.getValue();

            IParameterDefnBase defn = (IParameterDefnBase)parameterTask.getParameterDefn(param);
            setParameterValue(task, defn, param, value);
        }

        task.run();
        task.close();
        // The rendered bytes are decoded as UTF-8, so the run must have written UTF-8 for the text
        // to come out intact.
        final String reportString = reportOutputStream.toString("UTF-8"); //$NON-NLS-1$
        return reportString;
    }

    private String getHtml(IGetParameterDefinitionTask parameterTask, final CharArrayWriter mainWriter, final PrintWriter writer, final String reportString)
    {
        // The wrapper div is written even when reportString is null, so the caller always receives
        // well-formed markup.
        writer.println("<!-- BIRT 2.3.2 --><div id=\"report\">"); //$NON-NLS-1$

        if (reportString != null)
            writer.print(reportString);

        writer.println("</div>"); //$NON-NLS-1$

        // Closing the definition task here ends its use by both rendering entry points.
        parameterTask.close();
        writer.close();
        final String html = mainWriter.toString();
        return html;
    }

    private void addParameterGroupDTOValues(IProjectArea projectArea, IParameterGroupDefn group, List dtos, List parameters, int index, Collection selectionList) throws TeamRepositoryException
    {
        // Builds one value DTO for the parameter at index and fills it from selectionList; with
        // cascading choices it recurses on the next member. Example: group [country, city] with
        // choice US under NYC and LA gives a country DTO with value US whose children hold a city
        // DTO with values NYC and LA.
        IParameterDefn parameter = (IParameterDefn)parameters.get(index);
        IReportParameterValues dto = createReportParameterValues();
        String parameterName = parameter.getName();
        dto.setParameterName(parameterName);
        dtos.add(dto);
        dto.setFlags(getParameterFlags(group, parameter));

        // Advanced before the loop, so each recursive call handles the next member of the group.
        index++;

        for (Object c : selectionList)
        {
            IParameterSelectionChoice choice = (IParameterSelectionChoice)c;

            addChoice(dto, choice);

            // If we have a child selection criteria, set it too
            if (index < parameters.size() && choice instanceof ICascadingParameterSelectionChoice)
            {
                ICascadingParameterSelectionChoice cascadingChoice = (ICascadingParameterSelectionChoice)c;
                addParameterGroupDTOValues(projectArea, group, dto.getChildren(), parameters, index, cascadingChoice.getChildSelectionList());
            }
        }
    }

    private void addParameterDTOValues(IParameterDefn parameter, IReportParameterValues dto, Collection selectionList) throws TeamRepositoryException
    {
        // Standalone parameters get flags from their own properties only, since no group is
        // passed.
        dto.setFlags(getParameterFlags(null, parameter));
        for (Object c : selectionList)
        {
            IParameterSelectionChoice choice = (IParameterSelectionChoice)c;
            addChoice(dto, choice);
        }
    }

    private void addChoice(IReportParameterValues dto, IParameterSelectionChoice choice) throws TeamRepositoryException
    {
        // A null value becomes an empty string, and a null label falls back to the value, so every
        // choice adds one value and one label.
        Object value = choice.getValue();
        if (value == null)
            value = ""; //$NON-NLS-1$

        Object label = choice.getLabel();
        if (label == null)
            label = value;

        // Both the "{Null}" marker and the null-ID UUID are shown as "Unassigned".
        if (label.equals("{Null}") || label.equals(ISnapshotService.NULL_ID.getUuidValue())) //$NON-NLS-1$
            label = "Unassigned"; //$NON-NLS-1$

        // TODO Add support for other kinds of values
        if (value instanceof String)
        {
            String stringValue = (String)value;
            dto.getValues().add(stringValue);
        }
        else if (value instanceof Integer)
        {
            dto.getValues().add(value.toString());
        }
        else
        {
            throw new TeamRepositoryException("Parameter value must be a string or an integer"); //$NON-NLS-1$
        }

        // TODO Add support for other kinds of values
        if (label instanceof String)
        {
            String stringLabel = (String)label;
            dto.getLabels().add(stringLabel);
        }
        else
        {
            throw new TeamRepositoryException("Parameter label must be a string"); //$NON-NLS-1$
        }
    }

    private int getParameterFlags(IParameterGroupDefn group, IParameterDefn parameter) throws TeamRepositoryException
    {
        // Only parameters with valueType "dynamic" can map to a warehouse field; static lists
        // always get flags 0.
        String valueType = (String)parameter.getHandle().getStringProperty("valueType"); //$NON-NLS-1$
        if (!"dynamic".equals(valueType)) //$NON-NLS-1$
            return 0;

        // The data-set name is looked up first on the parameter under "dataSetName" and then
        // "dataSet", then under the same two keys on the group, if one was passed.
        String dataSetName = (String)parameter.getHandle().getStringProperty("dataSetName"); //$NON-NLS-1$
        if (dataSetName == null)
            dataSetName = (String)parameter.getHandle().getStringProperty("dataSet"); //$NON-NLS-1$
        if (dataSetName == null && group != null)
        {
            dataSetName = (String)group.getHandle().getStringProperty("dataSetName"); //$NON-NLS-1$
            if (dataSetName == null)
                dataSetName = (String)group.getHandle().getStringProperty("dataSet"); //$NON-NLS-1$
        }
        if (dataSetName == null)
            return 0;

        String valueExpr = (String)parameter.getHandle().getStringProperty("valueExpr"); //$NON-NLS-1$
        if (valueExpr == null)
            return 0;

        String fieldName = null;
        // The label expression names the field when present, otherwise the value expression does.
        String labelExpr = (String)parameter.getHandle().getStringProperty("labelExpr"); //$NON-NLS-1$
        if (labelExpr != null)
            fieldName = labelExpr;
        else
            fieldName = valueExpr;

        IInternalDataWarehouseService service = getDataWarehouseService();

        for (Object s : parameter.getHandle().getModuleHandle().getAllDataSets())
        {
            if (s instanceof OdaDataSetHandle)
            {
                DataSetHandle dataSetHandle = (DataSetHandle)s;
                if (dataSetName.equals(dataSetHandle.getName()))
                {
                    DataSourceHandle dataSourceHandle = dataSetHandle.getDataSource();
                    Object snapshotValue = dataSourceHandle.getProperty("snapshot"); //$NON-NLS-1$
                    if (snapshotValue instanceof String)
                    {
                        String snapshotName = (String)snapshotValue;
                        Object tableValue = dataSetHandle.getProperty("fact"); //$NON-NLS-1$
                        if (tableValue instanceof String)
                        {
                            String tableName = (String)tableValue;
                            String rowPrefix = null;
                            // The prefix to strip is chosen from valueExpr even when fieldName
                            // came from labelExpr; e.g. row["owner"] becomes owner after the two
                            // replaceFirst calls.
                            if (valueExpr.startsWith("dataSetRow")) //$NON-NLS-1$
                                rowPrefix = "dataSetRow"; //$NON-NLS-1$
                            else
                                rowPrefix = "row"; //$NON-NLS-1$

                            fieldName = fieldName.replaceFirst(rowPrefix + "\\[\"", "").replaceFirst("\"\\]", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

                            ISnapshotDescriptor snapshot = service.fetchSnapshotDescriptorByName(snapshotName);
                            // A missing snapshot or table skips to the next data set with the same
                            // name instead of failing.
                            if (snapshot == null)
                                continue;

                            ITableDescriptor table = snapshot.getTableDescriptor(tableName);
                            if (table == null)
                                continue;

                            IFieldDescriptor field = findField(table, fieldName);
                            // The first matching field ends the search and supplies the flags; if
                            // none is found the result is 0.
                            if (field != null)
                                return field.getFlags();
                        }
                    }
                }
            }
        }
        return 0;
    }

    private IFieldDescriptor findField(ITableDescriptor table, String fieldName)
    {
        // Looks in the table itself first, then depth-first through tables referenced by its
        // public fields, so a direct field wins over one on a referenced table.
        IFieldDescriptor field = table.getFieldDescriptor(fieldName);
        if (field != null)
            return field;
        for (IFieldDescriptor f : table.getPublicFieldDescriptors())
        {
            ITableDescriptor reference = f.getReference();
            if (reference != null)
            {
                field = findField(reference, fieldName);
                if (field != null)
                    return field;
            }
        }

        return null;
    }

    private IReportParameter createParameterDTO(IParameterGroupDefn group, IScalarParameterDefn parameter) throws TeamRepositoryException
    {
        IReportParameter paramDTO = createReportParameter();
        paramDTO.setDefaultValue(parameter.getDefaultValue());
        paramDTO.setRequired(parameter.isRequired());
        paramDTO.setConcealed(parameter.isHidden());
        paramDTO.setName(parameter.getName());
        paramDTO.setKind(parameter.getDataType());
        paramDTO.setFlags(getParameterFlags(group, parameter));
        // Display codes: list box allowing new values 1, list box without 2, text box 3, any other
        // control 0.
        if (parameter.getControlType() == IScalarParameterDefn.LIST_BOX)
        {
            if (parameter.allowNewValues())
                paramDTO.setDisplay(1);
            else
                paramDTO.setDisplay(2);
        }
        else if (parameter.getControlType() == IScalarParameterDefn.TEXT_BOX)
        {
            paramDTO.setDisplay(3);
        }
        else
        {
            paramDTO.setDisplay(0);
        }

        paramDTO.setDisplayName(parameter.getPromptText());

        // Values are cut to their bracketed column part, so row["x"] and dataSetRow["x"] compare
        // equal.
        String valueExpr = extractColumn((String)parameter.getHandle().getStringProperty("valueExpr")); //$NON-NLS-1$
        String labelExpr = extractColumn((String)parameter.getHandle().getStringProperty("labelExpr")); //$NON-NLS-1$
        String sortByColumn = extractColumn((String)parameter.getHandle().getStringProperty("sortByColumn")); //$NON-NLS-1$
        String sortDirection = (String)parameter.getHandle().getStringProperty("sortDirection"); //$NON-NLS-1$
        // Sort codes: sorted on the value column gives 1 ascending or 2 otherwise, on the label
        // column 3 or 4, else 0. Absent properties become "", so a parameter without sortByColumn
        // or valueExpr compares equal and gets 1 or 2.
        if (sortByColumn.equals(valueExpr))
        {
            if ("asc".equals(sortDirection)) //$NON-NLS-1$
                paramDTO.setSort(1);
            else
                paramDTO.setSort(2);
        }
        else if (sortByColumn.equals(labelExpr))
        {
            if ("asc".equals(sortDirection)) //$NON-NLS-1$
                paramDTO.setSort(3);
            else
                paramDTO.setSort(4);
        }
        else
        {
            paramDTO.setSort(0);
        }

        return paramDTO;
    }

    private String extractColumn(String expr)
    {
        // Null becomes "", and text without '[' is returned unchanged; with a bracket the result
        // starts at the first '[', e.g. row["name"] gives ["name"].
        if (expr == null)
            return ""; //$NON-NLS-1$
        int index = expr.indexOf('[');
        if (index == -1)
            return expr;
        else
            return expr.substring(index);
    }

    private Map<String, String> processRequiredParameters(IGetParameterDefinitionTask paramsTask, Map<String, String> params)
    {
        // Works on a copy, so the caller's map never receives the defaults added here.
        params = new HashMap<String, String>(params);
        // Passing false returns parameters without groups, so members of groups are checked here
        // too.
        for (Iterator it = paramsTask.getParameterDefns(false).iterator(); it.hasNext();)
        {
            IParameterDefn def = (IParameterDefn)it.next();
            if (def instanceof IScalarParameterDefn)
            {
                IScalarParameterDefn scalar = (IScalarParameterDefn)def;
                String name = scalar.getName();
                String defaultValue = scalar.getDefaultValue();
                // A non-empty design default fills only names the caller left out; a supplied
                // value, even an empty one, is kept.
                if (!params.containsKey(name) && defaultValue != null && defaultValue.length() > 0)
                    params.put(name, defaultValue);

                // Returns null at the first visible required parameter still without a value;
                // hidden required parameters never block rendering.
                if (scalar.isHidden() == false && scalar.isRequired() == true && !params.containsKey(name))
                    return null;
            }
        }
        return params;
    }

    private RenderOption createRenderOptions(final String format, String imageFolder, String urlPrefix) throws TeamRepositoryException
    {
        // Format keys match the export values from getReportEngineDescriptor; "ps" maps to the
        // engine's "postscript" format name.
        if ("pdf".equals(format)) //$NON-NLS-1$
        {
            // set pdf format option
            RenderOption options = new RenderOption();
            options.setOutputFormat(RenderOption.OUTPUT_FORMAT_PDF);
            // Hyphenation is requested only for PDF output.
            options.setOption("pdfRenderOption.hyphenation", Boolean.TRUE); //$NON-NLS-1$
            return options;
        }
        else if ("xls".equals(format)) //$NON-NLS-1$
        {
            // set xls/excel format option
            RenderOption options = new RenderOption();
            options.setOutputFormat("xls"); //$NON-NLS-1$
            return options;
        }
        else if ("doc".equals(format)) //$NON-NLS-1$
        {
            // set doc/word format option
            RenderOption options = new RenderOption();
            options.setOutputFormat("doc"); //$NON-NLS-1$
            return options;
        }
        else if ("ps".equals(format)) //$NON-NLS-1$
        {
            // set postScript format option
            RenderOption options = new RenderOption();
            options.setOutputFormat("postscript"); //$NON-NLS-1$
            return options;
        }
        else if ("ppt".equals(format)) //$NON-NLS-1$
        {
            // set ppt/powerpoint format option
            RenderOption options = new RenderOption();
            options.setOutputFormat("ppt"); //$NON-NLS-1$
            return options;
        }
        else
        {
            // defaults to html
            HTMLRenderOption options = new HTMLRenderOption();

            options.setBaseImageURL(urlPrefix + "service/com.ibm.team.reports.service.internal.IReportsContentService/images/" + imageFolder);//$NON-NLS-1$
            options.setEnableInlineStyle(true);

            String imagesDirectory = getReportService().getTempFolder() + "/" + imageFolder; //$NON-NLS-1$

            File directory = new File(imagesDirectory);
            ensureDirectoryExists(directory);
            options.setImageDirectory(directory.getAbsolutePath());

            options.setOutputFormat(RenderOption.OUTPUT_FORMAT_HTML);
            return options;
        }

    }

    /**
     * Both map instances in each caller are filled by this method, so run and definition tasks see
     * the same five entries.
     */
    private void setupContextMap(Map contextMap, IProjectAreaHandle projectArea, boolean showArchived, String serverURL)
    {
        contextMap.put("DATAWAREHOUSE_SERVICE", getDataWarehouseService()); //$NON-NLS-1$
        contextMap.put("REPORT_SERVICE", getReportService()); //$NON-NLS-1$
        contextMap.put("PROJECT_AREA", projectArea); //$NON-NLS-1$
        contextMap.put("SHOW_ARCHIVED", Boolean.valueOf(showArchived)); //$NON-NLS-1$
        contextMap.put("SERVER_URL", serverURL); //$NON-NLS-1$
    }

    private void setParameterValue(IRunAndRenderTask task, IParameterDefnBase defn, String param, String value) throws ParseException, UnsupportedEncodingException
    {
        if (defn instanceof IScalarParameterDefn)
        {
            IScalarParameterDefn scalar = (IScalarParameterDefn)defn;
            // Converts the request string according to the declared data type; when a conversion
            // throws, the exception is caught and the parameter stays unset on the task.
            switch (scalar.getDataType())
            {
            case IScalarParameterDefn.TYPE_STRING:
                // Strings are URL-decoded as UTF-8, e.g. "a%20b" and "a+b" both become "a b".
                task.setParameterValue(param, URLDecoder.decode(value, "UTF-8")); //$NON-NLS-1$
                break;
            case IScalarParameterDefn.TYPE_INTEGER:
                try
                {
                    // One pair of surrounding quotes is stripped, e.g. "'12'" gives 12; a lone "'"
                    // matches both tests, then substring(1, 0) throws, so the parameter is left
                    // unset.
                    if (value.startsWith("'") && value.endsWith("'")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        value = value.substring(1, value.length() - 1);
                    }
                    task.setParameterValue(param, Integer.valueOf(value));
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_FLOAT:
                try
                {
                    if (value.startsWith("'") && value.endsWith("'")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        value = value.substring(1, value.length() - 1);
                    }
                    task.setParameterValue(param, Double.valueOf(value));
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_DECIMAL:
                try
                {
                    if (value.startsWith("'") && value.endsWith("'")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        value = value.substring(1, value.length() - 1);
                    }
                    task.setParameterValue(param, new BigDecimal(value));
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_BOOLEAN:
                try
                {
                    if (value.startsWith("'") && value.endsWith("'")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        value = value.substring(1, value.length() - 1);
                    }
                    // Boolean.valueOf returns true only for "true" in any case, so any other text
                    // sets false rather than failing.
                    task.setParameterValue(param, Boolean.valueOf(value));
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_DATE_TIME:
                try
                {
                    // Date-times must be day/month/year plus hour and minute, separated by a
                    // space; other layouts fail to parse.
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy H:mm"); //$NON-NLS-1$
                    Timestamp dateTime = new Timestamp(dateTimeFormat.parse(value).getTime());
                    task.setParameterValue(param, dateTime);
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_DATE:
                try
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); //$NON-NLS-1$
                    Date date = new Date(dateFormat.parse(value).getTime());
                    task.setParameterValue(param, date);
                }
                catch (Exception e)
                {
                }
                break;
            case IScalarParameterDefn.TYPE_TIME:
                try
                {
                    // Times use hour and minute only, e.g. "9:30".
                    SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm"); //$NON-NLS-1$
                    Time time = new Time(timeFormat.parse(value).getTime());
                    task.setParameterValue(param, time);
                }
                catch (Exception e)
                {
                }
                break;
            default:
                task.setParameterValue(param, URLDecoder.decode(value, "UTF-8")); //$NON-NLS-1$
            }
        }
        else
        {
            // Groups and unknown names, which give a null definition, receive the raw string with
            // no decoding.
            task.setParameterValue(param, value);
        }
    }

    private IRepositoryItemService getItemService()
    {
        // Each getter looks up a service by its interface through the inherited getService and
        // casts the result.
        return  (IRepositoryItemService)getService(IRepositoryItemService.class);
    }

    private IContentService getContentService()
    {
        return  (IContentService)getService(IContentService.class);
    }

    private IInternalDataWarehouseService getDataWarehouseService()
    {
        return  (IInternalDataWarehouseService)getService(IInternalDataWarehouseService.class);
    }

    private IInternalReportService getReportService()
    {
        return  (IInternalReportService)getService(IInternalReportService.class);
    }

}
