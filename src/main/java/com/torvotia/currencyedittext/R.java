package com.torvotia.currencyedittext;

public final class R {

    public static final class attr {

        public static final int allow_negative_values = 2130772231;
        public static final int decimal_digits = 2130772232;
    }

    public static final class string {

        public static final int app_name = 2131296307;
    }

    public static final class styleable {
        public static final int[] CurrencyEditText = new int[]{
                attr.allow_negative_values, attr.decimal_digits };
        public static final int CurrencyEditText_allow_negative_values = 0;
        public static final int CurrencyEditText_decimal_digits = 1;
    }
}
