/*
 * Binds the history root element for JAXB, wrapping a single changeLog child. That child is null
 * when the XML has none and is then left out on marshal.
 */
package net.galbenia.xmlns.alm.rm.history.v0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "changeLog"
})
@XmlRootElement(name = "history", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
public class History {

    protected ChangeLog changeLog;

    
    public ChangeLog getChangeLog() {
        return changeLog;
    }

    
    public void setChangeLog(ChangeLog value) {
        this.changeLog = value;
    }

}
