/*
 * Callback: success carries data and its reflected Type; failure carries a message and a code.
 */
package com.solbevio.code.listener;

import java.lang.reflect.Type;

public interface ApiImplListener {
    void onSuccess(Object data, Type dataType);

    void onFailure(String msg, int code);
}
