/*
 * Forwards an incoming deep link's URI to the app's launch activity when the package declares one,
 * then finishes in every case, so this activity never stays on screen; all of its work happens in
 * onCreate and it keeps no state.
 */
package games.coresdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class DeepLinkActivity extends Activity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The deep link is handed on to the app's launch activity. CLEAR_TOP closes the web page
        // screen above it; SINGLE_TOP gives the link to a running one through onNewIntent.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        if (launchIntent != null) {
            launchIntent.setData(getIntent().getData());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }

        // Reached whether or not a launch intent was found, so the activity closes even when there
        // is nowhere to send the link.
        finish();
    }
}
