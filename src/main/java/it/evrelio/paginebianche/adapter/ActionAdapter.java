/*
 * Binds each Action to a grid cell holding a round button and a label, and stores the action id
 * and its parameter as tags on the button. One click listener, the adapter itself, reads those
 * tags and switches on the id. Depending on the id it opens another activity, switches a tab on
 * the host, or sends a Request through a task. The adapter is registered as the result listener
 * only for the useful-numbers and international-prefix requests. onResult parses the reply and
 * picks the next activity from the request's action name. The category clicked last is kept in a
 * field between onClick and onResult.
 */
package it.evrelio.paginebianche.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import it.evrelio.core.service.LocationProvider;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.SimpleResultListener;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.FreePhoneActivity;
import it.evrelio.paginebianche.ListingActivity;
import it.evrelio.paginebianche.MainActivity;
import it.evrelio.paginebianche.PrefixActivity;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.SSNActivity;
import it.evrelio.paginebianche.SeatAppsActivity;
import it.evrelio.paginebianche.UsefulNumbersActivity;
import it.evrelio.paginebianche.ZipActivity;
import it.evrelio.paginebianche.actions.DocumentOpener;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.model.Action;
import it.evrelio.paginebianche.tasks.LangRequestTask;
import it.evrelio.paginebianche.utils.CircleButton;

import java.util.ArrayList;

public class ActionAdapter extends ArrayAdapter<Action> implements
		View.OnClickListener, SimpleResultListener {

	/**
	 * Used to start activities, look up resources and run tasks. Action 4 casts it to
	 * MainActivity, so that button only works when the host is a MainActivity; any other host
	 * throws ClassCastException.
	 */
	private Activity activity;
	/**
	 * Holds the request built by the latest click. onResult reads the request passed to it, not
	 * this field.
	 */
	private Request request;
	private String category;
	/**
	 * Resource id given to the constructor; it is inflated for each new cell and must contain
	 * service_btn and service_btn_text.
	 */
	private int layoutId;

	public ActionAdapter(Activity activity, int resource,
			ArrayList<Action> actions) {
		super(activity, resource, actions);
		this.activity = activity;
		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled cell is reused as it is. There is no view holder, so the child views are
		// looked up on every bind.
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			view = vi.inflate(layoutId, parent, false);
		}

		CircleButton btn = (CircleButton) view.findViewById(R.id.service_btn);
		// The item's color must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
		// it throws IllegalArgumentException.
		btn.setColor(Color.parseColor(getItem(position).getColor()));
		// The image is looked up by name among the app's drawables. getIdentifier returns 0 when
		// no drawable has that name, and getDrawable(0) then throws Resources.NotFoundException.
		int resID = activity.getResources().getIdentifier(
				getItem(position).getImage(), "drawable",
				activity.getPackageName());
		btn.setImageDrawable(getContext().getResources().getDrawable(resID));
		// The tags are rewritten on every bind, so a recycled button always carries the id and
		// parameter of its current item.
		btn.setOnClickListener(this);
		TextView tv = (TextView) view.findViewById(R.id.service_btn_text);
		tv.setText(getItem(position).getName());
		btn.setTag(R.id.onetap_action, getItem(position).getId());
		btn.setTag(R.id.onetap_parameter, getItem(position).getParameter());

		return view;
	}

	@Override
	public void onClick(View v) {

		// The tag is unboxed from an Integer. Ids with no case here, such as 7 or 10, reach
		// default and do nothing.
		int idAction = (Integer) v.getTag(R.id.onetap_action);

		switch (idAction) {
		case 1:
			// The clicked parameter is sent as the "categories" value of the useful-numbers
			// search.
			request = new Request("searchusefulnumbers");
			request.setParam("categories",
					(String) v.getTag(R.id.onetap_parameter));
			// Kept in a field until onResult; a second click before the reply replaces it.
			category = (String) v.getTag(R.id.onetap_parameter);
			new MWrapperTask(true, activity)
					.addListener(this).startRequest(request);
			break;

		case 2:
			Intent intent2 = new Intent(activity, FreePhoneActivity.class);
			activity.startActivity(intent2);
			break;

		// document
		case 3:
			request = new Request("searchdocuments");
			// The reply to this request goes to DocumentOpener, not to this adapter's onResult.
			new LangRequestTask(true, activity)
					.addListener(new DocumentOpener(activity, 0))
					.startRequest(request);
			break;

		case 4:
			MainActivity actMainGrid = (MainActivity) activity;
			actMainGrid.selectTab(2);
			break;

		case 5:
			Intent intent5 = new Intent(activity, SSNActivity.class);
			activity.startActivity(intent5);
			break;

		case 6:
			Intent intent6 = new Intent(getContext(), ZipActivity.class);
			activity.startActivity(intent6);
			break;

		case 8:
			Intent intent8 = new Intent(getContext(), SeatAppsActivity.class);
			activity.startActivity(intent8);
			break;

		case 9:
			request = new Request("searchintprefixbylocality");
			// This request is sent with a fixed page size of 330, and its reply comes back to
			// onResult.
			request.setParam("pagesize", "330");
			new MWrapperTask(true, activity).addListener(this).startRequest(request);
			break;

		// Ricerca Poste Italiane
		case 11:
			request = new Request("searchpb");
			request.setParam("what", "Poste Italiane");

			// The location is read right after connect(). The fallback below applies only when
			// both longitude and latitude are null: the search then uses where="Italia" with empty
			// coordinates.
			LocationProvider provider = LocationProvider.getInstance();
			provider.connect();
			request.setParam("lon", "" + provider.getLongitude());
			request.setParam("lat", "" + provider.getLatitude());

			// no position available: search in Italia
			if (provider.getLongitude() == null
					&& provider.getLatitude() == null) {
				request.setParam("where", "Italia");
				request.setParam("lon", "");
				request.setParam("lat", "");
			}
			// The reply goes to ListingResponseHandler, so onResult does not handle this request.
			new MWrapperTask(true, activity)
					.addListener(new ListingResponseHandler(activity)).startRequest(
							request);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResult(Request request, Object responseText) {
		// The cast and the parse are both inside the try. A non-String reply or bad text shows the
		// search_error toast and ends the method.
		Response response = null;
		try {
			response = Response.fromString((String) responseText);
		} catch (Exception e) {
			Toast.makeText(activity,
					activity.getResources().getString(R.string.search_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Branches on the action names set in onClick. Any other action is ignored after parsing.
		if (request.getAction().equals("searchusefulnumbers")) {
			Intent intent = new Intent(activity, UsefulNumbersActivity.class);
			intent.putExtra("request", request);
			intent.putExtra("response", response);
			// Passes on the category from the most recent useful-numbers click.
			intent.putExtra("category", category);
			activity.startActivity(intent);
		} else if (request.getAction().equals("searchintprefixbylocality")) {
			// When Utils.isEmpty reports no places, the user sees the error toast instead of an
			// empty prefix screen.
			if (Utils.isEmpty(response.getPlaces())) {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.search_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getContext(), PrefixActivity.class);
				intent.putExtra("places", response.getPlaces());
				activity.startActivity(intent);
			}
		} else if (request.getAction().equals("searchpb")) {
			// Attaches the request to the response so that ListingActivity receives both in a
			// single extra.
			response.setRequest(request);

			Intent intent = new Intent(getContext(), ListingActivity.class);
			intent.putExtra("response", response);
			activity.startActivity(intent);
		}
	}

	/**
	 * An empty result does nothing here: no toast and no navigation.
	 */
	@Override
	public void onNoResult(Request request) {
	}
}
