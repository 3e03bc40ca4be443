/*
 * Callback base class that finds its own type argument through reflection. For a String type, it
 * passes the raw response text to onSuccess on the main thread.
 */
package com.velnetor.ewalletlib.http;

import com.velnetor.tools.http.HttpCallBack;
import com.velnetor.tools.utils.ThreadUtil;

import java.lang.reflect.ParameterizedType;

public abstract class ModelHttpCallBack<T> implements HttpCallBack<T> {

    @Override
    public void onSuccess(T object) {
    }

    @Override
    public void parseNetworkResponse(final String response) {
        // The cast needs a direct subclass with a concrete type argument, for example an anonymous
        // ModelHttpCallBack<String>; otherwise it throws ClassCastException.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        Class<?> clazz = (Class<?>) type.getActualTypeArguments()[0];
        if (clazz == String.class) {
            ThreadUtil.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess((T) response);
                }
            });
        }
    }
}
