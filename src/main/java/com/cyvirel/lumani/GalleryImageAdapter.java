package com.cyvirel.lumani;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Thumbnails for the Gallery strip of GalleryViewActivity, one per drawable. Each view is the
 * ImageView itself, since the activity casts the gallery children to ImageView.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private List<Drawable> drawables;

    public GalleryImageAdapter(Context context, List<Drawable> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public Object getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        }
        else {
            imageView = new ImageView(context);
        }

        // 90dp squares fit the 100dp high strip.
        int size = (int) (90 * context.getResources().getDisplayMetrics().density);
        imageView.setImageDrawable(drawables.get(position));
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.image_border);
        imageView.setPadding(3, 3, 3, 3);

        return imageView;
    }
}
