package com.zenlebex.karpaye;

/**
 * The server's encrypted envelope as read by Gson: the Base64 IV, the Base64 AES ciphertext and
 * the hex HMAC-SHA256 over the IV text followed by the ciphertext text.
 */
public class JsonDecode {

    private String iv;
    private String value;
    private String mac;

    public String getIv() {
        return iv;
    }

    public String getValue() {
        return value;
    }

    public String getMac() {
        return mac;
    }
}
