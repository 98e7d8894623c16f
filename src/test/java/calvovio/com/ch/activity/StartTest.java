/*
 * Robolectric tests for the start-up screens and the task pool: the splash waits two seconds and
 * then opens the guide or the choice screen depending on the stored isFirstIn flag, the guide
 * clears that flag when left, and the pool runs submitted tasks.
 */
package calvovio.com.ch.activity;

import calvovio.com.ch.AppTest;
import calvovio.com.ch.R;
import calvovio.com.ch.utils.SPUtils;
import calvovio.com.ch.utils.ThreadPoolManager;
import calvovio.com.ch.utils.UiUtils;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashOpensTheGuideOnFirstStartAfterTwoSeconds() {
        SpalshActivity splash = start(SpalshActivity.class);
        // At 1900 ms the splash is still open; 100 ms more, 2000 in all, starts the guide and
        // finishes the splash.
        later(1900);
        assertFalse(splash.isFinishing());
        later(100);
        assertEquals("GuideActivity", next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensTheChoiceOnceTheGuideWasSeen() {
        // A stored false flag makes the splash skip the guide.
        SPUtils.put(UiUtils.getContext(), "isFirstIn", false);
        SpalshActivity splash = start(SpalshActivity.class);
        later(2000);
        assertEquals("ChoiceActivity", next(splash));
    }

    @Test
    public void guideStoresThatItWasSeenAndOpensTheChoice() {
        GuideActivity guide = start(GuideActivity.class);
        click(guide, R.id.bt_enter);
        assertEquals(false, SPUtils.get(UiUtils.getContext(), "isFirstIn", true));
        assertEquals("ChoiceActivity", next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void taskPoolRunsTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        // Each task counts the latch down once, so the await returns true within 5 seconds only if
        // both tasks ran.
        ThreadPoolManager.getInstance().executor(done::countDown);
        ThreadPoolManager.getInstance().executor(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
