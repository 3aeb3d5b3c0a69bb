package com.obraro.haowin;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obraro.baseclass.AbsActivity;

/**
 * Game lists of one platform (extras "toGoGpid" and "isCustom") shown through GameFragment.
 */
public class GameActivity extends AbsActivity {

	/**
	 * Kept in a field so onBackPressed can let the fragment handle the back press first.
	 */
	private GameFragment gameFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager already holds the fragment, so it is reused.
		// Adding a new one would put a second copy in the same container.
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.gameActivityFrameLayout);
		gameFragment = restored != null ? (GameFragment) restored : new GameFragment();
		// Set before the fragment builds its view, so its first game list load selects this tab.
		gameFragment.moveToGamePlatform(getIntent().getStringExtra("toGoGpid"), getIntent().getBooleanExtra("isCustom", false));
		if (restored == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.gameActivityFrameLayout, gameFragment).commit();
		}
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_game);
		setTitle(getString(R.string.main_sport_fragment_title));
	}

	@Override
	public void onBackPressed() {
		// The activity closes only when the fragment returns false.
		if (!gameFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
