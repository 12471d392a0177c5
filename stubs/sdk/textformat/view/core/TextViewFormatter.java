/*
 * Stand-in for the text-formatting library: setFormattedText shows lightly marked-up text on a
 * TextView: **bold**, *italic*, [text](link) (a tappable link) and line breaks; the rest as is.
 */
package textformat.view.core;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TextViewFormatter {

    @SuppressWarnings("deprecation")
    public static void setFormattedText(TextView textView, String text) {
        String html = TextUtils.htmlEncode(text == null ? "" : text)
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                .replaceAll("\\[(.+?)\\]\\((.+?)\\)", "<a href=\"$2\">$1</a>")
                .replace("\n", "<br>");
        textView.setText(Html.fromHtml(html));
        if (html.contains("<a href=")) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
