package com.dramero;

/**
 * Listener type for black-list changes. The SDK holds a field of this type; no event is sent.
 */
public interface BlackListListener {
}
