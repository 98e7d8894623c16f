/*
 * Plain data holder of seven string fields with getter and setter pairs and no checks; every field
 * is null until it is set.
 */
package calvovio.com.ch.bean;

//H5传来的梦想世界上传参数
public class DreamWorldAddPic {

    private String aukey;
    private String aUrl;
    private String imgName;
    private String isType;
    private String modularId;
    private String targetUrl;
    private String name;

    public String getAukey() {
        return aukey;
    }

    public void setAukey(String aukey) {
        this.aukey = aukey;
    }

    /**
     * The accessors for aUrl are named getAUrl and setAUrl, so bean-style tools that derive
     * property names from accessors see AUrl, not aUrl.
     */
    public String getAUrl() {
        return aUrl;
    }

    public void setAUrl(String aUrl) {
        this.aUrl = aUrl;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getIsType() {
        return isType;
    }

    public void setIsType(String isType) {
        this.isType = isType;
    }

    public String getModularId() {
        return modularId;
    }

    public void setModularId(String modularId) {
        this.modularId = modularId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
