/*
 * Holds stateless static helpers that build strings with StringBuilder and concatenation, and set
 * the input flags of an EditText.
 */
package app.text;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {

    /**
     * Appends a space, then the toString of the view, its adapter, its layout manager and its
     * context. The builder is changed in place, and the returned text includes anything it already
     * held.
     */
    public static String appendRecyclerText(RecyclerView recyclerView, StringBuilder stringBuilder){
        stringBuilder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatWithFragment(String s, Fragment fragment, String s1){
        return s + fragment + s1;
    }

    public static String concat(String s, String s1){
        return s + s1;
    }

    /**
     * Appends the parser's position description and then s, and returns the whole builder content,
     * not just the new part.
     */
    public static String appendParserText(XmlPullParser parser, StringBuilder stringBuilder, String s ){
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(s);
        return stringBuilder.toString();
    }

    /**
     * Returns a fresh builder seeded with s. A null s is appended as the text "null".
     */
    public static StringBuilder newBuilder(String s){
        return new StringBuilder().append(s);
    }

    /**
     * Sets the three flags independently, so a field can be enabled but not focusable.
     */
    public static void setEditableState(EditText editText, boolean enabled, boolean focusable, boolean focusableInTouchMode) {
        editText.setEnabled(enabled);
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusableInTouchMode);
    }

    /**
     * Appends the four parts in order to the caller's builder and returns nothing, so the caller
     * reads the result from sb.
     */
    public static void appendParts(StringBuilder sb, String part1, String part2, String part3, String part4) {
        sb.append(part1);
        sb.append(part2);
        sb.append(part3);
        sb.append(part4);
    }

}
