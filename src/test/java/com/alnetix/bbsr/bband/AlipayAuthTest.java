/*
 * Drives the SDK's H5AuthActivity under Robolectric. Started with a "url" extra, it loads that
 * address in its WebView, and the test checks the string in p.a and that the activity finishes
 * after a quit URL is intercepted, after back is pressed, and at once when no url extra is given.
 */
package com.alnetix.bbsr.bband;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.H5AuthActivity;
import com.alipay.sdk.app.p;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlipayAuthTest {
    private static final String URL = "https://auth.example/h5?app=1";

    private static H5AuthActivity open(Intent intent) {
        return Robolectric.buildActivity(H5AuthActivity.class, intent).create().get();
    }

    private static WebView webView(H5AuthActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on the WebView being the first child of the content view's first child.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void loadsUrlAndStoresSuccessOrCancelOnQuit() {
        H5AuthActivity activity = open(new Intent().putExtra("url", URL));
        WebView web = webView(activity);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Percent-decoding the result parameter gives "success=true&auth_code=42", which appears
        // in braces in the expected string together with end code 9000.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "sdklite://h5quit?result=success%3Dtrue%26auth_code%3D42&end_code=9000");
        assertEquals("resultStatus={9000};memo={处理成功};result={success=true&auth_code=42}", p.a);
        assertTrue(activity.isFinishing());

        activity = open(new Intent().putExtra("url", URL));
        activity.onBackPressed();
        assertTrue(p.a.startsWith("resultStatus={6001}"));
        assertTrue(activity.isFinishing());

        assertTrue(open(new Intent()).isFinishing());
    }
}
