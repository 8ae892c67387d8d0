package com.dramero;

/**
 * Listener type for group changes, kept in ChatSDK's list of group change listeners.
 */
public interface GroupChangeListener {
}
