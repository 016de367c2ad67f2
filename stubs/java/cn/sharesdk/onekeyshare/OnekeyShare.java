// Stand-in for ShareSDK's OnekeyShare: collects what to share and hands it to
// Android's own share chooser (ACTION_SEND, text/plain).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private boolean dialogMode;
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String filePath;
    private String venueName;
    private String venueDescription;
    private PlatformActionListener callback;

    public void setTheme(OnekeyShareTheme theme) { this.theme = theme; }
    public void setDialogMode() { this.dialogMode = true; }
    public void disableSSOWhenAuthorize() { this.ssoDisabled = true; }
    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setUrl(String url) { this.url = url; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public void setVenueName(String venueName) { this.venueName = venueName; }
    public void setVenueDescription(String venueDescription) { this.venueDescription = venueDescription; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    /**
     * Sends only the title, text and link through Android's chooser, ignoring the image, file,
     * venue, theme and SSO settings that ShareSDK applies.
     */
    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        String link = url != null ? url : titleUrl;
        for (String part : new String[] {title, text, link}) {
            if (part == null) continue;
            if (body.length() > 0) body.append('\n');
            body.append(part);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // Reports success at once with a null platform, unlike ShareSDK, which reports after the
        // share finishes.
        if (callback != null) {
            callback.onComplete(null, 0, new HashMap<String, Object>());
        }
    }
}
