/*
 * Lists the e-mail addresses of the Response detail found in the fragment arguments, one tappable
 * TextView each, and opens a mail chooser for the tapped address. When there is more than one
 * address, only the first is shown at first, and the expand and collapse arrows show or hide the
 * rest.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.paginebianche.R;

import java.util.ArrayList;

public class EmailFragment extends Fragment implements View.OnClickListener{

	/**
	 * Read from the arguments in onCreateView and reused in onClick to build the request sent
	 * before the mail client opens.
	 */
	private Response response;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.component_cluster_info, container, false);
		rootView.requestFocus();

		//title section
		RelativeLayout headerView = (RelativeLayout) rootView.findViewById(R.id.relative_header);

		this.response = (Response) getArguments().get("response");

		TextView title = (TextView) headerView.findViewById(R.id.title);
		title.setText(R.string.email_text_fragment);

		//expand and collapse arrows
		final ImageView expandDown = (ImageView) rootView.findViewById(R.id.expand_down);
		final ImageView collapseUp = (ImageView) rootView.findViewById(R.id.collapse_up);

		//emails management

		ArrayList<String> emails = response.getDetail().getEmails();
		final int nrEmails = emails.size();

		//single email, no arrows
		if (nrEmails == 1) {

			TextView email = createEmailView(emails.get(0));
			rootView.addView(email);

			expandDown.setVisibility(View.GONE);
			collapseUp.setVisibility(View.GONE);

		}
		else {

			// Final so the arrow listeners can reach the views; index 0 stays visible in both
			// states, and only indices 1 and up toggle.
			final TextView[] arrayEmail = new TextView[nrEmails];

			for (int i = 0; i < nrEmails; i++) {

				arrayEmail[i] = createEmailView(emails.get(i));
				rootView.addView(arrayEmail[i]);

				//hide every element except the first if > 1
				if (i > 0) arrayEmail[i].setVisibility(View.GONE);
			}

			expandDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expandDown.setVisibility(View.GONE);
					collapseUp.setVisibility(View.VISIBLE);

					for (int i = 1; i < arrayEmail.length; i++) {

						arrayEmail[i].setVisibility(View.VISIBLE);
					}
				}
			});

			collapseUp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expandDown.setVisibility(View.VISIBLE);
					collapseUp.setVisibility(View.GONE);

					for (int i = 1; i < arrayEmail.length; i++) {

						arrayEmail[i].setVisibility(View.GONE);
					}
				}
			});
		}

		rootView.requestFocus();
		return rootView;
	}

	private TextView createEmailView(String email) {
		TextView emailClickable = new TextView(getActivity());
		emailClickable.setTextSize(16);
		emailClickable.setText(email);
		// The tag holds the address, so the shared onClick knows which one was tapped.
		emailClickable.setTag(email);
		emailClickable.setOnClickListener(this);

		return emailClickable;
	}

	/**
	 * Sends a detail request, then an ACTION_SEND intent with the tapped address as its only
	 * recipient and the message/rfc822 type. When no activity can handle it, a toast replaces the
	 * chooser.
	 */
	@Override
	public void onClick(View v) {
        new StringTask("http.shinystat").startRequest(AndroidShinystatRequest.buildDetailRequest(response, "MAIL"));

        Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{v.getTag().toString()});

		try {
			this.startActivity(Intent.createChooser(intent, "Scegli client"));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getResources().getString(
                    R.string.mailClientError), Toast.LENGTH_SHORT).show();
		}
	}
}
