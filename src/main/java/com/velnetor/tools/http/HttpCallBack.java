package com.velnetor.tools.http;

public interface HttpCallBack<T> {

    void onSuccess(T object);

    void onFail(String msg);

    /**
     * Gets the body of an answer, off the main thread.
     */
    void parseNetworkResponse(String response);
}
