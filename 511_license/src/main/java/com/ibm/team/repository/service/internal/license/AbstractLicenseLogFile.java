/*
 * Writes lines of a CSV license log to a file, encoded as UTF-8 and always appended, and can
 * stream the file back to a caller. The constructor turns the configured name into a path once;
 * getLogFile then resolves the File on first use and again after each size-based rotation, and
 * subclasses write the header through logHeader whenever the file does not exist yet. Writers lock
 * on the File object that getLogFile returns, while lookup and rotation lock on this instance.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractLicenseLogFile {

    private static final String CSV = ".csv";
    private static final String LOGS = "logs";
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final Log LOGGER = LogFactory.getLog(AbstractLicenseLogFile.class);

    /**
     * maxSize is compared against the file length in whole gigabytes, see isRotationEnabled.
     */
    protected boolean rotationEnabled;
    protected long maxSize;
    private String filename;

    private File logFile;

    public AbstractLicenseLogFile(String filename) {
        // makeFile validates the name and may put it under a logs directory, so the stored
        // filename is the resolved relative path.
        setFilename(makeFile(filename));
    }

    protected boolean logFileExists() {
        synchronized (this) {
            return ((logFile != null) && logFile.exists());
        }
    }

    protected String formatDate(Date date) {
        return DateUtils.formatTimeISO8601(date);
    }

    protected abstract void logHeader();

    public String getContentType() {
        return "text/csv";
    }

    private String getFilename() {
        return filename;
    }

    private File getLogFile() {
        synchronized (this) {
            // The null test comes first, so isRotationEnabled, which reads logFile.length(), only
            // runs once a file is set; a successful rotation makes initializeLogFile start a new
            // file.
            if (logFile == null || isRotationEnabled()) {
                initializeLogFile();
            }
            return logFile;
        }
    }

    protected File getBackupFile() {
        SimpleDateFormat timeStampFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // Example: with filename logs/usage.csv the backup is logs/usage_ followed by the file's
        // last-modified day as yyyy-MM-dd and then .csv. makeFile guarantees the .csv suffix, so
        // lastIndexOf finds a dot.
        String modifiedDate = timeStampFormatter.format(new Date(logFile.lastModified()));
        int index = getFilename().lastIndexOf('.');
        String backupFileName = getFilename().substring(0, index) + "_" + modifiedDate + getFilename().substring(index);
        File LogFileBackup = new File(backupFileName);
        return LogFileBackup;
    }

    protected boolean isRotationEnabled() {
        // Integer division truncates to whole gigabytes: with maxSize 1, a 1.5 GiB file gives 1,
        // which is not greater than 1, so rotation starts only at 2 GiB.
        if (rotationEnabled && (logFile.length() / (1024 * 1024 * 1024) > maxSize)) {
            // A failed rename is logged and reported as no rotation, so writing continues into the
            // current file.
            if (!logFile.renameTo(getBackupFile())) {
                String message = NLS.bind(Messages.getServerString("FloatingLicenseService.FailedToRenameFile"), logFile);
                LOGGER.error(message);
                return false;
            }
            return true;
        }
        return false;
    }

    protected void initializeLogFile() {
        File file = new File(getFilename());
        // logFile is assigned before logHeader runs, so a header written through log sees a
        // non-null file in getLogFile.
        setLogFile(file);
        boolean exists = file.exists();
        if (!exists) {
            logHeader();
        }
    }

    protected void log(Writer writer, String message) throws IOException {
        // Each message ends with the platform line separator, not a fixed CRLF or LF.
        writer.write(message);
        writer.write(LINE_SEPARATOR);
    }

    protected void handleIOException(String message, IOException exception) {
        handleException(message, exception);
    }

    protected void handleException(String message, Exception exception) {
        LOGGER.error(message, exception);
    }

    protected void log(String message) {

        final File file = getLogFile();
        boolean append = true;
        try {
            synchronized (file) {
                // Append mode keeps earlier lines; a new file is created if none exists.
                OutputStream outputStream = new FileOutputStream(file, append);
                try {
                    Writer writer = new OutputStreamWriter(outputStream, UTF8_CHARSET);
                    try {
                        log(writer, message);
                    } finally {
                        // Closing the writer flushes the encoded text; the stream is closed again
                        // in the outer finally in case creating the writer failed.
                        writer.close();
                    }
                } finally {
                    outputStream.close();
                }
            }
        } catch (IOException exception) {
            String error = NLS.bind(Messages.getServerString("FloatingLicenseLogFile.FailedToWriteFile"), file);
            // Write failures are logged and not rethrown, so callers never see an IOException.
            handleIOException(error, exception);
        }
    }

    protected void log(List<String> messages) {
        // The whole batch goes through one open and close; an empty list opens and closes the file
        // without writing.
        final File file = getLogFile();
        boolean append = true;
        try {
            synchronized (file) {
                OutputStream outputStream = new FileOutputStream(file, append);
                try {
                    Writer writer = new OutputStreamWriter(outputStream, UTF8_CHARSET);
                    try {
                        for (String msg : messages) {
                            log(writer, msg);
                        }
                    } finally {
                        writer.close();
                    }
                } finally {
                    outputStream.close();
                }
            }
        } catch (IOException exception) {
            String error = NLS.bind(Messages.getServerString("FloatingLicenseLogFile.FailedToWriteFile"), file);
            handleIOException(error, exception);
        }
    }

    private void setFilename(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException(Messages.getServerString("FloatingLicenseServiceConfigurationValidator.InvalidLogFileName")); //$NON-NLS-1$
        }
        this.filename = filename;
    }

    private void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    public void writeLogToStream(OutputStream outputStream, Charset charset) throws IOException {
        if (outputStream == null) {
            throw new IllegalArgumentException("outputStream must not be null"); //$NON-NLS-1$
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
        }
        final File file = getLogFile();
        synchronized (file) {
            // The caller's stream is flushed but never closed; the caller keeps ownership of it.
            Writer writer = new OutputStreamWriter(outputStream, charset);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            try {
                InputStream inputStream = new FileInputStream(file);
                // The file is decoded with the caller's charset, while log always writes UTF-8, so
                // other charsets may not read it back faithfully.
                Reader reader = new InputStreamReader(inputStream, charset);
                BufferedReader bufferedReader = new BufferedReader(reader, 8192);
                try {
                    String line;
                    // Copies line by line and ends each line with the platform separator, so the
                    // original line endings are normalized.
                    while ((line = bufferedReader.readLine()) != null) {
                        bufferedWriter.write(line);
                        bufferedWriter.write(LINE_SEPARATOR);
                    }
                } finally {
                    bufferedReader.close();
                }
            } finally {
                bufferedWriter.flush();
            }
        }
    }

    protected String makeFile(String value) {
        if ((value == null) || (value.length() == 0)) {
            throw new IllegalArgumentException(Messages.getServerString("FloatingLicenseServiceConfigurationValidator.InvalidLogFileName")); //$NON-NLS-1$
        }

        // Only a bare file name is accepted, for example usage, and not dir/usage.
        if (value.indexOf(File.separatorChar) != -1) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString("FloatingLicenseServiceConfigurationValidator.InvalidCharacterInLogFileName"), value)); //$NON-NLS-1$
        }

        if (!(value.endsWith(CSV))) {
            // Example: usage becomes usage.csv, and when application-server files are detected it
            // becomes logs/usage.csv relative to the working directory.
            value += CSV;
        }

        StringBuilder sb = new StringBuilder();
        if (FloatingLicenseServiceConfigurationValidator.isTomcatFilesDetected() || FloatingLicenseServiceConfigurationValidator.isWASFilesDetected()) {
            // Put it under current path under /logs
            // If the logs subdirectory is not there, we create it
            File logsDir = new File(LOGS);
            if (!logsDir.exists()) {
                if (!logsDir.mkdir()) {
                    // If the logs directory cannot be created, the bare name is used in the
                    // working directory.
                    logsDir = null;
                }
            }
            if (logsDir != null) {
                sb.append(LOGS).append(File.separatorChar).append(value);
                return sb.toString();
            }
        }
        return value;
    }

}
