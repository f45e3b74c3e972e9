package games.coresdk.util;

import android.app.Activity;

import androidx.annotation.NonNull;

public class DeepLinkHelper {

    private static final String DEEP_LINK_SCHEME = "coresdk";
    private static final String DEEP_LINK_HOST = "coresdk.games";

    /** Returns app deep link url for the given activity  */
    public static String getDeepLinkURL(Activity activity) {
        return getDeepLinkURL(activity, "");
    }

    /** Returns deep link url with the path for the given activity  */
    public static String getDeepLinkURL(Activity activity, @NonNull String path) {

        String packageName = activity.getPackageName();

        if (path.isEmpty()) {
            return String.format("%s://%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, packageName);
        } else {
            return String.format("%s://%s/%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, packageName, path);
        }
    }
}
