/*
 * Binds a changeLog element for JAXB, holding one change entry, its origin, and creator and
 * modified children, while History in turn holds one ChangeLog. Marshalling writes the children in
 * propOrder sequence.
 */
package net.galbenia.xmlns.alm.rm.history.v0;

import com.ibm.xmlns.rrm._1.Creator;
import com.ibm.xmlns.rrm._1.Modified;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "changeEntry",
    "changeOrigin",
    "creator",
    "modified"
})
@XmlRootElement(name = "changeLog", namespace = "http://galbenia.net/xmlns/alm/rm/history/v0.1")
public class ChangeLog {

    // These are single fields, not lists, so this object holds at most one changeEntry and one
    // changeOrigin. Any field left null is omitted on marshal.
    protected ChangeEntry changeEntry;
    protected ChangeOrigin changeOrigin;
    // creator and modified name an explicit element namespace, while changeEntry and changeOrigin
    // name none here.
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected Creator creator;
    @XmlElement(namespace = "http://www.ibm.com/xmlns/rrm/1.0/")
    protected Modified modified;


    public ChangeEntry getChangeEntry() {
        return changeEntry;
    }

  
    public void setChangeEntry(ChangeEntry value) {
        this.changeEntry = value;
    }

 
    public ChangeOrigin getChangeOrigin() {
        return changeOrigin;
    }

 
    public void setChangeOrigin(ChangeOrigin value) {
        this.changeOrigin = value;
    }

 
    public Creator getCreator() {
        return creator;
    }

   
    public void setCreator(Creator value) {
        this.creator = value;
    }

   
    public Modified getModified() {
        return modified;
    }

  
    public void setModified(Modified value) {
        this.modified = value;
    }

}
