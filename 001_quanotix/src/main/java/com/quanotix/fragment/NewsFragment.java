/*
 * Empty Fragment subclass; without an onCreateView override it shows no view.
 */
package com.quanotix.fragment;

import android.support.v4.app.Fragment;

public class NewsFragment extends Fragment {
}
