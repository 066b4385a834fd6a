package android.support.v4.app;

/**
 * Stands in for the Android support library's Fragment (com.android.support:support-v4), which
 * arouter-api's POM names and the build leaves out for AndroidX. ARouter's navigation to a routed
 * fragment asks whether the new page is one of these (to hand it the route's extras); the app's pages
 * are AndroidX fragments, so it never is, and the class only has to exist for the question to be asked.
 */
public class Fragment {
}
