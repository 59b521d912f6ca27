/*
 * Describes an error tied to a URL: its status code, description, error id, retry count and
 * timestamp, each held as a field on one ResourceErrorEntity resource. Public constants name the
 * properties so other code can use the same names. URL, status code and description have protected
 * setters and are set through the three-argument constructor. Error id, retries and timestamp have
 * public setters and can be filled in afterwards.
 */
package com.ibm.team.jis.lqe.config.entities;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.entities.fields.IntegerField;
import com.ibm.team.jis.lqe.config.entities.fields.LongField;
import com.ibm.team.jis.lqe.config.entities.fields.StringField;

public class ResourceErrorEntity extends AbstractEntity {

    final static Resource _type = ResourceErrorEntity;
    /**
     * These constants are passed below as the field names, so each field's property can be named
     * from outside the class.
     */
    public final static String URL = "url";
    public final static String STATUS_CODE = "statusCode";
    public final static String DESCRIPTION = "description";
    public final static String ERROR_ID = "errorId";
    public final static String AFTER_RETRIES = "afterRetries";
    public final static String TIMESTAMP = "timestamp";

    public ResourceErrorEntity() {
        super(_type);
    }

    /**
     * The setters work here because field initializers run after super returns and before this
     * body, so _url and the others already exist; error id, retries and timestamp stay unset.
     */
    public ResourceErrorEntity(String url, Integer statusCode, String description) {
        super(_type);
        setUrl(url);
        setStatusCode(statusCode);
        setDescription(description);
    }

    /**
     * Throws IllegalStateException unless the model holds exactly one resource typed
     * ResourceErrorEntity, so a model with several errors cannot be read this way.
     */
    public ResourceErrorEntity(Model model) {
        super(_type, model);
    }

    final StringField _url = new StringField(this, _type, URL);
    final IntegerField _statusCode = new IntegerField(this, _type, STATUS_CODE);
    final StringField _description = new StringField(this, _type, DESCRIPTION);
    final IntegerField _errorId = new IntegerField(this, _type, ERROR_ID);
    final IntegerField _afterRetries = new IntegerField(this, _type, AFTER_RETRIES);
    /**
     * The timestamp is a Long whose unit this class does not fix; error id and retry count are
     * Integer fields.
     */
    final LongField _timestamp = new LongField(this, _type, TIMESTAMP);

    /**
     * @return the url
     */
    public String getUrl() {
        return _url.get();
    }

    /**
     * @param url the url to set
     */
    protected void setUrl(String url) {
        // Protected, so after construction the URL can be changed only from this package or a
        // subclass.
        _url.set(url);
    }

    /**
     * @return the StatusCode
     */
    public Integer getStatusCode() {
        return _statusCode.get();
    }

    /**
     * @param statusCode - status code of the error
     */
    protected void setStatusCode(Integer statusCode) {
        _statusCode.set(statusCode);
    }

    /**
     * @return the Description
     */
    public String getDescription() {
        return _description.get();
    }

    /**
     * @param description - Description of the error
     */
    protected void setDescription(String description) {
        _description.set(description);
    }

    /**
     * @return ErrorId
     */
    public Integer getErrorID() {
        return _errorId.get();
    }

    /**
     * @param id - ID of resource Error
     */
    public void setErrorID(Integer id) {
        _errorId.set(id);
    }
    
    /**
     * @return AfterRetries
     */
    public Integer getAfterRetries() {
        return _afterRetries.get();
    }

    /**
     * @param numberOfRetries - number of retries before the error
     */
    public void setAfterRetries(Integer numberOfRetries) {
        _afterRetries.set(numberOfRetries);
    }
    
    /**
     * @return TimeStamp
     */
    public Long getTimestamp() {
        return _timestamp.get();
    }

    /**
     * @param timestamp - timestamp of the error
     */
    public void setTimestamp(Long timestamp) {
        _timestamp.set(timestamp);
    }
}
