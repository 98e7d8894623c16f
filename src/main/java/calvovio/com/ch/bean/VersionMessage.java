/*
 * Holds an int code and a message string, which are zero and null until set, through plain
 * accessors.
 */
package calvovio.com.ch.bean;

//版本信息
public class VersionMessage {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
