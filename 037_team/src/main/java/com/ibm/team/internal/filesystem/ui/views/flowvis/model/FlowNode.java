/*
 * Models one workspace or stream as a node in a flow diagram. It keeps its identity as plain
 * strings: the workspace UUID, the repository URI and the repository UUID. The live connection is
 * transient, so after deserialization it is resolved again only when asked for. Displayed
 * attributes are read and written through PropertyId keys in getPropertyValue and
 * setPropertyValue2, and other ids go to the superclass. Most attributes have a companion date,
 * and getRepoAccesses folds these, with each component's dates, into one range. readObject moves
 * values from older single-valued fields into the current incoming and outgoing pairs.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.model;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.IPropertySource;

public class FlowNode extends FlowVisNode implements IPropertySource, Serializable {

    private static final long serialVersionUID = -4829213317478228876L;

    /**
     * Keys understood by getPropertyValue and setPropertyValue2; any other id object is passed to
     * the superclass. Several entries are the timestamp companion of the entry before them.
     */
    public enum PropertyId {
        NAME,
        NAME_DATE,
        OWNER,
        OWNER_DATE,
        DESCRIPTION,
        DESCRIPTION_DATE,
        CONSTRAINT,
        SHOW_REPOSITORY_WORKSPACE_NAME,
        SHOW_STREAM_OWNER,
        FLOW_TARGETS_COUNT,
        REMOTE_INCOMING_COUNT,
        COMPONENTS,
        COMPONENTS_EXPANDED,
        COMPONENTS_DATE,
        COMPONENT_COUNT,
        CURRENT_INCOMING_FLOW,
        CURRENT_OUTGOING_FLOW,
        CURRENT_INCOMING_FLOW_DATE,
        CURRENT_OUTGOING_FLOW_DATE,
        DEFAULT_INCOMING_FLOW,
        DEFAULT_OUTGOING_FLOW,
        DEFAULT_INCOMING_FLOW_DATE,
        DEFAULT_OUTGOING_FLOW_DATE,
        COLLABORATION_DATE 
    }
    
    private FlowVisDiagram diagram;
    private String uuidString;
    private String repoUrl;
    private String repoUUID;
    private String name;
    private Date nameDate;
    private String owner;
    private Date ownerDate;
    private String description;
    private Date descriptionDate;
    private Date collaborationDate;
    private int flowTargetsCount;
    /**
     * Legacy field that is only read in readObject, where a non-zero value is moved into
     * flowTargetsCount and this is reset to 0.
     */
    private int outgoingCount;
    private int remoteIncomingCount;
    /**
     * Legacy field: readObject moves a non-zero value into remoteIncomingCount and resets this to
     * 0.
     */
    private int incomingCount;
    private boolean componentsExpanded;
    private List<Component> components;
    /**
     * Boxed so it can be null when no count has been set; it is written only through the
     * COMPONENT_COUNT property and is not updated by computeComponentCount.
     */
    private Integer componentCount;
    private Date componentsDate;
    /**
     * Starts at the origin with width and height of -1, the draw2d convention for using the
     * figure's preferred size. It is changed in place by setBounds, never replaced.
     */
    private Rectangle constraint;
    private boolean showRepositoryWorkspaceName;
    private boolean showStreamOwner;
    private FlowNode defaultIncomingFlow;
    /**
     * Legacy single default flow, split by readObject into defaultIncomingFlow and
     * defaultOutgoingFlow and then cleared; defaultDate, currentFlow and currentDate are handled
     * the same way.
     */
    private FlowNode defaultFlow;
    private FlowNode defaultOutgoingFlow;
    private Date defaultIncomingFlowDate;
    private Date defaultDate;
    private Date defaultOutgoingFlowDate;
    private FlowNode currentIncomingFlow;
    private FlowNode currentFlow;
    private FlowNode currentOutgoingFlow;
    private Date currentIncomingFlowDate;
    private Date currentDate;
    private Date currentOutgoingFlowDate;
    private boolean isStream;
    
    /**
     * Transient, so it is null after deserialization until one of the getWorkspaceConnection
     * methods or setWorkspaceConnection fills it again.
     */
    private transient IWorkspaceConnection connection;
    /**
     * Transient cache of uuidString parsed as a UUID; getUUID rebuilds it when it is null.
     */
    private transient UUID connectionUUID;
    /**
     * Transient, so it is false after deserialization even if the serialized components list is
     * not empty. computeComponentCount then ignores that list.
     */
    private transient boolean componentsLoaded;

    /**
     * The connection must be non-null; its resolved workspace and repository are read once here so
     * the node can later be rebuilt from strings alone. Both display flags start false and the
     * component list starts empty.
     */
    public FlowNode(FlowVisDiagram diagram, IWorkspaceConnection connection) {
        this.diagram = diagram;
        this.connection = connection;
        this.connectionUUID = connection.getResolvedWorkspace().getItemId();
        this.uuidString = connectionUUID.getUuidValue();
        this.repoUrl = connection.teamRepository().getRepositoryURI();
        this.repoUUID = connection.teamRepository().getId().getUuidValue();
        this.isStream = connection.isStream();
        this.showRepositoryWorkspaceName = false;
        this.showStreamOwner = false;
        this.constraint = new Rectangle(0, 0, -1, -1);
        this.components = new ArrayList<Component>();
    }

    /**
     * May contact the repository: it finds the repository from the stored UUID and URI, builds a
     * workspace handle from getUUID(), and asks the workspace manager for a connection, which is
     * then cached. If a TeamRepositoryException is thrown, the field stays null and a later call
     * tries again.
     */
    public IWorkspaceConnection getWorkspaceConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        if (connection == null) {
            final ITeamRepository repository = RepositoryUtils.getTeamRepository(getRepoUUID(), getRepositoryUrl(), 0);
            final IWorkspaceHandle wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(getUUID(), null);
            connection = SCMPlatform.getWorkspaceManager(repository).getWorkspaceConnection(wsHandle, monitor);                            
        }
        return connection;
    }
    
    /**
     * Accepts the connection only when its workspace item id and repository id both match this
     * node's stored identity. A null or mismatched connection is ignored silently, and any cached
     * connection is kept.
     */
    public void setWorkspaceConnection(IWorkspaceConnection connection) {
        if (connection != null) {
            final UUID itemId = connection.getResolvedWorkspace().getItemId();
            if (itemId.equals(getUUID())
                    && connection.teamRepository().getId().equals(getRepoUUID())) {
                this.connection = connection;
            }
        }
    }
    
    /**
     * Looks only at connections the workspace manager already knows and does not fetch one from
     * the server. It returns null if the repository lookup fails or nothing matches. The first
     * connection whose workspace id equals getUUID() is cached.
     */
    public IWorkspaceConnection getWorkspaceConnection() {
        if (connection == null) {
            final ITeamRepository repository;
            try {
                // using cached connection only
                repository = getTeamRepository();
            } catch (TeamRepositoryException e) {
                return null;
            }
            for (Object o: SCMPlatform.getWorkspaceManager(repository).knownWorkspaceConnections()) {
                if (o instanceof IWorkspaceConnection) {
                    final IWorkspaceConnection c = (IWorkspaceConnection) o;
                    if (c.getResolvedWorkspace().getItemId().equals(getUUID())) {
                        connection = c;
                        break;
                    }
                }                
            }
        }
        return connection;
    }

    /**
     * Each call repeats the lookup by stored repository UUID and URI; the result is not cached on
     * the node.
     */
    public ITeamRepository getTeamRepository() throws TeamRepositoryException {
        return RepositoryUtils.getTeamRepository(getRepoUUID(), getRepositoryUrl(), 0);
    }
    
    /**
     * Parses lazily because connectionUUID is transient and is null after deserialization.
     */
    public UUID getUUID() {
        if (connectionUUID == null) {
            this.connectionUUID = UUID.valueOf(uuidString);
        }
        return connectionUUID;
    }
    
    public FlowVisDiagram getDiagram() {
        return diagram;
    }
    
    /**
     * A new UUID is parsed on every call, so callers must compare with equals rather than ==.
     */
    public UUID getRepoUUID() {
        return UUID.valueOf(repoUUID);
    }
    
    public String getRepositoryUrl() {
        return repoUrl;
    }

    public String getOwner() {
        return owner;
    }

    public Date getOwnerDate() {
        return ownerDate;
    }

    /**
     * For a node from another repository, the repository label is appended in brackets, for
     * example "Dev [label]". String.valueOf turns a null name into "null [label]". If the
     * repository lookup fails, a null repository is passed to getLabel.
     */
    public String getName() {
        if (isRemote()) {
            ITeamRepository teamRepository = null;
            try {
                teamRepository = getTeamRepository();
            } catch (TeamRepositoryException e) {
                // ignore and use null
            }
            return new StringBuilder(String.valueOf(name)).append(" [").append(com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.getLabel(teamRepository)).append("]").toString();
        }
        return name;
    }

    /**
     * Remote means the stored repository URI string is not equal to the diagram's repository URI;
     * the comparison is an exact string match.
     */
    public boolean isRemote() {
    	return !getRepositoryUrl().equals(diagram.getRepositoryURI());
    }
    
    public Date getNameDate() {
        return nameDate;
    }

    public String getDescription() {
        return description;
    }

    public Date getDescriptionDate() {
        return descriptionDate;
    }

    public boolean isComponentsExpanded() {
        return componentsExpanded;
    }

    public boolean isStream() {
        return isStream;
    }
    
    /**
     * Returns a copy, so callers cannot change the node's bounds except through the CONSTRAINT
     * property.
     */
    public Rectangle getConstraint() {
        return constraint.getCopy();
    }

    public boolean isShowRepositoryWorkspaceName() {
        return showRepositoryWorkspaceName;
    }
    
    public boolean isShowStreamOwner() {
        return showStreamOwner;
    }
    
    public Date getCollaborationDate() {
        return collaborationDate;
    }
    
    public Date getCurrentIncomingFlowDate() {
        return currentIncomingFlowDate;
    }
    
    public Date getCurrentOutgoingFlowDate() {
        return currentOutgoingFlowDate;
    }
    
    public Date getDefaultIncomingFlowDate() {
        return defaultIncomingFlowDate;
    }
    
    public Date getDefaultOutgoingFlowDate() {
        return defaultOutgoingFlowDate;
    }

    /**
     * Returns a copy, so the sorted internal list changes only through the COMPONENTS property.
     */
    public List<Component> getComponents() {
        return new ArrayList<Component>(components);
    }
    
    public void setComponentsLoaded(boolean componentsLoaded) {
        this.componentsLoaded = componentsLoaded;
    }
    
    public boolean isComponentsLoaded() {
        return componentsLoaded;
    }
    
    public Integer getComponentCount() {
        return componentCount;
    }
    
    /**
     * Uses the loaded list when it is flagged as loaded. Otherwise it refreshes the cached
     * connection and counts its components, which may reach the server. It does not try to resolve
     * a missing connection, so with no connection, or on an exception, it returns null. The result
     * is not stored in componentCount.
     */
    public Integer computeComponentCount(IProgressMonitor monitor) {
        Integer count = null;
        if (isComponentsLoaded()) {
            count = components.size();
        } else if (connection != null) {
            try {
                connection.refresh(monitor);
                count = connection.getComponents().size(); 
            } catch (TeamRepositoryException e1) {
                // ignore
            }
        }
        return count;
    }

    public int getFlowTargetsCount() {
        return flowTargetsCount;
    }

    public int getRemoteIncomingCount() {
        return remoteIncomingCount;
    }
    
    public FlowNode getDefaultIncomingFlow() {
        return defaultIncomingFlow;
    }

    public FlowNode getDefaultOutgoingFlow() {
        return defaultOutgoingFlow;
    }

    public FlowNode getCurrentIncomingFlow() {
        return currentIncomingFlow;
    }

    public FlowNode getCurrentOutgoingFlow() {
        return currentOutgoingFlow;
    }
    
    /**
     * Outgoing connections of this node, kept only when they are Collaboration instances.
     */
    public List<Collaboration> getFlowTargetCollaborations() {
        return FlowVisUtil.filterList(Collaboration.class, getOutgoingFlowVisConnections());
    }

    /**
     * Incoming connections of this node, kept only when they are Collaboration instances.
     */
    public List<Collaboration> getRemoteIncomingCollaborations() {
        return FlowVisUtil.filterList(Collaboration.class, getIncomingFlowVisConnections());
    }

    public Date getComponentsDate() {
        return componentsDate;
    }
    
    @Override
    public Object getPropertyValue(Object id) {
        // The id is narrowed to a PropertyId; a null result means the key belongs to the
        // superclass.
        final PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
        if (pid == null) {
            return super.getPropertyValue(id);
        }
        // Primitive boolean and int values are autoboxed here, so these cases never return null,
        // while the object-valued fields may.
        switch (pid) {
        case NAME:
            return getName();
        case NAME_DATE:
            return getNameDate();
        case OWNER:
            return getOwner();
        case OWNER_DATE:
            return getOwnerDate();
        case DESCRIPTION:
            return getDescription();
        case DESCRIPTION_DATE:
            return getDescriptionDate();
        case CONSTRAINT:
            return getConstraint();
        case SHOW_REPOSITORY_WORKSPACE_NAME:
            return isShowRepositoryWorkspaceName();
        case SHOW_STREAM_OWNER:
            return isShowStreamOwner();
        case FLOW_TARGETS_COUNT:
            return getFlowTargetsCount();
        case REMOTE_INCOMING_COUNT:
            return getRemoteIncomingCount();
        case COMPONENTS:
            return getComponents();
        case COMPONENTS_EXPANDED:
            return isComponentsExpanded();
        case COMPONENTS_DATE:
            return getComponentsDate();
        case COMPONENT_COUNT:
            return getComponentCount();
        case CURRENT_INCOMING_FLOW:
            return getCurrentIncomingFlow();
        case CURRENT_OUTGOING_FLOW:
            return getCurrentOutgoingFlow();
        case CURRENT_INCOMING_FLOW_DATE:
            return getCurrentIncomingFlowDate();
		case CURRENT_OUTGOING_FLOW_DATE:
			return getCurrentOutgoingFlowDate();	
		case DEFAULT_INCOMING_FLOW:
            return getDefaultIncomingFlow();
        case DEFAULT_OUTGOING_FLOW:
            return getDefaultOutgoingFlow();
        case DEFAULT_INCOMING_FLOW_DATE:
            return getDefaultIncomingFlowDate();
		case DEFAULT_OUTGOING_FLOW_DATE:
			return getDefaultOutgoingFlowDate();	
        case COLLABORATION_DATE:
            return getCollaborationDate();
        default:
            return super.getPropertyValue(id);
        } 
    }

    @Override
    protected void setPropertyValue2(Object id, Object value) {
        final PropertyId pid = FlowVisUtil.filter(PropertyId.class, id);
        if (pid == null) {
            super.setPropertyValue2(id, value);
            return;
        }
        switch (pid) {
        case NAME:
            if (value == null || value instanceof String) {
                this.name = (String) value;
            }
            break;
        case NAME_DATE:
            if (value == null || value instanceof Date) {
                this.nameDate = (Date) value;
            }
            break;
        case OWNER:
            if (value == null || value instanceof String) {
                this.owner = (String) value;
            }
            break;
        case OWNER_DATE:
            if (value == null || value instanceof Date) {
                this.ownerDate = (Date) value;
            }
            break;
        case DESCRIPTION:
            if (value == null || value instanceof String) {
                this.description = (String) value;
            }
            break;
        case DESCRIPTION_DATE:
            if (value == null || value instanceof Date) {
                this.descriptionDate = (Date) value;
            }
            break;
        case CONSTRAINT:
            if (value instanceof Rectangle) {
                // Copies the bounds into the existing rectangle rather than keeping the caller's
                // instance, so later changes to the argument do not leak in.
                constraint.setBounds((Rectangle) value);
            }    
            break;
        case SHOW_REPOSITORY_WORKSPACE_NAME:
            if (value instanceof Boolean) {
                this.showRepositoryWorkspaceName = (Boolean) value;
            }
            break;
        case SHOW_STREAM_OWNER:
            if (value instanceof Boolean) {
                this.showStreamOwner = (Boolean) value;
            }
            break;
        case FLOW_TARGETS_COUNT:
            if (value instanceof Integer) {
                this.flowTargetsCount = (Integer) value;
            }
            break;
        case REMOTE_INCOMING_COUNT:
            if (value instanceof Integer) {
                this.remoteIncomingCount = (Integer) value;
            }
            break;
        case COMPONENTS:
            // Expects an array of two collections, to-add first and to-remove second. A shorter
            // array fails with an index error, and non-Component elements, including nulls, are
            // skipped.
            if (value instanceof Collection[]) {
                final Collection[] addRemove = (Collection[]) value;
                final Collection toAdd = addRemove[0];
                final Collection toRemove = addRemove[1];
                // Additions run before removals, so a component in both collections ends up
                // removed. For example, list [A] with value {[B], [A]} becomes [B]. Adding a
                // component already present creates a duplicate.
                for (Object o : toAdd) {
                    if (o instanceof Component) {
                        Component component = (Component) o;
                        components.add(component);
                    }
                }
                for (Object o : toRemove) {
                    if (o instanceof Component) {
                        Component component = (Component) o;
                        components.remove(component);
                    }
                }
                // Sorting after every change keeps the list in the Component natural order, so
                // Component must be Comparable.
                Collections.sort(components);
            }
            break;
        case COMPONENTS_EXPANDED:
            if (value instanceof Boolean) {
                this.componentsExpanded = (Boolean) value;
            }
            break;
        case COMPONENTS_DATE:
            if (value == null || value instanceof Date) {
                this.componentsDate = (Date) value;
            }
            break;
        case COMPONENT_COUNT:
            // Null is allowed here, which resets the count to unknown.
            if (value == null || value instanceof Integer) {
                this.componentCount = (Integer) value;
            }
            break;
        case CURRENT_INCOMING_FLOW:
            if (value == null || value instanceof FlowNode) {
                this.currentIncomingFlow = (FlowNode) value;
            }   
            break;
        case CURRENT_OUTGOING_FLOW:
            if (value == null || value instanceof FlowNode) {
                this.currentOutgoingFlow = (FlowNode) value;
            }   
            break;
        case CURRENT_INCOMING_FLOW_DATE:
            if (value == null || value instanceof Date) {
                this.currentIncomingFlowDate = (Date) value;
            }
            break;
		case CURRENT_OUTGOING_FLOW_DATE:
			if (value == null || value instanceof Date) {
                this.currentOutgoingFlowDate = (Date) value;
            }
			break;
		case DEFAULT_INCOMING_FLOW:
            if (value == null || value instanceof FlowNode) {
                this.defaultIncomingFlow = (FlowNode) value;
            }   
            break;
        case DEFAULT_OUTGOING_FLOW:
            if (value == null || value instanceof FlowNode) {
                this.defaultOutgoingFlow = (FlowNode) value;
            }   
            break;
        case DEFAULT_INCOMING_FLOW_DATE:
            if (value == null || value instanceof Date) {
                this.defaultIncomingFlowDate = (Date) value;
            }
            break;
		case DEFAULT_OUTGOING_FLOW_DATE:
			if (value == null || value instanceof Date) {
                this.defaultOutgoingFlowDate = (Date) value;
            }
			break;
        case COLLABORATION_DATE:
            if (value == null || value instanceof Date) {
                this.collaborationDate = (Date) value;
            }
            break;
        }
    }

    @Override
    public String toString() {
        // Builds "name (owner)", for example "Dev (owner1)", dropping whichever part is null. If
        // both are null, it uses the superclass text.
        final StringBuilder builder = new StringBuilder();
        if (name != null) {
            builder.append(name);
        }
        if (owner != null) {
            builder.append(' ');
            builder.append('(');
            builder.append(owner);
            builder.append(')');
        }
        if (builder.length() > 0) {
            return builder.toString();
        }
        return super.toString();
    }

	/**
	 * Combines every timestamp the node holds, plus each component's pair, into one result from
	 * FlowVisUtil.getDateRange. getComponents returns a copy, so the loop is not affected by
	 * concurrent property changes to the list.
	 */
	public Date[] getRepoAccesses() {
		final List<Date[]> dates = new ArrayList<Date[]>();
		for (Component component: getComponents()) {
			dates.add(component.getRepoAccesses());
		}
		// Each single date is wrapped as a two-element array with itself at both ends, matching
		// the shape of the arrays taken from components.
		dates.add(new Date[] {nameDate, nameDate});
		dates.add(new Date[] {ownerDate, ownerDate});
		dates.add(new Date[] {descriptionDate, descriptionDate});
		dates.add(new Date[] {componentsDate, componentsDate});
		dates.add(new Date[] {collaborationDate, collaborationDate});
		// current flows
		dates.add(new Date[] {currentIncomingFlowDate, currentIncomingFlowDate});
		dates.add(new Date[] {currentOutgoingFlowDate, currentOutgoingFlowDate});
		// default flows
		dates.add(new Date[] {defaultIncomingFlowDate, defaultIncomingFlowDate});
		dates.add(new Date[] {defaultOutgoingFlowDate, defaultOutgoingFlowDate});
		return FlowVisUtil.getDateRange(dates);
	}
    
    /**
     * Called by Java serialization through reflection, which is why it appears unused. Transient
     * fields are left at their defaults, so connection, connectionUUID and componentsLoaded start
     * as null, null and false.
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        // migrate fields from older serialized forms
        if (outgoingCount != 0) {
            flowTargetsCount = outgoingCount;
            outgoingCount = 0;
        }
        if (incomingCount != 0) {
            remoteIncomingCount = incomingCount;
            incomingCount = 0;
        }
        // An old single flow applied to both directions, so it is copied into both the incoming
        // and the outgoing field. The legacy field is then nulled so the next write and read does
        // not overwrite newer values.
        if (defaultFlow != null) {
            defaultIncomingFlow = defaultFlow;
            defaultOutgoingFlow = defaultFlow;
            defaultFlow = null;
        }
        if (defaultDate != null) {
            defaultIncomingFlowDate = defaultDate;
            defaultOutgoingFlowDate = defaultDate;
            defaultDate = null;
        }
        if (currentFlow != null) {
            currentIncomingFlow = currentFlow;
            currentOutgoingFlow = currentFlow;
            currentFlow = null;
        }
        if (currentDate != null) {
            currentIncomingFlowDate = currentDate;
            currentOutgoingFlowDate = currentDate;
            currentDate = null;
        }
    }
    
}
