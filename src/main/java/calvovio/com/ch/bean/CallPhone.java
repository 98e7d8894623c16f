/*
 * Holds one phone number as a plain string, read and written through a getter and setter.
 */
package calvovio.com.ch.bean;

public class CallPhone {

    private String PhoneNumber;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }
}
