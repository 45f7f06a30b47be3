/*
 * Fills a grid of invite cells from lists owned by the hosting InviteAct, which the adapter reads
 * in its constructor and again on every notifyDataSetChanged. Each entry is drawn in one of three
 * ways. A named invite gets a recycled cell with an avatar, a width-limited name and a pick mark
 * that shows when its id is among the selected values. An entry named "hidename" gets an invisible
 * placeholder, and a null entry gets a load-more cell whose click asks the activity for more data.
 * Avatars come from a shared lazy image loader, whose callback redraws the whole grid when it
 * reports an image.
 */
package com.telrifen.android.sdk.ui.invitation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrifen.android.R;
import com.telrifen.android.cache.AdapterInterface;
import com.telrifen.android.cache.LazyImageLoader;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxUtil;

import java.util.HashMap;
import java.util.List;

public class InviteAdapter extends BaseAdapter implements AdapterInterface {

	private static final String TAG = "InviteAdapter";
	/**
	 * Static, so every instance shares it, and each constructor recomputes it: the last adapter
	 * created sets the name width for all of them.
	 */
	private static int width;
	/**
	 * Name width in pixels for a 480 pixel wide screen, which setStrWidth scales to the real
	 * screen.
	 */
	private static final int strLength = 150;
	
	private HashMap<String, String> useridHashMap;
	private List<Invite> invitData;
	/**
	 * Cached size of invitData. getCount returns it, so it must be updated whenever the list is
	 * replaced or resized, which notifyDataSetChanged does.
	 */
	private int invitDataSize;
	private final LayoutInflater inflater;
	private final Context context;
	private final LazyImageLoader imageLoader;
	/**
	 * Read once from the activity, so this instance never sees a later rotation; it decides how
	 * load-more cells are labelled.
	 */
	int orientation;

	/**
	 * @param context
	 *            required. It must be an InviteAct
	 */
	public InviteAdapter(Context context) {
		// Runs first so the static width is set before any cell is drawn;
		// WyxBaseActivity.screenWidth must already hold the screen width.
		setStrWidth();
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		imageLoader = LazyImageLoader.getInstance(context);

		// These casts throw ClassCastException unless context is an InviteAct, and invitData must
		// be non-null here or size() throws.
		useridHashMap = ((InviteAct) context).useridHashMap;
		invitData = ((InviteAct) context).invitData;
		invitDataSize = invitData.size();
		
		orientation = ((InviteAct) context).getOrientation();
	}
	
	/**
	 * Any image that finishes loading redraws the whole grid, not only the cell that asked for it,
	 * because refresh calls notifyDataSetChanged.
	 */
	private final LazyImageLoader.ImageLoaderCallback callback = new LazyImageLoader.ImageLoaderCallback() {
		@Override
		public void refresh(String url, Bitmap bitmap) {
			InviteAdapter.this.refresh();
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (invitData != null){
			Invite wyxGameInvite = invitData.get(position);
			if(wyxGameInvite != null && !wyxGameInvite.getName().equals("hidename")){
				// Views tagged with a load-more or hide string hold no ViewHolder, so they are
				// never reused and a fresh cell is inflated; only holder-tagged views reach the
				// cast below.
				if (convertView == null
						|| convertView.getTag().equals("loadmore")
						|| convertView.getTag().equals("loadmore1")
						|| convertView.getTag().equals("loadmore2")
						|| convertView.getTag().equals("loadmore3")
						|| convertView.getTag().equals("hideView")) {
					viewHolder = new ViewHolder();
					convertView = initConvertView();
					viewHolder.icon = (ImageView) convertView
							.findViewById(R.id.game_invite_gridview_imageview_head);
					viewHolder.pick = (ImageView) convertView
							.findViewById(R.id.game_invite_gridview_imageview_pick);
					viewHolder.name = (TextView) convertView
							.findViewById(R.id.game_invite_gridview_textview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				initImageView(wyxGameInvite, viewHolder);
				initTextView(wyxGameInvite, viewHolder);
				
				// The id string is compared with the selected map's values, so the selection must
				// store ids in this same String.valueOf form.
				String inviteId = String.valueOf(wyxGameInvite.getId());
				
				ImageView pickImage = viewHolder.pick;
				pickImage.setTag(inviteId);
				hiddeImageView(pickImage, inviteId);
			}else if(wyxGameInvite != null && wyxGameInvite.getName().equals("hidename")){
				// The placeholder is inflated anew each time rather than reusing convertView.
				convertView = initHideView();
			}else if(wyxGameInvite == null){
				// Returns a new cell at once and ignores the recycled view; position and
				// orientation decide its label.
				return initLoadMore(position);
			}
		
		
		}

		return convertView;
	}

	/**
	 * Shows the pick mark only when the invite is among the selected ones.
	 */
	private void hiddeImageView(ImageView pickImage, String inviteId) {
		// Matches the id against the map's values, not its keys; an empty map hides every mark.
		if(((InviteAct) context).useridHashMap.size() > 0){
			if(useridHashMap.containsValue(inviteId)){
				pickImage.setVisibility(View.VISIBLE);
			}else{
				pickImage.setVisibility(View.INVISIBLE);
			}
		}else{
			pickImage.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Builds an invisible placeholder cell.
	 */
	private View initHideView() {
		View view = initConvertView();
		view.setClickable(false);
		ImageView hideImageView = (ImageView) view.findViewById(R.id.game_invite_gridview_imageview_head);
		ImageView hideImageView_pick = (ImageView) view.findViewById(R.id.game_invite_gridview_imageview_pick);
		TextView hideTextView = (TextView) view.findViewById(R.id.game_invite_gridview_textview);
		hideImageView.setVisibility(View.INVISIBLE);
		hideImageView_pick.setVisibility(View.INVISIBLE);
		hideTextView.setVisibility(View.INVISIBLE);
		
		// The tag keeps getView from ever recycling this cell as an invite cell.
		view.setTag("hideView");
		
		return view;
	}

	/**
	 * Builds a "load more" cell; every one of them triggers loading more data.
	 */
	private View initLoadMore(int position) {
		final InviteAct inviteAct = (InviteAct) context;
		View view = inflater.inflate(R.layout.wyx_invite_loadmore, null);
		// In portrait the last three entries form one row of load-more cells, and only the middle
		// one carries the label. For 9 entries, positions 8, 7 and 6 get tags loadmore1, loadmore2
		// and loadmore3, and only position 7 shows text. Any other null position gets an untagged
		// cell with no click listener.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (position == invitDataSize - 1) {
				Button btn1 = (Button) view.findViewById(R.id.game_invite_button_loadmore);
				btn1.setText("");
				btn1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								inviteAct.getLoadMoreData();
							}
						});
				view.setTag("loadmore1");
			} else if (position == invitDataSize - 2) {
				Button btn2 = (Button) view.findViewById(R.id.game_invite_button_loadmore);
				btn2.setText(context.getString(R.string.fir_gamecenter_loadmorebtn));
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inviteAct.getLoadMoreData();
					}
				});
				view.setTag("loadmore2");
			} else if (position == invitDataSize - 3) {
				Button btn3 = (Button) view.findViewById(R.id.game_invite_button_loadmore);
				btn3.setText("");
				btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inviteAct.getLoadMoreData();
					}
				});
				view.setTag("loadmore3");
			}
		} else {
			// In landscape every null entry gets a clickable cell, and setTextByLineSize picks
			// which ones show label text.
			Button btn = (Button) view.findViewById(R.id.game_invite_button_loadmore);
			setTextByLineSize(btn, position);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inviteAct.getLoadMoreData();
				}
			});
			view.setTag("loadmore");
		}
		return view;
	}

	/**
	 * Spreads the "load more" label over the cells of the last line.
	 */
	private void setTextByLineSize(Button btn, int position){
		// The label goes on the middle cell of the final row. With lineSize 5 and 20 entries, 20 -
		// 1 - (5-1)/2 = 17 gets the full label.
		int lineSize = ((InviteAct)context).lineSize;
		if(lineSize % 2 != 0){
			if(position == invitDataSize - 1 - (lineSize - 1) / 2 ){
				btn.setText("更多...");
			}
		}else{
			// An even lineSize splits the label over two cells. With lineSize 4 and 20 entries,
			// (4-1)/2 = 1 puts the trailing part on position 18 and (4+1)/2 = 2 puts the leading
			// part on 17; other cells get no text here.
			if(position == invitDataSize - 1 - (lineSize  - 1) / 2 ){
				btn.setText("...");
			}else if(position == invitDataSize - 1 - (lineSize  + 1) / 2){
				btn.setText("更多");
			}
		}
		
	}

	private void initTextView(Invite wyxGameInvite, ViewHolder viewHolder) {
		String nameValue = wyxGameInvite.getName();
		TextView textview = viewHolder.name;
		// Cuts the name to fit the static pixel width, measured with this TextView's own paint.
		nameValue = WyxUtil.controlTextWidth(textview.getPaint(), nameValue, width, 
				true);
		textview.setText(nameValue);
	}

	private void initImageView(Invite wyxGameInvite, ViewHolder viewHolder) {

		String profileImageUrl = wyxGameInvite.getProfile_image_url();
		if (!TextUtils.isEmpty(profileImageUrl)) {
			// Shows the bitmap the loader returns now; when the loader later reports the image
			// through callback, the grid redraws and this runs again.
			viewHolder.icon.setImageBitmap(imageLoader.get(
					profileImageUrl, callback));
		} else {
			// Without this, a recycled cell would keep the previous invite's avatar.
			viewHolder.icon.setImageBitmap(null);
		}
	}

	private View initConvertView() {
		return inflater.inflate(
				R.layout.wyx_invite_gridview, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return invitData.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return invitDataSize;
	}


	static class ViewHolder {
		ImageView icon;
		ImageView pick;
		TextView name;

	}

	/**
	 * Scales the name width to the screen, based on a 480 pixel wide screen.
	 */
	private void setStrWidth() {
		// Integer arithmetic, multiplying before dividing: a 720 pixel screen gives 720 * 150 /
		// 480 = 225.
		width = (WyxBaseActivity.screenWidth * strLength )/ 480;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the activity's fields because the activity may have replaced the lists. The
		// size must be set before super notifies observers, since they call getCount.
		useridHashMap = ((InviteAct)context).useridHashMap;
		invitData = ((InviteAct)context).invitData;
		invitDataSize = invitData.size();
		super.notifyDataSetChanged();
	}
	@Override
	public void refresh() {
		// Called by the image callback above, so an arriving image redraws through
		// notifyDataSetChanged.
		notifyDataSetChanged();
	}
}
