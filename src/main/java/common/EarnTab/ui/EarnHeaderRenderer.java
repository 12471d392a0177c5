/*
 * Fills a section header row in the earn feed with a title chosen by type. For types 1 to 3 and
 * 10, when showTag is set, it also shows a "more" label and tags the tap container with the
 * position. bind first resets the label and the tag, because a reused holder may still carry them
 * from an earlier header. Types that match no branch leave the title as it was. HeaderHolder keeps
 * container only when the tap view is a LinearLayout.
 */
package common.EarnTab.ui;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

public class EarnHeaderRenderer {
  private int type;
  private boolean showTag;

  /**
   * Defaults showTag to false: no more label and no position tag.
   */
  public EarnHeaderRenderer(int type) {
    this(type, false);
  }

  public EarnHeaderRenderer(int type, boolean showTag) {
    this.type = type;
    this.showTag = showTag;
  }

  public int getType() {
    return type;
  }

  public void bind(HeaderHolder holder, int position) {
    if (holder.moreText != null) {
      // INVISIBLE rather than GONE keeps the label's space in the layout, so the title does not
      // shift.
      holder.moreText.setVisibility(View.INVISIBLE);
    }
    if (holder.container != null) {
      // Cleared here so that only headers bound with showTag carry a position after this call.
      holder.container.setTag(null);
    }

    if (type == 4) {
      if (holder.title != null) {
        holder.title.setText(R.string.invite_header_complete);
      }
    } else if (type == 1 || type == 2 || type == 3) {
      if (holder.title != null) {
        if (type == 2) {
          holder.title.setText(R.string.invite_header_pending);
        } else if (type == 3) {
          holder.title.setText(R.string.pending_cashback);
        } else {
          // Type 1 has no title text; with showTag it shows only the more label.
          holder.title.setText(null);
        }
      }
      if (showTag) {
        if (holder.moreText != null) {
          holder.moreText.setVisibility(View.VISIBLE);
        }
        if (holder.container != null) {
          holder.container.setTag(position);
        }
      }

    } else if (type == 5) {
      if (holder.title != null) {
        holder.title.setText(ResourcesUtil.getString(R.string.earn_title_install));
      }
    } else if (type == 7) {
      if (holder.title != null) {
        holder.title.setText(R.string.earn_title_more);
      }
    } else if (type == 8) {
      if (holder.title != null) {
        holder.title.setText(R.string.earn_title_partner);
      }
    } else if (type == 9) {
      if (holder.title != null) {
        holder.title.setText(R.string.fb_sponsored);
      }
    } else if (type == 10) {
      if (holder.title != null) {
        holder.title.setText(R.string.offer_gigs_header);
      }
      // Type 10 gets the same label and tag treatment as types 1 to 3.
      if (showTag) {
        if (holder.moreText != null) {
          holder.moreText.setVisibility(View.VISIBLE);
        }
        if (holder.container != null) {
          holder.container.setTag(position);
        }
      }
    }
  }

  public static class HeaderHolder {
    public TextView title;
    public AppCompatTextView moreText;
    public LinearLayout container;

    public HeaderHolder(View view) {
      View tap = view.findViewById(R.id.tap);
      if (tap != null && tap instanceof LinearLayout) {
        container = (LinearLayout) tap;
      }
      title = (TextView) view.findViewById(R.id.name);
      moreText = (AppCompatTextView) view.findViewById(R.id.more);
    }
  }
}
