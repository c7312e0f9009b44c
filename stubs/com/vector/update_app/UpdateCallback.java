package com.vector.update_app;

/**
 * Replacement for the update_app library's check callback (not served by any registry): turns the
 * server's answer into an UpdateAppBean.
 */
public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);
}
