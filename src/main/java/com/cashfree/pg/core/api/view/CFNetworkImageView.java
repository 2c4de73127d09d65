package com.cashfree.pg.core.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.image_caching.ImageCachingService;
import com.cashfree.pg.image_caching.ImageCallback;

/**
 * An image view that shows a placeholder, then the image the image cache fetches for a URL.
 */
public class CFNetworkImageView extends AppCompatImageView {

    public CFNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(String url, @DrawableRes int placeholder) {
        // The placeholder shows until a decoded image arrives, and it stays if the fetch fails.
        setImageResource(placeholder);
        // A row bound again to another URL ignores the earlier answer.
        setTag(url);
        ImageCachingService.getInstance().fetchImage(url, new ImageCallback() {
            @Override
            public void onImageFetchSuccess(byte[] image) {
                // Decoding happens on the callback's thread. Only the view update is posted to the
                // main thread.
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                ThreadUtil.runOnUIThread(() -> {
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // placeholder in place.
                    if (bitmap != null && url.equals(getTag())) {
                        setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onImageFetchFailure() {
                // the placeholder stays
            }
        });
    }
}
