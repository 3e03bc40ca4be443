package com.velnetor.ewalletlib.http.model;

import java.io.Serializable;

/**
 * Every answer of the wallet server: respstat "0000" on success, another code and respmsg on a
 * refusal.
 */
public class BaseModel implements Serializable {
    public String respstat;
    public String respmsg;

    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
