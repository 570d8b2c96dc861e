/*
 * Builds the media tab from the Response stored under "response" in the fragment arguments. It can
 * show a virtual tour preview, a photo gallery preview with up to two thumbnails, and a Google +1
 * button in a WebView. Each section is made visible only when its data is present. The two
 * clickable sections keep their data in the R.id.url tag, and onClick picks the section by view
 * id, sends a tracking event, and opens either a VIEW intent for the tour URL or
 * ImageGalleryActivity with the photo list.
 */
package it.evrelio.paginebianche.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.BusinessView;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;
import it.evrelio.mobile.core.model.SocialNetwork;
import it.evrelio.paginebianche.ImageGalleryActivity;
import it.evrelio.paginebianche.R;

import java.util.ArrayList;

public class MediaFragment extends Fragment implements OnClickListener {

	/**
	 * Builds a tracking request for page DETAIL_C with the given action and starts it without
	 * waiting on the result.
	 */
	private void trackEvent(String action) {
		Request shinyRequest = new AndroidShinystatRequest();
		shinyRequest.setParam("PAG", "DETAIL_C");
		shinyRequest.setParam("ACTION", action);
		new StringTask("http.shinystat").startRequest(shinyRequest);
	}

	public MediaFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewGroup = inflater.inflate(R.layout.fragment_gmedia, container, false);

		Response response = (Response) getArguments().get("response");
		BusinessView businessView = response.getDetail().getBusinessView();
		ArrayList<RichCard> photogallery = response.getDetail().getPhotogallery();
		String gplusUrl = null;

		if (businessView != null) {
			//Visit Virtual Tour
			ImageView tourPreview = (ImageView) viewGroup.findViewById(R.id.virtual_tour_preview);
			ImageLoader.getInstance().displayImage(businessView.getThumb(), tourPreview);

			FrameLayout virtualTour = (FrameLayout) viewGroup.findViewById(R.id.virtual_tour);
			// The tour URL is stored on the view so onClick can read it back without a fragment
			// field.
			virtualTour.setTag(R.id.url, businessView.getUrl());
			virtualTour.setOnClickListener(this);
			virtualTour.setVisibility(View.VISIBLE);
		}

		if (photogallery != null && !photogallery.isEmpty()) {
			//Visit Photo Gallery
			ImageView firstPhoto = (ImageView) viewGroup.findViewById(R.id.photo1);
			ImageLoader.getInstance().displayImage(photogallery.get(0).getThumb(), firstPhoto);
			ImageView secondPhoto = (ImageView) viewGroup.findViewById(R.id.photo2);
			// The second thumbnail is loaded only when there are at least two photos.
			if (photogallery.size() > 1)
				ImageLoader.getInstance().displayImage(photogallery.get(1).getThumb(), secondPhoto);

			LinearLayout photoGallery = (LinearLayout) viewGroup.findViewById(R.id.photogallery);
			// The whole RichCard list is stored under the R.id.url key even though it is not a
			// URL; onClick casts it back to ArrayList<RichCard>.
			photoGallery.setTag(R.id.url, photogallery);
			photoGallery.setOnClickListener(this);
			photoGallery.setVisibility(View.VISIBLE);
		}

		//Google "Plus One" button
		if (response.getDetail().getSocialNetworks() != null)
		for(SocialNetwork sn : response.getDetail().getSocialNetworks()) {
			// The first social network of type "gplus" is used and the search stops there.
			// getType() must not return null.
			if("gplus".equals(sn.getType().toString())) {
				gplusUrl = sn.getUrl();
				break;
			}
		}
		if(gplusUrl != null) {
			WebView webView = (WebView) viewGroup.findViewById(R.id.plusone);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			// The +1 URL is HTML-escaped before it goes into the single-quoted href, so quotes and
			// angle brackets in it are written as entities.
			webView.loadDataWithBaseURL("http://fake.com", "<script type='text/javascript' src='https://apis.google.com/js/plusone.js'></script><g:plus href='" + TextUtils.htmlEncode(gplusUrl) + "'></g:plus>", "text/html", "utf-8", null);
			webView.setVisibility(View.VISIBLE);
		}

		return viewGroup;
	}

	@Override
	public void onClick(View v) {
		// Both sections share this listener, so the view id decides which action runs.
		switch (v.getId()) {
			case R.id.virtual_tour:
				String url = (String) v.getTag(R.id.url);

				trackEvent("VIRTUAL_TOUR");

				Intent tourIntent = new Intent(Intent.ACTION_VIEW);
				tourIntent.setData(Uri.parse(url));
				v.getContext().startActivity(tourIntent);

				break;
			case R.id.photogallery:
				@SuppressWarnings("unchecked")
				final ArrayList<RichCard> images = (ArrayList<RichCard>) v.getTag(R.id.url);

				trackEvent("GALLERIA_GOOGLE");

				final Intent galleryIntent = new Intent(getActivity(), ImageGalleryActivity.class);
				// The list travels as an extra, so its RichCard elements must be serializable when
				// the intent is built.
				galleryIntent.putExtra("images", images);
				startActivity(galleryIntent);

				break;
		}
	}
}
