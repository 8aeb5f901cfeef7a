/*
 * Hosts five web pages as WebViews in a pager and connects them to the device through a JavaScript
 * object named "Android" that each page receives. Each page is a fragment: onCreate adds all five,
 * and each fragment builds its WebView with the id from WEB_VIEW_IDS and loads the matching entry
 * of the page_urls resource. Native results go back to the pages in two ways. Facebook sign-in
 * outcomes become javascript: calls on the home page. A QR reader result with request code 1 loads
 * the URL it read into whichever page is current.
 */
package com.dralania.pro;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /** The WebView of each page, in the page order of WebAppInterface: home, beach, food, cart, others */
    static final int[] WEB_VIEW_IDS = {R.id.webView_home, R.id.webView_beach, R.id.webView_food,
            R.id.webView_cart, R.id.webView_others};

    /**
     * Package-private so tests can read it; its current item also picks the WebView that a QR
     * result loads into.
     */
    ViewPager2 mViewPager;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager gets the id R.id.container before it becomes the content view, because the
        // transaction below adds every page into the view with that id.
        mViewPager = new ViewPager2(this);
        mViewPager.setId(R.id.container);
        setContentView(mViewPager);

        //All pages stay alive, so the web pages can reach any of them
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Pages are added in WEB_VIEW_IDS order, so page i is child i of the pager and the
            // fragment for page i gives its WebView WEB_VIEW_IDS[i].
            for (int page = 0; page < WEB_VIEW_IDS.length; page++) {
                transaction.add(R.id.container, PlaceholderFragment.newInstance(page));
            }
            transaction.commit();
        }

        // The manager must exist before the callback is registered, and onActivityResult passes
        // each result on to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is put inside single quotes in a javascript: URL, so a token abc runs
                // androidReceiveFacebookLoginResponse('abc') on the home page, whichever page is
                // showing.
                loadOnHomePage("javascript:androidReceiveFacebookLoginResponse('"
                        + loginResult.getAccessToken().getToken() + "')");
            }

            @Override
            public void onCancel() {
                loadOnHomePage("javascript:androidReceiveFacebookLoginError('cancel')");
            }

            // Cancel and error both call androidReceiveFacebookLoginError and differ only in the
            // fixed word passed.
            @Override
            public void onError(FacebookException error) {
                loadOnHomePage("javascript:androidReceiveFacebookLoginError('error')");
            }
        });
    }

    public void changeCurrentPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    public void facebookLogin() {
        // Asks for the public_profile and email read permissions; the outcome reaches the callback
        // registered in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * findViewById searches the whole activity, so the home WebView is found even while the pager
     * hides it.
     */
    private void loadOnHomePage(String script) {
        ((WebView) findViewById(R.id.webView_home)).loadUrl(script);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, then the request code decides
        // whether it is a QR result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        //QR reader: open the URL read in the current page
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The current pager item indexes WEB_VIEW_IDS, so item 4 loads the URL into
            // webView_others.
            WebView webView = findViewById(WEB_VIEW_IDS[mViewPager.getCurrentItem()]);
            webView.loadUrl(data.getStringExtra("SELECTED_URL"));
        }
    }

    /** A page: the WebView of one page of the web app */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The page number travels in the arguments bundle, which the framework keeps when it
         * re-creates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The number must be 0 to 4, because it indexes both WEB_VIEW_IDS and page_urls.
            int page = getArguments().getInt(ARG_SECTION_NUMBER);
            WebView webView = new WebView(getActivity());
            webView.setId(WEB_VIEW_IDS[page]);
            webView.getSettings().setJavaScriptEnabled(true);
            // Each page gets its own WebAppInterface, but all of them are built on the same
            // activity.
            webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
            webView.loadUrl(getResources().getStringArray(R.array.page_urls)[page]);
            return webView;
        }

        public void createWebPrintJob(WebView webView) {
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            // The job name is the app_name string followed by " Document", and it also names the
            // adapter's document.
            String jobName = getString(R.string.app_name) + " Document";
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName),
                    new PrintAttributes.Builder().build());
        }
    }
}
