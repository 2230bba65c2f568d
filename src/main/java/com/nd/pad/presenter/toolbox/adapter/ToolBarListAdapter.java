/*
 * Expandable-list adapter that turns a list of ToolItemEntity groups, each with optional child
 * items in its content, into toolbar buttons built from the item_btn layout. Group buttons are
 * enabled or disabled from a key-to-boolean state map that callers merge in through
 * updateToolStateMap; any group whose key has no entry is drawn disabled. A disabled group shows a
 * derived disabled icon and reports enable-state flips to an optional listener. Both the list and
 * the state map are read at bind time, so changes appear only when the list view rebinds its
 * views. Icons are loaded from local file paths through Universal Image Loader.
 */
package com.nd.pad.presenter.toolbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.pad.presenter.toolbox.R;
import com.nd.pad.presenter.toolbox.ToolItemEntity;
import com.nd.pad.presenter.toolbox.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ToolBarListAdapter extends BaseExpandableListAdapter{
    private static final String TAG = "ToolBarListAdapter";
    /**
     * Kept by reference as given to setToolBarList; null means no groups.
     */
    private List<ToolItemEntity> mToolBarGroupList;
    private final Context mContext;
    /**
     * Optional; when null, enable-state flips are applied to views without notification.
     */
    private IDisableStateChangeListener mDisableStateChangeListener;
    
    /**
     * Shared load settings: the view is reset before each load so a recycled button does not keep
     * its old icon, with memory caching on and disk caching off.
     */
    private final DisplayImageOptions options;
    /**
     * Inserted before the file extension to derive a disabled icon path when the entity gives
     * none.
     */
    private static final String DISABLE_KEY = "_disable";
    
    /**
     * Enable state per tool key, accumulated across updates: entries are added or overwritten,
     * never removed.
     */
    private final Map<String, Boolean> mToolStateMap = new HashMap<String, Boolean>();

    public ToolBarListAdapter(Context context){
        mContext = context;
        options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .displayer(new SimpleBitmapDisplayer())
        .build();
    }
    
    public void setDisableStateChangeListener(IDisableStateChangeListener disableStateChangeListener){
    	mDisableStateChangeListener = disableStateChangeListener;
    }
    
    /**
     * Merges into the state map, ignoring null or empty input and entries with a null value or
     * empty key. Example: {browser=true} merged with {browser=false, sub_tools=true} gives
     * {browser=false, sub_tools=true}. It does not call notifyDataSetChanged, so new states show
     * the next time group views are bound.
     */
    public void updateToolStateMap(final Map<String, Boolean> toolStateMap){
    	if(toolStateMap == null || toolStateMap.size() == 0){
    		return;
    	}
    	for(String key : toolStateMap.keySet()){
    		Boolean value = toolStateMap.get(key);
    		if(value != null && !TextUtils.isEmpty(key)){
    			mToolStateMap.put(key, value);
    		}
    	}
    }

    public void setToolBarList(List<ToolItemEntity> mToolBarGroupList) {
        this.mToolBarGroupList = mToolBarGroupList;
    }

    @Override
    public int getGroupCount() {
        return mToolBarGroupList == null ? 0 : mToolBarGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childSize = 0;
        // Out-of-range or missing groups count as having no children rather than throwing.
        if(mToolBarGroupList == null || mToolBarGroupList.size() == 0 || mToolBarGroupList.size() <= groupPosition){
            return childSize;
        }
        ToolItemEntity menuItem = mToolBarGroupList.get(groupPosition);
        if(menuItem != null){
            List<ToolItemEntity> itemList = menuItem.getContent();
            if(itemList != null && itemList.size() != 0){
                childSize = itemList.size();
            }
        }
        return  childSize;
    }

    @Override
    public ToolItemEntity getGroup(int groupPosition) {
        // Unlike getChild, the position is not range-checked here, so an invalid one goes straight
        // to List.get.
        return mToolBarGroupList == null ? null : mToolBarGroupList.get(groupPosition);
    }

    @Override
    public ToolItemEntity getChild(int groupPosition, int childPosition) {
        ToolItemEntity item = null;
        if(mToolBarGroupList == null || mToolBarGroupList.size() == 0 || mToolBarGroupList.size() <= groupPosition){
            return item;
        }
        ToolItemEntity menuItem = mToolBarGroupList.get(groupPosition);
        if(menuItem != null){
            List<ToolItemEntity> itemList = menuItem.getContent();
            // Yields null for a missing group entry, missing content or a child index past the
            // end.
            if(itemList != null && itemList.size() != 0 && childPosition < itemList.size()){
                item = itemList.get(childPosition);
            }
        }
        return item;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; hasStableIds returns false, so the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh item_btn only when there is no recycled view to rebind.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_btn,null,false);
        }
        ImageView ibMenu = (ImageView) convertView.findViewById(R.id.ib_menu_btn);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        View dividerLine = convertView.findViewById(R.id.divider_line);
        View line = convertView.findViewById(R.id.line);

        line.setBackgroundResource(R.drawable.selector_toolbar_line_bg);
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        float textSize = mContext.getResources().getDimension(R.dimen.btn_text_size);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ToolItemEntity menuItem = getGroup(groupPosition);
        String name =  menuItem.getName();
        if(!TextUtils.isEmpty(name)){
            tvName.setText(name);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();

        // The first group has no divider before it, so both lines are hidden and the width set to
        // 0 to take no space; other groups restore the width. Both branches set it because a
        // recycled view may come from the other case.
        if(groupPosition == 0){
            dividerLine.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            lp.width = 0; 
            dividerLine.setLayoutParams(lp);
        }else{
            dividerLine.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            float dividerLineWidth = mContext.getResources().getDimension(R.dimen.dividerLine_width);
            lp.width = (int)dividerLineWidth;
            dividerLine.setLayoutParams(lp);
        }
        
        String key = menuItem.getKey();
        String url = menuItem.getIcon();
        // Without an icon path the method returns here, so the enabled state and the listener
        // below are skipped for this group.
        if(TextUtils.isEmpty(url)){
        	LogUtils.w(TAG, "key:" + key + ",url is null");
        	return convertView;
        }
        url = "file://" + url;
        
        // The listener fires only when the view's current flag differs from the new state. A
        // freshly inflated view starts enabled, so on its first bind a disabled group fires
        // onEnableChange(position, false) while an enabled group fires nothing.
        boolean isEnable = isEnabled(key);
        if(isEnable){
        	if(!convertView.isEnabled() && mDisableStateChangeListener != null){
    			mDisableStateChangeListener.onEnableChange(groupPosition, true);
    		}
        }else{
        	if(convertView.isEnabled() && mDisableStateChangeListener != null){
    			mDisableStateChangeListener.onEnableChange(groupPosition, false);
    		}
        	url = getDisableUrl(url, menuItem);
        }
		// Set only after the comparison above, which needs the old flag.
		convertView.setEnabled(isEnable);
		tvName.setEnabled(isEnable);
		
		ImageLoader.getInstance().displayImage(url, ibMenu, options);
        
        return convertView;
    }
    
    private String getDisableUrl(String url, ToolItemEntity menuItem){
    	String disableUrl = menuItem.getDisableIcon();
    	LogUtils.d(TAG, "disableUrl:" + disableUrl + ",url is null");
    	if(TextUtils.isEmpty(disableUrl)){
    		int pointPosition = url.lastIndexOf(".");
    		StringBuilder sb = new StringBuilder(url);
    		if(pointPosition != -1){
        		// Equal start and end positions make replace a pure insertion.
        		sb.replace(pointPosition, pointPosition, DISABLE_KEY);
        		disableUrl = sb.toString();
        	}
    	}else{
    		disableUrl = "file://" + disableUrl;
    	}
    	return disableUrl;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_btn,null,false);
        }
        ImageView ibMenu = (ImageView) convertView.findViewById(R.id.ib_menu_btn);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        View dividerLine = convertView.findViewById(R.id.divider_line);
        View line = convertView.findViewById(R.id.line);
        View vBg = convertView.findViewById(R.id.v_bg);

        // Children get their own background and the smaller text size.
        vBg.setBackgroundResource(R.drawable.selector_toolbar_child_btn_bg);
        float textSize = mContext.getResources().getDimension(R.dimen.btn_text_small_size);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ToolItemEntity menuItem = getChild(groupPosition, childPosition);
        String name =  menuItem.getName();
        if(!TextUtils.isEmpty(name)){
            tvName.setText(name);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerLine.getLayoutParams();

        // Same divider rule as groups, with the width applied after either branch.
        if(childPosition == 0){
            dividerLine.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
            lp.width = 0;
        }else{
            dividerLine.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            float dividerLineWidth = mContext.getResources().getDimension(R.dimen.dividerLine_width);
            lp.width = (int)dividerLineWidth;
        }
        dividerLine.setLayoutParams(lp);
        
        String key = menuItem.getKey();
        String url = menuItem.getIcon();
        // Children only load their icon; they take no enable state from the map.
        if(TextUtils.isEmpty(url)){
        	LogUtils.w(TAG, "key:" + key + ",url is null");
        }else{
        	url = "file://" + url;
    		ImageLoader.getInstance().displayImage(url, ibMenu, options);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * A key with no entry, or a null key, gives false, so a tool stays disabled until some update
     * names it true.
     */
    private boolean isEnabled(String key){
    	boolean isEnabled = false;
    	if(mToolStateMap != null){
    		if(mToolStateMap.get(key) != null){
    			isEnabled = mToolStateMap.get(key);
    		}
    	}else{
    		LogUtils.d(TAG, "mToolStateMap为空，默认不可用");
    	}
    	return isEnabled;
    }
    
    /**
     * Called from getGroupView with the group position and its new flag each time that group's
     * view changes enabled state.
     */
    public interface IDisableStateChangeListener{
    	public void onEnableChange(int groupPosition, boolean isEnabled);
    }
}
