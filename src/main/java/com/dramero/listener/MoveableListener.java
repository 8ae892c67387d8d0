package com.dramero.listener;

/**
 * Listener type held by ChatSDK.setMoveableListener / getMoveableListener.
 */
public interface MoveableListener {
}
