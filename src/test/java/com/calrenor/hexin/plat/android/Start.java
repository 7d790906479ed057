/*
 * Starts a TradeServer on AppStart.configuredPort and launches the app under Robolectric with
 * native graphics. It prints the visible texts of the decor view depth-first, then draws the decor
 * view into an ARGB_8888 bitmap saved as target/screen.png. The server is stopped in finally, even
 * when launching, drawing or writing fails.
 */
package com.calrenor.hexin.plat.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tradeserver.TradeServer;

/**
 * The host's part: starts the server replacement on loopback, launches Hexin, prints the texts on
 * the screen and writes target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // Started by hand rather than through AppStart.Server, so it uses the configured port and
        // lives only for this run.
        TradeServer server = TradeServer.start(AppStart.configuredPort());
        try {
            Hexin hexin = AppStart.launch();
            View root = hexin.getWindow().getDecorView();
            printTexts(root);
            // Sized from the decor view's laid-out width and height; a zero size makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. EditText is tested
     * before TextView because it is a TextView subclass: inputs are printed with their hint even
     * when empty, while other text views are printed only when they have text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[input] " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
