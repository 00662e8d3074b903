/*
 * Generic bean that every reply type extends; subclasses add their own top-level reply fields
 * beside status, msg and data.
 */
package com.solririo.erp.employee.api.result;

/**
 * Reply envelope shared by every request: {"status":0,"msg":"…","data":…}. Status 0 is success;
 * -1 means the session ended, -2 and -4 are made on the client (no network / no usable reply).
 */
public class BaseResult<T> {
    private int status;
    private String msg;
    private T data;

    public BaseResult() {
    }

    /**
     * Only status 0 counts as success, so every other code, including those made on the client, is
     * treated as a failure.
     */
    public boolean isOK() {
        return status == 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
