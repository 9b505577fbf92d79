// Stand-in for the Appnext SDK's job: holds its key and task id.
package com.appnext.base.a.b;

public class c {
    private final String key;
    private final String taskId;

    public c(String key, String taskId) {
        this.key = key;
        this.taskId = taskId;
    }

    public String getKey() {
        return key;
    }

    public String ap() {
        return taskId;
    }
}
