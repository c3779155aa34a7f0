/*
 * Formats a string of digits by inserting commas every three digits from the right.
 */
package com.zenlebex.karpaye;

public class GetPriceDivider {

    /**
     * Lengths 4 to 14 each have their own case. The first group holds length mod 3 digits, or 3
     * when that is 0, so "1250000" (7 digits) becomes "1,250,000". Strings shorter than 4 come
     * back unchanged. For 15 or more characters only the first 12 are grouped and the rest stays
     * as one tail, so "1234567890123456" becomes "123,456,789,012,3456".
     */
    public String divid(String price){
        if(price.length() >= 4){
            if(price.length() == 4)
                price = price.substring(0, 1)+","+price.substring(1, price.length());
            else if(price.length() == 5)
                price = price.substring(0, 2)+","+price.substring(2, price.length());
            else if(price.length() == 6)
                price = price.substring(0, 3)+","+price.substring(3, price.length());

            else if(price.length() == 7)
                price = price.substring(0, 1)+","+price.substring(1, 4)+","+price.substring(4, price.length());
            else if(price.length() == 8)
                price = price.substring(0, 2)+","+price.substring(2, 5)+","+price.substring(5, price.length());
            else if(price.length() == 9)
                price = price.substring(0, 3)+","+price.substring(3, 6)+","+price.substring(6, price.length());

            else if(price.length() == 10)
                price = price.substring(0, 1)+","+price.substring(1, 4)+","+price.substring(4, 7)+","+price.substring(7, price.length());
            else if(price.length() == 11)
                price = price.substring(0, 2)+","+price.substring(2, 5)+","+price.substring(5, 8)+","+price.substring(8, price.length());
            else if(price.length() == 12)
                price = price.substring(0, 3)+","+price.substring(3, 6)+","+price.substring(6, 9)+","+price.substring(9, price.length());

            else if(price.length() == 13)
                price = price.substring(0, 1)+","+price.substring(1, 4)+","+price.substring(4, 7)+","+price.substring(7, 10)+","+price.substring(10, price.length());
            else if(price.length() == 14)
                price = price.substring(0, 2)+","+price.substring(2, 5)+","+price.substring(5, 8)+","+price.substring(8, 11)+","+price.substring(11, price.length());
            else if(price.length() >= 15)
                price = price.substring(0, 3)+","+price.substring(3, 6)+","+price.substring(6, 9)+","+price.substring(9, 12)+","+price.substring(12, price.length());

        }
        return price;
    }
}
