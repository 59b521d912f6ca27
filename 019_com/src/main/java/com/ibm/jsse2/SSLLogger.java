package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.Extension;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import sun.security.action.GetPropertyAction;

public final class SSLLogger
{
    private static String filter;
    public static boolean isOn;
    private static boolean rawOutput;
    private static LogSink logger;
    private static final String[] messages;

    private static void printUsageAndExit() {
        System.out.println();
        System.out.println(SSLLogger.messages[31]);
        System.out.println(SSLLogger.messages[35]);
        System.out.println();
        System.out.println(SSLLogger.messages[9]);
        System.out.println(SSLLogger.messages[32]);
        System.out.println(SSLLogger.messages[21]);
        System.out.println();
        System.out.println(SSLLogger.messages[5]);
        System.out.println(SSLLogger.messages[14]);
        System.out.println(SSLLogger.messages[24]);
        System.out.println(SSLLogger.messages[10]);
        System.out.println(SSLLogger.messages[16]);
        System.out.println(SSLLogger.messages[19]);
        System.out.println(SSLLogger.messages[17]);
        System.out.println(SSLLogger.messages[12]);
        System.out.println(SSLLogger.messages[13]);
        System.out.println(SSLLogger.messages[8]);
        System.out.println(SSLLogger.messages[22]);
        System.out.println(SSLLogger.messages[25]);
        System.out.println();
        System.out.println(SSLLogger.messages[34]);
        System.out.println(SSLLogger.messages[7]);
        System.out.println(SSLLogger.messages[29]);
        System.out.println();
        System.out.println(SSLLogger.messages[0]);
        System.out.println(SSLLogger.messages[11]);
        System.out.println(SSLLogger.messages[15]);
        System.out.println();
        System.exit(0);
    }

    public static boolean isOn(final String tags) {
        if (SSLLogger.filter == null) {
            return false;
        }
        if (SSLLogger.filter.isEmpty()) {
            return true;
        }
        final String[] tagArray = tags.split("");
        for (final String tag : tagArray) {
            if (!isTagEnabled(tag.trim())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTagEnabled(final String tag) {
        final String lowered = tag.toLowerCase(Locale.ENGLISH);
        if (SSLLogger.filter.contains(SSLLogger.messages[2]) || SSLLogger.filter.contains(SSLLogger.messages[6])) {
            return true;
        }
        final int usageStart = SSLLogger.filter.indexOf(SSLLogger.messages[1]);
        if (usageStart != -1 && SSLLogger.filter.indexOf(SSLLogger.messages[18], usageStart) != -1 && !lowered.equals(SSLLogger.messages[20]) && !lowered.equals(SSLLogger.messages[27]) && !lowered.equals(SSLLogger.messages[4])) {
            return true;
        }
        return SSLLogger.filter.contains(lowered);
    }

    public static void severe(final String message, final Object... params) {
        log(Level.SEVERE, message, params);
    }

    public static void warning(final String message, final Object... params) {
        log(Level.WARNING, message, params);
    }

    public static void info(final String message, final Object... params) {
        log(Level.INFO, message, params);
    }

    public static void fine(final String message, final Object... params) {
        log(Level.FINE, message, params);
    }

    public static void finer(final String message, final Object... params) {
        log(Level.FINER, message, params);
    }

    public static void finest(final String message, final Object... params) {
        log(Level.ALL, message, params);
    }

    private static void log(final Level level, final String message, final Object... params) {
        if (SSLLogger.logger == null) {
            return;
        }
        if (!SSLLogger.logger.isLoggable(level)) {
            return;
        }
        if (params == null || params.length == 0) {
            SSLLogger.logger.logObjects(level, message, new Object[] { null });
            return;
        }
        try {
            final String formatted = LogFormatter.formatObjects(params);
            SSLLogger.logger.logObjects(level, message, formatted);
        }
        catch (Exception ex) {}
    }

    static String formatArgs(final Object... params) {
        try {
            return LogFormatter.formatObjects(params);
        }
        catch (Exception e) {
            return SSLLogger.messages[3] + e.getMessage();
        }
    }

    static {
        // Decodes the message table from two blocks of length-prefixed, XOR-masked chunks
        final String[] decoded = new String[36];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '&';
        int position = -1;
        int key = 96;
        boolean lastBlock = false;
        while (true) {
            ++position;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 25;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = ')';
            position = -1;
            key = 110;
            lastBlock = true;
        }

        messages = decoded;
        SSLLogger.filter = GetPropertyAction.privilegedGetProperty(SSLLogger.messages[30]);
        if (SSLLogger.filter != null) {
            if (!SSLLogger.filter.isEmpty()) {
                SSLLogger.filter = SSLLogger.filter.toLowerCase(Locale.ENGLISH);
                if (SSLLogger.filter.equals(SSLLogger.messages[26])) {
                    printUsageAndExit();
                }
                SSLLogger.logger = new LogSink(SSLLogger.messages[23], SSLLogger.filter);
            }
            else {
                SSLLogger.filter = null;
                SSLLogger.logger = null;
            }
            SSLLogger.isOn = true;
        }
        else {
            SSLLogger.filter = null;
            SSLLogger.logger = null;
            SSLLogger.isOn = false;
        }
        if (!System.getProperty(SSLLogger.messages[33]).contains(SSLLogger.messages[28])) {
            SSLLogger.rawOutput = false;
        }
        else {
            SSLLogger.rawOutput = true;
        }
    }

    private static class LogFormatter
    {
        private static final ThreadLocal<SimpleDateFormat> timestampFormat;
        private static final MessageFormat certFormat;
        private static final MessageFormat certExtFormat;
        private static final MessageFormat logFormat;
        private static final MessageFormat detailedLogFormat;
        private static final MessageFormat logFormatWithArgs;
        private static final MessageFormat detailedLogFormatWithArgs;
        private static final MessageFormat wrapperFormat;
        private static final String[] formatStrings;

        private static String formatRecord(final LogSink logger, final Level level, final String message, final Object... params) {
            if (params == null || params.length == 0 || params[0] == null) {
                final Object[] messageArguments = new Object[7];
                messageArguments[0] = logger.getName();
                messageArguments[1] = level.getName();
                messageArguments[2] = Utilities.toHexString(Thread.currentThread().getId());
                messageArguments[3] = Thread.currentThread().getName();
                messageArguments[4] = LogFormatter.timestampFormat.get().format(new Date(System.currentTimeMillis()));
                messageArguments[5] = callerLocation();
                messageArguments[6] = message;
                if (logger.verbose) {
                    return LogFormatter.detailedLogFormat.format(messageArguments);
                }
                return LogFormatter.logFormat.format(messageArguments);
            }
            else {
                final Object[] messageArguments2 = new Object[8];
                messageArguments2[0] = logger.getName();
                messageArguments2[1] = level.getName();
                messageArguments2[2] = Utilities.toHexString(Thread.currentThread().getId());
                messageArguments2[3] = Thread.currentThread().getName();
                messageArguments2[4] = LogFormatter.timestampFormat.get().format(new Date(System.currentTimeMillis()));
                messageArguments2[5] = callerLocation();
                messageArguments2[6] = message;
                messageArguments2[7] = logger.verbose ? formatObjects(params) : Utilities.indent(formatObjects(params));
                if (logger.verbose) {
                    return LogFormatter.detailedLogFormatWithArgs.format(messageArguments2);
                }
                return LogFormatter.logFormatWithArgs.format(messageArguments2);
            }
        }

        private static String callerLocation() {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String callerLocation = LogFormatter.formatStrings[11];
            boolean systemClass = true;
            int frameNumber = 0;
            while (systemClass) {
                if (!stackTrace[frameNumber].getClassName().startsWith(LogFormatter.formatStrings[23]) && !stackTrace[frameNumber].getClassName().startsWith(LogFormatter.formatStrings[0])) {
                    callerLocation = stackTrace[frameNumber].getFileName() + "" + stackTrace[frameNumber].getLineNumber();
                    systemClass = false;
                }
                else if (++frameNumber == stackTrace.length) {
                    systemClass = false;
                }
            }
            return callerLocation;
        }

        private static String formatObjects(final Object... params) {
            final StringBuilder builder = new StringBuilder(512);
            boolean isFirst = true;
            for (final Object element : params) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    builder.append(LogFormatter.formatStrings[19]);
                }
                if (element instanceof Throwable) {
                    builder.append(formatThrowable((Throwable)element));
                }
                else if (element instanceof Certificate) {
                    builder.append(formatCertificate((Certificate)element));
                }
                else if (element instanceof ByteArrayInputStream) {
                    builder.append(hexDumpStream((ByteArrayInputStream)element));
                }
                else if (element instanceof ByteBuffer) {
                    builder.append(hexDumpBuffer((ByteBuffer)element));
                }
                else if (element instanceof byte[]) {
                    builder.append(hexDumpStream(new ByteArrayInputStream((byte[])(Object)element)));
                }
                else if (element instanceof Map.Entry) {
                    builder.append(formatEntry((Map.Entry<String, ?>)element));
                }
                else {
                    builder.append(stringify(element));
                }
            }
            return builder.toString();
        }

        private static String formatThrowable(final Throwable throwable) {
            final StringBuilder builder = new StringBuilder(512);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                final PrintStream printStream = new PrintStream(outputStream);
                Throwable primaryException = null;
                try {
                    throwable.printStackTrace(printStream);
                    if (!SSLLogger.rawOutput) {
                        builder.append(Utilities.indent(outputStream.toString(LogFormatter.formatStrings[13])));
                    }
                    else {
                        builder.append(Utilities.indent(outputStream.toString()));
                    }
                }
                catch (Throwable thrown) {
                    primaryException = thrown;
                    throw thrown;
                }
                finally {
                    if (printStream != null) {
                        if (primaryException != null) {
                            try {
                                printStream.close();
                            }
                            catch (Throwable closeException) {
                                primaryException.addSuppressed(closeException);
                            }
                        }
                        else {
                            printStream.close();
                        }
                    }
                }
            }
            catch (Exception e) {
                System.out.println(LogFormatter.formatStrings[22] + e);
            }
            final Object[] messageArguments = { LogFormatter.formatStrings[21], builder.toString() };
            return LogFormatter.wrapperFormat.format(messageArguments);
        }

        private static String formatCertificate(final Certificate certificate) {
            if (!(certificate instanceof X509Certificate)) {
                return Utilities.indent(certificate.toString());
            }
            final StringBuilder builder = new StringBuilder(512);
            try {
                final X509CertImpl x509CertImpl = X509CertImpl.toImpl((X509Certificate)certificate);
                final CertificateExtensions ext = (CertificateExtensions)((X509CertInfo)x509CertImpl.get(LogFormatter.formatStrings[5])).get(LogFormatter.formatStrings[18]);
                if (ext == null) {
                    final Object[] messageArguments = new Object[8];
                    messageArguments[0] = x509CertImpl.getVersion();
                    messageArguments[1] = Utilities.toHexString(x509CertImpl.getSerialNumber().toByteArray());
                    messageArguments[2] = x509CertImpl.getSigAlgName();
                    messageArguments[3] = x509CertImpl.getIssuerX500Principal().toString();
                    messageArguments[4] = LogFormatter.timestampFormat.get().format(x509CertImpl.getNotBefore());
                    messageArguments[5] = LogFormatter.timestampFormat.get().format(x509CertImpl.getNotAfter());
                    messageArguments[6] = x509CertImpl.getSubjectX500Principal().toString();
                    messageArguments[7] = x509CertImpl.getPublicKey().getAlgorithm();
                    builder.append(Utilities.indent(LogFormatter.certFormat.format(messageArguments)));
                }
                else {
                    final StringBuilder extBuilder = new StringBuilder(512);
                    boolean isFirst = true;
                    for (final Extension ex : (Collection<Extension>)(Collection)ext.getAllExtensions()) {
                        if (isFirst) {
                            isFirst = false;
                        }
                        else {
                            extBuilder.append(LogFormatter.formatStrings[14]);
                        }
                        extBuilder.append(LogFormatter.formatStrings[24] + Utilities.indent(ex.toString()) + LogFormatter.formatStrings[4]);
                    }
                    final Object[] messageArguments2 = new Object[9];
                    messageArguments2[0] = x509CertImpl.getVersion();
                    messageArguments2[1] = Utilities.toHexString(x509CertImpl.getSerialNumber().toByteArray());
                    messageArguments2[2] = x509CertImpl.getSigAlgName();
                    messageArguments2[3] = x509CertImpl.getIssuerX500Principal().toString();
                    messageArguments2[4] = LogFormatter.timestampFormat.get().format(x509CertImpl.getNotBefore());
                    messageArguments2[5] = LogFormatter.timestampFormat.get().format(x509CertImpl.getNotAfter());
                    messageArguments2[6] = x509CertImpl.getSubjectX500Principal().toString();
                    messageArguments2[7] = x509CertImpl.getPublicKey().getAlgorithm();
                    messageArguments2[8] = Utilities.indent(extBuilder.toString());
                    builder.append(Utilities.indent(LogFormatter.certExtFormat.format(messageArguments2)));
                }
            }
            catch (Exception ex2) {}
            final Object[] messageArguments3 = { LogFormatter.formatStrings[15], builder.toString() };
            return Utilities.indent(LogFormatter.wrapperFormat.format(messageArguments3));
        }

        private static String hexDumpStream(final ByteArrayInputStream inputStream) {
            final StringBuilder builder = new StringBuilder(512);
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Throwable primaryException = null;
                try {
                    new HexDumpEncoder().encodeBuffer(inputStream, outputStream);
                    builder.append(Utilities.indent(outputStream.toString(LogFormatter.formatStrings[3])));
                }
                catch (Throwable thrown) {
                    primaryException = thrown;
                    throw thrown;
                }
                finally {
                    if (outputStream != null) {
                        if (primaryException != null) {
                            try {
                                outputStream.close();
                            }
                            catch (Throwable closeException) {
                                primaryException.addSuppressed(closeException);
                            }
                        }
                        else {
                            outputStream.close();
                        }
                    }
                }
            }
            catch (IOException ex) {}
            return builder.toString();
        }

        private static String hexDumpBuffer(final ByteBuffer inputByteBuffer) {
            final StringBuilder builder = new StringBuilder(512);
            try {
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Throwable primaryException = null;
                try {
                    new HexDumpEncoder().encodeBuffer(inputByteBuffer.duplicate(), outputStream);
                    builder.append(Utilities.indent(outputStream.toString(LogFormatter.formatStrings[3])));
                }
                catch (Throwable thrown) {
                    primaryException = thrown;
                    throw thrown;
                }
                finally {
                    if (outputStream != null) {
                        if (primaryException != null) {
                            try {
                                outputStream.close();
                            }
                            catch (Throwable closeException) {
                                primaryException.addSuppressed(closeException);
                            }
                        }
                        else {
                            outputStream.close();
                        }
                    }
                }
            }
            catch (IOException ex) {}
            return builder.toString();
        }

        private static String formatEntry(final Map.Entry<String, ?> entry) {
            final String entryName = entry.getKey();
            final Object o = entry.getValue();
            String entryFormatted;
            if (o instanceof String) {
                entryFormatted = "" + entryName + LogFormatter.formatStrings[2] + (String)o + "";
            }
            else if (o instanceof String[]) {
                final StringBuilder builder = new StringBuilder(512);
                final String[] array = (String[])(Object)o;
                builder.append("" + entryName + LogFormatter.formatStrings[6]);
                for (final String s : array) {
                    builder.append(LogFormatter.formatStrings[8] + s + "");
                    if (s != array[array.length - 1]) {
                        builder.append("");
                    }
                    builder.append("\n");
                }
                builder.append(LogFormatter.formatStrings[7]);
                entryFormatted = builder.toString();
            }
            else if (o instanceof byte[]) {
                entryFormatted = "" + entryName + LogFormatter.formatStrings[16] + Utilities.toHexString((byte[])(Object)o) + "";
            }
            else if (o instanceof Byte) {
                entryFormatted = "" + entryName + LogFormatter.formatStrings[16] + Utilities.toHexString((byte)o) + "";
            }
            else {
                entryFormatted = "" + entryName + LogFormatter.formatStrings[16] + o.toString() + "";
            }
            return Utilities.indent(entryFormatted);
        }

        private static String stringify(final Object object) {
            return object.toString();
        }

        static {
            // Decodes the format table from two blocks of length-prefixed, XOR-masked chunks
            final String[] decoded = new String[26];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0010';
            int position = -1;
            int key = 12;
            boolean lastBlock = false;
            while (true) {
                ++position;
                final char[] chars = data.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 39;
                            break;
                        case 2:
                            mask = 27;
                            break;
                        case 3:
                            mask = 64;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 44;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    ++index;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                if (lastBlock) {
                    break;
                }
                data = "";
                dataLength = "".length();
                chunkLength = '\u0002';
                position = -1;
                key = 126;
                lastBlock = true;
            }
            formatStrings = decoded;

            // Decodes the timestamp pattern
            final char[] patternChars = "".toCharArray();
            int patternIndex = 0;
            do {
                int mask;
                switch (patternIndex % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                patternChars[patternIndex] = (char)(patternChars[patternIndex] ^ (112 ^ mask));
                ++patternIndex;
            } while (patternIndex < patternChars.length);
            final String pattern = new String(patternChars).intern();

            timestampFormat = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat(pattern, Locale.ENGLISH);
                }
            };
            certFormat = new MessageFormat(formatStrings[17], Locale.ENGLISH);
            certExtFormat = new MessageFormat(formatStrings[20], Locale.ENGLISH);
            logFormat = new MessageFormat(formatStrings[25], Locale.ENGLISH);
            detailedLogFormat = new MessageFormat(formatStrings[9], Locale.ENGLISH);
            logFormatWithArgs = new MessageFormat(formatStrings[1], Locale.ENGLISH);
            detailedLogFormatWithArgs = new MessageFormat(formatStrings[10], Locale.ENGLISH);
            wrapperFormat = new MessageFormat(formatStrings[12], Locale.ENGLISH);
        }
    }

    private static class LogSink
    {
        private final String name;
        private final boolean verbose;
        private static final String[] logStrings;

        LogSink(final String name, final String filter) {
            this.name = name;
            this.verbose = !(filter.toLowerCase(Locale.ENGLISH)).contains(LogSink.logStrings[1]);
        }

        public String getName() {
            return this.name;
        }

        public boolean isLoggable(final Level level) {
            return level != Level.OFF;
        }

        public void logThrowable(final Level loggerLevel, final String operationName, final Throwable throwable) {
            if (this.isLoggable(loggerLevel)) {
                try {
                    final String formatted = LogFormatter.formatRecord(this, loggerLevel, operationName, throwable);
                    if (!SSLLogger.rawOutput) {
                        System.out.write(formatted.getBytes(LogSink.logStrings[2]));
                    }
                    else {
                        System.out.write(formatted.getBytes());
                    }
                }
                catch (Exception ex) {}
            }
        }

        public void logObjects(final Level loggerLevel, final String operationName, final Object... objects) {
            if (this.isLoggable(loggerLevel)) {
                try {
                    final String formatted = LogFormatter.formatRecord(this, loggerLevel, operationName, objects);
                    if (!SSLLogger.rawOutput) {
                        System.out.write(formatted.getBytes(LogSink.logStrings[0]));
                    }
                    else {
                        System.out.write(formatted.getBytes());
                    }
                }
                catch (Exception ex) {}
            }
        }

        static {
            // Decodes the charset table from length-prefixed, XOR-masked chunks
            final String[] decoded = new String[3];
            int count = 0;
            final String data = "";
            final int dataLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            while (true) {
                ++position;
                final char[] chars = data.substring(position, position + chunkLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 39;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 29;
                            break;
                        case 4:
                            mask = 53;
                            break;
                        case 5:
                            mask = 16;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (126 ^ mask));
                    ++index;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < dataLength) {
                    chunkLength = data.charAt(position);
                    continue;
                }
                break;
            }
            logStrings = decoded;
        }
    }
}
