package com.dramero.db;

/**
 * Store of the push and work-circle modules, which this project does not hold (the work circle is
 * a stand-in screen). ChatSDK.clear() resets it at logout; nothing of it is open to reset.
 */
public class WorkRingNewStuationWapper {
	public static void clear() {
	}
}
