/*
 * Holds a success flag and a message string, which are false and null until set, with plain
 * accessors.
 */
package calvovio.com.ch.bean;

//获取验证码返回
public class GetMessage {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
