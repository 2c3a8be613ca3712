/*
 * Each opening of the chosen tag pushes the current output length and its style attribute. The
 * matching close pops them and spans the text in between with colour and size. A stack pairs
 * nested tags innermost first.
 */
package com.aldania.app.android.util

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import org.xml.sax.Attributes
import org.xml.sax.XMLReader

/**
 * Handles the custom tag `tag` like a span whose style sets color and font-size (which Html itself ignores).
 */
class HtmlTagHandler(private val tag: String, private val context: Context) : Html.TagHandler {
    private val starts = ArrayDeque<Pair<Int, String?>>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals(this.tag, ignoreCase = true)) return
        if (opening) {
            starts.addLast(output.length to style(xmlReader))
            return
        }
        // A close tag with no recorded opening is ignored.
        val (start, style) = starts.removeLastOrNull() ?: return
        style?.split(";")?.forEach { rule ->
            val name = rule.substringBefore(":").trim().lowercase()
            val value = rule.substringAfter(":", "").trim()
            // An unparseable colour gives no span. For font-size only digits and dots are kept, so
            // "14px" becomes 14 dp, which is 42 px at density 3.
            val span: Any? = when (name) {
                "color" -> runCatching { ForegroundColorSpan(Color.parseColor(value)) }.getOrNull()
                "font-size" -> value.filter { it.isDigit() || it == '.' }.toFloatOrNull()
                    ?.let { AbsoluteSizeSpan((it * context.resources.displayMetrics.density).toInt()) }
                else -> null
            }
            if (span != null) output.setSpan(span, start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** The style attribute of the element being opened, read from the HTML parser. */
    private fun style(xmlReader: XMLReader): String? = runCatching {
        // Reads the parser's fields theNewElement and theAtts; any failure gives null, and then
        // the tag adds no spans.
        val element = xmlReader.javaClass.getDeclaredField("theNewElement").apply { isAccessible = true }.get(xmlReader)
        val atts = element.javaClass.getDeclaredField("theAtts").apply { isAccessible = true }.get(element) as Attributes
        atts.getValue("style")
    }.getOrNull()
}
