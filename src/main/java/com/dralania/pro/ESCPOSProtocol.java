/*
 * Opens a TCP connection to the printer address stored in the app's default shared preferences and
 * writes a fixed test sequence. The sequence mixes plain text with ESC/POS command strings and
 * flushes after each write, then closes the writer, the stream and the socket in that order. Any
 * IOException is only printed, so the caller gets no signal of failure.
 */
package com.dralania.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class ESCPOSProtocol {

    public Handler handler = new Handler();
    private Socket socket;
    private OutputStream out;
    private PrintWriter output;
    private Integer packetsIndex;
    private ArrayList<String> packets = new ArrayList<>();

    public void sendTest(final Context mContext) {
        Log.d("ESCPOS", "I'm ready");

        //Send a fixed test sequence to the printer
        try {
            //Printer address: the settings printer_ip and printer_port
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            // If printer_ip or printer_port has never been stored, the defaults given as second
            // arguments are used; printer_port must be stored as an int for getInt to read it.
            this.socket = new Socket(settings.getString("printer_ip", "192.168.1.112"),
                    settings.getInt("printer_port", 9100));

            out = socket.getOutputStream();
            // With no charset given, PrintWriter encodes text and command chars in the platform
            // default encoding.
            output = new PrintWriter(out);

            Log.d("YourBeach Custom", "Socket ready");

            output.print("Pronto!");
            output.flush();

            // Order matters here, because in ESC/POS a command such as alignment or bold applies
            // to the text sent after it.
            output.print(ESCPOSPrinterCommands.ESC_ALIGN_CENTER);
            output.flush();

            Log.d("ESCPOS", "Sended");

            output.print("Ciao");
            output.flush();

            Log.d("ESCPOS", "Sended");

            output.print(ESCPOSPrinterCommands.ESC_ENABLE_BOLD);
            output.flush();

            Log.d("ESCPOS", "Sended");

            output.print("Ciao");
            output.flush();

            Log.d("ESCPOS", "Sended");

            output.close();
            out.close();
            socket.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
