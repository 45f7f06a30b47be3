/*
 * AsyncTask base class. Subclasses do their work in _doInBackground on a worker thread, and the
 * main-thread lifecycle callbacks forward to the single TaskListener. setListener must be called
 * before execute, because every callback uses that listener.
 */
package com.telrifen.android.task;

import android.os.AsyncTask;

/**
 * 后台任务: 子类在_doInBackground中工作, 各阶段通知TaskListener
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

  private TaskListener listener;

  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  protected abstract TaskResult _doInBackground(TaskParams... params);

  @Override
  protected TaskResult doInBackground(TaskParams... params) {
    return _doInBackground(params);
  }

  @Override
  protected void onPreExecute() {
    listener.onPreExecute(this);
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    // Only the first progress value is passed on.
    listener.onProgressUpdate(this, values[0]);
  }

  @Override
  protected void onCancelled() {
    listener.onCancelled(this);
  }

  @Override
  protected void onPostExecute(TaskResult result) {
    listener.onPostExecute(this, result);
  }

  /**
   * 取消正在运行的任务
   */
  public static void cancelTask(GenericTask task) {
    // A task that is still PENDING or already FINISHED is left alone; cancel(true) may interrupt
    // the worker thread.
    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
      task.cancel(true);
    }
  }
}
