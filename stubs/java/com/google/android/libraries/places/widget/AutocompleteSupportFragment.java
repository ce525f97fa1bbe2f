// Stand-in for the Places SDK's AutocompleteSupportFragment, which the served Places package (6.x) no
// longer holds: CookieMapActivity names it only as a field's type, so a plain Fragment is enough.
package com.google.android.libraries.places.widget;

import androidx.fragment.app.Fragment;

public class AutocompleteSupportFragment extends Fragment {
}
