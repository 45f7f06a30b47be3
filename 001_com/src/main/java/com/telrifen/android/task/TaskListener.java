package com.telrifen.android.task;

/**
 * Callbacks a listener gets from a GenericTask: before running, on progress, on cancel, and after
 * completion with its TaskResult.
 */
public interface TaskListener {
  void onPreExecute(GenericTask task);

  void onProgressUpdate(GenericTask task, Object param);

  void onCancelled(GenericTask task);

  void onPostExecute(GenericTask task, TaskResult result);

  String getName();
}
