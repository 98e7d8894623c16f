/*
 * Holds an int code, a buf string and a message string, which default to zero, null and null, each
 * with a plain getter and setter.
 */
package calvovio.com.ch.bean;

//登录返回
public class StudentLogin {

    private int code;
    private String buf;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBuf() {
        return buf;
    }

    public void setBuf(String buf) {
        this.buf = buf;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
