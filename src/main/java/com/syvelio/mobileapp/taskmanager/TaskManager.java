/*
 * Keeps a process-wide registry of tasks keyed by serial number, and every access holds the map's
 * own lock. Adding a task starts it, removing it stops it, and retrying restarts the registered
 * instance for a serial.
 */
package com.syvelio.mobileapp.taskmanager;

import java.util.HashMap;

public class TaskManager {
    private static final HashMap<String, Task> TASKS_MAP = new HashMap<>();

    public static void addTask(Task task) {
        synchronized (TASKS_MAP) {
            // A task whose serial is already registered does not replace the stored one, but the
            // task passed in is still started on the next line.
            if (!TASKS_MAP.containsKey(task.getSerialNo()))
                TASKS_MAP.put(task.getSerialNo(), task);
            task.start();
        }
    }

    public static void retryTask(String serialNo) {
        synchronized (TASKS_MAP) {
            if (TASKS_MAP.containsKey(serialNo)) {
                TASKS_MAP.get(serialNo).start();
            }
        }
    }

    public static void removeTask(Task task) {
        synchronized (TASKS_MAP) {
            // Calls stop on the stored instance for that serial, which may be a different object
            // from the argument, and then drops the entry.
            if (TASKS_MAP.containsKey(task.getSerialNo())) {
                TASKS_MAP.get(task.getSerialNo()).stop();
                TASKS_MAP.remove(task.getSerialNo());
            }
        }
    }

    public static boolean isThereAnyTask(String serialNo) {
        synchronized (TASKS_MAP) {
            return TASKS_MAP.containsKey(serialNo);
        }
    }
}
