/*
 * Holds one school name string; the field is package-private, so same-package code can also set it
 * directly.
 */
package calvovio.com.ch.bean;

//封装毕业学校bean
public class GraduateName {
    String educationName;

    public String getEducationName() {
        return educationName;
    }

    public void setEducationName(String educationName) {
        this.educationName = educationName;
    }
}
