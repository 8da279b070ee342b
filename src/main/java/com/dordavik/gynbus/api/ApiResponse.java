package com.dordavik.gynbus.api;

/**
 * Body of a successful answer from the accounts API, read by Gson:
 * {"data": {...item...}, "meta": {"token": "..."}}. meta is present on answers that open a
 * session (login, social login, sign-up) and may be left out elsewhere.
 */
public class ApiResponse<T> {

    private T data;
    private Meta meta;

    public T getItem() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * True when the body carries no item, which Repository.processCall treats as an error.
     */
    public boolean nullResponse() {
        return data == null;
    }

    public static class Meta {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
