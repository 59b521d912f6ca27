/*
 * Builds a diagnostic report of service configuration properties and attaches it to a diagnostic
 * result. executeTest fetches the server configuration REST service and wraps it in a printer.
 * print writes HTML and/or CSV into one in-memory buffer, and setOutputResult stores that buffer
 * as text content on the result before updateResultStatus marks it OK. Boolean configuration
 * properties pick the formats and which of the ten columns appear. Cancellation is checked before
 * each stage.
 */
package com.ibm.team.repository.service.diagnostics.properties.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.properties.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Diagnostic that reports the configuration properties of the services as HTML and/or CSV.
 */
public class ServicePropertiesDiagnostic extends AbstractDiagnostic {
    /**
     * Each of these flags is read anew on every call through getBooleanConfigProperty, so changing
     * the setting affects the next run without caching.
     */
    private static final String GENERATE_CSV_PROPERTY = "diagnostic.properties.configurationProperty.generate.csv"; //$NON-NLS-1$

    private static final String GENERATE_HTML_PROPERTY = "diagnostic.properties.configurationProperty.generate.html"; //$NON-NLS-1$

    private static final String CSV_FILE_EXTENSION = "csv"; //$NON-NLS-1$

    private static final String HTML_FILE_EXTENSION = "html"; //$NON-NLS-1$

    /**
     * Key looked up in Messages for the long status description set after a run.
     */
    private static final String NLS_GENERATED_SERVICE_PROPERTIES_DIAGNOSTICS = "ServicePropertiesDiagnostic.GeneratedServicePropertiesDiagnostics"; //$NON-NLS-1$

    public ServicePropertiesDiagnostic() {
    }

    /**
     * Walks the master column array in order and keeps only columns whose own include property is
     * true, so the report's column order always follows getAllColumns.
     */
    private void collectColumns(List<ServicePropertyColumn> columns) {
        ServicePropertyColumn[] allColumns = getAllColumns();
        for (ServicePropertyColumn column : allColumns) {
            boolean include = getIncludeColumnConfigurationProperty(column);
            if (include) {
                columns.add(column);
            }
        }
    }

    @Override
    protected void executeTest(IDiagnosticTestResult result, IProgressMonitor monitor) throws TeamRepositoryException {
        if (isCanceled(monitor)) {
            return;
        }

        IServerConfigurationRestService service = getServerConfigurationRestService();
        ServicePropertiesPrinter printer = new ServicePropertiesPrinter(service);
        print(result, monitor, printer);
        updateResultStatus(result);
    }

    /**
     * Fixed master order of all ten columns; the selection in collectColumns filters this order
     * but never reorders it.
     */
    private ServicePropertyColumn[] getAllColumns() {
        return new ServicePropertyColumn[] { //
                ServicePropertyColumn.SERVICE_CLASS_NAME, //
                ServicePropertyColumn.NAME, //
                ServicePropertyColumn.VALUE, //
                ServicePropertyColumn.DEFAULT, //
                ServicePropertyColumn.TYPE, //
                ServicePropertyColumn.REQUIRED, //
                ServicePropertyColumn.DISPLAYABLE_NAME, //
                ServicePropertyColumn.DESCRIPTION, //
                ServicePropertyColumn.ACCESS_POLICY, //
                ServicePropertyColumn.UPDATE_POLICY, //
        };
    }

    /**
     * The array may be empty when no column's include property is set; it is passed as is to the
     * printer.
     */
    private ServicePropertyColumn[] getColumns() {
        List<ServicePropertyColumn> columns = new ArrayList<ServicePropertyColumn>(9); // Initial capacity only; the list grows as needed.
        collectColumns(columns);
        int size = columns.size();
        ServicePropertyColumn[] result = new ServicePropertyColumn[size];
        columns.toArray(result);
        return result;
    }

    private IContentService getContentService() {
        return getService(IContentService.class);
    }

    private boolean getIncludeColumnConfigurationProperty(ServicePropertyColumn column) {
        String name = column.getIncludeColumnConfigurationPropertyName();
        return getBooleanConfigProperty(name);
    }

    private IServerConfigurationRestService getServerConfigurationRestService() {
        return getService(IServerConfigurationRestService.class);
    }

    @Override
    public String getServiceFileExtension() {
        boolean generateHtml = isHtmlGenerationRequired();
        boolean generateCsv = isCsvGenerationRequired();

        if (generateHtml && !generateCsv) {
            return HTML_FILE_EXTENSION;
        }
        else if (!generateHtml && generateCsv) {
            return CSV_FILE_EXTENSION;
        }

        return super.getServiceFileExtension();
    }

    /**
     * A null monitor is treated as never canceled, so callers may pass null.
     */
    private boolean isCanceled(IProgressMonitor monitor) {
        if (monitor != null && monitor.isCanceled()) {
            return true;
        }

        return false;
    }

    private boolean isCsvGenerationRequired() {
        return getBooleanConfigProperty(GENERATE_CSV_PROPERTY);
    }

    private boolean isHtmlGenerationRequired() {
        return getBooleanConfigProperty(GENERATE_HTML_PROPERTY);
    }

    /**
     * Any IOException from printing or closing is wrapped in TeamRepositoryException. An early
     * cancel return leaves the result without service file output.
     */
    private void print(IDiagnosticTestResult result, IProgressMonitor monitor, ServicePropertiesPrinter printer) throws TeamRepositoryException {
        if (isCanceled(monitor)) {
            return;
        }

        ServicePropertyColumn[] columns = getColumns();

        try {
            // 5000 is only a starting buffer size; the ByteArrayOutputStream grows as the printers
            // write.
            OutputStream stream = new ByteArrayOutputStream(5000);

            try {
                printAsHtml(printer, monitor, stream, columns);
                // CSV is written after HTML into the same stream, so with both formats enabled the
                // stored text is the HTML followed directly by the CSV.
                printAsCsv(printer, monitor, stream, columns);
            }
            finally {
                // Closing happens before setOutputResult reads the bytes; for a
                // ByteArrayOutputStream the contents stay readable after close.
                stream.close();
            }

            setOutputResult(result, stream);
        }
        catch (IOException exception) {
            throw new TeamRepositoryException(exception);
        }
    }

    private void printAsCsv(ServicePropertiesPrinter printer, IProgressMonitor monitor, OutputStream stream, ServicePropertyColumn... columns) throws IOException {
        if (isCanceled(monitor)) {
            return;
        }

        if (!isCsvGenerationRequired()) {
            return;
        }

        printer.printAsCsv(stream, columns);
    }

    private void printAsHtml(ServicePropertiesPrinter printer, IProgressMonitor monitor, OutputStream stream, ServicePropertyColumn... columns) throws IOException {
        if (isCanceled(monitor)) {
            return;
        }

        if (!isHtmlGenerationRequired()) {
            return;
        }

        printer.printAsHtml(stream, columns);
    }

    private void setOutputResult(IDiagnosticTestResult result, OutputStream stream) throws TeamRepositoryException {
        IContentService service = getContentService();
        // toString on the underlying ByteArrayOutputStream decodes the bytes with the platform
        // default charset.
        String value = stream.toString();
        UUID predecessorId = null;
        // Content is stored as text/plain whichever format was generated; the file extension from
        // getServiceFileExtension is what distinguishes them.
        IContent content = service.storeText("text/plain", value, predecessorId); //$NON-NLS-1$

        result.setServiceFileOutput(content);
    }

    private void updateResultStatus(IDiagnosticTestResult result) {
        // Reached whenever executeTest gets past its first cancel check, even if print later
        // returned early.
        result.setStatus("OK"); //$NON-NLS-1$
        String longStatusDescription = Messages.getClientString(NLS_GENERATED_SERVICE_PROPERTIES_DIAGNOSTICS);
        result.setLongStatusDescription(longStatusDescription);
    }
}
