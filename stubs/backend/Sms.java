// SMS stand-in for the backend stub: it sends nothing and only logs which phone got which code.
package backend;

public class Sms {
    public static void send(String phone, String code) {
        System.out.println("SMS to " + phone + ": " + code);
    }
}
