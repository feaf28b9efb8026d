/*
 * Checks sign-in from both sides. A successful login stores the token, shop id, shop name and
 * username, and makes the home screen's web view load a chart page that carries the token. An
 * incomplete form or a wrong password keeps the login screen open with no token stored.
 */
package com.renmevo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renmevo.merchant.activity.LoginAty;
import com.renmevo.merchant.activity.MainAty;
import com.renmevo.merchant.tools.SharedTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signInLandsOnHomeWithTheChartOfTheShop() {
        MainAty main = TestSupport.signIn();
        String token = SharedTools.getToken(main);
        assertTrue(token.length() > 0);
        assertEquals("1", SharedTools.getShop_id(main));
        assertEquals("老街小馆", SharedTools.getShop_name(main));
        assertEquals(TestSupport.MERCHANT, SharedTools.getUsername(main));
        String chart = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        // The chart address embeds the stored token and a fixed height, so it can only match once
        // the token is saved.
        assertEquals("https://api.shop-backend.example/shopapi/chart?token=" + token + "&height=179px", chart);
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldSendsNothing() {
        TestSupport.stub("/_stub/reset", null);
        // The login screen is built directly instead of through signIn, which waits for a
        // successful login.
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        TestSupport.type(login, R.id.login_merchant_name, TestSupport.MERCHANT);
        TestSupport.click(login, R.id.login_btn_login);
        // Only the name is filled, so the refusal is shown at once.
        assertEquals("信息不完整!", TestSupport.toastText());

        TestSupport.type(login, R.id.login_merchant_password, "wrong");
        TestSupport.click(login, R.id.login_btn_login);
        // The wrong-password refusal comes back from an asynchronous request, so it is awaited
        // rather than asserted at once.
        TestSupport.waitFor(() -> "登录失败".equals(TestSupport.toastText()));
        assertFalse(login.isFinishing());
        assertEquals(null, SharedTools.getToken(login));
    }
}
