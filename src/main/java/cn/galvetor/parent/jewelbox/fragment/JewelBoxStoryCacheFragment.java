/*
 * Declares a fragment with no members, so all its behaviour comes from Fragment.
 */
package cn.galvetor.parent.jewelbox.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;

@SuppressLint("NewApi")
public class JewelBoxStoryCacheFragment extends Fragment {
	
}
