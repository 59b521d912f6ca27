/*
 * Gathers every configuration property descriptor that service providers in the global registry
 * declare under their prerequisites. It sorts them by the requested columns and turns them into a
 * table through a Tabulator with a CSV or HTML row formatter. Output goes either to a caller's
 * stream or to a file named service-properties with a csv or html extension under OUTPUT_FOLDER.
 * The printer passes itself as the context object to formatters and columns, and its REST service
 * is reachable from them through getServerConfigurationRestService. Data is re-read from the
 * registry and re-sorted on every print call.
 */
package com.ibm.team.repository.service.diagnostics.properties.internal;

import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertiesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IPrerequisitesElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.IServiceProviderRegistry;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.service.diagnostic.util.CsvRowFormatter;
import com.ibm.team.repository.service.diagnostic.util.HtmlRowFormatter;
import com.ibm.team.repository.service.diagnostic.util.ITabulator;
import com.ibm.team.repository.service.diagnostic.util.ITabulator.IColumn;
import com.ibm.team.repository.service.diagnostic.util.ITabulator.IRowFormatter;
import com.ibm.team.repository.service.diagnostic.util.Tabulator;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/* package */
class ServicePropertiesPrinter {
    private static final String CSV_EXTENSION = "csv"; //$NON-NLS-1$

    /**
     * A distinct empty string used in place of null cell data so that sorting never compares
     * against null.
     */
    private static final String EMPTY_STRING = new String();

    private static final String FILENAME = "service-properties"; //$NON-NLS-1$
    private static final String HTML_EXTENSION = "html"; //$NON-NLS-1$
    /**
     * Prefix for file output; "service-properties.csv" becomes "/service-properties.csv".
     */
    private static final String OUTPUT_FOLDER = "/"; //$NON-NLS-1$

    /**
     * Set once from the constructor, which rejects null, so it is never null afterwards.
     */
    private IServerConfigurationRestService serverConfigurationRestService;

    ServicePropertiesPrinter(IServerConfigurationRestService serverConfigurationRestService) {
        if (serverConfigurationRestService == null) {
            throw new IllegalArgumentException("serverConfigurationRestService must not be null"); //$NON-NLS-1$
        }

        setServerConfigurationRestService(serverConfigurationRestService);
    }

    /**
     * Null or empty input falls back to every column in enum declaration order; only the
     * file-writing print(ServicePropertyColumn...) applies this.
     */
    private ServicePropertyColumn[] asValidColumns(ServicePropertyColumn[] columns) {
        if (columns == null || columns.length == 0) {
            columns = getAllColumns();
        }

        return columns;
    }

    /**
     * Adds the provider's property descriptors in their declared order; a prerequisites element
     * without a properties element contributes nothing.
     */
    private void collectDescriptors(List<IConfigurationPropertyElementDescriptor> list, IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor = prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor();

        if (configurationPropertiesElementDescriptor == null) {
            return; // No work to do.
        }

        List<IConfigurationPropertyElementDescriptor> descriptors = configurationPropertiesElementDescriptor.getConfigurationPropertyElementDescriptors();

        for (IConfigurationPropertyElementDescriptor descriptor : descriptors) {
            list.add(descriptor);
        }
    }

    /**
     * Providers with no prerequisites element are skipped, so the list holds only properties that
     * are actually declared.
     */
    private void collectDescriptors(List<IConfigurationPropertyElementDescriptor> list, List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors) {
        for (IServiceProviderElementDescriptor serviceProviderElementDescriptor : serviceProviderElementDescriptors) {
            IPrerequisitesElementDescriptor prerequisitesElementDescriptor = serviceProviderElementDescriptor.getPrerequisitesElementDescriptor();

            if (prerequisitesElementDescriptor != null) {
                collectDescriptors(list, prerequisitesElementDescriptor);
            }
        }
    }

    /**
     * Null data has become the empty string, so it sorts before any non-empty value;
     * String.compareTo compares UTF-16 code units, so "Z" sorts before "a".
     */
    private int compare(IConfigurationPropertyElementDescriptor left, IConfigurationPropertyElementDescriptor right, IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> column) {
        String leftData = getData(column, left);
        String rightData = getData(column, right);
        return leftData.compareTo(rightData);
    }

    /**
     * Lexicographic multi-key compare: the first column that differs decides. With
     * [SERVICE_CLASS_NAME, NAME], two properties of the same class are ordered by name; if all
     * columns are equal, or the list is empty, the result is 0.
     */
    private int compare(List<IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>> columns, IConfigurationPropertyElementDescriptor left, IConfigurationPropertyElementDescriptor right) {
        int compare = 0;

        for (IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> column : columns) {
            compare = compare(left, right, column);

            if (compare != 0) {
                return compare;
            }
        }

        return compare;
    }

    /**
     * The anonymous comparator captures the final column list and delegates to the outer
     * instance's compare, so sort keys follow the columns being printed.
     */
    private Comparator<IConfigurationPropertyElementDescriptor> createComparator(final List<IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>> columns) {
        return new Comparator<IConfigurationPropertyElementDescriptor>() {
            @Override
            public int compare(IConfigurationPropertyElementDescriptor left, IConfigurationPropertyElementDescriptor right) {
                return ServicePropertiesPrinter.this.compare(columns, left, right);
            }
        };
    }

    private IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> createCsvRowFormatter() {
        // The formatter receives this printer as its context object.
        return new CsvRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>(this);
    }

    private IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> createHtmlRowFormatter() {
        return new HtmlRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>(this);
    }

    private ITabulator<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> createTabulator(IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter) {
        if (formatter == null) {
            throw new IllegalArgumentException("formatter must not be null"); //$NON-NLS-1$
        }

        // A new tabulator per call, so formatters are never shared between prints.
        ITabulator<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> tabulator = new Tabulator<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>();
        tabulator.setRowFormatter(formatter);
        return tabulator;
    }

    private ServicePropertyColumn[] getAllColumns() {
        // Enum declaration order, unlike the diagnostic's own fixed list.
        return ServicePropertyColumn.values();
    }

    /**
     * Builds a fresh list on each call, so the in-place sort below never reorders lists owned by
     * the registry.
     */
    private List<IConfigurationPropertyElementDescriptor> getData() {
        IServiceProviderRegistry registry = getRegistry();
        List<IServiceProviderElementDescriptor> descriptors = registry.getServiceProviderElementDescriptors();

        List<IConfigurationPropertyElementDescriptor> list = new ArrayList<IConfigurationPropertyElementDescriptor>(250); // Initial capacity only; the list grows as needed.
        collectDescriptors(list, descriptors);
        return list;
    }

    private String getData(IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> column, IConfigurationPropertyElementDescriptor descriptor) {
        String data = column.getData(this, descriptor);

        if (data == null) {
            data = EMPTY_STRING;
        }

        return data;
    }

    private String getDefaultCsvFilename() {
        return toFilename(FILENAME, CSV_EXTENSION);
    }

    private String getDefaultHtmlFilename() {
        return toFilename(FILENAME, HTML_EXTENSION);
    }

    private IServiceProviderRegistry getRegistry() {
        return ServiceProviderRegistry.INSTANCE;
    }

    IServerConfigurationRestService getServerConfigurationRestService() {
        return serverConfigurationRestService;
    }

    /**
     * Steps run in order: tabulator, fresh data, sort by the same columns that are shown,
     * tabulate, write. The columns are not checked here, so an empty array reaches the tabulator
     * as is.
     */
    void print(OutputStream stream, IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter, IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>... columns) throws IOException {
        ITabulator<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> tabulator = createTabulator(formatter);
        List<IConfigurationPropertyElementDescriptor> data = getData();
        // Arrays.asList gives a fixed-size view backed by the varargs array, used both as sort
        // keys and as table columns.
        List<IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>> listOfColumns = Arrays.asList(columns);
        IConfigurationPropertyElementDescriptor[] sortedData = toArraySortedByColumn(data, listOfColumns);
        String value = tabulator.tabulate(listOfColumns, sortedData);

        writeOn(value, stream);
    }

    /**
     * Writes CSV before HTML, the opposite of the diagnostic's order, and applies no default
     * columns.
     */
    void print(OutputStream stream, ServicePropertyColumn... columns) throws IOException {
        printAsCsv(stream, columns);
        printAsHtml(stream, columns);
    }

    /**
     * Replaces null or empty columns with all columns, then writes two separate files, the CSV one
     * and then the HTML one.
     */
    void print(ServicePropertyColumn... columns) throws IOException {
        columns = asValidColumns(columns);
        printAsCsv(columns);
        printAsHtml(columns);
    }

    void print(String filename, IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter, ServicePropertyColumn... columns) throws IOException {
        if (filename == null) {
            throw new IllegalArgumentException("filename must not be null"); //$NON-NLS-1$
        }

        OutputStream stream = null;
        // The filename is appended directly to OUTPUT_FOLDER with no separator handling.
        String pathAndFilename = new StringBuilder(OUTPUT_FOLDER).append(filename).toString();

        try {
            // FileOutputStream creates the file or truncates an existing one.
            stream = new FileOutputStream(pathAndFilename);
            print(stream, formatter, columns);
        }
        finally {
            // The stream stays null if opening the file failed, so there is nothing to close.
            if (stream != null) {
                stream.close();
            }
        }
    }

    void printAsCsv(OutputStream stream, ServicePropertyColumn... columns) throws IOException {
        IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter = createCsvRowFormatter();
        print(stream, formatter, columns);
    }

    void printAsCsv(ServicePropertyColumn... columns) throws IOException {
        String filename = getDefaultCsvFilename();
        printAsCsv(filename, columns);
    }

    void printAsCsv(String filename, ServicePropertyColumn... columns) throws IOException {
        IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter = createCsvRowFormatter();
        print(filename, formatter, columns);
    }

    void printAsHtml(OutputStream stream, ServicePropertyColumn... columns) throws IOException {
        IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter = createHtmlRowFormatter();
        print(stream, formatter, columns);
    }

    void printAsHtml(ServicePropertyColumn... columns) throws IOException {
        String filename = getDefaultHtmlFilename();
        printAsHtml(filename, columns);
    }

    void printAsHtml(String filename, ServicePropertyColumn... columns) throws IOException {
        IRowFormatter<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor> formatter = createHtmlRowFormatter();
        print(filename, formatter, columns);
    }

    private void setServerConfigurationRestService(IServerConfigurationRestService serverConfigurationRestService) {
        this.serverConfigurationRestService = serverConfigurationRestService;
    }

    private IConfigurationPropertyElementDescriptor[] toArraySortedByColumn(List<IConfigurationPropertyElementDescriptor> data, List<IColumn<ServicePropertiesPrinter, IConfigurationPropertyElementDescriptor>> columns) {
        Comparator<IConfigurationPropertyElementDescriptor> comparator = createComparator(columns);
        // Collections.sort is stable, so rows with equal keys keep their registry order.
        Collections.sort(data, comparator);
        int size = data.size();
        IConfigurationPropertyElementDescriptor[] array = new IConfigurationPropertyElementDescriptor[size];
        data.toArray(array);
        return array;
    }

    private String toFilename(String name, String extension) {
        // "service-properties" and "csv" give "service-properties.csv".
        return String.format("%s.%s", name, extension); //$NON-NLS-1$
    }

    private void writeOn(String value, OutputStream stream) throws IOException {
        if (stream == null) {
            throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
        }

        // getBytes uses the platform default charset; the diagnostic decodes its buffer with the
        // same one.
        byte[] bytes = value.getBytes();
        stream.write(bytes);
    }
}
