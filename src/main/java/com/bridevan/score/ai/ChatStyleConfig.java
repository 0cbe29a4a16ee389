package com.bridevan.score.ai;

import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.bridevan.score.R;

import o9.j_2;

import util.DensityUtil;
import sb.k_2;

public class ChatStyleConfig extends o9.a_2 {
  private final ChatAdapter adapter;

  public ChatStyleConfig(ChatAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * Adds a six dp spacing value on top of the base configuration.
   */
  @Override
  public void a(p9.c_2.a_2 builder) {
    super.a(builder);
    builder.B(DensityUtil.dpToPx(adapter.context, 6.0f));
  }

  @Override
  public void d(j_2.a_2 builder) {
    // Text marked by k_2 is drawn bold at 17 dp in the adapter's colour; true makes the 17 a dp
    // size.
    builder.b(k_2.class, (location, frameworkContext) -> {
      return new Object[]{
          new ForegroundColorSpan(adapter.context.getColor(R.color.n)),
          new StyleSpan(Typeface.BOLD),
          new AbsoluteSizeSpan(17, true)
      };
    });
  }
}
