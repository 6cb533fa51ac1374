package com.eldatia.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The start: the app runs from its launcher activity, with the backend stand-in, until it settles on
 * a screen; prints that screen (activity and visible texts) and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch().run(5000);
        assertNotNull("the app closed", app.top());
        System.out.println("Screen: " + app.top().getClass().getName());
        for (String text : app.texts()) System.out.println("  " + text);
        File png = app.screenshot(new File("target/start.png"));
        System.out.println("Picture: " + png.getAbsolutePath());
        assertFalse(app.texts().isEmpty());
    }
}
