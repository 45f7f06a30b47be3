/*
 * Callback an adapter implements so that a finished image download can redraw its list.
 */
package com.telrifen.android.cache;

/**
 * 图片下载完成后刷新列表
 */
public interface AdapterInterface {
    void refresh();
}
