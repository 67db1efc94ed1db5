package android.support.v4.app;

/** Stand-in for the support library's Fragment: the platform Fragment, shown by the platform FragmentManager. */
public class Fragment extends android.app.Fragment {
}
