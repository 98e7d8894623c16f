/*
 * Plain data holder for an image upload. It has six string fields, each with a getter and a setter
 * and no checks, so every field stays null until it is set.
 */
package calvovio.com.ch.bean;

//老师端上传的图片
public class AddPic {

    private String aukey;
    private String imgbase;
    private String imgName;
    private String type;
    private String name;
    private String modularId;

    public String getAukey() {
        return aukey;
    }

    public void setAukey(String aukey) {
        this.aukey = aukey;
    }

    public String getImgbase() {
        return imgbase;
    }

    public void setImgbase(String imgbase) {
        this.imgbase = imgbase;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModularId() {
        return modularId;
    }

    public void setModularId(String modularId) {
        this.modularId = modularId;
    }
}
