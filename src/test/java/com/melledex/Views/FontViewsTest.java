/*
 * Checks that the font-aware views take their typeface from the language and style attributes.
 * AATextView and AAEditText use one set of font files, and AACheckbox and AAutoComplete use
 * another. assertSame compares each view's typeface with FontUtils.getTypeface by identity, so the
 * test passes only if both return the same instance for a name.
 */
package com.melledex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ellatro.khalafi_khodro.AppTest;
import com.ellatro.khalafi_khodro.helper.AACheckbox;
import com.ellatro.khalafi_khodro.helper.AAutoComplete;
import com.melledex.R;
import com.melledex.util.FontUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontViewsTest extends AppTest {

  /**
   * Builds attributes as a layout would pass them, with language first and style second.
   */
  AttributeSet font(String language, String style) {
    return Robolectric.buildAttributeSet().addAttribute(R.attr.language, language)
        .addAttribute(R.attr.style, style).build();
  }

  void assertFont(String fontName, android.widget.TextView view) {
    assertSame(FontUtils.getTypeface(app, fontName), view.getTypeface());
  }

  @Test
  public void fontViewsTakeTheFontTheirAttributesName() {
    AttributeSet persianBold = font("pe", "bold");
    assertFont("yekan_bold.ttf", new AATextView(app, persianBold));
    assertFont("yekan_bold.ttf", new AAEditText(app, persianBold));
    assertFont("IRANSansMobile_Bold.ttf", new AACheckbox(app, persianBold));
    assertFont("IRANSansMobile_Bold.ttf", new AAutoComplete(app, persianBold));

    AttributeSet englishLight = font("en", "light");
    assertFont("roboto_light.ttf", new AATextView(app, englishLight));
    assertFont("roboto_light.ttf", new AAEditText(app, englishLight));
    assertFont("Roboto-Light.ttf", new AACheckbox(app, englishLight));
    assertFont("Roboto-Light.ttf", new AAutoComplete(app, englishLight));

    // Without attributes, AATextView falls back to the medium file and AACheckbox to the regular
    // one.
    assertFont("yekan_medium.ttf", new AATextView(app));
    assertFont("IRANSansMobile.ttf", new AACheckbox(app));
    // An unknown style leaves the same typeface a plain AppCompatTextView has.
    assertEquals(new AppCompatTextView(app).getTypeface(), new AATextView(app, font("pe", "unknown")).getTypeface());
  }
}
