/*
 * Backs a grid of emoticon cells. Each position shows the image whose name in Face.faceNames
 * equals the given name, in an ImageView that is built once and then reused through convertView.
 */
package net.dortetra.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/*
 * 表情选择格子：每格一个表情图片
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private String[] names;

	public FaceAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// 每格32dp见方
			int size = (int) (32 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// A reused view gets its image replaced on every call, so a recycled cell never keeps the
		// previous position's emoticon.
		imageView.setImageResource(faceId(names[position]));
		return imageView;
	}

	// 表情名对应的图片，不认识的表情名没有图片
	private int faceId(String name) {
		for (int i = 0; i < Face.faceNames.length; i++) {
			if (Face.faceNames[i].equals(name)) {
				return Face.faceIds[i];
			}
		}
		// setImageResource(0) shows no image, so an unknown name leaves its cell blank.
		return 0;
	}
}
