/*
 * Carries the fields of an image submission, named to match the keys in the sample below, so a
 * JSON mapper can fill or serialize it by name. The two ids and type are primitive ints, so a
 * missing key leaves 0 rather than null.
 */
package calvovio.com.ch.bean;

//封装准备传递的数据
public class PrePic {
    /**
     * imgStr : iVBORw0KGgoAAAANSU==
     * subjectId : 187
     * aukey : ewJO
     * studentId : 1
     * type : 0
     */

    private String imgStr;
    private int subjectId;
    private String aukey;
    private int studentId;
    private int type;

    public String getImgStr() {
        return imgStr;
    }

    public void setImgStr(String imgStr) {
        this.imgStr = imgStr;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getAukey() {
        return aukey;
    }

    public void setAukey(String aukey) {
        this.aukey = aukey;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
