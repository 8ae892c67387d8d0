// Stand-in for Crosswalk's XWalkJavascriptResult: only a parameter type of XWalkUIClient.onJsAlert here.
package org.xwalk.core;

public interface XWalkJavascriptResult {
}
