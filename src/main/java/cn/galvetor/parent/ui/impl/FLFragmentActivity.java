/*
 * Base for activities that swap fragments in a container.
 */
package cn.galvetor.parent.ui.impl;

import android.support.v4.app.Fragment;

/**
 * Base of the activities that host fragments in a container.
 */
public abstract class FLFragmentActivity extends FLActivity {

	/** Shows the fragment in the container, in place of what it held. */
	public void commitFragment(int containerId, Fragment fragment) {
		// No back-stack entry, so Back does not restore the earlier fragment.
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
