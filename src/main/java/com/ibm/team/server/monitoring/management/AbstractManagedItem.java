/*
 * Base class for objects exposed as JMX beans: it records the contexts an item is registered
 * under, keeps a table of typed links to other beans, and broadcasts attribute-change
 * notifications. computeRegistrationName yields a name for a context. onBeanRegistration and
 * onBeanUnregister record or drop the resulting ObjectName for that context in a lazily created
 * map that every query method reads. dismiss empties that map and asks SmarterServerJMX to dismiss
 * each name. Identity for equals and hashCode comes from a per-instance counter, not from the
 * random ID returned by getID.
 */
package com.ibm.team.server.monitoring.management;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.SystemMonitor;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;
import com.ibm.team.server.monitoring.resources.links.LinkType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.AttributeChangeNotification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

@SuppressWarnings("restriction")
public abstract class AbstractManagedItem extends NotificationBroadcasterSupport implements IManagedItem, Serializable {

    /**
     * Actions called by sendAttributeChangedNotification in the order they were added; duplicates
     * are kept.
     */
    protected List<IAction> actionsToNotify = new ArrayList<IAction>(1);;

    /**
     * Shared by all instances, it supplies each attribute-change notification's sequence number.
     */
    protected static long sequenceNumber = 0;
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    private static final OpenType< ? >[] linkItemTypes = { SimpleType.STRING , SimpleType.STRING, SimpleType.STRING };
    private static final String[] linkItemNames = new String[] { "type", "objectName", "hostname" };
    private static final String[] linkItemKeys = new String[] { "type" };
    private static final String[] linkItemDescriptions = { "The type of link", "The mbean object name of the registrered resource", "The hostname of the managed object" };

    private CompositeType propertyType = null;
    private TabularType tableType = null;
    private TabularDataSupport linkTable = null;

    private String key = null;
    /**
     * The static counter gives each new instance the next internalId in creation order; equals and
     * hashCode rely on it.
     */
    private static long INTERNAL_ID_CNT = 0;
    long internalId = INTERNAL_ID_CNT++;
    
    /**
     * Maps each context to its ObjectName. It stays null until the first registration or
     * unregistration, and the query methods treat null as unregistered without creating the map.
     */
    private Map<String, ObjectName> registrationMap = null;
    
    public AbstractManagedItem() {
    }

    public AbstractManagedItem(String uri) {
    }

    public abstract String getType();

    public void addLink(LinkType type, String objectName, String hostname) {
    	addLink(type.toString(), objectName, hostname);
    }
    public void addLocalLink(LinkType type, String objectName) {
    	addLocalLink(type.toString(), objectName);
    }
	public void addLocalLink(String type, String objectName) {
		addLink(type, objectName, SystemMonitor.aspectOf().getHostname());
	}
    
    /**
     * Replaces any existing link of the same type with the new row. If the table or the row cannot
     * be built, the link is silently dropped.
     */
    private void addLink(String type, String objectName, String hostname) {
    	TabularDataSupport support = null;
    	try {
    		support = getLinks();
    	} catch (OpenDataException ex) {
    	}
    	
    	if (support != null) {
    		CompositeDataSupport compositeDataSupport = null;
    		try {
    			compositeDataSupport = new CompositeDataSupport(propertyType, linkItemNames, new String[] { type, objectName, hostname });
    		} catch (OpenDataException e) {
    		}
    		
    		if (compositeDataSupport != null) {
    			if (support.containsKey(new Object[] { type }))
    				support.remove(new Object[] { type });

    			support.put(compositeDataSupport);
    		}
    	}

    }
    
    /**
     * Builds the composite and tabular types on first use; addLink relies on this call to set
     * propertyType before it creates a row.
     */
    public TabularDataSupport getLinks() throws OpenDataException {
		if (linkTable == null) {
			propertyType = new CompositeType("Link Information", "Information that describes a relationship between smarter server objects", linkItemNames, linkItemDescriptions, linkItemTypes);
			tableType = new TabularType("Link Information", "Information that describes a relationship between smarter server objects", propertyType, linkItemKeys);
			linkTable = new TabularDataSupport(tableType);
		}
    	return linkTable;
    }

    /**
     * Creates a random UUID string on first call and keeps it for the life of the object.
     */
    public String getID() {
        if (key == null)
            key = UUID.randomUUID().toString();
        return key;
    }

	/**
	 * Two items are equal when they are the same object or share an internalId. Each construction
	 * takes a fresh id, so separately built instances compare unequal, while a deserialized copy
	 * keeps its serialized id.
	 */
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		if (equals) {
			return true;
		}
		else if (!(obj instanceof AbstractManagedItem)) {
			return false;
		}
		else {
			long otherKey = ((AbstractManagedItem) obj).internalId;
			if (internalId == otherKey) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Truncates the long id to an int, which stays consistent with equals because equal ids
		// give equal hashes.
		return (int) this.internalId;
	}

	public boolean isRegistered() {
		return registrationMap == null?false:!getRegistrationMap().isEmpty();
	}

	public boolean isRegistered(String context) {
		return registrationMap == null?false:getRegistrationMap().get(context) != null;
	}

	
    /**
     * A name is stored only when both the name and the context are non-null, but the subclass hook
     * runs in every case.
     */
    public final void onBeanRegistration(String context, ObjectName registrationName) {
    	if (registrationName != null)
    		if (context != null)
    			getRegistrationMap().put(context, registrationName);
    	postBeanRegistration(registrationName, context);
    }
    
    /**
     * Goes through getRegistrationMap, so it creates the map if needed, and the hook runs whether
     * or not the context was present.
     */
    public final void onBeanUnregister(String context, ObjectName registrationName) {
    	getRegistrationMap().remove(context);
    	postBeanUnregister(registrationName, context);
    }
    
    protected void postBeanUnregister(ObjectName registrationName, String context) {
    	// Nothing to do But subclasses can override so 
    	// Arbitrary actions as required
    }
    
    protected void postBeanRegistration(ObjectName registrationName, String context) {
    	// Nothing to do But subclasses can override so 
    	// Arbitrary actions as required	
    }
    
    /**
     * In the default context a JVMMonitor gets type=JVM; other contexts give null. context must
     * not be null.
     */
    public String computeRegistrationName(String context) {
    	String name = null;
    	StringBuffer sb = new StringBuffer();
    	if (context.equals(IRegistrationContext.DEFAULT)) {
    		sb.append("type=");
    		sb.append(getType());
    		name = sb.toString();
    	}
		return name;
	}

	/**
	 * Appends this item's name to the parent's, so parent x=1 and own name type=JVM give
	 * x=1,type=JVM.
	 */
	public String computeRegistrationName(String context, String parentObjectName) {
		String thisObjName = computeRegistrationName(context);
		return parentObjectName != null? parentObjectName + "," + thisObjName: thisObjName;
	}
    
    public final ObjectName getRegistrationName(String context) {
    	return registrationMap == null?null:getRegistrationMap().get(context);
    }
    
    /**
     * Returns the map's live values view, so removing through its iterator removes registrations,
     * which dismiss relies on.
     */
    public final Collection<ObjectName> getRegistrationNames() {
    	return registrationMap == null?Collections.<ObjectName>emptyList():getRegistrationMap().values();
    }

    public ObjectName getRegistrationName() {
    	return registrationMap == null?null:getRegistrationName(IRegistrationContext.DEFAULT);
    }
    public Collection<String> getRegisteredContexts() {
    	return registrationMap == null?Collections.<String>emptyList():getRegistrationMap().keySet();
    }

    
	protected void clearRegistrations() {
		if (registrationMap != null)
		 getRegistrationMap().clear();
	}
    
    /**
     * Removes each entry from the map through the iterator before asking SmarterServerJMX to
     * dismiss that name; the ConcurrentHashMap iterator tolerates this removal.
     */
    public void dismiss() {
    	Iterator<ObjectName> ii = getRegistrationNames().iterator();
    	while (ii.hasNext()) {
			ObjectName name = ii.next();
			ii.remove();
			SmarterServerJMX.aspectOf().dismissAll(name);
		}
    }
    
	private Map<String, ObjectName> getRegistrationMap() {
		if (registrationMap == null) {
			registrationMap = new ConcurrentHashMap<String, ObjectName>();
		}
		return registrationMap;
	}



	/**
     * Sends a jmx attribute change notification for each registration name of
     * this item and notifies the registered change actions.
     */
    protected void sendAttributeChangedNotification(String message, String attributeName, String attributeType, Object oldValue, Object newValue, ExecutionContext ctx) {
    	// Sends one notification per registered name, each with the next shared sequence number,
    	// then calls every change action with this item and ctx.
    	for (ObjectName regName : getRegistrationNames()) {
    		AttributeChangeNotification notification = new AttributeChangeNotification(regName, sequenceNumber++, System.currentTimeMillis(),
    				message, attributeName, attributeType, oldValue, newValue);
    		sendNotification(notification);
    	}
        for (IAction action : actionsToNotify) {
        	action.changed(this, ctx);
        }
    }

    @Override
    public void addActionChangeListener(IAction action) {
        actionsToNotify.add(action);
    }
}
