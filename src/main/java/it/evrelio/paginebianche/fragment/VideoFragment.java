/*
 * Shows the media of the detail Response from the "response" argument. The video section has a
 * player and a preview image. The image section lists the detail's image cards, then its single
 * image, then its logo, each loaded through the Universal Image Loader singleton. Tapping the
 * preview sends a request through StringTask, hides the preview and starts playback. The videoView
 * and previewImage fields are assigned only when a video exists, and only then does onClick get
 * registered.
 */
package it.evrelio.paginebianche.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.core.model.AndroidShinystatRequest;
import it.evrelio.core.task.StringTask;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.RichCard;
import it.evrelio.mobile.core.model.Video;
import it.evrelio.mobile.core.service.Utils;
import it.evrelio.paginebianche.R;

import java.util.ArrayList;

public class VideoFragment extends Fragment implements View.OnClickListener {

    private Response response;
    private VideoView videoView;
    private ImageView previewImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        response = (Response) getArguments().get("response");

        // The flag only checks for non-null values, so an empty immagine or logo string still
        // reveals the image container without adding a view for it.
        boolean images = response.getDetail().getLogo() != null
                || response.getDetail().getImmagine() != null
                || response.getDetail().getImages() != null;
        // A detail without a video list may still carry its single video.
        Video video = Utils.isNotEmpty(response.getDetail().getVideos()) ? response.getDetail().getVideos().get(0) : response.getDetail().getVideo();
        boolean videos = video != null;

        // Without a video the section keeps its layout visibility and the preview gets no
        // listener, so onClick never runs with null fields.
        if (videos) {
            view.findViewById(R.id.detail_video).setVisibility(View.VISIBLE);
            this.videoView = (VideoView) view.findViewById(R.id.video_player);

            Uri uri = Uri.parse(video.getPath());
            // Setting the URI does not play; playback waits for the preview tap.
            videoView.setVideoURI(uri);

            MediaController mediaController = new MediaController(getActivity());
            // The MediaController gives the player its play, pause and seek controls.
            videoView.setMediaController(mediaController);
            videoView.requestFocus();

            this.previewImage = (ImageView) view.findViewById(R.id.video_preview);
            String imagePath = video.getImagePath();
            // The preview is loaded from the video's own image path, separately from the detail
            // images.
            ImageLoader.getInstance().displayImage(imagePath, previewImage);



            previewImage.setOnClickListener(this);
        }

        if (images) {

            ViewGroup imagesContainer = (ViewGroup) view.findViewById(R.id.detail_images);
            imagesContainer.setVisibility(View.VISIBLE);

            ArrayList<RichCard> cards = response.getDetail().getImages();

            // cards can be null when the flag came only from the logo or immagine, hence the
            // check.
            if (cards != null) {

                for (RichCard card : cards) {
                    ImageView imageView = new ImageView(getActivity());
                    ImageLoader.getInstance().displayImage(card.getUrl(), imageView);
                    imagesContainer.addView(imageView);
                }

            }

            // Views are appended in a fixed order: image cards first, then immagine, then logo.
            String immagine = response.getDetail().getImmagine();
            if (Utils.isNotEmpty(immagine)) {
                ImageView imageView = new ImageView(getActivity());
                ImageLoader.getInstance().displayImage(immagine, imageView);
                imagesContainer.addView(imageView);
            }
            String logo = response.getDetail().getLogo();
            if (Utils.isNotEmpty(logo)) {
                ImageView imageView = new ImageView(getActivity());
                ImageLoader.getInstance().displayImage(logo, imageView);
                imagesContainer.addView(imageView);
            }

        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // A detail request marked "VIDEO" is sent on each preview tap; its result is not read
        // here.
        Request shystatRequest = AndroidShinystatRequest.buildDetailRequest(response, "VIDEO");
        StringTask asyncTask = new StringTask("http.shinystat");
        asyncTask.startRequest(shystatRequest);

        // The preview is hidden before start so the player shows once playback begins.
        previewImage.setVisibility(View.GONE);
        videoView.start();
    }

}
