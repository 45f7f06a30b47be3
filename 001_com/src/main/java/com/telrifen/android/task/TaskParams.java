/*
 * Key-value arguments for a task; the constructor stores one pair, and getString returns null for
 * any other key.
 */
package com.telrifen.android.task;

import java.util.HashMap;

/**
 * 传给任务的参数
 */
public class TaskParams {

  private final HashMap<String, String> params = new HashMap<String, String>();

  public TaskParams(String key, String value) {
    params.put(key, value);
  }

  public String getString(String key) {
    return params.get(key);
  }
}
