/*
 * Callback with one method, called on success with an isOwn flag.
 */
package com.cytenix.chatoa.domain;

public interface GroupListener {

    void onSucess(boolean isOwn);
}
