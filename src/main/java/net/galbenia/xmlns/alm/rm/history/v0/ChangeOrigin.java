/*
 * Binds a changeOrigin element for JAXB, with title and about children and a changeEvent
 * attribute. ChangeLog holds one of these alongside its ChangeEntry, and the fields are filled
 * directly during unmarshalling.
 */
package net.galbenia.xmlns.alm.rm.history.v0;

import com.ibm.xmlns.rrm._1.Title;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a changeOrigin element, e.g.:
 * <changeOrigin changeEvent="reqpro:attribute">
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title",
    "about"
})
@XmlRootElement(name = "changeOrigin", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
public class ChangeOrigin {

    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected Title title;
    // about binds as the text of a child element in the same namespace as title, not as an
    // attribute, and stays an unparsed string.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected String about;
    // changeEvent matches the attribute of the same name on ChangeEntry and is likewise kept as
    // raw text.
    @XmlAttribute(name = "changeEvent", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
    protected String changeEvent;

    public Title getTitle() {
        return title;
    }

 
    public void setTitle(Title value) {
        this.title = value;
    }

 
    public String getAbout() {
        return about;
    }

 
    public void setAbout(String value) {
        this.about = value;
    }

  
    public String getChangeEvent() {
        return changeEvent;
    }

   
    public void setChangeEvent(String value) {
        this.changeEvent = value;
    }

}
