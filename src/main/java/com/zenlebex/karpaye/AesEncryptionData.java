package com.zenlebex.karpaye;

/**
 * The encrypted envelope sent to the server; Gson writes it as {"iv", "value", "mac"}, the same
 * keys JsonDecode reads.
 */
public class AesEncryptionData {

    private String iv;
    private String value;
    private String mac;

    public AesEncryptionData(String iv, String value, String mac) {
        this.iv = iv;
        this.value = value;
        this.mac = mac;
    }
}
