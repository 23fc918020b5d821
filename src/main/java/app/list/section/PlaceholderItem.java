/*
 * A Competition row used as a section header or footer, holding plain or styled text, a count and
 * an optional image URL, and binding them to Android views. getType picks the row kind by
 * priority: image first, then badge when count is positive, then text.
 */
package app.list.section;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class PlaceholderItem extends Competition {
	public static int TYPE_TEXT = 0;
	public static int TYPE_BADGE = 1;
	public static int TYPE_IMAGE = 2;

	public int count;
	public String imageUrl;
	public int style;
	public String text;

	private Object tag;
    SpannableStringBuilder spannedText = null;
    /**
     * Item count written by the sections, separate from the count given at creation.
     */
    public int dataCount;

    public Object getTag() {
		return tag;
	}

	public int getType() {
		if (imageUrl != null)
			return TYPE_IMAGE;
		if (count > 0)
			return TYPE_BADGE;
		return TYPE_TEXT;
	}

	public void loadImage(SimpleDraweeView imageView) {
		imageView.setImageURI(Uri.parse(imageUrl));
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

    public void bindText(TextView tv) {
        // Styled text wins; the view is left unchanged when both texts are null.
        if (spannedText != null) {
            tv.setText(spannedText);
        } else if (text != null) {
            tv.setText(text);
        }
    }



	public PlaceholderItem() {
		this.id = -100;
		this.text = "";
		this.count = 0;
		this.style = 0;
	}

    public PlaceholderItem(int id, SpannableStringBuilder text, int count) {
        this();
        this.id = id;
        this.spannedText = text;
        this.count = count;
    }

    public PlaceholderItem(int id, String text, int count) {
        this();
        this.id = id;
        this.text = text;
        this.count = count;
    }
}
