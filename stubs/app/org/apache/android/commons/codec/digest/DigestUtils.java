package org.apache.android.commons.codec.digest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Android repackaging of Apache Commons Codec's DigestUtils, which cannot be had here: it hands
 * the members the app calls on to commons-codec.
 */
public class DigestUtils {

    public static String md5Hex(InputStream data) throws IOException {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
