/*
 * Holds a single int type value, which is zero until it is set.
 */
package calvovio.com.ch.bean;

//梦字打开相机的标记
public class DreamWorldOpen {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
