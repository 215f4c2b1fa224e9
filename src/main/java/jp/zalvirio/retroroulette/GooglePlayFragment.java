/*
 * Holds a greeting and a flag for which sign-in button to show, and copies both onto the inflated
 * layout whenever a view exists. The setters store the value and then call updateUi. onCreateView
 * finds the label and the buttons, routes all four clicks back to this fragment, and calls
 * updateUi so that values set before the view existed appear at once. onClick maps the clicked
 * view's id to one Listener call, so setListener has to be called before any button is pressed.
 */
package jp.zalvirio.retroroulette;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The Google Play screen: a greeting, the sign-in or the sign-out button, and the achievements and
 * leaderboards buttons. Each button is handed on to the Listener.
 */
public class GooglePlayFragment extends Fragment implements View.OnClickListener {

	public interface Listener {
		public void onSignInButtonClicked();
		public void onSignOutButtonClicked();
		public void onShowAchievementsRequested();
		public void onShowLeaderboardsRequested();
	}

	// Kept while there is no view, and shown when the view is made.
	private String greeting = "";
	/**
	 * True shows the sign-in button and hides sign-out, and false does the reverse, so exactly one
	 * of the two is visible once a view exists.
	 */
	private boolean showSignInButton = true;

	private TextView greetingLabel;
	private View signInButton;
	private View signOutButton;

	Listener mListener = null;

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_google_play, container, false);

		greetingLabel = (TextView) v.findViewById(R.id.greeting);
		signInButton = v.findViewById(R.id.sign_in_button);
		signOutButton = v.findViewById(R.id.sign_out_button);

		signInButton.setOnClickListener(this);
		signOutButton.setOnClickListener(this);
		v.findViewById(R.id.show_achievements_button).setOnClickListener(this);
		v.findViewById(R.id.show_leaderboards_button).setOnClickListener(this);

		updateUi();
		return v;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
		updateUi();
	}

	public void setShowSignInButton(boolean showSignIn) {
		this.showSignInButton = showSignIn;
		updateUi();
	}

	private void updateUi() {
		// greetingLabel is set only in onCreateView, so null here means there is no view yet; the
		// fields keep the values until onCreateView shows them.
		if (greetingLabel == null) {
			return;
		}
		greetingLabel.setText(greeting);
		// GONE rather than INVISIBLE frees the hidden button's space, so the visible one takes its
		// place.
		signInButton.setVisibility(showSignInButton ? View.VISIBLE : View.GONE);
		signOutButton.setVisibility(showSignInButton ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The four ids match the views wired in onCreateView; any other id falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.sign_in_button:
			mListener.onSignInButtonClicked();
			break;
		case R.id.sign_out_button:
			mListener.onSignOutButtonClicked();
			break;
		case R.id.show_achievements_button:
			mListener.onShowAchievementsRequested();
			break;
		case R.id.show_leaderboards_button:
			mListener.onShowLeaderboardsRequested();
			break;
		default:
		}
	}
}
