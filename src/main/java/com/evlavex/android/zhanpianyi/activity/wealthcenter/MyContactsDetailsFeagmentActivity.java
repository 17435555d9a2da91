/*
 * Shows one contact's details by placing a single fragment, built from the launching intent's
 * extras, into a container layout. While the activity is alive it exposes itself through a static
 * field, which is cleared when it is destroyed.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;

import com.solmeno.circle.ui.activity.BaseFragmentActivity;
import com.evlavex.android.zhanpianyi.R;

import java.util.Map;

public class MyContactsDetailsFeagmentActivity extends
		BaseFragmentActivity {

	/**
	 * Holds the most recently created instance so other code can reach it, and is null after that
	 * instance is destroyed.
	 */
	public static MyContactsDetailsFeagmentActivity myContactsDetailsFeagmentActivity;
	private MyContactsDetailsFragment myContactsDetailsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);
        myContactsDetailsFeagmentActivity = this;

		// After a restore the fragment manager re-attaches the earlier fragment itself, so
		// replacing again here would create a second copy.
		if (savedInstanceState == null) {
			if (myContactsDetailsFragment == null) {
				@SuppressWarnings("unchecked")
				Map<String,Object> contactsInfoMap = (Map<String, Object>) getIntent().getSerializableExtra("contactsInfo");
				// Missing extras fall back to position 0 and false for both flags.
				int position = getIntent().getIntExtra("position", 0);
				boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
				boolean isUp = getIntent().getBooleanExtra("isUp", false);
				myContactsDetailsFragment = MyContactsDetailsFragment.newInstance(contactsInfoMap,position,isFirst,isUp);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.id_framework, myContactsDetailsFragment)
					.commit();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points here, so an older instance being destroyed
		// cannot wipe out a newer one.
		if (myContactsDetailsFeagmentActivity == this) {
			myContactsDetailsFeagmentActivity = null;
		}
		super.onDestroy();
	}
}
