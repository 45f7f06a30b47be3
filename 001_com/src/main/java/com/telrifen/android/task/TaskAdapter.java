/*
 * No-op TaskListener, so a subclass overrides only the phases it needs.
 */
package com.telrifen.android.task;

/**
 * TaskListener的空实现, 只需覆盖关心的方法
 */
public abstract class TaskAdapter implements TaskListener {

  public void onPreExecute(GenericTask task) {
  }

  public void onProgressUpdate(GenericTask task, Object param) {
  }

  public void onCancelled(GenericTask task) {
  }

  public void onPostExecute(GenericTask task, TaskResult result) {
  }
}
