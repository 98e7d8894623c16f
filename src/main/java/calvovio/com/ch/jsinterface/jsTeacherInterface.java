/*
 * Declares the teacher-side counterpart of the student contract. The camera, switch, cache,
 * dialling and page-jump calls match, while login details come from TeacherLoginMessage and
 * uploads go through tDreamWordUpLoadPic, with no separate dream-word camera call.
 */
package calvovio.com.ch.jsinterface;

public interface jsTeacherInterface {

    void startCamera();

    void exitAccountNumber();

    int getVoiceState();

    //改变声音开关状态
    int changeVoiceState(int isSwitch);

    //读取手机震动开关状态
    int getShockState();

    //改变手机震动状态
    int changeShockState(int isSwitch);

    //打开摄像头，从图库后者图片集选择头像
    public void startCameraChooseHeadImage(String object);

    //获取缓存大小
    public String getCacheSize();

    //清除缓存
    public void cleanGetCache();

    //打电话
    public void callPhone(String object);

    //跳转h5页面
    public void obtainUrl(String content);

    //登陆的信息发送
    public String TeacherLoginMessage();

    public void tDreamWordUpLoadPic(String object);
}
