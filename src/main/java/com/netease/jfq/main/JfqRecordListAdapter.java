/*
 * Binds record rows through SimpleAdapter, but loads image columns as URLs through a shared Volley
 * ImageLoader instead of treating them as resource ids.
 */
package com.netease.jfq.main;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.netease.util.VolleyUtils;
import com.netease.util.view.NImageView;

import java.util.List;
import java.util.Map;

public class JfqRecordListAdapter extends SimpleAdapter{

    private ImageLoader mImageLoader;
    
    private List<Map<String, Object>> mList = null; 
    
    public JfqRecordListAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        mImageLoader = VolleyUtils.getImageLoader(context);
        // The unchecked cast assumes the caller passes rows of type Map<String, Object>.
        mList = (List<Map<String, Object>>)data;
    }
    
    /**
     * Only NImageView targets get the URL loaded through the ImageLoader. Other ImageViews are
     * left unchanged, because SimpleAdapter's default image binding is skipped.
     */
    @Override
    public void setViewImage(ImageView v, String value) {
        if (v instanceof NImageView) {
            ((NImageView)v).setImageUrl(value, mImageLoader);
        }
    }

}
