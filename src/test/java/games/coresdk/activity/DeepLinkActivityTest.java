/*
 * Robolectric checks of DeepLinkActivity in three situations. With a launcher activity registered
 * in the shadow package manager, the link is forwarded with its data and both flags, and the
 * activity finishes. With no launcher, nothing is started but the activity still finishes. A
 * browsable VIEW intent for the link resolves to DeepLinkActivity itself.
 */
package games.coresdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    /**
     * The link has the same form that DeepLinkHelperTest expects for this package, with the path
     * "won" appended.
     */
    private static final Uri DEEP_LINK = Uri.parse("coresdk://coresdk.games/games.coresdk/won");

    @Test
    public void handsTheDeepLinkOnToTheLaunchActivityAndFinishes() {
        // The game's launch activity, as the game's manifest would declare it.
        ComponentName game = new ComponentName("games.coresdk", "games.coresdk.GameActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering the activity together with a MAIN/LAUNCHER filter is what lets
        // getLaunchIntentForPackage return an intent aimed at it; without both, the test falls
        // into the no-launcher path.
        shadowOf(packageManager).addActivityIfNotPresent(game);
        shadowOf(packageManager).addIntentFilterForActivity(game, launcher);

        Activity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, DEEP_LINK)).create().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, started.getComponent());
        assertEquals(DEEP_LINK, started.getData());
        // Only the two flags are masked out, so any other flags set on the intent do not fail the
        // comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                started.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutALaunchActivityItOnlyFinishes() {
        Activity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, DEEP_LINK)).create().get();

        // No launcher filter is registered in this test, so the launch intent is null and the
        // start is skipped entirely.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeepLinkOpenedOutsideTheAppResolvesToIt() {
        Intent view = new Intent(Intent.ACTION_VIEW, DEEP_LINK).addCategory(Intent.CATEGORY_BROWSABLE);

        // This passes only if a filter matching this scheme, host and the BROWSABLE category is
        // registered for DeepLinkActivity, so a browser or another app opening the link lands on
        // it.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);

        assertEquals(DeepLinkActivity.class.getName(), info.activityInfo.name);
    }
}
