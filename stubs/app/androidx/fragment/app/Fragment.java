package androidx.fragment.app;

/**
 * Stand-in for the support library's Fragment (Google's Maven is out of reach here): the platform
 * Fragment under the support library's name. Hosts add these fragments through
 * {@code Activity.getFragmentManager()}.
 */
public class Fragment extends android.app.Fragment {
}
