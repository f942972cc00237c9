/*
 * Two distinct status markers, compared by identity because the status class has no fields.
 */
package com.cydenia.plugin;

public final class n {

    public static final CydeNiaCallbackContext.a STATUS_OK = new CydeNiaCallbackContext.a();
    public static final CydeNiaCallbackContext.a STATUS_ERROR = new CydeNiaCallbackContext.a();
}
