/*
 * Carries one message string, given in the constructor and replaceable through the setter.
 */
package calvovio.com.ch.bean;

//EventBus 推送消息
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
