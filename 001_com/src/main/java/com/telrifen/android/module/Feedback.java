/*
 * Callback contract for an operation's lifecycle (start, cancel, failure, success), with progress
 * updates, an indeterminate mode and an availability check.
 */
package com.telrifen.android.module;

public interface Feedback {
    void start(CharSequence message);

    void cancel(CharSequence message);

    void failed(CharSequence message);

    void success(CharSequence message);

    void update(Object progressIndicator);

    void setIndeterminate(boolean indeterminate);

    boolean isAvailable();
}
