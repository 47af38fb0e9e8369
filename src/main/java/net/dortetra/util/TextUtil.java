/*
 * Turns weibo text into styled text: formatImage lays an image span over one whole bracketed
 * emoticon token, and formatContent colours a whole string. Neither method searches inside longer
 * text.
 */
package net.dortetra.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import net.calmedor.activity.R;

/*
 * 微博文字格式化：表情文字换成表情图片，话题和@着色
 */
public class TextUtil {

	/**
	 * "[表情名]"换成同样长度、带表情图片的文字；不认识的表情名原样返回
	 */
	public static CharSequence formatImage(String phrase, Context context) {
		// Only a token made of a name inside brackets is looked up; "[" alone or "abc" comes back
		// unchanged.
		if (phrase.length() < 2 || !phrase.startsWith("[") || !phrase.endsWith("]")) {
			return phrase;
		}
		// For "[face12]" the name is "face12", which is then matched against Face.faceNames.
		String name = phrase.substring(1, phrase.length() - 1);
		for (int i = 0; i < Face.faceNames.length; i++) {
			if (Face.faceNames[i].equals(name)) {
				Drawable drawable = context.getResources().getDrawable(Face.faceIds[i]);
				// 表情图片20dp见方
				int size = (int) (20 * context.getResources().getDisplayMetrics().density);
				drawable.setBounds(0, 0, size, size);
				SpannableString spannable = new SpannableString(phrase);
				// The span covers every character of the token, so the bracketed text stays in the
				// string while the image is drawn in its place.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0,
						phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return spannable;
			}
		}
		return phrase;
	}

	/**
	 * 整段文字使用微博内容的着色
	 */
	public static CharSequence formatContent(String content, Context context) {
		SpannableString spannable = new SpannableString(content);
		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.weibo_conetxt_for)), 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
