/*
 * start takes the launched activity and prints its visible view tree with print. It then lays the
 * decor view out at 1080 by 1920 pixels, draws it into a bitmap and saves that as a PNG. print
 * walks the tree depth first.
 */
package com.si.azbuka;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the launcher activity on a fresh install, under Robolectric.
 * It waits for the first-run dictionary unpack, prints what the main screen shows and saves a
 * picture of it to target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = AppTestSupport.startApp().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + ", dictionary unpacked. The screen shows:");
        print(root, "  ");
        try {
            // Exact measure specs force the root to the full bitmap size, whatever its own layout
            // parameters ask for.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If target does not exist, opening the
            // stream fails and the catch below reports it.
            FileOutputStream out = new FileOutputStream("target/main-screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture saved to target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("This host cannot draw the screen: " + e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // Text views and named views are printed. Other unnamed views are left out, but their
        // children are still visited one indent level deeper.
        if (view instanceof TextView || !name.isEmpty()) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
