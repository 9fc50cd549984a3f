/*
 * Abstract unit of work identified by an owner string and a serial number. TaskManager calls start
 * and stop, and subclasses receive events through trigger.
 */
package com.syvelio.mobileapp.taskmanager;

import android.content.Intent;

public abstract class Task {
    String owner;

    public Task(String owner) {
        this.owner = owner;
    }

    public abstract String getSerialNo();

    public String getOwner() {
        return owner;
    }

    protected abstract void start();

    public abstract void trigger(Intent intent);

    protected abstract void stop();
}
