package com.ibm.team.build.sample.money.internal;

/**
 * Simple class representing the file extension for different testing frameworks (XML, TRX, etc.)
 */
public class LogFileExtension {
    public static String XML_EXTENSION = ".xml"; //$NON-NLS-1$
    public static String TRX_EXTENSION = ".trx"; //$NON-NLS-1$
    
    private String fFileExtension;

    /**
     * Defaults to ".xml"; MSTestLogPublisher switches its instance to ".trx".
     */
    public LogFileExtension() {
        fFileExtension = XML_EXTENSION;

    }

    public LogFileExtension(String fileExtension) {
        fFileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fFileExtension;
    }
    
    public void setFileExtension(String fileExtension) {
        fFileExtension = fileExtension;
    }
}
