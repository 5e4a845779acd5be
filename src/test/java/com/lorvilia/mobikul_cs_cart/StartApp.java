/*
 * Renders the launched home screen into an ARGB_8888 bitmap, using the native graphics that the
 * GraphicsMode annotation turns on. On the way it prints the store's url, every text on the screen
 * and the drawer rows.
 */
package com.lorvilia.mobikul_cs_cart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the stand-in store, launches the app at SplashScreen under
 * Robolectric, follows it into MainActivity, prints what the home screen shows and saves a
 * screenshot of it in target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StoreTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in store at " + store.url());
        MainActivity main = startApp();
        View screen = main.getWindow().getDecorView();
        System.out.println("Home screen: " + texts(screen));
        System.out.println("Drawer: " + rows(find(main, R.id.nav_drawer_recycler_view)));
        // The bitmap takes the decor view's laid-out size, so startApp must have laid the screen
        // out first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            // For PNG, a lossless format, the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
