/*
 * Holds one message string with a plain getter and setter.
 */
package calvovio.com.ch.bean;

//更换头像的参数
public class UpHeadImage {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
