/*
 * The task type handed to the HR thread service with a report task.
 */
package kd.hr.hrptmc.common.model.thread;

public class RptThreadTaskType {

    private final RptThreadTaskTypeEnum taskType;

    public RptThreadTaskType(RptThreadTaskTypeEnum taskType) {
        this.taskType = taskType;
    }

    public RptThreadTaskTypeEnum getTaskType() {
        return taskType;
    }
}
