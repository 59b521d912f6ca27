/*
 * Writes a report of the configuration properties declared by every service provider in the
 * registry, once as comma-separated text and once as an HTML table. Each format is an IFormatter
 * built as an anonymous class that delegates to this class's own csv or html methods. printOn
 * drives any formatter through a fixed order: header, column headings, one data row per property,
 * then footer. The body walks the registry's descriptors down through prerequisites and
 * configuration properties, and hands each property, with its provider's implementation class
 * name, to the formatter. The whole report is built in a StringBuffer and only then written to a
 * file in one step.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Has no fields, so each print call builds its report in its own local buffer, and the helper
 * methods only append to the buffer they are given, in call order.
 */
class ServicePropertiesPrinter {

    /**
     * HTML markup appended verbatim; printHtmlHeaderOn opens html, body and table in that order
     * and printHtmlFooterOn closes them in reverse, so the begin and end pairs must stay matched.
     */
    private static final String HTML_BODY_BEGIN = "<body>"; //$NON-NLS-1$
    private static final String HTML_BODY_END = "</body>"; //$NON-NLS-1$
    private static final String HTML_HTML_BEGIN = "<html>"; //$NON-NLS-1$
    private static final String HTML_HTML_END = "</html>"; //$NON-NLS-1$
    private static final String HTML_TABLE_BEGIN = "<table border=\"1\">"; //$NON-NLS-1$
    private static final String HTML_TABLE_END = "</table>"; //$NON-NLS-1$
    private static final String HTML_TABLE_DATA_BEGIN = "<td>"; //$NON-NLS-1$
    private static final String HTML_TABLE_DATA_END = "</td>"; //$NON-NLS-1$
    private static final String HTML_TABLE_ROW_BEGIN = "<tr>"; //$NON-NLS-1$
    private static final String HTML_TABLE_ROW_END = "</tr>"; //$NON-NLS-1$

    /**
     * Column heading texts shared by the CSV and HTML heading rows; both heading methods emit them
     * in the same nine-column order that the data-row methods follow for attribute values.
     */
    private static final String ACCESS_POLICY = "Access Policy"; //$NON-NLS-1$
    private static final String DEFAULT = "Default"; //$NON-NLS-1$
    private static final String DESCRIPTION = "Description"; //$NON-NLS-1$
    private static final String DISPLAYABLE_NAME = "Displayable Name"; //$NON-NLS-1$
    private static final String NAME = "Name"; //$NON-NLS-1$
    private static final String REQUIRED = "Required"; //$NON-NLS-1$
    private static final String SERVICE_CLASS_NAME = "Service Class Name"; //$NON-NLS-1$
    private static final String TYPE = "Type"; //$NON-NLS-1$
    private static final String UPDATE_POLICY = "Update Policy"; //$NON-NLS-1$

    /**
     * Initial capacity of the report buffer; StringBuffer grows past it when the report is larger,
     * so this value affects only reallocation, not output.
     */
    private static final int BUFFER_SIZE = 15000;
    /**
     * Base name joined to an extension as FILENAME + '.' + extension, giving
     * service-properties.csv and service-properties.html.
     */
    private static final String FILENAME = "service-properties"; //$NON-NLS-1$
    private static final String CSV_EXTENSION = "csv"; //$NON-NLS-1$
    private static final String HTML_EXTENSION = "html"; //$NON-NLS-1$
    /**
     * Prefix put in front of the filename in write, so the reports go to /service-properties.csv
     * and /service-properties.html, at the file system root.
     */
    private static final String OUTPUT_FOLDER = "/"; //$NON-NLS-1$

    private IFormatter createCsvFormatter() {
        IFormatter formatter = new IFormatter() {
            public void printColumnHeadingsRowOn(StringBuffer stringBuffer) {
                printCsvColumnHeadingsOn(stringBuffer);
            }

            public void printDataRowOn(StringBuffer stringBuffer, String serviceClassName, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                printCsvDataRowOn(stringBuffer, serviceClassName, configurationPropertyElementDescriptor);
            }

            public void printFooterOn(StringBuffer stringBuffer) {
                // Nothing to print for CSV footer
            }

            public void printHeaderOn(StringBuffer stringBuffer) {
                // Nothing to print for CSV header
            }
        };
        return formatter;
    }

    /**
     * Builds the HTML formatter, whose header and footer open and close the html, body and table
     * elements around the rows.
     */
    private IFormatter createHtmlFormatter() {
        IFormatter formatter = new IFormatter() {
            public void printColumnHeadingsRowOn(StringBuffer stringBuffer) {
                printHtmlColumnHeadingsRowOn(stringBuffer);
            }

            public void printDataRowOn(StringBuffer stringBuffer, String serviceClassName, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                printHtmlDataRowOn(stringBuffer, serviceClassName, configurationPropertyElementDescriptor);
            }

            public void printFooterOn(StringBuffer stringBuffer) {
                printHtmlFooterOn(stringBuffer);
            }

            public void printHeaderOn(StringBuffer stringBuffer) {
                printHtmlHeaderOn(stringBuffer);
            }
        };
        return formatter;
    }

    /**
     * Reads the ServiceProviderRegistry singleton on each call, so every report reflects the
     * registry's descriptors at that moment.
     */
    private IServiceProviderRegistry getRegistry() {
        return ServiceProviderRegistry.INSTANCE;
    }

    /**
     * Produces both reports, CSV first; each pass queries the registry again, so the two files can
     * differ if the registry changes between them.
     */
    void print() {
        printAsCsv();
        printAsHtml();
    }

    /**
     * Builds the full text in memory before write opens the file, so an exception thrown while
     * formatting ends the call before the file is opened.
     */
    void print(IFormatter formatter, String filename) {
        StringBuffer stringBuffer = new StringBuffer(BUFFER_SIZE);
        printOn(stringBuffer, formatter);
        String string = stringBuffer.toString();
        write(string, filename);
    }

    void printAsCsv() {
        IFormatter formatter = createCsvFormatter();
        String filename = FILENAME;
        filename += '.';
        filename += CSV_EXTENSION;
        print(formatter, filename);
    }

    void printAsHtml() {
        IFormatter formatter = createHtmlFormatter();
        String filename = FILENAME;
        filename += '.';
        filename += HTML_EXTENSION;
        print(formatter, filename);
    }

    /**
     * Entry into the descriptor walk: fetches every service provider descriptor from the registry
     * and passes the list on.
     */
    private void printBodyOn(StringBuffer stringBuffer, IFormatter formatter) {
        IServiceProviderRegistry registry = getRegistry();
        List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors = registry.getServiceProviderElementDescriptors();
        printBodyOn(stringBuffer, formatter, serviceProviderElementDescriptors);
    }

    /**
     * For each provider, pairs its implementation class attribute with its prerequisites; because
     * the argument's static type is IPrerequisitesElementDescriptor, the call resolves to the
     * overload that unwraps prerequisites. An empty provider list gives a report with headings but
     * no data rows.
     */
    private void printBodyOn(StringBuffer stringBuffer, IFormatter formatter, List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors) {
        for (IServiceProviderElementDescriptor serviceProviderElementDescriptor : serviceProviderElementDescriptors) {
            String serviceClassName = serviceProviderElementDescriptor.getImplementationClassAttribute();
            IPrerequisitesElementDescriptor prerequisitesElementDescriptor = serviceProviderElementDescriptor.getPrerequisitesElementDescriptor();
            printBodyOn(stringBuffer, formatter, serviceClassName, prerequisitesElementDescriptor);
        }
    }

    /**
     * Emits one data row per configuration property, in the descriptor's list order, each tagged
     * with the provider's class name. A null properties descriptor adds no rows instead of
     * failing.
     */
    private void printBodyOn(StringBuffer stringBuffer, IFormatter formatter, String serviceClassName, IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor) {
        if (configurationPropertiesElementDescriptor == null) {
            return;
        }
        List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors = configurationPropertiesElementDescriptor.getConfigurationPropertyElementDescriptors();
        for (IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor : configurationPropertyElementDescriptors) {
            formatter.printDataRowOn(stringBuffer, serviceClassName, configurationPropertyElementDescriptor);
        }
    }

    /**
     * Skips a provider with no prerequisites; otherwise unwraps its configuration properties and,
     * by static type, calls the overload that writes the rows.
     */
    private void printBodyOn(StringBuffer stringBuffer, IFormatter formatter, String serviceClassName, IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        if (prerequisitesElementDescriptor == null) {
            return;
        }
        IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor = prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor();
        printBodyOn(stringBuffer, formatter, serviceClassName, configurationPropertiesElementDescriptor);
    }

    /**
     * The HTML methods append this right after '\n', so each HTML line ends with '\n' then '\r';
     * CSV lines end with '\n' alone.
     */
    private void printCarriageReturnOn(StringBuffer stringBuffer) {
        stringBuffer.append('\r');
    }

    /**
     * Kept alongside printHeaderOn and printFooterOn so that printOn reads as the four report
     * stages, each delegated to the formatter.
     */
    private void printColumnHeadingsRowOn(StringBuffer stringBuffer, IFormatter formatter) {
        formatter.printColumnHeadingsRowOn(stringBuffer);
    }

    /**
     * Writes the nine headings with commas between them, none after the last, and a '\n' to end
     * the line; the order here must match printCsvDataRowOn or values fall under the wrong
     * headings.
     */
    private void printCsvColumnHeadingsOn(StringBuffer stringBuffer) {
        stringBuffer.append(SERVICE_CLASS_NAME);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(NAME);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(ACCESS_POLICY);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(TYPE);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(REQUIRED);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(DEFAULT);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(UPDATE_POLICY);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(DISPLAYABLE_NAME);
        printCsvSeparatorOn(stringBuffer);
        stringBuffer.append(DESCRIPTION);
        printNewLineOn(stringBuffer);
    }

    /**
     * Writes the provider class name then eight property attributes, comma-separated, in heading
     * order. Values are appended as they are, and StringBuffer.append writes a null attribute as
     * the text null.
     */
    private void printCsvDataRowOn(StringBuffer stringBuffer, String serviceClassName, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
        stringBuffer.append(serviceClassName);
        printCsvSeparatorOn(stringBuffer);
        String name = configurationPropertyElementDescriptor.getNameAttribute();
        stringBuffer.append(name);
        printCsvSeparatorOn(stringBuffer);
        String accessPolicy = configurationPropertyElementDescriptor.getAccessPolicyAttribute();
        stringBuffer.append(accessPolicy);
        printCsvSeparatorOn(stringBuffer);
        String type = configurationPropertyElementDescriptor.getTypeAttribute();
        stringBuffer.append(type);
        printCsvSeparatorOn(stringBuffer);
        String required = configurationPropertyElementDescriptor.getRequiredAttribute();
        stringBuffer.append(required);
        printCsvSeparatorOn(stringBuffer);
        String defaultValue = configurationPropertyElementDescriptor.getDefaultAttribute();
        stringBuffer.append(defaultValue);
        printCsvSeparatorOn(stringBuffer);
        String updatePolicy = configurationPropertyElementDescriptor.getUpdatePolicyAttribute();
        stringBuffer.append(updatePolicy);
        printCsvSeparatorOn(stringBuffer);
        String displayableName = configurationPropertyElementDescriptor.getDisplayableNameAttribute();
        stringBuffer.append(displayableName);
        printCsvSeparatorOn(stringBuffer);
        String description = configurationPropertyElementDescriptor.getDescriptionAttribute();
        stringBuffer.append(description);
        printNewLineOn(stringBuffer);
    }

    private void printCsvSeparatorOn(StringBuffer stringBuffer) {
        stringBuffer.append(',');
    }

    private void printFooterOn(StringBuffer stringBuffer, IFormatter formatter) {
        formatter.printFooterOn(stringBuffer);
    }

    private void printHeaderOn(StringBuffer stringBuffer, IFormatter formatter) {
        formatter.printHeaderOn(stringBuffer);
    }

    /**
     * Writes one table row with each heading in its own td cell and each tag on its own line; the
     * cell order matches printHtmlDataRowOn.
     */
    private void printHtmlColumnHeadingsRowOn(StringBuffer stringBuffer) {
        stringBuffer.append(HTML_TABLE_ROW_BEGIN);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(SERVICE_CLASS_NAME);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(NAME);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(ACCESS_POLICY);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(TYPE);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(REQUIRED);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(DEFAULT);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(UPDATE_POLICY);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(DISPLAYABLE_NAME);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(DESCRIPTION);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_ROW_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
    }

    /**
     * Writes a table row of nine cells: the provider class name followed by the property
     * attributes in heading order. Values go into the cells unchanged, and a null attribute is
     * appended as null.
     */
    private void printHtmlDataRowOn(StringBuffer stringBuffer, String serviceClassName, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
        stringBuffer.append(HTML_TABLE_ROW_BEGIN);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(serviceClassName);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String name = configurationPropertyElementDescriptor.getNameAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(name);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String accessPolicy = configurationPropertyElementDescriptor.getAccessPolicyAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(accessPolicy);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String type = configurationPropertyElementDescriptor.getTypeAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(type);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String required = configurationPropertyElementDescriptor.getRequiredAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(required);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String defaultValue = configurationPropertyElementDescriptor.getDefaultAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(defaultValue);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String updatePolicy = configurationPropertyElementDescriptor.getUpdatePolicyAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(updatePolicy);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String displayableName = configurationPropertyElementDescriptor.getDisplayableNameAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(displayableName);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        String description = configurationPropertyElementDescriptor.getDescriptionAttribute();
        stringBuffer.append(HTML_TABLE_DATA_BEGIN);
        stringBuffer.append(description);
        stringBuffer.append(HTML_TABLE_DATA_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_ROW_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
    }

    /**
     * Closes table, body and html, the reverse of the order in which printHtmlHeaderOn opened
     * them.
     */
    private void printHtmlFooterOn(StringBuffer stringBuffer) {
        stringBuffer.append(HTML_TABLE_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_BODY_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_HTML_END);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
    }

    /**
     * Opens html, body and table; the heading row and the data rows that follow become rows of
     * this table.
     */
    private void printHtmlHeaderOn(StringBuffer stringBuffer) {
        stringBuffer.append(HTML_HTML_BEGIN);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_BODY_BEGIN);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
        stringBuffer.append(HTML_TABLE_BEGIN);
        printNewLineOn(stringBuffer);
        printCarriageReturnOn(stringBuffer);
    }

    private void printNewLineOn(StringBuffer stringBuffer) {
        stringBuffer.append('\n');
    }

    /**
     * For HTML the header must come first and the footer last so that every row falls inside the
     * table element.
     */
    private void printOn(StringBuffer stringBuffer, IFormatter formatter) {
        printHeaderOn(stringBuffer, formatter);
        printColumnHeadingsRowOn(stringBuffer, formatter);
        printBodyOn(stringBuffer, formatter);
        printFooterOn(stringBuffer, formatter);
    }

    /**
     * Writes the text to OUTPUT_FOLDER plus filename, replacing any existing file; String.getBytes
     * uses the platform default charset. The inner finally closes the stream whenever it was
     * opened, and any IOException from opening, writing or closing is printed to standard error
     * and not passed to the caller.
     */
    private void write(String string, String filename) {
        OutputStream outputStream = null;
        String pathAndFilename = OUTPUT_FOLDER + filename;
        try {
            try {
                outputStream = new FileOutputStream(pathAndFilename);
                byte[] bytes = string.getBytes();
                outputStream.write(bytes);
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Inner Types
    //
    ///////////////////////////////////////////////////////////////////////////

    interface IFormatter {

        /**
         * Called once per report, after printHeaderOn and before any data row.
         */
        public void printColumnHeadingsRowOn(StringBuffer stringBuffer);

        /**
         * Called once per configuration property, with the implementation class name of the
         * provider that declares it.
         */
        public void printDataRowOn(StringBuffer stringBuffer, String serviceClassName, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor);

        /**
         * Called once per report, after the last data row.
         */
        public void printFooterOn(StringBuffer stringBuffer);

        /**
         * Called once per report, before anything else is written.
         */
        public void printHeaderOn(StringBuffer stringBuffer);
    }
}
