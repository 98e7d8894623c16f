/*
 * Models a reply whose isData key holds a list of entries. Each entry is an inner DataBean with a
 * number, a target page path, a key, a type and a user id, plus two extra strings and a second
 * URL. Only the list lives on the outer class, so callers walk getIsData() to reach each entry.
 */
package calvovio.com.ch.bean;

import java.util.List;

public class StudentSubject {

    /**
     * Stays null until set, so a reply without isData yields null here rather than an empty list.
     */
    private List<DataBean> isData;

    public List<DataBean> getIsData() {
        return isData;
    }

    public void setIsData(List<DataBean> isData) {
        this.isData = isData;
    }

    public static class DataBean {
        /**
         * number : 188
         * targetUrl : file:///android_asset/chuangchong/ccjm/YYCL13_Cire.html
         * aukey : ewJO
         * type : 1
         * userId : 1
         */

        private String isType2;
        private String isType1;
        private String aUrl;
        private int number;
        private String targetUrl;
        private String aukey;
        /**
         * type and userId are strings even though the sample shows numbers, so comparisons on them
         * must be made as text. Only number is an int, and it defaults to 0 when unset.
         */
        private String type;
        private String userId;

        public String getIsType2() {
            return isType2;
        }

        public void setIsType2(String isType2) {
            this.isType2 = isType2;
        }

        public String getIsType1() {
            return isType1;
        }

        public void setIsType1(String isType1) {
            this.isType1 = isType1;
        }

        public String getaUrl() {
            return aUrl;
        }

        public void setaUrl(String aUrl) {
            this.aUrl = aUrl;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getAukey() {
            return aukey;
        }

        public void setAukey(String aukey) {
            this.aukey = aukey;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
