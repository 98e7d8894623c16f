/*
 * Supplies the education levels for student registration. The caller gets a list at once, and the
 * server reply later refills that same list object.
 */
package calvovio.com.ch.utils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import calvovio.com.ch.bean.Graduate;
import calvovio.com.ch.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EducateAdapter {

    //先返回默认的学历，服务器的学历到达后替换它们，并通知onUpdate
    public static List<String> getEducation(final Runnable onUpdate) {
        // 初始化分数据
        final List<String> listName = new ArrayList<String>();
        listName.add("本科");
        listName.add("研究生");
        listName.add("专科");
        OkHttpUtils
                .post()
                .url(Constant.STUDENT_REGISTER_EDUCATION)
                .addParams("access_token", (String) TokenUtils.get(UiUtils.getContext(), "token", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {


                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Graduate graduate = gson.fromJson(response, Graduate.class);
                        List<Graduate.ListBean> list = graduate.getList();
                        // Clearing comes after parsing, so the defaults remain if parsing throws.
                        // onUpdate must be non-null because it is run after every successful
                        // refill.
                        listName.clear();

                        for (int i = 0; i < list.size(); i++) {
                            Graduate.ListBean listBean = list.get(i);
                            listName.add(listBean.getGraduate());
                        }
                        onUpdate.run();
                    }
                });
        return listName;
    }

}
