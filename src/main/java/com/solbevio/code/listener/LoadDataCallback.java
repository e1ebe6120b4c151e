/*
 * Callback: success carries the loaded data; failure carries a message and a code.
 */
package com.solbevio.code.listener;

public interface LoadDataCallback {
    void onSuccess(Object data);

    void onFailure(String msg, int code);
}
