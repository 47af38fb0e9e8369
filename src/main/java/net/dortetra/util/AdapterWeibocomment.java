/*
 * Binds a list of commentInfo records to list rows: getCount and getItem read straight from
 * commentInfos, and getView inflates the row layout only when no recycled view is given, keeping
 * its four child views in a commentHolder stored as the view's tag. Each row gets an alternating
 * background, the commenter name and time, the comment text coloured through WeiboInfo.setColor,
 * and an avatar from the shared AsyncImageLoader.
 */
package net.dortetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calmedor.activity.R;
import net.calmedor.util.AsyncImageLoader;

/*
 * 微博评论列表适配器
 */
public class AdapterWeibocomment  extends BaseAdapter
{
	//异步图片加载
	private  AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Layout id inflated for new rows; it must contain commentUser, commentText, commentTime and
	 * imghead views, since getView looks up all four by id.
	 */
	private int resource;
	private LayoutInflater layoutInflater;
	private Context context;
	public ArrayList<commentInfo> commentInfos;


	
	//构造函数
	public AdapterWeibocomment(Context context, int textViewResourceId,ArrayList<commentInfo> comlist) 
	{  
		 resource = textViewResourceId;
		 this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 commentInfos = comlist;
		 this.context = context;

	}
	
	@Override
	public int getCount() 
	{
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are just positions, so an item's id changes when items are inserted or removed
		// before it.
		return position;
	}

	// 微博评论内容绑定
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{	
		final commentHolder	holder;
// 用来listview优化使用
		if (convertView == null) 
		{
			convertView = layoutInflater.inflate(resource, null);

		    // 获取到微博的每条评论评论人名称
			holder = new commentHolder();
			holder.commentUser = (TextView)convertView.findViewById(R.id.commentUser);
			// 获取到微博的每条评论内容
			holder.commenttext = (TextView)convertView.findViewById(R.id.commentText);
			// 获取到微博的评论创建时间
			holder.creatTime = (TextView)convertView.findViewById(R.id.commentTime);
			holder.imghead = (ImageView)convertView.findViewById(R.id.imghead);
			// The tag lets recycled rows skip the four findViewById lookups; the else branch
			// depends on every reused view having been built here with a holder attached.
			convertView.setTag(holder);
		} else 
		{
			holder = (commentHolder) convertView.getTag();
		}

		//隔行变色行（复用的行也需重新设置）
		if(position%2==0)
		{	
			// Color.alpha(0) is 0, a fully transparent colour, so even rows (0, 2, 4...) show the
			// parent and odd rows get item_alpha; both branches must set it because a recycled row
			// keeps its old background.
			convertView.setBackgroundColor(Color.alpha(0));
		}
		else
		{
			convertView.setBackgroundResource(R.color.item_alpha);
		}

		final commentInfo acom = commentInfos.get(position);
		holder.commentUser.setText(acom.getCommentUser());
		//设置微博文字样式
		holder.commenttext.setText(new WeiboInfo().setColor(context,acom.getText(), convertView
				.getResources().getColor(R.color.weibo_conetxt_for)));
		holder.creatTime.setText(acom.getCreatTime());

		//头像图片异步加载
		Bitmap headImageDrawable = asyncImageLoader.loadDrawable(acom.getProfile_image_url(),
				new AsyncImageLoader.ImageCallback() 
				{
					public void imageLoaded(Bitmap imageDrawable,String imageUrl) 
					{
										holder.imghead.setImageBitmap(imageDrawable);

					}
				});
			// A null return means no bitmap was ready, so the usrhead placeholder shows until the
			// callback sets the loaded bitmap on this same holder's ImageView.
			if (headImageDrawable == null)
			{
				holder.imghead.setImageDrawable(convertView.getResources().getDrawable(R.drawable.usrhead));
			}
			else
			{
				holder.imghead.setImageBitmap(headImageDrawable);
			}


		return convertView;
	}
	
	//微博评论内容容器
		public class commentHolder	
		{
			//用户头像		
			public ImageView imghead;

			// 评论人名称
			public TextView commentUser;

			// 评论内容
			public TextView commenttext;

			// 创建时间
			public TextView creatTime;

		}

}
