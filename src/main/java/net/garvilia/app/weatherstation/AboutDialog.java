/*
 * Shows a dialog whose two text views are filled with HTML read from raw resources, with links
 * made clickable and drawn red. The constructor stores its Context in a static field, and
 * readRawResource reads through that field, so it only works after an AboutDialog has been
 * constructed.
 */
package net.garvilia.app.weatherstation;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {
    private static Context context = null;

    public AboutDialog(Context context) {
        super(context);
        AboutDialog.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.about);
        TextView t = (TextView) findViewById(R.id.legal_text);
        t.setText(Html.fromHtml(readRawResource(R.raw.legal)));
        t.setLinkTextColor(Color.RED);
        Linkify.addLinks(t,Linkify.ALL);
        TextView t2 = (TextView) findViewById(R.id.info_text222);
        t2.setText(Html.fromHtml(readRawResource(R.raw.info)));
        t2.setLinkTextColor(Color.RED);
        Linkify.addLinks(t2,Linkify.ALL);
    }

    /**
     * Joins the resource's lines with no separator, so line breaks are lost and the last word of
     * one line meets the first word of the next. Returns null if reading fails.
     */
    public static String readRawResource(int res) {
        Resources resources = context.getResources();
        InputStream is = resources.openRawResource(res);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // The reader is closed whether reading succeeds or fails. An error while closing is
            // ignored, because the text or null is already decided.
            try { br.close(); } catch (IOException e) { }
        }
        return sb.toString();
    }
}
