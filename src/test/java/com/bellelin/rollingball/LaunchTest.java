/*
 * Starts the game on a fresh phone and checks that the splash is still up at two seconds and gives
 * way to the main menu by 3.2 s. The splash logo texture is freed, reporting handle 0, and the
 * loading image and banner views end up hidden.
 */
package com.bellelin.rollingball;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.badlogic.gdx.graphics.Texture;
import com.bellelin.rollingball.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashForThreeSecondsThenTheMainMenu() {
        Phone phone = new Phone();
        assertEquals("SplashScreen", phone.describeScreen());
        Texture splash = (Texture) Phone.field(phone.screen(), "logo_txr");
        phone.waitSeconds(2);
        assertEquals("SplashScreen", phone.describeScreen());
        phone.waitSeconds(1.2);
        assertEquals("MainScreen", phone.describeScreen());
        assertEquals("the splash's textures are freed", 0, splash.getTextureObjectHandle());
        assertEquals(View.GONE, phone.activity.loading_img.getVisibility());
        assertEquals(View.GONE, phone.activity.iv_banner.getVisibility());
    }
}
