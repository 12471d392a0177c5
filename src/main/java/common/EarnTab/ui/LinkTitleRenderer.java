/*
 * Fills a loading row: with no text it shows only the progress bar, and with text it hides the bar
 * and shows the message. For types 5 and 10 it appends a clickable phrase after the message that
 * reports the type to the listener.
 */
package common.EarnTab.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.moo.joy.cronus.R;

import moo.locker.util.ResourceUtils;

public class LinkTitleRenderer {
  public interface ItemClickListener {
    /**
     *
     * @param type 5 -> ebook; 10 -> gigs
     */
    void onItemClick(int type);
  }

  private ItemClickListener listener;
  private String text;
  private int type;

  /**
   * Passes no text, so bind shows the spinner and hides the message.
   */
  public LinkTitleRenderer() {
    this(null);
  }

  public LinkTitleRenderer(String text) {
    this.text = text;
  }

  /**
   * The only constructor that sets type, so the link text, and the listener call it triggers, can
   * only come from an instance built here.
   */
  public LinkTitleRenderer(ItemClickListener listener, String text, int type) {
    this.listener = listener;
    this.text = text;
    this.type = type;
  }

  public void bind(LoadingHolder holder, int position) {
    if (holder.progress != null) {
      holder.progress.setVisibility(text == null ? View.VISIBLE : View.GONE);
    }

    if (holder.message != null) {
      if (text != null) {
        String extra = null;

        // Only types 5 and 10 have link text; other types show the message alone.
        if (type > 0) {
          switch (type) {
            case 5:
              extra = " " + ResourceUtils.getString(R.string.ebook_offer);
              break;
            case 10:
              extra = " " + ResourceUtils.getString(R.string.no_gigs_redirect);
              break;
          }

          if (extra != null) {
            // The span covers the whole appended phrase, including its leading space.
            SpannableString linkText = new SpannableString(extra);
            linkText.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                listener.onItemClick(type);
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                // super applies the link colour set below; this override only removes the
                // underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
              }
            }, 0, extra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.message.setText(text);
            holder.message.append(linkText);
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpan.
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
            holder.message.setLinkTextColor(ResourceUtils.getColor(R.color.primary));
          } else {
            holder.message.setText(text);
          }
        } else {
          holder.message.setText(text);
        }
      }
      // Hidden when text is null, the same case in which the progress bar above is shown.
      holder.message.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }
  }

  public static class LoadingHolder {
    public ProgressBar progress;
    public TextView message;

    public LoadingHolder(View view) {
      progress = (ProgressBar) view.findViewById(R.id.loading);
      message = (TextView) view.findViewById(R.id.message);
    }
  }
}
