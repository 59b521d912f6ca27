package com.ibm.team.integration.reporting.common.metamodel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class EnumerationValue {
    private String label;
    public final Map<String, String> labelDisplayNames = new HashMap<String, String>();
    private String id;
    private String parentId;
    private String comment;
    private String value=null;
    private String projectName;
    
    /**
     * attribute to place other properties
     */
    public Hashtable<String,String> properties=new Hashtable<String,String>();
    
    public EnumerationValue(String label, String id2, String comment, String projectName,
            String parentId) {
        this.label = label;
        this.id = id2;
        this.parentId = parentId;
        this.comment = comment;
        this.projectName = projectName;
    }
    
    public EnumerationValue(String label, String id2, String comment, String projectName) {
        // This leaves parentId null, which equals treats as matching only another null parent.
        this(label, id2, comment, projectName, null);
    }

    /**
     * <p>getLabel.</p>
     *
     * @param locale a {@link java.util.Locale} object.
     * @return a {@link java.lang.String} object.
     */
    public String getLabel(Locale locale) {
        String labelName = this.label;

        // Lookup runs from most to least specific: language_country_variant, then
        // language_country, then language alone. If none is found, the default label is returned.
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();
            String tmpName = null;
            String sep = "_"; //$NON-NLS-1$
            if ((language != null) && (country != null) && (variant != null)) {
                tmpName = labelDisplayNames.get(language + sep + country + sep + variant);
            }
            if (tmpName == null) {
                if ((language != null) && (country != null)) {
                    tmpName = labelDisplayNames.get(language + sep + country);
                }
            }
            if (tmpName == null) {
                if (language != null) {
                    tmpName = labelDisplayNames.get(language);
                }
            }
            if (tmpName != null) {
                labelName = tmpName;
            }
        }

        return labelName;

    }

    /**
     * <p>setLabel.</p>
     *
     * @param labelName a {@link java.lang.String} object.
     * @param locale a {@link java.lang.String} object.
     */
    public void setLabel(String labelName, String locale) {
        // A null or empty locale sets the default label instead of a localized one.
        if ((locale == null) || (locale.length() <= 0)) {
            label = labelName;
        }
        else {
            // Keys are stored in lowercase with '_' separators, so "pt-BR" is stored as "pt_br".
            // Setting the same locale again replaces the earlier name.
            locale = locale.toLowerCase(Locale.ENGLISH).replace('-', '_');
            labelDisplayNames.put(locale, labelName);
        }
    }

    /**
     * <p>Getter for the field <code>id</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getId() {
        return id;
    }

    /**
     * <p>Setter for the field <code>id</code>.</p>
     *
     * @param id2 a {@link java.lang.String} object.
     */
    public void setId(String id2) {
        this.id = id2;
    }

    /**
     * <p>Getter for the field <code>parentId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * <p>setParentId.</p>
     */
    public void setParentId() {
        // This takes no argument. It copies this value's own id into parentId.
        this.parentId = this.id;
    }

    /**
     * <p>Getter for the field <code>comment</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getComment() {
        return comment;
    }

    /**
     * <p>setComment.</p>
     *
     * @param comment a {@link java.lang.String} object.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * <p>getProject.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getProject() {
        return projectName;
    }
    
    /**
     * <p>setProject.</p>
     *
     * @param projectId a {@link java.lang.String} object.
     */
    public void setProject(String projectId) {
        this.projectName = projectId;
    }

    /**
     * <p>setValue.</p>
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setValue(String value){
    	this.value=value;
    }
    
    /**
     * <p>getValue.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getValue(){
    	// When no value has been set, the id stands in for it. equals and toString both compare or
    	// show this result.
    	return (value!=null)?value:getId();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EnumerationValue) {
            EnumerationValue that = (EnumerationValue) obj;
            
            // Value and label are compared directly, so this side must have a non-null label and a
            // non-null value or id. Project and parent are compared null-safely. The comment,
            // properties and localized names play no part.
            if(this.getValue().equals(that.getValue()) &&
                this.label.equals(that.label) &&
                ((this.projectName == null && that.projectName == null) ||
                (this.projectName != null && this.projectName.equals(that.projectName)))&&
                ((this.parentId == null && that.parentId == null) ||
                (this.parentId != null && this.parentId.equals(that.parentId)))){
                    return true;
            }
            
            return false;
        }
        else {
            return false;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
    	// A null locale skips the localized lookup, so this always shows the default label.
    	return getLabel(null)+"  ("+getValue()+")";
    }
}
