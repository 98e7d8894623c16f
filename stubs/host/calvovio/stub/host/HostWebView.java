// Stand-in written for this project: a shadow of WebView for the app host (AppHost). Besides Robolectric's
// own record of the last URL, it keeps every URL and javascript: call a page is given, in order.
package calvovio.stub.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    /** What the pages were given since the host last took it. */
    static final List<String> loads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loads.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }
}
