/*
 * Contract shared by everything the monitoring layer exposes as a JMX bean: a type and an ID,
 * annotated for RDF serialization, links to other beans, per-context registration bookkeeping and
 * change listeners. An item may be registered under several string contexts at once, such as
 * IRegistrationContext.DEFAULT, each with its own ObjectName. AbstractManagedItem supplies the
 * standard implementation.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.jmx.beans.BaseMBean;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;
import com.ibm.team.server.monitoring.resources.links.LinkType;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Id;
import com.ibm.team.server.monitoring.resources.serialize.rdf.Type;

import java.util.Collection;

import javax.management.NotificationEmitter;
import javax.management.ObjectName;

public interface IManagedItem extends BaseMBean, NotificationEmitter {
	
    @Type
    public String getType();

    /**
     * In AbstractManagedItem, adding a link whose type already exists replaces the earlier link.
     */
    public void addLink(LinkType type, String objectName, String hostName);
	public void addLocalLink(LinkType type, String objectName);
	public void addLocalLink(String type, String objectName);
	
    @Id
    public String getID();
    
    boolean isRegistered();

    boolean isRegistered(String context);
    
    void onBeanRegistration(String context, ObjectName registrationName);

	void onBeanUnregister(String context, ObjectName registrationName);

	public String computeRegistrationName(String context);

	public String computeRegistrationName(String context, String parentObjectName);

	public ObjectName getRegistrationName(String context);

	public ObjectName getRegistrationName();

	public Collection<ObjectName> getRegistrationNames();

	public Collection<String> getRegisteredContexts();

	/**
	 * In AbstractManagedItem, this removes every recorded registration name and asks
	 * SmarterServerJMX to dismiss each one.
	 */
	public void dismiss();

    /**
     * Add an action to this managed item that will be called upon change of the
     * item.
     * 
     * @param action
     */
    public void addActionChangeListener(IAction action);

}
