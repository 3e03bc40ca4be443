/*
 * Turns a response body into a model of the subclass's type argument with Gson, then hands the
 * model, or the failure, to the main thread.
 */
package com.velnetor.tools.http;

import com.google.gson.Gson;
import com.velnetor.tools.utils.ThreadUtil;

import java.lang.reflect.ParameterizedType;

/**
 * Parses the answer into its type argument with Gson; onSuccess and onFail run on the main thread.
 */
public abstract class OkHttpModelCallBack<T> implements HttpCallBack<T> {

    @Override
    public void parseNetworkResponse(final String response) {
        // T is read from the subclass's declared generic superclass, so a subclass must name the
        // type directly, e.g. new OkHttpModelCallBack<Foo>() {...}; otherwise this cast or the
        // next one throws.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        Class<?> clazz = (Class<?>) type.getActualTypeArguments()[0];
        final T model;
        try {
            model = new Gson().fromJson(response, (Class<T>) clazz);
        } catch (RuntimeException e) {
            ThreadUtil.getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {
                    onFail(response);
                }
            });
            return;
        }
        ThreadUtil.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(model);
            }
        });
    }
}
