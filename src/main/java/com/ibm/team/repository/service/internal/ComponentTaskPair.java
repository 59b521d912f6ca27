package com.ibm.team.repository.service.internal;

/**
 * Names a scheduled task by the component that contributes it and the task's id within that
 * component. Pairs with the same component and task id are equal, so a pair serves as the key of
 * the scheduler's task maps.
 */
public final class ComponentTaskPair {

    private final String componentId;
    private final String taskId;

    public ComponentTaskPair(String componentId, String taskId) {
        this.componentId = componentId;
        this.taskId = taskId;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * The task id qualified by its component, "componentId.taskId", as log messages show it.
     */
    public String getQualifiedId() {
        return componentId + '.' + taskId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComponentTaskPair)) {
            return false;
        }
        ComponentTaskPair other = (ComponentTaskPair) obj;
        return (componentId == null ? other.componentId == null : componentId.equals(other.componentId))
                && (taskId == null ? other.taskId == null : taskId.equals(other.taskId));
    }

    @Override
    public int hashCode() {
        int result = componentId == null ? 0 : componentId.hashCode();
        return 31 * result + (taskId == null ? 0 : taskId.hashCode());
    }

    @Override
    public String toString() {
        return getQualifiedId();
    }
}
