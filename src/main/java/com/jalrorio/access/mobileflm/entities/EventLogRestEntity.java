/*
 * Extends BasicLogRestEntity with the executing employee and work group, held as full nested
 * entities rather than ids.
 */
package com.jalrorio.access.mobileflm.entities;

/**
 * REST bean for event log entries.
 */
public class EventLogRestEntity extends BasicLogRestEntity {

    /**
     * Protected, so subclasses can read and write these without the accessors; both start null.
     */
    protected EmployeeRestEntity executor;
    protected WorkgroupRestEntity executorGroup;

    public EmployeeRestEntity getExecutor() {
        return executor;
    }

    public WorkgroupRestEntity getExecutorGroup() {
        return executorGroup;
    }

    public void setExecutor(EmployeeRestEntity executor) {
        this.executor = executor;
    }

    public void setExecutorGroup(WorkgroupRestEntity executorGroup) {
        this.executorGroup = executorGroup;
    }
}
