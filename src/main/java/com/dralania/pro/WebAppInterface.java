/*
 * Exposes methods to JavaScript in the app's WebViews: switching pages, loading URLs, opening the
 * browser or a login flow, printing, a QR reader, and raw TCP messages to an ip and port.
 * JavaScript calls arrive on a background thread, so most UI work is wrapped in a Runnable and
 * posted through the shared handler. That handler runs it on the looper of the thread that built
 * this object. Most UI paths cast the context to MainActivity to reach its views and methods. The
 * socket methods block the calling thread while they connect and write, and the custom protocol
 * sender also reads a reply.
 */
package com.dralania.pro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WebAppInterface {
    Context mContext;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every posted
     * Runnable runs there and not on the JavaScript bridge thread.
     */
    private Handler handler = new Handler();
    /**
     * Set on the bridge thread and read later inside changeAppPage's posted Runnable, which
     * therefore uses whatever value the field holds when it runs.
     */
    public int jsPageNum;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /** Functions callable by HTML5 JavaScript code **/

    // "Helpers"
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }


    // Page Navigation
    @JavascriptInterface
    public void changeAppPage(int newPageNumber) {
        jsPageNum = newPageNumber;

        // Page changes touch MainActivity's views, so they are deferred to the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {

                ((MainActivity)mContext).changeCurrentPage(jsPageNum);

            }
        });

    }

    @JavascriptInterface
    public void changeAppTabAndURL(final int newPageNumber, final String newPage) {
        jsPageNum = newPageNumber;
        handler.post(new Runnable() {
            @Override
            public void run() {

                ((MainActivity)mContext).changeCurrentPage(newPageNumber);

                WebView desiredWebView = null;
                // Page indexes map to WebViews as 0 home, 1 beach, 2 food, 3 cart and 4 others;
                // any other number leaves desiredWebView null.
                switch (newPageNumber) {
                    case 0:
                        desiredWebView = ((MainActivity)mContext).findViewById(R.id.webView_home);
                        break;
                    case 1:
                        desiredWebView = ((MainActivity)mContext).findViewById(R.id.webView_beach);
                        break;
                    case 2:
                        desiredWebView = ((MainActivity)mContext).findViewById(R.id.webView_food);
                        break;
                    case 3:
                        desiredWebView = ((MainActivity)mContext).findViewById(R.id.webView_cart);
                        break;
                    case 4:
                        desiredWebView = ((MainActivity)mContext).findViewById(R.id.webView_others);
                        break;
                }

                // An unmapped page number still switches the page but loads no URL.
                if (desiredWebView!=null) desiredWebView.loadUrl(newPage);

            }
        });
    }

    @JavascriptInterface
    public void openOnBrowser(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // ACTION_VIEW with the parsed URI lets the system choose an app that can show the
                // link.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(myIntent);
            }
        });
    }

    // Social Login
    @JavascriptInterface
    public void facebookLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)mContext).facebookLogin();
            }
        });
    }

    // Socket client
    @JavascriptInterface
    public void sendCustomProtocolMsg(String ip, int port,  String msgInHex) {
        int counter;
        // msgInHex must have even length: the loop reads chars[counter + 1], so an odd length
        // throws ArrayIndexOutOfBoundsException. Non-hex digits throw NumberFormatException.
        // Neither is caught by the IOException handler below.
        int len = msgInHex.length();
        char[] chars = msgInHex.toCharArray();

        final String jsResponseString;
        String responseString = "";
        String responseStringHex = "";
        String msgInByte = "";


        // Each pair of hex digits becomes one char valued 0 to 255. For example, "4F" gives 16*4 +
        // 15 = 79.
        for (counter = 0; counter < len; counter += 2) {
            msgInByte +=
                    (char) (16 * Integer.parseInt(String.valueOf(chars[counter]), 16) + Integer.parseInt(String.valueOf(chars[counter + 1]), 16))
                    +"";
        }

        try {
            Socket pck = new Socket(ip, port);
            OutputStream ostream = pck.getOutputStream();
            // ISO-8859-1 writes each char from 0 to 255 as exactly that byte, so the decoded
            // string reaches the socket byte for byte.
            PrintWriter pwrite = new PrintWriter(new OutputStreamWriter(ostream, StandardCharsets.ISO_8859_1));


            Log.d("YourBeach Custom", "Pck ready");


            pwrite.print( msgInByte );
            pwrite.flush();


            Log.d("YourBeach Custom", "Pck sended");

            // Read the response from the host up to the ETX character.
            BufferedReader inFromHost = new BufferedReader(new InputStreamReader(pck.getInputStream(), StandardCharsets.ISO_8859_1));

            Log.d("YourBeach Custom", "Response readed");

            Boolean keepReading = true;
            // Each char read is appended, including the final ETX (value 3), so the reply keeps
            // its terminator. read() blocks until data, ETX or end of stream arrives.
            while (keepReading) {
                int readValue = inFromHost.read();
                // Stop at end of stream if the ETX character never arrives
                if (readValue == -1) break;
                char recievedChar = (char)readValue;
                responseString += recievedChar;
                if (recievedChar == 3) keepReading=false;
            }

            pwrite.close();
            ostream.close();
            pck.close();

            //RESPONSE READED

            int len2 = responseString.length();
            char[] chars2 = responseString.toCharArray();

            // Each received char is turned back into two lowercase hex digits. ETX gives "3",
            // which is padded to "03"; a char of 0xA5 gives "a5".
            for (counter=0; counter < len2; counter ++) {
                String tmpStr = Integer.toHexString(chars2[counter]);
                if (tmpStr.length() < 2) tmpStr = "0" + tmpStr;
                responseStringHex += tmpStr;
            }

            Log.d("YourBeach Custom", "Response saved: " + responseString);
            Log.d("YourBeach Custom", "Response saved: " + responseStringHex);

            jsResponseString = responseStringHex;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The reply always goes to the home WebView, whichever page started the
                    // request.
                    WebView webView = ((MainActivity)mContext).findViewById(R.id.webView_home);
                        // The string holds only hex digits, so it can sit inside the single-quoted
                        // JavaScript literal that calls androidReceiveCustomProtocolMsgResponse.
                        webView.loadUrl("javascript:androidReceiveCustomProtocolMsgResponse('"+jsResponseString+"')");
                }
            });


        } catch(IOException e) {
            e.printStackTrace();
            // CustomProtocol gets this handler so that its error reporting posts to the same
            // thread as the rest of this class.
            CustomProtocol cp = new CustomProtocol();
            cp.handler = handler;
            cp.postCustomProtocolError(mContext, e);
        }
    }
    @JavascriptInterface
    public void sendCustomProtocolMsgs(String msgsJSON) {
        // The JSON batch is handed whole to CustomProtocol, which shares this object's handler and
        // context.
        CustomProtocol cp = new CustomProtocol();
        cp.handler = handler;
        cp.sendCustomProtocolMsgs(mContext, msgsJSON);
    }

    // Printer manager
    @JavascriptInterface
    public void printScreen() {

        handler.post(new Runnable() {
            @Override
            public void run() {

            MainActivity activ = (MainActivity) mContext;

            // The pager's current item uses the same 0 to 4 index mapping as changeAppTabAndURL.
            int selectedPage = activ.mViewPager.getCurrentItem();

            WebView desiredWebView = null;
            switch (selectedPage) {
                case 0:
                    desiredWebView = activ.findViewById(R.id.webView_home);
                    break;
                case 1:
                    desiredWebView = activ.findViewById(R.id.webView_beach);
                    break;
                case 2:
                    desiredWebView = activ.findViewById(R.id.webView_food);
                    break;
                case 3:
                    desiredWebView = activ.findViewById(R.id.webView_cart);
                    break;
                case 4:
                    desiredWebView = activ.findViewById(R.id.webView_others);
                    break;
            }

            // The fragment is looked up in R.id.container and must be a PlaceholderFragment for
            // the cast to succeed. It receives the chosen WebView, which is null when the current
            // item is outside 0 to 4.
            MainActivity.PlaceholderFragment fragment =
                    (MainActivity.PlaceholderFragment) activ.getSupportFragmentManager()
                            .findFragmentById(R.id.container);

                fragment.createWebPrintJob(desiredWebView);
            }
        });

    }
    @JavascriptInterface
    public void printRawMsg(String ip, int port, String msg) {
        try {
            Socket pck = new Socket(ip, port);
            OutputStream ostream = pck.getOutputStream();
            // With no charset given, PrintWriter encodes msg in the platform default charset,
            // unlike the ISO-8859-1 writers used for hex messages.
            PrintWriter pwrite = new PrintWriter(ostream);


            pwrite.print( msg );
            pwrite.flush();
            pwrite.close();
            ostream.close();
            pck.close();

        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void printRawMsgHEX(String ip, int port, String msgInHex) {
        int counter;
        int len = msgInHex.length();
        char[] chars = msgInHex.toCharArray();

        String msgInByte = "";
        // Decodes the hex digit pairs exactly as sendCustomProtocolMsg does, with the same
        // even-length requirement. The bytes are only written, and no reply is read.
        for (counter = 0; counter < len; counter += 2) {
            msgInByte +=
                    (char) (16 * Integer.parseInt(String.valueOf(chars[counter]), 16) + Integer.parseInt(String.valueOf(chars[counter + 1]), 16))
                            +"";
        }
        try {

            Log.d("Dralania.it PRO", "Connection to "+ip+":"+port);

            Socket pck = new Socket(ip, port);
            OutputStream ostream = pck.getOutputStream();
            PrintWriter pwrite = new PrintWriter(new OutputStreamWriter(ostream, StandardCharsets.ISO_8859_1));


            pwrite.print( msgInByte );
            pwrite.flush();
            pwrite.close();
            ostream.close();
            pck.close();

        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    // QR Code Reader
    @JavascriptInterface
    public void openQRReader() {

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Request code 1 marks this launch, so the result can be identified when
                // ReaderActivity returns to MainActivity.
                Intent intent = new Intent(mContext, ReaderActivity.class);

                ((MainActivity)mContext).startActivityForResult(intent, 1);

            }
        });

    }
}
