/*
 * Outcome of a task: resultCode holds one of the static codes below, alongside an optional result
 * object and error message.
 */
package com.telrifen.android.task;

/**
 * 任务的结果
 */
public class TaskResult {
  public static int OK = 1;
  public static int FAILED = 2;
  public static int CANCELLED = 3;
  public static int NOT_FOLLOWED_ERROR = 4;
  public static int IO_ERROR = 5;
  public static int AUTH_ERROR = 6;

  public int resultCode;
  public Object resultObject;
  public String errorMsg;
}
