/*
 * Builds the info tab of a listing detail from the Response stored under "response" in the
 * fragment arguments. onCreateView appends these blocks to the detail_info container in this
 * order: an optional main-office header, an optional branches header, an optional collapsible
 * description, and one block per cluster. Each header carries its Request as its view tag. onClick
 * reads that tag back, sends a tracking request, and routes actions starting with "detail" to a
 * DetailTask and all others to a listing task. The response field is set in onCreateView and read
 * again in onClick, so header clicks depend on the view having been created first.
 */
package it.evrelio.paginebianche.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.MWrapperTask;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Cluster;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;
import it.evrelio.paginebianche.actions.DetailResponseHandler;
import it.evrelio.paginebianche.actions.ListingResponseHandler;
import it.evrelio.paginebianche.tasks.DetailTask;

import java.util.ArrayList;

public class InfoFragment extends Fragment implements OnClickListener {

	/**
	 * Set in onCreateView; onClick reads it again to build the tracking request for header clicks.
	 */
	private Response response;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View viewGroup = inflater.inflate(R.layout.fragment_info, container, false);
		final ViewGroup mainView = (ViewGroup) viewGroup.findViewById(R.id.detail_info);

		// The arguments must hold a Response under "response"; if the bundle or the key is
		// missing, the getDetail call below throws.
		response = (Response) getArguments().get("response");

		FullResult mainOffice = response.getDetail().getMain();

		Utils.isNotEmpty(response.getDetail().getIsGc());
		
		//Main Office (if any)
		if (mainOffice != null && !mainOffice.isGc()) {
			// The main-office header is added only when a main office exists and isGc() is false.
			// Its "detailpb" action makes onClick open a detail screen for the main office id.
			final Request headerRequest = new Request("detailpb");
			headerRequest.setParam("id", mainOffice.getId());
			
			Log.i("ID MADRE", mainOffice.getId());
			
			TextView headerView = (TextView) inflater.inflate(R.layout.component_custom_textview_separator, mainView, false);
			headerView.setText(getResources().getString(R.string.main_office));
			headerView.setTag(headerRequest);
			headerView.setOnClickListener(this);
			mainView.addView(headerView);
		}

		// The branches header appears when the detail has branches or a main office exists. If the
		// main office isGc, it searches with "searchgc" and the main office id; otherwise it uses
		// "searchpb" with the detail's own id.
		if (response.getDetail().hasBranches() || mainOffice != null) {
			Request branchRequest = new Request(mainOffice != null && mainOffice.isGc() ? "searchgc"
					: "searchpb");
			// The city, the province in brackets and then the address are joined with no
			// separator. For example, "Roma", "RM" and "Via X 1" give "Roma(RM)Via X 1".
			String where = response.getDetail().getCity() + "(" + response.getDetail().getProvince()
					+ ")";
			String address = response.getDetail().getAddress();
			if (Utils.isNotEmpty(address)) {
				where += address;
			}
			branchRequest.setParam("where", where);
			branchRequest.setParam("what", response.getDetail().getName());
			branchRequest.setParam("id",
					mainOffice != null && mainOffice.isGc() ? mainOffice.getId() : response
							.getDetail().getId());
			
			if (mainOffice != null && mainOffice.isGc()) Log.i("ID FIGLIO main-> ", mainOffice.getId());
			else Log.i("ID FIGLIO getDet-> ", response.getDetail().getId());
			
			TextView headerView = (TextView) inflater.inflate(R.layout.component_custom_textview_separator, mainView, false);
			String headerTxt;
			// With a main office, the text is other_branches, plus a space and the main office
			// name when it isGc. Without one, it is branches.
			if (mainOffice != null) {
				headerTxt = getResources().getString(R.string.other_branches)
						+ (mainOffice.isGc() ? " " + mainOffice.getName() : "");
			}
			else {
				headerTxt = getResources().getString(R.string.branches);
			}
			headerView.setText(headerTxt);
			headerView.setTag(branchRequest);
			headerView.setOnClickListener(this);
			mainView.addView(headerView);

			// Sent once each time the view is created with a branches header. The task is started
			// without waiting on its result.
			final Request shinyRequest = new AndroidShinystatRequest();
			shinyRequest.setParam("PAG", "SEDEGC");
			shinyRequest.setParam("COSA", response.getDetail().getUserDetail());
			shinyRequest.setParam("LISTING", "0");
			StringTask task = new StringTask("http.shinystat");
			task.startRequest(shinyRequest);
		}
	
		if (Utils.isNotEmpty(response.getDetail().getDescription())) {
			final LinearLayout cluster = (LinearLayout) inflater.inflate(R.layout.component_cluster_info, mainView, false);
			final RelativeLayout textFlow = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.component_text_flow, cluster, false);
			final ImageView expandDown = (ImageView) cluster.findViewById(R.id.expand_down);
			final ImageView collapseUp = (ImageView) cluster.findViewById(R.id.collapse_up);
			final TextView messageView = (TextView) textFlow.findViewById(R.id.message_view);

			final TextView clusterTitle = (TextView) cluster.findViewById(R.id.title);
			
			clusterTitle.setText(getResources().getString(R.string.info));
			// The indent stays 0 unless the logo is shown, so the description then uses the full
			// width.
			int indent = 0;

			if (response.getDetail().isPriority() || (response.getDetail().isMobileTop() && Utils.isNotEmpty(response.getDetail().getLogo()))) {
				// 114 is converted to pixels with the screen density, so at density 2.0 the indent
				// is 228 px.
				indent = (int) (114 * getResources().getDisplayMetrics().density);
				ImageView logoView = (ImageView) textFlow.findViewById(R.id.logo);
				ImageLoader.getInstance().displayImage(response.getDetail().getLogo(), logoView);
				logoView.setVisibility(View.VISIBLE);
			}

			SpannableString spannable = new SpannableString(response.getDetail().getDescription());
			// The indent applies only to the first 3 lines of the paragraph. Later lines start at
			// the normal margin.
			spannable.setSpan(new IndentSpan(3, indent), 0, spannable.length(), 0);
			messageView.setText(spannable);

			// When collapsed, the description shows at most 4 lines and ends with an ellipsis.
			messageView.setEllipsize(TextUtils.TruncateAt.END);
			messageView.setMaxLines(4);

			expandDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int targetMaxLines = messageView.getLineCount() == 4 ? Integer.MAX_VALUE : 4;
					messageView.setMaxLines(targetMaxLines);
				}
			});
			// Expanding hides the down arrow, shows the up arrow and removes the line limit. The
			// collapseUp listener below reverses all three steps.
			expandDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandDown.setVisibility(View.GONE);
					collapseUp.setVisibility(View.VISIBLE);
					messageView.setMaxLines(Integer.MAX_VALUE);
				}
			});
			collapseUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					expandDown.setVisibility(View.VISIBLE);
					collapseUp.setVisibility(View.GONE);
					messageView.setMaxLines(4);
				}
			});

			cluster.addView(textFlow);
			mainView.addView(cluster);
		}
		ArrayList<Cluster> clusters = response.getDetail().getClusters();

		// servizi
		if (clusters != null) {
			// Each cluster becomes its own block, appended to mainView in list order after the
			// description.
			for (final Cluster c : clusters) {
				final ArrayList<Cluster.Item> values = c.getItems();
				if (values == null) {
					// A cluster with null items is skipped; the later clusters are still added.
					continue;
				}
				final ImageView expandDown;
				final ImageView collapseUp;
				final LinearLayout cluster = (LinearLayout) inflater.inflate(R.layout.component_cluster_info, mainView, false);
				expandDown = (ImageView) cluster.findViewById(R.id.expand_down);
				collapseUp = (ImageView) cluster.findViewById(R.id.collapse_up);
				final TextView title = (TextView) cluster.findViewById(R.id.title);
				title.setText(c.getTitle());
				final int count;
				final LinearLayout[] elements;

				// In type "21" clusters, items with an empty type are shown as text, and the rest
				// as images whose URL is built from the item type. All items are shown at once, so
				// both arrows are hidden.
				if ("21".equals(c.getType())) {
					final LinearLayout imageLayout = new LinearLayout(getActivity());
					imageLayout.setOrientation(LinearLayout.VERTICAL);

					for (final Cluster.Item value : values) {
						if (Utils.isEmpty(value.getType())) {
							final TextView text = new TextView(getActivity());
							text.setText(value.getValue());
							text.setTextAppearance(getActivity(), R.style.clusterText);
							imageLayout.addView(text);
						}
						else {
							final ImageView image = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.component_payment_image, imageLayout, false);
							ImageLoader.getInstance().displayImage("http://img.listings.example/kwd/" + value.getType() + ".png", image);
							imageLayout.addView(image);
						}
					}
					expandDown.setVisibility(View.GONE);
					collapseUp.setVisibility(View.GONE);
					cluster.addView(imageLayout);
				}
				else {
					// In any other cluster, each item gets one row. A row image is shown only for
					// mobile-top listings whose item type is not empty.
					count = values.size();
					elements = new LinearLayout[count];
					for (int i = 0; i < count; i++) {
						final Cluster.Item value = values.get(i);
						final LinearLayout element = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.component_cluster, cluster, false);
						final TextView text = (TextView) element.findViewById(R.id.cluster_title);
						text.setText(value.getValue());
						if (response.getDetail().isMobileTop() && Utils.isNotEmpty(value.getType())) {
							final ImageView image = (ImageView) element.findViewById(R.id.cluster_image);
							ImageLoader.getInstance().displayImage("http://img.listings.example/kwd/" + value.getType() + ".png", image);
							image.setVisibility(View.VISIBLE);
						}

						elements[i] = element;
						// Rows from index 4 onward start hidden, and the elements array keeps them
						// for the listeners. With 6 items, indices 4 and 5 stay hidden until the
						// cluster is expanded.
						if (i >= 4) {
							elements[i].setVisibility(View.GONE);
						}
						cluster.addView(elements[i]);
					}
					// The toggle is only needed when there are more than 4 items. With 4 or fewer,
					// both arrows are hidden and no listener is set.
					if (count > 4) {
						expandDown.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								expandDown.setVisibility(View.GONE);
								collapseUp.setVisibility(View.VISIBLE);
								for (int i = 4; i < count; i++) {
									elements[i].setVisibility(View.VISIBLE);
								}
							}
						});
						collapseUp.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								expandDown.setVisibility(View.VISIBLE);
								collapseUp.setVisibility(View.GONE);
								for (int i = 4; i < count; i++) {
									elements[i].setVisibility(View.GONE);
								}
							}
						});
					}
					else {
						expandDown.setVisibility(View.GONE);
						collapseUp.setVisibility(View.GONE);
					}
				}
				mainView.addView(cluster);
			}
		}

		return viewGroup;
	}

	@Override
	public void onClick(View v) {
		StringTask wrapperStringTask = new StringTask("http.shinystat");
		Request shinyRequest = AndroidShinystatRequest.buildDetailRequest(
				response, "SEDI");
		wrapperStringTask.startRequest(shinyRequest);

		Request request = (Request) v.getTag();
		Log.i("REQUEST TAG", request.getParam("id"));
		// The "detailpb" main-office header goes through a DetailTask. "searchgc" and "searchpb"
		// branch headers go through an MWrapperTask with a ListingResponseHandler.
		if (request.getAction().startsWith("detail")) {
			DetailResponseHandler detailResponseHandler = new DetailResponseHandler(getActivity());
			DetailTask detailTask = new DetailTask(getActivity(), detailResponseHandler);
			detailTask.startRequest(request);
		}
		else {
			ListingResponseHandler listingResponseHandler = new ListingResponseHandler(getActivity());
			new MWrapperTask(true, getActivity()).addListener(listingResponseHandler).startRequest(request);
		}
	}

	/**
	 * A LeadingMarginSpan2 that indents the first lineCount lines of the paragraph by indent
	 * pixels and draws nothing in that margin.
	 */
	class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
		private int indent;
		private int lineCount;

		/**
		 * Constructor
		 * 
		 * @param lines
		 *            Number of lines to ident
		 * @param first
		 *            Pixels for the first row
		 */
		IndentSpan(int lines, int first) {
			indent = first;
			lineCount = lines;
		}

		public int getLeadingMargin(boolean first) {
			// The text layout passes first as true for the lines counted by
			// getLeadingMarginLineCount, so only those lines are shifted.
			return first ? indent : 0;
		}

		/**
		 * The margin is left blank, so the space reserved by the indent stays empty.
		 */
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text,
				int start, int end, boolean first, Layout layout) {
		}

		public int getLeadingMarginLineCount() {
			return lineCount;
		}
	}
}
