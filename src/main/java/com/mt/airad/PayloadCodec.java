package com.mt.airad;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The wire format of requests and replies: URL-safe Base64 of the UTF-8 text.
 */
class PayloadCodec {
    /**
     * URL_SAFE uses - and _ for + and /, and NO_WRAP keeps it on one line; both directions must
     * use the same flags.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /**
     * Null passes through as null here and in decode.
     */
    static String encode(String text) {
        if (text == null)
            return null;
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    static String decode(String encoded) {
        if (encoded == null)
            return null;
        return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
    }
}
