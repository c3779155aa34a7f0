/*
 * Gson model of one payment entry with its type name, its status and the date under
 * fa_payment_date, each read as String and null when absent.
 */
package com.zenlebex.karpaye.Example;

import com.google.gson.annotations.SerializedName;

public class ExamplePayment {

    @SerializedName("type_name")
    private String typeName;
    @SerializedName("status")
    private String status;
    @SerializedName("fa_payment_date")
    private String faPaymentDate;

    public String getTypeName() {
        return typeName;
    }

    public String getStatus() {
        return status;
    }

    public String getFaPaymentDate() {
        return faPaymentDate;
    }
}
