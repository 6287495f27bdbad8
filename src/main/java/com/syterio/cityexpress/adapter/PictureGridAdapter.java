/*
 * Fills a grid of picture cells from a list of image URLs, reusing recycled cells through a holder
 * stored in the view tag. The last cell is handled on its own: when editable is false it hides the
 * image and shows the camera view as long as its position does not exceed maxCount. Otherwise
 * every cell loads its image. Each close button carries its position as a tag and passes it to the
 * delete listener, which must be non-null.
 */
package com.syterio.cityexpress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.AndroidUtils;

import java.util.List;

public class PictureGridAdapter extends BaseListAdapter<String> {
    private OnDeleteListener listener;
    public boolean editable;
    private RequestOptions placeholder;
    /**
     * With the default value, the count check never hides the camera view on the last cell.
     */
    public int maxCount = Integer.MAX_VALUE;

    public PictureGridAdapter(OnDeleteListener listener, List<String> items) {
        super(items);
        this.listener = listener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Context c = viewGroup.getContext();
        PictureViewHolder h;
        if (view == null) {
            h = new PictureViewHolder();
            view = LayoutInflater.from(c).inflate(R.layout.picture_item, viewGroup, false);
            h.image = (ImageView) view.findViewById(R.id.img_goods);
            h.camera = view.findViewById(R.id.fl_camera);
            h.close = ((ImageView) view.findViewById(R.id.img_close));
            view.setTag(h);
        } else {
            h = (PictureViewHolder) view.getTag();
        }
        // The close button is hidden while editable is true and shown otherwise, before the
        // last-cell branch may hide it again.
        h.close.setVisibility(editable ? View.GONE : View.VISIBLE);
        if (i == items.size() - 1) {
            if (editable) {
                loadImage(h.image, getItem(i));
                h.camera.setVisibility(View.GONE);
            } else {
                h.close.setVisibility(View.GONE);
                h.image.setVisibility(View.GONE);
                h.camera.setVisibility(i <= maxCount ? View.VISIBLE : View.GONE);
            }
        } else {
            h.camera.setVisibility(View.GONE);
            loadImage(h.image, getItem(i));
        }
        h.close.setTag(i);
        h.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                listener.onDelete(i);
            }
        });
        return view;
    }

    private void loadImage(ImageView image, String url) {
        if (AndroidUtils.isBlank(url)) {
            // A blank URL shows icon_img2 as the background instead of loading anything.
            image.setVisibility(View.VISIBLE);
            image.setBackgroundResource(R.drawable.icon_img2);
        } else {
            image.setVisibility(View.VISIBLE);
            if (placeholder == null) {
                // The options are built once, from the first image view that needs them. An
                // unmeasured view has size 0, for example, so it falls back to 90dp converted to
                // pixels. The cached options then serve every later cell.
                int size = Math.max(image.getWidth(), image.getHeight());
                if (size < 90) {
                    size = AndroidUtils.dpToPx(image.getContext(), 90.0F);
                }
                placeholder = ImageLoader.buildOptions(new int[]{size, size, R.drawable.uni_loading_circle_pic,
                        R.drawable.icon_img2});
            }
            ImageLoader.loadImage(url, placeholder, image);
        }
    }

    private static class PictureViewHolder {
        ImageView image;
        View camera;
        ImageView close;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }
}
