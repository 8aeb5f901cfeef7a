/*
 * Takes a JSON request holding an ip, a port and a msgs array of hex strings, and turns each
 * message into a raw byte string. It then opens a TCP socket and exchanges the packets one at a
 * time: it sends one, reads the reply up to a 0x03 byte or end of stream, and then sends the next.
 * Each reply is handed to the WebView's JavaScript as a hex string, and socket errors are reported
 * through a separate page function. The packet list, the index and the socket fields are shared
 * between the two send/read methods and are reset at each call to sendCustomProtocolMsgs.
 */
package com.dralania.pro;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomProtocol {
    /**
     * Created with the instance, so it is bound to the Looper of the thread that constructs this
     * object, and posted runnables that touch the WebView run there.
     */
    public Handler handler = new Handler();
    private Socket socket;
    private OutputStream out;
    private PrintWriter output;
    /**
     * Points at the next packet to send; it is advanced after each send and compared with
     * packets.size() to decide when to close.
     */
    private Integer packetsIndex;
    private ArrayList<String> packets = new ArrayList<>();

    public void sendCustomProtocolMsgs(final Context mContext, String msgsJSON) {
        Integer i = 0;
        JSONObject jObject;
        String[] msgs;
        String ip;
        Integer port;

        try {
            jObject = new JSONObject(msgsJSON);

            ip = jObject.getString("ip");
            port = jObject.getInt("port");

            JSONArray msgsArray = jObject.getJSONArray("msgs");

            msgs = new String[msgsArray.length()];

            for (i = 0; i < msgsArray.length(); i++) {
                msgs[i] = msgsArray.getString(i);
            }

        } catch (JSONException e) {
            // A missing key or a wrong type anywhere in the JSON ends the call with nothing sent
            // and no error posted to the page.
            return;
        }

        //Turn msgs in hex to packets
        packetsIndex = 0;
        packets.clear();
        if (msgs.length > 0) {
            for (i = 0; i < msgs.length; i++) {
                String msg = msgs[i];
                int len = msg.length();
                char[] data = msg.toCharArray();
                String realData = "";
                for (int p = 0; p < len; p += 2) {
                    // Each pair of hex digits becomes one char in the range 0–255, so "41" gives
                    // (4<<4)+1 = 65, which is 'A'; messages must therefore have an even number of
                    // hex digits.
                    realData+=Character.toString((char)((Integer.parseInt(String.valueOf(data[p]), 16) <<4)
                            + Integer.parseInt(String.valueOf(data[p+1]), 16)));
                }
                packets.add(realData);
            }
        }
        // An empty msgs array opens no socket.
        if (packets.isEmpty()) {
            return;
        }

        //Start comunication, one packet at a time
        try {
            this.socket = new Socket(ip,port);

            out = socket.getOutputStream();
            // ISO-8859-1 maps each char from 0 to 255 to the byte of the same value, so each
            // packet string goes out byte for byte.
            output = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1));

            // Only the first packet is sent here; the rest are sent from readCustomResponseLoop
            // after each reply.
            String firstPacket = packets.get(packetsIndex++);
            output.print(firstPacket);
            output.flush();

            readCustomResponseLoop(mContext);

        } catch (IOException e) {
            e.printStackTrace();
            postCustomProtocolError(mContext, e);
        }
    }

    /**
     * Reads one reply and posts it, then either closes everything once all packets have been sent
     * or sends the next packet and calls itself, so the call depth grows by one per packet.
     */
    private void readCustomResponseLoop(final Context mContext) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));

            String resp = "";
            int cInt;
            char c;
            Boolean cont = true;

            //Read until the 0x03 terminator
            while (cont) {
                cInt = in.read();
                // At end of stream the partial reply is still posted, and any remaining packet is
                // still written.
                if (cInt == -1) {
                    break;
                }
                c = (char)cInt;
                resp+=c;

                // The 0x03 terminator is kept as the last char of resp.
                if (c == 0x03) {
                    cont = false;
                }
            }

            postCustomProtocolMsgResponse(mContext, resp);

            if (packetsIndex >= packets.size()) {
                //All packets sent. Close
                output.close();
                out.close();
                socket.close();
                Log.d("YourBeach Custom", "Socket closed");
            } else {
                //Not completed yet, send next packet
                String nextPacket = packets.get(packetsIndex++);
                output.print(nextPacket);
                output.flush();

                //Packet sended. We can read the response
                Log.d("YourBeach Custom", "Pck sended - " + packets.get(packetsIndex-1));

                //Reapply this loop until all packets are sent
                readCustomResponseLoop(mContext);
            }

        } catch (IOException e) {
            postCustomProtocolError(mContext, e);
        }

    }

    /**
     * Turns each char into two hex digits; chars read as ISO-8859-1 lie in 0–255, so padding a
     * single digit makes the width fixed: 0x03 becomes "03" and 0xff stays "ff".
     */
    public void postCustomProtocolMsgResponse(final Context mContext, String response) {
        int len = response.length();
        char[] data = response.toCharArray();
        String jsStr = "";
        for (int p = 0; p < len; p++) {
            String  pckStr = Integer.toHexString(data[p]);
            if (pckStr.length() < 2) {
                pckStr = "0" + pckStr;
            }
            jsStr+=pckStr;
        }
        final String jsResponseString = jsStr;

        handler.post(new Runnable(){
            public void run() {
                WebView myWebView = ((MainActivity) mContext).findViewById(R.id.webView_home);
                myWebView.loadUrl("javascript:androidReceiveCustomProtocolMsgResponse('" + jsResponseString + "')");
            }
        });
    }

    /**
     * The exception itself is not passed on; the page only receives the fixed argument 'socket'.
     */
    public void postCustomProtocolError(final Context mContext, IOException e) {
        handler.post(new Runnable(){
            public void run(){
                WebView myWebView = ((MainActivity) mContext).findViewById(R.id.webView_home);
                myWebView.loadUrl("javascript:androidReceiveCustomProtocolError('socket')");
            }
        });
    }
}
