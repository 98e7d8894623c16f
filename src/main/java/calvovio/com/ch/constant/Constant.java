/*
 * Collects the local page addresses and the server endpoints as static strings. Each endpoint is
 * built once at class load from IP, then the path prefix, then a fixed query string carrying the
 * jsonp callback name, a sessionId value and a _ parameter. The fields are not final, so code can
 * reassign them, but a URL built from IP does not follow a later change to IP.
 */
package calvovio.com.ch.constant;

public class Constant {

    //android本地首页
    public static String H5_INDEX = "file:///android_asset/chuangchong/ccjm/block.html";
    //老师本地首页
    public static String H5_TEACHER_INDEX = "file:///android_asset/chuangchong/ccjm/T_block.html";
    //IP
    public static String IP = System.getProperty("calvovio.server", "http://203.0.113.7:8080");
    //正式地址
    public static String SERVER_URL = IP + "/ccjm/protect/";
    //获取token
    public static String GET_TOKEN = IP + "/ccjm/oauth/token";
    //学生注册获取毕业学校
    public static String STUDENT_REGISTER_EDUCATION = SERVER_URL + "studentEducation.do?jsonpCallback=jsonpCallback" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513838805410";
    //学生登录
    public static String STUDENT_LOGIN = SERVER_URL + "loginStudent.do?jsonpCallback=jsonpCallback" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513838805410";
    //老师登录
    public static String TEACHER_LOGIN = SERVER_URL + "teacherLogin.do?jsonpCallback=jsonpCallback&aukey=2k2o" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513942200076";
    //学生注册
    public static String STUDENT_REGISTER = SERVER_URL + "jsonpAddStudent.do?jsonpCallback=jsonpCallback" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513838805410";
    //老师注册
    public static String TEACHER_REGISTER = SERVER_URL + "teacherRegist.do?jsonpCallback=jsonpCallback&aukey=2k2o&" + "sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513942200076";
    //学生找回密码
    public static String STUDENT_MODIFY = SERVER_URL + "proveStudent.do?jsonpCallback=jsonpCallback" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513838805410";
    //老师找回密码
    public static String TEACHER_MODIFY = SERVER_URL + "updateTeacherPassWord.do?jsonpCallback=jsonpCallback&aukey=2k2o" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1513942200076";
    //学生端相机头像保存地址
    public static String CAMERA_CHOOSE_HEAS_IMAGE_URL = SERVER_URL + "uploadPicturePortrait?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //老师端相机头像保存地址
    public static String CAMERA_CHOOSE_HEADS_IMAGE_PARAMETER_URL = SERVER_URL + "uploadPortrait?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //老师端相机保存地址(梦字，随机生字，生字反馈使用)
    public static String T_DREAMWORD_CAMERA_CHOOSE_IMAGE_URL = SERVER_URL + "addDwModular?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //学生端拍摄保存地址（网络请求，上传作业使用）
    public static String S_CAMERA_CHOOSE_IMAGE_URL = SERVER_URL + "uploadPictureBase64?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //学生获得修改密码，注册使用的验证码
    public static String S_GET_MESSAGE = SERVER_URL + "sendMSMForStuRegist?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //所有用户都可以
    public static String MODIFY_PASSWORD_GET_MESSAGE = SERVER_URL + "sendMSMForPassWord?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";
    //版本更新
    public static String VERSION_UPDATA = SERVER_URL + "findVersion?jsonpCallback=jsonpCallback&aukey=ewJO&studentId=1" + "&sessionId=" + "YOUR_SESSION_ID" + "&callbackFunctionName=jsonpCallback&_=1514450596477";


}
