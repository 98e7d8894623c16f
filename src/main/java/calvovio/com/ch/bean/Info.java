/*
 * Wraps the crop result as raw text; the JSON inside, with code and path, stays unparsed until a
 * caller decodes it.
 */
package calvovio.com.ch.bean;

public class Info {

    /**
     * picCutMessage : {"code":200,"path":"/ccjm/imgFile/1513916283376.jpg"}
     */
    //裁剪封装bean
    private String picCutMessage;

    public String getPicCutMessage() {
        return picCutMessage;
    }

    public void setPicCutMessage(String picCutMessage) {
        this.picCutMessage = picCutMessage;
    }
}
