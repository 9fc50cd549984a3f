/*
 * Runs a Task off the main thread as an AsyncTask, optionally showing a WaitingDialog meanwhile.
 * The outcome is then posted to the CEO's Handler, so jobDone receives the unchanged ticket, an
 * error text and the result there.
 */
package leo.utils.agent;

import android.os.AsyncTask;

import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.waiting.WaitingDialog;

public class Agent extends AsyncTask {

    Task task;
    CEO ceo;
    String ticket;
    public WaitingDialog dialog;
    boolean isHiddenTask = false;

    /**
     * Always creates and shows the waiting dialog at construction, before execute is called.
     */
    public Agent(Task task, String ticket, CEO ceo, String waitingMessage) {
        this.task = task;
        this.ticket = ticket;
        this.ceo = ceo;
        this.dialog = new WaitingDialog(ceo.getContext(), waitingMessage);

        dialog.show(waitingMessage);
    }

    /**
     * When isHiddenTask is true no dialog is created, so the public dialog field stays null.
     */
    public Agent(Task task, String ticket, CEO ceo, String waitingMessage, boolean isHiddenTask) {
        this.task = task;
        this.ticket = ticket;
        this.ceo = ceo;
        this.isHiddenTask = isHiddenTask;

        if (!this.isHiddenTask) {
            this.dialog = new WaitingDialog(ceo.getContext(), waitingMessage);
            dialog.show(waitingMessage);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Object o = null;
        String error = null;

        try {
            try {
                o = task.runTask();
            } catch (RuntimeException e) {
                e.printStackTrace();
                error = e.toString();
            }
            final Object result = o;
            final String message = error;
            // Posting runs jobDone on the Handler's thread instead of this background thread.
            ceo.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The error argument is null unless runTask threw; the data is then null.
                    ceo.jobDone(ticket, message, result, null);
                }
            });
        } finally {
            // Skipped for hidden tasks because dialog is null there.
            if (!isHiddenTask)
                dialog.dismiss();
        }

        return null;
    }

}
