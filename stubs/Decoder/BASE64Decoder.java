/*
 * Stand-in for Decoder.BASE64Decoder (a repackaged sun.misc Base64 decoder), not the real library:
 * hands on to java.util.Base64's MIME decoder, so line breaks in the input are skipped.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
