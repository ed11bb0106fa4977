/*
 * Static helpers that load images into ImageViews through Glide, scoped to the given context by
 * Glide.with. Each URL helper decodes to a bitmap and first passes the URL through
 * LineReplacer.replaceLine. Some add options on top: reduced-memory decoding, a 10-second timeout,
 * a center crop with rounded corners, and one drawable used both as placeholder and as error
 * image. Loading is asynchronous, and into starts it.
 */
package com.calmevex.student4.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;

public class ImageLoader {

    /** A drawable of the app (an animation such as a loading image), through Glide like the others. */
    public static void load(Context context, @NonNull ImageView imageView, @DrawableRes int res) {
        // Unlike the URL helpers, this does not ask for a bitmap, so the drawable is decoded as
        // Glide's default type, which lets animated resources play.
        Glide.with(context).load(res).into(imageView);
    }

    public static void loadImage(Context context, @NonNull ImageView imageView, String url) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(LineReplacer.replaceLine(url));
        builder.into(imageView);
    }

    public static void loadImageRgb565(Context context, @NonNull ImageView imageView, String url,
            @DrawableRes int res) {
        RequestBuilder builder = Glide.with(context).asBitmap();
        builder.load(LineReplacer.replaceLine(url));
        // RGB_565 asks for 2 bytes per pixel instead of the usual 4, halving bitmap memory at the
        // cost of alpha. The timeout is 10000 ms, and the same drawable shows while loading and on
        // failure.
        builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) builder
                .format(DecodeFormat.PREFER_RGB_565))
                .timeout(10000)).placeholder(res)).error(res);
        builder.into(imageView);
    }

    public static void loadRoundedImage(Context context, @NonNull ImageView imageView, String url,
            @DrawableRes int res) {
        RequestBuilder builder = Glide.with(context).asBitmap();
        builder.load(LineReplacer.replaceLine(url));
        // CenterCrop runs before RoundedCorners, so the corners, radius 20 pixels, are cut on the
        // cropped bitmap that fills the view.
        builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) builder
                .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)}))
                .placeholder(res)).error(res);
        builder.into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, @NonNull ImageView imageView, String url,
            @DrawableRes int res) {
        RequestBuilder builder = Glide.with(context).asBitmap();
        builder.load(LineReplacer.replaceLine(url));
        // The same drawable shows while loading and replaces the image if loading fails.
        builder = (RequestBuilder) ((RequestBuilder) builder.placeholder(res)).error(res);
        builder.into(imageView);
    }

    public static void loadRoundedImageWithPlaceholder(Context context, @NonNull ImageView imageView, String url,
            @DrawableRes int res, int radius) {
        RequestBuilder builder = Glide.with(context).asBitmap();
        builder.load(LineReplacer.replaceLine(url));
        // Same crop-then-round order as loadRoundedImage, but with the caller's radius in pixels
        // and a 10000 ms timeout.
        builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) builder
                .timeout(10000))
                .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)}))
                .placeholder(res)).error(res);
        builder.into(imageView);
    }
}
