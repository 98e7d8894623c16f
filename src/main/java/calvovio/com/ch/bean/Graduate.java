/*
 * Wraps a list of entries that each hold one graduate string; the list is null until set, so check
 * it before iterating.
 */
package calvovio.com.ch.bean;

import java.util.List;

//毕业学校列表
public class Graduate {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String graduate;

        public String getGraduate() {
            return graduate;
        }

        public void setGraduate(String graduate) {
            this.graduate = graduate;
        }
    }
}
