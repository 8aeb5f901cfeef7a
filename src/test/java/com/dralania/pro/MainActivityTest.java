/*
 * Drives MainActivity under Robolectric through the "Android" bridge object taken from the home
 * page. Each test calls a bridge method and then checks the pager, the WebViews' last loaded URLs,
 * toasts, started intents or print jobs. Work on the main looper is drained before asserting, so
 * anything the bridge posts there has run. Printing is observed through a shadow that records job
 * names in place of the real print manager.
 */
package com.dralania.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void openApp() {
        // setup() runs the activity through create, start and resume, which commits the fragment
        // transaction so all five WebViews exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any page's bridge would act on the same activity; the home page's bridge is used for all
        // tests.
        bridge = (WebAppInterface) shadowOf(page(0)).getJavascriptInterface("Android");
    }

    private WebView page(int number) {
        return activity.findViewById(MainActivity.WEB_VIEW_IDS[number]);
    }

    private static void runPosted() {
        // idle() runs every task queued on the main looper, including tasks posted from bridge
        // calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensFivePagesEachWithItsAddressAndTheBridge() {
        String[] urls = activity.getResources().getStringArray(R.array.page_urls);
        for (int number = 0; number < 5; number++) {
            WebView page = page(number);
            assertTrue(page.getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(page).getJavascriptInterface("Android") instanceof WebAppInterface);
            assertEquals(urls[number], shadowOf(page).getLastLoadedUrl());
            // After start the pager's current item is 0, so only the home page is visible and the
            // other four are hidden.
            assertEquals(number == 0 ? View.VISIBLE : View.GONE, page.getVisibility());
        }
    }

    @Test
    public void showToastShowsTheText() {
        bridge.showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAppPageMovesThePager() {
        bridge.changeAppPage(3);
        runPosted();
        assertEquals(3, activity.mViewPager.getCurrentItem());
        assertEquals(View.VISIBLE, page(3).getVisibility());
        assertEquals(View.GONE, page(0).getVisibility());
    }

    @Test
    public void changeAppTabAndURLLoadsTheUrlInThatPageOnly() {
        bridge.changeAppTabAndURL(2, "http://127.0.0.1/food/menu");
        runPosted();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertEquals("http://127.0.0.1/food/menu", shadowOf(page(2)).getLastLoadedUrl());

        bridge.changeAppTabAndURL(3, "http://127.0.0.1/cart/1");
        runPosted();
        assertEquals(3, activity.mViewPager.getCurrentItem());
        assertEquals("http://127.0.0.1/cart/1", shadowOf(page(3)).getLastLoadedUrl());
        // Page 2 must still hold its own URL after the cart load, proving each call loads only the
        // chosen page.
        assertEquals("http://127.0.0.1/food/menu", shadowOf(page(2)).getLastLoadedUrl());

        // Page 7 does not exist, so none of the five pages may have loaded the URL.
        bridge.changeAppTabAndURL(7, "http://127.0.0.1/nowhere");
        runPosted();
        for (int number = 0; number < 5; number++) {
            assertNotEquals("http://127.0.0.1/nowhere", shadowOf(page(number)).getLastLoadedUrl());
        }
    }

    @Test
    public void openOnBrowserStartsAViewIntent() {
        bridge.openOnBrowser("http://127.0.0.1/site");
        runPosted();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/site"), intent.getData());
    }

    /**
     * Replaces PrintManager.print to record job names; the list is static and shared across tests,
     * hence the clear() before use.
     */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            return null;
        }
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printScreenStartsAPrintJobNamedAfterTheApp() {
        RecordingPrintManager.jobs.clear();
        bridge.changeAppPage(1);
        runPosted();
        bridge.printScreen();
        runPosted();
        // The expected name is the app_name string plus " Document", as built by the fragment's
        // print job.
        assertEquals(List.of("Dralania PRO Document"), RecordingPrintManager.jobs);
    }

    @Test
    public void facebookLoginEndsInTheFailureCallOnTheHomePage() {
        // The Facebook classes on the test classpath end every sign-in as a cancel at once, so the
        // home page must get the 'cancel' error call.
        bridge.facebookLogin();
        runPosted();
        assertEquals("javascript:androidReceiveFacebookLoginError('cancel')", shadowOf(page(0)).getLastLoadedUrl());
    }

    @Test
    public void qrReaderResultLoadsInTheCurrentPage() {
        // Both bridge calls are queued before runPosted, so the pager is already on page 4 when
        // the reader's result arrives.
        bridge.changeAppPage(4);
        bridge.openQRReader();
        runPosted();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());

        // receiveResult delivers the result to onActivityResult with the request code the reader
        // was started with.
        shadowOf(activity).receiveResult(reader, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_URL", "http://127.0.0.1/others/qr"));
        assertEquals("http://127.0.0.1/others/qr", shadowOf(page(4)).getLastLoadedUrl());
    }
}
