// Stand-in for MathJaxView (io.github.sidvenu.mathjaxview; no registry this build uses serves it):
// a WebView that shows the question text in a minimal HTML page (no MathJax rendering here).
package io.github.sidvenu.mathjaxview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathJaxView extends WebView {

    private String text;

    public MathJaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        loadDataWithBaseURL(null, "<html><body>" + text + "</body></html>", "text/html", "utf-8", null);
    }

    public String getText() {
        return text;
    }
}
