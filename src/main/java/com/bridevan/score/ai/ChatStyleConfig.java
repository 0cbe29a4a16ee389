/*
 * Markwon plugin for the chat adapter's markdown: list bullets become 6 dp wide, and every
 * heading, whatever its level, is drawn in one bold, coloured 17 dp style. Colours and sizes come
 * from the context of the adapter passed in.
 */
package com.bridevan.score.ai;

import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.bridevan.score.R;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.MarkwonSpansFactory;
import io.noties.markwon.core.MarkwonTheme;

import util.DensityUtil;
import org.commonmark.node.Heading;

public class ChatStyleConfig extends AbstractMarkwonPlugin {
  private final ChatAdapter adapter;

  public ChatStyleConfig(ChatAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void configureTheme(MarkwonTheme.Builder builder) {
    super.configureTheme(builder);
    // Markwon calls this while build() runs, so the adapter must already hold its context by then.
    builder.bulletWidth(DensityUtil.dpToPx(adapter.context, 6.0f));
  }

  @Override
  public void configureSpansFactory(MarkwonSpansFactory.Builder builder) {
    // Text marked by Heading is drawn bold at 17 dp in the adapter's colour; true makes the 17 a dp
    // size.
    builder.setFactory(Heading.class, (configuration, props) -> {
      return new Object[]{
          new ForegroundColorSpan(adapter.context.getColor(R.color.n)),
          new StyleSpan(Typeface.BOLD),
          new AbsoluteSizeSpan(17, true)
      };
    });
  }
}
