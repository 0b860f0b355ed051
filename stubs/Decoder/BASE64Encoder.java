/*
 * Stand-in for Decoder.BASE64Encoder (a repackaged sun.misc Base64 encoder), not the real library:
 * hands on to java.util.Base64 (standard alphabet, padded, no line breaks).
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
