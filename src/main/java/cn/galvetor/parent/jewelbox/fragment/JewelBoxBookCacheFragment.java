/*
 * Declares a fragment with no view or behavior of its own.
 */
package cn.galvetor.parent.jewelbox.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;

@SuppressLint("NewApi")
public class JewelBoxBookCacheFragment extends Fragment {

}
