/*
 * Html.ImageGetter that returns an empty drawable at once and fills it later when Picasso reports
 * a placeholder, an error drawable or the loaded bitmap. Each content drawable is scaled to 80% of
 * the TextView height, keeping its aspect ratio. When that size changes, the TextView's text is
 * set again so the image span is laid out anew.
 */
package startwidget.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** Custom image loader that uses Picasso to fetch inline images for {@link android.text.Html}. */
public class HtmlImageGetter implements Html.ImageGetter {
    private Context      context;
    private Picasso      picasso;
    private TextView     textView;
    private final float  density;

    public HtmlImageGetter(Picasso picasso, TextView textView, Context context) {
        this.picasso  = picasso;
        this.textView = textView;
        this.context  = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This is the ratio to the 160 dpi baseline; for example, 480 dpi gives 3.0. It scales the
        // vertical draw offset.
        density  = ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public Drawable getDrawable(String source) {
        ResizingDrawable drawable = new ResizingDrawable();
        // The returned drawable is itself the Picasso target, so its content is filled in later
        // through the Target callbacks.
        picasso.load(source).into(drawable);
        return drawable;
    }

    private class ResizingDrawable extends BitmapDrawable implements Target {
        protected Drawable content;
        private int        verticalOffset = 0;

        private void resize() {
            float aspect = (float) content.getIntrinsicWidth()
                    / (float) content.getIntrinsicHeight();
            // For example, a TextView 50px tall gives height 40. A 2:1 image then gets width 80,
            // and the offset is (50-40)/4 = 2.
            int   height = (int) (textView.getHeight() * 0.8f);
            int   width  = (int) (height * aspect);
            // Text is reset only when the size changes, because setText redraws the view and draw
            // calls resize again.
            if (getBounds().right != width || getBounds().bottom != height) {
                verticalOffset = (textView.getHeight() - height) / 4;
                setBounds(0, 0, width, height);
                content.setBounds(0, 0, width, height);
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolder) {
            replaceDrawable(placeHolder);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            replaceDrawable(errorDrawable);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            replaceDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until a placeholder, error drawable or bitmap has arrived.
            if (content != null) {
                resize();
                // The offset is multiplied by density before the canvas is shifted up.
                canvas.translate(0, -verticalOffset * density);
                content.draw(canvas);
            }
        }

        public void replaceDrawable(Drawable drawable) {
            // Null placeholders or error drawables are ignored, and the previous content is kept.
            if (drawable != null) {
                content = drawable;
                resize();
            }
        }
    }
}
