/*
 * Checks that DeepLinkHelper builds the link from a fixed scheme and host plus the activity's
 * package name. With no path the result has no trailing slash; with a path, a single slash joins
 * it on.
 */
package games.coresdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {

    @Test
    public void deepLinkURLIsTheAppsPackageWithTheGivenPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        assertEquals("coresdk://coresdk.games/games.coresdk", DeepLinkHelper.getDeepLinkURL(activity));
        assertEquals("coresdk://coresdk.games/games.coresdk/level/2", DeepLinkHelper.getDeepLinkURL(activity, "level/2"));
    }
}
