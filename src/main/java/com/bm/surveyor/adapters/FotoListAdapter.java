/*
 * Binds ImagesItem entries into item_fotolist rows: title and description text, plus a thumbnail
 * that Glide loads as a bitmap into the row's ImageView. A loading indicator in each row is hidden
 * once the load either succeeds or fails. The Glide RequestManager comes from the caller, so the
 * loads are tied to whatever lifecycle that manager follows. The menu icon passes the item and its
 * holder to the listener's onClickProdukPopupMenu.
 */
package com.bm.surveyor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bm.surveyor.R;
import com.bm.surveyor.models.ImagesItem;
import com.bm.surveyor.templates.indicators.AVLoadingIndicatorView;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class FotoListAdapter extends RecyclerView.Adapter<FotoListAdapter.ViewHolderFoto> {

    Context context;
    /**
     * The empty list created here is replaced by the constructor argument, so the adapter reads
     * the caller's list directly.
     */
    ArrayList<ImagesItem> data = new ArrayList<>();
    OnClickData listener;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    RequestManager glide;

    public FotoListAdapter(ArrayList<ImagesItem> data, Context context, OnClickData listener,RequestManager glide) {
        this.data = data;
        this.context = context;
        this.listener = listener;
        this.glide = glide;
    }

    @Override
    public FotoListAdapter.ViewHolderFoto onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_fotolist, viewGroup, false);
        return new FotoListAdapter.ViewHolderFoto(v);
    }

    @Override
    public void onBindViewHolder(FotoListAdapter.ViewHolderFoto viewHolderFoto, int i) {
        ImagesItem foto = data.get(i);

        viewHolderFoto.mTextViewTitle.setText(foto.getTitle());
        viewHolderFoto.mTextViewDescription.setText(foto.getDesc());

        // Bitmap.CompressFormat.WEBP_LOSSLESS exists only from API 30 (Build.VERSION_CODES.R), so
        // older devices take the else branch, which is the same request except that it encodes the
        // cached copy as WEBP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // The options skip the memory cache, decode at 200 by 150 pixels, and sign the request
            // with the current time in milliseconds, so each bind uses a cache key unlike any
            // earlier bind and the image is fetched again rather than read back under an old key;
            // DiskCacheStrategy.ALL with quality 90 sets how cached copies are written.
            glide.asBitmap()
                    .load(foto.getFoto())
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.overrideOf(200, 150))
                    .apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .apply(RequestOptions.encodeQualityOf(90))
                    .apply(RequestOptions.encodeFormatOf(Bitmap.CompressFormat.WEBP_LOSSLESS))
                    .into(new BitmapImageViewTarget(viewHolderFoto.mImageViewItem) {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            // The super call puts the bitmap into the ImageView; only after that
                            // is the indicator hidden, so the image and indicator never show
                            // together once loaded.
                            super.onResourceReady(resource, glideAnimation);
                            viewHolderFoto.avi.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // The indicator is hidden on failure too, so it does not keep
                            // spinning; the super call applies whatever error drawable Glide
                            // passes in.
                            super.onLoadFailed(errorDrawable);
                            viewHolderFoto.avi.setVisibility(View.GONE);

                        }
                    });
        } else {
            glide.asBitmap()
                    .load(foto.getFoto())
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.overrideOf(200, 150))
                    .apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .apply(RequestOptions.encodeQualityOf(90))
                    .apply(RequestOptions.encodeFormatOf(Bitmap.CompressFormat.WEBP))
                    .into(new BitmapImageViewTarget(viewHolderFoto.mImageViewItem) {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            viewHolderFoto.avi.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            viewHolderFoto.avi.setVisibility(View.GONE);

                        }
                    });
        }

        // Set on every bind with this position's foto and holder captured, so a recycled holder
        // reports its current item.
        viewHolderFoto.mIvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickProdukPopupMenu(foto, viewHolderFoto);

            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderFoto extends RecyclerView.ViewHolder {

        AVLoadingIndicatorView avi;
        private TextView mTextViewTitle;
        private ImageView mImageViewItem;
        public ImageView mIvMenu;
        private TextView mTextViewDescription;

        public ViewHolderFoto(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {

            mTextViewTitle = itemView.findViewById(R.id.textViewTitle);
            mImageViewItem = itemView.findViewById(R.id.imageViewItem);
            avi = itemView.findViewById(R.id.avi);
            mIvMenu = itemView.findViewById(R.id.ivMenuImage);
            mTextViewDescription = itemView.findViewById(R.id.textViewDescription);
        }
    }

    /**
     * The popup callback receives the holder so the caller can reach its public mIvMenu.
     */
    public interface OnClickData {
        public void onClickData(ImagesItem datas);
        public void onClickProdukPopupMenu(ImagesItem datas, FotoListAdapter.ViewHolderFoto viewHolderFoto);

    }
}
