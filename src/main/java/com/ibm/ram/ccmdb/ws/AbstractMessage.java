package com.ibm.ram.ccmdb.ws;

/**
 * The attributes that every request and response document of the services carries: when and in
 * which languages it was made, its message id and the version of the schema it follows.
 */
public abstract class AbstractMessage implements java.io.Serializable {
    private java.util.Calendar creationDateTime;
    private String baseLanguage;
    private String transLanguage;
    private String messageID;
    private String maximoVersion;

    public java.util.Calendar getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(java.util.Calendar creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getBaseLanguage() {
        return baseLanguage;
    }

    public void setBaseLanguage(String baseLanguage) {
        this.baseLanguage = baseLanguage;
    }

    public String getTransLanguage() {
        return transLanguage;
    }

    public void setTransLanguage(String transLanguage) {
        this.transLanguage = transLanguage;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMaximoVersion() {
        return maximoVersion;
    }

    public void setMaximoVersion(String maximoVersion) {
        this.maximoVersion = maximoVersion;
    }
}
