/*
 * Builds a flipping gallery from the RichCard list in the "images" extra. For each item it
 * inflates an ImageView, hands the item's URL to the Universal Image Loader singleton, and adds
 * the view to the ViewFlipperFix.
 */
package it.evrelio.paginebianche;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.evrelio.core.service.ViewFlipperFix;
import it.evrelio.mobile.core.model.RichCard;

import java.util.List;

public class ImageGalleryActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image_gallery);

        Bundle b = getIntent().getExtras();
        // The cast is unchecked: the extra must be a List whose elements are RichCard, or the loop
        // below throws ClassCastException.
        List<RichCard> media = (List<RichCard>) b.get("images");

        ViewFlipperFix gallery = (ViewFlipperFix) findViewById(R.id.gallery);

        for (RichCard rc : media)
        {
            LayoutInflater lif = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // The view is inflated without a parent and is attached only by the addView call
            // below.
            ImageView view = (ImageView) lif.inflate(R.layout.component_photogallery_image, null);
            // Universal Image Loader fills the view asynchronously from the URL.
            ImageLoader.getInstance().displayImage(rc.getUrl(), view);
            gallery.addView(view);
        }

        // With one image there is nothing to flip to, so both animations are cleared. With zero
        // images the gallery stays empty and keeps its animations.
        if (media.size() == 1)
        {
            gallery.setInAnimation(null);
            gallery.setOutAnimation(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
