package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.management.AbstractManagedItem;
import com.ibm.team.server.monitoring.management.IManagedResource;

import javax.management.ObjectName;

public abstract class AbstractManagedResource extends AbstractManagedItem implements IManagedResource {
   
    private static final long serialVersionUID = 1L;
    protected String name;    
   
    private String fullName;

    /**
     * fullName starts out equal to name, but setFullName can later change it without touching
     * name.
     */
    public AbstractManagedResource(String name) {
        this.name = name;
        this.fullName = name;
        String tname = getName();
        if(tname.startsWith("/")) {
            tname = tname.substring(1);
        }      
    }
       
    /**
     * By default, the MBean is registered into the default mbean server with just
     * a type and a name attribute
     */
    public String computeRegistrationName(String context) {      
        // Only the "default" context uses this key layout; other contexts go to the superclass.
        // context must not be null.
        if(context.equals("default")) {
            // A resource with no name gets no registration name in the default context.
            if(getName() == null)return null;
            StringBuffer buffer = new StringBuffer();
            String contextName = getName();
            // For a resource named /a of type Cache this gives type=Cache,name="/a",id= followed
            // by getID().
            buffer.append("type=" + getType() + ",");
            if(contextName != null) {
                buffer.append("name=");                
                // The name is quoted so commas, equals signs, colons or quotes in it cannot break
                // the ObjectName key list.
                buffer.append(ObjectName.quote(contextName));               
                buffer.append(",id=" + getID());
            }         
           
            String addProps = getAdditionalPropertiesForRegistration();
            String regName = buffer.toString();
            // append additional properties if needed
            if(addProps!=null && addProps.length() > 0) {
                regName += "," + addProps;
            }
            return regName;        
           
        } else {
            return super.computeRegistrationName(context);
        }


    }
   
    /**
     * Subclasses of {@link #AbstractManagedResource} can override this to provide additional properties
     * to be placed in the object name by default, e.g. "<code>name1=value1,name2=value2</code>"
     */
    protected String getAdditionalPropertiesForRegistration() {
        return "";
    }

    public String getName() {
        return name;               
    }
   
    public boolean isDirty() {
        return false;
    }
   
    protected void setName(String name) {
        this.name = name;
    }
   
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
   
    public String getFullName() {
        return fullName;
    }
}
