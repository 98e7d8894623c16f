/*
 * Reads a whole file into memory in 8 KB chunks and returns its bytes as a single line of Base64,
 * or null when opening or reading the file throws. The path is used as given, with no check on
 * what kind of file it names.
 */
package calvovio.com.ch.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转 Base64
 */
public class ImgBase64Util {

    public static String GetImageStr(String imgFilePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(imgFilePath);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        //不换行，结果要放进 javascript: 地址
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
