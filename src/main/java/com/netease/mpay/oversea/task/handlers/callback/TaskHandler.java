/*
 * Adds to the result callbacks a trigger to start the work and its task type.
 */
package com.netease.mpay.oversea.task.handlers.callback;

import com.netease.mpay.oversea.task.TaskType;

public interface TaskHandler extends TaskCallback {


    void proceed();

    TaskType getTask();

}
