/*
 * Wraps one ImageView and tracks whether a Picasso request for it is still pending. A new load or
 * a direct setImage cancels that request first, so a late result cannot overwrite the newer image.
 * Both Picasso callbacks clear the flag.
 */
package startwidget.library.ui;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Helper class for loading images in an {@link ImageView},
 * using {@link Picasso}.
 */
class ImageViewLoader {
    private final ImageView imageView;
    private final Drawable placeholder;

    /**
     * This flag is true from the start of a request until its success or error callback.
     */
    private transient boolean loading = false;

    ImageViewLoader(ImageView imageView, Drawable placeholder) {
        this.imageView   = imageView;
        this.placeholder = placeholder;
    }

    /** Load an image. If a previous load is in progress, it is cancelled. */
    void load(String url) {
        if (loading) {
            Picasso.get().cancelRequest(imageView);
            loading = false;
        }
        // A null or empty URL only cancels the pending request. The view keeps its current image
        // and no placeholder is set.
        if (!TextUtils.isEmpty(url)) {
            loading = true;
            Picasso.get().load(url).noFade().fit().centerCrop()
                    .placeholder(placeholder)
                    .into(imageView, new Callback() {
                        @Override public void onSuccess() {
                            loading = false;
                        }
                        @Override public void onError(Exception e) {
                            loading = false;
                        }
                    });
        }
    }

    void setImage(Drawable drawable) {
        if (loading) {
            Picasso.get().cancelRequest(imageView);
            loading = false;
        }
        // Cancelling first matters here, otherwise a pending load could finish later and replace
        // this drawable.
        imageView.setImageDrawable(drawable);
    }

    void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }
}
